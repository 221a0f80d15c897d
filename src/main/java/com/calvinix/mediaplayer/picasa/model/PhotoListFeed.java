/*
 * Maps the entry elements of a photo list feed onto a list of photo entries.
 */
package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

public class PhotoListFeed extends Feed {
    @Key("entry")
    public List<PhotoEntry> photos;
}
