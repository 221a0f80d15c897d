/*
 * Context-view fragment base that adds one hook for toggling submenu edit mode, flagging whether
 * the clear button caused it.
 */
package com.calvinix.mediaplayer.fragments;

import com.calvinix.mediaplayer.fragments.menu.BaseContextViewFragment;

public abstract class BaseMenuFragment extends BaseContextViewFragment {
	public abstract void enableSubMenuEditMode(boolean enable,boolean isfromClearButton);
}
