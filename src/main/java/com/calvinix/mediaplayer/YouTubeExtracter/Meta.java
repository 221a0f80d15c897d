package com.calvinix.mediaplayer.YouTubeExtracter;

/**
 * What a YouTube stream format (itag) holds: its file extension, its picture height (-1 for
 * sound alone or when not known) and whether it carries sound.
 */
public class Meta {

    private final int itag;
    private final String ext;
    private final int height;
    private final boolean hasAudio;

    /*package*/ Meta(int itag, String ext, int height, boolean hasAudio) {
        this.itag = itag;
        this.ext = ext;
        this.height = height;
        this.hasAudio = hasAudio;
    }

    public int getItag() {
        return itag;
    }

    public String getExt() {
        return ext;
    }

    public int getHeight() {
        return height;
    }

    public boolean hasAudio() {
        return hasAudio;
    }
}
