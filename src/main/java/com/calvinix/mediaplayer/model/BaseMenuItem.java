package com.calvinix.mediaplayer.model;

import android.app.Fragment;

import com.calvinix.mediaplayer.listeners.MenuItemClickListener;

/**
 * Abstract menu entry modeled on a tab. It carries text, an accessibility description, a tag, a
 * click listener, the fragment it shows and its position.
 */
public abstract class BaseMenuItem {

	/**
	 * Returned by getPosition when the position is unknown; -1 is never a valid list index.
	 */
	public static final int INVALID_POSITION = -1;

	/**
	 * 
	 * Set the tag object associated with this tab.
	 * 
	 * @param obj
	 * 
	 */

	public abstract void setTag(Object obj);

	/**
	 * 
	 * Set a text label for this tab.
	 * 
	 * @param resId
	 * 
	 *            A resource ID of a string to display as the text for this tab.
	 * 
	 */

	public abstract void setText(int resId);

	/**
	 * 
	 * Set a text label for this tab.
	 * 
	 * @param text
	 * 
	 *            The text to display as the text for this tab.
	 */

	public abstract void setText(CharSequence text);

	/**
	 * 
	 * Set a description of this tab's content for use in accessibility support.
	 * 
	 * @param resId
	 * 
	 *            A resource ID referencing the description text.
	 * 
	 */

	public abstract void setContentDescription(int resId);

	/**
	 * 
	 * Set a description of this tab's content for use in accessibility support.
	 * 
	 * @param contentDesc
	 * 
	 *            Description text describing this tab's content.
	 * 
	 */

	public abstract void setContentDescription(CharSequence contentDesc);

	/**
	 * 
	 * @return The current tag associated with this tab.
	 */

	public abstract Object getTag();

	/**
	 * 
	 * @return The current text label for this tab.
	 */

	public abstract CharSequence getText();

	/**
	 * 
	 * @return A description of the tab's content for use in accessibility
	 *         support.
	 */

	public abstract CharSequence getContentDescription();

	/**
	 * 
	 * Select this tab.
	 */

	public abstract void select();

	/**
	 * 
	 * Set the listener that handles clicks on this tab.
	 * 
	 * @param listener
	 * 
	 *            The listener to respond to events from this tab.
	 * 
	 */

	public abstract void setTabListener(MenuItemClickListener listener);

	/**
	 * 
	 * Create a tab for the given fragment.
	 * 
	 * @param fragment
	 * 
	 *            Fragment to be attached to this tab
	 * 
	 */
	
	public abstract void newTab(Fragment fragment);

	/**
	 * 
	 * @return The fragment currently attached to this tab
	 */

	public abstract Fragment getFragment();

	/**
	 * 
	 * @return The current position (index) of this tab, or
	 *         {@link #INVALID_POSITION} if unknown.
	 * 
	 */

	public abstract int getPosition();

	/**
	 * Stores the index that getPosition reports; INVALID_POSITION stands for unknown.
	 */
	public abstract void setPosition(int position);

}
