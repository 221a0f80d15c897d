/*
 * Holds the attributes of a media:content element: its type, medium, URL and pixel size, each
 * mapped from an XML attribute.
 */
package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

public class MediaContent {

    @Key("@type")
    public String type;

    @Key("@medium")
    public String medium;

    @Key("@url")
    public String url;

    @Key("@height")
    public int height;

    @Key("@width")
    public int width;
}
