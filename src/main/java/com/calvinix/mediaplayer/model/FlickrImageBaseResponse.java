/*
 * Wrapper holding one FlickrPhotoset in the photoset field.
 */
package com.calvinix.mediaplayer.model;

public class FlickrImageBaseResponse {
	public FlickrPhotoset photoset;
}
