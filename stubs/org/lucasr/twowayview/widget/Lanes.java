// Stand-in for org.lucasr.twowayview.widget.Lanes (TwoWayView 1.0, not served by Maven Central). Written
// from the project's ItemSpaceOffsets: the lanes (columns of a vertical list, rows of a horizontal one) of
// a BaseLayoutManager, and LaneInfo, the first lane that an item takes.
package org.lucasr.twowayview.widget;

public class Lanes {

    public static class LaneInfo {
        public int startLane;
    }

    private final BaseLayoutManager mLayout;

    Lanes(BaseLayoutManager layout) {
        mLayout = layout;
    }

    public int getCount() {
        return mLayout.getSpanCount();
    }
}
