package com.zensatia.lib.rest.spec;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * A list row that shows a native ad instead of a video. The ad may be null (an empty slot).
 */
public class AdContent extends Content {
    private NativeAd ad;

    public AdContent(NativeAd ad) {
        this.ad = ad;
    }

    public boolean forAppInstall() {
        return ad instanceof NativeAppInstallAd;
    }

    public boolean forContent() {
        return ad instanceof NativeContentAd;
    }

    public NativeAd getAd() {
        return ad;
    }
}
