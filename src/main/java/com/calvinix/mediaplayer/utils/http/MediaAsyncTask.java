/*
 * Takes the object produced by the parent task's background load, casts it to T, and returns what
 * convertResult makes of it as the task's result.
 */
package com.calvinix.mediaplayer.utils.http;

import android.content.Context;

public abstract class MediaAsyncTask<T> extends GsonAsyncTask {

    public MediaAsyncTask(final Context context, final String urlString) {
        super(context, urlString);
    }

    @Override
    protected Object doInBackground(Void... params) {

        Object result = null;

        // The cast is unchecked, so a wrong type only fails once convertResult uses the object.
        T object = (T) super.doInBackground(params);
        result = convertResult(object);

        return result;

    }

    /**
     * Converts the parsed object into the final result.
     */
    public abstract Object convertResult(T object);

}
