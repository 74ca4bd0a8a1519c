package com.zensatia.lib.rest.spec;

import java.util.ArrayList;
import java.util.List;

public class ContentFavoriteInfo {
    /** The whole item is a favourite. */
    public boolean mark;
    /** Favourite sub-items: subtitle ids, script line or expression indexes. */
    public List<Integer> args = new ArrayList<>();
    /** The server refused the change because the favourite limit is reached. */
    public boolean max;
}
