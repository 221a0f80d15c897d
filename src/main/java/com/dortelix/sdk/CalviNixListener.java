package com.dortelix.sdk;

import com.dortelix.sdk.service.PlaybackController;

/**
 * Adapter with empty callbacks, so subclasses override only the events they need. Playback holds
 * listeners through weak references, so the caller must keep its own strong reference or callbacks
 * stop. Playback fires each callback after updating the matching field, so getters already return
 * the new value.
 */
public class CalviNixListener {

	/**
	 * Executes when a playlist is set for playback.
	 */
	public void onPlaylistUpdate(){};
	/**
	 * Executes when currently set volume is changed.
	 * @param volume - current volume level
	 */
	public void onVolumeUpdate(int volume){};
	/**
	 * Executes when currently set mute is changed.
	 * @param mute value
	 */
	public void onMuteUpdate(boolean mute){};
	/**
	 *	Executes when currently set loop mode is changed.
	 *	@param loopMode value 
	 */
	public void onLoopModeUpdate(PlaybackController.AutoplayState loopMode){};
	/**
	 *  Executes when the elapsed playback time is updated.
	 *	@param time elapsed in the playback of current item
	 */
	public void onTimeElapsedUpdate(int time){};
	/**
	 * 	Executes always when the item (now pseudo-currently played) is updated.
	 */
	public void onCurrentItemUpdate(){};
	/**
	 * Executes when position in playlist is set or updated
	 	  @param currentPosition - current item position int the playlist
	 */
	public void onPlaylistPositionUpdate(int currentPosition){};
	/**
	 * Executes when playback state changes.
	 */
	public void onTransportStateUpdate(){};
	/**
	 *	Executes when playback status changes.
	 */
	public void onTransportStatusUpdate(){};
	/**
	 * Executes when AirPlay device support is changed 
	 */
	public void onIsAirPlayDeviceUpdate(){};
	/**
	 * Executes when selected renderer changes
	 */
	public void onSelectedRendererUpdate(){};
	/**
	 * Executes when set of discovered renderers changes
	 */
	public void onRendererListUpdate(){};
	/**
	 * Executes when set of discovered media servers changes
	 */
	public void onMediaServerListUpdate(){};
	/**
	 * Executes when network status changes. If network is on, parameter is true
	 * otherwise it is false.
	 * @param isConnected Is the network on?
	 */
	public void onNetworkUpdate(boolean isConnected){};
	/*
	 * Executes when an AirPlay password is requested.
	 */
	public void onAirPlayPasswordRequested(){};
	
	/**
	 * Executes when playback ends without any intervention. 
	 */
	public void onMediaPlaybackEndedUpdate(){}
}
