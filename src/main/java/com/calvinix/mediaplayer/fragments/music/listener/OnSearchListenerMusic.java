/*
 * Callbacks for showing or hiding the music search view and for passing a query.
 */
package com.calvinix.mediaplayer.fragments.music.listener;

public interface OnSearchListenerMusic {

	void onSearchViewShow(boolean isShow);
	void onSearch(String query);
	
}
