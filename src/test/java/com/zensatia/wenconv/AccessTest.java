/*
 * Signs in to the home page against the test server and checks when tapping a paid video opens
 * PlayerActivity at once, and when it raises an access dialog instead. home starts a signed-in
 * MainActivity and waits for the video's title, tapVideo clicks the item and reports a newly shown
 * dialog, and playerOpened reads the CONTENT_ID of the activity just started. Each test picks the
 * path through the account, the saved first-access or last-access times, the owned products or the
 * admin preference. Owned products are emptied after every test so one test's purchase cannot open
 * videos in the next.
 */
package com.zensatia.wenconv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.zensatia.lib.rest.spec.Content;
import com.zensatia.wenconv.activity.MainActivity;
import com.zensatia.wenconv.activity.PlayerActivity;
import com.zensatia.wenconv.context.SessionState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.util.AppUtils;

/** Membership, trial and purchase, and ads: the home page's videos through ContentAccess. */
@RunWith(RobolectricTestRunner.class)
public class AccessTest extends ServerTest {
    /**
     * The title is both the sign that the home page has loaded and the item to tap; PAID_VIDEO_ID
     * is the CONTENT_ID the player intent must carry for it.
     */
    private static final String PAID_VIDEO = "Asking for Directions Downtown";
    private static final String PAID_VIDEO_ID = "3b1d2c4e-5f60-4a7b-8c9d-0e1f2a3b4c5d";

    @After
    public void ownNothing() {
        // The empty varargs call leaves no owned products;
        // aPurchaseOrAdminModeOpensPastTheMembership sets one, and without this later tests would
        // see that purchase.
        BillingProcessor.setOwnedProducts();
    }

    private MainActivity home(String id, String pass) {
        // The password goes into the start intent as its md5 sum, not as plain text.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startSignedIn(id, AppUtils.md5sum(pass))).setup().get();
        // Returns only once the paid title is in the view tree, so callers can look it up and tap
        // it straight away.
        Waits.until(() -> ViewFind.text(main.getWindow().getDecorView(), PAID_VIDEO) != null);
        return main;
    }

    /** Taps the video's page on the home page; returns the dialog it brought up, or null. */
    private Dialog tapVideo(MainActivity main) {
        // The dialog already showing is kept so that it is not taken for one this tap raised.
        Dialog before = ShadowDialog.getLatestDialog();
        View v = ViewFind.text(main.getWindow().getDecorView(), PAID_VIDEO);
        // The title is a TextView inside the item; the loop climbs its parents to the view tagged
        // with a Content, which is the view that takes the click.
        while (!(v.getTag() instanceof Content)) {
            v = (View) v.getParent();
        }
        v.performClick();
        Waits.until(() -> true);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Null means no new dialog is showing, which callers read as the video having opened
        // without asking.
        return latest != before && latest.isShowing() ? latest : null;
    }

    private static String playerOpened(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous call; any other activity also gives null.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next != null && PlayerActivity.class.getName().equals(next.getComponent().getClassName())
                ? next.getStringExtra("CONTENT_ID") : null;
    }

    @Test
    public void anExpiredMembershipMayBuyFromThePurchasePopupButTheStandInSellsNothing() {
        MainActivity main = home("expired@example.com", "expired-pass");
        Dialog access = tapVideo(main);
        assertNull(playerOpened(main));
        // Cancel on the access dialog leads to the purchase popup, while ok plays an ad, as
        // anAdOpensTheWaitingVideoAndKeepsItOpenForTenMinutes shows.
        access.findViewById(R.id.cancel_btn).performClick();
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertNotSame(access, purchase);
        View month = purchase.findViewById(R.id.subscribe1m);
        // Prices are compared as the popup formats them, with a comma between thousands.
        assertEquals("4,900", ((TextView) month.findViewById(R.id.price)).getText().toString());
        assertEquals("49,000", ((TextView) purchase.findViewById(R.id.oneoff_price)).getText().toString());

        month.performClick();
        purchase.findViewById(R.id.btn_paidonce).performClick();
        Waits.until(() -> true);
        // The monthly and the one-off attempt each log "billing error 1" under BaseActivity, so
        // the count is exactly 2.
        assertEquals(2, ShadowLog.getLogsForTag("BaseActivity").stream().filter(l -> l.msg.equals("billing error 1")).count());
        assertEquals(SessionState.PurchaseType.NONE, SessionState.getInstance().getPurchaseType());
        // Nothing was bought, so a second tap still asks and the player stays closed.
        assertTrue(tapVideo(main) != null);
        assertNull(playerOpened(main));
    }

    @Test
    public void aMembershipOpensAtOnceAndATenMinuteTrialOpensUntilItEnds() {
        // A first-access time of 1 ms means any trial counted from first access ended long ago, so
        // the direct open below comes from the membership.
        AppUtils.saveSharedSetting(RuntimeEnvironment.getApplication(), "FIRST_ACCESS_TIME_member@example.com", 1L);
        MainActivity member = home("member@example.com", "member-pass");
        assertNull(tapVideo(member));
        assertEquals(PAID_VIDEO_ID, playerOpened(member));

        server.setExpireTime("free@example.com", "2099-12-31T23:59:59.000Z");
        MainActivity trial = home("free@example.com", "free-pass");
        assertNull(tapVideo(trial));
        assertEquals(PAID_VIDEO_ID, playerOpened(trial));
        // 600000 ms is ten minutes, so moving first access that far back puts the trial at its end
        // and the next tap asks again.
        AppUtils.saveSharedSetting(trial, "FIRST_ACCESS_TIME_free@example.com", System.currentTimeMillis() - 600000);
        assertTrue(tapVideo(trial) != null);
        assertNull(playerOpened(trial));
    }

    @Test
    public void aPurchaseOrAdminModeOpensPastTheMembership() {
        // Owning this product lets the expired account open the video without a dialog.
        BillingProcessor.setOwnedProducts("com.zensatia.wenconv.subscribe02");
        MainActivity bought = home("expired@example.com", "expired-pass");
        assertNull(tapVideo(bought));
        assertEquals(PAID_VIDEO_ID, playerOpened(bought));

        BillingProcessor.setOwnedProducts();
        MainActivity admin = home("expired@example.com", "expired-pass");
        // commit writes synchronously, so the admin flag is stored before the tap reads it.
        PreferenceManager.getDefaultSharedPreferences(admin).edit().putBoolean("pref_admin_mode", true).commit();
        assertNull(tapVideo(admin));
        assertEquals(PAID_VIDEO_ID, playerOpened(admin));
    }

    @Test
    public void anAdOpensTheWaitingVideoAndKeepsItOpenForTenMinutes() {
        MainActivity main = home("expired@example.com", "expired-pass");
        // Ok on the access dialog plays the rewarded ad; the player opens only once its pending
        // work has run.
        tapVideo(main).findViewById(R.id.ok_btn).performClick();
        Waits.until(() -> true);
        assertEquals(PAID_VIDEO_ID, playerOpened(main));
        // Within ten minutes of the ad the same video opens with no dialog.
        assertNull(tapVideo(main));
        assertEquals(PAID_VIDEO_ID, playerOpened(main));

        // ten minutes on, the next offer shows a rewarded video again: the closed one was loaded anew
        AppUtils.saveSharedSetting(main, "last_access#" + PAID_VIDEO_ID, System.currentTimeMillis() - 600000);
        tapVideo(main).findViewById(R.id.ok_btn).performClick();
        Waits.until(() -> true);
        assertEquals(PAID_VIDEO_ID, playerOpened(main));
        // One rewarded ad was closed for each ok click, so exactly two closes are logged.
        assertEquals(2, ShadowLog.getLogsForTag("AdManager").stream().filter(l -> l.msg.equals("onRewardedVideoAdClosed")).count());

        // shown before the next rewarded video has loaded, the interstitial stands in
        main.getAdm().show();
        main.getAdm().show();
        Waits.until(() -> true);
        // Of the two show calls, exactly one interstitial close is logged.
        assertEquals(1, ShadowLog.getLogsForTag("AdManager").stream().filter(l -> l.msg.equals("onAdClosed")).count());

        // No native ad is held right after the shows; one is held only after the wait.
        assertNull(main.getAdm().getNativeAd());
        Waits.until(() -> true);
        assertTrue(main.getAdm().getNativeAd() != null);
    }
}
