/*
 * Binds a Google Mobile Ads native app-install ad to a RecyclerView row. The constructor looks up
 * each asset view in the row layout by id and registers it with the NativeAppInstallAdView.
 * populate then fills those views from a NativeAppInstallAd and finally attaches the ad, so it
 * must run after construction and may run again when the holder is recycled.
 */
package app.access;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.zensatia.wenconv.R;

public class AppInstallAdViewHolder extends RecyclerView.ViewHolder {
    /**
     * The same view passed to the constructor, cast once so populate can reach the registered
     * asset views.
     */
    private NativeAppInstallAdView adView;
    AppInstallAdViewHolder(View view) {
        super(view);
        // The row's root view must itself be a NativeAppInstallAdView, or this cast throws.
        NativeAppInstallAdView adView = (NativeAppInstallAdView)view;

        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        this.adView = adView;
    }

    public void populate(NativeAppInstallAd ad) {
        NativeAppInstallAdView adView = this.adView;
        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());

        // INVISIBLE rather than GONE keeps the optional field's space, so the row height does not
        // change between ads with and without a price.
        if (ad.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(ad.getPrice());
        }

        // On video ads the media view shows the video, so the icon is hidden rather than shown
        // next to it.
        VideoController vc = ad.getVideoController();
        // When the ad has video content the icon is hidden. Otherwise it is shown.
        if (vc != null && vc.hasVideoContent()) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (ad.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(ad.getStore());
        }

        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Done last, after every asset view holds its content, so the ad is registered against
        // fully populated views.
        adView.setNativeAd(ad);
    }
}
