package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

/**
 * One album of a user feed. Its photos are at getFeedLink().
 */
public class AlbumEntry extends Entry {

    @Key("gphoto:id")
    public String albumId;

    @Key("gphoto:numphotos")
    public int numPhotos;

    @Key("gphoto:timestamp")
    public String timestamp;

    @Key("gphoto:user")
    public String user;

    @Key("media:group")
    public MediaGroup mediaGroup;

    /**
     * The album's cover thumbnail, or null when the feed gives none.
     */
    public String getThumbnailUrl() {
        return mediaGroup != null && mediaGroup.thumbnail != null ? mediaGroup.thumbnail.url : null;
    }
}
