// Stand-in for Google sign-in's GoogleSignInClient: its sign-in intent carries the account a test
// handed in with GoogleSignIn.setNextAccount (none: no account), for the result to bring back.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        GoogleSignInAccount account = GoogleSignIn.takeNextAccount();
        if (account != null) {
            intent.putExtra(GoogleSignIn.EXTRA_ID, account.getId());
            intent.putExtra(GoogleSignIn.EXTRA_NAME, account.getDisplayName());
            if (account.getPhotoUrl() != null) {
                intent.putExtra(GoogleSignIn.EXTRA_PHOTO, account.getPhotoUrl().toString());
            }
            if (options.requestEmail) {
                intent.putExtra(GoogleSignIn.EXTRA_EMAIL, account.getEmail());
            }
        }
        return intent;
    }
}
