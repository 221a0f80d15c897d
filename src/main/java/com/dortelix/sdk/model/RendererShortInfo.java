/*
 * Builds flat, serializable summaries of playback targets from three sources: UPnP device triples,
 * AirPlay devices and ChromeCast devices. Each factory copies codecs, containers, capabilities,
 * names and the registration flag into a new instance, then derives a display name and, for UPnP,
 * an IP address and icon URL from the device identity string. The list builders run the factories
 * over whole collections, and hasCapability answers per-media-type feature queries from the copied
 * capability map, or from fixed answers for devices flagged as AirPlay.
 */
package com.dortelix.sdk.model;

import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.service.airplay.AirDevice;
import com.dortelix.sdk.service.airplay.AirPlayController;
import com.dortelix.sdk.service.chromecast.ChromeCastController;
import com.dortelix.sdk.service.chromecast.ChromeCastDevice;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.Triple;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.model.meta.Device;

public class RendererShortInfo implements Serializable {
    private static final long serialVersionUID = -9059637386886718912L;

	/**
	 * Each constant's toString yields the text that hasCapability searches for in a capability
	 * string, so that text must match the renderer's capability entries.
	 */
	public static enum Capability {
		SEEK("SEEK"),
		SHOW_POSITION("SHOW_POSITION"),
		VOLUME("VOLUME"),
		MUTE("MUTE");
	
    private final String name;      

    private Capability(String s) {
	name = s;
    }
    
 
    public String toString() {
	   return this.name;
    }
	}
    
    private static Class<?> clazz = RendererShortInfo.class;
    
    public boolean isAirPlayDevice = false;
    public String displayName = null;
    public String friendlyName = null;
    public String manufacturer = null;
    public String modelName = null;
    public String ipAddress = null;
    
    
    public Set<String> containers = null;
    public List<String> codecs = null;
    public String udn = null;
    public String icon = null;
    
	/**
	 * A boolean copied at construction, so it is a snapshot and does not follow later registration
	 * changes.
	 */
	private boolean isRegistered = false;
    private Map<String, Object> capabilities = null;
    
    /**
     * Must run after friendlyName and udn are set. With udn "uuid:ab12cd34" the result is "Name
     * (cd34)"; a null or too-short udn throws, which is swallowed, leaving displayName equal to
     * friendlyName.
     */
    private static void generateDisplayName(RendererShortInfo info) {
    	info.displayName = info.friendlyName;
    	try {
    		String last4Digits = info.udn.substring(info.udn.length() - 4); //last 4 chars of udn
    		info.displayName = info.displayName + " (" + last4Digits + ")";
    	} catch (Exception e) {
    	}
    }
    
    public static RendererShortInfo fromDeviceTriple(Triple<String, Device, Renderer> device) {
		// A null triple gives a null entry, which the list builders add to their result as is.
		if(device == null) return null;
		RendererShortInfo info = new RendererShortInfo();
		try 
		{
			info.codecs = device.o3.getCodecs();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		info.containers = device.o3.getContainers();
		// friendlyName and udn are not guarded, so a failure here propagates to the caller, while
		// manufacturer and modelName fall back to "".
		info.friendlyName = device.o2.getDetails().getFriendlyName();
		try {
			info.manufacturer = device.o2.getDetails().getManufacturerDetails().getManufacturer();
		} catch (Exception e) {
			info.manufacturer = "";
		}
		info.udn = device.o2.getIdentity().getUdn().getIdentifierString();
		info.capabilities = device.o3.getCapabilities();
		info.isRegistered = device.o3.isRegistered();
		generateDisplayName(info);
		try {
			info.modelName = device.o2.getDetails().getModelDetails().getModelName();
		} catch (Exception e) {
			info.modelName = "";
		}
		try {
			// Takes the first dotted-quad in the identity string; if none is found, ipAddress
			// stays null.
			Pattern p = Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}");
			Matcher m = p.matcher(device.o2.getIdentity().toString());
			String ip = null;
			if (m.find()) {
				ip = m.group();
			}
			if (ip != null) {
				info.ipAddress = ip;
			}
		} catch (Exception e) {
		}
    	if(device.o2.hasIcons()) {
    		Pattern p = Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\:[0-9]{1,5}");
    		Matcher m = p.matcher(device.o2.getIdentity().toString());
    		String ip = null;
    		if(m.find()) {
    			ip = m.group();
    		}
    		info.icon = ip != null ? "http://" + ip + device.o2.getIcons()[0].getUri() : null;
    	} else {
    		info.icon = null;
    	}
		return info;
	}
    
    public static RendererShortInfo fromAirPlayDevice(AirDevice device) {
    	if(device == null) return null;
		RendererShortInfo info = new RendererShortInfo();
    	
		info.codecs = AirPlayController.getCodecs();
		info.containers = AirPlayController.getContainers();
		info.friendlyName = device.getName();
		info.udn = device.getId();
		info.capabilities = AirPlayController.getDeviceCapabilities();
		info.isRegistered = device.isRegistered();
		info.icon = null;
		info.isAirPlayDevice = true;
		generateDisplayName(info);
    	return info;
    }
    
    public static RendererShortInfo fromChromeCastDevice(ChromeCastDevice device) {
    	if(device == null) return null;
		RendererShortInfo info = new RendererShortInfo();
    	info.modelName = "chromecast";
		info.codecs = ChromeCastController.getCodecs();
		info.containers = ChromeCastController.getContainers();
		info.friendlyName = device.getName();
		info.udn = device.getId();
		info.capabilities = new HashMap<String, Object>();
		info.isRegistered = device.isRegistered();
		info.icon = null;
		// ChromeCast devices are flagged as AirPlay, so the public hasCapability gives them the
		// fixed AirPlay answers instead of reading the empty capability map.
		info.isAirPlayDevice = true;
		info.modelName = "chromecast";
		try {
			InetAddress ipAddress = device.getInetAddress();
			if(ipAddress != null) {
				info.ipAddress = ipAddress.getHostAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			generateDisplayName(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		info.manufacturer = "chromecast";
    	return info;
    }
	
	public static List<RendererShortInfo> fromDeviceList(HashMap<String, Triple<String, Device, Renderer>> renderersList) {
		// Delegates with an empty AirPlay list, so only UPnP entries are returned.
		return fromDeviceListAndAirPlayList(renderersList, new ArrayList<AirDevice>());
	}
	
	public static List<RendererShortInfo> fromDeviceListAndAirPlayList(Map<String, Triple<String, Device, Renderer>> renderersList, List<AirDevice> airplayDevices) {
		List<RendererShortInfo> infos = new ArrayList<RendererShortInfo>(renderersList.size()+airplayDevices.size());
		// Holds the map's monitor while iterating its values, so other code that synchronizes on
		// the same map cannot change it mid-loop; the AirPlay list is read without a lock.
		synchronized (renderersList) {
			for(Triple<String, Device, Renderer> r : renderersList.values()) {
				infos.add(fromDeviceTriple(r));
			}
		}

		for(AirDevice a : airplayDevices) {
			infos.add(fromAirPlayDevice(a));
		}
		return infos;
	}
	
    public static List<RendererShortInfo> fromDeviceList(Map<String, Triple<String, Device, Renderer>> renderersList, List<AirDevice> airplayDevices, List<ChromeCastDevice> chromcastDevices) {
        // The list is pre-sized to the sum of all three source sizes; entries keep source order:
        // UPnP, then AirPlay, then ChromeCast.
        List<RendererShortInfo> infos = new ArrayList<RendererShortInfo>(renderersList.size()+airplayDevices.size() + chromcastDevices.size());
        synchronized (renderersList) {
            for(Triple<String, Device, Renderer> r : renderersList.values()) {
                infos.add(fromDeviceTriple(r));
            }
        }
        for(AirDevice a : airplayDevices) {
            infos.add(fromAirPlayDevice(a));
        }
        for(ChromeCastDevice c : chromcastDevices) {
        	infos.add(fromChromeCastDevice(c));
        }
        return infos;
	}
	
	private boolean hasCapability(CalviNixMediaItem.MediaType type, Capability capability) {
	
		if(capabilities == null) {
			LoggerWrap.getLogger(clazz).warn("capabilities is null");
			return false;
		} else {
			// Looks up the type name, then treats the capability name as a regex matched anywhere:
			// "SEEK,SHOW_POSITION" matches SHOW_POSITION. A missing type entry means no
			// capabilities.
			String caps = (String) capabilities.get(type.name);
			if(caps == null) return false;
			return caps.matches(".*" + capability + ".*");
		}
	}
	
	public boolean hasCapability(MediaItem mediaItem, Capability capability) {
		boolean result = false;
		if(mediaItem == null) return false;
		// Devices not flagged as AirPlay use the per-type map; flagged devices can seek and show
		// position but report no volume or mute control.
		if(!isAirPlayDevice) {
			result = hasCapability(mediaItem.getMediaType(), capability);
		} else {
			switch(capability) {
			case SEEK:
				result = true;
				break;
			case SHOW_POSITION:
				result = true;
				break;
			case VOLUME:
				result = false;
				break;
			case MUTE:
				result = false;
				break;
			}
		}
		return result;
	}
	
	
	public void playMedia(String mediaURL) {
	}
	
	public void playImage(String imageURL) {
	}
	
	public void playMediaItem(CalviNixMediaItem mediaItem) {
	}
	
	public void playMediaItems(List<CalviNixMediaItem> mediaItemList) {
	}
	
	public void stopMedia() {
	}

	public void pauseMedia() {
	}

	public void seekMedia(int i) {
	}

	public void setVolume(int i) {
	}

	public void setMute(boolean b) {
	}
	
	public boolean isRegistered() {
		return isRegistered;
	}
}
