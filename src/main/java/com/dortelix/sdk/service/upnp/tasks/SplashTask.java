/*
 * Plays a single splash image by replacing PlaybackController's current list with a one-item list,
 * then running the normal PlaybackTask flow at position 0.
 */
package com.dortelix.sdk.service.upnp.tasks;

import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.airplay.AirPlayCommands;

import java.util.ArrayList;
import java.util.List;

public class SplashTask extends PlaybackTask {

    public SplashTask(SplashType type) {
        super();
        MediaItem splash = new MediaItem(type.url);
        splash.setTitle("CalviNix");
        splash.setType(CalviNixMediaItem.MediaType.IMAGE);
        List<MediaItem> list = new ArrayList<MediaItem>();
        list.add(splash);
        // activeItem is read after the list is replaced, so it holds whatever the controller
        // reports for the new list.
        PlaybackController.setCurrentList(list);
        this.activeItem = PlaybackController.getCurrentItem();
        this.newItem = splash;
        this.position = 0;
    }

    public void run() {
        // isAirPlayDevice can return null, so it is checked before unboxing; the socket is closed
        // only when the value is true.
        if (PlaybackController.isAirPlayDevice() != null && PlaybackController.isAirPlayDevice()) {
            AirPlayCommands.closeSocket();
        }
        super.run();
    }

    public String toString() {
        return "Splash";
    }

    public enum  SplashType {
        DEFAULT("http://203.0.113.10:4242/splash.jpg"),
        RESET("");

        public String url;

        SplashType(String url) {
            this.url = url;
        }
    }
}
