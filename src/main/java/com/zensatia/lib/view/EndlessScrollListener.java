package com.zensatia.lib.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the list nears its end, at most once until the item count grows. The cast
 * requires a LinearLayoutManager.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int currentPage = 0;
    private int extraCount = 0;

    public EndlessScrollListener() {

    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // extraCount is taken off both counts, so that many children are not treated as data
        // items.
        visibleItemCount = recyclerView.getChildCount() - extraCount;
        totalItemCount = layoutManager.getItemCount() - extraCount;
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A grown item count means the last load has finished
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // These are the items not on screen. With 30 total, 10 visible and the first visible at
        // 16, 20 <= 16 + 5 triggers a load.
        int numHiddenItems = totalItemCount - visibleItemCount;

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading  && numHiddenItems > 0 && numHiddenItems <= (firstVisibleItem + visibleThreshold)) {
            // Pages count from 1. loading stays true until totalItemCount exceeds previousTotal.
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }


    public abstract void onLoadMore(int page, int totalItemsCount);

    /**
     * Call this when the data is replaced. loading starts true, so the next count increase re-arms
     * loading rather than the next scroll.
     */
    public void reset() {
        this.previousTotal = 0;
        this.loading = true;
        this.currentPage = 0;
    }

    public void setExtraCount(int cnt) {
        extraCount = cnt;
    }
}
