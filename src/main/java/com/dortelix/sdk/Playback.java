/*
 * Mirrors the selected renderer's playback state on the client side and sends playback commands to
 * it. Update messages arrive in handlePlaybackMessage. Their code in what picks a field to
 * overwrite, and then each live listener is notified, so the getters already return the new value
 * inside callbacks. Command methods only send a message ordinal, an int or a serialized object
 * through the AppSideMain controller and change no local field except currentTime. Most fields are
 * static and shared by all instances until close().
 */
package com.dortelix.sdk;

import android.os.Message;

import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.RendererControlHandler;
import com.dortelix.sdk.utils.IOUtils;
import com.dortelix.sdk.utils.LoggerWrap;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.TransportStatus;

public class Playback {
	private static final Class<?> clazz = Playback.class;

	/**
	 * Stays null until the first playlist update arrives.
	 */
	private static List<MediaItem> currentList;

	/**
	 * Starts as an item with an empty URI rather than null; -1 for position means no position has
	 * been received yet.
	 */
	private static MediaItem currentItem = new MediaItem("");
	private static int currentPosition = -1;

	private static int currentTime = 0;
	private static int currentVolume = 50;
	private static boolean currentMute = false;
	private static PlaybackController.AutoplayState currentLoopMode = PlaybackController.AutoplayState.OFF;

	private static TransportState transportState;
	/**
	 * previousState and transportStatus are per instance, unlike transportState, and close()
	 * resets neither.
	 */
	private TransportState previousState;
	private TransportStatus transportStatus;

	/**
	 * Null stands for not known; close() puts it back to null.
	 */
	private static Boolean airPlayDevice = null;

	private AppSideMain controller = null;
	/**
	 * The set is the caller's own object, stored by reference. Weak references let listeners be
	 * collected without unregistering.
	 */
	private Set<WeakReference<CalviNixListener>> registeredClientListeners;

	/**
	 * Builds a fresh snapshot of listeners still alive. Cleared references are skipped but left in
	 * the set, and callbacks iterate the copy.
	 */
	private Set<CalviNixListener> getRegisteredClientListeners() {
		HashSet<CalviNixListener> result = new HashSet<CalviNixListener>();
		for (WeakReference<CalviNixListener> lwr : registeredClientListeners) {
			CalviNixListener l = lwr.get();
			if (l != null) {
				// it is still alive
				result.add(l);
			}
		}
		return result;
	}

	Playback(
			AppSideMain controller,
			Set<WeakReference<CalviNixListener>> registeredClientListeners) {
		this.controller = controller;
		this.registeredClientListeners = registeredClientListeners;
	}

	void handlePlaybackMessage(Message m) {
		m.getData();

		// Codes with no matching MessageType give null, and such a message is dropped without
		// effect.
		AppSideMain.MessageType mt = AppSideMain.MessageType.get(m.what);
		if (mt == null)
			return;
		try {
			switch (mt) {
			case MSG_UPDATE_TRANSPORT_STATE:
				// Saved before the overwrite, so after PLAYING then PAUSED_PLAYBACK the previous
				// state is PLAYING. If deserialization then fails, previousState already equals
				// the unchanged current state.
				previousState = transportState;
				transportState = (TransportState) IOUtils
						.restoreObjectFromMessage(m);
				for (CalviNixListener l : getRegisteredClientListeners()) {
					l.onTransportStateUpdate();
				}
				String stateString = "" + transportState;
				// A CUSTOM state carries its raw text, which is added to the log line.
				if (transportState == TransportState.CUSTOM) {
					stateString += ": " + transportState.getValue();
				}
				LoggerWrap.getLogger(clazz).info(
						"transportState=" + stateString);
				break;
			case MSG_UPDATE_TRANSPORT_STATUS:
				transportStatus = (TransportStatus) IOUtils
						.restoreObjectFromMessage(m);
				for (CalviNixListener l : getRegisteredClientListeners()) {
					l.onTransportStatusUpdate();
				}
				String statusString = "" + transportStatus;
				if (transportStatus == TransportStatus.CUSTOM) {
					statusString += ": " + transportStatus.getValue();
				}
				LoggerWrap.getLogger(clazz).info(
						"transportStatus=" + statusString);
				break;
			case MSG_UPDATE_VOLUME:
				// Volume, mute, time and position come in arg1 without deserialization, so they
				// cannot throw the caught exceptions.
				currentVolume = m.arg1;
				for (CalviNixListener l : getRegisteredClientListeners()) {
					l.onVolumeUpdate(currentVolume);
				}
				LoggerWrap.getLogger(clazz).info(
						"currentVolume=" + currentVolume);
				break;
			case MSG_UPDATE_MUTE:
				// Only exactly 1 means muted; 0 or any other value reads as unmuted. This matches
				// the 1/0 encoding in setMute.
				currentMute = m.arg1 == 1;
				for (CalviNixListener l : getRegisteredClientListeners()) {
					l.onMuteUpdate(currentMute);
				}
				LoggerWrap.getLogger(clazz).info("currentMute=" + currentMute);
				break;
			case MSG_UPDATE_LOOPMODE:
				currentLoopMode = (PlaybackController.AutoplayState) IOUtils
						.restoreObjectFromMessage(m);
				for (CalviNixListener l : getRegisteredClientListeners()) {
					l.onLoopModeUpdate(currentLoopMode);
				}
				LoggerWrap.getLogger(clazz).info(
						"airPlayDevice=" + airPlayDevice);
				break;
			case MSG_UPDATE_TIME:
				currentTime = m.arg1;
				for (CalviNixListener l : getRegisteredClientListeners()) {
					l.onTimeElapsedUpdate(currentTime);
				}
				break;
			case MSG_UPDATE_PLAYLIST:
				// The cast is unchecked; a wrong element type shows up only when elements are
				// read.
				currentList = (List<MediaItem>) IOUtils
						.restoreObjectFromMessage(m);
				for (CalviNixListener l : getRegisteredClientListeners()) {
					l.onPlaylistUpdate();
				}
				LoggerWrap.getLogger(clazz)
						.info("currentList=" + currentList);
				break;
			case MSG_UPDATE_POSITION:
				currentPosition = m.arg1;
				for (CalviNixListener l : getRegisteredClientListeners()) {
					l.onPlaylistPositionUpdate(currentPosition);
				}
				LoggerWrap.getLogger(clazz).info(
						"currentPosition=" + currentPosition);
				break;
			case MSG_UPDATE_CURRENT_MEDIAITEM:
				// The decoded item may be null, which getCurrentItem then returns, and the log
				// line guards for it.
				currentItem = (MediaItem) IOUtils.restoreObjectFromMessage(m);
				for (CalviNixListener l : getRegisteredClientListeners()) {
					l.onCurrentItemUpdate();
				}
				LoggerWrap.getLogger(clazz).info(
						"currentItem=" + currentItem
								+ (currentItem == null ? "" : "\t"
										+ currentItem.getURI()));
				break;
			// Carries no payload and changes no stored state; it only notifies.
			case MSG_UPDATE_END_OF_PLAYBACK:
				for (CalviNixListener l : getRegisteredClientListeners()) {
					l.onMediaPlaybackEndedUpdate();
				}
				break;
			default:
				break;
			}
		} catch (ClassNotFoundException e) {
			LoggerWrap.getLogger(clazz).error("handlePlaybackMessage", e);
		} catch (IOException e) {
			LoggerWrap.getLogger(clazz).error("handlePlaybackMessage", e);
		}
	}

	// getters
	public MediaItem getCurrentItem() {
		return currentItem;
	}

	public List<MediaItem> getCurrentList() {
		return currentList;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public TransportState getTransportState() {
		return transportState;
	}

	public String getTransportStateString() {
		// Returns null, not an empty string, before any state has arrived or after close().
		return (transportState != null) ? transportState.toString() : null;
	}

	public TransportState getPreviousTransportState() {
		return previousState;
	}

	public TransportStatus getTransportStatus() {
		return transportStatus;
	}

	public String getTransportStatusString() {
		return (transportStatus != null) ? transportStatus.toString() : null;
	}

	public int getCurrentVolume() {
		return currentVolume;
	}

	public boolean getCurrentMute() {
		return currentMute;
	}

	public PlaybackController.AutoplayState getCurrentloopMode() {
		return currentLoopMode;
	}

	public int getCurrentTime() {
		return currentTime;
	}

	// setters
	private void watch(List<CalviNixMediaItem> playlist, int position) {
		// Resets the elapsed time locally right away, then sends the playlist and start position
		// together as one serialized message.
		currentTime = 0;
		controller.sendSerializedObjectToServers(
				RendererControlHandler.MessageType.MSG_PLAYBACK_WATCH,
				playlist, position);
	}

	/*
	 * who - describes the origin of the watch command, used for logging.
	 */
	public void watch(List<CalviNixMediaItem> playlist, int position, String who) {
		// who only labels the log entry and has no effect on what is sent.
		LoggerWrap.getLogger(clazz).info("Watch command from: " + who);
		watch(playlist, position);
	}

	public void testPlay(String udn) {
		currentTime = 0;
		// Selects the renderer through the AppSideMain singleton instead of the stored controller,
		// and does so before sending the test message.
		AppSideMain.getInstance().selectRenderer(udn);
		controller
				.sendToServers(RendererControlHandler.MessageType.MSG_PLAYBACK_TEST
						.ordinal());
	}

	public Boolean isAirPlayDevice() {
		return airPlayDevice;
	}

	public void setAirPlayDevice(Boolean airPlayDevice) {
	}

	/**
	 * Transport commands change nothing locally; the mirrored fields move only when matching
	 * update messages reach handlePlaybackMessage.
	 */
	public void play() {
		controller
				.sendToServers(RendererControlHandler.MessageType.MSG_PLAYBACK_PLAY
						.ordinal());
	}

	public void stop() {
		controller
				.sendToServers(RendererControlHandler.MessageType.MSG_PLAYBACK_STOP
						.ordinal());
	}

	public void reset() {
		controller
				.sendToServers(RendererControlHandler.MessageType.MSG_PLAYBACK_RESET
						.ordinal());
	}

	public void pause() {
		controller
				.sendToServers(RendererControlHandler.MessageType.MSG_PLAYBACK_PAUSE
						.ordinal());
	}

	public void prev() {
		controller
				.sendToServers(RendererControlHandler.MessageType.MSG_PLAYBACK_PREV
						.ordinal());
	}

	public void next() {
		controller
				.sendToServers(RendererControlHandler.MessageType.MSG_PLAYBACK_NEXT
						.ordinal());
	}

	public void seek(int value) {
		controller.sendToServers(
				RendererControlHandler.MessageType.MSG_PLAYBACK_SEEK.ordinal(),
				value);
	}

	public void setVolume(int value) {
		controller
				.sendToServers(
						RendererControlHandler.MessageType.MSG_PLAYBACK_SET_VOLUME
								.ordinal(), value);
	}

	public void setMute(boolean value) {
		// Encoded as 1 or 0 in the int slot, decoded again by the MSG_UPDATE_MUTE case.
		controller
				.sendToServers(
						RendererControlHandler.MessageType.MSG_PLAYBACK_SET_MUTE
								.ordinal(), (value ? 1 : 0));
	}

	public void setMode(PlaybackController.AutoplayState value) {
		// The mode is serialized; 0 fills the position argument of the shared send method.
		controller.sendSerializedObjectToServers(
				RendererControlHandler.MessageType.MSG_PLAYBACK_SET_MODE, value,
				0);
	}

	/**
	 * Resets static state only. The list is cleared in place, so a list obtained earlier from
	 * getCurrentList becomes empty too. currentPosition and currentLoopMode keep their values.
	 */
	public static void close() {
		currentItem = new MediaItem("");
		if (currentList != null) {
			currentList.clear();
		}
		currentTime = 0;
		currentVolume = 50;
		currentMute = false;
		transportState = null;
		airPlayDevice = null;
	}
}
