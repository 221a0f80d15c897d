/*
 * Loads a response string from the stored URL through ServiceHandler in the background and passes
 * it to the subclass's instanceObject to build a result of type T. Any exception thrown while
 * loading or building is printed, and the result is then null.
 */
package com.calvinix.mediaplayer.utils.http;

import android.content.Context;

import com.calvinix.mediaplayer.service_handler.ServiceHandler;

public abstract class HttpAsyncTask<T> extends ResultAsyncTask<T> {

    private String url;

    public HttpAsyncTask(Context context, String urlString) {
        super(context);
        this.url = urlString;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected T doInBackground(Void... params) {

        T result = null;

        try {
            String json = loadData();
            result = instanceObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    protected String loadData() {
        String data = null;

        // A null URL skips the request, so instanceObject receives null.
        if (url == null)
            return null;

        data = ServiceHandler.getResponseString(url);

        return data;
    }

    /**
     * Instances the object from the loaded data.
     */
    protected abstract T instanceObject(String jString) throws Exception;

}
