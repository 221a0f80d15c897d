package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the podcast services of the app's back end (podcastcategories, podcastchannels,
 * podcasts) and the channels' cover images (under /podcasts/files/). It answers from the data
 * folder stubs/data/podcasts: categories.json (names by language), channels.json (each in one
 * category, language and country) and episodes.json (each of one channel), in the back end's JSON
 * form, where a list of one item comes as that item alone. "{base}" in the data stands for this
 * server's own address.
 */
public class PodcastHandler implements HttpHandler {

    private final File dataDir;

    public PodcastHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Answers the back end's podcast services and the cover images of data/podcasts. */
    public static void register(HttpServer server, File dataDir) {
        PodcastHandler handler = new PodcastHandler(new File(dataDir, "podcasts"));
        for (String service : new String[] {"podcastcategories", "podcastchannels", "podcasts"})
            server.createContext(RadioHandler.BACK_END + service, handler);
        server.createContext("/podcasts/files/", handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = RadioHandler.parseQuery(exchange.getRequestURI().getRawQuery());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/podcasts/files/")) {
                RadioHandler.sendFile(exchange, new File(dataDir, "files"), path.substring("/podcasts/files/".length()), base);
            } else if (path.endsWith("/podcastcategories")) {
                RadioHandler.sendJson(exchange, categories(query, base));
            } else if (path.endsWith("/podcastchannels")) {
                RadioHandler.sendJson(exchange, page("podcastchannel", channels(query, base), query));
            } else if (path.endsWith("/podcasts")) {
                String channel = RadioHandler.required(query.get("channel"), "channel");
                RadioHandler.sendJson(exchange, page("podcastitem", episodes(load("episodes.json", base), channel), query));
            } else {
                RadioHandler.send(exchange, 404, "text/plain", "no such service: " + path);
            }
        } catch (IllegalArgumentException e) {
            RadioHandler.send(exchange, 400, "text/plain", e.getMessage());
        }
    }

    private List<JsonObject> load(String name, String base) throws IOException {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement element : JsonParser.parseString(RadioHandler.read(new File(dataDir, name), base)).getAsJsonArray())
            list.add(element.getAsJsonObject());
        return list;
    }

    /** Whether a channel is in the language lang and, when loc is given, of the country loc. */
    private static boolean inLocale(JsonObject channel, Map<String, String> query) {
        String lang = query.get("lang"), loc = query.get("loc");
        return (lang == null || lang.isEmpty() || lang.equalsIgnoreCase(text(channel, "lang")))
                && (loc == null || loc.isEmpty() || loc.equalsIgnoreCase(text(channel, "loc")));
    }

    /**
     * The categories that hold channels of the asked locale, named in preslang (English when the
     * category has no name in it).
     */
    private JsonObject categories(Map<String, String> query, String base) throws IOException {
        List<JsonObject> channels = load("channels.json", base);
        String preslang = query.containsKey("preslang") ? query.get("preslang").toLowerCase() : "en";
        String lang = query.get("lang"), loc = query.get("loc");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject category : load("categories.json", base)) {
            boolean used = false;
            for (JsonObject channel : channels)
                used |= text(channel, "category").equals(text(category, "id")) && inLocale(channel, query);
            if (!used)
                continue;
            JsonObject names = category.getAsJsonObject("name");
            JsonObject item = new JsonObject();
            item.addProperty("id", text(category, "id"));
            item.addProperty("name", names.has(preslang) ? names.get(preslang).getAsString() : names.get("en").getAsString());
            item.addProperty("locale", (lang == null ? "" : lang.toLowerCase())
                    + (loc == null || loc.isEmpty() ? "" : "_" + loc.toUpperCase()));
            list.add(item);
        }
        return listOf("podcastcategory", list);
    }

    /**
     * The channels of the asked locale, of one category when category is given, by title, each
     * with the number of its episodes and the date of the newest.
     */
    private List<JsonObject> channels(Map<String, String> query, String base) throws IOException {
        String category = query.get("category");
        List<JsonObject> allEpisodes = load("episodes.json", base);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject channel : load("channels.json", base)) {
            if (!inLocale(channel, query) || (category != null && !category.equals(text(channel, "category"))))
                continue;
            List<JsonObject> episodes = episodes(allEpisodes, text(channel, "id"));
            JsonObject item = new JsonObject();
            for (String key : new String[] {"id", "title", "author", "description", "imageUrl"})
                item.addProperty(key, text(channel, key));
            item.addProperty("itemcount", String.valueOf(episodes.size()));
            if (!episodes.isEmpty())
                item.addProperty("lastUpdate", text(episodes.get(0), "pubdate"));
            list.add(item);
        }
        list.sort(Comparator.comparing(c -> text(c, "title").toLowerCase()));
        return list;
    }

    /** The episodes of a channel, newest first (pubdate is ISO 8601 with its zone offset). */
    private static List<JsonObject> episodes(List<JsonObject> all, String channel) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject episode : all) {
            if (channel.equals(text(episode, "channel"))) {
                JsonObject item = episode.deepCopy();
                item.remove("channel");
                list.add(item);
            }
        }
        list.sort(Comparator.comparing((JsonObject e) -> OffsetDateTime.parse(text(e, "pubdate")).toInstant()).reversed());
        return list;
    }

    /** Items from..to (counted from 1, both included) of the list; all of it without them. */
    private static JsonObject page(String key, List<JsonObject> list, Map<String, String> query) {
        int from = RadioHandler.number(query, "from", 1);
        int to = RadioHandler.number(query, "to", Integer.MAX_VALUE);
        int start = Math.min(from - 1, list.size());
        return listOf(key, list.subList(start, Math.max(start, Math.min(to, list.size()))));
    }

    /** The back end's list form: no key when empty, the item itself when alone, else an array. */
    private static JsonObject listOf(String key, List<JsonObject> list) {
        JsonObject answer = new JsonObject();
        if (list.size() == 1) {
            answer.add(key, list.get(0));
        } else if (list.size() > 1) {
            JsonArray array = new JsonArray();
            for (JsonObject item : list)
                array.add(item);
            answer.add(key, array);
        }
        return answer;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
