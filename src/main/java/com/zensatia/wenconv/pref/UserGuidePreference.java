/*
 * Shows a preference row that holds a pager of four titled guide pages, which can be swiped in
 * either direction, with dot indicators marking the selected page. onBindViewHolder builds the
 * titles and a GuideAdapter. A page click goes through the adapter to the preference's onClick,
 * then to the listener set with setItemClickListener, with the page's index. The adapter reports a
 * near-endless count and maps each position onto the title list by remainder, and the pager starts
 * at a multiple of the list size so the first title shows first.
 */
package com.zensatia.wenconv.pref;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zensatia.wenconv.R;

import java.util.ArrayList;
import java.util.List;

public class UserGuidePreference extends Preference implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private GuideAdapter adapter;
    /**
     * Indicators shown for the current titles, in page order; onPageSelected needs this list to be
     * non-empty.
     */
    private List<ImageView> indicators = new ArrayList<>();
    /**
     * The layout has five indicator views; only as many as there are titles are shown.
     */
    private int indicatorIds[] = {R.id.intro_indicator_0, R.id.intro_indicator_1, R.id.intro_indicator_2, R.id.intro_indicator_3, R.id.intro_indicator_4};
    /**
     * Receives the page index taken from the clicked view's tag; the parent argument is null.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public UserGuidePreference(Context context) {
        super(context);
    }

    public UserGuidePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserGuidePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UserGuidePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        Resources res = getContext().getResources();
        View root = holder.itemView;
        List<String> items = new ArrayList<>();
        items.add(res.getString(R.string.str_pref_today_english));
        items.add(res.getString(R.string.str_pref_user_guide));
        items.add(res.getString(R.string.str_pref_intro));
        items.add(res.getString(R.string.str_pref_contact));

        // The preference itself is the adapter's click target, so page clicks reach onClick below.
        adapter = new GuideAdapter(getContext(), items, this);
        adapter.setOnItemClickListener(this);
        pager = (ViewPager) root.findViewById(R.id.list);
        pager.setAdapter(adapter);
        // Starting at 4 × 1000 = 4000 puts the pager far from position 0, so it can be swiped
        // backwards, and 4000 % 4 = 0 shows the first title.
        int offset = items.size() * 1000;
        pager.setCurrentItem(offset);
        pager.addOnPageChangeListener(this);

        // Cleared on each bind, so indicators from an earlier bind are not counted twice.
        this.indicators.clear();
        int i = 0;
        for (int id : indicatorIds) {
            // Each of the five is hidden first; only those with an index below the title count are
            // shown and kept, giving four dots for four titles.
            ImageView indicator = (ImageView) root.findViewById(indicatorIds[i]);
            indicator.setVisibility(View.GONE);
            if (i < items.size()) {
                indicator.setVisibility(View.VISIBLE);
                indicators.add(indicator);
            }
            i++;
        }

    }

    @Override
    public void onClick(View v) {
        // The tag is the remainder index set in instantiateItem, 0 to 3 here.
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int idx = (Integer) tag;
            if (itemClickListener != null)
                itemClickListener.onItemClick(null, v, idx, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Maps the large pager position to its dot; for example, position 4001 gives 4001 % 4 = 1,
        // the second dot.
        int index = position % indicators.size();
        for (int i = 0; i < indicators.size(); i++) {
            ImageView iv = indicators.get(i);
            iv.setImageResource(i == index ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * guide viewpager adapter
     */
    public class GuideAdapter extends PagerAdapter implements View.OnClickListener {
        private View.OnClickListener clk;
        private Context context;
        private List<String> items = new ArrayList<String>();

        public GuideAdapter(Context context, List<String> dataset, View.OnClickListener clk) {
            this.context = context;
            this.items = dataset;
            this.clk = clk;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            try {
                // Integer.MAX_VALUE pages let the pager scroll as if endless; an empty list gives
                // no pages.
                return items.size() <= 0 ? 0 : (Integer.MAX_VALUE);
            } catch (Exception e) {
            }
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (items.size() <= 0)
                return null;

            // Uses the same remainder mapping as instantiateItem, so titles repeat every
            // items.size() pages.
            position = position % items.size();
            return items.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(context).
                    inflate(R.layout.pref_user_guide_item, container, false);

            // Reduces the position so each page shows the title at position mod size and is tagged
            // with that index for onClick.
            position = position % items.size();
            bindTitle(view, items.get(position));
            // The whole page is the click target, forwarded through this adapter's onClick to clk.
            view.setClickable(true);
            view.setOnClickListener(this);
            view.setTag(position);
            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated views themselves, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void onClick(View view) {
            if (clk != null) {
                clk.onClick(view);
            }
        }

        public void setOnItemClickListener(View.OnClickListener listener) {
            clk = listener;
        }

        private void bindTitle(ViewGroup viewGrp, String title) {
            TextView title_label = (TextView) viewGrp.findViewById(R.id.guide_title);
            if (title_label != null)
                title_label.setText(title);
        }
    }

    /**
     * set item click listener
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
