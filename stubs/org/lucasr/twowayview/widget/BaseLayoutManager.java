// Stand-in for org.lucasr.twowayview.widget.BaseLayoutManager (TwoWayView 1.0, not served by Maven
// Central). Written from the project's ItemSpaceOffsets and PhoneItemSpaceOffsets: a layout manager that
// puts items in lanes and tells which lanes an item takes. The lanes are the spans of recyclerview-v7's
// GridLayoutManager, filled in order.
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.lucasr.twowayview.TwoWayLayoutManager;

public abstract class BaseLayoutManager extends TwoWayLayoutManager {

    private final Lanes mLanes = new Lanes(this);

    public BaseLayoutManager(Context context, Orientation orientation) {
        super(context, orientation);
    }

    public BaseLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Lanes getLanes() {
        return mLanes;
    }

    /** Sets outInfo.startLane to the first lane of the item at position; lanes are filled towards the end. */
    public void getLaneForPosition(Lanes.LaneInfo outInfo, int position, Direction direction) {
        outInfo.startLane = getSpanSizeLookup().getSpanIndex(position, getSpanCount());
    }

    /** Number of lanes that the item at position takes. */
    public int getLaneSpanForPosition(int position) {
        return getSpanSizeLookup().getSpanSize(position);
    }
}
