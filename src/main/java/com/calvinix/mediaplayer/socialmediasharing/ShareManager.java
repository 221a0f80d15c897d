/*
 * Entry point and base class for sharing. Each shareWith call creates a per-service helper that
 * itself extends ShareManager. The listener field is static, so a listener set on any instance
 * receives the success and error calls from every helper. onActivityResult settles Google+ results
 * and finishes the Twitter OAuth flow. That flow uses the items stored by shareWithTwitter, so
 * both calls must reach the same instance.
 */
package com.calvinix.mediaplayer.socialmediasharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.calvinix.mediaplayer.listeners.OnShareListener;
import com.calvinix.mediaplayer.socialmediasharing.twitter.ConstantValues;
import com.calvinix.mediaplayer.utils.FinalVariables;

import java.util.HashMap;

public class ShareManager {

	private ShareItems shareItems;

	Context context;
	/**
	 * Shared across all instances, so setting it replaces the listener for every helper.
	 */
	public static OnShareListener shareListener;

	public ShareManager(Context ctx) {
		this.context = ctx;
	}

	public void setShareListener(OnShareListener shareListener) {
		ShareManager.shareListener = shareListener;
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

	public void onDestroy() {

	}

	public void shareWithFacebook(final ShareItems shareItems, Bundle bundle, HashMap<String,String> users) {

		new FacebookHelper(context,shareItems, users);
	}


	public void shareWithTwitter(ShareItems shareItems) {
		// Kept for the second tweet call in onActivityResult after the verifier arrives.
		this.shareItems = shareItems;

		new TwitterHelper(context).tweet(shareItems);
	}

	public void shareWithGooglePlus(ShareItems shareItems) {
		new GooglePlusHelper(context).plus(shareItems);
	}

	public void onSuccessShareManager(String Source) {
		Log.e("Sharemanager", "sharemanager onSuccess");
		if (null != shareListener) {
			shareListener.onSuccess();
		}
	}

	public void onErrorShareManager(String Source) {
		Log.e("Sharemanager", "sharemanager onError");
		if (null != shareListener) {
			shareListener.onError();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_OK counts as success and RESULT_CANCELED as error. Any other result code sends no
		// callback.
		if (resultCode == Activity.RESULT_OK && requestCode == FinalVariables.GOOGLE_PLUS_REQUESTCODE) {
			onSuccessShareManager("google_plus");
		} else if (resultCode == Activity.RESULT_CANCELED && requestCode == FinalVariables.GOOGLE_PLUS_REQUESTCODE) {
			onErrorShareManager("google_plus");

		}

		if (resultCode == Activity.RESULT_OK && requestCode == FinalVariables.TWITTER_REQUESTCODE) {
			Uri uri = null;
			// A Twitter RESULT_OK requires a non-null data intent, since getData is called on it
			// directly.
			uri = data.getData();

			// Only a URI starting with the callback URL yields a verifier. Anything else is
			// reported as an error.
			if (uri != null && uri.toString().startsWith(ConstantValues.TWITTER_CALLBACK_URL)) {
				// oAuth verifier
				String verifier = uri.getQueryParameter(ConstantValues.URL_PARAMETER_TWITTER_OAUTH_VERIFIER);
				Log.e("initControl", "verifier : " + verifier);
				data.getBooleanExtra("SETTINGS_ENABLED", false);

				new TwitterHelper(context).tweet(shareItems, verifier);

			} else {
				onErrorShareManager("Error in verification");
			}
		}
	}
}
