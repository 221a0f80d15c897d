/*
 * Holds the data for a single share request, which the share helpers read. getTitle and
 * getEnclosingUrl replace null with "" and store it, and setMessage stores "" for null.
 * thumbnailUrl, itemType and source can stay null, and the source is set through setPictureSource.
 */
package com.calvinix.mediaplayer.socialmediasharing;

import com.calvinix.mediaplayer.model.Source;
import com.dortelix.sdk.CalviNixMediaItem;

public class ShareItems {

	private String enclosingUrl;
	private String thumbnailUrl;
	private String title;
	private String message;
	private CalviNixMediaItem.MediaType itemType;
	
	private Source source;
	
	public void setPictureSource(Source source){
		this.source = source;
	}
	
	public Source getSource(){
		return this.source;
	}
	
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		if (message == null)
			message = "";
		this.message = message;
	}

	public String getTitle() {
		if (title == null)
			title = "";
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEnclosingUrl() {
		if (enclosingUrl == null)
			enclosingUrl = "";
		return enclosingUrl;
	}

	public void setItemType(CalviNixMediaItem.MediaType itemType) {
		this.itemType = itemType;
	}

	public CalviNixMediaItem.MediaType getItemType() {
		return this.itemType;
	}

	public void setEnclosingUrl(String enclosingUrl) {
		this.enclosingUrl = enclosingUrl;
	}

}
