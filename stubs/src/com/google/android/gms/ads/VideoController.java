// Stand-in for Google Mobile Ads' VideoController: the stand-in's ads have no video, so none is
// handed out.
package com.google.android.gms.ads;

public final class VideoController {
    private VideoController() {
    }

    public boolean hasVideoContent() {
        return false;
    }
}
