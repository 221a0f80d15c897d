/*
 * Answers Graph API requests from facebook.json for the user whose access token signInTestUser
 * issued, and keeps posted feed entries in static maps that register clears.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * STAND-IN for Facebook's Graph API, at /facebook/ on the stand-in server, answering from
 * stubs/data/facebook for the user whose access_token a test's own call to
 * {@link #signInTestUser} handed out ("me" is that user). GET &lt;user&gt;/albums,
 * &lt;album&gt;/photos (cursor paging: limit, after; page_size of the data when no limit),
 * &lt;photo&gt;, &lt;user&gt;/videos, &lt;user&gt;/friendlists and &lt;user&gt;/feed; POST
 * &lt;user&gt;/feed (a link) and &lt;user&gt;/photos (an upload) add a post to the user's feed with
 * its privacy. Media files are at media/.
 */
public class FacebookHandler extends OnlineHandler {

	private static final Map<String, String> tokens = new HashMap<>();
	private static final Map<String, List<JsonObject>> feeds = new HashMap<>();

	private final int pageSize;
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, JsonObject> albums = new LinkedHashMap<>();
	private final Map<String, JsonObject> photos = new LinkedHashMap<>();
	private final List<JsonObject> videos = new ArrayList<>();

	public static void register(HttpServer server, File dataDir) throws IOException {
		synchronized (FacebookHandler.class) {
			tokens.clear();
			feeds.clear();
		}
		server.createContext("/facebook/", new FacebookHandler(new File(dataDir, "facebook")));
	}

	/** A test's own call: the user (an id of the data) signs in; gives the user's access token. */
	public static synchronized String signInTestUser(String userId) {
		// The token is random and never expires, unlike Facebook's user tokens, which come from
		// its OAuth flow and do expire.
		String token = "EAA" + newKey();
		tokens.put(token, userId);
		return token;
	}

	/** For tests: the posts on the user's feed, newest first. */
	public static synchronized List<JsonObject> feed(String userId) {
		return new ArrayList<>(feeds.getOrDefault(userId, new ArrayList<>()));
	}

	private FacebookHandler(File dir) throws IOException {
		super(dir, "/facebook/");
		JsonObject data = readJson("facebook.json");
		pageSize = data.get("page_size").getAsInt();
		for (JsonElement user : data.getAsJsonArray("users"))
			users.put(str(user.getAsJsonObject(), "id"), user.getAsJsonObject());
		for (JsonElement album : data.getAsJsonArray("albums"))
			albums.put(str(album.getAsJsonObject(), "id"), album.getAsJsonObject());
		for (JsonElement photo : data.getAsJsonArray("photos"))
			photos.put(str(photo.getAsJsonObject(), "id"), photo.getAsJsonObject());
		for (JsonElement video : data.getAsJsonArray("videos"))
			videos.add(video.getAsJsonObject());
	}

	@Override
	void answer(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		String user;
		synchronized (FacebookHandler.class) {
			user = tokens.get(params.get("access_token"));
		}
		if (user == null) {
			error(exchange, 190, "Invalid OAuth access token.");
			return;
		}
		String[] parts = path.replaceFirst("^me(?=/|$)", user).split("/");
		boolean post = "POST".equals(exchange.getRequestMethod());
		String id = parts[0];
		String edge = parts.length > 1 ? parts[1] : "";
		List<JsonObject> items = new ArrayList<>();
		if (post && id.equals(user) && (edge.equals("feed") || edge.equals("photos"))) {
			JsonObject posted = new JsonObject();
			posted.addProperty("id", user + "_" + newKey().substring(0, 10));
			posted.addProperty("type", edge.equals("photos") ? "photo" : String.valueOf(params.getOrDefault("type", "status")));
			for (String field : new String[] { "message", "name", "link", "picture", "description" })
				if (params.containsKey(field))
					posted.addProperty(field, params.get(field));
			if (params.get("privacy") != null)
				posted.add("privacy", JsonParser.parseString(params.get("privacy")));
			posted.addProperty("created_time", now());
			synchronized (FacebookHandler.class) {
				feeds.computeIfAbsent(user, u -> new ArrayList<>()).add(0, posted);
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("id", str(posted, "id"));
			sendJson(exchange, 200, answer);
			return;
		}
		if (post) {
			error(exchange, 200, "Permissions error");
			return;
		}
		if (id.equals(user) && edge.equals("albums")) {
			for (JsonObject album : albums.values())
				if (str(album, "owner").equals(user))
					items.add(album(album));
		} else if (albums.containsKey(id) && edge.equals("photos")) {
			for (String photo : strings(albums.get(id), "photos")) {
				JsonObject entry = new JsonObject();
				entry.addProperty("id", photo);
				entry.addProperty("name", str(photos.get(photo), "name"));
				entry.addProperty("created_time", str(photos.get(photo), "created_time"));
				items.add(entry);
			}
		} else if (id.equals(user) && edge.equals("videos")) {
			for (JsonObject video : videos)
				if (str(video, "owner").equals(user)) {
					JsonObject entry = video.deepCopy();
					entry.remove("owner");
					entry.addProperty("source", mediaUrl(exchange, str(video, "file")));
					entry.addProperty("picture", mediaUrl(exchange, str(video, "picture")));
					entry.remove("file");
					items.add(entry);
				}
		} else if (id.equals(user) && edge.equals("friendlists")) {
			for (JsonElement list : users.get(user).getAsJsonArray("friendlists"))
				items.add(list.getAsJsonObject());
		} else if (id.equals(user) && edge.equals("feed")) {
			items.addAll(feed(user));
		} else if (photos.containsKey(id) && edge.isEmpty()) {
			JsonObject photo = photos.get(id);
			String url = mediaUrl(exchange, str(photo, "file"));
			JsonObject image = new JsonObject();
			image.addProperty("source", url);
			// Every photo reports one fixed 4 by 4 image with the file's URL as its source, unlike
			// Facebook, which lists each stored size with its real dimensions.
			image.addProperty("height", 4);
			image.addProperty("width", 4);
			JsonArray images = new JsonArray();
			images.add(image);
			JsonObject answer = new JsonObject();
			answer.addProperty("id", id);
			answer.addProperty("name", str(photo, "name"));
			answer.addProperty("picture", url);
			answer.add("images", images);
			answer.addProperty("created_time", str(photo, "created_time"));
			answer.addProperty("updated_time", str(photo, "created_time"));
			sendJson(exchange, 200, answer);
			return;
		} else {
			error(exchange, 803, "Some of the aliases you requested do not exist: " + path);
			return;
		}
		sendJson(exchange, 200, page(exchange, path, items, params));
	}

	/** The page after the "after" cursor, of "limit" entries, with its cursors and next link. */
	private JsonObject page(HttpExchange exchange, String path, List<JsonObject> items, Map<String, String> params) {
		int limit = Math.max(1, number(params.get("limit"), pageSize));
		String after = params.get("after");
		// A cursor here is "c" followed by an entry index, so "c5" resumes at the sixth item;
		// Facebook's own cursors are opaque strings that a client cannot compute.
		int start = after != null && after.startsWith("c") ? number(after.substring(1), 0) : 0;
		JsonArray data = new JsonArray();
		List<JsonObject> shown = page(items, start, limit);
		shown.forEach(data::add);
		JsonObject answer = new JsonObject();
		answer.add("data", data);
		if (!shown.isEmpty()) {
			JsonObject cursors = new JsonObject();
			cursors.addProperty("before", "c" + start);
			cursors.addProperty("after", "c" + (start + shown.size()));
			JsonObject paging = new JsonObject();
			paging.add("cursors", cursors);
			if (start + shown.size() < items.size())
				paging.addProperty("next", base(exchange) + path + "?access_token=" + params.get("access_token")
						+ "&limit=" + limit + "&after=c" + (start + shown.size()));
			answer.add("paging", paging);
		}
		return answer;
	}

	private JsonObject album(JsonObject album) {
		List<String> ids = strings(album, "photos");
		JsonObject json = new JsonObject();
		json.addProperty("id", str(album, "id"));
		json.addProperty("name", str(album, "name"));
		json.addProperty("count", ids.size());
		if (!ids.isEmpty()) {
			JsonObject cover = new JsonObject();
			cover.addProperty("id", ids.get(0));
			cover.addProperty("created_time", str(photos.get(ids.get(0)), "created_time"));
			json.add("cover_photo", cover);
		}
		return json;
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static void error(HttpExchange exchange, int code, String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("type", "OAuthException");
		error.addProperty("code", code);
		JsonObject answer = new JsonObject();
		answer.add("error", error);
		sendJson(exchange, 400, answer);
	}
}
