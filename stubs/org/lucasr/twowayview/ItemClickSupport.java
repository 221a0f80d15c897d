// Stand-in for org.lucasr.twowayview.ItemClickSupport (TwoWayView 1.0, not served by Maven Central).
// Written from the project's callers: item click and long-click listeners for a RecyclerView, given
// through click listeners on its item views.
package org.lucasr.twowayview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private final View.OnClickListener mClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = mRecyclerView.getChildAdapterPosition(view);
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(mRecyclerView, view, position,
                        mRecyclerView.getChildItemId(view));
            }
        }
    };

    private final View.OnLongClickListener mLongClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int position = mRecyclerView.getChildAdapterPosition(view);
            return mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && mOnItemLongClickListener.onItemLongClick(mRecyclerView, view, position,
                    mRecyclerView.getChildItemId(view));
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            listenTo(recyclerView.getChildAt(i));
        }
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                listenTo(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    private void listenTo(View itemView) {
        itemView.setOnClickListener(mClickHandler);
        itemView.setOnLongClickListener(mLongClickHandler);
    }

    /**
     * Each call makes a new instance, unlike the library's addTo, which keeps one per RecyclerView
     * in a view tag and returns it again. A second call here replaces the item views' click
     * listeners, so listeners set on the earlier instance stop firing.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }
}
