/*
 * Holds one photo set's data as public fields: ids, server and farm, and counts and dates as
 * strings, with the title and description as FlickrTitle and FlickrDescription objects.
 */
package com.calvinix.mediaplayer.model;

public class Photoset
{
    public String          count_comments;

    public String          count_views;

    public String          date_create;

    public String          date_update;

    public FlickrDescription description;

    public String          farm;

    public String          id;

    public String          photos;

    public String          primary;

    public String          secret;

    public String          server;

    public FlickrTitle      title;

    public String          videos;
}
