package com.zensatia.wenconv.context;

import android.provider.Settings;

/**
 * Robolectric starts this in place of AppController (its "Test" + name rule): a device has an
 * ANDROID_ID before any app starts, Robolectric's settings have none.
 */
public class TestAppController extends AppController {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        super.onCreate();
    }
}
