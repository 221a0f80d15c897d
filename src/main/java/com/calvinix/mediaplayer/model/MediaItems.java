/*
 * Holds a public list of Content entries in the field content.
 */
package com.calvinix.mediaplayer.model;

import java.util.List;

public class MediaItems
{
    public List<Content> content;
}
