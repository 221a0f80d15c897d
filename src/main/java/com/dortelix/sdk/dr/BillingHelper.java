package com.dortelix.sdk.dr;

import android.app.Activity;

import com.dortelix.sdk.utils.LoggerWrap;

/**
 * Talks to the app store's billing for one renderer registration at a time, and reports to the
 * registration task that launched it: RService checks that billing is there, requestPurchase asks
 * the store for the product, and a paid receipt is checked with BillingSecurity before the web
 * service is asked to register the device.
 */
public class BillingHelper {

    private static final Class<?> clazz = BillingHelper.class;

    private static RegMain.RegistrationTask launchingTask = null;
    private static RService service = null;
    private static boolean billingSupported = false;

    public static synchronized void setLaunchingTask(RegMain.RegistrationTask task) {
        launchingTask = task;
    }

    private static synchronized RegMain.RegistrationTask getLaunchingTask() {
        return launchingTask;
    }

    public static synchronized boolean isBillingSupported() {
        return billingSupported;
    }

    /**
     * Called by RService once it runs: asks the store whether billing works and tells the task.
     */
    static void serviceStarted(RService s) {
        int result = AppStore.checkBillingSupported(s.getPackageName());
        synchronized (BillingHelper.class) {
            service = s;
            billingSupported = result == AppStore.RESULT_OK;
        }
        RegMain.RegistrationTask task = getLaunchingTask();
        LoggerWrap.getLogger(clazz).info("Billing supported: " + result);
        if (task == null)
            return;
        if (result == AppStore.RESULT_OK)
            task.setBillingReady();
        else if (result == AppStore.RESULT_BILLING_UNAVAILABLE)
            task.setBillingNotSupported();
        else
            task.setBillingServiceUnavailable();
    }

    public static void stopService() {
        RService s;
        synchronized (BillingHelper.class) {
            s = service;
            service = null;
            billingSupported = false;
        }
        if (s != null)
            s.stopSelf();
    }

    /**
     * Asks the store for the product. A paid receipt whose signature checks out goes to the web
     * service on a worker thread; a bad signature ends as BAD_RECEIPT; any other answer ends the
     * purchase with the matching task state.
     */
    public static void requestPurchase(Activity activity, String productId, String developerPayload) {
        final RegMain.RegistrationTask task = getLaunchingTask();
        if (task == null)
            return;
        final AppStore.Purchase p = AppStore.requestPurchase(activity.getPackageName(), productId, developerPayload);
        LoggerWrap.getLogger(clazz).info("Purchase result: " + p.result);
        switch (p.result) {
        case AppStore.RESULT_OK:
            task.setBillingVerifying();
            if (!BillingSecurity.verifyPurchase(p.signedData, p.signature)) {
                task.setVerificationResult(RegMain.RegistrationState.BAD_RECEIPT);
                return;
            }
            new Thread("BillingHelper | Registration") {
                @Override
                public void run() {
                    task.launchRegistrationWSC(BillingSecurity.getAppKey(), p.signature, p.signedData);
                }
            }.start();
            break;
        case AppStore.RESULT_USER_CANCELED:
            task.setBillingCanceled();
            break;
        case AppStore.RESULT_SERVICE_UNAVAILABLE:
            task.setBillingServiceUnavailable();
            break;
        case AppStore.RESULT_BILLING_UNAVAILABLE:
            task.setBillingNotSupported();
            break;
        case AppStore.RESULT_ITEM_UNAVAILABLE:
            task.setBillingNoProducts();
            break;
        case AppStore.RESULT_DEVELOPER_ERROR:
            task.setBillingDeveloperError();
            break;
        default:
            task.setBillingFailed();
        }
    }
}
