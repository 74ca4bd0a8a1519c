package com.zensatia.lib.rest.spec;

public class Category {
    public String title;
    /** Comma-separated tags searched for when the category is chosen. */
    public String tags;
}
