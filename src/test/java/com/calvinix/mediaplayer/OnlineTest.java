package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinix.mediaplayer.flickr.FlickrBrowser;
import com.calvinix.mediaplayer.fragments.SlideShowFragment;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.socialmediasharing.twitter.OAuthWebViewDialog;
import com.calvinix.mediaplayer.utils.UrlUtilClass;
import com.calvinix.mediaplayer.utils.youtube.GoogleAuthFragment;
import com.calvinix.mediaplayer.utils.youtube.parser.GoogleToken;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import twitter4j.conf.ConfigurationContext;

import standin.FlickrHandler;
import standin.OnlineHandler;
import standin.StandInServer;
import standin.TwitterHandler;

/**
 * Test helper for the online sources and sharing: a fresh stand-in server on this machine, the
 * app's service addresses pointed at it (its settings, the Facebook stand-in's and twitter4j's
 * system properties), and nobody signed in anywhere.
 */
public abstract class OnlineTest extends AppTest {

	private static final String[][] ONLINE_SINGLETONS = { { "flickr.FlickrBase", "instance" },
			{ "socialmediasharing.twitter.TwitterUtil", "instance" } };

	StandInServer server;

	@Before
	public void standInServer() throws Exception {
		server = new StandInServer(0, new File("stubs/data"));
		server.start();
		String base = server.getBaseUrl();
		PreferenceManager prefs = PreferenceManager.getPrefs(RuntimeEnvironment.getApplication());
		prefs.setPreference(UrlUtilClass.PREF_FLICKR_REST_URL, base + "/flickr/services/rest/");
		prefs.setPreference(UrlUtilClass.PREF_PICASA_BASE_URL, base + "/picasa/");
		prefs.setPreference(UrlUtilClass.PREF_YOUTUBE_API_BASE_URL, base + "/youtube/v3/");
		prefs.setPreference(UrlUtilClass.PREF_YOUTUBE_BASE_URL, base + "/youtube/");
		System.setProperty("facebook.graph.url", base + "/facebook/");
		// twitter4j's settings; its first configuration, kept for good, is pointed here too.
		String[][] twitter = { { "oauth.requestTokenURL", "oAuthRequestTokenURL", "oauth/request_token" },
				{ "oauth.authorizationURL", "oAuthAuthorizationURL", "oauth/authorize" },
				{ "oauth.accessTokenURL", "oAuthAccessTokenURL", "oauth/access_token" },
				{ "oauth.authenticationURL", "oAuthAuthenticationURL", "oauth/authenticate" },
				{ "restBaseURL", "restBaseURL", "1.1/" }, { "uploadBaseURL", "uploadBaseURL", "1.1/" } };
		for (String[] setting : twitter) {
			System.setProperty("twitter4j." + setting[0], base + "/twitter/" + setting[2]);
			Field field = Class.forName("twitter4j.conf.ConfigurationBase").getDeclaredField(setting[1]);
			field.setAccessible(true);
			field.set(ConfigurationContext.getInstance(), base + "/twitter/" + setting[2]);
		}
		for (String[] s : ONLINE_SINGLETONS) {
			Field field = Class.forName("com.calvinix.mediaplayer." + s[0]).getDeclaredField(s[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		AccessToken.setCurrentAccessToken(null);
		GoogleAuthFragment.signInTestUser(null);
		MediaPlayerActivity.isFlickrLoggedIn = MediaPlayerActivity.isPicasaLogged = false;
		MediaPlayerActivity.isYouTubeLoggedIn = MediaPlayerActivity.isTwitterLoggedIn = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A test's own call: signs the Google user in on the stand-in and on the app's sign-in stand-in. */
	static void signInGoogle(String user) {
		GoogleAuthFragment.signInTestUser(new GoogleToken(user, null, OnlineHandler.signInGoogleUser(user), null, 3600));
	}

	/** A test's own call: signs the Facebook user in on the stand-in and on the SDK's stand-in. */
	static void signInFacebook(String userId, String... permissions) {
		AccessToken.setCurrentAccessToken(new AccessToken(standin.FacebookHandler.signInTestUser(userId), userId,
				Arrays.asList(permissions)));
	}

	/** Settings › Accounts, as the user opens it. */
	static ListView accounts(MediaPlayerActivity activity) {
		activity.findViewById(R.id.menu_settings).performClick();
		idle();
		tap(grid(activity.getFragmentManager().findFragmentById(R.id.menu_item_container).getView()), 0);
		return (ListView) content(activity).getView().findViewById(R.id.listview_act);
	}

	/** The account row's sign-in toggle (0 Picasa, 1 Flickr, 2 YouTube, 3 Facebook, 4 Twitter). */
	static View toggle(ListView accounts, int row) {
		idle();
		accounts.measure(0, 0);
		accounts.layout(0, 0, 1000, 2000);
		return accounts.getChildAt(row).findViewById(R.id.toggle_button);
	}

	/** The app has opened Flickr's sign-in page; the user signs in there and the app is called back. */
	void flickrWebSignIn(MediaPlayerActivity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(FlickrBrowser.class.getName(), browse.getComponent().getClassName());
		FlickrBrowser browser = Robolectric.buildActivity(FlickrBrowser.class, browse).setup().get();
		// The user signs in on Flickr's page and allows the app: the page sends the browser on.
		FlickrHandler.signInTestUser("ann");
		String authorize = browse.getStringExtra("flickr_url");
		String callback = redirect(server.getBaseUrl() + "/flickr" + authorize.substring(authorize.indexOf("/services/")));
		WebView page = browser.findViewById(R.id.mywebview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
		Intent back = shadowOf(browser).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(),
				activity.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		controller().newIntent(back).pause().resume();
	}

	/** Opens the Pictures menu's tile of that title. */
	static void openPictureSource(MediaPlayerActivity activity, int title) {
		activity.findViewById(R.id.menu_picture).performClick();
		idle();
		RecyclerView menu = grid(activity.getFragmentManager().findFragmentById(R.id.menu_item_container).getView());
		tap(menu, position(menu, R.id.txtMenu, activity.getString(title)));
	}

	/** The position of the cell whose text view of that id shows the text. */
	static int position(RecyclerView grid, int id, String text) {
		for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
			if (text.equals(text(grid, i, id)))
				return i;
		throw new AssertionError(text + " not shown");
	}

	/** Whether a cell shows the text; not yet while the grid is still taking its new data. */
	static boolean shows(RecyclerView grid, int id, String text) {
		try {
			return position(grid, id, text) >= 0;
		} catch (AssertionError | NullPointerException e) {
			return false;
		}
	}

	/** Taps the cell showing that title once the content shows it. */
	static void open(MediaPlayerActivity activity, int id, String title) throws Exception {
		waitFor(() -> shows(contentGrid(activity), id, title));
		int position = position(contentGrid(activity), id, title);
		View browseCell = cell(contentGrid(activity), position).findViewById(R.id.queContents);
		if (browseCell != null)
			browseCell.performClick();
		else
			tap(contentGrid(activity), position);
		idle();
	}

	/** The slideshow shows the slide at that place. */
	static void assertSlide(MediaPlayerActivity activity, String counter) {
		assertEquals(counter, PicturesTest.counter(((SlideShowFragment) content(activity)).getView()));
	}

	/** Searches from the top bar's search box. */
	static void search(MediaPlayerActivity activity, String text) {
		activity.findViewById(R.id.search_button).performClick();
		idle();
		TextView query = activity.findViewById(R.id.edt_search_other);
		query.setText(text);
		query.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	/** A test's own call signs the Google user in; the user then turns the account (row) on in Settings. */
	static void googleAccountOn(MediaPlayerActivity activity, int row) {
		signInGoogle("ann");
		toggle(accounts(activity), row).performClick();
	}

	/** The app has opened Twitter's sign-in page for a result; the user signs in there as ann_lee. */
	static void twitterWebSignIn(Activity host) throws Exception {
		waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
		Intent signIn = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(OAuthWebViewDialog.class.getName(), signIn.getComponent().getClassName());
		TwitterHandler.signInTestUser("ann_lee");
		OAuthWebViewDialog page = Robolectric.buildActivity(OAuthWebViewDialog.class, signIn).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect(shadowOf(web).getLastLoadedUrl()));
		shadowOf(host).receiveResult(signIn, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/** Where the stand-in's page sends the browser. */
	static String redirect(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	@SuppressWarnings("unchecked")
	ActivityController<MediaPlayerActivity> controller() throws Exception {
		Field field = AppTest.class.getDeclaredField("controller");
		field.setAccessible(true);
		return (ActivityController<MediaPlayerActivity>) field.get(this);
	}

	static RecyclerView contentGrid(MediaPlayerActivity activity) {
		return grid(content(activity).getView());
	}
}
