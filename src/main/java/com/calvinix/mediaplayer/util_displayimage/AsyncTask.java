package com.calvinix.mediaplayer.util_displayimage;

/**
 * The project's AsyncTask: the same API as android.os.AsyncTask (execute, cancel, publishProgress
 * and the on* hooks), on which it runs.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
