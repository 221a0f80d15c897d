/*
 * Turns jUPnP registry callbacks into updates of the renderer and media-server maps kept by
 * UPnPController. Every add callback goes through deviceAdded, which waits for a fully hydrated
 * device and sorts it by device type plus one required service. For a renderer it records a remote
 * device's host and port in DeviceHistory and passes new renderers to AddRendererTask; a new media
 * server is stored directly. The task runs addRenderer, which registers the device with the web
 * service through addDevice and stores the returned Renderer under its UDN. Every remove callback
 * goes through deviceRemoved, which drops the UDN from whichever map holds it.
 */
package com.dortelix.sdk.service;

import android.util.Log;

import com.dortelix.compatibility.AsyncTask;
import com.dortelix.sdk.model.Renderer;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.utils.DeviceHistory;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.Pair;
import com.dortelix.sdk.utils.RendererUtils;
import com.dortelix.sdk.utils.Triple;
import com.dortelix.sdk.webservice.WebServiceCall;

import java.net.URL;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

/**
 * Listens to the Device browsing messages.
 * <p>
 * It will add/remove devices found as necessary. This class will be called
 * from various threads owned and managed by Cling so be sure to be thread safe.
 */
public class BrowseRegistryListener extends DefaultRegistryListener {

	/**
	 * Logger key shared by every log call in this listener.
	 */
	static final Class<?> clazz = BrowseRegistryListener.class;


	/* Called when discovery of a remote device started, before its descriptor
	 * was retrieved and parsed; such a device is not fully hydrated yet.
     */
    @Override
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        // The device is not hydrated yet, so deviceAdded's isFullyHydrated check normally stops it
        // right after the debug log line.
        deviceAdded(device);
    }

    
    /* Called if a remote device did not respond in time with its device and
     * service descriptors.
     */
    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
        // A device whose descriptors never arrived is removed from both maps by UDN, so a
        // half-discovered entry does not linger.
        deviceRemoved(device);
    }


    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        deviceAdded(device);
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        deviceRemoved(device);
    }

    @Override
    public void localDeviceAdded(Registry registry, LocalDevice device) {
        deviceAdded(device);
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        deviceRemoved(device);
    }

    /**
     * Entry point for all add callbacks, remote and local. It uses the UDN identifier string as
     * the map key in both UPnPController maps, and deviceRemoved relies on the same key.
     */
    public void deviceAdded(final Device device) {

        try {
            // Wrapped in try because details or the friendly name may be missing on a device that
            // is still being discovered; a failure only prints a stack trace.
            Log.d("", " device Added : " + device.getDetails().getFriendlyName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only hydrated devices carry the details, services and identity that the rest of this
        // method reads.
        if (device.isFullyHydrated()) {

            String deviceName = device.getDetails().getFriendlyName();
            final String udn = device.getIdentity().getUdn().getIdentifierString();

            if (isMediaRenderer(device)) {
                String modelName = device.getDetails().getModelDetails().getModelName();

                // Defaults to an empty string, so mfc is never null when contains is called below.
                String mfc = "";
                if (device.getDetails().getManufacturerDetails() != null && device.getDetails().getManufacturerDetails().getManufacturer() != null)
                    mfc = device.getDetails().getManufacturerDetails().getManufacturer();
                LoggerWrap.getLogger(clazz).info("found device with modelName = " + modelName + " and manufacture = " + mfc + " friendlyname : " + deviceName);
                // The match is case-sensitive, unlike the lowercased model check that follows. Any
                // manufacturer containing "Sony" gets the model name BRAVIA before the alias
                // lookup.
                if (mfc.contains("Sony")){
                    modelName="BRAVIA";
                }
                // For example, a model named "NFLC SDK 2" lowercases to "nflc sdk 2", matches, and
                // is looked up as "AQUOS LC".
                if (modelName != null && modelName.toLowerCase().contains("nflc sdk"))
                {
                    modelName="AQUOS LC";
                    LoggerWrap.getLogger(clazz).info("model name is changed to : "+ modelName + " inorder to detect as sharptv. please check alias below");
                }
                // The alias is looked up from the possibly rewritten model name and the
                // manufacturer. An empty alias means the renderer is only logged and never
                // registered.
                final String alias = RendererUtils.getRendererAlias(modelName, mfc);
                LoggerWrap.getLogger(clazz).info("found alias = " + alias);
                String uuid = device.getIdentity().getUdn().getIdentifierString();

                try {
                    // The cast throws ClassCastException for a LocalDevice, and the catch below
                    // turns that into a warning, so only remote devices are recorded in the
                    // history.
                    String devIP = ((RemoteDevice) device).getIdentity().getDescriptorURL().getHost();
                    // java.net.URL.getPort returns -1 when the descriptor URL has no explicit
                    // port, so "-1" can be stored.
                    String devPort = Integer.toString(((RemoteDevice) device).getIdentity().getDescriptorURL().getPort());

                    if (devIP != null && devPort != null) {
                        // Double quotes inside the host are doubled before the value is placed in
                        // the quoted SQL literal.
                        String sql = "INSERT INTO knownDevices (ip, port) VALUES (\"" + devIP.replace("\"", "\"\"") + "\", \"" + devPort + "\")";
                        DeviceHistory.insertSQLQuery(sql);
                    }
                    LoggerWrap.getLogger(clazz).info(deviceName + " with IP: " + devIP +
                            " listening on port: " + devPort
                            + " added to the list of known devices");
                } catch (Exception e) {
                    LoggerWrap.getLogger(clazz).warn("Adding renderer to list of known devices failed for: " + deviceName);
                }

                LoggerWrap.getLogger(clazz).info ("Found renderer: " + modelName + ", alias: "+alias+", uuid: "+uuid);
                if (!"".equals(alias)){
                    // This only skips renderers already stored. The map is filled when the
                    // background task finishes, not when it is started.
                    Triple<String,Device,Renderer> deviceTriple = UPnPController.getRenderers().get(udn);
                    if (deviceTriple == null){
                        // Registration calls the web service, so it runs in the task's
                        // doInBackground instead of on the registry callback thread.
                        new AddRendererTask(device,deviceName,modelName,udn)
                                .execute();
                    }

                }


            } else if (isMediaServer(device)) {
                // Media servers need no web-service registration. They are stored at once with a
                // null Renderer slot, and only when the UDN is not already present.
                Triple<String,Device,Renderer> deviceTriple = UPnPController.getMediaServers().get(udn);

                if (deviceTriple == null) {
                    Triple<String,Device,Renderer> deviceTriple1 = new Triple<>(deviceName, device, null);
                    LoggerWrap.getLogger(clazz).info ("Adding media server: " + deviceName);
                    UPnPController.addMediaServer(udn, deviceTriple1);
                }
            }
        }
    }

    /**
     * Runs on the AddRendererTask background thread. When addDevice yields no Renderer, nothing is
     * stored, so the same device can be tried again on a later add callback.
     */
    private void addRenderer(Device device, String deviceName, String modelName, String udn) {
        Renderer r = addDevice(device, modelName);
        if (r == null) {
            LoggerWrap.getLogger(clazz).error("Null Renderer for " + modelName);
        } else {
            Triple<String,Device,Renderer> deviceTriple;
            deviceTriple = new Triple<>(deviceName, device, r);
            LoggerWrap.getLogger(clazz).info("Adding renderer: " + deviceName);

            UPnPController.addRenderer(udn, deviceTriple);
        }
    }

    /**
     * Removes the device from the known renderers or media servers
     */
    public void deviceRemoved(Device device) {
        String deviceName = device.getDetails().getFriendlyName();
        String udn = device.getIdentity().getUdn().getIdentifierString();
        if ( (UPnPController.getRenderers().get(udn) != null) ) {
            UPnPController.removeRenderer(udn);
            LoggerWrap.getLogger(clazz).info ("removing media renderer: " + deviceName);
        } else if (UPnPController.getMediaServers().get(udn) != null) {
            UPnPController.removeMediaServer(udn);
            LoggerWrap.getLogger(clazz).info ("removing media server: " + deviceName);
        }
    }


    /**
     * True only when the type display string is exactly "MediaRenderer" and the device offers the
     * UDA AVTransport service. A renderer without AVTransport is treated as neither kind.
     */
    private boolean isMediaRenderer(Device device) {
        boolean ret = false;
        if (device.getType().getDisplayString().equals("MediaRenderer")) {
            ServiceType serviceType = new UDAServiceType("AVTransport");
            Service service = device.findService(serviceType);
            if (service != null) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Same test as isMediaRenderer, but it requires type "MediaServer" and the UDA
     * ContentDirectory service.
     */
    private boolean isMediaServer(Device device) {
        boolean ret = false;
        if (device.getType().getDisplayString().equals("MediaServer")) {
            ServiceType serviceType = new UDAServiceType("ContentDirectory");
            Service service = device.findService(serviceType);
            if (service != null) {
                ret = true;
            }
        }
        return ret;
    }


    /**
     * Registers the device at the web service and returns the resulting renderer
     */
    private Renderer addDevice(final Device device, String modelName) {
        // Sent to the web service as the device name. Only a non-empty modelName replaces this
        // empty default.
        String name = "";

        if (modelName != null && modelName.length() > 0) {
            name = modelName;
        } else {
            device.getDetails().getModelDetails().getModelName();
        }

        String version = device.getDetails().getModelDetails().getModelNumber();
        String type = device.getType().getType();
        ManufacturerDetails md = device.getDetails().getManufacturerDetails();
        String mfc = "";
        // The base URL is optional in device details, so url stays empty when it is absent.
        URL baseUrl = device.getDetails().getBaseURL();
        String url = "";
        if (baseUrl != null) {
            url = baseUrl.toString();
        }

        if (md != null) {
            mfc = md.getManufacturer();
        }
        String desc = device.getDetails().getModelDetails().getModelDescription();

        // Each service is written as a full service-type URN. For example, namespace
        // schemas-upnp-org, type AVTransport and version 1 give
        // "urn:schemas-upnp-org:serviceType:AVTransport:1".
        int count = device.getServices().length;
        String[] srvcs = new String[count];
        for (int i = 0; i < count; i++) {
            ServiceType serviceType = device.getServices()[i].getServiceType();
            srvcs[i] = "urn:" + serviceType.getNamespace() + ":serviceType:" + serviceType.getType() + ":" + serviceType.getVersion();
        }
        String caps = "";
        String udn = device.getIdentity().getUdn().getIdentifierString();

        // A blocking web-service call that sends the device details, the service URNs, an empty
        // capability string, the app key and the UDN. The call status in the pair is ignored, and
        // only the Renderer is returned.
        Pair<Renderer, WebServiceCall.CallStatus> response = WebServiceCall.addDevice(name, version, type, mfc, url, desc, srvcs, caps, ServicesMain.zappoAppKey, udn);
        return response.first;
    }

    /**
     * Inner class that carries the arguments of one renderer registration onto a background
     * thread.
     */
    class AddRendererTask extends AsyncTask<Void, Void, Void> {
        private Device device;
        private String deviceName;
        private String modelName;
        private String udn;

        public AddRendererTask(Device device, String deviceName, String modelName, String udn) {
            this.device = device;
            this.deviceName = deviceName;
            this.modelName = modelName;
            this.udn = udn;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs addRenderer off the registry thread. The task returns nothing, and the result
            // is visible only through UPnPController's renderer map.
            addRenderer(device,deviceName,modelName,udn);
            return null;
        }
    }


}
