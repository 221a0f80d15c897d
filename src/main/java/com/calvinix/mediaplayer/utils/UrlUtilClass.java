package com.calvinix.mediaplayer.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.flickr.FlickrBase;
import com.calvinix.mediaplayer.flickr.FlickrHelper;
import com.calvinix.mediaplayer.model.FlickrPhoto;
import com.calvinix.mediaplayer.model.FlickrPhotoset;
import com.calvinix.mediaplayer.model.FlickrPhotos;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Photoset;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.googlecode.flickrjandroid.contacts.Contact;
import com.googlecode.flickrjandroid.photos.Photo;
import com.googlecode.flickrjandroid.photos.PhotoList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds the addresses of the web services the app reads, and turns Flickr answers into folders
 * and items. Each service keeps its own default address; a setting of the same name in the app's
 * preferences (PreferenceManager) replaces that base, for instance to reach a test server.
 */
public class UrlUtilClass {

	private static final String TAG = "UrlUtilClass";

	/** The app's own back end: video categories, highlights, video lists and search. */
	public static final String PREF_WEB_SERVICE_BASE_URL = "web_service_base_url";
	public static final String DEFAULT_WEB_SERVICE_BASE_URL = "http://mediaplayer.example:8042/MediaPlayerServices/services/mediacontent/";

	/** The help pages. */
	public static final String PREF_HELP_BASE_URL = "help_base_url";
	public static final String DEFAULT_HELP_BASE_URL = "http://mediaplayer.example:8042/MediaPlayerServices/help/";

	/** Flickr's REST entry point. */
	public static final String PREF_FLICKR_REST_URL = "flickr_rest_url";
	public static final String DEFAULT_FLICKR_REST_URL = "https://api.flickr.com/services/rest/";

	/** The YouTube data API. */
	public static final String PREF_YOUTUBE_API_BASE_URL = "youtube_api_base_url";
	public static final String DEFAULT_YOUTUBE_API_BASE_URL = "https://www.googleapis.com/youtube/v3/";

	/** The YouTube site, where a video's stream list is read. */
	public static final String PREF_YOUTUBE_BASE_URL = "youtube_base_url";
	public static final String DEFAULT_YOUTUBE_BASE_URL = "https://www.youtube.com/";

	/** The Picasa Web Albums data API. */
	public static final String PREF_PICASA_BASE_URL = "picasa_base_url";
	public static final String DEFAULT_PICASA_BASE_URL = "https://picasaweb.google.com/data/";

	private static final String FLICKR_PHOTO_EXTRAS = "url_o,url_t,media,original_format,date_taken";
	private static final int FLICKR_PER_PAGE = 100;

	/**
	 * The base address stored under prefKey, or defaultUrl when none is stored or no app context
	 * is up yet.
	 */
	public static String getBaseUrl(String prefKey, String defaultUrl) {
		Context context = MediaPlayerApplication.getAppContext();
		if (context != null) {
			String stored = PreferenceManager.getPrefs(context).getPreference(prefKey);
			if (!TextUtils.isEmpty(stored)) {
				return stored.endsWith("/") || !defaultUrl.endsWith("/") ? stored : stored + "/";
			}
		}
		return defaultUrl;
	}

	/**
	 * Moves an address built on defaultBase onto the base stored under prefKey. Other addresses
	 * are returned unchanged.
	 */
	public static String rebase(String url, String prefKey, String defaultBase) {
		if (url != null && url.startsWith(defaultBase)) {
			return getBaseUrl(prefKey, defaultBase) + url.substring(defaultBase.length());
		}
		return url;
	}

	private static String webService(String path) {
		return getBaseUrl(PREF_WEB_SERVICE_BASE_URL, DEFAULT_WEB_SERVICE_BASE_URL) + path;
	}

	/* ----------------------------- The app's back end ----------------------------- */

	/** The video categories. locale is the query tail the caller builds ("&lang=..&preslang=.."). */
	public static String getUrlForMenuItems(String locale) {
		return webService("videocategories?" + nonNull(locale));
	}

	/** The first page of the highlights category, in the search result format. */
	public static String getUrlVideoHighLights() {
		return webService("videohighlights");
	}

	/**
	 * Items from..to of a video category. locale is the query tail the caller builds.
	 */
	public static String getUrlVideoContextGrid(String categoryId, int from, int to, String locale) {
		return webService("videos?category=" + Uri.encode(nonNull(categoryId)) + "&from=" + from + "&to=" + to
				+ nonNull(locale));
	}

	/**
	 * A page of video search results from one source (as the search screen names it). A null or
	 * empty page token asks for the first page.
	 */
	public static String getUrlForSearch(String source, String query, String pageToken) {
		String url = webService("videosearch?q=" + Uri.encode(nonNull(query)));
		if (!TextUtils.isEmpty(source)) {
			url += "&source=" + Uri.encode(source);
		}
		return withPageToken(url, pageToken);
	}

	/** A page of video search results over all sources. */
	public static String getUrlForSearch(String query, String pageToken) {
		return getUrlForSearch(null, query, pageToken);
	}

	/** The help page in the app's language. */
	public static String getProximusHelpUrl() {
		String language = PreferenceManager.PREF_LANGUAGE_DEFAULT_VALUE;
		Context context = MediaPlayerApplication.getAppContext();
		if (context != null) {
			language = PreferenceManager.getPrefs(context).getLanguage();
		}
		return getBaseUrl(PREF_HELP_BASE_URL, DEFAULT_HELP_BASE_URL) + "?lang=" + Uri.encode(nonNull(language).toLowerCase());
	}

	private static String withPageToken(String url, String pageToken) {
		return TextUtils.isEmpty(pageToken) ? url : url + "&pageToken=" + Uri.encode(pageToken);
	}

	private static String nonNull(String text) {
		return text == null ? "" : text;
	}

	/* ----------------------------------- Facebook ----------------------------------- */

	/**
	 * Facebook videos are fetched by FacebookBase.requestVideos and never kept apart from the
	 * folder it hands over, so there are none to give here.
	 */
	public static ArrayList<MediaItem> getFacebookVideoAlbum() {
		return new ArrayList<MediaItem>();
	}

	/* ------------------------------------ Flickr ------------------------------------ */

	/**
	 * The Flickr root folders, named by the flickr_album_content strings: the first is the
	 * user's own photos, the second their contacts.
	 */
	public static ArrayList<MediaFolder> getFlickrAlbum(String[] names) {
		String[] ids = {FlickrBase.FLICKR_MYPHOTOS_ID, FlickrBase.FLICKR_MYCONTACTS_ID};
		ArrayList<MediaFolder> folders = new ArrayList<MediaFolder>();
		if (names != null) {
			for (int i = 0; i < names.length && i < ids.length; i++) {
				MediaFolder folder = new MediaFolder(ids[i], names[i], Source.FLICKR);
				folder.setParentId("0");
				folders.add(folder);
			}
		}
		return folders;
	}

	/** One folder per contact; opening it lists that contact's sets and photo stream. */
	public static ArrayList<MediaFolder> getFlickrAlbum(Collection<Contact> contacts) {
		ArrayList<MediaFolder> folders = new ArrayList<MediaFolder>();
		if (contacts != null) {
			for (Contact contact : contacts) {
				String name = !TextUtils.isEmpty(contact.getRealName()) ? contact.getRealName() : contact.getUsername();
				MediaFolder folder = new MediaFolder(contact.getId(), name, Source.FLICKR);
				folder.setParentId(FlickrBase.FLICKR_MYCONTACTS_ID);
				folder.setIsFlickrContact(true);
				folder.setThumbNailUri(contact.getBuddyIconUrl());
				folders.add(folder);
			}
		}
		return folders;
	}

	/**
	 * The photos and videos of a Flickr answer, as LoadPhotoTask builds them: images at their
	 * original size (medium when that cannot be had), videos at their page address. The folder's
	 * item count is the answer's total, for paging.
	 */
	public static MediaFolder getFlickrAlbum(PhotoList photos) {
		MediaFolder folder = new MediaFolder(Source.FLICKR);
		if (photos == null) {
			return folder;
		}
		for (Photo photo : photos) {
			String source;
			try {
				source = photo.getOriginalUrl();
			} catch (Exception e) {
				source = photo.getMediumUrl();
			}
			MediaItem media;
			if ("video".equals(photo.getMedia())) {
				media = new VideoItem(source, Source.FLICKR);
				media.setMimeType("video");
				media.setURI(photo.getUrl());
			} else {
				media = new ImageItem(source, Source.FLICKR);
				media.setMimeType(photo.getOriginalFormat());
				media.setURI(source);
			}
			media.setTitle(TextUtils.isEmpty(photo.getTitle()) ? "Untitled" : photo.getTitle());
			if (photo.getDateTaken() != null) {
				media.setDate(DateUtils.getStringFromDate(photo.getDateTaken()));
			}
			media.setId(photo.getId());
			media.setThumbNailUri(photo.getThumbnailUrl());
			folder.addMedia(media);
		}
		folder.setItemCount(photos.getTotal());
		return folder;
	}

	/** One folder per photo set of a Flickr REST answer, with its cover, date and item count. */
	public static ArrayList<MediaFolder> getFlickrAlbumImageUrl(ArrayList<Photoset> photosets) {
		ArrayList<MediaFolder> folders = new ArrayList<MediaFolder>();
		if (photosets == null) {
			return folders;
		}
		for (Photoset set : photosets) {
			String title = set.title != null ? set.title._content : "";
			MediaFolder folder = new MediaFolder(set.id, title, Source.FLICKR);
			folder.setThumbNailUri(flickrImageUrl(set.farm, set.server, set.primary, set.secret, "_t"));
			folder.setDate(DateUtils.getDateTaken(parseLong(set.date_create) * 1000));
			folder.setItemCount((int) (parseLong(set.photos) + parseLong(set.videos)));
			folders.add(folder);
		}
		return folders;
	}

	/** The user's photo stream, first page, FLICKR_PER_PAGE photos a page. */
	public static String getUrlForFlickerPhotoStream(String userId, int page) {
		return getUrlForFlickerPhotoStream(userId, FLICKR_PER_PAGE, page);
	}

	/** One page of the user's photo stream through Flickr's REST interface, as JSON. */
	public static String getUrlForFlickerPhotoStream(String userId, int perPage, int page) {
		return getBaseUrl(PREF_FLICKR_REST_URL, DEFAULT_FLICKR_REST_URL)
				+ "?method=flickr.people.getPhotos&api_key=" + Uri.encode(FlickrHelper.FLICKR_API_KEY)
				+ "&user_id=" + Uri.encode(nonNull(userId)) + "&extras=" + Uri.encode(FLICKR_PHOTO_EXTRAS)
				+ "&per_page=" + perPage + "&page=" + page + "&format=json&nojsoncallback=1";
	}

	/**
	 * The photo stream as one folder, as LoadUserTask shows it: its total and the first photo as
	 * cover, holding the photos of this answer.
	 */
	public static MediaFolder createPhotoStreamAlbum(FlickrPhotos photos) {
		if (photos == null) {
			return null;
		}
		MediaFolder folder = new MediaFolder(FlickrBase.FLICKR_PHOTOSTREAM_ID, FlickrBase.FLICKR_PHOTOSTREAM_NAME,
				Source.FLICKR);
		folder.setDate("");
		folder.setItemCount((int) parseLong(photos.total));
		if (photos.photo != null) {
			for (FlickrPhoto photo : photos.photo) {
				folder.addMedia(toMediaItem(photo));
			}
			if (!photos.photo.isEmpty()) {
				folder.setThumbNailUri(folder.getMediaItem(0).getURI());
			}
		}
		return folder;
	}

	/** The photos of a Flickr REST photo list answer, with its total as the folder's item count. */
	public static MediaFolder getFlickrImageUrl(FlickrPhotos photos) {
		MediaFolder folder = new MediaFolder(Source.FLICKR);
		if (photos != null) {
			folder.setItemCount((int) parseLong(photos.total));
			if (photos.photo != null) {
				for (FlickrPhoto photo : photos.photo) {
					folder.addMedia(toMediaItem(photo));
				}
			}
		}
		return folder;
	}

	/** The photos of a Flickr REST photo set answer, as a folder named after the set. */
	public static MediaFolder getFlickrImageUrl(FlickrPhotoset photoset) {
		if (photoset == null) {
			return null;
		}
		MediaFolder folder = new MediaFolder(photoset.id, photoset.albumTitle, Source.FLICKR);
		folder.setItemCount((int) parseLong(photoset.total));
		if (photoset.photo != null) {
			for (FlickrPhoto photo : photoset.photo) {
				folder.addMedia(toMediaItem(photo));
			}
		}
		return folder;
	}

	/**
	 * A photo or video of a Flickr REST answer: the original file when the answer has its address
	 * (url_o), else the plain size.
	 */
	private static MediaItem toMediaItem(FlickrPhoto photo) {
		String url = !TextUtils.isEmpty(photo.url_o) ? photo.url_o
				: flickrImageUrl(photo.farm, photo.server, photo.id, photo.secret, "");
		String thumb = !TextUtils.isEmpty(photo.url_t) ? photo.url_t
				: flickrImageUrl(photo.farm, photo.server, photo.id, photo.secret, "_t");
		MediaItem media = "video".equals(photo.media) ? new VideoItem(url, Source.FLICKR)
				: new ImageItem(url, Source.FLICKR);
		media.setTitle(TextUtils.isEmpty(photo.title) ? "Untitled" : photo.title);
		media.setId(photo.id);
		media.setThumbNailUri(thumb);
		if (photo.datetaken != null) {
			media.setDate(DateUtils.getDateTaken(photo.datetaken, "yyyy-MM-dd HH:mm:ss"));
		}
		if (photo.originalformat != null) {
			media.setMimeType(photo.originalformat);
		}
		return media;
	}

	/** Flickr's address of a photo file; size is "" for the plain size or a suffix such as "_t". */
	private static String flickrImageUrl(String farm, String server, String id, String secret, String size) {
		return "http://farm" + farm + ".static.flickr.com/" + server + "/" + id + "_" + secret + size + ".jpg";
	}

	private static long parseLong(String number) {
		try {
			return number == null ? 0 : Long.parseLong(number.trim());
		} catch (NumberFormatException e) {
			Log.w(TAG, "not a number: " + number);
			return 0;
		}
	}
}
