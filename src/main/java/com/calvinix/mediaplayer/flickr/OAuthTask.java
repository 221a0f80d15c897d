/*
 * Runs Flickr's OAuth request-token step off the UI thread. In the background it gets a request
 * token for the app's callback URI, stores the token secret, and builds an authorization URL that
 * asks for write permission. Back on the main thread, it opens FlickrBrowser with that URL. If the
 * step failed, it shows a toast with the error text instead.
 */
package com.calvinix.mediaplayer.flickr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.calvinix.mediaplayer.utils.GlobalAccess;

import java.net.URL;

public class OAuthTask extends
		AsyncTask<Void, Integer, String> {

	private final String LOG_TAG = "AuthTask: ";

	/**
	 * Callback built from FlickrBase's scheme with host "oauth". It is passed to getRequestToken
	 * as the address Flickr redirects to after the user approves.
	 */
	private static final Uri OAUTH_CALLBACK_URI =
		    Uri.parse(FlickrBase.FLICKR_CALLBACK_SCHEME + "://oauth");
	
	private Context mContext;

	public OAuthTask(Context con) {
		mContext = con;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(final Void... urls) {
		
		
		Log.e(LOG_TAG, "flickr doInBG");
		
		String urlstr;
		try {
			FlickrHelper fh = FlickrHelper.getInstance();
			Flickr flickr = fh.getFlickr();
			OAuthToken oauth = flickr.getOAuthInterface().getRequestToken(
					OAUTH_CALLBACK_URI.toString());
			// The secret is stored before the URL is built, so it is kept even if building the URL
			// then throws.
			saveTokenSecrent(oauth.getOauthTokenSecret());
			URL url = flickr.getOAuthInterface().buildAuthenticationUrl(
					Permission.WRITE, oauth);
			urlstr = url.toString();
		} catch (Exception e) {
			Log.e(LOG_TAG, "flickr doInBG catch");
			e.printStackTrace();
			// Every exception becomes a string starting with "error:". onPostExecute tells failure
			// from success by that prefix alone.
			urlstr = "error:" + e.getMessage();
		}
		return urlstr;
	}

	private void saveTokenSecrent(String token) {
		Log.e(LOG_TAG, "flickr saveTokenSecret");

		GlobalAccess ga = GlobalAccess.getInstance();
		ga.setFlickrTokenSecret(token);

		FlickrBase fb=FlickrBase.getInstance(mContext);
		fb.saveOAuthToken(null, null, null, token);
	}

	@Override
	protected void onPostExecute(String urlstr) {
		Log.e(LOG_TAG, "flickr onPost.... flickrUrl : " + urlstr);

		if (urlstr == null || urlstr.startsWith("error")) {
			Toast.makeText(mContext, urlstr,
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent=new Intent(mContext,FlickrBrowser.class);
			// The authorization URL travels under the "flickr_url" extra.
			intent.putExtra("flickr_url", urlstr);
		
			mContext.startActivity(intent);
		}
	}
}
