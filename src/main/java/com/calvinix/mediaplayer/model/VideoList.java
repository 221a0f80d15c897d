/*
 * List of MediaItem that keeps a parallel list of URIs in step with its items, so membership and
 * position can be looked up by URI string. add, addAll, remove and clear update both lists; other
 * ArrayList mutators, such as set or add at an index, change only the item list.
 */
package com.calvinix.mediaplayer.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

public class VideoList extends ArrayList<MediaItem> {
	

	public ArrayList<String> videoUris;
	
	public VideoList() {
		super();
		videoUris = new ArrayList<String>();
	}
	
	public boolean add(MediaItem mediaItem) {
		
		videoUris.add(mediaItem.getURI());
		return super.add(mediaItem);
	}
	
	public boolean addAll(Collection<? extends MediaItem> mediaItems) {
		for(MediaItem item: mediaItems)
			videoUris.add(item.getURI());
		return super.addAll(mediaItems);
	}
	
	/**
	 * A MediaItem whose URI is not recorded is not removed, and an object that is neither a
	 * MediaItem nor a String returns false.
	 */
	public boolean remove(Object object) {
		
		if(object instanceof MediaItem) {
			if(isAdded((MediaItem)object)) {
				videoUris.remove(((MediaItem)object).getURI());
				return super.remove(object);
			}
		} else if(object instanceof String) {
			String uri = (String)object;
			if(videoUris.contains(uri)) {
				int itemToDelete = videoUris.indexOf(uri);
				videoUris.remove(itemToDelete);
				// get reads the item list, still unchanged, at the URI's index, which matches the
				// right item only while both lists share one order.
				return super.remove(get(itemToDelete));	
			}
				
		}		
		
		return false;
	}	
	
	public void clear() {
		videoUris.clear();
		super.clear();
	}
	
	public boolean isAdded(MediaItem mediaItem) {
		 return isAdded(mediaItem.getURI());
	}
	
	public boolean isAdded(String uri) {
		return videoUris.contains(uri);
	}
	
	/**
	 * Returns -1 for a null or empty URI without searching.
	 */
	public int indexOf(String uri) {
		int index = -1;
		if(!TextUtils.isEmpty(uri))
			index = videoUris.indexOf(uri);
		return index;
	}
	
	public String getUri(int position) {
		return videoUris.get(position);
	}

}
