package com.calvinix.mediaplayer.listeners;

import android.support.v7.widget.RecyclerView;

import com.calvinix.mediaplayer.customviews.TwoWayView;

import org.lucasr.twowayview.widget.GridLayoutManager;

/**
 * Endless-scroll listener that only acts on a TwoWayView with a GridLayoutManager; other
 * RecyclerViews are ignored. It asks for the next page once, then waits until the item count
 * grows.
 */
public abstract class ScrollRefreshListenerRV extends RecyclerView.OnScrollListener{

    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;

    public ScrollRefreshListenerRV() {
    }

    public ScrollRefreshListenerRV(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    /**
     * startPage sets both the reset page and the current page. The first growth in item count
     * still increments currentPage.
     */
    public ScrollRefreshListenerRV(int visibleThreshold, int startPage) {
        this.visibleThreshold = visibleThreshold;
        this.startingPageIndex = startPage;
        this.currentPage = startPage;
    }

    /**
     * Restores threshold 5 and page 0, discarding any values passed to the constructors.
     */
    public void resetScrollListener(){
        this.visibleThreshold = 5;
        // The current offset index of data you have loaded
        this.currentPage = 0;
        // The total number of items in the dataset after the last load
        this.previousTotalItemCount = 0;
        // True if we are still waiting for the last set of data to load.
        this.loading = true;
        // Sets the starting page index
        this.startingPageIndex = 0;
    }
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        if(view instanceof TwoWayView){
            TwoWayView twoWayView = ((TwoWayView) view);
            GridLayoutManager mLayoutManager=((GridLayoutManager)twoWayView.getLayoutManager());
            int visibleItemCount = twoWayView.getChildCount();
            // The total number of items in the data set after the last load
            int totalItemCount = mLayoutManager.getItemCount();
            // determine the first visible item in the list accounting for whether we have a header
            int firstVisibleItem = mLayoutManager.getFirstVisiblePosition();
            // possibly need to reset
            // indicates we just reloaded the data set, need to reset again
            if (totalItemCount < previousTotalItemCount) { this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) { this.loading = true; }
            }

            // Growth since the last load means that load finished. With the defaults, the first
            // growth moves currentPage from 0 to 1.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }
            // If it isn't currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                onLoadMore(currentPage + 1, totalItemCount);
                // Stays true until the count grows or setItemLoaded(false) is called, so each
                // threshold crossing requests one page.
                loading = true;
            }

            if(totalItemCount>0){
                // check to see if we are the first item and scrolled all the way to the top
                try {
                    boolean firstItemReached = mLayoutManager.getLayoutStart() >= 0;
                    // getChildAt(0) is null when no child is laid out. The catch then skips the
                    // notification for this scroll.
                    boolean topOfFirstItemVisible = mLayoutManager.getChildAt(0).getTop() == 0;
                    // notify
                    onStartPosition(firstItemReached && topOfFirstItemVisible);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Sets the loading flag directly. Passing false lets the next scroll request a page even if
     * the count did not grow.
     */
    public void setItemLoaded(boolean loading){
        this.loading=loading;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        }


            // Defines the process for actually loading more data based on page
            public abstract void onLoadMore(int page, int totalItemsCount);

            // Defines the process for the start position of list view to set it as top of list
            public abstract void onStartPosition(boolean isTopOfTheListView);

}
