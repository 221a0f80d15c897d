/*
 * Robolectric tests of the Pictures section, run with FakeMediaStore installed first in each test
 * so the gallery lists fixed albums. Two fixed albums carry the tests: Camera with two items and
 * Holiday with three, beach, dunes and waves. openGallery, myDevice and holiday walk the UI one
 * level deeper each and wait until the grid shown holds its items. Renderer is a ZTVDevice that
 * only records what it is sent. Tests hand it to the activity either through onDeviceSelected or
 * by adding it to getZtvDevices() for dragging. Taps, touches and waits rely on helpers inherited
 * from AppTest.
 */
package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinix.mediaplayer.customviews.VLCVideoPlayer;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.fragments.SlideShowFragment;
import com.calvinix.mediaplayer.fragments.gallery.PictureItemsFragment;
import com.calvinix.mediaplayer.model.ZTVDevice;
import com.calvinix.mediaplayer.vlcutils.VLCInstance;
import com.dortelix.sdk.CalviNixMediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures and videos of the device (the media store's buckets): albums, sort and search, the
 * slideshow viewer and its VLC player, the gallery's queue modes on a renderer, saved slideshows
 * and dragging an item onto a renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest extends AppTest {

	MediaPlayerActivity openGallery() {
		MediaPlayerActivity activity = player();
		// The slide menu is opened first, then its Pictures entry. idle lets the menu fragment
		// appear.
		activity.findViewById(R.id.button_slidemenu).performClick();
		activity.findViewById(R.id.menu_picture).performClick();
		idle();
		return activity;
	}

	/** A renderer of the network, as the renderer list hands it over; it records what it is sent. */
	static class Renderer extends ZTVDevice {
		/**
		 * Items in the order they were sent. stopMedia does nothing, so stopping never clears this
		 * list.
		 */
		final List<CalviNixMediaItem> played = new ArrayList<>();

		Renderer() {
			super("tv-1", "Living room", "Acme");
		}

		@Override
		public void playMediaItem(CalviNixMediaItem item) {
			played.add(item);
		}

		@Override
		public void stopMedia() {
		}
	}

	/** Pictures, My Device: the albums. */
	static PictureItemsFragment myDevice(MediaPlayerActivity activity) throws Exception {
		// Tile 0 of the Pictures menu is My Device. The album grid fills in later, hence the wait.
		tap(grid(activity.getFragmentManager().findFragmentById(R.id.menu_item_container).getView()), 0);
		final PictureItemsFragment albums = (PictureItemsFragment) content(activity);
		waitFor(() -> grid(albums.getView()).getAdapter().getItemCount() > 0);
		return albums;
	}

	/** The Holiday album: beach, dunes (pictures) and waves (a video), newest first. */
	static PictureItemsFragment holiday(MediaPlayerActivity activity) throws Exception {
		// Albums sit Camera first, so index 1 is Holiday.
		tap(grid(myDevice(activity).getView()), 1);
		final PictureItemsFragment holiday = (PictureItemsFragment) content(activity);
		waitFor(() -> grid(holiday.getView()).getAdapter().getItemCount() == 3);
		return holiday;
	}

	static String counter(View slideShow) {
		// The text reads "index/total", for example "1/2" on the first of two slides.
		return ((TextView) slideShow.findViewById(R.id.image_index_counter_txtview_landscape)).getText().toString();
	}

	/** The first row of a list once it is laid out. */
	static View row(final ListView list) throws Exception {
		waitFor(() -> list.getChildCount() > 0);
		return list.getChildAt(0);
	}

	/** A touch of the screen at window coordinates. */
	static void touch(MediaPlayerActivity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and event times are both now, and meta state is 0. Recycling after dispatch returns
		// the event to the shared pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void myDeviceShowsAlbumsThenTheAlbumsItems() throws Exception {
		FakeMediaStore.install();
		MediaPlayerActivity activity = openGallery();
		final PictureItemsFragment albums = myDevice(activity);
		RecyclerView albumGrid = grid(albums.getView());
		assertEquals("Camera", text(albumGrid, 0, R.id.txtAlbumTitle));
		// Holiday, at index 1, reports 3 items. Both its title and size are shown in grid style.
		assertEquals("3", text(albumGrid, 1, R.id.txtAlbumSize));
		assertTrue(cell(albumGrid, 1).findViewById(R.id.txtAlbumTitle).isShown());
		assertTrue(cell(albumGrid, 1).findViewById(R.id.txtAlbumSize).isShown());
		tap(albumGrid, 1);
		final PictureItemsFragment holiday = (PictureItemsFragment) content(activity);
		waitFor(() -> grid(holiday.getView()).getAdapter().getItemCount() == 3);
		// Index 2 is waves, the oldest of the three under newest-first order.
		assertEquals("waves", text(grid(holiday.getView()), 2, R.id.txtAlbumTitle));
		// The phone's search entry is the album's own.
		holiday.getView().findViewById(R.id.imageSearch).performClick();
		idle();
		assertTrue(activity.findViewById(R.id.edt_search_other).isShown());
	}

	@Test
	public void onARendererMultiViewQueuesPicksAndSingleViewShowsOne() throws Exception {
		FakeMediaStore.install();
		MediaPlayerActivity activity = openGallery();
		Renderer tv = new Renderer();
		// With false as the second argument, the renderer becomes the target for what the gallery
		// plays next.
		activity.onDeviceSelected(tv, false);
		PictureItemsFragment holiday = holiday(activity);
		MediaPlayerApplication app = (MediaPlayerApplication) activity.getApplication();

		// In multi view the first tap plays on the renderer and the second only queues. That gives
		// one item sent, two in the playlist, and the playlist shown.
		holiday.getView().findViewById(R.id.multi_view_phone).performClick();
		tap(grid(holiday.getView()), 0);
		tap(grid(holiday.getView()), 1);
		assertEquals(1, tv.played.size());
		assertEquals(2, app.getPlayListItems().size());
		assertTrue(activity.isGalleryPlaylistVisible());

		// In single view a tap sends that one item, dunes, with duration 0 because it is a
		// picture, and the playlist then holds just that item.
		holiday.getView().findViewById(R.id.single_view_phone).performClick();
		tap(grid(holiday.getView()), 1);
		assertEquals(2, tv.played.size());
		assertTrue(tv.played.get(1).getURI().endsWith("Holiday/dunes.jpg"));
		assertEquals(0, tv.played.get(1).getDuration());
		assertEquals(1, app.getPlayListItems().size());
	}

	@Test
	public void albumsInListStyleSortByNameAndSearchAlbumsAndFiles() throws Exception {
		FakeMediaStore.install();
		MediaPlayerActivity activity = openGallery();
		final PictureItemsFragment albums = myDevice(activity);
		// Switching to list style shows a kind column, where albums read as the folder string.
		activity.findViewById(R.id.viewSwitcher).performClick();
		idle();
		assertEquals(activity.getString(R.string.folder), text(grid(albums.getView()), 0, R.id.txtKind));
		// Tapping the title header sorts by name; the wait ends when Holiday heads the list.
		albums.getView().findViewById(R.id.lyt_album_title).performClick();
		waitFor(() -> "Holiday".equals(text(grid(albums.getView()), 0, R.id.txtAlbumTitle)));

		activity.findViewById(R.id.search_button).performClick();
		idle();
		TextView query = activity.findViewById(R.id.edt_search_other);
		query.setText("ca");
		// "ca" matches both the album Camera and the file cat, so the search covers albums and
		// files and ignores case.
		query.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> grid(albums.getView()).getAdapter().getItemCount() == 2);
		assertEquals("Camera", text(grid(albums.getView()), 0, R.id.txtAlbumTitle));
		assertEquals("cat", text(grid(albums.getView()), 1, R.id.txtAlbumTitle));
	}

	@Test
	public void slideshowMovesOnByItsTimerAndStopsAtTheEndUnlessLooping() throws Exception {
		FakeMediaStore.install();
		MediaPlayerActivity activity = openGallery();
		// Camera, at index 0, holds two items.
		tap(grid(myDevice(activity).getView()), 0);
		final PictureItemsFragment camera = (PictureItemsFragment) content(activity);
		waitFor(() -> grid(camera.getView()).getAdapter().getItemCount() == 2);
		tap(grid(camera.getView()), 0);
		View show = ((SlideShowFragment) content(activity)).getView();
		assertEquals("1/2", counter(show));

		// Timer on, then play. The slide changes only once the 15th later step has passed.
		show.findViewById(R.id.btn_timer_slideshow_landscape).performClick();
		show.findViewById(R.id.player_control_play_pause_button).performClick();
		later(14);
		assertEquals("1/2", counter(show));
		later(1);
		assertEquals("2/2", counter(show));
		later(1);
		// At the last slide the controllers come back, and without looping the show stays on 2/2.
		assertEquals(View.VISIBLE, show.findViewById(R.id.imgControllerContainer).getVisibility());
		later(15);
		assertEquals("2/2", counter(show));

		// With looping on, the show wraps from 2/2 back to 1/2 and keeps cycling every 15 steps.
		show.findViewById(R.id.player_loop_button).performClick();
		show.findViewById(R.id.player_control_play_pause_button).performClick();
		later(15);
		assertEquals("1/2", counter(show));
		later(15);
		assertEquals("2/2", counter(show));
		later(15);
		assertEquals("1/2", counter(show));
	}

	@Test
	public void picturesPickedInCreateModeAreSavedAsASlideshowThatOpensInTheViewer() throws Exception {
		FakeMediaStore.install();
		final MediaPlayerActivity activity = openGallery();
		View holiday = holiday(activity).getView();
		// In create mode, taps pick items instead of opening the viewer. The album stays on
		// screen, as the next assert checks.
		holiday.findViewById(R.id.create_view_phone).performClick();
		tap(grid(holiday), 0);
		tap(grid(holiday), 2);
		assertTrue(content(activity) instanceof PictureItemsFragment);
		holiday.findViewById(R.id.done_textview).performClick();
		idle();
		TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.save_slideshow_edtxt);
		name.setText("Beach days");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The pick list empties once the slideshow has been saved under the typed name.
		waitFor(() -> PlaylistGallery.getInstance().createSlideshowItems.size() == 0);

		// Menu tile 4 opens the saved slideshows, whose first row is the one just saved.
		tap(grid(activity.getFragmentManager().findFragmentById(R.id.menu_item_container).getView()), 4);
		View queue = row((ListView) content(activity).getView().findViewById(R.id.listQueueItems));
		assertEquals("Beach days", ((TextView) queue.findViewById(R.id.txtTitle)).getText().toString());
		queue.findViewById(R.id.queContents).performClick();
		idle();
		ListView items = content(activity).getView().findViewById(R.id.listViewSongs);
		items.performItemClick(row(items), 0, 0);
		idle();
		View show = ((SlideShowFragment) content(activity)).getView();
		assertEquals("1/2", counter(show));

		// Back from the viewer to the slideshow's items, now with a renderer chosen. Tapping the
		// first item sends beach.jpg and queues both picks.
		activity.onBackPressed();
		idle();
		Renderer tv = new Renderer();
		activity.onDeviceSelected(tv, false);
		items = content(activity).getView().findViewById(R.id.listViewSongs);
		items.performItemClick(row(items), 0, 0);
		idle();
		assertTrue(tv.played.get(0).getURI().endsWith("Holiday/beach.jpg"));
		assertEquals(2, ((MediaPlayerApplication) activity.getApplication()).getPlayListItems().size());
		// The queue is also written to the auto playlist table, which must come to hold both
		// items.
		waitFor(() -> DBHelper.getInstance(activity).getPlaylistDBTableManager().getAutoPlaylistItems().size() == 2);
	}

	@Test
	public void aVideoSlidePlaysInTheVlcPlayerOverTheSlideshowUntilStopped() throws Exception {
		FakeMediaStore.install();
		MediaPlayerActivity activity = openGallery();
		// Index 2 is the waves video. One later step after play, the VLC view is attached inside
		// the slideshow's image parent.
		tap(grid(holiday(activity).getView()), 2);
		View show = content(activity).getView();
		show.findViewById(R.id.player_control_play_pause_button).performClick();
		later(1);
		VLCVideoPlayer vlc = VLCVideoPlayer.getInstance(activity);
		assertEquals(show.findViewById(R.id.parentImageViewer), vlc.getParent());
		MediaPlayer engine = VLCInstance.getMainMediaPlayer();
		assertTrue(engine.isPlaying());
		assertTrue(engine.getMedia().getUri().getPath().endsWith("Holiday/waves.mp4"));

		// Stop detaches the player view, stops the engine and brings the slideshow controllers
		// back.
		vlc.findViewById(R.id.player_control_stop_button).performClick();
		idle();
		assertEquals(null, vlc.getParent());
		assertFalse(engine.isPlaying());
		assertEquals(View.VISIBLE, show.findViewById(R.id.imgControllerContainer).getVisibility());
	}

	/** Presses the Holiday album's second item and holds it until its drag starts; returns where the finger is. */
	private static float[] holdTheSecondHolidayItem(MediaPlayerActivity activity) throws Exception {
		// The item view inside cell 1 (dunes). The finger goes to its center in window
		// coordinates.
		View item = ((ViewGroup) cell(grid(holiday(activity).getView()), 1)).getChildAt(0);
		int[] at = new int[2];
		item.getLocationInWindow(at);
		float[] finger = { at[0] + item.getWidth() / 2f, at[1] + item.getHeight() / 2f };
		touch(activity, MotionEvent.ACTION_DOWN, finger[0], finger[1]);
		// One later step keeps the finger down long enough for the hold to start the drag.
		later(1);
		return finger;
	}

	@Test
	public void anItemHeldAndDraggedOntoARendererPlaysThere() throws Exception {
		FakeMediaStore.install();
		final MediaPlayerActivity activity = openGallery();
		final Renderer tv = new Renderer();
		// Put first in the device list, so it is the renderer shown first in the drag strip.
		activity.getZtvDevices().add(0, tv);
		float[] finger = holdTheSecondHolidayItem(activity);
		float x = finger[0], y = finger[1];
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dragLayer).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fade_view).getVisibility());
		// A small first move starts the drag. The drop at y = 30 is expected to land on tv, which
		// then gets dunes.
		touch(activity, MotionEvent.ACTION_MOVE, x, y - 10);
		touch(activity, MotionEvent.ACTION_MOVE, x, 30);
		touch(activity, MotionEvent.ACTION_UP, x, 30);
		waitFor(() -> tv.played.size() == 1);
		assertTrue(tv.played.get(0).getURI().endsWith("Holiday/dunes.jpg"));
		// After the drop the drag layer and the fade are hidden again.
		assertEquals(View.GONE, activity.findViewById(R.id.dragLayer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.fade_view).getVisibility());
	}

	@Test
	public void anItemHeldOverTheRightArrowBringsTheNextRendererIntoView() throws Exception {
		FakeMediaStore.install();
		final MediaPlayerActivity activity = openGallery();
		// Three renderers, so the strip overflows: only the right arrow shows at first.
		for (int i = 0; i < 3; i++)
			activity.getZtvDevices().add(0, new Renderer());
		float[] finger = holdTheSecondHolidayItem(activity);
		float x = finger[0], y = finger[1];
		touch(activity, MotionEvent.ACTION_MOVE, x, y - 10);
		View left = activity.findViewById(R.id.leftOverflow), right = activity.findViewById(R.id.rightOverflow);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(View.INVISIBLE, left.getVisibility());
		// The finger is held on the arrow, trembling by a pixel as a finger does.
		for (int i = 0; i < 20; i++) {
			// i % 2 moves the finger by 0 or 1 pixel each round at the arrow's bottom edge. Two
			// idles per move let the scroll step run.
			touch(activity, MotionEvent.ACTION_MOVE, right.getX() + right.getWidth() / 2f + i % 2, right.getY() + right.getHeight());
			idle();
			idle();
		}
		// The left arrow showing means the strip has scrolled past its first renderer.
		assertEquals(View.VISIBLE, left.getVisibility());
	}

	@Test
	public void aSearchInsideAnAlbumListsOnlyThatAlbumsFiles() throws Exception {
		FakeMediaStore.install();
		MediaPlayerActivity activity = openGallery();
		final PictureItemsFragment holiday = holiday(activity);
		holiday.getView().findViewById(R.id.imageSearch).performClick();
		idle();
		TextView query = activity.findViewById(R.id.edt_search_other);
		query.setText("a");
		query.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Waits until row 1 is no longer dunes. The extra later step lets the results settle
		// before they are counted.
		waitFor(() -> !"dunes".equals(text(grid(holiday.getView()), 1, R.id.txtAlbumTitle)));
		later(1);
		// Only beach and waves contain "a". Camera and cat also match, yet are left out, because
		// the search stays inside this album.
		assertEquals(2, grid(holiday.getView()).getAdapter().getItemCount());
		assertEquals("beach", text(grid(holiday.getView()), 0, R.id.txtAlbumTitle));
		assertEquals("waves", text(grid(holiday.getView()), 1, R.id.txtAlbumTitle));
	}
}
