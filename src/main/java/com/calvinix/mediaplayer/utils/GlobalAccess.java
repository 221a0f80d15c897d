package com.calvinix.mediaplayer.utils;

import com.googlecode.flickrjandroid.oauth.OAuth;
import com.calvinix.mediaplayer.dlna.DeviceForMediaServer;

import java.util.LinkedList;

import org.jupnp.model.meta.Device;

/**
 * The Class GlobalAccess for using common instances by singleton instance.
 */
public class GlobalAccess {
	
	/**
	 * Created eagerly when the class loads. None of the fields are synchronized.
	 */
	private static GlobalAccess instance = new GlobalAccess();
	/**
	 * Stays true until a caller sets it.
	 */
	private boolean isItInitial = true;
	private LinkedList<DeviceForMediaServer> zappoDevices;
	private Device device;
	private OAuth flickerToken;
	private String flickrTokenSecret;

	/**
	 * Instantiates a new global access.
	 */
	private GlobalAccess() 
	{
		
	}
	
	/**
	 * Gets the single instance of GlobalAccess.
	 */
	public static GlobalAccess getInstance() 
	{
		return instance;
	}
	
	/**
	 * Sets the checks if is itinitial.
	 *
	 * @param isItInitial the new checks if is itinitial
	 */
	public void setIsItInitial(boolean isItInitial) 
	{
		this.isItInitial = isItInitial;
	}
	
	/**
	 * Gets the checks if is itinitial.
	 *
	 * @return the checks if is itinitial
	 */
	public boolean getIsItInitial() 
	{
		return this.isItInitial;
	}
	
	/**
	 * Sets the all media servers.
	 *
	 * @param devices the new all media servers
	 */
	public void setAllMediaServers(LinkedList<DeviceForMediaServer> devices)
	{
		// Keeps the caller's list object, so later changes to that list are seen here.
		this.zappoDevices = devices;
	}
	
	/**
	 * Sets the first selected device.
	 *
	 * @param connectedDevice the new first selected device
	 */
	public void setFirstSelectedDevice(Device connectedDevice)
	{
		this.device = connectedDevice;
	}
	
	/**
	 * Gets the first selected device.
	 *
	 * @return the first selected device
	 */
	public Device getFirstSelectedDevice()
	{
		return this.device;
	}
	
	/**
	 * Selects and returns the media server device at the given position.
	 *
	 * @param selectedDevicePostion the selected device postion
	 * @return the selected device
	 */
	public Device getAllMediaServers(int selectedDevicePostion)
	{
		// Also records the device as the selected one. The position must be within the list, or
		// LinkedList throws IndexOutOfBoundsException, and the list must have been set first.
		setFirstSelectedDevice(zappoDevices.get(selectedDevicePostion).getDevice());
		return zappoDevices.get(selectedDevicePostion).getDevice();
	}
	
	/**
	 * Sets the selected device.
	 *
	 * @param selectedDevicePostion the new selected device
	 */
	public void setSelectedDevice(int selectedDevicePostion)
	{
		// Same selection as getAllMediaServers, without returning the device.
		setFirstSelectedDevice(zappoDevices.get(selectedDevicePostion).getDevice());
	}

	/**
	 * Sets the flicker token.
	 *
	 * @param token the token
	 */
	public void setFlickerToken(OAuth token)
	{
		flickerToken =token;
	}
	
	/**
	 * Gets the flicker token.
	 *
	 * @return the flicker token
	 */
	public OAuth getFlickerToken()
	{
		return flickerToken;
	}

	/**
	 * Sets the flickr token secret.
	 *
	 * @param tokenSecret the new flickr token secret
	 */
	public void setFlickrTokenSecret(String tokenSecret) 
	{
		// Held only in memory, so it is lost when the process ends.
		flickrTokenSecret = tokenSecret;
	}
	
	/**
	 * Gets the flickr token secret.
	 *
	 * @return the flickr token secret
	 */
	public String getFlickrTokenSecret()
	{
		return flickrTokenSecret;
	}
}
