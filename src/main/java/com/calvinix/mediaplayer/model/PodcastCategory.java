/*
 * Serializable podcast category with name, locale and id; its channel list starts empty rather
 * than null.
 */
package com.calvinix.mediaplayer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PodcastCategory implements Serializable{
	
	public String name;
	public String locale;
	public String id;
	public ArrayList<PodcastChannels> podcastChannels =new ArrayList<PodcastChannels>();

}
