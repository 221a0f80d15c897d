/*
 * Collects app-wide constants: the app name, flavour and swipe-box values, the in-app product id
 * for the media server unlock, and the licensing key.
 */
package com.calvinix.mediaplayer.model;

public class Constants {
	
	public static final int APP_FLAVOUR = 0;
	public static final String APP_NAME = "Media Player";
	public static final int SWIPE_BOX = 0;
	
	public static final String INAPP_MEDIASERVER_UNLOCK = "media_server_unlock";
	
	/**
	 * App license key for Google Play Licensing.
	 */
	public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

}
