// Stand-in for the Kakao SDK's UserApiClient: answers, on the main looper, with the user the last
// successful login signed in.
package com.kakao.sdk.user;

import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.user.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    private static final UserApiClient INSTANCE = new UserApiClient();
    private static User nextUser;
    private static User currentUser;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UserApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Test hook: the user the next login signs in; null clears it.
     */
    public static synchronized void setNextUser(User user) {
        nextUser = user;
    }

    /**
     * Signs in the user a test handed in; false when there is none.
     */
    public static synchronized boolean signInNextUser() {
        if (nextUser == null) {
            return false;
        }
        currentUser = nextUser;
        nextUser = null;
        return true;
    }

    private static synchronized User currentUser() {
        return currentUser;
    }

    public void me(Function2<User, Throwable, Unit> callback) {
        handler.post(() -> {
            User user = currentUser();
            if (user == null) {
                callback.invoke(null, new IllegalStateException("Not logged in"));
            } else {
                callback.invoke(user, null);
            }
        });
    }

    public void unlink(Function1<Throwable, Unit> callback) {
        handler.post(() -> {
            synchronized (UserApiClient.class) {
                if (currentUser == null) {
                    callback.invoke(new IllegalStateException("Not logged in"));
                    return;
                }
                currentUser = null;
            }
            callback.invoke(null);
        });
    }
}
