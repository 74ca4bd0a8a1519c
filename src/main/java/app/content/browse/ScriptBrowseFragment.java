/*
 * Shows a paged, filterable list of script content and lets the user mark favourites and open
 * items in DPlayerActivity. Filter state comes from the fragment arguments and the hosting
 * activity in onCreate. That state is keyword, tags, category, price, order and favourite mode.
 * The popup menus change it, and each change calls refreshList, which resets paging and asks for
 * page 0 again. Only one page request is tracked in currentRequest, and starting a new one cancels
 * the old one. Favourite edits go through ScriptFavoriteTask and change local state only after the
 * server answers OK. Opening locked content can park the launch intent until a rewarded ad is
 * closed.
 */
package app.content.browse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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

import com.zensatia.lib.rest.spec.AdScriptContent;
import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.FavRequest;
import com.zensatia.lib.rest.spec.Page;
import com.zensatia.lib.rest.spec.Script;
import com.zensatia.lib.rest.spec.ScriptContent;
import com.zensatia.lib.view.EndlessScrollListener;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.activity.BaseActivity;
import com.zensatia.wenconv.activity.DPlayerActivity;
import com.zensatia.wenconv.activity.QuickReturnHeaderBehavior;
import com.zensatia.wenconv.activity.SearchParams;
import com.zensatia.wenconv.context.AppController;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.service.ScriptFavoriteTask;
import com.zensatia.wenconv.service.ResultCallback;
import com.zensatia.wenconv.service.ScriptContentPageTask;

import ads.manager.AdManager;
import api.error.ApiResult;
import api.error.ApiStatus;
import app.access.ContentAccess;
import app.access.FavoriteListener;
import app.access.OnItemClickListener;
import app.access.ScriptAdapter;
import app.access.ScriptListAdapter;
import app.content.browse.items.ContentItems;
import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListInteractionListener}
 * interface.
 */
public class ScriptBrowseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, View.OnClickListener, FavoriteListener, AdManager.RewardListener {

    /**
     * Contract checked in onAttach: attaching to a context that does not implement it throws a
     * RuntimeException.
     */
    public interface OnListInteractionListener {
        void onListFragmentInteraction(ContentItems.ContentItem item);
    }

    private ScriptListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Calls loadPage for the next page while scrolling; reloadList resets it so page counting
     * starts again from 0.
     */
    private EndlessScrollListener loadMoreListener;


    /**
     * Click targets for the filter bar; onClick routes them by view id to the matching popup.
     */
    private View categoryGroup;
    private View priceGroup;
    private View orderGroup;

    /**
     * The checked state of each button mirrors whether its popup is open; the dismiss listeners
     * and label updaters uncheck them again.
     */
    private CheckedTextView categoryButton;
    private CheckedTextView priceButton;
    private CheckedTextView orderButton;



    /**
     * Sent as the order parameter; the menus set only "latest" or "popular", while
     * readActivityParams copies any non-null value from the activity.
     */
    private String orderBy = "latest";
    /**
     * Read from the "fav-mode" argument; it hides the filter bar, is passed to the page task and
     * switches the adapter into favourite mode.
     */
    private boolean favMode = false;

    private String keyword;
    private String tags;
    private String category;
    /**
     * The in-flight page task, or null when none is running; cleared by its own callback and by
     * cancelPendingRequest.
     */
    private ScriptContentPageTask currentRequest;
    /**
     * One or less gives a vertical list; a larger value gives a grid with that many columns.
     */
    private int spanCount = 1;
    private ViewGroup filterContainer;
    private View noDataView;

    /**
     * 0 = all, 1 = free, 2 = paid; getFreeFilter turns this into the request flag.
     */
    private int priceFilter = 0;
    /**
     * Each popup is non-null only while shown; its dismiss listener sets it back to null.
     */
    private PopupMenu pricePopup;
    private PopupMenu orderPopup;
    private PopupMenu categoryPopup;

    private boolean showAds = true;
    /**
     * Set after the first activation loads the list; when true, onActivityCreated reloads into the
     * freshly created adapter.
     */
    private boolean initialized = false;

    /**
     * Requests rows by offset and limit, so page 2 asks for 20 rows starting at row 40; page 0
     * replaces the adapter data and later pages append.
     */
    private void loadPage(final int pageno, final int itemCount) {

        // Cancelling first keeps a slow reply for an older filter from overwriting the newer
        // result.
        cancelPendingRequest();
        int limit = 20;

        currentRequest = new ScriptContentPageTask(
                PrefSettings.getLocale(getContext()),
                keyword, tags,
                getFreeFilter(),
                category, orderBy, null, pageno * limit, limit,
                favMode, new ResultCallback<Page<ScriptContent>>() {

            @Override
            public void onResult(Page<ScriptContent> result, ApiResult status) {
                // Both the swipe spinner and the progress indicator are cleared whatever the
                // outcome.
                refreshLayout.setRefreshing(false);
                hideProgress();

                // Cleared before anything else so a later cancelPendingRequest does not cancel a
                // task that has already finished.
                currentRequest = null;

                // On a failed status the error dialog is shown and the current list stays as it
                // was.
                if (status.getStatus() != ApiStatus.OK) {
                    showError(R.string.title_server_err_dialog, R.string.str_ok, status.getMessage());
                    return;
                }

                showPage(result, pageno != 0);
            }

            @Override
            public void onMultiLoginError(Exception e) {
                showMultiLoginErrorPopup();
            }
        });
        currentRequest.execute();
    }

    /**
     * Edits the content's list of favourite ids: fav is the current state of favId, so false adds
     * it and true removes it. The request always carries the flag true together with the whole new
     * list. For example, args [3,7] with favId 7 and fav true sends [3], while favId 5 and fav
     * false sends [3,7,5]. When there is nothing to change, no request is sent. That happens when
     * removing an id not in the list, or removing while there is no list at all.
     */
    private void toggleFavorite(int favId, boolean fav,
                                final ScriptContent content,
                                final ScriptAdapter favAdapter) {
        final FavRequest req;
        //change fav
        if (content.favInfo != null && content.favInfo.args != null) {
            // A copy of the content's list, so content.favInfo changes only when the server
            // accepts the edit.
            List<Integer> favInfo = new ArrayList<Integer>(content.favInfo.args);
            if (!fav) {

                if (favInfo == null) {
                    favInfo = new ArrayList<Integer>();
                }
                // The contains check keeps the id from being sent twice.
                if (!favInfo.contains(favId)) {
                    favInfo.add(favId);
                }
                showProgress();
                req = new FavRequest(content.id, true, favInfo);
            } else {
                if (favInfo != null) {
                    int index = favInfo.indexOf(favId);
                    if (index >= 0) {
                        // remove is called with the int position found by indexOf, so the entry is
                        // removed by position and not by value.
                        favInfo.remove(index);
                        showProgress();
                        req = new FavRequest(content.id, true, favInfo);
                    } else {
                        req = null;
                    }
                } else {
                    req = null;
                }
            }

        } else if (!fav) {
            List<Integer> favInfo = new ArrayList<Integer>();
            favInfo.add(favId);
            showProgress();
            req = new FavRequest(content.id, true, favInfo);
        } else {
            req = null;
        }


        if (req != null) {
            // Captured so the callback can pick the matching success or failure message.
            final boolean requestedFav = !fav;
            new ScriptFavoriteTask(req, new ResultCallback<ContentFavoriteInfo>() {

                @Override
                public void onResult(ContentFavoriteInfo favInfo, ApiResult status) {

                    hideProgress();
                    if (status.getStatus() == ApiStatus.OK) {
                        // The max flag means the server refused because the favourite limit was
                        // reached, so local state is left unchanged.
                        if (favInfo.max) {
                            getDialogManager().showMaxFavErrorPopup(getActivity());
                        } else {

                            // The server's reply replaces the content's favourite info. Both
                            // adapters are redrawn: favAdapter for the id list and the main
                            // adapter for the row.
                            content.favInfo = favInfo;
                            favAdapter.setFavInfos(favInfo.args);
                            favAdapter.notifyDataSetChanged();
                            adapter.notifyDataSetChanged();
                            int message = requestedFav ? R.string.str_fav_ok : R.string.str_unfav_ok;

                            Toast.makeText(getActivity(),
                                    message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        int message = requestedFav ? R.string.str_fav_failed : R.string.str_unfav_failed;
                        Toast.makeText(getActivity(),
                                message,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onMultiLoginError(Exception e) {
                    showMultiLoginErrorPopup();
                }
            }).execute();
        } else {
            // onFav has already called showProgress, so the indicator must be cleared even when no
            // request is sent.
            hideProgress();
        }

    }

    /**
     * Passing show as false only dismisses an open popup. Otherwise the menu is built from the
     * application's category list, and it returns without a popup when that list is null. The
     * first entry is the "all" label, which matches no category, so choosing it clears the
     * category filter.
     */
    private void showCategoryMenu(View view, boolean show) {
        if (!show) {
            if (categoryPopup != null) {
                categoryPopup.dismiss();
            }
            return;
        }
        PopupMenu pm = new PopupMenu(getContext(), view);

        Menu menu = pm.getMenu();
        List<String> cats = ((AppController) getActivity().getApplication()).getSCategories();
        if (cats == null) {
            return;
        }
        menu.add(getContext().getResources().getString(R.string.str_category_all));
        for (String cat : cats) {
            menu.add(cat);
        }
        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onCategorySelected(item.getTitle().toString());
            }
        });
        pm.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Resetting the reference and unchecking the button lets the next click open a
                // fresh popup.
                categoryPopup = null;
                categoryButton.setChecked(false);
            }
        });

        pm.show();
        categoryPopup = pm;
    }


    /**
     * Matches the chosen title against the category list by text. No match, as with the "all"
     * entry, leaves category null, which sends no category filter.
     */
    private boolean onCategorySelected(String title) {
        List<String> cats = ((AppController) getActivity().getApplication()).getSCategories();
        category = null;
        for (String cat : cats) {
            if (title.equals(cat)) {
                category = cat;
                break;
            }
        }
        updateCategoryLabel();
        refreshList();
        return true;
    }

    /**
     * Offers two localized entries; onOrderSelected maps the chosen title back to an order value
     * by comparing strings.
     */
    private void showOrderMenu(View view, boolean show) {

        if (!show) {
            if (orderPopup != null) {
                orderPopup.dismiss();
            }
            return;
        }
        PopupMenu pm = new PopupMenu(getContext(), view);

        Menu menu = pm.getMenu();
        menu.add(getContext().getResources().getString(R.string.str_order_latest));
        menu.add(getContext().getResources().getString(R.string.str_order_popular));

        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOrderSelected(item.getTitle().toString());
            }
        });
        pm.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                orderPopup = null;
                orderButton.setChecked(false);
            }
        });

        pm.show();
        orderPopup = pm;
    }

    /**
     * Toggles the whole-content favourite from a ToggleButton: fav is the opposite of the button's
     * current state and no id list is sent. On success the button is set and the content's info
     * replaced. A redraw is requested only when removeData returns a non-negative result.
     */
    private void setFavorite(final ScriptContent content,
                             final ToggleButton buttonView) {
        showProgress();
        final boolean fav = !buttonView.isChecked();
        FavRequest req = new FavRequest(content.id, fav, null);
        new ScriptFavoriteTask(req, new ResultCallback<ContentFavoriteInfo>() {

            @Override
            public void onResult(ContentFavoriteInfo favInfo, ApiResult status) {

                hideProgress();
                if (status.getStatus() == ApiStatus.OK) {
                    if (favInfo.max) {
                        getDialogManager().showMaxFavErrorPopup(getActivity());
                    } else {

                        // The button changes only after an OK reply, so a failed request leaves it
                        // as it was.
                        buttonView.setChecked(fav);
                        content.favInfo = favInfo;

                        if (adapter.removeData(content) >= 0) {
                            adapter.notifyDataSetChanged();
                        }


                        int message = fav ? R.string.str_fav_ok : R.string.str_unfav_ok;
                        Toast.makeText(getActivity(),
                                message,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    int message = fav ? R.string.str_fav_failed : R.string.str_unfav_failed;
                    Toast.makeText(getActivity(),
                            message,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMultiLoginError(Exception e) {
                showMultiLoginErrorPopup();
            }
        }).execute();
    }


    /**
     * Offers three localized entries that onPriceSelected maps to 0, 1 and 2.
     */
    private void showPriceMenu(View view, boolean show) {

        if (!show) {
            if (pricePopup != null) {
                pricePopup.dismiss();
            }
            return;
        }
        PopupMenu pm = new PopupMenu(getContext(), view);

        Menu menu = pm.getMenu();
        menu.add(getContext().getResources().getString(R.string.str_filter_all));
        menu.add(getContext().getResources().getString(R.string.str_price_free));
        menu.add(getContext().getResources().getString(R.string.str_price_paid));

        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onPriceSelected(item.getTitle().toString());
                return true;
            }
        });
        pm.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                pricePopup = null;
                priceButton.setChecked(false);
            }
        });

        pm.show();
        pricePopup = pm;
    }


    /**
     * A title that matches neither entry keeps the previous order but still refreshes the list.
     */
    private boolean onOrderSelected(String title) {
        Resources r = getContext().getResources();
        if (r.getString(R.string.str_order_latest).equals(title)) {
            orderBy = "latest";
        } else if (r.getString(R.string.str_order_popular).equals(title)) {
            orderBy = "popular";
        }
        updateOrderLabel();
        updateCategoryLabel();
        refreshList();
        return true;
    }


    /**
     * Reset to 0 first, so an unmatched title falls back to showing all prices.
     */
    private boolean onPriceSelected(String title) {
        Resources r = getContext().getResources();
        priceFilter = 0;
        if (title.equals(r.getString(R.string.str_filter_all))) {
            priceFilter = 0;
        } else if (title.equals(r.getString(R.string.str_price_free))) {
            priceFilter = 1;
        } else if (title.equals(r.getString(R.string.str_price_paid))) {
            priceFilter = 2;
        }

        updatePriceLabel();
        refreshList();
        return true;
    }

    /**
     * Also hides the progress indicator that was shown for the cancelled request.
     */
    private void cancelPendingRequest() {
        if (currentRequest != null) {
            hideProgress();
            currentRequest.cancel(true);
            currentRequest = null;
        }

    }

    /**
     * Resetting the scroll listener restarts page counting; page 0 then replaces whatever the
     * adapter holds.
     */
    private void reloadList() {
        this.loadMoreListener.reset();
        this.loadPage(0, adapter.getItemCount());
    }

    private String getTags() {
        return tags;
    }

    /**
     * Turns priceFilter into the request flag: 0 gives null (no price filter), 1 gives true, and 2
     * or any other value gives false.
     */
    private Boolean getFreeFilter() {
        if (priceFilter == 0) return null;
        if (priceFilter == 1) return true;
        return false;
    }

    /**
     * Does nothing unless the activity implements SearchParams; otherwise it overwrites keyword,
     * tags, order and price filter with the activity's values, and a null order becomes "latest".
     */
    private void readActivityParams() {
        if (!(getActivity() instanceof SearchParams)) {
            return;
        }
        SearchParams act = (SearchParams) getActivity();

        keyword = act.getKeyword();

        tags = act.getTags();

        act.getLangs();

        orderBy = act.getOrderBy();
        priceFilter = act.getPrice();

        if (orderBy == null) {
            orderBy = "latest";
        }
    }

    /**
     * The adapter gets the tags and the keyword to highlight before the reload, so new rows are
     * drawn with the current search terms.
     */
    private void refreshList() {
        showProgress();
        adapter.setTags(getTags());
        adapter.setHighlight(keyword);
        reloadList();
    }

    /**
     * Shows the selected category, or the default button title when no category is set.
     */
    private void updateCategoryLabel() {
        Resources r = getContext().getResources();
        if (category != null) {
            categoryButton.setText(category);
        } else {
            categoryButton.setText(r.getString(R.string.title_category_btn));
        }
        orderButton.setChecked(false);
    }

    /**
     * Any order other than "latest" is shown with the popular label.
     */
    private void updateOrderLabel() {
        Resources r = getContext().getResources();
        String label;
        if ("latest".equals(orderBy)) {
            label = r.getString(R.string.str_order_latest);
        } else {
            label = r.getString(R.string.str_order_popular);
        }
        orderButton.setText(label);
        orderButton.setChecked(false);
    }

    /**
     * A priceFilter outside 0 to 2 leaves the text as it was, but the button is still unchecked.
     */
    private void updatePriceLabel() {
        Resources r = getContext().getResources();
        if (priceFilter == 0) {
            priceButton.setText(r.getString(R.string.str_price_all));
        } else if (priceFilter == 1) {
            priceButton.setText(r.getString(R.string.str_price_free));
        } else if (priceFilter == 2) {
            priceButton.setText(r.getString(R.string.str_price_paid));
        }
        priceButton.setChecked(false);
    }


    /**
     * Launch intent held back while a rewarded ad runs; set in onItemClick and cleared in
     * onClosed.
     */
    private Intent pendingIntent;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ScriptBrowseFragment() {
    }

    /**
     * Stores favMode under "fav-mode", the key onCreate reads back.
     */
    @SuppressWarnings("unused")
    public static ScriptBrowseFragment newInstance(boolean favMode) {
        ScriptBrowseFragment fragment = new ScriptBrowseFragment();
        Bundle args = new Bundle();
        args.putBoolean("fav-mode", favMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the first activation triggers the initial load; later activations keep the loaded list.
     */
    @Override
    protected void onActivated() {
        super.onActivated();
        if (!initialized) {
            refreshList();
            initialized = true;
        }
    }

    @Override
    public String getTitle(Context ctx) {
        Resources r = ctx.getResources();
        return r.getString(R.string.title_advanced);
    }

    /**
     * The labels need the buttons created in onCreateView. Registers for ad reward callbacks,
     * which onDestroy removes again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateCategoryLabel();
        updateOrderLabel();
        updatePriceLabel();
        if (initialized) {
            this.refreshList();
        }
        AdManager adManager = ((BaseActivity) getActivity()).getAdm();
        if (adManager != null) {
            adManager.addRewordListener(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListInteractionListener) {
            OnListInteractionListener mListener = (OnListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Flips the button's checked state, then opens or closes the popup to match, so a second click
     * on an open group closes it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.category_group) {
            categoryButton.setChecked(!categoryButton.isChecked());
            showCategoryMenu(v, categoryButton.isChecked());

        } else if (v.getId() == R.id.price_group) {
            priceButton.setChecked(!priceButton.isChecked());
            showPriceMenu(v, priceButton.isChecked());

        } else if (v.getId() == R.id.order_group) {
            orderButton.setChecked(!orderButton.isChecked());
            showOrderMenu(v, orderButton.isChecked());

        }
    }


    /**
     * Set by onRewarded and reset whenever a new pendingIntent is stored, so a reward from an
     * earlier ad does not unlock a later item.
     */
    private boolean rewarded = false;

    /**
     * Launches the parked intent only when a reward arrived, recording the access time for its
     * content id first; the intent is dropped in every case.
     */
    @Override
    public void onClosed(Object ad) {
        if (rewarded && pendingIntent != null) {

            String contentId = pendingIntent.getStringExtra("CONTENT_ID");
            if (!StringUtils.isEmptyString(contentId)) {
                PrefSettings.updateAccessTime(getActivity(), contentId);
            }
            startActivity(pendingIntent);
        }
        pendingIntent = null;
    }

    /**
     * Arguments are read before the activity parameters, and nothing in readActivityParams touches
     * favMode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            favMode = getArguments().getBoolean("fav-mode");

        }
        readActivityParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_dialog_list, container, false);

        // Set the adapter
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        // Refresh color scheme
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The refresh spinner travels from 35 dp to 100 dp, converted to pixels for the current
        // screen.
        int from = (int) AppUtils.convertDpToPixel(35, getContext());
        int to = (int) AppUtils.convertDpToPixel(100, getContext());
        refreshLayout.setProgressViewOffset(true, from, to);
        if (recyclerView instanceof RecyclerView) {
            Context context = recyclerView.getContext();
            if (spanCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
            }

            // The adapter starts without data; the first loadPage fills it.
            adapter = new ScriptListAdapter(getContext(), null, !favMode);
            SessionState s = SessionState.getInstance();
            adapter.setUnlockAll(true);
            if (s.isPurcahsed() || PrefSettings.ADMIN_MODE)
                showAds = false;
            adapter.setFavListener(this);

            if (favMode) {
                adapter.setFavMode(true);
                showAds = false;
            }
            showAds = false;
            recyclerView.setAdapter(adapter);

            // A first load of fewer than 20 items means the server had no more rows, so nothing
            // further is requested; for example, 12 loaded items stops paging.
            loadMoreListener = new EndlessScrollListener() {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount) {

                    int limit = 20;
                    if (totalItemsCount < limit) {
                        return;
                    }

                    loadPage(current_page, adapter.getItemCount());
                }
            };

            // Counts the rows that are not content so the scroll listener can leave them out: one
            // for an ad row when ads are shown, and one when not in favourite mode.
            int extraCount = 0;
            if (showAds) {
                ++extraCount;
            }
            if (!favMode) {
                ++extraCount;
            }
            loadMoreListener.setExtraCount(extraCount);

            recyclerView.addOnScrollListener(loadMoreListener);

            adapter.setOnItemClickListener(this);
            adapter.setOnTagClickListener(this);
            // Quick-return is switched on by the first vertical scroll; it starts disabled so the
            // filter bar stays in place before the user scrolls.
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

        filterContainer = (ViewGroup) view.findViewById(R.id.filter_container);
        setQuickReturnEnabled(false);
        // The price, order and language groups are hidden here, so on this screen only the
        // category filter is offered.
        view.findViewById(R.id.filter_line).setVisibility(View.GONE);

        if (favMode) {
            filterContainer.setVisibility(View.GONE);
        }


        categoryButton = (CheckedTextView) view.findViewById(R.id.category_btn);
        orderButton = (CheckedTextView) view.findViewById(R.id.order_btn);

        categoryGroup = view.findViewById(R.id.category_group);
        categoryGroup.setOnClickListener(this);

        priceButton = (CheckedTextView) view.findViewById(R.id.price_btn);
        priceGroup = view.findViewById(R.id.price_group);
        priceGroup.setOnClickListener(this);
        priceGroup.setVisibility(View.GONE);

        orderGroup = view.findViewById(R.id.order_group);
        orderGroup.setOnClickListener(this);
        orderGroup.setVisibility(View.GONE);

        view.findViewById(R.id.lang_group).setVisibility(View.GONE);

        noDataView = view.findViewById(R.id.nodata);

        return view;
    }

    /**
     * Requires filterContainer to have CoordinatorLayout layout params whose behavior is a
     * QuickReturnHeaderBehavior; otherwise the casts throw.
     */
    private void setQuickReturnEnabled(boolean enable) {
        CoordinatorLayout.LayoutParams lp =
                (CoordinatorLayout.LayoutParams) filterContainer.getLayoutParams();
        QuickReturnHeaderBehavior behavior = (QuickReturnHeaderBehavior) lp.getBehavior();
        behavior.enable(enable);
    }

    /**
     * Unregisters from the ad manager and cancels any page request so no callback reaches the
     * views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        AdManager adManager = ((BaseActivity) getActivity()).getAdm();
        if (adManager != null) {
            adManager.removeRewordListener(this);
        }
        cancelPendingRequest();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Routes favourite events by their source: from a ScriptAdapter the event edits the id list,
     * and from a ToggleButton it toggles the whole content after confirmation. Any other
     * combination is ignored.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onFav(int favId, boolean fav, Object data, Object source) {
        if (data instanceof ScriptContent
                && source instanceof ScriptAdapter) {
            ScriptContent content = ((ScriptContent) data);
            ScriptAdapter favAdapter = (ScriptAdapter) source;
            showProgress();

            toggleFavorite(favId, fav, content, favAdapter);

        } else if (data instanceof ScriptContent
                && source instanceof ToggleButton) {

            ScriptContent content = ((ScriptContent) data);
            confirmFavRemoval(content, (ToggleButton) source);
        }
    }

    /**
     * Asks for confirmation only when removing, that is when the button is checked; only the
     * positive button goes ahead, and adding proceeds at once.
     */
    private void confirmFavRemoval(final ScriptContent content, final ToggleButton buttonView) {
        if (buttonView.isChecked()) {
            getDialogManager()
                    .confirm(getActivity(),
                            R.string.str_popup_remove_all_subfav,
                            -1,
                            R.string.str_ok, R.string.str_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int button) {
                                    if (button == DialogInterface.BUTTON_POSITIVE) {
                                        setFavorite(content, buttonView);
                                    }
                                }
                            }, null);
        } else {
            setFavorite(content, buttonView);
        }
    }

    /**
     * Builds a DPlayerActivity intent carrying the content id, plus the start position for a
     * script item. When ContentAccess.openContent returns true, the launch is deferred until
     * onClosed. Otherwise it starts at once, and an item of any other type opens the player with
     * no extras.
     */
    @Override
    public void onItemClick(View view, int position, Object item) {
        BaseActivity baseActivity = (BaseActivity) getActivity();

        Intent intent = new Intent(getActivity(), DPlayerActivity.class);
        if (item instanceof ScriptContent) {
            //Open content page.
            ScriptContent content = (ScriptContent) item;

            intent.putExtra("CONTENT_ID", content.id);
            if (ContentAccess.openContent(baseActivity,
                    this.getDialogManager(),
                    content.id,
                    content.isFree())) {
                rewarded = false;
                pendingIntent = intent;
                return;
            }

        } else if (item instanceof Script.Item) {

            Script.Item si = (Script.Item) item;
            // The clicked view's tag must hold the owning ScriptContent, since it supplies the
            // content id.
            ScriptContent content = (ScriptContent) view.getTag();

            intent.putExtra("CONTENT_ID", content.id);
            intent.putExtra("INITIAL_POS", si.index);

            if (ContentAccess.openContent(baseActivity,
                    this.getDialogManager(),
                    content.id,
                    content.isFree())) {
                rewarded = false;
                pendingIntent = intent;
                return;
            }

        }
        startActivity(intent);
    }


    /**
     * Reloads without showProgress; the swipe layout shows its own spinner, which the page
     * callback clears.
     */
    @Override
    public void onRefresh() {
        this.reloadList();
    }

    /**
     * Redraws the rows already loaded without fetching them again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRewarded(Object reward) {
        rewarded = true;
    }

    /**
     * The no-data view appears only when the first page is null or empty; any appended page hides
     * it. A null result returns after updating that view.
     */
    private void showPage(Page<ScriptContent> result, boolean append) {

        if (!append) {
            if (result == null
                    || result.rows == null
                    || result.rows.size() <= 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
        } else {
            noDataView.setVisibility(View.GONE);
        }

        if (result == null) {
            return;
        }

        if (showAds) {

            try {
                if (!result.rows.isEmpty()) {
                    com.google.android.gms.ads.formats.NativeAd nativeAd = getAdm().getNativeAd();
                    AdScriptContent ad = new AdScriptContent(nativeAd);
                    result.rows.add(ad);
                }
            } catch (Exception ex) {
                result.rows.add(new AdScriptContent(null)); // empty ad
            }

        }
        //show result.
        if (append) {
            adapter.addData(result.rows);
        } else {
            adapter.setData(result.rows);
        }
        adapter.notifyDataSetChanged();
    }


}
