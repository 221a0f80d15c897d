/*
 * An image button that cycles a slideshow delay, in seconds, through the steps in timedelayArray
 * and shows a matching icon. Each click moves to the next step, wrapping from 60 back to 5, saves
 * it through PreferenceManager and redraws. init loads the saved delay and a boolean attribute
 * that chooses the overlay icons. Outside overlay mode, the icon set also depends on whether the
 * host MediaPlayerActivity reports a tablet.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.persistance.PreferenceManager;

import java.util.Arrays;
import java.util.List;

public class TimerButton extends ImageView implements View.OnClickListener {

    /**
     * These are the case labels for updateDrawable and match the entries of timedelayArray. As
     * final fields with constant values, they count as compile-time constants.
     */
    public final int FIVE_SEC = 5;
    public final int TEN_SEC = 10;
    public final int FIFTEEN_SEC = 15;
    public final int TWENTY_SEC = 20;
    public final int THIRTY_SEC = 30;
    public final int ONE_MIN = 60;
    private List<Integer> timedelayArray = Arrays.asList(5, 10, 15, 20, 30, 60);
    /**
     * This is a default that init overwrites with the stored delay. The one-argument constructor
     * skips init, so such an instance has no click listener and no prefs, and it keeps this value.
     */
    private int timeDelay = 10;
    private PreferenceManager prefs;
    boolean isSlideshowMode;

    public TimerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TimerButton(Context context) {
        super(context);

    }

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOnClickListener(this);
        prefs = PreferenceManager.getPrefs(context);
        timeDelay = prefs.getSlideshowTimer();
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimerMode);
        // Reads index 0 of the TimerMode styleable, which is false when the attribute is absent;
        // recycle must come after the read.
        isSlideshowMode = a.getBoolean(0, false);
        a.recycle();
        updateDrawable();
    }

    public void setTimeDelay(int timerValue) {
        // The value is neither checked against timedelayArray nor clamped. A delay outside the
        // list is still saved, while updateDrawable leaves the current icon as it is.
        timeDelay = timerValue;
        prefs.setSlideShowTimer(timeDelay);
        updateDrawable();

    }

    public void updateDrawable() {

        // Slideshow mode shows the same overlay icon on every device; otherwise tablets get the
        // bar icons and other devices get the queue icons. The context must be a
        // MediaPlayerActivity, or the cast throws ClassCastException.
        switch (timeDelay) {
            case FIVE_SEC:
                if (((MediaPlayerActivity) getContext()).isTablet()) {
                    setImageResource(isSlideshowMode ? R.drawable.m_overlay_timer_5_2x
                            : R.drawable.bar_timer_5_2x);

                } else {
                    setImageResource(isSlideshowMode ? R.drawable.m_overlay_timer_5_2x
                            : R.drawable.m_queue_timer_5sec_2x);
                }

                break;
            case TEN_SEC:

                if (((MediaPlayerActivity) getContext()).isTablet()) {
                    setImageResource(isSlideshowMode ? R.drawable.m_overlay_timer_10_2x
                            : R.drawable.bar_timer_10_2x);
                } else {
                    setImageResource(isSlideshowMode ? R.drawable.m_overlay_timer_10_2x
                            : R.drawable.m_queue_timer_10sec_2x);
                }

                break;
            case FIFTEEN_SEC:
                if (((MediaPlayerActivity) getContext()).isTablet()) {
                    setImageResource(isSlideshowMode ? R.drawable.m_overlay_timer_15_2x
                            : R.drawable.bar_timer_15_2x);
                } else {
                    setImageResource(isSlideshowMode ? R.drawable.m_overlay_timer_15_2x
                            : R.drawable.m_queue_timer_15sec_2x);
                }

                break;
            case TWENTY_SEC:
                if (((MediaPlayerActivity) getContext()).isTablet()) {
                    setImageResource(isSlideshowMode ? R.drawable.m_overlay_timer_20_2x
                            : R.drawable.bar_timer_20_2x);
                } else {
                    setImageResource(isSlideshowMode ? R.drawable.m_overlay_timer_20_2x
                            : R.drawable.m_queue_timer_20sec_2x);
                }
                break;
            case THIRTY_SEC:
                if (((MediaPlayerActivity) getContext()).isTablet()) {
                    setImageResource(isSlideshowMode ? R.drawable.m_overlay_timer_30_2x
                            : R.drawable.bar_timer_30_2x);
                } else {
                    setImageResource(isSlideshowMode ? R.drawable.m_overlay_timer_30_2x
                            : R.drawable.m_queue_timer_30sec_2x);
                }
                break;
            case ONE_MIN:
                if (((MediaPlayerActivity) getContext()).isTablet()) {
                    setImageResource(isSlideshowMode ? R.drawable.m_overlay_timer_60_2x
                            : R.drawable.bar_timer_60_2x);
                } else {
                    setImageResource(isSlideshowMode ? R.drawable.m_overlay_timer_60_2x
                            : R.drawable.m_queue_timer_1min_2x);

                }
                break;
            default:
                break;
        }
        invalidate();

    }

    @Override
    public void onClick(View v) {

        // indexOf gives -1 for a delay not in the list, and the else branch turns that into index
        // 0, so an unknown stored delay restarts at 5. Example: 30 sits at index 4 and advances to
        // 60; 60 is last and wraps to 5.
        int index = timedelayArray.indexOf(timeDelay);
        if (index == timedelayArray.size() - 1) {
            index = 0;
        } else {
            index = index + 1;
        }
        setTimeDelay(timedelayArray.get(index)); // save in shared pref
    }

}
