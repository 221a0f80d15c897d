/*
 * Holds the author name that the parser maps from a feed's author element.
 */
package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

public class Author {
    @Key
    public String name;
}
