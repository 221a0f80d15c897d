package com.calvinix.mediaplayer.utils;

/**
 * File name helpers for paths and URLs.
 */
public class FileNameUtils {

	/**
	 * The extension of the last path segment, without the dot and without any query or
	 * fragment; null when the name has none.
	 */
	public static String getExtension(String url) {
		if (url == null)
			return null;
		String path = url.split("[?#]", 2)[0];
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
	}
}
