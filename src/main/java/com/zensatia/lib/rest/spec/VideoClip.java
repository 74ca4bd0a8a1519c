package com.zensatia.lib.rest.spec;

import java.util.ArrayList;
import java.util.List;

public class VideoClip {
    /** The YouTube video id the player plays. */
    public String videoId;
    /** Seconds. */
    public int duration;
    /** Comma-separated languages of the subtitles, e.g. "en,ko". */
    public String langs;
    public List<SubTitle> SubTitles = new ArrayList<>();
}
