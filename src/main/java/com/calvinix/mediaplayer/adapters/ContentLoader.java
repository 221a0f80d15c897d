package com.calvinix.mediaplayer.adapters;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.calvinix.mediaplayer.utils.MediaCursor;

/**
 * Custom ASyncTaskLoader for getting media folders
 */
public class ContentLoader extends AsyncTaskLoader<Cursor> {

    public ContentLoader(Context context )
    {
        super(context);
    }

    /**
     * Nothing is cached, so every start loads the folders again.
     */
    @Override
    protected void onStartLoading()
    {
        forceLoad();
    }

    /**
     * Runs on a worker thread, so the folder query does not block the UI.
     */
    @Override
    public Cursor loadInBackground()
    {
        return MediaCursor.getAllMediaFolders(getContext());
    }

}
