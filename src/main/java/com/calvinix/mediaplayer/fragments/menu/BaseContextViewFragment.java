package com.calvinix.mediaplayer.fragments.menu;

import com.calvinix.mediaplayer.fragments.ContextViewFragment;

/**
 * Base of the sub-menu fragments of the top-level contexts; each can switch its menu into the
 * edit mode where the user picks the entries to show.
 */
public abstract class BaseContextViewFragment extends ContextViewFragment {

	public abstract void enableSubMenuEditMode(boolean enable);
}
