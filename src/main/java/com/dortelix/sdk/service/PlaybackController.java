package com.dortelix.sdk.service;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.model.Renderer;
import com.dortelix.sdk.service.airplay.AirPlayController;
import com.dortelix.sdk.service.http.util.MimeTypeMap;
import com.dortelix.sdk.service.proxy.ProxyListener;
import com.dortelix.sdk.service.proxy.ProxySender;
import com.dortelix.sdk.service.streaming.StreamingUtils;
import com.dortelix.sdk.service.upnp.TaskManager;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.service.upnp.tasks.PlaybackTask;
import com.dortelix.sdk.service.upnp.tasks.StopTask;
import com.dortelix.sdk.utils.IOUtils;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.MiscUtils;
import com.dortelix.sdk.utils.NetworkUtils;
import com.dortelix.sdk.utils.RendererUtils;
import com.dortelix.sdk.utils.Triple;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.jupnp.model.meta.Device;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.TransportStatus;

public class PlaybackController {

	/**
	 * File-name suffix for converted images: convertImage prefixes it with a timestamp, and
	 * deleteConvertFile removes every cache file ending with it.
	 */
	private static final String CONVERTED_IMAGE_FILE = "convertedIMG.jpeg";

	public static final int RETRIES = 5;

	public static String deviceAuthToken;

	private static DeviceType selectedDeviceType;

	private static MediaItem currentItem = null;

	private static List<MediaItem> currentList = null;

	/**
	 * -1 means no position; getCurrentPosition also reports -1 whenever the list is null or empty.
	 */
	private static int currentPosition = -1;

	/**
	 * Kept as an HH:MM:SS string; setCurrentTime compares it by string equality and sends it to
	 * the app converted to seconds.
	 */
	private static String currentTime = "00:00:00";

	private static int currentVolume = 50;

	private static boolean currentMute = false;

	/**
	 * Chooses how advancePlaylist and playPrev pick the next index; changed through setCurrentMode
	 * so the shuffle order is rebuilt.
	 */
	private static AutoplayState currentAutoplayMode = AutoplayState.OFF;
	
	private static TransportState transportState = null;
	
	/**
	 * Receives the old transportState on every setTransportState call; changedState skips autoplay
	 * while it is null, i.e. when no earlier state was recorded.
	 */
	private static TransportState previousState = null;

	private static TransportStatus transportStatus;

	/**
	 * Three-valued: null means no device is selected, so watch and testPlay do nothing and
	 * taskManager is paused; FALSE is the case where stopProxying consults the selected UPnP
	 * device's proxy setting.
	 */
	private static Boolean airPlayDevice = null;

	public static TaskManager taskManager;

	private static final Class<?> clazz = PlaybackController.class;

	/**
	 * Passed to advancePlaylist; the manual kind forces playlist looping unless shuffle is on.
	 */
	private static final int ADV_TYPE_AUTOPLAY = 0;
	
	private static final int ADV_TYPE_MANUAL = 1;

	/**
	 * Playlist indices in shuffled play order; currentPositionShuffled is the cursor into it,
	 * wrapped modulo its size.
	 */
	private static List<Integer> playlistShuffled;

	private static int currentPositionShuffled;

	private static Random rand = new Random();

	/**
	 * Raised whenever processUrl routes a URL through the proxy.
	 */
	public static boolean shouldClearProxyConn = false;

	public static long duration = -1;
	public static long elapsedTime = -1;

	public static boolean isEndOfPlaybackReached = false;

	public enum DeviceType {
		UPNP, AIRPLAY, CHROMECAST
	}

	public static void setSelectedDeviceType(DeviceType deviceType) {
		selectedDeviceType = deviceType;
	}

	public static DeviceType getSelectedDeviceType() {
		return selectedDeviceType;
	}

	public enum AutoplayState {

		OFF, LOOP_1, LOOP_PLAYLIST, SHUFFLE;

		/**
		 * Linear scan over the constants; an unknown ordinal such as 7 or -1 yields OFF instead of
		 * throwing.
		 */
		public static AutoplayState fromOrdinal(int ordinal) {
			for (AutoplayState mode : AutoplayState.values()) {
				if (mode.ordinal() == ordinal) {
					return mode;
				}
			}
			return OFF;
		}

	}

	/**
	 * No device is passed, so device workarounds are not checked and a video stream is proxied
	 * only when useProxy requests it.
	 */
	public static String processUrl(CalviNixMediaItem item, boolean useProxy) {
		return processUrl(item, useProxy, null);

	}

	/**
	 * Two-pass decode: the first pass reads only the bounds, the second decodes at the sample size
	 * derived from them; returns null if the file is missing or any step throws.
	 */
	public static Bitmap decodeFile(File f) {
		Bitmap b = null;
		// Target bounds of 1920 wide by 1080 high used to choose the sample size.
		int IMAGE_MAX_SIZE = 1920;
		int IMAGE_MAX_HEIGHT = 1080;

		try {
			if (f.exists()) {
				BitmapFactory.Options bo = new BitmapFactory.Options();
				bo.inJustDecodeBounds = true;

				FileInputStream fis = new FileInputStream(f);
				BitmapFactory.decodeStream(fis, null, bo);
				fis.close();
				bo.inSampleSize = calculateInSampleSize(bo, IMAGE_MAX_SIZE,
						IMAGE_MAX_HEIGHT);
				bo.inJustDecodeBounds = false;
				fis = new FileInputStream(f);
				b = BitmapFactory.decodeStream(fis, null, bo);
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * Takes the smaller of the two rounded ratios, so the sampled image stays near the requested
	 * size on at least one side. Example: 4000x3000 against 1920x1080 gives height ratio
	 * round(2.78)=3 and width ratio round(2.08)=2, so 2 is returned. An image within bounds keeps
	 * 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * Re-encodes an image as a full-quality JPEG in the cache directory and, on success, points
	 * the given item at that file. Local paths are downsampled and rotated according to EXIF;
	 * other URIs are fetched through IOUtils. The same item is mutated and returned.
	 */
	public static MediaItem convertImage(MediaItem item) {

		// The timestamp prefix gives each conversion a distinct name; the file only comes into
		// existence when it is written below.
		File newFile = new File(AppSideMain.getInstance().uiContext
				.getCacheDir(), System.currentTimeMillis()
				+ CONVERTED_IMAGE_FILE);

		Bitmap tempBmp = null;

		if (item != null && item.getURI() != null
				&& item.getURI().startsWith("/")) {
			tempBmp = decodeFile(new File(item.getURI()));
			// rotate the bitmap if the EXIF orientation is not normal

			try {

				ExifInterface exif = null;
				try {
					exif = new ExifInterface(item.getURI());
				} catch (IOException e) {
					e.printStackTrace();
				}

				int orientationRotation = 0;
				// If ExifInterface failed, exif is null and the outer catch swallows the resulting
				// exception, leaving the bitmap unrotated.
				String orientationEXIF = exif
						.getAttribute(ExifInterface.TAG_ORIENTATION);

				int orientation = ExifInterface.ORIENTATION_NORMAL;

				// A missing orientation tag is treated as normal.
				if (orientationEXIF != null)
					orientation = Integer.parseInt(orientationEXIF);

				// Only the three pure rotations are handled; mirrored orientations leave the
				// rotation at 0.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
					orientationRotation = 90;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
					orientationRotation = 180;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
					orientationRotation = 270;

				if (orientationRotation != 0) {
					Matrix matrix = new Matrix();
					// Rotates about the bitmap centre; createBitmap sizes the result to the
					// rotated bounds, so 90 and 270 swap width and height.
					matrix.setRotate(orientationRotation,
							(float) tempBmp.getWidth() / 2,
							(float) tempBmp.getHeight() / 2);

					Bitmap rotatedBitmap = Bitmap.createBitmap(tempBmp, 0, 0,
							tempBmp.getWidth(), tempBmp.getHeight(), matrix,
							true);

					// The original is recycled only once a rotated copy exists, so tempBmp always
					// refers to a live bitmap.
					if (rotatedBitmap != null) {
						tempBmp.recycle();
						tempBmp = rotatedBitmap;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Remote or non-path URI: the bitmap is downloaded rather than read from disk.
			tempBmp = IOUtils.getBitmapFromUrl(item.getURI());
		}

		OutputStream fOut = null;
		// Removes earlier conversions before writing, so the cache keeps no stale converted
		// images.
		deleteConvertFile();

		try {
			fOut = new FileOutputStream(newFile);

			// A null bitmap throws here and is caught below, which removes any partly written
			// files.
			tempBmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (FileNotFoundException e) {
			LoggerWrap.getLogger(clazz).warn("File not found while converting");
			deleteConvertFile();
		} catch (NullPointerException e) {
			LoggerWrap.getLogger(clazz).warn("NPE while converting");
			e.printStackTrace();
			deleteConvertFile();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
				}
			}
		}

		// If the write failed, the item keeps its original URI and the caller serves that instead.
		if (newFile.exists() && newFile.canRead()) {
			item.setURI(newFile.getAbsolutePath());
		} else {
			LoggerWrap.getLogger(clazz).warn("File missing or cannot be read");
		}
		// Only the file is needed from here on, so the bitmap memory is released.
		if (tempBmp != null) {
			try {
				tempBmp.recycle();
			} catch (Exception e) {

			}
		}
		return item;
	}

	/**
	 * Walks the cache directory and deletes every file whose path ends with the converted-image
	 * suffix; any failure, such as an unreadable directory, is only logged.
	 */
	private static void deleteConvertFile() {

		String pathDelteFile = IOUtils.EXTERNAL_PATH + CONVERTED_IMAGE_FILE;

		try {
			final File dir = new File(AppSideMain.getInstance().uiContext
					.getCacheDir().getAbsolutePath());

			for (final File file : dir.listFiles()) {
				if (file.getAbsolutePath().endsWith(CONVERTED_IMAGE_FILE)) {
					file.delete();
				}
			}

		} catch (final Exception e) {
			LoggerWrap.getLogger(clazz).warn(
					"Error while deleting before conversion: " + e.getMessage());
		}
	}

	public static String processUrl(CalviNixMediaItem item, boolean useProxy,
			Triple<String, Device, Renderer> selectedDevice) {

		LoggerWrap.getLogger(clazz).info("Uri0: " + item.getURI());
		// The untouched URI is kept so the proxy can record the real address and whether it used
		// https.
		String orgUrl = item.getURI();

		String url = item.getURI();
		boolean isVideoStream = CalviNixMediaItem.MediaType.VIDEOSTREAM == item.getMediaType();
		String ip = NetworkUtils.getLocalIpAddress();
		boolean isShoutCast = false;
		if (url.startsWith("/")) { // local file, served by the local http server

			// Do JPEG subsampling for Chromecast

			if (item.getMediaType() == CalviNixMediaItem.MediaType.IMAGE) {

				try {
					Renderer r = null;
					if (selectedDevice != null) {
						r = selectedDevice.o3;
					}

					// Chromecast always gets the re-encoded JPEG, other renderers only with the
					// JPEGSubsampling workaround; the converted file's path then goes through the
					// same local-URL step.
					if (getSelectedDeviceType() == DeviceType.CHROMECAST
							|| (r != null && r
									.hasWorkaroundEnabled("JPEGSubsampling"))) {
						
						convertImage((MediaItem)item);
						url = item.getURI();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			url = String.format("http://%1$s:" + NetworkService.HTTP_PORT
					+ "%2$s", ip,
					URLEncoder.encode(url).replaceAll("%2F", "/"));
			try {
				// If item is not a MediaItem the cast throws and is ignored; the URL is still
				// returned.
				MediaItem mi = (MediaItem) item;
				mi.setURI(url);
				setMetadata(mi);
			} catch (Exception e) {

			}
			LoggerWrap.getLogger(clazz).info("local item url : " + url);
			Log.d("PlaybackController", "url = " + url);
		} else if (url.startsWith("smb://")) {
			url = createUriForSMB(url);
			try {
				MediaItem mi = (MediaItem) item;
				mi.setURI(url);
				setMetadata(mi);
			} catch (Exception e) {

			}
		} else {

			// radio station urls carry a ".uberstation" marker suffix
			if (url.endsWith(".uberstation")) {
				url = url.replace(".uberstation", "");

				if (url.endsWith("?") && url.length() > 0) {
					url = url.substring(0, url.length() - 1);
				}

				isShoutCast = true;
			}

			if (isShoutCast) {

				LoggerWrap.getLogger(clazz).info("is a radio stream");

				try {
					// if ShoutcastNoDirect workaround is enabled , just set
					// useproxy to true and use the redirection target as is.
					if (selectedDevice.o3
							.hasWorkaroundEnabled("ShoutcastNoDirect")
							|| selectedDevice.o3
									.hasWorkaroundEnabled("AlwaysProxyShoutCast")) {
						useProxy = true;

					}
				} catch (Exception e) {

				}

				// Redirects are followed first so the probe below talks to the final server.
				url = NetworkUtils.getRedirectionTarget(url);

				HttpURLConnection huc = null;
				try {
					URL uric = new URL(url);
					huc = (HttpURLConnection) uric
							.openConnection();

					huc.setRequestProperty("User-Agent",
							"Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0");

					huc.setRequestMethod("GET");
					huc.connect();

					String contentType = huc.getContentType();

					try {
						String genre = null;
						try {
							genre = ((MediaItem)item).getGenre();
						} catch (Exception e2) {
						}
						// The stream's genre is filled only when the item has none or "unknown";
						// several icy-genre values are joined, e.g. ["Rock","Pop"] gives "Rock,
						// Pop". A missing header throws and is only logged.
						if (genre == null
								|| genre.equalsIgnoreCase("unknown")) {

							List<String> genreParts = huc.getHeaderFields()
									.get("icy-genre");

							String genreStream = "";

							for (int i = 0, l = genreParts.size(); i < l; i++) {
								genreStream += genreParts.get(i);

								if (i != l - 1) {
									genreStream += ", ";
								}
							}

							if (genreStream != null && genreStream.length() > 0) {
								((MediaItem) item).setGenre(genreStream);
							}
						}
					} catch (Exception e) {
						Log.e("", "error fetching genre from the stream.");
					}

					// check for the type of connection
					if (contentType == null || contentType.contains("text")) {
						if (contentType == null) {

							BufferedReader skinIn = new BufferedReader(
									new InputStreamReader(
											huc.getInputStream()));
							// An empty body leaves line null; the resulting exception is caught
							// below and the URL stays as the redirection target.
							String line = skinIn.readLine();
							skinIn.close();

							if (line.contains("SHOUTcast")) {
								if (url.endsWith("/")) {
									url = url + ";whatever.mp3";
								} else {
									url = url + "/;whatever.mp3";
								}

								Log.d("", "shoutcast url");
							}

						} else { // text
							if (url.endsWith("/")) {
								url = url + ";whatever.mp3";
							} else {
								url = url + "/;whatever.mp3";
							}

							Log.d("", "shoutcast url");

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (huc != null) {
						huc.disconnect();
					}
				}

			} else {
				url = NetworkUtils.getRedirectionTarget(url);
			}

			LoggerWrap.getLogger(clazz).info(
					"Uri after redirection : " + url);

			// Any https target is proxied, whatever the caller asked for.
			if (url.startsWith("https")) {
				LoggerWrap.getLogger(clazz).info(
						"https url , setting useproxy to true.");
				useProxy = true;
			}

			// With ShortenURL, URLs over 256 characters are proxied so the renderer receives the
			// short proxy address.
			if (selectedDevice != null
					&& (selectedDevice.o3)
							.hasWorkaroundEnabled("ShortenURL")
					&& url.length() > 256) {
				LoggerWrap.getLogger(clazz).info(
						"workaround ShortenURL, setting useproxy to true.");
				useProxy = true;
			}

			// Video streams are always proxied when a device is known. Otherwise proxying needs
			// useProxy and one of: no device, no CheckHTTPServerDLNASupport workaround, or a
			// server without DLNA support. Short-circuiting means the DLNA probe runs only for
			// devices with that workaround.
			if ((isVideoStream && selectedDevice != null)
					|| (useProxy && (selectedDevice == null || 
										!selectedDevice.o3.hasWorkaroundEnabled("CheckHTTPServerDLNASupport") || 
										!NetworkUtils.serverSupportsDLNA(url)))) {
				LoggerWrap.getLogger(clazz).info("Using proxy");

				shouldClearProxyConn = true;

				// Existing proxy connections are dropped before the new URL is registered.
				if (ServicesMain.proxy != null)
					ServicesMain.proxy.clearAllConnections();

				String WifiTVURL = String.format("http://%1$s", ip);
				// proxy video streams and urls not already served locally
				if (isVideoStream || !url.startsWith(WifiTVURL)) {
					ProxySender.ProxyUrl pUrl = new ProxySender.ProxyUrl();

					pUrl.realUrl = orgUrl;
					pUrl.isSSL = orgUrl.startsWith("https://");
					pUrl.url = url;
					pUrl.mediaType = item.getMediaType();
					String filename = isVideoStream ? StreamingUtils
							.rememberUri(url) : ProxySender.rememberUri(pUrl);

					url = String.format("%1$s:%2$s/%3$s", WifiTVURL,
							ProxyListener.proxyPort, filename);
				}
			}

			LoggerWrap.getLogger(clazz).info("uri2: " + url);
			try {
				MediaItem mi = (MediaItem) item;
				mi.setURI(url);
				setMetadata(mi);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return url;
	}

	// sets the DIDL-Lite metadata for the given media item
	private static void setMetadata(MediaItem mi) {

		// Builds the DIDL-Lite XML for the item's current URI and stores it on the item, so it
		// must run after the URI is final. Album art, locale and picture-in-picture preference are
		// optional and become empty elements or empty strings when missing.
		String albumArtURI = "";
		if (mi.getAlbumArtUri() != null) {
			albumArtURI = mi.getAlbumArtUri();

		}
		String localeTag = "";
		String pipPref = "";
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(AppSideMain.getInstance().uiContext);
			// Locale defaults to "en"; the pip_pref element is added only for a nonzero value, and
			// any preference failure leaves both strings empty.
			localeTag = "<upnp:locale>"
					+ prefs.getString("locale", "en")
					+ "</upnp:locale>";

			int n = prefs.getInt("pip_pref", 0);

			if (n != 0)
				pipPref = "<upnp:PiP_pref>"
						+ prefs.getInt("pip_pref", 0)
						+ "</upnp:PiP_pref>";

		} catch (Exception e) {
			e.printStackTrace();
		}

		CalviNixMediaItem.MediaType type = mi.getMediaType();

		String mimeType = mi.getMIMEType();

		Log.d("", "mime type = " + mimeType);

		String filemimeType = getMimeTypeForFileUrl(mi.getURI());

		// MIME resolution order: a type derived from the URL wins unless it is null or
		// octet-stream, then the item's own type in lower case, then the Content-Type of a live
		// request with 1 s timeouts.
		if (filemimeType == null
				|| filemimeType.toLowerCase().equals("application/octet-stream")) {
			if (mimeType != null) {
				mimeType = mimeType.toLowerCase();
			} else {

				// no mime type known, ask the server for the content type
				LoggerWrap.getLogger(clazz).info(
						"mime is null so, making a head request to get mime");

				try {
					URL uric = new URL(mi.getURI());
					HttpURLConnection huc = (HttpURLConnection) uric
							.openConnection();
					huc.setConnectTimeout(1000);
					huc.setReadTimeout(1000);
					huc.connect();

					String contentType = huc.getContentType();

					if (contentType != null && contentType.length() > 0) {
						mimeType = contentType;
					}
					

					huc.disconnect();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} else {
			mimeType = filemimeType;
		}

		// Last fallback so image items never go out with a null MIME type.
		if (mimeType == null && type == CalviNixMediaItem.MediaType.IMAGE) {
			mimeType = "image/jpeg";
		}

		Log.d("", "final mime = " + mimeType);

		String title = escapeString(mi.getTitle());

		Triple<String, Device, Renderer> selectedDevice = null;
		try {
			selectedDevice = UPnPController.getSelectedDeviceTriple();

			if (selectedDevice != null && selectedDevice.o3 != null) {

				String alias = selectedDevice.o3.getAlias();

				Log.d("", "current device = " + alias);

				// One specific renderer alias gets a fixed title instead of the item's own.
				if (alias != null && alias.equals("PhilipsTV")) {
					title = "Philips TV Media center";
					LoggerWrap
							.getLogger(clazz)
							.info("alias is PhilipsTV. so setting current item title as "
									+ title);
				} else
					LoggerWrap.getLogger(clazz).info(
							"current item title  :" + title + " for device"
									+ alias);
			}
		} catch (Exception e1) {
			

		}
			

		// The URL is XML-escaped unless the renderer has the UnescapeURLInDidl workaround, in
		// which case it is inserted raw.
		String url = escapeString(mi.getURI());

		if (selectedDevice != null) {
			try {
				if (selectedDevice.o3
						.hasWorkaroundEnabled("UnescapeURLInDidl")) {

					LoggerWrap.getLogger(clazz).info(
							"Unescaped url in metdata W.A");
					url = mi.getURI();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// With AlternateContentFeaturesForAVI, "video/x-msvideo" is sent as "video/avi"; a
			// null MIME type throws here and is ignored.
			if (RendererUtils
					.hasWorkaroundEnabled("AlternateContentFeaturesForAVI")
					&& mimeType.toLowerCase().equals("video/x-msvideo")) {

				mimeType = "video/avi";
				LoggerWrap.getLogger(clazz).info(
						"setting mimetype to :" + mimeType
								+ " workaround for sharp and nflcsdk");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Text fields are escaped, the creator is fixed to "Unknown", and protocolInfo reads
		// "http-get:*:<mime>:<content features>". The class comes from the type's name, e.g.
		// "video" gives "object.item.videoItem".
		String metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"><item id=\".mediatype.\" parentID=\"calvinix\" restricted=\"0\"><dc:title>"
				+ title
				+ "</dc:title><dc:creator>"
				+ "Unknown"
				+ "</dc:creator>"
				+ "<upnp:artist>"
				+ escapeString(mi.artistName)
				+ "</upnp:artist>"
				+ "<upnp:album>"
				+ escapeString(mi.albumName)
				+ "</upnp:album>"
				+ "<upnp:genre>"
				+ escapeString(mi.getGenre())
				+ "</upnp:genre>"
				+ "<upnp:albumArtURI dlna:profileID=\"JPEG_TN\">"
				+ escapeString(albumArtURI)
				+ "</upnp:albumArtURI>"
				+ "<res protocolInfo=\"http-get:*:"
				+ mimeType
				+ ":"
				+ RendererUtils.getContentFeatures(mimeType)
				+ "\">"
				+ url
				+ "</res>"
				+ localeTag
				+ pipPref
				+ "<upnp:class>object.item."
				+ type.name.toLowerCase()
				+ "Item</upnp:class></item></DIDL-Lite>";
		mi.setMetadata(metadata);
	}

	/**
	 * 
	 * @param url
	 *            url under test
	 * @return MimeType extracted from the url
	 */
	public static String getMimeTypeForFileUrl(String url) {
		// May return null for unknown extensions; setMetadata treats that like octet-stream.
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		return mimeTypeMap.getMimeTypeFromUrl(url);
	}

	/**
	 * Ampersands are replaced first so the entities added by later replacements are not escaped
	 * again. Example: "a<b & c" becomes "a&lt;b &amp; c"; null becomes "".
	 */
	private static String escapeString(String in) {
		String out = "";
		if (in == null) {
			return out;
		}
		out = in.replaceAll("&", "&amp;");
		out = out.replaceAll("<", "&lt;");
		out = out.replaceAll(">", "&gt;");

		out = out.replaceAll("\"", "&quot;");
		out = out.replaceAll("'", "&apos;");

		return out;
	}

	public static String createUriForSMB(String sambaURI) {
		String url = null;

		String ip = null;

		if (sambaURI.startsWith("smb://")) {
			ip = NetworkUtils.getLocalIpAddress();
			url = String
					.format("http://%1$s:" + NetworkService.HTTP_PORT + "/%2$s",
							ip,
							URLEncoder.encode(sambaURI).replaceAll("%2F", "/"));
			Log.d("PlaybackController", "local media...  url = " + url);
		}

		return url;
	}

	public static void setCurrentMute(boolean mute) {
		currentMute = mute;
		ServicesMain.sendToApp(AppSideMain.MessageType.MSG_UPDATE_MUTE, mute ? 1
				: 0);
	}

	public static boolean getCurrentMute() {
		return currentMute;
	}

	public static MediaItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * A null item only makes the log line throw, which is swallowed; null is still stored.
	 */
	public static void setCurrentItem(MediaItem item) {

		try {
			Log.d("", "current item update " + item.getURI());

		} catch (Exception e) {

		}
		currentItem = item;

	}

	public static List<MediaItem> getCurrentList() {
		return currentList;
	}

	/**
	 * The app is notified on every call, including with a null list.
	 */
	public static void setCurrentList(List<MediaItem> items) {
		currentList = items;
		ServicesMain.sendSerializedObjectToApp(
				AppSideMain.MessageType.MSG_UPDATE_PLAYLIST, items, 0);
	}

	public static int getCurrentPosition() {
		return (currentList != null && currentList.size() >= 1) ? currentPosition
				: -1;
	}

	public static void setCurrentPosition(int position) {
		currentPosition = position;
		ServicesMain.sendToApp(
				AppSideMain.MessageType.MSG_UPDATE_POSITION, position);
	}

	/**
	 * previousState always takes the old value, even when nothing changes. A null state leaves
	 * transportState as it was but is still compared and forwarded as is.
	 */
	public static void setTransportState(TransportState state) {
		TransportState old = transportState;
		previousState = transportState;
		if (state != null)
			transportState = state;

		// Enum identity comparison; only a real change reaches changedState and the app.
		if (old != state) {
			changedState();
			ServicesMain.sendSerializedObjectToApp(
					AppSideMain.MessageType.MSG_UPDATE_TRANSPORT_STATE, state,
					0);
		}
	}


	public static void setEndOfPlayBack() {
		ServicesMain.sendSerializedObjectToApp(
				AppSideMain.MessageType.MSG_UPDATE_END_OF_PLAYBACK, null, 0);
	}

	public static TransportState getTransportState() {
		return transportState;
	}
	
	public static TransportState getPreviousTransportState(){
		return previousState;
	}

	public static void setTransportStatus(TransportStatus status) {
		TransportStatus old = transportStatus;
		transportStatus = status;

		// Only an actual change is forwarded to the app.
		if (old != status) {
			ServicesMain.sendSerializedObjectToApp(
					AppSideMain.MessageType.MSG_UPDATE_TRANSPORT_STATUS,
					status, 0);
		}
	}

	public static TransportStatus getTransportStatus() {
		return transportStatus;
	}

	public static void setCurrentVolume(int volume) {
		int old = currentVolume;
		currentVolume = volume;
		if (old != volume) {
			ServicesMain.sendToApp(
					AppSideMain.MessageType.MSG_UPDATE_VOLUME, volume);
		}
	}

	public static int getCurrentVolume() {
		return currentVolume;
	}

	public static void setCurrentTime(String time) {
		String old = currentTime;
		currentTime = time;

		// The app receives the time in seconds, converted from the string.
		if (!old.equals(time)) {
			ServicesMain.sendToApp(AppSideMain.MessageType.MSG_UPDATE_TIME,
					MiscUtils.durationString2Seconds(time));
		}
	}

	public static String getCurrentTime() {
		return currentTime;
	}

	/**
	 * The order matters: shuffle initialisation reads currentList and currentPosition, so both are
	 * set before it, and the PlaybackTask is queued last.
	 */
	private static void watch(List<MediaItem> items, int position) {
		setCurrentList(items);
		setCurrentPosition(position);
		if (currentAutoplayMode == AutoplayState.SHUFFLE)
			initShuffleMode();

		LoggerWrap.getLogger(clazz).info(
				"play " + position + " from " + items.size());

		taskManager.addTask(new PlaybackTask(position),
				"Playback Controller - watch");
	}

	/**
	 * Ignored unless a device has been selected through setAirPlayDevice.
	 */
	public static void watch(List<MediaItem> items, int position, String caller) {
		LoggerWrap.getLogger(clazz).info("Watch command from: " + caller);

		if (airPlayDevice != null) {
			watch(items, position);
		}
	}


	/**
	 * Autoplay is switched off so the single test item does not repeat.
	 */
	public static void testPlay() {
		LoggerWrap.getLogger(clazz).info("Test play command");

		setCurrentMode(AutoplayState.OFF);
		MediaItem item = new MediaItem(ServicesMain.testUrl);
		item.setMIMEType("video/mp4");
		item.setType(CalviNixMediaItem.MediaType.VIDEO);
		item.setDuration(0);
		List<MediaItem> items = new ArrayList<MediaItem>(1);
		items.add(item);

		if (airPlayDevice != null) {
			watch(items, 0);
		}
	}

	public static Boolean isAirPlayDevice() {
		return airPlayDevice;
	}

	/**
	 * On deselection, proxying is stopped before the selected devices are cleared, because
	 * stopProxying reads the selected UPnP device. The task manager stays paused while no device
	 * is selected.
	 */
	public static void setAirPlayDevice(Boolean airPlayDevice) {
		if (airPlayDevice == null) {

			stopProxying();

			LoggerWrap.getLogger(clazz).info("Deselecting device.");
			UPnPController.setSelectedDeviceTriple(null);
			AirPlayController.setSelectedDevice(null);
		}
		PlaybackController.airPlayDevice = airPlayDevice;
		taskManager.setIsPaused(airPlayDevice == null);
	}

	public static void forgetAll() {
		setCurrentList(null);
		airPlayDevice = null;
	}

	/**
	 * Resends the complete state, e.g. to a newly attached app; nothing is compared against
	 * earlier values.
	 */
	public static void sendAllUpdateMessages() {
		ServicesMain.sendSerializedObjectToApp(
				AppSideMain.MessageType.MSG_UPDATE_TRANSPORT_STATE,
				transportState, 0);
		ServicesMain.sendSerializedObjectToApp(
				AppSideMain.MessageType.MSG_UPDATE_TRANSPORT_STATUS,
				transportStatus, 0);
		ServicesMain.sendToApp(AppSideMain.MessageType.MSG_UPDATE_VOLUME,
				currentVolume);
		ServicesMain.sendToApp(AppSideMain.MessageType.MSG_UPDATE_MUTE,
				currentMute ? 1 : 0);
		ServicesMain.sendToApp(AppSideMain.MessageType.MSG_UPDATE_TIME,
				MiscUtils.durationString2Seconds(currentTime));
		ServicesMain.sendSerializedObjectToApp(
				AppSideMain.MessageType.MSG_UPDATE_PLAYLIST, currentList, 0);
		ServicesMain.sendToApp(AppSideMain.MessageType.MSG_UPDATE_POSITION,
				currentPosition);
		ServicesMain.sendSerializedObjectToApp(
				AppSideMain.MessageType.MSG_UPDATE_LOOPMODE,
				currentAutoplayMode, 0);

	}

	public static void sendCurrentItemUpdate() {
		ServicesMain.sendSerializedObjectToApp(
				AppSideMain.MessageType.MSG_UPDATE_CURRENT_MEDIAITEM,
				getCurrentItem(), 1);
	}

	/**
	 * Entering shuffle rebuilds the order so that it starts at the current position.
	 */
	public static void setCurrentMode(AutoplayState mode) {
		currentAutoplayMode = mode;
		if (mode == AutoplayState.SHUFFLE)
			initShuffleMode();
		ServicesMain.sendSerializedObjectToApp(
				AppSideMain.MessageType.MSG_UPDATE_LOOPMODE, mode, 0);

	}

	/**
	 * Only STOPPED has an effect: non-image items autoplay when an earlier state is known, and
	 * proxying is stopped in every case. A missing current item throws inside the try, so autoplay
	 * is skipped but stopProxying still runs.
	 */
	private static void changedState() {
		MediaItem item = getCurrentItem();
		TransportState state = getTransportState();
		TransportState previousState = getPreviousTransportState();
		LoggerWrap.getLogger(clazz).info("+++++++++ State: " + state);

		switch (state) {
		case STOPPED:
			
			try {
				if (item.getMediaType() != CalviNixMediaItem.MediaType.IMAGE) {

					// only autoplay when a previous state is known
					if (previousState != null) {
						autoPlay();
					}
				}
			} catch (Exception e) {

			}

			stopProxying();
			break;
		default:
			break;
		}
	}

	private static void autoPlay() {
		advancePlaylist(ADV_TYPE_AUTOPLAY);
	}

	private static void sendStop() {
		taskManager.addTask(new StopTask(), "Playback Controller - stop");
	}

	/**
	 * Autoplay follows the current mode as it is; manual advance treats OFF and LOOP_1 as playlist
	 * looping. OFF returns without queuing anything.
	 */
	private static void advancePlaylist(int type) {
		int newPosition = currentPosition;
		AutoplayState mode = currentAutoplayMode;

		switch (type) {
		case ADV_TYPE_AUTOPLAY:
			break;
		case ADV_TYPE_MANUAL:
			if(mode != AutoplayState.SHUFFLE) {
				mode = AutoplayState.LOOP_PLAYLIST;
			}
			break;
		}

		switch (mode) {
		case OFF:
			return;
		case LOOP_1:
			// LOOP_1 replays the same index.
			newPosition = currentPosition;
			break;
		case LOOP_PLAYLIST:
			// Wraps to the start: with 3 items, position 2 moves to 0.
			newPosition = (currentPosition + 1) % currentList.size();
			break;
		case SHUFFLE:
			// Moves the shuffle cursor one step, wrapping at the end of the shuffled order, and
			// plays the index stored there.
			currentPositionShuffled = (currentPositionShuffled + 1)
					% playlistShuffled.size();
			newPosition = playlistShuffled.get(currentPositionShuffled);
			break;
		}

		taskManager.addTask(
				new PlaybackTask(newPosition),
				"Playback Controller - "
						+ ((type == ADV_TYPE_AUTOPLAY) ? "autoplay" : "next"));
	}

	public static void playNext() {
		advancePlaylist(ADV_TYPE_MANUAL);
	}

	/**
	 * Always queues a task, even in OFF or LOOP_1. Adding the size before subtracting keeps the
	 * modulo from going negative: position 0 of 3 gives (0+3-1)%3 = 2.
	 */
	public static void playPrev() {
		int newPosition;
		switch (currentAutoplayMode) {
		case SHUFFLE:
			currentPositionShuffled = (currentPositionShuffled
					+ playlistShuffled.size() - 1)
					% playlistShuffled.size();
			newPosition = playlistShuffled.get(currentPositionShuffled);
			break;
		default:
			newPosition = (currentPosition + currentList.size() - 1)
					% currentList.size();
		}

		taskManager.addTask(new PlaybackTask(newPosition),
				"Playback Controller - prev");
	}
	
	/**
	 * Resets state without notifying the app; previousState becomes null as well.
	 */
	public static void clearStates(){
		transportState = TransportState.STOPPED;
		previousState = null;
		transportStatus = TransportStatus.OK;
		currentTime = "00:00:00";
		
		
	}

	private static void initShuffleMode() {
		playlistShuffled = createShuffledPlayList();
		currentPositionShuffled = 0;
	}

	/**
	 * Starts with the current index, then appends shuffled rounds of every other index; each round
	 * excludes the last index added, so no index repeats back to back. Rounds stop once the order
	 * has more than 5000 entries, or more than 300 entries after 10 rounds. A one-item list skips
	 * the loop and yields just [0].
	 */
	private static List<Integer> createShuffledPlayList() {
		List<Integer> shuffledList = new ArrayList<Integer>();
		shuffledList.add(currentPosition);
		int exceptIndex = currentPosition;
		int iteration = 1;
		while (currentList.size() > 1 && !isShuffleFinished(shuffledList, iteration)) {
			shuffledList.addAll(createShufflePermutation(exceptIndex));
			exceptIndex = shuffledList.get(shuffledList.size() - 1);
			iteration++;
		}

		List<Integer> newIndicies = createShufflePermutation(exceptIndex);
		// Passing an Integer removes by value rather than by index, so the current index cannot
		// appear in the final round.
		newIndicies.remove(new Integer(currentPosition));
		shuffledList.addAll(newIndicies);

		return shuffledList;
	}

	/**
	 * Returns every index except exceptIndex, shuffled with the shared Random; e.g. 4 items
	 * excluding 1 gives some order of [0,2,3].
	 */
	private static List<Integer> createShufflePermutation(int exceptIndex) {
		int u = currentList.size();

		List<Integer> permutation = new ArrayList<Integer>(u);

		for (int i = 0; i < u; i++)
			if (i != exceptIndex)
				permutation.add(i);

		Collections.shuffle(permutation, rand);

		return permutation;
	}

	private static boolean isShuffleFinished(List<Integer> list, int iteration) {
		int l = list.size();
		return (l > 5000) || (iteration > 10 && l > 300);
	}

	/**
	 * Finishes the proxy sender for the current item when it is a video stream, or when a
	 * non-AirPlay device is selected whose renderer uses the proxy. Any failure, such as no
	 * current item or no selected device, is ignored.
	 */
	private static void stopProxying() {
		try {
			boolean proxy = currentItem.getMediaType() == CalviNixMediaItem.MediaType.VIDEOSTREAM
					|| (airPlayDevice != null
							&& !airPlayDevice && UPnPController
							.getSelectedDeviceTriple().o3.isUseProxy());

			if (proxy) {
				ServicesMain.proxy.finishSender(currentItem);
			}
		} catch (Exception e) {

		}
	}
}
