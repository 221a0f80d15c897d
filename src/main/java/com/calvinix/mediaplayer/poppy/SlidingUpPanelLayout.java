package com.calvinix.mediaplayer.poppy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a panel (such as a search bar) above the content (the
 * second child). Once allowSlide() has been called, dragging up on the panel slides it out of
 * view, and dragging down, on the panel or on content scrolled to its top, brings it back.
 */
public class SlidingUpPanelLayout extends LinearLayout {

    private boolean slideAllowed = false;
    private boolean dragging = false;
    private boolean startedOnPanel = false;
    private float downY;
    private final int touchSlop;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Lets the user slide the panel from now on. */
    public void allowSlide() {
        slideAllowed = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideAllowed || getChildCount() < 2) {
            return false;
        }
        View panel = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                startedOnPanel = panel.getVisibility() == VISIBLE && downY < panel.getBottom();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    boolean contentAtTop = !getChildAt(1).canScrollVertically(-1);
                    dragging = startedOnPanel || (dy > 0 && contentAtTop);
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                getChildAt(0).setVisibility(ev.getY() < downY ? GONE : VISIBLE);
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
