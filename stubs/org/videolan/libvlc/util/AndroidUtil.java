/*
 * Stand-in for libVLC's AndroidUtil (the native VLC engine is not rebuilt here): the two helpers
 * that the project calls.
 */
package org.videolan.libvlc.util;

import android.net.Uri;
import android.os.Build;

import java.io.File;

public final class AndroidUtil {

    private AndroidUtil() {
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** A local path as a file:// Uri. */
    public static Uri PathToUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
