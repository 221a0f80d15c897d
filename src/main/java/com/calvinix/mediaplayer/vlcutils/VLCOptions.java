package com.calvinix.mediaplayer.vlcutils;

import android.content.Context;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Options given to VLC for each media it plays.
 */
public class VLCOptions {

	/** The media is shown as video; without it only the sound is played. */
	public static final int MEDIA_VIDEO = 1;
	/** The media opens paused. */
	public static final int MEDIA_PAUSED = 2;

	/** Milliseconds of network stream buffered before playback starts. */
	private static final int NETWORK_CACHING_MS = 1500;

	public static void setMediaOptions(Media media, Context context, int flags) {
		media.addOption(":network-caching=" + NETWORK_CACHING_MS);
		if ((flags & MEDIA_VIDEO) == 0) {
			media.addOption(":no-video");
		}
		if ((flags & MEDIA_PAUSED) != 0) {
			media.addOption(":start-paused");
		}
	}

	/**
	 * The app has no equalizer settings, so no equalizer is set and VLC plays the sound flat.
	 */
	public static MediaPlayer.Equalizer getEqualizer(Context context) {
		return null;
	}
}
