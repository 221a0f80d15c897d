/*
 * Turns MultiStateImageButton into a loop and shuffle selector whose int states are the ordinals
 * of PlaybackController.AutoplayState. The icon list is built once in enum order, so a state's
 * ordinal is also its index into bitmapResIDs. setPlaylistLength narrows which states are enabled
 * for the current list, and the typed setters and getter convert between enum values and those
 * ints.
 */
package com.dortelix.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.dortelix.R;
import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.PlaybackController.AutoplayState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AutoplayButton extends MultiStateImageButton {

	public AutoplayButton(Context ctx) {
		super(ctx, bitmapResIDs);
		init();
	}
	public AutoplayButton(Context context, AttributeSet attrs) {
		super(context, attrs, bitmapResIDs);
		init();
	}
	public AutoplayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, bitmapResIDs);
		init();
	}

	/**
	 * Until setPlaylistLength is called, every state in statesForXItems is enabled.
	 */
	private void init() {
		setEnabledStates(statesForXItems, PlaybackController.AutoplayState.LOOP_PLAYLIST.ordinal());
	}
	
	/**
	 * Example: a length of 1 enables OFF and LOOP_1 and passes OFF; a length of 2 adds
	 * LOOP_PLAYLIST; 0, negative values and 3 or more fall to the default, which also enables
	 * SHUFFLE.
	 */
	public void setPlaylistLength(int len) {
		switch (len) {
			case 1: setEnabledStates(statesFor1Item, AutoplayState.OFF.ordinal()); break;
			case 2: setEnabledStates(statesFor2Items, AutoplayState.LOOP_PLAYLIST.ordinal()); break;
			default: setEnabledStates(statesForXItems, AutoplayState.LOOP_PLAYLIST.ordinal());
		}
	}
	
	public void setState(AutoplayState state) {
		setState(state.ordinal());
	}
	public void setStateAndShowToast(AutoplayState state) {
		// The old state is read before the change, so the toast appears only when the ordinal
		// actually differs; setting the same state again shows nothing.
		int old = getState();
		setState(state);
		if (state.ordinal() != old) {
			Toast.makeText(getContext(), stringResIdOf(state), Toast.LENGTH_SHORT).show();
		}
	}
	
	public AutoplayState getAutoplayState() {
		return AutoplayState.fromOrdinal(getState());
	}
	
	/**
	 * Filled in AutoplayState.values() order, so index i holds the icon for the state with ordinal
	 * i. As a static field it is built before any constructor passes it to the superclass.
	 */
	private final static ArrayList<Integer> bitmapResIDs = new ArrayList<Integer>() {{ 
			for(AutoplayState s : AutoplayState.values()) add(bitmapResIdOf(s));
		}};
		
	/**
	 * Shuffle and loop-all are left out for a one-item list.
	 */
	private final static Set<Integer> statesFor1Item = new HashSet<Integer>() {{
			add(AutoplayState.OFF.ordinal());
			add(AutoplayState.LOOP_1.ordinal());
		}};

	/**
	 * Shuffle is left out for a two-item list.
	 */
	private final static Set<Integer> statesFor2Items = new HashSet<Integer>() {{
			add(AutoplayState.OFF.ordinal());
			add(AutoplayState.LOOP_1.ordinal());
			add(AutoplayState.LOOP_PLAYLIST.ordinal());
		}};

	private final static Set<Integer> statesForXItems = new HashSet<Integer>() {{
			add(AutoplayState.OFF.ordinal());
			add(AutoplayState.LOOP_1.ordinal());
			add(AutoplayState.LOOP_PLAYLIST.ordinal());
			add(AutoplayState.SHUFFLE.ordinal());
		}};

		
	/**
	 * Any state not listed, OFF included, maps to the off icon; stringResIdOf below uses the same
	 * fallback for the toast text.
	 */
	private static int bitmapResIdOf(AutoplayState state) {
		int resId; 
		switch (state) {
			case LOOP_PLAYLIST: resId = R.drawable.ztv_playback_loop_all; break;
			case LOOP_1: resId = R.drawable.ztv_playback_loop_1; break;
			case SHUFFLE: resId = R.drawable.ztv_playback_loop_shuffle; break;
			case OFF: 
			default: resId = R.drawable.ztv_playback_loop_off;
		}
		return resId;
	}

	private static int stringResIdOf(AutoplayState state) {
		int resId; 
		switch (state) {
			case LOOP_PLAYLIST: resId = R.string.ztv_ap_loop_all; break;
			case LOOP_1: resId = R.string.ztv_ap_loop_1; break;
			case SHUFFLE: resId = R.string.ztv_ap_random; break;
			case OFF:
			default: resId = R.string.ztv_ap_off;
		}
		return resId;
	}

	
}
