/*
 * Picture-specific Context that passes its key/value map straight to the parent constructor and
 * adds no behaviour.
 */
package com.calvinix.mediaplayer.model;

import java.util.HashMap;

public class PictureContext extends Context {

	public PictureContext(HashMap<String, String> dict) {
		super(dict);		
	}
	
}
