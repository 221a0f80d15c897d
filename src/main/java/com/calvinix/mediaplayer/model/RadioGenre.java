/*
 * Genre subclass that groups RadioItem stations under a title, with an optional numeric id and an
 * optional local title.
 */
package com.calvinix.mediaplayer.model;

import java.util.ArrayList;

public class RadioGenre  extends Genre {
	public long id = 0;
	public ArrayList<RadioItem> radioStations  = new ArrayList<RadioItem>();
	/**
	 * Starts as an empty string, so getLocalTitle falls back to getTitle unless a local title is
	 * given.
	 */
	private String localTitle = "";

	public RadioGenre(long id, String title) {
		super(title);
		this.id = id;
	}
	
	public RadioGenre(String title) {
		super(title);
	}

	public RadioGenre(String title, String localTitle) {
		super(title);
		this.localTitle = localTitle;
	}
	
	public void setLocalTitle(String localTitle) {
		this.localTitle = localTitle;
	}

	/**
	 * A null or empty local title returns the base Genre title instead.
	 */
	public String getLocalTitle() {
		if(localTitle == null || localTitle.length() == 0)
			return getTitle();
		else
			return localTitle;
	}	
	
}
