package com.dortelix.sdk.service.airplay;

import java.net.InetAddress;

/**
 * An AirPlay receiver found by the port scan or by mDNS. Its id, address:port, is the same
 * whichever way it was found, and is what the app sees as the renderer's udn. A device counts as
 * registered only once the web service or a registration says so.
 */
public class AirDevice {

	private final String name;
	private final InetAddress inetAddress;
	private final int port;
	private volatile boolean registered = false;

	public AirDevice(String name, InetAddress inetAddress, int port) {
		this.name = name;
		this.inetAddress = inetAddress;
		this.port = port;
	}

	public String getId() {
		return inetAddress.getHostAddress() + ":" + port;
	}

	public String getName() {
		return name;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	public int getPort() {
		return port;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
}
