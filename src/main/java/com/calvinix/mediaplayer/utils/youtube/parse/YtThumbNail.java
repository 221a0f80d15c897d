/*
 * Holds one parsed thumbnail's width, height, URL and name as strings.
 */
package com.calvinix.mediaplayer.utils.youtube.parse;

/**
 * YouTube ThumbNail Parsed Object
 */
public class YtThumbNail
{
    public String width;
    public String height;
    public String url;
    public String name;
}
