/*
 * Callback for receiving a list of album folders once a Flickr album load finishes.
 */
package com.calvinix.mediaplayer.flickr;

import com.calvinix.mediaplayer.model.MediaFolder;

import java.util.ArrayList;

public interface FlickrTaskCompletedInterface {

    public void onFlickerAlbumComplete(ArrayList<MediaFolder> mediaFolders);

}
