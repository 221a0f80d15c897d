/*
 * Media item of type VIDEO with a caller-supplied source, adding width, height and provider as
 * strings, plus public flags for now-playing, TV playback, queue overlay and preview, all false
 * after construction.
 */
package com.calvinix.mediaplayer.model;

import com.dortelix.sdk.CalviNixMediaItem;

public class VideoItem extends MediaItem {
	
	private final String TAG = "VideoItem";
	
	private String width;
	private String height;
	private String provider;
	public boolean isNowPlaying;
	
	public boolean isPlayingOnTv;
	public boolean showQueueOverlay;
	public boolean showPreview;
	
	public VideoItem(String mediaUri, Source source) {
		super(mediaUri, CalviNixMediaItem.MediaType.VIDEO, source);
		this.isNowPlaying = false;
		this.isPlayingOnTv = false;
		this.showQueueOverlay = false;
		
		this.showPreview = false;
	}
	
	/**
	 * Null or unparsable text such as "12s" becomes -1 before reaching MediaItem.setDuration,
	 * while "125" is passed as 125.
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
	
	
	public void setProvider(String provider) {
		this.provider = provider;		
	}
	
	public String getProvider() {
		return this.provider;
	}
	
	public String getHeight() {
		return this.height;
	}
	
	public void setHeight(String height) {
		this.height = height;
	}
	
	public String getWidth() {
		return this.width ;
	}
	
	public void setWidth(String width) {
		this.width = width;
	}	
}
