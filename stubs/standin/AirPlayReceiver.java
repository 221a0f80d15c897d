/*
 * One accept thread, started by startAndAnnounce, gives each connection a thread of its own, where
 * converse reads requests one after another until the stream ends or a read fails, and writes each
 * reply with a Content-Length so the connection can stay open. answer runs under the object's
 * lock, so the synchronized getters see the playback state and photo it sets as a whole. The
 * playback position is derived, not stored: positionAt plus rate times the seconds since "since",
 * capped at the item's 60 s. /rate freezes the position reached so far before changing the rate,
 * /scrub replaces it, and both restart the clock. stop unregisters the mDNS service and closes the
 * server socket, after which the accept loop ends.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * STAND-IN for an AirPlay receiver (an Apple TV), answering the HTTP calls of the SDK's
 * AirPlayController on 127.0.0.1 and announced as "_airplay._tcp.local." by mDNS on the loopback
 * interface only: POST /play (Content-Location, whose media it starts to fetch as the device
 * would), PUT /photo, POST /rate?value=, POST /scrub?position=, GET /scrub ("duration" and
 * "position" in seconds; every item lasts 60 s) and POST /stop, on connections kept alive, empty
 * lines before a request ignored. With a password, every call needs HTTP digest authentication
 * (user "AirPlay", over the request's own path) and is otherwise answered 401 with a challenge.
 */
public class AirPlayReceiver {

    private static final double MEDIA_SECONDS = 60;

    private final String name;
    private final String password;
    private final String nonce = UUID.randomUUID().toString().replace("-", "");
    private final ServerSocket server;
    private JmDNS mdns;

    private String playing;
    private double rate, positionAt;
    private long since;
    private byte[] photo;
    private final List<String> calls = new ArrayList<String>();

    /** @param password null for a receiver that asks for none */
    public AirPlayReceiver(String name, String password) throws IOException {
        this.name = name;
        this.password = password;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void startAndAnnounce() throws IOException {
        Thread accept = new Thread("Stand-in AirPlay receiver") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(() -> converse(socket)).start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        mdns = JmDNS.create(InetAddress.getLoopbackAddress(), name);
        mdns.registerService(ServiceInfo.create("_airplay._tcp.local.", name, getPort(), "model=AppleTV"));
    }

    public void stop() {
        try {
            if (mdns != null) {
                mdns.unregisterAllServices();
                mdns.close();
            }
            server.close();
        } catch (IOException e) {
        }
    }

    /** The requests answered 200, as "METHOD /path?query". */
    public synchronized List<String> getCalls() {
        return new ArrayList<String>(calls);
    }

    public synchronized String getPlaying() {
        return playing;
    }

    public synchronized double getRate() {
        return rate;
    }

    public synchronized byte[] getPhoto() {
        return photo;
    }

    private double position() {
        return Math.min(MEDIA_SECONDS, positionAt + rate * (System.currentTimeMillis() - since) / 1000.0);
    }

    private void converse(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (true) {
                String requestLine = line(in);
                while (requestLine != null && requestLine.isEmpty())
                    requestLine = line(in);
                if (requestLine == null)
                    break;
                Map<String, String> headers = new HashMap<String, String>();
                for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0)
                        headers.put(h.substring(0, colon).trim().toLowerCase(Locale.US), h.substring(colon + 1).trim());
                }
                int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
                byte[] body = new byte[Math.max(0, length)];
                for (int read = 0, n; read < body.length; read += n) {
                    n = in.read(body, read, body.length - read);
                    if (n < 0)
                        throw new IOException("body cut short");
                }
                String[] parts = requestLine.split(" ");
                String[] answer = answer(parts[0], parts.length > 1 ? parts[1] : "/", headers.get("authorization"), body);
                byte[] content = answer[2].getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 " + answer[0] + "\r\n" + answer[1] + "Content-Length: " + content.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(content);
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the controller went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** A line without its end (LF or CRLF), or null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0)
                return buffer.size() == 0 ? null : buffer.toString("UTF-8");
            if (c != '\r')
                buffer.write(c);
        }
        return buffer.toString("UTF-8");
    }

    /** @return status, extra header lines and body */
    private synchronized String[] answer(String method, String target, String authorization, byte[] body) {
        if (password != null && !authorized(method, target, authorization))
            return new String[] { "401 Unauthorized", "WWW-Authenticate: Digest realm=\"AirPlay\", nonce=\"" + nonce + "\"\r\n", "" };
        String path = target.split("\\?")[0];
        String value = target.contains("=") ? target.substring(target.indexOf('=') + 1) : null;
        try {
            if (method.equals("POST") && path.equals("/play")) {
                Matcher m = Pattern.compile("Content-Location:\\s*(\\S+)").matcher(new String(body, StandardCharsets.UTF_8));
                if (!m.find())
                    return new String[] { "400 Bad Request", "", "no Content-Location" };
                fetch(m.group(1));
                playing = m.group(1);
                positionAt = 0;
                rate = 1;
                since = System.currentTimeMillis();
            } else if (method.equals("PUT") && path.equals("/photo")) {
                photo = body;
            } else if (method.equals("POST") && path.equals("/rate")) {
                positionAt = position();
                since = System.currentTimeMillis();
                rate = Double.parseDouble(value);
            } else if (method.equals("POST") && path.equals("/scrub")) {
                positionAt = Double.parseDouble(value);
                since = System.currentTimeMillis();
            } else if (method.equals("GET") && path.equals("/scrub")) {
                return new String[] { "200 OK", "Content-Type: text/parameters\r\n", String.format(Locale.US,
                        "duration: %.6f\nposition: %.6f\n", playing == null ? 0 : MEDIA_SECONDS, playing == null ? 0 : position()) };
            } else if (method.equals("POST") && path.equals("/stop")) {
                playing = null;
                rate = 0;
            } else {
                return new String[] { "404 Not Found", "", "" };
            }
        } catch (IOException | RuntimeException e) {
            return new String[] { "400 Bad Request", "", String.valueOf(e.getMessage()) };
        }
        calls.add(method + " " + target);
        return new String[] { "200 OK", "", "" };
    }

    /** Reads the start of the media, as the device does before it plays. */
    private static void fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        if (c.getResponseCode() != 200)
            throw new IOException("media answered " + c.getResponseCode());
        InputStream in = c.getInputStream();
        in.read(new byte[4096]);
        in.close();
    }

    private boolean authorized(String method, String target, String header) {
        if (header == null || !header.startsWith("Digest "))
            return false;
        Map<String, String> p = new HashMap<String, String>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (m.find())
            p.put(m.group(1), m.group(2));
        String ha1 = md5("AirPlay:" + p.get("realm") + ":" + password);
        String ha2 = md5(method + ":" + p.get("uri"));
        return "AirPlay".equals(p.get("username")) && nonce.equals(p.get("nonce"))
                && target.equals(p.get("uri")) && md5(ha1 + ":" + nonce + ":" + ha2).equals(p.get("response"));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
