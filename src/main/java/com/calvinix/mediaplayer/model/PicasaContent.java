/*
 * Holds a content entry's type and source strings as public fields.
 */
package com.calvinix.mediaplayer.model;

public class PicasaContent {
	public String type;
	public String src;	
}
