package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the video services of the app's back end (below RadioHandler.BACK_END, the address
 * of UrlUtilClass.PREF_WEB_SERVICE_BASE_URL): videocategories, videohighlights, videos and
 * videosearch. It answers from stubs/data/video: categories.json (id, name) and videos.json (each
 * video with its category, language "lang", location "loc", date and whether it is a highlight).
 * "{base}" in the data stands for this server's own address.
 */
public class VideoHandler implements HttpHandler {

    /** Search results a page. */
    static final int SEARCH_PAGE = 10;

    private final File dataDir;

    public VideoHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void register(HttpServer server, File dataDir) {
        VideoHandler handler = new VideoHandler(new File(dataDir, "video"));
        for (String name : new String[] {"videocategories", "videohighlights", "videos", "videosearch"})
            server.createContext(RadioHandler.BACK_END + name, handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = RadioHandler.parseQuery(exchange.getRequestURI().getRawQuery());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            JsonArray videos = JsonParser.parseString(RadioHandler.read(new File(dataDir, "videos.json"), base))
                    .getAsJsonArray();
            String lang = query.containsKey("lang") ? query.get("lang") : "EN";
            if (path.endsWith("/videocategories")) {
                RadioHandler.sendJson(exchange, categories(videos, lang));
            } else if (path.endsWith("/videohighlights")) {
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonElement video : videos)
                    if (video.getAsJsonObject().get("highlight").getAsBoolean())
                        found.add(video.getAsJsonObject());
                RadioHandler.sendJson(exchange, searchResult(found, 0, found.size()));
            } else if (path.endsWith("/videos")) {
                RadioHandler.sendJson(exchange, category(videos, query, lang));
            } else {
                RadioHandler.sendJson(exchange, search(videos, query));
            }
        } catch (IllegalArgumentException e) {
            RadioHandler.send(exchange, 400, "text/plain", e.getMessage());
        }
    }

    /** The categories that have videos in the language, as {"category": [{id, name}]}. */
    private JsonObject categories(JsonArray videos, String lang) throws IOException {
        JsonArray all = JsonParser.parseString(RadioHandler.read(new File(dataDir, "categories.json"), ""))
                .getAsJsonArray();
        JsonArray result = new JsonArray();
        for (JsonElement category : all) {
            String id = category.getAsJsonObject().get("id").getAsString();
            for (JsonElement video : videos) {
                JsonObject v = video.getAsJsonObject();
                if (id.equals(v.get("category").getAsString()) && lang.equalsIgnoreCase(v.get("lang").getAsString())) {
                    result.add(category);
                    break;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("category", result);
        return answer;
    }

    /**
     * videos: the videos of a category in the language (and location, when given), newest first,
     * from index "from" up to "to", as {"content": [...]}.
     */
    private JsonObject category(JsonArray videos, Map<String, String> query, String lang) {
        String id = RadioHandler.required(query.get("category"), "category");
        String loc = query.get("loc");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement video : videos) {
            JsonObject v = video.getAsJsonObject();
            if (id.equals(v.get("category").getAsString()) && lang.equalsIgnoreCase(v.get("lang").getAsString())
                    && (loc == null || loc.equalsIgnoreCase(v.get("loc").getAsString())))
                found.add(v);
        }
        found.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        int from = Math.max(0, Integer.parseInt(RadioHandler.required(query.get("from"), "from")));
        int to = Math.min(found.size(), Integer.parseInt(RadioHandler.required(query.get("to"), "to")));
        JsonArray content = new JsonArray();
        for (int i = from; i < to; i++)
            content.add(item(found.get(i)));
        JsonObject answer = new JsonObject();
        answer.add("content", content);
        return answer;
    }

    /**
     * videosearch: the videos whose title or description holds every word of q (ignoring case),
     * from the source when one other than "All" is named; pageToken is the index the page starts
     * at.
     */
    private JsonObject search(JsonArray videos, Map<String, String> query) {
        String[] words = RadioHandler.required(query.get("q"), "q").toLowerCase(Locale.ROOT).trim().split("\\s+");
        String source = query.get("source");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement video : videos) {
            JsonObject v = video.getAsJsonObject();
            String text = (v.get("title").getAsString() + " " + v.get("description").getAsString()).toLowerCase(Locale.ROOT);
            boolean matches = source == null || source.isEmpty() || source.equalsIgnoreCase("All")
                    || source.equalsIgnoreCase(v.get("source").getAsString());
            for (String word : words)
                matches &= text.contains(word);
            if (matches)
                found.add(v);
        }
        String token = query.get("pageToken");
        int from = token == null || token.isEmpty() ? 0 : Integer.parseInt(token);
        return searchResult(found, from, SEARCH_PAGE);
    }

    /** The search answer: itemsFound, the page's validItems and the token of the next page, if any. */
    private static JsonObject searchResult(List<JsonObject> found, int from, int size) {
        JsonArray items = new JsonArray();
        for (int i = from; i < found.size() && i < from + size; i++)
            items.add(item(found.get(i)));
        JsonObject answer = new JsonObject();
        answer.addProperty("itemsFound", String.valueOf(found.size()));
        if (from + size < found.size())
            answer.addProperty("nextPageToken", String.valueOf(from + size));
        else
            answer.add("nextPageToken", JsonNull.INSTANCE);
        answer.add("validItems", items);
        return answer;
    }

    /** A video as the app reads it (model Content and VideoSearchResult.ValidItem). */
    private static JsonObject item(JsonObject video) {
        JsonObject item = new JsonObject();
        for (String key : new String[] {"id", "URL", "title", "description", "date", "image", "duration", "width",
                "height", "source"})
            item.add(key, video.get(key));
        return item;
    }
}
