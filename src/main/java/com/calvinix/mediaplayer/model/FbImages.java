/*
 * Public-field record of one image's source, height and width, all stored as strings.
 */
package com.calvinix.mediaplayer.model;

public class FbImages {
	public String  source;
	public String height;
	public String width;
}
