/*
 * Holds a single string value in the _content field.
 */
package com.calvinix.mediaplayer.model;

public class FlickrTitle {
	public String _content;
}
