package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

/**
 * A gml:Point: its position as "latitude longitude" text.
 */
public class GmlPoint {

    @Key("gml:pos")
    public String pos;
}
