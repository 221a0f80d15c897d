/*
 * Wraps a Photosets object together with stat and total strings.
 */
package com.calvinix.mediaplayer.model;

public class FlickrAlbumBaseResponse {
	public Photosets photosets;
	public String stat;
	public String total;
}
