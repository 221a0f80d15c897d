package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Remote viewpager which can be enabled or disabled remotely.
 */
public class RemoteViewPager extends ViewPager {

    /**
     * Starts false, so swipes are not intercepted until enableTouch(true) is called.
     */
    public boolean shouldProcessTouch = false;

    public RemoteViewPager(Context context) {
        super(context);
    }

    public RemoteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // An exception from ViewPager is swallowed and this returns true, which takes the
            // gesture from the children.
            return shouldProcessTouch ? super.onInterceptTouchEvent(ev) : false;
        } catch (Exception e){
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // An exception here is swallowed and the event is reported as unhandled.
            return super.onTouchEvent(ev);
        } catch (Exception e){
        }
        return false;
    }

    /**
     * Enables or disables the touch.
     * @param shouldTouchesBeProcessed - pass value as true for touch to be processed.
     */
    public void enableTouch(boolean shouldTouchesBeProcessed) {
        this.shouldProcessTouch = shouldTouchesBeProcessed;
    }
}
