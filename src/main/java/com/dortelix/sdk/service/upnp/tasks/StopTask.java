/*
 * Stops playback on the selected renderer and finishes when doneStop is called back. When one of
 * these is added, TaskManager empties its queue and pauses polling, and when it ends normally
 * TaskManager sets the transport state to STOPPED.
 */
package com.dortelix.sdk.service.upnp.tasks;

import android.util.Log;

import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.airplay.AirPlayController;
import com.dortelix.sdk.service.chromecast.ChromeCastController;
import com.dortelix.sdk.service.upnp.UPnPController;

public class StopTask extends MediaRendererTask {

    public StopTask() {
        super();
    }

    public void run() {
        try {
            Log.d("StopTask", " running stop task");
            PlaybackController.DeviceType type = PlaybackController.getSelectedDeviceType();
            if (type == PlaybackController.DeviceType.AIRPLAY) {
                // For the AIRPLAY type nothing is sent unless isAirPlayDevice is true, which
                // leaves the task to time out.
                if (PlaybackController.isAirPlayDevice())
                    AirPlayController.stopPlayback(DEFAULT_RETRIES, this);
            } else if (type == PlaybackController.DeviceType.CHROMECAST) {
                ChromeCastController.stopPlayback(DEFAULT_RETRIES, this);
            }
            else {
                UPnPController.stopPlayback(DEFAULT_RETRIES, this);
            }
        }
        catch (NullPointerException ignored) {}
    }

    public void doneStop() {
        this.finish();
    }

    public String toString() {
        return "Stop";
    }
}
