/*
 * Callback contract that hands the clicked View to whoever handles a menu click.
 */
package com.calvinix.mediaplayer.listeners;

import android.view.View;

public interface MenuClickListener {
    void onMenuClick(View view);
}
