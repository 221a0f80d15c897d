/*
 * Callback contract that passes the chosen MainMenuItem to a listener.
 */
package com.calvinix.mediaplayer.listeners;

import com.calvinix.mediaplayer.model.MainMenuItem;

public interface MenuItemClickListener {
    void onMenuClicked(MainMenuItem menuItem);
}
