package com.calvinix.mediaplayer.interfaces;

/**
 * It is used as the callback of the list viewHolder.
 */
public interface SettingsInterface {

    /**
     * preference is an int that identifies which setting's toggle changed.
     */
    public void ToggleButtonChangeListener(boolean isChecked,int preference);
}
