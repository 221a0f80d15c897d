/*
 * Holds an image URL and a video URL, and getUri picks one of them, preferring the image.
 */
package com.calvinix.mediaplayer.util_displayimage;

public class MediaUrls {
    private String imageurl;
    private String videourl;

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getVideourl() {
        return videourl;
    }

    /**
     * The image URL wins when both are set, and the result is null only when neither is set.
     */
    public String getUri() {
        if (this.imageurl != null)
            return imageurl;
        else if (this.videourl != null)
            return videourl;
        else
            return null;
    }
}
