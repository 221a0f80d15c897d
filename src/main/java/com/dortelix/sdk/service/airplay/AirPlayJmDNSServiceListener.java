package com.dortelix.sdk.service.airplay;

import com.dortelix.sdk.utils.LoggerWrap;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Turns "_airplay._tcp" mDNS announcements into AirPlayController devices: a newly seen service
 * is resolved, a resolved one with an IPv4 address is added, and a removed one is dropped by the
 * id it was added under.
 */
public class AirPlayJmDNSServiceListener implements ServiceListener {

	private static final Class<?> clazz = AirPlayJmDNSServiceListener.class;

	/**
	 * Service name to AirDevice id, since a removal event no longer carries the address.
	 */
	private final Map<String, String> ids = new HashMap<String, String>();

	@Override
	public void serviceAdded(ServiceEvent event) {
		LoggerWrap.getLogger(clazz).info("AirPlay service seen: " + event.getName());
		event.getDNS().requestServiceInfo(event.getType(), event.getName(), 1000);
	}

	@Override
	public void serviceRemoved(ServiceEvent event) {
		String id;
		synchronized (ids) {
			id = ids.remove(event.getName());
		}
		if (id != null)
			AirPlayController.removeDevice(id);
	}

	@Override
	public void serviceResolved(ServiceEvent event) {
		ServiceInfo info = event.getInfo();
		InetAddress[] addresses = info.getInet4Addresses();
		if (addresses.length == 0)
			return;
		AirDevice device = new AirDevice(info.getName(), addresses[0], info.getPort());
		synchronized (ids) {
			ids.put(info.getName(), device.getId());
		}
		AirPlayController.addDevice(device);
	}
}
