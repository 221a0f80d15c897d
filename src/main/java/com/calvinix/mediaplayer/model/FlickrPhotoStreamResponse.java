/*
 * Wraps one FlickrPhotos page together with a stat string.
 */
package com.calvinix.mediaplayer.model;

public class FlickrPhotoStreamResponse {
	public FlickrPhotos photos;
	public String stat;
}
