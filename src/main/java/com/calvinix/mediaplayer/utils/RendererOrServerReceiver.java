/*
 * Restarts the controller's device search whenever this receiver gets a broadcast.
 */
package com.calvinix.mediaplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortelix.sdk.CalviNixController;

public class RendererOrServerReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from the search is swallowed, so the receiver itself never throws.
        try{
            CalviNixController.searchForDevices();
        }catch (Exception e){
        }
    }
}
