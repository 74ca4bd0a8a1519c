/*
 * Error kinds; trailing comments give the numeric codes YouTubePlayerView maps onto each.
 */
package com.zensatia.wenconv.youtube;

public enum PlayerError {
    UNKNOWN, INVALID_PARAMETER_IN_REQUEST, // 2
    HTML_5_PLAYER, // 5
    VIDEO_NOT_FOUND, // 100
    VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER // 101, 150
}
