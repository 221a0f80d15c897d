// Stand-in for com.etiennelawlor.quickreturn.library.listeners.QuickReturnTwoWayGridViewOnScrollListener
// (QuickReturn library, not served by Maven Central). Written from the project's callers: while a
// TwoWayGridView scrolls down, its header slides up with the content, down to minHeaderTranslation,
// and slides back in as the grid scrolls up. Scroll events are passed on to the extra listeners.
package com.etiennelawlor.quickreturn.library.listeners;

import android.view.View;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.jess.ui.TwoWayAbsListView;

import java.util.ArrayList;
import java.util.List;

public class QuickReturnTwoWayGridViewOnScrollListener implements TwoWayAbsListView.OnScrollListener {

    private final View mHeader;
    private final int mMinHeaderTranslation;
    private final List<TwoWayAbsListView.OnScrollListener> mExtraListeners = new ArrayList<>();
    private int mLastScrollY = -1;
    private int mHeaderTranslation;

    private QuickReturnTwoWayGridViewOnScrollListener(Builder builder) {
        mHeader = builder.mHeader;
        mMinHeaderTranslation = builder.mMinHeaderTranslation;
    }

    public void registerExtraOnScrollListener(TwoWayAbsListView.OnScrollListener listener) {
        mExtraListeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {
        for (TwoWayAbsListView.OnScrollListener listener : mExtraListeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (TwoWayAbsListView.OnScrollListener listener : mExtraListeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        int scrollY = view.computeVerticalScrollOffset();
        if (mLastScrollY >= 0 && mHeader != null) {
            int translation = mHeaderTranslation - (scrollY - mLastScrollY);
            mHeaderTranslation = Math.max(mMinHeaderTranslation, Math.min(0, translation));
            mHeader.setTranslationY(mHeaderTranslation);
        }
        mLastScrollY = scrollY;
    }

    public static class Builder {
        private View mHeader;
        private int mMinHeaderTranslation;

        public Builder(QuickReturnViewType quickReturnViewType) {
            // HEADER is the only kind.
        }

        public Builder header(View header) {
            mHeader = header;
            return this;
        }

        public Builder minHeaderTranslation(int minHeaderTranslation) {
            mMinHeaderTranslation = minHeaderTranslation;
            return this;
        }

        public QuickReturnTwoWayGridViewOnScrollListener build() {
            return new QuickReturnTwoWayGridViewOnScrollListener(this);
        }
    }
}
