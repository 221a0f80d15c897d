/*
 * Callback contract through which a menu fragment tells its host about item, sub-menu item,
 * context, remote and settings selections, and asks it to show the category add button or switch
 * edit mode.
 */
package com.calvinix.mediaplayer.listeners;

import com.calvinix.mediaplayer.model.Context;

public interface MenuFragmentListener {
    void onMenuItemSelected(String model);
    void onSubMenuItemSelected(String model,String YoutubeChannelId,boolean isSendVideoCall,boolean isChild);
    void onContextSelected(Context context);
    void onRemoteSelected();
    void onSettingsSelected();
    void onShowCategoryAddButton(boolean isShow);
    void onEnableEditmode(boolean isEditable);
}
