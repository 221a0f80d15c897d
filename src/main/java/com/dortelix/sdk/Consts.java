/*
 * Holds compile-time build flags and release identifiers; the three boolean switches are all
 * false.
 */
package com.dortelix.sdk;

public class Consts {
	
	public static final boolean DEV = false;
	
	public static final String PLIST_VERSION = "125/a";
	
	public static final int RELEASE_NUMBER = 12;
	
	public static final boolean DEBUG = false;
	
	public static final boolean DEBUG_BILLING = false;
}
