/*
 * Shares a ShareItems to Google+ through a PlusShare intent. plus() starts a background task that
 * resolves an image file: a LOCAL item uses the path as given, and other items are downloaded with
 * Picasso and written to a temp file. onPostExecute builds text from the message and the enclosing
 * URL, attaches the file if it exists, and starts the intent for a result. The result comes back
 * through ShareManager.onActivityResult, so the context must be an Activity.
 */
package com.calvinix.mediaplayer.socialmediasharing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.plus.PlusShare;
import com.squareup.picasso.Picasso;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.dortelix.compatibility.AsyncTask;

import java.io.File;
import java.io.IOException;

public class GooglePlusHelper extends ShareManager {

	Context context;

	public GooglePlusHelper(Context context) {
		super(context);
		this.context = context;
	}

	public void plus(ShareItems mShareItems) {
		new GetBitMapFromPicasso(mShareItems).execute();
	}

	class GetBitMapFromPicasso extends
			AsyncTask<String, Void, File> {

		ShareItems shareItems;

		public GetBitMapFromPicasso(ShareItems shareItems) {
			this.shareItems = shareItems;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			PlusShare.Builder builder = new PlusShare.Builder(
					context);
			// The text is the message, a newline, then the URL. A null message appears as "null".
			builder.setType("text/plain").setText(
					shareItems.getMessage() + "\n" + shareItems.getEnclosingUrl());
			if (result != null && result.exists())
			{ 
				if (shareItems.getSource() == Source.LOCAL) {

					builder.addStream(Uri.parse("content://"
							+ context.getPackageName()
							+ ".provider/" + result.getAbsolutePath()
							+ "/image.jpg"));
				} else{
					builder.addStream(Uri.parse("content://"
							+ context.getPackageName()
							+ ".provider/" + result.getName()
							+ "/image.jpg"));
				}
			}
			Intent shareIntent = builder.getIntent();
			try {
				((Activity) context).startActivityForResult(
						shareIntent,
								FinalVariables

						.GOOGLE_PLUS_REQUESTCODE);
			} catch (ActivityNotFoundException ex) {
				onErrorShareManager("google_plus");
				Log.e("GooglePlus", ex.toString());
			}
		}

		@Override
		protected File doInBackground(String... params) {
			File openFileDescriptor = null;
			String mContentURL = shareItems.getThumbnailUrl();
			// The fallback applies only when the thumbnail is null, not when it is empty.
			if (mContentURL == null)
				mContentURL = shareItems.getEnclosingUrl();

			try {

				if (shareItems.getSource() == Source.LOCAL)
					openFileDescriptor = new File(mContentURL);
				else {
					Bitmap mBitmap = Picasso.with(context)
							.load(mContentURL).get();
					openFileDescriptor = CommonFunctions.createTempFile(context,mContentURL,mBitmap);
				}
			} catch (IOException | IllegalArgumentException e) {
				e.printStackTrace();
			}

			return openFileDescriptor;
		}

	}
}
