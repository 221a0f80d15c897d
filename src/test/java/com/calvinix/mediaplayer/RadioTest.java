/*
 * Drives the radio screens of the Music menu under Robolectric against a local server. The phone
 * layout is used by default and the tablet layout where @Config gives the TABLET qualifiers. Lists
 * are read through titles(), which treats each row as a RadioItem. Stations are started with
 * play(), which clears the application's playlist and waits for the tap to refill it. Streams that
 * the phone is to play are registered with Robolectric's ShadowMediaPlayer before the tap. The
 * tests cover genre and favourite lists on the phone, and on the tablet Belgian stations with
 * playlist files, search, sorting, the local list and playback on a renderer.
 */
package com.calvinix.mediaplayer;

import static com.calvinix.mediaplayer.OnlineMusic.idle;
import static com.calvinix.mediaplayer.OnlineMusic.shown;
import static com.calvinix.mediaplayer.OnlineMusic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinix.mediaplayer.fragments.music.MusicRadioFragment;
import com.calvinix.mediaplayer.fragments.music.phone.MusicRadioFragmentPhone;
import com.calvinix.mediaplayer.fragments.music.phone.MusicRadioStationFragmentPhone;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.RadioItem;
import com.calvinix.mediaplayer.model.ZTVDevice;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.dortelix.sdk.CalviNixMediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** Internet radio from the Music menu, against the stand-in directory and back end. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	/**
	 * Screen qualifiers of 1024 by 768 dp, which select the tablet layouts.
	 */
	private static final String TABLET = "w1024dp-h768dp";
	/**
	 * Set before each test; the expected stream and logo URIs start with its base URL.
	 */
	private StandInServer server;

	@Before
	public void serve() throws Exception {
		server = OnlineMusic.serve();
	}

	@After
	public void closePlayer() {
		OnlineMusic.closePlayer();
	}

	/**
	 * Every row is cast to RadioItem, so this fits station lists only.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((RadioItem) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	private static ListView stationList(MediaPlayerActivity activity) {
		// Looks in the fragment shown now, so it must be called after the switch to the station
		// list.
		return (ListView) shown(activity).getView().findViewById(R.id.radio_playlist_listview);
	}

	/** Taps a station and waits for the queue to start with it. */
	private static MediaItem play(MediaPlayerActivity activity, ListView list, int position) {
		// Clearing the playlist first means the wait below ends only once this tap has queued
		// something; an older queue would pass at once.
		MediaPlayerApplication app = (MediaPlayerApplication) activity.getApplication();
		app.getPlayListItems().clear();
		list.performItemClick(null, position, position);
		waitFor(() -> !app.getPlayListItems().isEmpty());
		return app.getPlayListItems().get(0);
	}

	/**
	 * Callers pass a row index: row 0 opens the favourites, and a genre's row is its index in
	 * R.array.genres plus 3. For example, if Rock were at index 2 of the array, row 5 would be
	 * tapped.
	 */
	private static void openPhoneRow(MediaPlayerActivity activity, int row) {
		MusicRadioFragmentPhone genres = (MusicRadioFragmentPhone) shown(activity);
		((ListView) genres.getView().findViewById(R.id.radio_genres_listview)).performItemClick(null, row, row);
		idle();
		ListView list = stationList(activity);
		// Waits for the station list of the newly shown fragment to fill.
		waitFor(() -> list.getAdapter().getCount() > 0);
	}

	@Test
	public void phoneGenreListsItsStationsAndPlaysOneOnThePhone() {
		MediaPlayerActivity activity = OnlineMusic.openMusicSource("4");
		openPhoneRow(activity, 3 + Arrays.asList(activity.getResources().getStringArray(R.array.genres)).indexOf("Rock"));
		// On a phone, a genre's stations open in a fragment of their own.
		assertEquals(MusicRadioStationFragmentPhone.class, shown(activity).getClass());
		ListView list = stationList(activity);
		assertEquals(Arrays.asList("Rockabilly Route", "Delta Rock", "Brabant Rock FM"), titles(list));

		// Robolectric's shadow player needs media info for a data source before the app can use
		// it; this one is registered with a duration of -1 and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "/radio/streams/delta-rock.mp3"),
				new ShadowMediaPlayer.MediaInfo(-1, 0));
		// Position 1 is the second row, Delta Rock.
		MediaItem head = play(activity, list, 1);
		assertEquals("Delta Rock", head.getTitle());
		assertEquals(server.getBaseUrl() + "/radio/streams/delta-rock.mp3", head.getURI());
		// The queued item carries the station logo from the server as its album art.
		assertEquals(server.getBaseUrl() + "/radio/files/logo.png", head.getAlbumArtUri());
		assertEquals(head.getURI(), MusicPlayer.getInstance(activity).getCurrentMediaItem().getURI());
		assertTrue(activity.isGalleryPlaylistVisible());
		// Builds row 1 afresh from the adapter until its now-playing label shows R.string.playing.
		waitFor(() -> activity.getString(R.string.playing).equals(((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.now_playing)).getText().toString()));
	}

	@Test
	public void phoneFavouriteIsAddedFromThePlayingStationAndRemoved() {
		MediaPlayerActivity activity = OnlineMusic.openMusicSource("4");
		// The Jazz row of the phone's genre list, with the same offset as above.
		openPhoneRow(activity, 3 + Arrays.asList(activity.getResources().getStringArray(R.array.genres)).indexOf("Jazz"));
		ListView list = stationList(activity);
		play(activity, list, 0);
		// The favourite icon is clicked on a freshly built view of row 0, the station just played.
		list.getAdapter().getView(0, null, list).findViewById(R.id.fav_icon).performClick();
		idle();

		// Choosing the radio source again brings back the genre list, whose first row counts the
		// favourites.
		OnlineMusic.chooseMusicSource(activity, "4");
		ListView genres = (ListView) shown(activity).getView().findViewById(R.id.radio_genres_listview);
		assertEquals("(1)", ((TextView) genres.getAdapter().getView(0, null, genres).findViewById(R.id.txt_favourites)).getText().toString());
		// Row 0 of the genre list opens the favourite stations.
		openPhoneRow(activity, 0);
		ListView favourites = stationList(activity);
		assertEquals(Arrays.asList("Meuse Jazz"), titles(favourites));

		// Clicking the favourite icon inside the favourites list removes the station and empties
		// the list at once.
		favourites.getAdapter().getView(0, null, favourites).findViewById(R.id.fav_icon).performClick();
		idle();
		assertEquals(0, favourites.getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletBelgianStationPlaysTheStreamOfItsM3uOnThePhoneAndThePlaylistOnARenderer() {
		MediaPlayerActivity activity = OnlineMusic.openMusicSource("4");
		// On a tablet the radio source shows MusicRadioFragment, with the buttons and the station
		// list in one view.
		assertEquals(MusicRadioFragment.class, shown(activity).getClass());
		shown(activity).getView().findViewById(R.id.belgium_stations).performClick();
		ListView list = stationList(activity);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Kust FM", "Classica Bruxelles", "Brabant Rock FM"), titles(list));

		// The stream gets a duration of 3600000 ms, which is one hour.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "/radio/streams/kust-fm.aac"),
				new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// Per the test's name, Kust FM's entry is an M3U playlist, and the phone queues the stream
		// URL inside it, not the playlist file.
		assertEquals(server.getBaseUrl() + "/radio/streams/kust-fm.aac", play(activity, list, 0).getURI());
		// The station's row shows the player's status.
		waitFor(() -> activity.getString(R.string.playing).equals(((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.now_playing)).getText().toString()));
		// The radio bar's Stop silences the phone.
		waitFor(() -> MusicPlayer.getInstance(activity).isPlaying());
		// The radio bar's Stop button is looked up on the activity, not on the fragment.
		activity.findViewById(R.id.btnStopRadio).performClick();
		idle();
		assertFalse(MusicPlayer.getInstance(activity).isPlaying());

		List<CalviNixMediaItem> sent = new ArrayList<CalviNixMediaItem>();
		// A device whose playMediaItem only records what it receives; after onDeviceSelected the
		// next play goes to it.
		activity.onDeviceSelected(new ZTVDevice("tv-1", "Living room TV", "Acme") {
			@Override
			public void playMediaItem(CalviNixMediaItem item) {
				sent.add(item);
			}
		}, false);
		// Row 2 is Brabant Rock FM; with a renderer chosen, the renderer receives the URI of the
		// station's playlist file itself rather than a stream from it.
		play(activity, list, 2);
		assertEquals(server.getBaseUrl() + "/radio/files/brabant-rock.pls.uberstation", sent.get(0).getURI());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletPlaylistStationFoundBySearchPlaysTheFirstStreamOfItsPls() {
		MediaPlayerActivity activity = OnlineMusic.openMusicSource("4");
		shown(activity).getView().findViewById(R.id.belgium_stations).performClick();
		ListView list = stationList(activity);
		waitFor(() -> list.getAdapter().getCount() == 3);
		((EditText) shown(activity).getView().findViewById(R.id.edtSearch)).setText("Brabant");
		// Search narrows the three Belgian stations to the one whose title contains Brabant.
		waitFor(() -> titles(list).equals(Arrays.asList("Brabant Rock FM")));
		// Brabant Rock FM points at a PLS, and the phone must play the first stream that file
		// lists.
		String stream = server.getBaseUrl() + "/radio/streams/brabant-rock-128.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(-1, 0));
		assertEquals(stream, play(activity, list, 0).getURI());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletFavouritesTappedWhileAGenreLoadsShowTheirListWithoutTheSpinner() {
		MediaPlayerActivity activity = OnlineMusic.openMusicSource("4");
		View radio = shown(activity).getView();
		ListView genres = (ListView) radio.findViewById(R.id.radio_genres_listview);
		waitFor(() -> genres.getAdapter().getCount() > 0);
		// Row 1 of the genres starts loading, and the favourites text is tapped without waiting
		// for that load.
		genres.performItemClick(null, 1, 1);
		radio.findViewById(R.id.fav_text).performClick();
		idle();
		// Once idle, the loading spinner is hidden and the favourites list is visible.
		assertEquals(View.GONE, radio.findViewById(R.id.loading_container).getVisibility());
		assertEquals(View.VISIBLE, stationList(activity).getVisibility());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletGenreStationsAreSearchedAndSorted() {
		MediaPlayerActivity activity = OnlineMusic.openMusicSource("4");
		View radio = shown(activity).getView();
		ListView genres = (ListView) radio.findViewById(R.id.radio_genres_listview);
		waitFor(() -> genres.getAdapter().getCount() > 0);
		// On the tablet, a genre's index in R.array.genres is also its row, without the phone's
		// offset.
		int rock = Arrays.asList(activity.getResources().getStringArray(R.array.genres)).indexOf("Rock");
		genres.performItemClick(null, rock, rock);
		ListView list = stationList(activity);
		waitFor(() -> list.getAdapter().getCount() == 3);

		((EditText) radio.findViewById(R.id.edtSearch)).setText("DELTA");
		waitFor(() -> titles(list).equals(Arrays.asList("Delta Rock")));
		((EditText) radio.findViewById(R.id.edtSearch)).setText("");
		// After two taps on the title header, the stations are in ascending title order.
		radio.findViewById(R.id.header_songs).performClick();
		radio.findViewById(R.id.header_songs).performClick();
		waitFor(() -> titles(list).equals(Arrays.asList("Brabant Rock FM", "Delta Rock", "Rockabilly Route")));
		// The type header sorts by type; the test only fixes that Rockabilly Route ends up third.
		radio.findViewById(R.id.header_type).performClick();
		waitFor(() -> titles(list).get(2).equals("Rockabilly Route"));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletLocalStationsAreThoseOfTheCountryOfThePublicAddressAndAllStationsThoseOfEveryGenre() {
		MediaPlayerActivity activity = OnlineMusic.openMusicSource("4");
		View radio = shown(activity).getView();
		ListView list = stationList(activity);
		// Before any button is pressed, the list holds the five stations the test expects as local
		// ones.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals(Arrays.asList("Meuse Jazz", "Kust FM", "Classica Bruxelles", "Brabant Rock FM", "Antwerp 80s"), titles(list));

		radio.findViewById(R.id.all_stations).performClick();
		// All Stations lists twelve stations, including ones from genres outside the local list.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertTrue(titles(list).containsAll(Arrays.asList("Nashville Country", "Paris Classique", "Rotterdam Hip Hop")));
	}
}
