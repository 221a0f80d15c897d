/*
 * Waits the given number of seconds, then soft-stops the UPnP renderer if the URL it was created
 * with still matches the first list item or the current item.
 */
package com.dortelix.sdk.service.upnp.tasks;

import android.util.Log;

import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.upnp.UPnPController;

public class SoftStopTask extends MediaRendererTask {

    int delay;
    String url = "";

    public SoftStopTask(int delay, String url) {
        super();
        this.delay = delay;
        this.url = url;
    }

    public void run() {
        try {
            Log.d("", "softstop task.. ");

            Thread.sleep(delay * 1000);
            MediaItem curItem = null;
            try {
                curItem=PlaybackController.getCurrentList().get(0);
            }catch (Exception e) {e.printStackTrace();}
            // && binds tighter than ||, so the current-item check runs even when the list lookup
            // failed; any exception there, or an interrupted sleep, ends the task silently.
            if(curItem!=null && curItem.getURI().equals(url) || PlaybackController.getCurrentItem().getURI().equals(url)) {
                UPnPController.softStop();
            }
            Log.d("", "softstop task end.. ");
        }catch (Exception e) { }
    }

    public void doneStop() {
        this.finish();
    }

    public String toString() {
        return "SoftStop";
    }
}
