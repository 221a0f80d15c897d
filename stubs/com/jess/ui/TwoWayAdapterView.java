// Stand-in for com.jess.ui.TwoWayAdapterView (jess-anders TwoWayGridView library, not served by Maven Central).
// Written from the project's callers: a view that shows an adapter's items and reports item clicks. It is
// built on recyclerview-v7's RecyclerView, so getAdapter() gives an adapter that is both a RecyclerView
// adapter and an android.widget.Adapter (getCount, getItem, ...).
package com.jess.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

public abstract class TwoWayAdapterView<T extends RecyclerView.Adapter & Adapter> extends RecyclerView {

    /** Told when an item of the view has been clicked. */
    public interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }

    /** For an item that has been clicked and held; returns whether the long click was used. */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public TwoWayAdapterView(Context context) {
        super(context);
    }

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public abstract T getAdapter();

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Calls the item click listener, if any; returns whether one was called. */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null) {
            return false;
        }
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    /** Adapter position of the first child, as getChildAt(0); 0 when there is none. */
    public int getFirstVisiblePosition() {
        if (getChildCount() == 0) {
            return 0;
        }
        int position = getChildAdapterPosition(getChildAt(0));
        return position == NO_POSITION ? 0 : position;
    }
}
