/*
 * Enumerates the places media or menu content can come from, each constant carrying a string value
 * equal to its own name. getPrettyName turns a constant into a user-facing label by reading a
 * string resource through the given Activity's resources.
 */
package com.calvinix.mediaplayer.model;

import android.app.Activity;

import com.calvinix.mediaplayer.R;

public enum Source {
	LOCAL("LOCAL"), FACEBOOK("FACEBOOK"), FLICKR("FLICKR"), PICASA("PICASA"), CLOUD("CLOUD"), RADIO("RADIO"), DLNA("DLNA"), SMB("SMB"), PODCASTS("PODCASTS"), WEB("WEB"), YOUTUBE("YOUTUBE"), ACCOUNT("ACCOUNT"), PREFERENCES("PREFERENCES"), HELP("HELP"), LEGAL("LEGAL"), ABOUT("ABOUT"), PLAYLIST("PLAYLIST"), OTHER_SOURCE("OTHER_SOURCE");	
	
	/**
	 * Same text as the constant's name; getValue returns it.
	 */
	private String value;
	
	private Source(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}
	
	/**
	 * Tests the constants in declaration order; PLAYLIST, OTHER_SOURCE and a null source match no
	 * branch and return an empty string without reading any resource. WEB maps to the video title
	 * string rather than one of its own.
	 */
	public static String getPrettyName(Source source, Activity activity) {
		String prettySourceType = "";
		if(source == LOCAL)
			prettySourceType = activity.getResources().getString(R.string.my_device);
		else if(source == FACEBOOK)
			prettySourceType = activity.getResources().getString(R.string.facebook);
		else if(source == FLICKR)
			prettySourceType = activity.getResources().getString(R.string.flickr);
		else if(source == PICASA)
			prettySourceType = activity.getResources().getString(R.string.picasa);
		else if(source == CLOUD)
			prettySourceType = activity.getResources().getString(R.string.personal_cloud);
		else if(source == RADIO)
			prettySourceType = activity.getResources().getString(R.string.radio);
		else if(source == DLNA)
			prettySourceType = activity.getResources().getString(R.string.dlna_servers);
		else if(source == SMB)
			prettySourceType = activity.getResources().getString(R.string.smb_shares);
		else if (source == PODCASTS)
			prettySourceType = activity.getResources().getString(R.string.podcasts);
		else if (source == WEB)
			prettySourceType = activity.getResources().getString(R.string.title_video);
		else if (source == YOUTUBE)
			prettySourceType = activity.getResources().getString(R.string.youtube);
		else if (source == ACCOUNT)
			prettySourceType = activity.getResources().getString(R.string.Accounts);
		else if (source == PREFERENCES)
			prettySourceType = activity.getResources().getString(R.string.preferences);
		else if (source == HELP)
			prettySourceType = activity.getResources().getString(R.string.help);
		else if (source == LEGAL)
			prettySourceType = activity.getResources().getString(R.string.legal);
		else if (source == ABOUT)
			prettySourceType = activity.getResources().getString(R.string.about);
		return prettySourceType;
	}
}
