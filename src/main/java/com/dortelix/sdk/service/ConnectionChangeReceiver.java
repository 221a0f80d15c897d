/*
 * Watches Android connectivity and Wi-Fi state broadcasts and tells a Client when the connected
 * network type differs from the last one NetworkUtils remembers. The constructor runs one check at
 * once with a null intent, so the client hears about a change even before any broadcast arrives.
 * register and unregister attach and detach the receiver on the stored context and swallow any
 * failure.
 */
package com.dortelix.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.NetworkUtils;

import java.util.ConcurrentModificationException;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Broadcast action strings; both are placed in the shared filter used by register.
     */
    private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String STATE_CHANGE = "android.net.wifi.STATE_CHANGE";

    private static final Class<?> clazz = ConnectionChangeReceiver.class;

    /**
     * Built once in the static block and shared by every instance.
     */
    private static final IntentFilter ccrFilter;

    private Context context;
    private Client client = null;

    static {
        ccrFilter = new IntentFilter();
        ccrFilter.addAction(CONNECTIVITY_CHANGE);
        ccrFilter.addAction(STATE_CHANGE);
    }

    /**
     * The client is stored before onReceive runs, because that first check may call
     * client.onNetworkChange right away.
     */
    public ConnectionChangeReceiver(Client client, Context context) {
        this.context = context;
        this.client = client;
        onReceive(this.context, null);

    }


    public void register() {
        try {
            // A failed registration is ignored, so the client then hears only about the
            // constructor's initial check.
            context.registerReceiver(this, ccrFilter);
        } catch (Exception e) {
            // ignored
        }
    }

    public void unregister() {
        try {
            // Android throws IllegalArgumentException when the receiver is not registered. That
            // exception, like any other here, is swallowed, so extra unregister calls do nothing.
            context.unregisterReceiver(this);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * The intent is never read, which is why the constructor can pass null. The decision rests
     * only on the remembered and the current network type.
     */
    public void onReceive(final Context context, Intent intent) {
        int lastRemenberedValue = NetworkUtils.getLastRememberedNetworkType();

        int currentType = NetworkUtils.getConnectedNetworkType(context);

        try {
            LoggerWrap.getLogger(clazz).info("Network type changed to: " + currentType + " from: " + lastRemenberedValue);
        } catch (ConcurrentModificationException e) {
            //silently ignore it
        }

        // The client is called only when the two type values differ. An unchanged type produces no
        // callback.
        if (lastRemenberedValue != currentType) {
            client.onNetworkChange(currentType);
        }

    }

    /**
     * Callback that receives the new network type value from NetworkUtils.getConnectedNetworkType.
     */
    public interface Client {
        abstract public void onNetworkChange(int status);
    }
}
