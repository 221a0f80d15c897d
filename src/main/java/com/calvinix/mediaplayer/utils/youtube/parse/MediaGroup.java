/*
 * Holds the parsed data for one video: lists of thumbnail and stream URL objects plus title,
 * description, duration and video id, all kept as strings. The constructor and setters store the
 * given lists as they are, and the getters hand back those same list objects, so changes a caller
 * makes through a returned list also change this group.
 */
package com.calvinix.mediaplayer.utils.youtube.parse;

import java.util.ArrayList;

/**
 * Parsed Video Meta Data.
 */
public class MediaGroup
{
    private ArrayList<YtThumbNail> thumbNailUrls = new ArrayList<>();
    private ArrayList<YtUrl> mediaUrls = new ArrayList<>();

    private String title;
    private String description;
    private String duration;
    private String videoId;

    /**
     * The constructor replaces the empty lists created at the fields, so passing null here makes
     * the matching getter return null.
     */
    public MediaGroup(ArrayList<YtThumbNail> thumbNailUrls, ArrayList<YtUrl> mediaUrls, String title, String description, String duration, String videoId)
    {
        this.thumbNailUrls = thumbNailUrls;
        this.mediaUrls = mediaUrls;
        this.title = title;
        this.description = description;
        this.duration = duration;
        this.videoId = videoId;
    }

    /**
     * Returns the stored list itself, so edits to it affect this object.
     */
    public ArrayList<YtThumbNail> getThumbNailUrl() {
        return thumbNailUrls;
    }

    public void setThumbNailUrl(ArrayList<YtThumbNail> thumbNailUrls) {
        this.thumbNailUrls = thumbNailUrls;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public ArrayList<YtUrl> getMediaUrls() {
        return mediaUrls;
    }

    public void setMediaUrls(ArrayList<YtUrl> mediaUrls) {
        this.mediaUrls = mediaUrls;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
