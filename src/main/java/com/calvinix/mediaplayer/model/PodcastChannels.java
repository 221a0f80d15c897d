/*
 * Serializable record for one podcast channel: public metadata strings (with the item count also
 * kept as text), a last-update date, and a list of PodCastItem episodes that starts empty.
 */
package com.calvinix.mediaplayer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class PodcastChannels implements Serializable{

	 public String id;
	 public String title;
     public String author;
     public String description;
     public String imageUrl;
     public String itemcount;
     public Date lastUpdate;
     public ArrayList<PodCastItem> podCastItems=new ArrayList<PodCastItem>();
}
