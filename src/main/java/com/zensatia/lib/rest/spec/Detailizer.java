package com.zensatia.lib.rest.spec;

/**
 * A REST body that derives more data from what the server sent. Callers run parseMore() once,
 * right after the body arrives.
 */
public interface Detailizer {
    void parseMore();
}
