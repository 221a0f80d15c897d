package com.calvinix.mediaplayer.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.PicasaAuthor;
import com.calvinix.mediaplayer.model.PicasaFeed;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.picasa.client.AsyncLoadTasks;
import com.calvinix.mediaplayer.picasa.client.PicasaUrl;
import com.calvinix.mediaplayer.picasa.model.AlbumEntry;
import com.calvinix.mediaplayer.picasa.model.AlbumFeed;
import com.calvinix.mediaplayer.picasa.model.MediaContent;
import com.calvinix.mediaplayer.picasa.model.PhotoEntry;
import com.calvinix.mediaplayer.picasa.model.UserFeed;
import com.calvinix.mediaplayer.utils.youtube.GoogleAuthFragment;
import com.calvinix.mediaplayer.utils.youtube.parser.GoogleToken;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.google.api.client.xml.XmlObjectParser;
import com.quadelix.proximus.config.Reason;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Picasa Web Albums as a source: the root folders (my photos, my contacts), a user's albums, an
 * album's photos and videos, the signed-in user's contacts, and search. Album and photo lists are
 * read from the Atom feeds of the data API into the picasa.model classes; contacts and search
 * results from its JSON form into model.PicasaFeed. Folder ids are feed addresses on the API's
 * own host (UrlUtilClass.DEFAULT_PICASA_BASE_URL); requests go to the base that the
 * UrlUtilClass.PREF_PICASA_BASE_URL setting names. The signed-in account is kept in the
 * SharedPreferences given to the constructor.
 */
public class PicasaModule {

	public enum PicasaStates {
		INITIAL, MY_PHOTOS, MY_CONTACTS, CONTACTS, FOLDER, ITEM
	}

	public interface PicasaClientListener {
		void onAlbumLoaded(ArrayList<MediaFolder> mfList);

		void onPhotosLoaded(ArrayList<MediaItem> miList);

		/** A sign-in has started; the message's what is MSG_SIGN_IN. */
		void onPicasaOath(Message message);
	}

	public interface CallBack {
		void onLoading();

		void onSuccess(MediaFolder mediaFolder);
	}

	public interface SearchCallBack {
		void onSuccess(MediaFolder mediaFolder);

		void onLoading();
	}

	private static final String TAG = "PicasaModule";

	public static final String PICASA_MY_PHOTOS = "picasa_my_photos";
	public static final String PICASA_MY_CONTACTS = "picasa_my_contacts";
	public static final int MSG_SIGN_IN = 1;

	private static final String PREF_ACCOUNT_NAME = "picasa_account_name";
	private static final String PREF_AUTH_TOKEN = "picasa_auth_token";
	private static final String DEFAULT_USER = "default";
	private static final String USER_FEED = PicasaUrl.ROOT_URL + PicasaUrl.ROOT_USER_FEED;
	private static final String ALBUM_ID = "/albumid/";

	private static final XmlNamespaceDictionary DICTIONARY = new XmlNamespaceDictionary()
			.set("", "http://www.w3.org/2005/Atom")
			.set("app", "http://www.w3.org/2007/app")
			.set("exif", "http://schemas.google.com/photos/exif/2007")
			.set("gd", "http://schemas.google.com/g/2005")
			.set("georss", "http://www.georss.org/georss")
			.set("gml", "http://www.opengis.net/gml")
			.set("gphoto", "http://schemas.google.com/photos/2007")
			.set("media", "http://search.yahoo.com/mrss/")
			.set("openSearch", "http://a9.com/-/spec/opensearch/1.1/")
			.set("xml", "http://www.w3.org/XML/1998/namespace");

	/** Raised while a CommonAsyncTask runs. */
	public int numAsyncTasks;

	private static boolean search;
	private static String searchUser;
	private static String searchParentId;
	private static String searchQuery;
	private static String searchFilter;

	private final Activity activity;
	private final AppContext appContext;
	private final SharedPreferences preferences;
	private final HttpRequestFactory requestFactory;
	private PicasaClientListener picasaClientListener;

	public PicasaModule(Activity activity, AppContext appContext, SharedPreferences preferences) {
		this.activity = activity;
		this.appContext = appContext;
		this.preferences = preferences;
		this.requestFactory = new NetHttpTransport().createRequestFactory(new HttpRequestInitializer() {
			@Override
			public void initialize(HttpRequest request) {
				HttpHeaders headers = request.getHeaders();
				headers.set("GData-Version", "2");
				String token = PicasaModule.this.preferences.getString(PREF_AUTH_TOKEN, null);
				if (!TextUtils.isEmpty(token)) {
					headers.setAuthorization("Bearer " + token);
				}
			}
		});
	}

	public Activity getActivity() {
		return activity;
	}

	public void setOnPicasaListener(PicasaClientListener listener) {
		this.picasaClientListener = listener;
	}

	/**
	 * What the next search looks for and where: user is a user name or a Picasa feed address,
	 * parentId may be an album's feed address, and a filter with no user means the signed-in
	 * user's own photos. isSearch turns search on or off for the Picasa screens.
	 */
	public static void setSearchCriteria(String user, String parentId, String query, String filter, boolean isSearch) {
		searchUser = user;
		searchParentId = parentId;
		searchQuery = query;
		searchFilter = filter;
		search = isSearch;
	}

	public static boolean getSearch() {
		return search;
	}

	public static void setSearch(boolean isSearch) {
		search = isSearch;
	}

	/* ------------------------------- sign-in ------------------------------- */

	public boolean isLogined() {
		return !TextUtils.isEmpty(preferences.getString(PREF_AUTH_TOKEN, null));
	}

	/** Signs in through GoogleAuthFragment and keeps the account's token. */
	public void login(final GoogleAuthFragment.YtResult result) {
		if (picasaClientListener != null) {
			Message message = Message.obtain();
			message.what = MSG_SIGN_IN;
			picasaClientListener.onPicasaOath(message);
		}
		GoogleAuthFragment.signIn(new GoogleAuthFragment.YtResult() {
			@Override
			public void onLoading() {
				result.onLoading();
			}

			@Override
			public void onFailiure(Reason reason) {
				result.onFailiure(reason);
			}

			@Override
			public void onSuccess(Object data) {
				GoogleToken token = (GoogleToken) data;
				preferences.edit().putString(PREF_ACCOUNT_NAME, token.accountName)
						.putString(PREF_AUTH_TOKEN, token.authToken).commit();
				result.onSuccess(data);
			}
		});
	}

	public void logOut() {
		preferences.edit().remove(PREF_ACCOUNT_NAME).remove(PREF_AUTH_TOKEN).commit();
	}

	/* ------------------------------- folders ------------------------------- */

	public ArrayList<MediaFolder> getDefaultPicasaFolders() {
		ArrayList<MediaFolder> folders = new ArrayList<MediaFolder>();
		folders.add(rootFolder(PICASA_MY_PHOTOS, R.string.my_photos));
		folders.add(rootFolder(PICASA_MY_CONTACTS, R.string.my_contacts));
		return folders;
	}

	private MediaFolder rootFolder(String id, int title) {
		MediaFolder folder = new MediaFolder(id, activity.getString(title), Source.PICASA);
		folder.setParentId("0");
		return folder;
	}

	/** Lists albums for the state in the background and hands them to onTaskComplete. */
	public void queryPicasaAlbums(PicasaStates state, String userId) {
		AsyncLoadTasks.run(this, state, userId);
	}

	public void onTaskComplete(ArrayList<MediaFolder> folders) {
		if (picasaClientListener != null) {
			picasaClientListener.onAlbumLoaded(folders);
		}
	}

	/**
	 * The albums of a user (a name, "default" for the signed-in user, or the user's feed address,
	 * which may carry paging parameters), as folders whose ids are their photo feeds.
	 */
	public ArrayList<MediaFolder> showAlbums(String user) throws IOException {
		String feed = isAddress(user) ? user : USER_FEED + Uri.encode(user);
		GenericUrl url = request(feed);
		url.set("kind", "album");
		UserFeed userFeed = requestFactory.buildGetRequest(url).setParser(new XmlObjectParser(DICTIONARY)).execute()
				.parseAs(UserFeed.class);
		ArrayList<MediaFolder> folders = new ArrayList<MediaFolder>();
		if (userFeed.albums != null) {
			String userFeedAddress = withoutQuery(feed);
			for (AlbumEntry album : userFeed.albums) {
				String id = album.getFeedLink() != null ? withoutQuery(canonical(album.getFeedLink()))
						: userFeedAddress + ALBUM_ID + album.albumId;
				MediaFolder folder = new MediaFolder(id, album.title, Source.PICASA);
				folder.setParentId(userFeedAddress);
				folder.setThumbNailUri(album.getThumbnailUrl());
				folder.setItemCount(album.numPhotos);
				folder.setDate(date(album.published != null ? album.published : album.updated));
				folders.add(folder);
			}
		}
		return folders;
	}

	/** The people the signed-in user follows, as folders whose ids are their user feeds. */
	public ArrayList<MediaFolder> getGoogleContacts() throws IOException {
		GenericUrl url = request(USER_FEED + DEFAULT_USER + "/contacts");
		url.set("kind", "user");
		url.set("alt", "json");
		PicasaFeed picasaFeed = CommonFunctions.getGsonObject().fromJson(
				requestFactory.buildGetRequest(url).execute().parseAsString(), PicasaFeed.class);
		ArrayList<MediaFolder> folders = new ArrayList<MediaFolder>();
		if (picasaFeed != null && picasaFeed.feed != null && picasaFeed.feed.entry != null) {
			for (com.calvinix.mediaplayer.model.Entry entry : picasaFeed.feed.entry) {
				PicasaAuthor author = entry.author != null && !entry.author.isEmpty() ? entry.author.get(0) : null;
				String user = author != null && author.gphoto$user != null ? author.gphoto$user.baseUser : null;
				if (TextUtils.isEmpty(user)) {
					continue;
				}
				String name = author.name != null && !TextUtils.isEmpty(author.name.userName) ? author.name.userName
						: entry.title != null ? entry.title.title : user;
				MediaFolder folder = new MediaFolder(USER_FEED + user, name, Source.PICASA);
				folder.setParentId(PICASA_MY_CONTACTS);
				folders.add(folder);
			}
		}
		return folders;
	}

	/**
	 * One page of an album's photos and videos: feed is the album's feed address (paging
	 * parameters allowed) or an album id of the signed-in user. The folder's item count is the
	 * album's total. Null when the album cannot be read.
	 */
	public MediaFolder getAlbumImages(String feed, String title) {
		if (TextUtils.isEmpty(feed)) {
			return null;
		}
		String address = isAddress(feed) ? feed : USER_FEED + DEFAULT_USER + ALBUM_ID + Uri.encode(feed);
		try {
			GenericUrl url = request(address);
			url.set("kind", "photo");
			AlbumFeed albumFeed = requestFactory.buildGetRequest(url).setParser(new XmlObjectParser(DICTIONARY))
					.execute().parseAs(AlbumFeed.class);
			String albumId = withoutQuery(address);
			MediaFolder folder = new MediaFolder(albumId, title, Source.PICASA);
			folder.setItemCount(albumFeed.numEntries);
			if (albumFeed.photos != null) {
				for (PhotoEntry photo : albumFeed.photos) {
					MediaItem item = toMediaItem(photo, albumId);
					if (item != null) {
						folder.addMedia(item);
					}
				}
			}
			return folder;
		} catch (Exception e) {
			Log.e(TAG, "cannot read album " + address, e);
			return null;
		}
	}

	private MediaItem toMediaItem(PhotoEntry photo, String albumId) {
		MediaContent content = photo.mediaGroup != null ? photo.mediaGroup.content : null;
		if (content == null || TextUtils.isEmpty(content.url)) {
			return null;
		}
		boolean video = "video".equals(content.medium) || (content.type != null && content.type.startsWith("video/"));
		MediaItem item = video ? new VideoItem(content.url, Source.PICASA) : new ImageItem(content.url, Source.PICASA);
		String title = !TextUtils.isEmpty(photo.mediaGroup.title) ? photo.mediaGroup.title : photo.title;
		item.setTitle(TextUtils.isEmpty(title) ? "Untitled" : title);
		item.setDescription(!TextUtils.isEmpty(photo.mediaGroup.description) ? photo.mediaGroup.description
				: photo.summary);
		item.setId(photo.photoId);
		item.setParentId(albumId);
		item.setThumbNailUri(photo.mediaGroup.thumbnail != null ? photo.getUrl() : content.url);
		item.setShareableUrl(content.url);
		item.setDate(date(photo.published != null ? photo.published : photo.updated));
		if (content.type != null) {
			item.setMimeType(content.type);
		}
		return item;
	}

	/**
	 * Loads the photos of feed in the background. A user's feed address lists that user's albums
	 * as sub-folders instead.
	 */
	public void loadImageInTask(PicasaStates state, final String feed, final String title, final CallBack callBack) {
		new AsyncTask<Void, Void, MediaFolder>() {
			@Override
			protected void onPreExecute() {
				callBack.onLoading();
			}

			@Override
			protected MediaFolder doInBackground(Void... params) {
				if (isAddress(feed) && !feed.contains(ALBUM_ID)) {
					try {
						MediaFolder folder = new MediaFolder(withoutQuery(feed), title, Source.PICASA);
						folder.addAllFolders(showAlbums(feed));
						return folder;
					} catch (Exception e) {
						Log.e(TAG, "cannot read albums of " + feed, e);
						return null;
					}
				}
				return getAlbumImages(feed, title);
			}

			@Override
			protected void onPostExecute(MediaFolder folder) {
				callBack.onSuccess(folder);
				if (folder != null && picasaClientListener != null) {
					picasaClientListener.onPhotosLoaded(folder.getMediaItems());
				}
			}
		}.execute();
	}

	/* -------------------------------- search -------------------------------- */

	/**
	 * Searches, in the background, for what setSearchCriteria last set: within an album when one
	 * is named, else within a user's photos, else all public photos. The folder is null when the
	 * search fails.
	 */
	public void loadSearchTask(PicasaStates state, final SearchCallBack searchCallBack) {
		new AsyncTask<Void, Void, MediaFolder>() {
			@Override
			protected void onPreExecute() {
				searchCallBack.onLoading();
			}

			@Override
			protected MediaFolder doInBackground(Void... params) {
				try {
					return search();
				} catch (Exception e) {
					Log.e(TAG, "search failed", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(MediaFolder folder) {
				searchCallBack.onSuccess(folder);
			}
		}.execute();
	}

	private MediaFolder search() throws IOException {
		String query = searchQuery == null ? "" : searchQuery;
		String user = null;
		if (!TextUtils.isEmpty(searchUser)) {
			user = userOf(searchUser);
		} else if (!TextUtils.isEmpty(searchFilter)) {
			user = DEFAULT_USER;
		}
		String albumId = albumIdOf(searchParentId);
		if (albumId == null) {
			albumId = albumIdOf(searchUser);
		}
		PicasaUrl searchUrl = PicasaUrl.getSearchFeed(user == null ? null : Uri.encode(user), albumId,
				Uri.encode(query));
		if (TextUtils.isEmpty(user)) {
			// The common search feed is built without the query.
			searchUrl.set("q", query);
			searchUrl.set("alt", "json");
		}
		GenericUrl url = request(searchUrl.build());
		PicasaFeed picasaFeed = CommonFunctions.getGsonObject().fromJson(
				requestFactory.buildGetRequest(url).execute().parseAsString(), PicasaFeed.class);

		MediaFolder folder = new MediaFolder(null, query, Source.PICASA);
		if (picasaFeed != null && picasaFeed.feed != null && picasaFeed.feed.entry != null) {
			for (com.calvinix.mediaplayer.model.Entry entry : picasaFeed.feed.entry) {
				if (entry.content == null || TextUtils.isEmpty(entry.content.src)) {
					continue;
				}
				String src = entry.content.src;
				boolean video = entry.content.type != null && entry.content.type.startsWith("video/");
				MediaItem item = video ? new VideoItem(src, Source.PICASA) : new ImageItem(src, Source.PICASA);
				item.setTitle(entry.title != null && !TextUtils.isEmpty(entry.title.title) ? entry.title.title
						: "Untitled");
				item.setId(entry.id != null ? entry.id.idUrl : null);
				item.setParentId(entry.gphoto$albumid != null ? entry.gphoto$albumid.albumId : null);
				item.setThumbNailUri(src);
				item.setShareableUrl(src);
				if (entry.content.type != null) {
					item.setMimeType(entry.content.type);
				}
				folder.addMedia(item);
			}
		}
		folder.setItemCount(folder.getItemsSize());
		return folder;
	}

	/* -------------------------------- helpers -------------------------------- */

	private static boolean isAddress(String text) {
		return text != null && (text.startsWith("http://") || text.startsWith("https://"));
	}

	/** The user a name or feed address names. */
	private static String userOf(String userOrFeed) {
		String user = CommonFunctions.filterString(canonical(userOrFeed));
		int end = user.indexOf('?');
		return end < 0 ? user : user.substring(0, end);
	}

	/** The album id in an album feed address, or null when it names no album. */
	private static String albumIdOf(String feed) {
		if (feed == null || !feed.contains(ALBUM_ID)) {
			return null;
		}
		String id = feed.substring(feed.indexOf(ALBUM_ID) + ALBUM_ID.length());
		int end = 0;
		while (end < id.length() && id.charAt(end) != '/' && id.charAt(end) != '?') {
			end++;
		}
		return end == 0 ? null : id.substring(0, end);
	}

	private static String withoutQuery(String address) {
		int query = address.indexOf('?');
		return query < 0 ? address : address.substring(0, query);
	}

	/** An address on the configured base, moved back onto the API's own host. */
	private static String canonical(String address) {
		String base = UrlUtilClass.getBaseUrl(UrlUtilClass.PREF_PICASA_BASE_URL, UrlUtilClass.DEFAULT_PICASA_BASE_URL);
		if (address != null && !base.equals(UrlUtilClass.DEFAULT_PICASA_BASE_URL) && address.startsWith(base)) {
			return UrlUtilClass.DEFAULT_PICASA_BASE_URL + address.substring(base.length());
		}
		return address;
	}

	/** The URL to request for an address on the API's own host. */
	private static GenericUrl request(String address) {
		return new GenericUrl(UrlUtilClass.rebase(address, UrlUtilClass.PREF_PICASA_BASE_URL,
				UrlUtilClass.DEFAULT_PICASA_BASE_URL));
	}

	private static String date(String rfc3339) {
		if (TextUtils.isEmpty(rfc3339)) {
			return "";
		}
		try {
			return DateUtils.getDateTakenFromProximus(rfc3339);
		} catch (Exception e) {
			return "";
		}
	}
}
