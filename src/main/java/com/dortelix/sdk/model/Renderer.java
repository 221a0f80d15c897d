package com.dortelix.sdk.model;

import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.RendererUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jupnp.support.model.TransportState;

/**
 * Per-model renderer profile: workaround flags, per-type capability strings, playback sequences,
 * codecs and containers. RendererUtils.initRenderer fills it in.
 */
public class Renderer implements Serializable {
	
	private static final Class<?> clazz  = Renderer.class;
	
	public static final String workaround_UnescapeURLInDidl = "UnescapeURLInDidl";
	public static final String workaround_Ignore500 = "Ignore500";
	public static final String workaround_WaitBetweenUPnPCommands = "WaitBetweenUPnPCommands";
	public static final String workaround_AlwaysProxyShoutCast = "AlwaysProxyShoutCast";
	public static final String workaround_ShoutcastNoDirect = "ShoutcastNoDirect";
	public static final String workaround_ShortenURL = "ShortenURL";
	public static final String workaround_DontSendMetadata = "DontSendMetadata";
	public static final String workaround_SimpleMetadata = "SimpleMetadata";
	public static final String workaround_SimpleMetadataMusicOnly = "SimpleMetadataMusicOnly";
	public static final String workaround_VolumeZeroFail = "VolumeZeroFail";
	/**
	 * This has the same value as workaround_DontSendMetadata. Enabling either one makes both
	 * report as enabled.
	 */
	public static final String workaround_SonySub = "DontSendMetadata";
	public static final String workaround_InitWithMP4 = "InitWithMP4";       
	public static final String workaround_AlternateContentFeaturesForAVI = "AlternateContentFeaturesForAVI";
	public static final String workaround_AlternateContentFeaturesForMKV = "AlternateContentFeaturesForMKV";
	public static final String workaround_AlternateContentFeaturesForMP4 = "AlternateContentFeaturesForMP4";
	/**
	 * Constant names and values differ. The string value is what is looked up in the workarounds
	 * list.
	 */
	public static final String workaround_NoDoubleStop = "DontStopWhenAlreadyStopped";
	public static final String workaround_SamsungMP4DLNACF = "SamsungMP4DLNACF";
	public static final String workaround_NoDLNACFInHeader = "NoDLNACFInHeader";
	public static final String workaround_NoProxyIfDLNASupported = "CheckHTTPServerDLNASupport";
	public static final String workaround_JpegSubsampling = "JPEGSubsampling";
	public static final String workaround_GetMediaInfoMetadata = "UseGetMediaInfoMetadata";
	
	private List<String> workarounds;
	private Map<String, Object> capabilities;
	private Map<String, Object> playbackSequences;
	private boolean useRenderingControl;
	private boolean useProxy;
	private List<String> codecs = new ArrayList<String>();
	private Set<String> containers = new HashSet<String>();
	private boolean registered;
	
	
	private String model = null;
	private String alias = null;
	
	public Renderer(String model, String mediaFormatProfile) {
		this.model = model;
		// Field initializers run before this call. initRenderer can therefore add to codecs and
		// containers, but workarounds and capabilities stay null until set.
		RendererUtils.initRenderer(this, mediaFormatProfile);
	}
	
	public String getModel() { 
		return model;
	}
	
	public void setAlias(String alias) { 
		this.alias = alias;
	}
	
	public String getAlias() { 
		return alias;
	}
	
	public void setWorkarounds(List<String> workarounds) {
		this.workarounds = workarounds;
	}
	
	public boolean hasWorkaroundEnabled(String workaroundEnabled) {
		// setWorkarounds must have been called first; a null list throws here.
		return workarounds.contains(workaroundEnabled);
	}
	
	public void setCapabilities(Map<String, Object> capabilities) {
		this.capabilities = capabilities;
	}
	
	public boolean hasCapability(String type, String capability) {
	
		if(capabilities == null) {
			return false;
		} else {
			// A type with no entry has no capabilities. The capability is used as a regex
			// and matched as a substring: "SEEK,VOLUME" matches "SEEK".
			String caps = (String) capabilities.get(type);
			return caps != null && caps.matches(".*" + capability + ".*");
		}
	}
	
	public Map<String, Object> getCapabilities() {
		return capabilities;
	}
	

	public void setPlaybackSequences(Map<String, Object> playbackSequences) {
		this.playbackSequences = playbackSequences;
	}
	
	
	
    public String getPlaybackSequence(CalviNixMediaItem.MediaType nextMediaType,
			CalviNixMediaItem.MediaType currentMediaType) {
		String sequence = null;
    	try {
    		// The outer key is "Paused" or "Playing" plus the current type name. The inner map is
    		// looked up with the next type name. A missing inner entry yields null with no fallback to
    		// "Default".
    		if(currentMediaType != null && !currentMediaType.name.equals("unknown")) {
	    		Map<String, Object> nextSequences = null;
	    		if(PlaybackController.getTransportState() == TransportState.PAUSED_PLAYBACK) {
	    			nextSequences = (Map<String, Object>) playbackSequences.get("Paused"+currentMediaType.name);
	    		} else {
	    			nextSequences = (Map<String, Object>) playbackSequences.get("Playing"+currentMediaType.name);
	    		}
	    		LoggerWrap.getLogger(clazz).info("current name "+currentMediaType.name);
				if(nextSequences != null) {
					sequence = (String) nextSequences.get(nextMediaType.name);
				} else {
					sequence = (String) playbackSequences.get("Default");
				}
				
    		} else {
    			sequence = (String) playbackSequences.get("Default");
    		}
    	} catch (Exception e) {
			// Any failure, such as unset sequences or a wrong value type, is logged and returns
			// null.
			LoggerWrap.getLogger(clazz).warn("getPlaybackSequence fail");
		}
    	return sequence;
    }
    
	/**
	 * @param useProxy true if media url's wont work as it is
	 */
	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}
	
	/**
	 * Return if URL's should be passed through the proxy
	 * 
	 * @return true/false
	 */
	public boolean isUseProxy() {
		return useProxy;
	}


	public void setUseRenderingControl(boolean useRenderingControl) {
		this.useRenderingControl = useRenderingControl;
	}

	/**
	 * Returns bool if this renderer is currently registered as a valid 
	 * renderer for playing media (as opposed to only being discovered) 
	 * 
	 * @return true / false
	 */
	public boolean isRegistered() {
		return registered;
	}

	/**
	 * Set to true if this renderer was registered, false if it 
	 * was only discovered.
	 * 
	 * @param registered  status to register the renderer in question
	 */
	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public void setCodecs(ArrayList<String> codecs) {
		// The list is held as given, not copied. addCodec then writes into the caller's list.
		this.codecs = codecs;
	}
	
	public List<String> getCodecs() {
		return this.codecs;
	}
	
	public void addCodec(String codec) {
		this.codecs.add(codec);
	}
	
	public void setContainers(String containers) {
		// Values accumulate into the existing set and are never cleared. Duplicates collapse.
		// Parts are lowercased but not trimmed: "MP4, mkv" gives {"mp4", " mkv"}.
		String[] containersSeparated = containers.split(",");
		for (String container : containersSeparated) {
			this.containers.add(container.toLowerCase());
		}
	}
	
	public Set<String> getContainers() {
		return this.containers;
	}

	
	
    
}
