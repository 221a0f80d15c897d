/*
 * Robolectric tests that drive MediaPlayerActivity against a local StandInServer serving
 * stubs/data, cover signing in and out of the cloud account from Settings, browse and page through
 * the cloud's lists, and play songs on the phone or a renderer. Before each test the server starts
 * and all four Constants endpoints are pointed at it, and only then is the activity created.
 * Sign-in works without a real browser: the WebView's last loaded URL is fetched by hand, and a
 * 302 answer's Location is handed to the app's WebViewClient. Most waiting goes through await,
 * which idles the main looper between checks. ProximusModule tests skip the UI and call loadData
 * and then loadMore in turn.
 */
package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.ConnectionStatus;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.utils.DateUtils;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.utils.ProximusModule;
import com.calvinix.mediaplayer.utils.NetworkManager;
import com.jess.ui.TwoWayGridView;
import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.UriCreator;
import com.quadelix.proximus.config.Constants;
import com.quadelix.proximus.model.FsioToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CloudHandler;
import standin.StandInServer;

/** The personal cloud: sign in and out from Settings, browse its lists and files, and play them. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCloudTest extends AppTest {

	private StandInServer server;
	private MediaPlayerActivity activity;

	@Before
	public void startCloud() throws Exception {
		// Tests never hard-code the server's address; they read it back through getBaseUrl.
		server = new StandInServer(0, new File("stubs/data"));
		server.start();
		// These are static fields, so every test sets them again. They are set before player()
		// builds the activity, so every request in these tests reaches this server.
		Constants.account_url = Constants.token_url = Constants.ticket_url = Constants.api_url = server.getBaseUrl();
		// As in a fresh process (AppTest): no play queue, database of an earlier run or chosen device.
		activity = player();
	}

	@After
	public void stopCloud() {
		server.stop();
	}

	/**
	 * Polls for up to 10000 ms. The main looper is idled before each check, so results posted back
	 * to the main thread get to run. A 10 ms sleep between rounds gives the server and background
	 * threads time. A condition still false after about ten seconds fails with "timed out".
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		for (shadowOf(Looper.getMainLooper()).idle(); !done.call(); shadowOf(Looper.getMainLooper()).idle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Settings, Accounts: the cloud's row. */
	private View accountRow() {
		// The device is online (nothing in the app starts NetworkManager, which would say so).
		ConnectionStatus.get().update(NetworkManager.NetworkType.NET_WIFI, true, true, false);
		activity.findViewById(R.id.menu_settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment menu = activity.getFragmentManager().findFragmentById(R.id.menu_item_container);
		TwoWayGridView grid = menu.getView().findViewById(R.id.gridView);
		// The tile view comes from the adapter, so the click does not depend on the grid having
		// been laid out. Tile 0 opens the accounts list.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ListView accounts = activity.findViewById(R.id.proximus_list);
		// Built fresh from the adapter, so it shows the account's state at the moment of the call.
		// Callers that need the state after a change fetch the row again.
		return accounts.getAdapter().getView(0, null, accounts);
	}

	/** The sign-in page that the app shows, as a browser would follow it: its redirect, if any. */
	private String followSignInPage() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Fragment page = activity.getFragmentManager().findFragmentByTag("AuthWebviewFragment");
		WebView webView = (WebView) ((ViewGroup) page.getView()).getChildAt(0);
		// The WebView here loads no page, so the test opens the URL the app asked it to load.
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		// With redirects off, a 302 stays visible instead of being followed to its target.
		connection.setInstanceFollowRedirects(false);
		// Any answer other than 302 gives null. That is the case of a page still waiting for the
		// user, as in signInWaitsForTheUserAndClosingThePageCancels.
		String location = connection.getResponseCode() == 302 ? connection.getHeaderField("Location") : null;
		if (location != null)
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
		return location;
	}

	/** Signs the test user in from Settings; returns the account row as the list shows it then. */
	private View signIn() throws Exception {
		// Without this call the server sends no redirect, and followSignInPage returns null (see
		// the test at 138).
		CloudHandler.letIn("test-user");
		accountRow().findViewById(R.id.toggle_button).performClick();
		assertNotNull(followSignInPage());
		// The auth fragment is removed once the app is done with the sign-in. Only after that does
		// a rebuilt row show the signed-in state.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getFragmentManager().findFragmentByTag("AuthWebviewFragment") == null;
			}
		});
		ListView accounts = activity.findViewById(R.id.proximus_list);
		return accounts.getAdapter().getView(0, null, accounts);
	}

	@Test
	public void signInFromSettings() throws Exception {
		View row = signIn();
		assertTrue(((ToggleButton) row.findViewById(R.id.toggle_button)).isChecked());
		// The drawables are compared by the resource id they were created from.
		assertEquals(R.drawable.green_button, shadowOf(((ImageView) row.findViewById(R.id.green_button)).getDrawable()).getCreatedFromResId());
		assertNotNull(FsioToken.get(activity).getFsioToken());
	}

	@Test
	public void signInWaitsForTheUserAndClosingThePageCancels() throws Exception {
		accountRow().findViewById(R.id.toggle_button).performClick();
		assertNull(followSignInPage());
		DialogFragment page = (DialogFragment) activity.getFragmentManager().findFragmentByTag("AuthWebviewFragment");
		// Cancelling the dialog, as Back would, must leave the toggle off and the user signed out.
		page.getDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		ListView accounts = activity.findViewById(R.id.proximus_list);
		View row = accounts.getAdapter().getView(0, null, accounts);
		assertFalse(((ToggleButton) row.findViewById(R.id.toggle_button)).isChecked());
		assertFalse(new Proximus(activity).isSignedIn());
	}

	@Test
	public void signOutFromSettings() throws Exception {
		View row = signIn();
		// A second click on the same row view signs out. The asserts below read that same view,
		// not a rebuilt one.
		row.findViewById(R.id.toggle_button).performClick();
		assertFalse(((ToggleButton) row.findViewById(R.id.toggle_button)).isChecked());
		assertEquals(R.drawable.red_button, shadowOf(((ImageView) row.findViewById(R.id.green_button)).getDrawable()).getCreatedFromResId());
		assertFalse(new Proximus(activity).isSignedIn());
	}

	/**
	 * Depth-first search that returns the first TwoWayGridView found, or null. The ViewGroup check
	 * in the loop condition ends the search at leaf views.
	 */
	private static TwoWayGridView gridIn(View view) {
		if (view instanceof TwoWayGridView)
			return (TwoWayGridView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TwoWayGridView grid = gridIn(((ViewGroup) view).getChildAt(i));
			if (grid != null)
				return grid;
		}
		return null;
	}

	/** The grid of the fragment on show, once it holds at least count entries. */
	private TwoWayGridView shownGrid(final int count) throws Exception {
		// A one-element array lets the anonymous Callable hand the grid back, since it can only
		// capture effectively final locals.
		final TwoWayGridView[] grid = new TwoWayGridView[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Looked up on every poll, because the fragment in main_content may be replaced
				// while loading.
				grid[0] = gridIn(activity.getFragmentManager().findFragmentById(R.id.main_content).getView());
				return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() >= count;
			}
		});
		return grid[0];
	}

	/** Music, then the cloud (no menu tile offers it: the activity call that its case makes). */
	private TwoWayGridView cloudRoot(int count) throws Exception {
		activity.findViewById(R.id.menu_music).performClick();
		activity.onMusicContextSelected(Source.CLOUD);
		return shownGrid(count);
	}

	/** Taps the entry with this title and gives the grid of the fragment that opens. */
	private TwoWayGridView open(TwoWayGridView grid, String title, int count) throws Exception {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object entry = grid.getAdapter().getItem(i);
			if (entry instanceof MediaFolder ? title.equals(((MediaFolder) entry).getTitle())
					: title.equals(((MediaItem) entry).getTitle())) {
				grid.getAdapter().getView(i, null, grid).performClick();
				// A count of 0 is for entries that start playback instead of opening a grid.
				// Nothing is awaited then, and null is returned.
				return count == 0 ? null : shownGrid(count);
			}
		}
		throw new AssertionError(title + " not shown");
	}

	@Test
	public void playACloudSongOnThePhone() throws Exception {
		signIn();
		// The root's first page has at least 21 entries. "All songs" opens a grid whose first page
		// holds 20.
		TwoWayGridView songs = open(cloudRoot(21), "All songs", 20);
		final DataSource stream = DataSource.toDataSource(server.getBaseUrl() + "/media/a05.mp3");
		// ShadowMediaPlayer needs MediaInfo registered for a data source before it can play it.
		// Here the stream lasts 190000 ms and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(190000, 0));
		open(songs, "Night Train.mp3", 0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Passes once MusicPlayer's shadow holds the server's a05.mp3, the file behind
				// "Night Train.mp3".
				return stream.equals(shadowOf(MusicPlayer.getInstance(activity)).getDataSource());
			}
		});
	}

	@Test
	public void playACloudSongOnARenderer() throws Exception {
		// The returned list records each URL the chosen renderer is sent.
		List<String> played = AppTest.chooseRenderer(activity);
		ListView renderers = activity.findViewById(R.id.renderer_listview);
		signIn();
		TwoWayGridView songs = open(cloudRoot(21), "All songs", 20);
		open(songs, "Paper Planes.mp3", 0);
		// Exactly one URL must arrive, and it must be the song's stream on the server, not a local
		// path.
		assertEquals(Arrays.asList(server.getBaseUrl() + "/media/a03.mp3"), played);
		// The index is size() - 1, so with three devices it is row 2.
		renderers.performItemClick(null, activity.getZtvDevices().size() - 1, 0); // back to the phone, the last row
	}

	@Test
	public void browseTheCloudAndLoadMore() throws Exception {
		signIn();
		TwoWayGridView grid = cloudRoot(21);
		// Scrolling to position 20, the last entry of the first page, asks for the next page.
		// idleFor runs anything posted with a delay of up to 100 ms.
		grid.scrollToPosition(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The second page adds one entry: 21 + 1 = 22.
		grid = shownGrid(22);
		assertEquals(22, grid.getAdapter().getCount());
		MediaFolder secondPage = null;
		// Every root entry here is a MediaFolder; anything else would fail the cast.
		for (int i = 0; i < 22; i++) {
			MediaFolder list = (MediaFolder) grid.getAdapter().getItem(i);
			if (list.getTitle().equals("Running"))
				secondPage = list;
		}
		// If "Running" were missing, secondPage would stay null and this line would throw.
		assertEquals(DateUtils.getDateTakenFromProximus("2015-10-22T10:00:00Z"), secondPage.getDate());
	}

	/** Back to the root reloads its first page: scrolling then loads the second page again. */
	@Test
	public void afterBackToTheRootScrollingLoadsTheSecondPageAgain() throws Exception {
		signIn();
		TwoWayGridView grid = cloudRoot(21);
		grid.scrollToPosition(20);
		open(shownGrid(22), "All songs", 20);
		activity.onBackPressed();
		// Waiting for exactly 21 shows the root went back to its first page, instead of keeping
		// the 22 entries loaded before.
		await(() -> shownGrid(21).getAdapter().getCount() == 21);
		shownGrid(21).scrollToPosition(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(22, shownGrid(22).getAdapter().getCount());
	}

	@Test
	public void anExpiredFileSystemTokenIsRefreshedWithTheRefreshToken() throws Exception {
		signIn();
		String expired = FsioToken.get(activity).getFsioToken();
		// The server now treats the stored file-system token as expired. Loading the root must go
		// through the refresh token, so a new token is stored.
		CloudHandler.expireTokens();
		TwoWayGridView grid = cloudRoot(21);
		assertFalse(expired.equals(FsioToken.get(activity).getFsioToken()));
		// the next page too: it is asked for again with the new token
		CloudHandler.expireTokens();
		grid.scrollToPosition(20);
		assertEquals(22, shownGrid(22).getAdapter().getCount());
	}

	@Test
	public void aRevokedSignInFallsBackToTheCodeAndThenToTheSignInPage() throws Exception {
		signIn();
		// Revoked and expired together, both the refresh and the code fail. The app must then show
		// the sign-in page again and drop the signed-in state.
		CloudHandler.revoke();
		CloudHandler.expireTokens();
		activity.findViewById(R.id.menu_music).performClick();
		activity.onMusicContextSelected(Source.CLOUD);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getFragmentManager().findFragmentByTag("AuthWebviewFragment") != null;
			}
		});
		assertFalse(new Proximus(activity).isSignedIn());
	}

	/**
	 * Kept in a field so a test can call loadMore after load has returned.
	 */
	private ProximusModule module;

	/** Loads pages through ProximusModule and gives the folders it reports, first page first. */
	private List<MediaFolder> load(AppContext context, String key, int pages) throws Exception {
		final List<MediaFolder> loaded = new ArrayList<>();
		module = new ProximusModule(context, activity);
		module.loadData(key, new ProximusModule.LoaderCallback() {
			public void onSuccess(MediaFolder folder, boolean loadMore) {
				loaded.add(folder);
			}

			// Any failure reported by the module becomes an AssertionError carrying its message.
			public void onFailiure(String error) {
				throw new AssertionError(error);
			}

			public void onLoading(boolean loadMore) {
			}
		});
		// For pages = 2: wait for one folder, call loadMore, then wait for two. No loadMore
		// follows the last page.
		for (int page = 1; page <= pages; page++) {
			final int count = page;
			await(new Callable<Boolean>() {
				public Boolean call() {
					return loaded.size() == count;
				}
			});
			if (page < pages)
				module.loadMore();
		}
		return loaded;
	}

	@Test
	public void loadMoreFollowsNextUntilTheLastPage() throws Exception {
		signIn();
		// All songs and list l01 each hold 21 songs: a first page of 20 and a second page of one.
		for (String key : new String[] { ProximusModule.ID_AUDIOS, "/me/lists/l01" }) {
			List<MediaFolder> pages = load(AppContext.MUSIC, key, 2);
			assertEquals(2, pages.size());
			assertEquals(20, pages.get(0).getMediaItems().size());
			assertEquals(1, pages.get(1).getMediaItems().size());
			assertEquals("Last Dance.mp3", pages.get(1).getMediaItems().get(0).getTitle());
			// One more loadMore after the last page must report nothing, so the count stays at 2.
			module.loadMore();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, pages.size());
		}
	}

	@Test
	public void anExpiredFileSystemTokenIsRefreshedForAllSongsAndForAListsSongs() throws Exception {
		signIn();
		for (String key : new String[] { ProximusModule.ID_AUDIOS, "/me/lists/l01" }) {
			CloudHandler.expireTokens();
			// Each key must still deliver its full first page of 20 right after the tokens expire.
			assertEquals(20, load(AppContext.MUSIC, key, 1).get(0).getMediaItems().size());
		}
	}

	@Test
	public void playableUrlsAndThumbnailsFollowTheStreamAndPreviewRules() throws Exception {
		signIn();
		String base = server.getBaseUrl();
		// A video plays from its 1280 stream, and its thumbnail is the 640 preview.
		MediaItem video = load(AppContext.GALLERY, ProximusModule.ID_VIDEOS, 1).get(0).getMediaItems().get(0);
		assertEquals(base + "/media/v01-1280.mp4", video.getURI());
		assertEquals(base + "/preview/v01-640.jpg", video.getThumbNailUri());
		MediaItem image = load(AppContext.GALLERY, ProximusModule.ID_IMAGES, 1).get(0).getMediaItems().get(0);
		// An image opens from its download URL and also gets a 640 preview.
		assertEquals(base + "/download/i01.jpg", image.getURI());
		assertEquals(base + "/preview/i01-640.jpg", image.getThumbNailUri());
		// The seventh song of list l01 (index 6) falls back to its download URL.
		MediaItem noStream = load(AppContext.MUSIC, "/me/lists/l01", 1).get(0).getMediaItems().get(6);
		assertEquals(base + "/download/a07.mp3", noStream.getURI());
	}

	@Test
	public void theAuthorizeUrlIsAPathUnderTheAccountServer() {
		Uri authorize = Uri.parse(UriCreator.buildAuthUrl());
		// With the query cleared, the authorize URL is the server's base URL plus this path. The
		// query must carry the expected redirect_uri.
		assertEquals(server.getBaseUrl() + "/as/authorization.oauth2", authorize.buildUpon().clearQuery().toString());
		assertEquals("http://redirect.example", authorize.getQueryParameter("redirect_uri"));
	}
}
