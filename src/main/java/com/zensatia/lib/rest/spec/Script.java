/*
 * Holds a script's lines in order, a thumbnail string and the video the lines come from;
 * hasTranslation scans the lines for any non-empty translation. Each Item's expanded flag starts
 * from the script player setting and can be set, or reset to that setting.
 */
package com.zensatia.lib.rest.spec;

import com.zensatia.wenconv.pref.PrefSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a dialog script, optionally taken from a video (content).
 */
public class Script {
    public List<Item> items = new ArrayList<>();
    public String thumbnail;
    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * Stops at the first item whose translation text has at least one character; no items, or only
     * null or empty texts, give false.
     */
    public boolean hasTranslation() {
        for (Item item : items) {
            if (item.translate != null && item.translate.translate != null
                    && item.translate.translate.length() > 0) {
                return true;
            }
        }
        return false;
    }

    public static class Item {
        /** Position in items; set by ScriptContent.parseMore(). */
        public int index;
        public String sentence;
        public String person;
        public Translate translate;
        private List<ExprRef> expressions = new ArrayList<>();
        /**
         * Transient, so it is not serialized with the item and always starts at the setting's
         * value when the object is built.
         */
        private transient boolean expanded = PrefSettings.DPLAYER_SHOW_EXPLANATION;

        public List<ExprRef> getExpressions() {
            return expressions;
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
         * Back to the script player setting "show explanations".
         */
        public void resetExpanded() {
            expanded = PrefSettings.DPLAYER_SHOW_EXPLANATION;
        }
    }

    public static class Translate {
        public String locale;
        public String translate;
        public String example;
    }
}
