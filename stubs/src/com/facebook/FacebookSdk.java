// Stand-in for the Facebook SDK's FacebookSdk: only records that the SDK was initialized.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = context != null;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
