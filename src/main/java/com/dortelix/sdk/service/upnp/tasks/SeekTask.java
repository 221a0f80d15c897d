/*
 * Moves playback to the given time on the selected renderer, finishing when doneSeek is called
 * back.
 */
package com.dortelix.sdk.service.upnp.tasks;

import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.airplay.AirPlayController;
import com.dortelix.sdk.service.chromecast.ChromeCastController;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.utils.MiscUtils;

public class SeekTask extends MediaRendererTask {

    private String time;

    public SeekTask(String time) {
        super();
        this.time = time;
    }

    public void run() {
        try {
            PlaybackController.DeviceType type = PlaybackController.getSelectedDeviceType();
            if (type == PlaybackController.DeviceType.AIRPLAY) {
                // The AIRPLAY and CHROMECAST controllers take the time converted by
                // MiscUtils.durationString2Seconds; the UPnP path passes the string unchanged and
                // with no retry count. A null during dispatch leaves the task waiting for the
                // timeout.
                AirPlayController.seek(MiscUtils.durationString2Seconds(this.time), DEFAULT_RETRIES, this);
            } else if (type == PlaybackController.DeviceType.CHROMECAST) {
                ChromeCastController.seek(MiscUtils.durationString2Seconds(this.time), DEFAULT_RETRIES, this);
            }
            else {
                UPnPController.seek(this.time, this);
            }
        }
        catch (NullPointerException e) {}
    }

    public void doneSeek() {
        this.finish();
    }

    public String toString() {
        return "Seek";
    }
}
