package com.calvinix.mediaplayer.socialmediasharing.twitter;

/**
 * Names and keys of the Twitter sign-in. The consumer key and secret are placeholders to be
 * replaced by the app's own; the token, secret and signed-in flag are stored in the default
 * SharedPreferences under the PREFERENCE_ names.
 */
public class ConstantValues {

	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/** Twitter sends the browser here after the user answers; the page is never loaded. */
	public static final String TWITTER_CALLBACK_URL = "oauth://twittercallback";
	public static final String URL_PARAMETER_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

	public static final String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
	public static final String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
	public static final String PREFERENCE_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";

	/** Intent extra holding the page that OAuthWebViewDialog opens. */
	public static final String STRING_EXTRA_AUTHENCATION_URL = "AuthencationUrl";
}
