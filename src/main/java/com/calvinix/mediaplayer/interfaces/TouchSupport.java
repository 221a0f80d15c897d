/*
 * Two void hooks taking a MotionEvent, one for plain touches and one for intercepted touches;
 * neither returns whether the event was consumed.
 */
package com.calvinix.mediaplayer.interfaces;

import android.view.MotionEvent;

public interface TouchSupport {

    public void onTouchEvent(MotionEvent event);

    public void onInterceptTouchEvent(MotionEvent event);
}
