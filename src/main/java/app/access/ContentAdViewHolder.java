/*
 * Binds a Google Mobile Ads native content ad to a RecyclerView row. The constructor registers the
 * row's headline, image, body, logo and advertiser views with the NativeContentAdView by id.
 * populate copies the ad's texts and images into them and then attaches the ad.
 */
package app.access;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zensatia.wenconv.R;

import java.util.List;

public class ContentAdViewHolder extends RecyclerView.ViewHolder {
    private NativeContentAdView adView;
    ContentAdViewHolder(View view) {
        super(view);
        // The row layout's root must be a NativeContentAdView for this cast to succeed.
        NativeContentAdView adView = (NativeContentAdView)view;

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        this.adView = adView;
    }

    public void populate(NativeContentAd ad) {
        NativeContentAdView adView = this.adView;
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());

        // Only the first image is shown; with an empty list the image view is left as it is.
        List<NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logo = ad.getLogo();
        // A missing logo is hidden with INVISIBLE so the layout keeps its slot.
        if (logo == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Called after all asset views are filled so the ad is attached to its final content.
        adView.setNativeAd(ad);
    }

}
