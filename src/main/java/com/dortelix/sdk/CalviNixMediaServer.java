/*
 * Holds a jUPnP Device together with its friendly name and an icon bitmap. The values are fixed at
 * construction and are only read back through getters.
 */
package com.dortelix.sdk;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.jupnp.model.meta.Device;

public class CalviNixMediaServer implements Serializable {

    private Device device;
    private String name;
    private Bitmap image;

    public CalviNixMediaServer(Device device, String friendlyName, Bitmap image) {
        super();
        this.device = device;
        this.name = friendlyName;
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

    public Device getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

}
