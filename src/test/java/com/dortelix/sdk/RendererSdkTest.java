package com.dortelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinix.mediaplayer.AppTest;
import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.model.RendererShortInfo;
import com.dortelix.sdk.service.CalviNixService;
import com.dortelix.sdk.service.PlaybackController.AutoplayState;
import com.dortelix.sdk.service.ServicesMain;
import com.dortelix.sdk.service.proxy.ProxyListener;
import com.dortelix.sdk.ui.UIBackend;
import com.dortelix.sdk.utils.NoFastClick;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.AirPlayReceiver;
import standin.StandInServer;
import standin.UpnpRenderer;

/**
 * The renderer SDK on this machine's loopback network. The licence server stand-in refuses the
 * developer key; behind that check (the test runs what the initializer runs after a valid key)
 * the SDK finds and drives the stand-in UPnP renderer and AirPlay receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererSdkTest {

    private StandInServer server;
    private String sdkUrl;
    private Activity activity;
    private ServiceController<CalviNixService> service;
    private UpnpRenderer tv;
    private AirPlayReceiver appleTv, otherAppleTv;
    private byte[] clip;
    /**
     * Synchronized because listener callbacks append while waitFor's conditions read it; entries
     * are "state <TransportState>" or "password".
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final CalviNixListener listener = new CalviNixListener() {
        @Override
        public void onTransportStateUpdate() {
            // Reads the state from the SDK's playback at callback time, so "state PLAYING" records
            // what the SDK held then.
            events.add("state " + AppSideMain.getInstance().playback.getTransportState());
        }

        @Override
        public void onAirPlayPasswordRequested() {
            events.add("password");
        }
    };

    /** The files of the app, as a content provider. */
    public static class AppFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/png, the type of the cover art it serves; query, insert,
            // delete and update below do nothing.
            return "image/png";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void loopbackNetwork() throws Exception {
        server = new StandInServer(0, new File("stubs/data"));
        server.start();
        // The old value is kept so close can put it back once the test has pointed the SDK at this
        // server.
        sdkUrl = System.getProperty("calvinix.sdk.url");
        System.setProperty("calvinix.sdk.url", server.getBaseUrl() + "/axis3/services/");
        SdkStarted.loopbackWifi();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The clip's bytes are compared with what the renderers receive.
        clip = Files.readAllBytes(new File("stubs/data/sdk/clip.mp3").toPath());
    }

    @After
    public void close() {
        CalviNixController.close();
        if (service != null)
            service.destroy();
        if (tv != null)
            tv.stop();
        if (appleTv != null)
            appleTv.stop();
        if (otherAppleTv != null)
            otherAppleTv.stop();
        server.stop();
        System.setProperty("calvinix.sdk.url", sdkUrl);
    }

    /** Initialises the SDK as the app does, then runs what its initializer runs after a valid key. */
    private AppSideMain startBehindKeyCheck() throws Exception {
        CalviNixController.initialize(activity, "developer-key");
        AppSideMain main = AppSideMain.getInstance();
        main.registerListener(listener);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, CalviNixService.class);
        service = Robolectric.buildService(CalviNixService.class, bind).create();
        // Maps the bind intent to the created service's own binder, so the SDK's bindService
        // connects to this CalviNixService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CalviNixService.class), service.get().onBind(bind));
        // Calls the initializer's success step on the test thread instead of running the task; the
        // inner-class syntax ties the initializer to this AppSideMain.
        main.new AppSideMainInitializer().onPostExecute(true);
        return main;
    }

    /** Starts the SDK with the stand-in TV on the network, and waits until the SDK lists it. */
    private CalviNixRenderer startWithTv() throws Exception {
        // Started before the SDK so the TV is already on the network when discovery begins.
        tv = new UpnpRenderer("Loopback TV", "Samsung Electronics", "UE40 stand-in");
        tv.start();
        AppSideMain main = startBehindKeyCheck();
        waitFor("UPnP renderer", () -> renderer(tv.getUdn()) != null);
        return main.getRendererByUUID(tv.getUdn());
    }

    private static RendererShortInfo renderer(String udn) {
        for (RendererShortInfo r : AppSideMain.getInstance().getRenderersList()) {
            if (r.udn.equals(udn))
                return r;
        }
        return null;
    }

    private MediaItem localFile(String name, byte[] content) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), content);
        MediaItem item = new MediaItem(file.getPath(), CalviNixMediaItem.MediaType.AUDIO, "audio/mpeg");
        item.setTitle(name);
        return item;
    }

    /** A file of the media host stand-in, named so that the SDK sees another host than the phone. */
    private String remote(String path) {
        return server.getBaseUrl().replace("127.0.0.1", "localhost") + "/sdk/media/" + path;
    }

    private boolean playing() {
        // Both sides must agree: the TV's own state and the state the SDK last polled.
        return tv.getState() == TransportState.PLAYING && playback().getTransportState() == TransportState.PLAYING;
    }

    private static Playback playback() {
        return AppSideMain.getInstance().playback;
    }

    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 60 s. Each round idles the main looper so posted callbacks run, then
        // sleeps 50 ms. On failure the message adds the TV's state, URI and received type when a
        // TV exists.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("no " + what + (tv == null ? "" : "; the TV: " + tv.getState() + " " + tv.getUri() + " "
                        + tv.getReceivedType()));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static boolean contains(byte[] data, byte[] part) {
        // ISO-8859-1 maps each byte to exactly one char, for example 0xFF to U+00FF, so a
        // substring match is a byte-sequence match.
        return new String(data, StandardCharsets.ISO_8859_1).contains(new String(part, StandardCharsets.ISO_8859_1));
    }

    /** Clicks as a user does, well after the last click (the SDK ignores clicks that come too fast). */
    private static void click(View view) {
        // postClick is called and the clock advanced 700 ms before the click; the idle after it
        // runs whatever the click posts.
        NoFastClick.postClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(AlertDialog dialog, int button) {
        click(dialog.getButton(button));
    }

    /**
     * Returns the list row for a UDN; an unlisted UDN fails the test, naming that UDN.
     */
    private static int row(ListView list, String udn) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RendererShortInfo) list.getAdapter().getItem(i)).udn.equals(udn))
                return i;
        }
        throw new AssertionError(udn + " not listed");
    }

    private static UIBackend nextUiBackend() {
        // getNextStartedActivity removes the intent from the queue, so each call handles the next
        // start. The activity is built from that same intent, so it sees its extras.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UIBackend.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(UIBackend.class, started).setup().get();
    }

    @Test
    public void findsTheUpnpRendererAndTheAirPlayReceiverUnregistered() throws Exception {
        appleTv = new AirPlayReceiver("Loopback AirPlay", null);
        appleTv.startAndAnnounce();
        // Threads alive before the SDK starts are recorded, so the final check looks only at
        // threads started after this point.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        startWithTv();
        waitFor("AirPlay receiver", () -> renderer("127.0.0.1:" + appleTv.getPort()) != null);
        assertEquals("Loopback TV", renderer(tv.getUdn()).friendlyName);
        assertFalse(renderer(tv.getUdn()).isRegistered());
        assertFalse(renderer("127.0.0.1:" + appleTv.getPort()).isRegistered());

        // The service's end ends the SDK's mDNS search.
        service.destroy();
        service = null;
        // Passes once no thread started after the snapshot has a name beginning "SocketListener(".
        waitFor("mDNS search closed", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("SocketListener(")));
    }

    @Test
    public void playsLocalFilesAndContentItemsThenRemoteStreamsThroughTheProxyAndHls() throws Exception {
        CalviNixRenderer renderer = startWithTv();
        byte[] cover = "cover art".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(activity.getFilesDir(), "cover.png").toPath(), cover);
        // Registers AppFiles under the authority used in the album-art URI, so the SDK can open
        // the cover.
        Robolectric.setupContentProvider(AppFiles.class, "com.dortelix.sdk.test");
        MediaItem local = localFile("local.mp3", clip);
        local.setAlbumArtUri("content://com.dortelix.sdk.test/cover.png");
        MediaItem remote = new MediaItem(remote("clip.mp3"), CalviNixMediaItem.MediaType.VIDEO);
        MediaItem hls = new MediaItem(remote("hls/master.m3u8"), CalviNixMediaItem.MediaType.VIDEOSTREAM);
        // Index 0 plays the local file first; each next() below moves on to the remote file, then
        // the HLS stream.
        renderer.playMediaItems(Arrays.<CalviNixMediaItem>asList(local, remote, hls), 0);
        waitFor("local file served", () -> Arrays.equals(clip, tv.getReceived()));
        waitFor("album art served", () -> Arrays.equals(cover, tv.getAlbumArt()));
        waitFor("PLAYING reported", () -> events.contains("state PLAYING"));

        playback().next();
        // The URI must use the SDK's proxy port, and the TV must have received at least the clip's
        // first 1000 bytes through it.
        waitFor("remote stream through the proxy", () -> tv.getUri().contains(":" + ProxyListener.proxyPort + "/")
                && contains(tv.getReceived(), Arrays.copyOf(clip, 1000)));

        // Both segments, from the first one's first byte.
        ByteArrayOutputStream segments = new ByteArrayOutputStream();
        for (String segment : new String[] { "seg0.ts", "seg1.ts" })
            segments.write(Files.readAllBytes(new File("stubs/data/sdk/hls/" + segment).toPath()));
        playback().next();
        waitFor("HLS relayed", () -> contains(tv.getReceived(), segments.toByteArray()));
        // The relayed stream reaches the TV with the DLNA MPEG transport stream type.
        assertEquals("video/vnd.dlna.mpeg-tts", tv.getReceivedType());
    }

    @Test
    public void pausesResumesSeeksSetsVolumeMutesAndStopsWithThePolledState() throws Exception {
        CalviNixRenderer renderer = startWithTv();
        renderer.playMediaItem(localFile("local.mp3", clip));
        waitFor("PLAYING reported", () -> tv.getState() == TransportState.PLAYING && events.contains("state PLAYING"));

        renderer.pauseMedia();
        // Each step waits on both the TV and the SDK's polled state, so it passes only after the
        // change is made on the TV and polled back.
        waitFor("PAUSED reported", () -> tv.getState() == TransportState.PAUSED_PLAYBACK
                && playback().getTransportState() == TransportState.PAUSED_PLAYBACK);
        playback().play();
        waitFor("resumed", this::playing);

        renderer.seekMedia(90);
        // Passes at 90 s or more on both sides, since the position keeps advancing while playing.
        waitFor("position polled", () -> tv.getPositionSeconds() >= 90 && playback().getCurrentTime() >= 90);
        renderer.setVolume(35);
        waitFor("volume", () -> tv.getVolume() == 35 && playback().getCurrentVolume() == 35);
        renderer.setMute(true);
        waitFor("mute", () -> tv.isMuted() && playback().getCurrentMute());

        renderer.stopMedia();
        waitFor("STOPPED reported", () -> tv.getState() == TransportState.STOPPED
                && playback().getTransportState() == TransportState.STOPPED);
    }

    @Test
    public void nextPreviousLoopAndShuffleMoveThroughThePlaylist() throws Exception {
        CalviNixRenderer renderer = startWithTv();
        MediaItem first = localFile("first.mp3", clip), second = localFile("second.mp3", "second".getBytes());
        renderer.playMediaItems(Arrays.<CalviNixMediaItem>asList(first, second), 0);
        waitFor("first item", () -> tv.getUri().endsWith("/first.mp3") && tv.getState() == TransportState.PLAYING);
        playback().next();
        waitFor("next item", () -> tv.getUri().endsWith("/second.mp3") && tv.getState() == TransportState.PLAYING);
        playback().prev();
        waitFor("previous item", () -> tv.getUri().endsWith("/first.mp3") && tv.getState() == TransportState.PLAYING);
        // The finally resets autoplay to OFF on the singleton's playback even when a wait fails.
        try {
            playback().setMode(AutoplayState.LOOP_1);
            // Counting fetches before the simulated end lets the wait require exactly one more
            // fetch, of the first item again.
            int plays = tv.getFetched().size();
            tv.endOfMedia();
            waitFor("the item again", () -> tv.getFetched().size() == plays + 1 && tv.getUri().endsWith("/first.mp3"));

            playback().setMode(AutoplayState.LOOP_PLAYLIST);
            waitFor("loop mode", () -> playback().getCurrentloopMode() == AutoplayState.LOOP_PLAYLIST && playing());
            tv.endOfMedia();
            waitFor("the next item", () -> tv.getUri().endsWith("/second.mp3") && playing());

            playback().setMode(AutoplayState.SHUFFLE);
            waitFor("shuffle mode reported", () -> playback().getCurrentloopMode() == AutoplayState.SHUFFLE
                    && playback().getTransportState() == TransportState.PLAYING);
            // With two items and the second playing, another item can only be the first.
            tv.endOfMedia();
            waitFor("another item", () -> tv.getUri().endsWith("/first.mp3") && playing());
        } finally {
            playback().setMode(AutoplayState.OFF);
        }
    }

    @Test
    public void airPlayAsksForThePasswordThenPlaysPausesSeeksAndStops() throws Exception {
        appleTv = new AirPlayReceiver("Loopback AirPlay", "1234");
        appleTv.startAndAnnounce();
        AppSideMain main = startBehindKeyCheck();
        String udn = "127.0.0.1:" + appleTv.getPort();
        waitFor("AirPlay receiver", () -> renderer(udn) != null);
        CalviNixRenderer renderer = main.getRendererByUUID(udn);
        MediaItem local = localFile("local.mp3", clip);
        renderer.playMediaItem(local);
        // The first play only raises the password request; once the password is entered, the item
        // is sent again.
        waitFor("password request", () -> events.contains("password"));

        nextUiBackend();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("1234");
        click(prompt, DialogInterface.BUTTON_POSITIVE);

        renderer.playMediaItem(local);
        waitFor("played", () -> appleTv.getPlaying() != null && appleTv.getPlaying().endsWith("/local.mp3"));
        // A current time of at least 1 shows that position polling has begun.
        waitFor("PLAYING polled", () -> playback().getCurrentTime() >= 1
                && playback().getTransportState() == TransportState.PLAYING);
        renderer.pauseMedia();
        waitFor("paused", () -> appleTv.getRate() == 0);
        waitFor("PAUSED", () -> playback().getTransportState() == TransportState.PAUSED_PLAYBACK);
        Thread.sleep(2500); // the next polls find the time standing still
        shadowOf(Looper.getMainLooper()).idle();
        // Still paused after 2.5 s of polls, so a position that stands still is not reported as
        // another state.
        assertEquals(TransportState.PAUSED_PLAYBACK, playback().getTransportState());
        renderer.seekMedia(30);
        // The seek to 30 reaches the receiver as a scrub POST with position 30.0.
        waitFor("seek", () -> appleTv.getCalls().contains("POST /scrub?position=30.0"));
        renderer.stopMedia();
        waitFor("stopped", () -> appleTv.getPlaying() == null);

        otherAppleTv = new AirPlayReceiver("Other AirPlay", null);
        otherAppleTv.startAndAnnounce();
        String other = "127.0.0.1:" + otherAppleTv.getPort();
        waitFor("the other receiver", () -> renderer(other) != null);
        main.getRendererByUUID(other).playMediaItem(local);
        waitFor("played on the other", () -> otherAppleTv.getPlaying() != null);
        // Playing on the second receiver leaves the first one stopped.
        assertEquals(null, appleTv.getPlaying());
    }

    /** On a 320dp phone each button shows whole, its label on one line. */
    private static void eachShowsOnOneLine(View window, int... buttons) {
        for (int id : buttons) {
            View button = window.findViewById(id);
            // Any view must show whole; a TextView must also lay out on a single line.
            assertTrue(AppTest.showsWhole(button, window) && (!(button instanceof TextView) || ((TextView) button).getLineCount() == 1));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buttonChooserDeviceTestAndRegistrationAreRefusedByTheLicenceServer() throws Exception {
        startWithTv();
        CalviNixButton button = new CalviNixButton(activity);
        MediaItem local = localFile("local.mp3", clip);
        // Index 1 selects local, so the intent offered after Play on must carry local's path, not
        // first.mp3's.
        button.setMedia(Arrays.<CalviNixMediaItem>asList(localFile("first.mp3", clip), local), 1);
        click(button);
        UIBackend backend = nextUiBackend();
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(com.dortelix.R.id.ztv_dc_play_on));
        // The activity the backend starts carries the offered intent in EXTRA_INTENT.
        Intent offered = shadowOf(backend).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(local.getURI(), offered.getData().getPath());

        click(button);
        nextUiBackend();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        eachShowsOnOneLine(chooser.getWindow().getDecorView(), com.dortelix.R.id.ztv_dc_play_on,
                com.dortelix.R.id.ztv_dc_more_info, com.dortelix.R.id.ztv_dc_refresh, com.dortelix.R.id.ztv_dc_cancel);
        ListView list = chooser.findViewById(com.dortelix.R.id.ztv_mainList);
        View tvRow = list.getAdapter().getView(row(list, tv.getUdn()), null, list);
        assertEquals(renderer(tv.getUdn()).displayName,
                ((TextView) tvRow.findViewById(com.dortelix.R.id.ztv_name)).getText());
        // a supported renderer's name is black, another's light grey: both read on the row
        int background = ((ColorDrawable) tvRow.getBackground()).getColor();
        // calculateContrast returns a ratio from 1 to 21; each text colour needs at least 3
        // against the row background.
        assertTrue(ColorUtils.calculateContrast(Color.BLACK, background) >= 3
                && ColorUtils.calculateContrast(Color.LTGRAY, background) >= 3);

        click(chooser.findViewById(com.dortelix.R.id.ztv_dc_more_info));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // the device test's clip, on this machine (the SDK's default names an address off it)
        ServicesMain.testUrl = remote("clip.mp3");
        ListView devices = ShadowAlertDialog.getLatestAlertDialog().findViewById(com.dortelix.R.id.ztv_mainList);
        NoFastClick.postClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The item is clicked through its shadow rather than click(View), so the click spacing and
        // clock advance are done by hand first.
        shadowOf(devices).performItemClick(row(devices, tv.getUdn()));
        // Waits until the test clip plays through the proxy and the latest dialog has a positive
        // button; the two positive clicks then lead on to registration.
        waitFor("test clip played", () -> tv.getUri().contains(":" + ProxyListener.proxyPort + "/") && playing()
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        UIBackend registration = nextUiBackend();
        TextView message = registration.findViewById(com.dortelix.R.id.ztv_text);
        // The registration screen's message fills in from the licence server's refusal, so the
        // wait ends once it mentions the problem in checking.
        waitFor("the registration's answer", () -> message.getText().toString().contains("problem in checking"));
    }

    @Test
    public void buttonWithAnEmptyPlaylistClosesItsChooser() throws Exception {
        startWithTv();
        CalviNixButton button = new CalviNixButton(activity);
        button.setMedia(new ArrayList<CalviNixMediaItem>());
        click(button);
        // With an empty playlist, the UI activity the button starts must already be finishing.
        assertTrue(nextUiBackend().isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overlayControlsThePlayback() throws Exception {
        startWithTv();
        // Launches the two items from index 0 on the TV, found by its UDN, and the next started
        // UIBackend is the overlay.
        AppSideMain.getInstance().launchWithOverlay(activity,
                Arrays.<CalviNixMediaItem>asList(localFile("local.mp3", clip), localFile("second.mp3", clip)), 0,
                tv.getUdn(), "test");
        UIBackend overlay = nextUiBackend();
        waitFor("PLAYING", () -> tv.getState() == TransportState.PLAYING
                && playback().getTransportState() == TransportState.PLAYING);
        eachShowsOnOneLine(overlay.getWindow().getDecorView(), com.dortelix.R.id.ztv_previousButton,
                com.dortelix.R.id.ztv_playButton, com.dortelix.R.id.ztv_pauseButton, com.dortelix.R.id.ztv_stopButton,
                com.dortelix.R.id.ztv_nextButton, com.dortelix.R.id.ztv_loop_button);
        CheckBox sound = overlay.findViewById(com.dortelix.R.id.ztv_volumeIndicator);
        // The volume box starts checked, labelled Sound on; clicking it must mute the TV.
        assertTrue(sound.isChecked() && sound.getText().toString().equals("Sound on"));
        click(sound);
        waitFor("muted", () -> tv.isMuted());
        click(overlay.findViewById(com.dortelix.R.id.ztv_pauseButton));
        waitFor("paused", () -> tv.getState() == TransportState.PAUSED_PLAYBACK);
        click(overlay.findViewById(com.dortelix.R.id.ztv_stopButton));
        waitFor("stopped", () -> tv.getState() == TransportState.STOPPED);
        // Stopping also finishes the overlay activity.
        assertTrue(overlay.isFinishing());
    }
}
