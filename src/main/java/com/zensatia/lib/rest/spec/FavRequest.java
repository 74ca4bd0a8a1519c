package com.zensatia.lib.rest.spec;

import java.util.List;

public class FavRequest {
    private String id;
    private boolean fav;
    /** The complete list of favourite sub-items, or null to change only the whole item. */
    private List<Integer> args;

    public FavRequest(String id, boolean fav, List<Integer> args) {
        this.id = id;
        this.fav = fav;
        this.args = args;
    }
}
