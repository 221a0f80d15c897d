package com.calvinix.mediaplayer.utils.youtube.parse;

/**
 * YouTube Stream URL Parsed Object
 */
public class YtUrl
{
    public String medium;
    public String type;
    /**
     * Every field is raw text, including duration. Nothing is checked here.
     */
    public String duration;
    public String format;
    public String url;
}
