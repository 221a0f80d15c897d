/*
 * Exercises the Video context against a StandInServer that serves stubs/data. Each test starts the
 * server and stores its address as the app's web-service base URL before building the player. It
 * then reads category tiles, video lists, favourites and search results once waitFor sees the
 * expected item count, and drives the inline player through rotation and its overlays. Category
 * video lists begin with two extra tiles, so their first video sits at position 2.
 */
package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.calvinix.mediaplayer.customviews.CustomVideoPlayerView;
import com.calvinix.mediaplayer.customviews.TextureVideoView;
import com.calvinix.mediaplayer.fragments.VideoListFragment;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.UrlUtilClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

import standin.StandInServer;

/** The Video context: the back end's categories, highlights, favourites and search; the players. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest extends AppTest {

	private StandInServer server;

	@Before
	public void backEnd() throws IOException {
		// Port 0 is passed and the address is read back through getBaseUrl, so the stored base URL
		// matches wherever the server listens.
		server = new StandInServer(0, new File("stubs/data"));
		server.start();
		// Stored before any test builds the player, so the player's first requests already go to
		// this server.
		PreferenceManager.getPrefs(RuntimeEnvironment.getApplication()).setPreference(
				UrlUtilClass.PREF_WEB_SERVICE_BASE_URL, server.getBaseUrl() + "/MediaPlayerServices/services/mediacontent/");
	}

	@After
	public void stopBackEnd() {
		// Stopped after every test, so no test reuses another's server.
		server.stop();
	}

	/** The Video sub-menu's tiles, once the back end's categories are in. */
	static RecyclerView categories(MediaPlayerActivity activity, int count) throws Exception {
		final RecyclerView tiles = grid(activity.getFragmentManager().findFragmentById(R.id.menu_item_container).getView());
		// The count must match exactly; a wrong number of categories never satisfies the wait.
		waitFor(() -> tiles.getAdapter().getItemCount() == count);
		return tiles;
	}

	/** Opens a tile of the sub-menu and waits for its videos (after the phone's language and search tiles). */
	static RecyclerView open(MediaPlayerActivity activity, RecyclerView tiles, int tile, int videos) throws Exception {
		later(1);
		tap(tiles, tile);
		final View list = content(activity).getView();
		// For example, open(activity, tiles, 2, 2) waits for 4 items: the two leading tiles plus
		// videos at positions 2 and 3.
		waitFor(() -> grid(list).getAdapter().getItemCount() == videos + 2);
		return grid(list);
	}

	@Test
	public void highlightsAndACategoryComeFromTheBackEnd() throws Exception {
		MediaPlayerActivity activity = player();
		RecyclerView tiles = categories(activity, 5);
		RecyclerView highlights = open(activity, tiles, 2, 2);
		assertTrue(content(activity) instanceof VideoListFragment);
		assertEquals("Morning news", text(highlights, 2, R.id.txt_submenu_title));
		assertEquals("Live concert", text(highlights, 3, R.id.txt_submenu_title));

		RecyclerView news = open(activity, tiles, 3, 2);
		assertEquals("Evening news", text(news, 2, R.id.txt_submenu_title));
		assertEquals("Morning news", text(news, 3, R.id.txt_submenu_title));
	}

	/** Turns the phone, as its sensor would, to "land" or "port". */
	void turn(String orientation) {
		// The leading plus adds the qualifier to the current ones instead of replacing them.
		// configurationChange then hands the new configuration to the running player.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		idle();
	}

	static boolean inside(View view, View ancestor) {
		// The walk starts at the parent, so a view is never inside itself. It stops at the root,
		// whose parent is null.
		for (ViewParent p = view.getParent(); p != null; p = p.getParent())
			if (p == ancestor)
				return true;
		return false;
	}

	@Test
	public void aVideoPlaysInlineTurnsFullScreenAndIsKeptAsAFavourite() throws Exception {
		MediaPlayerActivity activity = player();
		RecyclerView tiles = categories(activity, 5);
		RecyclerView highlights = open(activity, tiles, 2, 2);
		// Registers the exact URL the app will play, with a 60000 ms duration and no preparation
		// delay, so the shadow player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "/video/files/v1.mp4"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		tap(highlights, 2);
		final CustomVideoPlayerView player = activity.customVideoPlayerView;
		waitFor(() -> TextureVideoView.mMediaPlayer != null && TextureVideoView.mMediaPlayer.isPlaying());
		// Playback starts inline, so the player view must sit inside the tapped cell.
		assertTrue(inside(player, cell(highlights, 2)));

		// Landscape takes the player out of the list into full screen. Portrait puts it back into
		// the same cell, and playback must not stop across the two turns.
		turn("land");
		assertTrue(CustomVideoPlayerView.isFullScreen);
		assertFalse(inside(player, highlights));
		turn("port");
		assertFalse(CustomVideoPlayerView.isFullScreen);
		assertTrue(inside(player, cell(highlights, 2)));
		assertTrue(TextureVideoView.mMediaPlayer.isPlaying());

		player.findViewById(R.id.player_fav_button).performClick();
		assertTrue(player.findViewById(R.id.player_fav_button).isSelected());
		// The favourited video was at position 2 of the highlights, so the favourites list, opened
		// for one video, shows Morning news.
		RecyclerView favourites = open(activity, tiles, 1, 1);
		assertEquals("Morning news", text(favourites, 2, R.id.txt_submenu_title));
	}

	@Test
	public void aYouTubeVideoOfACategoryPlaysOnTheRendererAsItsBestStream() throws Exception {
		PreferenceManager.getPrefs(RuntimeEnvironment.getApplication()).setPreference(
				UrlUtilClass.PREF_YOUTUBE_BASE_URL, server.getBaseUrl() + "/youtube/");
		MediaPlayerActivity activity = player();
		List<String> played = chooseRenderer(activity);
		RecyclerView news = open(activity, categories(activity, 5), 3, 2);
		assertEquals("Evening news", text(news, 2, R.id.txt_submenu_title)); // its back-end URL is a YouTube id
		tap(news, 2);
		cell(news, 2).findViewById(R.id.play_now_queue_interaction_overlay_textview).performClick();
		// Passes once the renderer from chooseRenderer has been given the playback URL built on
		// the configured base, with exactly this id and itag.
		waitFor(() -> played.contains(server.getBaseUrl() + "/youtube/videoplayback?id=annlake0001&itag=22"));
	}

	@Test
	public void theNowPlayingOverlayOfAReopenedPlayerSharesFromThatPlayer() throws Exception {
		// The same steps run twice. On the second pass the previous player is destroyed and the
		// app made fresh, so the share dialog's base context must be the new activity, not the
		// destroyed one.
		for (int run = 0; run < 2; run++) {
			if (controller != null) { // the player is closed and opened again, its overlay kept
				controller.pause().stop().destroy();
				freshApp();
			}
			MediaPlayerActivity activity = player();
			chooseRenderer(activity);
			RecyclerView news = open(activity, categories(activity, 5), 3, 2);
			tap(news, 2);
			cell(news, 2).findViewById(R.id.play_now_queue_interaction_overlay_textview).performClick();
			// The share button exists only once the overlay has shown, so it is looked up again
			// after the wait.
			waitFor(() -> cell(news, 2).findViewById(R.id.btn_now_player_overlay_share_button) != null);
			cell(news, 2).findViewById(R.id.btn_now_player_overlay_share_button).performClick();
			assertSame(activity, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
		}
	}

	@Test
	public void theQueueOverlaysFavouritesLabelKeepsTheVideoAsAFavourite() throws Exception {
		MediaPlayerActivity activity = player();
		chooseRenderer(activity);
		RecyclerView tiles = categories(activity, 5);
		RecyclerView news = open(activity, tiles, 3, 2);
		tap(news, 2);
		// Favouriting through the queue overlay's label must select the overlay's own favourite
		// button and add the video to favourites.
		cell(news, 2).findViewById(R.id.addto_favourites_queue_interaction_overlay_textview).performClick();
		assertTrue(cell(news, 2).findViewById(R.id.queue_overlay_fav_button).isSelected());
		RecyclerView favourites = open(activity, tiles, 1, 1);
		assertEquals("Evening news", text(favourites, 2, R.id.txt_submenu_title));
	}

	@Test
	public void searchFindsTheWordsOfTitlesAndDescriptions() throws Exception {
		MediaPlayerActivity activity = player();
		categories(activity, 5);
		activity.findViewById(R.id.imageSearch).performClick();
		idle();
		TextView box = activity.findViewById(R.id.edt_search_video);
		box.setText("jazz");
		// Enter is sent as a key-down on the search box, which submits the query.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		final View list = content(activity).getView();
		// Search results have no leading tiles, so the two matches sit at positions 0 and 1.
		waitFor(() -> grid(list).getAdapter().getItemCount() == 2);
		assertEquals("Live concert", text(grid(list), 0, R.id.txt_submenu_title));
		assertEquals("Piano lesson", text(grid(list), 1, R.id.txt_submenu_title));
	}

	@Test
	public void theNextPageOfACategoryIsAskedForOnceHoweverOftenItsEndIsReached() throws Exception {
		MediaPlayerActivity activity = player();
		final RecyclerView music = open(activity, categories(activity, 5), 4, 20);
		VideoListFragment fragment = (VideoListFragment) content(activity);
		// The end is reported twice in a row; the second report must not ask for another page.
		fragment.onGridLastItemReached();
		fragment.onGridLastItemReached();
		waitFor(() -> music.getAdapter().getItemCount() > 22);
		// The extra half second and idle give a duplicate page time to arrive before counting. 27
		// items are the two leading tiles plus 25 videos, so a second request would push the count
		// higher.
		Thread.sleep(500);
		idle();
		assertEquals(27, music.getAdapter().getItemCount());
	}
}
