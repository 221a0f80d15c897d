// Stand-in for org.lucasr.twowayview.widget.SpannableGridLayoutManager (TwoWayView 1.0, not served by
// Maven Central). Written from the project's callers (VideoListAdapter, ItemSpaceOffsets): a grid of
// square lanes in which each item's LayoutParams, set while the adapter binds it, say how many lanes it
// spans across (colSpan in a vertical grid, rowSpan in a horizontal one) and how many lane sizes long it
// is along the scrolling direction. recyclerview-v7's GridLayoutManager packs the items into rows;
// because it asks an item's span before binding it, the span first guessed is checked when the item is
// added, and the layout is run again until the spans agree.
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public class SpannableGridLayoutManager extends GridLayoutManager {

    private static final int MAX_LAYOUT_PASSES = 5;

    /** Lanes across taken by each position, as last bound. */
    private final SparseIntArray mLaneSpans = new SparseIntArray();
    private boolean mSpansChanged;

    private final Runnable mRelayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public SpannableGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return laneSpan(position);
            }
        });
    }

    /** The learnt span; for an item not bound yet, that of the item before it, else the whole width. */
    private int laneSpan(int position) {
        int span = mLaneSpans.get(position, mLaneSpans.get(position - 1, getSpanCount()));
        return Math.max(1, Math.min(getSpanCount(), span));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int passes = 0;
        do {
            mSpansChanged = false;
            super.onLayoutChildren(recycler, state);
        } while (mSpansChanged && !state.isPreLayout() && ++passes < MAX_LAYOUT_PASSES);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        relayoutIfSpansChanged();
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        relayoutIfSpansChanged();
        return scrolled;
    }

    private void relayoutIfSpansChanged() {
        if (mSpansChanged) {
            mSpansChanged = false;
            postOnAnimation(mRelayout);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void addView(View child) {
        applySpans(child);
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        applySpans(child);
        super.addView(child, index);
    }

    /** Learns the bound item's span and sizes it: its length in lanes times the lane size. */
    private void applySpans(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        boolean vertical = isVertical();
        int position = lp.getViewLayoutPosition();
        int used = laneSpan(position);
        mLaneSpans.put(position, vertical ? lp.colSpan : lp.rowSpan);
        if (laneSpan(position) != used) {
            mSpansChanged = true;
        }
        int across = vertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        int length = (vertical ? lp.rowSpan : lp.colSpan) * (across / getSpanCount());
        if (vertical) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = length;
        } else {
            lp.width = length;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return isVertical()
                ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    /** An item's size in lanes: rowSpan rows high and colSpan columns wide. */
    public static class LayoutParams extends android.support.v7.widget.GridLayoutManager.LayoutParams {
        public int rowSpan = 1;
        public int colSpan = 1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            copySpans(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            copySpans(source);
        }

        private void copySpans(ViewGroup.LayoutParams source) {
            if (source instanceof LayoutParams) {
                rowSpan = ((LayoutParams) source).rowSpan;
                colSpan = ((LayoutParams) source).colSpan;
            }
        }
    }
}
