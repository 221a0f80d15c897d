package com.dortelix.sdk.service.chromecast;

import android.support.v7.media.MediaRouter;

import java.net.InetAddress;

/**
 * A Chromecast found through the MediaRouter. Its id is the route id, so the device can be removed
 * by the route. No web service registers a Chromecast, so it never counts as registered.
 */
public class ChromeCastDevice {

    private final MediaRouter.RouteInfo routeInfo;
    private InetAddress inetAddress;
    private final boolean registered = false;

    public ChromeCastDevice(MediaRouter.RouteInfo routeInfo) {
        this.routeInfo = routeInfo;
    }

    public String getId() {
        return routeInfo.getId();
    }

    public String getName() {
        return routeInfo.getName();
    }

    public MediaRouter.RouteInfo getRouteInfo() {
        return routeInfo;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public void setInetAddress(InetAddress inetAddress) {
        this.inetAddress = inetAddress;
    }

    public boolean isRegistered() {
        return registered;
    }
}
