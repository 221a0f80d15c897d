/*
 * Maps the entry elements of a user feed onto a list of album entries.
 */
package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

public class UserFeed extends Feed {
    @Key("entry")
    public List<AlbumEntry> albums;
}
