/*
 * Exercises the search results screen: paging the video list by offset, refreshing it, filtering
 * it by language, order and category, hiding the filter header on scroll, and the script and
 * phrase tabs. Each test adds data to the server as needed, starts the main screen and searches
 * through the ScreenTest helpers, then reads titles from a tab's list; rows are compared by title,
 * and the first row is the "-" header.
 */
package com.zensatia.wenconv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.zensatia.wenconv.activity.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends ScreenTest {

    @Test
    public void videoListPagesByOffsetFiltersAndRefreshes() {
        // Twenty extra videos make the list long enough to need a second page.
        server.addVideos(20);
        startMain();
        // a Korean speaker: "translation only" keeps the videos with Korean subtitles
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_language", "1").commit();
        SearchResultActivity result = search("e");
        RecyclerView list = page(result, 0);
        // The first load holds 21 adapter items; scrolling to the end loads the next page,
        // bringing it to 26.
        assertEquals(21, list.getAdapter().getItemCount());

        list.scrollBy(0, 100000);
        Waits.until(() -> list.getAdapter().getItemCount() == 26);
        list.scrollBy(0, 100000);
        // The second scroll finds no more to load; the wait lets pending work run before the
        // titles are read.
        Waits.until(() -> true);
        List<String> shown = titles(list);
        assertEquals("extra video 19", shown.get(shown.size() - 1));

        // pulled down at the top; the gesture's animation does not run here, so its listener is called
        list.scrollToPosition(0);
        ((SwipeRefreshLayout.OnRefreshListener) pageFragment(result, 0)).onRefresh();
        Waits.until(() -> list.getAdapter().getItemCount() == 21);

        assertEquals("Weekend Small Talk", titles(list).get(5));
        result.findViewById(R.id.lang_group).performClick();
        String withMyLanguage = result.getString(R.string.str_lang_translationOnly);
        // With the Korean speaker set above, "translation only" keeps videos with Korean
        // subtitles, which moves "extra video 0" into row 5.
        pick(result, withMyLanguage);
        Waits.until(() -> titles(list).get(5).equals("extra video 0"));
        assertEquals(withMyLanguage, ((TextView) result.findViewById(R.id.lang_btn)).getText().toString());

        result.findViewById(R.id.order_group).performClick();
        pick(result, result.getString(R.string.str_order_popular));
        Waits.until(() -> titles(list).get(1).equals("Asking for Directions Downtown"));

        result.findViewById(R.id.category_group).performClick();
        pick(result, "Business");
        // The Business category leaves two items: the header and one video.
        Waits.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("-", "Job Interview: Talking About Your Strengths"), titles(list));
    }

    @Test
    public void theFilterHeaderHidesOnlyAfterAHeaderHeightOfDownwardScroll() {
        server.addVideos(20);
        startMain();
        SearchResultActivity result = search("e");
        RecyclerView list = page(result, 0);
        View header = pageFragment(result, 0).getView().findViewById(R.id.filter_container);
        list.scrollBy(0, 10);
        // frames run only as the clock moves, so the header's animations take their time
        ShadowChoreographer.setPaused(true);
        list.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
        // A downward scroll of one header height slides the header up until its translation is 2
        // minus its height.
        list.dispatchNestedPreScroll(0, header.getHeight(), new int[2], null);
        Waits.until(() -> header.getTranslationY() == 2 - header.getHeight());
        // up: the header slides back; a little down while it slides leaves it to finish
        list.dispatchNestedPreScroll(0, -10, new int[2], null);
        after(50);
        list.dispatchNestedPreScroll(0, 5, new int[2], null);
        after(500);
        assertEquals(0f, header.getTranslationY(), 0f);
    }

    @Test
    public void searchTabsListScriptsAndExpressionsWithTheLetterFilter() {
        startMain();
        SearchResultActivity result = search("e");
        TabLayout tabs = result.findViewById(R.id.tab);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Phrases", tabs.getTabAt(4).getText().toString());

        assertEquals(Arrays.asList("-", "At the Coffee Shop", "Ordering at a Restaurant", "Checking In for a Flight",
                "Scheduling a Meeting"), titles(page(result, 1)));

        RecyclerView phrases = page(result, 4);
        // The phrases tab draws three children before any letter is chosen.
        assertEquals(3, phrases.getChildCount());
        View page = pageFragment(result, 4).getView();
        page.findViewById(R.id.category_group).performClick();
        pick(result, "W");
        // Letter W leaves the header and one phrase, whose category label reads W; letter A leaves
        // none and shows the no-data view.
        Waits.until(() -> phrases.getAdapter().getItemCount() == 2);
        assertEquals("W", ((TextView) phrases.getChildAt(1).findViewById(R.id.listitem_cat)).getText().toString());

        page.findViewById(R.id.category_group).performClick();
        pick(result, "A");
        Waits.until(() -> page.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aVideoOnlyResultListsItsVideosWhateverItsMainContent() {
        startMain();
        // Content type 1 with a main content of "pattern" must still list videos on page 0.
        Intent intent = new Intent(main, SearchResultActivity.class).putExtra("TITLE", "New videos")
                .putExtra("CONTENT_TYPE", 1).putExtra("MAIN_CONTENT", "pattern");
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        assertEquals("Checking In at a Hotel", titles(page(result, 0)).get(1));
    }
}
