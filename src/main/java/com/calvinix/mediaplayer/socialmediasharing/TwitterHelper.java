/*
 * Posts a share item to Twitter, signing in first when needed. tweet(shareItems) goes through
 * logIn, which reads a logged-in flag from the default SharedPreferences. Without the flag,
 * TwitterAuthenticateTask gets a request token and opens the sign-in page; with it,
 * TwitterUpdateStatusTask posts the tweet. The two-argument tweet takes the OAuth verifier, and
 * TwitterGetAccessTokenTask trades it for an access token, stores the token, secret and flag in
 * those same preferences, then calls logIn again so the pending item gets posted. Results reach
 * the ShareManager callbacks from onPostExecute, on the main thread.
 */
package com.calvinix.mediaplayer.socialmediasharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.socialmediasharing.twitter.ConstantValues;
import com.calvinix.mediaplayer.socialmediasharing.twitter.OAuthWebViewDialog;
import com.calvinix.mediaplayer.socialmediasharing.twitter.TwitterUtil;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.FinalVariables;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterHelper extends ShareManager {

	/**
	 * Set whether use webView to do authentication or not.
	 */
	private boolean isUseWebViewForAuthentication = true;
	private static String address = "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY";
	Context context;
	PreferenceManager preferenceManager;

	public TwitterHelper(Context context) {
		super(context);

		this.context = context;

		preferenceManager = PreferenceManager.getPrefs(context);

	}

	/**
	 * Entry point for a share: it either starts sign-in or posts right away, depending on the
	 * stored logged-in flag.
	 */
	public void tweet(final ShareItems shareItems) {

		logIn(shareItems);
	}

	/**
	 * Second half of sign-in: the verifier from the sign-in page is passed on, and the same share
	 * item is posted once an access token is stored.
	 */
	public void tweet(final ShareItems shareItems, String verifier) {
		new TwitterGetAccessTokenTask(shareItems).execute(verifier);
	}

	@Override
	public void onSuccessShareManager(String message) {

		super.onSuccessShareManager(message);

	}

	@Override
	public void onErrorShareManager(String reason) {

		super.onErrorShareManager(reason);

	}

	/**
	 * When logged in, a share item is posted whether or not its thumbnail URL is set.
	 */
	private void logIn(ShareItems shareItems) {

		SharedPreferences preferences = android.preference.PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean isLoggedIn = preferences.getBoolean(
				ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);

		// The flag is written only by TwitterGetAccessTokenTask after a successful token exchange,
		// so until then every call starts a new authentication.
		if (!isLoggedIn) {

			new TwitterAuthenticateTask().execute();

		} else {

			new TwitterUpdateStatusTask(shareItems.getSource()).execute(
					shareItems.getMessage(),
					shareItems.getEnclosingUrl(),
					shareItems.getThumbnailUrl());

		}
	}

	/**
	 * Gets the request token off the main thread, then opens its authentication URL from
	 * onPostExecute.
	 */
	class TwitterAuthenticateTask extends
			AsyncTask<String, String, RequestToken> {

		String language;
		PreferenceManager manager = null;

		public TwitterAuthenticateTask() {

		}

		@Override
		protected void onPostExecute(RequestToken requestToken) {

			// The language is read here and used only on the web-view path below; the browser path
			// ignores it.
			if (context != null) {
				manager = PreferenceManager.getPrefs(context);
				language = manager.getLanguage();
			}

			// A null request token ends the flow with an error callback.
			if (requestToken != null) {

				if (!isUseWebViewForAuthentication) {

					Intent authenticateIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(requestToken.getAuthenticationURL()));
					context.startActivity(authenticateIntent);
				} else {
					String url = null;
					// An empty language leaves the URL as is; "fr" would append "&lang=fr".
					if (TextUtils.isEmpty(language))
						url = requestToken.getAuthenticationURL();
					else
						url = requestToken.getAuthenticationURL() + "&lang="
								+ language;
					// The web-view path casts context to Activity, so a helper built with any
					// other Context throws ClassCastException here.
					Intent intent = new Intent(context,
							OAuthWebViewDialog.class);
					intent.putExtra(
							ConstantValues.STRING_EXTRA_AUTHENCATION_URL, url);
					((Activity) context).startActivityForResult(intent,
							FinalVariables.TWITTER_REQUESTCODE);

				}
			} else {
				TwitterHelper.this.onErrorShareManager("Twitter authentication failed");
			}
		}

		@Override
		protected RequestToken doInBackground(String... params) {
			return TwitterUtil.getInstance().getRequestToken();
		}
	}

	/**
	 * Exchanges a verifier for an access token and returns the user's name, or null on any
	 * TwitterException.
	 */
	class TwitterGetAccessTokenTask extends AsyncTask<String, String, String> {
		ShareItems shareItems;

		public TwitterGetAccessTokenTask(ShareItems shareItems) {
			super();
			this.shareItems = shareItems;
		}

		@Override
		protected void onPostExecute(String screenName) {

			// logIn runs even when the exchange failed; with the flag still false it just starts
			// authentication again.
			if (shareItems != null) {
				logIn(shareItems);
			} else {
				Log.e("Twitter", "shareItems = null");
			}

		}

		@Override
		protected String doInBackground(String... params) {

			Twitter twitter = TwitterUtil.getInstance().getTwitter();
			RequestToken requestToken = TwitterUtil.getInstance()
					.getRequestToken();

			// A non-empty verifier means a fresh exchange; null or empty falls through to
			// rebuilding the token from stored values.
			if (params[0] != null && params[0].length() > 0) {
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(
							requestToken, params[0]);

					SharedPreferences preferences = android.preference.PreferenceManager
							.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(
							ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN,
							accessToken.getToken());
					editor.putString(
							ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET,
							accessToken.getTokenSecret());
					editor.putBoolean(
							ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN,
							true);
					// Token, secret and flag are committed together, so TwitterUpdateStatusTask
					// finds the credentials once logIn sees the flag.
					editor.commit();

					return twitter.showUser(accessToken.getUserId()).getName();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			} else {
				// With no verifier, the token and secret stored earlier are loaded into the shared
				// TwitterUtil factory instead.
				SharedPreferences preferences = android.preference.PreferenceManager
						.getDefaultSharedPreferences(context);
				String oAuthToken = preferences.getString(
						ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String oAuthTokenSecret = preferences.getString(
						ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET,
						"");

				AccessToken accessToken = new AccessToken(oAuthToken,
						oAuthTokenSecret);

				try {
					TwitterUtil.getInstance().setTwitterFactory(accessToken);
					return TwitterUtil.getInstance().getTwitter()
							.showUser(accessToken.getUserId()).getName();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}

			return null;
		}
	}

	/**
	 * Builds one status from message, enclosing URL and thumbnail URL, passed to execute in that
	 * order, and posts it with the stored credentials.
	 */
	class TwitterUpdateStatusTask extends AsyncTask<String, String, Boolean> {

		File file = null;
		Source source;

		public TwitterUpdateStatusTask(Source source) {
			super();
			this.source = source;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				Toast.makeText(context, "Tweet successfully",
						Toast.LENGTH_SHORT).show();
				TwitterHelper.this.onSuccessShareManager("Tweet successfully");
			} else {
				TwitterHelper.this.onErrorShareManager("Tweet failed");
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {

			try {
				SharedPreferences preferences = android.preference.PreferenceManager
						.getDefaultSharedPreferences(context);
				String oAuthToken = preferences.getString(
						ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String oAuthTokenSecret = preferences.getString(
						ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET,
						"");

				// Missing credentials fail at once, with no network call, and end in the "Tweet
				// failed" callback.
				if (oAuthToken == null || oAuthToken.length() <= 0
						|| oAuthTokenSecret == null
						|| oAuthTokenSecret.length() <= 0)
					return false;

				AccessToken accessToken = new AccessToken(oAuthToken,
						oAuthTokenSecret);

				String message = args[0];
				String videoUrl = args[1];
				String bitmapThumbnailUrl = args[2];
				// The text is the message, a newline, then the URL: "Watch this" and "u" give
				// "Watch this\nu".
				StatusUpdate statusUpdate = new StatusUpdate(message + "\n"
						+ videoUrl);

				try {
					if (bitmapThumbnailUrl != null) {

						// A LOCAL source's thumbnail URL is taken as a file path on the device;
						// any other source is downloaded first.
						if (source == Source.LOCAL) {

							file = new File(bitmapThumbnailUrl);

						} else {

							// Picasso's get() loads synchronously, which is allowed here because
							// doInBackground runs off the main thread.
							Bitmap bmp = Picasso.with(context).load(bitmapThumbnailUrl)
									.get();

							file = CommonFunctions.createTempFile(context,
									bitmapThumbnailUrl, bmp);

						}

					}

					// Media is attached only when the file really exists; a missing file or any
					// thumbnail exception still leaves a text-only tweet.
					if (file != null && file.exists()) {

						Log.e("", "bitmap location ... " + context.getPackageName()
								+ " " + bitmapThumbnailUrl);

						statusUpdate.setMedia(file);
					}
				} catch (Exception ex) {

					ex.printStackTrace();
				}

				 // The post uses a Twitter instance built from this access token, not the one held
				 // by TwitterUtil.
				 TwitterUtil.getInstance().getTwitterFactory()
				 .getInstance(accessToken).updateStatus(statusUpdate);

				return true;
			} catch (TwitterException e) {
				// A rejected post returns false below, which reports "Tweet failed".
				e.printStackTrace(); 
			}

			return false;
		}
	}
}
