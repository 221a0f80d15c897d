/*
 * Wraps the Facebook Android SDK for the media player. It logs in with read or publish
 * permissions, reads albums, photos, videos and friend lists from the Graph API, and posts links
 * or bitmaps. Every Graph call here runs with executeAsync and reports back through one of the
 * nested listener interfaces. Album and photo pages work in two stages: a first request lists the
 * entries, then one follow-up request per entry fills a shared MediaFolder, and a counter held in
 * a one-element array decides when the listener fires. Paging cursors are stored as the folder's
 * parent id so callers can pass them back to requestLoadMoreAlbums or loadMorePhotos. A separate
 * path, onWebserviceLoadingCompleted, collects image items in the albums field across chained page
 * tasks and hands them to the FacebookRequestComplete set beforehand.
 */
package com.calvinix.mediaplayer.fbalbum;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequest.Callback;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.calvinix.mediaplayer.fragments.gallery.PictureItemsFragment;
import com.calvinix.mediaplayer.loaders.AsyTaskGlobal;
import com.calvinix.mediaplayer.model.FacebookImageData;
import com.calvinix.mediaplayer.model.FbData;
import com.calvinix.mediaplayer.model.FbImages;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.service_handler.ServiceHandler;
import com.calvinix.mediaplayer.socialmediasharing.ShareItems;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.DateUtils;
import com.calvinix.mediaplayer.utils.Enums;
import com.calvinix.mediaplayer.utils.UrlUtilClass;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ServiceHandler.ServiceUpdates so that it can pass itself to AsyTaskGlobal as the
 * callback that receives each loaded image page.
 */
public class FacebookBase implements ServiceHandler.ServiceUpdates {

    protected static final String FACEBOOK_TAG = "facebook";
    /**
     * Page size for the load-more requests, sent as a string in the limit parameter. The first
     * album and photo requests set no limit, so their page size is whatever the server uses by
     * default.
     */
    private final String ITEM_REQUEST_COUNT = "25";
    public static final int REQUEST_CODE = 0xface;
    /**
     * Id given to the synthetic Videos folder from getDefaultVideoAlbum, which getAlbums puts at
     * the head of the first album page.
     */
    public static final String VIDEO_FOLDER_ID = "-1234";
    private FacebookRequestComplete facebookRequestComplete;
    public static String FB_BASE = "https://graph.facebook.com/";
    public static String FB_ACCESS_TOKEN = "/picture?&access_token=";
    /**
     * Collects the ImageItems built by onWebserviceLoadingCompleted across every chained page.
     * Items persist across calls on the same instance, and nothing in this class clears them.
     */
    ArrayList<MediaItem> albums = new ArrayList<MediaItem>();

    /**
     * In getPrivacyParams, name() is matched against the name entry of the caller's map, while
     * getValue() is the text written into the privacy JSON. getPrivacyFromString compares input
     * against getValue().
     */
    public enum Privacy {
        EVERYONE("'EVERYONE'"),
        ALL_FRIENDS("ALL_FRIENDS"),
        FRIENDS_OF_FRIENDS("FRIENDS_OF_FRIENDS"),
        CUSTOM("CUSTOM"),
        SELF("SELF");

        private String value;

        Privacy(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }
    }

    private Context context;

    /**
     * The SDK expects this call before the rest of this class uses AccessToken, LoginManager or
     * GraphRequest.
     */
    public static void initSdk(Context context) {
        FacebookSdk.sdkInitialize(context);
    }

    /**
     * Any current token counts as logged in, whatever permissions it carries.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * Broadcasts ACCOUNT_STATUS_CHANGED after logging out so that observers of that action can
     * re-read the login state.
     */
    public void setLogout() {
        LoginManager.getInstance().logOut();
        Actions.get().send(Actions.ActionEvent.ACCOUNT_STATUS_CHANGED);
    }

    /**
     * The null check short-circuits, so with no token this returns false instead of reading
     * permissions.
     */
    public boolean isLoggedInWithPublishPermission() {
        return AccessToken.getCurrentAccessToken() != null
                && AccessToken.getCurrentAccessToken().getPermissions().
                contains("publish_actions");
    }

    /**
     * Only user_photos is checked. A token that lacks the other read permissions from
     * getReadPermissions still passes.
     */
    public boolean isLoggedInWithReadPermission() {
        return AccessToken.getCurrentAccessToken() != null
                && AccessToken.getCurrentAccessToken().getPermissions().
                contains("user_photos");
    }

    /**
     * The list requested by initLogInWithReadPermissions.
     */
    private List<String> getReadPermissions() {
        List<String> permissionNeeds = new ArrayList<String>();
        // Read photos , videos
        permissionNeeds.add("user_videos");
        permissionNeeds.add("user_photos");
        // List friends
        permissionNeeds.add("read_custom_friendlists");
        permissionNeeds.add("user_managed_groups");
        return permissionNeeds;
    }

    private List<String> getPublishPermission() {
        List<String> permissionNeeds = new ArrayList<String>();
        permissionNeeds.add("publish_actions");
        return permissionNeeds;
    }

    /**
     * Starts a web-only login asking for publish_actions, then registers the result callback. The
     * result reaches the callback only when the activity forwards onActivityResult to
     * callbackManager, so that activity must pass the same CallbackManager.
     */
    public void initLogInWithPublishPermissions(final Activity activity, final FbLoginListener listener,
                                                CallbackManager callbackManager) {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.setLoginBehavior(LoginBehavior.WEB_ONLY);
        loginManager.logInWithPublishPermissions(activity, getPublishPermission());
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Asks the SDK to refresh the current Profile for the new token. The
                        // refresh is asynchronous, so the profile may not be ready yet when the
                        // listener runs.
                        Profile.fetchProfileForCurrentAccessToken();
                        if (listener != null) {
                            listener.onLogin(loginResult);
                        }
                        // All three outcomes broadcast ACCOUNT_STATUS_CHANGED, so observers
                        // refresh even after an error or a cancel.
                        Actions.get().send(Actions.ActionEvent.ACCOUNT_STATUS_CHANGED);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (listener != null) listener.onLoginError(e);
                        Actions.get().send(Actions.ActionEvent.ACCOUNT_STATUS_CHANGED);
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) listener.onLoginCancel();
                        Actions.get().send(Actions.ActionEvent.ACCOUNT_STATUS_CHANGED);
                    }
                }
        );
    }

    /**
     * Same flow as initLogInWithPublishPermissions, but requests the read permissions from
     * getReadPermissions.
     */
    public void initLogInWithReadPermissions(final Activity activity, final FbLoginListener listener,
                                             CallbackManager callbackManager) {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.setLoginBehavior(LoginBehavior.WEB_ONLY);
        loginManager.logInWithReadPermissions(activity, getReadPermissions());
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        Profile.fetchProfileForCurrentAccessToken();
                        if (listener != null) {
                            listener.onLogin(loginResult);
                        }
                        Actions.get().send(Actions.ActionEvent.ACCOUNT_STATUS_CHANGED);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (listener != null) listener.onLoginError(e);
                        Actions.get().send(Actions.ActionEvent.ACCOUNT_STATUS_CHANGED);
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) listener.onLoginCancel();
                        Actions.get().send(Actions.ActionEvent.ACCOUNT_STATUS_CHANGED);
                    }
                }
        );
    }

    /**
     * Needs a current token, because getUserId is called on it while the request is built. The
     * listener gets a list of maps holding the keys name and id, one per friend list. These maps
     * fit the entries parameter of getPrivacyParams.
     */
    public void requestFriendlist(final FriendlistListener listener) {

        Bundle params = new Bundle();
        params.putString("fields", "name");

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                AccessToken.getCurrentAccessToken().getUserId() + "/friendlists",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {

                        ArrayList<HashMap<String, String>> friends = new ArrayList<HashMap<String, String>>();
                        if (listener != null) {
                            try {
                                // If the response has no data array, the outer catch still lets
                                // the listener run, and it receives an empty list.
                                JSONArray friendList = response.getJSONObject().getJSONArray("data");
                                for (int i = 0; i < friendList.length(); i++) {
                                    HashMap<String, String> entry = new HashMap<String, String>();
                                    // An entry missing name or id is left out, and the remaining
                                    // entries are still collected.
                                    try {
                                        JSONObject listItem = friendList.getJSONObject(i);
                                        entry.put("name", listItem.getString("name"));
                                        entry.put("id", listItem.getString("id"));
                                        friends.add(entry);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            listener.onFriendlistCompleted(friends);
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Builds a link share with fixed URL, title, description and image. Returns null if the
     * builder throws.
     */
    public ShareLinkContent getShareLinkContent() {
        ShareLinkContent linkContent = null;
        try {
            linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://developers.facebook.com"))
                    .setContentTitle("Zappo Title")
                    .setContentDescription("I played this on Zappo, hurray!!")
                    .setImageUrl(Uri.parse("http://www.gettyimages.in/gi-resources/images/Homepage/Hero/UK/CMS_Creative_164657191_Kingfisher.jpg"))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return linkContent;
    }

    /**
     * Wraps one bitmap as a single-photo share. Returns null if either builder throws.
     */
    public SharePhotoContent getSharePhotoContent(Bitmap bitmap) {

        SharePhotoContent photoContent = null;

        try {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();

            photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoContent;
    }

    /**
     * Requests the first page of the user's albums. The fields asked for are exactly the ones
     * getAlbums reads. Passing false means the Videos folder is added. If building the request
     * throws, the error is printed and the listener is never called.
     */
    public void requestAlbums(final FbAlbumListener listener) {
        try {
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/albums",
                    new Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            Log.e("facebook::", "onCompleted albums");
                            if (listener != null) {
                                // With a null listener the response is not parsed, and no cover
                                // requests are sent.
                                getAlbums(response, listener, false);
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            parameters.putString("fields", "cover_photo,count,id,name");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The folder is handed to the listener after every entry of the response's data array has
     * been read. A current access token is required.
     */
    public void requestVideos(final VideoListener listener) {

        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                AccessToken.getCurrentAccessToken().getUserId() + "/videos",
                new Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // A new folder is made for each response. The listener receives this
                        // folder, never a shared one.
                        MediaFolder mediaFolder = new MediaFolder();
                        if (listener != null) {
                            // On a null response the listener receives null. The parse that
                            // follows then throws and is caught, so the listener is not called a
                            // second time.
                            if (response == null) {
                                listener.onVideosCompleted(null);
                            }
                            try {
                                // If the response carries no data array, the exception is caught
                                // here and the listener is not called at all.
                                JSONArray videoList = response.getJSONObject().getJSONArray("data");
                                for (int i = 0; i < videoList.length(); i++) {
                                    try {
                                        JSONObject video = videoList.getJSONObject(i);
                                        try {
                                            // A video without a source is skipped. Otherwise the
                                            // item joins the folder before its optional fields are
                                            // set. A missing field stops the setters after it, but
                                            // the item stays in the folder.
                                            VideoItem videoItem = new VideoItem(video.getString("source"), Source.FACEBOOK);
                                            mediaFolder.addMedia(videoItem);

                                            // Additional properties
                                            videoItem.setDate(video.getString("updated_time"));
                                            videoItem.setThumbNailUri(video.getString("picture"));
                                            videoItem.setId(video.getString("id"));
                                            videoItem.setTitle(video.getString("title"));
                                            videoItem.setDescription(video.getString("description"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Called after the loop even when every entry failed, in which
                                // case the folder is empty.
                                listener.onVideosCompleted(mediaFolder);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
        Bundle parameters = new Bundle();
        parameters.putString("fields", "title,updated_time,source,picture,icon,length");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Requests the first page of photos in the album with the given id. Passing false as
     * isMoreItems marks it as the first page. If building the request throws, the error is printed
     * and the listener is not called.
     */
    public void requestPhotos(final String albumId, final FbMediaItemsListener listener) {
        try {
            Bundle parameters = new Bundle();
            parameters.putString("parameters", "url");

            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    albumId + "/photos",
                    parameters,
                    HttpMethod.GET,
                    new Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            Log.e("facebook::", "onCompleted photos");
                            if (listener != null) {
                                getMediaItems(response, listener, false);
                            }
                        }
                    }
            ).executeAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the next page of photos of an album, starting after the given cursor.
     *
     * @param listener
     * @param albumId
     * @param cursorId
     */
    public void loadMorePhotos(final FbMediaItemsListener listener, String albumId, String cursorId) {
        // cursorId is expected to be the parent id that getMediaItems set on the previous page's
        // folder. The response goes to getMediaItems with isMoreItems true.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                albumId + "/photos",
                new Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.e("facebook::", "onCompleted photos");
                        if (listener != null) {
                            getMediaItems(response, listener, true);
                        }
                    }
                }
        );

        Bundle parameters = new Bundle();
        parameters.putString("fields", "picture,link,icon,updated_time");
        // Together, limit and after select the next page: up to 25 photos that come after
        // cursorId.
        parameters.putString("limit", ITEM_REQUEST_COUNT);
        parameters.putString("after", cursorId);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * A fresh folder on each call, titled Videos and tagged with the fixed VIDEO_FOLDER_ID.
     */
    private MediaFolder getDefaultVideoAlbum() {
        return new MediaFolder(VIDEO_FOLDER_ID, "Videos", Source.FACEBOOK);
    }

    /**
     * The returned folder holds at most the Videos entry when this method returns. Album folders
     * are added later by the cover-request callbacks, and the listener receives that same folder
     * object, so callers should use the listener rather than the return value.
     */
    private MediaFolder getAlbums(GraphResponse response, final FbAlbumListener listener,
                                  final boolean isLoadMore) {
        MediaFolder mediaFolder = new MediaFolder();
        // Videos will be loaded as a album
        if (!isLoadMore) {
            // Only the first page gets the Videos folder, so it is not repeated on later pages.
            mediaFolder.addFolder(getDefaultVideoAlbum());
        }
        if (response != null) {
            try {
                // The parent id becomes the after cursor when a next link exists. It becomes "-11"
                // when paging exists but next does not, as on the last page. It is left unset when
                // paging or cursors are missing.
                JSONObject paging = response.getJSONObject().getJSONObject("paging");
                JSONObject cursors = paging.getJSONObject("cursors");
                try {
                    // The value is not used. getString throws when next is absent, and that jump
                    // into the catch is the test for the last page.
                    paging.getString("next");
                    mediaFolder.setParentId(cursors.getString("after"));
                } catch (Exception e) {
                    mediaFolder.setParentId("-11");
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                final JSONArray albumList = response.getJSONObject().getJSONArray("data");
                // A one-element array lets the anonymous callbacks read a count they cannot
                // capture as a plain local. It starts at the album count and drops by one for each
                // album that fails to parse.
                final int[] expected = {albumList.length()};
                for (int i = 0; i < albumList.length(); i++) {
                    try {
                        final JSONObject album = albumList.getJSONObject(i);
                        final MediaFolder folder;
                        try {
                            // An album missing id, name or count, or with a count that is not
                            // numeric, is dropped. Because it lowers expected, the completion
                            // check can still be reached.
                            folder = new MediaFolder(album.getString("id"), album.getString("name"), Source.FACEBOOK);
                            folder.setItemCount(Integer.parseInt(album.getString("count")));
                        } catch (Exception e) {
                            e.printStackTrace();
                            expected[0]--;
                            continue;
                        }
                        try {
                            // getString returns the nested cover object as JSON text, which is
                            // parsed again here. A missing cover leaves the folder date unset.
                            JSONObject cover_photo = new JSONObject(album.getString("cover_photo"));
                            folder.setDate(cover_photo.getString("created_time"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Without a cover photo, coverId stays null, and the request below is
                        // still built with it.
                        String coverId = null;
                        try {
                            JSONObject cover_photo = new JSONObject(album.getString("cover_photo"));
                            coverId = cover_photo.getString("id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The cover picture is requested separately for each album.
                        try {
                            GraphRequest albumDetailRequest = GraphRequest.newGraphPathRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    coverId,
                                    new Callback() {
                                        @Override
                                        public void onCompleted(GraphResponse response) {
                                            // A response without picture leaves the thumbnail
                                            // unset, but the folder is still added just below.
                                            try {
                                                folder.setThumbNailUri(
                                                        response.getJSONObject().getString("picture"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                mediaFolder.addFolder(folder);
                                                // Each cover request adds its folder when it
                                                // returns. Folders therefore land in the order the
                                                // responses arrive, not in album order. The listener
                                                // fires once the count matches the number of albums
                                                // that parsed.
                                                if (isLoadMore) {
                                                    if (listener != null && expected[0] ==
                                                            mediaFolder.getItemsSize()) {
                                                        listener.onAlbumsCompleted(mediaFolder, isLoadMore);
                                                    }
                                                } else {
                                                    // On the first page the Videos folder is also
                                                    // counted, so completion needs that number plus one.
                                                    // For example, 5 albums fire the listener at 6
                                                    // items.
                                                    if (listener != null && expected[0] ==
                                                            (mediaFolder.getItemsSize() - 1)) {
                                                        listener.onAlbumsCompleted(mediaFolder, isLoadMore);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            );

                            // Fields requested for the cover photo. Only picture is read from the
                            // reply.
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "icon,picture,id,updated_time");
                            albumDetailRequest.setParameters(parameters);
                            albumDetailRequest.executeAsync();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Covers pages where no cover request counts toward completion, such as an empty
                // data array or every album failing to parse. The listener then fires at once,
                // with only the Videos folder on the first page, or an empty folder on later
                // pages.
                if (listener != null && expected[0] == 0) {
                    listener.onAlbumsCompleted(mediaFolder, isLoadMore);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaFolder;
    }

    /**
     * Each photo in the page needs a second request for its picture and images fields. Items are
     * added as those responses arrive, and the listener fires once every photo in the page has
     * been answered.
     */
    private MediaFolder getMediaItems(GraphResponse response, final FbMediaItemsListener listener,
                                      final boolean isMoreItems) {
        // Like getAlbums, this returns before any photo is added. The listener receives this same
        // folder once it is filled.
        MediaFolder mediaFolder = new MediaFolder();

        if (response != null) {
            try {
                // The after cursor is stored whenever one exists, with no check for a next link,
                // so the parent id alone does not show that this was the last page.
                JSONObject paging = response.getJSONObject().getJSONObject("paging");
                JSONObject cursors = paging.getJSONObject("cursors");
                String cursorId = cursors.getString("after");
                mediaFolder.setParentId(cursorId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                final JSONArray photos = response.getJSONObject().getJSONArray("data");
                // Counts finished callbacks plus photos whose request could not be built. For
                // example, with 25 photos of which 2 fail to build, done is 2 after the loop, and
                // the listener fires on the 23rd response.
                final int[] done = {0};
                for (int i = 0; i < photos.length(); i++) {
                    try {
                        final JSONObject object = photos.getJSONObject(i);
                        GraphRequest request = GraphRequest.newGraphPathRequest(
                                AccessToken.getCurrentAccessToken(),
                                object.getString("id"),
                                new Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        // The count goes up before parsing, so a failed or empty
                                        // response still counts toward completion.
                                        done[0]++;
                                        try {

                                            JSONObject photo = response.getJSONObject();
                                            // A photo with no picture field throws into the outer
                                            // catch and is left out, but it has already been
                                            // counted.
                                            ImageItem im = new ImageItem(photo.getString("picture"), Source.FACEBOOK);
                                            try {
                                                JSONArray images = photo.getJSONArray("images");
                                                // The first entry of images replaces the URI. If
                                                // images is missing, the value passed to the
                                                // constructor stays.
                                                JSONObject image = (JSONObject) images.get(0);
                                                im.setURI(image.getString("source"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            im.setThumbNailUri(photo.getString("picture"));
                                            try {
                                                // The title comes from the entry in the first-page
                                                // listing, because the follow-up request does not
                                                // ask for name. Without one, the picture URL is used
                                                // as the title.
                                                im.setTitle(object.getString("name"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                im.setTitle(photo.getString("picture"));
                                            }
                                            im.setId(photo.getString("id"));
                                            // Every item gets the same mime type, whatever the
                                            // actual image format.
                                            im.setMimeType(".png");
                                            mediaFolder.addMedia(im);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // No null check is needed here, because both callers,
                                        // requestPhotos and loadMorePhotos, only call this method
                                        // with a non-null listener.
                                        if (photos.length() == done[0]) {
                                            listener.onMediaItemsCompleted(mediaFolder, isMoreItems);
                                        }


                                    }
                                }
                        );
                        Bundle params = new Bundle();
                        params.putString("fields", "picture,images");
                        request.setParameters(params);
                        request.executeAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Counting a photo whose request failed to build keeps the completion
                        // check reachable.
                        done[0]++;
                    }
                }
                // Fires at once when no request is left to answer, for example on an empty page or
                // when every request failed to build. On an empty page the listener receives an
                // empty folder.
                if (photos.length() == done[0]) {
                    listener.onMediaItemsCompleted(mediaFolder, isMoreItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaFolder;
    }

    /**
     * Loads the next page of albums, starting after the given cursor.
     *
     * @param listener
     * @param cursor
     */
    public void requestLoadMoreAlbums(final FbAlbumListener listener, String cursor) {
        // If there are no more, the cursorId will not be available and will be null here.
        if (TextUtils.isEmpty(cursor)) {
            if (listener != null) {
                // A null folder with isLoadMore true tells the listener there are no more pages.
                listener.onAlbumsCompleted(null, true);
            }
            return;
        }
        // Uses the user id path rather than /me, with the same fields as requestAlbums plus the
        // paging parameters. Passing true to getAlbums skips the Videos folder and the extra one
        // in the completion count.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                AccessToken.getCurrentAccessToken().getUserId() + "/albums",
                new Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (listener != null) {
                            getAlbums(response, listener, true);
                        }
                    }
                }
        );

        Bundle parameters = new Bundle();
        parameters.putString("fields", "cover_photo,count,id,name");
        parameters.putString("limit", ITEM_REQUEST_COUNT);
        parameters.putString("after", cursor);
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * A null or empty value maps to SELF. Only the value strings of SELF and ALL_FRIENDS map to
     * their own constants, and any other text maps to CUSTOM. For example, "FRIENDS_OF_FRIENDS"
     * gives CUSTOM.
     */
    public Privacy getPrivacyFromString(String value) {

        if (TextUtils.isEmpty(value)) {
            return Privacy.SELF;
        }

        if (value.equals(Privacy.SELF.getValue())) {
            return Privacy.SELF;
        } else if (value.equals(Privacy.ALL_FRIENDS.getValue())) {
            return Privacy.ALL_FRIENDS;
        } else {
            return Privacy.CUSTOM;
        }
    }

    /**
     * Turns a map with the keys name and id, such as one entry from requestFriendlist, into the
     * privacy JSON text sent with a share. The name is matched against the enum constant names. A
     * map with no name makes name.equals throw, and the catch leaves the result null.
     */
    public String getPrivacyParams(HashMap<String, String> entries) {

        String privacyValue = null;
        JSONObject value = new JSONObject();

        if (entries == null) {
            try {
                // put returns the same JSONObject, so String.valueOf yields its JSON text, which
                // holds value ALL_FRIENDS.
                privacyValue = String.valueOf(value.put("value", Privacy.ALL_FRIENDS.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return privacyValue;
        }

        String name = entries.get("name");
        String id = entries.get("id");

        try {
            if (name.equals(Privacy.ALL_FRIENDS.name())) {
                value.put("value", Privacy.ALL_FRIENDS.getValue());
            } else if (name.equals(Privacy.CUSTOM.name())) {
                // An empty id falls back to the ALL_FRIENDS value string, used as the allow entry.
                if (TextUtils.isEmpty(id)) {
                    id = Privacy.ALL_FRIENDS.getValue();
                }
                value.put("value", Privacy.CUSTOM.getValue());
                value.put("friends", "SOME_FRIENDS");
                value.put("allow", id);
            } else if (name.equals(Privacy.EVERYONE.name()) || name.equals(Privacy.FRIENDS_OF_FRIENDS.name())) {
                // No privacy value is set for these.
            } else if (name.equals(Privacy.SELF.name())) {
                value.put("value", Privacy.SELF.getValue());
            } else {
                if (TextUtils.isEmpty(id)) {
                    id = Privacy.ALL_FRIENDS.getValue();
                }
                value.put("value", Privacy.CUSTOM.getValue());
                value.put("friends", "SOME_FRIENDS");
                value.put("allow", id);
            }
            privacyValue = value.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return privacyValue;
    }

    /**
     * Posts to the current user's feed and needs a current token. The item's message is sent as
     * both message and description. The listener receives the raw GraphResponse, which may carry
     * an error instead of a result.
     */
    public void shareLink(ShareItems item, HashMap<String, String> entries, final ShareListener listener) {
        try {
            Bundle parameters = new Bundle();

            parameters.putString("name", item.getTitle());
            parameters.putString("type", "link");
            parameters.putString("link", item.getEnclosingUrl());
            parameters.putString("message", item.getMessage());
            parameters.putString("picture", item.getThumbnailUrl());
            parameters.putString("privacy", getPrivacyParams(entries));
            parameters.putString("description", item.getMessage());

            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    AccessToken.getCurrentAccessToken().getUserId() + "/feed",
                    parameters,
                    HttpMethod.POST,
                    new Callback() {
                        public void onCompleted(GraphResponse response) {
                            if (listener != null) listener.onShareCompleted(response);
                        }
                    }
            ).executeAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the bitmap bytes to the current user's photos, with the same privacy handling as
     * shareLink. The request's own parameter bundle is filled in and then set back on the request.
     */
    public void shareBitmap(Bitmap bitmap, ShareItems item, HashMap<String, String> privacyEntries,
                            final ShareListener listener) {
        try {
            GraphRequest request = GraphRequest.newPostRequest(
                    AccessToken.getCurrentAccessToken(),
                    "me/photos",
                    null,
                    new Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (listener != null) listener.onShareCompleted(response);
                        }
                    }
            );

            Bundle postParams = request.getParameters();
            postParams.putString("name", item.getTitle());
            postParams.putString("message", item.getMessage());
            postParams.putByteArray("picture", CommonFunctions.getByteArrayFromBitmap(bitmap));
            postParams.putString("privacy", getPrivacyParams(privacyEntries));
            postParams.putString("description", item.getMessage());
            request.setParameters(postParams);
            request.executeAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the outcome of either login method. ACCOUNT_STATUS_CHANGED is broadcast after each
     * of these callbacks.
     */
    public interface FbLoginListener {
        void onLogin(LoginResult result);

        void onLoginError(FacebookException exception);

        void onLoginCancel();
    }

    public interface FriendlistListener {
        void onFriendlistCompleted(ArrayList<HashMap<String, String>> friends);
    }

    public interface ShareListener {
        void onShareCompleted(GraphResponse graphResponse);
    }

    public interface VideoListener {
        void onVideosCompleted(MediaFolder mediaFolder);
    }

    /**
     * albums is null when requestLoadMoreAlbums has no cursor. isLoadMore is false only for the
     * first page from requestAlbums.
     */
    public interface FbAlbumListener {
        void onAlbumsCompleted(MediaFolder albums, boolean isLoadMore);
    }

    /**
     * isLoadMore is true for pages loaded through loadMorePhotos.
     */
    public interface FbMediaItemsListener {
        void onMediaItemsCompleted(MediaFolder mediaFolder, boolean isLoadMore);
    }

    /**
     * Must be set before onWebserviceLoadingCompleted reaches a page with no next link, since the
     * collected items are delivered through it there.
     */
    public void setFacebookRequestComplete(FacebookRequestComplete facebookRequestComplete) {
        this.facebookRequestComplete = facebookRequestComplete;
    }

    public interface FacebookRequestComplete {
        void onFaceBookAlbumComplete(ArrayList<MediaFolder> mediaFolders);

        void onFaceBookImageComplete(ArrayList<MediaItem> mediaItems);
    }

    public ArrayList<MediaItem> getVideos() {
        return UrlUtilClass.getFacebookVideoAlbum();
    }

    /**
     * Handles one page of image data. It builds an ImageItem for each entry and adds it to albums,
     * then either starts a task for the next page, which calls back into this method, or delivers
     * everything collected so far.
     */
    @Override
    public void onWebserviceLoadingCompleted(Object object, Enums.TaskType type) {
        FacebookImageData data = (FacebookImageData) object;
        // When the cell height is zero or less, the size-based choice is skipped, and the
        // thumbnail is the entry's picture.
        int cellHeight = PictureItemsFragment.getCellHeight();
        int count = 1;
        for (FbData listData : data.data) {
            MediaItem image = new ImageItem(listData.source, Source.FACEBOOK);
            try {
                // If the timestamp cannot be parsed, the item's date stays unset.
                image.setDate(DateUtils.getDateTakenFromFacebook(listData.created_time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            image.setId(listData.id);
            image.setTitle(listData.name);
            String imageUri = null;
            try {
                if (listData.images != null && listData.images.size() > 0 && cellHeight > 0) {
                    // Sorts the entry's images in place by ascending height, so the loop below
                    // picks the smallest image taller than a cell. For example, heights 130, 320
                    // and 480 with a 300 cell height give the 320 image.
                    Collections.sort(listData.images, new Comparator<FbImages>() {
                        @Override
                        public int compare(FbImages lhs, FbImages rhs) {
                            return Integer.parseInt(lhs.height) >= Integer.parseInt(rhs.height) ? 1 : -1;
                        }
                    });
                    for (FbImages images : listData.images) {
                        int height = Integer.parseInt(images.height);
                        if (height > cellHeight) {
                            imageUri = images.source;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Used when no image is taller than the cell, or when the images list is missing or
            // empty.
            if (imageUri == null) {
                imageUri = listData.picture;
            }
            image.setThumbNailUri(imageUri);
            if (listData.name == null) {
                image.setTitle("Untitled");
            } else {
                image.setTitle(listData.name);
            }
            // Appended to the instance-wide list, so items from every chained page build up in one
            // list.
            albums.add(image);
            count++;
        }

        if (data != null && data.paging != null && data.paging.next != null) {
            // This instance is passed as the callback, so the next page's result re-enters this
            // method and keeps adding to the same albums list.
            AsyTaskGlobal asyTask = new AsyTaskGlobal(data.paging.next, this);
            asyTask.execute(Enums.TaskType.LOAD_FB_IMAGE_REQUEST);
        } else {
            // Only the page without a next link reaches here, and it delivers the whole list
            // collected across pages.
            facebookRequestComplete.onFaceBookImageComplete(albums);
        }
    }

}
