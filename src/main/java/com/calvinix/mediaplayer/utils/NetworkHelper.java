/*
 * Static network helpers for finding SMB hosts and local addresses. getConnectedDevices sweeps the
 * phone's /24 subnet and turns each reachable host into an SMB MediaFolder, named by its NetBIOS
 * name when one answers. getWifiInetAddresses and getWifiInetAddress find the interface whose
 * hardware address equals the Wi-Fi MAC. The rest probe a TCP port, look up SMB names or pick the
 * first non-loopback address. All of them do blocking network I/O.
 */
package com.calvinix.mediaplayer.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.Source;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import jcifs.UniAddress;

public class NetworkHelper {
	
	public static String SMB_PREFIX = "smb://";

	public static ArrayList<MediaFolder> getConnectedDevices(String YourPhoneIPAddress) {
		ArrayList<MediaFolder> connectedDevices = new ArrayList<MediaFolder>();

        // Advances in step with i, so it supplies the last octet, from 0 to 255.
        int LoopCurrentIP = 0;
		
		String[] myIPArray = YourPhoneIPAddress.split("\\."); 
        for(int i=0;i<=255;i++){
            try {
              
                String PingThisIP = "";
                //Loop to ping each ip till max 255
                PingThisIP = myIPArray[0] + "." + myIPArray[1] + "." + myIPArray[2] + "." + Integer.toString(LoopCurrentIP);
                
                InetAddress currentPingAddr = InetAddress.getByName(PingThisIP);
                
                if (currentPingAddr.isReachable(50)){
                	String address = currentPingAddr.getHostAddress();
                	
                	Log.d("PING", address);
                	
                	String name = address;
                	
                	// The dotted address stays the display name when no NetBIOS name comes back.
                	String serverName = getSmbHostNameFromAddress(address);
                	
                	if (! TextUtils.isEmpty(serverName))
                		name = serverName;
                		
                	String uri = SMB_PREFIX + address;
                	
                	MediaFolder device = new MediaFolder(uri,name, Source.SMB);
                	connectedDevices.add(device);
            	
                }
                
                
             } catch (UnknownHostException ex) {

            } catch (IOException ex) {
                
            }   
             LoopCurrentIP = LoopCurrentIP+1;
          }

	
		return connectedDevices;
	}
	
	/**
	 * Get the addresses of the network interface that has the Wifi MAC address
	 * @param context
	 * @return the interface addresses, or null if no interface matches
	 */
	public static Enumeration<InetAddress> getWifiInetAddresses(Context context) {
	    // The MAC string is split at colons and each part parsed as hex into one byte, e.g. "0F"
	    // becomes 0x0F. The resulting array is compared byte for byte with each interface's
	    // hardware address.
	    WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wi = wm.getConnectionInfo();

	    // get the mac address (eg."0F:D7:C4:02:3D:26")
	    String macAddress = wi.getMacAddress(); 

	    // convert to byte array
	    String[] macParts = macAddress.split(":"); 
	    byte macAddressBytes[] = new byte[macParts.length];
	    for (int i = 0; i < macParts.length; i++) {
	        macAddressBytes[i] = (byte) Integer.parseInt(macParts[i], 16);
	    }

	    try {
	        // Interfaces without a hardware address give null, which Arrays.equals treats as
	        // unequal to the parsed array, so they are skipped.
	        Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
	        for (NetworkInterface netIf : Collections.list(networkInterfaceEnumeration)) {
	            if (Arrays.equals(netIf.getHardwareAddress(), macAddressBytes)) {
	                return netIf.getInetAddresses();
	            }
	        }
	    } catch (SocketException e) {
	    	
	    }
	    return null;
	}
	
	/**
	 * True only if a TCP connect to host:port completes within timeout milliseconds. Every
	 * exception yields false, and finally closes the socket either way.
	 */
	public static boolean isServerAvailable(String host, int port,int timeout) {

		boolean success = false;
		Socket sock = new Socket();

		try {
		    // Binding to null picks any free local port and address before the connect.
		    sock.bind(null);
		    sock.connect((new InetSocketAddress(host, port)), timeout);
		    success = true;
		    sock.close();
		} catch (IOException e) {
		   
		}  catch (Exception ex) {
		    
		} finally {
		    try { sock.close(); } catch (IOException e) { }
		    
		} 
	     
		return success;
	}

	/**
	 * Returns the first Wi-Fi address whose runtime class is exactly inetClass, e.g.
	 * Inet4Address.class for IPv4. Subclasses of it do not match.
	 */
	public static <T extends InetAddress> T getWifiInetAddress(Context context, Class<T> inetClass) {
	    Enumeration<InetAddress> ads = getWifiInetAddresses(context);
	    if (ads == null) {
	        return null;
	    }
	    while (ads.hasMoreElements()) {
	        InetAddress ad = ads.nextElement();
	        if (ad.getClass() == inetClass) {
	            return (T)ad;
	        }
	    }

	    return null;
	}
	/**
	 * Look up the SMB host name of an IP address.
	 * @param ip The IP address.
	 * @return The host name if found, else an empty string.
	 */
	public static String getSmbHostNameFromAddress(String ip)  {
		// Walks every NetBIOS name the host answers with and keeps the last one not starting with
		// '*'. The empty result when none fits lets callers test it with TextUtils.isEmpty.
		String smbHostName = "";
		try 
		{
	        UniAddress addr = UniAddress.getByName(ip);
	        String cn = addr.firstCalledName();  
	        do 
	        {
	            if (!cn.startsWith("*")) 
	            	smbHostName = cn;
	            cn = addr.nextCalledName();  
	        } while (cn != null);
	    } catch (UnknownHostException e) {
			e.printStackTrace();
	    }  
		  
		return smbHostName;
	}
	
	/**
	 * Returns the first non-loopback address across all interfaces in enumeration order, which may
	 * be IPv4 or IPv6, or null when there is none.
	 */
	public static InetAddress getLocalAddress()throws IOException {
		try {
			   for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			        NetworkInterface intf = en.nextElement();
			        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
			            InetAddress inetAddress = enumIpAddr.nextElement();
			            if (!inetAddress.isLoopbackAddress()) {
			                return inetAddress;
			            }
			        }
			    }

			} catch (SocketException ex) {
				Log.e("NetworkHelper", ex.toString());
			}
			    return null;
	}
}
