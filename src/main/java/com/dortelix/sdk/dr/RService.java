package com.dortelix.sdk.dr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The billing service that dr.Progress starts when a registration needs a purchase. It stays up
 * while the purchase is under way, and BillingHelper.stopService() ends it.
 */
public class RService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BillingHelper.serviceStarted(this);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
