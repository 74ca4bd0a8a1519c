/*
 * Immutable options for the web player page. YouTubePlayerView serializes them to JSON with Gson
 * and substitutes them into the page. The Builder starts width and height at "100%". videoId and
 * playerVars stay null unless set, and YouTubePlayerView.initialize reads playerVars.origin, so
 * playerVars must be set before initialize.
 */
package com.zensatia.wenconv.youtube;

public class PlayerOptions {
    /**
     * The public field names become the JSON keys that the page receives.
     */
    public final String width;
    public final String height;
    public final String videoId;
    public final PlayerVars playerVars;

    /**
     * Private, so instances come only from Builder.build.
     */
    private PlayerOptions(String width, String height, String videoId, PlayerVars playerVars) {
        this.width = width;
        this.height = height;
        this.videoId = videoId;
        this.playerVars = playerVars;
    }

    /**
     * Each setter returns the same builder for chaining, and build copies the current values.
     */
    public static class Builder {
        private String width = "100%";
        private String height = "100%";
        private String videoId;
        private PlayerVars playerVars;

        public PlayerOptions build() {
            return new PlayerOptions(width, height, videoId, playerVars);
        }

        public Builder setHeight(String height) {
            this.height = height;
            return this;
        }

        public Builder setPlayerVars(PlayerVars playerVars) {
            this.playerVars = playerVars;
            return this;
        }

        public Builder setVideoId(String videoId) {
            this.videoId = videoId;
            return this;
        }

        public Builder setWidth(String width) {
            this.width = width;
            return this;
        }
    }
}
