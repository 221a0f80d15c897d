/*
 * Exercises network sources under Robolectric: SMB shares on a Samba server that a script starts
 * on loopback before the class, the Browse context over the device's media, and DLNA. The DLNA
 * servers are either entered straight into the SDK's registry or served from a local folder by a
 * UpnpMediaServer. Before each test, the scan address in preferences is set to loopback and Auth
 * is constructed with empty credentials. find polls a grid until a title appears,
 * credentialsDialog waits for a newly shown dialog and submit fills and confirms it, and
 * dlnaServers opens a context's DLNA list and hands it the SDK's servers by reflection.
 */
package com.calvinix.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.dlna.DeviceForMediaServer;
import com.calvinix.mediaplayer.fragments.SlideShowFragment;
import com.calvinix.mediaplayer.fragments.Browse.BrowseContextViewFragment;
import com.calvinix.mediaplayer.fragments.Browse.BrowseFragment;
import com.calvinix.mediaplayer.fragments.SlideShowFragment;
import com.calvinix.mediaplayer.fragments.menu.ServerListFragment;
import com.calvinix.mediaplayer.fragments.music.MusicContextViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicSMBListFragment;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.samba.Auth;
import com.calvinix.mediaplayer.samba.NwDiscovery.NetInfo;
import com.calvinix.mediaplayer.utils.GlobalAccess;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.vlcutils.VLCInstance;
import com.dortelix.sdk.CalviNixController;
import com.dortelix.sdk.SdkStarted;
import com.dortelix.sdk.dr.AppStore;
import com.dortelix.sdk.model.Renderer;
import com.dortelix.sdk.service.CalviNixService;
import com.dortelix.sdk.service.NetworkService;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.utils.NetworkUtils;
import com.dortelix.sdk.utils.Triple;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.meta.Device;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.UpnpMediaServer;

/**
 * SMB shares on this machine's Samba (scripts/smb-loopback.sh: share "media" of stubs/data/smb,
 * user mpuser/mppass, 127.0.0.1:445 only), the Browse context, and DLNA: the checks, and the
 * stand-in media server (UpnpMediaServer) browsed behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSourcesTest extends AppTest {

	@BeforeClass
	public static void startSamba() throws Exception {
		// The script path is relative, so bash must run from the project directory; inheritIO
		// shows the script's output, and any exit code other than 0 fails the class before its
		// tests run.
		Process p = new ProcessBuilder("bash", "scripts/smb-loopback.sh").inheritIO().start();
		assertEquals("scripts/smb-loopback.sh", 0, p.waitFor());
	}

	@Before
	public void scanThisMachine() {
		scanFrom("127.0.0.1");
		new Auth("127.0.0.1", "", ""); // no credentials kept in memory from an earlier test
	}

	private static void scanFrom(String address) {
		// commit writes synchronously, so the address is saved before the activity can read it.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(NetInfo.PREF_SCAN_ADDRESS, address).commit();
	}

	private static DBHelper db() {
		return DBHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	private static String title(Object item) {
		// Grid entries are either MediaFolder or MediaItem; any other type throws
		// ClassCastException here.
		return item instanceof MediaFolder ? ((MediaFolder) item).getTitle() : ((MediaItem) item).getTitle();
	}

	/** The jobs below run jcifs calls and timeouts in real time. */
	private static void await(Callable<Boolean> done) throws Exception {
		waitFor(done);
	}

	private static int position(RecyclerView grid, String title) {
		// The cast relies on the RecyclerView's adapter also being an android.widget.Adapter; the
		// first matching index wins, and -1 means the title is not listed.
		Adapter adapter = (Adapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (title.equals(title(adapter.getItem(i))))
				return i;
		return -1;
	}

	/**
	 * Waits until the grid lists that title, and gives back its position. A host found by the scan
	 * takes some 6 s: jcifs asks it for its NetBIOS name, which nothing answers here.
	 */
	private static int find(RecyclerView grid, String title) throws Exception {
		await(() -> position(grid, title) >= 0);
		return position(grid, title);
	}

	private static Dialog credentialsDialog(Dialog previous) throws Exception {
		// A null previous accepts any showing dialog; otherwise only a dialog object other than
		// previous counts, even when it has the same content.
		await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static void submit(Dialog dialog, String domain, String user, String password) {
		// A null domain leaves that field as the dialog filled it.
		if (domain != null)
			((EditText) dialog.findViewById(R.id.edtDomain)).setText(domain);
		((EditText) dialog.findViewById(R.id.edtUserName)).setText(user);
		((EditText) dialog.findViewById(R.id.edtPassword)).setText(password);
		// playlist_clear_button is the id of this dialog's confirm button.
		dialog.findViewById(R.id.playlist_clear_button).performClick();
		idle();
	}

	@Test
	public void smbSharesListsTheHostsTheScanFindsAndTheSavedServers() throws Exception {
		scanFrom("127.0.0.254"); // the scan covers the /24 around the set address: 127.0.0.1 to .254
		// A saved credential for another host adds that host as its own entry in the list.
		db().insertSmbUserCredentials("homeserver", "ann", "secret");
		MediaPlayerActivity activity = player();
		RecyclerView list = browse(activity, 2);
		assertTrue(content(activity) instanceof ServerListFragment);
		// Only loopback answers, so the list holds the scanned host, then the saved server, then
		// the entry for adding a share: three in all.
		assertEquals(0, find(list, "127.0.0.1"));
		Adapter servers = (Adapter) list.getAdapter();
		assertEquals(3, servers.getCount());
		assertEquals("homeserver", title(servers.getItem(1)));
		assertEquals(activity.getString(R.string.smb_add_share), title(servers.getItem(2)));
	}

	@Test
	public void addedShareWithAPortIsSignedInBrowsedAndItsSongPlayed() throws Exception {
		MediaPlayerActivity activity = player();
		NetworkUtils.LOCAL_IP_ADDERSS = "127.0.0.1";
		SdkStarted.start(); // behind the SDK's key check, which the licence server stand-in refuses
		try {
			RecyclerView list = browse(activity, 2);
			tap(list, find(list, activity.getString(R.string.smb_add_share)));
			// The domain field takes the whole share URL with its port, and the credentials are
			// saved under the host and port, as the next line checks.
			submit(credentialsDialog(null), "smb://127.0.0.1:445/media", "mpuser", "mppass");
			assertEquals("mppass", db().getSmbUserCredential("127.0.0.1:445").getPassword());

			tap(list, find(list, "smb://127.0.0.1:445/media"));
			assertTrue(content(activity) instanceof MusicSMBListFragment);
			RecyclerView share = grid(content(activity).getView()); // with the password saved for the port
			tap(share, find(share, "Music"));
			RecyclerView music = grid(content(activity).getView());
			// Gives every data source a 1000 ms duration, so the phone's player can prepare
			// whatever URL it is handed.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
			tap(music, find(music, "song.mp3"));
			waitFor(() -> activity.isGalleryPlaylistVisible());
			assertEquals("smb://127.0.0.1:445/media/Music/song.mp3",
					((MediaPlayerApplication) activity.getApplication()).getAllMediaItems().get(0).getURI());
			// The phone plays it from the SDK's HTTP server, which reads it from the share.
			String served = "http://127.0.0.1:" + NetworkService.HTTP_PORT + "/smb%3A//127.0.0.1%3A445/media/Music/song.mp3";
			waitFor(() -> DataSource.toDataSource(served).equals(shadowOf(MusicPlayer.getInstance(activity)).getDataSource()));
			// The bytes read back through the HTTP server must equal the file in the shared
			// folder.
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/smb/Music/song.mp3")),
					new URL(served).openStream().readAllBytes());
		} finally {
			// Runs in finally, so the SDK is closed even when an assertion fails.
			CalviNixController.close();
		}
	}

	@Test
	public void wrongSavedPasswordAsksAgainUntilTheRightOneLists() throws Exception {
		db().insertSmbUserCredentials("127.0.0.1", "mpuser", "wrong");
		MediaPlayerActivity activity = player();
		RecyclerView list = browse(activity, 2);
		tap(list, find(list, "127.0.0.1"));
		// Tried without credentials, then with the saved ones, then the user is asked.
		Dialog asked = credentialsDialog(null);
		assertEquals(activity.getString(R.string.smb_access_denied),
				((TextView) asked.findViewById(R.id.txtTitle)).getText().toString());
		// The saved user name is filled into the field.
		assertEquals("mpuser", ((EditText) asked.findViewById(R.id.edtUserName)).getText().toString());
		// Confirming with the saved wrong password fails again and opens a new dialog.
		asked.findViewById(R.id.playlist_clear_button).performClick();
		Dialog again = credentialsDialog(asked);
		assertNotSame(asked, again);
		submit(again, null, "mpuser", "mppass");
		RecyclerView shares = grid(content(activity).getView());
		find(shares, "media");
		assertEquals(1, shares.getAdapter().getItemCount()); // IPC$ is hidden
		// The right password replaces the wrong one in the database.
		assertEquals("mppass", db().getSmbUserCredential("127.0.0.1").getPassword());
	}

	/**
	 * A phone-sized screen with native graphics, so text is measured with real glyphs and the line
	 * and ellipsis counts mean something.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSharesFolderNameReadsWholeInThePhonesTopBar() throws Exception {
		db().insertSmbUserCredentials("127.0.0.1", "mpuser", "mppass");
		MediaPlayerActivity activity = player();
		browse(activity, 2);
		// Opens the host, the share and the folder in turn, using the saved credentials.
		for (String entry : new String[] { "127.0.0.1", "media", "Music" })
			open(activity, entry);
		TextView title = activity.findViewById(R.id.heading_textview);
		assertEquals("Music", title.getText().toString());
		assertEquals(1, title.getLineCount());
		assertEquals(0, title.getLayout().getEllipsisCount(0));
	}

	/** Taps the first entry of the shown Browse list once it lists some. */
	private static void openFirst(MediaPlayerActivity activity) throws Exception {
		await(() -> grid(content(activity).getView()).getAdapter().getItemCount() > 0);
		// Clicks the row's queContents view, not the cell itself.
		cell(grid(content(activity).getView()), 0).findViewById(R.id.queContents).performClick();
		idle();
	}

	@Test
	public void browseMyDeviceOpensMusicVideosOrPictures() throws Exception {
		FakeMediaStore.install();
		MediaPlayerActivity activity = player();
		browse(activity, 0);
		assertTrue(content(activity) instanceof BrowseContextViewFragment);
		ListView folders = content(activity).getView().findViewById(R.id.browse_listview);
		// Entry 2 of the device's folder list is Videos.
		assertEquals("Videos", folders.getAdapter().getItem(2).toString());
		folders.performItemClick(null, 2, 2);
		idle();
		assertTrue(content(activity) instanceof BrowseFragment);
		assertEquals(activity.getString(R.string.videos),
				((TextView) activity.findViewById(R.id.heading_textview)).getText().toString());
		openFirst(activity); // the Holiday folder
		openFirst(activity); // its video opens in the viewer on the phone
		assertTrue(content(activity) instanceof SlideShowFragment);
		// Three backs undo the viewer, the folder and the Videos list, returning to the folder
		// list.
		for (int i = 0; i < 3; i++) {
			activity.onBackPressed();
			idle();
		}
		folders = content(activity).getView().findViewById(R.id.browse_listview);
		// Entry 0 opens the Music context.
		folders.performItemClick(null, 0, 0);
		idle();
		assertTrue(content(activity) instanceof MusicContextViewFragment);
	}

	@Test
	public void dlnaServersStayBehindThePackageListAndThePurchase() throws Exception {
		// A media server the SDK knows (as its registry listener adds them): not given to this package.
		UPnPController.addMediaServer("uuid:nas", new Triple<>("Living room NAS", null, null));
		MediaPlayerActivity activity = player();
		activity.findViewById(R.id.menu_music).performClick();
		idle();
		// Tile 2 of the Music menu is the DLNA server list, and it stays empty here.
		tap(grid(activity.getFragmentManager().findFragmentById(R.id.menu_item_container).getView()), 2);
		View empty = content(activity).getView().findViewById(R.id.txt_no_item);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);

		assertFalse(activity.isPurchased("media_server_unlock"));
		activity.buyInappProduct("media_server_unlock"); // the app store answers unpaid
		assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isPurchased("media_server_unlock"));
		// The registry is a static map, so the server is removed to keep it out of later tests.
		UPnPController.removeMediaServer("uuid:nas");
	}

	/** The media servers that the SDK found, which it gives only to the packages that it lists. */
	@SuppressWarnings("unchecked")
	private static Map<String, Triple<String, Device, Renderer>> found() throws Exception {
		// mediaServers is read by reflection as a static field, and the unchecked cast assumes its
		// value type.
		Field servers = UPnPController.class.getDeclaredField("mediaServers");
		servers.setAccessible(true);
		return (Map<String, Triple<String, Device, Renderer>>) servers.get(null);
	}

	/**
	 * Opens the DLNA server list of the context and, once it has shown what the SDK gave it (nothing),
	 * hands it the servers that the SDK found as AlbumsLoader would; gives back the list.
	 */
	private static RecyclerView dlnaServers(MediaPlayerActivity activity, int menu, int tile) throws Exception {
		// Browse opens its tile through browse; the other contexts open their menu and tap the
		// tile in the menu grid.
		if (menu == R.id.menu_browse) {
			browse(activity, tile);
		} else {
			activity.findViewById(menu).performClick();
			idle();
			tap(grid(activity.getFragmentManager().findFragmentById(R.id.menu_item_container).getView()), tile);
		}
		ServerListFragment list = (ServerListFragment) content(activity);
		View empty = list.getView().findViewById(R.id.txt_no_item);
		// Waiting for the empty text means the list has already shown its own result before the
		// servers are handed to it.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		ArrayList<MediaFolder> servers = new ArrayList<>();
		LinkedList<DeviceForMediaServer> devices = new LinkedList<>();
		// Both lists are filled in one pass over the map, so folder i and device i describe the
		// same server; each folder gets id "0", the server's name and Source.DLNA.
		for (Map.Entry<String, Triple<String, Device, Renderer>> server : found().entrySet()) {
			servers.add(new MediaFolder("0", server.getValue().o1, Source.DLNA));
			devices.add(new DeviceForMediaServer(server.getValue().o2, server.getKey(), null));
		}
		GlobalAccess.getInstance().setAllMediaServers(devices);
		// loadAlbumsToPresenter is called by reflection with the folders built above.
		Method shown = ServerListFragment.class.getDeclaredMethod("loadAlbumsToPresenter", ArrayList.class);
		shown.setAccessible(true);
		shown.invoke(list, servers);
		return grid(list.getView());
	}

	/** Taps the titled entry of the shown list. */
	private static void open(MediaPlayerActivity activity, String title) throws Exception {
		RecyclerView list = grid(content(activity).getView());
		tap(list, find(list, title));
	}

	@Test
	public void dlnaFoldersListAndPlayOnThePhoneFromMusicPicturesAndBrowse() throws Exception {
		UpnpMediaServer nas = new UpnpMediaServer("Loopback NAS", new File("stubs/data/dlna"));
		nas.start();
		MediaPlayerActivity activity = player();
		ServiceController<CalviNixService> sdk = SdkStarted.startOnLoopback(); // behind the key check
		try {
			// Waits until the SDK has found the server under its UDN.
			waitFor(() -> found().containsKey(nas.getUdn()));
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
			RecyclerView servers = dlnaServers(activity, R.id.menu_music, 2);
			int position = find(servers, "Loopback NAS");
			AppStore.setPaid("media_server_unlock", "signed by the store"); // the test's own purchase
			// The first tap completes the purchase, as the assertion shows, and the second tap
			// opens the server.
			tap(servers, position);
			assertTrue(activity.isPurchased("media_server_unlock"));
			tap(servers, position);
			open(activity, "Music");
			open(activity, "song.mp3");
			String song = nas.getUrl("Music/song.mp3");
			// The phone plays straight from the server's URL, unlike the SMB song, which went
			// through the SDK's HTTP server.
			waitFor(() -> DataSource.toDataSource(song).equals(shadowOf(MusicPlayer.getInstance(activity)).getDataSource()));

			// Pictures › DLNA: a picture in the slideshow, then a video in its VLC player.
			servers = dlnaServers(activity, R.id.menu_picture, 1);
			tap(servers, find(servers, "Loopback NAS"));
			open(activity, "Pictures");
			open(activity, "picture.png");
			assertEquals(nas.getUrl("Pictures/picture.png"),
					((MediaItem) ((SlideShowFragment) content(activity)).pictureAlbumsAdapter_horizontal.getItem(0)).getURI());
			// Two backs leave the viewer and the Pictures folder, returning to the server's top
			// level.
			for (int back = 0; back < 2; back++) {
				activity.onBackPressed();
				idle();
			}
			open(activity, "Videos");
			open(activity, "clip.mp4");
			content(activity).getView().findViewById(R.id.player_control_play_pause_button).performClick();
			// later(1) gives the VLC player time to start before its media and state are read.
			later(1);
			assertEquals(nas.getUrl("Videos/clip.mp4"), VLCInstance.getMainMediaPlayer().getMedia().getUri().toString());
			assertTrue(VLCInstance.getMainMediaPlayer().isPlaying());

			// Browse › DLNA: the folder's video opens in the viewer on the phone.
			servers = dlnaServers(activity, R.id.menu_browse, 1);
			tap(servers, find(servers, "Loopback NAS"));
			open(activity, "Videos");
			open(activity, "clip.mp4");
			assertEquals(nas.getUrl("Videos/clip.mp4"),
					((MediaItem) ((SlideShowFragment) content(activity)).pictureAlbumsAdapter_horizontal.getItem(0)).getURI());
		} finally {
			// Cleanup runs in finally: the SDK controller first, then the service, then the
			// server.
			CalviNixController.close();
			sdk.destroy();
			nas.stop();
		}
	}
}
