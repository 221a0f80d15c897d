/*
 * Callback for reporting a selected playlist, passing the app context, its media source, the music
 * category and the chosen folder.
 */
package com.calvinix.mediaplayer.fragments.music.listener;

import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;

public interface onPlaylistSelectedListener {
	public void onPlayListSelected(AppContext appContext,Source source,MusicItem.MusicCategory musicCategory,MediaFolder folder);
}
