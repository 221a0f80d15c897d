/*
 * Holds a public list of PodcastChannels entries that starts empty.
 */
package com.calvinix.mediaplayer.model;

import java.util.ArrayList;

public class PodcastChannel {

	public ArrayList<PodcastChannels> podcastchannel=new ArrayList<PodcastChannels>();

}
