/*
 * A RelativeLayout that measures itself from the height it is offered alone, ignoring the width
 * spec, and passes both sizes to RelativeLayout as exact specs.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SubMenuItem extends RelativeLayout {

    public SubMenuItem(Context context) {
        super(context);
    }

    public SubMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public SubMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is read and the mode is dropped, so an AT_MOST or UNSPECIFIED height is
        // treated as exact.
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // At a scale of 1 the item is square: a height of 48 gives (int)(48 + 0.5) = 48 as the
        // width.
        double mScale = 1;
        int width;
        int height;

        // Width follows the available height, scaled
        height = heightSize;
        width = (int) (heightSize * mScale + 0.5);

        // MUST CALL THIS
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

    }
}
