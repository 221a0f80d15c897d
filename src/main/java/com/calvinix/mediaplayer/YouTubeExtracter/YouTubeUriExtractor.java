package com.calvinix.mediaplayer.YouTubeExtracter;

import com.calvinix.mediaplayer.service_handler.ServiceHandler;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.calvinix.mediaplayer.utils.UrlUtilClass;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the stream list of a YouTube video off the main thread and hands it to onUrisAvailable,
 * keyed by format (itag). execute takes the watch address ("...youtube.com/watch?v=ID"), a
 * youtu.be address or the bare id. The list comes from the video's info page on the YouTube site
 * (UrlUtilClass.PREF_YOUTUBE_BASE_URL), in either of its forms: the older stream map or the
 * player answer's format lists. Streams whose address is ciphered are left out. When the video
 * cannot be read, onUrisAvailable gets null.
 */
public abstract class YouTubeUriExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {

    private static final String TAG = "YouTubeUriExtractor";
    private static final int TIMEOUT_MS = 30000;

    /** Formats that hold picture and sound in one file: itag, extension, height. */
    private static final Map<Integer, Meta> MUXED_FORMATS = new HashMap<Integer, Meta>();

    static {
        addMuxed(5, "flv", 240);
        addMuxed(17, "3gp", 144);
        addMuxed(18, "mp4", 360);
        addMuxed(22, "mp4", 720);
        addMuxed(36, "3gp", 240);
        addMuxed(37, "mp4", 1080);
        addMuxed(38, "mp4", 3072);
        addMuxed(43, "webm", 360);
        addMuxed(44, "webm", 480);
        addMuxed(45, "webm", 720);
        addMuxed(46, "webm", 1080);
    }

    private static void addMuxed(int itag, String ext, int height) {
        MUXED_FORMATS.put(itag, new Meta(itag, ext, height, true));
    }

    protected final Context context;
    private String videoId;
    private String videoTitle;

    public YouTubeUriExtractor(Context context) {
        this.context = context;
    }

    /**
     * Called on the main thread with the video's id and title and its streams by itag, or a null
     * list when none could be read.
     */
    public abstract void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles);

    @Override
    protected SparseArray<YtFile> doInBackground(String... params) {
        videoId = params != null && params.length > 0 ? getVideoId(params[0]) : null;
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        try {
            String info = httpGet(UrlUtilClass.getBaseUrl(UrlUtilClass.PREF_YOUTUBE_BASE_URL,
                    UrlUtilClass.DEFAULT_YOUTUBE_BASE_URL) + "get_video_info?video_id=" + Uri.encode(videoId)
                    + "&el=detailpage");
            return info == null ? null : parseVideoInfo(info);
        } catch (Exception e) {
            Log.e(TAG, "cannot read video " + videoId, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        onUrisAvailable(videoId, videoTitle, ytFiles);
    }

    /** The id in a watch or youtu.be address; anything else is taken as the id itself. */
    static String getVideoId(String address) {
        if (address == null) {
            return null;
        }
        String id = address.trim();
        int v = id.indexOf("v=");
        if (v >= 0 && (v == 0 || id.charAt(v - 1) == '?' || id.charAt(v - 1) == '&')) {
            id = id.substring(v + 2);
        } else if (id.contains("youtu.be/")) {
            id = id.substring(id.indexOf("youtu.be/") + "youtu.be/".length());
        }
        int end = 0;
        while (end < id.length() && (Character.isLetterOrDigit(id.charAt(end)) || id.charAt(end) == '-'
                || id.charAt(end) == '_')) {
            end++;
        }
        return id.substring(0, end);
    }

    /** Reads the info page (a form-encoded answer) into streams by itag; null when it has none. */
    private SparseArray<YtFile> parseVideoInfo(String info) throws Exception {
        Map<String, String> fields = parseForm(info);
        if (fields.containsKey("status") && !"ok".equals(fields.get("status"))) {
            Log.w(TAG, "video " + videoId + ": " + fields.get("reason"));
            return null;
        }
        videoTitle = fields.get("title");
        SparseArray<YtFile> files = new SparseArray<YtFile>();

        String streamMap = fields.get("url_encoded_fmt_stream_map");
        if (!TextUtils.isEmpty(streamMap)) {
            for (String stream : streamMap.split(",")) {
                Map<String, String> format = parseForm(stream);
                addFile(files, parseInt(format.get("itag")), format.get("url"), format.get("type"), -1, true);
            }
        }

        String playerResponse = fields.get("player_response");
        if (!TextUtils.isEmpty(playerResponse)) {
            JSONObject player = new JSONObject(playerResponse);
            JSONObject details = player.optJSONObject("videoDetails");
            if (TextUtils.isEmpty(videoTitle) && details != null) {
                videoTitle = details.optString("title", null);
            }
            JSONObject streaming = player.optJSONObject("streamingData");
            if (streaming != null) {
                addJsonFormats(files, streaming.optJSONArray("formats"), true);
                addJsonFormats(files, streaming.optJSONArray("adaptiveFormats"), false);
            }
        }
        return files.size() > 0 ? files : null;
    }

    private void addJsonFormats(SparseArray<YtFile> files, JSONArray formats, boolean muxed) {
        if (formats == null) {
            return;
        }
        for (int i = 0; i < formats.length(); i++) {
            JSONObject format = formats.optJSONObject(i);
            if (format != null) {
                String mimeType = format.optString("mimeType", null);
                boolean hasAudio = muxed || (mimeType != null && mimeType.startsWith("audio/"));
                addFile(files, format.optInt("itag", -1), format.optString("url", null), mimeType,
                        format.optInt("height", -1), hasAudio);
            }
        }
    }

    /** Streams without a plain address (ciphered ones) are skipped, as are repeats of an itag. */
    private static void addFile(SparseArray<YtFile> files, int itag, String url, String mimeType, int height,
            boolean hasAudio) {
        if (itag < 0 || TextUtils.isEmpty(url) || files.get(itag) != null) {
            return;
        }
        Meta meta = MUXED_FORMATS.get(itag);
        if (meta == null) {
            meta = new Meta(itag, extensionOf(mimeType), height, hasAudio);
        }
        files.put(itag, new YtFile(meta, url));
    }

    /** "video/mp4; codecs=..." gives "mp4", "audio/mp4" gives "m4a". */
    private static String extensionOf(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String type = mimeType.split(";")[0].trim();
        if (type.equals("audio/mp4")) {
            return "m4a";
        }
        int slash = type.indexOf('/');
        return slash < 0 ? null : type.substring(slash + 1);
    }

    private static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static int parseInt(String number) {
        try {
            return number == null ? -1 : Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The body as text, or null when the server answers with an error. */
    private static String httpGet(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.w(TAG, "video info answered " + status);
                return null;
            }
            return ServiceHandler.readBody(connection.getInputStream(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
