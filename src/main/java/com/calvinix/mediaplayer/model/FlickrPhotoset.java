/*
 * A photoset's id, primary, owner, title and total, plus its FlickrPhoto list.
 */
package com.calvinix.mediaplayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FlickrPhotoset {
	public String id;
	public String primary;
	public String owner;
	public String ownername;
	/**
	 * Gson maps the title key to albumTitle because the field name differs from the key.
	 */
	@SerializedName("title") public String albumTitle;
	public String total;
	public ArrayList<FlickrPhoto> photo;
}
