/*
 * Marks and unmarks favourites from the search results, from the favourites tabs of the main
 * screen and through the services, then checks the lists, toasts and limit popups. favourites
 * opens the favourites page, selects a tab and returns its list once it has rows or shows its
 * no-data view; toasted waits for a toast's text; confirm presses ok on the dialog with the given
 * title. server.setFavLimit decides how many marked lines the server accepts, which drives the
 * max-fav error paths. In these tests tab 0 lists videos, tab 1 scripts, tab 2 pattern groups and
 * tab 4 single expressions.
 */
package com.zensatia.wenconv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zensatia.lib.rest.spec.FavRequest;
import com.zensatia.wenconv.activity.SearchResultActivity;
import com.zensatia.wenconv.service.ScriptContentService;
import com.zensatia.wenconv.service.VideoContentService;
import com.zensatia.wenconv.service.ExpressionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends ScreenTest {

    /** The favourites page at that tab of the main screen, once loaded. */
    private RecyclerView favourites(int tab) {
        // The bottom navigation has to be on the favourites page before fav_tabs and the list
        // exist to be found.
        main.findViewById(R.id.nav_fav).performClick();
        ((TabLayout) main.findViewById(R.id.fav_tabs)).getTabAt(tab).select();
        Waits.until(() -> true);
        RecyclerView list = main.findViewById(R.id.list);
        // Waiting for either rows or the no-data view lets the same helper return a filled tab or
        // an empty one.
        Waits.until(() -> list.getChildCount() > 0 || main.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        return list;
    }

    private void toasted(int text) {
        Waits.until(() -> main.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void confirm(int title) {
        dialog(main.getString(title)).findViewById(R.id.ok_btn).performClick();
    }

    @Test
    public void aLineMarkedInTheResultsIsListedInFavouritesUntilUnmarked() {
        // With a limit of 0 the server refuses every mark, so the first attempt ends in the
        // max-fav error popup.
        server.setFavLimit(0);
        startMain();
        SearchResultActivity result = search("get");
        RecyclerView patterns = page(result, 2);
        // Row 1 of results page 2 is a pattern group; its sublist holds that group's lines.
        RecyclerView lines = patterns.getChildAt(1).findViewById(R.id.sublist);
        lines.getChildAt(0).findViewById(R.id.more_con).performClick();
        pick(result, result.getString(R.string.str_popup_fav));
        dialog(result.getString(R.string.str_popup_err_max_fav)).dismiss();

        // Raising the limit to 100 lets the same line, retried, be marked and toasted as done.
        server.setFavLimit(100);
        lines.getChildAt(0).findViewById(R.id.more_con).performClick();
        pick(result, result.getString(R.string.str_popup_fav));
        toasted(R.string.str_fav_ok);

        main.onBackPressed();
        RecyclerView favs = favourites(2);
        // A group's title is its patterns joined with a comma.
        assertEquals("Can I get [1]?,Could you tell me [1]?", titles(favs).get(0));
        assertTrue(((ToggleButton) favs.getChildAt(0).findViewById(R.id.favorite)).isChecked());
        RecyclerView favLines = favs.getChildAt(0).findViewById(R.id.sublist);
        // Only the one marked line of the group is listed under it.
        assertEquals(1, favLines.getChildCount());
        assertEquals("Can I get [1]?", ((TextView) favLines.getChildAt(0).findViewById(R.id.ssentence)).getText().toString());

        favLines.getChildAt(0).findViewById(R.id.more_con).performClick();
        pick(main, main.getString(R.string.str_popup_unfav));
        toasted(R.string.str_unfav_ok);
        // Switching to tab 3 and back to tab 2 loads tab 2 anew, which is then empty and shows
        // no-data.
        favourites(3);
        favourites(2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void aLineTheServerKeepsStaysMarkedInVideosAndScripts() throws Exception {
        startMain();
        VideoContentService.getInstance().fav(new FavRequest("f62bca64-f76e-4168-aa70-1b36790f6fa9", true, Arrays.asList(1, 2, 3)));
        ScriptContentService.getInstance().fav(new FavRequest("5e1f0a2b-3c4d-4e5f-8a9b-0c1d2e3f4a5b", true, Arrays.asList(1, 2, 3)));
        // the server now keeps at most one line, so it refuses to go from three to two
        server.setFavLimit(1);
        // Tabs 0 and 1 each get two unmark attempts on row 1; because every request is refused the
        // row is still there for the second try, and each refusal must raise the max-fav popup.
        for (int tab = 0; tab < 2; tab++) {
            RecyclerView lines = favourites(tab).getChildAt(0).findViewById(R.id.sublist);
            for (int k = 0; k < 2; k++) {
                lines.getChildAt(1).findViewById(R.id.more_con).performClick();
                pick(main, main.getString(R.string.str_popup_unfav));
                dialog(main.getString(R.string.str_popup_err_max_fav)).dismiss();
            }
        }
    }

    @Test
    public void aGroupUnmarkedInFavouritesTakesItsLinesAlong() throws Exception {
        startMain();
        ExpressionService.getInstance().fav(new FavRequest("e1c0a001-4b2d-4c6e-8f10-a1b2c3d4e5f6", true, Arrays.asList(0)));
        ExpressionService.getInstance().fav(new FavRequest("e1c0a002-4b2d-4c6e-8f10-a1b2c3d4e5f6", true, null));
        RecyclerView patterns = favourites(2);
        // The first row is the group with a marked line, so its sublist holds exactly one line.
        assertEquals(1, ((RecyclerView) patterns.getChildAt(0).findViewById(R.id.sublist)).getChildCount());

        // Tapping the group's favourite mark asks whether to remove it with its lines; after ok
        // the only row left is the group marked whole, and it has no lines.
        patterns.getChildAt(0).findViewById(R.id.fav_container).performClick();
        confirm(R.string.str_popup_remove_all_subfav);
        Waits.until(() -> patterns.getChildCount() == 1);
        assertEquals("I'm good at [1],I'm trying to [1]", titles(patterns).get(0));
        assertEquals(0, ((RecyclerView) patterns.getChildAt(0).findViewById(R.id.sublist)).getChildCount());
    }

    @Test
    public void wholeItemsAndLinesUnmarkInFavouritesAndResetEmptiesThem() throws Exception {
        startMain();
        // favourites marked earlier, in the players
        String coffee = "f62bca64-f76e-4168-aa70-1b36790f6fa9";
        VideoContentService.getInstance().fav(new FavRequest(coffee, true, null));
        VideoContentService.getInstance().fav(new FavRequest(coffee, true, Arrays.asList(1, 2)));
        ScriptContentService.getInstance().fav(new FavRequest("5e1f0a2b-3c4d-4e5f-8a9b-0c1d2e3f4a5b", true, null));
        ExpressionService.getInstance().fav(new FavRequest("e1c0a005-4b2d-4c6e-8f10-a1b2c3d4e5f6", true, null));

        RecyclerView videos = favourites(0);
        assertEquals(Arrays.asList("Ordering Coffee at a Busy Cafe"), titles(videos));
        RecyclerView lines = videos.getChildAt(0).findViewById(R.id.sublist);
        // The sublist starts with a "-" row ahead of the two marked lines, in line order.
        assertEquals(Arrays.asList("-", "Hi, what can I get for you today?", "Can I get a large latte to go?"),
                texts(lines, R.id.ssentence));
        // Row 2 is the latte line; after unmarking, two rows remain and the greeting sits at index
        // 1.
        lines.getChildAt(2).findViewById(R.id.more_con).performClick();
        pick(main, main.getString(R.string.str_popup_unfav));
        toasted(R.string.str_unfav_ok);
        RecyclerView left = videos.getChildAt(0).findViewById(R.id.sublist);
        Waits.until(() -> left.getChildCount() == 2);
        assertEquals("Hi, what can I get for you today?", texts(left, R.id.ssentence).get(1));

        // Removing the video's mark with its lines empties the video tab.
        videos.getChildAt(0).findViewById(R.id.fav_container).performClick();
        confirm(R.string.str_popup_remove_all_subfav);
        Waits.until(() -> videos.getChildCount() == 0);

        RecyclerView scripts = favourites(1);
        assertEquals(Arrays.asList("At the Coffee Shop"), titles(scripts));
        scripts.getChildAt(0).findViewById(R.id.fav_container).performClick();
        confirm(R.string.str_popup_remove_all_subfav);
        Waits.until(() -> scripts.getChildCount() == 0);

        // Tab 4 lists the expression that was marked whole.
        assertEquals(Arrays.asList("within walking distance"), titles(favourites(4)));
        main.findViewById(R.id.nav_my).performClick();
        Waits.until(() -> true);
        RecyclerView settings = main.findViewById(R.id.recycler_view);
        String reset = main.getString(R.string.title_pref_reset_favorites);
        // RecyclerView binds views only for rows on screen, so the settings list is scrolled by
        // 500 px at most ten times until the reset item is bound.
        for (int k = 0; k < 10 && !texts(settings, android.R.id.title).contains(reset); k++) {
            settings.scrollBy(0, 500);
            Waits.until(() -> true);
        }
        // indexOf among the bound titles gives the child position of the reset row.
        settings.getChildAt(texts(settings, android.R.id.title).indexOf(reset)).performClick();
        confirm(R.string.str_popup_reset_favorites);
        toasted(R.string.str_reset_completed);
        // After the reset both the expression tab and the video tab show their no-data view.
        favourites(4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nodata).getVisibility());
        favourites(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nodata).getVisibility());
    }
}
