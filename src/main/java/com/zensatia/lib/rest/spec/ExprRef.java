package com.zensatia.lib.rest.spec;

import java.util.ArrayList;
import java.util.List;

/**
 * An expression found in a sentence. ref is matched as a regular expression, and " [1] " or
 * " [*] " stands for any words in between.
 */
public class ExprRef {
    public enum Type {
        PATTERN, IDIOM, PHRASAL_VERB, MAJOR_VERB, DESC
    }

    public String ref;
    public Type type;
    public String desc;
    public List<Example> examples = new ArrayList<>();
    private List<RefLink> refLinks = new ArrayList<>();

    public List<RefLink> getRefLinks() {
        return refLinks;
    }

    public static class Example {
        public String sentence;
        public String desc;
    }
}
