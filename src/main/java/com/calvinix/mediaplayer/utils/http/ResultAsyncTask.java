package com.calvinix.mediaplayer.utils.http;

import com.calvinix.mediaplayer.service_handler.ServiceHandler;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background task that reports its start through onLoading and its outcome through onResult. A
 * null result counts as a failure.
 */
public abstract class ResultAsyncTask<T> extends AsyncTask<Void, Void, T> {

    /**
     * The context may be null; the task itself needs none.
     */
    public ResultAsyncTask(Context context) {
    }

    /**
     * Starts the task. Subclasses are often declared raw, where the inherited varargs execute
     * would pass an Object[] that doInBackground(Void...) can't take.
     */
    public void execute() {
        super.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onLoading();
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        onResult(result != null, result);
    }

    /**
     * HTTP POST with an empty body, for use in doInBackground. Returns the response body as UTF-8
     * text, or null when the request fails or the status is not 2xx.
     */
    protected String postRequest(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.getOutputStream().close();
            if (connection.getResponseCode() / 100 != 2)
                return null;
            return ServiceHandler.readBody(connection.getInputStream(), "UTF-8");
        } catch (IOException e) {
            Log.w("ResultAsyncTask", "POST failed: " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Called on the main thread before the background work starts.
     */
    public abstract void onLoading();

    /**
     * Called on the main thread with the background result; isSuccess is false for null.
     */
    protected abstract void onResult(boolean isSuccess, T result);

}
