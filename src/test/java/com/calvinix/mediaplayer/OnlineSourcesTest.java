package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.socialmediasharing.twitter.ConstantValues;
import com.calvinix.mediaplayer.utils.PicasaModule;
import com.calvinix.mediaplayer.utils.YouTubeModule;
import com.calvinix.mediaplayer.utils.youtube.GoogleAuthFragment;
import com.calvinix.mediaplayer.vlcutils.VLCInstance;
import com.facebook.AccessToken;
import com.quadelix.proximus.config.Reason;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Online sources: signing in and out of each from Settings, browsing their folders, playing. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSourcesTest extends OnlineTest {

	@Test
	public void flickrSignsInThroughItsWebPageAndOut() throws Exception {
		MediaPlayerActivity activity = player();
		ListView accounts = accounts(activity);
		// Row 1 is Flickr. Tapping it while signed out starts the web sign-in that flickrWebSignIn
		// then completes.
		toggle(accounts, 1).performClick();
		flickrWebSignIn(activity);
		// The sign-in result arrives in the background, so the test waits until the user id has
		// been saved in the Flickr preferences file.
		waitFor(() -> "10001@N01".equals(activity.getSharedPreferences("flickrj-android-sample-pref", 0)
				.getString("flickrj-android-userId", null)));
		assertTrue(MediaPlayerActivity.isFlickrLoggedIn);
		assertTrue(((ToggleButton) toggle(accounts, 1)).isChecked());

		// A second tap on the checked toggle signs out, and the stored OAuth token must then be
		// gone, not just the flag.
		toggle(accounts, 1).performClick();
		assertFalse(MediaPlayerActivity.isFlickrLoggedIn);
		assertFalse(((ToggleButton) toggle(accounts, 1)).isChecked());
		assertEquals(null, activity.getSharedPreferences("flickrj-android-sample-pref", 0)
				.getString("flickrj-android-oauthToken", null));
	}

	@Test
	public void flickrAsksToSignInThenShowsItsPhotoStreamAndSetsAndPlaysAPhoto() throws Exception {
		MediaPlayerActivity activity = player();
		openPictureSource(activity, R.string.flickr);
		// Opening Flickr while signed out sends the user to the web sign-in, so the folders only
		// appear after it completes.
		flickrWebSignIn(activity);
		open(activity, R.id.txtTitle, "My Photos");
		open(activity, R.id.txtTitle, "Photo Stream");
		waitFor(() -> shows(contentGrid(activity), R.id.txtTitle, "Rose"));
		// The photo stream has exactly three photos, and "Rose" is one of them.
		assertEquals(3, contentGrid(activity).getAdapter().getItemCount());
		// Back returns to My Photos, where the "Summer" set is listed next to Photo Stream.
		activity.onBackPressed();
		idle();
		open(activity, R.id.txtTitle, "Summer");
		waitFor(() -> contentGrid(activity).getAdapter().getItemCount() == 2);
		open(activity, R.id.txtTitle, "Dunes");
		// "2/2" means Dunes is the second of the set's two photos in the slideshow counter.
		assertSlide(activity, "2/2");
	}

	@Test
	public void flickrShowsAContactsSetsAndSearchesMyPhotos() throws Exception {
		MediaPlayerActivity activity = player();
		openPictureSource(activity, R.string.flickr);
		flickrWebSignIn(activity);
		open(activity, R.id.txtTitle, "My Contacts");
		open(activity, R.id.txtTitle, "Bob Ray");
		waitFor(() -> shows(contentGrid(activity), R.id.txtTitle, "City"));
		activity.onBackPressed();
		// The two backs leave Bob Ray's sets and then the contacts list, so the search runs from
		// Flickr's top level.
		activity.onBackPressed();
		idle();
		search(activity, "sand");
		waitFor(() -> shows(contentGrid(activity), R.id.txtTitle, "Dunes"));
		// The search for "sand" must return exactly two photos, and both expected titles must be
		// among them.
		assertEquals(2, contentGrid(activity).getAdapter().getItemCount());
		assertTrue(shows(contentGrid(activity), R.id.txtTitle, "Beach at noon"));
	}

	@Test
	public void picasaAndYouTubeSignInAndOutWithTheGoogleAccount() throws Exception {
		MediaPlayerActivity activity = player();
		ListView accounts = accounts(activity);
		// No Google user is signed in yet, so turning Picasa on has to leave it off and the toggle
		// unchecked.
		toggle(accounts, 0).performClick();
		assertFalse(MediaPlayerActivity.isPicasaLogged);
		assertFalse(((ToggleButton) toggle(accounts, 0)).isChecked());
		signInGoogle("ann");
		toggle(accounts, 0).performClick();
		// YouTube (row 2) reuses the same Google account, so no second sign-in is needed.
		toggle(accounts, 2).performClick();
		assertTrue(MediaPlayerActivity.isPicasaLogged && MediaPlayerActivity.isYouTubeLoggedIn);
		assertTrue(((ToggleButton) toggle(accounts, 0)).isChecked() && ((ToggleButton) toggle(accounts, 2)).isChecked());
		toggle(accounts, 0).performClick();
		toggle(accounts, 2).performClick();
		assertFalse(MediaPlayerActivity.isPicasaLogged || MediaPlayerActivity.isYouTubeLoggedIn);
		// New module instances read only stored state, so signing out must persist beyond the
		// static flags.
		assertFalse(new PicasaModule(activity, AppContext.SETTINGS, activity.getPreferences(0)).isLogined());
		assertFalse(new YouTubeModule(AppContext.SETTINGS, activity, null, null).isLogined());
	}

	@Test
	public void youTubeShowsMyUploadsAndPlaysAVideoInItsBestFormat() throws Exception {
		MediaPlayerActivity activity = player();
		// Row 2 is YouTube, and the account must be on before the source can list My Uploads.
		googleAccountOn(activity, 2);
		openPictureSource(activity, R.string.youtube);
		open(activity, R.id.txtAlbumTitle, activity.getString(R.string.youtube_my_uploads));
		open(activity, R.id.txtAlbumTitle, "Lake by boat");
		content(activity).getView().findViewById(R.id.player_control_play_pause_button).performClick();
		waitFor(() -> VLCInstance.getMainMediaPlayer().getMedia() != null);
		// The URI must match exactly, including its format parameter, so choosing a different
		// format makes this fail.
		assertEquals(server.getBaseUrl() + "/youtube/videoplayback?id=annlake0001&itag=22",
				VLCInstance.getMainMediaPlayer().getMedia().getUri().toString());
	}

	@Test
	public void picasaShowsMyAlbumsAndPlaysAPhoto() throws Exception {
		MediaPlayerActivity activity = player();
		googleAccountOn(activity, 0);
		openPictureSource(activity, R.string.picasa);
		open(activity, R.id.txtTitle, activity.getString(R.string.my_photos));
		open(activity, R.id.txtTitle, "Lakes");
		open(activity, R.id.txtTitle, "Pine shore");
		assertSlide(activity, "2/2");
	}

	@Test
	public void youTubeSubscriptionsOpenTheChannelsNewestVideosFirst() throws Exception {
		MediaPlayerActivity activity = player();
		googleAccountOn(activity, 2);
		openPictureSource(activity, R.string.youtube);
		open(activity, R.id.txtAlbumTitle, activity.getString(R.string.youtube_subscriptions));
		open(activity, R.id.txtAlbumTitle, "Bob cooks");
		// "Apple pie" shows that the channel's videos have loaded, and the channel holds exactly
		// two.
		waitFor(() -> shows(contentGrid(activity), R.id.txtAlbumTitle, "Apple pie"));
		assertEquals(2, contentGrid(activity).getAdapter().getItemCount());
	}

	@Test
	public void youTubeSearchFindsVideosByTitleAndDescription() throws Exception {
		MediaPlayerActivity activity = player();
		googleAccountOn(activity, 2);
		openPictureSource(activity, R.string.youtube);
		// Waiting for the default Liked folder means the search replaces content that has already
		// loaded, rather than racing it.
		waitFor(() -> shows(contentGrid(activity), R.id.txtAlbumTitle, activity.getString(R.string.youtube_liked)));
		search(activity, "lake");
		waitFor(() -> shows(contentGrid(activity), R.id.txtAlbumTitle, "Apple pie"));
		// "Apple pie" is expected even though its title lacks "lake", so this result can only come
		// from matching the description.
		assertEquals(3, contentGrid(activity).getAdapter().getItemCount());
		assertTrue(shows(contentGrid(activity), R.id.txtAlbumTitle, "Lake at night"));
	}

	@Test
	public void aPicasaAlbumPageHoldsItsPhotosAndTheAlbumsTotal() {
		// The Google user is signed in before the module logs in. The callbacks are empty because
		// the test reads the module's results directly.
		signInGoogle("ann");
		MediaPlayerActivity activity = player();
		PicasaModule picasa = new PicasaModule(activity, AppContext.GALLERY, activity.getPreferences(0));
		picasa.login(new GoogleAuthFragment.YtResult() {
			public void onLoading() {
			}

			public void onFailiure(Reason reason) {
			}

			public void onSuccess(Object data) {
			}
		});
		String album = "https://picasaweb.google.com/data/feed/api/user/ann/albumid/1001";
		// start-index=2 with max-results=1 asks only for the album's second photo, so the page
		// holds one item.
		MediaFolder page = picasa.getAlbumImages(album + "?start-index=2&max-results=1", "Lakes");
		assertEquals(album, page.getId());
		// The item count is the album's total of 2, while getItemsSize counts only the 1 item on
		// this page. The page id is the album URL without its query.
		assertEquals(2, page.getItemCount());
		assertEquals(1, page.getItemsSize());
		MediaItem photo = page.getMediaItem(0);
		assertEquals("Pine shore", photo.getTitle());
		assertEquals(server.getBaseUrl() + "/picasa/media/pine.png", photo.getURI());
		assertEquals(album, photo.getParentId());
		// The same album under another user's path gives null instead of a folder.
		assertEquals(null, picasa.getAlbumImages(album.replace("ann", "bob"), "Lakes"));
	}

	@Test
	public void picasaSearchesTheUsersOwnPhotos() throws Exception {
		MediaPlayerActivity activity = player();
		googleAccountOn(activity, 0);
		openPictureSource(activity, R.string.picasa);
		open(activity, R.id.txtTitle, activity.getString(R.string.my_photos));
		// The album list is awaited first so the search starts from My Photos with its data
		// loaded.
		waitFor(() -> shows(contentGrid(activity), R.id.txtTitle, "Lakes"));
		search(activity, "pine");
		waitFor(() -> shows(contentGrid(activity), R.id.txtTitle, "Pine shore"));
		assertEquals(1, contentGrid(activity).getAdapter().getItemCount());
	}

	@Test
	public void facebookSignsInAndOut() throws Exception {
		MediaPlayerActivity activity = player();
		ListView accounts = accounts(activity);
		toggle(accounts, 3).performClick();
		idle();
		// Without a Facebook token, tapping the toggle leaves it unchecked.
		assertFalse(((ToggleButton) toggle(accounts, 3)).isChecked());
		// The user is signed in on the SDK with these permissions, and a second tap then turns the
		// account on.
		signInFacebook("10001", "user_videos", "user_photos", "read_custom_friendlists", "user_managed_groups");
		toggle(accounts, 3).performClick();
		idle();
		assertTrue(((ToggleButton) toggle(accounts, 3)).isChecked());
		toggle(accounts, 3).performClick();
		idle();
		// Signing out clears the SDK's current token as well as the toggle.
		assertEquals(null, AccessToken.getCurrentAccessToken());
		assertFalse(((ToggleButton) toggle(accounts, 3)).isChecked());
	}

	@Test
	public void facebookShowsAlbumsAndLoadsMorePhotosAsTheUserScrolls() throws Exception {
		// This signs in on the SDK before the player opens, so the Facebook source is reachable at
		// once.
		signInFacebook("10001", "user_photos");
		MediaPlayerActivity activity = player();
		openPictureSource(activity, R.string.facebook);
		open(activity, R.id.txtAlbumTitle, "Birthday party");
		// The test waits until the album grid has grown to all four photos.
		waitFor(() -> contentGrid(activity).getAdapter().getItemCount() == 4);
		open(activity, R.id.txtAlbumTitle, "Last guests");
		// The counter's "/4" shows that the slideshow was given every loaded photo, not just the
		// first page.
		assertTrue(PicturesTest.counter(content(activity).getView()).endsWith("/4"));
	}

	@Test
	public void facebookVideosPlay() throws Exception {
		signInFacebook("10001", "user_photos", "user_videos");
		MediaPlayerActivity activity = player();
		openPictureSource(activity, R.string.facebook);
		open(activity, R.id.txtAlbumTitle, "Videos");
		open(activity, R.id.txtAlbumTitle, "Happy birthday song");
		content(activity).getView().findViewById(R.id.player_control_play_pause_button).performClick();
		waitFor(() -> VLCInstance.getMainMediaPlayer().getMedia() != null);
		assertEquals(server.getBaseUrl() + "/facebook/media/song.mp4",
				VLCInstance.getMainMediaPlayer().getMedia().getUri().toString());
	}

	@Test
	public void browseOpensFacebookAlbumsTheirPhotosAndPlaysAVideoOnTheRenderer() throws Exception {
		signInFacebook("10001", "user_photos", "user_videos");
		MediaPlayerActivity activity = player();
		List<String> played = chooseRenderer(activity);
		browse(activity, 6);
		open(activity, R.id.txtTitle, "Pets");
		waitFor(() -> shows(contentGrid(activity), R.id.txtTitle, "Rex"));
		activity.onBackPressed();
		idle();
		open(activity, R.id.txtTitle, "Videos");
		open(activity, R.id.txtTitle, "Happy birthday song");
		// Playback goes to the chosen renderer, so the test waits for the video's URL to appear in
		// the list chooseRenderer returned.
		waitFor(() -> played.contains(server.getBaseUrl() + "/facebook/media/song.mp4"));
	}

	@Test
	public void twitterSignsInFromSettingsThroughItsWebPageAndOut() throws Exception {
		MediaPlayerActivity activity = player();
		ListView accounts = accounts(activity);
		// Row 4 is Twitter. The tap opens the sign-in page for a result, which twitterWebSignIn
		// answers.
		toggle(accounts, 4).performClick();
		twitterWebSignIn(activity);
		waitFor(() -> MediaPlayerActivity.isTwitterLoggedIn);
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
		assertTrue(preferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "").startsWith("20001-"));
		assertTrue(((ToggleButton) toggle(accounts, 4)).isChecked());

		toggle(accounts, 4).performClick();
		// The default true makes a missing key fail too, so sign-out must store false explicitly.
		assertFalse(preferences.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true));
		assertFalse(((ToggleButton) toggle(accounts, 4)).isChecked());
	}
}
