package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinix.mediaplayer.fbalbum.FacebookBase;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.socialmediasharing.ShareFileProvider;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import standin.FacebookHandler;
import standin.TwitterHandler;

/** Sharing a picture or a video from the share menu: e-mail, Twitter, Facebook, Google+. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest extends OnlineTest {

	/**
	 * Row positions in the share menu, passed to share as the way of sharing.
	 */
	static final int EMAIL = 0, TWITTER = 1, FACEBOOK = 2, GOOGLE_PLUS = 3;

	/** A picture of the device. */
	static ImageItem localPicture(Activity activity) throws Exception {
		File file = new File(activity.getFilesDir(), "walk.png");
		// Files.copy without options throws if walk.png already exists, so a test can call this
		// only once.
		Files.copy(new File("stubs/data/flickr/media/beach.png").toPath(), file.toPath());
		// A LOCAL item whose URI is the absolute path, so the shared file can be read back by its
		// URI.
		ImageItem picture = new ImageItem(file.getAbsolutePath(), Source.LOCAL);
		picture.setTitle("Walk");
		return picture;
	}

	/** Picks the way of sharing in the share menu of the item; for a network, gives its share screen. */
	static SocialMediaShareActivity share(MediaPlayerActivity activity, MediaItem item, int way) {
		activity.onShare(item);
		// Clicks the chosen row of the share menu, which is the latest alert dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
		idle();
		// E-mail opens no share screen; callers read the mail through chosen instead.
		if (way == EMAIL)
			return null;
		// The first started activity is taken off the queue and dropped; the share screen is built
		// from the one started for result.
		shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(SocialMediaShareActivity.class,
				shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Types the message on the share screen and sends it. */
	static void send(SocialMediaShareActivity screen, String message) {
		TextView text = screen.findViewById(R.id.edtMessage);
		text.setText(message);
		// Done on the message box sends the post.
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	@Test
	public void twitterAsksToSignInThenTweetsTheLocalPictureWithTheMessage() throws Exception {
		MediaPlayerActivity activity = player();
		ImageItem picture = localPicture(activity);
		SocialMediaShareActivity screen = share(activity, picture, TWITTER);
		assertEquals(activity.getString(R.string.twitter), ((TextView) screen.findViewById(R.id.title)).getText().toString());
		send(screen, "Our walk");

		// Sign-in happens after the message is sent, and the screen finishes with RESULT_OK only
		// once the tweet is posted.
		twitterWebSignIn(screen);
		waitFor(() -> screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		List<JsonObject> tweets = TwitterHandler.timeline("20001");
		assertEquals(1, tweets.size());
		// Tweet text is a newline, the message, a blank line and the item's URI, e.g. "\nOur
		// walk\n\n" followed by the file path.
		assertEquals("\nOur walk\n\n" + picture.getURI(), tweets.get(0).get("text").getAsString());
		// media_bytes equals the file's length, so the whole picture is uploaded with the tweet.
		assertEquals(new File(picture.getURI()).length(), tweets.get(0).get("media_bytes").getAsLong());
	}

	@Test
	public void twitterTweetsAVideoLinkThatHasNoThumbnail() throws Exception {
		MediaPlayerActivity activity = player();
		VideoItem video = new VideoItem("http://youtube.com/watch?v=annlake0001", Source.WEB);
		// No thumbnail is set, so the tweet carries only the shareable link in its text.
		video.setShareableUrl(video.getURI());
		video.setTitle("Lake by boat");
		SocialMediaShareActivity screen = share(activity, video, TWITTER);
		send(screen, "Watch this");

		twitterWebSignIn(screen);
		waitFor(() -> screen.isFinishing());
		List<JsonObject> tweets = TwitterHandler.timeline("20001");
		assertEquals(1, tweets.size());
		assertEquals("\nWatch this\n\nhttp://youtube.com/watch?v=annlake0001", tweets.get(0).get("text").getAsString());
	}

	@Test
	public void facebookPostsARemotePictureAsALinkForTheFriendListPickedAndUploadsALocalOne() throws Exception {
		// Signs in user "10001" with three permissions before the player is built.
		signInFacebook("10001", "user_photos", "read_custom_friendlists", "publish_actions");
		MediaPlayerActivity activity = player();
		ImageItem rose = new ImageItem(server.getBaseUrl() + "/flickr/media/rose.png", Source.FLICKR);
		rose.setTitle("Rose");
		SocialMediaShareActivity screen = share(activity, rose, FACEBOOK);
		screen.findViewById(R.id.container_fb_privacy_selector).performClick();
		ListView lists = ShadowDialog.getLatestDialog().findViewById(R.id.listFacebookPrivacy);
		// The privacy dialog's list fills after loading, so it is awaited at two rows before row 1
		// is picked.
		waitFor(() -> lists.getAdapter().getCount() == 2);
		shadowOf(lists).performItemClick(1);
		assertEquals("Family", ((TextView) screen.findViewById(R.id.fb_selected_privacy_textview)).getText().toString());
		send(screen, "A rose");
		waitFor(() -> screen.isFinishing());
		JsonObject post = FacebookHandler.feed("10001").get(0);
		// A remote picture is posted as a link to its URI, and the message has no URL appended,
		// unlike the tweets.
		assertEquals("link", post.get("type").getAsString());
		assertEquals(rose.getURI(), post.get("link").getAsString());
		assertEquals("\nA rose\n", post.get("message").getAsString());
		// The privacy JSON expected for the picked list, in the CUSTOM form that getPrivacyParams
		// builds.
		assertEquals("{\"value\":\"CUSTOM\",\"friends\":\"SOME_FRIENDS\",\"allow\":\"802\"}", post.get("privacy").toString());

		send(share(activity, localPicture(activity), FACEBOOK), "Out walking");
		// feed get(0) is the newest post, here the local picture shared second.
		waitFor(() -> FacebookHandler.feed("10001").size() == 2);
		post = FacebookHandler.feed("10001").get(0);
		assertEquals("photo", post.get("type").getAsString());
		// A local picture is posted as a photo whose picture field is a file: URI.
		assertTrue(post.get("picture").getAsString().startsWith("file:"));
	}

	@Test
	public void googlePlusSharesAVideoLinkWithItsThumbnail() throws Exception {
		MediaPlayerActivity activity = player();
		VideoItem video = new VideoItem("http://youtube.com/watch?v=annlake0001", Source.WEB);
		video.setShareableUrl(video.getURI());
		video.setTitle("Lake by boat");
		video.setThumbNailUri(server.getBaseUrl() + "/youtube/media/thumb.png");
		SocialMediaShareActivity screen = share(activity, video, GOOGLE_PLUS);
		send(screen, "Watch this");
		// Google+ is reached through an activity the screen starts for result, awaited because the
		// thumbnail is fetched first.
		waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent plus = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("\nWatch this\n\nhttp://youtube.com/watch?v=annlake0001", plus.getStringExtra(Intent.EXTRA_TEXT));
		assertAttached(activity, plus.getParcelableExtra(Intent.EXTRA_STREAM));
		// Feeding RESULT_OK back to the screen must set its own result to RESULT_OK.
		shadowOf(screen).receiveResult(plus, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void emailSendsARemotePictureAttachedAndAVideoAsALink() throws Exception {
		MediaPlayerActivity activity = player();
		ImageItem rose = new ImageItem(server.getBaseUrl() + "/flickr/media/rose.png", Source.FLICKR);
		rose.setTitle("Rose");
		share(activity, rose, EMAIL);
		// For e-mail, chosen unwraps the mail intent from the chooser the player started.
		Intent mail = chosen(activity);
		assertEquals("text/html", mail.getType());
		assertEquals(activity.getString(R.string.email_share_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith("Rose"));
		// Even a remote picture is attached as a file through the app's provider.
		assertAttached(activity, mail.getParcelableExtra(Intent.EXTRA_STREAM));

		VideoItem video = new VideoItem("http://youtube.com/watch?v=annlake0001", Source.WEB);
		video.setTitle("Lake by boat");
		video.setThumbNailUri(server.getBaseUrl() + "/youtube/media/thumb.png");
		share(activity, video, EMAIL);
		Spanned text = (Spanned) chosen(activity).getCharSequenceExtra(Intent.EXTRA_TEXT);
		// A video is not attached: its text is a Spanned whose first URLSpan points at the video
		// URL.
		assertEquals("http://youtube.com/watch?v=annlake0001", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
	}

	@Test
	public void facebookPrivacyOfTheNamedChoicesAndOfAFriendList() {
		FacebookBase facebook = new FacebookBase();
		// A null choice and ALL_FRIENDS give the same JSON; EVERYONE gives an empty object; a name
		// outside these gives CUSTOM with the id as allow.
		assertEquals("{\"value\":\"ALL_FRIENDS\"}", facebook.getPrivacyParams(null));
		assertEquals("{\"value\":\"ALL_FRIENDS\"}", facebook.getPrivacyParams(choice("ALL_FRIENDS", null)));
		assertEquals("{\"value\":\"SELF\"}", facebook.getPrivacyParams(choice("SELF", null)));
		assertEquals("{}", facebook.getPrivacyParams(choice("EVERYONE", null)));
		assertEquals("{\"value\":\"CUSTOM\",\"friends\":\"SOME_FRIENDS\",\"allow\":\"ALL_FRIENDS\"}",
				facebook.getPrivacyParams(choice("CUSTOM", null)));
		assertEquals("{\"value\":\"CUSTOM\",\"friends\":\"SOME_FRIENDS\",\"allow\":\"801\"}",
				facebook.getPrivacyParams(choice("Close Friends", "801")));
	}

	static HashMap<String, String> choice(String name, String id) {
		HashMap<String, String> choice = new HashMap<>();
		choice.put("name", name);
		// The id may be null, as the named choices above pass it.
		choice.put("id", id);
		return choice;
	}

	/** The mail that the chooser offers. */
	static Intent chosen(Activity activity) throws Exception {
		// Waits with peek, which leaves the intent queued, then takes it with get.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** The attachment is a file that the receiving app can have through the app's provider. */
	static void assertAttached(Activity activity, Uri stream) {
		// The attachment must be a content URI under the app's provider authority.
		assertEquals("content://com.calvinix.mediaplayer.provider", stream.getScheme() + "://" + stream.getAuthority());
		// Registers ShareFileProvider under that authority so the query below reaches it.
		Robolectric.setupContentProvider(ShareFileProvider.class, stream.getAuthority());
		// The cursor is closed by try-with-resources; the file must have a first row with a SIZE
		// above 0.
		try (Cursor file = activity.getContentResolver().query(stream, null, null, null, null)) {
			assertTrue(file.moveToFirst() && file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
		}
	}
}
