/*
 * Exchanges the OAuth request token, its secret and the verifier for an access OAuth on a
 * background thread, then on the UI thread passes the result to FlickrBase and to an optional
 * CallBack.
 */
package com.calvinix.mediaplayer.flickr;

import android.content.Context;
import android.os.AsyncTask;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthInterface;

public class GetOAuthTokenTask extends AsyncTask<String, Integer, OAuth> {

    private Context activity;
    private CallBack callBack;

    /**
     * Returns this so the callback can be chained between construction and execute.
     */
    public GetOAuthTokenTask setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public GetOAuthTokenTask(Context activity) {
        this.activity = activity;
    }

    protected OAuth doInBackground(String... params) {
        // execute expects these three strings in this order: request token, token secret,
        // verifier.
        String oauthToken = params[0];
        String oauthTokenSecret = params[1];
        String oauthVerifier = params[2];

        Flickr f = FlickrHelper.getInstance().getFlickr();
        OAuthInterface oauthApi = f.getOAuthInterface();
        OAuth accessToken;
        try {
            accessToken = oauthApi.getAccessToken(oauthToken, oauthTokenSecret, oauthVerifier);
        } catch (Exception e) {
            e.printStackTrace();
            accessToken = null;
        }
        return accessToken;
    }

    @Override
    protected void onPostExecute(OAuth oauth) {
        // The branch depends only on whether a Context was supplied, not on the exchange result:
        // when the exchange failed, oauth is null and still reaches onOAuthDone and onSuccess.
        if (activity != null) {
            FlickrBase flickrBase = FlickrBase.getInstance(activity);
            flickrBase.onOAuthDone(oauth);
            if (callBack != null) {
                callBack.onSuccess(oauth);
            }
        } else {
            if (callBack != null) {
                callBack.onFailiure();
            }
        }
    }

    public interface CallBack {
        public void onSuccess(OAuth accessToken);

        public void onFailiure();
    }

}
