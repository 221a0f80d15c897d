/*
 * Public-field holder for one feed entry: id, authors, content, title and album id.
 */
package com.calvinix.mediaplayer.model;

import java.util.ArrayList;

public class Entry{
	 public PicasaId id; 
     public ArrayList<PicasaAuthor> author;
     public PicasaContent content;
     public PicasaTitle title;
     public PicasaAlbumId gphoto$albumid;
}
