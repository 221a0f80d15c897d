/*
 * ArrayList of playlist entries that reports its new size to an optional listener after each
 * single-item add, insert, remove and clear. The listener always receives the size after the
 * change, and clear always reports 0. addWithoutUpdate and addAll add items without any callback.
 */
package com.calvinix.mediaplayer.model;

import android.util.Log;

import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.db.PlaylistDBTableManager;
import com.calvinix.mediaplayer.listeners.PlaylistListener;

import java.util.ArrayList;
import java.util.Collection;

public class PlaylistItems<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;
	private PlaylistListener playListListener;
    PlaylistDBTableManager playlistDBTableManager;
    private MediaPlayerApplication mApp;
    /**
     * Only one listener is kept; setting another replaces it, and null turns notifications off.
     */
    public void setOnListUpdateListener(PlaylistListener listener){
        playListListener = listener;
    }

    @Override
    public boolean add(E object){
        boolean isAdded = super.add(object);
        if(playListListener!=null){
            playListListener.onPlaylistUpdate(size());
        }
        return isAdded;
    }

    public void addWithoutUpdate(E object){
        super.add(object);
    }

    @Override
    public void add(int index,E object){
        super.add(index,object);
        if(playListListener!=null){
            playListListener.onPlaylistUpdate(size());
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> collection){
        // Unlike the single-item adds, no listener callback is made here.
        return super.addAll(collection);
    }

    @Override
    public E remove(int index){
        E object = super.remove(index);
        if(playListListener!=null){
            playListListener.onPlaylistUpdate(size());
        }

        return object;
    }

    @Override
    public boolean remove(Object object){
        // The listener is notified even when the object was absent and nothing changed, receiving
        // the unchanged size.
        boolean isRemoved = super.remove(object);
        if(playListListener!=null){
            playListListener.onPlaylistUpdate(size());
        }
        return isRemoved;
    }

    @Override
    public void clear(){
        super.clear();
        if(playListListener!=null){
            playListListener.onPlaylistUpdate(0);
        }
        Log.e("PlaylistItems","clear");
    }
    
    public void setDBManager(PlaylistDBTableManager instance,
			MediaPlayerApplication mApp) {
		playlistDBTableManager = instance;
		this.mApp = mApp;		
	}

}
