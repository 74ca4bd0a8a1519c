// Stand-in for Google sign-in's GoogleSignIn: makes the client and reads the account back from
// the sign-in activity's result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final int SIGN_IN_CANCELLED = 12501;
    static final String EXTRA_ID = "com.google.android.gms.auth.ID";
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.EMAIL";
    static final String EXTRA_NAME = "com.google.android.gms.auth.NAME";
    static final String EXTRA_PHOTO = "com.google.android.gms.auth.PHOTO";

    private static GoogleSignInAccount nextAccount;

    private GoogleSignIn() {
    }

    /**
     * Test hook: the account the next sign-in intent carries; null clears it.
     */
    public static synchronized void setNextAccount(GoogleSignInAccount account) {
        nextAccount = account;
    }

    static synchronized GoogleSignInAccount takeNextAccount() {
        GoogleSignInAccount account = nextAccount;
        nextAccount = null;
        return account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The account the result intent carries; without one the sign-in counts as cancelled.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        String photo = data.getStringExtra(EXTRA_PHOTO);
        return Task.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_NAME), photo == null ? null : Uri.parse(photo)));
    }
}
