/*
 * Drives the activity's top bar. It looks up the bar's views under R.id.topbar, wires the
 * view-style switcher, the slideshow mode buttons and the done button, and shows or hides the
 * other buttons. Those choices depend on the current AppContext, the top fragment in
 * FragmentStack, hamburger state and device mode. The slideshow mode lives in PreferenceManager:
 * clicks write it, refresh the buttons and broadcast it to a static set of SlideShowModeListener.
 * A shared instance sits in topBar, created lazily by get or replaced by init. onAction is the
 * entry point for navigation events and recomputes each button's visibility.
 */
package com.calvinix.mediaplayer.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.ZTVTextView;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.Browse.BrowseFragment;
import com.calvinix.mediaplayer.fragments.MyGalleryBaseFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.fragments.gallery.PictureItemsFragment;
import com.calvinix.mediaplayer.fragments.music.MusicAlbumDetailedViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicAlbumViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicContextViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicDlnaFragment;
import com.calvinix.mediaplayer.fragments.music.MusicPlaylistViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicPlaylistViewFragmentForPhone;
import com.calvinix.mediaplayer.fragments.music.MusicSMBListFragment;
import com.calvinix.mediaplayer.listeners.SlideShowModeListener;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.persistance.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class TopBar implements View.OnClickListener ,PreferenceManager.PreferenceChangeListener {

	private Context mContext;
	public static TopBar topBar;
	private PreferenceManager prefs;
	private MediaPlayerActivity activity;
	public View parentView;
	private LinearLayout langSelectionLayout;
	private LinearLayout rightButtonPanel;
	private ImageView langButton;
	private ImageView searchButton;
	private ImageView addButton;
	private ImageView editButton;
	private TextView langCode;
	private TextView doneTextView;
	private ImageView viewSwitcher;
	private TextView headingTextview;
	private ImageView singleView;
	private ImageView multiView;
	private ImageView createView;
	private TextView txtDone;
	/**
	 * Set to the stored slideshow mode on every slideshow refresh.
	 */
	private int previousMode = -1;
	private boolean isAddButtonVisible = false;
	private LinearLayout slideshowButtonPannel;
	/**
	 * Second condition for the add button; setAddButtonVisibility(boolean) shows it only when this
	 * is also true.
	 */
	boolean  isAddButtonVisibleFromMenu = false;
	private LinearLayout back_button;

	private MediaPlayerApplication mApp;

	/**
	 * Slideshow mode values stored in preferences; NORMAL_MODE (4) means no slideshow mode is
	 * active.
	 */
	public static final int SINGLE_VIEW_MODE 	= 0;
	public static final int MULTI_VIEW_MODE 	= 1;
	public static final int CREATE_VIEW_MODE 	= 2;
	public static final int NORMAL_MODE 		= 4;
	/**
	 * View style values written to preferences and passed to FragmentStack.onViewStyleChanged.
	 */
	public static final int VIEW_STYLE_GRID 	= 0;
	public static final int VIEW_STYLE_LIST 	= 1;

	/**
	 * Static, so registered listeners survive init replacing the shared instance; only
	 * clearListeners or removeListener empty it.
	 */
	private static Set<SlideShowModeListener> listeners = new HashSet<SlideShowModeListener> ();

	/**
	 * Requires a MediaPlayerActivity and registers as its preference listener. If the layout has
	 * no R.id.topbar, every view field stays null; the null checks in the visibility setters cover
	 * that case.
	 */
	public TopBar(Context context) {

		if(! (context instanceof MediaPlayerActivity))
			throw new IllegalArgumentException("Context must be an instance of MediaPlayerActivity");

		// set context
		mContext = context;

		//initialize application object
		mApp = (MediaPlayerApplication) context.getApplicationContext();

		// initialize preferences
		prefs = PreferenceManager.getPrefs(mContext);
		prefs.setOnPreferenceChangeListener(this);

		activity = (MediaPlayerActivity)context;
		parentView = activity.findViewById(R.id.topbar);

		if(parentView != null) {

			// initialize fields
			langSelectionLayout 		= (LinearLayout)	parentView.findViewById(R.id.langSelectionLayout);
			rightButtonPanel 			= (LinearLayout)	parentView.findViewById(R.id.right_button_panel);
			slideshowButtonPannel 		= (LinearLayout)	parentView.findViewById(R.id.slideshow_button_pannel);
			langButton					= (ImageView)		parentView.findViewById(R.id.langButton);
			searchButton				= (ImageView)		parentView.findViewById(R.id.search_button);
			addButton					= (ImageView)		parentView.findViewById(R.id.add_button);
			editButton					= (ImageView)		parentView.findViewById(R.id.edit_button);
			langCode					= (TextView)		parentView.findViewById(R.id.langCode);
			doneTextView				= (TextView)		parentView.findViewById(R.id.done_textview);
			viewSwitcher				= (ImageView)		parentView.findViewById(R.id.viewSwitcher);

			// The selected state means list view, so it starts as the inverse of the stored grid
			// preference.
			viewSwitcher.setSelected(!prefs.isGridViewType());

			// Set on click listeners
			viewSwitcher.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles between grid and list, storing the choice and telling the open
					// fragments before updating the icon state.
					if(prefs.isGridViewType()) {
						prefs.setViewType(VIEW_STYLE_LIST);
						FragmentStack.onViewStyleChanged(VIEW_STYLE_LIST);
						viewSwitcher.setSelected(true);
					}
					else {
						prefs.setViewType(VIEW_STYLE_GRID);
						FragmentStack.onViewStyleChanged(VIEW_STYLE_GRID);
						viewSwitcher.setSelected(false);
					}
				}
			});

			doneTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					// Waits 600 ms, then notifies listeners only if PlaylistGallery holds at least
					// one item chosen for the slideshow.
					v.postDelayed(new Runnable() {

						@Override
						public void run() {

							if(PlaylistGallery.getInstance().createSlideshowItems.size() > 0){
								TopBar.this.onDoneClicked(v);
							}
						}
					}, 600);
				}
			});

			// Cast to the app's ZTVTextView, though the field is declared as a plain TextView.
			headingTextview 			= (ZTVTextView)		parentView.findViewById(R.id.heading_textview);


			// Slideshow views

			singleView 					= (ImageView)		parentView.findViewById(R.id.single_view);
			multiView 					= (ImageView)		parentView.findViewById(R.id.multi_view);
			createView 					= (ImageView)		parentView.findViewById(R.id.create_view);

			// Same view as doneTextView; both fields point to R.id.done_textview.
			txtDone 					= (TextView)		parentView.findViewById(R.id.done_textview);

			singleView.setOnClickListener(this);
			multiView.setOnClickListener(this);
			createView.setOnClickListener(this);

			// On tablets the bar refreshes its own slideshow buttons; on phones the activity does
			// it.
			if(activity.isTablet())
				updateSlideshowMode();
			else
				activity.updateSlideshowMode();

			// Pushes the stored mode to already registered listeners as soon as the bar is built.
			int mode = prefs.getSlideShowMode();
			onModeChanged(mode);

		}
	}

	/**
	 * Returns the existing bar even when a different context is passed; use init to rebuild
	 * against a new activity.
	 */
	public static TopBar get(Context context) {
		if(topBar == null) {
			topBar = new TopBar(context);
		}
		return topBar;
	}

	public static TopBar init(Context context) {
		topBar = new TopBar(context);
		return topBar;
	}

	public View getTopBarView() {
		return parentView;
	}

	/**
	 * Slideshow buttons show only in GALLERY with more than one fragment stacked; single and multi
	 * also need EXTERNAL device mode. Example: gallery, two fragments, ANDROID mode shows only
	 * create. INVISIBLE keeps their layout space.
	 */
	public void updateSlideshowMode() {
		int mode = prefs.getSlideShowMode();
		setUpCreateViewMode(mode);
		previousMode = mode;
		boolean slideshowButtonsEnable = false;
		boolean isExternal ;

		AppContext appContext = activity.getCurrentAppContext();
		if(appContext == AppContext.GALLERY) {
			FragmentStack stack = FragmentStack.get(activity, appContext);
			slideshowButtonsEnable =  stack.getCount() > 1;
		}

		isExternal = (mApp.getDeviceMode() == DeviceMode.EXTERNAL);

		singleView.setSelected(mode == SINGLE_VIEW_MODE);
		multiView.setSelected(mode == MULTI_VIEW_MODE);
		createView.setSelected(mode == CREATE_VIEW_MODE);

		singleView.setVisibility((isExternal && slideshowButtonsEnable) ? View.VISIBLE : View.INVISIBLE);
		multiView.setVisibility((isExternal && slideshowButtonsEnable) ? View.VISIBLE : View.INVISIBLE);
		createView.setVisibility(slideshowButtonsEnable ? View.VISIBLE : View.INVISIBLE);

	}

	/**
	 * Like updateSlideshowMode, but the caller can force the buttons off, and the top gallery
	 * fragment must be a PictureItemsFragment. Outside EXTERNAL device mode, a stored single or
	 * multi mode is reset to NORMAL_MODE in preferences.
	 */
	public void updateSlideshowModeVisibility(boolean show) {
		int mode = prefs.getSlideShowMode();
		setUpCreateViewMode(mode);
		previousMode = mode;
		boolean slideshowButtonsEnable = show;
		boolean isExternal ;

		if(slideshowButtonsEnable) {
			AppContext appContext = activity.getCurrentAppContext();
			if(appContext == AppContext.GALLERY) {
				FragmentStack stack = FragmentStack.get(activity, appContext);
				Fragment fragment = stack.getFragment();

				slideshowButtonsEnable =  stack.getCount() > 1 && (fragment != null && fragment instanceof PictureItemsFragment) ;
			}
			else
				slideshowButtonsEnable = false;
		}
		isExternal = (mApp.getDeviceMode() == DeviceMode.EXTERNAL);

		if(!isExternal && (mode == SINGLE_VIEW_MODE || mode == MULTI_VIEW_MODE)) {
			prefs.setSlideShowMode(NORMAL_MODE);	
			mode = NORMAL_MODE;
		}
		singleView.setSelected(mode == SINGLE_VIEW_MODE);
		multiView.setSelected(mode == MULTI_VIEW_MODE);
		createView.setSelected(mode == CREATE_VIEW_MODE);

		singleView.setVisibility((isExternal && slideshowButtonsEnable) ? View.VISIBLE : View.INVISIBLE);
		multiView.setVisibility((isExternal && slideshowButtonsEnable) ? View.VISIBLE : View.INVISIBLE);
		createView.setVisibility(slideshowButtonsEnable ? View.VISIBLE : View.INVISIBLE);

		// Only tablets change the title or hide the whole panel and the done button; on phones a
		// false result only hides the individual buttons.
		if(slideshowButtonsEnable) {

			showSlideshowModes();
			if(mode == CREATE_VIEW_MODE)
				PlaylistGallery.getInstance().updateCreateSlideshowDoneButtonVisibility();
			if(activity.isTablet()) {
				updateTitle(mode);
			}	 

		}
		else {
			if(activity.isTablet()) {
				hideSlideshowModes();
				setDoneButtonVisibility(View.GONE);
			}
		}


	}



	/**
	 * Each slideshow mode maps to a fixed title string. NORMAL_MODE restores the title from the
	 * current context's TitleStack. Any other value, such as 3, changes nothing.
	 */
	public void updateTitle(int mode){
		switch(mode) {
		case SINGLE_VIEW_MODE:
			try {
				((Activity)mContext).setTitle(mContext.getString(R.string.single_view_mode));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MULTI_VIEW_MODE:
			try {
				((Activity)mContext).setTitle(mContext.getString(R.string.multi_view_mode));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CREATE_VIEW_MODE:
			try {
				((Activity)mContext).setTitle(mContext.getString(R.string.create_slideshow_mode));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case NORMAL_MODE:
			try {
				MediaPlayerActivity activity = (MediaPlayerActivity)mContext;
				AppContext context = activity.getCurrentAppContext();
				TitleStack.get(context).set(activity); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	public void showSlideshowModes(){

			if(slideshowButtonPannel != null)
				slideshowButtonPannel.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike showSlideshowModes, this forces all three buttons visible regardless of context or
	 * device mode, and does nothing if any view is missing.
	 */
	public void showSlideshowButtonPanel(){
		if(slideshowButtonPannel != null && singleView != null && multiView != null && createView != null)
		{
			slideshowButtonPannel.setVisibility(View.VISIBLE);
			singleView.setVisibility(View.VISIBLE);
			multiView.setVisibility(View.VISIBLE);
			createView.setVisibility(View.VISIBLE);
		}
	}

	public void hideSlideshowModes(){
		if(slideshowButtonPannel != null)
			slideshowButtonPannel.setVisibility(View.GONE);
	}

	/**
	 * Returns one eighth of the display width in pixels: 1920 px wide gives 240.
	 */
	public int getSpaceWidth(){
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x / 8;
	}

	public void setDoneButtonVisibility(int visibility){
		if(doneTextView != null)
			doneTextView.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		int mode ;
		switch (v.getId()) {
		// The mode is stored before the refresh, because updateSlideshowMode reads it back from
		// preferences.
		case R.id.single_view:
			prefs.setSlideShowMode(SINGLE_VIEW_MODE);
			updateSlideshowMode();
			onModeChanged(SINGLE_VIEW_MODE);
			if(activity.isTablet()){
				try {
					((Activity)mContext).setTitle(mContext.getString(R.string.single_view_mode));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.multi_view:
			prefs.setSlideShowMode(MULTI_VIEW_MODE);
			updateSlideshowMode();
			onModeChanged(MULTI_VIEW_MODE);
			// Asks the picture grid to redraw for the new mode; a missing fragment is printed and
			// ignored.
			try {
				((MediaPlayerActivity)mContext).getPictureItemsFragment().notifyItemsChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(activity.isTablet()){
				try {
					((Activity)mContext).setTitle(mContext.getString(R.string.multi_view_mode));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.create_view:
			mode = prefs.getSlideShowMode();

			// Toggles: clicking create while it is active returns to NORMAL_MODE only in ANDROID
			// device mode; otherwise the mode stays CREATE_VIEW_MODE.
			if(mode == CREATE_VIEW_MODE) {	
				if(mApp.getDeviceMode() == DeviceMode.ANDROID) {
					prefs.setSlideShowMode(NORMAL_MODE);
					onModeChanged(NORMAL_MODE);
				}
			}
			else {
				prefs.setSlideShowMode(CREATE_VIEW_MODE);
				onModeChanged(CREATE_VIEW_MODE);
			}

			updateSlideshowMode();
			if(activity.isTablet()){
				try {
					((Activity)mContext).setTitle(mContext.getString(R.string.create_slideshow_mode));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	public void setUpCreateViewMode(int mode) {
		if(activity.isTablet()) {
		}
	}


	public PreferenceManager getPrefs() {
		return prefs;
	}

	/**
	 * Calls every registered listener with the new mode value, one of the *_MODE constants.
	 */
	public void onModeChanged(int newMode) {
		for (SlideShowModeListener listener : listeners) {
			if(listener == null )
				removeListener(listener);
			else 
				listener.onSlideshowModeChanged(newMode);

		}
	}

	/**
	 * Passes the done view to each listener's save handler, in set order, which HashSet does not
	 * fix.
	 */
	public void onDoneClicked(View v) {
		for (SlideShowModeListener listener : listeners) {
			listener.onSaveSlideshowClick(v);
		}
	}

	@Override
	public void onPreferenceChanged(String key) {

		Log.v("Preference", "Preference Changed " + key);

		if(key.equals("context_selection")) {
		}
	}

	public static void clearListeners() { 
		listeners.clear();
	}
	public static void addListener(SlideShowModeListener listener) {
		listeners.add(listener);	
	}

	public static void removeListener(SlideShowModeListener listener) {
		listeners.remove(listener);	
	}

	/**
	 * The add button is refreshed before every event. Opening the hamburger or renderer hides the
	 * switcher and edit button. Closing the hamburger forces the add button hidden. Fragment
	 * events leave the add button to that first call.
	 */
	public void onAction(Actions.ActionEvent actionEvent) {


		setAddButtonVisibility();
		
		switch (actionEvent) {
		case HAMBRGER_OPENED:
				viewSwitcherVisibility(View.GONE);
				setEditButtonVisibility(View.GONE);
				setSearchButtonVisibility();
				setAddButtonVisibility();
			break;
			
		case HAMBURGER_CLOSED:
					updateViewStyleVisibility();
					setEditButtonVisibility();
					setSearchButtonVisibility();
					setAddButtonVisibility(false);
			
			break;
		
		case RENDERER_OPENED:
				viewSwitcherVisibility(View.GONE);
				setEditButtonVisibility(View.GONE);
				setSearchButtonVisibility();
				setAddButtonVisibility();

			break;
		case RENDERER_CLOSED:
					updateViewStyleVisibility();
					setEditButtonVisibility();
					setSearchButtonVisibility();
					setAddButtonVisibility();
			break;
	
		case CONTEXT_CHANGED:
		
			updateViewStyleVisibility();
			setEditButtonVisibility();
			setSearchButtonVisibility();
			setAddButtonVisibility();
			
			
			break;
			
		case FRAGMENT_ADDED:
					updateViewStyleVisibility();
			setEditButtonVisibility();
			setSearchButtonVisibility();
			
			break;
			
		case FRAGMENT_REMOVED:
					updateViewStyleVisibility();
			setEditButtonVisibility();
			setSearchButtonVisibility();
			
			break;
		}
	}

	/**
	 * On tablets a MusicContextViewFragment manages its own switcher. Otherwise the switcher shows
	 * for album views (but not the detailed album subclass), DLNA, gallery, playlist, browse and
	 * SMB fragments. It stays hidden while the hamburger is selected.
	 */
	public void updateViewStyleVisibility() {
		BaseFragment fragment = FragmentStack.get(activity, activity.getCurrentAppContext()).getFragment();

		if (fragment instanceof MusicContextViewFragment && activity.isTablet()) { 
			((MusicContextViewFragment)fragment).setViewSwitcherVisibility();
		}
		else
		viewSwitcherVisibility(fragment != null && ( fragment instanceof MusicAlbumViewFragment && ! (fragment instanceof MusicAlbumDetailedViewFragment) || fragment instanceof MusicDlnaFragment || fragment instanceof  MyGalleryBaseFragment || fragment instanceof MusicPlaylistViewFragment || fragment instanceof MusicPlaylistViewFragmentForPhone || fragment instanceof BrowseFragment || fragment instanceof MusicSMBListFragment) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reads visibility and selected state from the top fragment of the current context; no
	 * fragment means hidden and unselected.
	 */
	private void setEditButtonVisibility() {
		AppContext appContext = activity.getCurrentAppContext();
		BaseFragment fragment = FragmentStack.get(activity, appContext).getFragment();

		setEditButtonVisibility(fragment != null && fragment.isEditButtonVisible() ? View.VISIBLE : View.GONE);
		if(editButton != null)
			editButton.setSelected(fragment != null && fragment.isEditButtonSelected());
	}

	/**
	 * Hamburger selection overrides the requested visibility with GONE.
	 */
	private void setEditButtonVisibility(int visibility){
		if(editButton != null)
			editButton.setVisibility(activity != null && activity.isHamburgerSelected()? View.GONE : visibility);
	}

	/**
	 * VIDEO with an empty fragment stack still shows search. Showing it for a fragment clears its
	 * selected state. Hiding uses INVISIBLE so the button keeps its layout space.
	 */
	public void setSearchButtonVisibility() {
		AppContext appContext = activity.getCurrentAppContext();
		BaseFragment fragment = FragmentStack.get(activity, appContext).getFragment();

		if(fragment == null && appContext == AppContext.VIDEO) 
			setSearchButtonVisibility(View.VISIBLE);
		else if(fragment != null && fragment.isSearchButtonVisible()) {
			if(searchButton != null)
				searchButton.setSelected(false);

			setSearchButtonVisibility(View.VISIBLE);
		}
		else
			setSearchButtonVisibility(View.INVISIBLE);
	}

	/**
	 * Visible only in VIDEO with a fragment present and the hamburger selected; the boolean
	 * overload also needs the menu flag. Example: all three true but the flag false gives
	 * INVISIBLE.
	 */
	private void setAddButtonVisibility() {

		if(activity != null){

			AppContext appContext = activity.getCurrentAppContext();
			if (appContext != null) {

				try {
					BaseFragment fragment = FragmentStack.get(activity, appContext).getFragment();
					isAddButtonVisible = fragment != null && appContext == AppContext.VIDEO && activity.isHamburgerSelected();
					setAddButtonVisibility(isAddButtonVisible);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	public void setSearchButtonVisibility(int visibility){
		if(searchButton != null)
			searchButton.setVisibility(visibility);
	}

	public void setLangButtonVisibility(int visibility) { 
		if(langButton != null)
			langButton.setVisibility(visibility);
	}

	public void viewSwitcherVisibility(int visibility) { 
		if(viewSwitcher != null)
			viewSwitcher.setVisibility(activity != null && activity.isHamburgerSelected() ? View.GONE : visibility);
	}

	public void setAddButtonVisibility(boolean visibility) {
		if(addButton != null)
			addButton.setVisibility(visibility && isAddButtonVisibleFromMenu? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Passing true shows the button at once, without the context check; the next onAction call
	 * reapplies that check.
	 */
	public void setAddButtonVisibilityFromMenu(boolean visibility) {
		isAddButtonVisibleFromMenu = visibility;
		setAddButtonVisibility(visibility);
	}

	/**
	 * Both GONE and INVISIBLE count as not visible, as does a missing panel.
	 */
	public boolean isSlideshowPanleVisible(){
		return slideshowButtonPannel != null && slideshowButtonPannel.getVisibility() == View.VISIBLE;
	}
}
