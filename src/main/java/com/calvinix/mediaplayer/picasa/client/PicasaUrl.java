package com.calvinix.mediaplayer.picasa.client;

import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.util.Key;

/**
 * Url subclass that simplifies building the hierarchical path for the Picasa
 * Web Albums data API, as well as the query parameters to help reduce
 * duplication.
 */
public class PicasaUrl extends GenericUrl {

  private static final boolean PRETTY_PRINT = true;

  public static final String ROOT_URL = "https://picasaweb.google.com/data/";
  public static final String ROOT_USER_FEED = "feed/api/user/";

  private static final String ROOT_ALBUM_ID = "/albumid/";

  private static final String ROOT_PHOTO_KIND = "?kind=photo";

  /**
   * Constants for quering common search
   * */
  public static final String ROOT_SEARCH_URL = "https://photos.googleapis.com/data/";
  private static final String ROOT_COMMON_SEARCH = "feed/api/all?q=";

  private static final String ROOT_QUERY = "&q=";

  public static final String PHOTO_QUERY = "?kind=photo&q=";

  private static final String JSON = "&alt=json";
  private static final String MAX_RESULT = "&max-results=100000";

  /**
   * GenericUrl sends these fields as the "kinds" and "max-results" query parameters.
   */
  @Key
  public String kinds;

  @Key("max-results")
  public Integer maxResults;

  /**
   * The string is taken as already percent-encoded, so user ids and queries must be encoded before
   * they are concatenated in.
   */
  public PicasaUrl(String encodedUrl) {
    super(encodedUrl);
    Log.e("PicasaUrl: ", encodedUrl);
  }

  /**
   * Returns a relative path url for hitting the Picasa Web Albums data API
   */
  public static PicasaUrl relativeToRoot(String key) {
    return new PicasaUrl(ROOT_URL + key);
  }

  /**
   * Returns a relative path url for hitting the Picasa Web Search data API
   */
  public static PicasaUrl relativeToRootSearch(String key) {
    return new PicasaUrl(ROOT_URL + key);
  }

  /**
   * Album feed needs both ids; a user id alone gives the user feed; anything else, including an
   * album id without a user id, gives the common search, which ignores query.
   */
  public static PicasaUrl getSearchFeed(String userId, String albumId,
      String query) {
    PicasaUrl url;
    if (!TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(userId)) {
      url = getFeedWithUserIDnAlbumId(userId, albumId, query);
    } else if (!TextUtils.isEmpty(userId)) {
      url = getFeedWithUserId(userId, query);
    } else {
      url = getCommonSearchFeed();
    }
    return url;
  }

  private static PicasaUrl getFeedWithUserIDnAlbumId(String userId,
      String albumId, String query) {

    PicasaUrl result = relativeToRootSearch(ROOT_USER_FEED + userId
        + ROOT_ALBUM_ID + albumId + ROOT_PHOTO_KIND + ROOT_QUERY + query + JSON);
    Log.e("FeedWithUserIDnAlbumId", result.toString());

    return result;
  }

  private static PicasaUrl getFeedWithUserId(String userId, String query) {
    PicasaUrl result = relativeToRootSearch(ROOT_USER_FEED + userId
        + ROOT_PHOTO_KIND + ROOT_QUERY + query + JSON);
    Log.e("getFeedWithUserId url: ", result.toString());

    return result;
  }

  private static PicasaUrl getCommonSearchFeed() {
    PicasaUrl result = relativeToRootSearch(ROOT_COMMON_SEARCH);
    Log.e("getCommonSearchFeed: ", result.toString());
    return result;
  }
}
