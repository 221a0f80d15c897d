/*
 * Top-level wrapper whose single field holds the parsed Feed object.
 */
package com.calvinix.mediaplayer.model;

public class PicasaFeed {
	public Feed feed;	
}
