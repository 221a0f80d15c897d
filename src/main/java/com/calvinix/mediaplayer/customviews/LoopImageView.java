/*
 * An icon button that cycles through three playback modes and shows the matching drawable.
 * setSelected(int) stores the mode and picks the tablet or phone icon, and setNext advances
 * NO_LOOP to LOOP to SHUFFLE and back to NO_LOOP. Every constructor starts in NO_LOOP. The view's
 * context must be a MediaPlayerActivity, because each branch casts it to read the tablet flag.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;

public class LoopImageView extends ImageView {
	public static final int NO_LOOP = 0;
	public static final int LOOP = 1;
	public static final int SHUFFLE = 2;
	Context mContext;
	private int selection = NO_LOOP;

	public LoopImageView(Context context) {
		super(context);
		mContext = context;
		setSelected(selection);
	}

	public LoopImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setSelected(selection);
	}

	public LoopImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		setSelected(selection);
	}

	/**
	 * This overload takes a mode and is separate from View.setSelected(boolean). A value outside
	 * the three constants is kept but shows the no-loop icon.
	 */
	public void setSelected(int selection) {
		this.selection = selection;
		switch (selection) {
		case NO_LOOP:
			if (((MediaPlayerActivity) getContext()).isTablet()) {
				this.setImageResource(R.drawable.queue_3items_noloop_2x);
				
			} else {
				this.setImageResource(R.drawable.m_queue_noloop_2x);
			}
			break;

		case LOOP:
			if (((MediaPlayerActivity) getContext()).isTablet()) {
				this.setImageResource(R.drawable.queue_3items_loop_2x);
			} else {
				this.setImageResource(R.drawable.m_queue_loop_2x);
			}
			break;

		case SHUFFLE:
			if (((MediaPlayerActivity) getContext()).isTablet()) {
				this.setImageResource(R.drawable.queue_3items_shuffle_2x);
			} else {
				this.setImageResource(R.drawable.m_queue_shuffle_2x);
			}
			break;

		default:
			if (((MediaPlayerActivity) getContext()).isTablet()) {
				this.setImageResource(R.drawable.queue_3items_noloop_2x);
			} else {
				this.setImageResource(R.drawable.m_queue_noloop_2x);
			}

			break;
		}
		invalidate();
	}

	public int getSelection() {
		return selection;
	}

	/**
	 * An unknown mode matches no branch, so it stays unchanged and is only redrawn.
	 */
	public void setNext() {
		if (selection == NO_LOOP) {
			selection = LOOP;
		} else if (selection == LOOP) {
			selection = SHUFFLE;
		} else if (selection == SHUFFLE) {
			selection = NO_LOOP;
		}

		setSelected(selection);
	}
}
