/*
 * Drives the main screen against the test server: the home sections and banner, pull-to-refresh,
 * unknown or empty sections, search mode, and the popup with today's expression. next returns and
 * removes the next intent the main activity started, so each check sees only what the last click
 * opened. The default time zone is saved when the test object is made and put back after each
 * test, because the expression test switches it.
 */
package com.zensatia.wenconv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zensatia.wenconv.activity.PlayerActivity;
import com.zensatia.wenconv.activity.SearchResultActivity;
import com.zensatia.wenconv.service.AccountService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import app.content.browse.SearchFragment;
import me.gujun.android.taggroup.TagGroup;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ScreenTest {

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeDrawsItsSectionsAndOpensThePlayerAndResults() {
        startMain();
        RecyclerView home = main.findViewById(R.id.list);
        // The server's home holds four sections, so the test waits until all four rows are bound.
        Waits.until(() -> home.getChildCount() == 4);
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            sections.add(((TextView) home.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("Today's picks", "Categories", "New videos", "Travel English"), sections);
        ViewPager banner = home.getChildAt(0).findViewById(R.id.list);
        Set<String> picks = new HashSet<>();
        // The ViewPager holds only the pages it has created, in no set order, so the titles are
        // compared as a set.
        for (int i = 0; i < banner.getChildCount(); i++) {
            picks.add(((TextView) banner.getChildAt(i).findViewById(R.id.listitem_title)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Asking for Directions Downtown", "Ordering Coffee at a Busy Cafe",
                "Job Interview: Talking About Your Strengths")), picks);
        TagGroup categories = home.getChildAt(1).findViewById(R.id.categories);
        // The category chips end with a "..." chip after the three categories.
        assertArrayEquals(new String[]{"Daily life", "Travel", "Business", "..."}, categories.getTags());
        assertEquals("Checking In at a Hotel", titles(home.getChildAt(2).findViewById(R.id.list)).get(0));
        RecyclerView travel = home.getChildAt(3).findViewById(R.id.list);
        assertEquals(Arrays.asList("Checking In at a Hotel", "Asking for Directions Downtown"), titles(travel));

        // a tag chip in a home list has nothing to open
        ViewFind.first(travel.getChildAt(0), v -> v.getId() == R.id.tag_container).performClick();
        // The tag chip starts no activity, while tapping the item itself opens the player with
        // that video's id.
        assertNull(next());
        travel.getChildAt(1).performClick();
        Intent player = next();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("3b1d2c4e-5f60-4a7b-8c9d-0e1f2a3b4c5d", player.getStringExtra("CONTENT_ID"));

        // The section's more button opens a list that carries the section title, "latest" ordering
        // and content type 1.
        home.getChildAt(2).findViewById(R.id.more).performClick();
        Intent more = next();
        assertEquals("New videos", more.getStringExtra("TITLE"));
        assertEquals("latest", more.getStringExtra("ORDER_BY"));
        assertEquals(1, more.getIntExtra("CONTENT_TYPE", 0));

        // Chip 1 is Travel; its intent builds a results screen titled with the category, with the
        // tabs hidden, and page 0 begins with a "-" row.
        categories.getChildAt(1).performClick();
        Intent category = next();
        assertEquals("Travel", category.getStringExtra("CATEGORY"));
        Activity result = Robolectric.buildActivity(SearchResultActivity.class, category).setup().get();
        assertEquals("Travel", ((TextView) result.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.tab_container).getVisibility());
        assertEquals(Arrays.asList("-", "Checking In at a Hotel", "Asking for Directions Downtown"), titles(page(result, 0)));
    }

    @Test
    public void pullingDownTheHomeLoadsItsSectionsAgain() throws Exception {
        startMain();
        RecyclerView home = main.findViewById(R.id.list);
        Waits.until(() -> home.getChildCount() == 4);
        // meanwhile the account pins a video to its banner
        AccountService.getInstance().putHomeMain("a1b2c3d4-e5f6-4a5b-8c7d-9e0f1a2b3c4d", 0);
        // the gesture's animation does not run here, so its listener is called
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // onRefresh is the swipe listener's callback, so calling it on each SearchFragment
            // stands for the pull.
            if (f instanceof SearchFragment) ((SearchFragment) f).onRefresh();
        }
        // The banner is looked up anew on each check because reloading may replace the row.
        Waits.until(() -> {
            ViewGroup banner = home.getChildAt(0).findViewById(R.id.list);
            return banner != null && ViewFind.text(banner, "Checking In at a Hotel") != null;
        });
    }

    @Test
    public void homeSkipsASectionOfUnknownTypeAndListsAVideoWithoutClips() {
        // A section of type X and a video sent without clips are added before the home loads.
        server.addHomeSection("X", "Coming soon", null);
        server.sendWithoutClips("a1b2c3d4-e5f6-4a5b-8c7d-9e0f1a2b3c4d");
        startMain();
        RecyclerView home = main.findViewById(R.id.list);
        // The unknown section still takes a fifth row, but that row has no title view.
        Waits.until(() -> home.getChildCount() == 5);
        assertNull(home.getChildAt(4).findViewById(R.id.title));
        RecyclerView latest = home.getChildAt(2).findViewById(R.id.list);
        assertEquals("Checking In at a Hotel", titles(latest).get(0));
        // With no clips the video's duration text is empty.
        assertEquals("", texts(latest, R.id.listitem_duration).get(0));
    }

    @Test
    public void theHomeBannerHighlightsOnlyTheSelectedPage() {
        startMain();
        ViewPager banner = ((RecyclerView) main.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.list);
        // Moving the banner one page on should leave only the coffee video at full alpha.
        banner.setCurrentItem(banner.getCurrentItem() + 1);
        Waits.until(() -> true);
        List<String> lit = new ArrayList<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getAlpha() == 1f) {
                lit.add(((TextView) banner.getChildAt(i).findViewById(R.id.listitem_title)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Ordering Coffee at a Busy Cafe"), lit);
    }

    @Test
    public void aBannerScrolledOnToASectionWithoutVideosShowsNoData() {
        // Two video sections push the empty section further down, so it is off screen at first.
        server.addHomeSection("SV", "All videos", null);
        server.addHomeSection("SV", "All videos again", null);
        server.addHomeSection("L", "Nothing yet", "none");
        startMain();
        RecyclerView home = main.findViewById(R.id.list);
        View[] empty = new View[1];
        // Scrolls 200 px at a time, at most 20 times, until the "Nothing yet" title is bound.
        for (int k = 0; k < 20 && (empty[0] = ViewFind.text(home, "Nothing yet")) == null; k++) {
            home.scrollBy(0, 200);
            Waits.until(() -> true);
        }
        // Two parents up from the title is the section row that holds its banner.
        View section = (View) empty[0].getParent().getParent();
        ViewPager banner = section.findViewById(R.id.list);
        // Moving the banner on leaves it with no pages and its section showing no-data.
        banner.setCurrentItem(banner.getCurrentItem() + 1);
        Waits.until(() -> true);
        assertEquals(View.VISIBLE, section.findViewById(R.id.nodata).getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void searchModeShowsKeywordsTagsAndHistoryAndOpensResults() {
        startMain();
        main.findViewById(R.id.search).performClick();
        TagGroup keywords = main.findViewById(R.id.popular_keywords);
        TagGroup tags = main.findViewById(R.id.popular_tags);
        Waits.until(() -> keywords.getChildCount() > 0);
        // Search mode hides the bottom navigation, and the history is hidden while it is still
        // empty.
        assertEquals(View.GONE, main.findViewById(R.id.main_nav).getVisibility());
        assertArrayEquals(new String[]{"coffee", "hotel", "interview", "directions"}, keywords.getTags());
        assertArrayEquals(new String[]{"#travel", "#cafe", "#business", "#daily life"}, tags.getTags());
        assertEquals(View.GONE, main.findViewById(R.id.history_keywords_cont).getVisibility());

        keywords.getChildAt(0).performClick();
        // A keyword chip opens results by QUERY, while a tag chip opens them by TAGS without the
        // leading "#".
        assertEquals("coffee", next().getStringExtra("QUERY"));
        tags.getChildAt(0).performClick();
        assertEquals("travel", next().getStringExtra("TAGS"));
        main.findViewById(R.id.search_voice_btn).performClick();
        // The voice button starts speech recognition for a result; feeding back "hotel" opens
        // results for that query.
        ShadowActivity.IntentForResult voice = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        shadowOf(main).receiveResult(voice.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hotel"))));
        assertEquals("hotel", next().getStringExtra("QUERY"));

        // Back leaves search mode, hiding the input and showing the navigation again.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.input_container).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_nav).getVisibility());
        main.findViewById(R.id.search).performClick();
        TagGroup history = main.findViewById(R.id.history_keywords);
        Waits.until(() -> history.getChildCount() > 0);
        // The history keeps the searched keywords, "coffee" from the chip and "hotel" from voice,
        // but not the tag "travel".
        assertEquals(new HashSet<>(Arrays.asList("hotel", "coffee")), new HashSet<>(Arrays.asList(history.getTags())));
    }

    /**
     * The nine expressions in the order the server hands them out, one per day.
     */
    private static final String[] EXPRESSIONS = {"Can I get [1]?", "Could you tell me [1]?", "I'm good at [1]",
            "I'm trying to [1]", "get used to", "give up", "to go", "take a look", "within walking distance"};

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void todaysExpressionPopsUpAtStartAndFromTheSettingsGuide() {
        // a device in summer time now: Berlin's from March to October, else Sydney's
        TimeZone summer = TimeZone.getTimeZone("Europe/Berlin");
        if (!summer.inDaylightTime(new Date())) summer = TimeZone.getTimeZone("Australia/Sydney");
        TimeZone.setDefault(summer);
        // the stand-in server picks one expression a day, in turn
        String today = EXPRESSIONS[(int) Math.floorMod(LocalDate.now().toEpochDay(), (long) EXPRESSIONS.length)];
        startMain();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(today, ((TextView) popup.findViewById(R.id.ssentence)).getText().toString());
        // the time sent carries the device's offset, summer time included
        int minutes = summer.getOffset(new Date().getTime()) / 60000;
        String sent = server.todayDateTime();
        // Checks the text from 'Z' on; Berlin in summer gives 120 minutes, so "Z+02:00", and
        // Sydney in summer 660 minutes, so "Z+11:00".
        assertEquals(String.format("Z+%02d:%02d", minutes / 60, minutes % 60), sent.substring(sent.indexOf('Z')));
        popup.findViewById(R.id.cancel_btn).performClick();

        main.findViewById(R.id.nav_my).performClick();
        Waits.until(() -> true);
        // The guide list sits inside the settings page; the item whose title matches
        // today's-English is clicked.
        ViewGroup guide = main.findViewById(R.id.recycler_view).findViewById(R.id.list);
        String item = main.getString(R.string.str_pref_today_english);
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (item.equals(((TextView) guide.getChildAt(i).findViewById(R.id.guide_title)).getText().toString())) {
                guide.getChildAt(i).performClick();
            }
        }
        // The wait is for a dialog other than the first popup, showing, with a sentence view,
        // since the click may raise other dialogs first.
        Waits.until(() -> ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ssentence) != null);
        assertEquals(today, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ssentence)).getText().toString());
    }
}
