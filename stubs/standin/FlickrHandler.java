/*
 * Imitates Flickr's OAuth 1.0a handshake and a few REST methods from flickr.json, keeping request
 * and access tokens in static maps that register clears; a test must call signInTestUser before
 * authorize hands back a verifier.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for Flickr, at /flickr/ on the stand-in server, answering from stubs/data/flickr.
 * <ul>
 * <li>Its OAuth 1.0a sign-in, a plain stand-in: services/oauth/request_token (for an app key of
 * the data), services/oauth/authorize (the user's sign-in page: it sends the browser on to the
 * app's callback with a verifier only after a test's own call to {@link #signInTestUser}) and
 * services/oauth/access_token.</li>
 * <li>Its REST API (services/rest, JSON): flickr.test.login, flickr.people.getPhotos,
 * flickr.photosets.getList, flickr.photosets.getPhotos, flickr.contacts.getList (for a signed-in
 * caller) and flickr.photos.search (text over titles and tags, by user or the user's contacts),
 * in pages of per_page.</li>
 * <li>The photo files, at media/.</li>
 * </ul>
 */
public class FlickrHandler extends OnlineHandler {

	private static String signedInUser;
	/** Request tokens: token to {secret, callback, verifier, user}. */
	private static final Map<String, String[]> requestTokens = new HashMap<>();
	/** Access tokens: token to user id. */
	private static final Map<String, String> accessTokens = new HashMap<>();

	private final JsonObject data;
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, JsonObject> photos = new LinkedHashMap<>();

	public static void register(HttpServer server, File dataDir) throws IOException {
		synchronized (FlickrHandler.class) {
			signedInUser = null;
			requestTokens.clear();
			accessTokens.clear();
		}
		server.createContext("/flickr/", new FlickrHandler(new File(dataDir, "flickr")));
	}

	/** A test's own call: the user (a user name of the data) signs in at the authorize page from now on. */
	public static synchronized void signInTestUser(String username) {
		signedInUser = username;
	}

	private FlickrHandler(File dir) throws IOException {
		super(dir, "/flickr/");
		data = readJson("flickr.json");
		for (JsonElement user : data.getAsJsonArray("users"))
			users.put(str(user.getAsJsonObject(), "nsid"), user.getAsJsonObject());
		for (JsonElement photo : data.getAsJsonArray("photos"))
			photos.put(str(photo.getAsJsonObject(), "id"), photo.getAsJsonObject());
	}

	@Override
	void answer(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		if (path.equals("services/oauth/request_token"))
			requestToken(exchange, params);
		else if (path.equals("services/oauth/authorize"))
			authorize(exchange, params);
		else if (path.equals("services/oauth/access_token"))
			accessToken(exchange, params);
		else if (path.equals("services/rest") || path.equals("services/rest/"))
			rest(exchange, params);
		else
			send(exchange, 404, "text/plain", "not found");
	}

	/**
	 * Only the consumer key is checked and the OAuth signature, timestamp and nonce are ignored,
	 * while Flickr rejects a request whose signature does not verify.
	 */
	private void requestToken(HttpExchange exchange, Map<String, String> params) throws IOException {
		if (!data.getAsJsonObject("apps").has(String.valueOf(params.get("oauth_consumer_key")))) {
			send(exchange, 401, "text/plain", "oauth_problem=consumer_key_unknown");
			return;
		}
		String token = newKey();
		String secret = newKey();
		synchronized (FlickrHandler.class) {
			requestTokens.put(token, new String[] { secret, params.get("oauth_callback"), null, null });
		}
		send(exchange, 200, "text/plain", "oauth_callback_confirmed=true&oauth_token=" + token
				+ "&oauth_token_secret=" + secret);
	}

	private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
		String token = params.get("oauth_token");
		String[] request;
		String user = null;
		synchronized (FlickrHandler.class) {
			request = requestTokens.get(token);
			for (JsonObject u : users.values())
				if (str(u, "username").equals(signedInUser))
					user = str(u, "nsid");
			if (request != null && user != null) {
				request[2] = newKey();
				request[3] = user;
			}
		}
		if (request == null)
			send(exchange, 400, "text/html", "<html><body>Invalid request token</body></html>");
		else if (user == null)
			send(exchange, 200, "text/html", "<html><body>Sign in to Flickr to allow the app "
					+ params.get("perms") + " access.</body></html>");
		else
			redirect(exchange, request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token=" + token
					+ "&oauth_verifier=" + request[2]);
	}

	private void accessToken(HttpExchange exchange, Map<String, String> params) throws IOException {
		String[] request;
		String token = newKey();
		synchronized (FlickrHandler.class) {
			request = requestTokens.get(params.get("oauth_token"));
			if (request == null || request[2] == null || !request[2].equals(params.get("oauth_verifier"))) {
				send(exchange, 401, "text/plain", "oauth_problem=token_rejected");
				return;
			}
			requestTokens.remove(params.get("oauth_token"));
			accessTokens.put(token, request[3]);
		}
		JsonObject user = users.get(request[3]);
		// The token secret is fresh and never stored, since no later request's signature is
		// checked.
		send(exchange, 200, "text/plain", "fullname=" + URLEncoder.encode(str(user, "realname"), "UTF-8")
				+ "&oauth_token=" + token + "&oauth_token_secret=" + newKey() + "&user_nsid="
				+ URLEncoder.encode(request[3], "UTF-8") + "&username=" + str(user, "username"));
	}

	private void rest(HttpExchange exchange, Map<String, String> params) throws IOException {
		String caller;
		synchronized (FlickrHandler.class) {
			caller = accessTokens.get(params.get("oauth_token"));
		}
		String method = String.valueOf(params.get("method"));
		boolean named = params.containsKey("user_id") && !params.get("user_id").isEmpty();
		String userId = named ? params.get("user_id") : caller;
		JsonObject answer = new JsonObject();
		if (method.equals("flickr.test.login") || method.equals("flickr.contacts.getList")) {
			if (caller == null) {
				fail(exchange, 98, "Invalid auth token");
				return;
			}
			if (method.equals("flickr.test.login")) {
				JsonObject user = new JsonObject();
				user.addProperty("id", caller);
				user.add("username", content(str(users.get(caller), "username")));
				answer.add("user", user);
			} else {
				JsonArray contacts = new JsonArray();
				for (String id : strings(users.get(caller), "contacts")) {
					JsonObject contact = new JsonObject();
					contact.addProperty("nsid", id);
					contact.addProperty("username", str(users.get(id), "username"));
					contact.addProperty("realname", str(users.get(id), "realname"));
					contact.addProperty("iconserver", "0");
					contact.addProperty("iconfarm", 0);
					contact.addProperty("ignored", 0);
					// Every contact is reported as a friend and not family, with no buddy icon.
					contact.addProperty("friend", "1");
					contact.addProperty("family", "0");
					contact.addProperty("path_alias", str(users.get(id), "username"));
					contact.addProperty("location", "");
					contacts.add(contact);
				}
				// All contacts come back as one page whatever page and per_page say, unlike
				// Flickr, which pages this list.
				JsonObject list = pageInfo(contacts.size(), 1, Math.max(1, contacts.size()));
				list.add("contact", contacts);
				answer.add("contacts", list);
			}
		} else if (method.equals("flickr.photosets.getList")) {
			JsonArray sets = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("photosets")) {
				JsonObject set = e.getAsJsonObject();
				if (str(set, "owner").equals(userId))
					sets.add(photoset(set));
			}
			answer.add("photosets", page(sets, params, "photoset"));
		} else if (method.equals("flickr.photosets.getPhotos")) {
			JsonObject set = null;
			for (JsonElement e : data.getAsJsonArray("photosets"))
				if (str(e.getAsJsonObject(), "id").equals(params.get("photoset_id")))
					set = e.getAsJsonObject();
			if (set == null) {
				fail(exchange, 1, "Photoset not found");
				return;
			}
			List<JsonObject> list = new ArrayList<>();
			for (String id : strings(set, "photos"))
				list.add(photos.get(id));
			JsonObject photoset = page(photos(exchange, list), params, "photo");
			photoset.addProperty("id", str(set, "id"));
			photoset.addProperty("primary", strings(set, "photos").get(0));
			photoset.addProperty("owner", str(set, "owner"));
			photoset.addProperty("title", str(set, "title"));
			answer.add("photoset", photoset);
		} else if (method.equals("flickr.people.getPhotos") || method.equals("flickr.photos.search")) {
			// The photos of the user, of the user's contacts (contacts=all), or of everyone.
			List<String> owners = new ArrayList<>();
			if ("all".equals(params.get("contacts")) && users.containsKey(userId))
				owners.addAll(strings(users.get(userId), "contacts"));
			else if (named || userId != null && method.equals("flickr.people.getPhotos"))
				owners.add(userId);
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject photo : photos.values())
				if ((owners.isEmpty() || owners.contains(str(photo, "owner")))
						&& matches(params.get("text"), str(photo, "title"), str(photo, "tags")))
					found.add(photo);
			answer.add("photos", page(photos(exchange, found), params, "photo"));
		} else {
			fail(exchange, 112, "Method \"" + method + "\" not found");
			return;
		}
		answer.addProperty("stat", "ok");
		sendJson(exchange, 200, answer);
	}

	/** The page that the page (from 1) and per_page parameters ask for, as Flickr lists it. */
	private static JsonObject page(JsonArray all, Map<String, String> params, String key) {
		int perPage = Math.max(1, number(params.get("per_page"), 100));
		int page = Math.max(1, number(params.get("page"), 1));
		List<JsonElement> items = new ArrayList<>();
		all.forEach(items::add);
		JsonArray shown = new JsonArray();
		for (JsonElement item : page(items, (page - 1) * perPage, perPage))
			shown.add(item);
		JsonObject list = pageInfo(all.size(), page, perPage);
		list.add(key, shown);
		return list;
	}

	private static JsonObject pageInfo(int total, int page, int perPage) {
		JsonObject list = new JsonObject();
		list.addProperty("page", page);
		list.addProperty("pages", (total + perPage - 1) / perPage);
		list.addProperty("perpage", perPage);
		list.addProperty("per_page", perPage);
		list.addProperty("total", String.valueOf(total));
		return list;
	}

	private JsonObject photoset(JsonObject set) {
		List<String> ids = strings(set, "photos");
		JsonObject json = new JsonObject();
		json.addProperty("id", str(set, "id"));
		json.addProperty("primary", ids.get(0));
		// Secret, server and farm are fixed made-up values, not ones that locate a stored image.
		json.addProperty("secret", "s" + ids.get(0));
		json.addProperty("server", "1");
		json.addProperty("farm", 1);
		json.addProperty("photos", ids.size());
		json.addProperty("videos", 0);
		json.add("title", content(str(set, "title")));
		json.add("description", content(""));
		json.addProperty("date_create", str(set, "date_create"));
		json.addProperty("date_update", str(set, "date_create"));
		return json;
	}

	private JsonArray photos(HttpExchange exchange, List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject photo : list) {
			String id = str(photo, "id");
			String url = mediaUrl(exchange, str(photo, "file"));
			JsonObject json = new JsonObject();
			json.addProperty("id", id);
			json.addProperty("owner", str(photo, "owner"));
			json.addProperty("ownername", str(users.get(str(photo, "owner")), "realname"));
			json.addProperty("secret", "s" + id);
			json.addProperty("server", "1");
			json.addProperty("farm", 1);
			json.addProperty("title", str(photo, "title"));
			json.addProperty("ispublic", 1);
			json.addProperty("isfriend", 0);
			json.addProperty("isfamily", 0);
			json.addProperty("media", "photo");
			// Every photo claims PNG as its original format and public visibility, whatever the
			// file is.
			json.addProperty("originalformat", "png");
			json.addProperty("originalsecret", "o" + id);
			json.addProperty("datetaken", str(photo, "taken"));
			json.addProperty("tags", str(photo, "tags"));
			json.addProperty("url_o", url);
			// The thumbnail URL is the original file too, where Flickr serves a smaller copy.
			json.addProperty("url_t", url);
			array.add(json);
		}
		return array;
	}

	private static JsonObject content(String text) {
		JsonObject json = new JsonObject();
		json.addProperty("_content", text);
		return json;
	}

	private static void fail(HttpExchange exchange, int code, String message) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("stat", "fail");
		answer.addProperty("code", code);
		answer.addProperty("message", message);
		sendJson(exchange, 200, answer);
	}
}
