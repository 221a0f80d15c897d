/*
 * Static helpers that query Android connectivity, find the Wi-Fi interface's IPv4 address, probe
 * for a free TCP port, and send HTTP requests for headers, redirects and DLNA support. networkType
 * caches the last connectivity result; setUp and every getConnectedNetworkType call refresh it
 * under the class lock. LOCAL_IP_ADDERSS and wifiInterface are filled lazily by getLocalIpAddress,
 * and nothing in this class clears them. The HTTP helpers turn exceptions into null, false or the
 * input URL.
 */
package com.dortelix.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.dortelix.sdk.service.ServicesMain;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class NetworkUtils {

    /**
     * Stays in networkType until setUp or getConnectedNetworkType runs; distinct from -1, which
     * means no active connection.
     */
    private static final int NETWORK_NOT_INITIALIZED = -1000;

    public static final String SERVER = "Zappo Server";
    /**
     * Once non-empty, it is returned by getLocalIpAddress without re-reading the interfaces.
     */
    public static String LOCAL_IP_ADDERSS = null;

    private static Integer networkType = NETWORK_NOT_INITIALIZED;

    private final static Class<?> clazz = NetworkUtils.class;

    public static NetworkInterface wifiInterface;

    /**
     * Must run before getLastRememberedNetworkType can report anything but the -1000 sentinel.
     */
    public static void setUp(Context c) {
        networkType = NetworkUtils.getConnectedNetworkType(c);
    }


    public static void cleanUp() {
    }

    public static int getLastRememberedNetworkType() {
        return networkType;
    }

    /**
     * Counts only a fully connected Wi-Fi network, while isConnectedToWiFi below also accepts one
     * still connecting.
     */
    public static boolean isConnectedToWiFiOld(Context c) {
        ConnectivityManager connManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    public static boolean isConnectedToWiFi(Context c) {
        ConnectivityManager connManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnectedOrConnecting();
    }

    public static boolean isConnectedToNetwork(Context c) {
        int networkType = getConnectedNetworkType(c);
        // Android connection types such as mobile and Wi-Fi are non-negative, so only the -1
        // "none" result fails. The call also refreshes the cached networkType.
        return networkType >= 0;
    }

    public static int getConnectedNetworkType(Context c) {
        // Locks on the class object so concurrent callers don't interleave their writes to the
        // shared networkType.
        synchronized (clazz) {
            ConnectivityManager connectivityManager =  (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                NetworkInfo.State state = activeNetInfo.getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    networkType = activeNetInfo.getType();
                } else {
                    networkType = -1;
                }
            } else {
                networkType = -1;
            }
            return networkType;
        }
    }

    public static String getLocalIpAddress() {
        try {
            // Takes the first non-loopback IPv4 address on the Wi-Fi interface. If none exists, it
            // returns null and caches nothing, so the next call searches again. A null interface
            // throws inside the try and also yields null.
            if ( TextUtils.isEmpty(LOCAL_IP_ADDERSS) ) {

                if (wifiInterface == null)
                    wifiInterface = getWifiInterface();
                List<InetAddress> addrs = Collections.list(wifiInterface.getInetAddresses());
                InetAddress addr;

                for (Iterator<InetAddress> iterator = addrs.iterator(); iterator.hasNext();) {
                    addr = iterator.next();
                    String sAddr = addr.getHostAddress().toUpperCase();
                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                    if (addr.isLoopbackAddress()) continue;
                    if (isIPv4) {
                        LOCAL_IP_ADDERSS = sAddr;
                        return sAddr;
                    }
                }

            } else {
                return LOCAL_IP_ADDERSS;
            }
        } catch (Exception ex) { }
        return null;
    }

    /**
     * Finds available TCP port.
     *
     * @param startFrom port to start searching from
     * @return first port that could be bound
     */
    public  static int getAvaliblePort(int startFrom) {
        // Binds each port from startFrom upward and closes the probe socket straight away; the
        // port is known free only at that moment. If close fails after a successful bind, continue
        // re-tests the loop condition, which is already false, so the loop still ends.
        boolean localBouded = true;
        int port = startFrom;
        while (localBouded) {
            ServerSocket socket = null;
            try {
                socket = new ServerSocket(port);
                localBouded = false;
            } catch (IOException e) {
                localBouded = true;
                port++;
            } finally {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e1) {
                    continue;
                }
            }
        }
        return port;
    }

    private static NetworkInterface getWifiInterface() {
        WifiManager localWifi = (WifiManager) ServicesMain.service.getSystemService(Context.WIFI_SERVICE);
        Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            return null;
        }
        int wifiIP = localWifi.getConnectionInfo().getIpAddress();
        int reverseWifiIP = Integer.reverseBytes(wifiIP);
        while(interfaces.hasMoreElements()) {
            NetworkInterface iface = interfaces.nextElement();
            Enumeration<InetAddress> addresses = iface.getInetAddresses();
            while(addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                int the_address = byteArrayToInt(address.getAddress(),0);
                if(the_address == wifiIP || the_address == reverseWifiIP) {
                    return iface;
                }
            }
        }
        return null;
    }

    /**
     * Reads four bytes big-endian from offset; -1 when b is null or fewer than four bytes remain.
     */
    static int byteArrayToInt(byte[] b, int offset) {
        int value = -1;
        if(b!=null && (b.length - offset >= 4)) {
            value = (b[offset + 0] & 0x000000FF) << 24
                    | (b[offset + 1] & 0x000000FF) << 16
                    | (b[offset + 2] & 0x000000FF) << 8
                    | (b[offset + 3] & 0x000000FF);
        }
        return value;
    }

    /**
     * Redirects are not followed, so a 301 or 302 counts as missing; only status 200 returns true,
     * and any error returns false.
     */
    public static boolean resourceExists(String filePath) {
        try {
            URL url = new URL(filePath);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("HEAD");

            return (con.getResponseCode() == 200);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike resourceExists, this follows redirects, so the header comes from the final response.
     * Null when the header is absent or the request fails.
     */
    public static String getHeader(String filePath, String headerKey) {
        try {
            URL url = new URL(filePath);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setInstanceFollowRedirects(true);
            con.setRequestMethod("HEAD");

            return con.getHeaderField(headerKey);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getRedirectionTarget(String url) {
        // Defaults to at most five hops.
        return getRedirectionTarget(url, 5);
    }

    /**
     * Issues the request without following redirects. On 301, 302, 303 or 307 it reads Location
     * and recurses while more than one hop remains. Example with limit 5: A redirects to B, B to
     * C, C answers 200; C is returned after three requests. Other statuses, a null URL, a path
     * starting with "/" (never requested) and exceptions all return url itself.
     */
    public static String getRedirectionTarget(String url, int redirectNumberRemaining) {
        HttpURLConnection con = null;
        try {
            if (url == null) {
                LoggerWrap.getLogger(clazz).error("Redirection: url is null!");
            } else if (!url.startsWith("/")) {
                con = (HttpURLConnection) new URL(url).openConnection();


                con.setInstanceFollowRedirects(false);

                int response = con.getResponseCode();
                switch (response) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case 307:
                        String location = con.getHeaderField("Location");
                        // At the last allowed hop the Location value is returned without being
                        // requested.
                        if (redirectNumberRemaining>1) {
                            location = getRedirectionTarget(location, redirectNumberRemaining - 1);
                        }
                        return location;
                }
            }
        } catch (Exception e) {
            LoggerWrap.getLogger(clazz).error(IOUtils.throwableToString(e));
        } finally {
            if (con != null)
                con.disconnect();
        }
        return url;
    }

    public static boolean serverSupportsDLNA(String filePath) {
        try {
            URL url = new URL(filePath);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("HEAD");
            // Asks the server to describe the resource's DLNA features.
            con.addRequestProperty("GetContentFeatures.DLNA.ORG", "1");

            String dlnaHeader = con.getHeaderField("ContentFeatures.DLNA.ORG");

            // True only if the reply carries ContentFeatures.DLNA.ORG and status 200; redirects
            // are not followed, so a redirecting server gives false.
            return ( (dlnaHeader != null) && (con.getResponseCode() == 200) );
        } catch (Exception e) {
            return false;
        }
    }

}
