package com.zensatia.lib.rest.spec;

/**
 * Answer of accounts/checkExpireTime; the client reads nothing from it.
 */
public class ExpireResult {
}
