/*
 * Hosts the activity's shared texture video view inside an inflated controller overlay with
 * play/pause, seek bar, time label, favourite, share, info, loop, stop, next and fullscreen
 * controls. setMediaItem refreshes the overlay for the new item and then calls setMediaUri, which
 * stops the current video, records the new URI and resolves a playable URL through
 * PlayBackUrlCreator before handing it to the texture view. Callbacks from the texture view (play,
 * pause, stop, transition, time updates) drive the button states, the spinner and the seek bar,
 * and time updates reach the widgets through an internal Handler. Static fields (the cached
 * instance, the fullscreen flag and the gallery flags) are shared by every instance. On phones
 * fullscreen is switched by requesting an orientation and reacting in updateOrientationChnages,
 * while tablets call the overlay listener directly.
 */
package com.calvinix.mediaplayer.customviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.VideoListAdapter;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.interfaces.OnSeekingListener;
import com.calvinix.mediaplayer.listeners.OnVideoContextOverlayListener;
import com.calvinix.mediaplayer.listeners.OnVideoPlaybackListener;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.Enums;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.OnSwipeTouchListener;
import com.calvinix.mediaplayer.utils.PlayBackUrlCreator;
import com.calvinix.mediaplayer.utils.TimeUtilities;
import com.dortelix.sdk.service.PlaybackController;

/**
 * Acts as its own click, seek-bar, surface and video-view listener, so all of these events arrive
 * at methods of this one object and share its fields.
 */
public class CustomVideoPlayerView extends RelativeLayout implements View.OnClickListener, SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener, TextureVideoView.VideoViewListener {

    private final String LOG_TAG = "CustomVideoPlayerView ";
    /**
     * When true, the end of a video is reported to videoPlaybackListener instead of restarting it,
     * the extras row is hidden, and fullscreen changes only detach the view from its
     * RelativeLayout parent. getInstance resets it to false.
     */
    public static boolean isPlaybackFromGallery = false;
    /**
     * When true, every click goes to videoPlaybackListener.onVideoSurfaceClick and setMediaItem
     * does not force the overlay visible. Only getInstance assigns it, to false.
     */
    private static boolean isAutoplaybackFromGallery = false;
    public TextureVideoView mTextureVideoView;
    public MediaItem mediaItem;
    public ProgressBar progressBar;
    public Context context;
    /**
     * Last progress the user dragged to, in milliseconds, because the handler sets the seek bar
     * max to the video duration.
     */
    public int seekProgress = 0;
    /**
     * Cached instance returned by getInstance. Detach and fullscreen calls act on this object, not
     * necessarily on this.
     */
    public static CustomVideoPlayerView myObject = null;
    /**
     * Static, so a value written by setFullScreen on one instance is seen by all of them and by
     * the next one constructed.
     */
    public static boolean isFullScreen = false;
    View mDecorView;
    String TAG = "CustomVideoPlayerView";
    View videoView;
    Window window;
    WindowManager.LayoutParams attrs;
    private ImageView player_fav_button, player_control_stop_button, player_loop_button;
    ImageView player_share_button;
    RelativeLayout container_fullscreen_video_controller_overlay;
    private TextView preview_text;
    OnVideoContextOverlayListener onVideoContextOverlayListener;
    PreferenceManager preferenceManager;
    TextView player_controls_time;
    private SeekBar seekbar_media_control;
    private RelativeLayout customVideoView;
    private ImageView player_fullscreen_toggle_button,player_info_button;
    ImageView player_control_play_next_button, player_control_play_pause_button;
    private ImageView img_music;
    private OnVideoPlaybackListener videoPlaybackListener;
    private OnSeekingListener onSeekListener;
    private Animation.AnimationListener leftAnimationListener, rightAnimationListener;
    private VideoListAdapter videoListAdapter;
    /**
     * Last "position / duration" text built in onTimeElapsedUpdate. setMediaItem reuses it when
     * the same item is set again, and setDurationTodefault resets it.
     */
    private String video_duration = "0:00/0:00";
    /**
     * Seek target captured while dragging. It is applied only once, in onStopTrackingTouch.
     */
    private int desired_position;
    private boolean isUserTappedToPlay = false;
    private View player_extras_container;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, so periodic progress messages
     * don't move the thumb out from under the user's finger.
     */
    private boolean shouldBlockProgressUpdate = false;
    private int mSystemUiVisibility = 1536;

    /**
     * Every constructor ends in createView, which casts the context to Activity and to
     * MediaPlayerActivity, so any other context throws ClassCastException.
     */
    public CustomVideoPlayerView(Context context) {
        super(context);
        createView(context);
    }

    public CustomVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView(context);
    }

    public CustomVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView(context);
    }

    /**
     * Both gallery flags are cleared on every call, even when the cached view is returned. The
     * context is used only for the first construction.
     */
    public static CustomVideoPlayerView getInstance(Context context) {

        isPlaybackFromGallery = false;
        isAutoplaybackFromGallery = false;
        if (myObject == null) {
            myObject = new CustomVideoPlayerView(context);
        }

        return myObject;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * runOnUiThread runs the block at once when called on the UI thread, so the block then runs
     * before the field assignment below and its comparison sees the previous item. From another
     * thread the block is queued and may run after the assignment.
     */
    public void setMediaItem(final MediaItem mediaItem) {

        // Lets playback proceed for the item about to be loaded.
        if (mTextureVideoView != null) {
            mTextureVideoView.shouldThisBePlayed = true;
        }
        Log.d(TAG, "setMediaItem");
        ((MediaPlayerActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Default visibility of the extras row. The VideoItem branch below may override
                // it.
                if (!isPlaybackFromGallery) {
                    player_extras_container.setVisibility(VISIBLE);
                } else {
                    player_extras_container.setVisibility(GONE);
                }
                // Setting the same item again keeps the last time text and the current position
                // instead of resetting the seek bar to zero.
                if (CustomVideoPlayerView.this.mediaItem != null && CustomVideoPlayerView.this.mediaItem == mediaItem) {
                    player_controls_time.setText(video_duration);
                    seekbar_media_control.setProgress(mTextureVideoView.getCurrentPosition());
                } else {
                    player_controls_time.setText("00:00/00:00");
                    seekbar_media_control.setProgress(0);
                }

                // Music items have no picture, so their artwork is shown over the surface.
                if (mediaItem instanceof MusicItem) {
                    img_music.setVisibility(VISIBLE);
                    ImageFactory.get(context).Load(img_music, mediaItem);
                } else
                    img_music.setVisibility(GONE);

                // Autoplay from the gallery keeps the overlay as it is. Otherwise the controls are
                // shown for the new item.
                if (container_fullscreen_video_controller_overlay.getVisibility() != VISIBLE && !isAutoplaybackFromGallery)
                    container_fullscreen_video_controller_overlay.setVisibility(VISIBLE);

                // Info is enabled only when the item exists and has a non-empty description.
                boolean infoEnable = (mediaItem != null && !TextUtils.isEmpty(mediaItem.getDescription()));
                enableInfoButton(infoEnable);

                // Preview mode swaps the fullscreen toggle for the stop button, shows the preview
                // label and hides the extras. Items that are not VideoItem keep the visibility set
                // above.
                if (mediaItem instanceof VideoItem) {
                    if (((VideoItem) mediaItem).showPreview) {
                        player_fullscreen_toggle_button.setVisibility(GONE);
                        player_control_stop_button.setVisibility(VISIBLE);
                        preview_text.setVisibility(VISIBLE);
                        player_extras_container.setVisibility(GONE);
                    } else {
                        player_control_stop_button.setVisibility(GONE);
                        player_fullscreen_toggle_button.setVisibility(VISIBLE);
                        preview_text.setVisibility(GONE);
                        player_extras_container.setVisibility(VISIBLE);
                    }
                }

                // A database or null-item failure is only printed, so the favourite button then
                // keeps its previous selected state.
                try {
                    DBHelper mDBHelper = CommonFunctions.getDBObject(context);
                    if (mDBHelper.isAnItemPresent(mediaItem.getId(), Enums.TableType.FAVOURITE_TYPE)) {
                        player_fav_button.setSelected(true);
                    } else {
                        player_fav_button.setSelected(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Child visibility and padding changed above, so a new layout and redraw are
                // requested.
                requestLayout();
                invalidate();

            }
        });

        // Assigned after posting the UI block, and read by setMediaUri on the next line.
        this.mediaItem = mediaItem;
        Log.e("setMediaItem:::", "stopPlayback");
        // Loading is never looped from here. Looping is requested only by onVideoStop in loop
        // mode.
        setMediaUri(false);

    }

    /**
     * A disabled info button stays visible but is dimmed to 60% opacity.
     */
    private void enableInfoButton(boolean infoEnable) {
        player_info_button.setEnabled(infoEnable);
        if(infoEnable) {
            player_info_button.setAlpha(1.0f);
        } else {
            player_info_button.setAlpha(0.6f);
        }

    }

    /**
     * Order matters: the controls are bound and given listeners, the activity's shared video view
     * is moved into the video_view container, and only then does setMediaUri run. At construction
     * mediaItem is null, so setMediaUri clears the path, stops playback and tries to detach this
     * view from a parent that does not exist yet.
     */
    @SuppressLint("WrongViewCast")
    private void createView(Context context) {
        Log.e(TAG, "createView");
        this.context = context;
        // The window, decor view and its attributes are captured once here for the system UI
        // helpers.
        this.window = ((Activity) context).getWindow();
        this.mDecorView = window.getDecorView();
        this.attrs = window.getAttributes();

        setOnClickListener(this);
        preferenceManager = PreferenceManager.getPrefs(context);
        LayoutInflater inflater;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this view as the root, so the findViewById calls below search the inflated
        // controls.
        View view = inflater.inflate(R.layout.fullscreen_videoview, this, true);
        this.player_control_play_next_button = view.findViewById(R.id.player_control_play_next_button);
        this.player_loop_button = view.findViewById(R.id.player_loop_button);
        this.player_fav_button = view.findViewById(R.id.player_fav_button);
        this.player_fav_button.setVisibility(VISIBLE);
        this.player_fullscreen_toggle_button = view.findViewById(R.id.player_fullscreen_toggle_button);
        this.player_control_stop_button = view.findViewById(R.id.player_control_stop_button);
        this.preview_text = view.findViewById(R.id.preview_text);
        this.player_info_button = view.findViewById(R.id.player_info_button);
        this.player_controls_time = view.findViewById(R.id.player_controls_time);
        this.player_controls_time.setTypeface(CommonFunctions.getTypeface(getContext()));
        this.player_share_button = view.findViewById(R.id.player_share_button);
        this.seekbar_media_control = view.findViewById(R.id.seekbar_media_control);
        // On touch down and move the seek listener is told to disallow seeking. Returning false
        // lets the seek bar still handle the touch itself.
        seekbar_media_control.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    try {
                        if (onSeekListener != null) {
                            onSeekListener.onSeekDissAllow();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        seekbar_media_control.setOnSeekBarChangeListener(this);
        // The thumb is offset by 8dp, converted to pixels for this screen density.
        int pixels = CommonFunctions.convertDipToPixels(getContext(), 8);
        seekbar_media_control.setThumbOffset(pixels);
        // The toggle consumes every touch event by returning true and fires onClick only on
        // ACTION_UP, so its normal click listener path is never used.
        player_fullscreen_toggle_button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    onClick(player_fullscreen_toggle_button);
                }
                return true;
            }
        });

        player_control_stop_button.setOnClickListener(this);
        player_loop_button.setOnClickListener(this);
        player_fav_button.setOnClickListener(this);
        player_info_button.setOnClickListener(this);
        player_control_play_next_button.setOnClickListener(this);
        player_share_button.setOnClickListener(this);
        player_control_play_pause_button = view.findViewById(R.id.player_control_play_pause_button);
        player_control_play_pause_button.setOnClickListener(this);
        progressBar = view.findViewById(R.id.progressBar);
        container_fullscreen_video_controller_overlay = view.findViewById(R.id.container_fullscreen_video_controller_overlay);
        player_extras_container = view.findViewById(R.id.player_extras_container);
        container_fullscreen_video_controller_overlay.setOnClickListener(this);
        this.customVideoView = view.findViewById(R.id.video_view);
        // The video view belongs to the activity and becomes a child of this layout.
        // ViewGroup.addView throws if the view still has another parent.
        videoView = ((MediaPlayerActivity) getContext()).getVideoView();
        mTextureVideoView = videoView.findViewById(R.id.textureView1);
        customVideoView.addView(videoView);
        customVideoView.setClickable(true);
        customVideoView.setEnabled(true);
        customVideoView.setOnClickListener(this);
        customVideoView.setGravity(Gravity.CENTER);
        // Registers this view for the play, pause, stop, time, transition and error callbacks
        // implemented below.
        mTextureVideoView.setOnVideoViewListener(this);
        customVideoView.requestFocus();
        setListenerOnceVideoEnds();

        Log.e("setMediaUri(false)::", "stopPlayback");
        setMediaUri(false);
        // Play/pause stays disabled until onVideoPlay or onVideoPause enables it.
        this.player_control_play_pause_button.setEnabled(false);
        img_music = view.findViewById(R.id.img_music);

        // Applies the padding and visibility layout that matches the shared fullscreen flag.
        setFullScreen(isFullScreen);

        // Swipe and tap gestures on the video are installed only on phones. On tablets
        // customVideoView uses its click listener instead.
        if (!((MediaPlayerActivity) context).isTablet()) {
            customVideoView.setOnTouchListener(new OnSwipeTouchListener(context) {

                @Override
                public void onSwipeToLeft() {

                    // Only in fullscreen and only when a next item exists. For example, at
                    // position 3 of 5 items, 4 < 5, so the slide animates and the left listener
                    // loads the next item.
                    if (videoListAdapter.currentPlayingItemPosition() + 1 < videoListAdapter.getItemCount() && isFullScreen) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_left);
                        animation.setAnimationListener(leftAnimationListener);
                        customVideoView.startAnimation(animation);
                    }

                }

                @Override
                public void onSwipeToRight() {
                    // Requires the current position minus one to exceed 1. Position 3 gives 2 > 1
                    // and animates, while position 2 gives 1 > 1 and does nothing.
                    if (videoListAdapter.currentPlayingItemPosition() - 1 > 1 && isFullScreen) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_right);
                        animation.setAnimationListener(rightAnimationListener);
                        customVideoView.startAnimation(animation);
                    }
                }

                @Override
                public void onTap() {
                    if (container_fullscreen_video_controller_overlay.getVisibility() != VISIBLE) {
                        container_fullscreen_video_controller_overlay.setVisibility(VISIBLE);
                    } else {
                        container_fullscreen_video_controller_overlay.setVisibility(GONE);
                    }
                }
            });

            // Runs after the slide-left animation. The texture is hidden (alpha 0) and shown again
            // by onVideoPlay 500 ms after the new video starts.
            leftAnimationListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // A null result means no next item, and then the current video and its alpha
                    // are left unchanged.
                    MediaItem mItem = videoListAdapter.getNextItem();
                    if (mItem != null) {
                        mediaItem = mItem;
                        Log.e("case R.id.player::", "stopPlayback");
                        mTextureVideoView.setAlpha(0);
                        setMediaUri(false);
                    }

                }
            };

            rightAnimationListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Mirror of the left listener, stepping to the previous item in the adapter.
                    MediaItem mItem = videoListAdapter.getPreviousItem();
                    if (mItem != null) {
                        mTextureVideoView.setAlpha(0);
                        mediaItem = mItem;
                        Log.e("case R.id.player::", "stopPlayback");
                        setMediaUri(false);
                    }

                }
            };
        }
    }

    /**
     * Posted, so the child's hit rectangle is read after layout. The rectangle grows by 200 pixels
     * above and below, and the delegate goes on the child's direct parent, replacing any delegate
     * already there.
     */
    public static void expandTouchArea(final View parent, final View child) {

        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect bounds = new Rect();
                child.getHitRect(bounds);

                bounds.top -= 200;
                bounds.bottom += 200;

                final TouchDelegate touchDelegate = new TouchDelegate(bounds, child);

                // Installs the delegate only when the parent is a View. A view root that is not a
                // View is skipped.
                if (View.class.isInstance(child.getParent())) {
                    ((View) child.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });

    }

    /**
     * Gallery playback reports the end to the listener. Other playback may restart the same video
     * if fullscreen loop mode is on.
     */
    private void setListenerOnceVideoEnds() {
        if (customVideoView != null) {
            mTextureVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e(LOG_TAG, "video ended");
                    if (isPlaybackFromGallery) {
                        if (videoPlaybackListener != null) {
                            videoPlaybackListener.onVideoPlaybackEnd();
                        }
                    } else restartVideoIfFullScreenLoopModeOn();
                }
            });
        }
    }

    /**
     * Restarts from the texture view's current state only when the loop preference is set and the
     * player is fullscreen. Play permission is granted before start.
     */
    private void restartVideoIfFullScreenLoopModeOn() {

        if (preferenceManager.isFullscreenLoopMode() && isFullScreen && mTextureVideoView != null) {
            setShouldItBePlayed(true);
            mTextureVideoView.start();
        }

    }

    public void stopVideoPlayback() {
        if (mTextureVideoView != null) {
            Log.e("stopVideoPlayback", "stopPlayback");
            mTextureVideoView.stopPlayback();
        }

    }


    /**
     * Applies only to phones, and does nothing when the activity has no orientation listener.
     */
    public void enableOrientationListener(boolean enable) {

        MediaPlayerActivity activity = (MediaPlayerActivity) context;
        if (activity != null && !activity.isTablet()) {
            if (activity.orientationEventListener != null) {
                if (enable) {
                    activity.orientationEventListener.enable();
                } else {
                    activity.orientationEventListener.disable();
                }
            }
        }
    }

    /**
     * Writes the static flag. On phones outside the video and settings contexts it turns the
     * orientation listener off and locks landscape or portrait. It then restyles the controls for
     * the chosen mode. The next button is hidden in both modes.
     */
    public void setFullScreen(boolean isFullScreen) {

        this.isFullScreen = isFullScreen;
        MediaPlayerActivity activity = (MediaPlayerActivity) context;
        if (activity != null && !activity.isTablet() && activity.getSelectedContext() != FinalVariables.CTXT_VIDEO && activity.getSelectedContext() != FinalVariables.CTXT_SETTINGS) {
            enableOrientationListener(false);
            activity.setRequestedOrientation(isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (isFullScreen) {
            int padding = CommonFunctions.convertDipToPixels(context, 6);
            player_share_button.setPadding(padding, padding, padding, padding);
            player_info_button.setPadding(padding, padding, padding, padding);
            player_loop_button.setPadding(padding, padding, padding, padding);
            player_fav_button.setPadding(padding, padding, padding, padding);
            player_fullscreen_toggle_button.setPadding(padding, padding, padding, padding);

            player_control_play_next_button.setVisibility(GONE);
            player_loop_button.setVisibility(VISIBLE);
            player_extras_container.setBackgroundColor(context.getResources().getColor(R.color.black_transparent_overlay));

            ((LinearLayout.LayoutParams) seekbar_media_control.getLayoutParams()).setMargins(CommonFunctions.convertDipToPixels(context, 70), 0, 0, 0);
            ((LinearLayout.LayoutParams) player_controls_time.getLayoutParams()).setMargins(0, 0, CommonFunctions.convertDipToPixels(context, 100), 0);
            player_control_stop_button.setVisibility(VISIBLE);
            // The loop button's selected state mirrors the stored preference each time fullscreen
            // is entered.
            if (preferenceManager != null)
                player_loop_button.setSelected(preferenceManager.isFullscreenLoopMode());

        } else {
            player_control_play_next_button.setVisibility(GONE);
            player_loop_button.setVisibility(GONE);

            player_share_button.setPadding(0, 0, 0, 0);
            player_info_button.setPadding(0, 0, 0, 0);
            player_loop_button.setPadding(0, 0, 0, 0);
            player_fav_button.setPadding(0, 0, CommonFunctions.convertDipToPixels(context, 6), 0);
            player_control_play_pause_button.setPadding(0, 0, 0, 0);

            player_extras_container.setBackgroundColor(context.getResources().getColor(R.color.transparent));

            ((LinearLayout.LayoutParams) seekbar_media_control.getLayoutParams()).setMargins(0, 0, 0, 0);

            ((LinearLayout.LayoutParams) player_controls_time.getLayoutParams()).setMargins(0, 0, CommonFunctions.convertDipToPixels(context, 6), 0);

            player_control_stop_button.setVisibility(GONE);

            player_fullscreen_toggle_button.setPadding(0, 0, 0, 0);
        }

        // The controller row wraps its content in fullscreen and is fixed at 49dp otherwise.
        View pcc = findViewById(R.id.player_controller_container);
        ((RelativeLayout.LayoutParams) pcc.getLayoutParams()).height = isFullScreen ? RelativeLayout.LayoutParams.WRAP_CONTENT : CommonFunctions.convertDipToPixels(context, 49);

        // Selected marks the toggle as being in fullscreen.
        player_fullscreen_toggle_button.setSelected(this.isFullScreen);
    }

    public boolean isUserTappedToPlay() {
        return isUserTappedToPlay;
    }

    public void setUserTappedToPlay(boolean isUserTappedToPlay) {
        this.isUserTappedToPlay = isUserTappedToPlay;
    }

    /**
     * On phones, records that the user asked to play and hands orientation back to the sensor.
     */
    public void handleUserInteractionForPhone() {

        MediaPlayerActivity activity = (MediaPlayerActivity) context;
        if (activity != null && !activity.isTablet()) {
            setUserTappedToPlay(true);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * On phones it forces portrait with the listener off, then after 3 seconds turns the listener
     * back on only in the video or settings context. On phones handleFullScreenToggleTapEvent only
     * detaches in gallery mode, so leaving fullscreen otherwise follows from the orientation
     * change.
     */
    public void onBackPressed() {

        MediaPlayerActivity activity = (MediaPlayerActivity) context;
        if (activity != null && !activity.isTablet()) {
            enableOrientationListener(false);
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            player_loop_button.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int ctxt = activity.getSelectedContext();
                    if (ctxt == FinalVariables.CTXT_VIDEO || ctxt == FinalVariables.CTXT_SETTINGS)
                        enableOrientationListener(true);
                    else
                        enableOrientationListener(false);
                }
            }, 3000);
            if (isFullScreen) {
                handleFullScreenToggleTapEvent();
            }
        }

    }

    /**
     * On phones, portrait calls onFullScreenToggle with true and landscape with false, passing the
     * cached view and its parent. Gallery playback detaches the view in either orientation. Other
     * orientations and tablets are ignored.
     */
    public void updateOrientationChnages(Configuration configuration) {

        Log.e("", "on updateOrientationChnages in CustomPlayerView" + configuration.orientation);
        MediaPlayerActivity activity = (MediaPlayerActivity) context;
        if (activity != null && !activity.isTablet()) {
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (isPlaybackFromGallery) {
                    if (myObject.getParent() instanceof RelativeLayout) {
                        RelativeLayout relativeLayout = (RelativeLayout) myObject.getParent();
                        relativeLayout.removeView(myObject);
                    }
                } else {
                    if (onVideoContextOverlayListener != null) {
                        onVideoContextOverlayListener.onFullScreenToggle(true, myObject, getParent());
                    }
                }
            } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (isPlaybackFromGallery) {
                    if (myObject.getParent() instanceof RelativeLayout) {
                        RelativeLayout relativeLayout = (RelativeLayout) myObject.getParent();
                        relativeLayout.removeView(myObject);
                    }
                } else {
                    if (onVideoContextOverlayListener != null) {
                        onVideoContextOverlayListener.onFullScreenToggle(false, myObject, getParent());
                    }
                }
            }
        }
    }

    /**
     * Gallery playback simply detaches the cached view. Otherwise only tablets call the listener,
     * with the current fullscreen flag, because phones switch through orientation callbacks.
     */
    public void handleFullScreenToggleTapEvent() {
        if (isPlaybackFromGallery) {
            if (myObject.getParent() instanceof RelativeLayout) {
                RelativeLayout relativeLayout = (RelativeLayout) myObject.getParent();
                relativeLayout.removeView(myObject);
            }
        } else {
            if (((MediaPlayerActivity) context).isTablet()) {
                if (onVideoContextOverlayListener != null) {
                    {
                        onVideoContextOverlayListener.onFullScreenToggle(isFullScreen, myObject, getParent());
                    }
                }
            }
        }
    }

    /**
     * Hides the navigation and status bars through the decor view captured in createView.
     */
    private void hideSystemUI() {
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Reapplies the window attributes captured in createView.
     */
    private void showSystemUI() {
        window.setAttributes(attrs);
    }

    /**
     * OnClickListener implementation
     */
    @Override
    public void onClick(final View view) {

        // While autoplay from the gallery is on, every click, whatever the view, goes only to the
        // playback listener.
        if (isAutoplaybackFromGallery) {
            if (videoPlaybackListener != null) {
                videoPlaybackListener.onVideoSurfaceClick();
            }

        } else if (view instanceof CustomVideoPlayerView) {

            if (container_fullscreen_video_controller_overlay.getVisibility() != VISIBLE) {
                container_fullscreen_video_controller_overlay.setVisibility(VISIBLE);
            } else {
                container_fullscreen_video_controller_overlay.setVisibility(GONE);
            }
        } else {
            switch (view.getId()) {
                case R.id.container_fullscreen_video_controller_overlay:

                    if (container_fullscreen_video_controller_overlay.getVisibility() != VISIBLE) {
                        container_fullscreen_video_controller_overlay.setVisibility(VISIBLE);
                    } else {
                        container_fullscreen_video_controller_overlay.setVisibility(GONE);
                    }

                    break;
                case R.id.video_view:

                    if (container_fullscreen_video_controller_overlay.getVisibility() != VISIBLE) {
                        container_fullscreen_video_controller_overlay.setVisibility(VISIBLE);
                    } else {
                        container_fullscreen_video_controller_overlay.setVisibility(GONE);
                    }
                    break;

                // Flips the loop button and stores the new state as the fullscreen loop
                // preference.
                case R.id.player_loop_button:
                    Log.e(TAG, "player_loop_button clicked" + " selected: " + view.isSelected());
                    view.setSelected(!view.isSelected());
                    Log.e(TAG, "player_loop_button selected: " + view.isSelected());
                    preferenceManager.setFullscreenLoopMode(view.isSelected());
                    break;

                case R.id.player_fav_button:
                    Log.e(TAG, "player_fav_button clicked");

                    // The button state is re-read from the database after the favourite action, so
                    // it shows the stored result. Only a VideoItem is passed to the favourite action.
                    DBHelper mDBHelper = CommonFunctions.getDBObject(context);
                    if (mediaItem instanceof VideoItem)
                        ((MediaPlayerActivity) context).onAddtoFavourites((VideoItem) mediaItem, mDBHelper);

                    if (mDBHelper.isAnItemPresent(mediaItem.getId(), Enums.TableType.FAVOURITE_TYPE)) {
                        player_fav_button.setSelected(true);
                    } else {
                        player_fav_button.setSelected(false);
                    }

                    break;

                // In preview mode the stop button ends the preview. Otherwise it leaves the
                // player, first changing orientation on phones.
                case R.id.player_control_stop_button:

                    // Clears the preview flag, tells the activity with onPreview(null), stops the
                    // video and refreshes the item's row.
                    if (mediaItem instanceof VideoItem && ((VideoItem) mediaItem).showPreview) {
                        ((VideoItem) mediaItem).showPreview = false;
                        ((MediaPlayerActivity) getContext()).onPreview(null);
                        Log.e("player_control", "stopPlayback");
                        stopVideoPlayback();
                        videoListAdapter.notifyItemChanged(mediaItem);
                    } else {
                        // Phones leave fullscreen by forcing portrait and re-enabling the
                        // orientation listener after 3 seconds in the video or settings context.
                        // When not fullscreen they force landscape instead.
                        if (!((MediaPlayerActivity) context).isTablet()) {
                            if (isFullScreen) {
                                enableOrientationListener(false);
                                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                                view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        int ctxt = ((MediaPlayerActivity) context).getSelectedContext();
                                        if (ctxt == FinalVariables.CTXT_VIDEO || ctxt == FinalVariables.CTXT_SETTINGS)
                                            enableOrientationListener(true);
                                        else
                                            enableOrientationListener(false);
                                    }
                                }, 3000);
                            } else {
                                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                            }
                        }
                        handleFullScreenToggleTapEvent();
                        stopVideoPlayback();
                        // Only a VideoItem carries the now-playing flag, which the adapter row
                        // shows after the notify below.
                        if (mediaItem instanceof VideoItem)
                            ((VideoItem) mediaItem).isNowPlaying = false;
                        videoListAdapter.notifyItemChanged(mediaItem);
                    }
                    break;

                case R.id.player_info_button:
                    if (onVideoContextOverlayListener != null && mediaItem != null) {
        				// Playback permission is turned off before the info screen opens, then the
        				// video is paused.
        				setShouldItBePlayed(false);
                        onVideoContextOverlayListener.onInfo(mediaItem,true);
        				if (mTextureVideoView != null) {
                            mTextureVideoView.pause();
                        }
                    }
                    Log.e(TAG, "player_info_button clicked");
                    break;

                case R.id.player_share_button:
                    // Only a VideoItem can be shared. Sharing also clears the playback permission
                    // but does not pause.
                    if (onVideoContextOverlayListener != null && mediaItem != null) {
                        if (mediaItem instanceof VideoItem) {
        					setShouldItBePlayed(false);
                            onVideoContextOverlayListener.onShare((VideoItem) mediaItem);
                        }
                    }
                    break;

                case R.id.player_control_play_next_button:
                    // Same as a left swipe but without animation or hiding the texture. At the end
                    // of the list nothing happens.
                    MediaItem mItem = videoListAdapter.getNextItem();
                    if (mItem != null) {
                        mediaItem = mItem;
                        Log.e("case R.id.player::", "stopPlayback");
                        setMediaUri(false);
                    }
                    break;
                case R.id.player_control_play_pause_button:

                    // Selected means playing, because onVideoPlay selects the button and
                    // onVideoPause clears it. The user-paused flag is set before pause and cleared
                    // before start.
                    if (view.isSelected()) {
                        Log.e(TAG, "Play_Pause..===Pauseee");
                        if (mTextureVideoView != null) {
                            mTextureVideoView.setUserPaused(true);
                            mTextureVideoView.pause();
                        }
                    } else {
                        Log.e(TAG, "Play_Pause..===Playyy");
                        if (mTextureVideoView != null) {
                            mTextureVideoView.setUserPaused(false);
                            setShouldItBePlayed(true);
                            mTextureVideoView.start();
                        }
                    }

                    break;

                case R.id.player_fullscreen_toggle_button:
                    // Same orientation handling as the stop button, but playback keeps going.
                    Log.e(TAG, "player_fullscreen_toggle_button clicked");
                    if (!((MediaPlayerActivity) context).isTablet()) {
                        if (isFullScreen) {
                            enableOrientationListener(false);
                            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    int ctxt = ((MediaPlayerActivity) context).getSelectedContext();
                                    if (ctxt == FinalVariables.CTXT_VIDEO || ctxt == FinalVariables.CTXT_SETTINGS)
                                        enableOrientationListener(true);
                                    else
                                        enableOrientationListener(false);
                                }
                            }, 3000);
                        } else {
                            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                        }
                    }
                    handleFullScreenToggleTapEvent();
                    break;
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            desired_position = progress;
            seekProgress = progress;

            try {
                // Both values are in milliseconds. For example, progress 65000 with max 200000
                // formats 65 seconds over 200 seconds.
                String video_duration = TimeUtilities.milliSecondsToTimer(progress) + " / " + TimeUtilities.milliSecondsToTimer(seekBar.getMax());
                if (player_controls_time != null)
                    player_controls_time.setText(video_duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Blocks handler progress updates and starts from the thumb's current position, so a tap
        // without movement seeks to where the thumb already is.
        shouldBlockProgressUpdate = true;
        desired_position = seekBar.getProgress();

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (customVideoView != null) {
            // A single seek happens on release, not on every progress change while dragging.
            mTextureVideoView.seekTo(desired_position);
        }
        shouldBlockProgressUpdate = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        Log.d(TAG, "Surface destroyed");
    }

    /**
     * Playback is allowed first. A null item clears and stops the video and detaches this view. A
     * new URI stops the current video and resolves the playable URL asynchronously. The same URI
     * changes nothing, so the current video keeps playing.
     */
    private void setMediaUri(final boolean isLooping) {
        if (mTextureVideoView != null)
            mTextureVideoView.shouldThisBePlayed = true;
            
        if (mediaItem == null || mTextureVideoView.getMediaUri() == null || !mTextureVideoView.getMediaUri().equals(mediaItem.getURI())) {
            if (mediaItem == null) {
                mTextureVideoView.setVideoPath("");
                Log.e("setMediaUri", "stopPlayback");
                mTextureVideoView.stopPlayback();

                ViewGroup mViewGroup = (ViewGroup) getParent();
                if (mViewGroup != null) {
                    mViewGroup.removeView(this);
                }
            } else {
                Log.v(TAG, "Video state  : called");
                mTextureVideoView.stopPlayback();
                mTextureVideoView.setVideoPath("");
                // The URI is recorded before the asynchronous lookup, so a repeated call for the
                // same item during resolution is skipped by the check above.
                mTextureVideoView.setMediaUri(mediaItem.getURI());

                new PlayBackUrlCreator(context, mediaItem, new PlayBackUrlCreator.Result() {
                    @Override
                    public void onSuccess(String webServerUrl, String mimeType) {
                        // A one-shot shared flag: when set, it is cleared and this result is not
                        // loaded.
                        if (FinalVariables.isFromFullScreen) {
                            FinalVariables.isFromFullScreen = false;
                        } else if (CustomVideoPlayerView.this.mediaItem.getSource() == Source.SMB) {
                            mTextureVideoView.setVideoUrl(
                                    PlaybackController.createUriForSMB(webServerUrl)
                                    , isLooping);
                        } else {
                            Log.e("onSuccess", "stopPlayback");

                            // The resolved mime type is stored on the item only when one is
                            // returned.
                            if (mimeType != null) mediaItem.setMimeType(mimeType);

                            mTextureVideoView.setVideoUrl(
                                    webServerUrl, isLooping);
                        }
                    }

                    @Override
                    public void onFailiure(int errorCode) {
                        // Code 0 goes to the texture view's error listener with fixed error codes
                        // and hides the spinner. Code 1 stops playback, clears the URL and removes
                        // the texture view. Other codes do nothing.
                        if (errorCode == 0) {
                            Log.e("CustomVideoView", "video cant played");
                            if (mTextureVideoView != null) {
                                mTextureVideoView.getErrorListener().onError(TextureVideoView.mMediaPlayer, -1007, 0);
                                progressBar.setVisibility(GONE);
                            }
                        } else if (errorCode == 1) {
                            Log.e("onFailiure", "stopPlayback");
                            mTextureVideoView.stopPlayback();
                            mTextureVideoView.setVideoUrl(null, isLooping);

                            removeView(mTextureVideoView);
                        }

                    }
                }).create();
            }
        }
    }

    /**
     * Shows the activity's playback error dialog. It returns early when there is no context.
     */
    public void playBackError() {
        Context context1 = getContext();
        if (context1 == null) return;
        ((MediaPlayerActivity) context1).showDialogForVideoPlayBackError();
    }

    /**
     * The listener receives the fullscreen, info and share requests.
     */
    public void setonVideoContextOverlayListener(OnVideoContextOverlayListener onVideoContextOverlayListener) {
        this.onVideoContextOverlayListener = onVideoContextOverlayListener;
    }

    /**
     * Requests the given orientation from the activity. On phones that change triggers
     * updateOrientationChnages.
     */
    private void setScreenOrientation(int screenOrientation) {

        MediaPlayerActivity activity = (MediaPlayerActivity) context;
        if (activity != null) {
            activity.setRequestedOrientation(screenOrientation);
        }
    }

    @Override
    public void onVideoPlay() {
        if (player_control_play_pause_button != null) {
            player_control_play_pause_button.setEnabled(true);
            player_control_play_pause_button.setSelected(true);
            progressBar.setVisibility(GONE);
            mTextureVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTextureVideoView.setAlpha(1);
                }
            }, 500);
        }
    }

    @Override
    public void onVideoPause() {
        if (player_control_play_pause_button != null) {
            player_control_play_pause_button.setEnabled(true);
            player_control_play_pause_button.setSelected(false);
        }
    }

    @Override
    public void onVideoStop() {

        if (videoListAdapter != null) {
            if (preferenceManager.isFullscreenLoopMode()) {
                if (mediaItem != null) {
                    Log.e("onVideoStop:::", "stopPlayback");
                    setMediaUri(true);
                } else {
                    stopVideoPlayback();
                }
            } else {
                MediaItem mItem = videoListAdapter.getNextItem();
                if (mItem != null) {
                    mediaItem = mItem;
                    Log.e("onVideoStop:::+", "stopPlayback");
                    setMediaUri(false);
                } else {
                    stopVideoPlayback();
                }
            }
            if (!isFullScreen)
                videoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTimeElapsedUpdate(long Milliseconds) {
        if (seekbar_media_control != null && mTextureVideoView != null) {
            video_duration = TimeUtilities.milliSecondsToTimer(mTextureVideoView.getCurrentPosition()) + " / " + TimeUtilities.milliSecondsToTimer(mTextureVideoView.getDuration());
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS, video_duration).sendToTarget();
        }
    }

    @Override
    public void onTransitioning() {
        progressBar.setVisibility(VISIBLE);
        player_control_play_pause_button.setEnabled(false);
        player_control_play_pause_button.setSelected(false);
    }

    @Override
    public void onError() {
        if (videoPlaybackListener != null) {
            this.videoPlaybackListener.onVideoPlaybackError();
        }
    }

    public void setAdapter(VideoListAdapter videoListAdapter) {
        this.videoListAdapter = videoListAdapter;
    }

    public void setOnSeekingListener(OnSeekingListener onSeekListener) {
        this.onSeekListener = onSeekListener;
    }

    /**
     * Sets the texture view's playback permission used by start and load calls. It does nothing
     * before the texture view is found.
     */
    public void setShouldItBePlayed(boolean shouldItBePlayed) {
        if (mTextureVideoView != null)
            mTextureVideoView.shouldThisBePlayed = shouldItBePlayed;
    }

    /**
     * Next setMediaItem for the same item will show zero time.
     */
    public void setDurationTodefault() {
        this.video_duration = "0:00/0:00";
    }


    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs this view.
     */
    InternalHandler sHandler = new InternalHandler();

    private static final int MESSAGE_POST_PROGRESS = 2;
    private class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MESSAGE_POST_PROGRESS:

                    // The max is reset to the duration on every message, so progress values are
                    // milliseconds. While the user drags, the max still updates but the progress
                    // and label do not.
                    seekbar_media_control.setMax(mTextureVideoView.getDuration());
                    if(!shouldBlockProgressUpdate) {
                        seekbar_media_control.setProgress(mTextureVideoView.getCurrentPosition());
                        player_controls_time.setText(msg.obj.toString());
                    }
                    Log.d("TIME", "TIME: " + msg.obj.toString());
                    break;
            }
        }
    }

}
