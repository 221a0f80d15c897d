/*
 * Handles media button broadcasts, which LockscreenManager routes here by registering this class
 * as the media button receiver and through the RemoteControlClient's PendingIntent. Only key-down
 * events act, so a press that also sends key-up steps once. Previous goes through PlaylistManager,
 * next through PlaylistGallery when one exists, and play/pause toggles MusicPlayer.
 */
package com.calvinix.mediaplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.model.PlaylistManager;

public class MediaButtonReceiver extends BroadcastReceiver {
	public static final String TAG ="MediaButtonReceiver";
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    String intentAction = intent.getAction();
	    if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
	    	Log.e(TAG, "Media button pressed");
	        // Unlike the notification buttons, these broadcasts carry a KeyEvent object in
	        // EXTRA_KEY_EVENT.
	        KeyEvent event = (KeyEvent) intent
	                .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	        if(event.getAction() == KeyEvent.ACTION_DOWN){
	        	
		        if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode()) {
		        	
		        	// The manager is obtained with the application object, so previous works
		        	// without a PlaylistGallery instance.
		        	PlaylistManager playlistManager = PlaylistManager.getInstance((MediaPlayerApplication) context.getApplicationContext());
		            playlistManager.playPreviousItem();
		            
		        } else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode()) {
		        	// With no gallery instance, next is ignored.
		        	PlaylistGallery playlistGallery = PlaylistGallery.getInstance();
					if(playlistGallery != null)
						playlistGallery.playNextItem();
		        } else if(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode()){
		        	MusicPlayer musicPlayer = MusicPlayer.getInstance(context);
		        	if(musicPlayer.isPlaying())
		        		musicPlayer.pause();
		        	else
		        		musicPlayer.resume();
		        }
	        }
	    }
	}
}
