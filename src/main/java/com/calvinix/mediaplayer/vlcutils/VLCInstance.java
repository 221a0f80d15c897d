package com.calvinix.mediaplayer.vlcutils;

import com.calvinix.mediaplayer.MediaPlayerApplication;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

/**
 * The one VLC engine of the process and the one media player made on it. Both are created on
 * first use and kept for the life of the process.
 */
public class VLCInstance {

	private static LibVLC sLibVLC;
	private static MediaPlayer sMainMediaPlayer;

	public static synchronized LibVLC get() {
		if (sLibVLC == null) {
			sLibVLC = new LibVLC(MediaPlayerApplication.getAppContext());
		}
		return sLibVLC;
	}

	public static synchronized MediaPlayer getMainMediaPlayer() {
		if (sMainMediaPlayer == null) {
			sMainMediaPlayer = new MediaPlayer(get());
		}
		return sMainMediaPlayer;
	}
}
