package com.calvinix.mediaplayer.model;

import java.util.ArrayList;

/**
 * One row of a horizontal grid: the video items it shows.
 */
public class HorizontalGridItem {

	private ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();

	public ArrayList<VideoItem> getVideoItems() {
		return videoItems;
	}

	public void setVideoItems(ArrayList<VideoItem> videoItems) {
		this.videoItems = videoItems;
	}
}
