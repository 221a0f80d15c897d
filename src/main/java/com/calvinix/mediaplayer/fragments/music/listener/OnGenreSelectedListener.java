/*
 * Callback for reporting which genre folder the user selected.
 */
package com.calvinix.mediaplayer.fragments.music.listener;

import com.calvinix.mediaplayer.model.MediaFolder;

public interface OnGenreSelectedListener {
	void onGenreSelected(MediaFolder genre);
}
