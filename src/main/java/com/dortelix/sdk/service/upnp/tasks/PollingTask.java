/*
 * Reads playback status from the selected renderer with no retries; TaskManager queues one
 * whenever it is idle and polling is not paused. For UPnP renderers it chains position info,
 * transport info and, when the UseGetMediaInfoMetadata workaround is on, media info, finishing
 * after the last step. A null during dispatch leaves it unfinished until the timeout.
 */
package com.dortelix.sdk.service.upnp.tasks;

import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.airplay.AirPlayController;
import com.dortelix.sdk.service.chromecast.ChromeCastController;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.utils.RendererUtils;

public class PollingTask extends MediaRendererTask {

    private boolean xbmcWA;

    public PollingTask() {
        super();
    }

    public void run() {
        try {
            PlaybackController.DeviceType type= PlaybackController.getSelectedDeviceType();
            if (type== PlaybackController.DeviceType.AIRPLAY) {
                if (PlaybackController.isAirPlayDevice())
                    AirPlayController.getPlayState(0, this);
            } else if (type== PlaybackController.DeviceType.CHROMECAST) {
                ChromeCastController.getPlayState(0, this);
            } else {
                this.xbmcWA = RendererUtils.hasWorkaroundEnabled("UseGetMediaInfoMetadata");
                UPnPController.getPositionInfo(0, this);
                // The volume request takes no task, so it is not part of the completion chain.
                UPnPController.getVolume(1);
            }
        }
        catch (NullPointerException which) {}
    }

    public void donePositionInfo() {
        UPnPController.getTransportInfo(0, this);
    }

    public void doneTransportInfo() {
        if (this.xbmcWA)
            UPnPController.getMediaInfo(0, this);
        else
            this.finish();
    }

    public void doneMediaInfo() {
        this.finish();
    }

    public String toString() {
        return "Poll";
    }
}
