/*
 * Wraps a public list of PodCastItem objects that starts empty.
 */
package com.calvinix.mediaplayer.model;

import java.util.ArrayList;

public class PodcastItemsList {

	public ArrayList<PodCastItem> podcastitem=new ArrayList<PodCastItem>();
}
