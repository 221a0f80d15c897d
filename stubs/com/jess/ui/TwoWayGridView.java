// Stand-in for com.jess.ui.TwoWayGridView (jess-anders TwoWayGridView library, not served by Maven Central).
// Written from the project's callers: a grid that scrolls vertically (numColumns columns) or horizontally
// (numRows rows), chosen separately for portrait and landscape (0 vertical, 1 horizontal). The lanes are
// recyclerview-v7's GridLayoutManager. From XML it reads the framework attributes android:orientation (for
// both screen orientations), android:numColumns, android:rowCount (rows), android:columnWidth,
// android:rowHeight, android:horizontalSpacing, android:verticalSpacing, android:stretchMode and
// android:gravity.
package com.jess.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class TwoWayGridView extends TwoWayAbsListView {

    public static final int STRETCH_COLUMN_WIDTH = 2;

    private static final int SCROLL_VERTICAL = 0;
    private static final int SCROLL_HORIZONTAL = 1;

    // Framework attributes read from XML, in ascending id order as obtainStyledAttributes wants them.
    private static final int[] ATTRS = {
            android.R.attr.gravity, android.R.attr.orientation, android.R.attr.horizontalSpacing,
            android.R.attr.verticalSpacing, android.R.attr.stretchMode, android.R.attr.columnWidth,
            android.R.attr.numColumns, android.R.attr.rowHeight, android.R.attr.rowCount };

    private final GridLayoutManager mLayout;
    private int mNumColumns = 1;
    private int mNumRows = 1;
    private int mColumnWidth;
    private int mRowHeight;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    private int mStretchMode = STRETCH_COLUMN_WIDTH;
    private int mGravity = Gravity.START | Gravity.TOP;
    private int mScrollDirectionPortrait = SCROLL_VERTICAL;
    private int mScrollDirectionLandscape = SCROLL_VERTICAL;

    public TwoWayGridView(Context context) {
        this(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyle, 0);
            mGravity = a.getInt(0, mGravity);
            int orientation = a.getInt(1, -1);
            if (orientation != -1) {
                // android:orientation is 0 for horizontal and 1 for vertical.
                mScrollDirectionPortrait = orientation == 0 ? SCROLL_HORIZONTAL : SCROLL_VERTICAL;
                mScrollDirectionLandscape = mScrollDirectionPortrait;
            }
            mHorizontalSpacing = a.getDimensionPixelOffset(2, 0);
            mVerticalSpacing = a.getDimensionPixelOffset(3, 0);
            mStretchMode = a.getInt(4, mStretchMode);
            mColumnWidth = a.getDimensionPixelOffset(5, 0);
            mNumColumns = a.getInt(6, mNumColumns);
            mRowHeight = a.getDimensionPixelOffset(7, 0);
            mNumRows = a.getInt(8, mNumRows);
            a.recycle();
        }
        mLayout = new GridLayoutManager(context, 1);
        setLayoutManager(mLayout);
        addItemDecoration(new Spacing());
        applyLayout();
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
        applyLayout();
    }

    public void setNumRows(int numRows) {
        mNumRows = numRows;
        applyLayout();
    }

    public void setColumnWidth(int columnWidth) {
        mColumnWidth = columnWidth;
        applyLayout();
    }

    public void setRowHeight(int rowHeight) {
        mRowHeight = rowHeight;
        applyLayout();
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        mHorizontalSpacing = horizontalSpacing;
        applyLayout();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        mVerticalSpacing = verticalSpacing;
        applyLayout();
    }

    /** STRETCH_COLUMN_WIDTH fills the lanes; other modes keep columnWidth (rowHeight when horizontal). */
    public void setStretchMode(int stretchMode) {
        mStretchMode = stretchMode;
        applyLayout();
    }

    /** Where an item's view sits in its cell when it is smaller than the cell. */
    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /** 0 scrolls vertically and 1 horizontally while the screen is in portrait. */
    public void setScrollDirectionPortrait(int direction) {
        mScrollDirectionPortrait = direction;
        applyLayout();
    }

    /** 0 scrolls vertically and 1 horizontally while the screen is in landscape. */
    public void setScrollDirectionLandscape(int direction) {
        mScrollDirectionLandscape = direction;
        applyLayout();
    }

    /** Scrolls so that the item at position is in the first row shown. */
    public void setSelection(int position) {
        mLayout.scrollToPositionWithOffset(position, 0);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLayout();
    }

    private boolean isVertical() {
        boolean landscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        return (landscape ? mScrollDirectionLandscape : mScrollDirectionPortrait) != SCROLL_HORIZONTAL;
    }

    /** Hands the settings to the layout manager and resizes the cells already shown. */
    private void applyLayout() {
        if (mLayout == null) {
            return; // still in the super constructor
        }
        boolean vertical = isVertical();
        mLayout.setOrientation(vertical ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL);
        mLayout.setSpanCount(Math.max(1, vertical ? mNumColumns : mNumRows));
        for (int i = 0; i < getChildCount(); i++) {
            sizeCell(getChildAt(i).getLayoutParams());
        }
        invalidateItemDecorations();
        requestLayout();
    }

    @Override
    protected void sizeCell(ViewGroup.LayoutParams cellParams) {
        boolean stretch = mStretchMode == STRETCH_COLUMN_WIDTH;
        if (isVertical()) {
            cellParams.width = stretch || mColumnWidth <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : mColumnWidth;
            cellParams.height = mRowHeight > 0 ? mRowHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            cellParams.height = stretch || mRowHeight <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : mRowHeight;
            cellParams.width = mColumnWidth > 0 ? mColumnWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    protected int getCellGravity() {
        return mGravity;
    }

    /** Puts horizontalSpacing between columns and verticalSpacing between rows. */
    private final class Spacing extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            boolean vertical = mLayout.getOrientation() == RecyclerView.VERTICAL;
            int lanes = mLayout.getSpanCount();
            int lane = Math.max(0, lp.getSpanIndex());
            int across = vertical ? mHorizontalSpacing : mVerticalSpacing;
            int along = vertical ? mVerticalSpacing : mHorizontalSpacing;
            // Each lane gives up the same width, so the cells stay equal.
            int start = lane * across / lanes;
            int end = across - (lane + 1) * across / lanes;
            int before = lp.getViewLayoutPosition() < lanes ? 0 : along;
            if (vertical) {
                outRect.set(start, before, end, 0);
            } else {
                outRect.set(before, start, 0, end);
            }
        }
    }
}
