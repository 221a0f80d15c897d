/*
 * Runs a subclass's blocking work on an AsyncTask worker thread. onPreExecute increments the
 * module's shared numAsyncTasks counter, the worker turns the work's outcome into true or false,
 * and onPostExecute calls onSuccess and decrements the counter.
 */
package com.calvinix.mediaplayer.picasa.client;

import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.calvinix.mediaplayer.utils.PicasaModule;

import java.io.IOException;

abstract class CommonAsyncTask extends AsyncTask<Void, Void, Boolean> {

	final PicasaModule picasaModule;

	CommonAsyncTask(PicasaModule picasaModule) {
		this.picasaModule = picasaModule;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		picasaModule.numAsyncTasks++;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		try {
			doInBackground();
			return true;
		} catch (final UserRecoverableAuthIOException e) {
			// A recoverable auth failure launches the intent it carries with request code 1, and
			// the task reports false.
			picasaModule.getActivity().startActivityForResult(e.getIntent(),
					1);
		} catch (IOException e) {
		}
		return false;
	}

	protected abstract void doInBackground() throws IOException;

	@Override
	protected final void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		// Called whether or not the background work succeeded.
		onSuccess();
		if (--picasaModule.numAsyncTasks == 0) {}
		if (success) {}
	}

	public abstract void onSuccess();

}
