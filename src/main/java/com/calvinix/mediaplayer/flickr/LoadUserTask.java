/*
 * Builds the album view of a Flickr account: one subfolder per photoset from the first page of up
 * to 100 sets, plus a photostream folder, wrapped in one MediaFolder and passed to FlickrListener.
 * With no user id given, the authenticated user's id is used. When getItemsSize reports more than
 * one, the subfolders are re-sorted by date into a fresh wrapper. A failed photoset request gives
 * a null result, while a failed photostream lookup only omits that folder.
 */
package com.calvinix.mediaplayer.flickr;

import android.os.AsyncTask;
import android.util.Log;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.photos.Extras;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.googlecode.flickrjandroid.photosets.Photoset;
import com.googlecode.flickrjandroid.photosets.Photosets;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.utils.DateUtils;
import com.calvinix.mediaplayer.utils.FolderSort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoadUserTask extends AsyncTask<OAuth, Void, MediaFolder> {
    /**
     * Pieces of the thumbnail URL assembled for each photoset in doInBackground.
     */
    private static final String FLICKR_STATIC = ".static.flickr.com/";
    private static final String FLICKR_FARM = "http://farm";
    private static final String BACK_SLASH = "/";
    private static final String FLICKR_JPG = "_t.jpg";
    private static final String UNDER_SCORE = "_";
    private FlickrListener flickrListener;
    private final String LOG_TAG = "LoadUserTAsk";
    private String userId = null;
    /**
     * Set from the constructor's photoSet argument; it only decides which id the photostream
     * folder gets.
     */
    private boolean isUser = false;

    public LoadUserTask(FlickrListener flickrListener) {
        this.flickrListener = flickrListener;
    }

    public LoadUserTask(FlickrListener flickrListener, String userId, boolean photoSet) {
        this.flickrListener = flickrListener;
        this.userId = userId;
        this.isUser = photoSet;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected MediaFolder doInBackground(OAuth... params) {
        Log.e(LOG_TAG, "flickr doInBg");

        MediaFolder finalFolder;

        OAuth oauth = params[0];
        if (userId == null) {
            // Filled in once from the token's user when no id was passed; getPhotoStreamFolder
            // reads the same field.
            userId = oauth.getUser().getId();
        }

        Log.e("flit", "userId... " + userId);
        OAuthToken oAuthToken = oauth.getToken();
        try {
            Flickr f = FlickrHelper.getInstance().getFlickrAuthed(oauth, oAuthToken);
            Set<String> extras = new HashSet<String>();
            extras.add("date_taken");
            // Only the first page of at most 100 photosets is requested; sets beyond that are not
            // listed.
            Photosets list1 = f.getPhotosetsInterface().getList(userId, 100, 1);

            Collection<Photoset> list = list1.getPhotosets();

            finalFolder = new MediaFolder();

            for (Photoset set : list) {
                MediaFolder folder = new MediaFolder();
                folder.setTitle(set.getTitle());
                // flickrj-android's Photoset carries no creation date, so the folder has none
                folder.setDate("");

                folder.setId(set.getId());
                // For farm 5, server 1234, primary photo 999 and set secret abc, the URL goes to
                // the farm5 host and ends in 1234/999_abc_t.jpg.
                String thumbNailURL = FLICKR_FARM + set.getFarm() + FLICKR_STATIC + set.getServer() + BACK_SLASH + set.getPrimaryPhoto().getId() + UNDER_SCORE + set.getSecret()
                        + FLICKR_JPG;
                folder.setThumbNailUri(thumbNailURL);
                // The count comes from the set listing, so no per-set photo request is needed.
                folder.setItemCount(set.getPhotoCount());

                finalFolder.addFolder(folder);
            }

            MediaFolder photoStream = getPhotoStreamFolder(f);
            if (photoStream != null) {
                finalFolder.addFolder(photoStream);
            }

            // After FolderSort orders the subfolders, they are copied into a new wrapper that
            // replaces finalFolder.
            if (finalFolder != null && finalFolder.getItemsSize() > 1) {
                ArrayList<MediaFolder> folders = finalFolder.getSubFolders();
                folders = FolderSort.getSortedAgainstDate(folders);
                MediaFolder folder = new MediaFolder();
                folder.addAllFolders(folders);
                finalFolder = folder;

            }

        } catch (Exception e) {
            e.printStackTrace();
            finalFolder = null;
        }
        return finalFolder;
    }

    @Override
    protected void onPostExecute(MediaFolder mediaFolders) {
        Log.e(LOG_TAG, "flickr onPOst");
        if (flickrListener != null) {
            flickrListener.onFlickerServiceCompleted(mediaFolders);
        }
    }

    /**
     * Fetches the first page of up to 500 photos only to read the total and the first photo's
     * original URL as thumbnail; the branches differ only in the folder id, userId when isUser is
     * set and FLICKR_PHOTOSTREAM_ID otherwise. Returns null when f is null or a call throws.
     */
    private MediaFolder getPhotoStreamFolder(Flickr f) {
        try {
            if (f != null) {
                if (isUser) {

                    PhotoList photoList = f.getPeopleInterface().getPhotos(userId, Extras.ALL_EXTRAS, 500, 1);

                    String photoStreamId = userId;

                    MediaFolder folder = new MediaFolder(photoStreamId, FlickrBase.FLICKR_PHOTOSTREAM_NAME, Source.FLICKR);
                    folder.setDate("");
                    folder.setItemCount(photoList.getTotal());

                    // Checking the total before get(0) keeps an empty stream from indexing an
                    // empty list; such a folder gets no thumbnail.
                    if (photoList.getTotal() > 0) {
                        folder.setThumbNailUri(photoList.get(0).getOriginalUrl());
                    }
                    return folder;
                } else {
                    PhotoList photoList = f.getPeopleInterface().getPhotos(userId, Extras.ALL_EXTRAS, 500, 1);

                    String photoStreamId = FlickrBase.FLICKR_PHOTOSTREAM_ID;

                    MediaFolder folder = new MediaFolder(photoStreamId, FlickrBase.FLICKR_PHOTOSTREAM_NAME, Source.FLICKR);
                    folder.setDate("");
                    folder.setItemCount(photoList.getTotal());

                    if (photoList.getTotal() > 0) {
                        folder.setThumbNailUri(photoList.get(0).getOriginalUrl());
                    }
                    return folder;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
