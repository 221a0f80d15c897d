/*
 * Checks the parsing and storage rules beneath radio and podcasts without driving any screen. The
 * M3U and PLS parsers read files written to a per-test temporary folder, and the station directory
 * parser and the Gson deserializers read inline JSON strings. One test fetches an episode page
 * from the local server through AsyTaskGlobal, and the last one uses the application's DBHelper
 * for radio and podcast favourites. Each rule is shown by what a well-formed, a partly broken and
 * a wholly broken input return.
 */
package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.loaders.AsyTaskGlobal;
import com.calvinix.mediaplayer.loaders.UberSoftParser;
import com.calvinix.mediaplayer.model.PodcastCategoryList;
import com.calvinix.mediaplayer.model.PodcastChannel;
import com.calvinix.mediaplayer.model.PodcastItemsList;
import com.calvinix.mediaplayer.model.RadioGenre;
import com.calvinix.mediaplayer.model.RadioItem;
import com.calvinix.mediaplayer.utils.Enums;
import com.calvinix.mediaplayer.utils.PodcastCategoryDeserializer;
import com.calvinix.mediaplayer.utils.PodcastChannelDeserializer;
import com.calvinix.mediaplayer.utils.PodcastItemDeserializer;
import com.calvinix.mediaplayer.utils.playlistparser.M3uParser;
import com.calvinix.mediaplayer.utils.playlistparser.PlsParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules under radio and podcasts: playlist files, the directory's and back end's answers, favourites. */
@RunWith(RobolectricTestRunner.class)
public class RadioPodcastRulesTest {

	/**
	 * JUnit gives each test a new folder and deletes it afterwards, so files made by file() do not
	 * outlive the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8, so a leading byte order mark reaches the parser as its UTF-8
	 * bytes.
	 */
	private File file(String text) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void playlistFilesGiveTheirStreamUrlsInOrderAndNothingWhenBroken() throws Exception {
		// In the M3U, the byte order mark, the CRLF line ends, the lines starting with #, the
		// blank line and the relative path are all skipped; the http and mms URLs stay, in file
		// order.
		assertEquals(Arrays.asList("http://a.example/1.mp3", "mms://b.example/2"), new M3uParser(file(
				"\uFEFF#EXTM3U\r\n#EXTINF:-1,One\r\nhttp://a.example/1.mp3\r\n\r\nlocal/track.mp3\r\nmms://b.example/2\r\n")).getUrls());
		// In the PLS, File entries come out by their number and not by their line, since File2
		// precedes file1 in the text. Keys match in any case and may have spaces around =, the
		// relative File3 is left out, and Title and Version lines are ignored.
		assertEquals(Arrays.asList("http://a.example/1", "http://a.example/2"), new PlsParser(file(
				"[playlist]\nFile2=http://a.example/2\nTitle1=One\nfile1 = http://a.example/1\nFile3=track.mp3\nVersion=2\n")).getUrls());
		// An M3U with only header lines gives an empty list rather than null.
		assertEquals(Collections.emptyList(), new M3uParser(file("#EXTM3U\n#EXTINF:-1,Nothing\n")).getUrls());
		// Neither an HTML page nor the keys File and FileA, which have no number, yield a URL.
		assertEquals(Collections.emptyList(), new PlsParser(file("<html>not found</html>\nFile=x\nFileA=http://a.example\n")).getUrls());
	}

	@Test
	public void directoryAnswersKeepTheStationsReadBeforeABrokenOneAndDropHiddenOnes() {
		UberSoftParser parser = new UberSoftParser();
		// Station 2 carries the hidden callsign and is dropped. Station 3 lacks an artist, which
		// ends the parse, so station 4 is lost although it is well formed, and one station
		// remains.
		List<RadioItem> found = parser.parse("{\"result\":[{\"station_id\":1,\"genre\":\"Rock\",\"artist\":\"A\",\"callsign\":\"One\"},"
				+ "{\"station_id\":2,\"genre\":\"Rock\",\"artist\":\"B\",\"callsign\":\"##Unable-to-Display##\"},"
				+ "{\"station_id\":3,\"genre\":\"Rock\",\"callsign\":\"No artist\"},"
				+ "{\"station_id\":4,\"genre\":\"Rock\",\"artist\":\"D\",\"callsign\":\"Four\"}]}");
		assertEquals(1, found.size());
		assertEquals("One", found.get(0).getTitle());
		// An answer that is not JSON gives an empty list, not an exception.
		assertEquals(0, parser.parse("<html>502</html>").size());
		// A radioStation given as a single object instead of an array gives no stations.
		assertEquals(0, parser.parseBelgiumStations("{\"radioStation\":{\"unique\":1,\"stationName\":\"Alone\"}}").size());

		// Stations are grouped by genre with the genre name trimmed, so "Jazz " and "Jazz" form
		// one group, and a leading All Stations entry comes first.
		List<RadioGenre> genres = parser.parseRadioStations("{\"result\":[{\"stations\":["
				+ "{\"station_id\":1,\"genre\":\"Jazz \",\"callsign\":\"J\",\"encoding\":\"MP3\"},"
				+ "{\"station_id\":2,\"genre\":\"Rock\",\"callsign\":\"R\",\"encoding\":\"AAC\",\"bitrate\":\"64\"},"
				+ "{\"station_id\":3,\"genre\":\"Jazz\",\"callsign\":\"K\",\"encoding\":\"MP3\"}]}]}", null);
		assertEquals(Arrays.asList("All Stations", "Jazz", "Rock"), Arrays.asList(genres.get(0).getTitle(), genres.get(1).getTitle(), genres.get(2).getTitle()));
		// The All Stations entry has id -1 and holds all three stations; Jazz holds two.
		assertEquals(-1L, genres.get(0).id);
		assertEquals(3, genres.get(0).radioStations.size());
		assertEquals(2, genres.get(1).radioStations.size());
		// The genres follow in name order, so index 2 is Rock, and its station's AAC encoding
		// becomes the MIME type audio/aac.
		assertEquals("audio/aac", genres.get(2).radioStations.get(0).getMIMEType());
		// Station 2 has no encoding, so the result is only the Jazz genre read before it, without
		// an All Stations entry.
		List<RadioGenre> cut = parser.parseRadioStations("{\"result\":[{\"stations\":["
				+ "{\"station_id\":1,\"genre\":\"Jazz\",\"callsign\":\"J\",\"encoding\":\"MP3\"},{\"station_id\":2,\"genre\":\"Rock\",\"callsign\":\"R\"}]}]}", null);
		assertEquals(1, cut.size());
		assertEquals("Jazz", cut.get(0).getTitle());
	}

	@Test
	public void backEndListsComeAloneOrAsArraysWithDatesInIso8601() {
		// Each list type gets its own deserializer, and the assertions below show what each does
		// with a single object, an array, another value or a missing key.
		Gson gson = new GsonBuilder().registerTypeAdapter(PodcastCategoryList.class, new PodcastCategoryDeserializer())
				.registerTypeAdapter(PodcastChannel.class, new PodcastChannelDeserializer())
				.registerTypeAdapter(PodcastItemsList.class, new PodcastItemDeserializer()).create();
		// A single object that is not wrapped in an array becomes a one-element list.
		assertEquals(1, gson.fromJson("{\"podcastcategory\":{\"id\":\"1\",\"name\":\"News\"}}", PodcastCategoryList.class).podcastcategory.size());
		// A string where the list belongs gives an empty list.
		assertEquals(0, gson.fromJson("{\"podcastcategory\":\"none\"}", PodcastCategoryList.class).podcastcategory.size());
		// A missing key gives an empty list, not null.
		assertEquals(0, gson.fromJson("{}", PodcastChannel.class).podcastchannel.size());
		// Gson returns null for null input without calling any deserializer.
		assertNull(gson.fromJson((String) null, PodcastChannel.class));
		PodcastChannel channels = gson.fromJson("{\"podcastchannel\":[{\"id\":\"1\",\"lastUpdate\":\"2016-03-01T07:00:00+01:00\"},{\"id\":\"2\"}]}", PodcastChannel.class);
		// lastUpdate keeps the offset: 07:00 at +01:00 is 06:00 UTC, and getTime() gives that
		// instant in milliseconds. The second channel has no lastUpdate and still parses.
		assertEquals(1456812000000L, channels.podcastchannel.get(0).lastUpdate.getTime());
		PodcastItemsList items = gson.fromJson("{\"podcastitem\":{\"id\":\"9\",\"type\":\"audio/mpeg\",\"pubdate\":\"2016-01-15T12:00:00Z\"}}", PodcastItemsList.class);
		// A single podcastitem object is also wrapped into a list, and its MIME type is kept.
		assertEquals("audio/mpeg", items.podcastitem.get(0).type);
	}

	@Test
	public void episodesArePagedFromTo() throws Exception {
		// The request below is answered by the server started here; the returned server is not
		// needed.
		OnlineMusic.serve();
		List<Object> delivered = new ArrayList<Object>();
		// from=2&to=3 asks for a range of the channel's episodes, and the callback stores whatever
		// result the task delivers.
		new AsyTaskGlobal("http://media.example:8042/MediaPlayerServices/services/mediacontent/podcasts?channel=101&from=2&to=3",
				(result, type) -> delivered.add(result)).execute(Enums.TaskType.LOAD_PODCAST_ITEM_REQUEST);
		// The task delivers later than this call, so the test waits until the callback has stored
		// something.
		OnlineMusic.waitFor(() -> !delivered.isEmpty());
		PodcastItemsList page = (PodcastItemsList) delivered.get(0);
		// These two titles are the episodes the server returns for that range, in that order.
		assertEquals(Arrays.asList("Storm over the Channel", "Markets open higher"),
				Arrays.asList(page.podcastitem.get(0).title, page.podcastitem.get(1).title));
	}

	@Test
	public void radioAndPodcastFavouritesKeepTheirOwnIds() {
		// The application-wide helper; this test adds and removes only its own rows and ends with
		// both favourite tables empty.
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		RadioItem station = new RadioItem("http://a.example/1.mp3");
		// Radio station 101 and podcast channel "101" share an id, to show that each table keeps
		// its own.
		station.id = 101;
		station.setTitle("Station 101");
		db.addAnItemToRadioFavourites(station, Enums.TableType.RADIO_FAVOURITE_TYPE);
		// Podcast ids are strings, so a non-numeric id such as feed-7 is stored too.
		db.addAnItemToPodcastFavorites("101", "Channel 101", "", "", "", Enums.TableType.PODCAST_FAVORITE_TYPE, "01-03-2016", "3");
		db.addAnItemToPodcastFavorites("feed-7", "Channel feed-7", "", "", "", Enums.TableType.PODCAST_FAVORITE_TYPE, "02-03-2016", "1");
		assertEquals(2, db.getAllFavoritePodcastChannels().size());

		// Removing podcast channel 101 must leave radio station 101 in place, as the assertions
		// that follow show.
		db.removePodcastItemFromPodcastFavorites("101", Enums.TableType.PODCAST_FAVORITE_TYPE);
		assertEquals("feed-7", db.getAllFavoritePodcastChannels().get(0).id);
		assertEquals(1, db.getAllFavoritePodcastChannels().size());
		assertEquals(101L, db.getAllFavourites().get(0).id);
		db.removeAnItemFromRadioFavourites(101, Enums.TableType.RADIO_FAVOURITE_TYPE);
		db.removePodcastItemFromPodcastFavorites("feed-7", Enums.TableType.PODCAST_FAVORITE_TYPE);
		assertTrue(db.getAllFavourites().isEmpty());
		assertTrue(db.getAllFavoritePodcastChannels().isEmpty());
	}
}
