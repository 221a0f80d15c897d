/*
 * Drives the main menu: a tab position picks a MainMenuItem, getFragemet supplies that item's
 * fragment and replaceFragment swaps it into menu_item_container, tagged with the item text.
 * setSelection ties these steps together and records the position, which getSelectedItem and
 * getActiveFragment read later. The constructor also fills the static resources field that
 * MainMenus.getPrettyName reads.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.fragments.Browse.BrowseMenuFragment;
import com.calvinix.mediaplayer.fragments.Settings.SettingsMenuFragment;
import com.calvinix.mediaplayer.fragments.gallery.PicturesMenuFragment;
import com.calvinix.mediaplayer.fragments.menu.EmptyMenuFragment;
import com.calvinix.mediaplayer.fragments.menu.GridMenuFragment;
import com.calvinix.mediaplayer.fragments.menu.MusicMenuFragment;
import com.calvinix.mediaplayer.listeners.MenuItemClickListener;
import com.calvinix.mediaplayer.listeners.MenuPager;
import com.calvinix.mediaplayer.model.MainMenuItem;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class MenuSwitcher implements MenuPager {
	
	/**
	 * Tab positions are tied to these codes, because getFragemet looks up the constant whose code
	 * equals the list position, so the item list must run from VIDEO to SETTINGS in this order.
	 */
	public enum MainMenus {
		VIDEO(0), PICTURE(1), MUSIC(2), BROWSE(3), REMOTE(4), SETTINGS(5);
		
		private int code;
		private static final Map<Integer, MainMenus> lookup = new HashMap<Integer, MainMenus>();
		
		static {
	         for(MainMenus w : EnumSet.allOf(MainMenus.class)){
	              lookup.put(w.getCode(), w);
	         }
	    }
		
		/**
		 * Reads the static resources field, which only the MenuSwitcher constructor sets, so a
		 * MenuSwitcher must exist before this is called.
		 */
		public static String getPrettyName(MainMenus menu){
			String s = "";
			if (menu == VIDEO)
				s =  resources.getString(R.string.title_video);
			else if (menu == PICTURE)
				s =  resources.getString(R.string.title_gallery);
			else if (menu == MUSIC)
				s =  resources.getString(R.string.title_music);
			else if (menu == BROWSE)
				s =  resources.getString(R.string.title_browse);
			else if (menu == REMOTE)
				s =  resources.getString(R.string.title_remote);
			else if (menu == SETTINGS)
				s =  resources.getString(R.string.title_settings);

			return s;
		}
		
		private MainMenus(int code){
	         this.code = code;
	    }
	    
	    /**
	     * Returns null for a code with no constant, such as 6 or -1.
	     */
	    public static MainMenus get(int code) { 
	         return lookup.get(code); 
	    }
	    
	    public int getCode() { return code; }
	}
	
	private ArrayList<MainMenuItem> mainMenuItems;
	private MediaPlayerActivity activity;
	private static Resources resources;
    /**
     * -1 means nothing is selected yet, so the first setSelection call always swaps in a fragment.
     */
    private int selectedPosition = -1;
    private MenuItemClickListener menuItemClickListener;
        
    public MenuSwitcher(MediaPlayerActivity activity, ArrayList<MainMenuItem> mainMenuItems, MenuItemClickListener menuItemClickListener){
        this.mainMenuItems = mainMenuItems;
        this.activity = activity;
        MenuSwitcher.resources = activity.getResources();
        this.menuItemClickListener = menuItemClickListener;
    }
	
	@Override
	public int getCount() {
		return mainMenuItems.size();
	}

	@Override
	public CharSequence getTabTitle(int position) {
		return mainMenuItems.get(position).getText();
	}
	
	/**
	 * Returns the item's own fragment when it holds one, and otherwise builds a new fragment of
	 * the type for that position from the item text and the position. The new fragment is returned
	 * but not stored on the item. The listener fires on every call, before the switch. Position
	 * must be 0 to 5, because MainMenus.get gives null otherwise and a switch on null throws
	 * NullPointerException.
	 */
	@Override
	public Fragment getFragemet(int position){
		MainMenuItem menuItem = mainMenuItems.get(position);
		Fragment fragment = menuItem.getFragment();
		menuItemClickListener.onMenuClicked(menuItem);
		switch (MainMenus.get(position)) {
			case VIDEO:
				if (fragment == null)
					fragment = GridMenuFragment.newInstance(String.valueOf(menuItem.getText()),
	                        String.valueOf(position));
				break;
			case PICTURE:
				if (fragment == null)
					fragment = PicturesMenuFragment.newInstance(String.valueOf(menuItem.getText()),
	                        String.valueOf(position));
				break;
			case MUSIC:
				if (fragment == null)
					fragment = MusicMenuFragment.newInstance(String.valueOf(menuItem.getText()),
	                        String.valueOf(position));
				break;
			case BROWSE:
				if (fragment == null)
					fragment = BrowseMenuFragment.newInstance(String.valueOf(menuItem.getText()),
	                        String.valueOf(position));
				break;
			case REMOTE:
				if (fragment == null)
					fragment = EmptyMenuFragment.newInstance(String.valueOf(menuItem.getText()),
	                        String.valueOf(position));
				break;
			case SETTINGS:
				if (fragment == null)
					fragment = SettingsMenuFragment.newInstance(String.valueOf(menuItem.getText()),
	                        String.valueOf(position));
				break;

		default:
			break;
		}
		return fragment;
	}

	@Override
	public Object getItem(int position) {
		return mainMenuItems.get(position);
	}

	/**
	 * Repeating the current position does nothing: setSelection(2) twice replaces the fragment
	 * only once.
	 */
	@Override
	public void setSelection(int position) {
		if (selectedPosition != position){
			replaceFragment(getFragemet(position), position);
			selectedPosition = position;
		}
	}
    
    public void replaceFragment(Fragment toFragment, int position) {
    	
    	// The item text doubles as the fragment tag, which getActiveFragment uses to find the
    	// fragment again, so item texts need to differ.
    	String tag = String.valueOf(mainMenuItems.get(position).getText());
    	
    	FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.menu_item_container, toFragment,tag);
        // This commit is allowed even after the activity has saved its state, and the transaction
        // runs later rather than inside this call.
        ft.commitAllowingStateLoss();
    }
    
    /**
     * Needs an earlier setSelection, because at -1 the list lookup throws
     * IndexOutOfBoundsException. Returns null if the queued transaction has not run yet.
     */
    public Fragment getActiveFragment(){
    	FragmentManager fragmentManager = activity.getFragmentManager();
    	String tag = String.valueOf(mainMenuItems.get(selectedPosition).getText());
    	return fragmentManager.findFragmentByTag(tag);
    }

	@Override
	public MainMenuItem getSelectedItem() {
		return mainMenuItems.get(selectedPosition);
	}

	@Override
	public int getSelectedPosition() {
		return selectedPosition;
	}
}
