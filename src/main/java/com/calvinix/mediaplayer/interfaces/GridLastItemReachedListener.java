package com.calvinix.mediaplayer.interfaces;

/**
 * This interface is used to listen the event when the last item of the grid is reached.
 */
public interface GridLastItemReachedListener {

    /**
     * It is triggered when the last item of the grid is reached.
     */
    public abstract void onGridLastItemReached();
}
