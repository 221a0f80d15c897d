package com.dortelix.sdk.service.streaming;

import android.os.SystemClock;

import com.dortelix.sdk.service.streaming.m3u8parser.Entry;
import com.dortelix.sdk.service.streaming.m3u8parser.M3U8Utils;
import com.dortelix.sdk.service.streaming.m3u8parser.MediaSegmentEntry;
import com.dortelix.sdk.service.streaming.m3u8parser.Playlist;
import com.dortelix.sdk.utils.LoggerWrap;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * A helper class for the PlaylistInputStream class
 * Parses and refreshes the m3u8 playlist
 */
class M3U8Refresher {
	private static final Class<?> clazz=M3U8Refresher.class;


	final private Map<Integer, MediaSegmentEntry> mediaHistory;
	private LooperThread thread;
	private String uri;
	private volatile boolean willRefresh;
	private int nextReloadDelay = 0;
	volatile Playlist playlist = null;

	/**
	 * Starts the refresh thread at once. With shouldBlock it polls every 80 ms until a playlist
	 * arrives, refreshing stops, or blockTimeLimit milliseconds pass. It always sleeps at least
	 * once. If no playlist arrived by then, refreshing is stopped.
	 */
	M3U8Refresher(String uri, boolean shouldBlock, long blockTimeLimit) {
		this.uri = uri;
		this.willRefresh = true;
		long giveUpTimestamp = System.currentTimeMillis() + blockTimeLimit;

		this.mediaHistory = Collections.synchronizedMap(new HashMap<Integer, MediaSegmentEntry>());
		this.thread = new LooperThread();
		this.thread.start();

		if(shouldBlock) {
			do
				SystemClock.sleep(80);
			while(playlist == null && willRefresh && System.currentTimeMillis() < giveUpTimestamp);

			if(playlist == null)
				finish();
		}
	}

	private class LooperThread extends Thread {
		public void run() {
			try {
				while (willRefresh) {
					doRefresh();
				}
			}
			catch (InterruptedException e) {
			}
		}
	}

	private void doRefresh() throws InterruptedException {
		try {
			LoggerWrap.getLogger(clazz).info("Starting refresh after "+nextReloadDelay);
			Thread.sleep(nextReloadDelay);

			Playlist oldPlaylist = playlist;
			Playlist currentPlaylist = M3U8Utils.parse(uri);
			Thread.sleep(1);
			boolean alreadyContainedInHistory = currentPlaylist.equals(oldPlaylist);

			List<MediaSegmentEntry> mediaHistory = currentPlaylist.getMedia();
			// Only a live media playlist keeps refreshing: no end-list tag, at least one segment,
			// and not a variant list.
			boolean shouldRefresh = !currentPlaylist.isEndList() &&
				mediaHistory.size() > 0 &&
				!currentPlaylist.isVariantPlaylist();

			if(shouldRefresh) {
				// prevent too frequent refreshes
				Entry lastEntry = mediaHistory.get(mediaHistory.size() - 1);
				// The wait is the last segment's duration times 1000, halved when the playlist
				// equals the previous one. A duration of 6 gives 6000, or 3000 when unchanged.
				nextReloadDelay = (int)(
					(1000 * (alreadyContainedInHistory ? 0.5 : 1)) *
					((MediaSegmentEntry)lastEntry).getDuration());
			}

			// Segments are kept by media sequence number, so ones that slid out of the playlist
			// can still be fetched; a repeated number overwrites the older entry. They are kept
			// before the playlist is published, since a reader looks them up as soon as it sees it.
			for(MediaSegmentEntry e : currentPlaylist.getMedia())
				this.mediaHistory.put(e.getMediaSequenceNumber(), e);
			playlist = currentPlaylist;

			willRefresh = shouldRefresh;
		}
		catch (ParseException | IOException e) {
			// Parse or IO failures keep the loop alive and retry after 2500 ms.
			nextReloadDelay = 2500;
		} catch (NullPointerException e) {
			willRefresh = false;
			e.printStackTrace();
		}
	}

	/**
	 * Blocks, polling every 50 ms, until the playlist reaches msNumber, ends or stops refreshing.
	 * Sequence 100 with 5 segments ends at 104. Returns null if the number was never listed.
	 * Needs a parsed playlist.
	 */
	public MediaSegmentEntry getEntryForMSNumber(int msNumber) {
		int endOfPLMS = -1;
		while(true) {
			if(endOfPLMS >= 0) // we are waiting for the number after this
				SystemClock.sleep(50);
			boolean stillRefreshing = willRefresh;
			endOfPLMS = playlist.getMediaSequenceNumber()+playlist.getMedia().size()-1;

			if(msNumber > endOfPLMS) {
				if (playlist.isEndList() || !stillRefreshing)
					break;
				continue;
			}
			break;
		}

		MediaSegmentEntry ret = mediaHistory.get(msNumber);
		if(ret == null) {
			int n = msNumber;
			String s = "We have no return value+" + n;
		}
		return ret;
	}

	public int getStartingMSNumber() {
		return playlist.getMediaSequenceNumber() + (0);
	}

	public void finish() {
		willRefresh = false;
		this.thread.interrupt();
	}
}
