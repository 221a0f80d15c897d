/*
 * Shares a ShareItems to Facebook through FacebookBase. The constructor starts at once: without
 * publish permission it logs in through SocialMediaShareActivity's callback manager and shares
 * only after a successful login, otherwise it shares directly. shareItem uploads a bitmap, loaded
 * in GetBitmapTask, for DLNA, SMB and LOCAL sources, and posts a link for all others. Each
 * completion callback reports "facebook" through onSuccessShareManager, which reaches the static
 * listener in ShareManager.
 */
package com.calvinix.mediaplayer.socialmediasharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;
import com.calvinix.mediaplayer.SocialMediaShareActivity;
import com.calvinix.mediaplayer.fbalbum.FacebookBase;
import com.calvinix.mediaplayer.model.Source;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

public class FacebookHelper extends ShareManager{

	private FacebookBase facebookBase;
	private Context context;
	
	public FacebookHelper(final Context context, final ShareItems shareItems, final HashMap<String, String> hashMap){
		super(context);
		this.context = context;
		facebookBase = new FacebookBase();
		
		if (!facebookBase.isLoggedInWithPublishPermission()) {
			login(shareItems, hashMap);
		} else {
			shareItem(shareItems, hashMap);
		}
	}
	
	private void login(final ShareItems shareItems, final HashMap<String, String> hashMap){
		if(facebookBase == null)
			facebookBase = new FacebookBase();
		// The cast requires the context to be a SocialMediaShareActivity whenever login is needed.
		facebookBase.initLogInWithPublishPermissions(((SocialMediaShareActivity)context),
				new FacebookBase.FbLoginListener() {

					@Override
					public void onLogin(LoginResult loginResult) {
						shareItem(shareItems, hashMap);
					}

					@Override
					public void onLoginCancel() {
					}

					@Override
					public void onLoginError(FacebookException error) {
					}
				}, SocialMediaShareActivity.getCallbackManager());
	}
	
	/**
	 * Runs either from the constructor or later from the login success callback, after the
	 * constructor has already returned.
	 */
	private void shareItem(final ShareItems shareItems, final HashMap<String, String> hashMap){
		// Non-web items are loaded as a bitmap and uploaded; web items are shared as links
		if(shareItems.getSource() == Source.DLNA || shareItems.getSource() == Source.SMB || shareItems.getSource() == Source.LOCAL){
			GetBitmapTask getBitmapTask = new GetBitmapTask(shareItems, hashMap);
			getBitmapTask.execute();
		}else{
			if(facebookBase != null){
				facebookBase.shareLink(shareItems, hashMap, new FacebookBase.ShareListener() {
					
					@Override
					public void onShareCompleted(GraphResponse graphResponse) {
						onSuccessShareManager("facebook");
					}
				});
			}
		}
	}
	
	@Override
	public void onSuccessShareManager(String Source) {
		super.onSuccessShareManager(Source);
	}
	
	@Override
	public void onErrorShareManager(String Source) {
		super.onErrorShareManager(Source);
	}
	
	/**
	 * Returns true when every element of subset is in superset, so {"a"} against {"a","b"} is
	 * true. An empty subset is always true.
	 */
	public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String t : subset) {
	        if (!superset.contains(t)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	private class GetBitmapTask extends AsyncTask<Void, Void, Bitmap>{

		private ShareItems shareItems;
		private HashMap<String, String> hashMap;
		
		GetBitmapTask(ShareItems shareItems, HashMap<String, String> hashMap){
			this.shareItems = shareItems;
			this.hashMap = hashMap;
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				 
				if(shareItems.getSource() == Source.SMB || shareItems.getSource() == Source.DLNA)
					return Picasso.with(context).load(shareItems.getEnclosingUrl())
							  .get();
				else if(shareItems.getSource() == Source.LOCAL)
					return BitmapFactory.decodeFile(new File(shareItems.getEnclosingUrl()).getAbsolutePath());
			} catch (IOException | IllegalArgumentException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if(facebookBase != null){
				// The bitmap is passed on even when null.
				facebookBase.shareBitmap(result, shareItems, hashMap, new FacebookBase.ShareListener() {
					
					@Override
					public void onShareCompleted(GraphResponse graphResponse) {
						onSuccessShareManager("facebook");
					}
				});
			}
		}
	}
}
