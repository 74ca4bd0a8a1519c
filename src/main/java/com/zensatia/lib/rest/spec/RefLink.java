package com.zensatia.lib.rest.spec;

/**
 * A link from an expression to the subtitle line of a video that uses it.
 */
public class RefLink {
    public String contentId;
    public boolean free;
    /** Zero-based index of the subtitle line in the video. */
    private int subtitleIndex;
    private Thumbnails thumbnails;

    public int getSubtitleIndex() {
        return subtitleIndex;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }
}
