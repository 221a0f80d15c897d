/*
 * Menu of video categories that also tracks, in selectedItems, the entries whose type is SELECTED.
 * The addAll that takes a Context rebuilds the whole menu: it loads default category codes from
 * resources, clears the list, puts three fixed entries at the top, marks default categories as
 * selected, stores each item through DBHelper and then appends the items DBHelper returns.
 * setSelected and removeSelectedItem only flip item types, so reloadSelectedItems must run
 * afterwards to bring selectedItems back in line.
 */
package com.calvinix.mediaplayer.model;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.persistance.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class VideoMenuList extends ArrayList<MenuItem>{

	ArrayList<MenuItem> selectedItems;
	PreferenceManager prefs;
	DBHelper dbHelper;
	List<String> categoryCodes;
	List<String> categoryNames;
	
	public VideoMenuList() {
		selectedItems = new ArrayList<MenuItem>();
	}
	
	public ArrayList<MenuItem> getSelectedItems() {
		return this.selectedItems;
	}

	public boolean add(MenuItem menuItem) {
		
		if(menuItem.menuItemType == MenuItem.MenuItemType.SELECTED) {
			selectedItems.add(menuItem);
		}
		
		return super.add(menuItem);
	}
	
	public void add(int index, MenuItem menuItem) {
		
		if(menuItem.menuItemType == MenuItem.MenuItemType.SELECTED) {
			// The menu index is reused in selectedItems, so it must not exceed
			// selectedItems.size() or the insert fails.
			selectedItems.add(index, menuItem);
		}
		
		super.add(index, menuItem);
	}

	public void addAll(android.content.Context mContext,Collection<? extends MenuItem> collection) {
		
		dbHelper = DBHelper.getInstance(mContext);
		prefs = PreferenceManager.getPrefs(mContext);
		categoryNames = Arrays.asList(mContext.getResources().getStringArray(R.array.category_names));
		categoryCodes = Arrays.asList(mContext.getResources().getStringArray(R.array.category_id)); 
		
		// Clearing first makes size() zero, so addHighlightedNFavourites always puts its three
		// fixed entries at the top.
		clear();
		addHighlightedNFavourites(mContext);
		for (MenuItem menuItem : collection) {
	
			
			//adding all default categories as selected
			if(categoryCodes.contains(menuItem.id))
				menuItem.menuItemType = MenuItem.MenuItemType.SELECTED;
			
			// Each item is written after its type is adjusted, so a default category is stored as
			// SELECTED.
			dbHelper.insertOrUpdateMenuItem(menuItem);
		}	
			
		// The collection is replaced by what DBHelper returns, and the single-argument addAll
		// appends it after the fixed entries while collecting SELECTED items.
		collection = dbHelper.updateAMenuItems(collection);
		addAll(collection);
	}

	@Override
	public boolean addAll(Collection<? extends MenuItem> collection) {
		
		for (MenuItem menuItem : collection) {
			if(menuItem.menuItemType == MenuItem.MenuItemType.SELECTED) {
				selectedItems.add(menuItem);
			} 
		}
		
		return super.addAll(collection);
	}
	
	public void clear() {
		super.clear();
		selectedItems.clear();
	}

	private void addHighlightedNFavourites(android.content.Context mContext) {
		
		// Only fills an empty menu, placing the add-categories, favourites and highlights entries
		// at positions 0, 1 and 2; addDefaultIfEmpty does nothing once items exist.
		if(size() == 0) {
		
			MenuItem addCategories = new MenuItem("-4", mContext.getResources().getString(R.string.internet_videos_add_categories));
			MenuItem myFavourites = new MenuItem("-2", mContext.getResources().getString(R.string.internet_videos_favourites));
			MenuItem popularItems = new MenuItem("-1", mContext.getResources().getString(R.string.internet_videos_highlights));
	
			add(0, addCategories);
			add(1, myFavourites);
			add(2, popularItems);
		}	
	}
	
	public void addDefaultIfEmpty(android.content.Context mContext) {
		addHighlightedNFavourites(mContext);
	}
	
	/**
	 * Matches by id and stops at the first match; only an AVAILABLE item becomes SELECTED, and
	 * selectedItems is left unchanged.
	 */
	public void setSelected(MenuItem menuItem) {
		
		
		for(int i = 0; i < size(); i++) {
			
			MenuItem item = get(i);
			if(menuItem.id.equals(item.id)) {
				if(item.menuItemType == MenuItem.MenuItemType.AVAILABLE)
					item.menuItemType = MenuItem.MenuItemType.SELECTED;
				break;
			}
		}
		
	}
	
	/**
	 * Matches by id and stops at the first match; only a SELECTED item becomes AVAILABLE, and
	 * selectedItems still holds it until reloadSelectedItems runs.
	 */
	public void removeSelectedItem(MenuItem menuItem) {
		
		
		for(int i = 0; i < size(); i++) {
			
			MenuItem item = get(i);
			if(menuItem.id.equals(item.id)) {
				if(item.menuItemType == MenuItem.MenuItemType.SELECTED)
					item.menuItemType = MenuItem.MenuItemType.AVAILABLE;
				break;
			}
		}
	}
	
	/**
	 * Rebuilds selectedItems in menu order, picking up type changes made by setSelected and
	 * removeSelectedItem.
	 */
	public void reloadSelectedItems() {
		
		selectedItems.clear();
		for(MenuItem menuItem : this) {
			
			if(menuItem.menuItemType == MenuItem.MenuItemType.SELECTED) {
				selectedItems.add(menuItem);
			}
		}
	}

}
