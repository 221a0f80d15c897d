/*
 * Tests the renderer list, which picks the device that plays, and the remote control of a set-top
 * box, on the player activity from AppTest. Before each test, reflection clears the static state
 * kept by the remote pages, the box SDK and RemoteFragment. An Actions listener then starts
 * recording events, and a local box server is started with 35, with its port published as a system
 * property; all of this is undone after the test. Renderers are announced through SdkStarted, and
 * remoteOnTheBox() walks the UI to a remote bound to the box. Box-side checks read LiveRoom's sent
 * commands, and because the app reaches the box from background threads, they wait in real time
 * with await().
 */
package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvinix.mediaplayer.customviews.remote.SeekArc;
import com.calvinix.mediaplayer.fragments.RemoteFragment;
import com.calvinix.mediaplayer.fragments.Settings.SettingsTutorialFragment;
import com.calvinix.mediaplayer.listeners.OnActions;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.dortelix.sdk.SdkStarted;
import com.dortelix.sdk.service.RendererControlHandler;
import com.huawei.remote.liveroom.DeviceInfo;
import com.huawei.remote.liveroom.LiveRoom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.HuaweiBoxServer;

/** The renderer list (the device that plays) and the remote of the set-top box. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest extends AppTest {

	/**
	 * Every Actions event since listen() registered the recorder, in order of arrival.
	 */
	final List<Actions.ActionEvent> events = new ArrayList<Actions.ActionEvent>();
	final OnActions recorder = new OnActions() {
		@Override
		public void onAction(Actions.ActionEvent event) {
			events.add(event);
		}
	};
	/**
	 * Started for each test with 35, which is the volume the arc shows first.
	 */
	HuaweiBoxServer box;

	/**
	 * getDeclaredField finds only fields declared on owner itself, and setAccessible lets a
	 * private one be read and set.
	 */
	static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * The box SDK and the remote keep what they found, and the remote its pages, in static fields:
	 * a fresh app finds nothing yet and makes its own pages.
	 */
	static void forgetBoxes() throws Exception {
		// Nulling mInstance on each remote page class makes the next activity create new pages,
		// and the null target in set() is what static fields take. The reachable and device-info
		// lists below are emptied in place, so every holder of them sees them empty.
		for (Class<?> page : new Class<?>[] { RemoteFragment.RemoteControlsFragment.class,
				RemoteFragment.RemoteTouchpadFragment.class, RemoteFragment.RemoteNumberpadFragment.class })
			field(page, "mInstance").set(null, null);
		field(LiveRoom.class, "instance").set(null, null);
		field(RemoteFragment.class, "selectedDevice").set(null, null);
		field(RemoteFragment.class, "rendererSelectedDevice").set(null, null);
		((List<?>) field(LiveRoom.class, "reachable").get(null)).clear();
		((List<?>) field(RemoteFragment.class, "mDeviceInfos").get(null)).clear();
	}

	@Before
	public void listen() throws Exception {
		// Clears first, so this test's player starts from no box and no cached pages even if an
		// earlier run left some.
		forgetBoxes();
		Actions.addListener(recorder);
		box = new HuaweiBoxServer(35);
		// The box server's port reaches the app through this property, which stopListening clears
		// again.
		System.setProperty("huawei.remote.port", String.valueOf(box.getPort()));
	}

	@After
	public void stopListening() throws Exception {
		Actions.removeListener(recorder);
		forgetBoxes();
		System.clearProperty("huawei.remote.port");
		box.stop();
	}

	/** Runs the main thread until done, in real time, for the app's background threads. */
	static void await(Callable<Boolean> done) throws Exception {
		// Gives up after about 10 seconds of wall time; each turn runs the main looper and then
		// sleeps 20 ms so background threads can move on. The final call decides the result, so a
		// condition that becomes true at the deadline still passes.
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end;) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	static void press(View remote, int button) {
		remote.findViewById(button).performClick();
	}

	static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now, and the meta state is 0.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static String row(ListView list, int position) {
		return name(list, position).getText().toString();
	}

	/**
	 * Builds the row afresh from the adapter, so the text comes from the adapter's data and not
	 * from a row on screen.
	 */
	static TextView name(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.renderer_list_item_name);
	}

	@Test
	public void rendererListChoosesWhereToPlayAmongTheSupportedRenderers() throws Exception {
		MediaPlayerActivity activity = player();
		// Two renderers are reported.
		SdkStarted.start();
		SdkStarted.report(SdkStarted.renderer("cast-1", "Kitchen", "Google Chromecast", "Chromecast", "127.0.0.2"),
				SdkStarted.renderer("tv-1", "Living room TV", "Acme", "DLNA TV", "127.0.0.3"));
		idle();
		activity.findViewById(R.id.button_renderer).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.renderer_container).getVisibility());
		assertTrue(events.contains(Actions.ActionEvent.RENDERER_OPENED));

		ListView list = (ListView) activity.findViewById(R.id.renderer_listview);
		// Footers are left out of the count, which leaves two rows; row 2 is the footer clicked at
		// the end.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("Kitchen", row(list, 0));
		MediaPlayerApplication app = (MediaPlayerApplication) activity.getApplication();
		list.performItemClick(null, 0, 0);
		// Row 0 is the cast device: the mode turns EXTERNAL, and its UUID is both stored and
		// selected.
		waitFor(() -> app.getDeviceMode() == DeviceMode.EXTERNAL);
		assertEquals("cast-1", PreferenceManager.getPrefs(activity).getSelectedDeviceUUID());
		assertEquals("cast-1", app.deviceManager.selectedDevice.uuid);
		// Each of rows 0 to 2, the footer included, must show its text at a contrast of at least
		// 4.5 to 1 against the list background.
		for (int i = 0, back = ((ColorDrawable) list.getBackground()).getColor(); i < 3; i++)
			assertTrue(ColorUtils.calculateContrast(name(list, i).getCurrentTextColor(), back) >= 4.5);
		// Row 1 returns playback to the phone: the mode turns ANDROID, and the stored UUID becomes
		// "-1".
		list.performItemClick(null, 1, 1);
		waitFor(() -> app.getDeviceMode() == DeviceMode.ANDROID);
		assertEquals("-1", PreferenceManager.getPrefs(activity).getSelectedDeviceUUID());

		// The footer is clicked with its own view; this closes the renderer list and opens the
		// help page on supported devices.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.renderer_container).getVisibility());
		assertTrue(events.contains(Actions.ActionEvent.RENDERER_CLOSED));
		assertTrue(content(activity) instanceof SettingsTutorialFragment);
		assertEquals(activity.getString(R.string.help_supported_devices_sub_heading),
				((TextView) activity.findViewById(R.id.help_text_sub_heading)).getText().toString());
	}

	/** Choosing the box in the renderer list over the open remote keeps the remote's title. */
	@Test
	public void choosingTheBoxOverTheRemoteKeepsItsTitle() throws Exception {
		MediaPlayerActivity activity = player();
		SdkStarted.start();
		// The box is reported as a renderer before the remote and then the renderer list are
		// opened over each other.
		SdkStarted.report(SdkStarted.renderer("box-1", "Living room box", "Proximus, Chromecast built-in",
				FinalVariables.PROXIMUS_MEDIA_PLAYER, "127.0.0.1"));
		activity.findViewById(R.id.menu_remote).performClick();
		activity.findViewById(R.id.button_renderer).performClick();
		((ListView) activity.findViewById(R.id.renderer_listview)).performItemClick(null, 0, 0);
		idle();
		// Picking the box in the renderer list must leave the remote's title in place.
		assertEquals(activity.getString(R.string.title_remote), SettingsTest.title(activity));
	}

	/** The ring runs clockwise from its start at the bottom left; a touch in the gap below goes to the nearer end. */
	@Test
	public void seekArcTurnsTheTouchAngleIntoProgress() {
		// A 200 by 200 ring centred at 100,100. The touch at 53,181, at the start, gives 0; 6,100,
		// at the left middle, gives 20; and 147,181, at the end, gives 100. In the gap, 110,194,
		// right of centre, goes to the near end at 100, and 90,194, left of centre, goes to 0.
		SeekArc arc = new SeekArc(RuntimeEnvironment.getApplication());
		arc.layout(0, 0, 200, 200);
		float[][] touches = { { 53, 181 }, { 6, 100 }, { 147, 181 }, { 110, 194 }, { 90, 194 } };
		int[] progress = { 0, 20, 100, 100, 0 };
		for (int i = 0; i < touches.length; i++) {
			touch(arc, MotionEvent.ACTION_DOWN, touches[i][0], touches[i][1]);
			assertEquals(progress[i], arc.getProgress());
		}
		// Disabled, the arc ignores a touch at the top that would give 50, and it stays at 0.
		arc.setEnabled(false);
		touch(arc, MotionEvent.ACTION_DOWN, 100, 6);
		assertEquals(0, arc.getProgress());
	}

	/** The player, with the box found on the network and chosen on the remote; gives the remote. */
	View remoteOnTheBox() throws Exception {
		// The box is put among LiveRoom's reachable devices before the player starts, and it is
		// then reported as a renderer at the same address.
		DeviceInfo info = new DeviceInfo();
		info.setName("STB-1");
		info.setIp("127.0.0.1");
		LiveRoom.addReachableDevice(info);
		MediaPlayerActivity activity = player();
		SdkStarted.start();
		SdkStarted.report(SdkStarted.renderer("box-1", "Living room box", "Proximus, Chromecast built-in",
				FinalVariables.PROXIMUS_MEDIA_PLAYER, "127.0.0.1"));
		activity.findViewById(R.id.menu_remote).performClick();
		idle();
		View remote = activity.findViewById(R.id.remote_container);
		press(remote, R.id.remote_device_selection_menu);
		idle();
		// The device choice opens as a dialog, and its list must show the reported box by name.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView boxes = dialog.findViewById(R.id.huawei_device_listview);
		assertEquals("Living room box", row(boxes, 0));
		boxes.performItemClick(null, 0, 0);
		// Selection completes off the main thread, so the test waits until both the fragment and
		// the menu button reflect it.
		await(() -> RemoteFragment.isHuaweiDeviceSelected()
				&& remote.findViewById(R.id.remote_device_selection_menu).isSelected());
		assertEquals("box-1", PreferenceManager.getPrefs(activity).getSelectedDeviceUUID());
		// Waits until the playback controls exist, since the tests use them.
		await(() -> remote.findViewById(R.id.seekbar_media_control) != null);
		return remote;
	}

	/** The arc shows the box's volume; a drag on it or a tap inside (mute) sets the box's volume. */
	@Test
	public void remoteShowsTheBoxVolumeAndSetsItByTheArcAndMute() throws Exception {
		View remote = remoteOnTheBox();
		// This is the same instance the app obtained, since forgetBoxes() cleared the static one
		// before the app created it; its getSentCommands() is checked below.
		LiveRoom liveRoom = LiveRoom.getInstance(remote.getContext(), null);
		SeekArc arc = remote.findViewById(R.id.seekArc);
		// 35 is the volume the box server was started with.
		await(() -> arc.getProgress() == 35);

		// The ring starts at the bottom left and runs clockwise: its top is half way.
		touch(arc, MotionEvent.ACTION_DOWN, 100, 6);
		// The top of the ring is half way, so lifting there sends volume 50.
		touch(arc, MotionEvent.ACTION_UP, 100, 6);
		await(() -> liveRoom.getSentCommands().contains("volume 50"));
		// The box keeps it: the next poll shows it again.
		arc.setProgress(1);
		// A local change is overwritten by the next poll of the box, which reports 50 again.
		await(() -> arc.getProgress() == 50);
		// A tap at the centre, inside the ring, mutes the box by sending volume 0.
		touch(arc, MotionEvent.ACTION_DOWN, 100, 100);
		touch(arc, MotionEvent.ACTION_UP, 100, 100);
		await(() -> liveRoom.getSentCommands().contains("volume 0"));

		// With the box at 0, the arc shows 0 and the progress label is selected; a centre tap then
		// unmutes by sending 50, the volume set before muting.
		box.setVolume(0);
		await(() -> arc.getProgress() == 0 && remote.findViewById(R.id.seekArcProgress).isSelected());
		touch(arc, MotionEvent.ACTION_DOWN, 100, 100);
		touch(arc, MotionEvent.ACTION_UP, 100, 100);
		assertEquals("volume 50", liveRoom.getSentCommands().get(liveRoom.getSentCommands().size() - 1));

		// On a phone the remote's options button opens the menu, as the menu button does.
		press(remote, R.id.remote_options_menu_button);
		assertTrue(events.contains(Actions.ActionEvent.HAMBRGER_OPENED));
		((MediaPlayerActivity) remote.getContext()).findViewById(R.id.button_slidemenu).performClick();
		assertTrue(events.contains(Actions.ActionEvent.HAMBURGER_CLOSED));
	}

	@Test
	public void remoteShowsTheTimePlayedAndPlaysPausesSeeksAndSkips() throws Exception {
		View remote = remoteOnTheBox();
		MediaPlayerActivity activity = (MediaPlayerActivity) remote.getContext();
		MediaPlayerApplication app = (MediaPlayerApplication) activity.getApplication();
		// Three web songs are queued and played from index 0.
		ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
		for (String name : new String[] { "one", "two", "three" }) {
			MusicItem song = new MusicItem("http://127.0.0.1/" + name + ".mp3", Source.WEB);
			song.setTitle(name);
			songs.add(song);
		}
		activity.preparePlaylist(songs, null, AppContext.MUSIC, Source.WEB, 0);
		idle();
		// The renderer reports a duration of 660 with 330 elapsed, and the seek bar copies both,
		// so it stands at half.
		SdkStarted.playing("http://127.0.0.1/one.mp3", 660);
		SdkStarted.elapsed(330);
		SeekBar position = remote.findViewById(R.id.seekbar_media_control);
		assertEquals(330, position.getProgress());
		assertEquals(660, position.getMax());

		LiveRoom liveRoom = LiveRoom.getInstance(activity, null);
		// Each button sends two key commands with the same code, the last field being 0 and then
		// 1, so the counts wait for 2 and then 4.
		press(remote, R.id.remote_playback_control_pause_button);
		await(() -> liveRoom.getSentCommands().size() == 2);
		press(remote, R.id.remote_playback_control_play_button);
		await(() -> liveRoom.getSentCommands().size() == 4);
		assertEquals(Arrays.asList("key 127 0", "key 127 1", "key 126 0", "key 126 1"), liveRoom.getSentCommands());

		// setProgress alone does not call onStopTrackingTouch, so the test calls it. 660 * 3 / 4
		// in int arithmetic is 495, the position the seek message must carry.
		position.setProgress(position.getMax() * 3 / 4);
		shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
		idle();
		assertTrue(SdkStarted.sent(RendererControlHandler.MessageType.MSG_PLAYBACK_SEEK, 495));

		// Next and previous move the application's now-playing index along the playlist, from one
		// to two and back.
		press(remote, R.id.remote_playback_control_next_button);
		idle();
		assertEquals("two", app.getAllMediaItems().get(app.getNowPlayingIndex()).getTitle());
		press(remote, R.id.remote_playback_control_prev_button);
		idle();
		assertEquals("one", app.getAllMediaItems().get(app.getNowPlayingIndex()).getTitle());
	}
}
