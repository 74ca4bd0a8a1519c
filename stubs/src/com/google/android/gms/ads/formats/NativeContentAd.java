// Stand-in for Google Mobile Ads' NativeContentAd: a native ad for content.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Holds the content-ad assets as passed; getImages returns the caller's own list.
 */
public class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    private final String advertiser;
    private final List<Image> images;
    private final Image logo;

    /**
     * logo may be null.
     */
    public NativeContentAd(String headline, String body, String advertiser, List<Image> images, Image logo) {
        super(headline, body);
        this.advertiser = advertiser;
        this.images = images;
        this.logo = logo;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public List<Image> getImages() {
        return images;
    }

    public Image getLogo() {
        return logo;
    }
}
