/*
 * Drives the player activity's Music context under Robolectric against the library that MusicStore
 * installs. The tests cover browsing by album, artist, playlist, genre and song; playing on the
 * phone's MusicPlayer or on a device passed to onDeviceSelected; the queue's automatic and manual
 * modes; and saved queues. Before each test, music() clears static instances by reflection and
 * installs the store again. The helpers navigate (music, songs), read rows and the queue (column,
 * queue) and answer dialogs (pick, name), and the tests poll with waitFor before they assert on
 * lists or the player.
 */
package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.db.SavedQueueDb;
import com.calvinix.mediaplayer.fragments.menu.MusicMenuFragment;
import com.calvinix.mediaplayer.fragments.music.MusicAlbumDetailedViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicAlbumViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicContextViewFragment;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.QueueMode;
import com.calvinix.mediaplayer.model.ZTVDevice;
import com.calvinix.mediaplayer.utils.FragmentStack;
import com.calvinix.mediaplayer.utils.LockscreenManager;
import com.calvinix.mediaplayer.utils.MediaButtonReceiver;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.dortelix.sdk.CalviNixMediaItem;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The device's music from the Music context: browse, play on the phone or a renderer, the queue, saved queues. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest extends AppTest {

	/**
	 * These Robolectric resource qualifiers give a 1024×768 dp screen; tests without them run in
	 * the default configuration, which they treat as the phone.
	 */
	private static final String TABLET = "w1024dp-h768dp";

	@Before
	public void music() throws Exception {
		// The phone's player, the lock screen and the art loader of an earlier test, and its music screens.
		for (Field field : new Field[] { MusicPlayer.class.getDeclaredField("musicPlayer"),
				LockscreenManager.class.getDeclaredField("instance"), Picasso.class.getDeclaredField("singleton") }) {
			// setAccessible lets reflection write fields that access rules would otherwise hide,
			// and set with a null object writes the static field itself.
			field.setAccessible(true);
			field.set(null, null);
		}
		// The static list is emptied in place rather than replaced, so anything that already holds
		// it sees it empty.
		Field screens = FragmentStack.class.getDeclaredField("musicFragments");
		screens.setAccessible(true);
		((List<?>) screens.get(null)).clear();
		// Each call sets up a new provider with a new in-memory database, so song ids start at 1
		// again in every test.
		MusicStore.install(RuntimeEnvironment.getApplication());
	}

	/** The player on Music, with the Music menu's entry of that id chosen (0 my device, 6 queues). */
	static MediaPlayerActivity music(MediaPlayerActivity activity, String id) {
		// Tags are compared with String.equals, so only a String tag can match, and the loop does
		// not stop at a match, so every cell with that tag is tapped.
		activity.findViewById(R.id.menu_music).performClick();
		idle();
		MusicMenuFragment menu = (MusicMenuFragment) activity.getFragmentManager().findFragmentById(R.id.menu_item_container);
		RecyclerView grid = grid(menu.getView());
		for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
			if (id.equals(cell(grid, i).findViewById(R.id.txtMenu).getTag()))
				tap(grid, i);
		return activity;
	}

	static Fragment details(MediaPlayerActivity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.details_container);
	}

	/**
	 * This is the MusicPlayer that getInstance gives for this test's application, so tests can
	 * read playback state without going through the screens.
	 */
	static MusicPlayer phone() {
		return MusicPlayer.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void albumsOpenTheirSongsAndASongPlaysOnThePhone() throws Exception {
		final MediaPlayerActivity activity = music(player(), "0");
		// Four songs give three albums, because the first two songs share album id 101.
		waitFor(() -> grid(details(activity).getView()).getAdapter().getItemCount() == 3);
		RecyclerView albums = grid(details(activity).getView());
		assertEquals("Blue Train", text(albums, 0, R.id.txtAlbumTitle));
		assertEquals("OK Computer", text(albums, 2, R.id.txtAlbumTitle));
		tap(albums, 0);
		final MusicAlbumDetailedViewFragment songs = (MusicAlbumDetailedViewFragment) activity.getFragmentManager()
				.findFragmentByTag("music_album_songs");
		final ListView list = songs.getView().findViewById(R.id.list_songs);
		// The first album holds songs 1 and 2, so two rows are expected.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitFor(() -> phone().isPlaying());
		assertEquals("Blue Train", PlaylistManager.getInstance((MediaPlayerApplication) activity.getApplication())
				.getCurrentItem().getTitle());

		// The notification and the lock screen's media buttons control the phone's player.
		final NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).getNotification(42) != null);
		// This is an explicit ACTION_MEDIA_BUTTON broadcast carrying a play/pause key-down; idle
		// delivers it, and it pauses the playing song.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(activity,
				MediaButtonReceiver.class)).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
		idle();
		assertFalse(phone().isPlaying());
		// The notification's button goes to its own receiver (Robolectric hands explicit broadcasts to filters).
		new LockscreenManager.switchButtonListener().onReceive(activity,
				shadowOf(LockscreenManager.get(activity).getPlayPauseIntent()).getSavedIntent());
		// The pending intent's saved intent, handed straight to a new listener, toggles play/pause
		// a second time, so the phone plays again.
		assertTrue(phone().isPlaying());

		// Back pops the album's songs and leaves the album grid in the details pane.
		activity.onBackPressed();
		idle();
		assertNull(activity.getFragmentManager().findFragmentByTag("music_album_songs"));
		assertEquals(MusicAlbumViewFragment.class, details(activity).getClass());
	}

	@Test
	public void onThePhoneAnAlbumsSongsTakeTheWholeWidth() throws Exception {
		final MediaPlayerActivity activity = music(player(), "0");
		// On the phone, My Device opens on the categories, so the albums button has to be clicked
		// before the grid can fill.
		activity.findViewById(R.id.music_albums_button).performClick();
		idle();
		waitFor(() -> grid(details(activity).getView()).getAdapter().getItemCount() == 3);
		tap(grid(details(activity).getView()), 0);
		View songs = activity.getFragmentManager().findFragmentByTag("music_album_songs").getView()
				.findViewById(R.id.list_songs);
		assertEquals(activity.getWindow().getDecorView().getWidth(), songs.getWidth());
	}

	/**
	 * Builds a fresh row from the adapter with no recycled view, so any position can be read,
	 * whether or not it is on screen.
	 */
	private static String column(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void songsSortByTheTappedHeaderAndTheIndexFindsTheSortedColumn() throws Exception {
		final MediaPlayerActivity activity = music(player(), "0");
		// On the phone the categories take the whole width, and the songs screen covers them.
		assertEquals(activity.getWindow().getDecorView().getWidth(), activity.findViewById(R.id.music_songs_button).getWidth());
		activity.findViewById(R.id.music_songs_button).performClick();
		idle();
		final View songs = details(activity).getView();
		assertNotNull(songs.getBackground());
		final ListView list = songs.findViewById(R.id.listViewSongs);
		waitFor(() -> list.getAdapter().getCount() == 4);
		// The first and last rows match title order: Airbag, Anarchy, Blue Train, Moment's Notice.
		assertEquals("Airbag", column(list, 0, R.id.title));
		assertEquals("Moment's Notice", column(list, 3, R.id.title));

		ViewGroup artist = songs.findViewById(R.id.header_artist);
		// The first tap sorts by artist ascending and the second descending; the header's second
		// child shows the direction through its selected state, and the other headers hide theirs.
		artist.performClick();
		waitFor(() -> "Coltrane".equals(column(list, 0, R.id.music_songs_artist)));
		assertEquals(View.VISIBLE, artist.getChildAt(1).getVisibility());
		assertFalse(artist.getChildAt(1).isSelected());
		assertEquals(View.INVISIBLE, ((ViewGroup) songs.findViewById(R.id.header_songs)).getChildAt(1).getVisibility());
		artist.performClick();
		waitFor(() -> "Sex Pistols".equals(column(list, 0, R.id.music_songs_artist)));
		assertTrue(artist.getChildAt(1).isSelected());

		// 2 + 'c' - 'a' is 4: the letter's distance from a, shifted by two cells. Sorted
		// descending by artist, the two songs of the one artist whose name starts with C fill rows
		// 2 and 3, so the index selects row 2.
		RecyclerView index = activity.getFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.gridView);
		tap(index, 2 + 'c' - 'a');
		// idleFor moves the main looper's clock 700 ms forward, running anything posted with a
		// delay up to that, before the selection is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(2, list.getSelectedItemPosition());

		// Back from another context, the music screen comes back with its panes.
		activity.findViewById(R.id.menu_video).performClick();
		idle();
		activity.findViewById(R.id.menu_music).performClick();
		idle();
		assertEquals(MusicContextViewFragment.class, content(activity).getClass());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void artistsPlaylistsAndGenresListTheirSongs() throws Exception {
		final MediaPlayerActivity activity = music(player(), "0");
		activity.findViewById(R.id.music_artists_button).performClick();
		idle();
		// Artist 0 is the one with the first album's two songs, and tapping it lists them.
		waitFor(() -> "Coltrane".equals(text(grid(details(activity).getView()), 0, R.id.txtAlbumTitle)));
		tap(grid(details(activity).getView()), 0);
		final ListView songs = activity.getFragmentManager().findFragmentByTag("music_album_songs").getView()
				.findViewById(R.id.list_songs);
		waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 2);

		// A song listed twice in a device playlist shows once.
		activity.findViewById(R.id.music_playlists_button).performClick();
		idle();
		waitFor(() -> grid(details(activity).getView()).getAdapter().getItemCount() == 1);
		final ListView members = details(activity).getView().findViewById(R.id.playlist_list);
		// Playlist 1 holds song 4, song 1 and song 4 again, but two rows show, starting with song
		// 4.
		waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
		assertEquals("Airbag", column(members, 0, R.id.left_music_title));

		activity.findViewById(R.id.music_genres_button).performClick();
		idle();
		waitFor(() -> grid(details(activity).getView()).getAdapter().getItemCount() == 2);
		RecyclerView genres = grid(details(activity).getView());
		assertEquals("Jazz", text(genres, 0, R.id.title));
		// Genre 1 is Rock, created by song 3, and its songs are listed as song 3 and then song 4.
		tap(genres, 1);
		final ListView rock = details(activity).getView().findViewById(R.id.playlist_list);
		waitFor(() -> "Anarchy".equals(column(rock, 0, R.id.left_music_title)));
		assertEquals("Airbag", column(rock, 1, R.id.left_music_title));
	}

	/** The songs list of the phone's Music > My Device > Songs. */
	static ListView songs(MediaPlayerActivity activity) throws Exception {
		// Uses menu entry 0 and then the songs button, and waits until all four rows are in; the
		// tests rely on the rows being in title order.
		music(activity, "0").findViewById(R.id.music_songs_button).performClick();
		idle();
		final ListView list = details(activity).getView().findViewById(R.id.listViewSongs);
		waitFor(() -> list.getAdapter().getCount() == 4);
		return list;
	}

	@Test
	public void onARendererTheSongGoesToTheSdk() throws Exception {
		MediaPlayerActivity activity = player();
		final List<CalviNixMediaItem> sent = new ArrayList<CalviNixMediaItem>();
		// The anonymous device records each item passed to playMediaItem, so the test sees what
		// the app sends without any network.
		activity.onDeviceSelected(new ZTVDevice("uuid:tv", "TV", "Acme") {
			@Override
			public void playMediaItem(CalviNixMediaItem item) {
				sent.add(item);
			}
		}, false);
		ListView list = songs(activity);
		// Row 0 is Airbag, whose file song() named Airbag.mp3.
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).getURI().endsWith("Airbag.mp3"));
		assertFalse(phone().isPlaying());
	}

	/** Picks a song while music is queued and answers the queue dialog with that button. */
	private static void pick(MediaPlayerActivity activity, ListView list, int position, int button) {
		// Only for when music is already queued: each test's first pick uses performItemClick
		// alone, because there is no dialog to answer then; with a null view, the list's listener
		// gets only the position and id.
		list.performItemClick(null, position, position);
		idle();
		activity.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(button).performClick();
		idle();
	}

	private static String queue(MediaPlayerActivity activity) {
		// Every title is followed by "|", so an empty queue gives "" and one song gives "Airbag|".
		StringBuilder titles = new StringBuilder();
		for (MediaItem item : ((MediaPlayerApplication) activity.getApplication()).getPlayListItems())
			titles.append(item.getTitle()).append("|");
		return titles.toString();
	}

	@Test
	public void aSongPickedWhileMusicIsQueuedPlaysNextLastOrNow() throws Exception {
		final MediaPlayerActivity activity = player();
		ListView list = songs(activity);
		// With nothing queued, the tap plays at once and queues the list from the tapped song
		// onward.
		list.performItemClick(null, 0, 0);
		waitFor(() -> phone().isPlaying());
		assertEquals("Airbag|Anarchy|Blue Train|Moment's Notice|", queue(activity));

		// Play now rebuilds the automatic queue from the song; play next and add to queue make it manual.
		pick(activity, list, 2, R.id.play_now_music_queue_interaction_overlay_textview);
		assertEquals("Blue Train|Moment's Notice|", queue(activity));
		waitFor(() -> phone().isPlaying() && "Blue Train".equals(phone().getCurrentMediaItem().getTitle()));
		// Play next puts row 0 right after the current song.
		pick(activity, list, 0, R.id.play_next_music_queue_interaction_overlay_textview);
		assertEquals("Blue Train|Airbag|", queue(activity));
		pick(activity, list, 1, R.id.addto_queue_music_queue_interaction_overlay_textview);
		assertEquals("Blue Train|Airbag|Anarchy|", queue(activity));
		// In the manual queue, play now replaces the current entry and keeps the rest, so Blue
		// Train becomes Moment's Notice.
		pick(activity, list, 3, R.id.play_now_music_queue_interaction_overlay_textview);
		assertEquals("Moment's Notice|Airbag|Anarchy|", queue(activity));
		waitFor(() -> phone().isPlaying() && "Moment's Notice".equals(phone().getCurrentMediaItem().getTitle()));
	}

	@Test
	public void nextAndPreviousStepThroughTheQueueKeepingEveryEntry() throws Exception {
		final MediaPlayerActivity activity = player();
		songs(activity).performItemClick(null, 0, 0);
		waitFor(() -> phone().isPlaying());
		activity.findViewById(R.id.player_control_play_next_button).performClick();
		idle();
		// After next, the queue starts at the current song; the previous button below brings
		// Airbag back, so no entry was lost.
		assertEquals("Anarchy|Blue Train|Moment's Notice|", queue(activity));
		waitFor(() -> "Anarchy".equals(phone().getCurrentMediaItem().getTitle()));
		// The notification's previous button.
		new LockscreenManager.switchButtonListener().onReceive(activity,
				new Intent().putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
		// The listener gets the key code as an int under EXTRA_KEY_EVENT, not as a KeyEvent the
		// way the media-button broadcast sent it.
		idle();
		assertEquals("Airbag|Anarchy|Blue Train|Moment's Notice|", queue(activity));
		waitFor(() -> "Airbag".equals(phone().getCurrentMediaItem().getTitle()));
	}

	@Test
	public void stopAndClearQueueSilenceThePhone() throws Exception {
		final MediaPlayerActivity activity = player();
		ListView list = songs(activity);
		list.performItemClick(null, 0, 0);
		waitFor(() -> phone().isPlaying());
		// The stop button empties the queue as well as stopping the phone.
		activity.findViewById(R.id.btnStopVideo).performClick();
		idle();
		assertEquals("", queue(activity));
		assertFalse(phone().isPlaying());

		list.performItemClick(null, 1, 1);
		waitFor(() -> phone().isPlaying());
		activity.findViewById(R.id.clear_music_playlist).performClick();
		// The clear button asks first, and the latest dialog's playlist_clear_button confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.playlist_clear_button).performClick();
		idle();
		assertEquals("", queue(activity));
		assertFalse(phone().isPlaying());
	}

	/** The app is closed and started again as a new run: its queue is only in the database. */
	private MediaPlayerActivity nextRun() throws Exception {
		// The activity runs through pause, stop and destroy in lifecycle order; clearing
		// PlaylistManager's static instance drops the in-memory queue, so player() has to rebuild
		// it from the database.
		controller.pause().stop().destroy();
		ReflectionHelpers.setStaticField(PlaylistManager.class, "playlistManager", null);
		return player();
	}

	@Test
	public void aNewRunTakesBackTheAutomaticOrTheManualQueue() throws Exception {
		MediaPlayerActivity activity = player();
		songs(activity).performItemClick(null, 1, 1);
		// Waits until the database holds the three songs from Anarchy on, so nextRun does not
		// start before the automatic queue is saved.
		waitFor(() -> DBHelper.getInstance(RuntimeEnvironment.getApplication()).getPlaylistDBTableManager()
				.getAutoPlaylistItems().size() == 3);
		activity = nextRun();
		assertEquals("Anarchy|Blue Train|Moment's Notice|", queue(activity));
		assertEquals(QueueMode.AUTOMATIC, ((MediaPlayerApplication) activity.getApplication()).getQueueMode());

		// Adding to the queue switches it to manual, and the next run must restore the queue with
		// its two entries.
		pick(activity, songs(activity), 0, R.id.addto_queue_music_queue_interaction_overlay_textview);
		assertEquals("Anarchy|Airbag|", queue(activity));
		activity = nextRun();
		assertEquals(QueueMode.MANUAL, ((MediaPlayerApplication) activity.getApplication()).getQueueMode());
		assertEquals("Anarchy|Airbag|", queue(activity));
	}

	/** Types a name into the open name dialog and presses Done. */
	private static void name(String name) {
		EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.save_slideshow_edtxt);
		edit.setText(name);
		// IME_ACTION_DONE submits the name the way the keyboard's Done key would.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	private static ListView queues(MediaPlayerActivity activity) throws Exception {
		final ListView list = content(activity).getView().findViewById(R.id.listQueueItems);
		// Waits for at least one row in the saved queues list in the content pane.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void theQueueIsSavedUnderANameThenOpenedSortedRenamedAndDeleted() throws Exception {
		final MediaPlayerActivity activity = player();
		// Row 1 is Anarchy, so the queue saved as "Road trip" holds Anarchy, Blue Train and
		// Moment's Notice.
		songs(activity).performItemClick(null, 1, 1);
		waitFor(() -> phone().isPlaying());
		activity.findViewById(R.id.save_to_queue_music_playlist).performClick();
		name("Road trip");

		music(activity, "6");
		ListView list = queues(activity);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Road trip", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		row.findViewById(R.id.queContents).performClick();
		idle();
		final ListView saved = content(activity).getView().findViewById(R.id.listViewSongs);
		waitFor(() -> saved.getAdapter().getCount() == 3);
		assertEquals("Anarchy", column(saved, 0, R.id.title));
		// Duration sorts longest first, then shortest first.
		ViewGroup duration = content(activity).getView().findViewById(R.id.header_duration);
		// The durations are 200, 600 and 550 s, so longest first puts Blue Train on top and
		// shortest first puts Anarchy there; each order is checked straight after its click, with
		// no wait.
		duration.performClick();
		assertEquals("Blue Train", column(saved, 0, R.id.title));
		assertTrue(duration.getChildAt(1).isSelected());
		duration.performClick();
		assertEquals("Anarchy", column(saved, 0, R.id.title));
		// In the ascending order, row 1 is Moment's Notice (550 s), and that is the song that
		// plays.
		pick(activity, saved, 1, R.id.play_now_music_queue_interaction_overlay_textview);
		waitFor(() -> "Moment's Notice".equals(phone().getCurrentMediaItem().getTitle()));

		// Back on the list, edit mode: a tap renames, the cross deletes.
		activity.onBackPressed();
		idle();
		list = queues(activity);
		// Turns on edit mode, where tapping a row renames the queue instead of opening it.
		content(activity).getView().findViewById(R.id.container_edit_drag_sort).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.queContents).performClick();
		name("Trip");
		waitFor(() -> "Trip".equals(SavedQueueDb.get(activity).getQueues(AppContext.MUSIC).get(0).getName()));
		list.getAdapter().getView(0, null, list).findViewById(R.id.imgRemove).performClick();
		// With the only saved queue deleted, the list shows its error text.
		waitFor(() -> content(activity).getView().findViewById(R.id.txtError).getVisibility() == View.VISIBLE);
		assertTrue(SavedQueueDb.get(activity).getQueues(AppContext.MUSIC).isEmpty());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void aGenreWithoutSongsIsLeftOutAndNoGenreShowsTwice() throws Exception {
		// A genre without songs comes first in the provider's order.
		ContentValues blues = new ContentValues();
		// Id 0 is below the ids 1 and 2 that song gives Jazz and Rock.
		blues.put("_id", 0);
		blues.put("name", "Blues");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, blues);
		final MediaPlayerActivity activity = music(player(), "0");
		activity.findViewById(R.id.music_genres_button).performClick();
		idle();
		waitFor(() -> grid(details(activity).getView()).getAdapter().getItemCount() >= 2);
		// Two genres are enough to go on; later(2) then lets more time pass, so a late Blues entry
		// or a repeated genre would show up in the exact count.
		later(2);
		RecyclerView genres = grid(details(activity).getView());
		assertEquals(2, genres.getAdapter().getItemCount());
		assertEquals("Jazz", text(genres, 0, R.id.title));
		assertEquals("Rock", text(genres, 1, R.id.title));
	}
}
