/*
 * Stand-in for Google Play services' WebImage (Play services are not rebuilt): an image address.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

    private final Uri url;

    public WebImage(Uri url) {
        if (url == null) {
            throw new IllegalArgumentException("url cannot be null");
        }
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
