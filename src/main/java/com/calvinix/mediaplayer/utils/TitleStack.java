/*
 * Keeps a stack of title parts per app section and turns them into the activity title. Each part
 * is either a string resource id (Integer) or a literal String. The static get selects one of five
 * shared instances by AppContext and remembers it in titleStack. Callers push and pop parts as
 * navigation goes deeper, then call set to resolve and apply them. With one part the title is that
 * part; with more, phones show only the top part and tablets join all parts with " | ".
 */
package com.calvinix.mediaplayer.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.AppContext;

import java.util.Stack;

public class TitleStack {

	/**
	 * Holds Object because entries are mixed: Integer resource ids resolved at display time, or
	 * ready-made Strings.
	 */
	private Stack<Object> mTitlesRes = new Stack<Object>();
	/**
	 * The stack chosen by the latest successful get; it stays null until a non-null, non-REMOTE
	 * context is passed.
	 */
	public static TitleStack titleStack 		= null;
	public static TitleStack titleStackVideo 	= new TitleStack();
	public static TitleStack titleStackGallery 	= new TitleStack();
	public static TitleStack titleStackMusic 	= new TitleStack();
	public static TitleStack titleStackBrowse 	= new TitleStack();
	public static TitleStack titleStackSettings = new TitleStack();

	private double screenInches;

	/**
	 * A null context leaves the previous selection in place. For REMOTE or an unknown value, the
	 * thrown exception is printed and the previous selection is returned as well.
	 */
	public static TitleStack get(AppContext appContext) {
		try {
			selectTitleStack(appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return titleStack;
	}

	private static void selectTitleStack(AppContext appContext) throws Exception{
		if(appContext != null) {
			switch (appContext) {
			case VIDEO:
				titleStack = titleStackVideo;
				break;
			case GALLERY:
				titleStack = titleStackGallery;
				break;
			case MUSIC:
				titleStack = titleStackMusic;
				break;
			case BROWSE:
				titleStack = titleStackBrowse;
				break;
			case SETTINGS:
				titleStack = titleStackSettings;
				break;
			case REMOTE:
				throw new Exception("Select an App Context other than Remote");
			default:
				throw new Exception("Invalid App Context");
			}
		}

	}
	/**
	 * Arguments are pushed left to right, so the last non-null one ends up on top; nulls are
	 * skipped, and this is returned for chaining.
	 */
	public TitleStack push(Object... names) {
		for(Object name: names) {
			if(name != null)
				mTitlesRes.push(name);
		}

		return this;
	}

	public int getStackCount() {
		return mTitlesRes.size();
	}

	/**
	 * Popping an empty stack does nothing rather than throwing.
	 */
	public TitleStack pop() {
		if(!mTitlesRes.empty())
			mTitlesRes.pop();
		return this;
	}

	public TitleStack clear() {
		mTitlesRes.clear(); 
		return this;
	}

	/**
	 * Strips only one trailing slash: "Rock/" becomes "Rock", and "a//" becomes "a/"; title must
	 * be non-null.
	 */
	public String removeLastSlash(String title) {
		if(title.endsWith("/"))
			return title.substring(0,title.lastIndexOf("/"));
		return title;
	}

	/**
	 * An empty stack yields "". A single entry is returned as is, without slash stripping.
	 */
	public String getTitle(Activity activity) {
		String newTitle= "";
		if(mTitlesRes.size() == 1)
		{
			if(mTitlesRes.peek() instanceof Integer)
				newTitle = activity.getResources().getString((Integer)mTitlesRes.peek());
			else if(mTitlesRes.peek() instanceof String)
				newTitle = (String)mTitlesRes.peek();
		}
		else
		{
			// On phones only the topmost title is shown
			if(!isTablet(activity) && !mTitlesRes.isEmpty())
			{
				if(mTitlesRes.size() <= 0)
					return "";

				if(mTitlesRes.peek() instanceof Integer)
				{
					newTitle = activity.getResources().getString((Integer)mTitlesRes.peek());
					return newTitle;
				}
				if(mTitlesRes.peek() instanceof String)
				{
					newTitle = (String)mTitlesRes.peek();
					return newTitle;
				}
			}

			// Walks from bottom to top: ["Music", "Rock/"] on a tablet gives "Music | Rock". Blank
			// later parts are skipped, and an entry that is neither Integer nor String counts as
			// "".
			for(Object resourceId : mTitlesRes){
				String title = "";
				if(resourceId instanceof Integer)
					title = activity.getResources().getString((Integer)resourceId);
				else if(resourceId instanceof String)
					title = (String)resourceId;

				title = removeLastSlash(title);
				if(TextUtils.isEmpty(newTitle))
					newTitle = title;
				else if(!TextUtils.isEmpty(title.trim()))
					newTitle = newTitle + " | " + title;
			}

		}
		return newTitle;
	}

	/**
	 * Resource lookup failures are printed and the current title is left unchanged.
	 */
	public void set(Activity activity) {
		if(activity != null) {
			try {
				activity.setTitle(getTitle(activity));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public boolean isTablet(Activity activity) {

		// Phone or tablet is decided by the R.bool.isTablet resource, which the resource system
		// picks per device configuration.
		if(activity.getResources().getBoolean(R.bool.isTablet))
			return true;
		return false;
	}

	private double checkForScreenSize(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int dens = displaymetrics.densityDpi;
		int real_width, real_height;
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		// Sorts the two sides so the result does not depend on orientation.
		if(height > width){
			real_width = width;
			real_height = height;
		}else{
			real_width = height;
			real_height = width;
		}

		// Converts pixels to inches: 1080x1920 at 480 dpi gives 2.25 by 4 inches, a diagonal of
		// sqrt(5.0625 + 16) ≈ 4.59.
		double hi = (double)real_height / (double)dens;
		double wi = (double)real_width / (double)dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x+y);

		return screenInches;
	}

}
