package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinix.mediaplayer.fragments.VideoListFragment;
import com.calvinix.mediaplayer.listeners.OnActions;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.UrlUtilClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/** The search box under the top bar, for the context that is open. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	@Test
	public void videoSearchBoxHandsTheQueryToTheVideoListAndSearchButtonTogglesIt() throws Exception {
		// The server is given stubs/data and is stopped in the finally block, so a failing
		// assertion still shuts it down.
		StandInServer server = new StandInServer(0, new File("stubs/data"));
		server.start();
		// Final so the anonymous listener below can add to it; it only collects events sent while
		// the recorder is registered.
		final List<Actions.ActionEvent> events = new ArrayList<Actions.ActionEvent>();
		OnActions recorder = new OnActions() {
			@Override
			public void onAction(Actions.ActionEvent event) {
				events.add(event);
			}
		};
		try {
			PreferenceManager.getPrefs(RuntimeEnvironment.getApplication()).setPreference(
					UrlUtilClass.PREF_WEB_SERVICE_BASE_URL, server.getBaseUrl() + "/MediaPlayerServices/services/mediacontent/");
			MediaPlayerActivity activity = player();
			// The search icon shows the container with the video box and hides the other box,
			// because the open content is a video list.
			activity.findViewById(R.id.imageSearch).performClick();
			idle();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.search_container).getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.container_search_video).getVisibility());
			assertEquals(View.GONE, activity.findViewById(R.id.container_search_other).getVisibility());
			assertTrue(content(activity) instanceof VideoListFragment);

			// Registered only after the box is open, so the events checked below come from the
			// query; it is removed in finally so later tests do not record into this list.
			Actions.addListener(recorder);
			TextView box = activity.findViewById(R.id.edt_search_video);
			box.setText("cats");
			// Only an ACTION_DOWN Enter is dispatched, and that alone must submit the query.
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			idle();
			assertTrue(events.contains(Actions.ActionEvent.ITEM_SEARCHED));
			// The heading for query "cats" ends with "Search | cats".
			assertTrue(((TextView) activity.findViewById(R.id.heading_textview)).getText().toString()
					.endsWith("Search | cats"));

			View searchButton = activity.findViewById(R.id.search_button);
			// search_button toggles the container: the first click hides it, and the second shows
			// the video box again.
			searchButton.performClick();
			assertEquals(View.GONE, activity.findViewById(R.id.search_container).getVisibility());
			searchButton.performClick();
			idle();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.container_search_video).getVisibility());
		} finally {
			Actions.removeListener(recorder);
			server.stop();
		}
	}

	/** The titles the list shows, once the app has settled after scrolling to its end. */
	static List<String> titles(MediaPlayerActivity activity) throws Exception {
		// Waits for the first items, then runs four rounds of sleeping 300 ms, calling later(1)
		// and asking for the last cell, as scrolling to the end would; only after these rounds are
		// the titles read.
		RecyclerView list = grid(content(activity).getView());
		waitFor(() -> list.getAdapter().getItemCount() > 0);
		for (int i = 0; i < 4; i++) {
			Thread.sleep(300);
			later(1);
			cell(list, list.getAdapter().getItemCount() - 1);
		}
		List<String> titles = new ArrayList<String>();
		// The item count is read again on each pass, so rows loaded during the rounds are
		// included.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++)
			titles.add(text(list, i, R.id.txt_submenu_title));
		return titles;
	}

	/** The top bar's search before any Video list is open; the pages end where the back end gives no next page. */
	@Test
	public void videoSearchShowsEachHitOnceBeforeAnyListIsOpen() throws Exception {
		StandInServer server = new StandInServer(0, new File("stubs/data"));
		server.start();
		try {
			PreferenceManager.getPrefs(RuntimeEnvironment.getApplication()).setPreference(
					UrlUtilClass.PREF_WEB_SERVICE_BASE_URL, server.getBaseUrl() + "/MediaPlayerServices/services/mediacontent/");
			MediaPlayerActivity activity = player();
			// No list is open yet, so the box is opened with search_button rather than the search
			// icon.
			activity.findViewById(R.id.search_button).performClick();
			idle();
			TextView box = activity.findViewById(R.id.edt_search_video);
			box.setText("track");
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			List<String> tracks = titles(activity);
			assertEquals(23, tracks.size());
			// 23 titles and 23 distinct titles: no hit repeats across the pages, and paging stops
			// after the last page.
			assertEquals(23, new HashSet<String>(tracks).size());

			box.setText("news");
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			// Compared as sets, because the order of the two hits is not checked.
			Set<String> news = new HashSet<String>(Arrays.asList("Morning news", "Evening news"));
			List<String> all = titles(activity);
			assertEquals(2, all.size());
			assertEquals(news, new HashSet<String>(all));
			// The YouTube button must give the same two hits for the same query.
			activity.findViewById(R.id.btn_search_youtube).performClick();
			List<String> youTube = titles(activity);
			assertEquals(2, youTube.size());
			assertEquals(news, new HashSet<String>(youTube));
		} finally {
			server.stop();
		}
	}

	/** Music > My Device > Songs: the top bar's box filters the songs. */
	void songsFilter() throws Exception {
		// Shared by the phone and tablet tests below; the store is installed before player() so
		// the Songs list that MusicTest.songs opens has songs to filter.
		MusicStore.install(RuntimeEnvironment.getApplication());
		MediaPlayerActivity activity = player();
		ListView songs = MusicTest.songs(activity);
		View searchButton = activity.findViewById(R.id.search_button);
		assertEquals(View.VISIBLE, searchButton.getVisibility());
		searchButton.performClick();
		idle();
		// The box is looked up inside search_container, which holds both the video box and this
		// one.
		TextView box = activity.findViewById(R.id.search_container).findViewById(R.id.edt_search_other);
		box.setText("blue");
		// Done is fired through onEditorAction, not a key event as in the video tests.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> songs.getAdapter().getCount() == 2);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < 2; i++)
			titles.add(((TextView) songs.getAdapter().getView(i, null, songs).findViewById(R.id.title)).getText().toString());
		// Unlike the news hits, the order matters here: "Blue Train" comes before "Moment's
		// Notice".
		assertEquals(Arrays.asList("Blue Train", "Moment's Notice"), titles);
	}

	@Test
	public void musicSearchFiltersTheSongsOnThePhone() throws Exception {
		songsFilter();
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void musicSearchFiltersTheSongsOnTheTablet() throws Exception {
		// sw600dp runs the same steps with the tablet layout.
		songsFilter();
	}
}
