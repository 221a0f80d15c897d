/*
 * Static helpers for date and duration text, MIME type and container detection, hashing, and
 * starting playback on a renderer. MIME resolution works in layers: getMimeType keeps the item's
 * own type when it has one. Otherwise fetchMimeType tries the URI extension against the class
 * table, then, with deep checking, an HTTP HEAD Content-Type and a sniff of the stream's first
 * bytes. It then falls back to Android's extension map. The shared mimeTypeMap is filled once by
 * the static initializer and only read afterwards.
 */
package com.dortelix.sdk.utils;

import android.webkit.MimeTypeMap;

import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.service.upnp.tasks.SplashTask;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class MiscUtils {
    private final static Class<?> clazz = MiscUtils.class;

    /**
     * Day first, then month, both two digits, then a four-digit year.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public static String formatDate(Date d) {
        return dateFormat.format(d);
    }

    /**
     * Parses "h:m:s" where the seconds part may carry a fraction, which is truncated, so
     * "01:02:03.7" gives 3723. A null input, a non-numeric field or fewer than three fields is
     * logged and yields 0.
     */
    public static int durationString2Seconds(String duration) {
        int res = 0;
        try {
            String[] st = duration.split(":");
            int h = Integer.parseInt(st[0]);
            int m = Integer.parseInt(st[1]);
            int s = Float.valueOf(Float.parseFloat(st[2])).intValue();
            // Fields after the third are ignored, so "1:2:3:4" still gives 3723; hours are not
            // capped.
            res = 3600 * h + 60 * m + s;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            LoggerWrap.getLogger(clazz).warn("Strange format: " + duration);
        } catch (NullPointerException e) {
            LoggerWrap.getLogger(clazz).warn("NPE");
        }
        return res;
    }

    /**
     * Whole hours are dropped rather than folded into minutes: 3725 seconds leaves 125 after the
     * modulo, giving "02:05".
     */
    public static String seconds2DurationString(int seconds) {
        // mm:ss
        int revSeconds = seconds % 3600;
        String d1 = String.format("%02d", revSeconds / 60);
        String d2 = String.format("%02d", revSeconds % 60);
        return d1 + ":" + d2;
    }

    /**
     * Hours are not wrapped at a day: 90061 gives 25 hours, 61 seconds remaining, so "25:01:01".
     */
    public static String seconds2DurationString2(int seconds) {
        // hh:mm:ss
        String d0 = String.format("%02d", seconds / 3600);
        int revSeconds = seconds % 3600;
        String d1 = String.format("%02d", revSeconds / 60);
        String d2 = String.format("%02d", revSeconds % 60);
        return d0 + ":" + d1 + ":" + d2;
    }


    /**
     * The stored type wins even when fetchMimeType would find something else; detection only runs
     * when it is null. Both paths rewrite video/3gpp to video/mp4.
     */
    public static String getMimeType(CalviNixMediaItem mediaItem, boolean deepChecking) {
		String mimeType = mediaItem.getMIMEType();
		if (mimeType == null) {
            mimeType = fetchMimeType(mediaItem, deepChecking);
		} else {
            // video/3gpp is reported as video/mp4
            if ("video/3gpp".equals(mimeType)) {
                mimeType = "video/mp4";
            }
		}
		return mimeType;
	}

    public static String fetchMimeType(CalviNixMediaItem mediaItem, boolean deepChecking) {
        String uri = mediaItem.getURI();
        String mimeType = null;
        String container = getContainerForFileAtPath(uri);
        if (container != null) {
            // Keys are lowercase, which matches because getContainerForFileAtPath lowercases the
            // path first.
            mimeType = mimeTypeMap.get(container);
        }
        // Deep checking can cost network round trips: one HEAD request, then opening the stream if
        // the header gave nothing usable.
        if (deepChecking && mimeType == null) {
            mimeType = getMimeTypeFromHeader(uri);
            if (mimeType != null) {
                // Playlist or octet-stream headers are replaced by a video type here, and the item
                // is retyped as a video stream.
                mimeType = processGuessedMimeTypeFromHeader(mediaItem, mimeType);
            }
            if (mimeType == null) {
                try {
                    InputStream is = IOUtils.getStreamFromUrl(uri, true).first;
                    try {
                        mimeType = guessMimeTypeFromStream(is);
                    } finally {
                        // The stream is closed even when sniffing fails; the I/O exceptions below
                        // are dropped, leaving mimeType null so the extension fallback still runs.
                        is.close();
                    }
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                } catch (URISyntaxException e) {
                }
            }
        }
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(container);
        }

        // video/3gpp is reported as video/mp4
        if ("video/3gpp".equals(mimeType)) {
            mimeType = "video/mp4";
        }
        return mimeType;
    }

    public static String processGuessedMimeTypeFromHeader (CalviNixMediaItem mediaItem, String mimeType) {
        // The leading and trailing ".*" let the type match inside a longer header value, e.g.
        // "application/vnd.apple.mpegurl; charset=utf-8".
        String matchingPattern = ".*(application\\/vnd\\.apple\\.mpegurl|audio\\/mpegurl|application\\/x-mpegurl|audio\\/x-mpegurl|application\\/octet-stream).*";
        if (mimeType.toLowerCase().matches(matchingPattern)) {
            try {
                // The replacement depends on the current renderer alias; an exception from the
                // alias lookup, such as a null alias, takes the video/mp4 branch below.
                if (UPnPController.getCurrentDeviceAlias().equalsIgnoreCase("SamsungTV") || UPnPController.getCurrentDeviceAlias().equalsIgnoreCase("LGDLNATV") ) {
                    mimeType = "video/mp4";
                } else {
                    mimeType = "video/vnd.dlna.mpeg-tts";
                }
            } catch (Exception e) {
                mimeType = "video/mp4";
            }
            mediaItem.setType(CalviNixMediaItem.MediaType.VIDEOSTREAM);
        }
        // Non-matching values come back unchanged and leave the item's type untouched.
        return mimeType;
    }


    public static String getMimeTypeFromHeader(String uri) {
        return NetworkUtils.getHeader(uri, "Content-Type");
	}

    public static String guessMimeTypeFromStream(InputStream is) {
        // Marking first lets the stream be rewound after sniffing, so the caller can still read
        // from its start. URLConnection.guessContentTypeFromStream returns null for streams
        // without mark support.
        is.mark(1024);
        String mimeType = null;
        try {
            mimeType = URLConnection.guessContentTypeFromStream(is);
        } catch (IOException e) {
        }
        if (is.markSupported()) {
            try {
                is.reset();
            } catch (IOException e) {
            }
        }
        return mimeType;
    }

    public static String getContainerForFileAtPath(String filePath) {
        String p = filePath.toLowerCase();
        String c;
        c = MimeTypeMap.getFileExtensionFromUrl(p);
        if (c != null && c.length() > 0) return c;
        int i = p.lastIndexOf('.');
        if (i<0) return null;
        c = p.substring(i + 1);
        // don't accept a "container" string with more than 5 chars
        if (c.length() > 5)  return null;

        return c;
    }


    public static String SHA1(String text) {
        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance("SHA-1");
            byte[] sha1hash;
            // ISO-8859-1 encodes one byte per character, so text.length() equals the byte count
            // here. The result is 40 lowercase hex characters; any exception, including null text,
            // is logged and yields null.
            md.update(text.getBytes("iso-8859-1"), 0, text.length());
            sha1hash = md.digest();
            return convertToHex(sha1hash);
        }
        catch (Exception exception)
        {
            LoggerWrap.getLogger(clazz).error(IOUtils.throwableToString(exception));
            return null;
        }
    }

    private static String convertToHex(byte[] data)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++)
        {
            // The mask strips the sign bits the byte gains when widened to int. The loop then runs
            // exactly twice per byte, high nibble first: 0xA3 becomes "a3".
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do
            {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Checked before Android's MimeTypeMap in fetchMimeType, so these values take precedence for
     * the listed extensions, e.g. "flv" maps to "video/flv".
     */
    private static Hashtable<String, String> mimeTypeMap = new Hashtable<String, String>();
    static {
        mimeTypeMap.put("jpg", "image/jpeg");
        mimeTypeMap.put("jpeg", "image/jpeg");
        mimeTypeMap.put("png", "image/png");
        mimeTypeMap.put("tiff", "image/tiff");
        mimeTypeMap.put("jp2", "image/jpeg2000");
        mimeTypeMap.put("bmp", "image/bmp");
        mimeTypeMap.put("gif", "image/gif");

        mimeTypeMap.put("mp3", "audio/mpeg");
        mimeTypeMap.put("m4a", "audio/mp4");
        mimeTypeMap.put("wma", "audio/x-ms-wma");
        mimeTypeMap.put("wav", "audio/x-wav");

        mimeTypeMap.put("mp4", "video/mp4");
        mimeTypeMap.put("m4v", "video/mp4");
        mimeTypeMap.put("mov", "video/quicktime");
        mimeTypeMap.put("avi", "video/x-msvideo");
        mimeTypeMap.put("wmv", "video/x-ms-wmv");
        mimeTypeMap.put("mpg", "video/mpeg");
        mimeTypeMap.put("mpeg", "video/mpeg");
        mimeTypeMap.put("asf", "video/x-ms-asf");
        mimeTypeMap.put("flv", "video/flv");
        mimeTypeMap.put("mkv", "video/x-matroska");
    }

    /**
     * Selects the renderer by its UID before passing the list, index and sender unchanged to
     * playback.
     */
    public static void playOnRenderer(List<CalviNixMediaItem> playlist, int p, String deviceUID, String sender) {
        AppSideMain.getInstance().selectRenderer(deviceUID);
        AppSideMain.getInstance().playback.watch(playlist, p, sender);
    }

    /**
     * The URI extension is preferred; only when none is found is the item's MIME type turned back
     * into an extension.
     */
    public static String getMediaContainer(CalviNixMediaItem mi) {
        String mimeType = mi.getMIMEType();
        String container = getContainerForFileAtPath(mi.getURI());
        if (container != null) return container;
        container = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return container;
    }

    /**
     * Same lookup order as the item overload, for callers holding only a URI and type.
     */
    public static String getMediaContainer(String uri, String mimeType) {
        String container = getContainerForFileAtPath(uri);
        if (container != null) return container;
        container = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return container;
    }

    public static MediaItem createEmergencyStopItem() {
        // An image item pointing at the default splash URL.
        MediaItem item = new MediaItem (SplashTask.SplashType.DEFAULT.url, CalviNixMediaItem.MediaType.IMAGE);
        item.setTitle("CalviNix");
        return item;
    }

    /**
     * Null gives null and an empty array gives an empty array; a non-numeric entry throws
     * NumberFormatException to the caller.
     */
    public static int[] convertStringArraytoIntArray(String[] input)
    {
        if (input != null)
        {
            int[] output = new int[input.length];
            for (int i = 0; i < input.length ; i++)
            {
                output[i] = Integer.parseInt(input[i]);
            }
            return output;
        }
        return null;
    }


    public static String md5sum(String s){
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // Bytes come from the platform default charset.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuffer md5 = new StringBuffer();
            for (int i=0;i<messageDigest.length;i++) {
                // Masking gives 0 to 255, and the padding loop keeps two digits per byte (0x0f
                // becomes "0f"), so the result is always 32 characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length()<2)
                    h = "0" + h;
                md5.append(h);
            }

            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
