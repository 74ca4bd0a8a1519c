// Stand-in for the Kakao SDK's KakaoSdk: keeps the app key logins need.
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {
    private static String appKey;

    private KakaoSdk() {
    }

    public static synchronized void init(Context context, String appKey) {
        KakaoSdk.appKey = appKey;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }
}
