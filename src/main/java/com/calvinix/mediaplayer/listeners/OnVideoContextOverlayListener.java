/*
 * Adds a full-screen toggle, carrying the overlay View and its dialog parent, to the queue overlay
 * callbacks.
 */
package com.calvinix.mediaplayer.listeners;

import android.view.View;
import android.view.ViewParent;

public interface OnVideoContextOverlayListener extends OnQueueOverlaySelectionListener{
    void onFullScreenToggle(boolean isFullScreenEnabled, View videoOverlay, ViewParent dialog);
}
