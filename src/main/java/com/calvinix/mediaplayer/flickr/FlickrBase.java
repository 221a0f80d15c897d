/*
 * Drives Flickr access: it stores and rebuilds OAuth credentials in shared preferences and starts
 * background tasks that load albums, contacts, photo sets, photo streams and searches. It turns
 * their callbacks into album lists for the FlickrTaskCompletedInterface set beforehand. load picks
 * a task from the browse path, and the base-album response can chain a photo-stream request whose
 * folder is placed first. Searches merge pages into one PhotoList, and a generation counter makes
 * a newer search drop stale results. The static userId is shared between load, searchTask and the
 * photo-stream step.
 */
package com.calvinix.mediaplayer.flickr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.googlecode.flickrjandroid.contacts.Contact;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.loaders.AsyTaskGlobal;
import com.calvinix.mediaplayer.model.FlickrAlbumBaseResponse;
import com.calvinix.mediaplayer.model.FlickrPhotoStreamResponse;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.service_handler.ServiceHandler;
import com.calvinix.mediaplayer.utils.Enums;
import com.calvinix.mediaplayer.utils.UrlUtilClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FlickrBase implements FlickrListener, ServiceHandler.ServiceUpdates {
	public static final String PREFS_NAME = "flickrj-android-sample-pref";
	public static final String KEY_OAUTH_TOKEN = "flickrj-android-oauthToken";
	public static final String KEY_TOKEN_SECRET = "flickrj-android-tokenSecret";
	public static final String KEY_USER_NAME = "flickrj-android-userName";
	public static final String KEY_USER_ID = "flickrj-android-userId";
	/**
	 * Rewritten from a string resource each time an instance is constructed.
	 */
	public static String FLICKR_CALLBACK_SCHEME = null;

	private final String LOG_TAG = "Flickr";
	private static FlickrBase instance = null;
	/**
	 * Album list built by the latest contact or base-album response; the photo-stream step adds to
	 * it in place.
	 */
	private ArrayList<MediaFolder> albums = null;

	Context context = null;
	/**
	 * Receives album results; load and the contact callback call it without a null check, so it
	 * must be set before them.
	 */
	FlickrTaskCompletedInterface flickrTaskCompletedInterface;
	private FlickrListener flickrListener;

	/**
	 * Special browse-path and search bucket IDs compared by load and searchTask; load treats any
	 * other browse path as a user ID.
	 */
	public static String FLICKR_MYPHOTOS_ID = "-002";
	public static String FLICKR_MYCONTACTS_ID = "-001";
	public static String FLICKR_PHOTOSTREAM_ID = "-003";
	public static String FLICKR_SEARCH_ALL = "-004";
	public static String FLICKR_SEARCH_CONTACTS_ALL = "-005";

	public static String FLICKR_PHOTOSTREAM_NAME = "Photo Stream";

	public static String FLICKR_AUTO_UPLOAD = "Auto Upload";

	private String searchText;

	/**
	 * Accumulated search results, reset to null whenever a new search starts.
	 */
	private PhotoList photos = null;

	// Counts searches started through the three-argument searchTask. Results of earlier ones are ignored.
	private int searchGeneration = 0;
	/**
	 * User whose albums were last requested through load. searchTask reads it for contacts
	 * searches, and the base-album response reads it to decide whether to fetch a photo stream.
	 */
	public static String userId = null;

	public enum FlickrSource {

		FLICKR_MAIN, FLICKR_MY_CONTACTS, FLICKR_MY_PHOTOS, FLICKR_CONTACT, FLICKR_ALBUM, FLICKR_SEARCH
	}

	/**
	 * Only the application context of the first call's context is kept. Contexts passed on later
	 * calls are ignored.
	 */
	public static FlickrBase getInstance(Context context) {
		if (instance == null) {
			instance = new FlickrBase(context.getApplicationContext());
		}

		return instance;
	}

	/**
	 * Each construction, including direct ones outside getInstance, rewrites the static
	 * FLICKR_CALLBACK_SCHEME.
	 */
	public FlickrBase(Context context) {

		this.context = context;

		FLICKR_CALLBACK_SCHEME = context.getResources().getString(
				R.string.flickr_scheme);
	}

	public void setFlickrTaskCompletedInterface(
			FlickrTaskCompletedInterface flickrTaskCompletedInterface) {
		this.flickrTaskCompletedInterface = flickrTaskCompletedInterface;
	}

	public String getUserID() {
		// Mode 0 is MODE_PRIVATE, the same preferences file that saveOAuthToken writes.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				0);
		return settings.getString(KEY_USER_ID, null);
	}

	public OAuth getOAuthToken() {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				0);

		String oauthTokenString = settings.getString(KEY_OAUTH_TOKEN, null);
		String tokenSecret = settings.getString(KEY_TOKEN_SECRET, null);
		Log.e("Flickr TOKEN: ", (oauthTokenString != null) + " KEY_TOKEN_SECRET: "
				+ (tokenSecret != null));

		OAuth oauth = null;

		// Null is returned only when both token and secret are missing; if just one is stored, an
		// OAuth is still built with the other left null.
		if (oauthTokenString == null && tokenSecret == null) {
			return oauth;
		} else {
			oauth = new OAuth();

			String userName = settings.getString(KEY_USER_NAME, null);
			String userId = settings.getString(KEY_USER_ID, null);

			// Without a stored user ID, the OAuth carries only the token and no User.
			if (userId != null) {
				User user = new User();

				user.setUsername(userName);
				user.setId(userId);

				oauth.setUser(user);
			}

			OAuthToken oauthToken = new OAuthToken();
			oauth.setToken(oauthToken);

			oauthToken.setOauthToken(oauthTokenString);
			oauthToken.setOauthTokenSecret(tokenSecret);
		}

		return oauth;
	}

	/*
	 * Loads the Flickr base albums, the user's photos or contacts.
	 */

	public void load(String browsePath, OAuth auth) {

		// A null path means the top level: the fixed album entries come from a resource array and
		// are reported at once, whether or not auth is given.
		if (browsePath == null) {

			String[] listContent = context.getResources().getStringArray(
					R.array.flickr_album_content);
			ArrayList<MediaFolder> albums = UrlUtilClass.getFlickrAlbum(listContent);
			flickrTaskCompletedInterface.onFlickerAlbumComplete(albums);
		} else if (auth != null) {

			// With a path but no auth, nothing is started and no callback follows. MYPHOTOS loads
			// the signed-in user's albums using the stored ID, MYCONTACTS loads contacts, and any
			// other path is taken as a user ID.
			if (browsePath.equals(FLICKR_MYPHOTOS_ID)) {
				userId = getUserID();
				new LoadUserTask(this).execute(auth);
			} else if (browsePath.equals(FLICKR_MYCONTACTS_ID)) {
				new LoadContacts(this).execute(auth);
			} else {
				// Recording the ID here lets searchTask and the photo-stream step act on the user
				// being browsed.
				userId = browsePath;
				new LoadUserTask(this, browsePath, true).execute(auth);
			}
		}
	}

	public void onOAuthDone(OAuth oauth) {
		if (oauth == null) {

			Log.e(LOG_TAG, "Authorization failed");
		} else {

			User user = oauth.getUser();
			OAuthToken token = oauth.getToken();

			// Every value saveOAuthToken needs except the user name must be present; otherwise the
			// user is told authorization failed and nothing is saved.
			if (user == null || user.getId() == null || token == null
					|| token.getOauthToken() == null
					|| token.getOauthTokenSecret() == null) {
				Toast.makeText(context, "Authorization failed",
						Toast.LENGTH_LONG).show();
			} else {
				saveOAuthToken(user.getUsername(), user.getId(),
						token.getOauthToken(), token.getOauthTokenSecret());
				MediaPlayerActivity.isFlickrLoggedIn = true;

				PreferenceManager preferenceManager = PreferenceManager
						.getPrefs(context);

				// After login, the top-level album list is reloaded unless the Settings screen is
				// the selected media.
				if (!preferenceManager.getSelectedMedia().equals("Settings")) {
					load(null, oauth);
				}
			}
		}
	}

	public void saveOAuthToken(String userName, String userId, String token,
			String tokenSecret) {

		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(KEY_OAUTH_TOKEN, token);
		editor.putString(KEY_TOKEN_SECRET, tokenSecret);
		editor.putString(KEY_USER_NAME, userName);
		editor.putString(KEY_USER_ID, userId);

		// commit writes synchronously, so a getOAuthToken call made right after sees the new
		// values.
		editor.commit();

	}

	/**
	 * Merges each page of search results into photos and passes the running total on, so the
	 * listener sees all results so far rather than only the newest page; if both lists are null,
	 * null is passed.
	 */
	FlickrListener flickrListenerSearch = new FlickrListener() {

		@Override
		public void onFlickerServiceCompleted(Collection<Contact> contacts) {

		}

		@Override
		public void onFlickerServiceCompleted(PhotoList photos, String searchTask) {

			if (FlickrBase.this.photos == null) {
				FlickrBase.this.photos = photos;
			} else if (photos != null) {
				FlickrBase.this.photos.addAll(photos);
			}

			FlickrBase.this.flickrListener.onFlickerServiceCompleted(
					FlickrBase.this.photos, "");
		}

		@Override
		public void onFlickerServiceCompleted(MediaFolder mediaFolder) {

		}
	};

	public void searchTask(String bucketId) {

		String userID = "";
		boolean searchContactsOnly = false;

		// The signed-in user's ID backs the all, own-photos and all-contacts searches. A contacts
		// bucket uses the user last browsed through load, and any other bucket searches with an
		// empty user ID.
		if (bucketId.equals(FLICKR_SEARCH_ALL)
				|| bucketId.equals(FLICKR_MYPHOTOS_ID)
				|| bucketId.equals(FLICKR_SEARCH_CONTACTS_ALL)) {
			userID = getUserID();
		} else if (bucketId.equals(FLICKR_MYCONTACTS_ID)) {
			userID = userId;
		}

		Set<String> extras = new HashSet<String>();
		extras.add("url_o");
		extras.add("url_t");
		extras.add("media");
		extras.add("original_format");
		extras.add("date_taken");
		OAuth oauth = getOAuthToken();

		// Only FLICKR_SEARCH_CONTACTS_ALL leaves searchContactsOnly true; FLICKR_SEARCH_ALL sets
		// it and then clears it again.
		if (bucketId.equals(FLICKR_SEARCH_CONTACTS_ALL)
				|| bucketId.equals(FLICKR_SEARCH_ALL)) {

			searchContactsOnly = true;

			if (bucketId.equals(FLICKR_SEARCH_ALL)) {
				searchContactsOnly = false;
			}
		}

		// Captured per call: if a search started at generation 1 and a newer search raises the
		// counter to 2, the late results of the first see 1 != 2 and are dropped.
		final int generation = searchGeneration;
		FlickrListener searchListener = new FlickrListener() {

			@Override
			public void onFlickerServiceCompleted(Collection<Contact> contacts) {

			}

			@Override
			public void onFlickerServiceCompleted(PhotoList photos, String searchTask) {
				if (generation == searchGeneration) {
					flickrListenerSearch.onFlickerServiceCompleted(photos, searchTask);
				}
			}

			@Override
			public void onFlickerServiceCompleted(MediaFolder mediaFolder) {

			}
		};

		// Requests up to 500 results from page 1, with the extra fields listed above.
		FlickrSearchTask flickrSearchTask = new FlickrSearchTask(
				searchListener, userID, searchText, extras, 500, 1,
				searchContactsOnly, bucketId);

		flickrSearchTask.execute(oauth);
	}

	/**
	 * Starts a new search by resetting the collected photos and raising the generation before
	 * calling the one-argument form. That form resets neither, so calling it directly adds its
	 * results to the current search.
	 */
	public void searchTask(String bucketId, String searchtext,
			FlickrListener flickerListener) {
		this.flickrListener = flickerListener;
		this.searchText = searchtext;
		photos = null;
		searchGeneration++;
		searchTask(bucketId);
	}

	/**
	 * Wraps the caller's listener and forwards both callbacks unchanged; the OAuth passed on is
	 * null when no credentials are stored.
	 */
	public void loadPhotosThroughApiCall(
			final LoadPhotoTask.FlickrPhotosLoadListener listener, String photoSetId,
			int per_page, int pageOffset) {
		OAuth oauth = getOAuthToken();

		LoadPhotoTask photoTask = new LoadPhotoTask(
				new LoadPhotoTask.FlickrPhotosLoadListener() {

					@Override
					public void onPhotosLoaded(MediaFolder mediafolder,
							boolean isFlickrSearch, int numberOfLoadedPhotos,
							int totalPhotos) {

						listener.onPhotosLoaded(mediafolder, isFlickrSearch,
								numberOfLoadedPhotos, totalPhotos);
					}

					@Override
					public void onLoading() {

						listener.onLoading();
					}
				}, photoSetId, per_page, pageOffset);

		photoTask.execute(oauth);
	}

	/**
	 * Follows the same wrapping pattern as loadPhotosThroughApiCall, but for one user's photo
	 * stream.
	 */
	public void loadPhotoStreamThroughApiCall(final String user,
			final LoadPhotoStreamTask.FlickrPhotoStreamLoadListener listener, int per_page,
			int pageOffset) {
		OAuth oauth = getOAuthToken();

		LoadPhotoStreamTask photoTask = new LoadPhotoStreamTask(user,
				new LoadPhotoStreamTask.FlickrPhotoStreamLoadListener() {

					@Override
					public void onPhotoStreamLoaded(MediaFolder mediafolder,
							boolean isFlickrPSTreamSearch,
							int numberOfLoadedPhotos, int totalPhotos) {

						listener.onPhotoStreamLoaded(mediafolder,
								isFlickrPSTreamSearch, numberOfLoadedPhotos,
								totalPhotos);
					}

					@Override
					public void onLoading() {

						listener.onLoading();
					}
				}, per_page, pageOffset);

		photoTask.execute(oauth);
	}

	@Override
	public void onFlickerServiceCompleted(MediaFolder ls) {
		// With no interface or a null folder, only a log line is written and no callback runs; a
		// folder without subfolders is reported as null.
		if (flickrTaskCompletedInterface != null && ls != null) {
			if (ls != null && ls.getSubFolders() != null) {
				flickrTaskCompletedInterface.onFlickerAlbumComplete(ls
						.getSubFolders());
			} else {
				flickrTaskCompletedInterface.onFlickerAlbumComplete(null);
			}
		} else {
			Log.e(LOG_TAG, "userid is null");
		}
	}

	@Override
	public void onFlickerServiceCompleted(PhotoList photos, String searchTask) {

	}

	@Override
	public void onFlickerServiceCompleted(Collection<Contact> listFlickrBase) {
		// A null or empty contact collection is reported as null rather than as an empty list.
		if (listFlickrBase != null && listFlickrBase.size() > 0) {

			albums = UrlUtilClass.getFlickrAlbum(listFlickrBase);
			flickrTaskCompletedInterface.onFlickerAlbumComplete(albums);

		} else {
			flickrTaskCompletedInterface.onFlickerAlbumComplete(null);
		}
	}

	@Override
	public void onWebserviceLoadingCompleted(Object result,
			Enums.TaskType taskType) {
		// A null result or task type is ignored, and no callback runs.
		if ((result != null) && (taskType != null)) {
			switch (taskType) {

			case LOAD_FLICKR_BASE_ALBUM_REQUEST:

				FlickrAlbumBaseResponse flickrAlbumBaseResponse = (FlickrAlbumBaseResponse) result;

				if (flickrAlbumBaseResponse != null) {
					albums = UrlUtilClass
							.getFlickrAlbumImageUrl(flickrAlbumBaseResponse.photosets.photoset);
				}

				try {

					// A known userId chains a photo-stream request for page 1, and the case below
					// finishes the job; without a userId the albums are reported at once. If
					// starting that request throws, the error is only printed and no result is
					// reported.
					if (userId != null) {
						AsyTaskGlobal asyTaskGlobal = new AsyTaskGlobal(
								UrlUtilClass.getUrlForFlickerPhotoStream(
										userId, 1), this);
						asyTaskGlobal
								.execute(Enums.TaskType.LOAD_FLICKR_PHOTOSTREAM_REQUEST);

					} else {
						flickrTaskCompletedInterface
								.onFlickerAlbumComplete(albums);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case LOAD_FLICKR_PHOTOSTREAM_REQUEST:
				try {
					FlickrPhotoStreamResponse flickrPhotoStreamResponse = (FlickrPhotoStreamResponse) result;

					// The photo-stream folder goes in at index 0 only when albums exist and the
					// total parses to more than zero; for example, a total of "0" or an unparsable
					// value leaves albums unchanged.
					if (flickrPhotoStreamResponse != null && albums != null
							&& flickrPhotoStreamResponse.photos != null
							&& Integer
									.parseInt(flickrPhotoStreamResponse.photos.total) > 0) {

						MediaFolder photoStreamFolder = UrlUtilClass
								.createPhotoStreamAlbum(flickrPhotoStreamResponse.photos);
						if (photoStreamFolder != null) {
							albums.add(0, photoStreamFolder);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached after either outcome of the try above, so the caller gets the albums,
				// possibly null.
				flickrTaskCompletedInterface.onFlickerAlbumComplete(albums);
				break;
			}
		}
	}
}
