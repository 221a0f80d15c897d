package com.calvinix.mediaplayer.samba.NwDiscovery;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.Inet4Address;

/**
 * The local IPv4 network that the SMB scan covers: the device's address and the prefix length.
 */
public class NetInfo {

    private static final String TAG = "NetInfo";

    /**
     * Key in the default preferences: an IPv4 address that replaces the device's own address as
     * the centre of the scan, e.g. "127.0.0.1" to scan this machine only.
     */
    public static final String PREF_SCAN_ADDRESS = "smb_scan_address";

    /** Prefix length of the scanned network. */
    public int cidr = 24;

    /** The device's IPv4 address on the local network (or the one set), null when it has none. */
    public String ip;

    public NetInfo(Activity activity) {
        String address = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(PREF_SCAN_ADDRESS, null);
        if (!TextUtils.isEmpty(address)) {
            ip = address;
            return;
        }
        try {
            readActiveNetwork(activity);
            if (ip == null) {
                readWifi(activity);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no permission to read the network state", e);
        }
    }

    // The first IPv4 address of the active network, with its prefix length, when that network is
    // a local one (Wi-Fi or Ethernet) rather than mobile data.
    private void readActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
        if (capabilities == null || !(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
            return;
        }
        LinkProperties properties = cm.getLinkProperties(network);
        if (properties == null) {
            return;
        }
        for (LinkAddress linkAddress : properties.getLinkAddresses()) {
            if (linkAddress.getAddress() instanceof Inet4Address) {
                ip = linkAddress.getAddress().getHostAddress();
                cidr = linkAddress.getPrefixLength();
                return;
            }
        }
    }

    // WifiManager gives the address as an int with the first octet in the lowest byte.
    private void readWifi(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null || wm.getConnectionInfo() == null) {
            return;
        }
        int address = wm.getConnectionInfo().getIpAddress();
        if (address != 0) {
            ip = (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff)
                    + "." + ((address >> 24) & 0xff);
        }
    }

    /**
     * "192.168.1.37" gives 3232235813. Throws on text that is not a dotted IPv4 address.
     */
    public static long getUnsignedLongFromIp(String ipAddress) {
        String[] parts = ipAddress.trim().split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("not an IPv4 address: " + ipAddress);
        }
        long value = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part);
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException("not an IPv4 address: " + ipAddress);
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    /** The reverse of getUnsignedLongFromIp. */
    public static String getIpFromLongUnsigned(long ipAddress) {
        return ((ipAddress >> 24) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "."
                + ((ipAddress >> 8) & 0xff) + "." + (ipAddress & 0xff);
    }
}
