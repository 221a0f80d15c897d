/*
 * Holds a public list of VideoItem objects, created empty by the constructor.
 */
package com.calvinix.mediaplayer.model;

import java.util.ArrayList;

public class VideoItemList {
	
	public ArrayList<VideoItem> content;	

	public VideoItemList() {
		content = new ArrayList<VideoItem>();
	}
}
