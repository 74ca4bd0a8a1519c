package com.zensatia.lib.rest.spec;

import com.zensatia.wenconv.pref.PrefSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * One expression of a group: the English title, its meaning in the group's locale, examples and
 * links to videos using it.
 */
public class Expression implements Detailizer {
    public int index;
    public String title;
    public String meaning;
    public List<RefLink> refLinks = new ArrayList<>();
    private List<Example> examples = new ArrayList<>();
    private transient List<ExprRef> expressions;
    private transient boolean expanded = PrefSettings.DPLAYER_SHOW_EXPLANATION;

    /**
     * Builds the ref that marks the title itself, carrying the meaning, examples and links.
     * Regex characters of the title are escaped; " [n] " placeholders are kept.
     */
    @Override
    public void parseMore() {
        expressions = new ArrayList<>();
        if (title == null || title.trim().length() == 0) {
            return;
        }
        String[] parts = title.trim().split("\\s+\\[[\\d*]\\]\\s+", -1);
        StringBuilder pattern = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) pattern.append(" [*] ");
            pattern.append(parts[i].replaceAll("([^\\w\\s])", "\\\\$1"));
        }
        ExprRef ref = new ExprRef();
        ref.ref = pattern.toString();
        ref.type = ExprRef.Type.PATTERN;
        ref.desc = meaning;
        if (examples != null) {
            for (Example e : examples) {
                ExprRef.Example ex = new ExprRef.Example();
                ex.sentence = e.sentence;
                ex.desc = e.desc;
                ref.examples.add(ex);
            }
        }
        if (refLinks != null) {
            ref.getRefLinks().addAll(refLinks);
        }
        expressions.add(ref);
    }

    public List<ExprRef> getExpressions() {
        if (expressions == null) {
            parseMore();
        }
        return expressions;
    }

    public List<Example> getExamples() {
        return examples;
    }

    /**
     * Back to the script player setting "show explanations".
     */
    public void resetExpanded() {
        expanded = PrefSettings.DPLAYER_SHOW_EXPLANATION;
    }

    public static class Example {
        public String sentence;
        public String desc;
    }
}
