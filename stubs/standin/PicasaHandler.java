package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the Picasa Web Albums data API, at /picasa/ on the stand-in server, answering
 * from stubs/data/picasa. feed/api/user/&lt;user&gt; lists a user's albums and
 * .../albumid/&lt;id&gt; an album's photos, as Atom feeds paged by start-index and max-results;
 * with q (and alt=json) they search that user's or album's photos by title and description,
 * as feed/api/all does over everyone's. feed/api/user/default/contacts lists the people the user
 * follows (JSON). "default" is the Google user of the request's bearer token
 * ({@link OnlineHandler#signInGoogleUser}); without one it is refused. Photo files are at media/.
 */
public class PicasaHandler extends OnlineHandler {

	private static final String NAMESPACES = " xmlns='http://www.w3.org/2005/Atom'"
			+ " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'"
			+ " xmlns:gphoto='http://schemas.google.com/photos/2007' xmlns:media='http://search.yahoo.com/mrss/'";

	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final List<JsonObject> albums = new ArrayList<>();
	private final Map<String, JsonObject> photos = new LinkedHashMap<>();

	public static void register(HttpServer server, File dataDir) throws IOException {
		server.createContext("/picasa/", new PicasaHandler(new File(dataDir, "picasa")));
	}

	private PicasaHandler(File dir) throws IOException {
		super(dir, "/picasa/");
		JsonObject data = readJson("picasa.json");
		for (JsonElement user : data.getAsJsonArray("users"))
			users.put(str(user.getAsJsonObject(), "user"), user.getAsJsonObject());
		for (JsonElement album : data.getAsJsonArray("albums"))
			albums.add(album.getAsJsonObject());
		for (JsonElement photo : data.getAsJsonArray("photos"))
			photos.put(str(photo.getAsJsonObject(), "id"), photo.getAsJsonObject());
	}

	@Override
	void answer(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		String[] parts = path.split("/");
		if (path.equals("feed/api/all")) {
			List<String[]> found = new ArrayList<>();
			for (JsonObject album : albums)
				found.addAll(search(album, params.get("q")));
			sendJson(exchange, 200, jsonFeed(exchange, found));
			return;
		}
		if (parts.length < 4 || !path.startsWith("feed/api/user/")) {
			send(exchange, 404, "text/plain", "not found");
			return;
		}
		String user = parts[3];
		if (user.equals("default"))
			user = googleUser(exchange);
		if (user == null || !users.containsKey(user)) {
			send(exchange, user == null ? 401 : 404, "text/plain", user == null ? "Token invalid" : "Unknown user");
			return;
		}
		if (parts.length == 5 && parts[4].equals("contacts")) {
			List<JsonObject> contacts = new ArrayList<>();
			for (String contact : strings(users.get(user), "contacts"))
				contacts.add(users.get(contact));
			sendJson(exchange, 200, contacts(contacts));
			return;
		}
		JsonObject album = null;
		if (parts.length == 6 && parts[4].equals("albumid"))
			for (JsonObject a : albums)
				if (str(a, "id").equals(parts[5]) && str(a, "user").equals(user))
					album = a;
		if (parts.length > 4 && album == null) {
			send(exchange, 404, "text/plain", "No such album");
			return;
		}
		if (params.containsKey("q")) {
			List<String[]> found = new ArrayList<>();
			for (JsonObject a : albums)
				if (album == null ? str(a, "user").equals(user) : a == album)
					found.addAll(search(a, params.get("q")));
			sendJson(exchange, 200, jsonFeed(exchange, found));
			return;
		}
		String self = base(exchange) + "feed/api/user/" + user + (album == null ? "" : "/albumid/" + str(album, "id"));
		List<String> entries = new ArrayList<>();
		if (album == null) {
			for (JsonObject a : albums)
				if (str(a, "user").equals(user))
					entries.add(albumEntry(exchange, a));
		} else {
			for (String id : strings(album, "photos"))
				entries.add(photoEntry(exchange, photos.get(id)));
		}
		send(exchange, 200, "application/atom+xml; charset=UTF-8", atomFeed(self, entries, params));
	}

	/** One page of the entries as an Atom feed, with a "next" link while more follow. */
	private static String atomFeed(String self, List<String> entries, Map<String, String> params) {
		int start = Math.max(1, number(params.get("start-index"), 1));
		int max = Math.max(1, number(params.get("max-results"), 1000));
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed" + NAMESPACES + ">");
		xml.append("<id>").append(escape(self)).append("</id>");
		xml.append("<openSearch:totalResults>").append(entries.size()).append("</openSearch:totalResults>");
		xml.append("<openSearch:startIndex>").append(start).append("</openSearch:startIndex>");
		xml.append("<openSearch:itemsPerPage>").append(max).append("</openSearch:itemsPerPage>");
		if (start - 1 + max < entries.size())
			xml.append("<link rel='next' type='application/atom+xml' href='").append(escape(self + "?start-index="
					+ (start + max) + "&max-results=" + max)).append("'/>");
		for (String entry : page(entries, start - 1, max))
			xml.append(entry);
		return xml.append("</feed>").toString();
	}

	private String albumEntry(HttpExchange exchange, JsonObject album) {
		String feed = base(exchange) + "feed/api/user/" + str(album, "user") + "/albumid/" + str(album, "id");
		List<String> ids = strings(album, "photos");
		String cover = ids.isEmpty() ? "" : mediaUrl(exchange, str(photos.get(ids.get(0)), "file"));
		return "<entry><title>" + escape(str(album, "title")) + "</title><published>" + str(album, "published")
				+ "</published><updated>" + str(album, "published") + "</updated>"
				+ "<link rel='http://schemas.google.com/g/2005#feed' type='application/atom+xml' href='"
				+ escape(feed) + "'/><gphoto:id>" + str(album, "id") + "</gphoto:id><gphoto:numphotos>" + ids.size()
				+ "</gphoto:numphotos><gphoto:user>" + str(album, "user") + "</gphoto:user><media:group><media:title>"
				+ escape(str(album, "title")) + "</media:title><media:thumbnail url='" + escape(cover)
				+ "' height='160' width='160'/></media:group></entry>";
	}

	private String photoEntry(HttpExchange exchange, JsonObject photo) {
		String url = escape(mediaUrl(exchange, str(photo, "file")));
		return "<entry><title>" + escape(str(photo, "title")) + "</title><summary>" + escape(str(photo, "summary"))
				+ "</summary><published>" + str(photo, "published") + "</published><updated>" + str(photo, "published")
				+ "</updated><gphoto:id>" + str(photo, "id") + "</gphoto:id><media:group><media:title>"
				+ escape(str(photo, "title")) + "</media:title><media:description>" + escape(str(photo, "summary"))
				+ "</media:description><media:content url='" + url + "' type='image/png' medium='image'/>"
				+ "<media:thumbnail url='" + url + "' height='144' width='144'/></media:group></entry>";
	}

	/** The album's photos that match the query: {album id, photo id}. */
	private List<String[]> search(JsonObject album, String query) {
		List<String[]> found = new ArrayList<>();
		for (String id : strings(album, "photos"))
			if (matches(query, str(photos.get(id), "title"), str(photos.get(id), "summary")))
				found.add(new String[] { str(album, "id"), id });
		return found;
	}

	private JsonObject jsonFeed(HttpExchange exchange, List<String[]> found) {
		JsonArray entries = new JsonArray();
		for (String[] hit : found) {
			JsonObject photo = photos.get(hit[1]);
			JsonObject entry = new JsonObject();
			entry.add("id", text(base(exchange) + "entry/api/photoid/" + hit[1]));
			entry.add("title", text(str(photo, "title")));
			entry.add("gphoto$albumid", text(hit[0]));
			JsonObject content = new JsonObject();
			content.addProperty("type", "image/png");
			content.addProperty("src", mediaUrl(exchange, str(photo, "file")));
			entry.add("content", content);
			entries.add(entry);
		}
		return feed(entries);
	}

	private static JsonObject contacts(List<JsonObject> people) {
		JsonArray entries = new JsonArray();
		for (JsonObject person : people) {
			JsonObject author = new JsonObject();
			author.add("name", text(str(person, "name")));
			author.add("gphoto$user", text(str(person, "user")));
			JsonArray authors = new JsonArray();
			authors.add(author);
			JsonObject entry = new JsonObject();
			entry.add("author", authors);
			entry.add("title", text(str(person, "name")));
			entries.add(entry);
		}
		return feed(entries);
	}

	private static JsonObject feed(JsonArray entries) {
		JsonObject feed = new JsonObject();
		feed.add("entry", entries);
		feed.add("openSearch$totalResults", text(String.valueOf(entries.size())));
		JsonObject answer = new JsonObject();
		answer.add("feed", feed);
		return answer;
	}

	private static JsonObject text(String value) {
		JsonObject text = new JsonObject();
		text.addProperty("$t", value);
		return text;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
