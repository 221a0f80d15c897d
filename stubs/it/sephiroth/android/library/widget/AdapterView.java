// Stand-in for it.sephiroth.android.library.widget.AdapterView (sephiroth HListView library, not served by
// Maven Central). Written from the project's callers: a view of an adapter's items that reports item
// clicks. It is built on recyclerview-v7's RecyclerView, which does the scrolling and recycling.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends RecyclerView {

    /** Told when an item of the view has been clicked. */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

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
}
