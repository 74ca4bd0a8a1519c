/*
 * Checks the push path: FirebaseMessagingServiceImpl.onMessageReceived takes a topic message and,
 * once the main looper runs, posts a notification whose content intent opens the topic's screen.
 * receive sets the default time zone to GMT+09:00 before delivering, and restoreZone puts back the
 * zone captured when the test instance was made. In these tests each topic posts under its own id:
 * news 1, review 2, today_english 3 and recommendation 4.
 */
package com.zensatia.wenconv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.zensatia.wenconv.activity.EPlayerActivity;
import com.zensatia.wenconv.activity.LaunchScreenActivity;
import com.zensatia.wenconv.activity.PlayerActivity;
import com.zensatia.wenconv.service.FirebaseMessagingServiceImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;

import app.util.AppUtils;

/** A data message schedules the job, whose notification opens the topic's screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {
    /**
     * Captured when each test instance is made, before any test changes the default, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The message as it reaches the app in Seoul's time zone, where the job's window opens at once. */
    private void receive(String topic, Map<String, String> data) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        // A fresh service is created for each message and handed the topic path with the data map.
        Robolectric.buildService(FirebaseMessagingServiceImpl.class).create().get()
                .onMessageReceived(new RemoteMessage("/topics/" + topic, data, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent opens(int id) {
        // Waits for the notification to be posted, then returns the intent saved in its pending
        // content intent.
        Waits.until(() -> notifications.getNotification(id) != null);
        return shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void theTopicsAreSubscribedAtStart() {
        assertTrue(FirebaseMessaging.getSubscribedTopics().containsAll(
                Arrays.asList("news", "recommendation", "today_english", "review")));
    }

    @Test
    public void newsWaitsTheTimeZoneGapWithinADayAndOpensTheApp() {
        // In UTC the news notification must wait exactly 15 hours: none at 15 hours minus one
        // second, then one after the last second.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Robolectric.buildService(FirebaseMessagingServiceImpl.class).create().get()
                .onMessageReceived(new RemoteMessage("/topics/news", Map.of("title", "New videos"), null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(15).minusSeconds(1));
        assertTrue(notifications.getAllNotifications().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Notification n = notifications.getNotification(1);
        assertEquals(app.getString(R.string.str_noti_news), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New videos", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LaunchScreenActivity.class.getName(), opens(1).getComponent().getClassName());
    }

    @Test
    public void recommendationOpensThePlayerEvenWhenTheThumbnailFailsToLoad() {
        // The thumbnail points at a file the server doesn't have; the notification must still
        // appear and open the player.
        receive("recommendation", Map.of("title", "Weekend pick", "id", "v1",
                "thumbnails", "{\"default\":{\"url\":\"" + server.baseUrl() + "missing.jpg\"}}"));
        Intent intent = opens(4);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v1", intent.getStringExtra("CONTENT_ID"));
        // Opened from a notification, the player is told to return to the main screen.
        assertTrue(intent.getBooleanExtra("RECOVER_TO_MAIN", false));
    }

    @Test
    public void recommendationWithoutThumbnailsStillOpensThePlayer() {
        receive("recommendation", Map.of("title", "Weekend pick", "id", "v2"));
        assertEquals("v2", opens(4).getStringExtra("CONTENT_ID"));
    }

    @Test
    public void todayEnglishOpensTheExpressionPlayer() {
        receive("today_english", Map.of("expression", "break a leg", "id", "e7", "en_US", "good luck",
                "thumbnails", server.baseUrl() + "a.jpg," + server.baseUrl() + "b.jpg"));
        Intent intent = opens(3);
        assertEquals(EPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("e7", intent.getStringExtra("CONTENT_ID"));
        assertEquals("break a leg", intent.getStringExtra("INITIAL_TITLE"));
        assertTrue(intent.getBooleanExtra("RECOVER_TO_MAIN", false));
    }

    @Test
    public void reviewIsAskedOnceAfterSevenVideos() {
        // Six video accesses is below the threshold, so no review notification is posted.
        AppUtils.saveSharedSetting(app, "PREF_VIDEO_ACCESS", 6);
        receive("review", Map.of("ask", "1"));
        assertNull(notifications.getNotification(2));

        AppUtils.saveSharedSetting(app, "PREF_VIDEO_ACCESS", 7);
        receive("review", Map.of("ask", "1"));
        // At seven the notification opens the store's page for the app.
        Intent intent = opens(2);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.zensatia.wenconv", intent.getDataString());

        // After cancelling, a third message posts nothing, so the review is asked once.
        manager.cancelAll();
        receive("review", Map.of("ask", "1"));
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void nothingIsShownWhenNotificationsAreOff() {
        // With the notification setting off, no notification appears even after a minute of
        // idling.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_notification", false).commit();
        receive("news", Map.of("title", "New videos"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
