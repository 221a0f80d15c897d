/*
 * Plain holder for a slide menu entry: a title resource id, icon resource ids for the normal and
 * selected states, and its AppContext.
 */
package com.calvinix.mediaplayer.model;

public class SlideMenuItem {
	
	public int titleRes;
	public int iconRes;
	public int iconSelsctedRes;
	public AppContext appContext;

	public SlideMenuItem(int titleRes, int iconRes, int iconSelsctedRes,
			AppContext appContext) {
		super();
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.iconSelsctedRes = iconSelsctedRes;
		this.appContext = appContext;
	}
	
	
}
