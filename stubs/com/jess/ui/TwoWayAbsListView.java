// Stand-in for com.jess.ui.TwoWayAbsListView (jess-anders TwoWayGridView library, not served by Maven Central).
// Written from the project's callers: a scrolling list of a ListAdapter's views with a scroll listener.
// The scrolling, recycling and smooth scrolling are RecyclerView's; AdapterBridge shows the ListAdapter
// through it, one cell per item, and turns cell clicks into item clicks.
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Unlike the library's class, which is an AdapterView-style ViewGroup that lays out and recycles
 * item views itself, this one is a RecyclerView subclass, so RecyclerView methods such as
 * addOnScrollListener, setLayoutManager and getChildAdapterPosition are public on it, and the
 * ListAdapter never reaches the framework directly.
 */
public abstract class TwoWayAbsListView extends TwoWayAdapterView<TwoWayAbsListView.AdapterBridge> {

    /** Told when the list scrolls; scrollState is one of RecyclerView's SCROLL_STATE_ values. */
    public interface OnScrollListener {
        void onScrollStateChanged(TwoWayAbsListView view, int scrollState);

        void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private OnScrollListener mOnScrollListener;
    private AdapterBridge mAdapter;

    public TwoWayAbsListView(Context context) {
        this(context, null);
    }

    public TwoWayAbsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(TwoWayAbsListView.this, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(TwoWayAbsListView.this, getFirstVisiblePosition(),
                            getChildCount(), mAdapter == null ? 0 : mAdapter.getCount());
                }
            }
        });
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter == null ? null : new AdapterBridge(this, adapter);
        super.setAdapter(mAdapter);
    }

    /**
     * Returns the AdapterBridge built in setAdapter, not the ListAdapter that was passed in,
     * unlike the library's getAdapter, which returns the adapter that was set. A caller that casts
     * the result to its own adapter class gets a ClassCastException here, though getCount, getItem
     * and getItemId still reach the wrapped adapter through the bridge.
     */
    @Override
    public AdapterBridge getAdapter() {
        return mAdapter;
    }

    /** Background colour that the list's drawing cache is filled with. */
    public void setCacheColorHint(int color) {
        setDrawingCacheBackgroundColor(color);
    }

    /** Sets the width and height of the cell that holds an item's view. */
    protected abstract void sizeCell(ViewGroup.LayoutParams cellParams);

    /** Gravity of an item's view inside its cell when the view is smaller than the cell. */
    protected abstract int getCellGravity();

    /** Shows a ListAdapter in the list: each item's view sits in a cell, reused by view type. */
    public static class AdapterBridge extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListAdapter {
        private final TwoWayAbsListView mList;
        private final ListAdapter mWrapped;
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        };

        AdapterBridge(TwoWayAbsListView list, ListAdapter wrapped) {
            mList = list;
            mWrapped = wrapped;
            setHasStableIds(wrapped.hasStableIds());
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mWrapped.registerDataSetObserver(mObserver);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mWrapped.unregisterDataSetObserver(mObserver);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final FrameLayout cell = new FrameLayout(parent.getContext());
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(cell) {
            };
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && mWrapped.isEnabled(position)) {
                        mList.performItemClick(cell.getChildAt(0), position, mWrapped.getItemId(position));
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
            View view = mWrapped.getView(position,
                    mWrapped.getItemViewType(position) < 0 ? null : old, mList);
            if (view != old || !(view.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                cell.removeAllViews();
                cell.addView(view);
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
                lp.gravity = mList.getCellGravity();
            }
            if (cell.getLayoutParams() == null) {
                cell.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
            mList.sizeCell(cell.getLayoutParams());
        }

        @Override
        public int getItemCount() {
            return mWrapped.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            int type = mWrapped.getItemViewType(position);
            return type < 0 ? Integer.MAX_VALUE : type;
        }

        @Override
        public long getItemId(int position) {
            return mWrapped.getItemId(position);
        }

        @Override
        public int getCount() {
            return mWrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mWrapped.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mWrapped.getView(position, convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mWrapped.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mWrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mWrapped.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mWrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mWrapped.unregisterDataSetObserver(observer);
        }
    }
}
