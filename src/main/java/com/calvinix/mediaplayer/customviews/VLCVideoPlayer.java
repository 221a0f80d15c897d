/*
 * Plays a media item through the single LibVLC main media player, drawing video into a SurfaceView
 * it creates and showing an overlay with a seek bar, time text and control buttons. createView
 * inflates the layout and wires the listeners; setMediaItem stores the URL, applies orientation
 * margins, attaches the surface to the VLC video output and calls loadPlayer, which reaches
 * play(String) to set the media and start it. Player events arrive in onEvent, which refreshes the
 * overlay through a weakly held handler message and reports errors and end of media to a static
 * listener. onNewLayout records the video geometry that changeSurfaceLayout uses to size the
 * surface and its frame, and the static fields (instance, listener, flags, vlcPlayer) are shared
 * by every instance.
 */
package com.calvinix.mediaplayer.customviews;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.listeners.OnVideoPlaybackListener;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.TimeUtilities;
import com.calvinix.mediaplayer.utils.vlc.WeakHandler;
import com.calvinix.mediaplayer.vlcutils.VLCInstance;
import com.calvinix.mediaplayer.vlcutils.VLCOptions;
import com.dortelix.sdk.service.PlaybackController;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;

/**
 * 
 * Video Player Usage Guide :
 * 
 * 1. You must call setMediaItem() if you want the VLC player to show the media
 * Item info
 * 
 */
public class VLCVideoPlayer extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.EventListener, IVLCVout.Callback {
	/**
	 * One shared instance, rebuilt when getInstance is called with a different Context; calls with
	 * the same Context reuse it.
	 */
	private static VLCVideoPlayer	myObject;
	ImageView						player_control_play_next_button;
	ImageView						player_loop_button;
	ImageView						player_fullscreen_toggle_button;
	ImageView						player_info_button;
	TextView						player_controls_time;
	ImageView						player_share_button;
	SeekBar							seekbar_media_control;
	RelativeLayout					container_fullscreen_video_controller_overlay;
	private ImageView				player_control_stop_button;
	/**
	 * Message code that VideoPlayerHandler maps to setOverlayProgress; showOverlay sends it on
	 * Playing and PositionChanged events.
	 */
	private static final int		SHOW_PROGRESS					= 2;

	ImageView						player_control_play_pause_button;
	public ProgressBar				progressBar;

	/**
	 * Written together with desired_position while the user drags the seek bar.
	 */
	public int						seekProgress					= 0;
	/**
	 * Seek target in milliseconds, because the seek bar max is the media length in milliseconds;
	 * it is only applied when the drag ends, through onStopTrackingTouch and seekTo.
	 */
	int								desired_position				= 0;
	String							mediaType						= "";
	/**
	 * Replaced by setMediaItem before loadPlayer reads it, and may be rewritten again there for
	 * SMB sources.
	 */
	private String					mFilePath						= "http://203.0.113.10/sample_720p.mp4";

	/**
	 * Text shown in player_controls_time; play(String) resets it and setOverlayProgress rebuilds
	 * it from the player time and length.
	 */
	String							video_duration					= "0:00/0:00";

	/**
	 * Selects the scaling branch in changeSurfaceLayout; this class never reassigns it, so the
	 * SURFACE_BEST_FIT branch is the one taken.
	 */
	private int						mCurrentSize					= 0;
	private boolean					isLandscapeMode					= true;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch so that progress refreshes do not
	 * move the thumb or time text while the user drags it; the seek bar max is still updated.
	 */
	private boolean					shouldBlockProgressUpdate		= false;
	/**
	 * Static, so setting it on any instance replaces the listener for all of them.
	 */
	private static OnVideoPlaybackListener videoPlaybackListener;
	
	/**
	 * Video Options Constant Values.
	 */
	private static final int		VideoSizeChanged				= -1;
	/**
	 * Scaling modes matched against mCurrentSize in changeSurfaceLayout.
	 */
	private static final int		SURFACE_BEST_FIT				= 0;
	private static final int		SURFACE_FIT_HORIZONTAL			= 1;
	private static final int		SURFACE_FIT_VERTICAL			= 2;
	private static final int		SURFACE_FILL					= 3;
	private static final int		SURFACE_16_9					= 4;
	private static final int		SURFACE_4_3						= 5;
	private static final int		SURFACE_ORIGINAL				= 6;
	private static String			TAG								= "VLCVideoPlayer";

	/**
	 * play(String) compares this with the Stopped and Paused event types to decide whether to stop
	 * the current media first; the initial value matches neither.
	 */
	private static int				currentPlayerStatus				= VideoSizeChanged;
	/**
	 * Set by play(String) before each new media: false only when the status was Stopped, true
	 * otherwise.
	 */
	public static boolean			shouldOverrideClosing			= false;
	/**
	 * When true, setMediaItem leaves the control overlay hidden; getInstance resets it to false on
	 * every call.
	 */
	private static boolean			isAutoplaybackFromGallery		= false;

	/**
	 * Playback position in milliseconds saved by onPause and restored by onResume and
	 * pauseVlcPlayer.
	 */
	private int						previousTime;
	private Context					mContext;

	/**
	 * The handler keeps this view through WeakHandler, so a queued progress message does not keep
	 * a discarded player alive.
	 */
	private final Handler			mVHandler						= new VideoPlayerHandler(this);

	/**
	 * Routes SHOW_PROGRESS to the owning player; once getOwner returns null the message is dropped
	 * and any other code is ignored.
	 */
	private static class VideoPlayerHandler extends WeakHandler<VLCVideoPlayer> {

		public VideoPlayerHandler(VLCVideoPlayer owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VLCVideoPlayer vlcVideoPlayer = getOwner();
			if (vlcVideoPlayer == null)
				return;

			switch (msg.what) {
				case SHOW_PROGRESS:
					vlcVideoPlayer.setOverlayProgress();
					break;
			}
		}
	}

	/**
	 * Created in code in createView, handed to the VLC video output in setMediaItem, and resized
	 * by changeSurfaceLayout.
	 */
	public SurfaceView		mSurface;

	/**
	 * Used across the class as an "active" flag: it is set to null after an error, end of media,
	 * or a stop or fullscreen click, and seekTo, onPause, onResume and pauseVlcPlayer do nothing
	 * while it is null.
	 */
	public static LibVLC	vlcPlayer;
	ImageView				imgAlbumArt;
	private String			mAlbumArt;
	TextView				previewText;

	private PreferenceManager preferenceManager;

	private static AudioManager	audioManager;

	private static int maxVolume;

	private SurfaceHolder	holder;
	private RelativeLayout	customVideoView;
	/**
	 * Per-view LibVLC reference, obtained lazily from VLCInstance.get(); play(String) builds each
	 * Media with it.
	 */
	private LibVLC			libvlc;
	/**
	 * Video buffer size and visible size plus sample aspect ratio, filled by onNewLayout; while
	 * they are zero, changeSurfaceLayout stops after setting the window size.
	 */
	private int				mVideoHeight;
	private int				mVideoWidth;
	private int				mVideoVisibleHeight;
	private int				mVideoVisibleWidth;
	private int				mSarNum;
	private int				mSarDen;
	private View.OnLayoutChangeListener	mOnLayoutChangeListener;

	/**
	 * All three constructors go through createView, so the inflated controls and listeners exist
	 * whichever one is used.
	 */
	public VLCVideoPlayer(Context context) {
		super(context);
		createView(context);
	}

	public VLCVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		createView(context);
	}

	public VLCVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createView(context);
	}

	/**
	 * Returns the cached player only if it was built with this exact Context (a reference
	 * comparison); any other Context gets a new view, which replaces the previous one in the
	 * static field.
	 */
	public static VLCVideoPlayer getInstance(Context context) {
		isAutoplaybackFromGallery = false;
		if (myObject == null || myObject.mContext != context)
			myObject = new VLCVideoPlayer(context);
		return myObject;
	}

    /**
     * Has no body; control margins for orientation are changed through setLandscapeMode.
     */
    public void onOrientationChanged(boolean isLandScapeMode){
    }
	/**
	 * Inflates the layout and caches the controls; the extras container and next button start
	 * hidden and play/pause stays disabled until setMediaItem enables it.
	 */
	private void createView(Context context) {
		mContext = context;
		setOnClickListener(this);
	    
		preferenceManager = PreferenceManager.getPrefs(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the inflater returns this layout itself, so v.findViewById and
		// findViewById search the same tree.
		View v = inflater.inflate(R.layout.fullscreen_videoview, this, true);
		player_control_play_next_button = (ImageView) v.findViewById(R.id.player_control_play_next_button);
		player_loop_button = (ImageView) v.findViewById(R.id.player_loop_button);
		player_fullscreen_toggle_button = (ImageView) v.findViewById(R.id.player_fullscreen_toggle_button);
		player_info_button = (ImageView) v.findViewById(R.id.player_info_button);
		player_controls_time = (TextView) v.findViewById(R.id.player_controls_time);
		player_controls_time.setTypeface(CommonFunctions.getTypeface(getContext()));
		player_share_button = (ImageView) v.findViewById(R.id.player_share_button);
		seekbar_media_control = (SeekBar) v.findViewById(R.id.seekbar_media_control);
		player_control_stop_button = (ImageView) v.findViewById(R.id.player_control_stop_button);
		imgAlbumArt = (ImageView) v.findViewById(R.id.img_music);
		previewText = (TextView) v.findViewById(R.id.preview_text);
		
		View player_extras_container_LAYOUT = v.findViewById(R.id.player_extras_container);
		player_extras_container_LAYOUT.setVisibility(View.GONE);
		View playNext_LAYOUT = v.findViewById(R.id.player_control_play_next_button);
		playNext_LAYOUT.setVisibility(View.GONE);
		
		if (previewText.getVisibility() == View.VISIBLE) {
			previewText.setVisibility(View.GONE);
		}

		seekbar_media_control.setProgress(0);
		// The 8 dp offset is converted to pixels so it scales with screen density.
		int thumbOffset = CommonFunctions.convertDipToPixels(getContext(), 8);
		seekbar_media_control.setThumbOffset(thumbOffset);
		seekbar_media_control.setOnSeekBarChangeListener(this);

		player_fullscreen_toggle_button.setOnClickListener(this);
		player_loop_button.setOnClickListener(this);
		player_info_button.setOnClickListener(this);
		player_control_play_next_button.setOnClickListener(this);
		player_share_button.setOnClickListener(this);
		player_control_stop_button.setOnClickListener(this);

		player_control_play_pause_button = (ImageView) findViewById(R.id.player_control_play_pause_button);
		player_control_play_pause_button.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		
		container_fullscreen_video_controller_overlay = (RelativeLayout) findViewById(R.id.container_fullscreen_video_controller_overlay);
		container_fullscreen_video_controller_overlay.setOnClickListener(this);
		customVideoView = (RelativeLayout) findViewById(R.id.video_view);
		// The surface is added to the video_view frame; changeSurfaceLayout later sets the sizes
		// of both the surface and that frame.
		mSurface = new SurfaceView(getContext());
		final LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		customVideoView.addView(mSurface);
		// Makes the frame clickable so taps on the video reach onClick and toggle the overlay.
		customVideoView.setClickable(true);
		customVideoView.setEnabled(true);
		customVideoView.setOnClickListener(this);
		customVideoView.setGravity(Gravity.CENTER);
		customVideoView.requestFocus();
		player_control_play_pause_button.setEnabled(false);
	}

	/**
	 * Main entry point for playback. The order matters: the URL is stored and rewritten for SMB
	 * before loadPlayer reads it, and the surface is attached to the VLC output and registered for
	 * layout callbacks before playback starts, so onNewLayout can size it.
	 */
	public void setMediaItem(MediaItem mediaItem, String playbackUrl) {
		mFilePath = playbackUrl;
		mediaType = mediaItem.getMediaType().name;
		Log.i(TAG, " mediaType::" + mediaType);

		// A null thumbnail leaves mAlbumArt at the previous item's value.
		if (mediaItem.getThumbNailUri() != null)
			mAlbumArt = mediaItem.getThumbNailUri();

		if (container_fullscreen_video_controller_overlay != null) {
			if (container_fullscreen_video_controller_overlay.getVisibility() != View.VISIBLE) {
				if (!isAutoplaybackFromGallery) {
					container_fullscreen_video_controller_overlay.setVisibility(View.VISIBLE);
				}
			}
		}
		// Same margins as setLandscapeMode: landscape gives the seek bar a 70 dp left margin, the
		// time text a 100 dp right margin and shows stop; portrait uses 0 and 4/14 dp and hides
		// stop. Both casts require a LinearLayout parent, and here a ClassCastException is not
		// caught.
		if (isLandscapeMode()) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) seekbar_media_control.getLayoutParams();
			layoutParams.setMargins(CommonFunctions.convertDipToPixels(mContext, 70), 0, 0, 0);

			layoutParams = (LinearLayout.LayoutParams) player_controls_time.getLayoutParams();
			layoutParams.setMargins(0, 0, CommonFunctions.convertDipToPixels(mContext, 100), 0);
			player_control_stop_button.setVisibility(View.VISIBLE);
		} else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) seekbar_media_control.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);

			layoutParams = (LinearLayout.LayoutParams) player_controls_time.getLayoutParams();
			layoutParams.setMargins(CommonFunctions.convertDipToPixels(mContext, 4), 0, CommonFunctions.convertDipToPixels(mContext, 14), 0);
			player_control_stop_button.setVisibility(View.GONE);
		}

		player_fullscreen_toggle_button.setSelected(true);

		player_control_play_pause_button.setEnabled(true);
		player_control_play_pause_button.setSelected(true);

		// Album art is shown only for MusicItem; ImageFactory loads it into the view.
		if (mediaItem instanceof MusicItem) {
			imgAlbumArt.setVisibility(View.VISIBLE);
			ImageFactory.get(mContext).Load(imgAlbumArt, mediaItem);
		} else
			imgAlbumArt.setVisibility(View.GONE);

		// For SMB sources the URL goes through PlaybackController.createUriForSMB; a null result
		// keeps the original URL.
		if (mediaItem.getSource() == Source.SMB) {
			String tempPath = PlaybackController.createUriForSMB(mFilePath);
			if (tempPath != null)
				mFilePath = tempPath;
		}
		
		// Binds the surface to the main player's video output and registers this view for
		// onNewLayout; an exception here is ignored and playback still proceeds.
		try {
			final IVLCVout vlcVout = MediaPlayer().getVLCVout();
			vlcVout.setVideoView(mSurface);
			vlcVout.addCallback(this);
			vlcVout.attachViews();
		} catch (Exception e) {
		}

		// The listener is created once per view and re-sizes the surface only when the frame's
		// bounds actually change.
		if (AndroidUtil.isHoneycombOrLater()) {
			if (mOnLayoutChangeListener == null) {
				mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
							changeSurfaceLayout();
						}
					}
				};
			}
			customVideoView.addOnLayoutChangeListener(mOnLayoutChangeListener);
		}
		
		// On the first item the video size is still zero, so this call only sets the VLC window
		// size; onNewLayout repeats the sizing once the dimensions are known.
		changeSurfaceLayout();
		loadPlayer();
	}

	/**
	 * Stores the flag for the next setMediaItem and applies the margins at once; the null checks
	 * let it run before the views exist, and failures such as a wrong parent layout type are
	 * printed instead of thrown.
	 */
	public void setLandscapeMode(final boolean isLandscapeMode) {
		this.isLandscapeMode = isLandscapeMode;
		if (isLandscapeMode()) {
			try {
				if (seekbar_media_control != null && player_controls_time != null && player_control_stop_button != null) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) seekbar_media_control.getLayoutParams();
					layoutParams.setMargins(CommonFunctions.convertDipToPixels(mContext, 70), 0, 0, 0);

					layoutParams = (LinearLayout.LayoutParams) player_controls_time.getLayoutParams();
					layoutParams.setMargins(0, 0, CommonFunctions.convertDipToPixels(mContext, 100), 0);
					player_control_stop_button.setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				if (seekbar_media_control != null && player_controls_time != null && player_control_stop_button != null) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) seekbar_media_control.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, 0);

					layoutParams = (LinearLayout.LayoutParams) player_controls_time.getLayoutParams();
					layoutParams.setMargins(CommonFunctions.convertDipToPixels(mContext, 4), 0, CommonFunctions.convertDipToPixels(mContext, 14), 0);
					player_control_stop_button.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private boolean isLandscapeMode() {
		return isLandscapeMode;
	}

	/**
	 * Stores the stream's max volume in a static field, using 100 when the reported value is not
	 * positive. It then obtains the holder and LibVLC, and must set holder before createPlayer
	 * uses it.
	 */
	private void loadPlayer() {
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (maxVolume <= 0) {
			maxVolume = 100;
		}
		holder = mSurface.getHolder();

		try {
			if (libvlc == null)
				libvlc = VLCInstance.get();
			vlcPlayer = libvlc;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		createPlayer();
		play(mFilePath);
		Log.d("vlc", "onCreate vlc");
	}

	/**
	 * Keeps the screen on through both the holder and the surface; if holder or libvlc is null,
	 * the exception leads to a toast instead of a crash.
	 */
	private void createPlayer() {
		try {

			if (libvlc == null)
				libvlc = VLCInstance.get();
			holder.setKeepScreenOn(true);
			if (mSurface != null) {
				mSurface.setKeepScreenOn(true);
			}
			Log.d("", "vlc version = =" + libvlc.version());
		} catch (final Exception e) {
			Toast.makeText(mContext, "Error creating player!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Replaces the main player's media with mediaUri and starts it; null returns at once. Unless
	 * the status is Stopped or Paused, the current media is stopped first. Combined with the
	 * Paused branch, shouldOverrideClosing ends up false only for Stopped.
	 */
	public void play(final String mediaUri) {
		Log.d("", "set playback started ." + mediaUri);
		if (mediaUri == null)
			return;
		if (vlcPlayer == null) {
			try {
				if (vlcPlayer == null)
					vlcPlayer = VLCInstance.get();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		try {
			if(currentPlayerStatus == MediaPlayer.Event.Stopped || currentPlayerStatus == MediaPlayer.Event.Paused)
			{
				shouldOverrideClosing = false;
			}
			else {
				shouldOverrideClosing = true;
				try {
					if (vlcPlayer != null)
						MediaPlayer().stop();
				} catch (Exception e) {
					
				}
			}
			if(currentPlayerStatus == MediaPlayer.Event.Paused && !shouldOverrideClosing)
			{				
				shouldOverrideClosing = true;
			}
			// Local paths start with "/", everything else is parsed as a URI
			final Uri uri;
			if(mediaUri != null && mediaUri.startsWith("/"))
				uri = AndroidUtil.PathToUri(mediaUri);
			else
				uri = Uri.parse(mediaUri);
			// The options are applied before setMedia, so they take effect for this media.
			final Media media = new Media(libvlc, uri);
			VLCOptions.setMediaOptions(media, mContext, 1);

			MediaPlayer().setMedia(media);
			// The player keeps its own reference to the media after setMedia, so this local one is
			// released at once.
			media.release();
			MediaPlayer().setEqualizer(VLCOptions.getEqualizer(mContext));
			MediaPlayer().setVideoTitleDisplay(MediaPlayer.Position.Disable, 0);
			// Registered on every call so onEvent receives the main player's events for this view.
			MediaPlayer().setEventListener(this);
			video_duration = "00:00/00:00";
			player_controls_time.setText(video_duration);

			MediaPlayer().play();
			Log.d("", "set playback started " + mediaUri);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnVideoPlaybackListener(OnVideoPlaybackListener listener)
	{
		videoPlaybackListener = listener;
	}
	
	/**
	 * Hides the overlay only when the flag is true; passing false does not show it again, and a
	 * tap or the next setMediaItem does that.
	 */
	public void setPlaybackFromGallery(boolean isAutoPlayback) {
		isAutoplaybackFromGallery = isAutoPlayback;
		if(isAutoplaybackFromGallery)
			container_fullscreen_video_controller_overlay.setVisibility(View.GONE);
		
	}

	/**
	 * Obtains libvlc if missing, but the answer always comes from the shared main player.
	 */
	public boolean isPlaying() {
		if (libvlc == null)
			try {
				libvlc = VLCInstance.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return MediaPlayer().isPlaying();
	}

	/**
	 * Does nothing when libvlc was never obtained or the player is not playing.
	 */
	public void stop() {
		if (libvlc != null) {
			if (MediaPlayer().isPlaying()) {
				MediaPlayer().stop();
			}
		}
	}

	public void play() {
		if (libvlc == null)
			try {
				libvlc = VLCInstance.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (!MediaPlayer().isPlaying())
			MediaPlayer().play();
	}

	/**
	 * Pauses only while playing, so repeated calls never resume playback.
	 */
	public void pause() {
		if (libvlc == null)
			try {
				libvlc = VLCInstance.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (MediaPlayer().isPlaying())
			MediaPlayer().pause();

	}

	/**
	 * Taps on this view, the video frame or the overlay toggle overlay visibility. Stop and
	 * fullscreen share one branch that notifies the listener, stops playback and clears vlcPlayer.
	 * The loop button flips its selection and saves it; next and share only log.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof VLCVideoPlayer) {
			if (container_fullscreen_video_controller_overlay.getVisibility() != View.VISIBLE)
				container_fullscreen_video_controller_overlay.setVisibility(View.VISIBLE);
			else
				container_fullscreen_video_controller_overlay.setVisibility(View.GONE);
		} else {
			switch (v.getId()) {
				case R.id.video_view:
					if (container_fullscreen_video_controller_overlay.getVisibility() != View.VISIBLE)
						container_fullscreen_video_controller_overlay.setVisibility(View.VISIBLE);
					else
						container_fullscreen_video_controller_overlay.setVisibility(View.GONE);
				
					break;
	
				case R.id.container_fullscreen_video_controller_overlay:
					if (container_fullscreen_video_controller_overlay.getVisibility() != View.VISIBLE)
						container_fullscreen_video_controller_overlay.setVisibility(View.VISIBLE);
					else
						container_fullscreen_video_controller_overlay.setVisibility(View.GONE);
					break;
				case R.id.player_control_stop_button:
				case R.id.player_fullscreen_toggle_button:
					Log.e(TAG, "player_fullscreen_toggle_button");
					if(videoPlaybackListener != null)
						videoPlaybackListener.onVideoSurfaceClick();
					MediaPlayer().stop();
					vlcPlayer = null;
					break;
				case R.id.player_loop_button:
					Log.e(TAG, "player_loop_button clicked selected: " + v.isSelected());
					v.setSelected(!v.isSelected());
					Log.e(TAG, "player_loop_button selected: " + v.isSelected());
					preferenceManager.setFullscreenLoopMode(v.isSelected());
					break;
				case R.id.player_control_play_next_button:
					Log.e(TAG, "player_control_play_next_button");
					break;
	
				case R.id.player_share_button:
					Log.e(TAG, "player_share_button");
					break;
	
				// After vlcPlayer is cleared by end, error or stop, a press always calls play
				// instead of toggling; selected means the button shows the playing state.
				case R.id.player_control_play_pause_button:
					Log.e(TAG, "clicked on play pause button");
					if (vlcPlayer != null ) {
						if ( MediaPlayer().isPlaying()) {
							MediaPlayer().pause();
							player_control_play_pause_button.setEnabled(true);
							player_control_play_pause_button.setSelected(false);
						} else {
							MediaPlayer().play();
							player_control_play_pause_button.setEnabled(true);
							player_control_play_pause_button.setSelected(true);
						}
					} else {
						MediaPlayer().play();
						player_control_play_pause_button.setEnabled(true);
						player_control_play_pause_button.setSelected(true);
					}
					break;
				}
			}
	}

	/**
	 * Fits the video inside the decor view while keeping its aspect ratio, and needs mContext to
	 * be an Activity. Example: a 1280x720 video on a 1080x1920 portrait window gives videoAR 1.78
	 * and screenAR 0.56, so h becomes 1080/1.78, about 607, while w stays 1080.
	 */
	private void setSize(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		// A product of at most 1 means the size is not known yet, so only the raw values are
		// stored.
		if (mVideoWidth * mVideoHeight <= 1)
			return;

		// get screen size
		int w = ((Activity) mContext).getWindow().getDecorView().getWidth();
		int h = ((Activity) mContext).getWindow().getDecorView().getHeight();

		// getWindow().getDecorView() doesn't always take orientation into
		// account, we have to correct the values
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (w > h && isPortrait || w < h && !isPortrait) {
			int i = w;
			w = h;
			h = i;
		}

		float videoAR = (float) mVideoWidth / (float) mVideoHeight;
		float screenAR = (float) w / (float) h;

		if (screenAR < videoAR)
			h = (int) (w / videoAR);
		else
			w = (int) (h * videoAR);

		// force surface buffer size
		holder.setFixedSize(mVideoWidth, mVideoHeight);

		// set display size
		ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
		lp.width = w;
		lp.height = h;
		mSurface.setLayoutParams(lp);
	}

	/**
	 * Only user drags are handled: the target and the time text are updated, but the seek waits
	 * for release.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			desired_position = progress;
			seekProgress = progress;

			try {
				String video_duration = TimeUtilities.milliSecondsToTimer(progress) + " / " + TimeUtilities.milliSecondsToTimer(seekBar.getMax());
				if (player_controls_time != null) {
					player_controls_time.setText(video_duration);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.v(TAG, "desired Position::" + desired_position);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		shouldBlockProgressUpdate = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seekTo(desired_position);
		shouldBlockProgressUpdate = false;
	}

	/**
	 * The position is in milliseconds; the call is ignored while vlcPlayer is null.
	 */
	public void seekTo(int desired_position) {
		if (vlcPlayer != null) {
			MediaPlayer().setTime(desired_position);
		}
	}

	/**
	 * Stops rather than pauses, so onResume restarts the media and then jumps back to
	 * previousTime.
	 */
	public void onPause() {
		if (vlcPlayer != null) {
			previousTime = (int) MediaPlayer().getTime();
			MediaPlayer().stop();
		}
	}

	/**
	 * play is called before setTime so the restored position applies to running media.
	 */
	public void onResume() {
		Log.d(TAG, "ON RESUME");
		if (vlcPlayer != null && !MediaPlayer().isPlaying()) {
			Log.d(TAG, "ON RESUME :::vlcPlayer on Resume");
			MediaPlayer().play();
			MediaPlayer().setTime(previousTime);
		}
		if (mSurface != null) {
			mSurface.invalidate();

		}
	}

	/**
	 * Plays, jumps to previousTime and refreshes the overlay, then pauses after a 700 ms delay
	 * posted on this view. The player is left paused at about the saved position, and the button
	 * shows the paused state.
	 */
	public void pauseVlcPlayer() {
		if (vlcPlayer != null) {
			MediaPlayer().play();
			MediaPlayer().setTime(previousTime);
			setOverlayProgress();

			postDelayed(new Runnable() {

				@Override
				public void run() {
					MediaPlayer().pause();

				}
			}, 700);
			player_control_play_pause_button.setEnabled(true);
			player_control_play_pause_button.setSelected(false);
			if (mSurface != null) {
				mSurface.invalidate();

			}
		}
	}

	/**
	 * Sends a message instead of updating directly; the handler drops it if this view has been
	 * released.
	 */
	private void showOverlay() {
		Log.i(TAG, "showOverlay");
		mVHandler.sendEmptyMessage(SHOW_PROGRESS);

	}

	private boolean canShowProgress() {
		return MediaPlayer().isPlaying();
	}

	/**
	 * Updates the seek bar max from the current length on every call, since the length is not
	 * known until playback starts. The thumb and text change only when no drag is in progress, and
	 * the text only for a non-negative time. For example, time 65000 and length 300000 set
	 * progress 65000 of 300000.
	 */
	private int setOverlayProgress() {
		if (libvlc == null) {
			return 0;
		}
		int time = (int) MediaPlayer().getTime();
		int length = (int) MediaPlayer().getLength();
		seekbar_media_control.setMax(length);
		// the length of media is not known untill it starts playing

		if (!shouldBlockProgressUpdate) {
			seekbar_media_control.setProgress(time);

			video_duration = TimeUtilities.milliSecondsToTimer(time) + " / " + TimeUtilities.milliSecondsToTimer(length);
			if (time >= 0) {
				player_controls_time.setText(video_duration);
			}

		}
		return time;
	}

	/**
	 * Every call fetches the single main player from VLCInstance, so all VLCVideoPlayer objects
	 * control the same playback.
	 */
	private static MediaPlayer MediaPlayer() {
		return VLCInstance.getMainMediaPlayer();
	}

	/**
	 * Error and end of media clear vlcPlayer and notify the listener. Playing and PositionChanged
	 * refresh the overlay, Vout re-sizes the surface, and the remaining cases only log.
	 */
	@Override
	public void onEvent(MediaPlayer.Event event) {
		switch (event.type) {
			case MediaPlayer.Event.EncounteredError:
				Log.d("", "mediaplayer event  encounteredError");
				vlcPlayer = null;
				if(videoPlaybackListener != null)
					videoPlaybackListener.onVideoPlaybackError();
				break;
			case MediaPlayer.Event.EndReached:
				Log.d("", "mediaplayer event endReached ");
				vlcPlayer = null;
				if(videoPlaybackListener != null)
					videoPlaybackListener.onVideoPlaybackEnd();
				break;

			case MediaPlayer.Event.Playing:
				showOverlay();
				Log.d("", "mediaplayer event onPlaying");
				break;
			case MediaPlayer.Event.Paused:
				Log.d("", "mediaplayer event updateOverlayPausePlay");
				break;
			case MediaPlayer.Event.Stopped:
				Log.d("", "mediaplayer event  exitOK");
				break;
			case MediaPlayer.Event.TimeChanged:
				Log.d("", "mediaplayer event 267");
				break;
			case MediaPlayer.Event.Vout:
				changeSurfaceLayout();
				break;
			case MediaPlayer.Event.PositionChanged:
				if (!mCanSeek) {
					mCanSeek = true;
				}
				showOverlay();
				Log.d("", "mediaplayer event " + mCanSeek);

				break;
			case MediaPlayer.Event.ESAdded:
			case MediaPlayer.Event.ESDeleted:
				Log.d("", "mediaplayer event  + invalidateESTracks(event.getEsChangedType())");
				break;
		}
	}

	/**
	 * Becomes true on the first PositionChanged event and is never reset here.
	 */
	private boolean	mCanSeek	= false;

	/**
	 * Sizes the surface and its frame for the current window, video geometry and mCurrentSize.
	 * Example: visible 1280x720 with SAR 1:1 on a 1080x1920 portrait window gives ar 1.78 and dar
	 * 0.56, so best fit sets dh to 1080/1.78, about 607.5. The frame becomes 1080x607 and the
	 * surface ceil(1280*1080/1280)=1080 by ceil(720*607.5/720)=608.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void changeSurfaceLayout() {
		final IVLCVout vlcVout = MediaPlayer().getVLCVout();

		int sw;
		int sh;

		sw = ((Activity) mContext).getWindow().getDecorView().getWidth();
		sh = ((Activity) mContext).getWindow().getDecorView().getHeight();
		// Both are zero before the decor view is laid out, so the display size is used instead.
		if (sw == 0 && sh == 0) {
			try {
				sw = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
				sh = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		Log.d("", "the screen size : width = " + sw + " height =" + sh);
		vlcVout.setWindowSize(sw, sh);

		double dw = sw, dh = sh;
		final boolean isPortrait;

		isPortrait = ((Activity) mContext).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// Swaps the sides when the measured width and height disagree with the configured
		// orientation.
		if (sw > sh && isPortrait || sw < sh && !isPortrait) {
			dw = sh;
			dh = sw;
		}

		// Stops before any division when the window or the video size is still unknown.
		if ((dw * dh == 0.0) || (mVideoWidth * mVideoHeight == 0)) {
			Log.e(TAG, "Invalid surface size");
			return;
		}

		// compute the aspect ratio
		double ar, vw;
		// Equal SAR values (including both zero) mean square pixels; otherwise the width is
		// stretched, e.g. visible width 720 with SAR 4:3 gives vw 960.
		if (mSarDen == mSarNum) {
			// no indication about the density, assuming 1:1
			vw = mVideoVisibleWidth;
			ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
		} else {
			// use the specified aspect ratio
			vw = mVideoVisibleWidth * (double) mSarNum / mSarDen;
			ar = vw / mVideoVisibleHeight;
		}

		// compute the display aspect ratio
		double dar = dw / dh;

		switch (mCurrentSize) {
			case SURFACE_BEST_FIT:
				if (dar < ar)
					dh = dw / ar;
				else
					dw = dh * ar;
				break;
			case SURFACE_FIT_HORIZONTAL:
				dh = dw / ar;
				break;
			case SURFACE_FIT_VERTICAL:
				dw = dh * ar;
				break;
			case SURFACE_FILL:
				break;
			case SURFACE_16_9:
				ar = 16.0 / 9.0;
				if (dar < ar)
					dh = dw / ar;
				else
					dw = dh * ar;
				break;
			case SURFACE_4_3:
				ar = 4.0 / 3.0;
				if (dar < ar)
					dh = dw / ar;
				else
					dw = dh * ar;
				break;
			case SURFACE_ORIGINAL:
				dh = mVideoVisibleHeight;
				dw = vw;
				break;
		}

		SurfaceView surface;
		RelativeLayout surfaceFrame;
		surface = mSurface;
		surfaceFrame = customVideoView;

		// set display size
		ViewGroup.LayoutParams lp = surface.getLayoutParams();
		// The surface covers the whole buffer scaled so that its visible part matches dw by dh;
		// the frame gets exactly dw by dh, rounded down.
		lp.width = (int) Math.ceil(mVideoWidth * dw / mVideoVisibleWidth);
		lp.height = (int) Math.ceil(mVideoHeight * dh / mVideoVisibleHeight);
		surface.setLayoutParams(lp);

		lp = surfaceFrame.getLayoutParams();
		lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
		surfaceFrame.setLayoutParams(lp);

		surface.invalidate();
	}

	@Override
	public void onSurfacesCreated(IVLCVout vlcVout) {
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vlcVout) {
		
	}

	/**
	 * Ignores layouts with a zero dimension and stores the rest before re-running
	 * changeSurfaceLayout, which this geometry drives.
	 */
	@Override
	public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
		Log.d("", "vlc onNewLayoutCalled");
		if (width * height == 0)
			return;

		// store video size
		mVideoWidth = width;
		mVideoHeight = height;
		mVideoVisibleWidth = visibleWidth;
		mVideoVisibleHeight = visibleHeight;
		mSarNum = sarNum;
		mSarDen = sarDen;
		changeSurfaceLayout();
	}
}
