// Stand-in for the Facebook SDK's LoginManager. A login starts an activity for result whose
// intent carries the account a test handed in with setNextAccount (none: no account); the result
// comes back through CallbackManager.onActivityResult to the registered FacebookCallback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final String EXTRA_ID = "com.facebook.login.ID";
    private static final String EXTRA_NAME = "com.facebook.login.NAME";
    private static final String EXTRA_EMAIL = "com.facebook.login.EMAIL";
    private static final String EXTRA_PICTURE = "com.facebook.login.PICTURE";

    private static LoginManager instance;
    private static String[] nextAccount;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Test hook: the account the next login hands back (pictureUri may be null); a null id clears it.
     */
    public static synchronized void setNextAccount(String id, String name, String email, String pictureUri) {
        nextAccount = id == null ? null : new String[]{id, name, email, pictureUri};
    }

    /**
     * Only whether "email" is among the permissions matters here, deciding if the e-mail goes into
     * the result; the Facebook SDK asks the user for every listed permission.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("FacebookSdk.sdkInitialize was not called");
        }
        Intent intent = new Intent(ACTION_LOGIN);
        synchronized (LoginManager.class) {
            if (nextAccount != null) {
                intent.putExtra(EXTRA_ID, nextAccount[0]);
                intent.putExtra(EXTRA_NAME, nextAccount[1]);
                if (permissions.contains("email")) {
                    intent.putExtra(EXTRA_EMAIL, nextAccount[2]);
                }
                intent.putExtra(EXTRA_PICTURE, nextAccount[3]);
                // The account is used up by one login, so a second login without another
                // setNextAccount comes back with no id, which ends in onError unless the result is
                // cancelled.
                nextAccount = null;
            }
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String id = data == null ? null : data.getStringExtra(EXTRA_ID);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || id == null) {
                callback.onError(new FacebookException("Login failed"));
            } else {
                String name = data.getStringExtra(EXTRA_NAME);
                AccessToken token = new AccessToken(id, name, data.getStringExtra(EXTRA_EMAIL));
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(id, name, data.getStringExtra(EXTRA_PICTURE)));
                callback.onSuccess(new LoginResult(token));
            }
            return true;
        });
    }
}
