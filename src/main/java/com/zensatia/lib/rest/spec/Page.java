package com.zensatia.lib.rest.spec;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list answer. rows may be added to by the caller.
 */
public class Page<T> implements Detailizer {
    public List<T> rows = new ArrayList<>();

    @Override
    public void parseMore() {
        for (T row : rows) {
            if (row instanceof Detailizer) {
                ((Detailizer) row).parseMore();
            }
        }
    }
}
