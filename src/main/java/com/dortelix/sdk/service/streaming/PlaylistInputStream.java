/*
 * Joins the media segments of an HLS playlist into one continuous byte stream. The constructor
 * waits for M3U8Refresher's first parse and, for a variant (master) playlist, switches to one of
 * its media playlists. streamMaintenance then keeps two segment streams open: currentIS, which
 * reads drain, and nextIS, opened ahead of time, with their sequence numbers in currentMSNumber
 * and nextMSNumber. When currentIS ends, nextStream closes it, promotes nextIS and opens the one
 * after, which can block until a live playlist lists it. close stops the refresher and closes both
 * streams.
 */
package com.dortelix.sdk.service.streaming;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.service.streaming.m3u8parser.Entry;
import com.dortelix.sdk.service.streaming.m3u8parser.MediaSegmentEntry;
import com.dortelix.sdk.service.streaming.m3u8parser.Playlist;
import com.dortelix.sdk.utils.IOUtils;
import com.dortelix.sdk.utils.LoggerWrap;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

/*
 * InputStream that reads the media segments of an m3u8 playlist one after another
 */
public class PlaylistInputStream extends InputStream {
	private InputStream currentIS;
	private volatile InputStream nextIS;
	/**
	 * -1 means no segment has been chosen yet; streamMaintenance then starts at the refresher's
	 * first listed sequence number.
	 */
	private int currentMSNumber = -1, nextMSNumber = -1;
	private String playlistUri, pathForRelativePaths;
	private M3U8Refresher refresher;
	private static final Class<?> clazz=PlaylistInputStream.class;

	public PlaylistInputStream(String playlistUri) throws IOException {
		this.playlistUri = playlistUri;

		// Relative segment and variant URIs are resolved against the playlist's directory, for
		// example "a/b/list.m3u8" gives "a/b/".
		this.pathForRelativePaths = playlistUri.substring(0, playlistUri.lastIndexOf('/') + 1);
		// Blocks up to 12 s for the first parse; if none arrives, playlist stays null and the
		// check below throws IOException.
		this.refresher = new M3U8Refresher(playlistUri, true, 12000);
		
		if(refresher == null || refresher.playlist == null) {
			throw new IOException();
		}
		Playlist p = refresher.playlist;
		if(p.isVariantPlaylist()){
			// The master playlist is not refreshed further; a new refresher is created below for
			// the chosen media playlist.
			refresher.finish();

			try {
				SharedPreferences preferences = AppSideMain.getInstance().npActivity.getSharedPreferences("zappo_sdk_preference", Context.MODE_PRIVATE);
				// 0 picks the first listed variant, 1 the middle one (5 variants gives index 2), 2
				// the last; any exception, such as an empty list, falls back to
				// chooseMidHighVariant.
				int quality = preferences.getInt("hls_quality",0);
				if (quality == 0) {
					this.playlistUri = getAbsoluteURI(p.getPlaylists().get(0));
				} else if (quality == 1) {
					int size =p.getPlaylists().size();
					this.playlistUri = getAbsoluteURI(p.getPlaylists().get((size)/2));
				} else if (quality == 2) {
					int size =p.getPlaylists().size();
					this.playlistUri = getAbsoluteURI(p.getPlaylists().get(size-1));
				}
			}catch (Exception e){
				this.playlistUri = getAbsoluteURI(StreamingUtils.chooseMidHighVariant(p));
			}
			// Recomputed because the chosen variant's segments are relative to its own directory,
			// not the master's.
			this.pathForRelativePaths = this.playlistUri.substring(0, this.playlistUri.lastIndexOf('/') + 1);
			this.refresher = new M3U8Refresher(this.playlistUri, true, 12000);
		}
		
		if(refresher == null || refresher.playlist == null) {
			throw new IOException();
		}

		try {
			streamMaintenance();
		} catch (IOException e) {
			// Stops the refresher thread and releases any segment stream already opened before
			// rethrowing.
			close();
			throw e;
		}
	}

	/**
	 * getEntryForMSNumber waits until the playlist reaches the requested number, so this can stall
	 * on a live stream; a null entry leaves that slot empty, and the entry's own number is written
	 * back.
	 */
	private void streamMaintenance() throws IOException {
		if(currentMSNumber < 0) {
			currentMSNumber = refresher.getStartingMSNumber();
		}

		if(currentIS == null) {
			MediaSegmentEntry entry = refresher.getEntryForMSNumber(currentMSNumber);
			if(entry != null) {
				currentMSNumber = entry.getMediaSequenceNumber();
				currentIS = openIS(entry);
			}
		}

		// we read as soon we can load the N+next
		if(nextIS == null) {

			nextMSNumber = currentMSNumber + 1;
			MediaSegmentEntry entry = refresher.getEntryForMSNumber(nextMSNumber);
			if(entry != null) {
				nextMSNumber = entry.getMediaSequenceNumber();
				nextIS = openIS(entry);
			}
		}
	}

	private void nextStream() throws IOException {
		if(currentIS != null)
			currentIS.close();
		currentIS = null;

		// With no prefetched stream, currentIS stays null, so later reads return -1 and the stream
		// ends.
		if(nextIS != null) {
			currentIS = nextIS;
			currentMSNumber = nextMSNumber;
			nextIS = null;
			streamMaintenance();
		}
	}

	private InputStream openIS(MediaSegmentEntry entry) throws IOException {
		try {
			return IOUtils.getStreamFromUrl(getAbsoluteURI(entry), false, 9000, 5000).first;
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage());
		}
	}

	private String getAbsoluteURI(Entry entry) {
		String uri = entry.getURI();
		if(!(uri.toLowerCase().startsWith("http://") || uri.toLowerCase().startsWith("https://"))) {
			uri = pathForRelativePaths + uri;
			LoggerWrap.getLogger(clazz).info("relative path, changed to " + uri);
		}
		return uri;
	}

	@Override
	public int available() throws IOException {
		if(currentIS == null)
			return 0;
		return currentIS.available();
	}

	@Override
	public void close() throws IOException {
		refresher.finish();
		if(currentIS != null)
			currentIS.close();
		if(nextIS != null)
			nextIS.close();
	}

	@Override
	public int read() throws IOException {
		if(currentIS == null)
			return -1;
		int c = currentIS.read();
		if(c == -1) {
			nextStream();
			// The recursive call reads from the promoted segment, or returns -1 once nextStream
			// left no stream.
			c = read();
		}
		return c;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if(currentIS == null)
			return -1;
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return 0;
		}

		int n = currentIS.read(b, off, len);

		// A zero or negative count is treated as the end of the segment, moving on to the next
		// one.
		if(n <= 0) {
			nextStream();
			n = read(b, off, len);
		}
		return n;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		if(currentIS == null)
			return 0;
		return currentIS.skip(byteCount);
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		// Goes through InputStream's base read(byte[], int, int), which fills the buffer by
		// calling read() one byte at a time.
		return super.read(buffer, 0, buffer.length);
	}
}
