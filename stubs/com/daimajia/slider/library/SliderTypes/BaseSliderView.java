// Stand-in for com.daimajia.slider.library.SliderTypes.BaseSliderView (AndroidImageSlider; the served
// 1.1.5 lacks OnSliderClickListener.onVideoIconClick, which the project implements). Written from the
// project's callers: one slide that shows an image from a URL or a file, loaded by Picasso, and reports
// clicks.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public abstract class BaseSliderView {

    public enum ScaleType {
        CenterInside
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);

        /** The play icon of a video or audio slide was clicked. */
        void onVideoIconClick(BaseSliderView slider);
    }

    private final Context mContext;
    private String mUrl;
    private File mFile;
    protected OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void image(String url) {
        mUrl = url;
        mFile = null;
    }

    public void image(File file) {
        mFile = file;
        mUrl = null;
    }

    /** CenterInside, the only scale type, shows the whole image inside the slide. */
    public void setScaleType(ScaleType scaleType) {
    }

    public void setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
    }

    /** A new view of this slide, for the slider's pager. */
    public abstract View getView();

    /** Makes a click on view a slider click and loads the image into target. */
    protected void bindEventAndShow(View view, ImageView target) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        target.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RequestCreator request = null;
        if (mFile != null) {
            request = Picasso.with(mContext).load(mFile);
        } else if (!TextUtils.isEmpty(mUrl)) {
            request = Picasso.with(mContext).load(mUrl);
        }
        if (request != null) {
            request.fit().centerInside().into(target);
        }
    }
}
