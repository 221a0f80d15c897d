/*
 * Holds the enum types used as task, view, volume and table markers, plus a helper that maps
 * favourite table types to display labels. The outer class only wraps a string behind a private
 * constructor and is never instantiated here.
 */
package com.calvinix.mediaplayer.utils;

public class Enums {

    private String value;

    private Enums(String value) {
         this.value = value;
    }

    public String getValue() {
         return value;
    }

    /**
     * Only the radio and podcast favourite types get a label; FAVOURITE_TYPE, PLAYLIST_TYPE and
     * null all give an empty string.
     */
    public static String getPrettyName(TableType tableType) {
    	String result = "";
    	if(tableType == Enums.TableType.RADIO_FAVOURITE_TYPE)
    		result = "Radio";    	
    	else if(tableType == Enums.TableType.PODCAST_FAVORITE_TYPE)
    		result = "Podcast";
       
        return result;
    }
    public enum TaskType {
    	LOAD_VIDEO_CONTEXT_ITEMS,
    	LOAD_MENU_ITEM,
    	LOAD_FLICKR_BASE_ALBUM_REQUEST,
    	LOAD_FLICKR_PHOTOSTREAM_REQUEST,
    	LOAD_FLICKR_ALBUM_IMAGE_REQUEST,
    	LOAD_FLICKR_IMAGE_REQUEST,
    	LOAD_FB_IMAGE_REQUEST,
    	LOAD_SEARCH_REQUEST,
    	LOAD_PODCAST_CATEGORY_REQUEST,
    	LOAD_PODCAST_CHANNEL_REQUEST,
    	LOAD_PODCAST_ITEM_REQUEST
    }

    public enum ViewType {
    	VIDEO_CONTEXT_ITEM_VIEW,
        MENU_ITEM_VIEW
    }

    public enum VolumeControl {
    	VOL_UP,
        VOL_DOWN
    }
    
    public enum TableType{
    	FAVOURITE_TYPE,
    	RADIO_FAVOURITE_TYPE,
    	PODCAST_FAVORITE_TYPE,
    	PLAYLIST_TYPE
    }
}
