/*
 * Player states; YouTubePlayerView maps numeric codes onto these, unrecognised codes to UNKNOWN.
 */
package com.zensatia.wenconv.youtube;

public enum PlayerState {
    UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED,
}
