package com.calvinix.mediaplayer.utils.playlistparser;

import java.util.List;

/**
 * The Interface PlaylistParser.
 *
 */
public interface PlaylistParser {

    /**
     * Gets the urls.
     *
     * @return the urls
     */
    List<String> getUrls();

}
