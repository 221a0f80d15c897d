/*
 * Receives album, photo and auth-message callbacks from PicasaModule and ignores each of them,
 * since all three method bodies are empty.
 */
package com.calvinix.mediaplayer.picasa.core;

import android.os.Message;

import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.utils.PicasaModule;

import java.util.ArrayList;

public class PicasaListener implements PicasaModule.PicasaClientListener {

    @Override
    public void onAlbumLoaded(ArrayList<MediaFolder> mfList) {

    }

    @Override
    public void onPhotosLoaded(ArrayList<MediaItem> miList) {

    }

    @Override
    public void onPicasaOath(Message message) {

    }

}
