/*
 * Checks on a background task whether the device's network is accepted, and holds static settings
 * about networks and renderers. verifyIp reports loading and then a Result through CallBack; with
 * ALLOW_ALL_NETWORKS set, the request is skipped and acceptance is returned at once. The show
 * methods forward errors to MediaPlayerActivity, and getSupportedManufacturers builds its list
 * once and caches it.
 */
package com.calvinix.mediaplayer.utils;

import android.app.Activity;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.utils.http.ResultAsyncTask;

import java.util.ArrayList;

public class Proximus {

	private static ArrayList<String> rendererManufacturerList = null;

	public static boolean ALLOW_ALL_RENDERERS = false;
	public static boolean ALLOW_ALL_NETWORKS = true;

	public static void verifyIp(final CallBack callBack) {
		ResultAsyncTask resultAsyncTask = new ResultAsyncTask(null) {
			@Override
			protected Object doInBackground(Object[] params) {
				// NETWORK_ERROR is the fallback: it stays when the request returns null or any
				// reply other than YES or NO. Replies are trimmed and compared ignoring case, so
				// yes followed by a newline counts as YES.
				Result resultStatus = Result.NETWORK_ERROR;
				if (ALLOW_ALL_NETWORKS) 
				{
					resultStatus = Result.IS_PROXIMUS_NETWORK;
				} 
				else 
				{
					String response = postRequest("http://mediaplayer.example:8042/MediaPlayerServices/services/mediacontent/validIP");
					if (response != null
							&& response.trim().equalsIgnoreCase("YES")) {
						resultStatus = Result.IS_PROXIMUS_NETWORK;
					} else if (response != null
							&& response.trim().equalsIgnoreCase("NO")) {
						resultStatus = Result.IS_NOT_PROXIMUS_NETWORK;
					}
				}
				return resultStatus;
			}

			@Override
			public void onLoading() {
				if (callBack != null) {
					callBack.onLoading();
				}
			}

			@Override
			protected void onResult(boolean isSuccess, Object result) {
				if (callBack != null) {
					// A result that is not a Result value is reported as NETWORK_ERROR, so the
					// callback always receives one of the three values.
					if (result != null && result instanceof Result) {
						callBack.onResult((Result) result);
					} else {
						callBack.onResult(Result.NETWORK_ERROR);
					}

				}
			}

		};
		resultAsyncTask.execute();
	}

	public static void showError(Activity activity) {

		if (activity != null && activity instanceof MediaPlayerActivity) {
			((MediaPlayerActivity) activity).showIpExpiredError();

		}
	}

	public static void showNetworkError(Activity activity) {

		if (activity != null && activity instanceof MediaPlayerActivity) {
			((MediaPlayerActivity) activity).showNetworkError();

		}
	}

	public static ArrayList<String> getSupportedManufacturers() {

		// Built on the first call and kept in a static field; later calls return the same list, so
		// a caller's changes are seen by every later caller. A string without newlines becomes a
		// single entry.
		if (rendererManufacturerList == null) {
			rendererManufacturerList = new ArrayList<String>();
			String manufacurerlist = "chromecast";
			if (manufacurerlist != null) {
				// One manufacturer per line
				if (manufacurerlist.contains("\n")) {
					String[] listarray = manufacurerlist.split("\n");
					for (String manufacturename : listarray) {
						rendererManufacturerList.add(manufacturename);
					}
				} else {
					rendererManufacturerList.add(manufacurerlist);
				}

			}
		}
		return rendererManufacturerList;
	}

	public static interface CallBack {
		public void onLoading();

		public void onResult(Result result);
	}

	public static enum Result {
		NETWORK_ERROR, IS_PROXIMUS_NETWORK, IS_NOT_PROXIMUS_NETWORK;

	}

}
