// Stand-in for org.lucasr.twowayview.TwoWayView (TwoWayView 1.0, not served by Maven Central). Written
// from the project's callers: a RecyclerView (recyclerview-v7) whose TwoWayLayoutManager's orientation can
// be set on the view. Its layout manager comes from code (setLayoutManager) or, as for any RecyclerView,
// from XML: app:layoutManager="org.lucasr.twowayview.widget.SpannableGridLayoutManager" with
// app:spanCount and android:orientation.
package org.lucasr.twowayview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class TwoWayView extends RecyclerView {

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOrientation(TwoWayLayoutManager.Orientation orientation) {
        if (getLayoutManager() instanceof TwoWayLayoutManager) {
            ((TwoWayLayoutManager) getLayoutManager()).setOrientation(orientation);
        }
    }
}
