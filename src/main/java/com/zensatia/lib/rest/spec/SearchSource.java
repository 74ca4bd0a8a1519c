/*
 * Holds a keyword list and a tag list; the getters hand out the lists themselves, so callers
 * change them in place.
 */
package com.zensatia.lib.rest.spec;

import java.util.ArrayList;
import java.util.List;

public class SearchSource {
    private List<String> keywords = new ArrayList<>();
    private List<String> tags = new ArrayList<>();

    public List<String> getKeywordList() {
        return keywords;
    }

    public List<String> getTagList() {
        return tags;
    }
}
