/*
 * Starts the app with no server address and checks that the launch screen reports that it could
 * not fetch the API version, then finishes once that popup is dismissed. It also checks that the
 * application controller exists and that the device id is the uppercase md5 sum of a fixed string.
 */
package com.zensatia.wenconv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zensatia.wenconv.activity.LaunchScreenActivity;
import com.zensatia.wenconv.context.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAndShowsTheVersionErrorWithoutAServer() {
        // Removes any base URL left in the system properties, such as the one AppStart sets, so
        // that no server is reachable.
        System.clearProperty("app.base_url");
        assertNotNull(AppController.getInstance());
        // Compares the uppercase md5 sum of the fixed string Robolectric reports as the device id
        // with the value AppController gives.
        assertEquals(app.util.AppUtils.md5sum("9774d56d682e549c").toUpperCase(), AppController.getAppDeviceId());

        ActivityController<LaunchScreenActivity> launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.title);
        assertEquals(launch.get().getString(R.string.str_popup_err_get_apiversion), title.getText().toString());

        // Dismissing the error popup is what makes the launch screen finish; the wait covers the
        // steps between.
        dialog.dismiss();
        Waits.until(() -> launch.get().isFinishing());
        assertTrue(launch.get().isFinishing());
    }
}
