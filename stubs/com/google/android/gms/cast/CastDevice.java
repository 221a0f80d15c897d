/*
 * Stand-in for Google Cast's CastDevice (Play services are not rebuilt; no cast device is ever
 * discovered): a device as carried in a media route's extras.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

import java.io.Serializable;
import java.net.InetAddress;

public class CastDevice implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String deviceId;
    private final String friendlyName;
    private final InetAddress ipAddress;

    public CastDevice(String deviceId, String friendlyName, InetAddress ipAddress) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.ipAddress = ipAddress;
    }

    /** The device in a route's extras, or null when they carry none. */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null) {
            return null;
        }
        Object device = extras.getSerializable(EXTRA_CAST_DEVICE);
        return device instanceof CastDevice ? (CastDevice) device : null;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    @Override
    public String toString() {
        return "CastDevice{" + friendlyName + " (" + deviceId + ") " + ipAddress + "}";
    }
}
