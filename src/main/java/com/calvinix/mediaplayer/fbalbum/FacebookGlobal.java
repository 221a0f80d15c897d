/*
 * Keeps process-wide static state for Facebook album paging: the next-page URL set by callers
 * (null until set), and a fixed album video ID.
 */
package com.calvinix.mediaplayer.fbalbum;

public class FacebookGlobal {

	private static String facebookNextUrl;
	private static String albumVideoID = "111";
	
	public static void setFacebookNextUrl(String nextUrl){
		facebookNextUrl = nextUrl;
	}
	
	public static String getFacebookNextUrl(){
		if(facebookNextUrl!=null){
			return facebookNextUrl;
		}else{
			return null;
		}
	}
	public static String getAlbumVideoID() {
		
		return albumVideoID;
	}
}
