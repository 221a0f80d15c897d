/*
 * Holds a thumbnail's URL and size attributes, with the height and width kept as strings.
 */
package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

public class MediaThumbnail {
    @Key("@height")
    public String height;
    @Key("@width")
    public String width;
    @Key("@url")
    public String url;
}
