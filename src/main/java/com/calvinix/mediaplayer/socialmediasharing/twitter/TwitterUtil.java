package com.calvinix.mediaplayer.socialmediasharing.twitter;

import android.util.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Holds the app's Twitter client. The sign-in takes two tasks: the first asks for a request
 * token, the second trades it with the user's verifier for an access token, so the request token
 * is kept here between them. twitter4j's own settings file (twitter4j.properties) still applies
 * to everything not set here, such as the service addresses.
 */
public final class TwitterUtil {

	private static final String TAG = "TwitterUtil";
	private static TwitterUtil instance;

	private final TwitterFactory twitterFactory;
	private Twitter twitter;
	private RequestToken requestToken;

	private TwitterUtil() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(ConstantValues.TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(ConstantValues.TWITTER_CONSUMER_SECRET);
		twitterFactory = new TwitterFactory(builder.build());
		twitter = twitterFactory.getInstance();
	}

	public static synchronized TwitterUtil getInstance() {
		if (instance == null) {
			instance = new TwitterUtil();
		}
		return instance;
	}

	public TwitterFactory getTwitterFactory() {
		return twitterFactory;
	}

	/** From now on getTwitter acts for the user who owns this access token. */
	public synchronized void setTwitterFactory(AccessToken accessToken) {
		twitter = twitterFactory.getInstance(accessToken);
	}

	public synchronized Twitter getTwitter() {
		return twitter;
	}

	/**
	 * Asks Twitter for a request token the first time and keeps it until resetRequestToken. Gives
	 * null when the request fails. Blocks, so it runs off the main thread.
	 */
	public synchronized RequestToken getRequestToken() {
		if (requestToken == null) {
			try {
				twitter = twitterFactory.getInstance();
				requestToken = twitter.getOAuthRequestToken(ConstantValues.TWITTER_CALLBACK_URL);
			} catch (TwitterException e) {
				Log.e(TAG, "request token failed", e);
			} catch (IllegalStateException e) {
				Log.e(TAG, "request token failed", e);
			}
		}
		return requestToken;
	}

	/** Forgets the request token and the signed-in client, as on sign-out. */
	public synchronized void resetRequestToken() {
		requestToken = null;
		twitter = twitterFactory.getInstance();
	}
}
