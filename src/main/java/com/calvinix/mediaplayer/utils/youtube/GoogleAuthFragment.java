package com.calvinix.mediaplayer.utils.youtube;

import android.app.Fragment;

import com.calvinix.mediaplayer.utils.youtube.parser.GoogleToken;
import com.quadelix.proximus.config.Reason;

import java.util.Date;

/**
 * Stand-in for the Google sign-in screen (Google's account service is not rebuilt here). No
 * account is ever signed in on its own: a sign-in ends as if the user had backed out
 * (Reason.CANCELLED), unless a test has first put an account in place with signInTestUser. Picasa
 * and YouTube sign in through here.
 */
public class GoogleAuthFragment extends Fragment {

	/** Reports a sign-in: onLoading when it starts, then onSuccess with a GoogleToken or onFailiure. */
	public interface YtResult {
		void onLoading();

		void onFailiure(Reason reason);

		void onSuccess(Object data);
	}

	private static GoogleToken testAccount;

	/**
	 * Only a test calls this: the next sign-ins give this account. Null puts the stand-in back to
	 * signing nobody in.
	 */
	public static void signInTestUser(GoogleToken account) {
		testAccount = account;
	}

	/** Asks for an account; the answer comes back through result before this returns. */
	public static void signIn(YtResult result) {
		result.onLoading();
		GoogleToken account = testAccount;
		if (account == null) {
			result.onFailiure(Reason.CANCELLED);
		} else {
			account.setGoogleExpiresDate(new Date());
			result.onSuccess(account);
		}
	}
}
