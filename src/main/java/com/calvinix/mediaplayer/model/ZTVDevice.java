/*
 * CalviNixRenderer subclass that copies a device's identity into the public uuid and friendlyName
 * fields and also through the renderer's own setters.
 */
package com.calvinix.mediaplayer.model;

import com.dortelix.sdk.CalviNixRenderer;

/**
 * CalviNix device
 */
public class ZTVDevice extends CalviNixRenderer {
	
    public String uuid;
    public String friendlyName;

    /**
     * Copies uuid, friendly name, manufacturer, model name, display name and IP address from the
     * given renderer.
     */
    public ZTVDevice(CalviNixRenderer device) {
        this.uuid = device.getUuid();
        this.friendlyName = device.getFriendlyName();
        setUuid(this.uuid);
		setFriendlyName(this.friendlyName);
		setManufacturer(device.getManufacturer());
		setModelName(device.getModelName());
		setDisplayName(device.getDisplayName());
		setIpAddress(device.getIpAddress());
    }

    /**
     * Builds a device from uuid, friendly name and manufacturer only, so model name, display name
     * and IP address stay unset.
     */
    public ZTVDevice(String uuid, String friendlyName,
			String manufacturer) {
		this.uuid = uuid;
		this.friendlyName = friendlyName;
        setUuid(this.uuid);
		setFriendlyName(this.friendlyName);
		setManufacturer(manufacturer);
	}

}
