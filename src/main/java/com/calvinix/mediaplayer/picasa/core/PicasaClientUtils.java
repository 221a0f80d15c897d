package com.calvinix.mediaplayer.picasa.core;

/**
 * Small helpers for the Picasa client.
 */
public class PicasaClientUtils {

	/** True for null and for text that is empty or only blanks. */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
}
