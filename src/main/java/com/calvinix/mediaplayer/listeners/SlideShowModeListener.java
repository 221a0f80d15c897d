/*
 * Callback contract for slideshow mode changes, context changes and clicks on the save-slideshow
 * View.
 */
package com.calvinix.mediaplayer.listeners;

import android.view.View;

public interface SlideShowModeListener {
    void onSlideshowModeChanged(int mode);
    void onContextChanged();
    void onSaveSlideshowClick(View view);
}
