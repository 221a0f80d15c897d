package com.calvinix.mediaplayer.interfaces;

/**
 *         Provides interface for the touch interceptors
 */
public interface ITouchBase {

    public void surpassTouchEvent(TouchSupport touchSupporter, boolean follow);

    /**
     * The length and order of the array are set by implementers.
     */
    public int[] getScreenLocation();
}
