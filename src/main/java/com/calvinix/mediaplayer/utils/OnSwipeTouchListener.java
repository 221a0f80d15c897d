package com.calvinix.mediaplayer.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a view into a tap or a sideways swipe. A swipe is a fling that travels
 * further sideways than up or down, at least SWIPE_DISTANCE pixels and SWIPE_VELOCITY pixels a
 * second. Override the callbacks that are wanted; the others do nothing.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/** The finger moved from right to left. */
	public void onSwipeToLeft() {
	}

	/** The finger moved from left to right. */
	public void onSwipeToRight() {
	}

	public void onTap() {
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Claims the gesture so that the rest of it is delivered here.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			onTap();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || e2 == null) {
				return false;
			}
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_DISTANCE
					&& Math.abs(velocityX) > SWIPE_VELOCITY) {
				if (dx < 0) {
					onSwipeToLeft();
				} else {
					onSwipeToRight();
				}
				return true;
			}
			return false;
		}
	}
}
