/*
 * Abstract base for the app's fragments. It holds top-bar, search and edit-button flags, and
 * registers with greenrobot EventBus only while resumed. Incoming Event types and SearchEvents are
 * routed to abstract hooks that subclasses implement. Titles are pushed onto and popped from a
 * TitleStack shared through AppContext. Slideshow mode is read from preferences loaded in
 * onCreate.
 */
package com.calvinix.mediaplayer.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.google.common.eventbus.Subscribe;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.Event;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.calvinix.mediaplayer.utils.TitleStack;
import com.calvinix.mediaplayer.utils.TopBar;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment {


	private TopBar topBar;
	private String title;
	private boolean enableSearchView = false;
	private boolean isTopBarIconsVisible = false;
	private boolean isEditButtonVisible = false;
	private boolean isEditButtonSelected = false;
	private boolean isSearchButtonVisible = false;
	private PreferenceManager prefs;

	public boolean isTopBarIconsVisible() {
		return isTopBarIconsVisible;
	}

	public void setTopBarIconsVisible(boolean isTopBarIconsVisible) {
		this.isTopBarIconsVisible = isTopBarIconsVisible;
	}

	public void setIsEditButtonVisible(boolean enable) {
		isEditButtonVisible = enable;
	}

	public boolean isEditButtonVisible() {
		return isEditButtonVisible;
	}

	public void setEditButtonSelected(boolean enable) {
		isEditButtonSelected = enable;
	}

	public boolean isEditButtonSelected() {
		return isEditButtonSelected;
	}

	public void setIsSearchButtonVisible(boolean enable) {
		isSearchButtonVisible = enable;
	}

	public boolean isSearchButtonVisible() {
		return isSearchButtonVisible;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering an object that is already registered makes EventBus throw. The check lets
		// onResume run again safely.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences load here, so getSlideshowMode returns 0 for calls made before onCreate.
		this.prefs = PreferenceManager.getPrefs(getActivity());
	}

	@Override  
	public void onAttach(Activity activity) {
		super.onAttach(activity); 

	}

	@Override
	public void onPause() {
		super.onPause();
		// Events posted while the fragment is paused are not delivered to it. Delivery resumes at
		// the next onResume.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * greenrobot EventBus 2 finds subscribers by the public method name onEvent and the parameter
	 * type, so these names and signatures matter.
	 */
	@Subscribe
	public void onEvent(Event event) {
		// Event types other than these three are ignored.
		if(event != null) {
			if(event.getType() == Event.Type.DEVICE_CHANGED) {
				onDeviceChanged();
			} else if(event.getType() == Event.Type.PLAY_ITEM_UPDATED) {
				onPlaylistItemUpdate();
			} else if(event.getType() == Event.Type.ITEM_PLAYED) {
				onMediaItemPlayed();
			}
		}
	}

	@Subscribe
	public void onEvent(SearchEvent event) {
		if(event != null) {
			onSearch(event);
		}
	}

	public abstract void onSearch(SearchEvent e);

	public abstract void refreshViews();

	public abstract void refreshListViews();

	public abstract void onDeviceChanged();

	public abstract void onPlaylistItemUpdate();

	public abstract void onMediaItemPlayed();

	public abstract void onBackButtonPressed();

	public abstract void enableSearchViewIfNeeded();

	/** The player's status, for a list that marks its playing item with it. */
	public void onPlaybackStatusUpdate(String playbackStatus) {
	}

	public void setSearchViewVisibility(boolean enable) {
		enableSearchView = enable;
	}

	public boolean getSearchViewVisibility() {
		return enableSearchView;
	}

	public void setTitle(AppContext appContext, Activity activity, boolean forceSet, Object... title) {
		// forceSet clears the shared stack first, so the new title becomes its only entry. For
		// example, a stack of [Music, Albums] with setTitle(..., true, "Photos") becomes [Photos];
		// with false it becomes [Music, Albums, Photos].
		if(forceSet) {
			TitleStack.get(appContext).clear().push(title).set(activity);
		}
		else{
			TitleStack.get(appContext).push(title).set(activity);
		}
		// Caches the stack's resulting title. getTitle does not read this field; it asks the stack
		// again.
		this.title = TitleStack.get(appContext).getTitle(activity);
	}

	public String getTitle(AppContext appContext, Activity activity) {
		return TitleStack.get(appContext).getTitle(activity);
	}

	public int getTitleStackCount(AppContext appContext, Activity activity) {
		return TitleStack.get(appContext).getStackCount();
	}

	public void removeTitle(AppContext appContext, Activity activity) {
		TitleStack.get(appContext).pop();
	}

	public void showTitle(AppContext appContext, Activity activity) {
		TitleStack.get(appContext).set(activity);
	}

	public TopBar getTopBar(MediaPlayerActivity activity) {
		return TopBar.get(activity);
	}

	public int getSlideshowMode() {
		// Falls back to 0 while preferences are not yet loaded.
		return this.prefs != null ? this.prefs.getSlideShowMode() : 0;
	}

	public boolean isTablet() {
		Activity activity = getActivity();
		// getResources needs an attached fragment, so a detached fragment reports false.
		return activity != null ? getResources().getBoolean(R.bool.isTablet) : false;
	}

	/**
	 * Alpha 0.6 marks a view as faded. isClickable accepts only an alpha of exactly 1, so after
	 * setFadeEffect(v, true) it returns false, and after setFadeEffect(v, false) it returns true.
	 */
	public void setFadeEffect(View v, boolean enable) {
		if ((v != null)) {
			if (enable)
				v.setAlpha(0.6f);
			else
				v.setAlpha(1.0f);
		}

	}

	public boolean isClickable(View v) {
		return v != null && v.getAlpha() == 1;
	}

}
