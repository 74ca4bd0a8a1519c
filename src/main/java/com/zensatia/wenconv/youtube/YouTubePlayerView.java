/*
 * Hosts a WebView that runs a bundled HTML player page. Java drives it by evaluating named
 * JavaScript functions, and the page calls back through this object, exposed as
 * "YouTubePlayerBridge". initialize must run first: every command does nothing while webView is
 * null, and destroy returns to that state. Bridge methods run on a WebView background thread. Most
 * of them repost to a main-looper handler before reaching the PlayerListener, and onStateChange
 * records the state there. onCurrentTime updates the time directly, and pendingSeek overrides that
 * time after seekTo until the page catches up.
 */
package com.zensatia.wenconv.youtube;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.zensatia.wenconv.R;

import java.util.Locale;

import app.util.FileUtils;

public class YouTubePlayerView extends FrameLayout {

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerListener listener;
    /**
     * Seconds; the last value parsed by getDuration, kept as a fallback.
     */
    private float duration = 0;
    private PlayerState state = PlayerState.UNKNOWN;
    private WebView webView = null;
    private float currentTime = 0f;
    /**
     * -1 means no seek is pending; otherwise it holds the target in seconds.
     */
    private float pendingSeek = -1f;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void cueVideo(String videoId, float startTime) {
        if (webView != null) {
            webView.evaluateJavascript(
                    String.format(Locale.US, "javascript:cueVideo('%s', %f)", videoId, startTime), null);
        }
    }

    public void destroy() {
        if (webView != null) {
            // The page's destroy is requested before the view is removed. The reset fields make
            // getters return 0 and the state UNKNOWN, and the null listener makes later bridge
            // callbacks drop their events.
            webView.evaluateJavascript("javascript:destroy()", null);
            removeView(webView);
            webView = null;
            duration = 0;
            currentTime = 0f;
            pendingSeek = -1f;
            state = PlayerState.UNKNOWN;
            listener = null;
        }
    }

    public float getCurrentTime() {
        // After seekTo(42) this returns 42 even while the page still reports 10, until
        // onCurrentTime clears the pending seek.
        return pendingSeek > -1f ? pendingSeek : currentTime;
    }

    // Off the main thread, waits up to 500 ms for the player to report the duration. The main
    // thread delivers that report, so there it does not wait; the report updates the stored value.
    public float getDuration() {
        if (webView != null) {
            // If no reply has arrived or the reply does not parse, the last stored duration is
            // returned. This is 0 before the first success.
            Object e = new Object();
            try {
                synchronized (e) {
                    // The WebView hands back the result JSON-encoded, so a numeric duration
                    // arrives as text like 213.5 and parses directly. A non-numeric reply fails
                    // parsing and leaves the old value.
                    webView.evaluateJavascript("javascript:getDuration()", value -> {
                        if (value != null) {
                            try {
                                duration = Float.parseFloat(value);
                            } catch (NumberFormatException ignore) {
                            }
                        }
                        try {
                            e.notifyAll();
                        } catch (IllegalMonitorStateException ignore) {
                        }
                    });
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        e.wait(500);
                    }
                }
            } catch (Exception ignore) {
            }
        }
        return duration;
    }

    public PlayerState getState() {
        return state;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initialize(PlayerOptions options, PlayerListener listener) {
        // Each call builds a fresh WebView. Index 0 places it behind any existing children.
        webView = new WebView(getContext());
        addView(webView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the page start playback without a user tap, so autoplay and play() work.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Only methods marked @JavascriptInterface are reachable from the page through this name.
        webView.addJavascriptInterface(this, "YouTubePlayerBridge");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // A 1x1 bitmap stands in when the default poster is null, so the WebView always
                // gets a bitmap.
                Bitmap bmp = super.getDefaultVideoPoster();
                if (bmp == null) {
                    bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                }
                return bmp;
            }
        });
        Gson gson = new Gson();
        String playerHtml =
                FileUtils.getContent(getResources().openRawResource(R.raw.youtube_player));
        // The options JSON, for example {"width":"100%","height":"100%",...}, replaces the
        // <<options>> placeholder in the raw page.
        playerHtml = playerHtml.replace("<<options>>", gson.toJson(options));
        // Throws a NullPointerException if the options were built without playerVars.
        webView.loadDataWithBaseURL(options.playerVars.origin, playerHtml, "text/html", "utf-8",
                null);
        // Page events are posted to the main looper and read the listener only when they run.
        // Assigning it last still catches early events when initialize runs on the main thread.
        this.listener = listener;
    }

    public void loadVideo(String videoId, float startTime) {
        if (webView != null) {
            webView.evaluateJavascript(
                    String.format(Locale.US, "javascript:loadVideo('%s', %f)", videoId, startTime), null);
        }
    }

    public void mute() {
        if (webView != null) {
            webView.evaluateJavascript("javascript:mute()", null);
        }
    }

    @JavascriptInterface
    public void onCurrentTime(String time) {
        try {
            // Runs on the bridge thread without reposting and calls no listener. A non-numeric
            // time leaves both fields unchanged.
            currentTime = Float.parseFloat(time);
            // The pending seek is cleared once the reported time is within 0.5 s of the target.
            if (Math.abs(currentTime - this.pendingSeek) < 0.5f) {
                pendingSeek = -1f;
            }
        } catch (NumberFormatException ignore) {
        }
    }

    @JavascriptInterface
    public void onError(String error /* YT_ERROR_CODE */) {
        // Unlisted or non-numeric codes become UNKNOWN; 101 and 150 share one kind.
        handler.post(() -> {
            if (listener != null) {
                PlayerError e = PlayerError.UNKNOWN;
                try {
                    int code = Integer.parseInt(error);
                    switch (code) {
                        case 2:
                            e = PlayerError.INVALID_PARAMETER_IN_REQUEST;
                            break;
                        case 5:
                            e = PlayerError.HTML_5_PLAYER;
                            break;
                        case 100:
                            e = PlayerError.VIDEO_NOT_FOUND;
                            break;
                        case 101:
                        case 150:
                            e = PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER;
                            break;
                    }
                } catch (NumberFormatException ignore) {
                }
                listener.onError(e);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A WRAP_CONTENT height becomes an exact 16:9 height from the width: 1080 px gives
        // 1080*9/16 = 607, with integer division truncating 607.5.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(
                    widthMeasureSpec) * 9 / 16, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Lets lifecycle owners pause playback along with the screen.
     */
    public void onPause() {
        pauseVideo();
    }

    @JavascriptInterface
    public void onPlaybackQualityChange(String quality) {
        handler.post(() -> {
            if (listener != null) {
                PlaybackQuality q = PlaybackQuality.UNKNOWN;
                // Strings not listed, including null, map to UNKNOWN; DEFAULT is never produced
                // here.
                if ("small".equals(quality)) {
                    q = PlaybackQuality.SMALL;
                } else if ("medium".equals(quality)) {
                    q = PlaybackQuality.MEDIUM;
                } else if ("large".equals(quality)) {
                    q = PlaybackQuality.LARGE;
                } else if ("hd720".equals(quality)) {
                    q = PlaybackQuality.HD720;
                } else if ("hd1080".equals(quality)) {
                    q = PlaybackQuality.HD1080;
                } else if ("highres".equals(quality)) {
                    q = PlaybackQuality.HIGH_RES;
                }
                listener.onPlaybackQualityChange(q);
            }
        });
    }

    @JavascriptInterface
    public void onPlaybackRateChange(String rate) {
        handler.post(() -> {
            if (listener != null) {
                // -1 reaches the listener when the rate text does not parse.
                float r = -1f;
                try {
                    r = Float.parseFloat(rate);
                } catch (NumberFormatException ignore) {
                }
                listener.onPlaybackRateChange(r);
            }
        });
    }

    @JavascriptInterface
    public void onReady() {
        handler.post(() -> {
            if (listener != null) {
                listener.onReady();
            }
        });
    }

    /**
     * Resumes by issuing a play command, even if playback was paused before the screen paused.
     */
    public void onResume() {
        playVideo();
    }

    @JavascriptInterface
    public void onStateChange(String state /* YT_STATE */) {
        // Codes -1, 0, 1, 2, 3 and 5 map as listed; 4, other numbers and non-numeric text give
        // UNKNOWN. The state field changes only while a listener is set, so after destroy it stays
        // UNKNOWN.
        handler.post(() -> {
            if (listener != null) {
                PlayerState s = PlayerState.UNKNOWN;
                try {
                    int code = Integer.parseInt(state);
                    switch (code) {
                        case -1:
                            s = PlayerState.UNSTARTED;
                            break;
                        case 0:
                            s = PlayerState.ENDED;
                            break;
                        case 1:
                            s = PlayerState.PLAYING;
                            break;
                        case 2:
                            s = PlayerState.PAUSED;
                            break;
                        case 3:
                            s = PlayerState.BUFFERING;
                            break;
                        case 5:
                            s = PlayerState.VIDEO_CUED;
                            break;
                    }
                } catch (NumberFormatException ignore) {
                }
                this.state = s;
                listener.onStateChange(s);
            }
        });
    }

    @JavascriptInterface
    public void onYouTubeIFrameAPIFailedToLoad() {
        handler.post(() -> {
            if (listener != null) {
                listener.onYouTubeIFrameAPIFailedToLoad();
            }
        });
    }

    @JavascriptInterface
    public void onYouTubeIFrameAPIReady() {
        handler.post(() -> {
            if (listener != null) {
                listener.onYouTubeIFrameAPIReady();
            }
        });
    }

    public void pauseVideo() {
        if (webView != null) {
            webView.evaluateJavascript("javascript:pauseVideo()", null);
        }
    }

    public void playVideo() {
        if (webView != null) {
            webView.evaluateJavascript("javascript:playVideo()", null);
        }
    }

    public void seekTo(float seconds) {
        if (webView != null) {
            // Set before the script runs, so getCurrentTime reports the target immediately.
            pendingSeek = seconds;
            webView.evaluateJavascript(String.format(Locale.US, "javascript:seekTo(%f)", seconds), null);
        }
    }

    public void setVolume(int percent) {
        // Only 0 through 99 are forwarded; any other value, 100 included, is dropped without
        // effect.
        if (percent >= 0 && percent < 100) {
            if (webView != null) {
                webView.evaluateJavascript(String.format(Locale.US, "javascript:setVolume(%d)", percent), null);
            }
        }
    }

    public void stopVideo() {
        if (webView != null) {
            // Sends the page's stop command, which is distinct from pauseVideo.
            webView.evaluateJavascript("javascript:stopVideo()", null);
        }
    }

    public void unMute() {
        if (webView != null) {
            webView.evaluateJavascript("javascript:unMute()", null);
        }
    }
}
