/*
 * Enumerates two device modes, ANDROID and EXTERNAL.
 */
package com.calvinix.mediaplayer.model;

public enum DeviceMode {
	ANDROID,
	EXTERNAL
}
