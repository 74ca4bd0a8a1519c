/*
 * Builds display pairs from a source subtitle and an optional target one. Each pair holds one
 * source line's times, text and expression refs, plus the target text aligned to it by time. Only
 * the expanded flag changes after building; it starts from the player setting and can be set, or
 * reset to that setting.
 */
package com.zensatia.lib.rest.spec;

import com.zensatia.wenconv.pref.PrefSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A source subtitle line with the target text shown under it.
 */
public class SubTitleSectionPair {
    private int id;
    private int startTime;
    private int endTime;
    private String sourceSentence;
    private String targetSentence;
    private String sLocale;
    private String tLocale;
    private List<ExprRef> expressions;
    private boolean expanded = PrefSettings.PLAYER_SHOW_EXPLANATION;

    /**
     * One pair per source line, with ids 1, 2, 3... in line order. The target text joins the
     * target lines whose middle falls within the source line's time. target may be null.
     */
    public static List<SubTitleSectionPair> createFrom(SubTitle source, SubTitle target) {
        List<SubTitleSectionPair> pairs = new ArrayList<>();
        // A null or empty source gives an empty list, never null.
        if (source == null || source.isEmpty()) {
            return pairs;
        }
        for (int i = 0; i < source.lines.size(); i++) {
            SubTitle.Line line = source.lines.get(i);
            SubTitleSectionPair pair = new SubTitleSectionPair();
            pair.id = i + 1;
            pair.startTime = line.start;
            pair.endTime = line.end;
            pair.sourceSentence = line.text;
            pair.sLocale = source.locale;
            // The source line's own list, not a copy, so changes show in both.
            pair.expressions = line.expressions;
            // tLocale is set whenever the target has lines, even if none of them lands in this
            // source line.
            if (target != null && !target.isEmpty()) {
                pair.tLocale = target.locale;
                StringBuilder text = new StringBuilder();
                // Every target line is checked for every source line; matches are joined with
                // single spaces, in target order.
                for (SubTitle.Line t : target.lines) {
                    int middle = (t.start + t.end) / 2;
                    if (middle >= line.start && middle < line.end && t.text != null) {
                        if (text.length() > 0) text.append(' ');
                        text.append(t.text);
                    }
                }
                // Null, not an empty string, when no target line matched.
                pair.targetSentence = text.length() > 0 ? text.toString() : null;
            }
            pairs.add(pair);
        }
        return pairs;
    }

    public int getId() {
        return id;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getSourceSentence() {
        return sourceSentence;
    }

    public String getTargetSentence() {
        return targetSentence;
    }

    public List<ExprRef> getExpressions() {
        return expressions;
    }

    public String getSLocale() {
        return sLocale;
    }

    public String getTLocale() {
        return tLocale;
    }

    public boolean hasExpressions() {
        return expressions != null && !expressions.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Back to the player setting "show explanations".
     */
    public void resetExpanded() {
        expanded = PrefSettings.PLAYER_SHOW_EXPLANATION;
    }
}
