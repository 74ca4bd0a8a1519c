/*
 * Pages through a HomeSection's content rows in a ViewPager as an endless carousel whose selected
 * page is shown at full opacity and the others at half. getCount reports Integer.MAX_VALUE for a
 * non-empty section, and instantiateItem maps each pager position onto one of pageCount slots with
 * a modulo before inflating and binding that row. Each page view is kept in pageViews by slot so
 * setFocus can move the highlight, and clicks are passed to the given listener with the page's
 * Content as the view tag.
 */
package app.access;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zensatia.lib.rest.spec.Content;
import com.zensatia.lib.rest.spec.HomeSection;
import com.zensatia.wenconv.R;

import app.util.AppUtils;
import app.util.ImageLoader;

public class VideoPagerAdapter extends PagerAdapter implements View.OnClickListener, View.OnFocusChangeListener {

    private HomeSection homeSection = null;
    private View.OnClickListener clickListener;
    private Context context;
    /**
     * Most recently created view for each slot, indexed by position modulo pageCount.
     */
    private View[] pageViews;
    /**
     * Slot count from maxPages; rows must hold at least this many entries, since slots index rows
     * directly.
     */
    private int pageCount = 1;
    /**
     * The view currently at full opacity; starts as the first slot-0 view created.
     */
    private View focusedView;

    public VideoPagerAdapter(Context context, HomeSection hs, int maxPages, View.OnClickListener listener) {
        this.context = context;
        this.homeSection = hs;
        this.clickListener = listener;
        this.pageCount = maxPages;
        this.pageViews = new View[maxPages];
    }

    /**
     * Fills one page from a Content: title, thumbnail, favorite count, icon and duration, each
     * skipped when its view is absent from the layout.
     */
    private void bindItem(ViewGroup parent, Content content) {

        TextView title = parent.findViewById(R.id.listitem_title);
        if (title != null) {
            title.setText(content.title);
        }

        ImageView thumb = parent.findViewById(R.id.listitem_image);
        if (thumb != null) {
            // The placeholder is set first and stays if the thumbnail chain throws or the URL is
            // empty.
            thumb.setImageResource(R.drawable.image_default);
            try {
                tryLoadImage(parent.getContext(), thumb, content.getThumbnails().high.url);
            } catch (Exception e) {

            }
        }

        TextView like = parent.findViewById(R.id.listitem_vote);
        if (like != null) {
            like.setText("" + content.favorite);
        }

        View crown = parent.findViewById(R.id.listitem_icon);
        View ad = parent.findViewById(R.id.listitem_ad);

        crown.setVisibility(View.VISIBLE);
        if (ad != null) {
            ad.setVisibility(View.GONE);
        }

        TextView duration = parent.findViewById(R.id.listitem_duration);
        if (duration != null) {
            // Duration comes from the first video clip; an empty clip list throws, which
            // instantiateItem swallows.
            duration.setText(AppUtils.getDurationStr(content.VideoClips.get(0).duration));
        }
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        try {
            // Integer.MAX_VALUE makes paging appear endless; a missing section or rows list falls
            // into the catch and yields 0 pages.
            return homeSection.contents.rows.size() <= 0 ? 0 : Integer.MAX_VALUE;
        } catch (Exception e) {

        }

        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return homeSection.contents.rows.get(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup containter, int position) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.lvideo_item, containter, false);
        ViewGroup viewGroup = (ViewGroup)convertView;

        // Folds the large pager position into a slot, for example position 12 with 5 pages gives
        // slot 2.
        int itemId = position % this.pageCount;

        Content content = homeSection.contents.rows.get(itemId);
        try {
            // Binding errors are swallowed so the page still appears with whatever was set before
            // the failure.
            bindItem(viewGroup, content);
        } catch (Throwable ex) {
        }
        viewGroup.setClickable(true);
        viewGroup.setFocusable(true);
        viewGroup.setFocusableInTouchMode(true);
        // The Content travels as the view tag, so the click listener can read it from the clicked
        // view.
        viewGroup.setTag(content);
        viewGroup.setOnClickListener(this);
        // Half opacity marks an unfocused page; onFocusChange raises it to full.
        viewGroup.setAlpha(0.5f);

        containter.addView(viewGroup);

        // Slot 0 is highlighted only the first time it is created, and becomes the focused view.
        // Each slot later keeps the most recently created view.
        if (itemId == 0 && pageViews[itemId] == null) {
            pageViews[itemId] = viewGroup;
            onFocusChange(viewGroup, true);
            focusedView = viewGroup;
        } else {
            pageViews[itemId] = viewGroup;
        }

        return viewGroup;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public void onClick(View v) {
        if (this.clickListener != null) {
            this.clickListener.onClick(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean focus) {
        Log.v("LVideoPagerAdapter", "onFocusChange focus: " + focus);
        // Called directly by instantiateItem and setFocus; the alpha is the only visual focus
        // marker.
        v.setAlpha(focus ? 1f : 0.5f);
    }

    /**
     * Moves full opacity to the page for this position, folding it into a slot the same way
     * instantiateItem does.
     */
    public void setFocus(int position) {
        if (this.getCount() == 0 || this.pageCount == 0) {
            return;
        }

        position = position % this.pageCount;

        View focus = pageViews[position];
        // The same view is already highlighted, so no alpha changes are needed.
        if (focus == this.focusedView) {
            return;
        }
        if (this.focusedView != null) {
            onFocusChange(this.focusedView, false);
        }
        // The slot may not be created yet; focusedView then becomes null and the next call dims
        // nothing.
        if (focus != null) {
            onFocusChange(focus, true);
        }

        this.focusedView = focus;
    }

    public void tryLoadImage(Context context, ImageView imageView, String url) {
        // Null or empty URLs leave the placeholder in place; otherwise the image is center-cropped
        // and loaded with a shared request tag.
        if (url != null && !(url.length() <= 0)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.with(imageView.getContext()).load(url).tag("thumbnail_tag").into(imageView);
        }
    }
}
