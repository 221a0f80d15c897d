package com.quadelix.proximus.utils;

/**
 * Reads query parameters out of URL strings.
 */
public class UriSplitter {

	/**
	 * The value of the first "key=value" pair in the URL's query, as written there (not decoded),
	 * or null when the key is not there. Keys are matched as written, so ".lang" works too.
	 */
	public static String getParam(String url, String key) {
		if (url == null || key == null) {
			return null;
		}
		int query = url.indexOf('?');
		String pairs = query < 0 ? url : url.substring(query + 1);
		int fragment = pairs.indexOf('#');
		if (fragment >= 0) {
			pairs = pairs.substring(0, fragment);
		}
		for (String pair : pairs.split("&")) {
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			if (name.equals(key)) {
				return equals < 0 ? "" : pair.substring(equals + 1);
			}
		}
		return null;
	}
}
