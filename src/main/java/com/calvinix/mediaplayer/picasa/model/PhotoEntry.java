/*
 * Extends a feed entry with a photo's location, media group and id. The albumId and thumbnailUrl
 * fields have no key, so they are filled in by callers rather than by parsing.
 */
package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;
import com.calvinix.mediaplayer.picasa.core.PicasaClientUtils;

public class PhotoEntry extends Entry {

    @Key("georss:where")
    public GeorssWhere georssWhere;

    @Key("media:group")
    public MediaGroup mediaGroup;

    @Key("gphoto:id")
    public String photoId;

    public String albumId;

    public String thumbnailUrl;

    /**
     * Returns the thumbnailUrl if it is non-empty, otherwise the media group's thumbnail URL, and
     * null if no media group was parsed.
     */
    public String getUrl() {
        return !PicasaClientUtils.isEmpty(thumbnailUrl) ? thumbnailUrl :
                mediaGroup != null ? mediaGroup.thumbnail.url : null;
    }
}
