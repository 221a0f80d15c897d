/*
 * Fetches the authenticated user's Flickr contact list in the background and hands it, or null if
 * the request failed, to the listener's contacts callback.
 */
package com.calvinix.mediaplayer.flickr;

import android.os.AsyncTask;
import android.util.Log;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.contacts.Contact;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;

import java.util.Collection;

public class LoadContacts extends AsyncTask<OAuth, Void, Collection<Contact>> {

    private FlickrListener flickrListener;
    private final String LOG_TAG = "LoadContacts";

    public LoadContacts(FlickrListener flickrListener) {
        this.flickrListener = flickrListener;
    }

    @Override
    protected Collection<Contact> doInBackground(OAuth... params) {
        Log.e(LOG_TAG, "flickr doInBg");

        OAuth oauth = params[0];
        // The user and its id are read outside the try, so an OAuth with no user ends the task
        // with an exception rather than a null result.
        User u = oauth.getUser();
        Log.e("flit", "flitag... " + u.getId());
        OAuthToken oAuthToken = oauth.getToken();
        Collection<Contact> contacts;
        try {
            Flickr f = FlickrHelper.getInstance().getFlickrAuthed(oauth, oAuthToken);
            contacts = f.getContactsInterface().getList();
        } catch (Exception e) {
            e.printStackTrace();
            contacts = null;
        }
        return contacts;
    }

    @Override
    protected void onPostExecute(Collection<Contact> contacts) {
        super.onPostExecute(contacts);
        // There is no null check here, so the listener given to the constructor must not be null.
        flickrListener.onFlickerServiceCompleted(contacts);
    }

}
