/*
 * Quality levels; YouTubePlayerView maps page quality strings onto these, otherwise UNKNOWN.
 */
package com.zensatia.wenconv.youtube;

public enum PlaybackQuality {
    UNKNOWN, SMALL, MEDIUM, LARGE, HD720, HD1080, HIGH_RES, DEFAULT
}
