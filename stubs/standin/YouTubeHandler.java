/*
 * Serves a YouTube Data API v3 look-alike and a get_video_info page from youtube.json, loading
 * channels, videos and playlists into maps by id once at construction; answer() serves
 * get_video_info without a key, checks the key for v3/ paths, finds the signed-in user's channel,
 * builds the items for the path and pages them through list().
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for YouTube, at /youtube/ on the stand-in server, answering from stubs/data/youtube.
 * v3/ is the data API: search (videos whose title or description hold every word of q, of one
 * channelId if given, newest first with order=date), and for the signed-in Google user
 * ({@link OnlineHandler#signInGoogleUser}, mine=true) channels, subscriptions and playlists;
 * playlistItems lists a playlist (the user's uploads, watch later and likes are playlists too,
 * the last two only for their owner). Lists come in pages of maxResults, nextPageToken leading
 * to the next. get_video_info gives a video's title and its streams by format (itag).
 */
public class YouTubeHandler extends OnlineHandler {

	private final JsonObject data;
	private final Map<String, JsonObject> channels = new LinkedHashMap<>();
	private final Map<String, JsonObject> videos = new LinkedHashMap<>();
	private final Map<String, JsonObject> playlists = new LinkedHashMap<>();

	public static void register(HttpServer server, File dataDir) throws IOException {
		server.createContext("/youtube/", new YouTubeHandler(new File(dataDir, "youtube")));
	}

	private YouTubeHandler(File dir) throws IOException {
		super(dir, "/youtube/");
		data = readJson("youtube.json");
		for (JsonElement channel : data.getAsJsonArray("channels"))
			channels.put(str(channel.getAsJsonObject(), "id"), channel.getAsJsonObject());
		for (JsonElement video : data.getAsJsonArray("videos"))
			videos.put(str(video.getAsJsonObject(), "id"), video.getAsJsonObject());
		for (JsonElement playlist : data.getAsJsonArray("playlists"))
			playlists.put(str(playlist.getAsJsonObject(), "id"), playlist.getAsJsonObject());
	}

	@Override
	void answer(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		if (path.equals("get_video_info")) {
			videoInfo(exchange, videos.get(params.get("video_id")));
			return;
		}
		// Any key value is accepted and the part parameter is ignored, unlike YouTube, which
		// checks the key and requires part.
		if (!path.startsWith("v3/") || !params.containsKey("key")) {
			error(exchange, 403, "keyInvalid");
			return;
		}
		JsonObject mine = null;
		String user = googleUser(exchange);
		for (JsonObject channel : channels.values())
			if (str(channel, "user").equals(user))
				mine = channel;
		if ("true".equals(params.get("mine")) && mine == null) {
			error(exchange, 401, "authError");
			return;
		}
		List<JsonObject> items = new ArrayList<>();
		switch (path.substring(3)) {
		case "search":
			// Only videos are searched, where YouTube by default returns channels and playlists as
			// well.
			for (JsonObject video : videos.values())
				if (matches(params.get("q"), str(video, "title"), str(video, "description"))
						&& (!params.containsKey("channelId") || str(video, "channel").equals(params.get("channelId")))) {
					JsonObject id = new JsonObject();
					id.addProperty("kind", "youtube#video");
					id.addProperty("videoId", str(video, "id"));
					items.add(item(id, snippet(exchange, video)));
				}
			// order=date just reverses the order of youtube.json, so results are newest first only
			// when the file lists videos oldest first; YouTube sorts by publish date.
			if ("date".equals(params.get("order")))
				Collections.reverse(items);
			break;
		// The signed-in user's channel is returned whatever id or other filter is asked for.
		case "channels":
			JsonObject related = new JsonObject();
			related.addProperty("uploads", "UU" + str(mine, "id").substring(2));
			related.addProperty("watchLater", str(mine, "watchLater"));
			related.addProperty("likes", str(mine, "likes"));
			JsonObject details = new JsonObject();
			details.add("relatedPlaylists", related);
			JsonObject channel = item(str(mine, "id"), snippet(str(mine, "title"), "", null));
			channel.add("contentDetails", details);
			items.add(channel);
			break;
		case "subscriptions":
			for (String id : strings(data.getAsJsonObject("subscriptions"), user)) {
				JsonObject snippet = snippet(str(channels.get(id), "title"), "", null);
				JsonObject resource = new JsonObject();
				resource.addProperty("kind", "youtube#channel");
				resource.addProperty("channelId", id);
				snippet.add("resourceId", resource);
				items.add(item(user + "." + id, snippet));
			}
			break;
		case "playlists":
			for (JsonObject playlist : playlists.values())
				if (str(playlist, "channel").equals(str(mine, "id")) && str(playlist, "id").startsWith("PL")) {
					JsonObject count = new JsonObject();
					count.addProperty("itemCount", strings(playlist, "videos").size());
					JsonObject item = item(str(playlist, "id"), snippet(str(playlist, "title"), "", null));
					item.add("contentDetails", count);
					items.add(item);
				}
			break;
		case "playlistItems":
			List<String> ids = playlist(params.get("playlistId"), mine);
			if (ids == null) {
				error(exchange, 404, "playlistNotFound");
				return;
			}
			for (String id : ids) {
				JsonObject snippet = snippet(exchange, videos.get(id));
				JsonObject resource = new JsonObject();
				resource.addProperty("kind", "youtube#video");
				resource.addProperty("videoId", id);
				snippet.add("resourceId", resource);
				items.add(item(params.get("playlistId") + "." + id, snippet));
			}
			break;
		default:
			error(exchange, 404, "notFound");
			return;
		}
		sendJson(exchange, 200, list(items, params));
	}

	/** The videos of the playlist, or null when there is none or it is another user's private one. */
	private List<String> playlist(String id, JsonObject mine) {
		if (id != null && id.startsWith("UU") && channels.containsKey("UC" + id.substring(2))) {
			List<String> uploads = new ArrayList<>();
			for (JsonObject video : videos.values())
				if (str(video, "channel").equals("UC" + id.substring(2)))
					uploads.add(str(video, "id"));
			Collections.reverse(uploads);
			return uploads;
		}
		JsonObject playlist = playlists.get(id);
		if (playlist == null || !id.startsWith("PL") && (mine == null || !str(playlist, "channel").equals(str(mine, "id"))))
			return null;
		return strings(playlist, "videos");
	}

	/** One page of the items: maxResults (5 unless given, at most 50) from the pageToken's place. */
	private static JsonObject list(List<JsonObject> items, Map<String, String> params) {
		int max = Math.min(50, Math.max(1, number(params.get("maxResults"), 5)));
		String token = params.get("pageToken");
		// Page tokens are "P" followed by a start index, where YouTube's are opaque.
		int start = token != null && token.startsWith("P") ? number(token.substring(1), 0) : 0;
		JsonArray shown = new JsonArray();
		for (JsonObject item : page(items, start, max))
			shown.add(item);
		JsonObject pageInfo = new JsonObject();
		pageInfo.addProperty("totalResults", items.size());
		pageInfo.addProperty("resultsPerPage", max);
		JsonObject answer = new JsonObject();
		if (start + max < items.size())
			answer.addProperty("nextPageToken", "P" + (start + max));
		if (start > 0)
			answer.addProperty("prevPageToken", "P" + Math.max(0, start - max));
		answer.add("pageInfo", pageInfo);
		answer.add("items", shown);
		return answer;
	}

	private static JsonObject item(Object id, JsonObject snippet) {
		JsonObject item = new JsonObject();
		if (id instanceof JsonElement)
			item.add("id", (JsonElement) id);
		else
			item.addProperty("id", String.valueOf(id));
		item.add("snippet", snippet);
		return item;
	}

	private JsonObject snippet(HttpExchange exchange, JsonObject video) {
		JsonObject snippet = snippet(str(video, "title"), str(video, "description"), mediaUrl(exchange, "thumb.png"));
		snippet.addProperty("publishedAt", str(video, "published"));
		snippet.addProperty("channelId", str(video, "channel"));
		snippet.addProperty("channelTitle", str(channels.get(str(video, "channel")), "title"));
		return snippet;
	}

	private static JsonObject snippet(String title, String description, String thumbnail) {
		JsonObject snippet = new JsonObject();
		snippet.addProperty("title", title);
		snippet.addProperty("description", description);
		if (thumbnail != null) {
			JsonObject url = new JsonObject();
			url.addProperty("url", thumbnail);
			JsonObject thumbnails = new JsonObject();
			thumbnails.add("default", url);
			snippet.add("thumbnails", thumbnails);
		}
		return snippet;
	}

	/** The info page: form-encoded fields, the streams as a comma-separated list of forms. */
	private void videoInfo(HttpExchange exchange, JsonObject video) throws IOException {
		if (video == null) {
			send(exchange, 200, "application/x-www-form-urlencoded", "status=fail&errorcode=100&reason="
					+ URLEncoder.encode("This video is unavailable.", "UTF-8"));
			return;
		}
		List<String> streams = new ArrayList<>();
		for (JsonElement format : video.getAsJsonArray("formats")) {
			String itag = str(format.getAsJsonObject(), "itag");
			streams.add("itag=" + itag + "&type=" + URLEncoder.encode(str(format.getAsJsonObject(), "type"), "UTF-8")
					+ "&url=" + URLEncoder.encode(base(exchange) + "videoplayback?id=" + str(video, "id") + "&itag=" + itag,
							"UTF-8"));
		}
		send(exchange, 200, "application/x-www-form-urlencoded", "status=ok&title="
				+ URLEncoder.encode(str(video, "title"), "UTF-8") + "&url_encoded_fmt_stream_map="
				+ URLEncoder.encode(String.join(",", streams), "UTF-8"));
	}

	private static void error(HttpExchange exchange, int status, String reason) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("code", status);
		error.addProperty("message", reason);
		JsonObject answer = new JsonObject();
		answer.add("error", error);
		sendJson(exchange, status, answer);
	}
}
