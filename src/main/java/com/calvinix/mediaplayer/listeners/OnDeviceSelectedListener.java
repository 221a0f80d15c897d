/*
 * Callback contract for a picked ZTVDevice, with a flag telling whether it is a media server.
 */
package com.calvinix.mediaplayer.listeners;

import com.calvinix.mediaplayer.model.ZTVDevice;

public interface OnDeviceSelectedListener {
    void onDeviceSelected(ZTVDevice device,boolean isMediaServer);
}
