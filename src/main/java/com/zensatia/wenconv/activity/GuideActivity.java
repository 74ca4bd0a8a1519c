/*
 * Shows a swipeable onboarding guide. A ViewPager backed by GuideAdapter pages through paired
 * image and title resources, and a row of indicator dots tracks the current page. The skip button
 * finishes the activity, and its label becomes close once the last page is selected. The
 * indicators list holds one view per image, and the pager indexes guideTitles by the same
 * position.
 */
package com.zensatia.wenconv.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zensatia.wenconv.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private TextView skipButton;

    /**
     * guideImages and guideTitles are read by the same position, so entry i of each describes page
     * i.
     */
    private int[] guideImages = {
            R.drawable.guide_1,
            R.drawable.guide_2,
            R.drawable.guide_3,
            R.drawable.guide_4,
            R.drawable.guide_5,
            R.drawable.guide_6,
    };
    private int[] guideTitles = {
            R.string.guide_01,
            R.string.guide_02,
            R.string.guide_03,
            R.string.guide_04,
            R.string.guide_05,
            R.string.guide_06,
    };

    /**
     * Seven ids for six pages; initIndicators shows only as many as there are images and leaves
     * the rest hidden.
     */
    private int[] indicatorIds = {
            R.id.indicator_0,
            R.id.indicator_1,
            R.id.indicator_2,
            R.id.indicator_3,
            R.id.indicator_4,
            R.id.indicator_5,
            R.id.indicator_6,
    };

    /**
     * Filled by initIndicators in page order, so index i matches pager position i in
     * onPageSelected.
     */
    private List<View> indicators = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        GuideAdapter adapter = new GuideAdapter(this, guideImages, guideTitles);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        skipButton = (TextView) findViewById(R.id.skip);

        skipButton.setText(R.string.str_skip);
        skipButton.setOnClickListener(this);

        initIndicators();
        sendScreenLog();
    }

    private void sendScreenLog() {
        sendScreenLogForGA("GuideActivity");
    }


    /**
     * Hides every indicator first, then shows and collects ids from the start until count reaches
     * guideImages.length. With six images, indicators 0 to 5 are shown and indicator_6 stays
     * hidden.
     */
    private void initIndicators() {
        for (int id : indicatorIds) {
            View v = findViewById(id);
            v.setVisibility(View.GONE);
        }

        int count = 0;
        for (int id : indicatorIds) {
            View v = findViewById(id);
            v.setVisibility(View.VISIBLE);
            indicators.add(v);

            count++;
            if (count >= guideImages.length) {
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every dot is redrawn on each selection, so only the one at the selected position shows
        // the selected drawable.
        for (int i = 0; i < indicators.size(); i++) {
            ImageView v = (ImageView) indicators.get(i);

            if (i == position) {
                v.setImageResource(R.drawable.indicator_accent_selected);
            }
            else {
                v.setImageResource(R.drawable.indicator_accent_unselected);
            }
        }

        // 마지막 항목이면,
        if (position == indicators.size() - 1) {
            // Skip을 Close로 변경함.
            skipButton.setText(R.string.str_close);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Only the skip button uses this listener, so any click ends the guide, whether the label
     * reads skip or close.
     */
    @Override
    public void onClick(View view) {
        // 그냥 종료함.
        finish();
    }



    // Pager Adapter
    public class GuideAdapter extends PagerAdapter {
        private Context context;
        private int[] images;
        private int[] titles;

        public GuideAdapter(Context context, int[] images, int[] titles) {
            this.context = context;
            this.images = images;
            this.titles = titles;
        }

        /**
         * The page count comes from images alone. A null array throws inside the try and yields
         * zero.
         */
        @Override
        public int getCount() {
            int ret = 0;
            try {
                ret = images.length;

                if (ret <= 0) {
                    ret = 0;
                }

            } catch (Exception e) {
                ret = 0;
            }
            return ret;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the inflated layout itself as the page key, so a reference
            // comparison identifies the page.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with attachToRoot false and added below, so destroyItem's removeView undoes
            // exactly this addView.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.guide_item, container, false);
            try {
                TextView tv = (TextView) layout.findViewById(R.id.title);
                ImageView img = (ImageView) layout.findViewById(R.id.image);

                int imgId = images[position];
                tv.setText(titles[position]);
                img.setImageResource(imgId);

                // If a lookup or an index fails, the empty catch skips this addView, yet the
                // layout is still returned as the page key.
                container.addView(layout);
            }
            catch (Exception e) {
            }

            return layout;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

}
