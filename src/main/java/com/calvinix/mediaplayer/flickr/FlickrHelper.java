/*
 * Builds flickrj Flickr clients for the other tasks, using the stock REST transport or, when the
 * flickr_rest_url preference holds another URL, the nested Rest transport aimed at that URL's
 * origin. One lazily created instance is reached through getInstance. Tasks that act for a user
 * call getFlickrAuthed, which puts their OAuth and a fixed extras list on flickrj's
 * RequestContext, then make their API calls on the returned client; the access-token exchange uses
 * plain getFlickr.
 */
package com.calvinix.mediaplayer.flickr;

import com.calvinix.mediaplayer.utils.UrlUtilClass;
import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.Parameter;
import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.RequestContext;
import com.googlecode.flickrjandroid.interestingness.InterestingnessInterface;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.photos.PhotosInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

public final class FlickrHelper {

    private static FlickrHelper instance = null;
    public static final String API_SEC = "YOUR_FLICKR_API_SECRET";
    public static final String FLICKR_API_KEY = "YOUR_FLICKR_API_KEY";

    /**
     * Cleared and refilled on every getFlickrAuthed call, so it holds exactly 17 entries instead
     * of growing; this same list object is what the request context receives.
     */
    List<String> mExtras = new ArrayList<String>();

    private FlickrHelper() {

    }

    public static FlickrHelper getInstance() {

        if (instance == null) {
            instance = new FlickrHelper();
        }
        return instance;
    }

    public Flickr getFlickr() {
        // A new client is built on every call; if the transport constructor throws
        // ParserConfigurationException, the exception is swallowed and null is returned.
        Flickr f = null;
        try {
            String rest = UrlUtilClass.getBaseUrl(UrlUtilClass.PREF_FLICKR_REST_URL, UrlUtilClass.DEFAULT_FLICKR_REST_URL);
            f = new Flickr(FLICKR_API_KEY, API_SEC, rest.equals(UrlUtilClass.DEFAULT_FLICKR_REST_URL) ? new REST()
                    : new Rest(rest.substring(0, rest.indexOf("/services/"))));
        } catch (ParserConfigurationException e) {

        }
        return f;
    }

    // Puts the OAuth token and the requested photo extras on the shared request context
    public Flickr getFlickrAuthed(OAuth oauth, OAuthToken oAuthToken) {
        mExtras.clear();
        mExtras.add("date_taken");
        mExtras.add("license");
        mExtras.add("date_upload");
        mExtras.add("owner_name");
        mExtras.add("icon_server");
        mExtras.add("original_format");
        mExtras.add("last_update");
        mExtras.add("geo");
        mExtras.add("tags");
        mExtras.add("machine_tags");
        mExtras.add("o_dims");
        mExtras.add("views");

        mExtras.add("url_sq");
        mExtras.add("url_t");
        mExtras.add("url_s");
        mExtras.add("url_m");
        mExtras.add("url_o");

        // The client itself carries no token; authorization reaches requests only through the
        // request context set up below.
        Flickr f = getFlickr();
        RequestContext requestContext = RequestContext.getRequestContext();
        // oauth is modified in place, but the tasks pass oauth.getToken() here, so its token stays
        // the same for them.
        oauth.setToken(oAuthToken);
        requestContext.setOAuth(oauth);
        requestContext.setExtras(mExtras);

        return f;
    }

    /**
     * Builds a fresh unauthenticated client per call and returns null when getFlickr failed;
     * getPhotosInterface follows the same rule.
     */
    public InterestingnessInterface getInterestingInterface() {
        Flickr f = getFlickr();
        if (f != null) {
            return f.getInterestingnessInterface();
        } else {
            return null;
        }
    }

    public PhotosInterface getPhotosInterface() {
        Flickr f = getFlickr();
        if (f != null) {
            return f.getPhotosInterface();
        } else {
            return null;
        }
    }

    /**
     * flickrj's REST transport sent to the host of the flickr_rest_url setting (which ends in
     * /services/rest/, as the default does) instead of api.flickr.com, over the scheme that the
     * setting names (flickrj itself always uses https).
     */
    static class Rest extends REST {
        /**
         * Scheme, host and optional port with no trailing slash; each request path is appended
         * directly.
         */
        private final String origin;

        Rest(String origin) throws ParserConfigurationException {
            this.origin = origin;
        }

        @Override
        public String getLine(String path, List<Parameter> parameters) throws IOException {
            return read((HttpURLConnection) new URL(origin + path + "?" + encodeParameters(parameters)).openConnection());
        }

        @Override
        public String sendPost(String path, List<Parameter> parameters) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(origin + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // getOutputStream refuses to open a body unless setDoOutput(true) comes first; the
            // body is the same encoded parameter string a GET would carry.
            connection.setDoOutput(true);
            connection.getOutputStream().write(encodeParameters(parameters).getBytes("UTF-8"));
            return read(connection);
        }

        private static String read(HttpURLConnection connection) throws IOException {
            try {
                // For status 400 and above the error stream is read, so the server's error body
                // comes back as a string instead of getInputStream throwing; getErrorStream may be
                // null, and then the loop never runs and "" is returned.
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies chunks of at most 8192 bytes until read returns -1; a 20000-byte body can
                // arrive as 8192, 8192 and 3616.
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        }
    }
}
