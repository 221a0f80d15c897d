/*
 * Copies name, ip, port, feature and device id from a given DeviceInfo into a new instance of this
 * subclass and adds a friendlyName that starts empty.
 */
package com.calvinix.mediaplayer.model;

import com.huawei.remote.liveroom.DeviceInfo;

public class HuaweiDevice extends DeviceInfo{

	public String friendlyName = "";
	public HuaweiDevice(DeviceInfo deviceInfo) {

		this.setName(deviceInfo.getName());
		this.setIp(deviceInfo.getIp());
		this.setPort(deviceInfo.getPort());
		this.setFeature(deviceInfo.getFeature());
		this.setDeviceId(deviceInfo.getDeviceId());
	}

	public void setFriendlyName(String args) {
		friendlyName = args;
	}
	public String getFriendlyName(){
		return friendlyName;
	}
}
