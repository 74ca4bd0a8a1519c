package com.zensatia.wenconv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zensatia.wenconv.activity.LaunchScreenActivity;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.service.AuthManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Each test gets a fresh stand-in server on a free loopback port, the app pointed at it, and the
 * app's singletons as at a new start (Robolectric keeps statics between tests).
 */
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        for (Class<?> c : new Class<?>[]{AuthManager.class, SessionState.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server = new StubServer();
        server.start(0);
        System.setProperty("app.base_url", server.baseUrl());
        // the user has allowed the app's notifications before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("app.base_url");
    }

    /** Runs the clock on; where an animation runs, call ShadowChoreographer.setPaused(true) first, or it runs the clock on to its end. */
    protected static void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Credentials as a former sign-in saved them (AuthManager.saveAuthInfo). */
    protected void saveCredentials(String id, String md5Pass, int type) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("AUTH_ID", id).putString("AUTH_PASS", md5Pass).putInt("AUTH_TYPE", type).commit();
    }

    /** Runs the app's start until its launch screen starts the next screen, and returns that intent. */
    protected Intent nextScreen(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app signed in with saved credentials (intro seen) and returns the main screen's intent. */
    protected Intent startSignedIn(String id, String md5Pass) {
        saveCredentials(id, md5Pass, AuthManager.Credentials.EMAIL);
        app.util.AppUtils.saveSharedSetting(RuntimeEnvironment.getApplication(), "INTRO_SHOWN", true);
        return nextScreen(Robolectric.buildActivity(LaunchScreenActivity.class).setup().get());
    }
}
