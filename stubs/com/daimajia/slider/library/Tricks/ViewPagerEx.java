// Stand-in for com.daimajia.slider.library.Tricks.ViewPagerEx (AndroidImageSlider; the served 1.1.5 lacks
// members that the project calls, so the called classes are replaced). Written from the project's
// callers: the pager of a SliderLayout, which is support-v4's ViewPager (arrowScroll,
// setOnPageChangeListener).
package com.daimajia.slider.library.Tricks;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerEx extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
