package com.zensatia.lib.rest.spec;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the home screen: "L" (large banner), "S" and "SV" (video lists) with contents, or
 * "Category" with categories.
 */
public class HomeSection implements Detailizer {
    public String type;
    public String title;
    /** Tags and order that "more" opens the search with. */
    public String tags;
    public String order;
    public Page<Content> contents;
    public List<Category> categories = new ArrayList<>();

    @Override
    public void parseMore() {
        if (contents != null) {
            contents.parseMore();
        }
    }
}
