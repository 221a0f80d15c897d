/*
 * A drag-sort list that can hand its touches to a TouchSupport object. surpassTouchEvent stores
 * the handler and a flag. While the flag is set and the handler is non-null, each dispatched event
 * is forwarded to the handler, the list claims interception and its own touch handling refuses the
 * event.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mobeta.android.dslv.DragSortListView;
import com.calvinix.mediaplayer.interfaces.ITouchBase;
import com.calvinix.mediaplayer.interfaces.TouchSupport;

public class DragSortScrollListView extends DragSortListView implements
        ITouchBase {

    TouchSupport support;
    boolean surpassTouchEvent = false;

    public DragSortScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] getScreenLocation() {
        // getLocationInWindow fills the array, so x and y are relative to the window.
        int[] location = new int[2];
        this.getLocationInWindow(location);
        return location;
    }

    @Override
    public void surpassTouchEvent(TouchSupport support, boolean surpass) {
        this.support = support;
        surpassTouchEvent = surpass;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (surpassTouchEvent && support != null) {
            return false;
        }

        return super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (surpassTouchEvent && support != null) {
            support.onInterceptTouchEvent(e);
            // Returning true makes the list intercept the gesture, so its children don't receive
            // it.
            return true;
        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (surpassTouchEvent && support != null) {
            support.onInterceptTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

}
