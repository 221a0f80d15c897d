/*
 * Describes one media item by URI, media type and MIME type, plus a public source string. Every
 * constructor ends in the three-argument one, which sets each value through its setter, so MIME
 * normalization always applies.
 */
package com.dortelix.sdk;

import java.io.Serializable;

public class CalviNixMediaItem implements Serializable {

    private static final long serialVersionUID = 8028425188550454472L;

    /**
     * Each constant carries a display label, and toString returns that label instead of the
     * constant name.
     */
    public static enum MediaType {
        VIDEO("Video"),
        VIDEOSTREAM("Video"),
        AUDIO("Audio"),
        AUDIOSTREAM("AudioStream"),
        IMAGE("Image"), UNKNOWN("Unknown");

        public final String name;

        MediaType(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }

    protected MediaType mediaType;

    protected String uri;

    protected String mimeType = null;

    /**
     * No constructor sets this field, so it starts empty and the copy constructor does not carry
     * it over.
     */
    public String itemSource = "";

    public CalviNixMediaItem(String uri, MediaType type, String mimeType) {
        setURI(uri);
        setType(type);
        setMIMEType(mimeType);
    }

    /**
     * Copies the URI, type and MIME type. The MIME value passes through setMIMEType again, which
     * leaves an already normalized value unchanged.
     */
    public CalviNixMediaItem(CalviNixMediaItem mi) {
        this(mi.getURI(), mi.getMediaType(), mi.getMIMEType());
    }

    /**
     * Defaults to VIDEO with no MIME type.
     */
    public CalviNixMediaItem(String uri) {
        this(uri, MediaType.VIDEO);
    }

    public CalviNixMediaItem(String uri, MediaType type) {
        this(uri, type, null);
    }

    public CalviNixMediaItem(String uri, String mimeType) {
        this(uri, MediaType.VIDEO, mimeType);
    }

    public int getDuration() {
        return 0;
    }

    public void setType(MediaType type) {
        this.mediaType = type;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return uri;
    }

    public void setMIMEType(String mimeType) {
        // Map non-standard MIME types to their standard names
        if ("audio/mp3".equals(mimeType))
            mimeType = "audio/mpeg";
        else if ("video/mkv".equals(mimeType))
            mimeType = "video/x-matroska";

        // An empty string is stored as null, so getMIMEType returns either null or a non-empty
        // type. For example, "" gives null and "audio/mp3" gives "audio/mpeg".
        this.mimeType = mimeType != null && mimeType.length() < 1 ? null
                : mimeType;
    }

    public String getMIMEType() {
        return mimeType;
    }
}
