/*
 * Runs the service's background networking: a proxy listener, a UPnP controller, an AirPlay mDNS
 * listener and controller, and a ChromeCast controller, started when a Wi-Fi connection is seen
 * and torn down when it is lost. App processes talk to it through a Messenger: each registers
 * under a package name with a reply Messenger, and the static sendToApp helpers send every
 * outgoing message to all registered clients. Much of the state is static, so it is shared across
 * instances and reachable from static methods. onServiceCreate must run before start or bind,
 * because it creates the task manager and UPnP controller that later steps use. A partial CPU wake
 * lock is held while networking runs.
 */
package com.dortelix.sdk.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.RemoteException;
import android.os.SystemClock;

import com.dortelix.compatibility.AsyncTask;
import com.dortelix.sdk.AppSideMain.ErrorType;
import com.dortelix.sdk.AppSideMain.MessageType;
import com.dortelix.sdk.service.airplay.AirPlayController;
import com.dortelix.sdk.service.airplay.AirPlayResponseThread;
import com.dortelix.sdk.service.chromecast.ChromeCastController;
import com.dortelix.sdk.service.proxy.ProxyListener;
import com.dortelix.sdk.service.upnp.TaskManager;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.utils.DeviceHistory;
import com.dortelix.sdk.utils.IOUtils;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.NetworkUtils;
import com.dortelix.sdk.utils.Pair;
import com.dortelix.sdk.webservice.WebServiceCall;
import com.dortelix.sdk.webservice.WebServiceCall.CallStatus;

import java.io.IOException;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ServicesMain implements ConnectionChangeReceiver.Client {

    /**
     * Overwritten by each constructor call, so the newest instance's service is the one all code
     * sees.
     */
    public static CalviNixService service;
    public static ProxyListener proxy = null;
    /**
     * Keyed by package name, so a second registration from the same package replaces its reply
     * Messenger.
     */
    private static Map<String, Messenger> mClients = Collections.synchronizedMap(new HashMap<String, Messenger>());
    /**
     * Polled by the start-up thread in startNetworkStuff, which waits for it to become non-null.
     */
    public static String zappoAppKey = null;
    public static String testUrl = null;
    private static AirPlayController airPlay = null;
    private AirPlayResponseThread mdnsListener = null;
    private static final Class<?> clazz = ServicesMain.class;

    private ConnectionChangeReceiver ccReceiver;
    private ChromeCastController chromeCastController;
    private WakeLock cpuWakeLock;
    private UPnPController upnpController = null;
    /**
     * Its binder is what onServiceBind returns; the Handler is bound to the Looper of the thread
     * that constructs this object.
     */
    private final Messenger receivingMessenger = new Messenger(new MessageHandler());
    public RendererControlHandler playbackRec = null;
    /**
     * Turned off for good once creating or using the wake lock throws SecurityException, after
     * which setCPUWakeLock does nothing.
     */
    private boolean useCPUWakeLock = true;
    /**
     * Stops a second start while the background start is still running; volatile because it is
     * cleared on the worker thread.
     */
    private volatile boolean networkStarting = false;

    // Message codes sent from the app side.
    public static final int MSG_REGISTER_CLIENT = -1;
    public static final int MSG_UNREGISTER_CLIENT = -2;
    public static final int MSG_PROXY_CLEAR_ALL_CONNECTIONS = -3;
    public static final int MSG_PROXY_STORE_ALIAS = -6;
    public static final int MSG_APPKEY = -7;
    public static final int MSG_SET_AIRPLAY_PASSWORD = -8;

    public ServicesMain(CalviNixService calviNixService) {
        service = calviNixService;
    }

    /**
     * Creates the task manager and UPnP controller before registering for connectivity changes,
     * since the network callbacks start and stop code that uses them.
     */
    public void onServiceCreate() {
        IOUtils.setUp(service.getApplicationContext());
        PlaybackController.taskManager = new TaskManager();
        PlaybackController.taskManager.start();
        upnpController = new UPnPController(service.getApplicationContext(), null);
        playbackRec = new RendererControlHandler();
        registerConnectionChangeReceiver();
    }

    public void onServiceStartCommand() {
        // Each start command re-checks the current connection, which starts networking on Wi-Fi
        // and stops it otherwise.
        onNetworkChange(NetworkUtils.getConnectedNetworkType(service));
    }

    public void onServiceDestroy() {
        LoggerWrap.getLogger(clazz).info("Destroying service");
        // Networking is stopped before the task manager is finished.
        stopNetworkStuff();
        PlaybackController.taskManager.finish();
        unregisterConnectionChangeReceiver();

        mClients.clear();
        airPlay = null;
        if (upnpController != null) {
            upnpController.shutdown();
            upnpController = null;
        }
    }

    public IBinder onServiceBind(Intent intent) {
        // Binding also re-checks the connection, so networking starts for the first client if
        // Wi-Fi is already up.
        onNetworkChange(NetworkUtils.getConnectedNetworkType(service));
        return receivingMessenger.getBinder();
    }

    private void registerConnectionChangeReceiver() {
        if (ccReceiver == null) {
            ccReceiver = new ConnectionChangeReceiver(this, service);
        }
        // register is called even when a receiver already existed.
        ccReceiver.register();
    }

    private void unregisterConnectionChangeReceiver() {
        if (ccReceiver != null) {
            ccReceiver.unregister();
        }
    }

    @SuppressLint("NewApi")
    void startNetworkStuff() {
        LoggerWrap.getLogger(clazz).info("startNetworkStuff");
        DeviceHistory.init(service);
        WebServiceCall.getPlist("125/a");
        setCPUWakeLock(true);

        // The proxy is reused if it is still set; stopNetworkStuff clears it, so a new one is made
        // after each stop.
        if (proxy == null) {
            proxy = new ProxyListener(receivingMessenger);
        }
        if (upnpController != null)
            upnpController.setProxy(proxy);
        proxy.setPriority(10);
        // Thread.start throws IllegalThreadStateException for a thread already started; it is
        // ignored so that a repeated call does not fail.
        try {
            proxy.start();
        } catch (IllegalThreadStateException e2) {
            // Don't do anything if it's already running
        }
        try {
            upnpController.start();
        } catch (IllegalThreadStateException e2) {
            // Don't do anything if it's already running
        }

        // A new AirPlay listener and controller are created on each call, replacing the earlier
        // references.
        mdnsListener = new AirPlayResponseThread(service);
        mdnsListener.setPriority(10);
        mdnsListener.start();

        airPlay = new AirPlayController(ServicesMain.this);
        airPlay.start();

        // Wait up to about 20 seconds for the app key before searching for devices.
        new Thread(new Runnable() {

            public void run() {
                int counter = 10;
                // counter-- > 0 allows exactly ten 2-second sleeps; if the key never arrives, the
                // device search still runs, unless airPlay was cleared by a destroy in the
                // meantime.
                while (zappoAppKey == null && counter-- > 0) {
                    SystemClock.sleep(2000);
                }
                if (airPlay != null)
                    if (upnpController != null)
                        upnpController.performDeviceSearch();
            }
        }).start();

    }

    /**
     * Retries the plist fetch every 10 seconds until the call reports OK; while calls keep failing
     * it loops without end, and an interrupt only cuts one wait short.
     */
    public class PlistDownloader extends AsyncTask<Integer, Integer, Void> {

        protected Void doInBackground(Integer... v) {
            Thread.currentThread().setName("ZTVService | PlistDownloaderTask");
            while (true) {
                Pair<String, CallStatus> plistPair = WebServiceCall.getPlist("125/a");

                if (plistPair.second == CallStatus.OK) {
                    break;
                } else
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                    }
            }
            return null;
        }

    }

    @SuppressWarnings("deprecation")
    void stopNetworkStuff() {
        LoggerWrap.getLogger(clazz).info("stopNetworkStuff");
        NetworkUtils.cleanUp();
        if (proxy != null)
            proxy.stopProxy();
        if (mdnsListener != null)
            mdnsListener.submitQuit();
        // Detaches the proxy from the UPnP controller before the static reference is dropped.
        if (upnpController != null)
            upnpController.setProxy(null);

        // A null proxy is what lets onNetworkChange start networking again on the next Wi-Fi
        // event.
        proxy = null;

        ChromeCastController.close();
        AirPlayController.close();
        UPnPController.forgetAll();
        PlaybackController.forgetAll();
        // Releases the wake lock taken in startNetworkStuff.
        setCPUWakeLock(false);
    }

    // The handler that receives messages from the app.
    private class MessageHandler extends Handler {
        /**
         * Runs on the Handler's thread, so messages are handled one at a time in arrival order.
         */
        @SuppressLint("Wakelock")
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_REGISTER_CLIENT:
                    // Registration overwrites the app key and test URL with whatever this client
                    // sent; a missing key gives null.
                    zappoAppKey = msg.getData().getString("ZappoAppKey");
                    testUrl = msg.getData().getString("TestUrl");
                    final String pkg = msg.getData().getString("pkg");
                    LoggerWrap.getLogger(clazz).info("Client registered: " + pkg);
                    mClients.put(pkg, msg.replyTo);
                    LoggerWrap.getLogger(clazz).info("Clients registered: " + mClients.size());
                    // Called after put, so any messages these send also reach the new client.
                    UPnPController.sendAllUpdateMessages();
                    PlaybackController.sendAllUpdateMessages();
                    break;

                case MSG_UNREGISTER_CLIENT:
                    final String pkg1 = msg.getData().getString("pkg");
                    LoggerWrap.getLogger(clazz).info("Client unregistered: " + pkg1);
                    mClients.remove(pkg1);
                    // The empty check runs even when the package was not registered, so
                    // unregistering an unknown package also stops the service if no clients
                    // remain.
                    if (mClients.isEmpty()) {
                        LoggerWrap.getLogger(clazz).info(
                                "No more clients :( I'm killing myself. - Service");
                        service.stopSelf();
                    }
                    break;

                case MSG_PROXY_CLEAR_ALL_CONNECTIONS:
                    if (proxy != null)
                        proxy.clearAllConnections();
                    break;

                case MSG_APPKEY:
                    // The key can also arrive on its own, which ends the wait in the start-up
                    // thread.
                    zappoAppKey = msg.getData().getString("ZappoAppKey");
                    break;

                case MSG_SET_AIRPLAY_PASSWORD:
                    final String pass = msg.getData().getString("pass");
                    LoggerWrap.getLogger(clazz).info("AirPlay password received");
                    // Stored in a static field of AirPlayController rather than passed to a
                    // running instance.
                    AirPlayController.appleTVPassword = pass;
                    break;

                default:
                    // Codes not handled above go to the playback handler, then to the base
                    // Handler.
                    playbackRec.handlePlaybackMessage(msg);
                    super.handleMessage(msg);
                    break;
            }
        }

    }

    /**
     * The error type travels as its ordinal in arg1 and the exception as obj.
     */
    public static void sendErrorToApp(ErrorType errorType, Exception e) {
        Message msg = Message.obtain();
        msg.what = MessageType.MSG_ERROR.ordinal();
        msg.arg1 = errorType.ordinal();
        msg.obj = e;
        sendToApp(msg);
    }

    public static void sendToApp(Message msg) {
        try {
            // A ConcurrentModificationException thrown while building the log text is logged and
            // does not stop the send.
            LoggerWrap.getLogger(clazz).info("Sending to app: " + MessageType.get(msg.what));
        } catch (ConcurrentModificationException e) {
            LoggerWrap.getLogger(clazz).error("CME " + e.getMessage());
        }
        // Iterating a synchronized map's entry set requires holding the map's lock. Clients whose
        // process has died (DeadObjectException) are removed through the iterator; a null reply
        // Messenger or another RemoteException skips that client but keeps it.
        synchronized (mClients) {
            Iterator<Map.Entry<String, Messenger>> it = mClients.entrySet().iterator();
            while (it.hasNext()) {
                try {
                    // The same Message object is sent to every client in turn.
                    it.next().getValue().send(msg);
                } catch (NullPointerException ee) {
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (RemoteException e) {
                }
            }
        }
    }

    static void sendToApp(MessageType what, int arg1) {
        android.os.Message msg = android.os.Message.obtain(null, what.ordinal());
        msg.arg1 = arg1;
        sendToApp(msg);
    }

    public static void sendSerializedObjectToApp(MessageType what, Object o, int arg1) {
        android.os.Message msg = android.os.Message.obtain();
        msg.what = what.ordinal();
        msg.arg1 = arg1;
        try {
            // If serialization fails, the message is still sent, without the object.
            IOUtils.storeObjectInMessage(msg, o);
        } catch (IOException e1) {
            LoggerWrap.getLogger(clazz).error("Could not serialize object: " + e1.getMessage());
        }
        sendToApp(msg);
    }

    static void sendToApp(MessageType what, Bundle b) {
        android.os.Message msg = android.os.Message.obtain(null, what.ordinal());
        msg.setData(b);
        sendToApp(msg);
    }

    @Override
    public void onNetworkChange(int currentNetValue) {
        LoggerWrap.getLogger(clazz).info("onNetworkChange");
        if (currentNetValue == ConnectivityManager.TYPE_WIFI) {
            sendToApp(android.os.Message.obtain(null, MessageType.MSG_LOCAL_NETWORK_ON.ordinal()));
            // A non-null proxy means networking is already up, so only a new device search runs;
            // otherwise networking starts in the background unless a start is already under way.
            if (proxy == null) {
                if (networkStarting)
                    return;
                networkStarting = true;
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            startNetworkStuff();
                        } finally {
                            // Reset in finally so that a start that throws still lets a later
                            // Wi-Fi event retry.
                            networkStarting = false;
                        }
                        return null;
                    }

                    // Runs after the background start has finished; a failure to create the
                    // ChromeCast controller is printed and ignored.
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        try {
                            chromeCastController = new ChromeCastController(ServicesMain.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }.execute(new Void[0]);

            } else if (upnpController != null)
                upnpController.performDeviceSearch();
        } else {
            sendToApp(android.os.Message.obtain(null, MessageType.MSG_LOCAL_NETWORK_OFF.ordinal()));
            stopNetworkStuff();
        }

    }

    public static void sendAirplayInputRequest() {
        sendToApp(MessageType.MSG_AIRPLAY_INPUT_REQUEST, 0);
    }

    /**
     * Disabling also releases and drops any lock; enabling only sets the flag.
     */
    private void useCPUWakeLock(boolean value) {
        useCPUWakeLock = value;
        if (!value && cpuWakeLock != null) {
            if (cpuWakeLock.isHeld())
                cpuWakeLock.release();
            cpuWakeLock = null;
        }
    }

    @SuppressLint("Wakelock")
    @SuppressWarnings("deprecation")
    private void setCPUWakeLock(boolean value) {
        // Creates one partial wake lock on first use, then acquires or releases it; the isHeld
        // checks keep repeated calls from stacking acquisitions or releasing a lock that is not
        // held.
        if (useCPUWakeLock)
            try {
                if (cpuWakeLock == null) {
                    PowerManager powerManager = (PowerManager) service
                            .getSystemService(Context.POWER_SERVICE);
                    cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "CalviNix CPU Wakelock");
                }

                if (value) {
                    if (!cpuWakeLock.isHeld())
                        cpuWakeLock.acquire();
                } else {
                    if (cpuWakeLock.isHeld())
                        cpuWakeLock.release();
                }
            } catch (SecurityException e) {
                // A SecurityException, as when the wake lock permission is missing, turns wake
                // lock use off for good.
                useCPUWakeLock(false);
            }
    }
}
