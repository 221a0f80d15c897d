/*
 * Builds request URLs under the Picasa Web data root. The kinds and max-results fields are written
 * as query parameters.
 */
package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.util.Key;

public class PicasaUrl extends GenericUrl {
    private static final boolean PRETTY_PRINT = true;
    public static final String ROOT_URL = "https://picasaweb.google.com/data/";

    @Key
    public String kinds;

    @Key("max-results")
    public Integer maxResults;

    /**
     * Every instance carries prettyPrint=true as a query parameter.
     */
    public PicasaUrl(String url) {
        super(url);
        set("prettyPrint", PRETTY_PRINT);
    }

    /**
     * Appends the path straight onto the root, which already ends in a slash, so a path that
     * starts with a slash produces a double slash.
     */
    public static PicasaUrl relativeToRoot(String relativePath) {
        return new PicasaUrl(ROOT_URL + relativePath);
    }
}
