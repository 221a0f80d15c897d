/*
 * Talks to an OAuth token server and a content API over Apache HttpClient, turning each JSON reply
 * into a model object for the caller. The token methods swap an authorization code or refresh
 * token for an access token, getFsioToken swaps that access token (sent as a Bearer header) for an
 * fsio token, and every content call sends that fsio token in an "FsioToken" authorization header.
 * Each call builds its own DefaultHttpClient, reads the body through inputStreamToString, and
 * parses it with a lenient Gson JsonReader into the inner response classes. Paging methods append
 * a server-relative path to Constants.api_url. No state is shared between calls, and exceptions
 * are printed rather than thrown.
 */
package com.quadelix.proximus.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quadelix.proximus.config.Constants;
import com.quadelix.proximus.model.AccessToken;
import com.quadelix.proximus.model.FileItemResponse;
import com.quadelix.proximus.model.FsioToken;
import com.quadelix.proximus.model.MediaResponse;
import com.quadelix.proximus.model.Preview;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no fields, so one instance can serve any number of calls. The inner response classes are
 * non-static, so code in this class that creates one with new ties it to this instance.
 */
public class HttpUtil {

    /**
     * Exchanges an authorization code for tokens with the authorization_code grant. The result is
     * never null: a 200 fills the token fields, a 400 or 401 sets only statusCode, and any other
     * status or a caught exception returns the AccessToken as its constructor left it.
     */
    public AccessToken getAuthToken(String accessCode) {
        AccessToken accessToken = new AccessToken();
        Gson gson = new Gson();
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Constants.token_url + "/as/token.oauth2");

        httppost.addHeader("Content-Type", Constants.content_type);
        try {
            // The 5 is only an initial capacity that matches the five form fields below; the list
            // would grow if more were added.
            List<NameValuePair> data = new ArrayList<NameValuePair>(5);
            data.add(new BasicNameValuePair("grant_type", "authorization_code"));
            data.add(new BasicNameValuePair("code", accessCode));
            data.add(new BasicNameValuePair("redirect_uri", "http://redirect.example"));
            data.add(new BasicNameValuePair("client_id", Constants.client_id));
            data.add(new BasicNameValuePair("client_secret", Constants.client_secret));
            // Encodes the pairs as an application/x-www-form-urlencoded body; this constructor can
            // throw UnsupportedEncodingException, which the first catch handles.
            httppost.setEntity(new UrlEncodedFormEntity(data));

            HttpResponse response = httpclient.execute(httppost);

            // read in response
            HttpEntity resEntity = response.getEntity();
            InputStream is = resEntity.getContent();

            // The body is drained before the status is checked, so the stream is consumed on every
            // status, not just 200.
            final String responseStr = inputStreamToString(is);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                JsonReader reader = new JsonReader(new StringReader(responseStr));
                // Lenient mode lets Gson accept JSON that strict parsing rejects, such as unquoted
                // names or single-quoted strings.
                reader.setLenient(true);
                // parse json string
                TokenResponse tokenResponse = gson.fromJson(reader, TokenResponse.class);

                accessToken.setAuthToken(tokenResponse.access_token);
                // The raw expires_in number from the reply is handed over unchanged; any
                // conversion to a clock time is up to AccessToken.
                accessToken.setExpiryTime(tokenResponse.expires_in);
                accessToken.setRefreshToken(tokenResponse.refresh_token);
                accessToken.setTokenType(tokenResponse.token_type);
            }else if (statusCode == 401 || statusCode == 400) {
                // Only 400 and 401 are recorded, so a caller cannot tell a 500 reply from a
                // network failure: both leave statusCode at its default.
                accessToken.statusCode = statusCode;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Same request and parsing flow as getAuthToken, but with the refresh_token grant. The new
     * refresh_token from the reply replaces the old one in the returned object.
     */
    public AccessToken refreshAuthToken(String accessCode, String refreshToken) {
        AccessToken accessToken = new AccessToken();
        Gson gson = new Gson();
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Constants.token_url + "/as/token.oauth2");
        httppost.addHeader("Content-Type", Constants.content_type);
        try {
            List<NameValuePair> data = new ArrayList<NameValuePair>(5);
            data.add(new BasicNameValuePair("grant_type", "refresh_token"));
            // The original authorization code is sent along with the refresh token in the same
            // form.
            data.add(new BasicNameValuePair("code", accessCode));
            data.add(new BasicNameValuePair("refresh_token", refreshToken));
            data.add(new BasicNameValuePair("client_id", Constants.client_id));
            data.add(new BasicNameValuePair("client_secret", Constants.client_secret));
            httppost.setEntity(new UrlEncodedFormEntity(data));

            HttpResponse response = httpclient.execute(httppost);

            // read in response
            HttpEntity resEntity = response.getEntity();
            InputStream is = resEntity.getContent();

            final String responseStr = inputStreamToString(is);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                JsonReader reader = new JsonReader(new StringReader(responseStr));
                reader.setLenient(true);
                // parse json string
                TokenResponse tokenResponse = gson.fromJson(reader, TokenResponse.class);

                accessToken.setAuthToken(tokenResponse.access_token);
                accessToken.setExpiryTime(tokenResponse.expires_in);
                accessToken.setRefreshToken(tokenResponse.refresh_token);
                accessToken.setTokenType(tokenResponse.token_type);
            } else if (statusCode == 401 || statusCode == 400) {
                accessToken.statusCode = statusCode;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Exchanges an OAuth access token for an fsio token and its download tokens by POSTing to the
     * ticket server. Unlike the two token methods, any status other than 200 is stored in
     * statusCode.
     */
    public FsioToken getFsioToken(String authToken)
    {
        FsioToken credential = new FsioToken();

        Gson gson = new Gson();
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Constants.ticket_url + "/v2/token/oauth/bearer?operator_id=YOUR_OPERATOR_ID&extra_param=app_id:YOUR_APP_ID");
        httppost.addHeader("Authorization", "Bearer " + authToken);
        try {
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            // An empty list produces a zero-length form body, so the POST still carries an entity
            // even though every parameter is in the URL.
            httppost.setEntity(new UrlEncodedFormEntity(data));

            HttpResponse response = httpclient.execute(httppost);

            // read in response
            HttpEntity resEntity = response.getEntity();
            InputStream is = resEntity.getContent();

            final String responseStr = inputStreamToString(is);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                JsonReader reader = new JsonReader(new StringReader(responseStr));
                reader.setLenient(true);
                // parse json string
                FsioTokenResponse tokenResponse = gson.fromJson(reader, FsioTokenResponse.class);

                credential.setDownloadToken(tokenResponse.download_token);
                credential.setFsioToken(tokenResponse.token);
                credential.setFsioUUID(tokenResponse.u_uuid);
                credential.setReadOnly(tokenResponse.read_only);
                credential.setRestrictedDownloadToken(tokenResponse.restricted_download_token);
                // ttl is copied as the server sent it; this method does not track when it will run
                // out.
                credential.setTtl(tokenResponse.ttl);
            }else{
                // Every non-200 status lands here, so a caller can check statusCode for 401 or any
                // other failure.
                credential.statusCode = statusCode;
            }
            Log.v("HttpUtil", "status = " + statusCode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return credential;
    }

    /**
     * Fetches the first page of lists, up to 20 per page (limit=20). Returns null if the request
     * throws before a response object is built. Otherwise the result is non-null when a body
     * was parsed or the status was not 200.
     */
    public FileListResponse getCollections(String fsioToken)
    {
        FileListResponse fileListResponse = null;
        Gson gson = new Gson();
        HttpClient httpclient = new DefaultHttpClient();
        // Only the first 20 lists come back here; later pages go through getCollectionsMore.
        HttpGet httpGet = new HttpGet(Constants.api_url + "/v2/content/me/lists?limit=20");

        // Header names are case-insensitive in HTTP, so the lowercase "authorization" matches what
        // the server expects.
        httpGet.addHeader("authorization", "FsioToken " + fsioToken);
        try {
            HttpResponse response = httpclient.execute(httpGet);

            // read in response
            HttpEntity resEntity = response.getEntity();
            InputStream is = resEntity.getContent();
            String responseStr;

            int statusCode = response.getStatusLine().getStatusCode();
            // Only status 200 is parsed as success. Any other status is returned as it is in
            // statusCode.
            if (statusCode == 200) {
                // The body is read only on this branch. On other statuses the stream is left unread.
                responseStr = inputStreamToString(is);
                JsonReader reader = new JsonReader(new StringReader(responseStr));
                reader.setLenient(true);
                fileListResponse = gson.fromJson(reader, FileListResponse.class);
                fileListResponse.statusCode = 200;
                Log.v("HttpUtil", responseStr);
            }else
            {
                fileListResponse = new FileListResponse();
                fileListResponse.statusCode = statusCode;
                // Shuts down this call's private connection manager; the client is created per
                // call, so no other request uses it.
                httpclient.getConnectionManager().shutdown();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileListResponse;
    }
    /**
     * Fetches a later page of lists with the same parsing and status handling as getCollections.
     * nextKey is appended directly to api_url, so it must be a server-relative path starting with
     * "/" and carrying its own query string; no limit is added here.
     */
    public FileListResponse getCollectionsMore(String nextKey, String fsioToken)
    {
        FileListResponse fileListResponse = null;
        Gson gson = new Gson();
        HttpClient httpclient = new DefaultHttpClient();

        // For example, a nextKey of "/v2/content/me/lists?limit=20&offset=20" gives api_url +
        // "/v2/content/me/lists?limit=20&offset=20".
        String newUrl = Constants.api_url + nextKey;
        HttpGet httpGet = new HttpGet(newUrl);

        httpGet.addHeader("authorization", "FsioToken " + fsioToken);
        try {
            HttpResponse response = httpclient.execute(httpGet);

            // read in response
            HttpEntity resEntity = response.getEntity();
            InputStream is = resEntity.getContent();
            String responseStr;

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                responseStr = inputStreamToString(is);
                JsonReader reader = new JsonReader(new StringReader(responseStr));
                reader.setLenient(true);
                fileListResponse = gson.fromJson(reader, FileListResponse.class);
                fileListResponse.statusCode = 200;
                Log.v("HttpUtil", responseStr);
            }else
            {
                fileListResponse = new FileListResponse();
                fileListResponse.statusCode = statusCode;
                httpclient.getConnectionManager().shutdown();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileListResponse;
    }

    /**
     * Lists the items in one collection, 20 per page. listKey is placed between "/v2/content" and
     * "/items", so a key of "/lists/abc" gives api_url + "/v2/content/lists/abc/items?limit=20".
     */
    public FileItemResponse getFileListItems(String listKey, String fsioToken)
    {
        FileItemResponse fileItemsResponse = null;
        Gson gson = new Gson();
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(Constants.api_url + "/v2/content" + listKey + "/items?limit=20");

        httpGet.addHeader("authorization", "FsioToken " + fsioToken);

        // Whatever body arrives is parsed as FileItemResponse, with the status in statusCode for
        // Request.publish, and null is returned only when an exception is caught.
        try {
            HttpResponse response = httpclient.execute(httpGet);
            // read in response
            HttpEntity resEntity = response.getEntity();
            InputStream is = resEntity.getContent();

            // Unlike getCollections, the body is read and parsed on every status, so an error
            // reply is also mapped onto FileItemResponse fields.
            final String responseStr = inputStreamToString(is);
            JsonReader reader = new JsonReader(new StringReader(responseStr));
            reader.setLenient(true);
            fileItemsResponse = gson.fromJson(reader, FileItemResponse.class);
            // The guard keeps the status assignment from failing when Gson yields no object, for
            // example on a body with no JSON in it.
            if (fileItemsResponse != null)
                fileItemsResponse.statusCode = response.getStatusLine().getStatusCode();

            Log.v("HttpUtil", responseStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileItemsResponse;
    }

    /**
     * Lists files of one object type across all folders (recursive=True), up to limit per page.
     * With fileType "image" and limit 30 the URL ends in
     * "/v2/content/me/files/?object_type=image&recursive=True&limit=30".
     */
    public MediaResponse getMedia(String fileType, String fsioToken, int limit)
    {
        MediaResponse mediaResponse = null;
        Gson gson = new Gson();
        HttpClient httpclient = new DefaultHttpClient();
        // fileType and limit go into the query unescaped, so fileType must already be URL-safe.
        String URL = Constants.api_url + "/v2/content/me/files/?object_type=" + fileType + "&recursive=True&limit=" + limit;
        HttpGet httpGet = new HttpGet(URL);
        String authString = "FsioToken " +  fsioToken;
        Log.v("getMedia", "URL = " + URL);
        httpGet.addHeader("authorization", authString);
        try {
            HttpResponse response = httpclient.execute(httpGet);
            // read in response
            HttpEntity resEntity = response.getEntity();
            InputStream is = resEntity.getContent();
            final String responseStr = inputStreamToString(is);
            JsonReader reader = new JsonReader(new StringReader(responseStr));
            reader.setLenient(true);

            mediaResponse = gson.fromJson(reader, MediaResponse.class);
            // Request.publish reads a 401 as an expired fsio token.
            if (mediaResponse != null)
                mediaResponse.statusCode = response.getStatusLine().getStatusCode();

            Log.v("HttpUtil", responseStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaResponse;
    }

    /**
     * Fetches the next page of a media listing. Note the argument order: the token comes first and
     * the path second, the reverse of getCollectionsMore.
     */
    public MediaResponse loadMoreMedia(String fsioToken, String next)
    {
        MediaResponse mediaResponse = null;
        Gson gson = new Gson();
        HttpClient httpclient = new DefaultHttpClient();
        // next is appended as-is to api_url, so it must be a server-relative path with its own
        // query, like the one getMedia requests.
        String urlString = Constants.api_url + next;
        HttpGet httpGet = new HttpGet(urlString);

        String authString = "FsioToken " + fsioToken;
        httpGet.addHeader("authorization", authString);
        try {
            HttpResponse response = httpclient.execute(httpGet);
            // read in response
            HttpEntity resEntity = response.getEntity();
            InputStream is = resEntity.getContent();

            final String responseStr = inputStreamToString(is);
            JsonReader reader = new JsonReader(new StringReader(responseStr));
            reader.setLenient(true);

            mediaResponse = gson.fromJson(reader, MediaResponse.class);
            // Request.publish reads a 401 as an expired fsio token.
            if (mediaResponse != null)
                mediaResponse.statusCode = response.getStatusLine().getStatusCode();

            Log.v("HttpUtil", responseStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaResponse;
    }

    /**
     * Next-page fetch for a collection's items. It parses into FileItemResponse like
     * getFileListItems and follows the same path-appending rule as loadMoreMedia.
     */
    public FileItemResponse loadMoreCollectionsMedia(String fsioToken, String next)
    {
        FileItemResponse fileItemResponse = null;
        Gson gson = new Gson();
        HttpClient httpclient = new DefaultHttpClient();
        String urlString = Constants.api_url + next;
        HttpGet httpGet = new HttpGet(urlString);

        String authString = "FsioToken " + fsioToken;
        httpGet.addHeader("authorization", authString);
        try {
            HttpResponse response = httpclient.execute(httpGet);
            // read in response
            HttpEntity resEntity = response.getEntity();
            InputStream is = resEntity.getContent();

            final String responseStr = inputStreamToString(is);
            JsonReader reader = new JsonReader(new StringReader(responseStr));
            reader.setLenient(true);

            fileItemResponse = gson.fromJson(reader, FileItemResponse.class);
            // Request.publish reads a 401 as an expired fsio token.
            if (fileItemResponse != null)
                fileItemResponse.statusCode = response.getStatusLine().getStatusCode();

            Log.v("HttpUtil", responseStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileItemResponse;
    }

    /**
     * Decodes the stream as UTF-8 line by line and adds "\n" after each line. Line endings become
     * "\n" and a non-empty body always ends with one: "a\r\nb" becomes "a\nb\n", while an empty
     * stream gives "".
     */
    private String inputStreamToString(InputStream is)
            throws UnsupportedEncodingException, IOException {
        String line = "";
        String strResponse = "";
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        while ((line = br.readLine()) != null) {
            strResponse += line + "\n";
        }
        return strResponse;
    }

    /**
     * Field names match the JSON keys exactly, because the Gson used here has no naming policy;
     * renaming a field stops it from being filled.
     */
    public class TokenResponse{
        public String token_type;
        public String refresh_token;
        public String access_token;
        /**
         * Gson leaves this at 0 when the reply has no expires_in key.
         */
        public int expires_in;
    }

    /**
     * One page of the user's lists. statusCode is not read from JSON: the fetch methods set it, to
     * 200 after a parse or to the HTTP status otherwise.
     */
    public class FileListResponse{
        public int statusCode;
        public int count;
        public int total;
        /**
         * Holds the server's pointer to the following page as a string; last_page tells whether
         * another page exists.
         */
        public String next;
        public boolean last_page;
        public List<Item> items;
    }

    /**
     * One list entry in FileListResponse.items. The previews use the shared Preview model, while
     * the other fields are copied straight from JSON keys with the same names.
     */
    public class Item{
        public String key;
        public String name;
        public String description;
        public String server_created_date;
        public int count;
        public int size;
        public List<String> item_types;
        public List<Preview> previews;
    }

    /**
     * Raw fsio token reply. getFsioToken copies every field except state into FsioToken, so state
     * is parsed but not passed on.
     */
    public class FsioTokenResponse {
        public boolean read_only;
        public String restricted_download_token;
        public String download_token;
        public String state;
        public String u_uuid;
        public String token;
        public int ttl;
    }

}
