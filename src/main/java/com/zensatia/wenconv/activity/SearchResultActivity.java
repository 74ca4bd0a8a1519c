package com.zensatia.wenconv.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.zensatia.wenconv.R;
import com.zensatia.wenconv.pref.PrefSettings;

import app.content.browse.ContentFragment;
import app.content.browse.ExpressionListFragment;
import app.content.browse.ScriptBrowseFragment;
import app.content.browse.VideoListFragment;
import app.content.browse.items.ContentItems;

/**
 * Result screen of a search, a tag, a home section or a category. ContentFragment shows the
 * pages; the conditions come from the extras TAGS, TITLE, ORDER_BY, CONTENT_TYPE, QUERY and
 * CATEGORY.
 */
public class SearchResultActivity extends BaseActivity implements SearchParams,
        VideoListFragment.OnListFragmentInteractionListener,
        ScriptBrowseFragment.OnListInteractionListener,
        ExpressionListFragment.OnListInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        initBilling();
        initAdManager();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sendScreenLogForGA("SearchResultActivity");

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.result_content, ContentFragment.newInstance(1))
                    .commit();
        }
    }

    @Override
    public String getTitleEx() {
        return getIntent().getStringExtra("TITLE");
    }

    @Override
    public String getTags() {
        return getIntent().getStringExtra("TAGS");
    }

    @Override
    public String getKeyword() {
        return getIntent().getStringExtra("QUERY");
    }

    @Override
    public String getMainContent() {
        return getIntent().getStringExtra("MAIN_CONTENT");
    }

    @Override
    public int getContentType() {
        return getIntent().getIntExtra("CONTENT_TYPE", 0);
    }

    /**
     * Without ORDER_BY the lists start with the latest first, as their order labels show.
     */
    @Override
    public String getOrderBy() {
        String orderBy = getIntent().getStringExtra("ORDER_BY");
        return orderBy != null ? orderBy : "latest";
    }

    /**
     * The video list starts with its "all languages" filter.
     */
    @Override
    public String getLangs() {
        return PrefSettings.getAllLangFilterStr(this);
    }

    @Override
    public int getPrice() {
        return 0;
    }

    @Override
    public String getCategory() {
        return getIntent().getStringExtra("CATEGORY");
    }

    @Override
    public void onListFragmentInteraction(ContentItems.ContentItem item) {
        // The result lists hand no plain items to the host.
    }
}
