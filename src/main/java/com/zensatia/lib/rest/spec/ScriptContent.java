package com.zensatia.lib.rest.spec;

/**
 * A dialog script with its list information.
 */
public class ScriptContent implements Detailizer {
    public String id;
    public String title;
    public int hit;
    public String subCategory;
    /** Locale of the translations. */
    public String locale;
    public ContentFavoriteInfo favInfo;
    private boolean free;
    private Script script;

    /**
     * Numbers the script lines by position and prepares the video the script comes from.
     */
    @Override
    public void parseMore() {
        if (script == null) {
            return;
        }
        for (int i = 0; i < script.items.size(); i++) {
            script.items.get(i).index = i;
        }
        if (script.getContent() != null) {
            script.getContent().parseMore();
        }
    }

    public Script getScript() {
        return script;
    }

    public boolean isFav(int index) {
        return favInfo != null && favInfo.args != null && favInfo.args.contains(index);
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean hasImages() {
        String url = getDefaultImage();
        return url != null && url.length() > 0;
    }

    /**
     * The script's own thumbnail, else the default thumbnail of its video.
     */
    public String getDefaultImage() {
        if (script == null) {
            return null;
        }
        if (script.thumbnail != null && script.thumbnail.length() > 0) {
            return script.thumbnail;
        }
        Content content = script.getContent();
        if (content != null && content.getThumbnails() != null && content.getThumbnails().getDefault() != null) {
            return content.getThumbnails().getDefault().url;
        }
        return null;
    }
}
