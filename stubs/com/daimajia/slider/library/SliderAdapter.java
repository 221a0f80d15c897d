// Stand-in for com.daimajia.slider.library.SliderAdapter (AndroidImageSlider; the served 1.1.5 lacks
// members that the project calls, so the called classes are replaced). Written from the project's
// callers: the pages of a SliderLayout, one per slider view, for support-v4's ViewPager.
package com.daimajia.slider.library;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends PagerAdapter {

    private final List<BaseSliderView> mSliders = new ArrayList<>();

    void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        notifyDataSetChanged();
    }

    void removeAllSliders() {
        mSliders.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSliders.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mSliders.get(position).getView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt whenever the sliders change.
        return POSITION_NONE;
    }
}
