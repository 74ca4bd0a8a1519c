/*
 * Shows a swiped set of content list pages under a toolbar, and the toolbar title comes from the
 * hosting activity's search parameters. onCreate creates the pager adapter and reads the main
 * content and content type from the activity. onCreateView must run setupTitleBar before
 * setupPages, because the title bar sets tagSearch, and tagSearch decides whether only the video
 * page is added. Tabs are then built from the page titles, and the starting page is picked from
 * mainContent. Tabs and pages drive each other: a selected tab moves the pager, and a page change
 * selects the matching tab and activates only the current page through tryActivate.
 */
package app.content.browse;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zensatia.wenconv.R;
import com.google.android.material.tabs.TabLayout;
import com.zensatia.wenconv.activity.SearchParams;

import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentFragment extends BaseFragment implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener, View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private TextView titleView;
    private ViewGroup tabContainer;
    private View searchButton, backButton;
    /**
     * Set by setupTitleBar when the activity gives tags and no explicit title. When true, only the
     * video page is added and the tab strip is hidden.
     */
    private boolean tagSearch = false;
    /**
     * Names the page to open first ("dialog", "pattern", "verb" or "phrase"). Any other value, or
     * null, opens page 0.
     */
    private String mainContent;
    /**
     * Read from the activity. A value of 1 limits the pager to the video page, like a tag search.
     */
    private int contentType = 0;

    /**
     * Indices follow the setupPages order: 0 video, 1 script, 2 pattern, 3 verb, 4 phrase. Tag
     * searches and content type 1, which have only the video page, always stay on page 0. Moving
     * to another page triggers onPageSelected, which activates it. Page 0 is already current and
     * fires no callback, so it is activated directly here.
     */
    private void selectInitialTab() {
        if (!tagSearch && contentType != 1) {
            if ("dialog".equals(mainContent)) {
                viewPager.setCurrentItem(1);
                return;
            } else if ("pattern".equals(mainContent)) {
                viewPager.setCurrentItem(2);
                return;
            } else if ("verb".equals(mainContent)) {
                viewPager.setCurrentItem(3);
                return;
            } else if ("phrase".equals(mainContent)) {
                viewPager.setCurrentItem(4);
                return;
            }
        }
        tryActivate(pagerAdapter.getItem(0), true);
    }

    /**
     * Adds one tab per page in adapter order, so a tab's index always equals its page index. This
     * needs setupPages to have filled the adapter first. With a single page the whole tab
     * container is hidden.
     */
    private void setupTabs() {
        for (int index = 0; index < pagerAdapter.getCount(); index++) {
            String title = ((BaseFragment) pagerAdapter.getItem(index)).getTitle(getContext());
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        if (pagerAdapter.getCount() <= 1) {
            tabContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
        }
        tabLayout.setVisibility(View.VISIBLE);
        // The listener is added after the tabs exist, so the automatic selection of the first tab
        // added to an empty TabLayout never reaches onTabSelected.
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * If getTitleEx is non-empty, it is used as is. Otherwise the title is the keyword in the
     * accent color followed by the search_postfix string. Non-empty tags replace the keyword with
     * "#" plus the tags, so tags "travel" give an accent-colored "#travel" followed by the
     * postfix. If the host is not a SearchParams, the layout's title stays and tagSearch stays
     * false.
     */
    private void setupTitleBar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setTypeface(null, Typeface.NORMAL);
        searchButton = toolbar.findViewById(com.zensatia.wenconv.R.id.search);
        backButton = toolbar.findViewById(com.zensatia.wenconv.R.id.back_main);
        backButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        // adjust text margin
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // The 45 dp left inset is converted to pixels, so it keeps its size across screen
        // densities.
        lp.setMargins((int) AppUtils.convertDpToPixel(45.0F, getContext()), 0, 0, 0);
        if (getActivity() instanceof SearchParams) {
            Resources resources = getContext().getResources();
            SearchParams params = (SearchParams) getActivity();
            String text = params.getTitleEx();
            CharSequence title = text;
            if (StringUtils.isEmptyString(text)) {
                String tags = params.getTags();
                String keyword = params.getKeyword();
                if (!StringUtils.isEmptyString(tags)) {
                    keyword = "#" + tags;
                    tagSearch = true;
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                int color = resources.getColor(com.zensatia.wenconv.R.color.colorAccent);
                if (!StringUtils.isEmptyString(keyword)) {
                    ssb.append(keyword);
                    // The span covers only the keyword. SPAN_EXCLUSIVE_EXCLUSIVE keeps the postfix
                    // appended next from picking up the color.
                    ssb.setSpan(new ForegroundColorSpan(color), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ssb.append(resources.getString(com.zensatia.wenconv.R.string.search_postfix));
                title = ssb;
            }
            titleView.setText(title);
        }
    }

    /**
     * The order of additions fixes the page indices that selectInitialTab relies on. This must run
     * after setupTitleBar, because it reads tagSearch.
     */
    private void setupPages() {
        pagerAdapter.addFragment(VideoListFragment.newInstance(false));
        if (contentType != 1 && !tagSearch) {
            pagerAdapter.addFragment(ScriptBrowseFragment.newInstance(false));
            pagerAdapter.addFragment(ExpressionListFragment.newInstance("pattern", false));
            pagerAdapter.addFragment(ExpressionListFragment.newInstance("verb", false));
            pagerAdapter.addFragment(ExpressionListFragment.newInstance("phrase", false));
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    private void readActivityState() {
        // For a host that is not a SearchParams, mainContent stays null and contentType stays 0,
        // so all five pages are built and page 0 opens.
        if (!(getActivity() instanceof SearchParams)) return;
        SearchParams params = (SearchParams) getActivity();
        mainContent = params.getMainContent();
        contentType = params.getContentType();
    }

    public static ContentFragment newInstance(int columnCount) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == com.zensatia.wenconv.R.id.back_main) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int mColumnCount = getArguments().getInt("column-count");
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // This runs in onCreate, after attach, so getActivity already returns the host.
        readActivityState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(com.zensatia.wenconv.R.layout.fragment_content, container, false);
        toolbar = view.findViewById(com.zensatia.wenconv.R.id.toolbar);
        setupTitleBar();
        viewPager = (ViewPager) view.findViewById(com.zensatia.wenconv.R.id.viewpager);
        setupPages();
        tabLayout = (TabLayout) view.findViewById(com.zensatia.wenconv.R.id.tab);
        tabContainer = (ViewGroup) view.findViewById(com.zensatia.wenconv.R.id.tab_container);
        setupTabs();
        selectInitialTab();
        ViewGroup searchInfo = (ViewGroup) view.findViewById(com.zensatia.wenconv.R.id.search_info);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the tab strip in step with a swipe, then calls tryActivate on every page with true
     * only for the selected one. Position 2, for example, activates the pattern page and
     * deactivates the other four.
     */
    @Override
    public void onPageSelected(int position) {
        // setupPages registers this listener before onCreateView assigns tabLayout, so a callback
        // in that window finds it null.
        if (tabLayout != null)
            tabLayout.getTabAt(position).select();
        for (int index = 0; index < pagerAdapter.getCount(); index++) {
            tryActivate(pagerAdapter.getItem(index), index == position);
        }
    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        // Moving the pager here makes it report the change through onPageSelected, which activates
        // the page.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {

    }

    /**
     * Keeps the page fragments in the order they were added, so a position is both the page index
     * and the tab index.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<Fragment>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pages are added only before setAdapter, and no notifyDataSetChanged follows an addition.
         */
        public void addFragment(final Fragment fragment){
            fragments.add(fragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position){
            return fragments.get(position);
        }
    }

}
