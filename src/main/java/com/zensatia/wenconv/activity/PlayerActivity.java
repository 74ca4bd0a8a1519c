/*
 * Loads a content by id, then plays its first video clip beside a list of its subtitle lines.
 * onCreate starts ContentTask, whose result feeds loadContentView; that builds the SubTitleAdapter
 * and starts WebYouTubePlayer, whose initialization starts syncTask. syncTask polls the play
 * position every 200 ms and hands it to syncLine, which highlights lines, repeats them and passes
 * a finished line to speakLine; TextToSpeech callbacks then walk the shared speech list through
 * speakNext until the video resumes. A TimerView, when active, counts playing time and pauses the
 * video when it runs out, offering an ad or a purchase. Favourite lines are sent through
 * ContentFavoriteTask, and the returned info replaces the local state.
 */
package com.zensatia.wenconv.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.zensatia.lib.rest.spec.Content;
import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.FavRequest;
import com.zensatia.lib.rest.spec.SubTitle;
import com.zensatia.lib.rest.spec.SubTitleSectionPair;
import com.zensatia.lib.rest.spec.VideoClip;
import com.zensatia.lib.view.LinearLayoutManagerWithSmoothScroller;
import com.zensatia.lib.view.TimerView;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.service.ContentFavoriteTask;
import com.zensatia.wenconv.service.ContentTask;
import com.zensatia.wenconv.service.ResultCallback;
import com.zensatia.wenconv.youtube.PlayerOptions;
import com.zensatia.wenconv.youtube.PlayerVars;
import com.zensatia.wenconv.youtube.WebYouTubePlayer;

import ads.manager.AdManager;
import api.error.ApiResult;
import api.error.ApiStatus;
import app.access.ActionListener;
import app.access.FavoriteListener;
import app.access.LocaleSet;
import app.access.OnItemClickListener;
import app.access.SubTitleAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plays a video content in the YouTube page and follows it with its subtitles. Each subtitle line
 * plays PLAYER_ITEM_REPEAT times and the whole video PLAYER_VIDEO_REPEAT times. A line that has
 * played is then spoken by TextToSpeech, its English PLAYER_ENG_REPEAT times and its translation
 * PLAYER_TRANS_REPEAT times, with the video paused meanwhile. In EX_MODE only the line at
 * INITIAL_POS is open, and playback stops at its end.
 */
public class PlayerActivity extends BaseActivity
    implements View.OnClickListener, OnItemClickListener, FavoriteListener,
        SharedPreferences.OnSharedPreferenceChangeListener, AdManager.RewardListener, TimerView.TimerListener,
        TextToSpeech.OnInitListener {

    /**
     * Serves as the log tag and as the screen name sent to analytics.
     */
    private static final String TAG = "PlayerActivity";

    private String contentId;
    /**
     * Subtitle id (SubTitleSectionPair.getId()) to start from, or -1.
     */
    private int initialPos = -1;
    /**
     * Read from the intent in onCreate; loadContentView, syncLine and onItemClick all consult it.
     */
    private boolean exMode = false;
    /**
     * Read from the RECOVER_TO_MAIN extra; onBackPressed uses it.
     */
    private boolean recoverToMain = false;
    private Content content;
    private ContentTask contentTask;
    private WebYouTubePlayer player;
    private RecyclerView list;
    private TextView titleView;
    private SubTitleAdapter adapter;
    /**
     * Adapter positions are this list's indices plus one, so adapter position 0 is never a line;
     * pairs.get(pos - 1) converts back. Stays empty when no source subtitle is found.
     */
    private List<SubTitleSectionPair> pairs = new ArrayList<>();
    private TimerView timer;
    /**
     * Main-thread handler shared by syncTask, scrollResumer and the delayed resume after a reward;
     * onDestroy clears all its posts at once.
     */
    private Handler handler = new Handler();
    /**
     * Cleared by a drag or an open line menu; while false, a new line is highlighted but not
     * scrolled to.
     */
    private boolean autoScroll = true;
    /**
     * Adapter position of the line being played, -1 before the first line.
     */
    private int currentPos = -1;
    /**
     * Plays of the current line still to go. With PLAYER_ITEM_REPEAT 3 the line seeks back twice:
     * 3 becomes 2, then 1, and at 1 the line moves on. Reset whenever a new line is reached.
     */
    private int lineRepeatsLeft = PrefSettings.PLAYER_ITEM_REPEAT;
    /**
     * Counts down at each video end; with PLAYER_VIDEO_REPEAT 2 the first end restarts from 0 and
     * the second resets the count and lets the video stop.
     */
    private int videoRepeatsLeft = PrefSettings.PLAYER_VIDEO_REPEAT;
    private TextToSpeech tts;
    /**
     * -1 until onInit reports; speakLine speaks only once this equals TextToSpeech.SUCCESS.
     */
    private int ttsStatus = -1;
    /**
     * Locale and text of each sentence of the played line still to be spoken; the first is being
     * spoken. Not empty while the video waits for the speech.
     */
    private List<String[]> speech = new ArrayList<>();
    /**
     * Set once the current line has been spoken, so it is spoken once each time it is reached.
     */
    private boolean lineSpoken = false;

    /**
     * Follows the play position while the player exists. Only a playing video moves the line, so
     * the time before the first frame does not count as playback.
     */
    private Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            // While speech is pending the video is paused, so the line is not moved and the
            // end-of-line check does not run again.
            if (player.isPlaying() && speech.isEmpty()) {
                syncLine(player.getCurrentTimeMillis());
            }
            // Reposts itself, so the loop runs until the player is null or onPause removes it.
            handler.postDelayed(this, 200);
        }
    };

    /**
     * Restores auto-scroll and the timer; posted after a drag or a line menu ends.
     */
    private Runnable scrollResumer = new Runnable() {
        @Override
        public void run() {
            autoScroll = true;
            showTimer(true);
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // A drag stops auto-scroll; it comes back 2 s after the list settles.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Dropping a pending resume makes a new drag start the 2 s wait over.
                handler.removeCallbacks(scrollResumer);
                autoScroll = false;
                showTimer(false);
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                handler.postDelayed(scrollResumer, 2000);
            }
        }
    };

    /**
     * Counts every opened video under PREF_VIDEO_ACCESS, which the review notification reads, and
     * logs the 1st, 5th and 10th.
     */
    private void logAccessVideo() {
        int count = AppUtils.incr(this, PrefSettings.PREF_VIDEO_ACCESS_KEY);
        if (count == 1 || count == 5 || count == 10) {
            logEvent("VIDEO_ACCESS_" + count, null);
        }
    }

    /**
     * Same milestones as logAccessVideo for favourite additions; only a confirmed addition reaches
     * here.
     */
    private void logFavVideo() {
        int count = AppUtils.incr(this, PrefSettings.PREF_VIDEO_FAV_KEY);
        if (count == 1 || count == 5 || count == 10) {
            logEvent("VIDEO_FAV_" + count, null);
        }
    }

    /**
     * timer is null when TimerView was not activated or after a purchase, so callers go through
     * here.
     */
    private void showTimer(boolean visible) {
        if (timer == null) {
            return;
        }
        if (visible) {
            timer.show();
        } else {
            timer.hide();
        }
    }

    /**
     * Source is the first subtitle in en_US, target the first non-empty one in a user locale.
     */
    private void loadContentView() {
        titleView.setText(content.title);
        // Without a video clip there is nothing to play, so the screen closes with an error.
        if (content.VideoClips == null || content.VideoClips.isEmpty()) {
            hideProgressDialog();
            showErrorAndFinish(getString(R.string.str_player_no_video));
            return;
        }
        // Only the first clip is played and only its subtitles are used.
        VideoClip clip = content.VideoClips.get(0);
        LocaleSet localeSet = new LocaleSet(this);
        SubTitle source = null, target = null;
        if (clip.SubTitles != null) {
            // One pass picks both; because of the else-if, a subtitle taken as source in an
            // iteration is not also tested as target there.
            for (SubTitle subTitle : clip.SubTitles) {
                if (source == null && localeSet.isSource(subTitle.locale)) {
                    source = subTitle;
                } else if (target == null && localeSet.isTarget(subTitle.locale) && !subTitle.isEmpty()) {
                    target = subTitle;
                }
            }
        }
        // Without a source, pairs stays empty: the video still plays but there are no lines to
        // follow.
        if (source != null) {
            pairs = SubTitleSectionPair.createFrom(source, target);
        }

        adapter = new SubTitleAdapter(this);
        adapter.setData(pairs);
        adapter.setTags(content.tags);
        adapter.setLocaleMask(source != null && target != null ? 3 : 1);
        if (content.favInfo != null) {
            adapter.setFavInfos(content.favInfo.args);
        }
        adapter.setOnItemClickListener(this);
        adapter.setFavListener(this);
        adapter.setOnTagClickListener(this);
        adapter.setMoreActionListener(new ActionListener() {
            @Override
            public void onAction(Object item) {
                // The popup menu holds auto-scroll until it closes.
                if (item != null) {
                    handler.removeCallbacks(scrollResumer);
                    autoScroll = false;
                    showTimer(false);
                } else {
                    handler.postDelayed(scrollResumer, 2000);
                }
            }
        });

        list.setAdapter(adapter);
        // Matched by subtitle id, not by index. E.g. initialPos 12 matching pairs[4]: the video
        // starts at that line's start time, the list scrolls to adapter position 5, and in EX_MODE
        // position 5 is unlocked.
        int startMillis = 0;
        for (int i = 0; i < pairs.size(); i++) {
            if (pairs.get(i).getId() == initialPos) {
                startMillis = pairs.get(i).getStartTime();
                if (exMode) {
                    adapter.setUnlockedPos(i + 1);
                }
                list.scrollToPosition(i + 1);
                break;
            }
        }
        // Started after the adapter is set, since syncLine returns early without one.
        startPlayer(clip.videoId, startMillis);
        getDialogManager().showPlayerGuidePopup(this);
    }

    private void startPlayer(final String videoId, final int startMillis) {
        // Assigned before initialization so the listeners below and syncTask can reach it.
        player = new WebYouTubePlayer(findViewById(R.id.player_root));
        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoaded(String id) {
            }

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onVideoEnded() {
                // Replays from 0 while more than one play is left; the last end only restores the
                // count for the next time.
                if (videoRepeatsLeft > 1) {
                    --videoRepeatsLeft;
                    player.seekToMillis(0);
                    player.play();
                } else {
                    videoRepeatsLeft = PrefSettings.PLAYER_VIDEO_REPEAT;
                }
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason reason) {
                Log.v(TAG, "player error " + reason);
            }
        });
        player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {
                // Timer and keep-screen-on follow the play state, so playtime counts only while
                // the video plays.
                setStartedState();
            }

            @Override
            public void onPaused() {
                setPausedState();
            }

            @Override
            public void onSeekTo(int millis) {
            }
        });
        player.initialize(new PlayerOptions.Builder()
                .setPlayerVars(new PlayerVars.Builder().build())
                .build(), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer p, boolean restored) {
                // The progress shown in onCreate ends here, whether the page loads or fails.
                hideProgressDialog();
                // Starts at the line found in loadContentView, or at 0.
                p.loadVideo(videoId, startMillis);
                // Removing before posting keeps a single polling loop even if one is already
                // queued.
                handler.removeCallbacks(syncTask);
                handler.post(syncTask);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                hideProgressDialog();
                // A player that cannot start leaves nothing to show, so the screen closes.
                showErrorAndFinish(getString(R.string.str_player_init_failed));
            }
        });
    }

    /**
     * Highlights the line at timeMillis. When playback has just run past the end of the current
     * line, the line plays again while repeats are left; in EX_MODE it then stops at the open line.
     */
    private void syncLine(int timeMillis) {
        // Before the content loads there are no lines to follow.
        if (adapter == null) {
            return;
        }
        // currentPos 0 or -1 means no line is current; 1 to pairs.size() map to pairs[currentPos -
        // 1].
        if (currentPos > 0 && currentPos <= pairs.size()) {
            SubTitleSectionPair cur = pairs.get(currentPos - 1);
            // Within a second after the end, so a jump elsewhere does not count.
            if (timeMillis >= cur.getEndTime() && timeMillis < cur.getEndTime() + 1000) {
                if (lineRepeatsLeft > 1) {
                    --lineRepeatsLeft;
                    player.seekToMillis(cur.getStartTime());
                    return;
                }
                // When speech starts, the video is paused and syncTask skips this method until
                // speakNext resumes play; lineSpoken keeps the line from being spoken again, so
                // the next poll moves on.
                if (speakLine(cur)) {
                    return;
                }
                // In EX_MODE the open line rewinds and pauses, with its repeat count and speech
                // reset so the next play runs it in full again.
                if (exMode && currentPos == adapter.getUnlockedPos()) {
                    player.pause();
                    player.seekToMillis(cur.getStartTime());
                    lineRepeatsLeft = PrefSettings.PLAYER_ITEM_REPEAT;
                    lineSpoken = false;
                    return;
                }
            }
        }
        // Positions are compared with currentPos; an unchanged line needs no work.
        int pos = adapter.syncByTime(timeMillis);
        if (pos == currentPos) {
            return;
        }
        currentPos = pos;
        // A new line starts with its full repeat count and unspoken.
        lineRepeatsLeft = PrefSettings.PLAYER_ITEM_REPEAT;
        lineSpoken = false;
        // A position outside 1 to pairs.size() clears the highlight; the list redraws and scrolls
        // only when setHighlight returns true.
        if (adapter.setHighlight(pos > 0 && pos <= pairs.size() ? pairs.get(pos - 1) : null)) {
            adapter.notifyDataSetChanged();
            // Position 0 is not a line, so there is nothing to scroll to.
            if (autoScroll && pos > 0) {
                list.smoothScrollToPosition(pos);
            }
        }
    }

    /**
     * Pauses the video and speaks the line, unless it has been spoken or both counts are 0.
     * Returns false when nothing is spoken.
     */
    private boolean speakLine(SubTitleSectionPair line) {
        // Without a ready engine, syncLine goes on as if speech were off.
        if (lineSpoken || ttsStatus != TextToSpeech.SUCCESS) {
            return false;
        }
        // Set before the counts are checked, so with both counts 0 the line is not checked again
        // at each poll within the end window.
        lineSpoken = true;
        for (int i = 0; i < PrefSettings.PLAYER_ENG_REPEAT; i++) {
            speech.add(new String[]{line.getSLocale(), line.getSourceSentence()});
        }
        // No translation is spoken when the line has no target sentence.
        for (int i = 0; i < PrefSettings.PLAYER_TRANS_REPEAT && line.getTargetSentence() != null; i++) {
            speech.add(new String[]{line.getTLocale(), line.getTargetSentence()});
        }
        if (speech.isEmpty()) {
            return false;
        }
        // The pause comes first so the video does not run past the line while speaking.
        player.pause();
        speakNext();
        return true;
    }

    /**
     * Speaks the first sentence left; its onDone removes it and calls this again. With none left
     * the video goes on.
     */
    private void speakNext() {
        if (speech.isEmpty()) {
            // The last sentence done, the video resumes past the line's end, where syncLine moves
            // to the next line.
            player.play();
            return;
        }
        // Locale, pitch and rate are set for each sentence, so English and translation can
        // alternate and setting changes apply from the next sentence.
        tts.setLanguage(AppUtils.createLocaleFromString(speech.get(0)[0]));
        tts.setPitch(PrefSettings.PLAYER_TTS_PITCH);
        tts.setSpeechRate(PrefSettings.PLAYER_TTS_RATE);
        HashMap<String, String> params = new HashMap<>();
        // The progress listener receives onDone only for utterances that carry an id.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "TTS");
        // QUEUE_FLUSH drops anything still queued; the sequence is driven by onDone, not by the
        // engine's queue.
        tts.speak(speech.get(0)[1], TextToSpeech.QUEUE_FLUSH, params);
    }

    @Override
    public void onInit(int status) {
        // Stored before the check, so a failed engine also keeps speakLine from speaking.
        ttsStatus = status;
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
            }

            @Override
            public void onDone(String s) {
                // Progress callbacks do not arrive on the main thread, while speech and the player
                // are used from it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onPause empties the list, so a late utterance does not start the video.
                        if (!speech.isEmpty()) {
                            speech.remove(0);
                            speakNext();
                        }
                    }
                });
            }

            @Override
            public void onError(String s) {
                // A failed sentence counts as done, so the chain moves on and the video does not
                // stay paused.
                onDone(s);
            }
        });
    }

    private void setPausedState() {
        if (timer != null) {
            timer.stop();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setStartedState() {
        if (timer != null) {
            timer.start();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Maps each purchase button to its product id, as a subscription or a one-off purchase; any
     * other view does nothing.
     */
    private void onPurchase(View v) {
        if (v.getId() == R.id.btn_subscribe) {
            doSubscribe("player", "com.zensatia.wenconv.subscribe01");
        } else if (v.getId() == R.id.subscribe1m) {
            doSubscribe("player", "com.zensatia.wenconv.subscribe");
        } else if (v.getId() == R.id.subscribe3m) {
            doSubscribe("player", "com.zensatia.wenconv.subscribe02");
        } else if (v.getId() == R.id.subscribe6m) {
            doSubscribe("player", "com.zensatia.wenconv.subscribe03");
        } else if (v.getId() == R.id.btn_paidonce) {
            doPurchase("player", "com.zensatia.wenconv.oneoff");
        }
    }

    private void showPurchasePopup() {
        // Clicks in the popup are passed to onPurchase by view id.
        getDialogManager().showPurchasePopup(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPurchase(v);
            }
        }, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        titleView = findViewById(R.id.title);
        findViewById(R.id.back_container).setOnClickListener(this);
        findViewById(R.id.setContainer).setOnClickListener(this);

        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        list.addOnScrollListener(scrollListener);

        initBilling();
        initAdManager();
        sendScreenLogForGA(TAG);

        // Extras are read before ContentTask starts, since its result relies on initialPos and
        // exMode.
        Intent intent = getIntent();
        contentId = intent.getStringExtra("CONTENT_ID");
        initialPos = intent.getIntExtra("INITIAL_POS", -1);
        exMode = intent.getBooleanExtra("EX_MODE", false);
        recoverToMain = intent.getBooleanExtra("RECOVER_TO_MAIN", false);

        // The timer exists only when needActivate returns true; otherwise it stays null.
        if (TimerView.needActivate()) {
            timer = findViewById(R.id.timer);
            timer.setVisibility(View.VISIBLE);
            timer.setClickable(true);
            timer.setOnClickListener(this);
            timer.setTimerListener(this);
        }

        // On success the content is kept and the view built; on any failure the screen closes with
        // the server's message.
        contentTask = new ContentTask(contentId, PrefSettings.getLocale(this), new ResultCallback<Content>() {
            @Override
            public void onMultiLoginError(Exception e) {
                hideProgressDialog();
                showMultiLoginErrorPopup();
            }

            @Override
            public void onResult(Content result, ApiResult res) {
                // Cleared once finished, so onDestroy cancels only a task still running.
                contentTask = null;
                if (res.getStatus() == ApiStatus.OK && result != null) {
                    content = result;
                    loadContentView();
                } else {
                    hideProgressDialog();
                    showErrorAndFinish(res.getMessage());
                }
            }
        });
        contentTask.execute();
        // Initializes asynchronously; onInit reports the status later.
        tts = new TextToSpeech(this, this);

        // Lets player settings changed on the settings screen reach the open adapter; unregistered
        // in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Dismissed once the player page is ready or has failed.
        showProgress();
        logAccessVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (timer != null) {
            // Remaining playtime lives in SessionState, so it carries across screens; onPause
            // saves it back.
            timer.setTime(SessionState.getInstance().getTotalSec());
            showTimer(true);
        }
        if (player != null) {
            // Before the player exists the loop is started by onInitializationSuccess instead.
            handler.removeCallbacks(syncTask);
            handler.post(syncTask);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(syncTask);
        // Emptying speech before stopping the engine means a stopped sentence's onDone does
        // nothing.
        speech.clear();
        tts.stop();
        if (player != null) {
            player.pause();
        }
        setPausedState();
        if (timer != null) {
            SessionState.getInstance().setTimeInSec(timer.getTime());
        }
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        if (contentTask != null) {
            contentTask.cancel(true);
            contentTask = null;
        }
        // Drops every pending post, including syncTask, scrollResumer and the delayed resume after
        // a reward.
        handler.removeCallbacksAndMessages(null);
        tts.shutdown();
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification: the main screen is shown under it on the way out.
        if (recoverToMain) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP reuses a main screen already in the task and removes screens above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setContainer) {
            startActivity(new Intent(this, PlayerSettingsActivity.class));
        } else if (v.getId() == R.id.tag_container) {
            // A tag of the tag dock searches its videos.
            Intent intent = new Intent(this, SearchResultActivity.class);
            // The tag's text is carried as the view's tag.
            intent.putExtra("TAGS", (String) v.getTag());
            startActivity(intent);
        } else if (v.getId() == R.id.bg0) {
            // The popup needs product info; without it only an error shows.
            if (!SessionState.getInstance().hasProductInfo()) {
                getDialogManager().showError(this, R.string.str_no_product_info);
                return;
            }
            showPurchasePopup();
        } else if (v.getId() == R.id.back_container) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(View v, int position, Object item) {
        // Clicks before the player exists or on items that are not lines are ignored.
        if (player == null || !(item instanceof SubTitleSectionPair)) {
            return;
        }
        // position is a pairs index; the adapter's lock uses adapter positions, one higher.
        if (exMode && !adapter.isUnlocked(position + 1)) {
            return;
        }
        // The chosen line starts afresh, not as the end of the current one.
        currentPos = -1;
        player.seekToMillis(((SubTitleSectionPair) item).getStartTime());
        player.play();
    }

    @Override
    public void onFav(int id, boolean removeFromFav, Object item, Object extra) {
        toggleFavorite(id, removeFromFav);
    }

    /**
     * Sends the complete list of favourite lines, always with the add flag true; a removal sends
     * the list without that line. Removing a line that is not in the list sends nothing.
     */
    private void toggleFavorite(int id, boolean removeFromFav) {
        // Works on a copy; content.favInfo changes only after the server confirms.
        List<Integer> favs = new ArrayList<>();
        if (content.favInfo != null && content.favInfo.args != null) {
            favs.addAll(content.favInfo.args);
        }
        if (removeFromFav) {
            // remove(int) takes an index, so the id's position is found first: with favs [7, 3],
            // removing id 3 finds index 1 and leaves [7].
            int index = favs.indexOf(id);
            if (index < 0) {
                return;
            }
            favs.remove(index);
        } else if (!favs.contains(id)) {
            favs.add(id);
        }
        showProgress();
        // Captured for the callback to choose the log and the message.
        final boolean addToFav = !removeFromFav;
        new ContentFavoriteTask(new FavRequest(contentId, true, favs), new ResultCallback<ContentFavoriteInfo>() {
            @Override
            public void onMultiLoginError(Exception e) {
                hideProgressDialog();
                showMultiLoginErrorPopup();
            }

            @Override
            public void onResult(ContentFavoriteInfo item, ApiResult res) {
                hideProgressDialog();
                if (res.getStatus() == ApiStatus.OK && item != null) {
                    // max means the favourite limit was reached; nothing changes.
                    if (item.max) {
                        getDialogManager().showMaxFavErrorPopup(PlayerActivity.this);
                        return;
                    }
                    // The server's reply becomes the local state for later toggles.
                    content.favInfo = item;
                    adapter.setFavInfos(item.args);
                    adapter.notifyDataSetChanged();
                    if (addToFav) {
                        logFavVideo();
                    }
                    Toast.makeText(PlayerActivity.this, addToFav ? R.string.str_fav_ok : R.string.str_unfav_ok, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PlayerActivity.this, addToFav ? R.string.str_fav_failed : R.string.str_unfav_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (adapter == null) {
            return;
        }
        // Each handled key is reloaded into PrefSettings alone before the adapter refreshes; other
        // keys are ignored.
        if ("pref_player_expand_default".equals(key)) {
            PrefSettings.load(sharedPreferences, key);
            adapter.reloadDefaultExpandState();
            adapter.notifyDataSetChanged();
        } else if ("pref_player_font_size".equals(key)) {
            PrefSettings.load(sharedPreferences, key);
            adapter.notifyDataSetChanged();
        } else if ("pref_player_video_count".equals(key)) {
            PrefSettings.load(sharedPreferences, key);
            // The new count applies from now, replacing plays already used.
            videoRepeatsLeft = PrefSettings.PLAYER_VIDEO_REPEAT;
        }
    }

    @Override
    public void onPurchased(String sku) {
        // The base class handles the purchase first; here only the timer is removed.
        super.onPurchased(sku);
        // A purchase removes the timer.
        if (timer != null) {
            timer.hide();
            timer = null;
        }
    }

    @Override
    public void onRewarded(Object params) {
        super.onRewarded(params);
        // A rewarded ad refills the playtime, and playback goes on 500 ms later.
        if (timer == null) {
            return;
        }
        // Session and timer get the same full playtime, so onResume restores the refilled value.
        SessionState.getInstance().setTimeInSec(SessionState.DEFAULT_PLAYTIME);
        timer.setTime(SessionState.DEFAULT_PLAYTIME);
        timer.start();
        timer.regen();
        // The delayed play is dropped by onDestroy, and skipped if the player is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.play();
                }
            }
        }, 500);
    }

    /**
     * Called when the timer runs out: the video stops until an ad or a purchase.
     */
    @Override
    public void onFinished() {
        // Pausing also stops the timer and clears keep-screen-on through onPaused.
        if (player != null) {
            player.pause();
        }
        final AdManager adm = getAdm();
        // With auto-play on, a loaded ad shows at once; if none is loaded, the video stays paused.
        if (PrefSettings.AUTO_ADPLAY) {
            if (adm != null && adm.isLoaded()) {
                adm.show();
            }
            return;
        }
        getDialogManager().showTimeChargeDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switching auto-play on is saved.
                if (v instanceof ToggleButton && ((ToggleButton) v).isChecked()) {
                    // Written with commit, so the value is stored before the dialog goes on; the
                    // change reaches PrefSettings through the base class or elsewhere.
                    PreferenceManager.getDefaultSharedPreferences(PlayerActivity.this)
                            .edit().putBoolean("pref_auto_adplay", true).commit();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button plays an ad when one is loaded; the negative one opens the
                // purchase popup.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (adm != null && adm.isLoaded()) {
                        adm.show();
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    showPurchasePopup();
                }
            }
        }, null);
    }
}
