/*
 * Keeps one shared progress indicator for the app, tied to the context it was last fetched with.
 * get rebuilds the instance when a different non-null context arrives. init creates a dialog only
 * for an Activity, so for other contexts show falls back to a short Toast and setMessage and
 * dissMiss do nothing.
 */
package com.calvinix.mediaplayer.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

public class Progress {

	private Context mContext;
	private ProgressDialog pDialog;
	public static  Progress instance=null;
	
	/**
	 * A process-wide singleton. It is rebuilt whenever a different non-null context is passed, so
	 * the most recent context is used.
	 */
	public static Progress get(Context context) {
		if (instance == null || (context != null && instance.mContext != context)) {
			instance = new Progress();
			instance.init(context);
		}
		return instance;
	}
	
	private void init(Context context){
		mContext = context;
		if (context!= null && context instanceof Activity) {
			// From Honeycomb on, the dialog is wrapped in the Holo light dialog theme; older
			// releases use the context's own theme.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				pDialog = new ProgressDialog(new ContextThemeWrapper(context,
						android.R.style.Theme_Holo_Light_Dialog));
			} else {
				pDialog = new ProgressDialog(context);
			}
		} 
	}

	public void show(String text) {
		if (mContext != null) {
			if (mContext instanceof Activity) {
				pDialog.setMessage(text);
				pDialog.show();
			} else {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void setMessage(String text){
		if (mContext != null && mContext instanceof Activity) {
			pDialog.setMessage(text);
		} 
	}

	public void dissMiss() {
		if (mContext != null && pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

}
