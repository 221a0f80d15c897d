/*
 * Holds a single string value in the _content field.
 */
package com.calvinix.mediaplayer.model;

public class FlickrDescription {
	public String _content;
}
