/*
 * Request body carrying a content id and an integer index.
 */
package com.zensatia.lib.rest.spec;

public class PutHomeMainContentRequest {
    private String id;
    private int index;

    public PutHomeMainContentRequest(String id, int index) {
        this.id = id;
        this.index = index;
    }
}
