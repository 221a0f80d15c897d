package com.calvinix.mediaplayer.model;

import java.util.HashMap;

public class VideoContext extends Context {

	/**
	 * Context built from the specs map alone; nothing else is set.
	 */
	public VideoContext(HashMap<String, String> specs) {
		super(specs);
	}
}
