/*
 * Pairs a Meta with a stream URL; instances are built only inside this package and read through
 * the two getters.
 */
package com.calvinix.mediaplayer.YouTubeExtracter;

public class YtFile {

    Meta meta;
    String url="";

    /*package*/ YtFile(Meta meta, String url) {

        this.meta = meta;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Meta getMeta() {
        return meta;
    }
}
