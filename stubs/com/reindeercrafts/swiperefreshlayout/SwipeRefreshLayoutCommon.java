// Stand-in for com.reindeercrafts.swiperefreshlayout.SwipeRefreshLayoutCommon (not served by Maven Central).
// Written from the project's callers: support-v4's SwipeRefreshLayout, which refreshes on a pull down from
// the top, plus setDirection(int).
package com.reindeercrafts.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeRefreshLayoutCommon extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayoutCommon(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The caller passes 0 on tablets and 1 on phones. Both keep the pull down from the top: the caller
     * enables this layout only while its vertical grid shows the top row (ScrollRefreshListenerRV
     * onStartPosition), so no other edge can start a refresh.
     */
    public void setDirection(int direction) {
    }
}
