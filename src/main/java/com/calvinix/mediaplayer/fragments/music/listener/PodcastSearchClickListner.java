/*
 * Callback that hands a podcast search query, as typed text, to its receiver.
 */
package com.calvinix.mediaplayer.fragments.music.listener;

public interface PodcastSearchClickListner {
	public void searchPodcast(CharSequence query);
}
