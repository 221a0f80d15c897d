/*
 * A menu entry bound at construction to one Fragment, with settable text, content description,
 * tag, position and click listener.
 */
package com.calvinix.mediaplayer.model;

import android.app.Fragment;

import com.calvinix.mediaplayer.listeners.MenuItemClickListener;

public class MainMenuItem extends BaseMenuItem {

	
	
	/**
	 * -2 marks a position that was never set; getPosition reports it as -1, so callers read -1
	 * until setPosition stores a value such as 3, which then reads back as 3.
	 */
	private int position = -2;
	private Object tag;
	private CharSequence contentDesc;
	private CharSequence text;
	private int contentDescResId;
	private int textResId;
	private MenuItemClickListener listener;
 	private Fragment fragment;
 	
 	public MainMenuItem(Fragment fragment) {
 		this.fragment = fragment;
	}
 	public int getPosition() {
		return position == -2 ? -1: position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public CharSequence getText() {
		return text;
	}

	public void setText(CharSequence text) {
		this.text = text;
		
	}

 	
 	
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Fragment getFragment() {
		return fragment;
	}
	
	
	
	public void newTab(Fragment fragment) {
		
	}


	/**
	 * Stores only the resource id; getText still returns the CharSequence set through the other
	 * overload.
	 */
	public void setText(int resId) {
		textResId = resId;
		
	}

	public void setTabListener(MenuItemClickListener listener) {
		this.listener = listener ;
		
	}

	public void select() {
		
	}

	/**
	 * Stores only the resource id; getContentDescription still returns the CharSequence set
	 * through the other overload.
	 */
	public void setContentDescription(int resId) {
		contentDescResId = resId;
		
	}

	public CharSequence getContentDescription() {

		return contentDesc;
	}
	
	public void setContentDescription(CharSequence contentDesc) {
		this.contentDesc = contentDesc;
		
	}
}
