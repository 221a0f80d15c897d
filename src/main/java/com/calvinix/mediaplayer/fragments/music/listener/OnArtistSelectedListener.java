/*
 * Callback for reporting which artist folder the user selected.
 */
package com.calvinix.mediaplayer.fragments.music.listener;

import com.calvinix.mediaplayer.model.MediaFolder;

public interface OnArtistSelectedListener {
	void onArtistSelected(MediaFolder selectedFolder);
}
