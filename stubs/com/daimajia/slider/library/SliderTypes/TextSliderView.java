// Stand-in for com.daimajia.slider.library.SliderTypes.TextSliderView (AndroidImageSlider; the served
// 1.1.5 lacks setMediaType, which the project calls). Written from the project's callers: a slide with
// its image and, for "video" and "audio" slides, a play icon in the middle whose click is reported as
// onVideoIconClick.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class TextSliderView extends BaseSliderView {

    private String mMediaType = "image";

    public TextSliderView(Context context) {
        super(context);
    }

    /** "image", "video" or "audio". */
    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    @Override
    public View getView() {
        FrameLayout slide = new FrameLayout(getContext());
        ImageView image = new ImageView(getContext());
        slide.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if ("video".equals(mMediaType) || "audio".equals(mMediaType)) {
            ImageView play = new ImageView(getContext());
            play.setImageResource(android.R.drawable.ic_media_play);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSliderClickListener != null) {
                        mOnSliderClickListener.onVideoIconClick(TextSliderView.this);
                    }
                }
            });
            slide.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        bindEventAndShow(slide, image);
        return slide;
    }
}
