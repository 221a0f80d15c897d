// Stand-in for org.lucasr.twowayview.widget.StaggeredGridLayoutManager (TwoWayView 1.0, not served by
// Maven Central). The project only tests for it with instanceof (ItemSpaceOffsets, PhoneItemSpaceOffsets)
// and never makes one, so only the type is here.
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.util.AttributeSet;

public abstract class StaggeredGridLayoutManager extends GridLayoutManager {

    protected StaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
