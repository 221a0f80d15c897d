/*
 * One page of FlickrPhoto records, with page, pages, perpage and total counts kept as strings.
 */
package com.calvinix.mediaplayer.model;

import java.util.ArrayList;

public class FlickrPhotos {
	
	public String page;
	public String pages;
	public String perpage;
	public String total;
	public ArrayList<FlickrPhoto> photo;
}
