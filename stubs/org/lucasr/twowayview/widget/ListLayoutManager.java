// Stand-in for org.lucasr.twowayview.widget.ListLayoutManager (TwoWayView 1.0, not served by Maven
// Central). Written from the project's callers: a list, one lane, vertical or horizontal.
package org.lucasr.twowayview.widget;

import android.content.Context;

public class ListLayoutManager extends BaseLayoutManager {

    public ListLayoutManager(Context context, Orientation orientation) {
        super(context, orientation);
    }
}
