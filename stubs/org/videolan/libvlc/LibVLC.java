/*
 * Stand-in for libVLC's LibVLC (the native VLC engine is not rebuilt here): the engine handle
 * that Media and MediaPlayer are made on.
 */
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {

    private final Context context;

    public LibVLC(Context context) {
        this.context = context;
    }

    public String version() {
        return "stand-in (no VLC engine)";
    }
}
