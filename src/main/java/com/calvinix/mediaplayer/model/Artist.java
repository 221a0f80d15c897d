/*
 * An artist represented as a MediaFolder built from just an id and a title.
 */
package com.calvinix.mediaplayer.model;

public class Artist extends MediaFolder {

	public Artist(String id, String title) {
		super(id, title);
	}

}
