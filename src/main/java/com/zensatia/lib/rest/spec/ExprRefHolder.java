/*
 * Pairs one ExprRef with its match in a sentence; setMatched records the index and the matched
 * text together.
 */
package com.zensatia.lib.rest.spec;

/**
 * Where an ExprRef was first found in a sentence.
 */
public class ExprRefHolder {
    private ExprRef ref;
    /**
     * Stays -1, and matched stays null, until setMatched runs.
     */
    private int index = -1;
    private String matched;

    public ExprRefHolder(ExprRef ref) {
        this.ref = ref;
    }

    public ExprRef get() {
        return ref;
    }

    public String getMatchedString() {
        return matched;
    }

    public void setMatched(int index, String matched) {
        this.index = index;
        this.matched = matched;
    }

    public int getIndex() {
        return index;
    }
}
