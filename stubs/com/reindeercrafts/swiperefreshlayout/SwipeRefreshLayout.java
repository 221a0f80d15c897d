// Stand-in for com.reindeercrafts.swiperefreshlayout.SwipeRefreshLayout (not served by Maven Central).
// Written from the project's callers, which use the pull-to-refresh of support-v4's SwipeRefreshLayout
// (setRefreshing, isRefreshing, setEnabled, setColorSchemeColors, setProgressBackgroundColor and
// OnRefreshListener); that class does all the work.
package com.reindeercrafts.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
