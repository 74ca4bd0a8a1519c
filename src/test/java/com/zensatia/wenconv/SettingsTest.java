/*
 * Drives the my tab of the main screen for signed-in accounts and checks what its preference rows
 * show and do. openMy signs in, opens the tab and waits for the preference fragment nested inside
 * the main content fragment. row, clickRow and confirm then act on that fragment's list, the main
 * screen's started intents and the latest dialog, so openMy has to run first in each test. The
 * tests cover the account and product rows, the outside links, the language choice and player
 * reset, the guide and intro pages, signing out and leaving, and the admin rows of a level nine
 * account.
 */
package com.zensatia.wenconv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zensatia.lib.rest.spec.TimeInfo;
import com.zensatia.wenconv.activity.GuideActivity;
import com.zensatia.wenconv.activity.IntroActivity;
import com.zensatia.wenconv.activity.LaunchScreenActivity;
import com.zensatia.wenconv.activity.MainActivity;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.service.AccountService;
import com.zensatia.wenconv.service.AuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import app.util.AppUtils;

/** The "my" page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {
    /**
     * Set by openMy; a second openMy in the same test replaces it with a new main screen.
     */
    private MainActivity main;
    /**
     * Set by openMy together with main, and replaced along with it.
     */
    private PreferenceFragmentCompat prefs;

    private void openMy(String id, String pass) {
        main = Robolectric.buildActivity(MainActivity.class, startSignedIn(id, AppUtils.md5sum(pass))).setup().get();
        main.findViewById(R.id.nav_my).performClick();
        // The preference fragment lives in the child fragment manager of the fragment in
        // main_content, so the lookup goes two levels down; it is repeated once it is known to be
        // non-null.
        Waits.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content).getChildFragmentManager()
                .findFragmentById(R.id.pref_container) != null);
        prefs = (PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentById(R.id.main_content)
                .getChildFragmentManager().findFragmentById(R.id.pref_container);
        // The fragment can exist before its RecyclerView does, hence a second wait.
        Waits.until(() -> prefs.getListView() != null);
    }

    /** The row of a preference, scrolled into view. */
    private View row(String key) {
        RecyclerView list = prefs.getListView();
        // The adapter is cast to PreferencePositionCallback to map a key to its position. A row
        // out of view has no view holder until it is scrolled to, which is why the scroll and the
        // wait come before the lookup.
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(pos);
        Waits.until(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private Intent clickRow(String key) {
        row(key).performClick();
        Waits.until(() -> true);
        // Null when the click starts no activity, as for the license row, which shows a dialog
        // instead.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Clicks the OK of the confirm dialog the last action brought up. */
    private void confirm() {
        // Takes the most recently created dialog, so the action before must have shown the confirm
        // dialog and nothing newer.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        Waits.until(() -> true);
    }

    /** A page of the user guide row: the view tagged with its item index. */
    private View page(View guide, int title) {
        // Starts at the view showing the title and climbs parents until one carries an Integer
        // tag; such an ancestor must exist, or the loop runs past the root.
        View v = ViewFind.text(guide, main.getString(title));
        while (!(v.getTag() instanceof Integer)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theMyPageShowsTheAccountAndTheProductsAndOpensEachLink() {
        openMy("member@example.com", "member-pass");
        View profile = row("pref_profile");
        assertEquals("member@example.com", text(profile, R.id.email));
        assertEquals(main.getString(R.string.str_free_user), text(profile, R.id.user_type));
        // The price is read from the subscribe3m card inside the product info row and carries a
        // thousands separator.
        assertEquals("12,900", text(row("pref_product_info").findViewById(R.id.subscribe3m), R.id.price));
        // A free member has no admin category; the level nine test checks the opposite case.
        assertNull(prefs.findPreference("pref_admin_cat"));

        assertEquals("market://details?id=com.zensatia.wenconv", clickRow("pref_review").getDataString());
        Intent share = clickRow("pref_share");
        // The started intent wraps the SEND intent in EXTRA_INTENT, as a chooser intent does.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals("market://search?q=pub:Sample%20Apps", clickRow("pref_ourapps").getDataString());
        assertEquals("https://play.google.com/store/account/subscriptions", clickRow("pref_subscription_management").getDataString());
        clickRow("pref_license");
        // The license row shows a dialog, so its title is read from the latest dialog's window.
        assertEquals(main.getString(R.string.title_pref_license), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void theLanguageReloadsTheSessionAndPlayerSettingsReset() throws Exception {
        openMy("member@example.com", "member-pass");
        TimeInfo left = new TimeInfo();
        // 120 seconds of time left, set before the language change, so the check after it shows
        // the total survives the session reload.
        left.sec = 120;
        AccountService.getInstance().updateTimeInfo(left);
        // The old list is kept to detect the reload by reference, not by content.
        List<?> categories = SessionState.getInstance().getCategories();

        clickRow("pref_language");
        // Item 1 of the language list is Korean, as the locale and summary checks after it
        // confirm.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(1);
        // The reload is complete once SessionState holds a different list object.
        Waits.until(() -> SessionState.getInstance().getCategories() != categories);
        assertEquals("ko_KR", PrefSettings.getLocale(main));
        assertEquals(3, SessionState.getInstance().getCategories().size());
        assertEquals(120, SessionState.getInstance().getTotalSec());
        assertEquals("Korean", prefs.findPreference("pref_language").getSummary().toString());

        // Writing the shared preference directly is enough to change the static PLAYER_ITEM_REPEAT
        // to 3, as the next assert shows; the reset then brings it back to 1.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_player_item_count", "3").commit();
        assertEquals(3, PrefSettings.PLAYER_ITEM_REPEAT);
        clickRow("pref_reset_player_settings");
        confirm();
        assertEquals(1, PrefSettings.PLAYER_ITEM_REPEAT);
    }

    @Test
    public void theUserGuideItemsOpenTheGuidePagesAndTheIntroToClose() {
        openMy("member@example.com", "member-pass");
        View guideRow = row("pref_user_guide");
        // The guide row holds a pager of items; the user guide item is found by its title and
        // clicked, which starts GuideActivity from the main screen.
        page(guideRow, R.string.str_pref_user_guide).performClick();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pages = guide.findViewById(R.id.viewpager);
        TextView skip = guide.findViewById(R.id.skip);
        assertEquals(guide.getString(R.string.str_skip), skip.getText().toString());
        // Index 5 is the sixth page, whose text is guide_06; once it is reached, the skip label
        // reads close instead of skip.
        pages.setCurrentItem(5);
        assertNotNull(ViewFind.text(pages, guide.getString(R.string.guide_06)));
        assertEquals(guide.getString(R.string.str_close), skip.getText().toString());
        skip.performClick();
        assertTrue(guide.isFinishing());

        ViewPager items = guideRow.findViewById(R.id.list);
        // The intro item is looked for only after the guide row's own pager has moved one item on.
        items.setCurrentItem(items.getCurrentItem() + 1);
        Waits.until(() -> true);
        page(guideRow, R.string.str_pref_intro).performClick();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the main looper three minutes on, so the intro's timed steps have passed and its
        // start button reads close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(main.getString(R.string.str_close), ((TextView) intro.findViewById(R.id.start_btn)).getText().toString());
        intro.findViewById(R.id.start_btn).performClick();
        assertTrue(intro.isFinishing());
        // Opened from the my page, the intro starts no further screen when closed.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void signingOutForgetsTheAccountAndLeavingDeletesIt() throws Exception {
        openMy("member@example.com", "member-pass");
        row("pref_profile").findViewById(R.id.signout).performClick();
        confirm();
        Waits.until(main::isFinishing);
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchScreenActivity.class.getName(), launch.getComponent().getClassName());
        // The launch screen is started with FLAG_ACTIVITY_CLEAR_TASK, checked by masking the flag
        // bits.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // After sign-out the account service has no session, so reading its time info throws.
        assertThrows(IllegalStateException.class, () -> AccountService.getInstance().getTimeInfo());
        assertNull(AuthManager.getInstance().loadAuthInfo(main));

        // Sign-out removed the saved credentials, and startSignedIn saves them again for this
        // second sign-in.
        openMy("member@example.com", "member-pass");
        clickRow("pref_leave");
        confirm();
        Waits.until(main::isFinishing);
        assertEquals(LaunchScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Once the account is deleted, checkUserId answers ok for its id.
        assertEquals("ok", AccountService.getInstance().checkUserId("member@example.com").error);
    }

    @Test
    public void levelNineSeesTheAdminRowsAndTheContentFilterSetsThePolicy() {
        // This account has level nine, which shows the admin category.
        openMy("admin@example.com", "admin-pass");
        assertNotNull(prefs.findPreference("pref_admin_cat"));
        clickRow("pref_content_filter");
        // Item 4 of the filter list sets policy 4, whose state filter is released and whose
        // summary reads Released only.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(4);
        Waits.until(() -> true);
        assertEquals(4, PrefSettings.CONTENT_FILTER_POLICY);
        assertEquals("released", PrefSettings.getContentStateFilter());
        assertEquals("Released only", prefs.findPreference("pref_content_filter").getSummary().toString());
    }
}
