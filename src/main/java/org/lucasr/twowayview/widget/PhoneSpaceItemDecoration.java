/*
 * Item decoration that builds a PhoneItemSpaceOffsets from XML attributes or explicit values and
 * hands every offset request to it.
 */
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import org.lucasr.twowayview.R;

public class PhoneSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final PhoneItemSpaceOffsets mItemSpacing;

    public PhoneSpaceItemDecoration(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneSpaceItemDecoration(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SpacingItemDecoration, defStyle, 0);

        // Negative attribute values are clamped to 0 so the offsets constructor does not throw;
        // absent attributes default to 0.
        int verticalSpacing = Math.max(0, a.getInt(
                R.styleable.SpacingItemDecoration_android_verticalSpacing, 0));
        int horizontalSpacing = Math.max(0, a.getInt(
                R.styleable.SpacingItemDecoration_android_horizontalSpacing, 0));

        // The TypedArray is recycled once both values are read.
        a.recycle();

        mItemSpacing = new PhoneItemSpaceOffsets(verticalSpacing, horizontalSpacing);
    }

    /**
     * Explicit values skip clamping, so a negative one throws IllegalArgumentException.
     */
    public PhoneSpaceItemDecoration(int verticalSpacing, int horizontalSpacing) {
        mItemSpacing = new PhoneItemSpaceOffsets(verticalSpacing, horizontalSpacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition,
                               RecyclerView parent) {
        // The shared helper computes all of the offsets.
        mItemSpacing.getItemOffsets(outRect, itemPosition, parent);
    }
}
