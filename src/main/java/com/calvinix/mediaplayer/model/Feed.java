/*
 * Top-level feed holder with id, user, title and its list of Entry records.
 */
package com.calvinix.mediaplayer.model;

import java.util.ArrayList;

public class Feed{
    
	public PicasaBaseId id;
	public PicasaUser gphoto$user;
	public ArrayList<Entry> entry;
	public PicasaBaseTitle title;
    
}
