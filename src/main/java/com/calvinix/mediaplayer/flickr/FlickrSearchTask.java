/*
 * Runs one authenticated Flickr photo search off the UI thread and hands the resulting page, or
 * null on any failure, to a FlickrListener together with the caller's searchTask tag. Search
 * parameters and paging are fixed in the constructor; execute must receive the OAuth whose token
 * authorizes the call.
 */
package com.calvinix.mediaplayer.flickr;

import android.os.AsyncTask;
import android.util.Log;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.googlecode.flickrjandroid.photos.SearchParameters;

import java.util.Set;

public class FlickrSearchTask extends AsyncTask<OAuth, Void, PhotoList> {

    private FlickrListener flickrListener;
    private final String LOG_TAG = "SearchTask";

    SearchParameters searchParameters;
    int per_page, page;

    /**
     * Returned unchanged with the result, so a listener serving several searches can tell which
     * one finished.
     */
    String searchTask;

    public FlickrSearchTask(FlickrListener flickrListener, String userId, String text, Set<String> extras, int per_page, int page,
            boolean searchContactsOnly, String searchTask) {
        this.flickrListener = flickrListener;

        SearchParameters params = new SearchParameters();
        params.setUserId(userId);
        params.setText(text);
        params.setExtras(extras);

        // The contacts filter is set to "all" only when searchContactsOnly is true; otherwise it
        // stays unset.
        if (searchContactsOnly) {
            params.setContacts("all");
        }
        this.searchParameters = params;
        this.per_page = per_page;
        this.page = page;

        this.searchTask = searchTask;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected PhotoList doInBackground(OAuth... params) {
        Log.e(LOG_TAG, "flickr doInBg");

        // execute must be passed at least one OAuth: only params[0] is read, and this line sits
        // outside the try.
        OAuth oauth = params[0];
        OAuthToken oAuthToken = oauth.getToken();

        PhotoList list;
        try {
            Flickr f = FlickrHelper.getInstance().getFlickrAuthed(oauth, oAuthToken);
            // per_page and page go to the API as given; any exception from client setup or the
            // search ends as a null list.
            list = f.getPhotosInterface().search(searchParameters, per_page, page);
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    protected void onPostExecute(PhotoList photoList) {
        super.onPostExecute(photoList);
        if (flickrListener != null) {
            flickrListener.onFlickerServiceCompleted(photoList, searchTask);
        }
    }

}
