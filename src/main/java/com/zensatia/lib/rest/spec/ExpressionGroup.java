package com.zensatia.lib.rest.spec;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of expressions filed under one index letter.
 */
public class ExpressionGroup implements Detailizer {
    public String id;
    /** Comma-separated list of the group's expressions, shown as tags. */
    public String title;
    public String indexChar;
    public String desc;
    /** Locale of the meanings. */
    public String locale;
    public boolean free;
    public ContentFavoriteInfo favInfo;
    public List<Expression> data = new ArrayList<>();
    private List<String> images = new ArrayList<>();

    @Override
    public void parseMore() {
        for (Expression expression : data) {
            expression.parseMore();
        }
    }

    public boolean hasImages() {
        return images != null && !images.isEmpty();
    }

    public List<String> getImages() {
        return images;
    }

    public String getDefaultImage() {
        return hasImages() ? images.get(0) : null;
    }
}
