/*
 * Contract for a paged menu source that exposes page count, titles, items and fragments per
 * position, and reads and sets the selected position and item.
 */
package com.calvinix.mediaplayer.listeners;

import android.app.Fragment;

import com.calvinix.mediaplayer.model.MainMenuItem;

public interface MenuPager {
    CharSequence getTabTitle(int position);
    int getCount();
    Object getItem(int position);
    MainMenuItem getSelectedItem();
    int getSelectedPosition();
    Fragment getFragemet(int position);

    void setSelection(int position);


}
