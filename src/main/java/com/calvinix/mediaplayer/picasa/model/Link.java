package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * An Atom link element.
 */
public class Link {

    @Key("@href")
    public String href;

    @Key("@rel")
    public String rel;

    @Key("@type")
    public String type;

    /**
     * The address of the first link with the given rel, or null when the list is null or has
     * none.
     */
    public static String find(List<Link> links, String rel) {
        if (links != null) {
            for (Link link : links) {
                if (rel.equals(link.rel)) {
                    return link.href;
                }
            }
        }
        return null;
    }
}
