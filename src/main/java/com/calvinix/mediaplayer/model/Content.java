/*
 * Plain holder for one content entry's fields, all stored as strings, including width, height and
 * duration.
 */
package com.calvinix.mediaplayer.model;

public class Content {

	public String URL;
	public String title;
	public String description;
	public String date;
	public String width;
	public String height;
	public String id;
	public String image;
	public String duration;
	public String source;

}
