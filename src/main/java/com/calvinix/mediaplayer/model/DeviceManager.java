/*
 * Keeps one lazily created shared instance holding a device list and the selected device;
 * getDevices returns that list itself, not a copy.
 */
package com.calvinix.mediaplayer.model;

import com.calvinix.mediaplayer.test.TestUtils;
import com.dortelix.sdk.CalviNixRenderer;

import java.util.ArrayList;

public class DeviceManager {
	
	ArrayList<ZTVDevice> devices = new ArrayList<ZTVDevice>();
	public ZTVDevice selectedDevice;
	
	private static DeviceManager dm = null;
	
	public static DeviceManager getInstance() {
		if(dm == null) dm = new DeviceManager();
		return dm;
	}
	
	/**
	 * Creates the shared instance if needed, then replaces its device list with one ZTVDevice per
	 * dummy renderer, built from its uuid, friendly name and manufacturer.
	 */
	public static DeviceManager getInstanceWithDummyData() {
		if(dm == null)
		{
			dm = new DeviceManager();
		}
		
		dm.devices = new ArrayList<ZTVDevice>();
		ArrayList<CalviNixRenderer> renders = new ArrayList<CalviNixRenderer>();
		renders = TestUtils.getDummyRenders();
		for(CalviNixRenderer render : renders) {
			ZTVDevice device = new ZTVDevice(render.getUuid(), render.getFriendlyName(), render.getManufacturer());
			dm.devices.add(device);
		}
		
		
		return dm;
	}
	
	public ArrayList<ZTVDevice> getDevices() {
		return devices;
	}
	
	

}
