/*
 * A SlidingPaneLayout whose drag gesture can be switched off through setSwipeEnabled, which starts
 * enabled. While it is off, every touch is intercepted and handed to the second child, so the
 * panes stop sliding but that child still gets its input.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlidePannelLayout extends SlidingPaneLayout{
    

    public SlidePannelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlidePannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidePannelLayout(Context context) {
        super(context);
    }

    
    private boolean swipeEnabled = true;
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is disabled, take all touches and forward them to the content pane
        return swipeEnabled ? super.onInterceptTouchEvent(ev) : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!swipeEnabled){
            // Child 1 is the second child. If it is absent the event is dropped, yet true is still
            // returned, so the gesture stays with this layout.
            View d=getChildAt(1);
            if(d!=null){
                d.dispatchTouchEvent(ev);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
