/*
 * Stores and fetches single string, int and boolean values in one private SharedPreferences file.
 * Every call opens that file again through prefs(context), so the class holds no state of its own.
 * Writes use commit, which writes at once before returning.
 */
package com.quadelix.proximus.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in the client's own preferences file.
 */
public class Pref {

	/**
	 * Renaming this points every read and write at another file, and values saved under the old
	 * name are no longer read.
	 */
	public static final String PREF_NAME = "proximus_credentials";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** A null value removes the key, so read returns its default again. */
	public void save(Context context, String key, String value) {
		if (value == null) {
			prefs(context).edit().remove(key).commit();
		} else {
			prefs(context).edit().putString(key, value).commit();
		}
	}

	public void save(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public void save(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public String read(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public int read(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public boolean read(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}
}
