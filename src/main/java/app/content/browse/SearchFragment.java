/*
 * Runs a home screen that lists server-loaded sections with pull to refresh, and a toolbar that
 * switches into a search mode. onActivityCreated registers for reward callbacks and loads sections
 * through HomeSectionsTask into HomeSectionAdapter. The search button enters search mode, which
 * fetches popular keywords and tags through SearchSourceTask and shows them with the saved
 * history. Focus changes on the edit field show or hide that panel, the soft keyboard and the main
 * navigation. Queries, tags, categories and sections each open SearchResultActivity with intent
 * extras. A content item opens PlayerActivity, either at once or, when ContentAccess gates it,
 * only after a rewarded ad closes. Lifecycle order matters: onAttach requires the host to
 * implement SearchListener, and onCreateView must assign toolbar and searchInfo before bindViews.
 */
package app.content.browse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zensatia.lib.rest.spec.Category;
import com.zensatia.lib.rest.spec.Content;
import com.zensatia.lib.rest.spec.HomeSection;
import com.zensatia.lib.rest.spec.SearchSource;
import com.zensatia.lib.view.ClearEditText;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.activity.BaseActivity;
import com.zensatia.wenconv.activity.MainActivity;
import com.zensatia.wenconv.activity.PlayerActivity;
import com.zensatia.wenconv.activity.SearchResultActivity;
import com.zensatia.wenconv.service.HomeSectionsTask;
import com.zensatia.wenconv.service.ResultCallback;
import com.zensatia.wenconv.service.SearchSourceTask;
import com.zensatia.wenconv.pref.PrefSettings;

import ads.manager.AdManager;
import api.error.ApiResult;
import api.error.ApiStatus;
import app.access.ContentAccess;
import app.access.HomeSectionAdapter;
import app.access.ItemListAdapter;
import app.access.OnItemClickListener;
import app.content.browse.items.ContentItems;
import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

public class SearchFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnItemClickListener, AdManager.RewardListener {
    /**
     * Taken from the arguments. A value of 1 or less gives a single-column list, and anything
     * larger gives a grid with that many columns.
     */
    private int mColumnCount = 1;
    private ViewGroup searchInfo, resultsContainer;
    private Toolbar toolbar;

    private SearchListener mListener;
    private ClearEditText searchEdit;
    private ViewGroup titleContainer;
    private ViewGroup inputContainer;
    private TextView titleView;
    private View backButton, searchButton;
    private ViewGroup searchInfoContainer;
    private View voiceButton;
    private TagGroup popularKeywordTags, popularTags, historyTags;
    private View popularKeywordsContainer, popularTagsContainer, historyContainer;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Each task field is non-null only while its request is in flight. It is cleared in its
     * callback or by its cancel method.
     */
    private HomeSectionsTask sectionTask;
    private SearchSourceTask keywordTask;
    private HomeSectionAdapter adapter;
    private View topShadow;
    private View progressView;
    /**
     * Holds the player intent while ContentAccess shows its gate. onClosed starts it only if
     * onRewarded has set rewarded since onItemClick stored it.
     */
    private Intent pendingIntent;
    private boolean rewarded = false;
    /**
     * All toolbar lookups go through the toolbar field, so setupToolbar's toolbar must already be
     * assigned.
     */
    private void bindViews(View view) {
        titleContainer = (ViewGroup) toolbar.findViewById(R.id.title_container);
        inputContainer = (ViewGroup) toolbar.findViewById(R.id.input_container);
        searchButton = toolbar.findViewById(R.id.search);
        backButton = toolbar.findViewById(R.id.back);
        searchEdit = (ClearEditText) toolbar.findViewById(R.id.edit);
        searchEdit.setCancelDrawableResource(R.drawable.btn_close);
        voiceButton = toolbar.findViewById(R.id.search_voice_btn);

        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);

        searchEdit.setFocusable(true);
        // Losing focus leaves search mode, hides the suggestion panel and keyboard, and shows the
        // MainActivity navigation again. Gaining focus reverses all three. Other hosts only get
        // the panel and keyboard changes.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    exitSearchMode();
                    searchInfo.setVisibility(View.GONE);
                    toggleSoftInput(searchEdit, false);
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).showNavigationView(true);
                    }
                }
                else {
                    searchInfo.setVisibility(View.VISIBLE);
                    toggleSoftInput(searchEdit, true);
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).showNavigationView(false);
                    }
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // IME_NULL is the action id sent for the Enter key of a hardware keyboard, so
                // Enter also searches. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL) {

                    startSearch(searchEdit.getText().toString(), false);
                    return true;
                }
                return false;
            }
        });
        historyTags = (TagGroup) view.findViewById(R.id.history_keywords);
        popularKeywordTags = (TagGroup) view.findViewById(R.id.popular_keywords);
        popularTags = (TagGroup) view.findViewById(R.id.popular_tags);
        historyContainer = view.findViewById(R.id.history_keywords_cont);
        popularKeywordsContainer = view.findViewById(R.id.popular_keywords_cont);
        popularTagsContainer = view.findViewById(R.id.popular_tags_cont);
        // History and popular keywords run as plain-text queries. Popular tags go through openTag
        // instead, which searches by tag.
        historyTags.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(final String tag) {
                applyKeyword(tag);
            }
        });
        popularKeywordTags.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(final String tag) {
                applyKeyword(tag);
            }
        });
        popularTags.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(final String tag) {
                openTag(tag);
            }
        });
        progressView = view.findViewById(R.id.progress);
        resultsContainer = (ViewGroup) view.findViewById(R.id.searchinfo_container);
    }

    /**
     * Only non-empty section fields are passed. CONTENT_TYPE is always 1.
     */
    private void openSection(HomeSection section) {
        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        if (!StringUtils.isEmptyString(section.tags))
            intent.putExtra("TAGS", section.tags);
        if (!StringUtils.isEmptyString(section.title))
            intent.putExtra("TITLE", section.title);
        if (!StringUtils.isEmptyString(section.order))
            intent.putExtra("ORDER_BY", section.order);
        intent.putExtra("CONTENT_TYPE", 1);

        startActivity(intent);
    }

    private void applyKeyword(final String keyword) {
        searchEdit.setText(keyword);
        startSearch(keyword, false);
    }

    /**
     * A tag search sends TAGS and is not saved. A text search sends QUERY and is added to the
     * recent keywords, which showHistoryKeywords reads on the next search-mode entry.
     */
    private void startSearch(final String keyword, boolean isTag) {
        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        if (isTag)
            intent.putExtra("TAGS", keyword);
        else {
            intent.putExtra("QUERY", keyword);
            PrefSettings.addRecentKeywords(getActivity(), keyword);
        }
        startActivity(intent);
    }

    /**
     * A null list becomes an empty one, so the tag group is cleared and its container hidden. One
     * or more keywords make the container visible.
     */
    private void showPopularKeywords(List<String> keywords) {
        if (keywords == null)
            keywords = new ArrayList<String>();
        popularKeywordTags.setTags(keywords);
        popularKeywordsContainer.setVisibility(keywords != null && keywords.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Tags of one character or fewer are ignored. Otherwise the first character is dropped, so
     * "xabc" searches the tag "abc".
     */
    private void openTag(String tag) {
        if (tag.length() <= 1) return;
        startSearch(tag.substring(1), true);
    }

    private void showPopularTags(final List<String> tags) {
        List<String> tagList = tags;
        if (tagList == null)
            tagList = new ArrayList<String>();
        popularTags.setTags(tagList);
        popularTagsContainer.setVisibility(tagList != null && tagList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * With an empty category, SearchResultActivity still opens but gets no extras.
     */
    private void openCategory(final String category) {
        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        if (!StringUtils.isEmptyString(category)) {
            intent.putExtra("CATEGORY", category);
            intent.putExtra("TITLE", category);
            intent.putExtra("CONTENT_TYPE", 1);
        }
        startActivity(intent);
    }

    private void showHistoryKeywords(List<String> keywords) {
        if (keywords == null)
            keywords = new ArrayList<String>();
        historyTags.setTags(keywords);
        historyContainer.setVisibility(keywords != null && keywords.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces all adapter data and redraws every row.
     */
    private void showSections(final List<HomeSection> sections) {
        adapter.setData(sections);
        adapter.notifyDataSetChanged();
    }

    /**
     * The progress view is hidden only when a running task was actually cancelled.
     */
    private void cancelSectionLoad() {
        if (sectionTask != null) {
            sectionTask.cancel(true);
            sectionTask = null;
            hideProgress();
        }
    }

    /**
     * Called before each new keyword load, when leaving search mode and at destroy, so at most one
     * keyword request is live.
     */
    private void cancelKeywordLoad() {
        if (keywordTask != null) {
            keywordTask.cancel(true);
            keywordTask = null;
        }
    }

    /**
     * Cancels any earlier request first, so only one section load runs. An empty language filter
     * is sent as null.
     */
    private void loadSections() {
        cancelSectionLoad();
        String lang = PrefSettings.getTransOnlyLangFilterStr(getContext());
        if (AppUtils.isEmptyString(lang)) lang = null;
        sectionTask = new HomeSectionsTask(PrefSettings.getLocale(getActivity()), lang, new ResultCallback<List<HomeSection>>() {
            @Override
            public void onResult(final List<HomeSection> value, final ApiResult result) {
                // Both the pull-to-refresh spinner and the progress view are stopped on success
                // and failure alike.
                swipeRefresh.setRefreshing(false);
                hideProgress();
                sectionTask = null;
                // On a non-OK status, the server message appears in an error dialog and the
                // current sections are kept.
                if (result.getStatus() != ApiStatus.OK)
                    showError(R.string.title_server_err_dialog, R.string.str_ok, result.getMessage());
                else {
                    showSections(value);
                }
            }

            @Override
            public void onMultiLoginError(Exception ex) {
                showMultiLoginErrorPopup();
            }
        });
        sectionTask.execute();
    }

    /**
     * The panels are emptied and the progress shown before the request, so keywords from an
     * earlier visit are not shown while loading. History is filled in the callback even when the
     * request fails. Popular lists stay empty on failure. notifyModeChange(MODE_SEARCH) marks
     * entering and MODE_NORMAL marks leaving.
     */
    private void enterSearchMode() {
        inputContainer.setVisibility(View.VISIBLE);
        titleContainer.setVisibility(View.GONE);
        searchEdit.requestFocus();
        showPopularKeywords(null);
        showHistoryKeywords(null);
        showPopularTags(null);
        cancelKeywordLoad();
        progressView.setVisibility(View.VISIBLE);
        resultsContainer.setVisibility(View.INVISIBLE);
        keywordTask = new SearchSourceTask(PrefSettings.getLocale(getContext()), new ResultCallback<SearchSource>() {
            @Override
            public void onResult(final SearchSource value, final ApiResult result) {
                if (result.getStatus() == ApiStatus.OK) {
                    List<String> recList = value.getKeywordList();
                    List<String> tagList = value.getTagList();
                    showPopularKeywords(recList);
                    showPopularTags(tagList);
                }
                keywordTask = null;
                showHistoryKeywords(PrefSettings.getRecentKeywords(getActivity()));
                progressView.setVisibility(View.GONE);
                resultsContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMultiLoginError(Exception ex) {
                showMultiLoginErrorPopup();
            }
        });
        keywordTask.execute();
        notifyModeChange(MODE_SEARCH);
    }

    /**
     * Cancels the keyword request so its callback cannot show the panel again after leaving.
     * Clearing the text also drops any half-typed query.
     */
    private void exitSearchMode() {
        cancelKeywordLoad();
        inputContainer.setVisibility(View.GONE);
        titleContainer.setVisibility(View.VISIBLE);
        searchEdit.setText("");
        notifyModeChange(MODE_NORMAL);
    }

    /**
     * Makes this toolbar the activity's action bar and shows the app name, which stays until
     * search mode hides the title container.
     */
    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(R.string.app_name);
    }

    /**
     * Shows the progress view, which the loadSections callback hides.
     */
    private void reloadContent() {
        showProgress();
        loadSections();
    }

    public static SearchFragment newInstance(int columnCount) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Assumes a BaseActivity host. The reward listener added here is removed in onDestroy.
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AdManager adm = ((BaseActivity) getActivity()).getAdm();
        if (adm != null)
            adm.addRewordListener(this);
        reloadContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the speech recognizer launch in onClick.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);
                // Only the first recognition result is used, as a plain-text query.
                String keyword = result.get(0);
                if (!StringUtils.isEmptyString(keyword)) {
                    searchEdit.setText(keyword);
                    startSearch(keyword, false);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is passed to ItemListAdapter in onCreateView, so a host without SearchListener
        // is rejected right at attach.
        if (context instanceof SearchListener) {
            mListener = (SearchListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the input field shows, Back only leaves search mode and is consumed. Otherwise
        // false lets the caller handle it.
        if (inputContainer.getVisibility() == View.VISIBLE) {
            exitSearchMode();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.search) {
            enterSearchMode();
        } else
        if (v.getId() == R.id.back) {
            exitSearchMode();
        } else
        if (v.getId() == R.id.search_voice_btn) { // launch voice input
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            try {
                startActivityForResult(i, 1);
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "Oops! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Any other clicked view, including ones from the adapter's more-click listener, opens
            // a section only if its tag is a HomeSection. Other tags do nothing.
            Object tag = v.getTag();
            if (tag instanceof HomeSection) {
                openSection((HomeSection) tag);
            }
        }
    }

    @Override
    public void onClosed(final Object reward) {
        // Opens the player only if a reward arrived before the ad closed, and records the access
        // time for the content id first. pendingIntent is cleared in every case, so a later close
        // cannot replay it.
        if (rewarded && pendingIntent != null) {
            String cid = pendingIntent.getStringExtra("CONTENT_ID");
            if (!StringUtils.isEmptyString(cid))
                PrefSettings.updateAccessTime(getActivity(), cid);
            startActivity(pendingIntent);
        }
        pendingIntent = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_list, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        topShadow = view.findViewById(R.id.top_shadow);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Set the adapter
        if (recyclerView instanceof RecyclerView) {
            Context context = recyclerView.getContext();
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            recyclerView.setAdapter(new ItemListAdapter(ContentItems.ITEMS, mListener));
            // The section adapter starts with null data until loadSections delivers the sections.
            adapter = new HomeSectionAdapter(getContext(), null);
            recyclerView.setAdapter(adapter);
            adapter.setOnMoreClickListener(this);
            adapter.setOnItemClickListener(this);

            topShadow.setVisibility(View.INVISIBLE);
            // The top shadow shows only when the list is scrolled away from the top. An offset of
            // 0 hides it, and an offset of 120 shows it.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int yOffset = recyclerView.computeVerticalScrollOffset();
                    if (yOffset == 0) {
                        topShadow.setVisibility(View.INVISIBLE);
                    }
                    else if (yOffset > 0 && topShadow.getVisibility() == View.INVISIBLE){
                        topShadow.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Both must be assigned here before bindViews: it reads the toolbar for its lookups, and
        // its focus listener uses searchInfo.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        searchInfo = (ViewGroup) view.findViewById(R.id.search_info);
        setupToolbar();
        bindViews(view);
        return view;
    }

    /**
     * Cancels both requests so no callback touches views or the adapter after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        AdManager adm = ((BaseActivity) getActivity()).getAdm();
        if (adm != null)
            adm.removeRewordListener(this);
        cancelSectionLoad();
        cancelKeywordLoad();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * For Content, a true result from ContentAccess.openContent means access is gated. The player
     * intent is then stored, and rewarded is reset so an earlier reward cannot release it. A false
     * result opens the player at once. Category items and plain strings both open a category by
     * title.
     */
    @Override
    public void onItemClick(View view, int position, Object dataItem) {
        if (dataItem instanceof Content) {
            BaseActivity activity = (BaseActivity) getActivity();
            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            Content item = dataItem != null ? (Content) dataItem : null;
            if (item != null) {
                intent.putExtra("CONTENT_ID", item.id);
                if (ContentAccess.openContent(activity, getDialogManager(), item.id, item.isFree())) {
                    rewarded = false;
                    pendingIntent = intent;
                }
                else {
                    startActivity(intent);
                }
            }
        } else
        if (dataItem instanceof Category) {
            openCategory(((Category) dataItem).title);
        } else
        if (dataItem instanceof String) {
            openCategory((String) dataItem);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner and progress view are stopped at once, and the reload then runs without any
        // indicator until its callback.
        swipeRefresh.setRefreshing(false);
        hideProgress();
        loadSections();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row each time the fragment resumes.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onRewarded(Object reward) {
        // Only records the reward. The deferred intent is started later, in onClosed.
        rewarded = true;
    }

    /**
     * The host activity must implement this. onAttach throws otherwise.
     */
    public interface SearchListener {
        void onListFragmentInteraction(ContentItems.ContentItem item);
    }
}
