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
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the internet radio directory (the api.dar.fm calls of UberStationFetcher, under
 * /dar/) and the radio services of the app's back end (stationsforgroup, publicIP). It answers
 * from the data folder stubs/data/radio: stations.json (the directory), ipcountry.txt (address
 * ranges and their country) and files/ (the stations' playlists and logos, under /radio/files/).
 * "{base}" in the data stands for this server's own address.
 */
public class RadioHandler implements HttpHandler {

    /** The back end's services, below its base address (UrlUtilClass.PREF_WEB_SERVICE_BASE_URL). */
    static final String BACK_END = "/MediaPlayerServices/services/mediacontent/";
    /** The radio directory, below its base address (ServiceHandler.PREF_RADIO_DIRECTORY_URL). */
    static final String DIRECTORY = "/dar/";

    private final File dataDir;

    public RadioHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Answers the directory, the back end's radio services and the radio files of data/radio. */
    public static void register(HttpServer server, File dataDir) {
        RadioHandler handler = new RadioHandler(new File(dataDir, "radio"));
        for (String path : new String[] {DIRECTORY, "/radio/files/", BACK_END + "stationsforgroup", BACK_END + "publicIP"})
            server.createContext(path, handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/radio/files/")) {
                sendFile(exchange, new File(dataDir, "files"), path.substring("/radio/files/".length()), base);
            } else if (path.endsWith("/publicIP")) {
                send(exchange, 200, "text/plain", exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.endsWith("/stationsforgroup")) {
                sendJson(exchange, stationsForGroup(stations(base), query.get("groupid")));
            } else if (path.endsWith("/playlist.php")) {
                sendJson(exchange, search(stations(base), query));
            } else if (path.endsWith("/uberstationurl.php")) {
                sendJson(exchange, streamUrl(stations(base), query.get("station_id")));
            } else if (path.endsWith("/darstations.php")) {
                sendJson(exchange, darStations(stations(base), query, base));
            } else {
                send(exchange, 404, "text/plain", "no such service: " + path);
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/plain", e.getMessage());
        }
    }

    private JsonArray stations(String base) throws IOException {
        return JsonParser.parseString(read(new File(dataDir, "stations.json"), base)).getAsJsonArray();
    }

    /**
     * playlist.php: q holds free words, each of which the callsign, artist or genre must contain,
     * then "@field value" terms (genre, callsign, artist, encoding, country) that the field must
     * equal, ignoring case. The matches come by callsign, pagesize (default 20) a page, page
     * (default 1) choosing the page.
     */
    private JsonObject search(JsonArray stations, Map<String, String> query) {
        String q = query.containsKey("q") ? query.get("q") : "";
        String[] parts = q.split("@");
        String[] words = parts[0].trim().toLowerCase(Locale.ROOT).split("\\s+");
        Map<String, String> terms = new LinkedHashMap<String, String>();
        for (int i = 1; i < parts.length; i++) {
            String[] term = parts[i].trim().split("\\s+", 2);
            if (term[0].length() > 0)
                terms.put(term[0].toLowerCase(Locale.ROOT), term.length > 1 ? term[1].trim() : "");
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement element : stations) {
            JsonObject station = element.getAsJsonObject();
            String text = (field(station, "callsign") + " " + field(station, "artist") + " "
                    + field(station, "genre")).toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : words)
                matches &= text.contains(word);
            for (Map.Entry<String, String> term : terms.entrySet())
                matches &= field(station, term.getKey()).equalsIgnoreCase(term.getValue());
            if (matches)
                found.add(station);
        }
        found.sort(Comparator.comparing(s -> field(s, "callsign").toLowerCase(Locale.ROOT)));
        int pageSize = number(query, "pagesize", 20);
        int first = (number(query, "page", 1) - 1) * pageSize;
        JsonArray result = new JsonArray();
        for (int i = first; i < found.size() && i < first + pageSize; i++)
            result.add(copy(found.get(i), "station_id", "callsign", "genre", "artist"));
        return resultOf(result);
    }

    /** uberstationurl.php: the stream address of one station; an unknown id gives no result. */
    private JsonObject streamUrl(JsonArray stations, String id) {
        JsonArray result = new JsonArray();
        JsonObject station = byId(stations, required(id, "station_id"));
        if (station != null)
            result.add(copy(station, "url", "encoding", "websiteurl"));
        return resultOf(result);
    }

    /**
     * darstations.php: one station (station_id), or the stations of a country, given itself
     * (country) or by the address it is seen from (ip, looked up in ipcountry.txt). An address of
     * no known country gives no result.
     */
    private JsonObject darStations(JsonArray stations, Map<String, String> query, String base) throws IOException {
        List<JsonObject> chosen = new ArrayList<JsonObject>();
        String country = query.get("country");
        if (query.containsKey("station_id")) {
            JsonObject station = byId(stations, query.get("station_id"));
            if (station != null)
                chosen.add(station);
        } else {
            if (country == null)
                country = countryOf(required(query.get("ip"), "country or ip"), base);
            if (country == null)
                return resultOf(new JsonArray());
            for (JsonElement element : stations)
                if (field(element.getAsJsonObject(), "country").equalsIgnoreCase(country))
                    chosen.add(element.getAsJsonObject());
        }
        JsonArray list = new JsonArray();
        for (JsonObject station : chosen)
            list.add(copy(station, "station_id", "callsign", "genre", "encoding", "bitrate", "station_image"));
        JsonObject entry = new JsonObject();
        if (country != null)
            entry.addProperty("country", country.toUpperCase(Locale.ROOT));
        entry.add("stations", list);
        JsonArray result = new JsonArray();
        result.add(entry);
        return resultOf(result);
    }

    /**
     * The back end's stations of a group (the groups of a station in stations.json), with the
     * back end's own stream address of each (streamURL, often an .m3u or .pls playlist; the
     * directory gives url).
     */
    private JsonObject stationsForGroup(JsonArray stations, String groupId) {
        long group = Long.parseLong(required(groupId, "groupid"));
        JsonArray list = new JsonArray();
        for (JsonElement element : stations) {
            JsonObject station = element.getAsJsonObject();
            JsonArray groups = station.has("groups") ? station.getAsJsonArray("groups") : new JsonArray();
            for (JsonElement g : groups) {
                if (g.getAsLong() == group) {
                    JsonObject item = new JsonObject();
                    item.addProperty("unique", station.get("station_id").getAsLong());
                    item.addProperty("stationName", field(station, "callsign"));
                    item.addProperty("imageURL", field(station, "station_image"));
                    item.addProperty("streamURL", field(station, "streamURL"));
                    list.add(item);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("radioStation", list);
        return answer;
    }

    /** The country of the first range of ipcountry.txt ("a.b.c.d/bits CC" lines) holding ip. */
    private String countryOf(String ip, String base) throws IOException {
        long address = ipv4(ip);
        if (address < 0)
            return null;
        for (String line : read(new File(dataDir, "ipcountry.txt"), base).split("\n")) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 2 || fields[0].startsWith("#"))
                continue;
            String[] range = fields[0].split("/");
            int bits = range.length > 1 ? Integer.parseInt(range[1]) : 32;
            long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            if ((address & mask) == (ipv4(range[0]) & mask))
                return fields[1];
        }
        return null;
    }

    private static long ipv4(String ip) {
        String[] bytes = ip.trim().split("\\.");
        if (bytes.length != 4)
            return -1;
        long address = 0;
        for (String b : bytes) {
            if (!b.matches("\\d{1,3}") || Integer.parseInt(b) > 255)
                return -1;
            address = address << 8 | Integer.parseInt(b);
        }
        return address;
    }

    private static JsonObject byId(JsonArray stations, String id) {
        for (JsonElement element : stations)
            if (element.getAsJsonObject().get("station_id").getAsString().equals(id.trim()))
                return element.getAsJsonObject();
        return null;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys)
            if (from.has(key))
                to.add(key, from.get(key));
        return to;
    }

    private static JsonObject resultOf(JsonArray result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("result", result);
        return answer;
    }

    private static String field(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    static String required(String value, String name) {
        if (value == null || value.trim().isEmpty())
            throw new IllegalArgumentException("missing parameter: " + name);
        return value;
    }

    static int number(Map<String, String> query, String name, int byDefault) {
        String value = query.get(name);
        try {
            return value == null || value.isEmpty() ? byDefault : Math.max(1, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + name + "=" + value);
        }
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty())
                    continue;
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** A data file's text, with "{base}" turned into this server's address. */
    static String read(File file, String base) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
    }

    /** A file of folder; playlists (.m3u, .pls) get "{base}" replaced. Names may not leave it. */
    static void sendFile(HttpExchange exchange, File folder, String name, String base) throws IOException {
        File file = new File(folder, name);
        if (name.contains("..") || name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", "no such file: " + name);
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".m3u") || lower.endsWith(".pls")) {
            send(exchange, 200, lower.endsWith(".m3u") ? "audio/x-mpegurl" : "audio/x-scpls", read(file, base));
        } else {
            send(exchange, 200, lower.endsWith(".png") ? "image/png" : "application/octet-stream",
                    Files.readAllBytes(file.toPath()));
        }
    }

    static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json", json.toString());
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
