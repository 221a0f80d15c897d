/*
 * Drives the podcast screens of the Music menu under Robolectric, with a local server started
 * before each test and the player closed after it. Each step opens a screen and waits through
 * loaded() until its list has rows. It then reads the rows with titles() and moves on with tap(),
 * which finds a row by its title rather than by position. The phone tests walk from category to
 * channel to episode, then to playback and back up, and they toggle a channel's favourite; the
 * tablet test filters and sorts the full channel list. Lists whose order follows the user's last
 * sort choice are compared through sorted().
 */
package com.calvinix.mediaplayer;

import static com.calvinix.mediaplayer.OnlineMusic.idle;
import static com.calvinix.mediaplayer.OnlineMusic.shown;
import static com.calvinix.mediaplayer.OnlineMusic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calvinix.mediaplayer.fragments.music.MusicPodcastAlbumItems;
import com.calvinix.mediaplayer.fragments.music.MusicPodcastFragmentPhone;
import com.calvinix.mediaplayer.fragments.music.MusicPodcastsAlbums;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.PodcastCategory;
import com.calvinix.mediaplayer.model.PodcastChannels;
import com.calvinix.mediaplayer.utils.MusicPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** Podcasts from the Music menu, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {

	/**
	 * Set in serve(); its base URL is the prefix of every stream URI the tests expect.
	 */
	private StandInServer server;

	@Before
	public void serve() throws Exception {
		server = OnlineMusic.serve();
	}

	/**
	 * JUnit runs this after every test, including one that failed.
	 */
	@After
	public void closePlayer() {
		OnlineMusic.closePlayer();
	}

	/** The titles of a list's rows: categories, channels or episodes. */
	private static List<String> titles(ListView list) {
		// Reads the adapter, not the row views, so every row the adapter holds is counted.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Categories give their name and channels their title, and anything else is cast to
			// MediaItem; a row of another type would throw ClassCastException.
			titles.add(item instanceof PodcastCategory ? ((PodcastCategory) item).name
					: item instanceof PodcastChannels ? ((PodcastChannels) item).title : ((MediaItem) item).getTitle());
		}
		return titles;
	}

	/** Waits for the list of id in the shown fragment to have rows, and gives it. */
	private static ListView loaded(MediaPlayerActivity activity, int id) {
		// Runs pending main-thread work first so that shown() finds the fragment a previous tap
		// switched to.
		idle();
		ListView list = (ListView) shown(activity).getView().findViewById(id);
		// Loading is asynchronous, so the adapter can still be empty right after the view exists;
		// this waits until it has a row.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps the row of that title (the sort order is the user's last choice, kept across screens). */
	private static void tap(ListView list, String title) {
		// indexOf gives the first row with that title, or -1 when none has it, which the assertion
		// then reports with the title as its message.
		int row = titles(list).indexOf(title);
		assertTrue(title, row >= 0);
		// The row index serves as both position and id, and no row view is passed.
		list.performItemClick(null, row, row);
		// Runs the work the click queued before the caller looks at the screen.
		idle();
	}

	/**
	 * Makes comparisons independent of the user's sort choice by sorting a copy in natural String
	 * order, which is case-sensitive, and leaving the adapter's order as it is.
	 */
	private static List<String> sorted(List<String> titles) {
		List<String> sorted = new ArrayList<String>(titles);
		Collections.sort(sorted);
		return sorted;
	}

	/**
	 * Taps the category and then the channel; the episode list may still be loading when this
	 * returns, so callers wait with loaded().
	 */
	private static MediaPlayerActivity openChannel(String category, String channel) {
		MediaPlayerActivity activity = OnlineMusic.openMusicSource("5");
		tap(loaded(activity, R.id.podcast_category_listview), category);
		tap(loaded(activity, R.id.podcat_channel_listview), channel);
		return activity;
	}

	@Test
	public void phoneCategoryChannelAndEpisodePlayOnThePhone() {
		MediaPlayerActivity activity = OnlineMusic.openMusicSource("5");
		ListView categories = loaded(activity, R.id.podcast_category_listview);
		// Row 0, which the favourites test shows to be the favourites row with its count, is
		// skipped; rows 1 to 4 are the all-podcasts row and the categories.
		assertEquals(Arrays.asList(activity.getString(R.string.all_audio_podcasts), "Music", "News", "Science"),
				titles(categories).subList(1, 5));

		tap(categories, "Music");
		// A category tap replaces the categories with that category's channel list.
		assertEquals(MusicPodcastsAlbums.class, shown(activity).getClass());
		ListView channels = loaded(activity, R.id.podcat_channel_listview);
		assertEquals(Arrays.asList("Live Sessions", "Vinyl Hour"), sorted(titles(channels)));

		tap(channels, "Vinyl Hour");
		assertEquals(MusicPodcastAlbumItems.class, shown(activity).getClass());
		ListView episodes = loaded(activity, R.id.list_podcast);
		assertEquals(Arrays.asList("Side A: Northern Soul", "Side B: Krautrock"), sorted(titles(episodes)));

		tap(episodes, "Side B: Krautrock");
		// Tapping an episode puts it at the head of the application's playlist, and the player's
		// current item must carry the same URI.
		MediaItem head = ((MediaPlayerApplication) activity.getApplication()).getPlayListItems().get(0);
		assertEquals(server.getBaseUrl() + "/podcasts/streams/102-2.m4a", head.getURI());
		assertEquals(head.getURI(), MusicPlayer.getInstance(activity).getCurrentMediaItem().getURI());

		// The first Back returns from the episodes to the channels.
		activity.onBackPressed();
		idle();
		activity.onBackPressed(); // one Back from the channels reaches the categories
		idle();
		assertEquals(MusicPodcastFragmentPhone.class, shown(activity).getClass());
	}

	@Test
	public void phoneFavouriteChannelIsListedUnderFavouritesUntilRemoved() {
		MediaPlayerActivity activity = openChannel("News", "Morning Briefing");
		loaded(activity, R.id.list_podcast);
		// The favourite button of the episode screen toggles the channel, and this first press
		// adds it.
		shown(activity).getView().findViewById(R.id.fav_btn).performClick();
		// Taken from MusicPodcastFragmentPhone.getInstance() because the shown fragment is the
		// episode screen; the same list object is checked again at the end.
		ListView categories = (ListView) MusicPodcastFragmentPhone.getInstance().getView().findViewById(R.id.podcast_category_listview);
		String favourites = activity.getString(R.string.podcast_favourites);
		// Row 0 carries the favourites title with the number of favourite channels in parentheses,
		// here 1.
		assertEquals(favourites + " (1)", titles(categories).get(0));

		tap(categories, favourites + " (1)");
		// Opening the channel list from favourites must leave no fragment under this tag in the
		// fragment manager.
		assertNull(activity.getFragmentManager().findFragmentByTag("music_podcast_channel101"));
		ListView channels = loaded(activity, R.id.podcat_channel_listview);
		assertEquals(Arrays.asList("Morning Briefing"), titles(channels));
		tap(channels, "Morning Briefing");
		loaded(activity, R.id.list_podcast);
		// A second press on the same channel's button removes it, and the count in row 0 falls
		// back to 0.
		shown(activity).getView().findViewById(R.id.fav_btn).performClick();
		assertEquals(favourites + " (0)", titles(categories).get(0));
	}

	/**
	 * The qualifiers give a 1024 by 768 dp screen, which selects the tablet layout, where the
	 * buttons, search field and channel list sit in one view.
	 */
	@Test
	@Config(qualifiers = "w1024dp-h768dp")
	public void tabletAllAudioPodcastsAreFilteredAndSorted() {
		MediaPlayerActivity activity = OnlineMusic.openMusicSource("5");
		View podcasts = shown(activity).getView();
		// The all-audio-podcasts button fills the channel list inside the same view, and four
		// channels are expected.
		podcasts.findViewById(R.id.all_audio_podcast).performClick();
		idle();
		ListView channels = (ListView) podcasts.findViewById(R.id.podcat_channel_listview);
		waitFor(() -> channels.getAdapter().getCount() == 4);

		((EditText) podcasts.findViewById(R.id.edtSearch)).setText("SESS");
		// Search ignores case: "SESS" leaves only "Live Sessions".
		waitFor(() -> titles(channels).equals(Arrays.asList("Live Sessions")));
		((EditText) podcasts.findViewById(R.id.edtSearch)).setText("");
		// With the search cleared, the first tap on the header sorts the titles in descending
		// order and the second tap in ascending order.
		podcasts.findViewById(R.id.header_podcasts).performClick();
		waitFor(() -> titles(channels).equals(Arrays.asList("Vinyl Hour", "Morning Briefing", "Live Sessions", "Lab Notes")));
		podcasts.findViewById(R.id.header_podcasts).performClick();
		waitFor(() -> titles(channels).equals(Arrays.asList("Lab Notes", "Live Sessions", "Morning Briefing", "Vinyl Hour")));
	}
}
