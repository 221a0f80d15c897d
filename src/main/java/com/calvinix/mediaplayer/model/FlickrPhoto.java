/*
 * Public-field record of one photo; every value, including dates, farm and server, is kept as a
 * string.
 */
package com.calvinix.mediaplayer.model;

public class FlickrPhoto {
	public String id;
	public String owner;
	public String secret;
	public String title;
	public String dateupload;
	public String farm;
	public String server;
	public String media;
	public String isprimary; 
	public String datetaken;
	public String originalformat;
	public String url_o;
	public String url_t;
	
	
}
