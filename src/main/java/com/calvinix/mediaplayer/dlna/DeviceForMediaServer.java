/*
 * Pairs a jupnp Device with a display name and an icon bitmap; the values are set in the
 * constructor and only read afterwards.
 */
package com.calvinix.mediaplayer.dlna;

import android.graphics.Bitmap;

import org.jupnp.model.meta.Device;

public class DeviceForMediaServer {
	
	private Device device;
	private String name;
	private Bitmap image;
	
	public DeviceForMediaServer(Device device, String name, Bitmap image){
		this.device = device;
		this.name = name;
		this.image = image;
	}
	
	public Bitmap getImage(){
		return this.image;
	}
	
	public Device getDevice(){
		return this.device;
	}
	
	public String getName(){
		return this.name;
	}
}
