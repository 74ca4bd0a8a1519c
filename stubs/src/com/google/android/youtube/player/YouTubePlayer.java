// Stand-in for the YouTube Android Player API's YouTubePlayer interface and its nested types.
package com.google.android.youtube.player;

import java.util.List;

/**
 * Declares the player interface for compiling against; several nested types are trimmed from the
 * real API.
 */
public interface YouTubePlayer {
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /**
     * Lacks the real onLoading and onAdStarted.
     */
    interface PlayerStateChangeListener {
        void onLoaded(String videoId);

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onSeekTo(int newPositionMillis);
    }

    /**
     * Empty here; the real one has onFullscreen(boolean).
     */
    interface OnFullscreenListener {
    }

    interface PlaylistEventListener {
    }

    /**
     * Only UNKNOWN, unlike the real, longer enum.
     */
    enum ErrorReason {
        UNKNOWN
    }

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    void addFullscreenControlFlag(int controlFlag);

    void cuePlaylist(String playlist);

    void cuePlaylist(String playlist, int index, int startMillis);

    void cueVideo(String videoId);

    void cueVideo(String videoId, int startMillis);

    void cueVideos(List<String> videoIds);

    void cueVideos(List<String> videoIds, int index, int startMillis);

    int getCurrentTimeMillis();

    int getDurationMillis();

    int getFullscreenControlFlags();

    boolean hasNext();

    boolean hasPrevious();

    boolean isPlaying();

    void loadPlaylist(String playlist);

    void loadPlaylist(String playlist, int index, int startMillis);

    void loadVideo(String videoId);

    void loadVideo(String videoId, int startMillis);

    void loadVideos(List<String> videoIds);

    void loadVideos(List<String> videoIds, int index, int startMillis);

    void next();

    void pause();

    void play();

    void previous();

    void release();

    void seekRelativeMillis(int millis);

    void seekToMillis(int millis);

    void setFullscreen(boolean fullscreen);

    void setFullscreenControlFlags(int controlFlags);

    void setManageAudioFocus(boolean manageAudioFocus);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlayerStyle(PlayerStyle playerStyle);

    void setPlaylistEventListener(PlaylistEventListener listener);

    void setShowFullscreenButton(boolean showFullscreenButton);
}
