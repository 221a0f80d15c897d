package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * The parts of an Atom entry that every Picasa entry has.
 */
public class Entry {

    @Key
    public String title;

    @Key
    public String summary;

    @Key
    public String published;

    @Key
    public String updated;

    @Key
    public Author author;

    @Key("link")
    public List<Link> links;

    /**
     * The entry's own feed, such as the photo feed of an album; null when it has none.
     */
    public String getFeedLink() {
        return Link.find(links, "http://schemas.google.com/g/2005#feed");
    }
}
