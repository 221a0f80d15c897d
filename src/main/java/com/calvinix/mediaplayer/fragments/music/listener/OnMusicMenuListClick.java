/*
 * Callbacks from a music menu list: a category pick with a search flag, an index-label click
 * returning a boolean, and a reset of the selected index.
 */
package com.calvinix.mediaplayer.fragments.music.listener;

import com.calvinix.mediaplayer.model.MusicItem;

public interface OnMusicMenuListClick {
	void onMenuClickListener(MusicItem.MusicCategory musicCategoery,
			boolean isSearchEnabled);

	public boolean onIndexClickListener(char[] indexLabels);

	public void selectedIndexToFirst();
}
