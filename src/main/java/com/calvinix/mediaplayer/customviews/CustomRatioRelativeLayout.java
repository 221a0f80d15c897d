/*
 * Sizes the layout from its available width and the kind of media item it shows, and forces both
 * dimensions exactly. setMediaItem stores the item and asks for a redraw, and onMeasure reads that
 * item on each measure pass.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.VideoItem;

public class CustomRatioRelativeLayout extends RelativeLayout {
    private static final String TAG = CustomRatioRelativeLayout.class.getName();

    MediaItem mediaItem;

    public CustomRatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always width times 0.5625, so width 1600 gives height 900.
        Double mScale = 0.5625;
        int height = (int) (width * mScale.floatValue());
        if (mediaItem != null) {
            if (mediaItem instanceof VideoItem) {
                // 16:9 Aspect ratio
                width = MeasureSpec.getSize(widthMeasureSpec);

            } else if (mediaItem instanceof ImageItem) {
                // Images become square: height 900 gives width 900.
                width = height;

            } else if (mediaItem instanceof MusicItem) {
                // Music widens past the height: height 900 gives 1021.4, truncated to 1021.
                double mScale2 = 1.1348973607038124;
                width = (int) (height * mScale2);
            }
        }
        // A null item or any other type keeps the full spec width.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
