/*
 * Tracks device connectivity and writes it into the shared ConnectionStatus. Creating a
 * NetworkManager takes a snapshot at once and registers a receiver that takes a new one on each
 * airplane-mode broadcast; onDestroy unregisters it from the same context. A snapshot combines
 * airplane mode, Wi-Fi enabled, an active connection and a coarse network type derived from the
 * active network's type and mobile subtype. The static helpers work without an instance.
 */
package com.calvinix.mediaplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calvinix.mediaplayer.model.ConnectionStatus;

import java.net.InetAddress;

public class NetworkManager {

    private Context context;
    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Takes the first snapshot before registering, so ConnectionStatus holds a value before any
     * broadcast arrives.
     */
    public NetworkManager(Context context){
    	 
        this.context = context;
        networkChangeReceiver = new NetworkChangeReceiver();
        UpdateNetworkStatus(context);
        register();
    }

    /**
     * True only when an active network exists and is connected; a network that is still connecting
     * counts as unavailable here.
     */
    public static boolean isNetworkAvailable(Context context){

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Coarse network categories; toString returns the display name passed to each constant.
     */
    public static enum NetworkType {
        NO_NETWORK("No network"),
        NET_2G("2G"),
        NET_3G("3G"),
        NET_4G("4G"),
        NET_WIFI("WiFi"),
        NET_UNKNOWN("Unknown");

        private final String name;

        private NetworkType(String s) {
            name = s;
        }

        /**
         * Compares against the display name, e.g. NET_WIFI.equalsName("WiFi") is true.
         */
        public boolean equalsName(String otherName) {
            // (otherName == null) check is not needed because name.equals(null) returns false
            return (otherName == null) ? false : name.equals(otherName);
        }

        public String toString() {
            return this.name;
        }
    }

    
	    /**
	     * A connected or connecting network of type Wi-Fi gives NET_WIFI. Any other type,
	     * including non-mobile ones, goes through the subtype switch, e.g. LTE gives NET_4G, and
	     * unlisted subtypes give NET_UNKNOWN. No active or connecting network gives NO_NETWORK.
	     */
	    public static NetworkType getNetworkType(Context context) {
	



			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = cm.getActiveNetworkInfo();
			
			NetworkType networkType = NetworkType.NET_UNKNOWN;
			if (netinfo != null && netinfo.isConnectedOrConnecting()) 
			{
	            if (netinfo.getType() == ConnectivityManager.TYPE_WIFI)
	            	networkType =  NetworkType.NET_WIFI;
	            else
	            {
	                switch (netinfo.getSubtype()) 
	                {
	                    case TelephonyManager.NETWORK_TYPE_1xRTT:
	                    	networkType = NetworkType.NET_2G; // ~ 50-100 kbps
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_CDMA:
	                    	networkType = NetworkType.NET_2G; // ~ 14-64 kbps
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_EDGE:
	                    	networkType = NetworkType.NET_2G; // ~ 50-100 kbps
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
	                    	networkType = NetworkType.NET_3G; // ~ 400-1000 kbps
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
	                    	networkType = NetworkType.NET_3G; // ~ 600-1400 kbps
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_GPRS:
	                    	networkType = NetworkType.NET_2G; // ~ 100 kbps
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_HSDPA:
	                    	networkType = NetworkType.NET_3G; // ~ 2-14 Mbps
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_HSPA:
	                    	networkType = NetworkType.NET_3G; // ~ 700-1700 kbps
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_HSUPA:
	                    	networkType = NetworkType.NET_3G; // ~ 1-23 Mbps
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_UMTS:
	                    	networkType = NetworkType.NET_3G; // ~ 400-7000 kbps
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_IDEN:
	                    	networkType = NetworkType.NET_2G;
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
	                    	networkType = NetworkType.NET_3G;
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_LTE:
	                    	networkType = NetworkType.NET_4G; // ~ 10+ Mbps
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_EHRPD:
	                     // ~ 1-2 Mbps
	                    	networkType = NetworkType.NET_3G;
	                        break;
	                    case TelephonyManager.NETWORK_TYPE_HSPAP:
	                    	networkType = NetworkType.NET_3G; // ~ 10-20 Mbps
	                        break;
	                    default:
	                    	networkType = NetworkType.NET_UNKNOWN;
	                }
	            }
	        }
	        else
	        	networkType = NetworkType.NO_NETWORK;
	
	        return networkType;
	    }

	    /**
	     * True for UMTS, HSPA, EVDO 0/A/B, LTE, HSDPA and HSUPA; every other subtype, including
	     * HSPAP and EHRPD, gives false.
	     */
	    private static boolean isConnectionFast(int type)
        {
            boolean isFast = false;
            switch (type)
            {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    isFast = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    isFast = true;
                    break;
                default:
                    break;
            }
           return isFast;
        }
	    
	    /**
	     * Reports whether the Wi-Fi radio is switched on, not whether it is connected.
	     */
	    public static boolean isWifiEnabled(Context context) {
	    	
	    	WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	       	return  (wifi.isWifiEnabled());
	    }

	    /**
	     * Before API 17 the flag is read from Settings.System, from then on from Settings.Global.
	     * A missing value defaults to 0, which counts as off.
	     */
	    public static boolean isAirplaneModeOn(Context context) {

	    	boolean airplaneModeOn;
	    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
	    		airplaneModeOn = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	    	}
	    	else {
	    		airplaneModeOn = android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	    	}
	        return airplaneModeOn;
	    }
	    
	    
	    /**
	     * isReachable gets only a 3 ms timeout, so slower hosts report false; any exception, such
	     * as an unresolvable name, also gives false.
	     */
	    public static boolean isConnected(final String ip) {

	        boolean isConnected = false;

	        try {

	            isConnected  = InetAddress.getByName(ip).isReachable(3);

	        } catch (Exception e) {

	            e.printStackTrace();

	        }

	        return isConnected;

	    }

	    
	    /**
	     * A null context leaves ConnectionStatus unchanged; otherwise all four values are read and
	     * stored together in one update call.
	     */
	    public static void UpdateNetworkStatus(Context context) {
	    	
	        
	        if (context!= null)
	        {
	        	boolean isAirPlaneMode = isAirplaneModeOn(context);
	        	boolean isWifiEnabled = isWifiEnabled(context);
	        	boolean isOnline = isNetworkAvailable(context);
	        	NetworkType networkType = getNetworkType(context);
	        	
	        	// update the network status
	        	ConnectionStatus.get().update(networkType, isOnline, isWifiEnabled, isAirPlaneMode);
	        	
	        } 
	    	
	    }
	    
	    /**
	     * Static, so it holds no reference to the manager. Each broadcast recomputes the whole
	     * snapshot with the receiving context.
	     */
	    public static class NetworkChangeReceiver extends BroadcastReceiver {

	        @Override
	        public void onReceive(final Context context, final Intent intent) {
	            Log.v("NetworkChangeReceiver", "Network status changed !");
	            
	            UpdateNetworkStatus(context);
	            	
	       }
	    }
	    
	    /**
	     * Must use the context that registered the receiver, and should be called only once, after
	     * construction.
	     */
	    public void onDestroy()
	    {
	         context.unregisterReceiver(networkChangeReceiver);  
	    }

	    /**
	     * Only airplane-mode broadcasts are subscribed, so other connectivity changes appear only
	     * in a later snapshot.
	     */
	    private void register() {
	        IntentFilter filters = new IntentFilter();
	        filters.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

	        context.registerReceiver(networkChangeReceiver, filters);
	    }
    
}
