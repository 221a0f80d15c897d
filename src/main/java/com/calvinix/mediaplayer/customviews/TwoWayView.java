/*
 * A list built on org.lucasr.twowayview.TwoWayView with two switches that take touch handling away
 * from it. With setTouchable(false) it intercepts every event and returns false from onTouchEvent,
 * so neither it nor its children react and the events stay unconsumed. With
 * surpassTouchEvent(support, true) it passes each dispatched and intercepted event to the
 * TouchSupport instead of scrolling.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calvinix.mediaplayer.interfaces.ITouchBase;
import com.calvinix.mediaplayer.interfaces.TouchSupport;

public class TwoWayView extends org.lucasr.twowayview.TwoWayView implements ITouchBase {

    private TouchSupport support;

    private boolean surpassTouchEvent = false;

    private boolean isTouchable = true;
    public TwoWayView(Context context) {
        super(context);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isTouchable() {
        return isTouchable;
    }

    public void setTouchable(boolean isTouchable) {
        this.isTouchable = isTouchable;
    }

    @Override
    public void surpassTouchEvent(TouchSupport support,boolean surpass) {
        this.support=support;
        this.surpassTouchEvent=surpass;

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The touchable check runs first, so it takes priority over the surpass setting.
        if (!isTouchable) {
            return false;
        }
        if (surpassTouchEvent && support != null) {
            return false;
        } else {
            return super.onTouchEvent(e);
        }

    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!isTouchable) {
            return true;
        }
        if (surpassTouchEvent && support != null) {
            support.onInterceptTouchEvent(e);
            return true;
        } else {
            return super.onInterceptTouchEvent(e);
        }

    }
    
    @Override
    public int[] getScreenLocation() {
        int i[] = new int[2];
        getLocationInWindow(i);
        return i;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs before super whatever isTouchable says, so the support still sees every event
        // while the list is untouchable.
        if ((surpassTouchEvent && support != null)) {
            support.onInterceptTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

}
