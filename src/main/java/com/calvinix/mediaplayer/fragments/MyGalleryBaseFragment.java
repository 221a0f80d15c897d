package com.calvinix.mediaplayer.fragments;

import com.calvinix.mediaplayer.fragments.menu.BaseContextViewFragment;

/**
 * Gallery fragments that must react to a change of view style.
 */
public abstract class MyGalleryBaseFragment extends BaseContextViewFragment{
	public abstract void onViewStyleChanged(int selectedViewStyle);
}
