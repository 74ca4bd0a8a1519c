// Stand-in for Firebase JobDispatcher's GooglePlayDriver: the context jobs are run in.
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
