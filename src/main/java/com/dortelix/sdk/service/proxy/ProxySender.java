/*
 * Relays one renderer HTTP request on its own thread, either to a remote URL registered earlier or
 * to an HLS playlist stream. rememberUri stores a ProxyUrl under a hashed key in the static
 * rememberedUrls map, which every ProxySender shares. run parses that key from the request path,
 * resolves it, opens a plain or TLS socket to the remote host, forwards a rewritten request header
 * and, where needed, rewrites the response header with DLNA fields before copying the body to the
 * renderer. closeSockets, called from another thread, drops the key from both registries and
 * closes the sockets, which ends a blocked relay.
 */
package com.dortelix.sdk.service.proxy;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.service.streaming.PlaylistInputStream;
import com.dortelix.sdk.service.streaming.StreamingUtils;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.utils.IOUtils;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.MiscUtils;
import com.dortelix.sdk.utils.RendererUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This Thread handles one proxy connection and is responsible for sending the
 * data from remote source to renderer and execute necessary modifications.
 */
public class ProxySender extends Thread {

    /**
     * Size of the relay buffer in run; each remote read passes at most this many bytes to the
     * renderer.
     */
    private final int CHUNK_SIZE = 33344;
    public static final String URL_FOR_INIT_WITH_MP4 = "mp4init.mp4";
    /**
     * Static registry shared by all proxy threads; keys come from rememberUri and are looked up in
     * run from the request path, and closeSockets removes the key its thread served.
     */
    public static Map<String, ProxyUrl> rememberedUrls = Collections.synchronizedMap(new HashMap<String, ProxyUrl>());
    private static final Class<?> clazz = ProxySender.class;

    private Socket socketLocal;
    private Socket socketRemote;
    /**
     * Volatile because closeSockets reads these from a thread other than the one running run.
     */
    private volatile String urlKey = null;
    private volatile String targetURL = null;

    /**
     * Bytes relayed since the monitor's last sample; boxed and guarded by subTotalLock because
     * DownloadMonitor resets it while run adds to it.
     */
    private Integer subTotal = 0;
    private final Object subTotalLock = new Object();
    private int total = 0;

    private InputStream remoteIS = null;
    /**
     * Millisecond timestamps: startTime is the start for the average rate, subTime the monitor's
     * last sample.
     */
    private long startTime = 1, subTime = 1;
    private int num;

    public ProxySender(Socket socketLocal, int num) {
        this.setName("ProxySender | Thread");
        this.socketLocal = socketLocal;
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static String rememberUri(ProxyUrl proxyUrl) {
        String uri = proxyUrl.url;
        boolean isSSL = uri.startsWith("https://");
        if (!isSSL) {
            uri = uri.replaceFirst("^http:/", "");
        } else {
            uri = uri.replaceFirst("^https:/", "");
        }
        String ext;
        // Audio types always get the key extension mp3 and video mp4; other types take the
        // container reported for the path, and a null result leaves the key without an extension.
        switch (proxyUrl.mediaType) {
            case AUDIO:
            case AUDIOSTREAM:
                ext = "mp3";
                break;
            case VIDEO:
                ext = "mp4";
                break;
            default:
                ext = MiscUtils.getContainerForFileAtPath(uri);
                break;
        }
        String key = proxyUrl.mediaType.toString() + "__";
        key += MiscUtils.SHA1(uri);
        if (ext != null) {
            key += "." + ext;
        }
        proxyUrl.url = uri;
        rememberedUrls.put(key, proxyUrl);
        return key;
    }

    @Override
    public void run() {
        startTime = Calendar.getInstance().getTimeInMillis();

        try {
            LoggerWrap.getLogger(clazz).info("(S" + num + ") Thread");

            // Read incoming header
            byte[] requestInput = new byte[800];
            // Only one read of at most 800 bytes is parsed as the request header; bytes past that
            // are not read here.
            InputStream localInput = socketLocal.getInputStream();
            localInput.read(requestInput);
            Log.d("request", new String(requestInput));
            String requestHeaderBaseString = new String(requestInput).trim();
            ProxyHeader requestHeader = new ProxyHeader(requestHeaderBaseString);
            LoggerWrap.getLogger(clazz).info("(S" + num + ") Parsed incoming header" + requestHeaderBaseString);

            // Remote parameters from the parsed header
            String requestPath = requestHeader.getContentName();

            /**
             * We have smb request here
             */




            boolean isSmb = false;
            LoggerWrap.getLogger(clazz).info("gc = " + requestPath);

            // The query string and every slash are dropped to get the key: "/AUDIO__abc.mp3?t=1"
            // becomes "AUDIO__abc.mp3". A leading "smb_" is then stripped and marks the request as
            // SMB, so no remote socket is opened for it.
            String key = requestPath.split("\\?")[0].replaceAll("/", "");
            if (key != null) {
                String delimeter = "smb_";
                if (key.startsWith(delimeter)) {


                    isSmb = true;

                    try {

                        key = key.replaceFirst(delimeter, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
            urlKey = key;
            ProxyUrl proxyUrl = rememberedUrls.get(key);

            LoggerWrap.getLogger(clazz).info("proxyUrl = " + proxyUrl);


            boolean isVideoStream = false;
            // A key known to StreamingUtils is served as an HLS playlist stream and takes
            // precedence over the remembered URL.
            String content = StreamingUtils.getUri(key);
            LoggerWrap.getLogger(clazz).info("content " + content);
            if (content != null) {
                isVideoStream = true;
            } else {
                content = proxyUrl != null ? proxyUrl.url : null;
            }


            LoggerWrap.getLogger(clazz).info("content " + content);
            // A second lookup after 500 ms covers a key that is registered shortly after the
            // request arrives.
            if (content == null) {
                /**
                 * Wait briefly and retry the lookup.
                 */

                SystemClock.sleep(500);
                content = StreamingUtils.getUri(key);
                LoggerWrap.getLogger(clazz).info("content after null" + content);
                if (content != null)
                    isVideoStream = true;
                else {
                    content = proxyUrl != null ? proxyUrl.url : null;
                }
            }

            // An unresolved key gets the MP4 init header when it equals URL_FOR_INIT_WITH_MP4,
            // otherwise a 404; either way the thread ends without contacting a remote host.
            if (content == null) {
                /**
                 * check for the MP4 init request
                 */
                if (URL_FOR_INIT_WITH_MP4.equals(key)) {
                    deliverMP4InitResponse();
                    LoggerWrap.getLogger(clazz).info("deliverMP4InitResponse");
                    return;
                }
                deliver404Response();
                LoggerWrap.getLogger(clazz).info("deliver404Response");
                return;
            }

            targetURL = content;

            // parse all this values from the content url
            String host;
            int port;
            String contentName = "";
            boolean arrayAddedExtension_enableMP3Id3v2Tag = false,
                    arrayAddedExtension_contentIsImage = false;
            remoteIS = null;

            // The renderer-side activity is told whether this connection carries HLS or not.
            if (isVideoStream) {

                sendVideoStreamInfo("hls");

                LoggerWrap.getLogger(clazz).info("serving VideoStream, " + content);
                remoteIS = new PlaylistInputStream(content);

            } else {
                sendVideoStreamInfo("non_hls");

                // The stored url starts with "/", so arr[0] is empty and arr[1] is the host. For
                // "/host:8080/a/b.mp3", host is "host:8080", contentName "/a/b.mp3" and the port
                // becomes 8080; a non-numeric port throws and ends in the generic catch.
                String arr[] = content.split("/");
                host = arr[1];
                for (int i = 2; i < arr.length; i++) {
                    contentName += "/" + arr[i];
                }

                int pos = host.indexOf(":");
                // Without an explicit port, isSSL picks 443, else 80.
                port = (!proxyUrl.isSSL ? 80 : 443);
                if (pos != -1) {
                    String s = host.substring(pos + 1);
                    port = new Integer(s);
                    host = host.substring(0, pos);
                }
                requestHeader.setContentName(contentName);
                requestHeader.setHost(host);
                String requestHeaderChangedString = requestHeader.toString();

                LoggerWrap.getLogger(clazz).info("requestHeaderChangedString  :  " + requestHeaderChangedString);
                // The forwarded request is the renderer's own header with only content name and
                // host replaced.
                if (!isSmb) {
                    // Open subsequent sockets for reading the remote source
                    if (!proxyUrl.isSSL) {
                        socketRemote = new Socket(host, port);
                    } else {
                        SSLSocketFactory socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                        SSLSocket sslsocket = (SSLSocket) socketFactory.createSocket(host, port);
                        sslsocket.startHandshake();
                        // A failed hostname check closes the socket and throws, which is logged by
                        // the generic catch; the renderer receives no response.
                        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslsocket.getSession())) {
                            sslsocket.close();
                            throw new SSLPeerUnverifiedException("Hostname not verified: " + host);
                        }
                        socketRemote = sslsocket;
                    }


                    LoggerWrap.getLogger(clazz).info("(S" + num + ") Relay request");
                    OutputStream remoteOS = socketRemote.getOutputStream();
                    PrintStream remotePrintStream = new PrintStream(remoteOS);

                    remotePrintStream.write(requestHeaderChangedString.getBytes());

                    remotePrintStream.flush();
                    remoteIS = socketRemote.getInputStream();
                }
                if (proxyUrl.mediaType == CalviNixMediaItem.MediaType.IMAGE) {
                    try {
                        new URL(proxyUrl.realUrl).getPath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Images => no id3v2
                    arrayAddedExtension_contentIsImage = true;
                } else if (proxyUrl.mediaType == CalviNixMediaItem.MediaType.AUDIO
                        || proxyUrl.mediaType == CalviNixMediaItem.MediaType.AUDIOSTREAM) {
                    // The MP3 tag wrapper applies to audio when either the target or the key ends
                    // in ".mp3"; keys from rememberUri for audio types always end that way.
                    arrayAddedExtension_enableMP3Id3v2Tag = content.endsWith(".mp3");
                    if (key != null && key.endsWith(".mp3")) {
                        arrayAddedExtension_enableMP3Id3v2Tag = true;
                    }
                }
                if (arrayAddedExtension_enableMP3Id3v2Tag) {
                    remoteIS = IOUtils.fileStreamWithId3v2Tag(remoteIS);
                }

            }
            remoteIS = new DataInputStream(remoteIS);
            OutputStream localOutput = socketLocal.getOutputStream();
            PrintStream localPrintStream = new PrintStream(localOutput, true);

            // Should we inject the dlna-header fields?
            boolean injectDlnaHeaderFields = isVideoStream
                    || requestHeader.getDlnaGetContentFeatures() != null;
            // The remote response header is only rewritten for HLS or when the renderer asked for
            // DLNA content features; otherwise it passes through unchanged as the start of the
            // relayed stream.
            if (injectDlnaHeaderFields) {
                injectDlnaHeaderFields(remoteIS, localPrintStream,
                        arrayAddedExtension_enableMP3Id3v2Tag, arrayAddedExtension_contentIsImage, isVideoStream);
            }
            // Only GET requests get a body; for other methods the renderer receives at most the
            // header written above.
            if (requestHeaderBaseString.toUpperCase().startsWith("GET")) {
                LoggerWrap.getLogger(clazz).info("(S" + num + ") Relay response data");
                startTime = Calendar.getInstance().getTimeInMillis();
                DownloadMonitor me = new DownloadMonitor();
                me.start();
                int count = -1;
                byte[] buffer = new byte[CHUNK_SIZE];
                while (true) {
                    // Reads until the remote stream reports end (-1); a close from closeSockets
                    // instead surfaces as a SocketException caught below.
                    count = remoteIS.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    localPrintStream.write(buffer, 0, count);
                    // subTotal is shared with DownloadMonitor, which resets it; total is only
                    // written here.
                    synchronized (subTotalLock) {
                        subTotal += count;
                    }
                    total += count;
                }

                // After the remote data, 1024 packets of 1024 zero bytes, 1,048,576 bytes in all,
                // are appended; they are not counted in total.
                for (int i = 0; i < 1024; i++) {

                    byte[] packet = new byte[1024];
                    // Trailing zero padding
                    for (int j = 0; j < 1024; j++) {

                        packet[j] = 0;

                    }
                    localPrintStream.write(packet);
                }

                localPrintStream.flush();

                LoggerWrap.getLogger(clazz).info("(S" + num + ") Transmitted total of " + total + " bytes");
                Long endTime = Calendar.getInstance().getTimeInMillis();
                LoggerWrap.getLogger(clazz).info("(S" + num + ") Send time: " + ((double) (endTime - startTime) / 1000) + "s");

                me.finish();
                remoteIS.close();
                localPrintStream.close();

            } else {
                // Nothing more is sent for non-GET requests; the local stream is flushed and the
                // remote stream closed.
                LoggerWrap.getLogger(clazz).info("not a get request : see :) " + requestHeaderBaseString);

                localPrintStream.flush();
                remoteIS.close();
            }

        } catch (SocketException e) {
            // A SocketException, including one caused by closeSockets, is logged as a normal close
            // rather than an error.
            LoggerWrap.getLogger(clazz).info("(S" + num + ") Connection closed");
        } catch (Exception e) {
            LoggerWrap.getLogger(clazz).error("(S" + num + ") Error: " + IOUtils.throwableToString(e));
        }
    }

    /**
     * Forgets the key in both registries before closing, so that key can no longer be resolved by
     * a new request; closing the sockets unblocks any read pending in run.
     */
    public void closeSockets() throws IOException {
        if (urlKey != null) {
            rememberedUrls.remove(urlKey);
            StreamingUtils.forgetUri(urlKey);
        }
        if (socketRemote != null)
            socketRemote.close();
        if (socketLocal != null)
            socketLocal.close();
        if (remoteIS != null) {
            remoteIS.close();
        }
    }

    /**
     * Reads one chunk of at most 1000 bytes, splits it into header and body, rewrites the header
     * and writes both to the renderer; the response header must fit in this first read to be
     * found.
     */
    private void injectDlnaHeaderFields(InputStream remoteIS, OutputStream localPrintStream,
                                        boolean nameContainsExtensionHintForId3v2Support, boolean contentIsImage, boolean isVideo)
            throws IOException {
        int count;
        byte[] responseInputBytes = new byte[1000];
        // Math.max turns an end-of-stream -1 into 0, so an empty response yields an empty header
        // and no body bytes.
        count = Math.max(remoteIS.read(responseInputBytes), 0);
        // Identify the header bytes
        byte[] endString = "\r\n\r\n".getBytes();
        // Header and body are split at the first blank line. If the blank line ends at index 296,
        // endIndex is 300; with count 1000, the remaining 700 body bytes are written straight
        // after the rewritten header. Without a blank line (a stream with no header, as the HLS
        // playlist stream) no bytes are header: endIndex is 0.
        int endIndex = indexOf(responseInputBytes, endString);
        endIndex = endIndex < 0 ? 0 : endIndex + endString.length;

        int restCount = count - endIndex;
        byte[] headerBytes = new byte[endIndex];
        byte[] restBytes = new byte[restCount];
        System.arraycopy(responseInputBytes, 0, headerBytes, 0, endIndex);
        System.arraycopy(responseInputBytes, endIndex, restBytes, 0, restCount);

        String headerString = new String(headerBytes).trim();
        LoggerWrap.getLogger(clazz).info(
                "(S" + num + ") Response: " + count + " bytes, header:" + endIndex
                        + " bytes, rest: " + restCount + " bytes");

        // Parse the incoming header
        ProxyHeader responseHeader = new ProxyHeader(headerString);

        // Marks the header as a response so toString writes a status line instead of a request
        // line.
        responseHeader.setRequestHeader(false);

        // Set possible unknown header fields
        if (responseHeader.getHttp() == null) {
            // A headerless stream, such as the HLS playlist, parses to empty fields, so a default
            // "HTTP/1.1 200 OK" status is filled in.
            responseHeader.setHttp("HTTP/1.1");
        }
        if (responseHeader.getHttpCodeNo() == null) {
            responseHeader.setHttpCodeNo("200");
        }
        if (responseHeader.getHttpCodeText() == null) {
            responseHeader.setHttpCodeText("OK");
        }

        // Tune some content-type related shit
        if (nameContainsExtensionHintForId3v2Support
                && responseHeader.getContentType() == null) {
            // Content types already present are kept; audio/mpeg is only a fallback for the MP3
            // case and the StreamingUtils type only for HLS.
            responseHeader.setContentType("audio/mpeg");
        }
        if (isVideo && responseHeader.getContentType() == null) {
            responseHeader.setContentType(StreamingUtils.getContentType());
        }

        // Inject dlna related header fields
        LoggerWrap.getLogger(clazz).info("(S" + num + ") Relay header with injected dlna fields");

        // Images always get content features; other media get them unless the current renderer has
        // the NoDLNACFInHeader workaround, which clears the field.
        if (contentIsImage || !RendererUtils.hasWorkaroundEnabled("NoDLNACFInHeader")) {
            responseHeader.setDlnaContentFeatures(isVideo ? StreamingUtils.getContentFeatures(UPnPController.getCurrentDeviceAlias())
                    : RendererUtils.getContentFeatures(responseHeader.getContentType()));
        } else {
            responseHeader.setDlnaContentFeatures(null);
        }

        // The transfer mode is set to Streaming for every rewritten response.
        responseHeader.setDlnaTransferMode("Streaming");

        String newHeader = responseHeader.toString();
        Log.d("request", newHeader);
        localPrintStream.write(newHeader.getBytes());

        if (restCount > 0) {
            LoggerWrap.getLogger(clazz)
                    .info("(S" + num + ") Relay rest, bytes: " + restCount);
            localPrintStream.write(restBytes);
        }

    }

    /**
     * Sends only the header built by MP4InitHeader, then closes the stream and with it the
     * renderer connection; write failures are only logged.
     */
    private void deliverMP4InitResponse() {
        try {
            OutputStream localOutput = socketLocal.getOutputStream();
            PrintStream _localPrintStream = new PrintStream(localOutput, true);

            ProxyHeader _rsp = new MP4InitHeader();
            _localPrintStream.write(_rsp.toString().getBytes());
            _localPrintStream.flush();
            _localPrintStream.close();
        } catch (IOException e) {
            //-- Ignore EPIPE
            LoggerWrap.getLogger(clazz).warn("Eff-up in deliverMP4InitResponse");
        }
    }

    /**
     * Sends a header-only 404 with an HTML content type and closes the connection; write failures
     * are only logged.
     */
    private void deliver404Response() {
        try {
            OutputStream localOutput = socketLocal.getOutputStream();
            PrintStream _localPrintStream = new PrintStream(localOutput, true);
            String responseLine = "HTTP/1.1 404 Not Found\r\n" + "Content-Type: text/html; charset=utf-8\r\n";
            ProxyHeader responseHeader = new ProxyHeader(responseLine);
            responseHeader.setRequestHeader(false);
            _localPrintStream.write(responseHeader.toString().getBytes());
            _localPrintStream.flush();
            _localPrintStream.close();
        } catch (IOException e) {
            //-- Ignore EPIPE
            LoggerWrap.getLogger(clazz).warn("Eff-up in deliver404Response");
        }
    }

    /**
     * Knuth-Morris-Pratt search returning the start index of the first match of pattern in data,
     * or -1; pattern must be non-empty. The whole array is scanned, so unread trailing zeros in
     * the 1000-byte buffer are searched too but cannot form "\r\n\r\n".
     */
    public int indexOf(byte[] data, byte[] pattern) {
        int[] failure = computeFailure(pattern);

        int j = 0;

        for (int i = 0; i < data.length; i++) {
            while (j > 0 && pattern[j] != data[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == data[i]) {
                j++;
            }
            if (j == pattern.length) {
                return i - pattern.length + 1;
            }
        }
        return -1;
    }

    /**
     * failure[i] is the length of the longest proper prefix of pattern[0..i] that is also its
     * suffix; for "\r\n\r\n" it is [0, 0, 1, 2], so after a mismatch the search resumes with the
     * prefix already matched.
     */
    private int[] computeFailure(byte[] pattern) {
        int[] failure = new int[pattern.length];
        int j = 0;
        for (int i = 1; i < pattern.length; i++) {
            while (j > 0 && pattern[j] != pattern[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == pattern[i]) {
                j++;
            }
            failure[i] = j;
        }

        return failure;
    }

    public boolean matches(String targetURL) {
        return targetURL != null && targetURL.equals(this.targetURL);
    }

    public boolean matches(MediaItem mi) {
        return mi != null && matches(mi.getURI());
    }

    /**
     * Registry entry: mediaType selects the key extension and MP3 tag handling, url is rewritten
     * by rememberUri, realUrl is only parsed for images, and isSSL chooses TLS and the default
     * port.
     */
    public static class ProxyUrl {

        public CalviNixMediaItem.MediaType mediaType;
        public String url;
        public String realUrl;
        public boolean isSSL = false;
    }

    /**
     * Logs momentary and average throughput in kb/s every 2 seconds until finish() is called or
     * its connection's thread has ended.
     */
    private class DownloadMonitor extends Thread {

        /**
         * Cleared by finish so the loop stops at its next check.
         */
        private boolean shouldRun = true;

        @Override
        public void run() {
            double speedMoment, speedAver, dt;
            // The loop also stops once the proxy thread has ended, even without finish.
            while (shouldRun && ProxySender.this.isAlive()) {
                Long endTime = Calendar.getInstance().getTimeInMillis();
                dt = (new Double(endTime - subTime).doubleValue() / 1000.0);
                // Rates are in KiB per second; for example 4,194,304 bytes over 2 s gives 2048.
                speedMoment = (subTotal / 1024.0) / dt;
                dt = (new Double(endTime - startTime).doubleValue() / 1000.0);
                speedAver = (total / 1024.0) / dt;
                LoggerWrap.getLogger(clazz).info(String.format("Proxy momentary throughput: %.2f kb/s, average throughput: %.2f kb/s",
                        speedMoment, speedAver));
                // Reset under the same lock run uses to add, so no bytes added concurrently are
                // lost.
                synchronized (subTotalLock) {
                    subTotal = 0;
                    subTime = endTime;
                }
                SystemClock.sleep(2000);
            }

        }

        public void finish() {
            shouldRun = false;
        }
    }

    /**
     * Broadcasts the message under the action "VIDEO_IDENTIFIER" when the app's npActivity exists;
     * any exception is only logged, so proxying continues.
     */
    private void sendVideoStreamInfo(String message) {
        try {
            Context context = AppSideMain.getInstance().npActivity;
            if (context != null) {
                Intent intent = new Intent("VIDEO_IDENTIFIER");
                intent.putExtra("message", message);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } catch (Exception e) {
            LoggerWrap.getLogger(clazz).warn("Eff-up in sendVideoStreamInfo");
        }
    }
}
