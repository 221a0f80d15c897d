/*
 * Picks a source for each request path and turns it into a stream, a length (negative when
 * unknown) and an optional ETag. serveStream then builds the response from those three, handling
 * byte ranges and DLNA headers. It reads shared static state: HttpServer.shortenedUrls and the
 * app's RequestInputStreamFromMediaPlayer hook. Any exception while serving becomes a 500 reply.
 */
package com.dortelix.sdk.service.http;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.InputStreamData;
import com.dortelix.sdk.RequestInputStreamFromMediaPlayer;
import com.dortelix.sdk.service.ServicesMain;
import com.dortelix.sdk.service.http.util.MimeTypeMap;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.RendererUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import jcifs.smb.SmbFile;

/**
 * Serves media to renderers. The request path, once URL-decoded, names what to send:
 * <ul>
 * <li>a key of HttpServer.shortenedUrls: a redirect to its URL;</li>
 * <li>"/smb://..." or "/content://...": that SMB file or content item;</li>
 * <li>anything else: the file at that path under wwwroot.</li>
 * </ul>
 * When the app has set a RequestInputStreamFromMediaPlayer hook, it is asked first for SMB and
 * content items. Byte ranges ("Range: bytes=a-b", "a-", "-n") are answered with 206 Partial
 * Content, and a renderer asking for DLNA content features gets them.
 */
public class SimpleWebServer extends NanoHTTPD {

    private static final Class<?> clazz = SimpleWebServer.class;

    private final File wwwroot;
    private final boolean quiet;

    public SimpleWebServer(String host, int port, File wwwroot, boolean quiet) {
        super(host, port);
        this.wwwroot = wwwroot;
        this.quiet = quiet;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        if (!quiet)
            LoggerWrap.getLogger(clazz).info(session.getMethod() + " " + path);
        try {
            // The lookup uses the path with its leading slash, so shortened keys must be stored
            // with it.
            String shortened = HttpServer.shortenedUrls.get(path);
            if (shortened != null) {
                Response r = newFixedLengthResponse(Response.Status.FOUND, MIME_PLAINTEXT, shortened);
                r.addHeader("Location", shortened);
                return r;
            }
            String target = path.startsWith("/") ? path.substring(1) : path;
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromUrl(target);
            if (mime == null)
                mime = "application/octet-stream";
            boolean external = target.startsWith("smb://") || target.startsWith("content://");
            RequestInputStreamFromMediaPlayer.RequestInputStreamInterface hook =
                    RequestInputStreamFromMediaPlayer.getRequestInputStreamInterface();
            // The hook is asked only for SMB and content items; when it returns null, the built-in
            // SMB or content handling below runs instead.
            if (external && hook != null) {
                InputStreamData data = hook.requestInputStream(target);
                if (data != null)
                    return serveStream(session, data.getInputStream(), data.getLength(), mime, data.geteTag());
            }
            if (target.startsWith("smb://")) {
                SmbFile smb = new SmbFile(target);
                if (!smb.exists() || !smb.isFile())
                    return notFound();
                // The ETag mixes path, modification time and size, so a replaced or changed file
                // gets a new tag.
                return serveStream(session, smb.getInputStream(), smb.length(), mime,
                        eTag(target, smb.lastModified(), smb.length()));
            }
            if (target.startsWith("content://")) {
                // Uses the running service's context when there is one, else the app's UI context.
                Context context = ServicesMain.service != null ? ServicesMain.service : AppSideMain.getInstance().uiContext;
                Uri uri = Uri.parse(target);
                // The provider's own type is preferred below, since a content URI often has no
                // extension to guess from.
                String type = context.getContentResolver().getType(uri);
                AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (afd == null)
                    return notFound();
                // getLength() can be AssetFileDescriptor.UNKNOWN_LENGTH (-1); serveStream then
                // sends the whole item chunked and ignores any Range header.
                return serveStream(session, afd.createInputStream(), afd.getLength(),
                        type != null ? type : mime, null);
            }
            // Uses the path with its leading slash; File(parent, child) still resolves it under
            // wwwroot.
            File file = new File(wwwroot, path);
            if (!file.isFile() || !file.canRead())
                return notFound();
            return serveStream(session, new FileInputStream(file), file.length(), mime,
                    eTag(file.getAbsolutePath(), file.lastModified(), file.length()));
        } catch (Exception e) {
            LoggerWrap.getLogger(clazz).warn("Could not serve " + path + ": " + e.getMessage());
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Internal error");
        }
    }

    private static Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    private static String eTag(String name, long lastModified, long length) {
        // The tag is the hex hashCode of the joined values, so the same name, time and size always
        // give the same tag.
        return Integer.toHexString((name + lastModified + length).hashCode());
    }

    /**
     * Sends the stream whole, or the asked-for byte range of it. A negative length means unknown:
     * the whole stream is then sent chunked and no range can be served.
     */
    private static Response serveStream(IHTTPSession session, InputStream in, long length, String mime, String eTag)
            throws IOException {
        Map<String, String> headers = session.getHeaders();
        // Header names are looked up in lower case, as NanoHTTPD stores them.
        String range = headers.get("range");
        Response r;
        // Ranges are honoured only when the length is known; otherwise the branches below send the
        // whole stream.
        if (range != null && range.startsWith("bytes=") && length >= 0) {
            // For "bytes=0-99,200-299" only the first range, 0-99, is served.
            String spec = range.substring("bytes=".length()).split(",")[0].trim();
            int dash = spec.indexOf('-');
            long start, end;
            try {
                // The suffix form "-500" on a 2000-byte item gives 1500-1999; Math.max turns
                // "-5000" into the whole item.
                if (dash == 0) {
                    start = Math.max(0, length - Long.parseLong(spec.substring(1)));
                    end = length - 1;
                } else {
                    start = Long.parseLong(spec.substring(0, dash));
                    // "100-" runs to the last byte; "100-99999" on 2000 bytes is clamped to end
                    // 1999.
                    end = dash == spec.length() - 1 ? length - 1 : Math.min(length - 1, Long.parseLong(spec.substring(dash + 1)));
                }
            } catch (RuntimeException e) {
                // No response will own the stream on this path, so it is closed here.
                in.close();
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Bad range");
            }
            if (start >= length || start > end) {
                in.close();
                r = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                r.addHeader("Content-Range", "bytes */" + length);
                return r;
            }
            long skipped = 0;
            // skip() may return 0 before the end, so one byte is read to tell a stall from end of
            // stream; at the end the loop stops.
            while (skipped < start) {
                long n = in.skip(start - skipped);
                if (n <= 0) {
                    if (in.read() < 0)
                        break;
                    n = 1;
                }
                skipped += n;
            }
            // Range 1500-1999 sends 500 bytes with Content-Range "bytes 1500-1999/2000".
            r = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, end - start + 1);
            r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        } else if (length >= 0) {
            r = newFixedLengthResponse(Response.Status.OK, mime, in, length);
        } else {
            r = newChunkedResponse(Response.Status.OK, mime, in);
        }
        // Accept-Ranges is sent only when the length is known, the same case in which ranges are
        // honoured.
        if (length >= 0)
            r.addHeader("Accept-Ranges", "bytes");
        if (eTag != null)
            r.addHeader("ETag", eTag);
        if (headers.containsKey("getcontentfeatures.dlna.org")) {
            r.addHeader("contentFeatures.dlna.org", RendererUtils.getContentFeatures(mime));
            // Images get the Interactive transfer mode; all other types get Streaming.
            r.addHeader("transferMode.dlna.org", mime.startsWith("image/") ? "Interactive" : "Streaming");
        }
        return r;
    }
}
