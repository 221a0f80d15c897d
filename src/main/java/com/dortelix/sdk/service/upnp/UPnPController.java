/*
 * Drives UPnP media renderers and browses UPnP media servers through the jUPnP control point on
 * Android. Once the controller thread is started, run() brings up a UPnP service bound to the
 * Wi-Fi address, feeds the registry's devices to a BrowseRegistryListener and starts a search.
 * Devices handed to addRenderer and addMediaServer are kept in static maps keyed by UDN, and each
 * addition or removal is reported to the app through ServicesMain. Selecting a renderer stores its
 * triple and its AVTransport and RenderingControl services in static fields, which every playback,
 * volume, mute and polling action then targets, so run() and a selection must come before those
 * actions. Each action runs asynchronously and reports to a task object, and most failures go
 * through handleTaskFailure, which waits and relaunches the same action with one retry fewer until
 * the count reaches zero. Browse and search calls store their result in static fields and signal a
 * Handler with message 1 on success and 0 on failure.
 */
package com.dortelix.sdk.service.upnp;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.dortelix.compatibility.CopyOnWriteMap;
import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.CalviNixMediaServer;
import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.model.Renderer;
import com.dortelix.sdk.model.RendererShortInfo;
import com.dortelix.sdk.service.BrowseRegistryListener;
import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.ServicesMain;
import com.dortelix.sdk.service.airplay.AirPlayController;
import com.dortelix.sdk.service.chromecast.ChromeCastController;
import com.dortelix.sdk.service.proxy.ProxyListener;
import com.dortelix.sdk.service.upnp.tasks.ChangeVolumeTask;
import com.dortelix.sdk.service.upnp.tasks.MediaRendererTask;
import com.dortelix.sdk.service.upnp.tasks.MuteTask;
import com.dortelix.sdk.service.upnp.tasks.PauseTask;
import com.dortelix.sdk.service.upnp.tasks.PlaybackTask;
import com.dortelix.sdk.service.upnp.tasks.PollingTask;
import com.dortelix.sdk.service.upnp.tasks.SeekTask;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.MiscUtils;
import com.dortelix.sdk.utils.NetworkUtils;
import com.dortelix.sdk.utils.PortScanner;
import com.dortelix.sdk.utils.RendererUtils;
import com.dortelix.sdk.utils.Triple;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidNetworkAddressFactory;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.android.AndroidRouter;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.Registry;
import org.jupnp.support.avtransport.callback.GetMediaInfo;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.contentdirectory.callback.Search;
import org.teleal.cling.support.contentdirectory.callback.SearchCapabilities;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.SeekMode;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.callback.GetMute;
import org.jupnp.support.renderingcontrol.callback.GetVolume;
import org.jupnp.support.renderingcontrol.callback.SetMute;
import org.jupnp.support.renderingcontrol.callback.SetVolume;
import org.jupnp.transport.Router;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Used as a thread only for startup: start() runs run(), which creates the UPnP service. Most
 * state is static, so every action method can be called without an instance, and that state
 * outlives shutdown().
 */
public class UPnPController extends Thread {

    private static final String CONVERTED_IMAGE_FILE = "convertedIMG.jpeg";

    /**
     * Null until run() assigns it, and every action dereferences it, so run() must have finished
     * startup before any action is issued.
     */
    public static UpnpService upnpService;
    /**
     * The map key is the UDN passed to addRenderer; o2 is the jUPnP Device and o3 the Renderer
     * whose alias, capabilities, proxy flag and workaround flags the actions read.
     */
    public static CopyOnWriteMap<String, Triple<String, Device, Renderer>> renderers = new CopyOnWriteMap<String, Triple<String, Device, Renderer>>();
    /**
     * Same shape as renderers; callers reach it only through getMediaServers, which hands it out
     * for a fixed set of package names.
     */
    private static CopyOnWriteMap<String, Triple<String, Device, Renderer>> mediaServers = new CopyOnWriteMap<String, Triple<String, Device, Renderer>>();
    /**
     * Copied from the selected Renderer's isUseProxy flag; processUrl receives it when building
     * the URI, and stop() clears proxy connections when it is set.
     */
    private static boolean usesProxy = false;
    private static final Class<?> clazz = UPnPController.class;
    /**
     * Static, so the proxy given to the most recently constructed controller, or to the latest
     * setProxy call, is the one stop() clears.
     */
    private static ProxyListener proxy = null;
    /**
     * The selected renderer triple; setSelectedDeviceTriple compares it by reference, so passing
     * the same triple instance again changes nothing.
     */
    private static Triple<String, Device, Renderer> selectedDevice;
    /**
     * Found on the selected device when it is selected; every AVTransport action (URI, play,
     * pause, stop, seek, polling) and every RenderingControl action (volume, mute) is sent to
     * these.
     */
    private static Service avTransportService, renderingControl;
    private BrowseRegistryListener registryListener = new BrowseRegistryListener();
    private Context context;
    /**
     * Set from the InitWithMP4 workaround on each selection and cleared after the first init step
     * succeeds, so the init URI is sent once per selection.
     */
    private static boolean need2InitWithMP4 = false;

    /**
     * Stores the context for run() to obtain the Wi-Fi and connectivity services; the proxy goes
     * into the static field shared by all instances.
     */
    public UPnPController(Context context, ProxyListener proxy) {
        this.context = context;
        setProxy(proxy);
    }

    /**
     * Stops the UPnP stack if it was started, interrupts this thread and stops all port scanners.
     * upnpService keeps its reference afterwards, so actions called after shutdown still reach the
     * stopped service.
     */
    public void shutdown() {
    	if (upnpService != null) {
    		upnpService.shutdown();
    	}
    	interrupt();
    	PortScanner.stopAll();
    }

    public void setProxy(ProxyListener proxy) {
        UPnPController.proxy = proxy;
    }

    /**
     * Runs once on this thread: creates and starts the UPnP service, seeds the registry listener
     * and triggers the first search.
     */
    public void run() {
        try {
            // Gives this thread a Looper, so code that creates Handlers or needs a Looper on this
            // thread can run.
            Looper.prepare();

            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Start the UPnP service with a Wi-Fi switchable router
            upnpService = new UpnpServiceImpl(createConfiguration(wifiManager)) {

                protected Router createRouter(
                        ProtocolFactory protocolFactory, Registry registry) {

                    AndroidRouter router = createRouterAndoid(
                            this.getConfiguration(), protocolFactory,
                            wifiManager, connectivityManager);
                    // Only register for network connectivity broadcasts
                    // if we are not running on emulator
                    if (!ModelUtil.ANDROID_EMULATOR
                            && !isListeningForConnectivityChanges()) {
                        router.unregisterBroadcastReceiver();
                    }
                    return router;
                }
            };
            // Startup must complete before the registry is read below, as the registry belongs to
            // the started service.
            upnpService.startup();

            // Add all devices known at startup, then listen to the registry
            for (Device device : upnpService.getRegistry().getDevices()) {
                // A registry listener is told only about later additions, so devices already in
                // the registry are passed to deviceAdded by hand before the listener is attached.
                registryListener.deviceAdded(device);
            }
            upnpService.getRegistry().addListener(registryListener);

            performDeviceSearch();

        } catch (Exception ex) {
            // Any failure during startup terminates the whole process with status 1.
            System.err.println("Exception occured: " + ex);
            System.exit(1);
        }
    }

    /**
     * Starts an asynchronous search when the service exists, then always runs a port scan, even
     * when the service is null or the search threw.
     */
    public void performDeviceSearch() {
    	LoggerWrap.getLogger(clazz).info("performDeviceSearch");
        try {
            if (upnpService != null) {
                // search asynchronously for all devices
                upnpService.getControlPoint().search();
            }
        } catch (Exception e) {
        	LoggerWrap.getLogger(clazz).info("performDeviceSearchError " + e.toString());
        } finally {
        	try {
        		// Runs in finally so the scan happens whatever the search did; a
        		// NullPointerException from the scan is swallowed.
        		PortScanner.scanPorts();
        	} catch (NullPointerException e) {
        	}
        }
    }

    /**
     * Binds UPnP to the Wi-Fi address that the WifiManager reports, as Cling's configuration that
     * took the WifiManager did.
     */
    private AndroidUpnpServiceConfiguration createConfiguration(
            final WifiManager wifiManager) {
        return new AndroidUpnpServiceConfiguration() {
            @Override
            protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
                return new AndroidNetworkAddressFactory(streamListenPort, multicastResponsePort) {
                    @Override
                    protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                        // An interface counts as usable only if it is up and one of its addresses
                        // equals the current Wi-Fi address, which confines UPnP traffic to the
                        // Wi-Fi interface.
                        return iface.isUp() && Collections.list(iface.getInetAddresses()).contains(wifiAddress(wifiManager));
                    }

                    @Override
                    protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                        // Within a usable interface, only the Wi-Fi address itself is used; any
                        // other address on it is ignored.
                        return address.equals(wifiAddress(wifiManager));
                    }
                };
            }
        };
    }

    private static InetAddress wifiAddress(WifiManager wifiManager) {
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        try {
            // The shifts take bits 0–7, 8–15, 16–23 and 24–31 in turn, and the byte casts keep
            // only the low eight bits of each.
            return InetAddress.getByAddress(new byte[] { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) });
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * Builds the AndroidRouter from the service configuration, the protocol factory and this
     * controller's context.
     */
    private AndroidRouter createRouterAndoid(
            UpnpServiceConfiguration configuration,
            ProtocolFactory protocolFactory, WifiManager wifiManager,
            ConnectivityManager connectivityManager) {

        return new AndroidRouter(configuration,
                protocolFactory, context);
    }

    /**
     * Read by the router setup in run(); returning true keeps the router's connectivity broadcast
     * receiver registered.
     */
    protected boolean isListeningForConnectivityChanges() {
        return true;
    }

    /**
     * Selects the renderer whose device UDN equals udn. A null or unknown udn clears the
     * selection. Returns what setSelectedDeviceTriple returns.
     */
    private static boolean selectDevice(String udn) {
        boolean changed = false;
        if (udn == null) {
            changed = setSelectedDeviceTriple(null);
        } else {
            // Locks renderers for the scan so the loop sees the map as a whole while the match is
            // made.
            synchronized (renderers) {
                boolean found = false;
                for (Triple<String, Device, Renderer> device : renderers.values()) {
                    // Matches on the UDN inside the Device (o2), not on the map key.
                    if (udn.equals(device.o2.getIdentity().getUdn().getIdentifierString())) {
                    	// A UPnP match clears the AirPlayController and ChromeCastController
                    	// selections and marks UPnP as the active device type, so only one
                    	// renderer kind is selected at a time.
                    	AirPlayController.setSelectedDevice(null);
                    	ChromeCastController.setSelectedDevice(null);
                    	PlaybackController.setSelectedDeviceType(PlaybackController.DeviceType.UPNP);
                        changed = setSelectedDeviceTriple(device);
                        found = true;
                        break;
                    }
                }
                // An unknown UDN clears the selection just as a null one does.
                if (!found) {
                    changed = setSelectedDeviceTriple(null);
                }
            }
        }
        return changed;
    }

    /**
     * @return false if the selection was cleared, true otherwise
     */
    public static boolean setSelectedDeviceTriple(Triple<String, Device, Renderer> device) {
        // Stays true when the same non-null triple is passed again, since that case skips the
        // whole block.
        boolean changed = true;
        LoggerWrap.getLogger(clazz).info("Current device: " + device);
        // A null argument always goes through the block, so clearing is reapplied and the app is
        // notified even when nothing was selected.
        if (device == null || selectedDevice != device) {
            selectedDevice = device;
            // selectedDevice is assigned first, so the update sent to the app already reflects the
            // new choice.
            sendRendererUpdateToApp();
            ServiceType serviceTypeAVTransport = new UDAServiceType("AVTransport");
            ServiceType serviceTypeRenderingControl = new UDAServiceType("RenderingControl");
            if (device != null) {
            	PlaybackController.setAirPlayDevice(false);
                // The service lookups must precede the volume and mute queries below, which are
                // sent to these services.
                avTransportService = device.o2.findService(serviceTypeAVTransport);
                renderingControl = device.o2.findService(serviceTypeRenderingControl);
                usesProxy = device.o3.isUseProxy();
                // Reads the new renderer's volume and mute state right away, with
                // PlaybackController.RETRIES retries each, so the app's state matches the device.
                getVolume(PlaybackController.RETRIES);
                getMute(PlaybackController.RETRIES, null);

                // Re-read on every selection, so the init step of setAVTransportURI runs again
                // after a renderer is reselected.
                need2InitWithMP4 = device.o3.hasWorkaroundEnabled("InitWithMP4");
            } else {
            	// Clearing the selection also clears the playback state held by
            	// PlaybackController.
            	PlaybackController.clearStates();
            }
            changed = device != null;
        }
        return changed;
    }

    public static Triple<String, Device, Renderer> getSelectedDeviceTriple() {
        return selectedDevice;
    }

    /**
     * Returns an empty string when nothing is selected or the device lacks model details, since
     * any exception along the chain is swallowed.
     */
    private static String getCurrentDeviceModelName() {
        String name = "";
        try {
            name = selectedDevice.o2.getDetails().getModelDetails().getModelName();
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Returns an empty string when nothing is selected, so alias comparisons against it simply
     * fail.
     */
    public static String getCurrentDeviceAlias() {
		String name = "";
		try {
			name = selectedDevice.o3.getAlias();
		} catch (Exception e) {
		}
		return name;
	}

    /**
     * Loads the playlist item at position into the renderer. With the InitWithMP4 workaround it
     * first sends an init URI and continues in setAVTransportURI_cont only after that step
     * succeeds, or fails under Ignore500. Without a selection the task fails at once.
     */
    public static void setAVTransportURI(final int position, final int retry, final PlaybackTask task) {
        if (selectedDevice == null) {
            task.failed();
        } else if (need2InitWithMP4){
            final UpnpAction ua = UpnpAction.SetAVTransport;
            
            String initialReply101 = String.format("http://%1$s:%2$s/%3$s", NetworkUtils.getLocalIpAddress(), ProxyListener.proxyPort, "mp4init.mp4");
            
            // The init step sends empty metadata; only the real item's metadata is sent in the
            // continuation.
            final ActionCallback setAVTransportURIAction = new SetAVTransportURI(avTransportService, initialReply101, "") {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

                	// Under the Ignore500 workaround, read through RendererUtils, a failure is
                	// logged and handled as a success; otherwise it goes to the retry path.
                	if (!RendererUtils.hasWorkaroundEnabled("Ignore500")) {
                		fail(defaultMsg);
                	} else {
	                    try {
	                        // operation can be null, for example when no response arrived, so the
	                        // NullPointerException falls back to logging just the default message.
	                        LoggerWrap.getLogger(clazz).error("Reason full: " + operation.getResponseDetails() + " " + defaultMsg);
	                    } catch (NullPointerException e) {
	                        LoggerWrap.getLogger(clazz).error("Reason mini: " + defaultMsg);
	                    }
	                    succeed();
                	}
                }

                @Override
                public void success(ActionInvocation invocation) {
                    super.success(invocation);
                    succeed();
                }

                private void fail(String defaultMsg) {
                    // A retry calls setAVTransportURI again; need2InitWithMP4 is still true then,
                    // so the init step is repeated before the item.
                    handleTaskFailure(ua, retry, defaultMsg, position, task);
                }

                private void succeed() {
                	// The flag is cleared before the continuation, so later items of the same
                	// selection skip the init step.
                	need2InitWithMP4 = false;
                	setAVTransportURI_cont(position, retry, task);
                }
            };
            upnpService.getControlPoint().execute(setAVTransportURIAction);
        } else { // no dummy mp4 task, skip upnp action and run next continuation
        	// Without the workaround no init action is sent and the item URI goes out directly.
        	setAVTransportURI_cont(position, retry, task);
        }
    }
    
    /**
     * Builds the media item for position, sets it as the current item and sends its URI and
     * metadata with SetAVTransportURI; on success the task is told via doneSetAVTransport.
     */
    private static void setAVTransportURI_cont(final int position, final int retry, final PlaybackTask task) {
        final UpnpAction ua = UpnpAction.SetAVTransport;
        List<MediaItem> list = PlaybackController.getCurrentList();
        MediaItem m;
        // A null list or a position past its end sends an emergency stop item instead of failing.
        // For example, position 3 on a 3-item list takes this branch.
        if (list == null || position >= list.size()) {
            m = MiscUtils.createEmergencyStopItem();
            LoggerWrap.getLogger(clazz).warn("Emergency stop item");
        } else {
            m = new MediaItem(list.get(position));
        }
        LoggerWrap.getLogger(clazz).info("Action: " + ua + " " + m.getMediaType());
        // Images are converted before sending only for certain device aliases combined with
        // certain item sources; all other pairs send the image unchanged.
        if (m.getMediaType() == CalviNixMediaItem.MediaType.IMAGE) {
            if ((getCurrentDeviceAlias().equals("SonyTV")
                    || getCurrentDeviceAlias().equals("PhilipsTV") || getCurrentDeviceAlias().equals("LGDLNATV")) && m.itemSource.equalsIgnoreCase("FACEBOOK")) {
                m = PlaybackController.convertImage(m);
            } else if ((getCurrentDeviceAlias().equals("PanasonicTV") || getCurrentDeviceAlias().equals("LGDLNATV")) && m.itemSource.equalsIgnoreCase("PICASA")) {
                m = PlaybackController.convertImage(m);
            } else if (getCurrentDeviceAlias().equals("LGDLNATV") && m.itemSource.equalsIgnoreCase("FLICKR")) {
                m = PlaybackController.convertImage(m);

            }
        }
        // The URI depends on the proxy flag and the selected device, and is written into the item
        // before it becomes the current item.
        String uri = PlaybackController.processUrl(m, usesProxy, selectedDevice);
        m.setURI(uri);
        // The current item and position are set before the renderer answers, so polling and app
        // updates already refer to the new item.
        PlaybackController.setCurrentItem(m);
        PlaybackController.setCurrentPosition(position);
        String metadata;
        metadata = PlaybackController.getCurrentItem().getMetadata();
        // Metadata stored on the item takes precedence; it is generated only when none is stored.
        if (metadata == null) {
            metadata = PlaybackController.getCurrentItem().generateMetadata();
        }

        try {
            // The DontSendMetadata workaround sends the URI with null metadata. An exception here,
            // such as no selection, is printed and the metadata is kept.
            boolean isDontSendMetadataWorakround = getSelectedDeviceTriple().o3.hasWorkaroundEnabled("DontSendMetadata");
            if (isDontSendMetadataWorakround) {
                metadata = null;
                LoggerWrap.getLogger(clazz).info("setting metadata to null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoggerWrap.getLogger(clazz).info("SetAVTransport: " + uri + "; Metadata:\n" + metadata);
        // The app gets the new current item before the renderer has accepted it.
        PlaybackController.sendCurrentItemUpdate();
        final ActionCallback setAVTransportURIAction = new SetAVTransportURI(avTransportService, uri, metadata) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                LoggerWrap.getLogger(clazz).info("setAvTransportURI failed.. ");
                if (!RendererUtils.hasWorkaroundEnabled("Ignore500")) {
                	fail(defaultMsg);
                } else {
	                try {
	                    LoggerWrap.getLogger(clazz).error("Reason full: " + operation.getResponseDetails() + " " + defaultMsg);
	                } catch (NullPointerException e) {
	                    LoggerWrap.getLogger(clazz).error("Reason mini: " + defaultMsg);
	                }
	                succeed();
                }
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                LoggerWrap.getLogger(clazz).info("setAvTransportURI success.. ");
                succeed();
            }

            private void fail(String defaultMsg) {
                handleTaskFailure(ua, retry, defaultMsg, position, task);
            }

            private void succeed() {
                LoggerWrap.getLogger(clazz).info(ua + ": success!");
                // Only success, or a failure ignored under Ignore500, reaches the task; a final
                // failure calls task.failed() through handleTaskFailure.
                task.doneSetAVTransport();
            }
        };
        upnpService.getControlPoint().execute(setAVTransportURIAction);
    }

    /**
     * Sends Play to the selected renderer's AVTransport service and tells the task both donePlay
     * and donePause on success.
     */
    public static void play(final int retry, final MediaRendererTask task) {
        final UpnpAction ua = UpnpAction.Play;
        LoggerWrap.getLogger(clazz).info("Action: " + ua);
        // The second argument is the playback speed; "1" asks for normal speed.
        ActionCallback playAction = new Play(avTransportService, "1") {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                LoggerWrap.getLogger(clazz).info("play action failed");
                

                if (!RendererUtils.hasWorkaroundEnabled("Ignore500")) {
                	fail(defaultMsg);
                } else {
	                try {
	                    LoggerWrap.getLogger(clazz).error("Reason full: " + operation.getResponseDetails() + " " + defaultMsg);
	                } catch (NullPointerException e) {
	                    LoggerWrap.getLogger(clazz).error("Reason mini: " + defaultMsg);
	                }
	                succeed();
                }
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                LoggerWrap.getLogger(clazz).info("play action success");
                succeed();
            }

            private void fail(String defaultMsg) {
                // Play carries no argument to keep across a retry, so the value is 0.
                handleTaskFailure(ua, retry, defaultMsg, 0, task);
            }

            private void succeed() {
                LoggerWrap.getLogger(clazz).info(ua + ": success!");
                // donePause is called as well, so a task waiting on either step goes on after a
                // successful play.
                task.donePlay();
                task.donePause();
            }
        };
        upnpService.getControlPoint().execute(playAction);
    }

    /**
     * Sends Pause; the task gets donePause on success or on a failure ignored under Ignore500.
     */
    public static void pause(final int retry, final PauseTask task) {
        final UpnpAction ua = UpnpAction.Pause;
        LoggerWrap.getLogger(clazz).info("Action: " + ua);
        ActionCallback pauseAction = new Pause(avTransportService) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            	if (!RendererUtils.hasWorkaroundEnabled("Ignore500")) {
            		fail(defaultMsg);
            	} else {
	                try {
	                    LoggerWrap.getLogger(clazz).error("Reason full: " + operation.getResponseDetails() + " " + defaultMsg);
	                } catch (NullPointerException e) {
	                    LoggerWrap.getLogger(clazz).error("Reason mini: " + defaultMsg);
	                }
	                succeed();
            	}
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                succeed();
            }

            private void fail(String defaultMsg) {
                handleTaskFailure(ua, retry, defaultMsg, 0, task);
            }

            private void succeed() {
                LoggerWrap.getLogger(clazz).info(ua + ": success!");
                task.donePause();
            }
        };
        upnpService.getControlPoint().execute(pauseAction);
    }

    /**
     * Clears the renderer's transport URI by sending SetAVTransportURI with an empty URI and empty
     * metadata. It executes directly and has no retry.
     */
    public static void reset(final MediaRendererTask task) {
        final UpnpAction ua = UpnpAction.Reset;
        LoggerWrap.getLogger(clazz).info("Action: " + ua);
        ActionCallback resetAction = new SetAVTransportURI(avTransportService, "", "") {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // A failure is only logged: there is no retry and the task is not told.
                LoggerWrap.getLogger(clazz).info(ua + ": fail! Reason: " + defaultMsg);
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                LoggerWrap.getLogger(clazz).info(ua + ": success!");
                // task may be null here, unlike the other actions, which call their task without a
                // null check.
                if (task != null) {
                    task.doneReset();
                }
            }
        };
        upnpService.getControlPoint().execute(resetAction);
    }

    /**
     * Stops playback on the renderer, first clearing proxy connections when the renderer uses the
     * proxy or PlaybackController asked for it.
     */
    public static void stop(final int retry, final MediaRendererTask task) {
        final UpnpAction ua = UpnpAction.Stop;
        LoggerWrap.getLogger(clazz).info("Action: " + ua);
        // Proxy connections are dropped before Stop is sent, so the proxy stops serving the
        // current stream regardless of the action's outcome.
        if (usesProxy || PlaybackController.shouldClearProxyConn) {
            if (proxy != null) {
                proxy.clearAllConnections();
            }
            // The request flag is reset even when no proxy is set, so a request is honoured once.
            PlaybackController.shouldClearProxyConn = false;
        }
        ActionCallback stopAction = new Stop(avTransportService) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
              if (!RendererUtils.hasWorkaroundEnabled("Ignore500")) {
                  fail(defaultMsg);
              } else {
                  try {
                      LoggerWrap.getLogger(clazz).error("Reason full: " + operation.getResponseDetails() + " " + defaultMsg);
                  } catch (NullPointerException e) {
                      LoggerWrap.getLogger(clazz).error("Reason mini: " + defaultMsg);
                  }
                  succeed();
              }
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                succeed();
            }

            private void fail(String defaultMsg) {
                handleTaskFailure(ua, retry, defaultMsg, 0, task);
            }

            private void succeed() {
                LoggerWrap.getLogger(clazz).info(ua + ": success!");
                task.doneStop();
            }
        };
        // Unlike play, pause and reset, this goes through executeAction, which finishes the
        // current task if execute throws.
        executeAction(stopAction, ua);
    }

    /**
     * The StopTask entry point for UPnP renderers, named like the AirPlay and Chromecast ones.
     */
    public static void stopPlayback(final int retry, final MediaRendererTask task) {
        stop(retry, task);
    }

    /**
     * Marks end of playback in PlaybackController only; no UPnP action is sent to the renderer.
     */
    public static void softStop() {
        PlaybackController.setEndOfPlayBack();
    }

    /**
     * Seeks within the current track to a relative time; the task gets doneSeek whether or not the
     * renderer accepted it.
     */
    public static void seek(String time, final SeekTask task) {
        final UpnpAction ua = UpnpAction.Seek;
        LoggerWrap.getLogger(clazz).info("Action: " + ua);
        ActionCallback seekAction = new Seek(avTransportService,
                SeekMode.REL_TIME, time) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // A failed seek is not retried; it finishes the task like a success.
                finish();
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                LoggerWrap.getLogger(clazz).info(ua + ": success!");
                finish();
            }

            private void finish() {
                task.doneSeek();
            }
        };
        executeAction(seekAction, ua);
    }

    /**
     * newVolume is a percentage. When the renderer's capabilities hold MaxVolume, it is scaled to
     * that range before SetVolume is sent; otherwise it is sent unchanged.
     */
    public static void changeVolume(long newVolume, final int retry, final ChangeVolumeTask task) {
        final UpnpAction ua = UpnpAction.ChangeVolume;
        // The unscaled percentage is kept for retries, so a retried call scales from the original
        // value instead of scaling an already scaled one.
        final long requestedVolume = newVolume;
        LoggerWrap.getLogger(clazz).info("Action: " + ua);

        Triple<String, Device, Renderer> device  = getSelectedDeviceTriple();
        try {
        	String maxVolumeString = (String) device.o3.getCapabilities().get("MaxVolume");
        	if (maxVolumeString != null) {
        		int maxVolume = Integer.parseInt(maxVolumeString);
        		// Example: 50 percent with MaxVolume 40 gives 50 / 100 × 40 = 20; fractions are
        		// truncated, so 33 percent gives 13.
        		newVolume = (long) (newVolume/100.0f * maxVolume);

        		// Caps values above 100 percent at the device maximum.
        		if (newVolume > maxVolume)
        			newVolume = maxVolume;
        	}

        } catch (Exception e) {
        	// A missing selection, missing capabilities or a MaxVolume that is not a number lands
        	// here, and the volume is then sent unscaled.
        	e.printStackTrace();
        }
        // The VolumeZeroFail workaround sends 1 instead of 0, so volume 0 is never sent to such
        // renderers.
        if (device != null && newVolume == 0 && device.o3.hasWorkaroundEnabled("VolumeZeroFail"))
        	newVolume = 1;
        final long finalVolume = newVolume;
        
        ActionCallback changeVolumeAction = new SetVolume(renderingControl, newVolume) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // The retry passes requestedVolume, so the scaling and the zero workaround run
                // again on the retry.
                handleTaskFailure(ua, retry, defaultMsg, requestedVolume, task);
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                LoggerWrap.getLogger(clazz).info(ua + ": success!");
                task.doneChangedVolume();
            }
        };
        executeAction(changeVolumeAction, ua);
    }

    /**
     * Reads the renderer's volume, converts it to a percentage of MaxVolume when known and stores
     * it in PlaybackController. There is no task, so a final failure ends silently.
     */
    public static void getVolume(final int retry) {
        final UpnpAction ua = UpnpAction.GetVolume;
        LoggerWrap.getLogger(clazz).info("Action: " + ua);
        ActionCallback getVolumeAction = new GetVolume(renderingControl) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // With a null task, handleTaskFailure can only retry; once retries run out nothing
                // else happens for GetVolume.
                handleTaskFailure(ua, retry, defaultMsg, 0, null);
            }

            @Override
            public void received(ActionInvocation invocation, int currentVolume) {
            	try {
	            	Triple<String, Device, Renderer> device  = getSelectedDeviceTriple();
	            	String maxVolumeString = (String) device.o3.getCapabilities().get("MaxVolume");
	            	if (maxVolumeString != null) {
	            		int maxVolume = Integer.parseInt(maxVolumeString);
	            		// A reading above the device maximum is clamped first, so the percentage
	            		// never exceeds 100.
	            		if (currentVolume >= maxVolume)
	            			currentVolume = maxVolume;

	            		// Example: a reading of 20 with MaxVolume 40 gives 20 / 40 × 100 = 50
	            		// percent; a reading of 45 is clamped to 40 and gives 100.
	            		currentVolume = (int) (((double) currentVolume) / maxVolume * 100);
	            	}
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
                // Without MaxVolume, or when the conversion threw, the raw reading is stored as
                // the volume.
                PlaybackController.setCurrentVolume(currentVolume);
                LoggerWrap.getLogger(clazz).info("volume: " + currentVolume);
            }
        };
        executeAction(getVolumeAction, ua);
    }

    /**
     * Reads the mute state into PlaybackController and then calls the task's doneGetMute when a
     * task was given.
     */
    public static void getMute(final int retry, final MediaRendererTask task) {
        final UpnpAction ua = UpnpAction.GetMute;
        LoggerWrap.getLogger(clazz).info("Action: " + ua);
        ActionCallback getMuteAction = new GetMute(renderingControl) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                handleTaskFailure(ua, retry, defaultMsg, 0, task);
            }

            @Override
            public void received(ActionInvocation invocation, boolean mute) {
                PlaybackController.setCurrentMute(mute);
                // task may be null, as in the call from setSelectedDeviceTriple.
                if (task != null) {
                    task.doneGetMute();
                }
            }
        };
        executeAction(getMuteAction, ua);
    }

    /**
     * Sets mute on the renderer and, only after success, records the new state in
     * PlaybackController.
     */
    public static void mute(final boolean mute, final int retry, final MuteTask task) {
        final UpnpAction ua = UpnpAction.Mute;
        LoggerWrap.getLogger(clazz).info("Action: " + ua);
        ActionCallback muteAction = new SetMute(renderingControl, mute) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // The boolean travels through the retry as 1 or 0 and is turned back into a
                // boolean by launchUpnpAction.
                handleTaskFailure(ua, retry, defaultMsg, mute ? 1 : 0, task);
            }

            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                LoggerWrap.getLogger(clazz).info(ua + ": success!");
                // The local state changes only on success, so a failed call leaves the stored mute
                // state as it was.
                PlaybackController.setCurrentMute(mute);
                task.doneMute();
            }
        };
        executeAction(muteAction, ua);
    }

    /**
     * Polls the renderer's position: stores elapsed time and duration, updates the current item's
     * duration, URI and metadata, and flags end of playback when near the end. The task is always
     * told via donePositionInfo once a response arrives.
     */
    public static void getPositionInfo(final int retry, final PollingTask task) {
        final UpnpAction ua = UpnpAction.PositionInfo;
        ActionCallback getPositionInfoAction = new GetPositionInfo(avTransportService) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                handleTaskFailure(ua, retry, defaultMsg, 0, task);
            }

            @Override
            public void received(ActionInvocation invocation, PositionInfo info) {
                try {

                    // Elapsed time is stored first, so it is kept even when a later step throws.
                    PlaybackController
                            .setCurrentTime(info.getRelTime());

                    // The variable named currTrackDuration holds the track metadata string
                    // reported by the renderer, not a duration.
                    String currTrackDuration = info.getTrackMetaData();
                    MediaItem currentItem = PlaybackController.getCurrentItem();

                    // With no current item, a placeholder with an empty URI is created and given
                    // the reported metadata.
                    if (currentItem == null) {
                        currentItem = new MediaItem("");
                        
                        currentItem.setMetadata(currTrackDuration);
                    }
                    
                    int oldDuration = currentItem.getDuration();
                    
                    // The previous duration is read before this overwrite, so a change in duration
                    // can trigger an app update below.
                    currentItem.setDuration(MiscUtils.durationString2Seconds(info
                            .getTrackDuration()));
                    Triple<String, Device, Renderer> device = getSelectedDeviceTriple();
                    // The UseGetMediaInfoMetadata workaround skips the URI and metadata update
                    // here; getMediaInfo updates both regardless of this flag.
                    if (device == null
                            || !device.o3
                                    .hasWorkaroundEnabled("UseGetMediaInfoMetadata")) {
                        String currTrackURI = info.getTrackURI();
                        if (currTrackURI != null) {
                            currTrackURI = currTrackURI
                                    .replaceFirst(
                                            String.format(
                                                    "http://%1$s:\\d*/",
                                                    NetworkUtils
                                                            .getLocalIpAddress()),
                                            "/");

                            currTrackURI = URLDecoder.decode(currTrackURI);

                            currentItem.setURI(currTrackURI);

                        }

                        String oldMetadata = currentItem.getMetadata();

                        // The app is updated when the reported metadata differs from the stored
                        // metadata or when the duration changed.
                        if (((currTrackDuration != null && (oldMetadata == null
                                || oldMetadata != null && !oldMetadata
                                        .equals(currTrackDuration))) || (oldDuration != currentItem.getDuration()))) {

                            currentItem.setMetadata(currTrackDuration);
                            PlaybackController.sendCurrentItemUpdate();
                        }
                    }
                    PlaybackController.setCurrentItem(currentItem);

                    // Both values are also stored in PlaybackController's static fields, where
                    // getTransportInfo resets them to -1 at end of playback.
                    PlaybackController.duration = info
                            .getTrackDurationSeconds();
                    PlaybackController.elapsedTime = info
                            .getTrackElapsedSeconds();

                    long duration = info.getTrackDurationSeconds();
                    long currentTime = info.getTrackElapsedSeconds();

                    // Example: duration 300 and elapsed 298 sets the flag because 298 ≥ 300 − 2. A
                    // zero duration or zero elapsed time never sets it.
                    if (duration > 0 && currentTime > 0 && currentTime >= duration - 2) {
                        PlaybackController.isEndOfPlaybackReached = true;
                    }
                    
                } catch (NullPointerException e) {
                    LoggerWrap.getLogger(clazz).info("^! NPE in pi: " + e.getMessage());
                }
                // Sits outside the try, so the task goes on even after a NullPointerException in
                // parsing.
                task.donePositionInfo();
            }
        };
        executeAction(getPositionInfoAction, ua);
    }

    /**
     * Polls the transport state and status; a STOPPED state after the end flag was set completes
     * playback of the item.
     */
    public static void getTransportInfo(final int retry, final PollingTask task) {
        final UpnpAction ua = UpnpAction.TransportInfo;
        ActionCallback getTransportInfoAction = new GetTransportInfo(avTransportService) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                handleTaskFailure(ua, retry, defaultMsg, 0, task);
            }

            @Override
            public void received(ActionInvocation invocation, TransportInfo info) {
                try {
                    // Both conditions are needed: the end flag is set by getPositionInfo near the
                    // track's end, and STOPPED confirms that the renderer finished.
                    if (info.getCurrentTransportState() != null && info.getCurrentTransportState() == TransportState.STOPPED
                    		&& PlaybackController.isEndOfPlaybackReached) {
                        PlaybackController.setEndOfPlayBack();
                        PlaybackController.duration = -1;
                        PlaybackController.elapsedTime = -1;
                        // The flag is reset, so the same end is reported once.
                        PlaybackController.isEndOfPlaybackReached = false;
                    }
                    android.util.Log.d("", "getTransportInfo setting transportstaate");
                    // Status and state are stored on every poll, whether or not the end was
                    // reached.
                    PlaybackController.setTransportStatus(info
                            .getCurrentTransportStatus());
                    PlaybackController.setTransportState(info
                            .getCurrentTransportState());
                } catch (NullPointerException e) {
                    LoggerWrap.getLogger(clazz).info("^! NPE in ti: " + e.getMessage());
                }
                // Called after the try, so the task continues even when the response lacked
                // fields.
                task.doneTransportInfo();
            }
        };
        executeAction(getTransportInfoAction, ua);
    }

    /**
     * Polls media info and refreshes the current item's URI and metadata from it, creating a
     * placeholder item when none exists.
     */
    public static void getMediaInfo(final int retry, final PollingTask task) {
        final UpnpAction ua = UpnpAction.MediaInfo;
        ActionCallback getMediaInfoAction = new GetMediaInfo(avTransportService) {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                handleTaskFailure(ua, retry, defaultMsg, 0, task);
            }

            @Override
            public void received(ActionInvocation invocation, MediaInfo mi) {
            	try {
	                // mediainfo seems to provide currentURI encoded in UTF-8
	                String metaData = mi.getCurrentURIMetaData();

	                MediaItem currentMediaItem = PlaybackController.getCurrentItem();
	                if (currentMediaItem == null) {
	                	currentMediaItem = new MediaItem("");
	                	currentMediaItem.setMetadata(metaData);
	                }
	                
	                String currentUrl = mi.getCurrentURI();
	                // A non-empty URI already on the current item takes precedence over the one
	                // the renderer reports.
	                if (currentMediaItem.getURI() != null && !currentMediaItem.getURI().equals("")) {
	                	currentUrl = currentMediaItem.getURI();
	                }
	                android.util.Log.d("", "current url = " + currentUrl);

	                if (currentUrl != null) {
	                    // Strips the local server prefix as in getPositionInfo, then decodes the
	                    // remainder as UTF-8; an encoding failure leaves the item's URI unchanged.
	                    currentUrl = currentUrl.replaceFirst(
	                            String.format("http://%1$s:\\d*/", NetworkUtils.getLocalIpAddress()), "/");
	                    try {
	                        currentMediaItem.setURI(URLDecoder.decode(new String(currentUrl.getBytes(), "UTF-8"), "UTF-8"));
	                        android.util.Log.d("", "current url = " + currentMediaItem.getURI());
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	                
	                
	                String oldMetadata = currentMediaItem.getMetadata();
	                
	                // The app is updated only when the reported metadata is non-null and differs
	                // from the stored metadata.
	                if (metaData != null && (oldMetadata == null || oldMetadata != null && !oldMetadata.equals(metaData))) {
	                	currentMediaItem.setMetadata(metaData);
	                	PlaybackController.sendCurrentItemUpdate();
	                }
	                
	                PlaybackController.setCurrentItem(currentMediaItem);
            	} catch (NullPointerException e) {
            		LoggerWrap.getLogger(clazz).info("^! NPE in mi: " + e.getMessage());
            	}
            	// Called after the try, so the poll finishes even when the response lacked fields.
            	task.doneMediaInfo();
            }
        };
        executeAction(getMediaInfoAction, ua);
    }

    /**
     * Asks a media server for its sort capabilities and stores the chosen criterion with the
     * server's position in sortCriteria. The Handler always gets message 0, whether the query
     * worked or not, so the result must be read from sortCriteria.
     */
    public static void getSortCapabilities(Device _device, int serverPositionInList, final Handler h) {
        final UpnpAction ua = UpnpAction.GetSortCapabilities;
        ServiceType serviceType = new UDAServiceType("ContentDirectory");
        final int serverPosition = serverPositionInList;
        final Service service = _device.findService(serviceType);
        // Holds a bare "+" until the response arrives, so a read of sortCriteria before message 0
        // sees that value.
        sortCriteria = new Pair<String, Integer>("+", serverPosition);
        ActionCallback actionCallback = new ActionCallback(new ActionInvocation(service.getAction("GetSortCapabilities"))) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // Any failure falls back to sorting by title in ascending order.
                String defaultOrder = "+dc:title";
                sortCriteria = new Pair<String, Integer>(defaultOrder, serverPosition);
                LoggerWrap.getLogger(clazz).info("Sort action fail, using: "
                        + defaultOrder);
                h.sendEmptyMessage(0);
            }

            @SuppressWarnings("rawtypes")
            @Override
            public void success(ActionInvocation invocation) {
                try {

                    ActionArgumentValue value = invocation.getOutput("SortCaps");
                    String sortCriterias = value.getValue().toString();

                    String defaultOrder = "+dc:title";

                    // Title is preferred whenever the server lists it, wherever it appears in the
                    // list.
                    if (sortCriterias.contains("dc:title")) {
                        sortCriteria = new Pair<String, Integer>(defaultOrder, serverPosition);
                        LoggerWrap.getLogger(clazz).info(
                                "Sort criteria dc:title present");
                        h.sendEmptyMessage(0);
                    } else {
                        // Otherwise the first listed property is used ascending:
                        // "upnp:class,dc:date" gives "+upnp:class", and an empty list gives "+".
                        String[] splitCaps = sortCriterias.split(",");

                        LoggerWrap.getLogger(clazz).info(
                                "Sort criteria avalible:" + sortCriterias);

                        String sc = splitCaps[0];
                        LoggerWrap.getLogger(clazz).info(
                                "Sort criteria selected:" + sc);
                        sortCriteria = new Pair<String, Integer>(
                                "+" + sc, serverPosition);

                        h.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // A missing SortCaps output or an unreadable value also falls back to
                    // "+dc:title".
                    String defaultOrder = "+dc:title";

                    sortCriteria = new Pair<String, Integer>(defaultOrder, serverPosition);

                    LoggerWrap.getLogger(clazz).warn(
                            "Sort exception, using: " + defaultOrder
                                    + ", exception: " + e.getMessage());
                    h.sendEmptyMessage(0);
                }
            }
        };
        executeAction(actionCallback, ua);
    }

    /**
     * Browses the direct children of folderId from startIndex with the given page size, sorted by
     * title. The result goes into serverResponse and message 1 is sent; a failure stores the error
     * and sends 0.
     */
    public static void browseServer(String folderId, Device _device, long startIndex, Long pageSize, final Handler h) {
        ServiceType serviceType = new UDAServiceType("ContentDirectory");
        Service service = _device.findService(serviceType);
        final UpnpAction ua = UpnpAction.BrowseServer;
        String filter = "*";

        // The sort order is fixed to title here; sortCriteria is not consulted.
        ActionCallback _browse = new Browse(service, folderId,
                BrowseFlag.DIRECT_CHILDREN, filter, startIndex, pageSize, new SortCriterion("+dc:title")) {
            @Override
            public void received(ActionInvocation actionInvocation,
                                 DIDLContent didl) {
                // The pair holds the DIDL content and the server's TotalMatches count, which lets
                // callers page through a folder; the result is overwritten by the next browse or
                // search.
                serverResponse = new Pair<DIDLContent, Integer>(didl, Integer.parseInt(actionInvocation.getOutput("TotalMatches").toString()));
                h.sendEmptyMessage(1);
            }

            public void failure(ActionInvocation invocation,
                                UpnpResponse operation, String defaultMsg) {
                // The error text is kept in the static errorMessage, so a caller receiving message
                // 0 can read it through getErrorMessage.
                setErrorMessage(defaultMsg);
                LoggerWrap.getLogger(clazz).info("fail " + ua);
                h.sendEmptyMessage(0);
            }

            @Override
            public void updateStatus(Status status) {
            }
        };
        executeAction(_browse, ua);
    }

    /**
     * Shared by browse and search failures; it holds the most recent failure's message.
     */
    private static String errorMessage;

    public static void setErrorMessage(String errorMessage) {
        UPnPController.errorMessage = errorMessage;
    }

    public static String getErrorMessage() {
        return  errorMessage;
    }


    /**
     * Same as the other browseServer, with a fixed page size of 25 items starting at offset.
     */
    public static void browseServer(String folderId, Device _device, long offset, final Handler h) {

        ServiceType serviceType = new UDAServiceType("ContentDirectory");
        Service service = _device.findService(serviceType);
        final UpnpAction ua = UpnpAction.BrowseServer;
        String filter = "*";
        long pageSize = 25;

        ActionCallback _browse = new Browse(service, folderId,
                BrowseFlag.DIRECT_CHILDREN, filter, offset, pageSize, new SortCriterion("+dc:title")) {
            @Override
            public void received(ActionInvocation actionInvocation,
                                 DIDLContent didl) {
                serverResponse = new Pair<DIDLContent, Integer>(didl, Integer.parseInt(actionInvocation.getOutput("TotalMatches").toString()));
                h.sendEmptyMessage(1);
            }

            public void failure(ActionInvocation invocation,
                                UpnpResponse operation, String defaultMsg) {
                setErrorMessage(defaultMsg);
                LoggerWrap.getLogger(clazz).info("fail " + ua);
                h.sendEmptyMessage(0);
            }

            @Override
            public void updateStatus(Status status) {
            }
        };
        executeAction(_browse, ua);
    }
    

    /**
     * Written by browse and search callbacks; a caller must read it on message 1 before another
     * browse or search replaces it.
     */
    public static Pair<DIDLContent, Integer> serverResponse;
    /**
     * Written only by getSortCapabilities; the second element is the server position that was
     * passed in.
     */
    public static Pair<String, Integer> sortCriteria;


    /**
     * Runs a ContentDirectory search under folderId. A null filterSet means "*", all properties,
     * and results arrive in serverResponse with message 1, or message 0 on failure.
     */
    public static void searchServer(String folderId, String searchCriteria,
                                    String filterSet, Device _device,
                                    long startIndex, final Handler h) {
        ServiceType serviceType = new UDAServiceType("ContentDirectory");

        Service service = _device.findService(serviceType);
        final UpnpAction ua = UpnpAction.BrowseServer;
        String filter = "*";
        if (filterSet != null) {
            filter = filterSet;
        }

        // Passes null for the maximum result count and sorts by title ascending.
        ActionCallback _search = new Search(service, folderId, searchCriteria, filter, startIndex, null, new SortCriterion("+dc:title")) {
            @Override
            public void received(ActionInvocation actionInvocation,
                                 DIDLContent didl) {
            	Log.v("UPnPController", "ActionCallback received");
                serverResponse = new Pair<DIDLContent, Integer>(didl, Integer.parseInt(actionInvocation.getOutput("TotalMatches").toString()));
                h.sendEmptyMessage(1);
            }

            @Override
            public void updateStatus(Status status) {
            }

            public void failure(ActionInvocation invocation,
                                UpnpResponse operation, String defaultMsg) {
                setErrorMessage(defaultMsg);
                LoggerWrap.getLogger(clazz).info("fail " + ua);
                h.sendEmptyMessage(0);
            }
        };
        executeAction(_search, ua);
    }

    /**
     * Filled by the callback from getSearchCallback with the res URLs of the last successful
     * search.
     */
    private static String[] urls;
    private static String TAG = "SearchInvocation";

    /**
     * Builds a callback that reads the Result output of a search, collects every res URL from it
     * into urls, and on failure only logs.
     */
    public static ActionCallback getSearchCallback(ActionInvocation SearchInvocation) {
        return new ActionCallback(SearchInvocation) {
            @Override
            public void success(ActionInvocation invocation) {
                ActionArgumentValue result = invocation.getOutput("Result");
                ArrayList<String> resultUrls = readOutput(result.toString());
                // The array replaces the previous one as a whole, so readers see either the old or
                // the new result.
                urls = resultUrls.toArray(new String[resultUrls.size()]);
                Log.d(TAG, resultUrls.size() + " URLs found");
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.d(TAG, "failure on execute");
            }
        };
    }

    /**
     * Collects the text of every res element in DIDL XML, in document order. On any parse error it
     * returns the URLs gathered so far, an empty list when parsing failed at once.
     */
    public static ArrayList<String> readOutput(String xml) {
        ArrayList<String> urls = new ArrayList<String>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations so no external entities are resolved
            try {
                // Turns DOCTYPE declarations into a parse error where the parser supports this
                // feature; when it does not, parsing goes on without it.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception e) {
                // feature not supported by this parser
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xml));
            Document doc = db.parse(is);
            // Matches res elements anywhere in the document, whatever their parent item or
            // container.
            NodeList res = doc.getElementsByTagName("res");
            Log.d(TAG, "Found " + res.getLength() + " matches");
            for (int i=0; i<res.getLength(); i++) {
                Node node = res.item(i);
                String url = node.getTextContent();
                urls.add(url);
                Log.d(TAG, "URL found: " + url);
            }
        } catch (Exception e) {
            Log.d(TAG, "Error parsing XML");
        }
        return urls;
    }

    /**
     * Queries a media server's search capabilities, stores the reported property names and sends
     * message 1 when searching is available, otherwise 0.
     */
    public static void searchCapabilitiesServer(Device _device, final Handler h) {
        ServiceType serviceType = new UDAServiceType("ContentDirectory");

        Service service = _device.findService(serviceType);
        final UpnpAction ua = UpnpAction.BrowseServer;
        ActionCallback _searchCapabilities = new SearchCapabilities(service, _device.getDetails().getFriendlyName(), new SearchCapabilities.SearchCapabilityLoader() {
            @Override
            public void onSearchCapability(boolean searchAvailable, List<String> propertyList) {
                // The properties are stored before the message, so a handler reacting to it can
                // read them.
                setSearchCapabilityProperties(propertyList);

                if (searchAvailable) {
                    h.sendEmptyMessage(1);
                } else {
                    h.sendEmptyMessage(0);
                }
            }
        });

        executeAction(_searchCapabilities, ua);
    }

    /**
     * Created on the first set call; getSearchCapabilityProperties returns null until then.
     */
    private static List<String> propertyNames;

    public static void setSearchCapabilityProperties(List<String> props) {
        if (propertyNames == null) {
            propertyNames = new ArrayList<String>();
        }

        // A null or empty list leaves the previous properties in place instead of clearing them.
        if (props != null && props.size() > 0) {
            propertyNames.clear();
            propertyNames.addAll(props);
        }
    }

    public static List<String> getSearchCapabilityProperties() {
        return propertyNames;
    }


    /**
     * Executes a callback on the control point. When the callback is null or execute throws, it
     * finishes PlaybackController's current task so the task manager does not wait for a reply
     * that will never come.
     */
    private static void executeAction(ActionCallback action, UpnpAction ua) {
        // The polling actions are created with logging off, so frequent polls don't write a log
        // line each time.
        if (ua.shouldLog())
            LoggerWrap.getLogger(clazz).info("Action: " + ua);
        if (action != null) {
            try {
                upnpService.getControlPoint().execute(action);
            } catch (Exception e) {
                LoggerWrap.getLogger(clazz).info("Task execution failed: " + ua);
                PlaybackController.taskManager.getCurrentTask().finish();
            }
        } else {
            LoggerWrap.getLogger(clazz).info("Task is null: " + ua);
            PlaybackController.taskManager.getCurrentTask().finish();
        }
    }

    /**
     * Hands out the shared server map only when the UI context's package name is one of a fixed
     * list; for any other package, or on an exception, it returns a new empty map, and changes
     * made to that map are not kept.
     */
    public static CopyOnWriteMap<String, Triple<String, Device, Renderer>> getMediaServers() {
    	try {
			if (AppSideMain.getInstance().uiContext.getPackageName().equals("tv.zappo.mediacenter.chromecast")) {	
				return mediaServers;
			} else if (AppSideMain.getInstance().uiContext.getPackageName().equals("tv.zappo.mediacenter.wdtv")) {
				return mediaServers;
			} else if (AppSideMain.getInstance().uiContext.getPackageName().equals("tv.zappo.mediacenter.xbox")) {
				return mediaServers;
			}  else if (AppSideMain.getInstance().uiContext.getPackageName().equals("tv.zappo.mediacenter.philips")) {
	    		return mediaServers;
        	} else if (AppSideMain.getInstance().uiContext.getPackageName().equals("tv.zappo.mediacenter.panasonic")) {
				return mediaServers;
			} else if (AppSideMain.getInstance().uiContext.getPackageName().equals("tv.zappo.mediacenter.lg")) {
				return mediaServers;
			} else if (AppSideMain.getInstance().uiContext.getPackageName().equals("tv.zappo.mediacenter.sony")) {
				return mediaServers;
			} else if (AppSideMain.getInstance().uiContext.getPackageName().equals("tv.zappo.mediacenter")) {
				return mediaServers;
			} else if (AppSideMain.getInstance().uiContext.getPackageName().equals("tv.zappo.mediacenter.samsung")) {
				return mediaServers;
			} else if (AppSideMain.getInstance().uiContext.getPackageName().equals("tv.zappo.mediaplayer")) {
				return mediaServers;
			} else if (AppSideMain.getInstance().uiContext.getPackageName().equals("be.proximus.swipebox")) {
				return mediaServers;
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return new CopyOnWriteMap<String, Triple<String,Device,Renderer>>();
    }

    public static CopyOnWriteMap<String, Triple<String, Device, Renderer>> getRenderers() {
        return renderers;
    }

    /**
     * Clears the selection first, which sends the renderer update and clears playback state, then
     * empties both maps and the registry and sends full list updates (type 0) for renderers and
     * servers.
     */
    public static void forgetAll() {
        setSelectedDeviceTriple(null);
        PlaybackController.setCurrentItem(null);
        PlaybackController.sendCurrentItemUpdate();
        mediaServers.clear();
        renderers.clear();
        if (upnpService != null) {
	        upnpService.getRegistry().removeAllLocalDevices();
	        upnpService.getRegistry().removeAllRemoteDevices();
        }
        sendRendererListUpdateToApp(0);
        sendMediaServerListUpdateToApp(0);
    }

    /**
     * Adds a server unless its UDN is already present, then sends the whole server list with
     * modification type 1; a duplicate UDN sends nothing.
     */
    public static void addMediaServer(String udn, Triple<String, Device, Renderer> mediaServerDevice) {
        if (!mediaServers.containsKey(udn)) {
            mediaServers.put(udn, mediaServerDevice);
            ArrayList<CalviNixMediaServer> mediaServerList = new ArrayList<CalviNixMediaServer>(mediaServers.size());
            synchronized (mediaServerList) {
                for (Triple<String, Device, Renderer> r : mediaServers.values()) {
                    CalviNixMediaServer calviNixMediaServer = new CalviNixMediaServer(r.o2, r.o1, null);
                    mediaServerList.add(calviNixMediaServer);
                }
            }
            ServicesMain.sendSerializedObjectToApp(AppSideMain.MessageType.MSG_UPDATE_MEDIASERVER_LIST, mediaServerList, 1);
        }
    }

    /**
     * Adds a renderer unless its UDN is already present and sends the combined renderer list with
     * modification type 1.
     */
    public static void addRenderer(String udn, Triple<String, Device, Renderer> rendererDevice) {
        if (!renderers.containsKey(udn)) {
            renderers.put(udn, rendererDevice);
            sendRendererListUpdateToApp(1);
        }
    }

    /**
     * Removes the server and sends the remaining list with modification type −1; an unknown UDN
     * sends nothing.
     */
    public static void removeMediaServer(String udn) {
        if (mediaServers.containsKey(udn)) {
            mediaServers.remove(udn);
            ServicesMain.sendSerializedObjectToApp(AppSideMain.MessageType.MSG_UPDATE_MEDIASERVER_LIST, mediaServerList(), -1);
        }
    }

    /**
     * Removes the renderer and sends the combined list with modification type −1; the selection is
     * not cleared here, even if it was this renderer.
     */
    public static void removeRenderer(String udn) {
        if (renderers.containsKey(udn)) {
            renderers.remove(udn);
            sendRendererListUpdateToApp(-1);
        }
    }

    /**
     * Sends the selected renderer, the current item and the full renderer list (type 0).
     */
    public static void sendAllUpdateMessages() {
        sendRendererUpdateToApp();
        PlaybackController.sendCurrentItemUpdate();
        sendRendererListUpdateToApp(0);
    }

    /**
     * Reports the selected renderer of whichever kind is set: UPnP first, then AirPlayController,
     * then ChromeCastController. When none is selected, null is sent with type −1.
     */
    public static void sendRendererUpdateToApp() {
    	
    	RendererShortInfo r = RendererShortInfo.fromDeviceTriple(getSelectedDeviceTriple());
    	
    	if (r == null)
    		r = RendererShortInfo.fromAirPlayDevice(AirPlayController.getSelectedDevice());
    	if (r == null)
    		r = RendererShortInfo.fromChromeCastDevice(ChromeCastController.getSelectedDevice());
        ServicesMain.sendSerializedObjectToApp(AppSideMain.MessageType.MSG_UPDATE_RENDERER, r,
        		(r == null) ? -1 : 1);
    }

    /**
     * modificationType follows the convention used in this class: 1 after an addition, −1 after a
     * removal, 0 for a full refresh.
     */
    public static void sendRendererListUpdateToApp(int modificationType) {
        ServicesMain.sendSerializedObjectToApp(AppSideMain.MessageType.MSG_UPDATE_RENDERER_LIST,
                RendererShortInfo.fromDeviceList(renderers, AirPlayController.getDeviceList(), ChromeCastController.getDeviceList()), modificationType);
    }
    
    public static void sendMediaServerListUpdateToApp(int modificationType) {
    	ServicesMain.sendSerializedObjectToApp(AppSideMain.MessageType.MSG_UPDATE_MEDIASERVER_LIST,
                mediaServerList(), modificationType);
    }

    /**
     * Builds one CalviNixMediaServer per map entry from its Device (o2) and its o1 string.
     */
    private static ArrayList<CalviNixMediaServer> mediaServerList() {
        ArrayList<CalviNixMediaServer> list = new ArrayList<CalviNixMediaServer>(mediaServers.size());
        for (Triple<String, Device, Renderer> r : mediaServers.values()) {
            list.add(new CalviNixMediaServer(r.o2, r.o1, null));
        }
        return list;
    }
    
    /**
     * Passes the same id to all three renderer kinds after clearing playback state, then sends
     * every update. A UPnP match also clears the other two selections inside selectDevice, before
     * they are set here.
     */
    public static void selectDeviceById(String deviceId) {
        PlaybackController.clearStates();
    	selectDevice(deviceId); // UPnP
        AirPlayController.setSelectedDevice(deviceId);
        ChromeCastController.setSelectedDevice(deviceId);

        sendAllUpdateMessages(); // Device, current item and renderer list
        PlaybackController.sendAllUpdateMessages();
    }

    private static void logFail_Retry(UpnpAction ua, final int retry, String defaultMsg) {
        LoggerWrap.getLogger(clazz).info(ua + ": failed: " + defaultMsg + ";" + retry + " tries left");
    }

    private static void logFail_Forfeit(UpnpAction ua, final int retry, String defaultMsg) {
        LoggerWrap.getLogger(clazz).info(ua + ": failed: " + defaultMsg + ". Too many retries, forferiting");
    }

    /**
     * With retries left, sleeps 800 ms on the calling thread and relaunches the action with one
     * fewer retry; otherwise it gives up. Example: retry 2 fails, relaunches with 1, fails,
     * relaunches with 0, and the third failure calls task.failed().
     */
    private static void handleTaskFailure(UpnpAction ua, final int retry, String defaultMsg, long value, MediaRendererTask task) {
        LoggerWrap.getLogger(clazz).info(ua + "  handleTaskFailure : fail! Reason: " + defaultMsg);
        if (retry > 0) {
            logFail_Retry(ua, retry, defaultMsg);
            // The sleep blocks whichever thread delivered the failure callback for the whole 800
            // ms.
            SystemClock.sleep(800); // Wait a bit before retrying
            android.util.Log.i("", "fail action after 800 sleep ... ");
            
            launchUpnpAction(ua, retry, value, task);
        } else {
            logFail_Forfeit(ua, retry, defaultMsg);
            // GetVolume and GetMute end without calling task.failed(); any other action notifies a
            // non-null task.
            switch (ua) {
                case SetAVTransport:
                    if (task != null)
                    	task.failed();
                    break;
                case GetVolume:
                case GetMute:
                    break;
                default:
                	if (task != null)
                		task.failed();
                    break;
            }
        }
    }

    /**
     * value carries each action's argument through the retry: the playlist position for
     * SetAVTransport, the requested percentage for ChangeVolume, and 1 or 0 for Mute. Seek,
     * BrowseServer and GetSortCapabilities have no case here, so a failure routed to them does
     * nothing. Reset is reissued without a retry count.
     */
    private static void launchUpnpAction(UpnpAction ua, final int retry, long value, MediaRendererTask task) {
        // Each cast requires the task to be of the type the action was started with; a mismatched
        // task throws ClassCastException here.
        switch (ua) {
            case SetAVTransport:
                setAVTransportURI((int) value, retry - 1, (PlaybackTask) task);
                break;
            case Play:
                play(retry - 1, task);
                break;
            case Pause:
                pause(retry - 1, (PauseTask) task);
                break;
            case Stop:
            	android.util.Log.d("launch upnp action", "launch upnp action stop");
                stop(retry - 1, task);
                break;
            case ChangeVolume:
                changeVolume(value, retry - 1, (ChangeVolumeTask) task);
                break;
            case GetVolume:
                getVolume(retry - 1);
                break;
            case Mute:
                mute(value > 0, retry - 1, (MuteTask) task);
                break;
            case GetMute:
                getMute(retry - 1, task);
                break;
            case PositionInfo:
                getPositionInfo(retry - 1, (PollingTask) task);
                break;
            case TransportInfo:
                getTransportInfo(retry - 1, (PollingTask) task);
                break;
            case MediaInfo:
                getMediaInfo(retry - 1, (PollingTask) task);
                break;
            case Reset:
                reset(task);
                break;
        }
    }

    /**
     * Lists each action routed through executeAction or the retry logic; the flag controls whether
     * executeAction logs the action.
     */
    public static enum UpnpAction {
        SetAVTransport(true),
        Play(true),
        Pause(true),
        Reset(true),
        Stop(true),
        Seek(true),
        ChangeVolume(true),
        GetVolume(true),
        GetMute(true),
        Mute(true),
        /**
         * The three polling actions are created with logging off, so executeAction logs no line
         * for them.
         */
        PositionInfo(false),
        TransportInfo(false),
        MediaInfo(false),
        BrowseServer(true),
        GetSortCapabilities(true);

        private boolean log;

        private UpnpAction(boolean log) {
            this.log = log;
        }

        public boolean shouldLog() {
            return log;
        }
    }
}
