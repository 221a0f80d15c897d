/*
 * Stand-in for libVLC's Media (the native VLC engine is not rebuilt here): the address of what
 * to play and the options given for it.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Media {

    private final LibVLC libVLC;
    private final Uri uri;
    private final List<String> options = new ArrayList<String>();

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public List<String> getOptions() {
        return new ArrayList<String>(options);
    }

    /**
     * Gives up this reference; the player that was handed the media keeps its own.
     */
    public void release() {
    }
}
