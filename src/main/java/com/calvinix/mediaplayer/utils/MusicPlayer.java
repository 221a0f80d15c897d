/*
 * Wraps Android's MediaPlayer as one shared instance that plays a media item's URI, reports
 * progress once a second and mirrors play and pause on the lockscreen. play(MediaItem) trims radio
 * URLs, maps SMB items to a playable URI and arms a no-data timeout for DLNA items. It then hands
 * the path to play(String), which resets and prepares the player on a background thread, and a
 * request counter makes newer calls supersede older ones. Events go to a MusicPlayerListener,
 * taken from PlaylistGallery when none is set, and this object is Picasso's Target for lockscreen
 * artwork. getInstance must run first because it sets the static context, audio manager and
 * instance that the other methods use.
 */
package com.calvinix.mediaplayer.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.RadioItem;
import com.calvinix.mediaplayer.model.Source;
import com.dortelix.sdk.service.PlaybackController;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class MusicPlayer extends MediaPlayer implements Target {
	/**
	 * Milliseconds the DLNA timer waits before checking whether playback started (10000 = 10 s).
	 */
	private int timeOut = 10000;

	/**
	 * Set from outside through setBuffer; the DLNA timer treats 0 as no data received.
	 */
	private int buffer = 0;

	/**
	 * Action and extra names for the music service command broadcast; play(String) and
	 * pauseOtherMedias send CMDPAUSE with them.
	 */
	public static final String SERVICECMD = "com.android.music.musicservicecommand";
	public static final String CMDNAME = "command";
	public static final String CMDTOGGLEPAUSE = "togglepause";
	public static final String CMDSTOP = "stop";
	public static final String CMDPAUSE = "pause";
	public static final String CMDPREVIOUS = "previous";
	public static final String CMDNEXT = "next";

	MediaItem mediaItem;
	Timer timer;
	/**
	 * Raised by each play(String) call. Each worker thread keeps its own number and gives up when
	 * a newer call has raised the counter, so only the latest request reaches prepare().
	 */
	private final AtomicInteger playRequest = new AtomicInteger();

	public void setBuffer(int buffer) {
		this.buffer = buffer;
	}

	public int getBuffer() {
		return buffer;
	}

	private MusicPlayerListener musicPlayerListener;

	/**
	 * Combines the MediaPlayer callbacks with progress, start, pause and mute notifications, so
	 * one object can be registered for all of them.
	 */
	public interface MusicPlayerListener extends OnCompletionListener, OnErrorListener, OnPreparedListener, OnBufferingUpdateListener {
		void onProgress(int seconds);

		void onPlaybackStarted();

		void onPlaybackPaused();

		void onMuteUpdate(boolean mute);
	}
	public MusicPlayerListener getMusicPlayerListener() {
		return musicPlayerListener;
	}

	private static Context mContext;
	private static MediaPlayerApplication mApp;

	public static AudioManager mAudioManager;

	static MusicPlayer musicPlayer;
	
	/**
	 * Field initializers run inside the constructor, which getInstance calls after storing
	 * mContext, so this gets the context given to getInstance.
	 */
	private LockscreenManager lockscreenManager = LockscreenManager.get(mContext);
	
	
	
	public Handler myHandler = new Handler();

	public void refreshRunnable() {
		myHandler.postDelayed(UpdateSongTime, 1000);
	}

	public void pauseRunnable() {
		myHandler.removeCallbacks(UpdateSongTime);
	}

	/**
	 * Runs on myHandler's thread every second. It passes getCurrentPosition, which MediaPlayer
	 * gives in milliseconds, while that does not exceed the duration. It reschedules itself only
	 * while playing, so the loop ends by itself after a pause or stop.
	 */
	private Runnable UpdateSongTime = new Runnable() {
		public void run() {
			// Exceptions from position or duration queries in a bad player state are only printed,
			// so the reschedule check below still runs.
			try {
				if (isListenerSet()) {
					if (musicPlayer.getCurrentPosition() <= getDuration())
						musicPlayerListener.onProgress(musicPlayer.getCurrentPosition());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (musicPlayer.isPlaying())
				refreshRunnable();
			else
				pauseRunnable();
		}
	};

	/**
	 * Creates the player only on the first call and captures that call's context. Later calls
	 * return the same instance whatever context they pass.
	 */
	public static MusicPlayer getInstance(Context context) {
		if (musicPlayer == null) {
			mContext = context;
			musicPlayer = new MusicPlayer();
			musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mAudioManager = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));

			mApp = ((MediaPlayerApplication) mContext.getApplicationContext());

		}
		return musicPlayer;
	}

	/**
	 * Registers the listener for completion, error, prepared and buffering events on the shared
	 * instance.
	 */
	public void setOnMusicPlayerListener(MusicPlayerListener musicPlayerListener) {
		this.musicPlayerListener = musicPlayerListener;
		if (musicPlayer != null) {
			musicPlayer.setOnCompletionListener(musicPlayerListener);
			musicPlayer.setOnErrorListener(musicPlayerListener);
			musicPlayer.setOnPreparedListener(musicPlayerListener);
			musicPlayer.setOnBufferingUpdateListener(musicPlayerListener);
		}
	}

	public void resume() {
		start();
	}

	/**
	 * Restarts the progress loop. Only when a listener exists does it notify the listener and mark
	 * the lockscreen as playing.
	 */
	@Override
	public void start() throws IllegalStateException {
		super.start();
		refreshRunnable();
		if (isListenerSet()) {
			musicPlayerListener.onPlaybackStarted();
			
			lockscreenManager.setLockscreenPlaying();
	
		}
	}

	/**
	 * The lockscreen is marked paused whether or not a listener exists.
	 */
	@Override
	public void pause() throws IllegalStateException {
		super.pause();
		if (isListenerSet())
			musicPlayerListener.onPlaybackPaused();
		lockscreenManager.setLockscreenPaused();
	}

	/**
	 * Prepares path on a new thread so the caller is not blocked; this method never calls start().
	 * The counter is checked before and after the 500 ms sleep, so a newer request during the wait
	 * makes this one return. For example, with calls 1 and 2 in quick succession, thread 1 sees
	 * playRequest 2 and exits, and thread 2 proceeds.
	 */
	public void play(final String path) {
		final int request = playRequest.incrementAndGet();
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				// Locking the shared player keeps two request threads from resetting and preparing
				// it at the same time.
				synchronized (musicPlayer) {
				try {
					if (request != playRequest.get())
						return;
					if (musicPlayer.isPlaying())
						musicPlayer.stop();

					sleep(500);
					if (request != playRequest.get())
						return;

					// Asks other music players to pause before this one takes over audio.
					Intent i = new Intent(SERVICECMD);
					i.putExtra(CMDNAME, CMDPAUSE);
					mContext.sendBroadcast(i);

					// Reset
					musicPlayer.reset();

					// Set the audio file to play
					musicPlayer.setDataSource(path);

					// Prepare it
					musicPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
					cancelTimer();
					Log.e("PlaylistGallery", "MusicPlayer: exception : " + e.getMessage() + " url" + path);
					// Only the latest request reports an error, and the report is posted to
					// myHandler so the listener runs on the handler's thread rather than this
					// worker.
					if (request == playRequest.get() && musicPlayer == MusicPlayer.this) {
						myHandler.post(new Runnable() {
							public void run() {
								if (isListenerSet())
									musicPlayerListener.onError(musicPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
							}
						});
					}
				}
				}
			}

		};

		thread.start();
	}

	/**
	 * Sends the pause broadcast only when some music is already active.
	 */
	public void pauseOtherMedias()
	{
		
	       //pause other players
        if (mAudioManager.isMusicActive()) {
            Intent i = new Intent(SERVICECMD);
            i.putExtra(CMDNAME, CMDPAUSE);
            mContext.sendBroadcast(i);
        }
	}
	public void play(MediaItem mediaItem) {

		try {
			// For radio items, everything from the last ".uberstation" onward is cut off and
			// stored back on the item, e.g. "a/b.uberstation" becomes "a/b". A URI that starts
			// with the marker has index 0 and is left unchanged.
			if(mediaItem instanceof RadioItem) {
				String url = ((RadioItem)mediaItem).getURI();
				if (url != null) {
					int index = url.lastIndexOf(".uberstation");
					if (index > 0) {
						((RadioItem) mediaItem).setURI(url.substring(0, index ));
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	
		// Resets the shown progress to 0 and stops the progress loop before switching items.
		if (isListenerSet()) {
			musicPlayerListener.onProgress(0);
			pauseRunnable();
			
		}

		String path = mediaItem.getURI();

		// The controller maps SMB URIs to a playable form, and the raw URI is kept when it returns
		// null.
		if (mediaItem.getSource() == Source.SMB) {
			String tempPath = PlaybackController.createUriForSMB(mediaItem.getURI());
			if (tempPath != null) {
				path = tempPath;
			}
		}
		// Recorded before play(path), so the DLNA timer and the bitmap callbacks see the new item.
		this.mediaItem = mediaItem;

		if (mediaItem.getSource() == Source.DLNA) {
			startTimer();
		} else {
			cancelTimer();
		}
		play(path);
		// Only music items get lockscreen artwork and metadata, which load asynchronously.
		if(mediaItem != null && mediaItem instanceof  MusicItem) {
		    MusicItem musicItem = (MusicItem)mediaItem;
			setupLockscreen(musicItem);
        }
	}

	/**
	 * Replaces any pending timer with a single check after timeOut ms. If the player is then not
	 * playing and buffer is still 0, the listener receives onCompletion, so a DLNA stream that
	 * never starts is handled like a finished one. The task runs on the Timer's own thread.
	 */
	private void startTimer() {
		cancelTimer();

		timer = new Timer();

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside run ends the timer's thread once this one-shot task finishes.
				timer.cancel();
				Log.e("timer", "timer run");
				Log.e("timer", "getBuffer : " + getBuffer());
				if (!isPlaying() && getBuffer() == 0) {
					Log.e("timer", "timer onCompletion");
					if (isListenerSet()) {
						musicPlayerListener.onCompletion(musicPlayer);
					}
				}
			}
		};

		timer.schedule(timerTask, timeOut);
	}

	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Clearing mediaItem makes later bitmap callbacks return early; reset leaves the player idle,
	 * ready for the next setDataSource.
	 */
	public void stopPlayback() {
		mediaItem = null;
		cancelTimer();
		if (musicPlayer != null) {
			if (musicPlayer.isPlaying()) {
				musicPlayer.stop();
			}
			pauseRunnable();
			musicPlayer.reset();
		}
	}

	/**
	 * The change comes only from ADJUST_RAISE, one step with the system volume UI shown; the
	 * volumes read here do not affect it.
	 */
	public void increaseVolume() {
		if (mAudioManager != null) {
			@SuppressWarnings("unused")
			int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			@SuppressWarnings("unused")
			int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			++currentVolume;
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
	}

	/**
	 * Lowers the stream by one step through ADJUST_LOWER, mirroring increaseVolume.
	 */
	public void decreaseVolume() {
		if (mAudioManager != null) {
			@SuppressWarnings("unused")
			int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			@SuppressWarnings("unused")
			int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			--currentVolume;
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
	}

	public  MediaItem getCurrentMediaItem()
	{
		return mediaItem;
	}
	public void setMute(boolean mute)
	{
		if (mAudioManager != null) {
			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
			if (isListenerSet())
				musicPlayerListener.onMuteUpdate(mute);
		}
	}
	
	/**
	 * True when a listener is stored. Otherwise it adopts PlaylistGallery's listener if an
	 * instance exists and returns true, and returns false only when there is no instance.
	 */
	private boolean isListenerSet()
	{
		boolean isSet = true;
		
		if (musicPlayerListener == null)
		{
			PlaylistGallery instance = PlaylistGallery.getInstance();
			if (instance != null)
				setOnMusicPlayerListener(instance.getMusicPlayerListener());

			else 
				isSet = false;
		}
		return isSet;
	}

	/**
	 * Podcast thumbnails load as URIs and other sources as local file paths, both resized to the
	 * image_size dimension. A null thumbnail loads the placeholder instead. Each result arrives
	 * later at onBitmapLoaded or onBitmapFailed.
	 */
	private void setupLockscreen(MusicItem mediaItem)
	{
			lockscreenManager =LockscreenManager.get(mContext) ;
			String thumbnailUri = mediaItem.getThumbNailUri();
			float mBitmapSize = mContext.getResources().getDimension(R.dimen.image_size);
			
			try {
				if(thumbnailUri != null) {
					if(mediaItem.getSource()== Source.PODCASTS ) {
						Picasso.with(mContext)
								.load(mediaItem.getThumbNailUri())
								.error(R.drawable.placeholder_music_2x)
								.centerInside()
								.resize((int) mBitmapSize, (int) mBitmapSize)
								.skipMemoryCache()
								.into(this);
					} else {
						Picasso.with(mContext)
								.load(new File(mediaItem.getThumbNailUri()))
								.error(R.drawable.placeholder_music_2x)
								.centerInside()
								.resize((int) mBitmapSize, (int) mBitmapSize)
								.skipMemoryCache()
								.into(this);
					}
				}
				else {
					Picasso.with(mContext)
							.load(R.drawable.placeholder_music_2x)
							.skipMemoryCache()
							.into(this);

					}
				
			}catch(Exception ex) {
				ex.printStackTrace();
				
			}
		
	}
	/**
	 * Publishes the item and artwork to the lockscreen, requests audio focus and marks it playing.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		// The current item may have changed while loading, so only a MusicItem is used.
		if (!(mediaItem instanceof MusicItem))
			return;
		lockscreenManager.setMetadata((MusicItem)mediaItem,bitmap);
		lockscreenManager.requestAudioFocus();
		lockscreenManager.setLockscreenPlaying();
	 
	}
	
	/**
	 * Uses the shared error bitmap as artwork, then takes the same steps as onBitmapLoaded.
	 */
	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		
		if (!(mediaItem instanceof MusicItem))
			return;
		Bitmap bitmap = CommonFunctions.getErrorMusicBitmap(mContext);
		lockscreenManager.setMetadata((MusicItem)mediaItem,bitmap);
		lockscreenManager.requestAudioFocus();
		
		lockscreenManager.setLockscreenPlaying();
	 
		
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		
	}
}
