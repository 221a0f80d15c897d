/*
 * Android service that hands its create, start, bind and destroy callbacks to one ServicesMain
 * instance, which does the real work; it asks to be restarted after being killed and calls
 * stopSelf when a client unbinds.
 */
package com.dortelix.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class CalviNixService extends Service {

    private ServicesMain main = new ServicesMain(this);

    @Override
    public void onCreate() {
        super.onCreate();
        main.onServiceCreate();
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        main.onServiceStartCommand();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (main != null){
            main.onServiceDestroy();
            // Cleared so that a second onDestroy call cannot shut ServicesMain down twice.
            main = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.d("CalviNixService","On bind .");
        return main.onServiceBind(intent);
    }
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("CalviNixService","On onUnbind.");
        stopSelf();
        return false;
    }

}
