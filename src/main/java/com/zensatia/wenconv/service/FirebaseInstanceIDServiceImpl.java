/*
 * Subscribes this app instance to a fixed set of messaging topics each time the service is
 * created, adding two test topics only when PrefSettings.NOTI_TEST is set, and logs when the
 * instance ID token is refreshed.
 */
package com.zensatia.wenconv.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zensatia.wenconv.pref.PrefSettings;

public class FirebaseInstanceIDServiceImpl extends FirebaseInstanceIdService {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("FBInstanceIDServiceImpl", "onCreate");
        
        subscribeTopic();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("FBInstanceIDServiceImpl", "onDestroy");
    }

    /**
     * Static, so other code can resubscribe without a service instance. Topic messages later
     * report their sender as these names with a /topics/ prefix.
     */
    public static void subscribeTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        FirebaseMessaging.getInstance().subscribeToTopic("recommendation");
        FirebaseMessaging.getInstance().subscribeToTopic("today_english");
        FirebaseMessaging.getInstance().subscribeToTopic("review");

        if (PrefSettings.NOTI_TEST) {
            FirebaseMessaging.getInstance().subscribeToTopic("test");
            FirebaseMessaging.getInstance().subscribeToTopic("test_today");
        }

    }

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();
        Log.d("FBInstanceIDServiceImpl", "Refreshed token");
    }
}
