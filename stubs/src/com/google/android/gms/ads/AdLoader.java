// Stand-in for Google Mobile Ads' AdLoader: each load delivers one native ad on the main looper,
// app-install and content ads in turn when both are asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;

/**
 * Makes test native ads locally instead of requesting them: each loadAd posts to the main looper,
 * bumps a static counter and never reports failure.
 */
public final class AdLoader {
    private static int loadCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;

    private AdLoader(Builder builder) {
        appInstallListener = builder.appInstallListener;
        contentListener = builder.contentListener;
    }

    public static final class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            int n = ++loadCount;
            // With both listeners, odd counts give app-install ads, even counts content ads,
            // across all loaders.
            if (contentListener != null && (appInstallListener == null || n % 2 == 0)) {
                contentListener.onContentAdLoaded(new NativeContentAd("Test ad " + n,
                        "A sample content ad.", "Test advertiser",
                        Collections.singletonList(new NativeAd.Image(new ColorDrawable(Color.LTGRAY))),
                        new NativeAd.Image(new ColorDrawable(Color.DKGRAY))));
            } else if (appInstallListener != null) {
                appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd("Test app " + n,
                        "A sample app-install ad.", new NativeAd.Image(new ColorDrawable(Color.BLUE)),
                        "Free", "Google Play", 4.5));
            }
        });
    }
}
