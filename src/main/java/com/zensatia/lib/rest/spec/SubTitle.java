package com.zensatia.lib.rest.spec;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtitle of a video clip in one locale.
 */
public class SubTitle {
    public String locale;
    public List<Line> lines = new ArrayList<>();

    public boolean isEmpty() {
        return lines == null || lines.isEmpty();
    }

    /**
     * One timed line; times are milliseconds from the start of the video.
     */
    public static class Line {
        public int start;
        public int end;
        public String text;
        public List<ExprRef> expressions = new ArrayList<>();
    }
}
