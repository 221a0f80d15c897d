// Stand-in for org.lucasr.twowayview.widget.DividerItemDecoration (TwoWayView 1.0, not served by Maven
// Central). Written from the project's callers: draws a divider drawable after each item, to its right
// (the drawable's intrinsic width) and below it (its intrinsic height).
package org.lucasr.twowayview.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, Math.max(0, mDivider.getIntrinsicWidth()), Math.max(0, mDivider.getIntrinsicHeight()));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int width = Math.max(0, mDivider.getIntrinsicWidth());
        int height = Math.max(0, mDivider.getIntrinsicHeight());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (width > 0) {
                mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + width, child.getBottom() + height);
                mDivider.draw(c);
            }
            if (height > 0) {
                mDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height);
                mDivider.draw(c);
            }
        }
    }
}
