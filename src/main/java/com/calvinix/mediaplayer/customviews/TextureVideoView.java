package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video at a time on a TextureView with the platform MediaPlayer. There is one player
 * for the whole process (mMediaPlayer), made anew for each URL and released when playback stops.
 * A prepared video starts only while shouldThisBePlayed is set and the user has not paused it.
 * The listener hears when loading starts, play, pause, the end of the video, errors, and the
 * position once a second while playing.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	private static final String TAG = "TextureVideoView";
	private static final int PROGRESS_INTERVAL_MS = 1000;

	public interface VideoViewListener {
		void onVideoPlay();

		void onVideoPause();

		/** The video played to its end. */
		void onVideoStop();

		void onTimeElapsedUpdate(long milliseconds);

		/** A new video is loading. */
		void onTransitioning();

		void onError();
	}

	public static MediaPlayer mMediaPlayer;

	/** Whether a video that finishes loading may start playing. */
	public boolean shouldThisBePlayed = true;

	private String mediaUri;
	private String videoUrl;
	private boolean looping;
	private boolean userPaused;
	private boolean prepared;
	private Surface surface;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private VideoViewListener videoViewListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable progressUpdate = new Runnable() {
		@Override
		public void run() {
			if (prepared && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				if (videoViewListener != null) {
					videoViewListener.onTimeElapsedUpdate(mMediaPlayer.getCurrentPosition());
				}
				handler.postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(TAG, "playback error " + what + "/" + extra + " for " + mediaUri);
			videoUrl = null;
			release();
			if (videoViewListener != null) {
				videoViewListener.onError();
			}
			return true;
		}
	};

	public TextureVideoView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setSurfaceTextureListener(this);
	}

	/** The item's own address, kept to tell whether a new item is the one already loaded. */
	public String getMediaUri() {
		return mediaUri;
	}

	public void setMediaUri(String mediaUri) {
		this.mediaUri = mediaUri;
	}

	public void setUserPaused(boolean userPaused) {
		this.userPaused = userPaused;
	}

	/** Whether the user paused the video, so that it is not started again on its own. */
	public boolean isUserPaused() {
		return userPaused;
	}

	public boolean isPlaying() {
		return prepared && mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.onCompletionListener = listener;
	}

	public void setOnVideoViewListener(VideoViewListener listener) {
		this.videoViewListener = listener;
	}

	public MediaPlayer.OnErrorListener getErrorListener() {
		return errorListener;
	}

	/** Plays the path without looping. An empty path only stops what is loaded. */
	public void setVideoPath(String path) {
		setVideoUrl(path, false);
	}

	/**
	 * Stops what is loaded and loads the URL. A null or empty URL only stops.
	 */
	public void setVideoUrl(String url, boolean looping) {
		release();
		this.videoUrl = url;
		this.looping = looping;
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (videoViewListener != null) {
			videoViewListener.onTransitioning();
		}
		openVideo();
	}

	/** Loads at once; the picture joins when the view's surface is there. */
	private void openVideo() {
		MediaPlayer player = new MediaPlayer();
		mMediaPlayer = player;
		prepared = false;
		if (surface != null) {
			player.setSurface(surface);
		}
		player.setLooping(looping);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mp != mMediaPlayer) {
					return;
				}
				prepared = true;
				if (shouldThisBePlayed && !userPaused) {
					start();
				} else if (videoViewListener != null) {
					videoViewListener.onVideoPause();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(progressUpdate);
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(mp);
				}
				if (videoViewListener != null) {
					videoViewListener.onVideoStop();
				}
			}
		});
		player.setOnErrorListener(errorListener);
		try {
			player.setDataSource(videoUrl);
			player.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "cannot open " + videoUrl, e);
			errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void start() {
		if (prepared && mMediaPlayer != null) {
			mMediaPlayer.start();
			if (videoViewListener != null) {
				videoViewListener.onVideoPlay();
			}
			handler.removeCallbacks(progressUpdate);
			handler.post(progressUpdate);
		}
	}

	public void pause() {
		if (prepared && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			handler.removeCallbacks(progressUpdate);
			if (videoViewListener != null) {
				videoViewListener.onVideoPause();
			}
		}
	}

	public void seekTo(int milliseconds) {
		if (prepared && mMediaPlayer != null) {
			mMediaPlayer.seekTo(milliseconds);
		}
	}

	/** Milliseconds played, or 0 while nothing is loaded. */
	public int getCurrentPosition() {
		return prepared && mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/** Length in milliseconds, or 0 while nothing is loaded. */
	public int getDuration() {
		return prepared && mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
	}

	/** Stops and releases the player; the loaded URL is forgotten. */
	public void stopPlayback() {
		release();
		videoUrl = null;
	}

	private void release() {
		handler.removeCallbacks(progressUpdate);
		prepared = false;
		if (mMediaPlayer != null) {
			MediaPlayer player = mMediaPlayer;
			mMediaPlayer = null;
			try {
				player.reset();
			} catch (Exception e) {
				Log.w(TAG, "reset failed", e);
			}
			player.release();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		surface = new Surface(surfaceTexture);
		if (mMediaPlayer != null) {
			mMediaPlayer.setSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// The view moves between containers; the sound goes on until a new surface comes.
		if (mMediaPlayer != null) {
			mMediaPlayer.setSurface(null);
		}
		if (surface != null) {
			surface.release();
			surface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}
