/*
 * Sends a volume change to the selected renderer, taking the ChromeCastController or
 * UPnPController path by device type. For the AIRPLAY type no volume is sent, and the task only
 * finishes, when isAirPlayDevice is true.
 */
package com.dortelix.sdk.service.upnp.tasks;

import android.util.Log;

import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.chromecast.ChromeCastController;
import com.dortelix.sdk.service.upnp.UPnPController;

public class ChangeVolumeTask extends MediaRendererTask {

    private long volume;

    public ChangeVolumeTask(long volume) {
        super();
        this.volume = volume;
    }

    public void run() {
        try {
            Log.d("", "change volume task");
            PlaybackController.DeviceType type = PlaybackController.getSelectedDeviceType();
            if (type == PlaybackController.DeviceType.AIRPLAY) {
                if (PlaybackController.isAirPlayDevice())
                    this.finish();
            } else if (type == PlaybackController.DeviceType.CHROMECAST) {
                ChromeCastController.changeVolume(volume, DEFAULT_RETRIES, this);
            } else {
                UPnPController.changeVolume(volume, DEFAULT_RETRIES, this);
            }
        }
        catch (NullPointerException npe) {
            // A null during dispatch is printed and the task stays unfinished until TaskManager's
            // timeout.
            npe.printStackTrace();
        }
    }

    public void doneChangedVolume() {
    }

    /**
     * Completion comes through this callback; doneChangedVolume above is left empty.
     */
    public void doneGetMute() {
        this.finish();
    }

    public String toString() {
        return "ChangeVolume";
    }
}
