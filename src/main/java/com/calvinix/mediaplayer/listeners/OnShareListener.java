/*
 * Callback contract reporting whether a share succeeded or failed.
 */
package com.calvinix.mediaplayer.listeners;

public interface OnShareListener {
    void onSuccess();
    void onError();
}
