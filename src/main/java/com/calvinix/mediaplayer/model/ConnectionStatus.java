/*
 * Holds the device's last known network state and notifies registered listeners when it changes. A
 * shared instance comes from get(), which creates it on the first call. Callers push fresh
 * readings through update, which compares each field and calls sendStatus only if at least one
 * differs. Listeners live in one static set, so every instance reports to the same listeners.
 */
package com.calvinix.mediaplayer.model;

import android.os.Handler;
import android.util.Log;

import com.calvinix.mediaplayer.listeners.NetworkStateListener;
import com.calvinix.mediaplayer.utils.NetworkManager;

import java.util.HashSet;
import java.util.Set;

public class ConnectionStatus {

	/**
	 * Created on first call by get(); it is public, so code can also replace it directly.
	 */
	public static ConnectionStatus instance;
	/**
	 * Static and shared by all instances; as a HashSet, it registers a listener only once even if
	 * that listener is added twice.
	 */
	private static Set<NetworkStateListener> listeners = new HashSet<NetworkStateListener>();
	Handler handler = new Handler();

	private NetworkManager.NetworkType networkType = NetworkManager.NetworkType.NO_NETWORK;
	boolean isOnline = false;
	boolean isWifiEnabled = false;
	boolean isAirPlaneMode = false;

	public ConnectionStatus() {
	}

	public ConnectionStatus(NetworkManager.NetworkType networkType, boolean isOnline, boolean isWifiEnabled,
			boolean isAirPlaneMode) {
		this.networkType = networkType;
		this.isOnline = isOnline;
		this.isWifiEnabled = isWifiEnabled;
		this.isAirPlaneMode = isAirPlaneMode;
	}

	public static ConnectionStatus get() {
		if (instance == null) {
			instance = new ConnectionStatus();
		}
		return instance;
	}

	/**
	 * Returns this for chaining. Example: from the initial state of NO_NETWORK and offline, a call
	 * passing the same values sends nothing, while changing only isOnline to true sends one
	 * notification carrying the new state.
	 */
	public ConnectionStatus update(NetworkManager.NetworkType networkType, boolean isOnline, boolean isWifiEnabled,
			boolean isAirPlaneMode) {
		boolean hasUpdate = false;
		if (this.networkType != networkType) {
			this.networkType = networkType;
			hasUpdate = true;
		}

		if (this.isOnline != isOnline) {
			this.isOnline = isOnline;
			hasUpdate = true;
		}

		if (this.isWifiEnabled != isWifiEnabled) {
			this.isWifiEnabled = isWifiEnabled;
			hasUpdate = true;
		}

		if (this.isAirPlaneMode != isAirPlaneMode) {
			this.isAirPlaneMode = isAirPlaneMode;
			hasUpdate = true;
		}

		if (hasUpdate) {
			sendStatus();
		}

		return this;
	}

	/**
	 * Passes this instance to each listener, whichever instance it is.
	 */
	public void sendStatus() {
		for (NetworkStateListener networkChangelistener : listeners) {
			networkChangelistener.onNetworkChange(this);
		}
	}

	public boolean isAirPlaneMode() {
		return isAirPlaneMode;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public boolean isWifiEnabled() {
		return isWifiEnabled;
	}

	public NetworkManager.NetworkType getNetworkType() {
		return networkType;
	}

	/**
	 * True only when wifi is enabled and the device is online, whatever the network type.
	 */
	public boolean hasWifiAndNetWork() {
		return isWifiEnabled && isOnline;
	}

	public boolean hasWifiButNoNetWork() {
		return isWifiEnabled && !isOnline;
	}

	public void logSummary() {
		String log = "NetworkType : " + networkType.toString() + ", Online : " + isOnline + ", Wifi : " + isWifiEnabled
				+ ", AirPlaneMode :" + isAirPlaneMode;
		Log.v("NetWork", "Network Status - " + log);
	}

	public void logSummary(String tagExtra) {
		String log = "NetworkType : " + networkType.toString() + ", Online : " + isOnline + ", Wifi : " + isWifiEnabled
				+ ", AirPlaneMode :" + isAirPlaneMode;
		Log.v("NetWork", tagExtra + " Network Status - " + log);
	}

	public static void clearListeners() {
		listeners.clear();
	}

	public static void addListener(NetworkStateListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(NetworkStateListener listener) {
		listeners.remove(listener);
	}
}
