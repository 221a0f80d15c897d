/*
 * Reads the active network from the platform connectivity service reached through the given
 * context; the check and the lost-connection toast are separate calls, so showing the toast never
 * checks the network.
 */
package com.calvinix.mediaplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.calvinix.mediaplayer.R;

/**
 * Checks whether the device has a connected network, and tells the user when it has not.
 */
public class VerifyInternet {

	private final Context context;

	public VerifyInternet(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both answer false instead of
		// failing.
		if (connectivity == null)
			return false;
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void noInternetToast(Activity activity) {
		if (activity != null)
			Toast.makeText(activity, R.string.internet_connection_lost, Toast.LENGTH_SHORT).show();
	}
}
