/*
 * Builds the main menu from five MenuButtons in an inflated layout, binds each to an entry of the
 * application's context list, and turns a button click into stored selections, updates on the
 * hosting activity and a highlight. onCreateView sets the preference manager, the activity
 * reference, the context list and the buttons, in that order, so most other methods work only
 * after it has run. A click stores the menu and context choice through PreferenceManager, sets the
 * activity title and language button, forwards the view to the MenuClickListener and marks only
 * the clicked button selected. The fragment joins Actions in onCreate, leaves in onDestroy, and
 * relabels its buttons when the language changes.
 */
package com.calvinix.mediaplayer.fragments.menu;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.MenuButton;
import com.calvinix.mediaplayer.fragments.ContextViewFragment;
import com.calvinix.mediaplayer.listeners.MenuClickListener;
import com.calvinix.mediaplayer.listeners.MenuFragmentListener;
import com.calvinix.mediaplayer.listeners.OnActions;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.Context;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.FinalVariables;

import java.util.ArrayList;

public class MainMenuFragment extends ContextViewFragment implements View.OnClickListener, OnActions {
	private View parentView;

	private MenuFragmentListener menuFragmentListener;
	private MenuClickListener menuClickListener;

	private MenuButton videoButton, pictureButton, musicButton,  remoteButton, setupButton;
	/**
	 * Holds the buttons in the order video, picture, music, remote, settings;
	 * getSelectedMenuButton indexes into this order and the highlight loop in onClick walks it.
	 */
	private ArrayList<MenuButton> menuButtons = new ArrayList<MenuButton>();

	private MediaPlayerApplication mApplication;

	private PreferenceManager mPreferenceManager;
	private MediaPlayerActivity mediaPlayerActivity;

	private ArrayList<Context> contexts;
	/**
	 * Set to "Video" by initContext only when no context was stored; otherwise it stays null until
	 * a click copies the clicked button's context name.
	 */
	private String selectedContextName;

	public final static int MENU_CLICKED = 0;
	public final static int CONTENT_CLICKED = 1;


	public MainMenuFragment() {
	}

	public void setOnMenuClickListener(MenuClickListener l) {
		menuClickListener = l;
	}
	public void setMenuFragmentListener(MenuFragmentListener l) {
		menuFragmentListener = l;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Actions.addListener(this);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_menu_container, container, false);
		mPreferenceManager = PreferenceManager.getPrefs(getActivity());
		mediaPlayerActivity = (MediaPlayerActivity) getActivity();
		// initContext reads the stored selection through mPreferenceManager, set just above, and
		// initMenus reads the contexts that initContext fills, so these calls must keep this
		// order.
		initContext();
		initMenus(parentView);
		addMenuListeners();
		return parentView;
	}

	public void onDestroy(){
		super.onDestroy();
		Actions.removeListener(this);
	}

	public MediaPlayerApplication getApplication() {
		return (MediaPlayerApplication) getActivity().getApplication();
	}

	public void updateMenuTitles(){
		setMenuButtonTitle(videoButton, R.string.menu_video);
		setMenuButtonTitle(pictureButton, R.string.menu_pictures);
		setMenuButtonTitle(musicButton, R.string.menu_music);
		setMenuButtonTitle(remoteButton, R.string.menu_remote);
		setMenuButtonTitle(setupButton, R.string.menu_settings);
	}

	private void setMenuButtonTitle(MenuButton menuButton, int titleRes){
		Activity activity = getActivity();
		// Skips the update when the fragment is detached or the buttons have not been looked up
		// yet, because onAction is registered in onCreate, before the view exists.
		if(activity != null && menuButton != null) {
			Resources res = activity.getResources();
			menuButton.setTitle(res.getString(titleRes));
		}
	}

	private void initMenus(View view){
		videoButton = (MenuButton) view.findViewById(R.id.menu_video);
		pictureButton = (MenuButton) view.findViewById(R.id.menu_picture);
		musicButton = (MenuButton) view.findViewById(R.id.menu_music);
		remoteButton = (MenuButton) view.findViewById(R.id.menu_remote);
		setupButton = (MenuButton) view.findViewById(R.id.menu_settings);

		// Context index 3 is bound to no button here, while indexes 4 and 5 are, so the list needs
		// at least six entries.
		videoButton.setContext(contexts.get(0));
		pictureButton.setContext(contexts.get(1));
		musicButton.setContext(contexts.get(2));
		remoteButton.setContext(contexts.get(4));
		setupButton.setContext(contexts.get(5));

		// Cleared first so that a recreated view does not leave buttons from an earlier inflation
		// in the list.
		menuButtons.clear();
		menuButtons.add(videoButton);
		menuButtons.add(pictureButton);
		menuButtons.add(musicButton);
		menuButtons.add(remoteButton);
		menuButtons.add(setupButton);
	}

	public void initContext(){
		// -1 means no context has been selected yet
		if(getCurrentContext() == -1)
		{
			setContextSelection(FinalVariables.CTXT_VIDEO);
			selectedContextName =  "Video";
		}
		contexts = getApplication().contextManager.contexts;
	}

	private void addMenuListeners(){
		for (MenuButton menu : menuButtons) {
			menu.setOnClickListener(this);
		}
	}

	public View getBaseView(){
		return parentView;
	}

	@Override
	public void onClick(View v) {
		// addMenuListeners sets this listener only on MenuButtons, so the cast holds and
		// menu.context was bound in initMenus.
		MenuButton menu = (MenuButton) v;
		selectedContextName = menu.context.getName();
		// Reset on every click; only the video case sets it back to true.
		mediaPlayerActivity.onSubMenuItemClicked = false;
		mediaPlayerActivity.searchButtonVisible(false);

		switch (v.getId()) {
			case R.id.menu_video:
				setMenuSelection(AppContext.VIDEO);
				mediaPlayerActivity.searchButton.setSelected(false);
				mediaPlayerActivity.onSubMenuItemClicked = true;
				setLangAndAddButtonsVisibility(true);
				setContextSelection(FinalVariables.CTXT_VIDEO);
				getActivity().setTitle(getResources().getString(R.string.title_video));
				break;
			case R.id.menu_picture:
				setMenuSelection(AppContext.GALLERY);
				setLangAndAddButtonsVisibility(false);
				setContextSelection(FinalVariables.CTXT_PICTURE);
				getActivity().setTitle(getResources().getString(R.string.title_gallery));
				break;
			case R.id.menu_music:
				setMenuSelection(AppContext.MUSIC);
				setLangAndAddButtonsVisibility(false);
				setContextSelection(FinalVariables.CTXT_MUSIC);
				getActivity().setTitle(getResources().getString(R.string.title_music));
				break;
			case R.id.menu_browse:
				setMenuSelection(AppContext.BROWSE);
				setLangAndAddButtonsVisibility(false);
				setContextSelection(FinalVariables.CTXT_BROWSE);
				getActivity().setTitle(getResources().getString(R.string.title_browse));
				break;
			// Returns early: the menu selection is stored and the listener notified, but the
			// context selection, title, language button and highlight stay as they were.
			case R.id.menu_remote:
				setMenuSelection(AppContext.REMOTE);
				if(menuClickListener != null)
					menuClickListener.onMenuClick(v);
				return;
			case R.id.menu_settings:
				setMenuSelection(AppContext.SETTINGS);
				setLangAndAddButtonsVisibility(false);
				setContextSelection(FinalVariables.CTXT_SETTINGS);
				getActivity().setTitle(getResources().getString(R.string.title_settings));
				break;
		}

		if (menuClickListener != null)
			menuClickListener.onMenuClick(v);

		for (MenuButton button : menuButtons) {
			if (button.equals(menu))
				button.setSelected(true);
			else
				button.setSelected(false);
		}
	}

	private void setLangAndAddButtonsVisibility(boolean langButtonVisible ) {
		// The language button is shown only for the video menu; the checks cover a missing
		// activity or a layout without that button.
		if(mediaPlayerActivity != null && mediaPlayerActivity.langSelectionbutton != null) {
			mediaPlayerActivity.langSelectionbutton.setVisibility(langButtonVisible ? View.VISIBLE : View.GONE );
		}
	}

	@Override
	public void onBackButtonPressed() {
	}

	public int getCurrentContext(){
		return mPreferenceManager.getContextSelection();
	}
	public PreferenceManager getPreferenceManager(){
		return mPreferenceManager;
	}

	public void setContextSelection(int context) {
		mPreferenceManager.setContextSelection(context);
	}

	public void setMenuSelection(AppContext context) {
		mPreferenceManager.setMenuSelection(context);
	}

	/**
	 * Replays a click on the button for a stored context, running the same path as a user tap.
	 */
	public void initContextSelection(int context) {
		onClick(getSelectedMenuButton(context));
	}

	private View getSelectedMenuButton(int context){
		// The context value is used as a position in menuButtons, not in the context list: 3 gives
		// remoteButton, 4 gives setupButton, and 5 or more falls back to videoButton.
		return menuButtons != null && menuButtons.size()>context ? menuButtons.get(context) : videoButton;
	}

	public String getSelectedContextName(){
		return selectedContextName;
	}

	public int getMenuButtonHeight(){
		// Reads 0 until the view has been laid out, and get(0) fails before onCreateView fills the
		// list.
		return menuButtons.get(0).getHeight();
	}

	public int getMenuButtonWidth(){
		return menuButtons.get(0).getWidth();
	}

	public void performSettingsButtonClick(){
		if(setupButton != null ){
			// performClick goes through the listener set in addMenuListeners, so this runs the
			// settings case of onClick.
			setupButton.performClick();
		}
	}

	@Override
	public void onAction(Actions.ActionEvent actionEvent) {
		if(actionEvent != null && actionEvent == Actions.ActionEvent.LANGUAGE_CHANGED){
			updateMenuTitles();
		}
	}
}
