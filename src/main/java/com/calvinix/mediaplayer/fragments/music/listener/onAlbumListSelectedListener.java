/*
 * Callback for reporting a selected album list, passing the app context, the music category and
 * the chosen folder.
 */
package com.calvinix.mediaplayer.fragments.music.listener;

import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MusicItem;

public interface onAlbumListSelectedListener {
	public void onAlbumListSelected(AppContext appContext,MusicItem.MusicCategory musicCategory,MediaFolder folder);
}
