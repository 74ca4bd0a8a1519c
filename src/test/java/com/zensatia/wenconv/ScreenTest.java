/*
 * Signs in as a returning member and reaches the main screen, then offers helpers that later tests
 * chain together. startMain has to run first, because search reads the main field it sets. search
 * opens a result screen from main, and page picks a tab of that screen's pager and waits for its
 * list. titles and texts read the rows shown, pick clicks an item of the topmost window's list,
 * and dialog waits for a shown dialog with a given title. The static helpers work on whatever
 * activity or view they are given.
 */
package com.zensatia.wenconv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zensatia.wenconv.activity.MainActivity;
import com.zensatia.wenconv.activity.SearchResultActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

/** The main screen of a returning member, with helpers to read lists and pick from popup menus. */
@Config(qualifiers = "w360dp-h1200dp")
public abstract class ScreenTest extends ServerTest {
    /**
     * Set by startMain and read by search, so it is null until startMain has run.
     */
    protected MainActivity main;

    protected MainActivity startMain() {
        // Saves the OP_GUIDE_MAIN setting as true before the main screen is built. The member's
        // password goes in as its md5 hash, the form startSignedIn saves.
        AppUtils.saveSharedSetting(RuntimeEnvironment.getApplication(), "OP_GUIDE_MAIN", true);
        Intent intent = startSignedIn("member@example.com", AppUtils.md5sum("member-pass"));
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView home = main.findViewById(R.id.list);
        // Returns only once the home list has at least one row bound.
        Waits.until(() -> home.getChildCount() > 0);
        return main;
    }

    /** Types a keyword into the home search field, submits it and opens the result screen it starts. */
    protected SearchResultActivity search(String keyword) {
        main.findViewById(R.id.search).performClick();
        TextView edit = main.findViewById(R.id.edit);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search action is expected to have started the result screen; its intent is taken off
        // main's started list and built into a running activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
    }

    protected static Fragment pageFragment(Activity activity, int index) {
        // Asks the pager's adapter for the fragment at that index; the cast holds only where that
        // adapter is a FragmentPagerAdapter.
        return ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()).getItem(index);
    }

    /** Shows the result screen's page at that tab and returns its list once rows are bound. */
    protected static RecyclerView page(Activity activity, int index) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(index);
        View page = pageFragment(activity, index).getView();
        RecyclerView list = page.findViewById(R.id.list);
        // Done when more than one row is bound or the page shows its nodata view; a list holding
        // exactly one row keeps waiting until one of these holds.
        Waits.until(() -> list.getChildCount() > 1 || page.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        return list;
    }

    protected static List<String> titles(RecyclerView list) {
        return texts(list, R.id.listitem_title);
    }

    /** The text of that view in each row shown, "-" for a row without one. */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only rows the RecyclerView holds as children count, so rows scrolled out of view are
        // missing and the result can be shorter than the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            texts.add(text == null ? "-" : text.getText().toString());
        }
        return texts;
    }

    /** Clicks the item with this text in the popup menu shown last. */
    protected static void pick(Activity activity, String text) {
        // Views in the order the window manager added them; the last one is taken as the popup
        // shown last.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            if (text.equals(menu.getAdapter().getItem(i).toString())) {
                // setSelection brings the row into view first. The click needs that row's child
                // view, whose child index is the position minus the first visible one: item 7 with
                // item 4 first visible is child 3.
                menu.setSelection(i);
                Waits.until(() -> true);
                menu.performItemClick(menu.getChildAt(i - menu.getFirstVisiblePosition()), i, 0);
                Waits.until(() -> true);
                return;
            }
        }
        // Reached only when no adapter item's toString equals the text.
        throw new AssertionError("no menu item " + text);
    }

    /** Waits for a shown dialog with this title. */
    protected static Dialog dialog(String title) {
        // A one-slot array lets the lambda hand back the dialog it finds, since a lambda can only
        // read effectively final locals.
        Dialog[] found = new Dialog[1];
        Waits.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView view = d.findViewById(R.id.title);
                // Later matches overwrite earlier ones, so among several showing dialogs with this
                // title the last one in the shown list is returned.
                if (d.isShowing() && view != null && title.equals(view.getText().toString())) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        // Any instance of the type passes the test, subclasses included, so the unchecked cast
        // holds for whatever view comes back.
        return (T) ViewFind.first(root, type::isInstance);
    }
}
