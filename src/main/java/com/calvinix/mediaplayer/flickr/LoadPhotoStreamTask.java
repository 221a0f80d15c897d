/*
 * Loads one page of a Flickr user's photostream in the background and turns each photo into an
 * image or video MediaItem in a new MediaFolder. onPreExecute tells the listener loading began;
 * doInBackground fetches and converts the page and decides whether more remain; onPostExecute
 * reports the folder, loadMore and the page to request next. The folder is null when the client
 * could not be built or any call failed.
 */
package com.calvinix.mediaplayer.flickr;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.PeopleInterface;
import com.googlecode.flickrjandroid.photos.Extras;
import com.googlecode.flickrjandroid.photos.Photo;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.utils.DateUtils;

import java.util.Iterator;

public class LoadPhotoStreamTask extends AsyncTask<OAuth, Void, MediaFolder> {
    private String userId;
    private FlickrPhotoStreamLoadListener listener;
    /**
     * Written in doInBackground and read in onPostExecute; it stays false unless the fetched page
     * leaves photos still to load.
     */
    private boolean loadMore;
    private final String LOG_TAG = "LoadPhotoTask";
    private int perPage, page;

    public LoadPhotoStreamTask(String userId, FlickrPhotoStreamLoadListener listener, int perPage, int page) {
        loadMore = false;
        this.listener = listener;
        this.perPage = perPage;
        this.page = page;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Called without a null check, so a null listener fails here.
        listener.onLoading();
    }

    @Override
    protected MediaFolder doInBackground(OAuth... params) {
        Log.e(LOG_TAG, "flickr LoadPhotoStreamTaskInBackground");

        MediaFolder mediaFolder;

        OAuth oauth = params[0];
        OAuthToken oAuthToken = oauth.getToken();
        try {
            Flickr f = FlickrHelper.getInstance().getFlickrAuthed(oauth, oAuthToken);
            // The authenticated user's id is only logged; the photos fetched belong to userId from
            // the constructor. A missing user throws here and yields a null folder.
            Log.e("flickr", "photoSetId: " + oauth.getUser().getId());
            mediaFolder = getPhotoStreamFolder(f, userId, perPage, page);
        } catch (Exception e) {
            e.printStackTrace();
            mediaFolder = null;
        }
        return mediaFolder;
    }

    @Override
    protected void onPostExecute(MediaFolder mediaFolders) {
        Log.e(LOG_TAG, "flickr onPOst");
        if (listener != null) {
            listener.onPhotoStreamLoaded(mediaFolders, loadMore, perPage, page);
        }
    }

    /**
     * Returns null when f is null or anything throws, an empty folder when the API returns no
     * list, and otherwise one item per photo.
     */
    private MediaFolder getPhotoStreamFolder(Flickr f, String userId, int perPage, int page) {

        if (f != null) {
            try {
                PeopleInterface peopleInterface = f.getPeopleInterface();
                PhotoList photoList = peopleInterface.getPhotos(userId, Extras.ALL_EXTRAS, perPage, page);
                MediaFolder folder = new MediaFolder();
                if (photoList != null) {
                    Iterator<Photo> iterator = photoList.iterator();
                    while (iterator.hasNext()) {
                        Photo photo = iterator.next();
                        MediaItem media;
                        // Any media value other than "video" becomes an image typed by its
                        // original format; both kinds use the original URL as source and URI.
                        if (photo.getMedia().equals("video")) {
                            media = new VideoItem(photo.getOriginalUrl(), Source.FLICKR);
                            media.setMimeType("video");
                        } else {
                            media = new ImageItem(photo.getOriginalUrl(), Source.FLICKR);
                            media.setMimeType(photo.getOriginalFormat());
                        }
                        media.setURI(photo.getOriginalUrl());
                        if (TextUtils.isEmpty(photo.getTitle())) {
                            media.setTitle("Untitled");
                        } else {
                            media.setTitle(photo.getTitle());
                        }
                        media.setDate(DateUtils.getStringFromDate(photo.getDateTaken()));
                        media.setId(photo.getId());
                        media.setThumbNailUri(photo.getThumbnailUrl());
                        folder.addMedia(media);

                    }
                    int total = photoList.getTotal();

                    // Photos already delivered are counted from the response's own page and
                    // per-page values: total 250, page 2, per page 100 and 100 photos give 100 +
                    // 100 = 200 < 250, so loadMore is set and page becomes 3; on page 3 with 50
                    // photos, 250 is not less than 250, so loading stops.
                    if (total > 0 && total > (photoList.getPage() - 1) * photoList.getPerPage() + photoList.size()) {
                        folder.setItemCount(total);
                        loadMore = true;
                        // Advances the field, not the shadowing parameter, so the listener
                        // receives the next page number.
                        this.page++;
                    } else {
                        loadMore = false;
                    }
                }
                return folder;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    public interface FlickrPhotoStreamLoadListener {
        public void onLoading();

        public void onPhotoStreamLoaded(MediaFolder folder, boolean loadMore, int perPage, int page);
    }

}
