/*
 * Callback pair reporting whether seeking is currently allowed or disallowed.
 */
package com.calvinix.mediaplayer.interfaces;

public interface OnSeekingListener {

    void onSeekAllow();

    void onSeekDissAllow();
}
