/*
 * Callback for reporting a chosen album together with the music category it was picked under.
 */
package com.calvinix.mediaplayer.fragments.music.listener;

import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MusicItem;

public interface OnAlbumSelectedListener {
	void onAlbumSelected(MediaFolder album, MusicItem.MusicCategory musicCategory);
}
