/*
 * Media item for a radio stream, built as an AUDIOSTREAM from the RADIO source, with station
 * details held in public fields and an int favourite flag.
 */
package com.calvinix.mediaplayer.model;

import com.dortelix.sdk.CalviNixMediaItem;

public class RadioItem extends MediaItem {
	public String description;
	public String bitRate = "";
	public String websiteUrl;
	public String callSign;
	public String artist = "";
	public String encoding = "";
	public long id;
	public String date;
	public String thumbnailUrl;  
	/**
	 * Favourite marker kept as an int, 0 by default; the getter and setter read and write it
	 * unchanged.
	 */
	public int isItFavouriteRadioItem = 0;
	
	public RadioItem(String mediaUri) {
		super(mediaUri, CalviNixMediaItem.MediaType.AUDIOSTREAM, Source.RADIO);
		setType(CalviNixMediaItem.MediaType.AUDIOSTREAM);
		description = "";
	}
	
	public int getFavouriteRadioItem() {
		return isItFavouriteRadioItem;
	}
	
	public void setFavouriteRadioItem(int setItFavouriteRadioItem) {
		isItFavouriteRadioItem = setItFavouriteRadioItem;
	}
	
	/**
	 * Null or non-numeric text such as "abc" leaves -1, while "240" becomes 240; the result goes
	 * to MediaItem.setDuration.
	 */
	public void setDuration(String duration) {
		int durationInt = -1;
		try {
			if(duration != null)
				durationInt = Integer.parseInt(duration);
		} catch(Exception ex) {
			
		}
		super.setDuration(durationInt);
	}
	
	@Override
	public String getDate() {
		return date;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	
	public String getArtist( ) {
		return artist;
	}
}
