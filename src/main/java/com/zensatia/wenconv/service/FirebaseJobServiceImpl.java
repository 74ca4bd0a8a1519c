/*
 * Turns a scheduled push-message job into a system notification. processJob reads the "topic"
 * extra and dispatches. News and review become simple text notifications straight away.
 * Recommendation and today-English first hand their data to an AsyncTask, which loads thumbnail
 * bitmaps off the main thread and then builds a notification from custom RemoteViews layouts on
 * the main thread. Each kind posts under its own fixed id (1 news, 2 review, 3 today-English, 4
 * recommendation), so a new message of the same kind replaces the one still showing. Every builder
 * creates the default channel on Android 8.0 and later before posting.
 */
package com.zensatia.wenconv.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.StringUtils;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.Gson;
import com.zensatia.lib.rest.spec.Thumbnails;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.activity.EPlayerActivity;
import com.zensatia.wenconv.activity.LaunchScreenActivity;
import com.zensatia.wenconv.activity.MainActivity;
import com.zensatia.wenconv.activity.PlayerActivity;
import com.zensatia.wenconv.pref.PrefSettings;

import java.util.Set;

public class FirebaseJobServiceImpl extends JobService {

    /**
     * Values compared with the "topic" extra, which holds the message sender; topic messages
     * arrive with this /topics/ prefix on the subscribed names.
     */
    public static final String TOPIC_NEWS = "/topics/news";
    public static final String TOPIC_RECOMMENDATION = "/topics/recommendation";
    public static final String TOPIC_TODAY_ENGLISH = "/topics/today_english";
    public static final String TOPIC_REVIEW = "/topics/review";
    public static final String TOPIC_TEST = "/topics/test";
    public static final String TOPIC_TEST_TODAY = "/topics/test_today";

    @Override
    public boolean onStartJob(JobParameters job) {
        // Called when the framework has already acquired a wake lock on behalf of your app.
        Log.i("FBJobServiceImpl", "onStartJob called");
        // The result tells the framework whether work is still running. processJob returns false
        // on every path, so the job counts as finished even while an AsyncTask it started is still
        // loading images.
        return processJob(job);
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Called when the system determines that this job should be stopped now.
        // At this point you can just return true to info the framework that you'd like to reschedule this job
        // or return false to signal that you'd like to drop the job altogether.
        return false;
    }

    /**
     * A null topic, or one matching none of the six constants, falls through every branch, and
     * nothing is posted.
     */
    private boolean processJob(JobParameters jobParameters) {
        Context context = getApplicationContext();
        Bundle extras = jobParameters.getExtras();
        // A job without extras carries no payload, so there is nothing to show.
        if (extras == null) {
            return false;
        }
        String from = extras.getString("topic");
        Log.v("FBJobServiceImpl", "processJob topic : " + from);

        // The test topics share the production branch, so a test message looks exactly like a real
        // one.
        if (TOPIC_RECOMMENDATION.equals(from) || TOPIC_TEST.equals(from)) {
            String title = extras.getString("title");
            String contentId = extras.getString("id");
            String thumbnails = extras.getString("thumbnails");
            Gson gson = new Gson();

            // The thumbnails extra is JSON; Gson returns null for a null string, which leads to a
            // null URL below.
            Thumbnails thumbs = gson.fromJson(thumbnails, Thumbnails.class);
            // The constructor takes title before body. The fixed localized heading therefore
            // becomes the title, and the message's own title becomes the notification text.
            new RecommendationTask(context,
                    context.getResources().getString(R.string.str_noti_recommendation), title, contentId, thumbs == null ? null : thumbs.getDefault().url).execute();
        } else if (TOPIC_TODAY_ENGLISH.equals(from) || TOPIC_TEST_TODAY.equals(from)) {

            // The whole bundle is passed on so the meaning can be chosen by the user's locale.
            sendTodayEnglish(context, extras);
        } else if (TOPIC_NEWS.equals(from)) {
            sendNormal(extras);
        } else if (TOPIC_REVIEW.equals(from)) {
            sendReview(extras);
        }
        return false;
    }

    private void sendNormal(Bundle extras) {
        Context context = FirebaseJobServiceImpl.this.getApplication();
        try {
            Log.v("FBJobServiceImpl", "sendNormal");
            final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, LaunchScreenActivity.class);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            // Adds the back stack for the Intent (but not the Intent itself)
            taskStackBuilder.addParentStack(LaunchScreenActivity.class);
            // Adds the Intent that starts the Activity to the top of the stack
            taskStackBuilder.addNextIntent(intent);
            // With request code 0 and FLAG_UPDATE_CURRENT, an equal pending intent already held by
            // the system is reused, with this intent's extras written into it.
            PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            String title = context.getResources().getString(R.string.str_noti_news);
            // The message's title becomes the body text, under a fixed localized heading.
            String intro = extras.getString("title");
            // Every notification in this class uses this same channel id.
            String NOTIFICATION_CHANNEL_ID = context.getResources().getString(R.string.default_notification_channel_id);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setChannelId(NOTIFICATION_CHANNEL_ID)
                            .setContentTitle(title)
                            .setContentText(intro)
                            .setContentIntent(resultPendingIntent)
                            .setSmallIcon(R.drawable.ic_stat_name);
            // Channels exist only from Android 8.0. Creating one whose id already exists adds no
            // second channel, so this runs before every notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Configure the notification channel.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Fun video engilsh notification", NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // Fixed id 1: a newer news notification replaces the one still showing instead of
            // stacking.
            int id = 1;
            Notification notification = mBuilder.build();
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(id, notification);
        } catch (Exception e) {
            // Any failure is only logged, and the job ends without a notification.
            e.printStackTrace();
        }

    }

    private void sendReview(Bundle extras) {
        Context context = FirebaseJobServiceImpl.this.getApplication();
        try {
            Log.v("FBJobServiceImpl", "sendReview");
            // The gate needs at least 7 recorded video accesses, no review by the user and no
            // earlier prompt. Example: a count of 6 returns at once. A count of 7 with both flags
            // false shows the prompt and sets NOTI_REVIEWED_KEY, so every later review message
            // returns here.
            int launchCount = AppUtils.readSharedSetting(context, "PREF_VIDEO_ACCESS", 0);
            boolean reviewed = AppUtils.readSharedSetting(context, "REVIEWED_KEY", false);
            boolean notiReviewed = AppUtils.readSharedSetting(context, "NOTI_REVIEWED_KEY", false);

            if (launchCount < 7 || notiReviewed || reviewed) {
                return;
            }

            // The flag is stored before the notification is built. If a later step throws, the
            // prompt is still treated as shown and is not retried.
            AppUtils.saveSharedSetting(context, "NOTI_REVIEWED_KEY", true);
            final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.zensatia.wenconv"));
            // A plain activity intent with no back stack, unlike the other notifications here.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String title = context.getResources().getString(R.string.title_pref_review);
            String intro = context.getResources().getString(R.string.str_review);

            String NOTIFICATION_CHANNEL_ID = context.getResources().getString(R.string.default_notification_channel_id);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setChannelId(NOTIFICATION_CHANNEL_ID)
                            .setContentTitle(title)
                            .setContentText(intro)
                            .setContentIntent(resultPendingIntent)
                            .setSmallIcon(R.drawable.ic_stat_name);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Configure the notification channel.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Fun video engilsh notification", NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // Id 2 keeps the review prompt apart from news and content notifications.
            int id = 2;
            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(id, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads one thumbnail on a background thread, then posts the recommendation with it on the
     * main thread. It holds the context it is given; processJob passes the application context.
     */
    private static class RecommendationTask extends AsyncTask {
        private String title;
        private String body;
        private String contentId;
        private Bitmap thumbnail;
        private Context context;
        private String thumbnailUrl;

        RecommendationTask(Context context, String title, String body, String contentId, String thumbnailUrl) {
            this.title = title;
            this.body = body;
            this.contentId = contentId;
            this.thumbnailUrl = thumbnailUrl;
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The blocking load runs in doInBackground, off the main thread. If it throws,
                // thumbnail stays null and the notification is still posted, without a loaded
                // image.
                this.thumbnail = ImageLoader.with(context).load(thumbnailUrl).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread after the load. Because thumbnail is declared as Bitmap,
            // this call picks the Bitmap overload of sendRecommendation.
            sendRecommendation(context, title, body, contentId, thumbnail);
            Log.d("FBJobServiceImpl", "onPreExecute " + Looper.myLooper().getThread().getName());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("FBJobServiceImpl", "onPreExecute " + Looper.myLooper().getThread().getName());
        }
    }

    /**
     * Entry point when only a URL is known: it starts the loading task, which later calls the
     * Bitmap overload. The arguments pass through in the same title, body order.
     */
    public static void sendRecommendation(Context context, String title, String body, String contentId, String thumbnailUrl) {
        Log.v("FBJobServiceImpl", "sendRecommendation");

        new RecommendationTask(context, title, body, contentId, thumbnailUrl).execute();
    }

    /**
     * The overload is chosen by the static type of the last argument; this one posts at once, with
     * no loading.
     */
    public static void sendRecommendation(Context context, String title, String body, String contentId, Bitmap image0) {
        doSendRecommendation(context, title, body, contentId, image0);
    }

    /**
     * Builds the custom-layout recommendation. Tapping it opens PlayerActivity for contentId, with
     * RECOVER_TO_MAIN set and MainActivity as its parent in the back stack.
     */
    public static void doSendRecommendation(Context context, String title, String body, String contentId, Bitmap image0) {
        try {
            Log.v("FBJobServiceImpl", "sendRecommendation");
            final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, PlayerActivity.class);
            intent.putExtra("CONTENT_ID", contentId);
            intent.putExtra("RECOVER_TO_MAIN", true);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            // Adds the back stack for the Intent (but not the Intent itself)
            taskStackBuilder.addParentStack(MainActivity.class);
            // Adds the Intent that starts the Activity to the top of the stack
            taskStackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            // Two layouts: the collapsed one shows by default and the expanded one when the user
            // expands the notification. Both get the same image and text.
            RemoteViews mRemoteView = new RemoteViews(context.getPackageName(), R.layout.noti_expanded);
            RemoteViews simpleView = new RemoteViews(context.getPackageName(), R.layout.noti_collapsed);


            mRemoteView.setImageViewBitmap(R.id.notification_img, image0);
            simpleView.setImageViewBitmap(R.id.notification_img, image0);
            simpleView.setTextViewText(R.id.content_title, title);
            simpleView.setTextViewText(R.id.content_text, body);
            mRemoteView.setTextViewText(R.id.content_title, title);
            mRemoteView.setTextViewText(R.id.content_text, body);

            String NOTIFICATION_CHANNEL_ID = context.getResources().getString(R.string.default_notification_channel_id);
            // DecoratedCustomViewStyle keeps the system header and icons around the custom views.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setChannelId(NOTIFICATION_CHANNEL_ID)
                            .setContentIntent(resultPendingIntent)
                            .setAutoCancel(true)
                            .setCustomContentView(simpleView)
                            .setCustomBigContentView(mRemoteView)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            // A large icon from the app's push icon is added only on Android 6.0 (API 23); every
            // other version gets just the small icon.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                mBuilder.setSmallIcon(R.drawable.ic_stat_name);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.app_pushicon));
            } else {
                mBuilder.setSmallIcon(R.drawable.ic_stat_name);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Configure the notification channel.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Fun video engilsh notification", NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // Id 4 is shared with sendStandardRecommendation, so either kind of recommendation
            // replaces the other.
            int id = 4;
            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(id, notification);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * A recommendation in the standard template: title and body as text and image0 as the large
     * icon, with no custom layouts. It has the same tap target and id as doSendRecommendation.
     */
    public static void sendStandardRecommendation(Context context, String title, String body, String contentId, Bitmap image0) {
        try {
            Log.v("FBJobServiceImpl", "sendRecommendation");
            final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, PlayerActivity.class);
            intent.putExtra("CONTENT_ID", contentId);
            intent.putExtra("RECOVER_TO_MAIN", true);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            // Adds the back stack for the Intent (but not the Intent itself)
            taskStackBuilder.addParentStack(MainActivity.class);
            // Adds the Intent that starts the Activity to the top of the stack
            taskStackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            String NOTIFICATION_CHANNEL_ID = context.getResources().getString(R.string.default_notification_channel_id);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setChannelId(NOTIFICATION_CHANNEL_ID)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setContentIntent(resultPendingIntent)
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setLargeIcon(image0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Fun video engilsh notification", NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(4, notification);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Loads up to four thumbnails off the main thread, then posts the today-English notification
     * with them. thumbnailUrls comes from a comma-separated list.
     */
    private static class TodayEnglishTask extends AsyncTask {
        private String title;
        private String expression;
        private String meaning;
        private String id;

        private Bitmap image0;
        private Bitmap image1;
        private Bitmap image2;
        private Bitmap image3;
        private Context context;
        private String[] thumbnailUrls;

        TodayEnglishTask(Context context, String title, String expression, String meaning, String id, String thumbnailUrls) {
            this.title = title;
            this.expression = expression;
            this.meaning = meaning;
            this.id = id;
            try {
                // split throws NullPointerException when the extra is absent, and the catch leaves
                // the array null. Example: "a,b,c,d" gives four URLs.
                this.thumbnailUrls = thumbnailUrls.split(",");
            } catch (Exception e) {
                this.thumbnailUrls = null;
            }
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Images load in order and stop at the first failure. With a null array, or with
                // only two URLs, the first bad index throws, the catch logs it, and the remaining
                // images stay null. So image0 can be set while image3 is null.
                image0 = ImageLoader.with(context).load(this.thumbnailUrls[0]).get();
                image1 = ImageLoader.with(context).load(this.thumbnailUrls[1]).get();
                image2 = ImageLoader.with(context).load(this.thumbnailUrls[2]).get();
                image3 = ImageLoader.with(context).load(this.thumbnailUrls[3]).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread and calls the Bitmap overload of sendTodayEnglish with
            // whatever images loaded.
            sendTodayEnglish(context, title, expression, meaning, id, image0, image1, image2, image3);
            Log.d("FBJobServiceImpl", "onPreExecute " + Looper.myLooper().getThread().getName());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("FBJobServiceImpl", "onPreExecute " + Looper.myLooper().getThread().getName());
        }
    }

    /**
     * Picks the meaning for the current locale from the bundle and starts the image task under a
     * fixed localized heading.
     */
    public static void sendTodayEnglish(Context context, Bundle extras) {
        String expression = extras.getString("expression");
        String meaning = null;
        try {
            Set<String> keys = extras.keySet();
            String localeMeaning = null;
            // Checks every key for one equal to the locale string from PrefSettings; only an exact
            // match is used.
            for (String key : keys) {
                if (key.equals(PrefSettings.getLocale(context))) {
                    localeMeaning = extras.getString(key);
                }
            }
            meaning = localeMeaning;
        } catch (Exception e) {
        }
        // If no key matched or its value is empty, the en_US entry is used, and that entry may
        // itself be null.
        if (StringUtils.isEmptyString(meaning)) {
            meaning = extras.getString("en_US");
        }
        String id = extras.getString("id");
        String thumbnails = extras.getString("thumbnails");
        // The task constructor takes the heading first, then expression, meaning, id and the raw
        // thumbnail list.
        new TodayEnglishTask(context,
                context.getResources().getString(R.string.str_popup_today_expr), expression, meaning, id, thumbnails).execute();
    }

    /**
     * Builds the today-English notification. Tapping it opens EPlayerActivity for contentId, with
     * the expression passed as INITIAL_TITLE and MainActivity as its parent in the back stack.
     */
    public static void sendTodayEnglish(Context context, String title, String expression,
                                        String meaning, String contentId, Bitmap image0,
                                        Bitmap image1, Bitmap image2, Bitmap image3) {
        try {
            Log.v("FBJobServiceImpl", "sendRecommendation");
            final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(context, EPlayerActivity.class);
            intent.putExtra("CONTENT_ID", contentId);
            intent.putExtra("INITIAL_TITLE", expression);
            intent.putExtra("RECOVER_TO_MAIN", true);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            // Adds the back stack for the Intent (but not the Intent itself)
            taskStackBuilder.addParentStack(MainActivity.class);
            // Adds the Intent that starts the Activity to the top of the stack
            taskStackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews mRemoteView = new RemoteViews(context.getPackageName(), R.layout.noti_today_expanded);
            RemoteViews simpleView = new RemoteViews(context.getPackageName(), R.layout.noti_today_collapsed);
            // Only image0 is checked; image1 to image3 may still be null and are set as they are.
            if (image0 != null) {
                simpleView.setImageViewBitmap(R.id.notification_img, image0);
                mRemoteView.setImageViewBitmap(R.id.notification_img0, image0);
                mRemoteView.setImageViewBitmap(R.id.notification_img1, image1);
                mRemoteView.setImageViewBitmap(R.id.notification_img2, image2);
                mRemoteView.setImageViewBitmap(R.id.notification_img3, image3);
            }

            // Shows the expression as a highlighted phrase in black text, padded with non-breaking
            // spaces, then " - " and the meaning. Example: expression "break a leg" and meaning
            // "good luck" show the highlighted phrase followed by " - good luck".
            Spanned sp = Html.fromHtml("<span style='background-color: #ccfc9f;'><font color='black'>&nbsp;" + expression
                    + "&nbsp;</font></span> - " + meaning);
            simpleView.setTextViewText(R.id.content_title, title);
            simpleView.setTextViewText(R.id.content_text, sp);
            mRemoteView.setTextViewText(R.id.content_title, title);
            mRemoteView.setTextViewText(R.id.content_text, sp);

            String NOTIFICATION_CHANNEL_ID = context.getResources().getString(R.string.default_notification_channel_id);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setChannelId(NOTIFICATION_CHANNEL_ID)
                            .setContentIntent(resultPendingIntent)
                            .setAutoCancel(true)
                            .setCustomContentView(simpleView)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            // Without a first image no expanded view is attached, so the notification keeps its
            // collapsed layout only.
            if (image0 != null) {
                mBuilder.setCustomBigContentView(mRemoteView);
            }

            // Same as the recommendation notification: the large icon is added on Android 6.0
            // only.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                mBuilder.setSmallIcon(R.drawable.ic_stat_name);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.app_pushicon));
            } else {
                mBuilder.setSmallIcon(R.drawable.ic_stat_name);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Configure the notification channel.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Fun video engilsh notification", NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // Id 3: a newer today-English message replaces the one still showing.
            int id = 3;
            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(id, notification);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
}
