/*
 * Stand-in for the Huawei LiveRoom SDK's DeviceInfo (a device SDK that is not served and not
 * rebuilt): a set-top box found on the network.
 */
package com.huawei.remote.liveroom;

public class DeviceInfo {

    private String name;
    private String ip;
    private int port;
    private String feature;
    private String deviceId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
