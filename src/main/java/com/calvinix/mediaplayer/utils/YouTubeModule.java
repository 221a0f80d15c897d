package com.calvinix.mediaplayer.utils;

import com.calvinix.mediaplayer.service_handler.ServiceHandler;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.YouTubeExtracter.YtFile;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.youtube.GoogleAuthFragment;
import com.calvinix.mediaplayer.utils.youtube.parser.GoogleToken;
import com.quadelix.proximus.config.Reason;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * YouTube as a source of folders and videos, through the YouTube data API
 * (UrlUtilClass.PREF_YOUTUBE_API_BASE_URL). A module lists one folder: its id is either a
 * YouTubeType name (SEARCH searches for the browse path; MYUPLOADS, WATCHLATER and LIKED are the
 * signed-in user's lists; SUBCRIPTIONS and PLAYLISTS list channels and playlists as folders), a
 * channel id ("UC...", its newest videos) or a playlist id. A null id or INITIAL gives the root,
 * whose folders need a signed-in user. Lists come a page at a time; loadMore fetches the next
 * page, and reports a null folder when there is none.
 */
public class YouTubeModule {

	public enum YouTubeType {
		INITIAL, SEARCH, MYUPLOADS, SUBCRIPTIONS, WATCHLATER, PLAYLISTS, LIKED
	}

	public interface LoaderCallback {
		void onLoading(boolean loadMore);

		void onSuccess(MediaFolder mediaFolder, boolean loadMore);

		void onFailiure(String reason);
	}

	private static final String TAG = "YouTubeModule";
	/** The app's key for the YouTube data API; replace with the app's own. */
	public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
	private static final String PREF_ACCOUNT_NAME = "youtube_account_name";
	private static final String PREF_AUTH_TOKEN = "youtube_auth_token";
	private static final String WATCH_URL = "http://youtube.com/watch?v=";
	private static final int PAGE_SIZE = 25;
	private static final int TIMEOUT_MS = 30000;

	/** Playable formats in order of preference: mp4 720p, mp4 360p, webm 360p, 3gp 240p, 3gp 144p. */
	private static final int[] PREFERRED_ITAGS = {22, 18, 43, 36, 17};

	private static YouTubeType youtubeType;

	private final AppContext appContext;
	private final Context context;
	private final String id;
	private final String browsePath;
	private final PreferenceManager preferenceManager;

	/** The request of the current list without its page token, and the token of its next page. */
	private String listUrl;
	private boolean listsFolders;
	private String nextPageToken;
	private boolean loading;

	public YouTubeModule(AppContext appContext, Context context, String id, String browsePath) {
		this.appContext = appContext;
		this.context = context;
		this.id = id;
		this.browsePath = browsePath;
		this.preferenceManager = PreferenceManager.getPrefs(context);
	}

	/** The kind of YouTube list the Browse screens show now; kept for them, not used here. */
	public static YouTubeType getYoutubeType() {
		return youtubeType;
	}

	public static void setYoutubeType(YouTubeType type) {
		youtubeType = type;
	}

	/**
	 * The playable file to use among a video's streams: the first of PREFERRED_ITAGS present, else
	 * the tallest stream that has sound. Null when there is none.
	 */
	public static YtFile getBestYoutubeFile(SparseArray<YtFile> ytFiles) {
		if (ytFiles == null) {
			return null;
		}
		for (int itag : PREFERRED_ITAGS) {
			if (ytFiles.get(itag) != null) {
				return ytFiles.get(itag);
			}
		}
		YtFile best = null;
		for (int i = 0; i < ytFiles.size(); i++) {
			YtFile file = ytFiles.valueAt(i);
			if (file.getMeta() != null && file.getMeta().hasAudio() && file.getMeta().getHeight() > 0
					&& (best == null || file.getMeta().getHeight() > best.getMeta().getHeight())) {
				best = file;
			}
		}
		return best;
	}

	public boolean isLogined() {
		return !TextUtils.isEmpty(preferenceManager.getPreference(PREF_AUTH_TOKEN));
	}

	/** Signs in through GoogleAuthFragment and keeps the account's token. */
	public void loginToYoutube(final GoogleAuthFragment.YtResult result) {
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
				preferenceManager.setPreference(PREF_ACCOUNT_NAME, token.accountName);
				preferenceManager.setPreference(PREF_AUTH_TOKEN, token.authToken);
				result.onSuccess(data);
			}
		});
	}

	public void logout() {
		preferenceManager.setPreference(PREF_ACCOUNT_NAME, "");
		preferenceManager.setPreference(PREF_AUTH_TOKEN, "");
	}

	/** The root folders: the signed-in user's uploads, subscriptions, watch later, playlists, likes. */
	public void loadYoutubeRoot(LoaderCallback loaderCallback) {
		loaderCallback.onLoading(false);
		if (!isLogined()) {
			loaderCallback.onFailiure(context.getString(R.string.youtube_not_signed_in));
			return;
		}
		MediaFolder root = new MediaFolder("0", browsePath, Source.WEB);
		root.addFolder(rootFolder(YouTubeType.MYUPLOADS, R.string.youtube_my_uploads));
		root.addFolder(rootFolder(YouTubeType.SUBCRIPTIONS, R.string.youtube_subscriptions));
		root.addFolder(rootFolder(YouTubeType.WATCHLATER, R.string.youtube_watch_later));
		root.addFolder(rootFolder(YouTubeType.PLAYLISTS, R.string.youtube_playlists));
		root.addFolder(rootFolder(YouTubeType.LIKED, R.string.youtube_liked));
		loaderCallback.onSuccess(root, false);
	}

	private MediaFolder rootFolder(YouTubeType type, int title) {
		MediaFolder folder = new MediaFolder(type.name(), context.getString(title), Source.WEB);
		folder.setParentId("0");
		return folder;
	}

	/** The first page of this module's folder. */
	public void loadYoutubeData(LoaderCallback loaderCallback) {
		YouTubeType type = typeOf(id);
		if (id == null || type == YouTubeType.INITIAL) {
			loadYoutubeRoot(loaderCallback);
			return;
		}
		new LoadTask(loaderCallback, false).execute();
	}

	/** The next page of the folder loaded last; a null folder when there is no next page. */
	public void loadMore(LoaderCallback loaderCallback) {
		if (loading) {
			return;
		}
		if (listUrl == null || TextUtils.isEmpty(nextPageToken)) {
			loaderCallback.onSuccess(null, true);
			return;
		}
		new LoadTask(loaderCallback, true).execute();
	}

	private static YouTubeType typeOf(String id) {
		if (id != null) {
			for (YouTubeType type : YouTubeType.values()) {
				if (type.name().equals(id)) {
					return type;
				}
			}
		}
		return null;
	}

	private class LoadTask extends AsyncTask<Void, Void, MediaFolder> {

		private final LoaderCallback loaderCallback;
		private final boolean loadMore;
		private String error;

		LoadTask(LoaderCallback loaderCallback, boolean loadMore) {
			this.loaderCallback = loaderCallback;
			this.loadMore = loadMore;
		}

		@Override
		protected void onPreExecute() {
			loading = true;
			loaderCallback.onLoading(loadMore);
		}

		@Override
		protected MediaFolder doInBackground(Void... params) {
			try {
				if (!loadMore) {
					listUrl = firstPageUrl();
					nextPageToken = null;
				}
				String url = listUrl;
				if (loadMore) {
					url += "&pageToken=" + Uri.encode(nextPageToken);
				}
				JSONObject page = new JSONObject(httpGet(url));
				nextPageToken = page.optString("nextPageToken", null);
				return toFolder(page);
			} catch (Exception e) {
				Log.e(TAG, "loading " + id + " failed", e);
				error = e.getMessage() != null ? e.getMessage() : e.toString();
				return null;
			}
		}

		@Override
		protected void onPostExecute(MediaFolder folder) {
			loading = false;
			if (folder == null) {
				loaderCallback.onFailiure(error);
			} else {
				loaderCallback.onSuccess(folder, loadMore);
			}
		}
	}

	/** The request for the first page of this folder (blocking: the user's lists take a lookup). */
	private String firstPageUrl() throws Exception {
		YouTubeType type = typeOf(id);
		listsFolders = type == YouTubeType.SUBCRIPTIONS || type == YouTubeType.PLAYLISTS;
		if (type == YouTubeType.SEARCH) {
			return api("search?part=snippet&type=video&q=" + Uri.encode(browsePath == null ? "" : browsePath));
		} else if (type == YouTubeType.SUBCRIPTIONS) {
			return api("subscriptions?part=snippet&mine=true");
		} else if (type == YouTubeType.PLAYLISTS) {
			return api("playlists?part=snippet,contentDetails&mine=true");
		} else if (type == YouTubeType.MYUPLOADS || type == YouTubeType.WATCHLATER || type == YouTubeType.LIKED) {
			JSONObject channels = new JSONObject(httpGet(api("channels?part=contentDetails&mine=true")));
			JSONArray items = channels.optJSONArray("items");
			if (items == null || items.length() == 0) {
				throw new IOException("the signed-in user has no channel");
			}
			JSONObject related = items.getJSONObject(0).getJSONObject("contentDetails")
					.getJSONObject("relatedPlaylists");
			String key = type == YouTubeType.MYUPLOADS ? "uploads" : type == YouTubeType.WATCHLATER ? "watchLater"
					: "likes";
			return playlistUrl(related.getString(key));
		} else if (id.startsWith("UC")) {
			return api("search?part=snippet&type=video&order=date&channelId=" + Uri.encode(id));
		}
		return playlistUrl(id);
	}

	private String playlistUrl(String playlistId) {
		return api("playlistItems?part=snippet&playlistId=" + Uri.encode(playlistId));
	}

	private String api(String request) {
		return UrlUtilClass.getBaseUrl(UrlUtilClass.PREF_YOUTUBE_API_BASE_URL, UrlUtilClass.DEFAULT_YOUTUBE_API_BASE_URL)
				+ request + "&maxResults=" + PAGE_SIZE + "&key=" + Uri.encode(YOUTUBE_API_KEY);
	}

	/** One answer page as a folder of videos, or of channels or playlists. */
	private MediaFolder toFolder(JSONObject page) {
		MediaFolder folder = new MediaFolder(id, browsePath, Source.WEB);
		JSONObject pageInfo = page.optJSONObject("pageInfo");
		if (pageInfo != null) {
			folder.setItemCount(pageInfo.optInt("totalResults"));
		}
		JSONArray items = page.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			JSONObject snippet = item == null ? null : item.optJSONObject("snippet");
			if (snippet == null) {
				continue;
			}
			if (listsFolders) {
				folder.addFolder(toSubFolder(item, snippet));
			} else {
				VideoItem video = toVideo(item, snippet);
				if (video != null) {
					folder.addMedia(video);
				}
			}
		}
		return folder;
	}

	/** A subscription opens its channel; a playlist opens itself. */
	private MediaFolder toSubFolder(JSONObject item, JSONObject snippet) {
		JSONObject resource = snippet.optJSONObject("resourceId");
		String folderId = resource != null ? resource.optString("channelId", null) : item.optString("id", null);
		MediaFolder folder = new MediaFolder(folderId, snippet.optString("title"), Source.WEB);
		folder.setParentId(id);
		folder.setThumbNailUri(thumbnail(snippet));
		folder.setDate(date(snippet.optString("publishedAt", null)));
		JSONObject details = item.optJSONObject("contentDetails");
		if (details != null) {
			folder.setItemCount(details.optInt("itemCount"));
		}
		return folder;
	}

	/** Null for entries that are not videos (search answers can hold channels). */
	private VideoItem toVideo(JSONObject item, JSONObject snippet) {
		String videoId = null;
		JSONObject resource = snippet.optJSONObject("resourceId");
		Object itemId = item.opt("id");
		if (resource != null) {
			videoId = resource.optString("videoId", null);
		} else if (itemId instanceof JSONObject) {
			videoId = ((JSONObject) itemId).optString("videoId", null);
		} else if (itemId instanceof String) {
			videoId = (String) itemId;
		}
		if (TextUtils.isEmpty(videoId)) {
			return null;
		}
		String url = WATCH_URL + videoId;
		VideoItem video = new VideoItem(url, Source.WEB);
		video.setId(videoId);
		video.setTitle(snippet.optString("title"));
		video.setDescription(snippet.optString("description"));
		video.setThumbNailUri(thumbnail(snippet));
		video.setDate(date(snippet.optString("publishedAt", null)));
		video.setShareableUrl(url);
		video.setIsYouTube(true);
		video.setParentId(id);
		return video;
	}

	private static String thumbnail(JSONObject snippet) {
		JSONObject thumbnails = snippet.optJSONObject("thumbnails");
		if (thumbnails != null) {
			for (String size : new String[] {"high", "medium", "default"}) {
				JSONObject thumbnail = thumbnails.optJSONObject(size);
				if (thumbnail != null) {
					return thumbnail.optString("url", null);
				}
			}
		}
		return null;
	}

	private static String date(String published) {
		if (TextUtils.isEmpty(published)) {
			return "";
		}
		try {
			return DateUtils.getDateTakenFromProximus(published);
		} catch (Exception e) {
			return "";
		}
	}

	/** The body of a GET, sent as the signed-in user when there is one. */
	private String httpGet(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			String token = preferenceManager.getPreference(PREF_AUTH_TOKEN);
			if (!TextUtils.isEmpty(token)) {
				connection.setRequestProperty("Authorization", "Bearer " + token);
			}
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("YouTube answered " + status);
			}
			return ServiceHandler.readBody(connection.getInputStream(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
