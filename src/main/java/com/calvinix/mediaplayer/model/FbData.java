/*
 * Public-field record with string id, time, picture, source and name, plus a list of FbImages.
 */
package com.calvinix.mediaplayer.model;

import java.util.ArrayList;

public class FbData {
	public String created_time;  
	public String id;
	public String picture;
	public String source;
	public ArrayList<FbImages> images;
	public String name;
	
}
