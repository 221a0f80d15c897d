package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for the personal cloud's servers, on the one stand-in server.
 * <ul>
 * <li>Its sign-in service, a plain stand-in: the OAuth authorize page (/as/authorization.oauth2),
 * the token endpoint (/as/token.oauth2, grants authorization_code and refresh_token) and the ticket
 * service that trades an OAuth bearer token for a file-system token (/v2/token/oauth/bearer). The
 * authorize page grants a code only after a test's own call to {@link #letIn}; otherwise it just
 * shows the sign-in page. A code stays good until {@link #revoke}, since the client trades its
 * stored code again when its token is gone.</li>
 * <li>Its content API (/v2/content/...): me/lists, &lt;list key&gt;/items and me/files (by
 * object_type), answered from the data folder's lists.json and files.json for a valid
 * "FsioToken" authorization, in pages of "limit" from "offset"; "next" is the path of the page
 * after. URLs in the data that start with "/" are made absolute on this server.</li>
 * </ul>
 */
public class CloudHandler implements HttpHandler {

	/** Lifetime of an OAuth access token and of a file-system token, in seconds. */
	private static final int TOKEN_SECONDS = 3600;

	private static String letInUser;
	private static final Map<String, Grant> codes = new HashMap<>();
	private static final Map<String, Grant> refreshTokens = new HashMap<>();
	private static final Map<String, Token> accessTokens = new HashMap<>();
	private static final Map<String, Token> fsioTokens = new HashMap<>();

	private final JsonArray lists;
	private final JsonArray files;

	/** Adds the cloud's paths to the server, with a fresh sign-in state. */
	public static void register(HttpServer server, File dataDir) throws IOException {
		synchronized (CloudHandler.class) {
			letInUser = null;
			codes.clear();
			refreshTokens.clear();
			accessTokens.clear();
			fsioTokens.clear();
		}
		CloudHandler handler = new CloudHandler(new File(dataDir, "cloud"));
		server.createContext("/as/", handler);
		server.createContext("/v2/token/", handler);
		server.createContext("/v2/content/", handler);
	}

	/** A test's own call: the user signs in at the authorize page from now on. */
	public static synchronized void letIn(String user) {
		letInUser = user;
	}

	/** A test's own call: every access and file-system token handed out so far expires now. */
	public static synchronized void expireTokens() {
		for (Token token : accessTokens.values())
			token.expires = 0;
		for (Token token : fsioTokens.values())
			token.expires = 0;
	}

	/** A test's own call: the user withdraws the app's access; codes and refresh tokens stop working. */
	public static synchronized void revoke() {
		codes.clear();
		refreshTokens.clear();
		letInUser = null;
	}

	private CloudHandler(File dir) throws IOException {
		lists = read(new File(dir, "lists.json"));
		files = read(new File(dir, "files.json"));
	}

	private static JsonArray read(File file) throws IOException {
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonArray();
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			boolean post = exchange.getRequestMethod().equals("POST");
			Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
			if (path.equals("/as/authorization.oauth2"))
				authorize(exchange, query);
			else if (path.equals("/as/token.oauth2") && post)
				token(exchange, params(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			else if (path.equals("/v2/token/oauth/bearer") && post)
				ticket(exchange);
			else if (path.startsWith("/v2/content/"))
				content(exchange, path.substring("/v2/content".length()), query);
			else
				sendError(exchange, 404, "not_found");
		} finally {
			exchange.close();
		}
	}

	private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
		String redirectUri = query.get("redirect_uri");
		String clientId = query.get("client_id");
		if (redirectUri == null || clientId == null || !"code".equals(query.get("response_type"))) {
			sendError(exchange, 400, "invalid_request");
			return;
		}
		String code;
		synchronized (CloudHandler.class) {
			if (letInUser == null) {
				send(exchange, 200, "text/html", "<html><body><p>Sign in to your personal cloud.</p></body></html>");
				return;
			}
			code = newKey();
			codes.put(code, new Grant(letInUser, clientId, redirectUri));
		}
		String state = query.get("state");
		exchange.getResponseHeaders().set("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?")
				+ "code=" + code + (state == null ? "" : "&state=" + URLEncoder.encode(state, "UTF-8")));
		exchange.sendResponseHeaders(302, -1);
	}

	private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
		String grantType = form.get("grant_type");
		JsonObject answer = new JsonObject();
		synchronized (CloudHandler.class) {
			Grant grant = null;
			String refreshToken = null;
			if ("authorization_code".equals(grantType)) {
				grant = codes.get(form.get("code"));
				if (grant != null && !grant.redirectUri.equals(form.get("redirect_uri")))
					grant = null;
				refreshToken = newKey();
			} else if ("refresh_token".equals(grantType)) {
				refreshToken = form.get("refresh_token");
				grant = refreshTokens.get(refreshToken);
			}
			if (grant == null || !grant.clientId.equals(form.get("client_id")) || form.get("client_secret") == null) {
				sendError(exchange, 400, "invalid_grant");
				return;
			}
			String accessToken = newKey();
			accessTokens.put(accessToken, new Token(grant));
			refreshTokens.put(refreshToken, grant);
			answer.addProperty("access_token", accessToken);
			answer.addProperty("token_type", "Bearer");
			answer.addProperty("expires_in", TOKEN_SECONDS);
			answer.addProperty("refresh_token", refreshToken);
		}
		sendJson(exchange, 200, answer);
	}

	/** 403 for a bearer token it never issued, 401 for one that has expired. */
	private void ticket(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String bearer = authorization != null && authorization.startsWith("Bearer ")
				? authorization.substring(7) : null;
		JsonObject answer = new JsonObject();
		synchronized (CloudHandler.class) {
			Token token = accessTokens.get(bearer);
			if (token == null) {
				sendError(exchange, 403, "invalid_token");
				return;
			}
			if (token.expired()) {
				sendError(exchange, 401, "token_expired");
				return;
			}
			String fsioToken = newKey();
			fsioTokens.put(fsioToken, new Token(token.grant));
			answer.addProperty("token", fsioToken);
			answer.addProperty("u_uuid", UUID.nameUUIDFromBytes(token.grant.user.getBytes(StandardCharsets.UTF_8)).toString());
			answer.addProperty("ttl", TOKEN_SECONDS);
			answer.addProperty("read_only", false);
			answer.addProperty("download_token", newKey());
			answer.addProperty("restricted_download_token", newKey());
			answer.addProperty("state", "active");
		}
		sendJson(exchange, 200, answer);
	}

	private void content(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		synchronized (CloudHandler.class) {
			Token token = authorization != null && authorization.startsWith("FsioToken ")
					? fsioTokens.get(authorization.substring(10)) : null;
			if (token == null || token.expired()) {
				sendError(exchange, 401, "invalid_fsio_token");
				return;
			}
		}
		String base = "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":"
				+ exchange.getLocalAddress().getPort();
		JsonArray all = new JsonArray();
		JsonObject list = path.endsWith("/items") ? findList(path.substring(0, path.length() - 6)) : null;
		if (path.equals("/me/lists")) {
			for (JsonElement entry : lists)
				all.add(listEntry(entry.getAsJsonObject(), base));
		} else if (path.equals("/me/files") || path.equals("/me/files/")) {
			String type = query.get("object_type");
			for (JsonElement file : files) {
				if (type == null || type.equals(file.getAsJsonObject().get("object_type").getAsString()))
					all.add(absolute(file, base));
			}
		} else if (list != null) {
			JsonArray keys = list.getAsJsonArray("files");
			for (int i = 0; i < keys.size(); i++) {
				JsonObject item = new JsonObject();
				item.addProperty("key", path + "/" + i);
				item.addProperty("index", i);
				item.addProperty("rank", i);
				item.add("file", absolute(findFile(keys.get(i).getAsString()), base));
				all.add(item);
			}
		} else {
			sendError(exchange, 404, "not_found");
			return;
		}
		sendJson(exchange, 200, page(all, "/v2/content" + path, exchange.getRequestURI().getRawQuery(), query));
	}

	/** The slice of all that limit and offset ask for, with the path of the next slice. */
	private static JsonObject page(JsonArray all, String path, String rawQuery, Map<String, String> query) {
		int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
		int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
		JsonArray items = new JsonArray();
		for (int i = offset; i < Math.min(all.size(), offset + limit); i++)
			items.add(all.get(i));
		boolean last = offset + limit >= all.size();
		StringBuilder next = new StringBuilder(path).append('?');
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			if (!pair.startsWith("offset="))
				next.append(pair).append('&');
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("count", items.size());
		answer.addProperty("total", all.size());
		answer.addProperty("next", last ? null : next.append("offset=").append(offset + limit).toString());
		answer.addProperty("last_page", last);
		answer.add("items", items);
		return answer;
	}

	/** A list as me/lists shows it: its file count, size and kinds, and its first file's previews. */
	private JsonObject listEntry(JsonObject list, String base) {
		JsonObject entry = new JsonObject();
		for (String field : new String[] { "key", "name", "description", "server_created_date" })
			entry.add(field, list.get(field));
		long size = 0;
		Set<String> types = new LinkedHashSet<>();
		JsonArray previews = new JsonArray();
		for (JsonElement key : list.getAsJsonArray("files")) {
			JsonObject file = absolute(findFile(key.getAsString()), base);
			size += file.get("size").getAsLong();
			types.add(file.get("object_type").getAsString());
			if (previews.size() == 0 && file.has("previews"))
				previews = file.getAsJsonArray("previews");
		}
		entry.addProperty("count", list.getAsJsonArray("files").size());
		entry.addProperty("size", size);
		entry.add("item_types", new Gson().toJsonTree(types));
		entry.add("previews", previews);
		return entry;
	}

	private JsonObject findList(String key) {
		for (JsonElement list : lists) {
			if (list.getAsJsonObject().get("key").getAsString().equals(key))
				return list.getAsJsonObject();
		}
		return null;
	}

	private JsonObject findFile(String key) {
		for (JsonElement file : files) {
			if (file.getAsJsonObject().get("key").getAsString().equals(key))
				return file.getAsJsonObject();
		}
		throw new IllegalStateException("lists.json names a file that files.json lacks: " + key);
	}

	/** A copy of the data in which every "url" and "download_url" starting with "/" is on base. */
	private static JsonObject absolute(JsonElement data, String base) {
		JsonObject copy = data.getAsJsonObject().deepCopy();
		if (copy.has("download_url"))
			copy.addProperty("download_url", onBase(copy.get("download_url").getAsString(), base));
		for (String array : new String[] { "streams", "previews" }) {
			if (copy.has(array)) {
				for (JsonElement element : copy.getAsJsonArray(array)) {
					JsonObject object = element.getAsJsonObject();
					object.addProperty("url", onBase(object.get("url").getAsString(), base));
				}
			}
		}
		return copy;
	}

	private static String onBase(String url, String base) {
		return url.startsWith("/") ? base + url : url;
	}

	private static Map<String, String> params(String encoded) throws IOException {
		Map<String, String> params = new HashMap<>();
		if (encoded == null || encoded.isEmpty())
			return params;
		for (String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
			if (!params.containsKey(name))
				params.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void sendError(HttpExchange exchange, int status, String error) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", error);
		sendJson(exchange, status, answer);
	}

	private static void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
		send(exchange, status, "application/json", new Gson().toJson(answer));
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static class Grant {
		final String user;
		final String clientId;
		final String redirectUri;

		Grant(String user, String clientId, String redirectUri) {
			this.user = user;
			this.clientId = clientId;
			this.redirectUri = redirectUri;
		}
	}

	private static class Token {
		final Grant grant;
		long expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;

		Token(Grant grant) {
			this.grant = grant;
		}

		boolean expired() {
			return System.currentTimeMillis() >= expires;
		}
	}
}
