/*
 * An ImageButton that steps through a list of bitmap resources, one per state index. Each click
 * moves to the next enabled state before the normal click handling runs. Subclasses supply the
 * resource ids (through a constructor or setBitmapResIds), and supply the enabled set and start
 * state through setEnabledStates. Bitmaps are decoded on first use and cached by state index.
 */
package com.dortelix.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageButton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MultiStateImageButton extends ImageButton {

	private Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	private List<Integer> allBitmapResIDs;
	private Set<Integer> enabledStates = new HashSet<Integer>();
	/**
	 * Index into allBitmapResIDs; the same index keys the bitmaps cache.
	 */
	private int currentState = 0;

	protected void setBitmapResIds(List<Integer> ids) {
		this.allBitmapResIDs = ids;
	}

	protected void setEnabledStates(Set<Integer> states, int startState) {
		this.enabledStates = states;
		// The image is not redrawn here; it changes only when setState is called.
		this.currentState = startState;
	}

	protected void setState(int state) {
		currentState = state;
		setImageBitmap(getBitmapForState(state));
	}

	protected int getState() {
		return currentState;
	}

	protected void cycleState() {
		setState(nextAvailableState());
	}

	private int nextAvailableState() {
		return nextAvailableState(0);
	}

	// iterate from 0 (sequential direction)
	private int nextAvailableState(int iteration) {
		// Wraps around the list. For example, with 3 ids, current state 2 and enabled {0,1}, the
		// first step gives (2+0+1)%3=0, which is enabled, so the result is 0. The enabled set must
		// hold at least one index from 0 to size-1.
		int newState = (currentState + iteration + 1) % allBitmapResIDs.size();
		// return enabled, or recursive loop with next
		if (enabledStates.contains(newState)) return newState;
		return nextAvailableState(iteration + 1);
	}

	private Bitmap getBitmapForState(Integer state) {
		Bitmap bitmap = bitmaps.get(state);
		if (bitmap == null) {
			// Cached bitmaps are keyed by state index and are not cleared when setBitmapResIds
			// replaces the list.
			bitmap = BitmapFactory.decodeResource(getResources(), allBitmapResIDs.get(state));
			bitmaps.put(state, bitmap);
		}
		return bitmap;
	}

	@Override
	public boolean performClick() {
		// The state changes before super.performClick, so click listeners that call getState see
		// the new state.
		cycleState();
		return super.performClick();
	}

	public MultiStateImageButton(Context context, AttributeSet attrs, int defStyle, List<Integer> allBitmapResIDs) {
		super(context, attrs, defStyle);
		this.allBitmapResIDs = allBitmapResIDs;
	}

	public MultiStateImageButton(Context context, AttributeSet attrs, List<Integer> allBitmapResIDs) {
		super(context, attrs);
		this.allBitmapResIDs = allBitmapResIDs;
	}

	public MultiStateImageButton(Context context, List<Integer> allBitmapResIDs) {
		super(context);
		this.allBitmapResIDs = allBitmapResIDs;
	}

}
