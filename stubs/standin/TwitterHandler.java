package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for Twitter, at /twitter/ on the stand-in server, answering from stubs/data/twitter.
 * <ul>
 * <li>Its OAuth 1.0a sign-in, a plain stand-in: oauth/request_token (for an app key of the
 * data), oauth/authenticate (the sign-in page: it sends the browser on to the app's callback
 * with a verifier only after a test's own call to {@link #signInTestUser}) and
 * oauth/access_token.</li>
 * <li>Its REST API (1.1/), for the user of the request's access token: users/show.json,
 * statuses/update.json, statuses/update_with_media.json (multipart, with the picture) and
 * statuses/user_timeline.json (the user's tweets, newest first).</li>
 * </ul>
 */
public class TwitterHandler extends OnlineHandler {

	private static final AtomicLong tweetIds = new AtomicLong(700000000000000000L);
	private static String signedInUser;
	/** Request tokens: token to {callback, verifier, user id}. */
	private static final Map<String, String[]> requestTokens = new HashMap<>();
	/** Access tokens: token to user id. */
	private static final Map<String, String> accessTokens = new HashMap<>();
	private static final Map<String, List<JsonObject>> timelines = new HashMap<>();

	private final JsonObject data;
	private final Map<String, JsonObject> users = new LinkedHashMap<>();

	public static void register(HttpServer server, File dataDir) throws IOException {
		synchronized (TwitterHandler.class) {
			signedInUser = null;
			requestTokens.clear();
			accessTokens.clear();
			timelines.clear();
		}
		server.createContext("/twitter/", new TwitterHandler(new File(dataDir, "twitter")));
	}

	/** A test's own call: the user (a screen name of the data) signs in at the sign-in page from now on. */
	public static synchronized void signInTestUser(String screenName) {
		signedInUser = screenName;
	}

	private TwitterHandler(File dir) throws IOException {
		super(dir, "/twitter/");
		data = readJson("twitter.json");
		for (JsonElement user : data.getAsJsonArray("users"))
			users.put(str(user.getAsJsonObject(), "id"), user.getAsJsonObject());
	}

	@Override
	void answer(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		// twitter4j sends some OAuth parameters (the callback, the verifier) in the body.
		Map<String, String> oauth = oauthHeader(exchange);
		for (Map.Entry<String, String> param : params.entrySet())
			if (param.getKey().startsWith("oauth_"))
				oauth.put(param.getKey(), param.getValue());
		if (path.equals("oauth/request_token")) {
			if (!data.getAsJsonObject("apps").has(String.valueOf(oauth.get("oauth_consumer_key")))) {
				error(exchange, 401, 32, "Could not authenticate you.");
				return;
			}
			String token = newKey();
			synchronized (TwitterHandler.class) {
				requestTokens.put(token, new String[] { oauth.get("oauth_callback"), null, null });
			}
			send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + newKey()
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("oauth/authenticate") || path.equals("oauth/authorize")) {
			authenticate(exchange, params.get("oauth_token"));
		} else if (path.equals("oauth/access_token")) {
			String[] request;
			String token;
			synchronized (TwitterHandler.class) {
				request = requestTokens.get(oauth.get("oauth_token"));
				if (request == null || request[1] == null || !request[1].equals(oauth.get("oauth_verifier"))) {
					error(exchange, 401, 89, "Invalid or expired token.");
					return;
				}
				requestTokens.remove(oauth.get("oauth_token"));
				token = request[2] + "-" + newKey();
				accessTokens.put(token, request[2]);
			}
			send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + newKey()
					+ "&user_id=" + request[2] + "&screen_name=" + str(users.get(request[2]), "screen_name"));
		} else if (path.startsWith("1.1/")) {
			String user;
			synchronized (TwitterHandler.class) {
				user = accessTokens.get(oauth.get("oauth_token"));
			}
			if (user == null)
				error(exchange, 401, 89, "Invalid or expired token.");
			else
				rest(exchange, path.substring(4), params, user);
		} else {
			send(exchange, 404, "text/plain", "not found");
		}
	}

	private void authenticate(HttpExchange exchange, String token) throws IOException {
		String[] request;
		synchronized (TwitterHandler.class) {
			request = requestTokens.get(token);
			String user = null;
			for (JsonObject u : users.values())
				if (str(u, "screen_name").equals(signedInUser))
					user = str(u, "id");
			if (request != null && user != null) {
				request[1] = newKey();
				request[2] = user;
			}
		}
		if (request == null)
			send(exchange, 403, "text/html", "<html><body>This page is no longer valid.</body></html>");
		else if (request[2] == null)
			send(exchange, 200, "text/html", "<html><body>Sign in to Twitter to authorize the app.</body></html>");
		else
			redirect(exchange, request[0] + (request[0].contains("?") ? "&" : "?") + "oauth_token=" + token
					+ "&oauth_verifier=" + request[1]);
	}

	private void rest(HttpExchange exchange, String path, Map<String, String> params, String user) throws IOException {
		if (path.equals("users/show.json")) {
			JsonObject shown = users.get(params.containsKey("user_id") ? params.get("user_id") : user);
			if (shown == null)
				error(exchange, 404, 50, "User not found.");
			else
				sendJson(exchange, 200, user(shown));
		} else if (path.equals("statuses/update.json") || path.equals("statuses/update_with_media.json")) {
			String status = params.get("status");
			if (status == null || status.isEmpty()) {
				error(exchange, 403, 170, "Missing required parameter: status.");
				return;
			}
			long id = tweetIds.incrementAndGet();
			JsonObject tweet = new JsonObject();
			tweet.addProperty("created_at", date(new Date()));
			tweet.addProperty("id", id);
			tweet.addProperty("id_str", String.valueOf(id));
			tweet.addProperty("text", status);
			tweet.addProperty("truncated", false);
			// The size of the attached picture, if any ("media[]" is the upload's file part).
			if (params.containsKey("media[]"))
				tweet.addProperty("media_bytes", Integer.parseInt(params.get("media[]").substring(5)));
			tweet.add("user", user(users.get(user)));
			synchronized (TwitterHandler.class) {
				timelines.computeIfAbsent(user, u -> new ArrayList<>()).add(0, tweet);
			}
			sendJson(exchange, 200, tweet);
		} else if (path.equals("statuses/user_timeline.json")) {
			JsonArray tweets = new JsonArray();
			timeline(user).forEach(tweets::add);
			sendJson(exchange, 200, tweets);
		} else {
			error(exchange, 404, 34, "Sorry, that page does not exist.");
		}
	}

	/** For tests: the tweets of the user (an id of the data), newest first. */
	public static synchronized List<JsonObject> timeline(String userId) {
		return new ArrayList<>(timelines.getOrDefault(userId, new ArrayList<>()));
	}

	private static JsonObject user(JsonObject user) {
		JsonObject json = user.deepCopy();
		json.addProperty("id_str", str(user, "id"));
		return json;
	}

	private static String date(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonArray errors = new JsonArray();
		errors.add(error);
		JsonObject answer = new JsonObject();
		answer.add("errors", errors);
		sendJson(exchange, status, answer);
	}
}
