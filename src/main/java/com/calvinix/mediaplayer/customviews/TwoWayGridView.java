/*
 * A grid built on com.jess.ui.TwoWayGridView that can hand its touch stream to a TouchSupport and
 * reports drag direction and an estimated scroll offset to one Callbacks listener. After
 * surpassTouchEvent(support, true), each dispatched event also goes to the support, the grid
 * claims interception and its own onTouchEvent returns false. Otherwise, when a listener is set,
 * each move is compared with the touch-down Y before normal grid handling. onScrolling, when
 * called, turns the first visible child's position into a pixel offset for onScrollTop.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvinix.mediaplayer.interfaces.ITouchBase;
import com.calvinix.mediaplayer.interfaces.TouchSupport;

public class TwoWayGridView extends com.jess.ui.TwoWayGridView implements ITouchBase {

    /**
     * Holds the Y of the last ACTION_DOWN, which is recorded only while a listener is set.
     */
    private float mLastMotionX;

    boolean surpassTouchEvent=false;
    TouchSupport support;
    public TwoWayGridView(Context context) {
        super(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void surpassTouchEvent(TouchSupport support,boolean surpass) {
        this.support=support;
        surpassTouchEvent=surpass;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Both the support and the surpass flag must be set; in that case the grid neither scrolls
        // nor fires callbacks from touches.
        if(surpassTouchEvent&&support!=null){
            return false;
        }
        if (mCallbacks != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    final float x = e.getY();
                    mLastMotionX = x;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Compare against the Y position recorded on touch down
                    final float currentX = e.getY();
                    // Only a strictly greater Y reports down. Example: after a down at 200, a move
                    // to 250 calls onDownMotionEvent, while a move to 200 or 150 calls
                    // onUpOrCancelMotionEvent.
                    if (currentX > mLastMotionX) {
                        if (mCallbacks != null) {
                            mCallbacks.onDownMotionEvent();
                        }
                    }else {
                        if (mCallbacks != null) {
                            mCallbacks.onUpOrCancelMotionEvent();
                        }
                    }
                    break;
            }
        }

        return super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (surpassTouchEvent && support != null) {
            support.onInterceptTouchEvent(e);
            return true;
        } else {
            return super.onInterceptTouchEvent(e);
        }
    }
    
    @Override
    public int[] getScreenLocation() {
        int i[] = new int[2];
        getLocationInWindow(i);
        return i;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((surpassTouchEvent && support != null)) {
            // This runs before super, so the support sees every event, ACTION_DOWN included, even
            // before this grid decides whether to intercept.
            support.onInterceptTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private Callbacks mCallbacks;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

    }

    public void onScrolling() {

        if (mCallbacks != null) {
            // This needs at least one visible child; with none, child is null.
            final View child = this.getChildAt(0);

            // Assumes every row has the first child's height. For example, with one column, a top
            // of -30, first visible position 4 and height 100 give 430.
            int scrolly = -child.getTop() + this.getFirstVisiblePosition() / countFirstRowColumns()
                    * child.getHeight();

            mCallbacks.onScrollTop(scrolly);
        }
    }

    private int countFirstRowColumns() {
        final int top = getChildAt(0).getTop();
        int columns = 1;
        // Counts the leading children that share the first child's top, which gives the column
        // count of the first visible row and is never below 1. Example: tops of 0, 0, 0 and 120
        // give 3.
        while (columns < getChildCount() && getChildAt(columns).getTop() == top) {
            columns++;
        }
        return columns;
    }

    public Callbacks getCallbacks() {
        return mCallbacks;
    }

    @Override
    public int computeVerticalScrollRange() {

        return super.computeVerticalScrollRange();
    }

    /**
     * @param listener sets an object to receive scroll and motion callbacks from this grid.
     */
    public void setCallbacks(Callbacks listener) {
        mCallbacks = listener;
    }

    public interface Callbacks {

        public void onScrollTop(int scrolly);

        public void onDownMotionEvent();

        public void onUpOrCancelMotionEvent();

    }

}
