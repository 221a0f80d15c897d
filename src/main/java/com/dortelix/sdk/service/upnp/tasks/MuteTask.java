/*
 * Sets the renderer's mute state to the constructor flag through ChromeCastController or
 * UPnPController, finishing when doneMute is called back.
 */
package com.dortelix.sdk.service.upnp.tasks;

import android.util.Log;

import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.chromecast.ChromeCastController;
import com.dortelix.sdk.service.upnp.UPnPController;

public class MuteTask extends MediaRendererTask {

    private boolean mute;

    public MuteTask(boolean mute) {
        this.mute = mute;
    }

    public void run() {
        try {
            PlaybackController.DeviceType type = PlaybackController.getSelectedDeviceType();

            // For the AIRPLAY type nothing is sent and the task finishes immediately.
            if (type == PlaybackController.DeviceType.AIRPLAY) {
                this.finish();
            } else if  (type == PlaybackController.DeviceType.CHROMECAST) {
                ChromeCastController.mute(mute, DEFAULT_RETRIES, this);
            } else {
                UPnPController.mute(mute, DEFAULT_RETRIES, this);
            }
        }
        catch (NullPointerException npe) {
            // A null during dispatch is logged, and the task then waits for TaskManager's timeout.
            Log.e("", ""+npe);
        }
    }

    public void doneMute() {
        this.finish();
    }

    public String toString() {
        return "Mute";
    }
}
