/*
 * Shows a scrollable, filterable list of video content and opens the player when an entry is
 * tapped. Filters come from the host activity when it implements SearchParams, and also from four
 * popup menus (category, order, language, price). The popups write fields that getTagQuery,
 * getFreeFilter, langs and orderBy turn into a paged ContentPageTask request. Pages are fetched
 * REQUEST_SIZE rows at a time, either by pull-to-refresh or by the endless scroll listener, and
 * bindPage either replaces or extends the adapter. Favorite edits go through ContentFavoriteTask.
 * Content that needs a reward ad is held as pendingIntent until the ad manager reports a reward
 * and then a close.
 */
package app.content.browse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zensatia.lib.rest.spec.AdContent;
import com.zensatia.lib.rest.spec.Category;
import com.zensatia.lib.rest.spec.Content;
import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.FavRequest;
import com.zensatia.lib.rest.spec.Page;
import com.zensatia.lib.rest.spec.SubTitleSectionPair;
import com.zensatia.lib.view.EndlessScrollListener;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.activity.BaseActivity;
import com.zensatia.wenconv.activity.PlayerActivity;
import com.zensatia.wenconv.activity.QuickReturnHeaderBehavior;
import com.zensatia.wenconv.activity.SearchParams;
import com.zensatia.wenconv.activity.SearchResultActivity;
import com.zensatia.wenconv.context.AppController;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.service.ContentFavoriteTask;
import com.zensatia.wenconv.service.ContentPageTask;
import com.zensatia.wenconv.service.ResultCallback;

import app.access.ContentAccess;
import app.access.ContentAdapter;
import app.access.FavoriteListener;
import app.access.OnItemClickListener;
import app.access.SubTitleAdapter;
import app.util.AppUtils;
import app.util.StringUtils;
import ads.manager.AdManager;
import api.error.ApiResult;
import api.error.ApiStatus;
import app.content.browse.items.ContentItems;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class VideoListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener, View.OnClickListener, FavoriteListener, AdManager.RewardListener {

    /**
     * Language choice from the language popup; updateLangFilter maps LANG_ALL and TRANS_ONLY to a
     * filter string from PrefSettings and stores it in langs.
     */
    enum LanguageFilter {
        LANG_ALL,
        TRANS_ONLY
    }

    /**
     * A value of 1 or less gives a LinearLayoutManager; anything larger gives a grid with that
     * many columns.
     */
    private int columnCount = 1;
    private ContentAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the request in flight so that cancelLoad can stop it. The result callback sets it back
     * to null.
     */
    private ContentPageTask loadTask;
    /**
     * Created in onCreateView; reload resets it so that paging starts again from page 0.
     */
    private EndlessScrollListener scrollListener;
    private boolean showAds = true;
    /**
     * Price filter code: 0 is all, 1 is free and 2 is paid. getFreeFilter turns it into the
     * request's free flag and updatePriceLabel into the button text.
     */
    private int price = 0;
    /**
     * Sort key sent to the server: "latest", "popular", "wordCount", "price" or "mylatest"; the
     * last one also suppresses the language filter in loadPage.
     */
    private String orderBy = "latest";
    /**
     * Tags supplied by the host activity. getTagQuery joins them with categoryTags.
     */
    private String tagsFilter;
    /**
     * Read from the "fav-mode" argument set by newInstance. It switches the adapter to favorite
     * mode and sends the locale list with each request.
     */
    private boolean favMode = false;
    /**
     * Set by favMode or by an activity order of "mylatest". When set, the filter bar is hidden and
     * the adapter is built with its last flag false.
     */
    private boolean myLatestOnly = false;

    /**
     * Tags of the selected category, copied from the category by updateCategoryLabel; null when no
     * category is selected.
     */
    private String categoryTags;
    private String keyword;
    /**
     * Category title from the host activity, kept until onCreateView can apply it, because
     * applying it updates the category button, which does not exist before the view is inflated.
     */
    private String pendingCategory;

    /**
     * Marks that the first load has run. Until then, loading waits for onActivated rather than
     * running on view creation.
     */
    private boolean loaded=false;

    /**
     * Player intent held back while ContentAccess shows its dialogs; onClosed starts it only if a
     * reward was earned in between.
     */
    private Intent pendingIntent;
    /**
     * Reset to false when an intent is parked and set by onRewarded. onClosed reads it to decide
     * whether to launch.
     */
    private boolean rewarded=false;
    /**
     * Shown by bindPage only when the first page comes back null or empty.
     */
    private View noDataView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VideoListFragment() {
    }

    /**
     * Runs the first load once, the first time BaseFragment activates this fragment; later
     * activations keep the list already shown.
     */
    @Override
    protected void onActivated() {
        super.onActivated();

        if (loaded == false) {
            refreshList();
            loaded = true;
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.title_video);
    }

    /**
     * Label updates need the buttons found in onCreateView, so they run here. A refresh here only
     * happens when an earlier activation already loaded data, as when the view is rebuilt. The
     * reward listener added here is removed in onDestroy.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateCategoryLabel();
        updatePriceLabel();
        updateOrderLabel();
        updateLangLabel();

        if (loaded) {
            refreshList();
        }

        // The cast requires the host to be a BaseActivity; without an ad manager, reward callbacks
        // never arrive.
        AdManager adm = ((BaseActivity)getActivity()).getAdm();
        if (adm != null) {
            adm.addRewordListener(this);
        }

    }

    /**
     * Fails fast with a RuntimeException when the host does not implement
     * OnListFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnListFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Each filter group flips its button's checked state and passes the new state on. Checked
     * opens that group's popup, and unchecked dismisses the open one. A tag view carries its tag
     * id as the view tag, which opens a search for that tag.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.category_group) {
            boolean checked = categoryButton.isChecked();
            categoryButton.setChecked(!checked);
            toggleCategoryMenu(view, !checked);
        } else if (view.getId() == R.id.order_group) {
            boolean checked = orderButton.isChecked();
            orderButton.setChecked(!checked);
            toggleOrderMenu(view, !checked);
        } else if (view.getId() == R.id.lang_group) {
            boolean checked = langButton.isChecked();
            langButton.setChecked(!checked);
            toggleLangMenu(view, !checked);
        } else if (view.getId() == R.id.price_group) {
            boolean checked = priceButton.isChecked();
            priceButton.setChecked(!checked);
            togglePriceMenu(view, !checked);
        } else if (view.getId() == R.id.tag_container) {
            String tagId = (String)view.getTag();

            Intent searchIntent = new Intent(getActivity(), SearchResultActivity.class);
            searchIntent.putExtra("TAGS", tagId);

            startActivity(searchIntent);
        }


    }

    /**
     * Called by the ad manager when the ad closes. The parked intent is started only if onRewarded
     * fired first, and the access time is recorded only when the intent carries a non-empty
     * content id.
     */
    @Override
    public void onClosed(Object reward) {
        if (rewarded) {
            if (pendingIntent != null) {
                String id = pendingIntent.getStringExtra("CONTENT_ID");
                if (!StringUtils.isEmptyString(id)) {
                    PrefSettings.updateAccessTime(getActivity(), id);
                }
                startActivity(pendingIntent);
            }
        }

        // Cleared in every case, so a later ad close cannot relaunch a stale intent.
        pendingIntent = null;
    }

    /**
     * Runs before onCreateView, so favMode and the activity's filters, including myLatestOnly from
     * a "mylatest" order, are set before the adapter and filter bar are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments()!=null) {
            favMode = getArguments().getBoolean("fav-mode");
        }

        readActivityParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_video_list, container, false);


        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);

        //favorite mode
        if (favMode) {
            myLatestOnly = true;
        }


        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Start and end offsets of the refresh spinner, given in dp and converted to pixels for
        // the screen density: 35 and 100 dp.
        int progressTop = (int)AppUtils.convertDpToPixel(35, getContext());
        int progressBottom = (int)AppUtils.convertDpToPixel(100, getContext());
        refreshLayout.setProgressViewOffset(true, progressTop, progressBottom);


        // A null list view fails this check, and the adapter and scroll listener are then not
        // created.
        if (recyclerView instanceof RecyclerView) {
            Context context = recyclerView.getContext();
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }

            //create content adapter to display contents.
            adapter = new ContentAdapter(getContext(), null, ContentAdapter.DisplayMode.DISPLAY_LIST, !myLatestOnly);


            //purchased users get all contents unlocked and no ads
            SessionState state = SessionState.getInstance();
            // A purchased session unlocks every item in the adapter and turns off ad rows.
            if (state.isPurcahsed()) {
                adapter.setUnlockAll(true);
                showAds = false;
            }
            adapter.setFavListener(this);
            adapter.setOnTagClickListener(this);


            if (favMode) {
                adapter.setFavMode(favMode);
                showAds = false;
            }
            showAds = false;


            recyclerView.setAdapter(adapter);


            // Page numbers come from the listener and become an offset of page * REQUEST_SIZE in
            // loadPage.
            scrollListener = new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // If the list holds fewer than one full page, the server has no more rows, so
                    // no request is made. For example, 12 items against a REQUEST_SIZE of 20 stops
                    // paging.
                    if (totalItemsCount < REQUEST_SIZE) return;
                    loadPage(page, adapter.getItemCount());
                }

            };
            // Rows that are not content, so the listener can tell real items from the total: one
            // when ads are shown and one when myLatestOnly is false.
            int extraCount = showAds ? 1 : 0;
            extraCount += (myLatestOnly==false) ? 1:0;
            scrollListener.setExtraCount(extraCount);

            recyclerView.addOnScrollListener(scrollListener);

            adapter.setOnItemClickListener(this);
            adapter.setOnTagClickListener(this);

            // The quick-return header stays off until the first vertical scroll, so the filter bar
            // does not hide while the list is at rest.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (Math.abs(dy) > 0) {
                        setQuickReturnEnabled(true);
                    }
                    super.onScrolled(recyclerView, dx, dy);
                }

            });

        }

        // Must be found before setQuickReturnEnabled, which reads the behavior from this view's
        // CoordinatorLayout parameters.
        filterContainer = (ViewGroup) view.findViewById(R.id.filter_container);
        setQuickReturnEnabled(false);


        categoryButton = (CheckedTextView) view.findViewById(R.id.category_btn);

        orderButton = (CheckedTextView) view.findViewById(R.id.order_btn);
        langButton = (CheckedTextView) view.findViewById(R.id.lang_btn);


        categoryGroup = view.findViewById(R.id.category_group);
        categoryGroup.setOnClickListener(this);

        priceButton = (CheckedTextView) view.findViewById(R.id.price_btn);
        priceGroup = view.findViewById(R.id.price_group);
        priceGroup.setOnClickListener(this);
        // The price filter group is hidden. priceButton is still bound because updatePriceLabel
        // writes to it.
        priceGroup.setVisibility(View.GONE);

        orderGroup = view.findViewById(R.id.order_group);
        orderGroup.setOnClickListener(this);

        langGroup = view.findViewById(R.id.lang_group);
        langGroup.setOnClickListener(this);

        if (myLatestOnly) {
            filterContainer.setVisibility(View.GONE);
        }

        //category passed by the activity
        if (pendingCategory != null) {
            // Selecting the category by title sets its tags and label and triggers a refresh. It
            // is cleared afterwards so that a rebuilt view does not apply it again.
            onCategorySelected(pendingCategory);
            pendingCategory = null;
        }

        noDataView = view.findViewById(R.id.nodata);

        return view;
    }

    /**
     * Removes the reward listener added in onActivityCreated and cancels any page request still
     * running.
     */
    @Override
    public void onDestroy() {
        AdManager adm = ((BaseActivity)getActivity()).getAdm();
        if (adm != null) {
            adm.removeRewordListener(this);
        }

        cancelLoad();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Two sources lead here. A Content from a SubTitleAdapter changes one sub-favorite identified
     * by btnId. A Content from a ToggleButton changes the whole-item favorite, after a
     * confirmation when the toggle is checked.
     */
    @Override
    public void onFav(int btnId, boolean remove, Object data, Object source) {
        if ((data instanceof Content) && source instanceof SubTitleAdapter) {
            Content content = (Content) data;
            SubTitleAdapter subAdapter = (SubTitleAdapter) source;
            showProgress();
            updateFavorite(btnId, remove, content, subAdapter);
        } else if ((data instanceof Content) && (source instanceof ToggleButton)) {
            Content content = (Content)data;
            final ToggleButton toggle = (ToggleButton)source;

            onFavToggle(content, toggle);
        }
    }

    /**
     * Builds a player intent with the content id. For a subtitle section, the content comes from
     * the view's tag and INITIAL_POS carries the section id. When ContentAccess.openContent
     * returns true, the intent is parked for onClosed instead of being started.
     */
    @Override
    public void onItemClick(View view, int position, Object data) {

        BaseActivity activity = (BaseActivity)getActivity();

        Intent intent = new Intent(getActivity(), PlayerActivity.class);

        if (data instanceof Content) {
            Content content = (Content)data;
            intent.putExtra("CONTENT_ID", content.id);

            if (ContentAccess.openContent(activity, getDialogManager(), content.id, content.isFree())) {
                rewarded = false;
                pendingIntent = intent;
                return;
            }

        }else if (data instanceof SubTitleSectionPair) {
            SubTitleSectionPair pair = (SubTitleSectionPair) data;
            Content content = (Content)view.getTag();
            intent.putExtra("CONTENT_ID", content.id);
            intent.putExtra("INITIAL_POS", pair.getId());

            if (ContentAccess.openContent(activity, getDialogManager(), content.id, content.isFree())) {
                rewarded = false;
                pendingIntent = intent;
                return;
            }
        }


        // Reached when access needs no dialog, or when data is neither type, in which case the
        // player starts with no content id.
        startActivity(intent);

    }

    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * Redraws every row each time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRewarded(Object reward) {
        rewarded = true;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ContentItems.ContentItem item);
    }

    /**
     * The itemCount argument is not used to build the request. In favorite mode the saved locales,
     * plus en_US if it is missing, are joined with commas; for example ["ja_JP"] becomes
     * "ja_JP,en_US". The request asks for REQUEST_SIZE rows from offset page * REQUEST_SIZE, so
     * page 2 starts at row 40.
     */
    private void loadPage(int page, int itemCount) {
        String langStr = null;

        List<String> locales = null;
        if (favMode) {
            locales = new ArrayList<String>();
            locales.addAll(PrefSettings.getLocales(getActivity()));

            if (!locales.contains("en_US")) {
                locales.add("en_US");
            }
            langStr = TextUtils.join(",", locales);
        }

        String searchLangs = langs;

        // The "mylatest" order never sends a language filter.
        if ("mylatest".equals(orderBy)) {
            searchLangs = null;
        }

        loadTask = new ContentPageTask(PrefSettings.getLocale(getContext()), keyword,
                searchLangs,  getTagQuery(), getFreeFilter(),
                orderBy, null, page * REQUEST_SIZE, REQUEST_SIZE, favMode, langStr, new ResultCallback<Page<Content>>() {
            @Override
            public void onResult(Page<Content> data, ApiResult status) {

                // Every result, good or bad, stops the pull-to-refresh spinner and the progress
                // overlay and frees loadTask.
                refreshLayout.setRefreshing(false);
                hideProgress();

                loadTask = null;

                // On failure the server message is shown and the list keeps its current rows.
                if (status.getStatus() != ApiStatus.OK) {
                    String msg = status.getMessage();
                    showError(R.string.title_server_err_dialog, R.string.str_ok, msg);
                    return;
                }

                // Page 0 replaces the adapter data; any later page is appended.
                bindPage(data, page != 0 );

            }

            @Override
            public void onMultiLoginError(Exception error) {
                showMultiLoginErrorPopup();
            }
        });

        loadTask.execute();
    }

    /**
     * Works out the new sub-favorite id list from content.favInfo.args and sends it with a true
     * flag. Adding appends btnId if absent. Removing drops it only if present; for example [3, 7]
     * minus 7 sends [3], and a missing id sends nothing. Removing when no favInfo exists also
     * sends nothing. When no request is built, the progress overlay is hidden straight away.
     */
    private void updateFavorite(int btnId, boolean remove, Content content, SubTitleAdapter subAdapter) {
        FavRequest req = null;

        if ((content.favInfo != null) && (content.favInfo.args != null)) {
            if (!remove) {
                List<Integer> favIds = new ArrayList<>(content.favInfo.args);
                if (favIds == null) {
                    favIds = new ArrayList<>();
                }

                if (!favIds.contains(btnId)) {
                    favIds.add(btnId);
                }

                showProgress();
                req = new FavRequest(content.id, true, favIds);

            } else if (content.favInfo.args != null) {
                List<Integer> favIds = new ArrayList<>(content.favInfo.args);
                int index = favIds.indexOf(btnId);
                if (index >= 0) {
                    // Removes by position from indexOf, so the Integer value is not taken as an
                    // index.
                    favIds.remove(index);
                    showProgress();
                    req = new FavRequest(content.id, true, favIds);
                }
            }

        } else if (!remove) {
            List<Integer> favIds = new ArrayList<>();
            favIds.add(btnId);

            showProgress();

            req = new FavRequest(content.id, true, favIds);
        }

        if (req != null) {
            final boolean fav =  !remove;


            ResultCallback<ContentFavoriteInfo> callback = new ResultCallback<ContentFavoriteInfo>() {
                @Override
                public void onResult(ContentFavoriteInfo data, ApiResult status) {
                    hideProgress();

                    // A reply with max set means the favorite limit was reached. Nothing local is
                    // changed and only the limit popup is shown.
                    if (status.getStatus() == ApiStatus.OK) {

                        if (data.max) {
                            getDialogManager().showMaxFavErrorPopup(getActivity());
                            return;
                        }

                        // Stores the server's favorite info on the content and gives its id list
                        // to the sub-adapter, so both lists redraw from the server state.
                        content.favInfo = data;
                        subAdapter.setFavInfos(data.args);

                        subAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();

                        int id = fav ? R.string.str_fav_ok :R.string.str_unfav_ok ;
                        Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();


                    } else {
                        int id = fav ? R.string.str_fav_failed :R.string.str_unfav_failed ;
                        Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onMultiLoginError(Exception error) {
                    showMultiLoginErrorPopup();
                }
            };
            ContentFavoriteTask task = new ContentFavoriteTask(req, callback);

            task.execute();
        } else {
            hideProgress();
        }
    }

    /**
     * A checked toggle confirms before removing, since that clears all sub-favorites. Only the
     * positive button proceeds. An unchecked toggle goes straight to the request.
     */
    private void onFavToggle(Content content , final ToggleButton toggle) {
        boolean checked = toggle.isChecked();
        if (checked) {
            getDialogManager().confirm(getActivity(), R.string.str_popup_remove_all_subfav, -1, R.string.str_ok, R.string.str_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                removeFavorite(content, toggle);
                            }
                        }
                    }, null);
        } else {
            removeFavorite(content, toggle);
        }
    }

    /**
     * Sends the inverse of the toggle's current state as the favorite flag with no id list. On
     * success the toggle takes that state, the content's favInfo is replaced, and the content is
     * removed from the adapter; removeData returns a negative position when it was not found.
     */
    private void removeFavorite(final Content content,final ToggleButton toggle) {

        showProgress();

        final boolean fav = !toggle.isChecked();
        FavRequest req = new FavRequest(content.id, !toggle.isChecked(), null);

        ContentFavoriteTask task = new ContentFavoriteTask(req, new ResultCallback<ContentFavoriteInfo>() {
            @Override
            public void onResult(ContentFavoriteInfo data, ApiResult status) {
                hideProgress();

                if (status.getStatus() == ApiStatus.OK) {
                    if (data.max) {
                        getDialogManager().showMaxFavErrorPopup(getActivity());
                        return;
                    }

                    toggle.setChecked(fav);
                    content.favInfo = data;
                    int positions = adapter.removeData(content);
                    if (positions >= 0) {
                        adapter.notifyDataSetChanged();
                    }

                    int str = fav ? R.string.str_fav_ok :R.string.str_unfav_ok ;
                    Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();

                } else {
                    int str = fav ? R.string.str_fav_failed :R.string.str_unfav_failed ;
                    Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onMultiLoginError(Exception error) {
                showMultiLoginErrorPopup();

            }
        });

        task.execute();
    }

    /**
     * The empty view is shown only for a first page, when add is false, that is null or has no
     * rows; appended pages never show it. A null page then leaves the adapter as it is.
     */
    private void bindPage(Page<Content> data, boolean add) {

        noDataView.setVisibility(( add ==false && (data == null || data.rows == null
                || data.rows.size() <= 0) ? View.VISIBLE : View.GONE));

        if (data == null) return;

        // Appends one ad row at the end of the page. If fetching a native ad throws, a row with no
        // ad is added in its place.
        if (showAds) {
            try {
                com.google.android.gms.ads.formats.NativeAd nativeAd = getAdm().getNativeAd();
                data.rows.add(new AdContent(nativeAd));
            } catch (Exception e) {
                data.rows.add(new AdContent(null));
            }
        }



        if (add) {
            adapter.addData(data.rows);
        } else {
            adapter.setData(data.rows);
        }

        adapter.notifyDataSetChanged();

    }


    /**
     * Hides progress before cancelling because the result callback, which normally hides it, may
     * not run after cancel(true).
     */
    private void cancelLoad() {
        if (loadTask != null) {
            hideProgress();

            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Resetting the scroll listener first makes its page numbering start over to match the fresh
     * page 0 request.
     */
    private void reload() {
        scrollListener.reset();
        loadPage(0, adapter.getItemCount());
    }


    /**
     * Joins the activity's tags and the category's tags with a comma, for example "a,b" and "c"
     * give "a,b,c". If only one is set, it is returned alone, and if neither is set the result is
     * null.
     */
    private String getTagQuery() {
        String filter = tagsFilter;

        if (categoryTags != null) {
            if (filter==null) {
                filter = categoryTags;
            } else {
                filter += "," + categoryTags;
            }
        }
        return filter;
    }


    /**
     * Price 0 gives null, so no price filter is sent. Price 1 gives true (free only), and any
     * other value gives false, so price 2 asks for paid items.
     */
    private Boolean getFreeFilter() {
        if (price==0) return null;

        if (price == 1) {
            return true;
        }

        return false;
    }

    /**
     * Used only when the host implements SearchParams. A category from the activity takes
     * precedence, and its tags are then not read. The category is parked in pendingCategory until
     * the views exist.
     */
    private void readActivityParams() {
        if (!(getActivity() instanceof SearchParams)) return;
        SearchParams params = (SearchParams)getActivity();

        keyword = params.getKeyword();

        if (params.getCategory() != null) {
            pendingCategory = params.getCategory();
        } else {
            tagsFilter = params.getTags();
        }
        price = params.getPrice();
        langs = params.getLangs();
        orderBy = params.getOrderBy();
        if ("mylatest".equals(orderBy)) {
            myLatestOnly = true;
        }
    }

    /**
     * Gives the adapter the current tag query and keyword before loading page 0, so new rows are
     * drawn with them.
     */
    private void refreshList() {
        showProgress();

        adapter.setTags(getTagQuery());
        adapter.setHighlight(keyword);
        reload();
    }

    /**
     * The first entry is the "all categories" label, followed by each category title in the order
     * AppController returns them. Dismissing the menu, by selection or otherwise, clears
     * categoryMenu and unchecks the button, so the next click opens it again.
     */
    private void toggleCategoryMenu(View anchor, boolean checked) {
        if (checked) {
            PopupMenu menu = new PopupMenu(getContext(), anchor);
            Menu menuCtl = menu.getMenu();

            AppController app = (AppController)getActivity().getApplication();
            Resources res = getContext().getResources();

            List<Category> lst = app.getCategories();
            menuCtl.add(res.getString(R.string.str_category_all));
            for (Category c: lst) {
                menuCtl.add(c.title);
            }

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onCategorySelected(item.getTitle().toString());
                }
            });
            menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    categoryMenu = null;
                    categoryButton.setChecked(false);
                }
            });
            menu.show();
            categoryMenu = menu;

        } else if (categoryMenu != null) {
            categoryMenu.dismiss();
        }
    }

    /**
     * Takes the first category whose title matches. The "all" entry matches none, so category
     * becomes null and the tags and label are cleared. Always returns true, which marks the menu
     * click as handled.
     */
    private boolean onCategorySelected(String title) {
        AppController app = (AppController)getActivity().getApplication();
        List<Category> lst = app.getCategories();

        Category aCategory = null;

        for (Category c: lst) {
            if (title.equals(c.title)) {
                aCategory = c;
                break;
            }
        }
        category = aCategory;
        updateCategoryLabel();
        refreshList();
        return true;
    }

    private static final int REQUEST_SIZE = 20;
    private ViewGroup filterContainer;
    private CheckedTextView orderButton;
    private CheckedTextView categoryButton;
    private CheckedTextView langButton;
    private CheckedTextView priceButton;
    private PopupMenu categoryMenu;
    private PopupMenu orderMenu;
    private PopupMenu langMenu;
    private PopupMenu priceMenu;
    private View categoryGroup;
    private View orderGroup;
    private View langGroup;
    private View priceGroup;
    private Category category;
    private String langs;
    private LanguageFilter langFilter = LanguageFilter.LANG_ALL;

    /**
     * The filter container's layout parameters must carry a QuickReturnHeaderBehavior, otherwise
     * the cast fails.
     */
    private void setQuickReturnEnabled(boolean enabled) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)filterContainer.getLayoutParams();
        QuickReturnHeaderBehavior behavior = (QuickReturnHeaderBehavior)params.getBehavior();
        behavior.enable(enabled);
    }

    /**
     * Copies the selected category's tags into categoryTags, which getTagQuery reads. Without a
     * category, the button shows the default title and the tags become null.
     */
    private void updateCategoryLabel() {
        Resources res = getContext().getResources();
        String text = null;

        Category category = this.category;
        if (category != null) {
            categoryButton.setText(category.title);
            text = category.tags;
        } else {
            categoryButton.setText(res.getString(R.string.title_category_btn));
            text = null;
        }

        categoryTags = text;
        categoryButton.setChecked(false);
    }

    /**
     * The button shows the generic language title for LANG_ALL and the translation-only label for
     * TRANS_ONLY, and is unchecked in both cases.
     */
    private void updateLangLabel() {
        Resources res = getContext().getResources();

        switch (langFilter) {
            case LANG_ALL: {
                langButton.setText(res.getString(R.string.title_lang_btn));
            }
                break;
            case TRANS_ONLY: {
                langButton.setText(res.getString(R.string.str_lang_translationOnly));
            }
                break;
        }

        langButton.setChecked(false);
    }

    /**
     * "latest", "wordCount" and "price" have their own labels. Any other key, including "popular"
     * and "mylatest", shows the popular label.
     */
    private void updateOrderLabel() {
        Resources res = getContext().getResources();

        String label = res.getString(R.string.str_order_latest);
        if ("latest".equals(orderBy)) {
            label = res.getString(R.string.str_order_latest);

        } else if ("wordCount".equals(orderBy)) {
            label = res.getString(R.string.str_order_wordcount);

        } else if ("price".equals(orderBy)) {
            label = res.getString(R.string.str_order_price);
        } else  {
            label = res.getString(R.string.str_order_popular);
        }

        orderButton.setText(label);
        orderButton.setChecked(false);
    }

    /**
     * Only price values 0, 1 and 2 change the text. Any value outside that range leaves the
     * previous label in place.
     */
    private void updatePriceLabel() {
        Resources res = getContext().getResources();

        if (price == 0) {
            priceButton.setText(res.getString(R.string.str_price_all));
        } else if (price == 1) {
            priceButton.setText(res.getString(R.string.str_price_free));
        } else if (price == 2) {
            priceButton.setText(res.getString(R.string.str_price_paid));
        }

        priceButton.setChecked(false);
    }


    /**
     * Offers "all" and "translation only". The dismiss listener clears langMenu and unchecks the
     * button, as in the other filter menus.
     */
    private void toggleLangMenu(View anchor, boolean checked) {
        if (checked) {
            PopupMenu menu = new PopupMenu(getContext(), anchor);
            Menu menuCtl = menu.getMenu();

            Resources res = getContext().getResources();

            menuCtl.add(res.getString(R.string.str_filter_all));
            menuCtl.add(res.getString(R.string.str_lang_translationOnly));

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onLangSelected(item.getTitle().toString());
                }
            });
            menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    langMenu = null;
                    langButton.setChecked(false);
                }
            });
            menu.show();
            langMenu = menu;

        } else if (langMenu != null) {
            langMenu.dismiss();
        }

    }

    /**
     * A title that matches neither entry falls back to LANG_ALL. updateLangFilter must run before
     * refreshList so that the request uses the new langs value.
     */
    private boolean onLangSelected(String title) {
        Resources res = getContext().getResources();
        AppController app = (AppController)getActivity().getApplication();

        langFilter = LanguageFilter.LANG_ALL;

        if (res.getString(R.string.str_filter_all).equals(title)) {
            langFilter = LanguageFilter.LANG_ALL;

        } else if (res.getString(R.string.str_lang_translationOnly).equals(title)) {
            langFilter = LanguageFilter.TRANS_ONLY;

        }


        updateLangFilter();
        updateLangLabel();
        refreshList();

        return true;
    }

    /**
     * The word-count order is offered only in admin mode. The price order is not listed, although
     * onOrderSelected can handle it.
     */
    private void toggleOrderMenu(View anchor, boolean checked) {
        if (checked) {
            PopupMenu menu = new PopupMenu(getContext(), anchor);
            Menu menuCtl = menu.getMenu();

            Resources res = getContext().getResources();

            menuCtl.add(res.getString(R.string.str_order_latest));
            menuCtl.add(res.getString(R.string.str_order_popular));
            if (PrefSettings.ADMIN_MODE) {
                menuCtl.add(res.getString(R.string.str_order_wordcount));
            }

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOrderSelected(item.getTitle().toString());
                }
            });
            menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    orderMenu = null;
                    orderButton.setChecked(false);
                }
            });
            menu.show();
            orderMenu = menu;


        } else if (orderMenu != null) {
            orderMenu.dismiss();
        }

    }

    /**
     * A title that matches no known label leaves orderBy unchanged, but the list is still
     * refreshed.
     */
    private boolean onOrderSelected(String title) {
        Resources res = getContext().getResources();

        if (res.getString(R.string.str_order_latest).equals(title)) {
            orderBy = "latest";
        } else if (res.getString(R.string.str_order_popular).equals(title)) {
            orderBy = "popular";
        } else if (res.getString(R.string.str_order_wordcount).equals(title)) {
            orderBy = "wordCount";
        } else if (res.getString(R.string.str_order_price).equals(title)) {
            orderBy = "price";
        }

        updateOrderLabel();
        refreshList();

        return true;
    }

    /**
     * Unmatched titles fall back to 0, meaning all prices.
     */
    private boolean onPriceSelected(String title) {
        Resources res = getContext().getResources();

        price = 0;

        if (title.equals(res.getString(R.string.str_filter_all))) {
            price = 0;
        } else if (title.equals(res.getString(R.string.str_price_free))) {
            price =1;
        } else if (title.equals(res.getString(R.string.str_price_paid))){
            price = 2;
        }

        updatePriceLabel();
        refreshList();

        return true;
    }

    private void togglePriceMenu(View anchor, boolean checked) {
        if (checked) {
            PopupMenu menu = new PopupMenu(getContext(), anchor);
            Menu menuCtl = menu.getMenu();

            Resources res = getContext().getResources();

            menuCtl.add(res.getString(R.string.str_filter_all));
            menuCtl.add(res.getString(R.string.str_price_free));
            menuCtl.add(res.getString(R.string.str_price_paid));

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onPriceSelected(item.getTitle().toString());
                }
            });
            menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    priceMenu = null;
                    priceButton.setChecked(false);
                }
            });
            menu.show();
            priceMenu = menu;


        } else if (priceMenu != null) {
            priceMenu.dismiss();
        }
    }

    /**
     * The "fav-mode" argument stored here is read back in onCreate, before any view is built.
     */
    public static VideoListFragment newInstance(boolean favMode) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putBoolean("fav-mode", favMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets langs from the selected language filter.
     */
    private void updateLangFilter() {
        // Gets the filter string that PrefSettings gives for the chosen language mode and stores
        // it in langs, which loadPage sends unless the order is "mylatest".
        String filterStr = null;

        switch (langFilter) {
            case LANG_ALL:
                filterStr = PrefSettings.getAllLangFilterStr(getContext());
                break;
            case TRANS_ONLY:
                filterStr = PrefSettings.getTransOnlyLangFilterStr(getContext());
                break;
            default:
                return;
        }

        langs = filterStr;
    }
}
