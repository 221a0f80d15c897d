/*
 * Mirrors playback on the lock screen through a RemoteControlClient and in an ongoing notification
 * with previous, play/pause, next and close buttons. Callers use one shared instance from get.
 * setMetadata stores the track and cover, and setLockscreenPlaying and setLockscreenPaused set the
 * playback state; each of these rebuilds the notification through showNotification and posts it
 * under one id, so it replaces the previous one. No notification appears until setMetadata has
 * stored a non-null item. Notification buttons send broadcasts to the nested switchButtonListener,
 * which forwards them to PlaylistGallery or MusicPlayer or calls destroy.
 */
package com.calvinix.mediaplayer.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.interfaces.MusicStateManager;
import com.calvinix.mediaplayer.interfaces.PlayerStates;
import com.calvinix.mediaplayer.model.MusicItem;

/**
 * Implements the MusicStateManager listener so the constructor can register the single instance,
 * which lives in the static field below.
 */
public class LockscreenManager implements MusicStateManager.ChangeListener{

	/**
	 * Values for the state field; showNotification tests only for STATE_PLAYING, so STOP and PAUSE
	 * both show the play icon.
	 */
	public static int STATE_STOP = 0;
	public static int STATE_PLAYING = 1;
	public static int STATE_PAUSE = 2;
	/**
	 * Built once in the constructor and kept after destroy, which only unregisters it;
	 * setLockscreenPlaying registers it again.
	 */
	RemoteControlClient remoteControlClient;
	
	/**
	 * Set on the first get and never cleared here, so destroy leaves the same instance for later
	 * calls.
	 */
	public static LockscreenManager instance = null;
	/**
	 * Holds the application context handed over by get, so keeping it for the manager's lifetime
	 * does not hold on to an activity.
	 */
	private Context context;
	
	private NotificationManager notificationManager;
	/**
	 * One builder is reused for every notification; each showNotification call sets the same
	 * fields again, overwriting the earlier values.
	 */
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Shared by notify and cancel, so each post replaces the shown notification and destroy
	 * removes it.
	 */
	private static final int NOTIFICATION_ID  = 42;

	/**
	 * Track shown in the notification; while it is null, showNotification returns null and nothing
	 * is posted.
	 */
	private MusicItem musicItem = null;

	/**
	 * Mutable copy of the last cover given to setMetadata, drawn into both notification layouts;
	 * it may be null.
	 */
	private Bitmap cover;
	

	private MediaPlayerApplication mApp;

	/**
	 * True when the now-playing index was 0 at the last setLockscreenPlaying call; it hides the
	 * rewind button.
	 */
	private boolean isFirstItem = false;

	/**
	 * Registers MediaButtonReceiver for hardware media buttons, then builds a RemoteControlClient
	 * whose broadcast PendingIntent targets the same receiver, so headset keys and lock-screen
	 * controls arrive in one place.
	 */
	private LockscreenManager(Context context){
		this.context = context;
		mApp  = (MediaPlayerApplication) context.getApplicationContext();
		
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ComponentName mRemoteControlResponder = new ComponentName(context, MediaButtonReceiver.class);
        notificationBuilder = new NotificationCompat.Builder(context);
        
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		audioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
		
		if(remoteControlClient == null){
	         // build the PendingIntent for the remote control client
	         Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
	         mediaButtonIntent.setComponent(mRemoteControlResponder);
	         // Request code 0 and no flags, so an equal PendingIntent that already exists is
	         // reused unchanged.
	         PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);
	         // create and register the remote control client
	         remoteControlClient = new RemoteControlClient(mediaPendingIntent);
	         audioManager.registerRemoteControlClient(remoteControlClient);
	    }
		// The client starts as playing with previous, play/pause and next enabled, before any
		// metadata has been set.
		remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);        
		remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
	    
		// Registering in the private constructor ties the listener to the single instance, and get
		// keeps a second registration from happening.
		MusicStateManager.get().addChangeListener(this);
	}
	
	/**
	 * The application context of the first call's context is kept for the manager's lifetime and
	 * later arguments are ignored. Construction also registers the manager as a MusicStateManager
	 * listener, so that happens once.
	 */
	public static LockscreenManager get(Context context){
		if(instance == null)
			instance = new LockscreenManager(context.getApplicationContext());
		return instance;
	}
	
	/**
	 * Requests lasting focus on the music stream; the listener's callback is empty and the method
	 * returns without reading the request result, so focus changes do not pause anything here.
	 */
	public void requestAudioFocus(){
         AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
         AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
             public void onAudioFocusChange(int focusChange) {}
         };
         // Request audio focus for playback
         mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
     }

	/**
	 * Sets the client to stopped, unregisters it and cancels the notification; the instance,
	 * musicItem and cover are kept, so a later setLockscreenPlaying or setMetadata call posts the
	 * notification again.
	 */
	public void destroy(){
		remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.unregisterRemoteControlClient(remoteControlClient);
		notificationManager.cancel(NOTIFICATION_ID);
	}

	public void setLockscreenPaused(){
		remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		// state has to be set before showNotification, which reads it to choose between the play
		// and pause icons.
		state = STATE_PAUSE;
		
		Notification notification = showNotification();
		if (notification != null) {
			notificationManager.notify(NOTIFICATION_ID, notification);
		}	
	}

	public void setLockscreenPlaying(){
		// For example, index 0 sets isFirstItem true and hides rewind, while index 3 sets it false
		// and shows it.
		int currentPosition =  mApp.getNowPlayingIndex();
		
		if(currentPosition == 0)
			isFirstItem = true;
		else
			isFirstItem = false;

		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).registerRemoteControlClient(remoteControlClient);
		// The client was registered again just above because destroy unregisters it; state is then
		// set before showNotification reads it.
		remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		state = STATE_PLAYING;
		
		Notification notification = showNotification();
		if (notification != null) {
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}

	public void setMetadata(MusicItem _musicItem, Bitmap _cover){

		// The item is stored before the null check, so passing null clears it and later
		// notifications are skipped until a new item arrives. A null cover clears the artwork.
		musicItem =  _musicItem;
		if(musicItem == null)
			return;
		// The notification gets a mutable copy of the cover, while the client below receives the
		// caller's bitmap itself.
		cover = _cover == null ? null : _cover.copy(_cover.getConfig(), true);		
		// editMetadata(true) starts from empty metadata, so artist, title and artwork replace
		// every earlier value in one apply.
		remoteControlClient.editMetadata(true)
		.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, musicItem.getArtistName())
		.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, musicItem.getTitle())
		.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, _cover).apply();

		// Reposts with the current state, so the play or pause icon stays as it was while the text
		// and cover change.
		Notification notification = showNotification();
		if (notification != null) {
			notificationManager.notify(NOTIFICATION_ID, notification);
		}	
	}

	/**
	 * Package-private and starting at STATE_STOP, so a notification posted before any play or
	 * pause call shows the play icon.
	 */
	int state = STATE_STOP;

	/**
	 * Builds the notification without posting it; callers pass a non-null result to notify. Both
	 * the collapsed and expanded layouts get the same icon, texts, rewind visibility, cover and
	 * button intents.
	 */
	private Notification showNotification(){
		
		if(musicItem == null)
			return null;
		
	    RemoteViews smallViewRemote =
	            new RemoteViews(context.getPackageName(), R.layout.notification_small);
	    RemoteViews bigViewRemote =
	            new RemoteViews(context.getPackageName(), R.layout.notification_big);
		if(state == STATE_PLAYING){
			smallViewRemote.setImageViewResource(R.id.playPause, R.drawable.ic_pause_white_48dp);
			bigViewRemote.setImageViewResource(R.id.playPause, R.drawable.ic_pause_white_48dp);
		} else {
			smallViewRemote.setImageViewResource(R.id.playPause, R.drawable.ic_play_arrow_white_48dp);
			bigViewRemote.setImageViewResource(R.id.playPause, R.drawable.ic_play_arrow_white_48dp);
		}
		// The title and summary views both receive the track title, in this layout and in the big
		// one below.
		smallViewRemote.setTextViewText(R.id.title, musicItem.getTitle());
		smallViewRemote.setTextViewText(R.id.summary,  musicItem.getTitle());
		
		// INVISIBLE keeps the rewind button's space in the layout, so the other buttons do not
		// shift on the first item.
		if(isFirstItem){
			
			smallViewRemote.setViewVisibility(R.id.rewind, View.INVISIBLE);
			bigViewRemote.setViewVisibility(R.id.rewind, View.INVISIBLE);
		}else{
			smallViewRemote.setViewVisibility(R.id.rewind, View.VISIBLE);
			bigViewRemote.setViewVisibility(R.id.rewind, View.VISIBLE);
		}
		// Previous
		PendingIntent rewindPI = getRewindIntent();
		
		// Play/Pause
		PendingIntent playPausePI = getPlayPauseIntent();
		
		// Next
		PendingIntent fastForwardPI =  getFastForward();
		
		// Stop
		PendingIntent stopPI = getStopIntent();
		
		// Content Intent
		PendingIntent contentPI = getContentIntent();
		
		
		// The same four PendingIntents serve both layouts; tapping close sends the stop key code.
		smallViewRemote.setOnClickPendingIntent(R.id.rewind, rewindPI);
        smallViewRemote.setOnClickPendingIntent(R.id.playPause, playPausePI);
        smallViewRemote.setOnClickPendingIntent(R.id.fast_forward, fastForwardPI);
        smallViewRemote.setOnClickPendingIntent(R.id.closeButton, stopPI);
		
		bigViewRemote.setTextViewText(R.id.title, musicItem.getTitle());
		bigViewRemote.setTextViewText(R.id.summary,  musicItem.getTitle());
		bigViewRemote.setOnClickPendingIntent(R.id.rewind, rewindPI);
        bigViewRemote.setOnClickPendingIntent(R.id.playPause, playPausePI);
        bigViewRemote.setOnClickPendingIntent(R.id.fast_forward, fastForwardPI);
        bigViewRemote.setOnClickPendingIntent(R.id.closeButton, stopPI);
		
		smallViewRemote.setImageViewBitmap(R.id.imageView, cover);
		bigViewRemote.setImageViewBitmap(R.id.imageView, cover);
			
				
		// setOngoing(true) keeps the user from swiping the notification away; the shown code
		// removes it only through destroy.
		notificationBuilder
	    .setContent(smallViewRemote)
	    .setSmallIcon(R.mipmap.ic_launcher)
	    .setPriority(Notification.PRIORITY_HIGH)
	    .setContentIntent(contentPI)
	    .setAutoCancel(false)
	    .setOngoing(true);
		
		
		
		Notification notification = notificationBuilder.build();
		
		// bigContentView exists only from Jelly Bean on, so earlier versions show just the small
		// layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			notification.bigContentView = bigViewRemote;
			
		return notification;
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing MediaPlayerActivity to the front instead of
	 * stacking a new one, and SHOW_TUTORIAL false travels in the extras.
	 */
	private PendingIntent getContentIntent() {
		Intent notificationIntent = new Intent(context, MediaPlayerActivity.class);
		notificationIntent.putExtra("SHOW_TUTORIAL", false);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return PendingIntent.getActivity
                (context, 0, notificationIntent, 0);
	}

	/**
	 * Each button uses its key code as the request code. The four intents differ only in extras,
	 * which do not make PendingIntents distinct, so one shared code would merge them and
	 * FLAG_UPDATE_CURRENT would leave every button sending the last key code.
	 */
	private PendingIntent getRewindIntent() {
		
		Intent in = new Intent(context, switchButtonListener.class);
		in.setAction(Intent.ACTION_MEDIA_BUTTON);
		in.putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		// context already holds the application context, so this call matches the other builders.
		return PendingIntent.getBroadcast(context.getApplicationContext(), KeyEvent.KEYCODE_MEDIA_PREVIOUS, in, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent getFastForward() {
		
		Intent in = new Intent(context, switchButtonListener.class);
		in.setAction(Intent.ACTION_MEDIA_BUTTON);
		in.putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.KEYCODE_MEDIA_NEXT);
		return PendingIntent.getBroadcast(context, KeyEvent.KEYCODE_MEDIA_NEXT, in, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public  PendingIntent getPlayPauseIntent() {
		Intent in = new Intent(context, switchButtonListener.class);
		in.setAction(Intent.ACTION_MEDIA_BUTTON);
		in.putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		return PendingIntent.getBroadcast(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, in, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public  PendingIntent getStopIntent() {
		Intent in = new Intent(context, switchButtonListener.class);
		in.setAction(Intent.ACTION_MEDIA_BUTTON);
		in.putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.KEYCODE_MEDIA_STOP);
		return PendingIntent.getBroadcast(context, KeyEvent.KEYCODE_MEDIA_STOP, in, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Receives the notification button broadcasts and routes them by key code. Previous and next
	 * step through PlaylistGallery, play/pause goes to MusicPlayer and stop ends everything;
	 * without a PlaylistGallery instance, previous, next and play/pause tear the notification
	 * down.
	 */
	public static class switchButtonListener extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// the notification buttons put the key code itself into the extra
			int action = intent.getExtras().getInt(Intent.EXTRA_KEY_EVENT);
			

			if (action == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {

				Log.v("switchButtonListener", "KEYCODE_MEDIA_PREVIOUS");
				PlaylistGallery playlistGallery = PlaylistGallery.getInstance();
				// Without a gallery instance the button removes the notification and client; if no
				// manager exists yet, get builds one before destroy runs.
				if(playlistGallery != null)
					playlistGallery.playPreviousItem();
				else
					LockscreenManager.get(context).destroy();

			} else if (action == KeyEvent.KEYCODE_MEDIA_NEXT) {

				PlaylistGallery playlistGallery = PlaylistGallery.getInstance();
				if(playlistGallery != null)
					playlistGallery.playNextItem();
				else
					LockscreenManager.get(context).destroy();
				
				Log.v("switchButtonListener", "KEYCODE_MEDIA_NEXT");
			} else if (action == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {

				Log.v("switchButtonListener", "KEYCODE_MEDIA_PLAY_PAUSE");
				
				// Both branches use MusicPlayer. Without a gallery, playback stops and the
				// notification goes away; otherwise the button toggles between pause and resume.
				MusicPlayer musicPlayer = MusicPlayer.getInstance(context);
				
				PlaylistGallery playlistGallery = PlaylistGallery.getInstance();
				if(playlistGallery == null){
					
					if(musicPlayer.isPlaying())
						musicPlayer.stopPlayback();
					
					LockscreenManager.get(context).destroy();
				

				}
				else{
					if(musicPlayer.isPlaying())
						musicPlayer.pause();
					else
						musicPlayer.resume();
				}
			} else if (action == KeyEvent.KEYCODE_MEDIA_STOP) {


				// Stops playback and removes the notification only when MusicPlayer returns an
				// instance, then empties the gallery playlist if a gallery exists; each missing
				// part is just logged.
				MusicPlayer musicPlayer = MusicPlayer.getInstance(context);
				
				if(musicPlayer != null){
					musicPlayer.stopPlayback();
					LockscreenManager.get(context).destroy();
				}else{
					Log.v("switchButtonListener", " KEYCODE_MEDIA_STOP" +" MusicPlayer null");
				}
				
				PlaylistGallery playlistGallery = PlaylistGallery.getInstance();
				
				if(playlistGallery != null){
					playlistGallery.clearPlaylist();
				}else{
					Log.v("switchButtonListener", "KEYCODE_MEDIA_STOP"+" PlaylistGallery null");
				}
				 
				Log.v("switchButtonListener", "KEYCODE_MEDIA_STOP");
			} else {
				// Any other key code is only logged.
				Log.v("switchButtonListener", "onReceive");

			}
		}
	}

	/**
	 * Registered in the constructor; every PlayerStates value, the default included, ends in
	 * break, so state changes leave the notification and client as they are.
	 */
	@Override
	public void onStateChanged(PlayerStates state) {
		switch(state){
		case NEXT:
			break;
		case PAUSED:
			break;
		case PLAYING:
			break;
		case PREVIOUS:
			break;
		case STOPPED:
			break;
		default:
			break;
		
		}
	}

}
