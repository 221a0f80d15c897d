/*
 * Holds the GML point parsed from a photo's georss:where element.
 */
package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

public class GeorssWhere {
    @Key("gml:Point")
    public GmlPoint point;
}
