/*
 * Robolectric tests of the order rules of the play queue table and the saved queue database.
 * songs() builds songs whose id and title are the same string, and titles() reads titles back, so
 * each order can be compared as a plain list.
 */
package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;

import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.db.PlaylistDBTableManager;
import com.calvinix.mediaplayer.db.SavedQueueDb;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MediaQueue;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistItems;
import com.calvinix.mediaplayer.model.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order rules of the play queue's and the saved queues' tables. */
@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest extends AppTest {

	private static ArrayList<MediaItem> songs(String... ids) {
		// "x" becomes /music/x.mp3 with id and title "x", so a title in an assertion also names
		// the song's id.
		ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
		for (String id : ids) {
			MusicItem song = new MusicItem("/music/" + id + ".mp3", Source.LOCAL);
			song.setId(id);
			song.setTitle(id);
			songs.add(song);
		}
		return songs;
	}

	private static List<String> titles(List<MediaItem> items) {
		List<String> titles = new ArrayList<String>();
		for (MediaItem item : items)
			titles.add(item.getTitle());
		return titles;
	}

	@Test
	public void aSavedQueueIsReorderedAloneAndTheQueuesKeepTheirOrder() {
		SavedQueueDb db = SavedQueueDb.get(RuntimeEnvironment.getApplication());
		db.createQueueAndAddItems("A", songs("x", "y", "z"), AppContext.MUSIC);
		db.createQueueAndAddItems("B", songs("x", "y", "z"), AppContext.MUSIC);
		List<MediaQueue> queues = db.getQueues(AppContext.MUSIC);
		int a = queues.get(0).getId();
		int b = queues.get(1).getId();

		// The list as the saved songs screen has it after z was dragged to the top.
		db.updatePlayListOrder(a, songs("z", "x", "y"), 0, 2);
		assertEquals(Arrays.asList("z", "x", "y"), titles(db.getQueueItems(a, AppContext.MUSIC)));
		assertEquals(Arrays.asList("x", "y", "z"), titles(db.getQueueItems(b, AppContext.MUSIC)));

		ArrayList<MediaQueue> moved = new ArrayList<MediaQueue>(Arrays.asList(queues.get(1), queues.get(0)));
		// Saving the list as B, A must put B first; deleting B must then drop its items and leave
		// A's three.
		db.updateSavedQueueOrder(moved, 0, 1);
		assertEquals(b, db.getQueues(AppContext.MUSIC).get(0).getId());
		db.deleteQueueWithItems(b);
		assertEquals(0, db.getQueueItems(b, AppContext.MUSIC).size());
		assertEquals(3, db.getQueueItems(a, AppContext.MUSIC).size());
	}

	@Test
	public void thePlayQueueTableFollowsTheQueuesOrderAndRemovesTheSongAsked() {
		PlaylistDBTableManager table = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getPlaylistDBTableManager();
		ArrayList<MediaItem> songs = songs("7", "1", "3");
		// Adds 7, 1, 3 at positions 0, 1, 2, so the ids do not sort the same way as the positions.
		for (int i = 0; i < songs.size(); i++)
			table.addMediaItem(songs.get(i), i, 3);

		// Removing the song with id 1 leaves 7, 3; saving the order 3, 7 must then be read back as
		// 3, 7.
		table.removeMediaItem(songs.get(1));
		assertEquals(Arrays.asList("7", "3"), titles(table.getPlaylistItems()));
		PlaylistItems<MediaItem> queue = new PlaylistItems<MediaItem>();
		queue.add(songs.get(2));
		queue.add(songs.get(0));
		table.updatePlayListOrder(queue);
		assertEquals(Arrays.asList("3", "7"), titles(table.getPlaylistItems()));
	}

	@Test
	public void songsReadBackFromThePlayQueueTableAreRemovedAndReorderedByTheirOwnIds() {
		PlaylistDBTableManager table = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getPlaylistDBTableManager();
		ArrayList<MediaItem> songs = songs("7", "1", "3");
		for (int i = 0; i < songs.size(); i++)
			table.addMediaItem(songs.get(i), i, 3);

		// These objects come from the table, not from songs(), so removal and reordering must work
		// through the ids they carry: read.get(0) is 7, and read.get(2), read.get(1) are 3 and 1.
		ArrayList<MediaItem> read = table.getPlaylistItems();
		table.removeMediaItem(read.get(0));
		assertEquals(Arrays.asList("1", "3"), titles(table.getPlaylistItems()));
		PlaylistItems<MediaItem> queue = new PlaylistItems<MediaItem>();
		queue.add(read.get(2));
		queue.add(read.get(1));
		table.updatePlayListOrder(queue);
		assertEquals(Arrays.asList("3", "1"), titles(table.getPlaylistItems()));
	}
}
