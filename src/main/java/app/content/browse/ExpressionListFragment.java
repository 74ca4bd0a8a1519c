/*
 * Shows a paged, server-loaded list of expression groups of one content type, with
 * pull-to-refresh, endless scrolling, a letter category filter and favorite toggling. Loads start
 * with onActivated or a filter change, go through refreshList, reloadPage and loadPage, run as an
 * ExpressionGroupPageTask, and come back through showPage into the adapter. The task field holds
 * the only in-flight page load, and every new load cancels the previous one first. onCreateView
 * must run before any load, because it creates the adapter, refresh layout and filter views those
 * steps use. Favorite changes come back through onFav: per-expression changes go to
 * applyFavChange, and whole-group toggles go through confirmFavRemoval to setFavorite.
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

import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.Expression;
import com.zensatia.lib.rest.spec.ExpressionGroup;
import com.zensatia.lib.rest.spec.FavRequest;
import com.zensatia.lib.rest.spec.Page;
import com.zensatia.lib.view.EndlessScrollListener;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.activity.BaseActivity;
import com.zensatia.wenconv.activity.EPlayerActivity;
import com.zensatia.wenconv.activity.QuickReturnHeaderBehavior;
import com.zensatia.wenconv.activity.SearchParams;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.service.ExpressionGroupPageTask;
import com.zensatia.wenconv.service.ExpressionFavoriteTask;
import com.zensatia.wenconv.service.ResultCallback;

import app.access.ContentAccess;
import app.access.ExpressionAdapter;
import app.access.ExpressionGroupAdapter;
import app.access.FavoriteListener;
import app.access.OnItemClickListener;
import api.error.ApiResult;
import api.error.ApiStatus;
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

public class ExpressionListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, View.OnClickListener, FavoriteListener {

    /**
     * Created in onCreateView with no data; refreshList, showPage and setFavorite all use it, so
     * they need the view to exist first.
     */
    private ExpressionGroupAdapter adapter;
    /**
     * Tracks which page to ask for next; reloadPage resets it so the next load-more after a reload
     * counts from page 0 again.
     */
    private EndlessScrollListener scrollListener;
    /**
     * With the value 1, onCreateView chooses a LinearLayoutManager; any value above 1 would give a
     * grid with that many columns.
     */
    private int spanCount = 1;
    /**
     * Read from the arguments; it chooses the title, is given to the adapter and page task, and
     * goes to the player as CONTENT_TYPE.
     */
    private String contentType;
    /**
     * Null means all categories; otherwise one of the letters in categories, set by selectCategory
     * and sent with each page request.
     */
    private String category;
    /**
     * Either "latest" or "popular"; it drives the order button label and can be replaced by the
     * host activity's value in readHostArguments.
     */
    private String orderBy = "latest";
    /**
     * Comes only from a SearchParams host; it is sent with each page request and used by the
     * adapter to highlight matches.
     */
    private String keyword;
    /**
     * Menu entries for the category popup; selectCategory matches a chosen title against these to
     * set category.
     */
    private String[] categories = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Becomes true after the first activation's load, so later activations do not reload;
     * onActivityCreated reloads only when it is already true.
     */
    private boolean loaded = false;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the popup being shown, so a second click on the category group can dismiss it; the
     * dismiss listener clears it.
     */
    private PopupMenu categoryMenu;
    private PopupMenu orderMenu;
    /**
     * From the arguments; in fav mode the filters are hidden, the adapter switches mode and
     * requests carry the fav flag.
     */
    private boolean favMode = false;
    private View categoryGroup;
    private View orderGroup;
    private CheckedTextView categoryButton;
    private CheckedTextView orderButton;
    private ViewGroup filterContainer;
    private View noDataView;
    /**
     * The page load in flight, or null; cleared in its callback and by cancelPageLoad.
     */
    private ExpressionGroupPageTask task;

    public ExpressionListFragment() {
    }

    /**
     * Stores the type and fav mode in the arguments so onCreate can restore them when the fragment
     * is recreated, and also sets contentType at once.
     */
    public static ExpressionListFragment newInstance(String type, boolean favmode) {
        ExpressionListFragment fragment = new ExpressionListFragment();
        Bundle args = new Bundle();
        args.putBoolean("fav-mode", favmode);
        args.putString("type", type);
        fragment.contentType = type;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The first activation starts the initial load; this needs onCreateView to have run, since
     * refreshList uses the adapter.
     */
    @Override
    protected void onActivated() {
        super.onActivated();
        if (!loaded) {
            refreshList();
            loaded = true;
        }
    }

    /**
     * Maps the three known content types to their title strings; any other type gives an empty
     * title.
     */
    @Override
    public String getTitle(Context context) {
        Resources res = context.getResources();
        switch (contentType) {
            case "pattern":
                return res.getString(R.string.title_intermediate);
            case "phrase":
                return res.getString(R.string.title_phrase);
            case "verb":
                return res.getString(R.string.title_beginner);
            default:
                return "";
        }
    }

    /**
     * Labels are set from the current category and orderBy; if data was already loaded once, it is
     * loaded again into the newly built views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateCategoryLabel();
        updateOrderLabel();
        if (loaded) {
            refreshList();
        }
    }

    /**
     * The host must implement OnListInteractionListener; any other host makes attaching fail with
     * a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListInteractionListener) {
            OnListInteractionListener listener = (OnListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Each click flips the button's checked state: checked opens the matching popup, unchecked
     * dismisses the one already shown.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.category_group) {
            categoryButton.setChecked(categoryButton.isChecked() ? false : true);
            showCategoryMenu(v, categoryButton.isChecked());
        } else if (v.getId() == R.id.order_group) {
            orderButton.setChecked(orderButton.isChecked() ? false : true);
            showOrderMenu(v, orderButton.isChecked());
        }
    }

    /**
     * Arguments are read first; readHostArguments then may replace keyword and orderBy with the
     * host activity's values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            favMode = getArguments().getBoolean("fav-mode");
            contentType = getArguments().getString("type");
        }
        readHostArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_dialog_list, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The swipe spinner travels from 35dp to 100dp, converted to pixels for this device's
        // density.
        int startOffset = (int) AppUtils.convertDpToPixel(35, getContext());
        int endOffset = (int) AppUtils.convertDpToPixel(100, getContext());
        refreshLayout.setProgressViewOffset(true, startOffset, endOffset);

        if (recyclerView instanceof RecyclerView) {
            Context context = recyclerView.getContext();
            if (spanCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
            }
            // The third constructor argument is the inverse of favMode.
            adapter = new ExpressionGroupAdapter(getContext(), null, !favMode);
            SessionState state = SessionState.getInstance();
            adapter.setUnlockAll(true);
            adapter.setType(contentType);
            adapter.setFavListener(this);
            if (favMode) {
                adapter.setFavMode(favMode);
            }
            recyclerView.setAdapter(adapter);

            // Page numbers come from the listener; when fewer than 20 items are shown, the first
            // page was short, so there is nothing more to fetch. For example, 12 rows stop any
            // further request.
            scrollListener = new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (totalItemsCount < 20)
                        return;
                    loadPage(page, adapter.getItemCount());
                }
            };
            // Receives 1 outside fav mode and 0 in it, matching the !favMode flag given to the
            // adapter.
            scrollListener.setExtraCount(favMode ? 0 : 1);
            recyclerView.addOnScrollListener(scrollListener);
            adapter.setOnItemClickListener(this);
            adapter.setOnTagClickListener(this);

            // The quick-return header stays disabled until the user first scrolls vertically; any
            // nonzero dy turns it on.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (Math.abs(dy) > 0) {
                        setHeaderEnabled(true);
                    }
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }

        // This container's layout params must carry a QuickReturnHeaderBehavior inside a
        // CoordinatorLayout, because setHeaderEnabled casts to both.
        filterContainer = (ViewGroup) view.findViewById(R.id.filter_container);
        setHeaderEnabled(false);
        if (favMode) {
            filterContainer.setVisibility(View.GONE);
        }
        // Of the filter controls, only the category group remains visible; the divider, order,
        // price and language groups are hidden.
        view.findViewById(R.id.filter_line).setVisibility(View.GONE);

        categoryButton = (CheckedTextView) view.findViewById(R.id.category_btn);
        orderButton = (CheckedTextView) view.findViewById(R.id.order_btn);
        categoryGroup = view.findViewById(R.id.category_group);
        categoryGroup.setOnClickListener(this);
        orderGroup = view.findViewById(R.id.order_group);
        orderGroup.setOnClickListener(this);
        orderGroup.setVisibility(View.GONE);
        view.findViewById(R.id.price_group).setVisibility(View.GONE);
        view.findViewById(R.id.lang_group).setVisibility(View.GONE);

        noDataView = view.findViewById(R.id.nodata);

        return view;
    }

    /**
     * Any page load still running is cancelled, and its progress hidden, before the fragment goes
     * away.
     */
    @Override
    public void onDestroy() {
        cancelPageLoad();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The source tells the two cases apart. An ExpressionAdapter source means one expression
     * inside the group changed, so targetId goes to applyFavChange. A ToggleButton source means
     * the whole group's toggle, handled by confirmFavRemoval. Any other combination is ignored.
     */
    @Override
    public void onFav(int targetId, boolean fav, Object data, Object source) {
        if (data instanceof ExpressionGroup && source instanceof ExpressionAdapter) {
            ExpressionGroup group = (ExpressionGroup) data;
            ExpressionAdapter adapter = (ExpressionAdapter) source;
            showProgress();
            applyFavChange(targetId, fav, group, adapter);
        } else if (data instanceof ExpressionGroup && source instanceof ToggleButton) {
            ExpressionGroup group = (ExpressionGroup) data;
            ToggleButton toggle = (ToggleButton) source;
            confirmFavRemoval(group, toggle);
        }
    }

    /**
     * A group click opens the player at its start. An expression click takes the group from the
     * view's tag and passes the expression's index as INITIAL_POS. If the access check fails,
     * nothing is started.
     */
    @Override
    public void onItemClick(View view, int pos, Object data) {
        Intent intent = new Intent(getActivity(), EPlayerActivity.class);
        BaseActivity activity = (BaseActivity) getActivity();
        if (data instanceof ExpressionGroup) {
            ExpressionGroup group = (ExpressionGroup) data;
            intent.putExtra("CONTENT_ID", group.id);
            if (!ContentAccess.checkAvailableExpression(activity, getDialogManager(), group.free))
                return;
        } else if (data instanceof Expression) {
            Expression exp = (Expression) data;
            ExpressionGroup group = (ExpressionGroup) view.getTag();
            intent.putExtra("CONTENT_ID", group.id);
            intent.putExtra("INITIAL_POS", exp.index);
            if (!ContentAccess.checkAvailableExpression(activity, getDialogManager(), group.free))
                return;
        }
        intent.putExtra("CONTENT_TYPE", contentType);
        startActivity(intent);
    }

    /**
     * Unlike refreshList, it shows no extra progress, because the swipe spinner is already
     * showing.
     */
    @Override
    public void onRefresh() {
        reloadPage();
    }

    /**
     * page is a zero-based page index, not an item index: each page is 20 rows, so page 3 asks
     * the server for rows 60 to 79. The count argument is not passed on to the request.
     */
    private void loadPage(int page, int count) {
        // Cancelling first means a slower, older response cannot overwrite the result of this
        // newer request.
        cancelPageLoad();
        task = new ExpressionGroupPageTask(PrefSettings.getLocale(getContext()), contentType,category, keyword,
                page * 20,
                20,
                favMode,
                new ResultCallback<Page<ExpressionGroup>>() {
                    @Override
                    public void onMultiLoginError(Exception exception) {
                        showMultiLoginErrorPopup();
                    }

                    @Override
                    public void onResult(Page<ExpressionGroup> result, ApiResult ret) {
                        // Both spinners are cleared whatever the outcome, and task is set to null
                        // so cancelPageLoad leaves a finished load alone.
                        refreshLayout.setRefreshing(false);
                        hideProgress();
                        task = null;
                        if (ret.getStatus() != ApiStatus.OK) {
                            showError(R.string.title_server_err_dialog, R.string.str_ok, ret.getMessage());
                        } else {
                            // Page 0 replaces the list, and any later page is appended to it.
                            showPage(result, page != 0);
                        }
                    }
                });

        task.execute();
    }

    /**
     * group.favInfo.args lists the favorited expression ids in this group, and fav is the
     * expression's current state. Adding appends targetId once; removing drops it only if present.
     * Both send the whole new list with a true flag. For example, args [3, 7] and removing 7 sends
     * [3]. If nothing changes, no request is made and the progress is hidden.
     */
    private void applyFavChange(final int targetId, boolean fav, final ExpressionGroup group, final ExpressionAdapter adapter) {
        FavRequest req = null;

        if (group.favInfo != null && group.favInfo.args != null) {
            // A copy is edited so group.favInfo stays unchanged until the server confirms.
            List<Integer> args = new ArrayList<>(group.favInfo.args);
            if (!fav) {
                if (args == null) {
                    args = new ArrayList<>();
                }
                if (!args.contains(targetId)) {
                    args.add(targetId);
                }
                showProgress();
                req = new FavRequest(group.id, true, args);
            } else {
                if (args != null) {
                    int index = args.indexOf(targetId);
                    if (index >= 0) {
                        args.remove(index);
                        showProgress();
                        req = new FavRequest(group.id, true, args);
                    }
                }
            }
        } else if (!fav) {
            List<Integer> args = new ArrayList<>();
            args.add(targetId);
            showProgress();
            req = new FavRequest(group.id, true, args);
        }

        if (req != null) {
            ExpressionFavoriteTask task = new ExpressionFavoriteTask(req, new ResultCallback<ContentFavoriteInfo>() {
                @Override
                public void onMultiLoginError(Exception exception) {
                    showMultiLoginErrorPopup();
                }

                @Override
                public void onResult(ContentFavoriteInfo result, ApiResult status) {
                    hideProgress();
                    if (status.getStatus() == ApiStatus.OK) {
                        // max means the favorites limit was hit; local state stays as it was and a
                        // popup is shown instead.
                        if (result.max) {
                            getDialogManager().showMaxFavErrorPopup(getActivity());
                        } else {
                            // Both the inner expression adapter and this list's adapter are
                            // refreshed so the group row and its expressions agree.
                            group.favInfo = result;
                            adapter.setFavInfos(result.args);
                            adapter.notifyDataSetChanged();
                            ExpressionListFragment.this.adapter.notifyDataSetChanged();
                            // fav is the state before the change, so true means the expression was
                            // removed.
                            int resid = fav ? R.string.str_unfav_ok : R.string.str_fav_ok;
                            Toast.makeText(getActivity(), resid, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        int resid = fav ? R.string.str_unfav_failed : R.string.str_fav_failed;
                        Toast.makeText(getActivity(), resid, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            task.execute();
        } else {
            hideProgress();
        }
    }

    /**
     * A checked toggle means the group is currently a favorite, so removing it first asks for
     * confirmation. Only the positive button goes on; cancelling leaves the toggle unchanged.
     */
    private void confirmFavRemoval(final ExpressionGroup group, final ToggleButton toggle) {
        if (toggle.isChecked()) {
            getDialogManager().confirm(getActivity(), R.string.str_popup_remove_all_subfav, -1,
                    R.string.str_ok, R.string.str_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                setFavorite(group, toggle);
                            }
                        }
                    }, null);
        } else {
            setFavorite(group, toggle);
        }
    }

    private void showPage(Page<ExpressionGroup> result, boolean append) {
        // the "no data" view is also shown when groups without a title come before any titled one
        boolean untitledFirst = false;
        if (!append) {
            try {
                int countTitle = 0;
                for (ExpressionGroup group : result.rows) {
                    if (!StringUtils.isEmptyString(group.title))
                        countTitle++;
                    if (countTitle == 0)
                        untitledFirst = true;
                }
            }catch(Exception e){
            }
        }

        boolean noData = false;
        // Only a first page with a null or empty result counts as no data; an empty appended page
        // keeps the list as it is.
        if (!append && (result == null || result.rows == null || result.rows.size() <= 0)) {
            noData = true;
        }else if (untitledFirst) {
            noData = true;
        }

        if(noData){
            noDataView.setVisibility(View.VISIBLE);
        }else{
            noDataView.setVisibility(View.GONE);
        }
        // A null result still updates the no-data view above, and then stops before touching the
        // adapter.
        if (result == null)
            return;
        if (append) {
            adapter.addData(result.rows);
        } else {
            adapter.setData(result.rows);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Throws if the filter container's behavior is not a QuickReturnHeaderBehavior.
     */
    private void setHeaderEnabled(boolean enable) {
        ((QuickReturnHeaderBehavior) ((CoordinatorLayout.LayoutParams) filterContainer.getLayoutParams()).getBehavior()).enable(enable);
    }

    /**
     * Called with false, it only dismisses the open popup. Otherwise it builds an "all" entry
     * followed by the 26 letters.
     */
    private void showCategoryMenu(View view, final boolean show) {
        if (!show) {
            if (categoryMenu != null)
                categoryMenu.dismiss();
            return;
        }
        PopupMenu popup = new PopupMenu(getContext(), view);
        Menu menu = popup.getMenu();
        menu.add(getContext().getResources().getString(R.string.str_category_all));
        for (String cat : categories) {
            menu.add(cat);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                return selectCategory(item.getTitle().toString());
            }
        });
        // Clearing the field and unchecking the button here keeps onClick's toggle in step, so the
        // next click opens the menu again.
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

            @Override
            public void onDismiss(PopupMenu menu) {
                categoryMenu = null;
                categoryButton.setChecked(false);
            }

        });
        popup.show();
        categoryMenu = popup;
    }

    /**
     * The "all" entry matches no letter, so category stays null and every category is requested.
     * It always returns true so the click counts as handled, and it reloads from page 0.
     */
    private boolean selectCategory(String title) {
        category = null;
        for (String cat : categories) {
            if (title.equals(cat))
                category = cat;
        }
        updateCategoryLabel();
        refreshList();
        return true;
    }

    /**
     * The same pattern as the category menu, with two entries whose localized titles selectOrder
     * compares against.
     */
    private void showOrderMenu(View view, final boolean show) {
        if (!show) {
            if (orderMenu != null)
                orderMenu.dismiss();
            return;
        }
        PopupMenu popup = new PopupMenu(getContext(), view);
        Menu menu = popup.getMenu();
        menu.add(getContext().getResources().getString(R.string.str_order_latest));
        menu.add(getContext().getResources().getString(R.string.str_order_popular));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                return selectOrder(item.getTitle().toString());
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

            @Override
            public void onDismiss(PopupMenu menu) {
                orderMenu = null;
                orderButton.setChecked(false);
            }

        });
        popup.show();
        orderMenu = popup;
    }

    /**
     * fav is the new state, the opposite of the toggle's current one. The request carries null
     * args because it covers the whole group. On success the toggle is updated, favInfo is stored
     * and the group is removed from the list; the list is redrawn only when removeData reports a
     * position of 0 or more.
     */
    private void setFavorite(final ExpressionGroup group, final ToggleButton toggle) {
        showProgress();
        final boolean fav = !toggle.isChecked();
        FavRequest req = new FavRequest(group.id, fav, null);
        (new ExpressionFavoriteTask(req, new ResultCallback<ContentFavoriteInfo>() {
            @Override
            public void onMultiLoginError(Exception exception) {
                showMultiLoginErrorPopup();
            }

            public void onResult(ContentFavoriteInfo result, ApiResult status) {
                hideProgress();
                if (status.getStatus() == ApiStatus.OK) {
                    if (result.max) {
                        getDialogManager().showMaxFavErrorPopup(getActivity());
                    } else {
                        toggle.setChecked(fav);
                        group.favInfo = result;
                        int pos = adapter.removeData(group);
                        if (pos >= 0)
                            adapter.notifyDataSetChanged();
                        int resid = !fav ? R.string.str_unfav_ok : R.string.str_fav_ok;
                        Toast.makeText(getActivity(), resid, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    int resid = !fav ? R.string.str_unfav_failed : R.string.str_fav_failed;
                    Toast.makeText(getActivity(), resid, Toast.LENGTH_SHORT).show();
                }
            }
        })).execute();
    }

    /**
     * The title is compared with the localized strings, and a title matching neither leaves
     * orderBy unchanged. Both labels are then updated and the list reloads.
     */
    private boolean selectOrder(String title) {
        Resources res = getContext().getResources();
        if (res.getString(R.string.str_order_latest).equals(title)) {
            orderBy = "latest";
        } else if (res.getString(R.string.str_order_popular).equals(title)) {
            orderBy = "popular";
        }
        updateOrderLabel();
        updateCategoryLabel();
        refreshList();
        return true;
    }

    /**
     * The progress shown for the cancelled load is hidden here as well.
     */
    private void cancelPageLoad() {
        if (task != null) {
            hideProgress();
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Resetting the scroll listener and loading page 0 together start the list over, since page 0
     * replaces the data in showPage.
     */
    private void reloadPage() {
        scrollListener.reset();
        loadPage(0, adapter.getItemCount());
    }

    /**
     * Only a host implementing SearchParams supplies a keyword and order; a null order falls back
     * to "latest".
     */
    private void readHostArguments() {
        if (!(getActivity() instanceof SearchParams))
            return;
        SearchParams params = (SearchParams) getActivity();
        keyword = params.getKeyword();
        orderBy = params.getOrderBy();
        if (orderBy == null) {
            orderBy = "latest";
        }
    }

    /**
     * The highlight is set before reloading, so rows from the new page are drawn with the current
     * keyword.
     */
    private void refreshList() {
        showProgress();
        adapter.setHighlight(keyword);
        reloadPage();
    }

    /**
     * A null category shows the generic category label, and a chosen category shows its letter.
     */
    private void updateCategoryLabel() {
        Resources res = getContext().getResources();
        if (category != null) {
            categoryButton.setText(category);
        } else {
            categoryButton.setText(res.getString(R.string.title_category_btn));
        }
        orderButton.setChecked(false);
    }

    /**
     * Any orderBy other than "latest" shows the popular label.
     */
    private void updateOrderLabel() {
        Resources res = getContext().getResources();
        String label = "latest".equals(orderBy) ? res.getString(R.string.str_order_latest) : res.getString(R.string.str_order_popular);
        orderButton.setText(label);
        orderButton.setChecked(false);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListInteractionListener {
        /**
         * Hosts receive a ContentItems.ContentItem through this callback.
         */
        void onListFragmentInteraction(ContentItems.ContentItem item);
    }
}
