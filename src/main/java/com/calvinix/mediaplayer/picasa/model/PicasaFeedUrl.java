/*
 * Keeps one static base feed URL and builds paged request URLs from it, asking for 50 results per
 * page.
 */
package com.calvinix.mediaplayer.picasa.model;

public class PicasaFeedUrl {
    private static String feedUrl;
    private static String starting_indux = "?start-index=";
    private static String max_result = "&max-results=50";

    /**
     * Returns null until setFeedUrl stores a base URL. Otherwise it builds, for example,
     * base?start-index=51&max-results=50.
     */
    public static String getFeedUrl(String indux) {
        return feedUrl != null ? feedUrl + starting_indux + indux + max_result : null;
    }

    public static void setFeedUrl(String feedUrl) {
        PicasaFeedUrl.feedUrl = feedUrl;
    }
}
