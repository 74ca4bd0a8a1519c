package com.zensatia.lib.rest.spec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A video with its subtitles.
 */
public class Content implements Detailizer {
    public String id;
    public String title;
    /** How many users marked it as a favourite. */
    public int favorite;
    public String createdAt;
    /** Comma-separated tags. */
    public String tags;
    public List<VideoClip> VideoClips = new ArrayList<>();
    public ContentFavoriteInfo favInfo;
    private boolean free;
    private Thumbnails thumbnails;

    /**
     * Puts every subtitle's lines in time order, as the player's time sync expects.
     */
    @Override
    public void parseMore() {
        for (VideoClip clip : VideoClips) {
            for (SubTitle subTitle : clip.SubTitles) {
                if (subTitle.lines == null) continue;
                Collections.sort(subTitle.lines, new Comparator<SubTitle.Line>() {
                    @Override
                    public int compare(SubTitle.Line a, SubTitle.Line b) {
                        return Integer.compare(a.start, b.start);
                    }
                });
            }
        }
    }

    public String[] getTags() {
        if (tags == null || tags.length() == 0) {
            return new String[0];
        }
        return tags.split(",");
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    /**
     * True when the subtitle with this id is a favourite.
     */
    public boolean isFav(int id) {
        return favInfo != null && favInfo.args != null && favInfo.args.contains(id);
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }
}
