/*
 * Enumerates the app's top-level sections, each carrying its name as a string value, and maps a
 * section to the string resource id of its title.
 */
package com.calvinix.mediaplayer.model;

import android.app.Activity;

import com.calvinix.mediaplayer.R;

public enum AppContext {

	VIDEO("VIDEO"), GALLERY("GALLERY"), MUSIC("MUSIC"), BROWSE("BROWSE"), REMOTE("REMOTE"), SETTINGS("SETTINGS");

	private String value;

	private AppContext(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Returns 0 when appContext is null; Android never assigns 0 as a resource id, so callers can
	 * test for it.
	 */
	public static int getPrettyPrint(AppContext appContext, Activity activity) {
		int prettyPrint = 0;

		if (appContext == VIDEO) {
			prettyPrint = R.string.title_video;
		} else if (appContext == MUSIC) {
			prettyPrint = R.string.title_music;
		} else if (appContext == GALLERY) {
			prettyPrint = R.string.title_gallery;
		} else if (appContext == BROWSE) {
			prettyPrint = R.string.title_browse;
		} else if (appContext == REMOTE) {
			prettyPrint = R.string.title_remote;
		} else if (appContext == SETTINGS) {
			prettyPrint = R.string.title_settings;
		}

		return prettyPrint;
	}

}
