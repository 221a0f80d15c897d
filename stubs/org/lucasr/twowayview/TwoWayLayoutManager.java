// Stand-in for org.lucasr.twowayview.TwoWayLayoutManager (TwoWayView 1.0, whose core and layouts
// artifacts Maven Central does not serve). Written from the project's callers: a layout manager with an
// Orientation and first/last visible positions. Lanes, scrolling and recycling are recyclerview-v7's
// GridLayoutManager (one lane unless a subclass sets more).
package org.lucasr.twowayview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class TwoWayLayoutManager extends android.support.v7.widget.GridLayoutManager {

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public enum Direction {
        START,
        END
    }

    public TwoWayLayoutManager(Context context, Orientation orientation) {
        super(context, 1, orientation == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL, false);
    }

    /** Used when a RecyclerView makes the layout manager from its XML (app:layoutManager, app:spanCount, android:orientation). */
    public TwoWayLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOrientation(Orientation orientation) {
        setOrientation(orientation == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
    }

    public boolean isVertical() {
        return getOrientation() == VERTICAL;
    }

    public int getFirstVisiblePosition() {
        return findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return findLastVisibleItemPosition();
    }

    /**
     * Where the content starts, in pixels from the start padding: the leading edge of item 0 while it is
     * laid out (0 when the list is scrolled to its start), and a negative value once item 0 has scrolled
     * away.
     */
    public int getLayoutStart() {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = getChildAt(0);
        int edge = isVertical() ? getDecoratedTop(first) - getPaddingTop()
                : getDecoratedLeft(first) - getPaddingLeft();
        return getPosition(first) == 0 ? edge : Math.min(edge, 0) - 1;
    }
}
