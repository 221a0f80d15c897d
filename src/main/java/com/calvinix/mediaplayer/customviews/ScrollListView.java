/*
 * ListView that can hand its touch stream to a TouchSupport. After surpassTouchEvent(support,
 * true) with a non-null support, it forwards events to that support, takes them away from its rows
 * and does not scroll itself. Passing false, or a null support, restores normal ListView handling.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.calvinix.mediaplayer.interfaces.ITouchBase;
import com.calvinix.mediaplayer.interfaces.TouchSupport;

public class ScrollListView extends ListView implements ITouchBase {
    public ScrollListView(Context context) {
        super(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] getScreenLocation() {
        // Fills a two-element array with the list's x and y in its window's coordinates, through
        // getLocationInWindow.
        int[] location = new int[2];
        getLocationInWindow(location);
        return location;
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    TouchSupport support;
    boolean surpassTouchEvent = false;

    @Override
    public void surpassTouchEvent(TouchSupport support, boolean surpass) {
        this.support = support;
        this.surpassTouchEvent = surpass;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (surpassTouchEvent && support != null) {
            // Returning false declines the event, so the list does not scroll while in
            // pass-through mode.
            return false;
        }
       return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (surpassTouchEvent && support != null) {
            support.onInterceptTouchEvent(event);
            // Returning true keeps the gesture away from the list rows.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (surpassTouchEvent && support != null) {
            // Each event goes to support before normal dispatch, which still runs afterwards and
            // reaches the overrides above.
            support.onInterceptTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
