/*
 * Acts as the app-side controller of the SDK. The full constructor records the contexts and the
 * renderer registration mode, then starts an AsyncTask that checks the developer key with a web
 * service. That task retries every five seconds or falls back to a cached result, and on success
 * it builds the reply Messenger, the service connection and the Playback object, then binds to the
 * background service. From then on the app talks to the service only through Messages: public
 * request methods encode commands and send them through serversMessenger, and IncomingHandler
 * decodes replies into the cached selected renderer, renderer list, media server list and network
 * flag before notifying weakly held listeners. Weakly held buttons are enabled or disabled as the
 * renderer list becomes non-empty or empty, and close() tears down the binding, the UI state and
 * the static instance.
 */
package com.dortelix.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.localytics.android.LocalyticsSession;
import com.dortelix.compatibility.AsyncTask;
import com.dortelix.sdk.dr.BillingSecurity;
import com.dortelix.sdk.dr.RegMain;
import com.dortelix.sdk.logging.MicrologUtils;
import com.dortelix.sdk.model.RendererShortInfo;
import com.dortelix.sdk.service.NetworkService;
import com.dortelix.sdk.service.RendererControlHandler;
import com.dortelix.sdk.service.CalviNixService;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.ui.ControlsOverlay;
import com.dortelix.sdk.ui.DeviceChooser;
import com.dortelix.sdk.ui.UIBackend;
import com.dortelix.sdk.utils.IOUtils;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.MiscUtils;
import com.dortelix.sdk.utils.NetworkUtils;
import com.dortelix.sdk.utils.Pair;
import com.dortelix.sdk.webservice.WebServiceCall;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * <p>
 * Controller class is centralizing all requests for CalviNix service. It initializes the CalviNix Service,
 * keeps track of discovered renderers and media servers and forwards commands to the service.
 * </p>
 */
public class AppSideMain {
    
    private static final String localyticsKey = "YOUR_LOCALYTICS_APP_KEY";
    /**
     * Shared by every instance because it is static; close() empties it.
     */
    public static List<String> registeredRenderersList = new ArrayList<String>();
    /**
     * Set by the full constructor and cleared by close(); static helpers such as
     * addButtonReference read it and must cope with it being null.
     */
    private static AppSideMain instance = null;
    // our internal class reference (for logging)
    private static final Class<?> clazz = AppSideMain.class;
    // is that method called from within UI thread
    public static boolean isMainThread;

    // list of zappo tv buttons references (to allow their automatic activation/removal)
    private static List<WeakReference<CalviNixButton>> zappoBtnRefs = new ArrayList<WeakReference<CalviNixButton>>();

    /**
     * Created anew by each startNetworkService call and stopped in stopNetworkService, which
     * catches the exception raised when it was never created.
     */
    NetworkService zappoHttpServer;
    /**
     * Set in onServiceConnected and nulled on disconnect; while it is null, every sendToServers
     * call drops its message because the NullPointerException is caught.
     */
    private Messenger serversMessenger = null;
    /**
     * Wraps IncomingHandler and is attached as replyTo on the handshake and stop messages, so the
     * service knows where to post its updates.
     */
    private Messenger ourReceivingMessenger = null;
    /**
     * The application context rather than the activity, so binding, package-name lookups and
     * utility setup do not depend on the activity's lifetime.
     */
    private ContextWrapper bindingContext = null;
    /**
     * Supplies the SharedPreferences used by the initializer; when it is null, the key check has
     * no cache to fall back on.
     */
    public Activity uiContext = null;
    /**
     * True from the bindService call until stopNetworkService runs; it is not cleared when the
     * service disconnects by itself.
     */
    private boolean mIsBound;

    /**
     * Service component bound by startNetworkService with BIND_AUTO_CREATE.
     */
    private static final Class SERVICE_CLASS = CalviNixService.class;

    // connection to our networking service
    private ServiceConnection serverServiceConnection;

    // network is working properly flag
    private boolean mNetworkWorks = false;

    /**
     * Weak references keep listeners from holding their owners in memory. The copy-on-write set
     * lets unregisterListener remove entries while iterating, and the same set object is handed to
     * Playback.
     */
    private Set<WeakReference<CalviNixListener>> registeredClientListeners = new CopyOnWriteArraySet<WeakReference<CalviNixListener>>();

    /**
     * First ';'-separated field of the key-check reply, set in onPostExecute and sent to the
     * service in the connection handshake; it is null until initialization succeeds.
     */
    private String zappoAppKey;

    /**
     * Created in onPostExecute before the service is bound, so it exists by the time
     * IncomingHandler forwards unrecognised message types to it.
     */
    public Playback playback;

    /**
     * Changes only when the service answers with MSG_UPDATE_RENDERER; selectRenderer merely sends
     * a request and does not touch it.
     */
    private RendererShortInfo selectedDevice = null;

    /**
     * Doubles as its own lock: the handler refills it under that lock, and getRenderersList and
     * addButtonReference read it under the same lock.
     */
    private List<RendererShortInfo> renderersList = new ArrayList<RendererShortInfo>();

    /**
     * Refilled from UPnPController whenever MSG_UPDATE_MEDIASERVER_LIST arrives; the message
     * payload itself is not read.
     */
    public List<CalviNixMediaServer> mediaServersList = new ArrayList<CalviNixMediaServer>();

    /**
     * True only when the second ';' field of the key-check reply equals "1".
     */
    private boolean webViewEnabled = false;

    private LocalyticsSession localyticsSession;
    private int localyticsCounter = 0;

    /**
     * Set only at the end of a successful onPostExecute; runInitializer reads it to avoid starting
     * a second initializer.
     */
    private boolean startupSucceeded = false;

    /**
     * Created lazily by launchWithOverlay in custom mode or injected through setCurrentOverlay;
     * hideControlsOverlay ignores null.
     */
    private ControlsOverlay currentOverlay = null;

    /**
     * Sent to the service as "TestUrl" in the connection handshake; acquireTestUrl replaces it, so
     * a new value reaches the service only at a later connection.
     */
    private String testUrl = "http://203.0.113.10/CalviNix_SDK_Generic_720p.mp4";

    // We may be running in full-custom execution mode...
    public boolean customNP = false; // set by calling constructor
    /**
     * Checked together with the package name by the initializer's web-service call.
     */
    public String devKey; // simply cached developer key
    /**
     * A non-null value switches customNP on, which makes launchWithOverlay create its own
     * ControlsOverlay.
     */
    public Activity npActivity;

    /**
     * Leaves instance, contexts and keys unset and starts no initializer, so getInstance does not
     * return an object built this way.
     */
    public AppSideMain() {

    }

    /**
     * Order matters: instance is assigned first because onPostExecute passes the static instance
     * to Playback; logging and IO helpers are set up before the key is checked; the initializer
     * runs last.
     */
    AppSideMain(Activity context, String zappoKey,
                String developerPublicRSAKey, RendererRegistrationMethod regMethod,
                Activity activity) throws InvalidKeyException {

        instance = this;

        this.uiContext = context;
        this.bindingContext = context.getApplication();
        this.devKey = zappoKey;

        isMainThread = true;

        // caching optionally-supplied activity
        npActivity = activity;

        // Test if we are running in full custom mode
        if (npActivity != null) {
            customNP = true;
        }

        // prepare our IOUtils and Microlog
        IOUtils.setUp(bindingContext);
        MicrologUtils.setUp(bindingContext);

        // FREE mode skips the key check and leaves RegMain's key untouched; any other mode needs a
        // key that can initialise an RSA verifier.
        if (regMethod == RendererRegistrationMethod.FREE) {
            // user wants free renderers! - nothing to do here!
        } else {
            // Throws InvalidKeyException before RegMain stores the key, so a bad key aborts
            // construction and no initializer starts.
            verifyDeveloperPublicRSAkey( developerPublicRSAKey);
            // set public key
            RegMain.setAppKey(developerPublicRSAKey);
        }
        // Setup registration method to be used with renderer lists
        RegMain.setRegMethod(regMethod);

        // runInitializer ignores its int argument.
        runInitializer(0);
    }

    /**
     * Leaves the custom activity null, so customNP stays false and the standard UI backend is
     * used.
     */
    AppSideMain(Activity context, String zappoKey, String developerPublicRSAKey, RendererRegistrationMethod regMethod)
            throws InvalidKeyException {
        this(context, zappoKey, developerPublicRSAKey, regMethod, null);
    }

    /**
     * Returns null before the full constructor has run and again after close().
     */
    public static AppSideMain getInstance() {
        return instance;
    }

    /**
     * Builds a SHA1withRSA verifier from the supplied key only so that an unusable key raises
     * InvalidKeyException; the verifier itself is then discarded.
     */
    private void verifyDeveloperPublicRSAkey( String developerPublicRSAKey) throws InvalidKeyException {

        Signature sig = null;
        try {
            sig = Signature.getInstance("SHA1withRSA");
        } catch (NoSuchAlgorithmException e) {
            LoggerWrap.getLogger(clazz).error("", e);
        }
        final PublicKey publicKey = BillingSecurity.generatePublicKey(developerPublicRSAKey);
        sig.initVerify(publicKey);
    }

    // // // // // // // // // // //
    // Registering internal listeners
    // // // // // // // // // // //

    /**
     * Returns active list of listeners
     *
     * @return List of strong references to listeners
     */
    private Set<CalviNixListener> getRegisteredClientListeners() {
        // A fresh strong-reference snapshot per call means no listener can be collected
        // mid-notification. Because WeakReference compares by identity, a listener registered
        // twice has two entries in the weak set but collapses to one here and is called once.
        Set<CalviNixListener> sl = new HashSet<CalviNixListener>();
        for (WeakReference<CalviNixListener> lwr : registeredClientListeners) {
            // skip listeners that were already garbage collected
            CalviNixListener l = lwr.get();
            if (l != null)
                sl.add(l);
        }
        return sl;
    }

    /**
     * Register given listener to receive Network state updates and Renderer list change updates
     *
     * @param client Object implementing CalviNixListener interface
     */
    public void registerListener(CalviNixListener client) {
        // A null listener is ignored; each call wraps the listener in a new WeakReference, so
        // repeated registration adds duplicate entries.
        if (client != null) {
            registeredClientListeners.add(new WeakReference<CalviNixListener>(client));
            LoggerWrap.getLogger(getClass()).info("Listener registered");
        }
    }

    /**
     * @param client object implementing CalviNixListener interface
     */
    public void unregisterListener(CalviNixListener client) {
        // Removes every entry that points to this client, and also any entry whose referent was
        // already collected; the copy-on-write iterator works on a snapshot, so removing during
        // the loop is allowed.
        if (client != null) {
            for (WeakReference<CalviNixListener> lwr : registeredClientListeners) {
                CalviNixListener l = lwr.get();
                if (l == null || l == client) {
                    registeredClientListeners.remove(lwr);
                }
            }
            registeredClientListeners.remove(client);
        }
    }

    // // // // // // // // // // //
    // Internal Initialization utilities
    // // // // // // // // // // //

    /**
     * Stops our NetworkService
     */
    public void stopNetworkService() {
        // Tells the service to stop for this package before unbinding, then stops the local
        // network servers.
        LoggerWrap.getLogger(getClass()).info("Stopping network services");
        try {
            // The -2 control request carries the package name and the reply messenger, like the -1
            // handshake sent in onServiceConnected.
            Message msg = Message.obtain(null, -2);
            Bundle b = new Bundle();
            b.putString("pkg", bindingContext.getPackageName());
            msg.setData(b);
            msg.replyTo = ourReceivingMessenger;
            // When no connection exists yet, serversMessenger is null and the caught
            // NullPointerException lets shutdown continue to the unbind step.
            serversMessenger.send(msg);
            Log.e("", "stop network service....");
        } catch (RemoteException | NullPointerException e) {

        }

        // The connection object is null until initialization succeeds; unbinding a connection that
        // is not bound throws IllegalArgumentException, which is caught here.
        if (serverServiceConnection != null) {
            try {
                bindingContext.unbindService(serverServiceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e("", "exception :: : : : : : ::: ");
            }
        }
        mIsBound = false;
        try {
            // zappoHttpServer is null if startNetworkService never ran; the broad catch keeps
            // close() going in that case.
            zappoHttpServer.stopServers();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Starts our NetworkService
     */
    public void startNetworkService() {
        // Requires serverServiceConnection to be set already, which onPostExecute does just before
        // calling this; the handshake then happens in onServiceConnected.
        LoggerWrap.getLogger(getClass()).info("Starting network services");
        bindingContext.bindService(new Intent(bindingContext, SERVICE_CLASS), serverServiceConnection,
                Context.BIND_AUTO_CREATE);
        mIsBound = true;
        zappoHttpServer = new NetworkService();

    }

    // // // // // // // // // // //
    // INTERNAL CalviNix SERVICE COMMUNICATION INTERFACE
    // // // // // // // // // // //

    class IncomingHandler extends Handler {
        /**
         * Runs on the looper of the thread that created it in onPostExecute, and turns service
         * messages into cached state and listener callbacks.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (MessageType.get(msg.what)) {
                case MSG_UPDATE_RENDERER:
                    // An arg1 of -1 means no renderer is selected, matching how selectRenderer
                    // encodes a null UUID.
                    if (msg.arg1 == -1) {
                        selectedDevice = null; // selected null renderer
                    } else {
                        try {
                            selectedDevice = (RendererShortInfo) IOUtils.restoreObjectFromMessage(msg);
                        } catch (IOException e) {
                            LoggerWrap.getLogger(clazz).error("MSG_UPDATE_RENDERER", e);
                            // On a decode failure the break keeps the previous selectedDevice and
                            // skips the listener notification.
                            break;
                        } catch (ClassNotFoundException e) {
                            LoggerWrap.getLogger(clazz).error("MSG_UPDATE_RENDERER", e);
                            break;
                        }
                    }
                    for (CalviNixListener l : getRegisteredClientListeners()) {
                        l.onSelectedRendererUpdate();
                    }
                    LoggerWrap.getLogger(clazz).info(
                            "selectedDevice=" + (selectedDevice == null ? "null" : selectedDevice.displayName));
                    break;
                case MSG_UPDATE_RENDERER_LIST:
                    // Starts from the old size, so a failed decode keeps the button state of the
                    // list already held, while listeners are still notified.
                    int rendererNo = renderersList.size();
                    synchronized (renderersList) {
                        try {
                            // The decoded list is copied into the existing object instead of
                            // replacing the reference, because other code synchronizes on this
                            // exact object.
                            List<RendererShortInfo> newRenderersList = (List<RendererShortInfo>) IOUtils
                                    .restoreObjectFromMessage(msg);
                            renderersList.clear();
                            renderersList.addAll(newRenderersList);
                            rendererNo = renderersList.size();
                        } catch (IOException e) {
                        } catch (ClassNotFoundException e) {
                        }
                    }
                    for (CalviNixListener l : getRegisteredClientListeners()) {
                        l.onRendererListUpdate();
                    }
                    LoggerWrap.getLogger(clazz).info("renderersList=" + renderersList);
                    // A non-empty list enables every live button and an empty one disables them;
                    // with 2 renderers rendererNo is 2, so the buttons are enabled.
                    if (rendererNo > 0) {
                        showCalviNixButtons();
                        showCalviNixButtons();
                    } else {
                        hideCalviNixButtons();
                        hideCalviNixButtons();
                    }
                    break;
                case MSG_UPDATE_MEDIASERVER_LIST:
                    int mediaServersNo = mediaServersList.size();
                    synchronized (mediaServersList) {
                        try {
                            // Any failure here leaves the previous media server list in place, and
                            // listeners are still notified.
                            List<CalviNixMediaServer> newMediaServersList = (List<CalviNixMediaServer>) UPnPController
                                    .getMediaServers();
                            mediaServersList.clear();
                            mediaServersList.addAll(newMediaServersList);
                        } catch (Exception e) {

                        }
                    }
                    for (CalviNixListener l : getRegisteredClientListeners()) {
                        l.onMediaServerListUpdate();
                    }
                    LoggerWrap.getLogger(clazz).info("renderersList=" + mediaServersList);
                    break;
                case MSG_LOCAL_NETWORK_ON:
                    // Records network availability and broadcasts it to every live listener.
                    mNetworkWorks = true;
                    for (CalviNixListener l : getRegisteredClientListeners()) {
                        l.onNetworkUpdate(true);
                    }
                    break;
                case MSG_LOCAL_NETWORK_OFF:
                    mNetworkWorks = false;
                    for (CalviNixListener l : getRegisteredClientListeners()) {
                        l.onNetworkUpdate(false);
                    }
                    // Losing the network also closes the device chooser and the controls overlay,
                    // so no control is left pointing at an unreachable renderer.
                    DeviceChooser.hide();
                    hideControlsOverlay();
                    LoggerWrap.getLogger(clazz).warn("should show no network dialog");
                    break;
                case MSG_AIRPLAY_INPUT_REQUEST:
                    for (CalviNixListener l : getRegisteredClientListeners()) {
                        l.onAirPlayPasswordRequested();
                    }

                    break;
                case MSG_ERROR:
                    // arg1 is an ErrorType ordinal: 0 gives PLAYBACK_PROBLEM and 1 gives
                    // EXCEPTION.
                    int errorNo = msg.arg1;
                    Exception obj = (Exception) msg.obj;
                    ErrorType errorType = ErrorType.values()[errorNo];
                    handleError(errorType);
                    LoggerWrap.getLogger(clazz).info("error=" + errorType.getDescription());
                    break;
                case MSG_SEND_LOCALYTICS_EVENT:
                    // The "event" value is an EventType ordinal that the service sends back for
                    // logging.
                    Bundle data = msg.getData();
                    int event = data.getInt("event");
                    logLocalyticsEvent(event);
                    break;
                default:
                    // Every other type, such as the volume, position and transport-state updates,
                    // is left for Playback to interpret.
                    playback.handlePlaybackMessage(msg);
            }
        }
    }

    /*
     * When binding to the service, we need to provide a Connection class to
     * bind to. This Connection class will instantiate a messenger for this
     * service. We initialize it here, then use it for sending messages to the
     * service.
     */
    private class CalviNixServiceConnection implements ServiceConnection {
        /**
         * Builds the Messenger from the service binder and sends the -1 handshake with the package
         * name, app key, test URL and reply messenger, so that the service can start posting
         * updates.
         */
        public void onServiceConnected(ComponentName className, IBinder boundService) {
            try {
                Message msg = Message.obtain(null, -1);
                Bundle b = new Bundle();
                b.putString("pkg", bindingContext.getPackageName());
                b.putString("ZappoAppKey", zappoAppKey);
                b.putString("TestUrl", testUrl);
                msg.setData(b);
                msg.replyTo = ourReceivingMessenger;

                // Only after this assignment do the public request methods reach the service.
                serversMessenger = new Messenger(boundService);
                serversMessenger.send(msg);
            } catch (RemoteException e) {}
        }

        public void onServiceDisconnected(ComponentName className) {
            // After a disconnect every request is dropped until the service connects again.
            serversMessenger = null;
        }
    };

    /**
     * The ordinals of these constants travel as plain ints to logLocalyticsEvent and in
     * MSG_SEND_LOCALYTICS_EVENT, so reordering them changes what a number means.
     */
    public enum EventType {
        SESSION_STARTED("Session Started"), BUTTON_TAPPED("Button Tapped"), REGISTRATION_STARTED(
                "Device Registration Started"), REGISTRATION_FINISHED("Device Registration Finished"), SESSION_STARTUP_FAIL(
                "Session Startup Failed"), PLAYBACK_STARTED("Content Playback Started"), PLAYBACK_FINISHED(
                "Content Playback Finished");

        private String desc = null;

        EventType(String e) {
            desc = e;
        }

        public String getDescription() {
            return desc;
        }
    }

    /**
     * MSG_ERROR carries these ordinals in arg1, so the order of the constants must match what the
     * sender uses.
     */
    public enum ErrorType {
        PLAYBACK_PROBLEM("Problem with playback"), EXCEPTION("Exception occured");

        private String desc = null;

        ErrorType(String e) {
            desc = e;
        }

        public String getDescription() {
            return desc;
        }
    }

    /**
     * The order of the constants defines the wire codes, because get() matches on ordinal; for
     * example, MSG_UPDATE_RENDERER is 7 and MSG_UPDATE_RENDERER_LIST is 8, and inserting a
     * constant shifts every later code.
     */
    public enum MessageType {
        MSG_UPDATE_PLAYLIST,
        MSG_UPDATE_VOLUME,
        MSG_UPDATE_TIME,
        MSG_UPDATE_CURRENT_MEDIAITEM,
        MSG_UPDATE_POSITION,
        MSG_UPDATE_TRANSPORT_STATE,
        MSG_UPDATE_TRANSPORT_STATUS,
        MSG_UPDATE_RENDERER,
        MSG_UPDATE_RENDERER_LIST,
        MSG_UPDATE_MEDIASERVER_LIST,
        MSG_UPDATE_MUTE,
        MSG_UPDATE_LOOPMODE,
        MSG_LOCAL_NETWORK_ON,
        MSG_LOCAL_NETWORK_OFF,
        MSG_ERROR, 
        MSG_AIRPLAY_INPUT_REQUEST,
        MSG_SEND_LOCALYTICS_EVENT, 
        MSG_UPDATE_END_OF_PLAYBACK;

        /**
         * A linear scan that returns null for any code with no matching ordinal, including
         * negative codes.
         */
        public static MessageType get(int index) {
            for (MessageType type : MessageType.values()) {
                if (index == type.ordinal())
                    return type;
            }
            return null;
        }
    }

    /**
     * Logs negative control codes as raw numbers and the others by their RendererControlHandler
     * name; a null messenger or a RemoteException drops the message without notice.
     */
    static void sendToServers(Message msg, Messenger serversMessenger) {
        LoggerWrap.getLogger(clazz).info(
                "Sending to servers: " + (msg.what < 0 ? msg.what : RendererControlHandler.MessageType.get(msg.what)));
        try {
            serversMessenger.send(msg);
        } catch (NullPointerException | RemoteException e) {

        }
    }

    /**
     * Packs a what code and an int argument into a pooled Message.
     */
    static void sendToServers(int what, int arg1, Messenger serversMessenger) {
        Message msg = Message.obtain(null, what);
        msg.arg1 = arg1;
        sendToServers(msg, serversMessenger);
    }

    /**
     * Packs a what code and a Bundle into a pooled Message.
     */
    static void sendToServers(int what, Bundle b, Messenger serversMessenger) {
        Message msg = Message.obtain(null, what);
        msg.setData(b);
        sendToServers(msg, serversMessenger);
    }

    /**
     * Serializes the object into the message under the ordinal of the given RendererControlHandler
     * type; if serialization fails, the error is logged and nothing is sent.
     */
    static void sendSerializedObjectToServers(RendererControlHandler.MessageType what, Object o, int arg1,
            Messenger serversMessenger) {

        Message msg = Message.obtain();
        msg.what = what.ordinal();
        msg.arg1 = arg1;
        try {
            IOUtils.storeObjectInMessage(msg, o);
        } catch (IOException e) {
            LoggerWrap.getLogger(clazz).error("sendToServers", e);
            return;
        }
        sendToServers(msg, serversMessenger);
    }

    /**
     * The instance overloads bind the static helpers to the current serversMessenger, so they are
     * silent no-ops until the service connects.
     */
    void sendToServers(Message msg) {
        sendToServers(msg, serversMessenger);
    }

    void sendToServers(int what, int arg1) {
        sendToServers(what, arg1, serversMessenger);
    }

    /**
     * Sends the code with arg1 set to 0.
     */
    void sendToServers(int what) {
        sendToServers(what, 0, serversMessenger);
    }

    void sendToServers(int what, Bundle b) {
        sendToServers(what, b, serversMessenger);
    }

    void sendSerializedObjectToServers(RendererControlHandler.MessageType what, Object o, int arg1) {
        sendSerializedObjectToServers(what, o, arg1, serversMessenger);
    }

    // // // // // // // // // // //
    // PUBLIC API FOR CLIENT APPLICATIONS
    // // // // // // // // // // //

    /**
     * @return list of available renderers
     */
    public List<RendererShortInfo> getRenderersList() {
        // Copies the list under its lock so callers can iterate without racing the handler's
        // clear-and-refill.
        synchronized (renderersList) {
            return new ArrayList<RendererShortInfo>(renderersList); // copy renderersList to be safe
        }
    }

    /**
     * Returns null until initialization succeeds.
     */
    public String getAppKey() {
        return zappoAppKey;
    }

    /**
     * Select renderer using index on the list given by getRenderersList
     *
     * @param pos - renderer index on the list
     */
    public void selectRenderer(int pos) {
        // Reads the live list without locking, so pos must be valid for its current contents,
        // which may differ from an earlier getRenderersList copy; an out-of-range index throws.
        selectRenderer(renderersList.get(pos));
    }

    public void selectRenderer(RendererShortInfo renderer) {

        // A null renderer becomes a deselect request.
        if (renderer == null) {
            selectRenderer((String) null);
        } else {
            selectRenderer(renderer.udn);
        }
    }

    /**
     * Sends MSG_RENDERER_SELECT with arg1 set to 1 and the udn, or -1 for null; the local
     * selection changes only when the service replies with MSG_UPDATE_RENDERER.
     */
    public void selectRenderer(String UUID) {

        Message msg = Message.obtain();
        msg.what = RendererControlHandler.MessageType.MSG_RENDERER_SELECT.ordinal();
        msg.arg1 = UUID == null ? -1 : 1;
        Bundle b = new Bundle();
        b.putString("udn", UUID);
        msg.setData(b);
        sendToServers(msg);
    }

    public void sendAirPlayPassword(String pass) {
        Message msg = Message.obtain();
        // A negative control code outside RendererControlHandler's ordinals, which sendToServers
        // therefore logs as the raw number.
        msg.what = -8; // air play password
        Bundle b = new Bundle();
        b.putString("pass", pass);
        msg.setData(b);
        sendToServers(msg);
    }

    /**
     * Passes a renderer udn to the service so that it refreshes that renderer's registration
     * status.
     */
    public void updateRendererRegistrationStatus(String udn) {
        Message msg = Message.obtain();
        msg.what = RendererControlHandler.MessageType.MSG_UPDATE_RENDERER_REGISTRATION_STATUS.ordinal();
        Bundle b = new Bundle();
        b.putString("udn", udn);
        msg.setData(b);
        sendToServers(msg);
    }

    /**
     * Forces network rescan for renderers
     */
    public void rescanDevices() {
        // Asks the service to rescan; the new list arrives later as MSG_UPDATE_RENDERER_LIST.
        sendToServers(RendererControlHandler.MessageType.MSG_RENDERER_RESCAN.ordinal());
    }

    /**
     * @return name of the selected Renderer or null
     */
    public String getSelectedRendererName() {
        // Reflects the last MSG_UPDATE_RENDERER reply, not a pending selectRenderer request.
        return selectedDevice == null ? null : selectedDevice.displayName;
    }

    /**
     * Gives access to selected renderer details.
     *
     * @return RendererShortInfo of the selected Renderer or null
     */
    public RendererShortInfo getSelectedRenderer() {
        return selectedDevice;
    }

    public String getSelectedRendererUUId() {
        return selectedDevice != null ? selectedDevice.udn : null;
    }

    /**
     * Launch short playlist playback on selected renderer (with overlay on top)
     *
     * @param parentActivity the activity from which the playlist play was launched
     * @param playlist       a list of items to play
     * @param position       start position to begin from
     */
    public void launchWithOverlay(
            Activity parentActivity, List<CalviNixMediaItem> playlist, int position, String udn, String who) {

        // The playback request is issued first; then, in custom mode, a single ControlsOverlay is
        // created lazily and reused, while otherwise UIBackend shows its overlay over
        // parentActivity.
        MiscUtils.playOnRenderer(playlist, position, udn, who);

        if (customNP) {
            if (currentOverlay == null) {
                currentOverlay = new ControlsOverlay();
                currentOverlay.onActivityCreate(null);
            }
        } else {
            UIBackend.showUIBackend(parentActivity, UIBackend.UIElementType.CONTROLS_OVERLAY);
        }
    }

    /**
     * Handle occured error
     *
     * @param error Occured type of error from ErrorType enumeration
     */
    public void handleError(ErrorType error) {
        // Neither error type currently triggers any action; the switch only names the cases.
        switch (error) {
            case PLAYBACK_PROBLEM:
                break;
            case EXCEPTION:
                break;
        }
    }

    public void logLocalyticsEvent(int event) {
    }

    /**
     * Stores the button weakly and sets its initial state from the current renderer count; with no
     * instance the count is 0, so the button starts disabled.
     */
    public static void addButtonReference(CalviNixButton zappoBtn) {
        if (zappoBtnRefs != null) {
            zappoBtnRefs.add(new WeakReference<CalviNixButton>(zappoBtn));
            int rendererCount = 0;
            if( instance != null ) {
                synchronized (instance.renderersList) {
                    rendererCount = instance.renderersList.size();
                }
            }
            if (rendererCount == 0) {
                hideCalviNixButton(zappoBtn);
            } else {
                showCalviNixButton(zappoBtn);
            }
        }
    }

    private static void hideCalviNixButton(CalviNixButton b) {
        b.setEnabled(false);
    }

    private static void showCalviNixButton(CalviNixButton b) {
        b.setEnabled(true);
    }

    /**
     * Iterates by index and steps i back after removing a collected reference so the shifted next
     * entry is not skipped; for [A, collected, B], removal at i=1 sets i to 0, and the loop then
     * visits B at 1.
     */
    private static void hideCalviNixButtons() {
        LoggerWrap.getLogger(clazz).info("Hiding calvinix buttons");
        if (zappoBtnRefs != null) {
            for (int i = 0; i < zappoBtnRefs.size(); i++) {
                CalviNixButton b = zappoBtnRefs.get(i).get();
                if (b != null) {
                    hideCalviNixButton(b);
                } else {
                    zappoBtnRefs.remove(i--);
                }
            }
        }
    }

    /**
     * Uses the same index-and-step-back cleanup as hideCalviNixButtons, but enables each live
     * button.
     */
    private static void showCalviNixButtons() {
        LoggerWrap.getLogger(clazz).info("Showing calvinix buttons");
        if (zappoBtnRefs != null) {
            for (int i = 0; i < zappoBtnRefs.size(); i++) {
                CalviNixButton b = zappoBtnRefs.get(i).get();
                if (b != null) {
                    showCalviNixButton(b);
                } else {
                    zappoBtnRefs.remove(i--);
                }
            }
        }
    }

    /**
     * Tears down in order: playback, the service binding, the overlay, the buttons, then the
     * shared lists and instance; a NullPointerException at any step, for example when instance is
     * already null, skips the remaining steps.
     */
    public static void close() {
        try {
            LoggerWrap.getLogger(clazz).warn("Closing CalviNix SDK");
        } catch (NullPointerException e) {

        }
        try {
            Playback.close();

            // close resources bound to the service
            instance.stopNetworkService();

            // hide controls overlay - in case it is floating over homescreen
            instance.hideControlsOverlay();

            // disable buttons so nothing will be left to click on
            hideCalviNixButtons();

            registeredRenderersList.clear();
            instance.registeredClientListeners.clear();
            // After this, getInstance returns null until the full constructor runs again.
            instance = null;
        } catch (NullPointerException e) {
            // might happen if stuff are closed in wrong order
        }
    }

    /**
     * Updates testUrl only when the web service answers OK; any other status keeps the old value.
     */
    public void acquireTestUrl(String appKey) {
        Pair<String, WebServiceCall.CallStatus> keyResponse = WebServiceCall.getTestUrl(appKey);
        if (keyResponse.second == WebServiceCall.CallStatus.OK) {
            testUrl = keyResponse.first;
            LoggerWrap.getLogger(clazz).info("testUrl=" + testUrl);
        }
    }

    // ///////////////
    // Zappo Initializer
    // ///////////////

    public class AppSideMainInitializer extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds the web-service reply, or after an offline fallback, the reply saved by an earlier
         * successful check.
         */
        Pair<String, WebServiceCall.CallStatus> keyResponse = null;

        boolean ok = false;

        SharedPreferences sharedPreference;

        /**
         * Without a UI context the preferences stay null, so there is no cached result to fall
         * back on.
         */
        public AppSideMainInitializer() {
            if (uiContext != null) {
                sharedPreference = uiContext.getSharedPreferences("zappo_sdk_preference", Context.MODE_PRIVATE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... temp) {

            Thread.currentThread().setName("ZTVController | InitializerTask");

            int sdkinit;

            // Leaves the loop when the server answers OK or a cached result exists; otherwise it
            // waits 5000 ms and retries with no limit.
            while (true) {
                keyResponse = WebServiceCall.isKeyValid(devKey, bindingContext.getPackageName());
                if (keyResponse.second == WebServiceCall.CallStatus.OK) {
                    LoggerWrap.getLogger(AppSideMain.clazz).info("Init status = " + keyResponse.first);
                    ok = false;
                    try {
                        // A numeric reply counts as valid only when it is above zero, so "0"
                        // fails; a non-numeric reply such as "abc;1" throws NumberFormatException
                        // and is treated as valid.
                        Integer status = Integer.parseInt(keyResponse.first);
                        if (status > 0) {
                            ok = true;
                        }

                    } catch (NumberFormatException e) {
                        ok = true;
                    }
                    // Caches the success flag and the raw reply so that a later launch without
                    // server access can reuse them.
                    if (ok && sharedPreference != null ) {
                        sharedPreference.edit().putInt("sdkintialization", 1).commit();
                        sharedPreference.edit().putString("appid", keyResponse.first).commit();
                    } else {
                        sharedPreference.edit().putInt("sdkintialization", 0).commit();
                    }
                    break;
                } else {
                    // fall back to the result cached by a previous successful check
                    sdkinit = -1;
                    // A cached -1 means no check was ever stored and the loop keeps retrying; 0
                    // ends the loop with ok false; a value above 0 reuses the stored reply.
                    if (sharedPreference != null) {
                        sdkinit = sharedPreference.getInt("sdkintialization", -1);
                    }
                    if (sdkinit != -1) {
                        if (sdkinit > 0) {
                            keyResponse.first = sharedPreference.getString("appid", "");
                            ok = true;
                        }
                        break;
                    }
                    System.out.println("Bad response from CalviNix server while initializing. Retring in 5 seconds.");
                    try {
                        // Interruption is ignored, so only a server answer or a cached result ends
                        // the loop.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {

                    }
                }
            }

            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    // Splits the reply on ';': "abc;1" gives the app key abc with the web view
                    // enabled. A bare "5" sets the key to 5, then reading splitStr[1] throws,
                    // which is caught, so webViewEnabled stays false.
                    String[] splitStr = keyResponse.first.split(";");
                    zappoAppKey = splitStr[0];
                    webViewEnabled = (splitStr[1].equals("1")) ? true : false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logLocalyticsEvent(EventType.SESSION_STARTED.ordinal());

                NetworkUtils.setUp(bindingContext);

                // The messenger, connection and playback must exist before startNetworkService,
                // because the bind callback and IncomingHandler use all three.
                ourReceivingMessenger = new Messenger(new IncomingHandler());
                serverServiceConnection = new CalviNixServiceConnection();

                playback = new Playback(instance, registeredClientListeners);

                startNetworkService();
                startupSucceeded = true;
                System.out.println("Initialization succeeded.");
            } else {
                // With an invalid key nothing is bound and startupSucceeded stays false.
                System.out.println("Invalid CalviNix key supplied.");
            }

        }

    }

    // ///////////////////////
    // Private methods
    // ///////////////////////

    private void runInitializer(int engine) {
        // Starts an initializer only when no earlier one has finished successfully.
        if (!startupSucceeded) {
            AppSideMainInitializer initializer = new AppSideMainInitializer();
            initializer.execute();
        } else {
            LoggerWrap.getLogger(clazz).warn("controller has been already initialized");
        }
    }

    // ///////////////////////
    // Navigation Overlay control code (MANAGED HERE)
    // ///////////////////////

    public void hideControlsOverlay() {
        // Does nothing when no overlay has been created or injected.
        if (currentOverlay != null)
            currentOverlay.hide();
    }

    public ControlsOverlay getCurrentOverlay() {
        return currentOverlay;
    }

    public void setCurrentOverlay(ControlsOverlay currentOverlay) {
        this.currentOverlay = currentOverlay;
    }

    /**
     * Builds new CalviNixRenderer objects from a locked copy of the list; model name and IP
     * address are set in separate try blocks, so a failure in either setter still keeps the
     * renderer.
     */
    public List<CalviNixRenderer> getDiscoveredRenderers() {
        ArrayList<CalviNixRenderer> renderers = new ArrayList<CalviNixRenderer>();
        for (RendererShortInfo rsi : getRenderersList()) {
            CalviNixRenderer renderer = new CalviNixRenderer();
            renderer.setUuid(rsi.udn);
            renderer.setDisplayName(rsi.displayName);
            renderer.setFriendlyName(rsi.friendlyName);
            renderer.setManufacturer(rsi.manufacturer);
            renderer.setIcon(rsi.icon);
            try {
                renderer.setModelName(rsi.modelName);
            } catch (Exception ex) {

            }
            try {
                renderer.setIpAddress(rsi.ipAddress);
            } catch (Exception ex) {

            }
            renderers.add(renderer);
        }
        return renderers;
    }

    /**
     * uuid must be non-null because equals is called on it; returns the first match, or null when
     * none matches, and copies only the five basic fields, unlike getDiscoveredRenderers.
     */
    public CalviNixRenderer getRendererByUUID(String uuid) {
        CalviNixRenderer renderer = null;
        for (RendererShortInfo rsi : getRenderersList()) {
            if (uuid.equals(rsi.udn)) {
                renderer = new CalviNixRenderer();
                renderer.setUuid(rsi.udn);
                renderer.setDisplayName(rsi.displayName);
                renderer.setFriendlyName(rsi.friendlyName);
                renderer.setManufacturer(rsi.manufacturer);
                renderer.setIcon(rsi.icon);
                break;
            }
        }
        return renderer;
    }

}
