// Stand-in for org.lucasr.twowayview.widget.GridLayoutManager (TwoWayView 1.0, not served by Maven
// Central). Written from the project's callers: a grid of lanes, made from XML by a RecyclerView
// (app:layoutManager, app:spanCount for the number of lanes, android:orientation).
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayoutManager extends BaseLayoutManager {

    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
