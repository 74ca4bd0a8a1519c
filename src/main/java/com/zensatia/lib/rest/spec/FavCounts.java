package com.zensatia.lib.rest.spec;

/**
 * Answer of accounts/favCounts; the client reads nothing from it.
 */
public class FavCounts {
}
