// Stand-in for the Kakao SDK's LoginClient: a login succeeds, on the main looper, only with the
// user a test handed in through UserApiClient.setNextUser; otherwise it reports an error.
package com.kakao.sdk.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.user.UserApiClient;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class LoginClient {
    private static final LoginClient INSTANCE = new LoginClient();

    public static LoginClient getInstance() {
        return INSTANCE;
    }

    /**
     * True when the KakaoTalk app is installed.
     */
    public boolean isKakaoTalkLoginAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.kakao.talk", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void loginWithKakaoTalk(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        login(callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        login(callback);
    }

    private void login(Function2<OAuthToken, Throwable, Unit> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (KakaoSdk.getAppKey() == null) {
                callback.invoke(null, new IllegalStateException("KakaoSdk.init was not called"));
            } else if (UserApiClient.signInNextUser()) {
                callback.invoke(new OAuthToken(UUID.randomUUID().toString()), null);
            } else {
                callback.invoke(null, new IllegalStateException("Login cancelled"));
            }
        });
    }
}
