package com.zensatia.wenconv.youtube;

/**
 * Events of the player page, delivered by YouTubePlayerView on the main thread.
 */
public interface PlayerListener {
    void onYouTubeIFrameAPIReady();

    void onYouTubeIFrameAPIFailedToLoad();

    void onReady();

    void onStateChange(PlayerState state);

    void onPlaybackQualityChange(PlaybackQuality playbackQuality);

    void onPlaybackRateChange(float rate);

    void onError(PlayerError error);
}
