/*
 * An entry preset with a category of kind tag, stored under the category key.
 */
package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

public class TagEntry extends Entry {

    @Key
    public Category category = Category.newKind("tag");
}
