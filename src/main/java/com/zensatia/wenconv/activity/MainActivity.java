package com.zensatia.wenconv.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zensatia.lib.rest.spec.Expression;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.service.ResultCallback;
import com.zensatia.wenconv.service.TodayExpressionTask;

import api.error.ApiResult;
import api.error.ApiStatus;
import app.content.browse.BaseFragment;
import app.content.browse.ExpressionListFragment;
import app.content.browse.ScriptBrowseFragment;
import app.content.browse.SearchFragment;
import app.content.browse.SettingsFragment;
import app.content.browse.VideoListFragment;
import app.content.browse.items.ContentItems;
import app.util.DateUtils;

import java.util.Calendar;

/**
 * Main screen. The bar at the bottom switches between home (SearchFragment), favourites (the
 * list fragments in fav mode, one per tab) and my (SettingsFragment).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener,
        SearchFragment.SearchListener,
        SettingsFragment.OnFragmentInteractionListener,
        VideoListFragment.OnListFragmentInteractionListener,
        ScriptBrowseFragment.OnListInteractionListener,
        ExpressionListFragment.OnListInteractionListener {

    private static final int FAV_PAGE_COUNT = 5;

    private View navigationView;
    private TextView homeTab;
    private TextView favTab;
    private TextView myTab;
    private View selectedTab;
    private TabLayout favTabs;
    private BaseFragment currentFragment;
    private TodayExpressionTask todayTask;

    /**
     * Favourite pages in the order of the result screen: video, script, pattern, verb, phrase.
     */
    private BaseFragment newFavFragment(int index) {
        switch (index) {
            case 0:
                return VideoListFragment.newInstance(true);
            case 1:
                return ScriptBrowseFragment.newInstance(true);
            case 2:
                return ExpressionListFragment.newInstance("pattern", true);
            case 3:
                return ExpressionListFragment.newInstance("verb", true);
            default:
                return ExpressionListFragment.newInstance("phrase", true);
        }
    }

    private void showFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .commit();
        // The list fragments load on their first activation, which runs once they start.
        fragment.activate(true);
        currentFragment = fragment;
    }

    private void selectTab(View tab) {
        if (tab == selectedTab) {
            return;
        }
        selectedTab = tab;
        for (TextView v : new TextView[]{homeTab, favTab, myTab}) {
            v.setTextColor(getResources().getColor(v == tab ? R.color.colorAccent : R.color.black));
        }
        favTabs.setVisibility(tab == favTab ? View.VISIBLE : View.GONE);
        if (tab == homeTab) {
            showFragment(SearchFragment.newInstance(1));
        } else if (tab == favTab) {
            showFragment(newFavFragment(favTabs.getSelectedTabPosition()));
        } else {
            showFragment(SettingsFragment.newInstance(null, null));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigationView = findViewById(R.id.main_nav);
        homeTab = (TextView) findViewById(R.id.nav_home);
        favTab = (TextView) findViewById(R.id.nav_fav);
        myTab = (TextView) findViewById(R.id.nav_my);
        homeTab.setOnClickListener(this);
        favTab.setOnClickListener(this);
        myTab.setOnClickListener(this);

        favTabs = (TabLayout) findViewById(R.id.fav_tabs);
        for (int index = 0; index < FAV_PAGE_COUNT; index++) {
            favTabs.addTab(favTabs.newTab().setText(newFavFragment(index).getTitle(this)));
        }
        favTabs.addOnTabSelectedListener(this);

        initBilling();
        initAdManager();
        // The free trial runs from the first visit; later visits keep the stored start.
        PrefSettings.updateFirstAccessTime(this, false, 0);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sendScreenLogForGA("MainActivity");

        selectTab(homeTab);

        // The first visit walks through the main guide, which ends with the language choice.
        // Today's expression follows it.
        boolean guideShown = getDialogManager().showMainGuidePopup(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                doShowTodayExpr(true);
            }
        });
        if (!guideShown) {
            doShowTodayExpr(true);
        }
    }

    @Override
    protected void onDestroy() {
        if (todayTask != null) {
            todayTask.cancel(true);
            todayTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The shown page handles Back first, e.g. the home page leaves its search mode.
        if (currentFragment != null && currentFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        selectTab(v);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showFragment(newFavFragment(tab.getPosition()));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * The home page hides the bar while its search field has focus.
     */
    public void showNavigationView(boolean show) {
        navigationView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches today's expression and shows it in a popup. The automatic showing at start follows
     * the today's-English setting and stays quiet on failure; a request from the settings always
     * shows, with progress and errors.
     */
    public void doShowTodayExpr(final boolean auto) {
        if (auto && !PrefSettings.TODAY_ENGLISH) {
            return;
        }
        if (todayTask != null) {
            return;
        }
        if (!auto) {
            showProgress();
        }
        todayTask = new TodayExpressionTask(PrefSettings.getLocale(this), DateUtils.format(Calendar.getInstance()),
                new ResultCallback<Expression>() {
                    @Override
                    public void onResult(Expression result, ApiResult status) {
                        todayTask = null;
                        hideProgressDialog();
                        if (isFinishing()) {
                            return;
                        }
                        if (status.getStatus() == ApiStatus.OK && result != null) {
                            getDialogManager().showTodayExprPopup(MainActivity.this, result, null);
                        } else if (!auto) {
                            getDialogManager().showError(MainActivity.this, status.getMessage());
                        }
                    }

                    @Override
                    public void onMultiLoginError(Exception e) {
                        todayTask = null;
                        showMultiLoginErrorPopup();
                    }
                });
        todayTask.execute();
    }

    @Override
    public void onListFragmentInteraction(ContentItems.ContentItem item) {
        // The pages hand no plain items to the host.
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // The settings page sends nothing to the host.
    }
}
