/*
 * Robolectric tests for the renderer SDK. They cover the developer-key check against a
 * StandInServer that refuses, the registration and billing states, M3U8 playlist parsing, MIME
 * lookup by extension, renderer time strings, and byte-range answers from SimpleWebServer. Before
 * each test, start() launches the StandInServer and points the calvinix.sdk.url system property at
 * it, then builds an Activity and initializes CalviNixController. After each test, stop() undoes
 * these steps in reverse order and restores the property's earlier value. The registration test
 * also sets static state in RegMain and BillingHelper, and clears the launching task when it ends.
 */
package com.dortelix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.dortelix.sdk.dr.AppStore;
import com.dortelix.sdk.dr.BillingHelper;
import com.dortelix.sdk.dr.BillingSecurity;
import com.dortelix.sdk.dr.RegMain;
import com.dortelix.sdk.dr.RegMain.RegistrationState;
import com.dortelix.sdk.service.http.SimpleWebServer;
import com.dortelix.sdk.service.http.util.MimeTypeMap;
import com.dortelix.sdk.service.streaming.m3u8parser.M3U8Utils;
import com.dortelix.sdk.service.streaming.m3u8parser.MediaSegmentEntry;
import com.dortelix.sdk.service.streaming.m3u8parser.Playlist;
import com.dortelix.sdk.service.streaming.m3u8parser.PlaylistEntry;
import com.dortelix.sdk.utils.MiscUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The rules the renderer SDK's jobs rest on, with the licence server stand-in that refuses. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    private StandInServer server;
    /**
     * The value calvinix.sdk.url had before start() replaced it, so stop() can put it back.
     */
    private String sdkUrl;
    private Activity activity;

    /** A registration whose screen records the states it is shown. */
    static class Registration extends RegMain.RegistrationTask {
        final List<RegistrationState> shown = new ArrayList<RegistrationState>();

        Registration() {
            super(null, "uuid:tv", "TV");
        }

        void open() {
            // Runs the background step on the calling thread; callers idle the main looper
            // afterwards so updates posted there reach shown before they assert.
            doInBackground();
        }

        void at(RegistrationState s) {
            // Writes the state field directly, so uiUpdate is not called and shown does not
            // change; tests use this to reset the state before each purchase attempt.
            state = s;
        }

        RegistrationState now() {
            return state;
        }

        @Override
        protected void uiUpdate(RegistrationState newState) {
            // Records each state in order instead of drawing it, so tests can check the sequence a
            // task went through.
            shown.add(newState);
        }
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; getBaseUrl then carries that port into the
        // SDK URL below.
        server = new StandInServer(0, new File("stubs/data"));
        server.start();
        sdkUrl = System.getProperty("calvinix.sdk.url");
        // The property is set before CalviNixController.initialize, so anything the SDK reads
        // during initialization already points at this server.
        System.setProperty("calvinix.sdk.url", server.getBaseUrl() + "/axis3/services/");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalviNixController.initialize(activity, "developer-key");
    }

    @After
    public void stop() {
        // Teardown runs in reverse of start(): the controller closes before the server it talks to
        // stops.
        CalviNixController.close();
        server.stop();
        System.setProperty("calvinix.sdk.url", sdkUrl);
    }

    /**
     * Polls every 50 ms and fails once i reaches 201, that is after about 10 seconds. It then
     * idles the main looper so states posted there are in shown before the caller asserts.
     */
    private static void waitFor(Registration task, RegistrationState state) throws InterruptedException {
        for (int i = 0; task.now() != state; i++) {
            if (i > 200)
                fail("no " + state + ", at " + task.now());
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRefusedKeyIsCachedAndDecidesWhileTheServerIsAway() throws Exception {
        AppSideMain main = AppSideMain.getInstance();
        // The initializer runs on its own thread with a 20-second limit and returns false because
        // the server refuses the key.
        assertFalse(Executors.newSingleThreadExecutor().submit(() -> main.new AppSideMainInitializer().doInBackground())
                .get(20, TimeUnit.SECONDS));
        // The refusal is stored as 0 under sdkintialization; the -1 default would mean nothing was
        // stored.
        assertEquals(0, activity.getSharedPreferences("zappo_sdk_preference", Context.MODE_PRIVATE)
                .getInt("sdkintialization", -1));

        server.stop();
        // no answer at all: the cached refusal decides at once, with no retry every 5 seconds
        assertFalse(Executors.newSingleThreadExecutor().submit(() -> main.new AppSideMainInitializer().doInBackground())
                .get(4, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // With the key refused, the SDK never sets up playback.
        assertNull(main.playback);
    }

    @Test
    public void registrationStatesFollowTheRepliesAndOnlyAGoodReceiptReachesTheServer() throws Exception {
        Registration opening = new Registration();
        opening.open();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening reports OPENING and then OPENING_ERROR, and nothing else.
        assertEquals(Arrays.asList(RegistrationState.OPENING, RegistrationState.OPENING_ERROR), opening.shown);

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // Two 1024-bit RSA pairs: one is registered as the app key, the other signs receipts that
        // must be rejected.
        KeyPair developer = generator.generateKeyPair(), other = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(developer.getPublic().getEncoded(), Base64.NO_WRAP);
        RegMain.setAppKey(publicKey);
        String receipt = "{\"productId\":\"renderer\",\"developerPayload\":\"uuid:tv\"}";
        assertTrue(BillingSecurity.verifyPurchase(receipt, sign(developer, receipt)));
        assertFalse(BillingSecurity.verifyPurchase(receipt, sign(other, receipt)));
        // A signature from the wrong key fails, and so does a receipt changed by one trailing
        // space, because verification covers the exact bytes.
        assertFalse(BillingSecurity.verifyPurchase(receipt + " ", sign(developer, receipt)));

        Registration buying = new Registration();
        BillingHelper.setLaunchingTask(buying);
        buying.at(RegistrationState.INAPP_BILLING_IN_PROGRESS);
        BillingHelper.requestPurchase(activity, "renderer", "uuid:tv");
        // Before AppStore.setPaid has been called, the purchase request ends as
        // INAPP_PURCHASE_CANCELED.
        waitFor(buying, RegistrationState.INAPP_PURCHASE_CANCELED);

        buying.at(RegistrationState.INAPP_BILLING_IN_PROGRESS);
        AppStore.setPaid(receipt, sign(other, receipt));
        BillingHelper.requestPurchase(activity, "renderer", "uuid:tv");
        // A receipt signed with the other key stops at BAD_RECEIPT.
        waitFor(buying, RegistrationState.BAD_RECEIPT);

        buying.at(RegistrationState.INAPP_BILLING_IN_PROGRESS);
        AppStore.setPaid(receipt, sign(developer, receipt));
        BillingHelper.requestPurchase(activity, "renderer", "uuid:tv");
        // A correctly signed receipt passes INAPP_PURCHASE_VERIFYING and is sent on, and the
        // refusing server then ends the attempt in REG_FAILED.
        waitFor(buying, RegistrationState.REG_FAILED);
        assertTrue(buying.shown.contains(RegistrationState.INAPP_PURCHASE_VERIFYING));

        buying.setVerificationResult(RegistrationState.SUCCESS);
        // A verification result that arrives after REG_FAILED leaves the state unchanged.
        assertEquals(RegistrationState.REG_FAILED, buying.now());

        server.stop();
        buying.at(RegistrationState.INAPP_PURCHASE_VERIFYING);
        // With the server stopped, launchRegistrationWSC returns 0 and the state drops from
        // INAPP_PURCHASE_VERIFYING to REG_FAILED.
        assertEquals(0, buying.launchRegistrationWSC(publicKey, "", ""));
        assertEquals(RegistrationState.REG_FAILED, buying.now());
        BillingHelper.setLaunchingTask(null);
    }

    /**
     * Signs the UTF-8 bytes with SHA1withRSA and encodes the result in the same unwrapped Base64
     * as the public key, to match what BillingSecurity.verifyPurchase checks.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    @Test
    public void m3u8VariantAndMediaPlaylistsAreParsed() throws Exception {
        Playlist variant = M3U8Utils.parse(new StringReader("#EXTM3U\n"
                + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=400000,RESOLUTION=640x360,CODECS=\"avc1.42e00a,mp4a.40.2\"\n"
                + "low.m3u8\n\n#EXT-X-STREAM-INF:BANDWIDTH=1200000\nhigh.m3u8\n"));
        assertTrue(variant.isVariantPlaylist());
        // high.m3u8 is listed second in the text but comes back at index 0. The blank line between
        // the two entries is skipped.
        PlaylistEntry high = variant.getPlaylists().get(0), low = variant.getPlaylists().get(1);
        assertEquals("high.m3u8", high.getURI());
        assertEquals(400000, low.getMaxBandwidth());
        assertEquals("640x360", low.getResolution());
        assertEquals("avc1.42e00a,mp4a.40.2", low.getCodecs());

        Playlist live = M3U8Utils.parse(new StringReader("#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:100\n"
                + "#EXTINF:5.5,Intro\na.ts\n#EXT-X-BYTERANGE:1000@500\n#EXTINF:6,\nb.ts\n"));
        assertFalse(live.isVariantPlaylist() || live.isEndList());
        assertEquals(6, live.getTargetDuration());
        MediaSegmentEntry a = live.getMedia().get(0), b = live.getMedia().get(1);
        assertEquals(5.5, a.getDuration(), 0);
        assertEquals("Intro", a.getTitle());
        // The media sequence starts at 100, so the second segment is numbered 101.
        assertEquals(101, b.getMediaSequenceNumber());
        assertNull(b.getTitle());
        // 1000@500 is read as length 1000 at offset 500 and returned offset first, as {500, 1000}.
        assertArrayEquals(new int[] { 500, 1000 }, b.getByteRange());
        // Only a playlist containing #EXT-X-ENDLIST reports isEndList; the live playlist above has
        // none.
        assertTrue(M3U8Utils.parse(new StringReader("#EXTM3U\n#EXTINF:4,\nc.ts\n#EXT-X-ENDLIST\n")).isEndList());

        // Both a missing #EXTM3U header and a non-numeric #EXTINF duration must raise
        // ParseException.
        for (String bad : new String[] { "a.ts\n", "#EXTM3U\n#EXTINF:long,\na.ts\n" }) {
            try {
                M3U8Utils.parse(new StringReader(bad));
                fail("parsed " + bad);
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void mimeTypesComeFromThePathsExtension() {
        MimeTypeMap types = MimeTypeMap.getSingleton();
        // The extension is matched regardless of case, and the query and fragment are ignored:
        // Clip.MP4?token=a.b#t gives video/mp4.
        assertEquals("video/mp4", types.getMimeTypeFromUrl("http://host/v/Clip.MP4?token=a.b#t"));
        assertEquals("application/vnd.apple.mpegurl", types.getMimeTypeFromUrl("/sdcard/live.m3u8"));
        // The dot in dir.d is part of the directory, not of the file name, so a file without an
        // extension gives null.
        assertNull(types.getMimeTypeFromUrl("http://host/dir.d/file"));
        assertNull(types.getMimeTypeFromUrl("/sdcard/file.unknown"));
        assertEquals("image/jpeg", MimeTypeMap.mimeTypeFromExtension("JPG"));
    }

    @Test
    public void aRenderersTimeReadsAsSecondsAndATimeWithoutHoursAsZero() {
        // 1 h, 2 min and 3 s give 3600 + 120 + 3 = 3723; the .7 fraction is dropped.
        assertEquals(3723, MiscUtils.durationString2Seconds("01:02:03.7"));
        // A two-part time without hours yields 0 rather than 125.
        assertEquals(0, MiscUtils.durationString2Seconds("02:05"));
    }

    @Test
    public void theHttpServerAnswersRangeRequests() throws Exception {
        File file = new File(activity.getFilesDir(), "clip.bin");
        // Each byte equals its own offset (0 to 99), so every range can be compared against a
        // slice of the array.
        byte[] content = new byte[100];
        for (int i = 0; i < content.length; i++)
            content[i] = (byte) i;
        Files.write(file.toPath(), content);
        // The server root is "/", so the file's absolute path serves directly as the URL path.
        SimpleWebServer web = new SimpleWebServer("127.0.0.1", 0, new File("/"), true);
        web.start(5000, true);
        String url = "http://127.0.0.1:" + web.getListeningPort() + file.getPath();
        try {
            HttpURLConnection whole = get(url, null);
            assertEquals(200, whole.getResponseCode());
            assertEquals("bytes", whole.getHeaderField("Accept-Ranges"));
            assertArrayEquals(content, body(whole));

            assertRange(url, "bytes=10-19", "bytes 10-19/100", Arrays.copyOfRange(content, 10, 20));
            assertRange(url, "bytes=90-", "bytes 90-99/100", Arrays.copyOfRange(content, 90, 100));
            // The suffix form -5 means the last 5 bytes, offsets 95 to 99.
            assertRange(url, "bytes=-5", "bytes 95-99/100", Arrays.copyOfRange(content, 95, 100));
            // An end past the file is clamped to the last byte, 99.
            assertRange(url, "bytes=95-500", "bytes 95-99/100", Arrays.copyOfRange(content, 95, 100));

            HttpURLConnection beyond = get(url, "bytes=100-");
            assertEquals(416, beyond.getResponseCode());
            assertEquals("bytes */100", beyond.getHeaderField("Content-Range"));
            assertEquals(404, get(url + ".missing", null).getResponseCode());

            HttpURLConnection dlna = get(url, null);
            // The header is added before getHeaderField, which is what opens the connection, so it
            // is still sent.
            dlna.setRequestProperty("getcontentFeatures.dlna.org", "1");
            assertEquals("Streaming", dlna.getHeaderField("transferMode.dlna.org"));
        } finally {
            web.stop();
        }
    }

    /**
     * Only opens the connection object. The request is sent at the first response read, so callers
     * can still add request headers.
     */
    private static HttpURLConnection get(String url, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null)
            c.setRequestProperty("Range", range);
        return c;
    }

    private static byte[] body(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Checks a 206 answer, its exact Content-Range header and that the body holds exactly the
     * expected bytes.
     */
    private static void assertRange(String url, String range, String contentRange, byte[] part) throws Exception {
        HttpURLConnection c = get(url, range);
        assertEquals(206, c.getResponseCode());
        assertEquals(contentRange, c.getHeaderField("Content-Range"));
        assertArrayEquals(part, body(c));
    }
}
