/*
 * Loads one page of a Flickr photoset in the background into a MediaFolder of image and video
 * items, reporting start and finish to a FlickrPhotosLoadListener along with whether more pages
 * remain and which page to request next. Any failure yields a null folder; a null photoset
 * response yields an empty one.
 */
package com.calvinix.mediaplayer.flickr;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.photos.Photo;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.googlecode.flickrjandroid.photosets.Photoset;
import com.googlecode.flickrjandroid.photosets.PhotosetsInterface;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.utils.DateUtils;

public class LoadPhotoTask extends AsyncTask<OAuth, Void, MediaFolder> {
    private String photoSetId = null;
    private FlickrPhotosLoadListener listener;
    private boolean loadMore;
    private final String LOG_TAG = "LoadPhotoTask";
    private int perPage, page;

    public LoadPhotoTask(FlickrPhotosLoadListener listener, String photoSetId, int perPage, int page) {
        loadMore = false;
        this.listener = listener;
        this.photoSetId = photoSetId;
        this.perPage = perPage;
        this.page = page;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Called without a null check, so the listener must be non-null.
        listener.onLoading();
    }

    @Override
    protected MediaFolder doInBackground(OAuth... params) {
        Log.e(LOG_TAG, "flickr LoadPhotoTaskdoInBackground");

        MediaFolder mediaFolder;

        OAuth oauth = params[0];
        Log.e("flickr", "photoSetId: " + photoSetId);
        OAuthToken oAuthToken = oauth.getToken();
        try {
            Flickr f = FlickrHelper.getInstance().getFlickrAuthed(oauth, oAuthToken);

            mediaFolder = new MediaFolder();

            PhotosetsInterface photoset = f.getPhotosetsInterface();
            Photoset photoslist = photoset.getPhotos(photoSetId, perPage, page);

            if (photoslist != null) {
                PhotoList photos = photoslist.getPhotoList();
                for (Photo photo : photos) {
                    String source;
                    // If reading the original URL throws, the medium-size URL is used instead, so
                    // one photo lacking an original does not abort the page.
                    try {
                        source = photo.getOriginalUrl();
                    } catch (Exception e) {
                        source = photo.getMediumUrl();
                        e.printStackTrace();
                    }

                    MediaItem media;
                    // Videos take getUrl() as their URI while images reuse their source URL; the
                    // rest of the mapping is shared.
                    if (photo.getMedia().equals("video")) {
                        media = new VideoItem(source, Source.FLICKR);
                        media.setMimeType("video");
                        media.setURI(photo.getUrl());
                    } else {
                        media = new ImageItem(source, Source.FLICKR);
                        media.setMimeType(photo.getOriginalFormat());
                        media.setURI(source);
                    }
                    // TextUtils.isEmpty treats null and "" alike, so both become "Untitled".
                    if (TextUtils.isEmpty(photo.getTitle())) {
                        media.setTitle("Untitled");
                    } else {
                        media.setTitle(photo.getTitle());
                    }
                    media.setDate(DateUtils.getStringFromDate(photo.getDateTaken()));
                    media.setId(photo.getId());
                    media.setThumbNailUri(photo.getThumbnailUrl());
                    mediaFolder.addMedia(media);
                }
                int total = photoslist.getPhotoCount();
                // The check uses the requested page and perPage: perPage 50, page 1, 50 photos and
                // a set count of 120 give 0 + 50 < 120, so loadMore is set and page becomes 2; on
                // page 3 with 20 photos, 100 + 20 = 120 is not less, so loading stops and page
                // stays 3.
                if (total > 0 && total > (page - 1) * perPage + photos.size()) {
                    mediaFolder.setItemCount(total);
                    loadMore = true;
                    // page is the field here, so onPostExecute reports the advanced value.
                    page = page + 1;
                } else {
                    loadMore = false;
                }
            }
        } catch (Exception e) {
            // An exception anywhere, even after some items were added, discards the partial
            // folder.
            e.printStackTrace();
            mediaFolder = null;
        }
        return mediaFolder;
    }

    @Override
    protected void onPostExecute(MediaFolder mediaFolders) {
        Log.e(LOG_TAG, "flickr onPOst");
        if (listener != null) {
            listener.onPhotosLoaded(mediaFolders, loadMore, perPage, page);
        }
    }

    public interface FlickrPhotosLoadListener {
        public void onLoading();

        public void onPhotosLoaded(MediaFolder photos, boolean loadMore, int perPage, int page);
    }

}
