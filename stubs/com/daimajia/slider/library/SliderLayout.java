// Stand-in for com.daimajia.slider.library.SliderLayout (AndroidImageSlider; the served 1.1.5 lacks
// members that the project calls: isAutoCycleEnabled, getmViewPager, resetAdapter, a public
// pauseAutoCycle and mSliderAdapter). Written from the project's callers: a support-v4 ViewPager of
// slider views that can move to the next slide every duration milliseconds, wrapping round at the end.
// stopAutoCycle turns cycling off; pauseAutoCycle only holds it, so isAutoCycleEnabled stays true.
package com.daimajia.slider.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

public class SliderLayout extends FrameLayout {

    public SliderAdapter mSliderAdapter;
    private final ViewPagerEx mViewPager;
    private long mDuration = 4000;
    private boolean mAutoCycle;
    private boolean mPaused;

    private final Runnable mNextSlide = new Runnable() {
        @Override
        public void run() {
            int count = mSliderAdapter.getCount();
            if (count > 0) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            scheduleNextSlide();
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewPager = new ViewPagerEx(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mSliderAdapter = new SliderAdapter();
        mViewPager.setAdapter(mSliderAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A slide chosen by hand gets the full duration too.
                scheduleNextSlide();
            }
        });
    }

    private void scheduleNextSlide() {
        removeCallbacks(mNextSlide);
        if (mAutoCycle && !mPaused) {
            postDelayed(mNextSlide, mDuration);
        }
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        mSliderAdapter.addSlider(slider);
    }

    public void removeAllSliders() {
        mSliderAdapter.removeAllSliders();
    }

    /** Gives the pager a new, empty adapter, so that no page of the old slides is kept. */
    public void resetAdapter() {
        mSliderAdapter = new SliderAdapter();
        mViewPager.setAdapter(mSliderAdapter);
    }

    public void startAutoCycle() {
        mAutoCycle = true;
        mPaused = false;
        scheduleNextSlide();
    }

    public void stopAutoCycle() {
        mAutoCycle = false;
        scheduleNextSlide();
    }

    public void pauseAutoCycle() {
        mPaused = true;
        scheduleNextSlide();
    }

    public boolean isAutoCycleEnabled() {
        return mAutoCycle;
    }

    public void setDuration(long duration) {
        mDuration = duration;
        scheduleNextSlide();
    }

    public int getCurrentPosition() {
        return mViewPager.getCurrentItem();
    }

    public void setCurrentPosition(int position) {
        mViewPager.setCurrentItem(position, false);
    }

    public ViewPagerEx getmViewPager() {
        return mViewPager;
    }
}
