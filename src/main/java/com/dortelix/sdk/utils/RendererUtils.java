package com.dortelix.sdk.utils;

import android.content.Context;
import android.util.Xml;

import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.model.Renderer;
import com.dortelix.sdk.model.RendererShortInfo;
import com.dortelix.sdk.service.ServicesMain;
import com.dortelix.sdk.service.upnp.UPnPController;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Renderer profiles from the renderer plist (an XML property list). Its root dict holds:
 * <ul>
 * <li>"Renderers": an array of profile dicts, tried in order. A profile applies when its
 * "Manufacturer" and "Model" regexes (each optional, case-insensitive, found anywhere) match the
 * device; it gives the "Alias", the "Workarounds" array, the "Capabilities" dict (media type name
 * to a list such as "SEEK,SHOW_POSITION,VOLUME,MUTE", plus "MaxVolume") and the
 * "PlaybackSequences" dict ("Default", or "Playing"/"Paused" + type name to a dict of type name to
 * "Standard", "StandardPlusPlay", "Stop" or "Reset");</li>
 * <li>"ContentFeatures": MIME type to DLNA content features, "*" for any other type;</li>
 * <li>"AirPlay": the capabilities dict of AirPlay devices.</li>
 * </ul>
 * The plist comes from the web service; when none can be had, the one shipped in the app's assets
 * (BUNDLED_PLIST) is read.
 */
public class RendererUtils {

    private static final Class<?> clazz = RendererUtils.class;

    public static final String BUNDLED_PLIST = "ztv_renderers.plist";

    private static final String DEFAULT_CONTENT_FEATURES = "DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000";

    /**
     * Aliases the SDK tells apart in code.
     */
    public enum RendererAlias {
        SamsungTV, LGDLNATV, PanasonicTV, SharpTV, SonyTV, PhilipsTV, WDTV
    }

    private static volatile Map<String, Object> plist = null;

    /**
     * Reads a plist. Empty or unreadable text falls back to the bundled plist.
     */
    public static void readPlist(String xml) {
        Map<String, Object> parsed = null;
        if (xml != null && xml.trim().length() > 0) {
            try {
                parsed = parsePlist(xml);
            } catch (Exception e) {
                LoggerWrap.getLogger(clazz).warn("Bad renderer plist: " + e.getMessage());
            }
        }
        if (parsed == null)
            parsed = readBundledPlist();
        if (parsed != null)
            plist = parsed;
    }

    /**
     * @return the alias of the first profile matching the device, or "" when none does (the SDK
     *         does not support the device)
     */
    public static String getRendererAlias(String model, String mfc) {
        Map<String, Object> profile = findProfile(model, mfc);
        return profile == null ? "" : string(profile.get("Alias"));
    }

    /**
     * Gives the renderer the alias, workarounds, capabilities and playback sequences of its
     * profile; a device without a profile gets none of them and plays with the "Standard" sequence.
     */
    @SuppressWarnings("unchecked")
    public static void initRenderer(Renderer renderer, String mfc) {
        Map<String, Object> profile = findProfile(renderer.getModel(), mfc);
        if (profile == null)
            profile = Collections.emptyMap();
        renderer.setAlias(string(profile.get("Alias")));
        List<String> workarounds = new ArrayList<String>();
        if (profile.get("Workarounds") instanceof List) {
            for (Object w : (List<Object>) profile.get("Workarounds"))
                workarounds.add(string(w));
        }
        renderer.setWorkarounds(workarounds);
        renderer.setCapabilities(dict(profile.get("Capabilities")));
        Map<String, Object> sequences = dict(profile.get("PlaybackSequences"));
        if (!sequences.containsKey("Default"))
            sequences.put("Default", "Standard");
        renderer.setPlaybackSequences(sequences);
    }

    /**
     * @return whether the selected UPnP renderer has the workaround; false with none selected
     */
    public static boolean hasWorkaroundEnabled(String workaround) {
        try {
            Triple<?, ?, Renderer> selected = UPnPController.getSelectedDeviceTriple();
            return selected != null && selected.o3.hasWorkaroundEnabled(workaround);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return the sequence the selected UPnP renderer uses to go from the current item's type to
     *         the next one's, or null with none selected
     */
    public static String getPlaybackSequenceFromCurrentRenderer(CalviNixMediaItem.MediaType next,
            CalviNixMediaItem.MediaType current) {
        Triple<?, ?, Renderer> selected = UPnPController.getSelectedDeviceTriple();
        return selected == null ? null : selected.o3.getPlaybackSequence(next, current);
    }

    /**
     * @return the DLNA content features (DLNA.ORG_PN/OP/FLAGS) for the MIME type
     */
    public static String getContentFeatures(String mimeType) {
        Map<String, Object> features = dict(plistOrBundled().get("ContentFeatures"));
        Object f = mimeType == null ? null : features.get(mimeType.toLowerCase(Locale.US));
        if (f == null)
            f = features.get("*");
        return f == null ? DEFAULT_CONTENT_FEATURES : string(f);
    }

    /**
     * The plain DIDL-Lite that renderers with the SimpleMetadata workaround, and video streams,
     * are given: a title from the URI's last segment, the UPnP class and one res.
     */
    public static String generateSimpleMetadata(String uri, String mimeType, CalviNixMediaItem.MediaType type) {
        String mime = mimeType == null ? "*" : mimeType;
        String title = uri == null ? "" : uri.replaceAll("[?#].*$", "").replaceAll("^.*/", "");
        String upnpClass;
        if (type == CalviNixMediaItem.MediaType.IMAGE)
            upnpClass = "object.item.imageItem.photo";
        else if (type == CalviNixMediaItem.MediaType.AUDIO || type == CalviNixMediaItem.MediaType.AUDIOSTREAM)
            upnpClass = "object.item.audioItem.musicTrack";
        else if (type == CalviNixMediaItem.MediaType.VIDEO || type == CalviNixMediaItem.MediaType.VIDEOSTREAM)
            upnpClass = "object.item.videoItem";
        else
            upnpClass = "object.item";
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"0\" parentID=\"-1\" restricted=\"1\"><dc:title>" + escape(title) + "</dc:title>"
                + "<upnp:class>" + upnpClass + "</upnp:class>"
                + "<res protocolInfo=\"http-get:*:" + escape(mime) + ":" + escape(getContentFeatures(mimeType)) + "\">"
                + escape(uri) + "</res></item></DIDL-Lite>";
    }

    /**
     * A renderer supports an item unless it lists the containers it plays and the item's container
     * is known and not among them.
     */
    public static boolean rendererSupportsMedia(RendererShortInfo renderer, CalviNixMediaItem item) {
        if (renderer.containers == null || renderer.containers.isEmpty())
            return true;
        String container = MiscUtils.getMediaContainer(item);
        return container == null || renderer.containers.contains(container.toLowerCase(Locale.US));
    }

    /**
     * @return a copy of the plist's AirPlay capabilities, empty when it has none
     */
    public static Map<String, Object> getAirPlayCapabilities() {
        return dict(plistOrBundled().get("AirPlay"));
    }

    // internals

    private static Map<String, Object> plistOrBundled() {
        if (plist == null)
            readPlist(null);
        return plist == null ? Collections.<String, Object>emptyMap() : plist;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> findProfile(String model, String mfc) {
        Object renderers = plistOrBundled().get("Renderers");
        if (!(renderers instanceof List))
            return null;
        for (Object o : (List<Object>) renderers) {
            Map<String, Object> profile = dict(o);
            if (matches(profile.get("Manufacturer"), mfc) && matches(profile.get("Model"), model))
                return profile;
        }
        return null;
    }

    private static boolean matches(Object regex, String value) {
        if (regex == null)
            return true;
        return value != null && Pattern.compile(string(regex), Pattern.CASE_INSENSITIVE).matcher(value).find();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> dict(Object o) {
        return o instanceof Map ? new HashMap<String, Object>((Map<String, Object>) o) : new HashMap<String, Object>();
    }

    private static String string(Object o) {
        return o == null ? "" : o.toString();
    }

    private static String escape(String s) {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> readBundledPlist() {
        Context context = ServicesMain.service;
        if (context == null && AppSideMain.getInstance() != null)
            context = AppSideMain.getInstance().uiContext;
        if (context == null)
            return null;
        try {
            InputStream in = context.getAssets().open(BUNDLED_PLIST);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
                return parsePlist(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LoggerWrap.getLogger(clazz).warn("No bundled renderer plist: " + e.getMessage());
            return null;
        }
    }

    /**
     * Parses an XML property list whose root is a dict: dict, array, string, integer, real, true
     * and false become Map, List, String, Integer (or Long), Double and Boolean.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parsePlist(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        while (parser.next() != XmlPullParser.START_TAG || parser.getName().equals("plist")) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
                throw new IllegalArgumentException("no plist content");
        }
        Object root = readValue(parser);
        if (!(root instanceof Map))
            throw new IllegalArgumentException("plist root is not a dict");
        return (Map<String, Object>) root;
    }

    /**
     * Reads the value whose start tag the parser is on, leaving it on the value's end tag.
     */
    private static Object readValue(XmlPullParser parser) throws Exception {
        String tag = parser.getName();
        if (tag.equals("dict")) {
            Map<String, Object> map = new HashMap<String, Object>();
            String key = null;
            while (nextTag(parser) == XmlPullParser.START_TAG) {
                if (parser.getName().equals("key"))
                    key = parser.nextText();
                else
                    map.put(key, readValue(parser));
            }
            return map;
        } else if (tag.equals("array")) {
            List<Object> list = new ArrayList<Object>();
            while (nextTag(parser) == XmlPullParser.START_TAG)
                list.add(readValue(parser));
            return list;
        } else if (tag.equals("true") || tag.equals("false")) {
            nextTag(parser);
            return tag.equals("true");
        } else {
            String text = parser.nextText().trim();
            if (tag.equals("integer")) {
                long l = Long.parseLong(text);
                return l == (int) l ? Integer.valueOf((int) l) : Long.valueOf(l);
            }
            if (tag.equals("real"))
                return Double.valueOf(text);
            return text;
        }
    }

    private static int nextTag(XmlPullParser parser) throws Exception {
        int event;
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG
                && event != XmlPullParser.END_DOCUMENT);
        return event;
    }
}
