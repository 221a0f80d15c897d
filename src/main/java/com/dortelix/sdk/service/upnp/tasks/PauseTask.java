/*
 * Toggles playback on the selected renderer according to its current state, finishing only when
 * donePause is called back; a null during dispatch is ignored and leaves the task waiting for the
 * timeout.
 */
package com.dortelix.sdk.service.upnp.tasks;

import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.airplay.AirPlayController;
import com.dortelix.sdk.service.chromecast.ChromeCastController;
import com.dortelix.sdk.service.upnp.UPnPController;

import org.jupnp.support.model.TransportState;

public class PauseTask extends MediaRendererTask {

    public PauseTask() {
        super();
    }

    public void run() {
        try {
            PlaybackController.DeviceType type = PlaybackController.getSelectedDeviceType();
            if (type == PlaybackController.DeviceType.AIRPLAY) {
                // Passes true to rate when the AirPlayController state is PLAYING and false
                // otherwise, so the same task pauses or resumes.
                if (AirPlayController.getAirState() == AirPlayController.AirPlayState.PLAYING) {
                    AirPlayController.rate(true, DEFAULT_RETRIES, this);
                } else {
                    AirPlayController.rate(false, DEFAULT_RETRIES, this);
                }
            }
            else if (type == PlaybackController.DeviceType.CHROMECAST) {
                TransportState transportState = PlaybackController.getTransportState();

                // The same toggle for the CHROMECAST type, but it reads PlaybackController's
                // transport state.
                if (transportState == TransportState.PLAYING) {
                    ChromeCastController.pause(true, DEFAULT_RETRIES, this);
                } else {
                    ChromeCastController.pause(false, DEFAULT_RETRIES, this);
                }
            }
            else {
                TransportState transportState = PlaybackController.getTransportState();
                // For UPnP, PLAYING leads to a pause request; any other state, including STOPPED
                // or TRANSITIONING, leads to a play request.
                if (transportState == TransportState.PLAYING) {
                    UPnPController.pause(DEFAULT_RETRIES, this);
                } else {
                    UPnPController.play(DEFAULT_RETRIES, this);
                }
            }
        }
        catch (NullPointerException ignored) {}
    }

    public String toString() {
        return "Pause";
    }

    public void donePause() {
        this.finish();
    }
}
