/*
 * Two thumbnail entries, each with a url; the JSON key "default" is a Java keyword, so it maps to
 * _default.
 */
package com.zensatia.lib.rest.spec;

import com.google.gson.annotations.SerializedName;

public class Thumbnails {
    @SerializedName("default")
    public Thumbnail _default;
    public Thumbnail high;

    public Thumbnail getDefault() {
        return _default;
    }

    public static class Thumbnail {
        public String url;
    }
}
