/*
 * Shared constants: string keys, social network names, numeric context codes, fixed messages and
 * activity request codes. API and Manufacturer are read from Build once, when the class is
 * initialized. A few fields are static but not final, so they act as mutable state shared by the
 * whole process.
 */
package com.calvinix.mediaplayer.utils;

import android.os.Build;

/**
 * This class is for handling all the variables that is final according to their values and constants, this class involves all these things.
 *
 */
public class FinalVariables {
	
	public static final String PICTURESOURCE = "PictureSource"; 
	public static final String FACEBOOK = "facebook";
	public static final String TWITTER = "twitter";
	public static final String GOOGLEPLUS = "googleplus";
	
	public static final String VIDEOTITLE = "videotitle";
	public static final String VIDEOTHUMBNAILURL = "videothumbnailurl";
	public static final String ENCLOSINGURL = "enclosingurl";
	
	public static final String ITEMTYPE = "itemType";
	
	public static final String NO_ITEMS = "No items found!";
	/**
	 * Read once at class initialization, so it always reflects the SDK level of the running
	 * device.
	 */
	public static final int API = Build.VERSION.SDK_INT;
	/**
	 * Context codes run from -1 for none up to 5, and every value is distinct, so they can be
	 * compared with == or used in a switch.
	 */
	public static final int CTXT_NILL = -1;
	public static final int CTXT_VIDEO = 0; 
	public static final int CTXT_PICTURE = 1;
	public static final int CTXT_MUSIC = 2;
	public static final int CTXT_BROWSE = 3;
	public static final int CTXT_REMOTE = 4;
	public static final int CTXT_SETTINGS = 5;
	public static final String LOADING_CANCELLED = "Cancelled";
	
	public static final String DMR_STOPPED = "STOPPED";
	
	/**
	 * Concatenating two literals gives a compile-time constant identical to a single string.
	 */
	public static final String ACCESS_DENIED = "Access denied(HTTP "+"response was 500)";
	public static final String Manufacturer = Build.MANUFACTURER;
	
	public static final String PLAYSTORE_APP_URL = "https://play.google.com/store/apps/details?id=";

	public static final String MICROLOG_TITLE = "microlog_title";
	public static final String MICROLOG_MESSAGE = "microlog_message";
	public static final String MICROLOG_NEUTRAL_MESSAGE = "microlog_neutral_message";
    
	/**
	 * Not final, so any code can reassign this label at runtime, and all readers see the change.
	 */
	public static String PROXIMUS_MEDIA_PLAYER = "Proximus Media Player";

	public static final String PROXIMUS_MANUAL_STOP = "proximus_manual_stop";

	/**
	 * The request codes 1500, 1501 and 1000 all differ, so results can be told apart by their
	 * code.
	 */
	public static int GOOGLE_PLUS_REQUESTCODE = 1500;

	public static int TWITTER_REQUESTCODE = 1501;

	/**
	 * Mutable process-wide flag, false until some caller sets it.
	 */
	public static boolean isFromFullScreen = false;
	
	public static final String SocialMediashare = "sharingkey";
	
	public static final int SOCIAL_MEDIA_REQUESTCODE = 1000;
	
	
}
