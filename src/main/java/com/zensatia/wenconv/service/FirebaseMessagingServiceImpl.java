package com.zensatia.wenconv.service;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zensatia.wenconv.pref.PrefSettings;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class FirebaseMessagingServiceImpl extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("FBMessagingServiceImpl", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("FBMessagingServiceImpl", "onDestroy");
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // This global switch is checked before the message is read; when it is off, every message
        // is dropped.
        if (!PrefSettings.NOTIFICATION) {
            Log.v("FBMessagingServiceImpl", "ignore notification by config");
            return;
        }
        Log.v("FBMessagingServiceImpl", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.v("FBMessagingServiceImpl", "Message data payload: " + remoteMessage.getData());

            try {
                scheduleJob(remoteMessage);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload is only logged; only a data payload leads to a job.
            Log.d("FBMessagingServiceImpl", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob(RemoteMessage message) {
        Context context = getApplicationContext();
        String from = message.getFrom();
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Map<String, String> data = message.getData();

        Bundle b = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            b.putString(entry.getKey(), entry.getValue());
        }
        // This is written after the copy, so a data key named "topic" is overwritten.
        // FirebaseJobServiceImpl picks its handler from this value.
        b.putString("topic", from);

        // Delay the job by the difference between the local time zone and UTC+9
        java.util.Calendar cal = java.util.Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        // getRawOffset ignores daylight saving, so the delay does not change with summer time.
        int origin = tz.getRawOffset();
        int base = 24*3600*1000;
        // UTC+9 gives gap 0 and a 0–30 s window. UTC+10 gives 3,600,000 ms, so 3600 s. UTC+0 gives
        // -32,400,000, which the branch below wraps into the day: 54,000,000 ms, so 54,000 s.
        int gap = origin - 9*3600*1000;
        if (gap < 0) {
            gap = base + gap;
        }
        // If gap is still negative, nothing is scheduled and the message is dropped.
        if (gap < 0) {
            Log.e("FBMessagingServiceImpl", "timezone calc error gap = " + gap);
            return;
        }
        int startSec = gap/1000;
        int endSec = startSec + 30;

        // The tag comes from the sender, so jobs for the same topic share one tag.
        Job myJob = dispatcher.newJobBuilder()
                // the JobService that will be called
                .setService(FirebaseJobServiceImpl.class)
                // uniquely identifies the job
                .setTag("tag_"+from)
                // one-off job
                .setRecurring(false)
                // don't persist past a device reboot
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                // start within 30 seconds after the computed delay
                .setTrigger(Trigger.executionWindow(startSec, endSec))
                // don't overwrite an existing job with the same tag
                .setReplaceCurrent(false)
                // retry with exponential backoff
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                // constraints that need to be satisfied for the job to run
                .setConstraints(
                        // run on any network
                        Constraint.ON_ANY_NETWORK
                )
                .setExtras(b)
                .build();

        // mustSchedule throws when scheduling fails; the caller's catch only logs it, so the
        // message is lost.
        dispatcher.mustSchedule(myJob);
    }
}
