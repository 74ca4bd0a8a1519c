/*
 * Shows benefit images in a pager that seems to loop forward, with dot indicators marking the
 * current image. init inflates the layout, gives the pager a height derived from the screen width,
 * and keeps one visible indicator per image. The adapter reports a huge page count and maps each
 * page to an image by modulo; onPageSelected applies the same modulo to light the matching dot.
 */
package com.zensatia.lib.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zensatia.wenconv.R;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MembershipBenefitView extends FrameLayout implements ViewPager.OnPageChangeListener {
    private Context context;
    private ViewPager pager;
    private BenefitPagerAdapter adapter;
    private List<ImageView> indicators = new ArrayList<>();
    /**
     * Five slots; any beyond the image count are hidden in init.
     */
    private int indicatorIds[] = new int[]{
            R.id.intro_indicator_0,
            R.id.intro_indicator_1,
            R.id.intro_indicator_2,
            R.id.intro_indicator_3,
            R.id.intro_indicator_4};

    public MembershipBenefitView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MembershipBenefitView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MembershipBenefitView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        Resources res = context.getResources();

        // Inflated without a parent, then attached by addView at the end of init.
        ViewGroup view = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.membership_benefit_layout, null, false);

        List<Integer> list = new ArrayList();
        list.add(R.drawable.img_benefit_1);
        list.add(R.drawable.img_benefit_2);
        list.add(R.drawable.img_benefit_3) ;
        list.add(R.drawable.img_benefit_4);
        list.add(R.drawable.img_benefit_5) ;

        adapter = new BenefitPagerAdapter(context, list);

        pager = (ViewPager) view.findViewById(R.id.list);
        pager.setAdapter(adapter);
        // Page 0 is the first page of the count, so there is nothing to swipe back to from the
        // start.
        pager.setCurrentItem(0);
        // Added after setCurrentItem, so the first page triggers no onPageSelected and the dots
        // keep their layout drawables until the first swipe.
        pager.addOnPageChangeListener(this);
        // If 74 dp converts to 222 px on a 1080 px wide screen, the height is (1080 - 222) * 0.912
        // = 782 px.
        int height = (int)((getScreenWidth() - AppUtils.convertDpToPixel(74,context)) * 0.912f); //비율
        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        pager.setLayoutParams(layoutParams);
        pager.setMinimumHeight(height);



        indicators.clear();
        int count = 0;
        // count tracks the slot index; only the first list.size() slots stay visible and join
        // indicators, in id order.
        for(int i : indicatorIds) {
            ImageView indicator = (ImageView) view.findViewById(i);
            indicator.setVisibility(View.GONE);
            if (count < list.size()) {
                indicator.setVisibility(View.VISIBLE);
                indicators.add(indicator);
            }
            count++;
        }

        addView(view);
    }

    public class BenefitPagerAdapter extends PagerAdapter {
        private List<Integer> images = new ArrayList<>();
        private Context context;

        public BenefitPagerAdapter(Context context, List<Integer>list) {
            this.context = context;
            this.images = list;//Resource ID
        }

        @Override
        public int getCount() {
            int size = 0;
            try{
                if( images.size() <= 0) {
                    size = 0;
                } else {
                    // Any non-empty list gives Integer.MAX_VALUE pages, so swiping forward
                    // effectively never ends.
                    size = Integer.MAX_VALUE;
                }
            }catch(Exception e) {

            }
            return size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup layoutAppImage = null;

            // Example with five images: page 7 shows 7 % 5 = 2, the third image.
            position = position % images.size();

            int img_id = images.get(position);

            // Not attached by inflate; added explicitly and returned as the page key, which
            // isViewFromObject compares by identity.
            layoutAppImage = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.membership_benefit_item, container, false);
            ImageView image = (ImageView)layoutAppImage.findViewById(R.id.image);
            try {
               image.setImageResource(img_id);
            }catch (Throwable et) {

            }
            container.addView(layoutAppImage);
            return layoutAppImage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    /**
     * Width of the default display in pixels, independent of this view's own size.
     */
    public int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        return width;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Same modulo as the adapter: page 12 with five images selects dot 2.
        final int selected_pos = position % indicators.size();
        for(int i=0;i<indicators.size();i++) {
            if(i==selected_pos)
                indicators.get(i).setImageResource(R.drawable.indicator_selected);
            else
                indicators.get(i).setImageResource(R.drawable.indicator_unselected);

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
