/*
 * Supplies four start-up pages, each a StartUpFragment built from its position as a string and the
 * current tutorial-button flag.
 */
package com.calvinix.mediaplayer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calvinix.mediaplayer.fragments.startup.StartUpFragment;

public class MyPagerAdapter extends FragmentStatePagerAdapter {


    private boolean enableTutorialBtn = true;

    public MyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        StartUpFragment startUpFragment = new StartUpFragment();
        return startUpFragment.newInstance("" + position, enableTutorialBtn);
    }

    // Pages are always recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 4;
    }

    /**
     * Affects only pages created after the call; call notifyDataSetChanged so that existing pages
     * are rebuilt with the new flag.
     */
    public void setEnableTutorial(boolean val) {
        this.enableTutorialBtn = val;
    }
}
