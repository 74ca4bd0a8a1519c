// Stand-in for Google Mobile Ads' NativeAppInstallAd: a native ad for an app.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    private final Image icon;
    private final String price;
    private final String store;
    private final Double starRating;

    /**
     * price, store and starRating may be null.
     */
    public NativeAppInstallAd(String headline, String body, Image icon, String price, String store, Double starRating) {
        super(headline, body);
        this.icon = icon;
        this.price = price;
        this.store = store;
        this.starRating = starRating;
    }

    public Image getIcon() {
        return icon;
    }

    public String getPrice() {
        return price;
    }

    public String getStore() {
        return store;
    }

    public Double getStarRating() {
        return starRating;
    }

    /**
     * Null: the ad has no video.
     */
    public VideoController getVideoController() {
        return null;
    }
}
