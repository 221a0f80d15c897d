/*
 * Asks a UPnP renderer for its mute state with the default five retries and finishes when
 * doneGetMute is called back; when isAirPlayDevice is true it finishes at once.
 */
package com.dortelix.sdk.service.upnp.tasks;

import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.upnp.UPnPController;

public class GetMuteTask extends MediaRendererTask {

    public void run() {
        try {
            if (PlaybackController.isAirPlayDevice()) {
                this.finish();
            } else {
                UPnPController.getMute(DEFAULT_RETRIES, this);
            }
        }
        catch (NullPointerException e) {}
    }

    public void doneGetMute() {
        this.finish();
    }

    public String toString() {
        return "GetMute";
    }
}
