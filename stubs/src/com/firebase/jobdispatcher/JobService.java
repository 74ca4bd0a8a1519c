// Stand-in for Firebase JobDispatcher's JobService: the service a job runs in.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    /**
     * Returns true while work goes on after returning; jobFinished then ends the job.
     */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Ends the job and the service; the stand-in runs a job once, so needsReschedule is not acted on.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
