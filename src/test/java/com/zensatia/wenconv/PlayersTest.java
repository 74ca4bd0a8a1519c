/*
 * Drives the app's video, script and expression players and its dictionary under Robolectric
 * against the test server, opening each screen from a list the way a user would and then working
 * it with clicks, popup menus, the settings screen and shadowed text-to-speech. The helpers chain:
 * click finds the clickable ancestor of a row's text and returns the intent it starts, which the
 * test builds into the next activity, and settings opens a player's preference screen the same
 * way. speechReady must come after the player is set up, because it takes the last TextToSpeech
 * created. playVideo plays the YouTube page's part by calling the player view's bridge methods in
 * the order the page would.
 */
package com.zensatia.wenconv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceFragment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zensatia.wenconv.activity.DPlayerActivity;
import com.zensatia.wenconv.activity.DPlayerSettingsActivity;
import com.zensatia.wenconv.activity.DicActivity;
import com.zensatia.wenconv.activity.EPlayerActivity;
import com.zensatia.wenconv.activity.MainActivity;
import com.zensatia.wenconv.activity.PlayerActivity;
import com.zensatia.wenconv.activity.PlayerSettingsActivity;
import com.zensatia.wenconv.activity.SearchResultActivity;
import com.zensatia.wenconv.youtube.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;
import me.gujun.android.taggroup.TagGroup;

/** The players and the dictionary, opened the way the app's lists open them (a tall screen lays out every row). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PlayersTest extends ServerTest {

    /**
     * Walks up from the view showing the text and returns the first ancestor with a click
     * listener, since the text usually sits in a child of the clickable row; null when the text is
     * not shown or nothing up to the root is clickable.
     */
    private static View clickable(View v, String text) {
        for (View p = ViewFind.text(v, text); p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) {
                return p;
            }
        }
        return null;
    }

    /** Clicks the row showing text once its list has drawn it, and returns the screen it starts. */
    private static Intent click(Activity in, String text) {
        View[] row = new View[1];
        // The one-element array lets the lambda hand the found view out; waiting covers lists that
        // bind their rows later.
        Waits.until(() -> (row[0] = clickable(in.getWindow().getDecorView(), text)) != null);
        row[0].performClick();
        // Idling runs whatever the click posted, so a screen started from a posted task is
        // recorded before it is read; the result is null when nothing was started, as for the
        // non-member's offer.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(in).getNextStartedActivity();
    }

    /** Chooses an entry of the line's popup menu. */
    private static void choose(View line, String entry) {
        // The line's more button opens a popup whose content view is a list of entries, matched by
        // each adapter item's text.
        line.findViewById(R.id.more_con).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (entry.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        // A missing entry fails the test instead of letting it go on without the click.
        throw new AssertionError(entry + " not offered");
    }

    /**
     * The music volume is raised above zero and the US and Korean locales are marked available
     * before the init result is reported, so the player's init handling finds them already in
     * place.
     */
    private static ShadowTextToSpeech speechReady(Activity player) {
        ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREA);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init result is reported by hand through the stored listener; success lets the player
        // start speaking.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /**
     * Clicks the settings button, checks the started screen's class, builds it from that intent
     * and returns its preference fragment by tag; setValue on its list preferences persists into
     * the default shared preferences.
     */
    private static PreferenceFragment settings(Activity player, Class<? extends Activity> screen) {
        player.findViewById(R.id.setContainer).performClick();
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("MyPreferenceFragment");
    }

    /**
     * Opens search results with no extras and picks a tab; in these tests tab 1 lists scripts and
     * tab 2 expressions.
     */
    private static Intent fromResults(int tab, String row) {
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)).setup().get();
        ((TabLayout) results.findViewById(R.id.tab)).getTabAt(tab).select();
        return click(results, row);
    }

    /**
     * Text of the latest toast, or null when none was shown.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the player's list to show its items. */
    private static RecyclerView loaded(Activity player) {
        RecyclerView list = player.findViewById(R.id.list);
        // Child 0 is a header row, so more than one child means at least one item is drawn.
        Waits.until(() -> list.getChildCount() > 1);
        return list;
    }

    /** Opens the home page's video, has its page load the video and play it to the second line. */
    private PlayerActivity playVideo() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                startSignedIn("member@example.com", AppUtils.md5sum("member-pass"))).setup().get();
        Intent open = click(home, "Asking for Directions Downtown");
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        RecyclerView list = player.findViewById(R.id.list);
        // Five children: the header plus the video's four lines.
        Waits.until(() -> list.getChildCount() == 5);

        // the page's renderer calls the bridge
        YouTubePlayerView page = player.findViewById(R.id.youtube_webview);
        WebView web = (WebView) page.getChildAt(0);
        // The web view was loaded with a page that refers to the bridge the page calls back.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("YouTubePlayerBridge"));
        page.onYouTubeIFrameAPIReady();
        // Once the API reports ready, the player has to ask the page to load this video; the wait
        // matches the start of that call.
        Waits.until(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("javascript:loadVideo('Lm4Dr9xWq2E'"));
        // State "1" reports playing, and 5.0 s falls in the second line, child 2, whose card must
        // turn to the selected colour.
        page.onStateChange("1");
        page.onCurrentTime("5.0");
        Waits.until(() -> ((CardView) list.getChildAt(2).findViewById(R.id.container)).getCardBackgroundColor().getDefaultColor()
                == player.getColor(R.color.card_selected));
        return player;
    }

    private static String pageScript(PlayerActivity player) {
        YouTubePlayerView page = player.findViewById(R.id.youtube_webview);
        return shadowOf((WebView) page.getChildAt(0)).getLastEvaluatedJavascript();
    }

    @Test
    public void videoPlayerFollowsThePageWithItsSubtitlesAndKeepsLineFavourites() {
        PlayerActivity player = playVideo();
        RecyclerView list = player.findViewById(R.id.list);
        // Opening one video raises the access counter from 0 to 1; PushTest asks for a review only
        // once it reaches 7.
        assertEquals(1, AppUtils.readSharedSetting(player, "PREF_VIDEO_ACCESS", 0));
        View second = list.getChildAt(2);

        // Adding and removing the favourite are each confirmed by a toast, and the dictionary
        // entry starts DicActivity with the line's sentence.
        choose(second, player.getString(R.string.str_popup_fav));
        Waits.until(() -> player.getString(R.string.str_fav_ok).equals(toast()));
        choose(second, player.getString(R.string.str_popup_unfav));
        Waits.until(() -> player.getString(R.string.str_unfav_ok).equals(toast()));
        choose(second, player.getString(R.string.str_popup_dic));
        Intent dic = shadowOf(player).getNextStartedActivity();
        assertEquals(DicActivity.class.getName(), dic.getComponent().getClassName());
        assertEquals("Go straight for two blocks and turn left.", dic.getStringExtra("DIC_SENTENCE"));

        // With nothing set, the pitch preference summary reads "Normal".
        assertEquals("Normal", settings(player, PlayerSettingsActivity.class).findPreference("pref_player_tts_pitch").getSummary());
    }

    @Test
    public void videoPlayerPausesToSpeakAPlayedLineAndItsTranslation() {
        // Language "1" is the Korean speaker, so translations are in Korean.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_language", "1").commit();
        PlayerActivity player = playVideo();
        PreferenceFragment prefs = settings(player, PlayerSettingsActivity.class);
        ((ListPreference) prefs.findPreference("pref_player_eng_count")).setValue("1");
        ((ListPreference) prefs.findPreference("pref_player_trans_count")).setValue("2");
        ShadowTextToSpeech tts = speechReady(player);

        ((YouTubePlayerView) player.findViewById(R.id.youtube_webview)).onCurrentTime("7.9");
        Waits.until(() -> "javascript:playVideo()".equals(pageScript(player)));
        String line = "Go straight for two blocks and turn left.", translation = "두 블록 직진한 다음 왼쪽으로 도세요.";
        assertEquals(Arrays.asList(line, translation, translation), tts.getSpokenTextList());
    }

    @Test
    public void aLineWithoutEnglishTextShowsItsTranslation() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_language", "1").commit();
        // Blanks the English text of the first line in the first clip's first subtitle in the
        // server's data, before the player loads it.
        server.video("3b1d2c4e-5f60-4a7b-8c9d-0e1f2a3b4c5d").getAsJsonArray("VideoClips").get(0).getAsJsonObject()
                .getAsJsonArray("SubTitles").get(0).getAsJsonObject().getAsJsonArray("lines").get(0).getAsJsonObject()
                .addProperty("text", "");
        PlayerActivity player = playVideo();
        View first = ((RecyclerView) player.findViewById(R.id.list)).getChildAt(1);
        // That first line, child 1, must then show its translation view.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tsentence).getVisibility());
    }

    @Test
    public void videoRepeatChangedWhileTheVideoIsOpenPlaysItAgain() {
        PlayerActivity player = playVideo();
        ((ListPreference) settings(player, PlayerSettingsActivity.class).findPreference("pref_player_video_count")).setValue("2");
        ((YouTubePlayerView) player.findViewById(R.id.youtube_webview)).onStateChange("0");
        Waits.until(() -> "javascript:playVideo()".equals(pageScript(player)));
    }

    @Test
    public void videoPlayerFollowsThePlayAfterAJumpToALine() {
        PlayerActivity player = playVideo();
        RecyclerView list = player.findViewById(R.id.list);
        YouTubePlayerView page = player.findViewById(R.id.youtube_webview);
        // After jumping by clicking a line, later time reports must still move the highlight: 11.0
        // s lands on child 4, the last line.
        click(player, "Is it within walking distance?");
        page.onCurrentTime("8.004");
        page.onCurrentTime("11.0");
        Waits.until(() -> ((CardView) list.getChildAt(4).findViewById(R.id.container)).getCardBackgroundColor().getDefaultColor()
                == player.getColor(R.color.card_selected));
    }

    @Test
    public void videoPageTellsItsDurationWithoutHoldingTheScreen() {
        YouTubePlayerView page = playVideo().findViewById(R.id.youtube_webview);
        long start = System.nanoTime();
        // The first call is made before the page has answered, and it must come back within 0.4 s
        // instead of waiting for the reply.
        page.getDuration();
        assertTrue(System.nanoTime() - start < 400_000_000L);
        // Answering the pending script callback with "120.5" makes the next call return 120.5.
        shadowOf((WebView) page.getChildAt(0)).getLastEvaluatedJavascriptCallback().onReceiveValue("120.5");
        assertEquals(120.5f, page.getDuration(), 0f);
    }

    @Test
    public void videoPlayerHearsThePagesPlayerError() {
        YouTubePlayerView page = playVideo().findViewById(R.id.youtube_webview);
        // The page's error code "100" must reach the log under the PlayerActivity tag.
        page.onError("100");
        Waits.until(() -> ShadowLog.getLogsForTag("PlayerActivity").stream().anyMatch(l -> l.msg.startsWith("player error")));
    }

    @Test
    public void aNonMemberWatchesAnAdForTenMinutesOfAPaidVideo() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                startSignedIn("free@example.com", AppUtils.md5sum("free-pass"))).setup().get();
        // For a non-member the click starts nothing and shows an offer whose message mentions ten
        // minutes.
        assertNull(click(home, "Asking for Directions Downtown"));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.message)).getText().toString().contains("10"));
        offer.findViewById(R.id.ok_btn).performClick();
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(PlayerActivity.class.getName(), next[0].getComponent().getClassName());
        // After accepting the offer, a second click opens the player straight away.
        assertEquals(PlayerActivity.class.getName(), click(home, "Asking for Directions Downtown").getComponent().getClassName());
    }

    @Test
    public void scriptPlayerSpeaksSentencesAndTranslationsJumpsAndResumes() {
        startSignedIn("member@example.com", AppUtils.md5sum("member-pass"));
        Intent open = fromResults(1, "At the Coffee Shop");
        DPlayerActivity player = Robolectric.buildActivity(DPlayerActivity.class, open).setup().get();
        PreferenceFragment prefs = settings(player, DPlayerSettingsActivity.class);
        ((ListPreference) prefs.findPreference("pref_dplayer_trans_count")).setValue("1");
        ((ListPreference) prefs.findPreference("pref_dplayer_item_count")).setValue("2");

        ShadowTextToSpeech tts = speechReady(player);
        click(player, "Sure. Would you like any syrup in it?");
        String s4 = "No thanks, I'm trying to cut down on sugar.";
        String t4 = "아니요, 괜찮아요. 설탕을 줄이려고 하고 있어요.";
        Waits.until(() -> player.getString(R.string.str_dplayer_finished).equals(toast()));
        assertEquals(Arrays.asList("Sure. Would you like any syrup in it?", "네. 시럽 넣어 드릴까요?", s4, t4, s4, t4),
                tts.getSpokenTextList());

        player.findViewById(R.id.fav_container).performClick();
        Waits.until(((ToggleButton) player.findViewById(R.id.favorite))::isChecked);

        // Opening the same script again offers to resume; accepting it speaks only the last line
        // and its translation twice, and the favourite is still checked.
        DPlayerActivity again = Robolectric.buildActivity(DPlayerActivity.class, open).setup().get();
        ShadowTextToSpeech tts2 = speechReady(again);
        // The wait needs a showing dialog with an ok button, so an earlier dialog without one
        // doesn't match.
        Waits.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        Waits.until(() -> tts2.getSpokenTextList().size() == 4);
        assertEquals(Arrays.asList(s4, t4, s4, t4), tts2.getSpokenTextList());
        assertTrue(((ToggleButton) again.findViewById(R.id.favorite)).isChecked());
    }

    @Test
    public void scriptPlayerPausedAndReplayedInAMicPauseDropsThatPause() {
        startSignedIn("member@example.com", AppUtils.md5sum("member-pass"));
        DPlayerActivity player = Robolectric.buildActivity(DPlayerActivity.class, fromResults(1, "At the Coffee Shop")).setup().get();
        ShadowTextToSpeech tts = speechReady(player);
        loaded(player);
        player.findViewById(R.id.speakContainer).performClick();
        // With frames paused they run only as the clock moves, so the timed pauses below last
        // their full length.
        ShadowChoreographer.setPaused(true);
        String s1 = "Can I get a large latte to go?", s2 = "Sure. Would you like any syrup in it?";
        click(player, s1);
        Waits.until(() -> player.findViewById(R.id.mic).getVisibility() == View.VISIBLE);
        // in the mic pause (30 * 50 + 1000 ms) a pause and replay goes on to the next item, then
        // to its own pause (37 * 50 + 1000 ms)
        player.findViewById(R.id.playContainer).performClick();
        player.findViewById(R.id.playContainer).performClick();
        // 2750 ms is past where s1's dropped 2500 ms pause would have ended but inside s2's 2850
        // ms pause, so only s1 and s2 can have been spoken.
        after(2750);
        // translations are not spoken by default
        assertEquals(Arrays.asList(s1, s2), tts.getSpokenTextList());
    }

    @Test
    public void expressionPlayerInSpeakModeWaitsAfterEachItemAndAReplayDropsTheOldWait() {
        startSignedIn("member@example.com", AppUtils.md5sum("member-pass"));
        EPlayerActivity player = Robolectric.buildActivity(EPlayerActivity.class,
                fromResults(2, "Can I get [1]?,Could you tell me [1]?")).setup().get();
        ShadowTextToSpeech tts = speechReady(player);
        loaded(player);
        player.findViewById(R.id.speakContainer).performClick();
        ShadowChoreographer.setPaused(true);
        player.findViewById(R.id.playContainer).performClick();
        Waits.until(() -> player.findViewById(R.id.mic).getVisibility() == View.VISIBLE);
        // in the first item's wait (14 * 50 + 1000 ms) a pause and replay goes on to the second
        // item, which waits too (22 * 50 + 1000 ms)
        player.findViewById(R.id.playContainer).performClick();
        player.findViewById(R.id.playContainer).performClick();
        assertTrue(tts.getSpokenTextList().contains("Could you tell me [1]?"));
        // 1900 ms is past the dropped 1700 ms wait but inside the second item's 2100 ms, so play
        // must still be on; the finished toast follows later.
        after(1900);
        assertTrue(((ToggleButton) player.findViewById(R.id.playBtn)).isChecked());
        Waits.until(() -> player.getString(R.string.str_dplayer_finished).equals(toast()));
    }

    /** The player's engine fails to start; the player shows its items, with no progress dialog left over. */
    private static void speechFails(Activity player) {
        // Reports an init error through the last engine's listener; the player then has to show
        // its list and close any dialog it opened.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        loaded(player);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSpeechEngineThatFailsLeavesThePlayersUsable() {
        startSignedIn("member@example.com", AppUtils.md5sum("member-pass"));
        Intent script = fromResults(1, "At the Coffee Shop"), expression = fromResults(2, "Can I get [1]?,Could you tell me [1]?");
        speechFails(Robolectric.buildActivity(DPlayerActivity.class, script).setup().get());
        speechFails(Robolectric.buildActivity(EPlayerActivity.class, expression).setup().get());
    }

    @Test
    public void aLineRefusedAtTheFavouriteLimitStaysUnmarked() {
        // A limit of 0 makes every favourite request fail with the limit message in a dialog, on
        // both players.
        server.setFavLimit(0);
        startSignedIn("member@example.com", AppUtils.md5sum("member-pass"));
        Activity script = Robolectric.buildActivity(DPlayerActivity.class, fromResults(1, "At the Coffee Shop")).setup().get();
        Activity expression = Robolectric.buildActivity(EPlayerActivity.class,
                fromResults(2, "Can I get [1]?,Could you tell me [1]?")).setup().get();
        String max = script.getString(R.string.str_popup_err_max_fav), fav = script.getString(R.string.str_popup_fav);
        for (Activity player : new Activity[]{script, expression}) {
            choose(loaded(player).getChildAt(1), fav);
            Waits.until(() -> ShadowDialog.getLatestDialog().isShowing()
                    && ViewFind.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), max) != null);
            ShadowDialog.getLatestDialog().dismiss();
        }
        server.setFavLimit(100);
        for (Activity player : new Activity[]{script, expression}) {
            // Clearing toasts keeps an earlier confirmation from satisfying the wait below.
            ShadowToast.reset();
            choose(loaded(player).getChildAt(1), fav);
            Waits.until(() -> player.getString(R.string.str_fav_ok).equals(toast()));
        }
    }

    @Test
    public void expressionPlayerSpeaksTitlesMeaningsAndExamples() {
        startSignedIn("member@example.com", AppUtils.md5sum("member-pass"));
        Intent open = fromResults(2, "Can I get [1]?,Could you tell me [1]?");
        ActivityController<EPlayerActivity> controller = Robolectric.buildActivity(EPlayerActivity.class, open).setup();
        EPlayerActivity player = controller.get();
        PreferenceFragment prefs = settings(player, DPlayerSettingsActivity.class);
        // Reading examples is a setting that is enabled in the expression player's settings.
        assertTrue(prefs.findPreference("pref_dplayer_read_example").isEnabled());
        ((ListPreference) prefs.findPreference("pref_dplayer_trans_count")).setValue("1");
        ((ListPreference) prefs.findPreference("pref_dplayer_item_count")).setValue("2");
        // Pausing and resuming the activity before playing lets settings it reads on resume see
        // the new values.
        controller.pause().resume();

        ShadowTextToSpeech tts = speechReady(player);
        player.findViewById(R.id.playContainer).performClick();
        Waits.until(() -> player.getString(R.string.str_dplayer_finished).equals(toast()));
        List<String> first = Arrays.asList("Can I get [1]?", "을 주시겠어요?", "Can I get a glass of water?", "물 한 잔 주시겠어요?");
        List<String> second = Arrays.asList("Could you tell me [1]?", "을 알려 주시겠어요?", "Could you tell me the time?", "지금 몇 시인지 알려 주시겠어요?");
        // Each item is title, meaning, example and the example's translation, and with an item
        // count of 2 each item's four utterances come twice in a row.
        List<String> each = new ArrayList<>(first);
        each.addAll(first);
        each.addAll(second);
        each.addAll(second);
        assertEquals(each, tts.getSpokenTextList());

        player.findViewById(R.id.fav_container).performClick();
        Waits.until(((ToggleButton) player.findViewById(R.id.favorite))::isChecked);
    }

    @Test
    public void dictionaryShowsTheWordsAndThePageOfTheUsersLanguage() {
        Intent dic = new Intent(RuntimeEnvironment.getApplication(), DicActivity.class)
                .putExtra("DIC_SENTENCE", "Go straight, then left.").putExtra("DIC_LOCALE", "ko_KR");
        DicActivity activity = Robolectric.buildActivity(DicActivity.class, dic).setup().get();
        TagGroup tags = activity.findViewById(R.id.taggroup);
        // The sentence is split into words with the comma and full stop dropped, one tag per word.
        assertArrayEquals(new String[]{"Go", "straight", "then", "left"}, tags.getTags());
        WebView web = activity.findViewById(R.id.webview);
        // The web view first loads the dictionary search for the first word; clicking tag 1 loads
        // the search for "straight".
        assertEquals("http://alldic.daum.net/search.do?dic=eng&q=Go", shadowOf(web).getLastLoadedUrl());
        tags.getChildAt(1).performClick();
        assertEquals("http://alldic.daum.net/search.do?dic=eng&q=straight", shadowOf(web).getLastLoadedUrl());
    }
}
