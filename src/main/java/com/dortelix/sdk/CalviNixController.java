package com.dortelix.sdk;

import android.app.Activity;

import com.dortelix.compatibility.CopyOnWriteMap;
import com.dortelix.sdk.model.Renderer;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.utils.Triple;

import java.security.InvalidKeyException;
import java.util.List;

import org.jupnp.model.meta.Device;

/**
 * The CalviNixController represents Zappo TV API. This is the class that shall
 * be used to integrate TV streaming with video app.
 * 
 * Functionality provided by CalviNixController:
 * - Giving access to renderers and media servers on the network
 * - Giving access to the state of playback on the selected renderer - state,
 *   status, time, volume, mute and current item.
 */
public class CalviNixController {

	private static CalviNixController instance = null;
	private static AppSideMain main = null;
	public CalviNixController(){}
	
    public static void initialize(Activity a, String zappoKey, String developerPublicRSAKey) throws InvalidKeyException {
    	initialize(a, zappoKey, developerPublicRSAKey, RendererRegistrationMethod.GOOGLE_PLAY);
    }
    
    /**
     * Without an RSA key, registration uses FREE, which always allows.
     */
    public static void initialize(Activity a, String zappoKey) throws InvalidKeyException {
    	initialize(a, zappoKey, null, RendererRegistrationMethod.FREE);
    }
    
    /**
     * Use this method to initialize the controller.
     * 
     * @param a - Current activity for UI
     * @param zappoKey - Zappo Developer key.
     * @param developerPublicRSAKey - Public part of your RSA key pair
     */
    public static void initialize(Activity a, String zappoKey, String developerPublicRSAKey, RendererRegistrationMethod regMethod) throws InvalidKeyException {
    	// Only the first call takes effect until close(). Later calls with other keys or methods
    	// are ignored.
    	if (instance == null) {
    		instance = new CalviNixController(a, zappoKey, developerPublicRSAKey, regMethod);
        	if (regMethod == null) throw new NullPointerException("regMethod is null");
    	} 
    }
    
    /**
     * @deprecated does nothing.
     */
    @Deprecated
    public static void changeUIContext(Activity a) {
    }
	
	/**
	 * Cleanly disconnect controller 
	 */
	public static void close() {
		// AppSideMain is closed before instance is cleared, so a later initialize() starts fresh.
		AppSideMain.close();
		instance = null;
		main = null;
	}

	private CalviNixController(Activity a, String zappoKey, String developerPublicRSAKey, RendererRegistrationMethod regMethod) throws InvalidKeyException {
		main = new AppSideMain(a, zappoKey, developerPublicRSAKey, regMethod);
	}
	
    /**
     * Gets the discovered renderers list
     * @return	List of discovered renderers
     */
    public static List<CalviNixRenderer> getDiscoveredRenderers() {
        return AppSideMain.getInstance().getDiscoveredRenderers();
    }
	
    /**
     * Gets the discovered media server list
     * @return	List of discovered media server devices
     */
    public static CopyOnWriteMap<String, Triple<String, Device, Renderer>> getDiscoveredMediaServers() {
        // Read directly from UPnPController, not through AppSideMain.
        return UPnPController.getMediaServers();
    }

    /**
     * Find a CalviNixRenderer by its UDN. The UDN can be aquired from
     * UPnP Device.
     * @param udn UPnP UDN of the renderer
     * @return renderer or null if it was not found
     */
	public static CalviNixRenderer getRendererByUUID(String udn) {
		return AppSideMain.getInstance().getRendererByUUID(udn);
	}
	
	/**
	 *  Search for Zappo Server and UPnP devices. Should be called to refresh the list
	 *  of devices.
	 */
	public static void searchForDevices() {
		AppSideMain.getInstance().rescanDevices();
	}
	
	/**
	 *	Register a listener to react to SDK events
	 */
	public static void registerListener(CalviNixListener listener) {
		AppSideMain.getInstance().registerListener(listener);
	}
	
	/**
	 * Get current playback state, i.e. PLAYING, PAUSED_UPLOAD etc.
	 * @return current playback state
	 */
	public static String getCurrentState() {
        // Returns an empty string when there is no controller or playback yet, or when any
        // exception is caught. Returns null when playback exists but no state has arrived.
        String state = ""; 
		try {
	        AppSideMain controller = AppSideMain.getInstance();
	        if (controller != null && controller.playback != null) {
	        	state = controller.playback.getTransportStateString();
	        }
			}catch(Exception e) {
				e.printStackTrace();
			}
		return state;
	}

	/**
	 * Get current playback status, i.e. ERROR_OCCURED, OK etc.
	 * @return current playback status
	 */
	public static String getCurrentStatus() {
		// Unlike getCurrentState(), this getter and the ones below assume AppSideMain and its
		// playback exist.
		return AppSideMain.getInstance().playback.getTransportStatusString();
	}
	
	/**
	 * Get current playback time position
	 * @return playback time position
	 */
	public static int getCurrentTime() {
		return AppSideMain.getInstance().playback.getCurrentTime();	
	}
	
	/**
	 * Get current volume level
	 * @return current volume level
	 */
	public static int getCurrentVolume() {
		return AppSideMain.getInstance().playback.getCurrentVolume();
	}

	/**
	 * Get current Mute state
	 * @return Mute state, true = muted, false = not muted
	 */
	public static boolean getCurrentMute(){
		return AppSideMain.getInstance().playback.getCurrentMute();
	}

	/**
	 * Get the currently playing media item
	 * @return current media item
	 */
	public static CalviNixMediaItem getCurrentItem() {
		// Playback stores a MediaItem, and this return compiles only because MediaItem is a
		// CalviNixMediaItem subtype.
		return AppSideMain.getInstance().playback.getCurrentItem();
	}

}
