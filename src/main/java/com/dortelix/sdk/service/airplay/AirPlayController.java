/*
 * Finds AirPlay receivers over mDNS and sends them the playback commands that PlaybackController
 * hands over as tasks. run starts a JmDNS listener for AirPlay services, and found devices are
 * kept in a shared map. setSelectedDevice makes one of them current before play, stopPlayback,
 * seek, rate or getPlayState are called. Each command goes through AirPlayCommands, reports
 * success or failure to its task, and copies the result into PlaybackController's transport state.
 * All state is static, so every instance and caller shares one device list, one selection and one
 * set of codecs.
 */
package com.dortelix.sdk.service.airplay;

import android.os.SystemClock;

import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.logging.MicrologUtils;
import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.model.Renderer;
import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.ServicesMain;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.service.upnp.tasks.PauseTask;
import com.dortelix.sdk.service.upnp.tasks.PlaybackTask;
import com.dortelix.sdk.service.upnp.tasks.PollingTask;
import com.dortelix.sdk.service.upnp.tasks.SeekTask;
import com.dortelix.sdk.service.upnp.tasks.SplashTask;
import com.dortelix.sdk.service.upnp.tasks.StopTask;
import com.dortelix.sdk.ui.UIBackend;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.MiscUtils;
import com.dortelix.sdk.utils.Pair;
import com.dortelix.sdk.utils.RendererUtils;
import com.dortelix.sdk.webservice.WebServiceCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmdns.JmDNS;

import org.jupnp.support.model.TransportState;

/**
 * Contains direct interface for AirPlay devices:
 * discovery, listing, preparing and playing the files directly.
 * PlaybackController sends commands here
 */
public class AirPlayController extends Thread {

	private static final Class<?> clazz = AirPlayController.class;
	
	/**
	 * Active discovery instance; run replaces it and close detaches it.
	 */
	private static JmDNS jmDNS = null;

	/**
	 * Known devices by id. Every access locks on the map itself, since discovery callbacks and
	 * callers run on different threads.
	 */
	private static Map<String, AirDevice> deviceMap = new HashMap<String, AirDevice>();
	
	/**
	 * State taken from the last status poll; getPlayState writes PLAYING or STOPPED, and other
	 * classes can set it through setAirState.
	 */
	private static AirPlayState airState = AirPlayState.STOPPED;

	private static AirDevice selectedDevice = null;
	
	private static List<String> codecs = new ArrayList<String>();
	
	private static Set<String> containers = new HashSet<String>();
	
	private static ServicesMain calviNixService = null;

	public static boolean blockForceSearch = false;
	
	/**
	 * Set by the first successful device lookup, after which later devices no longer replace
	 * codecs and containers.
	 */
	private static boolean found = false;
	
	/**
	 * Read by check401Code: while it is null, a 401 reply asks the user for a password instead of
	 * retrying.
	 */
	public static String appleTVPassword = null;
	
	/**
	 * Counts polls in a row whose position is within 0.02 of the duration; the third one sets
	 * STOPPED.
	 */
	private static int finishingCounter = 0;
	
	/**
	 * Counts 401 retries made while a password is set; it is reset only when the password prompt
	 * is shown.
	 */
	private static int retryPass = 0;
	
	/**
	 * Cached by the constructor, so that getDeviceCapabilities stops calling RendererUtils.
	 */
	private static Map<String, Object> deviceCaps = null;

	public AirPlayController(ServicesMain main) {

		this.setName("AirPlayController | APC");
		calviNixService = main;
		deviceCaps = getDeviceCapabilities();

	}

	@Override
	public void run() {
		LoggerWrap.getLogger(clazz).info("AirPlay Controller started");
		try {
		
		// A previous instance is closed first, so a restarted controller does not leave two
		// listeners browsing.
		if (jmDNS != null)
			jmDNS.close();
		jmDNS = JmDNS.create();
		
		// run returns right after registering the listener, and JmDNS keeps browsing on its own
		// threads.
		jmDNS.addServiceListener("_airplay._tcp.local.", new AirPlayJmDNSServiceListener());
		
		} catch (Exception e) {
			LoggerWrap.getLogger(clazz).warn("Bad stuff happened " + e.getMessage());
			MicrologUtils.logException(LoggerWrap.getLogger(clazz),e);
		}
	}

	/**
	 * Ends the mDNS search that run started. Closing waits for the search to cancel, so it runs
	 * on its own thread; the next controller started searches again.
	 */
	public static void close() {
		final JmDNS mdns = jmDNS;
		// Cleared before closing, so a later run does not close the same instance again.
		jmDNS = null;
		if (mdns != null)
			new Thread(new Runnable() {
				public void run() {
					try {
						mdns.close();
					} catch (Exception e) {
						MicrologUtils.logException(LoggerWrap.getLogger(clazz), e);
					}
				}
			}).start();
	}

	/**
	 * Sets AirPlay device as selected for current playback
	 * 
	 * @param deviceId
	 */
	public static boolean setSelectedDevice(String deviceId) {
		
		AirDevice airDev;
		synchronized (deviceMap) {
			airDev = deviceMap.get(deviceId);
		}
		
		// An unknown id leaves the device type untouched; the overload below then clears the
		// selection and returns false.
		if (airDev != null)
			PlaybackController.setSelectedDeviceType(PlaybackController.DeviceType.AIRPLAY);	
		
		return setSelectedDevice(airDev);
	}	
	
	/**
	 * Returns false only for null. Reselecting the current device returns true without notifying
	 * PlaybackController again. Any change of device, null included, closes the command socket, so
	 * the next command connects to the device now selected.
	 */
	private static boolean setSelectedDevice(AirDevice airDev) {
		
		boolean value = true;
		
		if (airDev == null || selectedDevice != airDev) {
			selectedDevice = airDev;
			AirPlayCommands.closeSocket();
			if (airDev != null)
				PlaybackController.setAirPlayDevice(true);
			
			value = airDev != null;
		}
		
		return value;
	}	
	
	public static AirDevice getSelectedDevice() {
		return selectedDevice;
	}

	public static List<String> getCodecs() {
		return codecs;
	}

	public static void setCodecs(ArrayList<String> codecs) {
		AirPlayController.codecs = codecs;
	}

	public static Set<String> getContainers() {
		return containers;
	}

	public static void setContainers(HashSet<String> containers) {
		AirPlayController.containers = containers;
	}

	/**
	 * Adds new device to list
	 *  
	 * @param device
	 */
	public static void addDevice(AirDevice device) {
		synchronized (deviceMap) {
			// A repeated id is ignored, though the list update below is still sent.
			if (!deviceMap.containsKey(device.getId())) {
				LoggerWrap.getLogger(clazz).info("AirPlay device added: "
						+ device.getName() + ", id: " + device.getId());
				
				// get codecs
				Pair<Renderer, WebServiceCall.CallStatus> response = WebServiceCall.getDevice("iDevice", "all", ServicesMain.zappoAppKey, device.getId());
				
				if(response.second == WebServiceCall.CallStatus.OK)
				{
					Renderer renderer = response.first;
					
					device.setRegistered(renderer.isRegistered());
					
					// Codecs and containers come from the first device whose lookup succeeds and
					// then apply to every AirPlay device.
					if (!found) {
						found = true;
						codecs = renderer.getCodecs();
						containers = renderer.getContainers();
						
						LoggerWrap.getLogger(clazz).info("AirPlay codecs and containers downloaded.");
					}
				}
				
					
				// The device is stored even when the lookup fails; it then keeps whatever
				// registered flag it already had.
				deviceMap.put(device.getId(), device);
			}
		}

		UPnPController.sendRendererListUpdateToApp(1);
	}

	/**
	 * Removes device from list
	 * 
	 * @param deviceid
	 */
	public static void removeDevice(String deviceid) {
		synchronized (deviceMap) {
			if (deviceMap.containsKey(deviceid)) {
				LoggerWrap.getLogger(clazz).info(
						"AirPlay device removed: " + deviceid);
				deviceMap.remove(deviceid);
			}
		}

		UPnPController.sendRendererListUpdateToApp(-1);
	}

	public static ArrayList<AirDevice> getDeviceList() {
	    // Returns a copy, so callers can iterate while discovery keeps changing the map.
	    ArrayList<AirDevice> temp = new ArrayList<AirDevice>();
		synchronized (deviceMap) {
			for (String key : deviceMap.keySet()) {
				AirDevice device = deviceMap.get(key);
		        temp.add(device);
			}
			return temp;
		}
	}

	/**
	 * Start playback for selected item with items
	 * 
	 * @param pos
	 * @param retry
	 */
	public static void play(final int pos, final int retry, PlaybackTask task) {

		AirPlayAction playAction = AirPlayAction.Play;
		
		LoggerWrap.getLogger(clazz).info("AirPlayAction: " + playAction);

		try {
			
			MediaItem mediaItem;
			
			List<MediaItem> playList = PlaybackController.getCurrentList();
			
			// A position past the end of the list, for example 5 in a three-item list, plays the
			// default splash image instead of failing.
			if (pos < playList.size())
				mediaItem = new MediaItem(playList.get(pos));
			else {
				mediaItem = new MediaItem(SplashTask.SplashType.DEFAULT.url);
				mediaItem.setTitle("CalviNix");
				mediaItem.setType(CalviNixMediaItem.MediaType.IMAGE);
				LoggerWrap.getLogger(clazz).warn("Emergency stop item");
			}


			String url = mediaItem.getURI();
			// get direct url from remote
			url = PlaybackController.processUrl(mediaItem, false);

			mediaItem.setURI(url);

			
			// The current item and position are set before the request, so they change even when
			// the device then rejects it.
			PlaybackController.setCurrentItem(mediaItem);
			PlaybackController.setCurrentPosition(pos);

			
			CalviNixMediaItem.MediaType mediaType = mediaItem.getMediaType();
			
			// With no device selected, this line throws and the catch reports the task as failed.
			LoggerWrap.getLogger(clazz).info("AirPlay uri: " + url + ", type " + mediaType.name + " on " + selectedDevice.getName());
			
			AirDeviceResponse airResp;
			
			// Images use the photo request; every other media type goes through the play request.
			if (mediaItem.getMediaType() == CalviNixMediaItem.MediaType.IMAGE)
				airResp = AirPlayCommands.playPhotoCommand(url);
			else
				airResp = AirPlayCommands.playCommand(url);
			
			if (airResp.getResponseCode() == 200) {
				LoggerWrap.getLogger(clazz).info(playAction +": success!");
				
	    		PlaybackController.sendCurrentItemUpdate();
	    		PlaybackController.setTransportState(TransportState.PLAYING);

				task.donePlay();
			} else {
				LoggerWrap.getLogger(clazz).info(
						playAction + ": fail! Reason: "
								+ airResp.getResponseMessage() + ", code: "
								+ airResp.getResponseCode());
				
				// check401Code returns 0 only after it has asked for a password; that case, and
				// running out of retries, fail the task.
				int doRetry = check401Code(airResp.getResponseCode());
				
				// Starting with retry 2, a device that answers 500 each time is asked three times,
				// 800 ms apart, before the task fails.
				if (retry > 0 && doRetry != 0) {
					LoggerWrap.getLogger(clazz).info("Retrying after 800ms, "
							+ retry + " tries left");
					SystemClock.sleep(800);
					// Each retry is a recursive call, and it stops once the task reports that it
					// has finished.
					if (!task.didFinish())
						play(pos, retry - 1, task);
				} else {
					LoggerWrap.getLogger(clazz).info("Too many retries, forferiting");
					task.failed();
				}

			}
		} catch (Exception e) {
			MicrologUtils.logException(LoggerWrap.getLogger(clazz),e);
			LoggerWrap.getLogger(clazz).warn("apc play error: " + e.getMessage());
			task.failed();
		}

	}

	/**
	 * Stops playback for selected item
	 * 
	 * @param retry
	 */
	public static void stopPlayback(final int retry, StopTask task) {
		try {
			AirPlayAction stopAction = AirPlayAction.Stop;
			
			LoggerWrap.getLogger(clazz).info("AirPlayAction: " + stopAction);

			AirDeviceResponse airResp = AirPlayCommands.stopCommand();
			
			// Proxy connections are dropped once the stop request returns, whether or not the
			// device accepted it, and the flag is then cleared.
			if (PlaybackController.shouldClearProxyConn) {
				if (ServicesMain.proxy != null)
					ServicesMain.proxy.clearAllConnections();
				
				PlaybackController.shouldClearProxyConn = false;
			}

			if (airResp.getResponseCode() == 200) {
				LoggerWrap.getLogger(clazz).info(stopAction +": success!");

				task.doneStop();
				
				PlaybackController.setTransportState(TransportState.NO_MEDIA_PRESENT);
				
			} else {
				LoggerWrap.getLogger(clazz).info(
						stopAction + ": fail! Reason: "
								+ airResp.getResponseMessage() + ", code: "
								+ airResp.getResponseCode());
				
				int doRetry = check401Code(airResp.getResponseCode());
				
				if (retry > 0 && doRetry != 0) {
					LoggerWrap.getLogger(clazz).info("Retrying after 800ms, "
							+ retry + " tries left");
					SystemClock.sleep(800);
					if (!task.didFinish())
						stopPlayback(retry - 1, task);
				} else {
					LoggerWrap.getLogger(clazz).info("Too many retries, forferiting");
					task.failed();
				}

			}
		} catch (Exception e) {
			MicrologUtils.logException(LoggerWrap.getLogger(clazz),e);
			LoggerWrap.getLogger(clazz).warn("apc stop error: " + e.getMessage());
			task.failed();
		}

	}

	/**
	 * Requests current seek position, etc
	 */
	public static void getPlayState(final int retry, PollingTask task) {
		
		try {

			AirPlayAction stateAction = AirPlayAction.State;
				
			// On success, the reply's content parameters hold duration and position as numeric
			// strings.
			AirDeviceResponse airResp = AirPlayCommands.statusCommand();
	
			if (airResp.getResponseCode() == 200) {
				String durationStr = airResp.getContentParameterMap().get(
						"duration");
				String positionStr = airResp.getContentParameterMap().get(
						"position");
	
				// A missing or non-numeric duration throws here, and the outer catch fails the
				// task.
				Float durationFl = Float.valueOf(durationStr);
	
				int duration = durationFl.intValue();
	
				// Position falls back to 0 when it cannot be parsed.
				int intPos = 0;
				Float posInt = Float.valueOf(0);
				
				try {
					Float posFloat = Float.valueOf(positionStr);
					intPos = posFloat.intValue();
					posInt = posFloat;
				} catch  (Exception e) {
					// Ignore this one because position value might not be a number
				}
				
				
	
				String pos = MiscUtils.seconds2DurationString2(posInt.intValue());
				
				String currentModelTime = PlaybackController.getCurrentTime();
				
				// Whole seconds are compared here: duration 120.7 and position 119.5 become 120
				// and 119, and 119 >= 119 marks the end of playback.
				if(duration > 0 && intPos >= duration-1)
				{
					PlaybackController.setEndOfPlayBack();
				}

				// Playing is inferred from the formatted time moving between polls. Two polls both
				// at the same time string set NO_MEDIA_PRESENT. A pause made by rate() is kept until
				// rate() resumes, since a paused receiver's time stands still; the air state is not
				// PLAYING, so the next pause task resumes.
				if (PlaybackController.getTransportState() == TransportState.PAUSED_PLAYBACK) {
					airState = AirPlayState.STOPPED;
				} else if (!pos.equals(currentModelTime)) {
					airState = AirPlayState.PLAYING;
					PlaybackController.setTransportState(TransportState.PLAYING);
				}
				else {
					airState = AirPlayState.STOPPED;
					PlaybackController.setTransportState(TransportState.NO_MEDIA_PRESENT);

				}
				
				// Stored after the comparison above, so the next poll compares against this poll's
				// time.
				PlaybackController.setCurrentTime(pos);
				
				MediaItem curItem = PlaybackController.getCurrentItem();
				
				// With no current item, a placeholder video item is made so that the duration can
				// still be recorded.
				if (curItem == null) {
					curItem = new MediaItem("");
					curItem.setType(CalviNixMediaItem.MediaType.VIDEO);
				}
				
				int curDuration = curItem.getDuration();
				curItem.setDuration(duration);
				
				PlaybackController.setCurrentItem(curItem);
				
				// Listeners are told only when the reported duration differs from the stored one.
				if (curDuration != duration)
					PlaybackController.sendCurrentItemUpdate();
				
				
				
				
				if (task != null)
					task.doneMediaInfo();
				
				// Raw float values are used here: with duration 120.0, a position of 119.99 or
				// more on three polls in a row sets STOPPED, and any poll short of it resets the
				// count.
				if (posInt >= (Float.valueOf(durationStr) - 0.02) && Float.valueOf(durationStr)> 0) {
					finishingCounter++;
					
					if (finishingCounter == 3) {
						finishingCounter = 0;
						
						PlaybackController.setTransportState(TransportState.STOPPED);
					}
				} else
					finishingCounter = 0;
				
				
			} else {
				LoggerWrap.getLogger(clazz).info(
						stateAction + ": fail! Reason: "
								+ airResp.getResponseMessage() + ", code: "
								+ airResp.getResponseCode());
				
				// Status retries skip the 401 check and go on while retries remain; the task may
				// be null here, so every use checks it.
				if (retry > 0) {
					LoggerWrap.getLogger(clazz).info("Retrying after 800ms, "
							+ retry + " tries left");
					SystemClock.sleep(800);
					if (task == null || !task.didFinish())
						getPlayState(retry - 1, task);
				} else {
					LoggerWrap.getLogger(clazz).info("Too many retries, forferiting");
					if (task != null)
						task.failed();
				}
	
			}
		} catch (Exception e) {
			MicrologUtils.logException(LoggerWrap.getLogger(clazz),e);
			LoggerWrap.getLogger(clazz).warn("apc state error: " + e.getMessage());
			if (task != null)
				task.failed();
		}

	}

	/**
	 * Requests seek for playing media item, starts at pos param in media item
	 */
	public static void seek(int position, final int retry, SeekTask task) {
		
		try {
			AirPlayAction seekAction = AirPlayAction.Seek;

			LoggerWrap.getLogger(clazz).info("AirPlayAction: " + seekAction);

			boolean parsed = true;
			
			// The whole-number position is sent as a double, and the model time changes only after
			// the device accepts the seek.
			double parsedP = (double) position;
	
			if (parsed) {
				
				AirDeviceResponse airResp = AirPlayCommands.seekCommand(parsedP);

				if (airResp.getResponseCode() == 200) {
					LoggerWrap.getLogger(clazz).info(seekAction +": success!");

					task.doneSeek();
					
					PlaybackController.setCurrentTime(MiscUtils.seconds2DurationString2(position));

				} else {
					LoggerWrap.getLogger(clazz).info(
							seekAction + ": fail! Reason: "
									+ airResp.getResponseMessage() + ", code: "
									+ airResp.getResponseCode());
					
					int doRetry = check401Code(airResp.getResponseCode());
					
					if (retry > 0 && doRetry != 0) {
						LoggerWrap.getLogger(clazz).info(
								"Retrying after 800ms, " + retry + " tries left");
						SystemClock.sleep(800);
						if (!task.didFinish())
							seek(position, retry - 1, task);
					} else {
						LoggerWrap.getLogger(clazz).info("Too many retries, forferiting");
						task.failed();
					}
	
				}
			}
		} catch (Exception e) {
			MicrologUtils.logException(LoggerWrap.getLogger(clazz),e);
			LoggerWrap.getLogger(clazz).warn("apc seek error: " + e.getMessage());
			task.failed();
		}
	}

	/**
	 * Requests play or pause for playing media item
	 * 
	 * @param pause
	 * @param retry
	 */
	public static void rate(final boolean pause, final int retry, PauseTask task) {
		
		try {
			AirPlayAction rateAction = AirPlayAction.Rate;
	
			LoggerWrap.getLogger(clazz).info(
					"AirPlayAction: " + rateAction + ", pause: " + pause);
	
			
			AirDeviceResponse airResp;
	
			// Rate 0 pauses and 1 resumes; on success, the transport state follows the same
			// choice.
			double rate = pause ? 0 : 1;
			airResp = AirPlayCommands.rateCommand(rate);
	
			if (airResp.getResponseCode() == 200) {
				LoggerWrap.getLogger(clazz).info(rateAction +": success!");
				
				task.donePause();
				
				PlaybackController.setTransportState(rate == 0 ? TransportState.PAUSED_PLAYBACK : TransportState.PLAYING);
				
			} else {
				LoggerWrap.getLogger(clazz).info(
						rateAction + ": fail! Reason: "
								+ airResp.getResponseMessage() + ", code: "
								+ airResp.getResponseCode());
				
				int doRetry = check401Code(airResp.getResponseCode());
	
				if (retry > 0 && doRetry != 0) {
					LoggerWrap.getLogger(clazz).info("Retrying after 800ms, "
							+ retry + " tries left");
					SystemClock.sleep(800);
					if (!task.didFinish())
						rate(pause, retry - 1, task);
				} else {
					LoggerWrap.getLogger(clazz).info("Too many retries, forferiting");
					task.failed();
				}
	
			}
		} catch (Exception e) {
			MicrologUtils.logException(LoggerWrap.getLogger(clazz),e);
			LoggerWrap.getLogger(clazz).warn("apc rate error: " + e.getMessage());
			task.failed();
		}

	}

	public static void setAirState(AirPlayState state) {
		airState = state;
	}
	
	public static AirPlayState getAirState() {
		return airState;
	}
	
	/**
	 * Coarse state from status polls; unlike the transport state, it has no paused value.
	 */
	public enum AirPlayState {
		PLAYING, STOPPED;
	}

	public enum AirPlayAction {
		/**
		 * Request paths: Seek and Rate end in a query key that needs a value appended, and State
		 * uses the same path as Seek without one.
		 */
		Play("/play"), Stop("/stop"), Seek("/scrub?position="), State("/scrub"), Rate(
				"/rate?value="), Photo("/photo");

		public final String value;

		private AirPlayAction(String val) {
			value = val;
		}
	}
	
	
	/**
	 * Decides how a failed reply is handled: 0 after asking the user for a password, 1 after
	 * closing the socket for another password attempt, and 2 for any code other than 401. With a
	 * password set, three 401 replies return 1 as retryPass goes 0, 1, 2, 3; a fourth finds
	 * retryPass at 3, prompts, resets it and returns 0.
	 */
	private static int check401Code(int code) {
		
		// 0 password requested, 1 retry, 2 not 401 
		int retry = 0;
		
		if (code == 401 && (appleTVPassword == null || retryPass >= 3)) {
			LoggerWrap.getLogger(clazz).warn("Asking for AirPlay password");
			// The prompt is both shown through the UI and sent out as an input request.
			UIBackend.showUIBackend(ServicesMain.service, UIBackend.UIElementType.AIRPLAY_PASSWORD);
			ServicesMain.sendAirplayInputRequest();
			
			retryPass = 0;
		} else if (code == 401 && retryPass < 3) {
			retry = 1;
			AirPlayCommands.closeSocket();
			retryPass++;
		} else
			retry = 2;
		
		
		return retry;
	}

	public static Map<String, Object> getDeviceCapabilities() {
		
		// Until the constructor has cached a value, each call asks RendererUtils again.
		if (deviceCaps != null)
			return deviceCaps;
		else
			return RendererUtils.getAirPlayCapabilities();
	}
	
}
