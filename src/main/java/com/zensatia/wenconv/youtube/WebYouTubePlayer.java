/*
 * Adapts the YouTubePlayer interface onto the WebView-based YouTubePlayerView found under a given
 * root view. Supported calls are forwarded only while playerView is present, with milliseconds
 * converted to seconds and back. Playlist, fullscreen, relative-seek and next/previous members do
 * nothing. initialize registers a PlayerListener that turns page events into calls on the stored
 * PlayerStateChangeListener and PlaybackEventListener. Those listeners are read when each event
 * arrives, so they can be set before or after initialize.
 */
package com.zensatia.wenconv.youtube;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.zensatia.wenconv.R;

import java.util.List;

public class WebYouTubePlayer implements YouTubePlayer {
	
	private YouTubePlayerView playerView;
	private View overlayView;
	/**
	 * A no-argument Handler binds to the looper of the constructing thread, so the player must be
	 * created on a thread with a Looper, normally the UI thread.
	 */
	private final Handler handler = new Handler();
	private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener;
	private YouTubePlayer.PlaybackEventListener playbackEventListener;
	private View rootView;
	
	/**
	 * The root view must contain both ids; the constructor also makes the root visible.
	 */
	public WebYouTubePlayer(View rootView) {
		this.rootView = rootView;
		playerView = (YouTubePlayerView) rootView.findViewById(R.id.youtube_webview);
		overlayView = rootView.findViewById(R.id.youtube_webview_overlay);
		
		// Consume clicks on the overlay.
		overlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		this.rootView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Posting with zero delay runs onSeekTo later on the handler's looper instead of inside the
	 * caller's stack.
	 */
	private void notifySeekTo(final int timeMillis) {
	    handler.postDelayed(() -> {
           if (playbackEventListener != null) {
               playbackEventListener.onSeekTo(timeMillis);
           }
        }, 0);
    }

	@Override
	public void addFullscreenControlFlag(int controlFlag) {
	}

	@Override
	public void cuePlaylist(String playlist) {
	}

	@Override
	public void cuePlaylist(String playlist, int index, int startMillis) {
	}

	@Override
	public void cueVideo(String videoId) {
	    if (playerView != null)
	        playerView.cueVideo(videoId, 0f);
	}

	@Override
	public void cueVideo(String videoId, int startMillis) {
		if (playerView != null)
			playerView.cueVideo(videoId, startMillis / 1000f);
	}

	@Override
	public void cueVideos(List<String> videoIds) {
	}

	@Override
	public void cueVideos(List<String> videoIds, int index, int startMillis) {
	}

	@Override
	public int getCurrentTimeMillis() {
		if (playerView != null)
			return (int) (playerView.getCurrentTime() * 1000);
		return 0;
	}

	@Override
	public int getDurationMillis() {
        // This goes through YouTubePlayerView.getDuration, which may wait up to 500 ms when called
        // off the main thread.
        if (playerView != null)
            return (int) (playerView.getDuration() * 1000);
		return 0;
	}

	@Override
	public int getFullscreenControlFlags() {
		return 0;
	}

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public boolean hasPrevious() {
		return false;
	}

	public void initialize(PlayerOptions options, OnInitializedListener listener) {
		// Without a player view, initialization fails at once with SERVICE_INVALID and a null
		// provider.
		if (playerView == null) {
			if (listener != null)
				listener.onInitializationFailure(null, YouTubeInitializationResult.SERVICE_INVALID);
			return;
		}
		playerView.initialize(options, new PlayerListener() {
			@Override
			public void onReady() {
				if (playerStateChangeListener != null) {
					// onLoaded receives a null video id, because no id is tracked here.
					playerStateChangeListener.onLoaded(null);
				}
			}

			@Override
			public void onPlaybackQualityChange(PlaybackQuality playbackQuality) {
			}

			@Override
			public void onYouTubeIFrameAPIReady() {
				if (listener != null) {
					// Passes this wrapper as the player, with wasRestored false and a null
					// provider.
					listener.onInitializationSuccess(null, WebYouTubePlayer.this, false);
				}
			}

			@Override
			public void onYouTubeIFrameAPIFailedToLoad() {
				if (listener != null) {
					// A page that cannot load the iframe API reports failure with a null result.
					listener.onInitializationFailure(null, null);
				}
			}

			@Override
			public void onStateChange(PlayerState state) {
				// PLAYING fires both onVideoStarted and onPlaying. PAUSED fires onPaused, ENDED
				// fires onVideoEnded and UNKNOWN fires onError. UNSTARTED, BUFFERING and
				// VIDEO_CUED fire nothing.
				if (state == PlayerState.UNSTARTED) {
					// do nothing
				} else if (state == PlayerState.PLAYING) {
					if (playerStateChangeListener != null) {
						playerStateChangeListener.onVideoStarted();
					}
					if (playbackEventListener != null) {
						playbackEventListener.onPlaying();
					}
				} else if (state == PlayerState.PAUSED) {
					if (playbackEventListener != null) {
						playbackEventListener.onPaused();
					}
				} else if (state == PlayerState.ENDED) {
					if (playerStateChangeListener != null) {
						playerStateChangeListener.onVideoEnded();
					}
				}
				else if (state == PlayerState.UNKNOWN) {
					if (playerStateChangeListener != null) {
						playerStateChangeListener.onError(ErrorReason.UNKNOWN);
					}
				}
			}

			@Override
			public void onError(PlayerError error) {
				// Player errors are logged and reported to the state-change listener as UNKNOWN.
				Log.v("WebYouTubePlayer", "onError:" + error);
				if (playerStateChangeListener != null) {
					playerStateChangeListener.onError(ErrorReason.UNKNOWN);
				}
			}

			@Override
			public void onPlaybackRateChange(float rate) {
			}
		});
	}

	@Override
	public boolean isPlaying() {
	    // Reads the state last recorded by the view from page events, not a live query.
	    return playerView != null && playerView.getState() == PlayerState.PLAYING;
	}

	@Override
	public void loadPlaylist(String playlist) {
	}

	@Override
	public void loadPlaylist(String playlist, int index, int startMillis) {
	}

	@Override
	public void loadVideo(String videoId) {
		if (playerView != null)
			playerView.loadVideo(videoId, 0f);
	}

	@Override
	public void loadVideo(String videoId, int startMillis) {
		if (playerView != null)
			playerView.loadVideo(videoId, startMillis / 1000f);
	}

	@Override
	public void loadVideos(List<String> videoIds) {
	}

	@Override
	public void loadVideos(List<String> videoIds, int index, int startMillis) {
	}

	@Override
	public void next() {
	}

	@Override
	public void pause() {
	    if (playerView != null)
	        playerView.pauseVideo();
	}

	@Override
	public void play() {
	    if (playerView != null)
	        playerView.playVideo();
	}

	@Override
	public void previous() {
	}

	@Override
	public void release() {
		if (playerView != null) {
			// After destroy the view's commands do nothing and its getters return zeroes, because
			// its web view and listener are cleared.
			playerView.destroy();
		}
	}

	@Override
	public void seekRelativeMillis(int millis) {
	}

	@Override
	public void seekToMillis(int millis) {
        if (playerView != null) {
            final float sec = millis / 1000f;
            PlayerState state = playerView.getState();
            // The 500 ms delay is fixed. If release runs in between, playerView.seekTo does
            // nothing because the web view is gone, but notifySeekTo still fires.
            if (state == PlayerState.UNSTARTED || state == PlayerState.VIDEO_CUED) {
                // Start playback first, then seek once the player has had time to begin.
                playerView.playVideo();
                handler.postDelayed(() -> {
                    playerView.seekTo(sec);
                    notifySeekTo(millis);
                }, 500);
            } else {
                // From here getCurrentTimeMillis reports the target until the page reports a time
                // within 0.5 s of it.
                playerView.seekTo(sec);
                notifySeekTo(millis);
            }
        }
	}

	@Override
	public void setFullscreen(boolean fullscreen) {
	}

	@Override
	public void setFullscreenControlFlags(int controlFlags) {
	}

	@Override
	public void setManageAudioFocus(boolean manageAudioFocus) {
	}

	@Override
	public void setOnFullscreenListener(OnFullscreenListener listener) {
	}

	@Override
	public void setPlaybackEventListener(PlaybackEventListener listener) {
		playbackEventListener = listener;
	}

	@Override
	public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
		playerStateChangeListener = listener;
	}

	@Override
	public void setPlayerStyle(PlayerStyle playerStyle) {
		// CHROMELESS shows the overlay so it takes touches. Any other style makes it INVISIBLE,
		// which keeps its layout space but lets touches through.
		if (playerStyle == PlayerStyle.CHROMELESS) {
			if (overlayView != null)
				overlayView.setVisibility(View.VISIBLE);
		} else {
			if (overlayView != null)
				overlayView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setPlaylistEventListener(PlaylistEventListener listener) {
	}

	@Override
	public void setShowFullscreenButton(boolean showFullscreenButton) {
	}

}
