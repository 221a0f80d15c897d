package com.calvinix.mediaplayer.fragments;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.utils.SearchEvent;

/**
 * Base of the fragments that fill a top-level context. A context with no list of its own has
 * nothing to search, refresh or update, so these callbacks do nothing unless overridden; the
 * search button follows the fragment's search-view flag.
 */
public abstract class ContextViewFragment extends BaseFragment {

	@Override
	public void onSearch(SearchEvent e) {
	}

	@Override
	public void refreshViews() {
	}

	@Override
	public void refreshListViews() {
	}

	@Override
	public void onDeviceChanged() {
	}

	@Override
	public void onPlaylistItemUpdate() {
	}

	@Override
	public void onMediaItemPlayed() {
	}

	@Override
	public void onBackButtonPressed() {
	}

	@Override
	public void enableSearchViewIfNeeded() {
		if (getActivity() instanceof MediaPlayerActivity)
			((MediaPlayerActivity) getActivity()).searchButtonVisible(getSearchViewVisibility());
	}
}
