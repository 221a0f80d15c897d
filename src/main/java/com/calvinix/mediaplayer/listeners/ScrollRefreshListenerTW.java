package com.calvinix.mediaplayer.listeners;

import com.jess.ui.TwoWayAbsListView;

/**
 * Endless-scroll listener for a com.jess TwoWayAbsListView such as TwoWayGridView, with the
 * paging rule of ScrollRefreshListener, which the grid's scroll is handed to.
 */
public abstract class ScrollRefreshListenerTW implements TwoWayAbsListView.OnScrollListener {

    private final ScrollRefreshListener pages = new ScrollRefreshListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            ScrollRefreshListenerTW.this.onLoadMore(page, totalItemsCount);
        }
    };

    @Override
    public void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The rule reads only the counts, not the view.
        pages.onScroll(null, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);

}
