/*
 * Immutable set of embed parameters that travels inside PlayerOptions. Gson serializes it with the
 * field names as JSON keys, so the snake_case names such as iv_load_policy and cc_lang_pref are
 * the keys the page reads. Only Builder creates instances; it starts every value at a default, and
 * build copies whatever the setters left. origin also serves YouTubePlayerView as the base URL for
 * loading the page.
 */
package com.zensatia.wenconv.youtube;

public class PlayerVars {
    /**
     * Most flags are ints rather than booleans, so they serialize as numbers.
     */
    public final int autoplay;
    public final int controls;
    public final int enablejsapi;
    public final int fs;
    public final String origin;
    public final int rel;
    public final int showinfo;
    public final int iv_load_policy;
    public final int modestbranding;
    public final int cc_load_policy;
    /**
     * Null unless setCcLangPref was called; Gson by default leaves null fields out of the JSON.
     */
    public final String cc_lang_pref;

    /**
     * The constructor parameters are camelCase, but they are stored under the snake_case field
     * names that form the JSON keys.
     */
    private PlayerVars(int autoplay, int controls, int enablejsapi, int fs,
            String origin, int rel, int showinfo, int ivLoadPolicy, int modestbranding,
            int ccLoadPolicy, String ccLangPref) {
        this.autoplay = autoplay;
        this.controls = controls;
        this.enablejsapi = enablejsapi;
        this.fs = fs;
        this.origin = origin;
        this.rel = rel;
        this.showinfo = showinfo;
        this.iv_load_policy = ivLoadPolicy;
        this.modestbranding = modestbranding;
        this.cc_load_policy = ccLoadPolicy;
        this.cc_lang_pref = ccLangPref;
    }

    /**
     * Defaults apply to any value not set: autoplay 0, controls 1, enablejsapi 1, fs 0, rel 0,
     * showinfo 0, ivLoadPolicy 3, modestbranding 1, ccLoadPolicy 0.
     */
    public static class Builder {
        private int autoplay = 0;
        private int controls = 1;
        private int enablejsapi = 1;
        private int fs = 0;
        /**
         * Also used as the base URL of the loaded page, so changing it changes the origin the page
         * runs under.
         */
        private String origin = "https://www.youtube.com";
        private int rel = 0;
        private int showinfo = 0;
        private int ivLoadPolicy = 3;
        private int modestbranding = 1;
        private int ccLoadPolicy = 0;
        /**
         * No setter rejects a value, so anything passed reaches the page unchanged.
         */
        private String ccLangPref;

        public PlayerVars build() {
            return new PlayerVars(autoplay, controls, enablejsapi, fs, origin, rel, showinfo,
                    ivLoadPolicy, modestbranding, ccLoadPolicy, ccLangPref);
        }

        public Builder setAutoplay(int autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public Builder setCcLangPref(String ccLangPref) {
            this.ccLangPref = ccLangPref;
            return this;
        }

        public Builder setCcLoadPolicy(int ccLoadPolicy) {
            this.ccLoadPolicy = ccLoadPolicy;
            return this;
        }

        public Builder setControls(int controls) {
            this.controls = controls;
            return this;
        }

        public Builder setEnablejsapi(int enablejsapi) {
            this.enablejsapi = enablejsapi;
            return this;
        }

        public Builder setFs(int fs) {
            this.fs = fs;
            return this;
        }

        public Builder setIvLoadPolicy(int ivLoadPolicy) {
            this.ivLoadPolicy = ivLoadPolicy;
            return this;
        }

        public Builder setModestbranding(int modestbranding) {
            this.modestbranding = modestbranding;
            return this;
        }

        public Builder setOrigin(String origin) {
            this.origin = origin;
            return this;
        }

        public Builder setRel(int rel) {
            this.rel = rel;
            return this;
        }

        public Builder setShowinfo(int showinfo) {
            this.showinfo = showinfo;
            return this;
        }
    }
}
