package com.calvinix.mediaplayer.interfaces;

/**
 * channelId identifies a channel in both methods, so removing a favourite takes only that key.
 */
public interface FavPodcastChannels {
    /**
     * @param title       Title of the Podcast channel
     * @param icon        Icon of the Podcast
     * @param url         feed url
     * @param channelId   Channel url
     * @param description Channel Description
     * @param source      Source of the channel (bbc,rmc etc)
     * @param category    category of the channel( news,sport etc)
     */
    void podcastFavIconClicked(String title, String icon, String url,
                               String channelId, String description, String source, String category);

    /**
     * @param channelId Channel url
     */
    void podcastRemoveFavorite(String channelId);
}
