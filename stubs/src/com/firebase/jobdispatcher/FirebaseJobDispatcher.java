// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: when a job's window opens it
// starts the job's service (declared in the manifest) on the main looper and calls onStartJob.
package com.firebase.jobdispatcher;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseJobDispatcher {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * A pending job with the same tag stays unless the new one replaces it. Throws when the job's
     * service is not declared in the manifest.
     */
    public void mustSchedule(final Job job) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, job.service), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("service not declared: " + job.service.getName(), e);
        }
        synchronized (PENDING) {
            Runnable pending = PENDING.get(job.tag);
            if (pending != null && HANDLER.hasCallbacks(pending)) {
                if (!job.replaceCurrent) {
                    return;
                }
                HANDLER.removeCallbacks(pending);
            }
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    synchronized (PENDING) {
                        PENDING.remove(job.tag, this);
                    }
                    start(job);
                }
            };
            PENDING.put(job.tag, run);
            HANDLER.postDelayed(run, job.trigger.windowStart * 1000L);
        }
    }

    private void start(Job job) {
        JobService service;
        try {
            service = job.service.getDeclaredConstructor().newInstance();
            // What Android does before a service's onCreate: attach its context and application.
            Method attach = Service.class.getDeclaredMethod("attach", Context.class,
                    Class.forName("android.app.ActivityThread"), String.class, IBinder.class,
                    Application.class, Object.class);
            attach.invoke(service, context, null, job.service.getName(), null,
                    (Application) context.getApplicationContext(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start " + job.service.getName(), e);
        }
        service.onCreate();
        if (!service.onStartJob(new JobParameters(job.extras))) {
            service.onDestroy();
        }
    }
}
