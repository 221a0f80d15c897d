/*
 * Holds the URL and the integer pixel size parsed from a thumbnail element's attributes.
 */
package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

public class Thumbnail {

    @Key("@url")
    public String url;

    @Key("@height")
    public int height;

    @Key("@width")
    public int width;
}
