package com.calvinix.mediaplayer.interfaces;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Used to handle the drawer menu initializations Init controller and Init
 * View.Makes sure that each Menu fragment should have this two initializations
 */
public interface BasicMenuInitializations {

    /**
     * Builds and returns the menu's view from the given inflater and parent.
     */
    View initView(LayoutInflater inflater, ViewGroup container);

    void initController();

}
