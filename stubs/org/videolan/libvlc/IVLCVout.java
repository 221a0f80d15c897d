/*
 * Stand-in for libVLC's IVLCVout (the native VLC engine is not rebuilt here): the video output
 * of a MediaPlayer, drawn on a SurfaceView.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    interface Callback {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                int sarNum, int sarDen);

        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    void setVideoView(SurfaceView videoView);

    void addCallback(Callback callback);

    /** Attaches the video view set before; the callbacks hear onSurfacesCreated. */
    void attachViews();

    void setWindowSize(int width, int height);
}
