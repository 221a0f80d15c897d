package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

/**
 * An Atom category; Picasa names an entry's kind (album, photo, tag...) with one.
 */
public class Category {

    @Key("@scheme")
    public String scheme;

    @Key("@term")
    public String term;

    /**
     * The category of a Picasa kind: "tag" gives the term http://schemas.google.com/photos/2007#tag
     * in the kind scheme.
     */
    public static Category newKind(String kind) {
        Category category = new Category();
        category.scheme = "http://schemas.google.com/g/2005#kind";
        category.term = "http://schemas.google.com/photos/2007#" + kind;
        return category;
    }
}
