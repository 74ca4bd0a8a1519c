package com.zensatia.wenconv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zensatia.wenconv.activity.IntroActivity;
import com.zensatia.wenconv.activity.LaunchScreenActivity;
import com.zensatia.wenconv.activity.MainActivity;
import com.zensatia.wenconv.context.AppController;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.service.AuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTest {

    private LaunchScreenActivity launch() {
        return Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
    }

    @Test
    public void aNewerServerVersionAsksForAnUpdate() {
        server.setVersion(2);
        LaunchScreenActivity activity = launch();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_popup_err_update_required),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.dismiss();
        Waits.until(activity::isFinishing);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void guestSignInOpensTheIntroOnFirstRunAndMainAfter() {
        LaunchScreenActivity activity = launch();
        Waits.until(() -> activity.findViewById(R.id.login_group).getVisibility() == android.view.View.VISIBLE);
        activity.findViewById(R.id.nologin_cont).performClick();
        Intent next = nextScreen(activity);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        String devId = AppController.getAppDeviceId();
        assertEquals("__anonymous__:" + devId, AuthManager.getInstance().me().userId);
        assertEquals(3, SessionState.getInstance().getCategories().size());

        LaunchScreenActivity again = launch();
        assertEquals(MainActivity.class.getName(), nextScreen(again).getComponent().getClassName());
    }

    @Test
    public void savedCredentialsSignStraightIn() {
        Intent next = startSignedIn("member@example.com", AppUtils.md5sum("member-pass"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, AuthManager.getInstance().me().level);
    }
}
