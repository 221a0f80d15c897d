/*
 * Callback contract through which the Flickr tasks return their results: a folder tree, a photo
 * page with the caller's search tag, or the contact list, each null when the task failed.
 */
package com.calvinix.mediaplayer.flickr;

import com.googlecode.flickrjandroid.contacts.Contact;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.calvinix.mediaplayer.model.MediaFolder;

import java.util.Collection;

public interface FlickrListener {

    public void onFlickerServiceCompleted(MediaFolder mediaFolders);

    public void onFlickerServiceCompleted(PhotoList mediaFolders, String searchParameters);

    public void onFlickerServiceCompleted(Collection<Contact> flickrContacts);


}
