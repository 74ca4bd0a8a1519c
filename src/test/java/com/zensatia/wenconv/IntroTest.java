/*
 * Opens the intro from the launch screen without signing in and follows its chat feed on the first
 * run. row scrolls the feed to its end, waits, and returns the list's direct child that holds a
 * given text, so the test can tell when a message has arrived and click that row's own views.
 * Along the way the test checks that next reveals more messages, that the exercise row opens the
 * sample video in exercise mode, that the language row switches the locale to Korean and reloads
 * the categories, and that start opens the main screen and finishes the intro.
 */
package com.zensatia.wenconv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatia.wenconv.activity.IntroActivity;
import com.zensatia.wenconv.activity.LaunchScreenActivity;
import com.zensatia.wenconv.activity.MainActivity;
import com.zensatia.wenconv.activity.PlayerActivity;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.pref.PrefSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The intro's chat feed on the first run. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest extends ServerTest {
    private IntroActivity intro;

    /** The feed's row that shows the text, scrolled to the end of the feed first; null if none. */
    private View row(String text) {
        RecyclerView list = intro.findViewById(R.id.list);
        // RecyclerView binds views only for rows in view, so scrolling to the last item is needed
        // before the newest message can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        after(1000);
        View v = ViewFind.text(list, text);
        // Climbs from the matched text to the list's direct child so callers get the whole row;
        // when the text is not found, v stays null and null is returned.
        while (v != null && v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void theFirstRunChatsTheIntroAndItsActionsOpenTheSampleAndTheLanguageChoice() {
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        // The no-login option can be tapped only once the login group is visible.
        Waits.until(() -> launch.findViewById(R.id.login_group).getVisibility() == View.VISIBLE);
        launch.findViewById(R.id.nologin_cont).performClick();
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, nextScreen(launch)).setup();
        intro = controller.get();
        // Before next is pressed the intro_03 message has not arrived; after it is pressed it has.
        assertNull(row(intro.getString(R.string.intro_03)));
        intro.findViewById(R.id.next).performClick();
        assertNotNull(row(intro.getString(R.string.intro_03)));

        // The feed goes on by itself over time; moving 20 000 ms on brings the exercise row.
        after(20_000);
        row(intro.getString(R.string.str_exercise)).findViewById(R.id.container).performClick();
        Intent sample = shadowOf(intro).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), sample.getComponent().getClassName());
        assertEquals("f62bca64-f76e-4168-aa70-1b36790f6fa9", sample.getStringExtra("CONTENT_ID"));
        assertTrue(sample.getBooleanExtra("EX_MODE", false));
        // Pausing and resuming stands for the return from the player, after which the feed carries
        // on toward the language row.
        controller.pause().resume();

        after(120_000);
        row(intro.getString(R.string.str_lang_change)).findViewById(R.id.container).performClick();
        // The current categories object is kept so that a new object shows they were loaded again
        // for the chosen language.
        Object categories = SessionState.getInstance().getCategories();
        // Item 1 of the language list is Korean here, as the ko_KR locale check confirms.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(1);
        Waits.until(() -> SessionState.getInstance().getCategories() != categories);
        assertEquals("ko_KR", PrefSettings.getLocale(intro));
        Dialog chosen = ShadowDialog.getLatestDialog();
        // Tapping the row that states the current language brings up a new dialog.
        row("Current language: Korean").performClick();
        assertNotSame(chosen, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // At the end of the feed the bottom bar shows the start button, which opens MainActivity
        // and finishes the intro.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.bottom).getVisibility());
        assertEquals(intro.getString(R.string.str_start), ((TextView) intro.findViewById(R.id.start_btn)).getText().toString());
        intro.findViewById(R.id.start_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
