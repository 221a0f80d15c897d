package com.calvinix.mediaplayer.interfaces;

/**
 * handle the responses after the drag stop
 */
public interface OnDragResult {
    /**
     * Receives the final position once dragging has stopped.
     */
    void onDragFinished(int position);
}
