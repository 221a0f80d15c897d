package com.dortelix.sdk.service.http.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME types of the media files the SDK serves and plays, looked up by file extension.
 * Unknown extensions give null.
 */
public class MimeTypeMap {

    private static final MimeTypeMap singleton = new MimeTypeMap();

    private static final Map<String, String> types = new HashMap<String, String>();

    static {
        String[] pairs = {
                "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska",
                "avi", "video/x-msvideo", "mov", "video/quicktime", "wmv", "video/x-ms-wmv",
                "flv", "video/x-flv", "webm", "video/webm", "mpg", "video/mpeg", "mpeg", "video/mpeg",
                "ts", "video/mp2t", "m2ts", "video/mp2t", "ogv", "video/ogg",
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "flac", "audio/flac", "ogg", "audio/ogg", "oga", "audio/ogg", "wma", "audio/x-ms-wma",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp",
                "m3u8", "application/vnd.apple.mpegurl", "m3u", "audio/x-mpegurl", "pls", "audio/x-scpls",
                "srt", "application/x-subrip", "xml", "text/xml", "html", "text/html", "htm", "text/html",
                "txt", "text/plain" };
        for (int i = 0; i < pairs.length; i += 2)
            types.put(pairs[i], pairs[i + 1]);
    }

    public static MimeTypeMap getSingleton() {
        return singleton;
    }

    /**
     * @param ext an extension without the dot, any case
     * @return its MIME type, or null if unknown
     */
    public static String mimeTypeFromExtension(String ext) {
        if (ext == null)
            return null;
        return types.get(ext.toLowerCase(Locale.US));
    }

    /**
     * Takes the extension of the URL's path, ignoring any query or fragment.
     *
     * @return its MIME type, or null if there is none or it is unknown
     */
    public String getMimeTypeFromUrl(String url) {
        if (url == null)
            return null;
        String path = url.split("[?#]", 2)[0];
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/'))
            return null;
        return mimeTypeFromExtension(path.substring(dot + 1));
    }
}
