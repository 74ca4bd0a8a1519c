/*
 * Plays a downloaded script aloud item by item with the platform text-to-speech engine,
 * highlighting and scrolling to each item and handling whole-script and per-item favorites.
 * onCreate starts the engine and a content download side by side, and both loadContentView and
 * onInit call resumeFromSaved, which proceeds only once both have finished. Playback is a chain:
 * playNext asks the inner SentencePlayer for the next sentence, speakSentence utters it, and the
 * engine's onDone calls playNext again, with an optional mic pause posted on the handler between
 * items. The callbacks, scroll listeners and buttons share playState, pendingSpeak and autoScroll.
 * An optional TimerView limits play time, and when it runs out playback stops and an ad or a
 * purchase is offered.
 */
package com.zensatia.wenconv.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.FavRequest;
import com.zensatia.lib.rest.spec.Script;
import com.zensatia.lib.rest.spec.ScriptContent;
import com.zensatia.lib.view.LinearLayoutManagerWithSmoothScroller;
import com.zensatia.lib.view.MicView;
import com.zensatia.lib.view.TimerView;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.context.AppController;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.service.ScriptFavoriteTask;
import com.zensatia.wenconv.service.ResultCallback;
import com.zensatia.wenconv.service.ScriptContentTask;

import ads.manager.AdManager;
import api.error.ApiResult;
import api.error.ApiStatus;
import app.access.ActionListener;
import app.access.FavoriteListener;
import app.access.OnItemClickListener;
import app.access.ScriptAdapter;
import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Screen that owns the engine, the script list and the toolbar buttons. It listens for its own
 * clicks, engine init, preference changes, per-item favorite taps, ad rewards and timer expiry.
 */
public class DPlayerActivity extends BaseActivity
    implements View.OnClickListener, OnItemClickListener, TextToSpeech.OnInitListener,
        SharedPreferences.OnSharedPreferenceChangeListener, FavoriteListener, AdManager.RewardListener
        , TimerView.TimerListener {

    private static final String TAG = "DPlayerActivity";

    private List<Script.Item> currFavs = new ArrayList<Script.Item>();
    private String contentId;
    private TextToSpeech tts;
    private RecyclerView list;
    private TextView langBtn, titleView;
    private ToggleButton speakBtn, playBtn, repeatBtn, favorite;
    private View backContainer, favContainer, langContainer, speakContainer, playContainer, repeatContainer, setContainer;
    private ScriptAdapter adapter;
    /**
     * Position passed in with INITIAL_POS; -1 means none was given. resumeFromSaved uses it ahead
     * of any saved position.
     */
    private int initialPos = -1;
    /**
     * Stays -1 until onInit stores the engine status. Resuming and stopping the engine both check
     * it for SUCCESS.
     */
    private int ttsStatus = -1;
    private ScriptContent content;
    private ScriptContentTask contentTask;
    private SentencePlayer player;
    /**
     * While true, playNext scrolls the list to follow the spoken item. It is cleared when the user
     * drags the list or opens an item's more action, and scrollResumer sets it again two seconds
     * later.
     */
    private boolean autoScroll = true;

    /* mic view shown while waiting between sentences */
    private MicView mic;

    /* timer between ads*/
    private TimerView timer;

    /**
     * Posted two seconds after a scroll settles or a more action closes. It turns auto-scroll back
     * on and shows the timer again. Each new drag removes it first, so the delay restarts from the
     * latest scroll.
     */
    private Runnable scrollResumer = new Runnable() {
        @Override
        public void run() {
            autoScroll = true;
            showTimer(true);
        }
    };


    /**
     * Forwards scroll state changes to the activity's public onScrollStateChanged.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            DPlayerActivity.this.onScrollStateChanged(recyclerView, newState);
        }
    };

    enum PlayState {
        PAUSED,
        STARTED
    }
    /**
     * playNext does nothing unless this is STARTED, so an utterance that completes after
     * stopPlayback cannot continue playback.
     */
    private PlayState playState = PlayState.PAUSED;
    private Handler handler = new Handler();
    private View repeatConditionContainer;
    private View repeatSubContainer;
    private TextView repeatCondition;
    /**
     * Set to true in onCreate and on every resume. showRepeatInfo clears it, so the repeat banner
     * appears at most once per resume.
     */
    private boolean repeatInfoPending = true;
    /**
     * Non-null only while a mic pause is scheduled. The runnable itself, resumeNext, stopPlayback
     * and cancelTasks each clear it.
     */
    private Runnable pendingSpeak = null;

    private void onFavClick(View v) {
        toggleAllFavorites();
    }

    /**
     * The counter stored under PREF_STUDY_DIALOG_ACCESS grows on each call. An event is logged
     * only on the 1st, 5th and 10th call: a count of 5 gives STUDY_DIALOG_ACCESS_5, and a count of
     * 7 logs nothing.
     */
    private void logAccessStudy() {
        String eventName = "STUDY_DIALOG_ACCESS_";
        int count = AppUtils.incr(this, "PREF_STUDY_DIALOG_ACCESS");
        if (count == 1) {
            eventName += "1";
        } else if (count == 5) {
            eventName += "5";
        } else if (count == 10) {
            eventName += "10";
        }
        else {
            return;
        }

        logEvent(eventName, null);
    }

    /**
     * Same milestone scheme as logAccessStudy, counted only when a whole-script favorite is added
     * without a confirmation.
     */
    private void logFavStudy() {
        String eventName = "STUDY_DIALOG_FAV_";
        int count = AppUtils.incr(this, "PREF_STUDY_DIALOG_FAV");
        if (count == 1) {
            eventName += "1";
        } else if (count == 5) {
            eventName += "5";
        } else if (count == 10) {
            eventName += "10";
        }
        else {
            return;
        }

        logEvent(eventName, null);
    }

    /**
     * timer is null when TimerView.needActivate was false in onCreate, and again after a purchase,
     * so the call is then skipped.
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
     * The click reaches the container, not the toggle, so the toggle is flipped here by hand. Its
     * new state turns the player's looping on or off: looping adds one mic pause after each item.
     */
    private void onSpeakClick(View v) {
        Log.v(TAG, "onClickSpeak " + speakBtn.isChecked());
        if (player == null) {
            return;
        }
        speakBtn.setChecked(!speakBtn.isChecked());
        player.setLooping(speakBtn.isChecked());
    }

    private void onLangClick(View v) {
        Log.v(TAG, "onClickLang");
        if (player == null) {
            return;
        }
        // Moves to the next language mask, redraws the language button and makes the adapter
        // redraw its rows with the same mask, so the button and the list agree.
        int localeMask = player.cycleLocaleMask();
        player.showLocaleMask(langBtn);
        adapter.setLocaleMask(localeMask);
        adapter.notifyDataSetChanged();
    }

    private void onPlayClick(View v) {
        // The checked state is flipped first, and then it decides whether to start or stop.
        playBtn.setChecked(!playBtn.isChecked());
        Log.v(TAG, "onClickPlay");
        if (playBtn.isChecked()) {
            startPlayback();
        } else {
            stopPlayback();
        }
    }

    /**
     * Only the toggle state changes here. playNext reads it when the last item finishes to decide
     * between rewinding and stopping.
     */
    private void onRepeatClick(View v) {
        Log.v(TAG, "onClickRepeat");
        repeatBtn.setChecked(!repeatBtn.isChecked());
    }

    private void onSetClick(View v) {
        Log.v(TAG, "onClickSet");
        Intent i = new Intent(this, DPlayerSettingsActivity.class);
        startActivity(i);
    }

    private void onPurchase(View v) {
        Log.v(TAG, "onPurchaseClick");
    }

    /**
     * Called from onDestroy. It drops the running content download and any scheduled mic pause, so
     * neither acts after the activity is gone.
     */
    private void cancelTasks() {
        if (contentTask != null) {
            contentTask.cancel(true);
            contentTask = null;
        }
        if (pendingSpeak != null) {
            handler.removeCallbacks(pendingSpeak);
            pendingSpeak = null;
        }
    }

    /**
     * When the script is already a favorite, removal needs confirmation. Adding goes ahead at once
     * and counts toward the favorite milestones.
     */
    private void toggleAllFavorites() {
        if (favorite.isChecked()) {
            getDialogManager().confirm(this, R.string.str_popup_remove_all_subfav, -1,
                    R.string.str_ok, R.string.str_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                updateFavorite();
                            }
                        }
                    }, null);
        }
        else {
            updateFavorite();
            logFavStudy();
        }
    }

    private void stopPlayback() {
        setPausedState();
        // A scheduled mic pause is cancelled too, so it cannot advance playback started again later.
        if (pendingSpeak != null) {
            handler.removeCallbacks(pendingSpeak);
            pendingSpeak = null;
            mic.stop();
        }
        // The engine is only told to stop after onInit reported SUCCESS. Before that there is
        // nothing to flush.
        if (tts != null && ttsStatus == TextToSpeech.SUCCESS) {
            tts.stop();
        }
    }

    private void startPlayback() {
        setStartedState();
        playNext();
    }

    /**
     * Marks playback paused, unchecks the play toggle, stops the timer countdown and lets the
     * screen turn off again. Window errors are printed and ignored.
     */
    private void setPausedState() {
        playState = PlayState.PAUSED;
        playBtn.setChecked(false);
        if (timer != null) {
            timer.stop();
        }
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of setPausedState. It also keeps the screen on while playing and may show the repeat
     * banner.
     */
    private void setStartedState() {
        playState = PlayState.STARTED;
        playBtn.setChecked(true);
        if (timer != null) {
            timer.start();
        }
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showRepeatInfo();
    }

    /**
     * Shows a banner with the repeat counts from PrefSettings and hides it two seconds later.
     */
    private void showRepeatInfo() {
        // shown only once per resume
        if (!repeatInfoPending) {
            return;
        }
        repeatInfoPending = false;
        // If the banner is still visible from an earlier start, no second hide is posted.
        if (repeatConditionContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        repeatConditionContainer.setVisibility(View.VISIBLE);
        Resources res = getResources();
        String itemText = res.getString(R.string.str_repeat_item);
        String sentenceText = res.getString(R.string.str_repeat_sentence);
        String translationText = res.getString(R.string.str_repeat_translation);
        String prefixText = res.getString(R.string.str_repeat_prefix);
        // With item, sentence and translation repeats of 2, 3 and 1, the second line reads "<item>
        // X 2 ( <sentence> X 3, <translation> X 1 )" using the localized labels.
        repeatCondition.setText(prefixText + "\n" + itemText + " X " + Integer.toString(PrefSettings.DPLAYER_ITEM_REPEAT)
                + " ( " + sentenceText + " X " + Integer.toString(PrefSettings.DPLAYER_ENG_REPEAT) + ", "
                + translationText + " X " + Integer.toString(PrefSettings.DPLAYER_TRANS_REPEAT) + " )");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideRepeatInfo();
            }
        }, 2000);
    }

    /**
     * Needs both the loaded player and a ready engine. It is called from loadContentView and from
     * onInit, and whichever of the two finishes first returns here early. The other one then
     * dismisses the progress dialog and starts playback.
     */
    private void resumeFromSaved() {
        if (player == null) {
            return;
        }
        if (ttsStatus != TextToSpeech.SUCCESS) {
            return;
        }
        hideProgressDialog();
        // Last item index that playNext saved for this content, or -1 if none was saved.
        final int saved = AppUtils.readSharedSetting(this, "D@" + contentId, -1);
        // An explicit start position wins over the saved one and starts playing with no prompt.
        if (initialPos >= 0) {
            playItemAt(initialPos, content.getScript().items.get(initialPos));
        }
        else if (saved > 0) {
            showConfirmDialog(R.string.str_popup_continue_play, -1, R.string.str_play_from_saved, R.string.str_play_from_begin,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                playItemAt(saved, content.getScript().items.get(saved));
                            } else {
                                // Playing from the beginning only starts playback. After loading,
                                // the player's index is still 0.
                                startPlayback();
                            }
                        }
                    }
                    , null);
        }
    }

    /**
     * Advances the playback chain by one step. It speaks the next sentence of the current item, or
     * posts a mic pause, or moves to the next item and calls itself again. The engine's onDone and
     * the mic pause runnable call it back.
     */
    private void playNext() {
        if (player == null) {
            return;
        }
        if (playState != PlayState.STARTED) {
            // do nothing, user already stopped playing
            return;
        }
        Sentence sentence = null;

        // A null sentence means the current item's sentence and translation repeats are used up.
        while ( (sentence = player.nextSentence()) == null) {

            // Looping leaves one pending repeat per item. It is taken here once, so the call after
            // the pause finds zero and goes on to advance.
            int pendingRepeats = player.takePendingRepeats();
            if (pendingRepeats > 0) {
                // The runnable ends the pause and calls playNext again. stopPlayback and
                // resumeNext remove it early through pendingSpeak.
                pendingSpeak = new Runnable() {
                    @Override
                    public void run() {
                        mic.stop();
                        pendingSpeak = null;
                        playNext();
                    }
                };
                // wait while the mic is shown
                int delay = player.sentenceDelay();
                mic.start(delay);
                handler.postDelayed(pendingSpeak, delay);
                return;
            }

            // advance resets the sentence and translation counts. It either repeats the same item
            // or moves to the next one, and returns -1 past the end.
            int nextIndex = player.advance();
            if (nextIndex >= 0) {
                // The index is saved after each step, so resumeFromSaved can offer to continue
                // from here. With a 10-item script, finishing item 3 with no item repeats saves 4.
                AppUtils.saveSharedSetting(this, "D@"+contentId, nextIndex);
            }

            // -1 only comes back once itemIndex has passed the last index, so isLastItem holds
            // here.
            if (nextIndex < 0 && player.isLastItem()) {
                // all items played
                player.rewind();
                if (!repeatBtn.isChecked()) {
                    Toast.makeText(this, R.string.str_dplayer_finished, Toast.LENGTH_SHORT).show();
                    stopPlayback();
                    return;
                }
                // With repeat on, the loop starts again at item 0 with fresh counts.
                continue;
            }

            if (autoScroll) {
                // Scrolls to one past the new item's index, the same offset used below for the
                // current item.
                list.smoothScrollToPosition(nextIndex + 1);
            }
            // The call runs again for the new item. The return after it stops this frame from
            // going on to speak.
            playNext();

            return; // we need early return here
        }


        // Past the loop, sentence is non-null, so the current item exists. Its row is highlighted
        // before speaking.
        Script.Item item = player.currentItem();
        adapter.setHighlight(item);
        adapter.notifyDataSetChanged();

        if (autoScroll) {
            list.smoothScrollToPosition(player.currentIndex() + 1);
        }

        speakSentence(sentence);
    }


    /**
     * stopPlayback flushes any utterance in progress, cancels a scheduled mic pause and resets the
     * state before startPlayback begins at the seeked item.
     */
    private void playItemAt(int pos, Script.Item item) {
        adapter.setHighlight(item);
        adapter.notifyDataSetChanged();
        list.smoothScrollToPosition(pos);
        player.seekTo(pos);
        stopPlayback();
        startPlayback();
    }

    /**
     * Speaks one sentence in its own locale with the pitch and rate from PrefSettings. Playback
     * only moves on from the engine's onDone. When an early branch speaks nothing, playback stays
     * on this sentence until the user acts. The outer catch prints any exception and ignores it.
     */
    private void speakSentence(Sentence sentence) {

        try {

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // This only warns. The steps below still run, and the outer catch absorbs what they
            // throw.
            if (ttsStatus != TextToSpeech.SUCCESS) {
                Toast.makeText(this, getResources().getString(R.string.str_err_tts), Toast.LENGTH_SHORT).show();
            }
            // A muted music stream skips speaking and only shows a warning.
            if (am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                Toast.makeText(this, getResources().getString(R.string.str_warn_volume), Toast.LENGTH_SHORT).show();
            }
            else {
                if (!StringUtils.isEmptyString(sentence.getText())) {
                    // Missing voice data or an unsupported language shows a toast naming the
                    // locale and returns without speaking.
                    int avail = tts.isLanguageAvailable(sentence.getLocale());
                    if (avail == TextToSpeech.LANG_MISSING_DATA) {
                        Toast.makeText(this, getResources().getString(R.string.str_err_tts_missing_data).replace("__LOCALE__", "" + sentence.getLocale().toString()), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (avail == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(this, getResources().getString(R.string.str_err_tts_not_supported).replace("__LOCALE__", sentence.getLocale().toString()), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // If setting up the language, pitch or rate fails, the engine speaks with its
                    // current settings.
                    try {
                        tts.setLanguage(sentence.getLocale());
                        tts.setPitch(PrefSettings.DPLAYER_TTS_PITCH);
                        tts.setSpeechRate(PrefSettings.DPLAYER_TTS_RATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v(TAG, "sliently, ignored tts language setup, using default");
                    }
                    // An utterance id is needed for the engine to report onDone, which drives
                    // playNext.
                    HashMap<String, String> params = new HashMap<>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "TTS");
                    String text = sentence.getText();
                    if (!StringUtils.isEmptyString(text)) {
                        // Characters from the bracketed class are removed before speaking.
                        text = text.replaceAll("[♪♫#&:;-<>~]*", ""); // wipe weird chars
                    } else {
                        text = "";
                    }
                    // QUEUE_FLUSH drops anything still queued, so only one utterance is ever
                    // pending.
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a whole-script favorite request that asks for the opposite of the current toggle
     * state. The toggle and content.favInfo change only when the server answers OK without
     * reporting the favorite limit.
     */
    private void updateFavorite() {
        showProgress();
        final boolean addToFav = !favorite.isChecked();
        FavRequest favReq = new FavRequest(contentId, addToFav, null);
        new ScriptFavoriteTask(favReq, new ResultCallback<ContentFavoriteInfo>() {
            @Override
            public void onMultiLoginError(Exception e) {
                showMultiLoginErrorPopup();
            }

            @Override
            public void onResult(ContentFavoriteInfo item, ApiResult res) {
                hideProgressDialog();
                if (res.getStatus() == ApiStatus.OK) {
                    // At the limit, only the limit popup is shown, and the toggle keeps its old
                    // state.
                    if (item.max) {
                        getDialogManager().showMaxFavErrorPopup(DPlayerActivity.this);
                    }
                    else {
                        favorite.setChecked(addToFav);
                        content.favInfo = item;
                        int msgId = !addToFav ? R.string.str_unfav_ok : R.string.str_fav_ok;
                        Toast.makeText(DPlayerActivity.this, msgId, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                int msgId = !addToFav ? R.string.str_unfav_failed : R.string.str_fav_failed;
                Toast.makeText(DPlayerActivity.this, msgId, Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }


    /**
     * Any exception from changing the visibility is ignored.
     */
    private void hideRepeatInfo() {
        try
        {
            repeatConditionContainer.setVisibility(View.GONE);
        }
        catch (Exception e)
        {}
    }
    private void sendGaScreenLog()
    {
        sendScreenLogForGA("DPlayerActivity");
    }

    /**
     * Gives the speak and repeat toggles their drawables, tinted with the accent color.
     */
    private void setupToggleStates() {

        AppUtils.setStateListDrawable(speakBtn,R.drawable.ctr_speak, R.color.colorAccent);
        AppUtils.setStateListDrawable(repeatBtn,R.drawable.ctr_repeat, R.color.colorAccent);

    }

    /**
     * Construction starts the engine asynchronously. onInit is called later with the result.
     */
    private void initTts() {
        tts = new TextToSpeech(this, this);
    }

    private void setupToolbar() {
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
    }

    /**
     * Builds the player and the list once the content has arrived. It returns false, with no list
     * set up, if the locales cannot be loaded.
     */
    private boolean loadContentView() {

        player = new SentencePlayer(this);
        try {
            player.loadLocales(content);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The masks must be built before showLocaleMask and currentLocaleMask read them. Building
        // them also locks the locales.
        player.buildLocaleMasks();
        player.showLocaleMask(langBtn);
        player.setScript(content.getScript());

        titleView.setText(content.title);
        adapter = new ScriptAdapter(this);
        adapter.setData(content);
        adapter.setLocaleMask(player.currentLocaleMask());
        list.setAdapter(adapter);
        // The adapter reports a non-null item when an item's more action opens, and null when it
        // closes. The first pauses auto-scroll at once, and the second schedules scrollResumer
        // just like an idle scroll.
        adapter.setMoreActionListener(new ActionListener() {
            @Override
            public void onAction(Object item) {
                if (item != null) {
                    handler.removeCallbacks(scrollResumer);
                    autoScroll = false;
                    showTimer(false);
                }
                else {
                    // for auto resumer, give user enough time before disturbing him
                    handler.postDelayed(scrollResumer, 2000);
                }
            }
        });
        adapter.setOnItemClickListener(this);
        adapter.setFavListener(this);

        // The whole-script toggle and the per-item marks both come from the favorite info
        // downloaded with the content.
        if (content.favInfo != null) {
            if (content.favInfo.mark) {
                favorite.setChecked(true);
            }
            adapter.setFavInfos(content.favInfo.args);
        }
        // Playback starts in the paused state, and then resumeFromSaved may start it if the engine
        // is ready.
        setPausedState();
        resumeFromSaved();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the preference listener, stops the engine and releases it, then cancels the
        // download and any mic pause.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);

        if (tts != null) {
            tts.stop();
            tts.shutdown();
            Log.d(TAG, "TTS Destroyed");
        }
        cancelTasks();
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        // Stores the status first, so that resumeFromSaved, which runs at the end of this branch,
        // sees SUCCESS.
        ttsStatus = status;
        if (status == TextToSpeech.SUCCESS) {

            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {

                }

                @Override
                public void onDone(String s) {
                    // speaking done
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        playNext();
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playNext();
                            }
                        });
                    }
                }

                @Override
                public void onError(String s) {
                    Toast.makeText(DPlayerActivity.this, getResources().getString(R.string.str_err_tts), Toast.LENGTH_SHORT).show();
                }
            });
            // If the content has not loaded yet, this returns early, and loadContentView resumes
            // later.
            resumeFromSaved();
        }
        else {
            // Nothing can be spoken, so the progress dialog from onCreate is dismissed here.
            hideProgressDialog();
        }
    }

    @Override
    public void onItemClick(View v, int position, Object item) {
        Log.v(TAG, "onItemClick pos:"+position );
        // Tapping a script row jumps playback to that row. Other item types are ignored.
        if (item instanceof Script.Item) {
            playItemAt(position, (Script.Item) item);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops playback and saves the timer's remaining time in SessionState
        // for onResume to restore.
        super.onPause();
        stopPlayback();
        if (timer != null) {
            SessionState.getInstance().setTimeInSec(timer.getTime());
        }
    }

    @Override
    public void onPurchased(String sku) {
        // After a purchase the timer is hidden and dropped, so every timer guard in this class
        // skips from then on.
        super.onPurchased(sku);
        if (timer != null) {
            timer.hide();
        }
        timer = null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ((AppController) getApplication()).restore(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Restores the timer from the session total and arms the repeat banner for the next start.
        super.onResume();
        if (timer != null) {
            timer.setTime(SessionState.getInstance().getTotalSec());
            showTimer(true);
        }
        repeatInfoPending = true;
    }

    @Override
    public void onRewarded(Object params) {
        super.onRewarded(params);
        Log.v(TAG, "onRewarded");
        if (timer == null) {
            return;
        }
        SessionState.getInstance().setTimeInSec(SessionState.DEFAULT_PLAYTIME);
        timer.setTime(SessionState.DEFAULT_PLAYTIME);
        timer.start();
        timer.regen();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayback();
            }
        }, 500);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((AppController) getApplication()).save(outState);
    }

    /**
     * A drag stops auto-scroll and hides the timer at once. Settling to idle schedules
     * scrollResumer two seconds later. The settling state only logs.
     */
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Log.v(TAG, "onScrollStateChanged : newState: "+newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            Log.v(TAG, "onScrollStateChanged : DRAGGING");
            handler.removeCallbacks(scrollResumer);
            autoScroll = false;
            showTimer(false);

        }
        else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            Log.v(TAG, "onScrollStateChanged : IDLE");
            handler.postDelayed(scrollResumer, 2000);
        }
        else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            Log.v(TAG, "onScrollStateChanged : SETTLING");
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Both keys only change how rows look, so the adapter is redrawn. Before the content loads
        // there is no adapter, and the change is skipped.
        if ("pref_dplayer_expand_default".equals(key)) {
            if (adapter == null) {
                return;
            }
            adapter.reloadDefaultExpandState();
            adapter.notifyDataSetChanged();
        }
        else if ("pref_dplayer_font_size".equals(key)) {
            if (adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Finds the views and wires the clicks, then starts the engine and the content download side
     * by side, locks portrait and shows a progress dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dplayer);

        list = (RecyclerView)findViewById(R.id.list);
        LinearLayoutManagerWithSmoothScroller lm = new LinearLayoutManagerWithSmoothScroller(this);
        list.setLayoutManager(lm);

        list.addOnScrollListener(scrollListener);

        titleView = (TextView) findViewById(R.id.title);
        langBtn = (TextView) findViewById(R.id.langBtn);
        speakBtn = (ToggleButton) findViewById(R.id.speakBtn);
        playBtn = (ToggleButton) findViewById(R.id.playBtn);
        repeatBtn = (ToggleButton) findViewById(R.id.repeatBtn);
        favorite = (ToggleButton) findViewById(R.id.favorite);

        favContainer = findViewById(R.id.fav_container);
        backContainer = findViewById(R.id.back_container);
        langContainer = findViewById(R.id.langContainer);
        speakContainer = findViewById(R.id.speakContainer);
        playContainer = findViewById(R.id.playContainer);
        repeatContainer = findViewById(R.id.repeatContainer);
        setContainer = findViewById(R.id.setContainer);

        langContainer.setOnClickListener(this);
        speakContainer.setOnClickListener(this);
        playContainer.setOnClickListener(this);
        repeatContainer.setOnClickListener(this);
        setContainer.setOnClickListener(this);
        favContainer.setOnClickListener(this);
        backContainer.setOnClickListener(this);

        setupToolbar();
        setupToggleStates();
        initTts();
        sendGaScreenLog();


        // CONTENT_ID picks the script to download, and it also keys the saved position and the
        // favorite requests.
        contentId = getIntent().getStringExtra("CONTENT_ID");
        initialPos = getIntent().getIntExtra("INITIAL_POS", -1);

        // The timer is set up only when TimerView.needActivate allows it. Otherwise the field
        // stays null.
        if (TimerView.needActivate()) {
            timer = (TimerView) findViewById(R.id.timer);
            timer.setVisibility(View.VISIBLE);
            timer.setClickable(true);
            timer.setOnClickListener(this);
            timer.setTimerListener(this);
        }

        mic = (MicView)findViewById(R.id.mic);
        mic.setOnClickListener(this);

        repeatConditionContainer = findViewById(R.id.repeat_condition_cont);
        repeatSubContainer = findViewById(R.id.repeat_subcont);
        repeatCondition = (TextView) findViewById(R.id.repeat_condition);
        repeatSubContainer.setOnClickListener(this);
        repeatConditionContainer.setVisibility(View.GONE);
        repeatInfoPending = true;

        // On OK the content is stored and the screen is built. Any other status shows the message
        // and finishes the activity.
        contentTask = new ScriptContentTask(contentId, new ResultCallback<ScriptContent>() {

            @Override
            public void onMultiLoginError(Exception e) {
                showMultiLoginErrorPopup();
            }

            @Override
            public void onResult(ScriptContent result, ApiResult res) {
                // Clearing the field first keeps cancelTasks from cancelling a task that has
                // already finished.
                contentTask = null;
                if (res.getStatus() == ApiStatus.OK) {
                    content = result;
                    loadContentView();
                }
                else {
                    showErrorAndFinish(res.getMessage());
                }
            }
        });

        contentTask.execute();


        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // Portrait is locked, so rotation does not recreate the screen during playback.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Dismissed in resumeFromSaved once the content and the engine are both ready, or in
        // onInit when the engine fails.
        showProgress();

        logAccessStudy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * One unit to speak: text plus the locale string it is spoken in.
     */
    private class Sentence {
        private String locale = "en_US";
        private String text;

        Sentence(String locale, String text) {
            this.locale = locale;
            this.text = text;
        }

        Locale getLocale() {
            // The Locale is built from the stored string each time it is asked for.
            return AppUtils.createLocaleFromString(locale);
        }

        String getText() {
            return text;
        }
    }

    /**
     * Keeps the playback position and the repeat counters for one script, and the language masks
     * shown on the language button. The activity calls it only from the main thread.
     */
    private class SentencePlayer {

        private List<String> locales = new ArrayList<>();
        private Script script;
        /**
         * Set by buildLocaleMasks. A later loadLocales then throws.
         */
        private boolean locked = false;
        /**
         * One bit per entry of locales, bit 0 for the first. maskIndex picks the active mask.
         */
        private int[] localeMasks;
        private int maskIndex = 0;
        private int itemIndex = 0;
        /**
         * Counters left for the current item. advance and seekTo reset the sentence and
         * translation counts, and advance counts itemRepeatsLeft down to move on.
         */
        private int engRepeatsLeft = PrefSettings.DPLAYER_ENG_REPEAT;
        private int transRepeatsLeft = PrefSettings.DPLAYER_TRANS_REPEAT;
        private int itemRepeatsLeft = PrefSettings.DPLAYER_ITEM_REPEAT;

        /**
         * repeatCount is 1 while looping and 0 otherwise. pendingRepeats is reloaded from it on
         * each advance, seek and rewind, and takePendingRepeats uses it up.
         */
        private int pendingRepeats = 0;
        private int repeatCount = 0;

        /**
         * Returns null once itemIndex has run past the last item.
         */
        private Script.Item currentItem() {
            if (itemIndex < script.items.size()) {
                return script.items.get(itemIndex);
            }
            return null;
        }

        private int currentIndex() {
            return itemIndex;
        }

        /**
         * Starts the next round of the current item or moves to the next item. With item repeats
         * of 2 at index 3, the first call returns 3 again, and the second moves to 4 and returns
         * 4. In a 5-item script, moving from 4 to 5 returns -1.
         */
        private int advance() {
            engRepeatsLeft = PrefSettings.DPLAYER_ENG_REPEAT;
            transRepeatsLeft = PrefSettings.DPLAYER_TRANS_REPEAT;
            pendingRepeats = repeatCount;

            int ret = itemIndex;
            itemRepeatsLeft -= 1;
            if (itemRepeatsLeft <= 0) {
             ret = ++itemIndex;
             itemRepeatsLeft = PrefSettings.DPLAYER_ITEM_REPEAT;
            }

            return ret < script.items.size() ? ret : -1;
        }

        /**
         * Length of the mic pause in milliseconds, based on the current item's sentence. An empty
         * sentence or no current item gives 0.
         */
        private int sentenceDelay() {
            Script.Item item = currentItem();
            if (item == null) {
                return 0;
            }
            String sentence = item.sentence;
            if (StringUtils.isEmptyString(sentence)) {
                return 0;
            }
            // A 40-character sentence gives 40 * 50 + 1000 = 3000 ms.
            return sentence.length() * 50 + 1000; // at least 1 sec
        }

        SentencePlayer(Context context) {
        }

        /**
         * Returns the pending count and sets it to 0, so each pause is scheduled once.
         */
        int takePendingRepeats() {
            int ret = pendingRepeats;
            pendingRepeats = 0;
            return ret;
        }

        /**
         * Moves to an item with fresh sentence and translation counts. itemRepeatsLeft keeps its
         * current value.
         */
        void seekTo(int pos) {
            itemIndex = pos;
            engRepeatsLeft = PrefSettings.DPLAYER_ENG_REPEAT;
            transRepeatsLeft = PrefSettings.DPLAYER_TRANS_REPEAT;
            pendingRepeats = repeatCount;
        }

        /**
         * Draws the language codes in upper case, each in the accent color when its bit is set in
         * the active mask and gray otherwise. Each locale string must hold an underscore, because
         * the second part of the split is read.
         */
        void showLocaleMask(TextView langBtn) {
            int accentColor = getResources().getColor(R.color.colorAccent);
            int grayColor = getResources().getColor(R.color.sgrey);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            Spannable span = null;
            int mask = localeMasks[maskIndex];
            for (int i = 0; i < locales.size(); i++) {
                String locale = locales.get(i);
                String splittedLocale[] = locale.split("_");
                Locale lo = new Locale(splittedLocale[0], splittedLocale[1]);
                String text = lo.getLanguage();
                span = new SpannableString(text.toUpperCase());
                int c = ((1 << i) & mask) != 0 ? accentColor : grayColor;
                span.setSpan(new ForegroundColorSpan(c),0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (sb.length() > 0) {
                    // The "+" between codes is in the accent color whenever either of the two low
                    // bits is set. With mask 0x0002 the first code is gray, "+" is accent and the
                    // second code is accent.
                    int pc = ((mask & 0x0003) != 0) ? accentColor : grayColor;
                    Spannable ps = new SpannableString("+");
                    ps.setSpan(new ForegroundColorSpan(pc),0, ps.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.append(ps);
                }
                sb.append(span);
            }
            langBtn.setText(sb);
        }

        void setScript(Script script) {
            this.script = script;
        }

        /**
         * Always starts with en_US. A second locale is added only when the script has translations
         * and the content's locale differs from en_US.
         */
        void loadLocales(ScriptContent scriptContent) throws Exception {
            if (locked) {
                throw new Exception("Player context is locked!");
            }
            locales.clear();
            locales.add("en_US");
            if (scriptContent.getScript().hasTranslation()) {
                if (!"en_US".equals(scriptContent.locale)) {
                    locales.add(scriptContent.locale);
                }
            }
        }

        /**
         * Takes effect at once: pendingRepeats is reloaded as well, so the current item also gets
         * a pause.
         */
        void setLooping(boolean looping) {
            repeatCount = looping ? 1 : 0;
            pendingRepeats = repeatCount;
        }

        int currentLocaleMask() {
            return localeMasks[maskIndex];
        }

        /**
         * Wraps around. With four masks, index 3 goes to 0, which brings back 0x0003.
         */
        int cycleLocaleMask() {
            ++maskIndex;
            maskIndex %= localeMasks.length;
            return localeMasks[maskIndex];
        }

        /**
         * Also true for an empty script, where the last index is -1.
         */
        boolean isLastItem() {
            int lastItemIndex = script.items.size() - 1;
            return itemIndex >= lastItemIndex; // itemIndex > lastItemIndex, too
        }

        /**
         * Two locales cycle through both, first only, second only and none. One locale cycles
         * between shown and hidden.
         */
        boolean buildLocaleMasks() {
            if (locales.size() > 1) {
                localeMasks = new int[]{
                        0x0003, // bit 0 for 1st locale, bit 1 for 2nd locale
                        0x0001,
                        0x0002,
                        0x0000
                };
            }
            else if (locales.size() == 1) {
                localeMasks = new int[]{
                        0x0001,
                        0x0000
                };
            }
            else {
                return false;
            }
            locked = true;
            return true;
        }

        /**
         * Returns to the first item with every counter refilled. playNext uses it after the last
         * item.
         */
        void rewind() {
            itemIndex = 0;
            engRepeatsLeft = PrefSettings.DPLAYER_ENG_REPEAT;
            transRepeatsLeft = PrefSettings.DPLAYER_TRANS_REPEAT;
            itemRepeatsLeft = PrefSettings.DPLAYER_ITEM_REPEAT;
            pendingRepeats = repeatCount;
        }

        /**
         * True once both the sentence and translation counts are used up.
         */
        public boolean isFinishedCurr() {
            return transRepeatsLeft <= 0 && engRepeatsLeft <= 0;
        }

        /**
         * Gives the English sentence until its count runs out, then the translation in the
         * content's locale, and then null. With counts of 2 and 1, it returns sentence, sentence,
         * translation, null.
         */
        public Sentence nextSentence() {
            Script.Item item = currentItem();
            if (item == null) {
                return null;
            }
            if (engRepeatsLeft > 0) {
                // The count goes down before the empty check. An empty sentence then zeroes it,
                // and control falls through to the translation.
                --engRepeatsLeft;
                if (!StringUtils.isEmptyString(item.sentence)) {
                    return new Sentence("en_US", item.sentence);
                }
                else {
                    engRepeatsLeft = 0;
                }
            }

            if (transRepeatsLeft > 0) {
                --transRepeatsLeft;
                if (item.translate!= null && !StringUtils.isEmptyString(item.translate.translate)) {
                    return new Sentence(content.locale, item.translate.translate);
                }
                else {
                    transRepeatsLeft = 0;
                }
            }
            return null;
        }
    }

    /**
     * Ends a mic pause early and goes on at once. It does nothing when no pause is scheduled.
     */
    private void resumeNext() {
        if (pendingSpeak == null) {
            return;
        }
        handler.removeCallbacks(pendingSpeak);
        pendingSpeak = null;
        mic.stop();
        playNext();
    }

    /**
     * Sends each click by view id. Views with no branch of their own, such as back_container,
     * reach onBackPressed through the final else.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.langContainer) {
            onLangClick(v);
        }
        else if (v.getId() == R.id.speakContainer) {
            onSpeakClick(v);
        }
        else if (v.getId() == R.id.playContainer) {
            onPlayClick(v);
        }
        else if (v.getId() == R.id.repeatContainer) {
            onRepeatClick(v);
        }
        else if (v.getId() == R.id.setContainer || v.getId() == R.id.repeat_subcont) {
            onSetClick(v);
        }
        else if (v.getId() == R.id.fav_container) {
            onFavClick(v);
        }
        else if (v.getId() == R.id.bg0) {
            if (!SessionState.getInstance().hasProductInfo()) {
                getDialogManager().showError(this, R.string.str_no_product_info);
                return;
            }
            getDialogManager().showPurchasePopup(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DPlayerActivity.this.onPurchase(v);
                }
            }, null);
        }
        else if (v.getId() == R.id.bg) {
            resumeNext();
        }
        else {
            onBackPressed();
        }
    }

    @Override
    public void onClosed(Object params) {
        super.onClosed(params);
        Log.v(TAG, "onCloased ad closed");
    }

    /**
     * Per-item favorite taps from the adapter.
     */
    @Override
    public void onFav(int pos, boolean removeFromFav, Object opt1, Object opt2) {
        toggleFavorite(pos, removeFromFav);
    }

    /**
     * Builds the full new list of favorite item positions and sends it in one request. On success
     * the server's answer replaces content.favInfo and the adapter's marks.
     */
    private void toggleFavorite(int position, boolean removeFromFav) {
        // update sub fav only
        List<Integer> favList = null;
        FavRequest favReq = null;

        // A copy of the list in content.favInfo is edited, so a refused or failed request leaves
        // the list as it was.
        if (content.favInfo != null && content.favInfo.args != null) {
            // Adding a position that is already there still sends the same list again.
            if (!removeFromFav) {
                favList = new ArrayList<>(content.favInfo.args);
                if (favList == null) {
                    favList = new ArrayList<>();
                }
                if (!favList.contains(position)) {
                    favList.add(position);
                }
                showProgress();
                favReq = new FavRequest(contentId, true, favList);
            } else {
                favList = new ArrayList<>(content.favInfo.args);
                if (favList != null) {
                    int index = favList.indexOf(position);
                    if (index >= 0) {
                        favList.remove(index);

                        showProgress();
                        favReq = new FavRequest(contentId, true, favList);
                    }
                }
            }
        }
        else {
            // With no favorite info yet, only adding makes sense, and the list starts with this
            // one position.
            if (!removeFromFav) {
                favList = new ArrayList<>();
                favList.add(position);

                showProgress();
                favReq = new FavRequest(contentId, true, favList);
            }
        }

        if (favReq != null) {
            // The request itself is built with true and the full list. This flag only chooses
            // which toast is shown.
            final boolean addToFav = !removeFromFav;
            new ScriptFavoriteTask(favReq, new ResultCallback<ContentFavoriteInfo>() {

                @Override
                public void onMultiLoginError(Exception e) {
                    showMultiLoginErrorPopup();
                }

                @Override
                public void onResult(ContentFavoriteInfo item, ApiResult res) {
                    hideProgressDialog();
                    if (res.getStatus() == ApiStatus.OK) {
                        if (item.max) {
                            getDialogManager().showMaxFavErrorPopup(DPlayerActivity.this);
                        }
                        else {
                            content.favInfo = item;
                            adapter.setFavInfos(item.args);
                            int msgId = !addToFav ? R.string.str_unfav_ok : R.string.str_fav_ok;
                            Toast.makeText(DPlayerActivity.this, msgId, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        int msgId = !addToFav ? R.string.str_unfav_failed : R.string.str_fav_failed;
                        Toast.makeText(DPlayerActivity.this, msgId, Toast.LENGTH_SHORT).show();
                    }
                }
            }).execute();
        }
    }

    /**
     * Called when the timer runs out. Playback stops, and then a loaded ad is shown right away if
     * ads are set to auto-play. Otherwise a dialog offers an ad or a purchase.
     */
    @Override
    public void onFinished() {
        stopPlayback();
        final AdManager adm = getAdm();
        if (PrefSettings.AUTO_ADPLAY) {
            if (adm != null && adm.isLoaded()) {
                adm.show();
            }
        } else {
            getDialogManager().showTimeChargeDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // intercept auto play setting
                    if (v instanceof ToggleButton) {
                        if (((ToggleButton) v).isChecked()) {
                            PreferenceManager.getDefaultSharedPreferences(DPlayerActivity.this)
                                    .edit()
                                    .putBoolean("pref_auto_adplay", true)
                                    .commit();
                        }
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button shows the ad if one is loaded, and the negative button
                    // opens the purchase popup.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (adm != null && adm.isLoaded()) {
                            adm.show();
                        }
                    }
                    else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        getDialogManager().showPurchasePopup(DPlayerActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DPlayerActivity.this.onPurchase(v);
                            }
                        }, null);
                    }


                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }
}
