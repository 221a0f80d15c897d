/*
 * Groups the media:group children of a photo entry. PhotoEntry.getUrl falls back to this group's
 * thumbnail URL.
 */
package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

public class MediaGroup {

    @Key("media:description")
    public String description;

    @Key("media:title")
    public String title;

    @Key("media:content")
    public MediaContent content;

    @Key("media:thumbnail")
    public Thumbnail thumbnail;
}
