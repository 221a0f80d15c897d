/*
 * Callback contract for video playback start, end and error, and for taps on the video surface.
 */
package com.calvinix.mediaplayer.listeners;

public interface OnVideoPlaybackListener {
    void onVideoPlaybackStart();
    void onVideoPlaybackEnd();
    void onVideoSurfaceClick();
    void onVideoPlaybackError();
}
