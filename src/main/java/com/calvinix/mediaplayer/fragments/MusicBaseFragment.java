/*
 * Music details fragment base that requires a hook reacting to a newly selected view style.
 */
package com.calvinix.mediaplayer.fragments;

import com.calvinix.mediaplayer.fragments.music.MusicDetailsViewFragment;

public abstract class MusicBaseFragment extends MusicDetailsViewFragment {
	public abstract void onViewStyleChanged(int selectedViewStyle);
}
