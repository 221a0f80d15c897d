/*
 * Shows one video row: it inflates a row layout, fills it from a VideoItem (thumbnail, title, date
 * and duration, provider badge) and then attaches or detaches overlay views depending on the
 * item's flags. The overlays and the player view come from getInstance(context), and the code
 * detaches each one from any parent before adding it here. Listener, adapter and seek setters are
 * only passed through to those shared objects. initView must run before setVideoItem, because
 * setVideoItem writes into the child views that initView looks up.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.VideoListAdapter;
import com.calvinix.mediaplayer.interfaces.OnSeekingListener;
import com.calvinix.mediaplayer.listeners.OnVideoContextOverlayListener;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.CommonFunctions;

public class VideoContextLayout extends RelativeLayout {

	private final String LOG_TAG = "VideoContextItem ";
	private String TAG = "VideoContextItem";
	private static final int MAX_CLICK_DURATION = 1000;
	private static final int MAX_CLICK_DISTANCE = 15;

	public TextView txt_submenu_title, txtAlbumSize;
	private LinearLayout lyt_player_parent_container;
	private RelativeLayout rlyt_parent_cell;
	public ImageView img_video_item_icon;
	PreferenceManager preferenceManager;
	public GestureDetector mGestureDetector;
	private CustomVideoPlayerView customVideoPlayerView;
	private int thumbNailW, thumbNailH;
	public static boolean isFromFullScreen = false;
	VideoItem videoItem;
	PlaylistManager playlistManager;
	private MediaPlayerApplication mApp;
	private int count;
	private float mDownY, mDownX;
	private final float SCROLL_THRESHOLD = 10;
	private boolean isOnClick;
	long actionDownTime;
	private long pressStartTime;
	private float pressedX, pressedY;
	private Context context;
	public int position;
	private ImageView providerImage;

	OnVideoContextOverlayListener onVideoContextOverlayListener;
	public HorizontalListView horizontalListView;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Gives the straight-line distance between two points in dp rather than pixels. For example,
	 * points 30 px apart in x and 40 px apart in y are 50 px apart, which is 25 dp at density 2.
	 */
	private float distance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
		return pxToDp(distanceInPx);
	}

	/**
	 * Dividing by the display density turns pixels into density-independent pixels, so 30 px at
	 * density 1.5 becomes 20 dp.
	 */
	private float pxToDp(float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	public VideoContextLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public VideoContextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public VideoContextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public VideoItem getVideoItem() {
		return videoItem;
	}

	/**
	 * The row is made visible even when the item is null. In that case every overlay flag check in
	 * showOverlay1 fails, so all three overlays are removed from this row.
	 */
	public void setVideoItem(VideoItem videoItem) {
		this.videoItem = videoItem;
		setVisibility(VISIBLE);

		if (videoItem != null) {
			loadDrawable(getContext(), img_video_item_icon,
					videoItem.getThumbNailUri());
			txt_submenu_title.setText(videoItem.getTitle());
			txt_submenu_title.setTypeface(CommonFunctions
					.getTypeface(context));
			// Date and duration are joined with a newline so they show as two lines in one
			// TextView.
			txtAlbumSize.setText(videoItem.getDate() + "\n"
					+ videoItem.getDurationString());
			txtAlbumSize.setVisibility(View.VISIBLE);
			txt_submenu_title.setSingleLine(true);

			String provider = videoItem.getProvider();
			// The provider match ignores case. A null provider or any other value hides the badge
			// with GONE, so it takes no space in the layout.
			if (provider != null && provider.equalsIgnoreCase("YouTube")) {
				providerImage.setImageDrawable(getResources().getDrawable(
						R.drawable.overlay_youtube_2x));
				providerImage.setVisibility(View.VISIBLE);
			} else if (provider != null && provider.equalsIgnoreCase("RSS")) {
				providerImage.setImageDrawable(getResources().getDrawable(
						R.drawable.overlay_podcasts_2x));
				providerImage.setVisibility(View.VISIBLE);
			} else {
				providerImage.setVisibility(View.GONE);
			}

		}
		showOverlay1();
	}

	private void loadDrawable(Context context, ImageView imageView,
			String uri) {
		// The thumbnail size is read from integer resources on every call and stored in the
		// thumbNailW and thumbNailH fields before resize uses them.
		thumbNailH = context.getResources().getInteger(R.integer.videoThumbH);
		thumbNailW = context.getResources().getInteger(R.integer.videoThumbW);

		Log.v("Picasso", "Width " + thumbNailW + " Height " + thumbNailH);
		// An empty uri is turned into null so Picasso gets no path rather than an empty string.
		// The same placeholder drawable is used while loading and on error, and centerCrop fills
		// the resized box.
		Picasso.with(context)
				.load(TextUtils.isEmpty(uri) ? null : uri)
				.centerCrop()
				.resize(thumbNailW, thumbNailH)
				.placeholder(R.drawable.placeholder_webvideo_2x)
				.error(R.drawable.placeholder_webvideo_2x).into(imageView);
	}

	/**
	 * Because inflate attaches to this view (attachToRoot true), the returned view is this layout,
	 * and every findViewById below searches the inflated children.
	 */
	public void initView() {
		mApp = (MediaPlayerApplication) getContext().getApplicationContext();
		playlistManager = PlaylistManager.getInstance(mApp);
		customVideoPlayerView = CustomVideoPlayerView.getInstance(context);
		preferenceManager = PreferenceManager.getPrefs(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.video_context_item, this, true);
		rlyt_parent_cell = (RelativeLayout) view
				.findViewById(R.id.rlyt_parent_cell);
		txt_submenu_title = (TextView) view
				.findViewById(R.id.txt_submenu_title);
		txtAlbumSize = (TextView) view.findViewById(R.id.txtAlbumSize);
		lyt_player_parent_container = (LinearLayout) view
				.findViewById(R.id.lyt_player_parent_container);
		img_video_item_icon = (ImageView) view
				.findViewById(R.id.img_video_item_icon);
		providerImage = (ImageView) view.findViewById(R.id.providerImage);
	}

	/**
	 * Each of the three blocks below adds or removes one overlay. A View can have only one parent,
	 * so any overlay to be shown is first detached from wherever it currently is; otherwise
	 * addView would throw. The add order decides stacking: now-playing first, then the player
	 * (raised with bringToFront), then the queue overlay on top.
	 */
	private void showOverlay1() {
		// Now Playing Overlay
		if (videoItem != null && videoItem.isPlayingOnTv) {
			NowPlayingOverlay nowPlayingOverlay = NowPlayingOverlay
					.getInstance(context);

			// The removal is wrapped so that a failure here does not stop the row from binding.
			try {
				removeView(nowPlayingOverlay);
			} catch (Exception e) {
			}

			if (nowPlayingOverlay.getParent() != null) {
				((ViewGroup) nowPlayingOverlay.getParent())
						.removeView(nowPlayingOverlay);
			}

			addView(nowPlayingOverlay);
			nowPlayingOverlay.setMediaItem(videoItem);

		} else {
			NowPlayingOverlay nowPlayingOverlay = NowPlayingOverlay
					.getInstance(context);
			try {
				removeView(nowPlayingOverlay);
			} catch (Exception e) {
			}
		}

		// Overlay preview and now playing
		if (videoItem != null && (videoItem.isNowPlaying || videoItem.showPreview)) {
			// The field is re-fetched here, so setAdapter later uses the same instance that this
			// method added.
			customVideoPlayerView = CustomVideoPlayerView.getInstance(getContext());
			customVideoPlayerView.setMediaItem(videoItem);
			try {
				removeView(customVideoPlayerView);
			} catch (Exception e) {
			}
			if (customVideoPlayerView.getParent() != null) {
				((ViewGroup) customVideoPlayerView.getParent())
						.removeView(customVideoPlayerView);
			}
			addView(customVideoPlayerView);
			customVideoPlayerView.bringToFront();
		} else {
			customVideoPlayerView = CustomVideoPlayerView.getInstance(context);
			try {
				removeView(customVideoPlayerView);
			} catch (Exception e) {
			}
		}

		// The item and its position are set on the queue overlay before it is attached, so it is
		// bound to this row when it appears.
		if (videoItem != null && videoItem.showQueueOverlay) {
			QueueInteractionOverlay queueInteractionOverlay = QueueInteractionOverlay
					.getInstance(context);
			queueInteractionOverlay.setVideoItem(videoItem, position, context);

			try {
				removeView(queueInteractionOverlay);
			} catch (Exception e) {
			}
			if (queueInteractionOverlay.getParent() != null) {
				((ViewGroup) queueInteractionOverlay.getParent())
						.removeView(queueInteractionOverlay);
			}
			addView(queueInteractionOverlay);
		} else {
			QueueInteractionOverlay queueInteractionOverlay = QueueInteractionOverlay
					.getInstance(context);
			try {
				removeView(queueInteractionOverlay);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only logs the action and returns the parent's decision, so touch handling is unchanged from
	 * RelativeLayout.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		Log.e("", "intercepting touch ...  listItem than "
				+ ev.getActionMasked() + " ac" + ev.getAction());

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Log.i(LOG_TAG, " intercept .ACTION_DOWN");
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.i(LOG_TAG, "intercept .ACTION_UP");
			break;

		case MotionEvent.ACTION_MOVE:
			Log.i(LOG_TAG, "intercept .ACTION_MOVE");
			break;
		default:
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * The listener is stored here and also passed to the player view and the queue overlay
	 * obtained through getInstance.
	 */
	public void setVideoContextOverlayListener(
			OnVideoContextOverlayListener onVideoContextOverlayListener) {
		this.onVideoContextOverlayListener = onVideoContextOverlayListener;
		CustomVideoPlayerView.getInstance(context)
				.setonVideoContextOverlayListener(onVideoContextOverlayListener);
		QueueInteractionOverlay.getInstance(context)
				.setOnQueueOverlaySelectionListener(
						onVideoContextOverlayListener);
	}

	/**
	 * Uses the customVideoPlayerView field, which is set in initView and reassigned in
	 * showOverlay1.
	 */
	public void setAdapter(VideoListAdapter videoListAdapter) {
		customVideoPlayerView.setAdapter(videoListAdapter);
		QueueInteractionOverlay.getInstance(context).setAdapter(
				videoListAdapter);
	}

	public void setOnSeekListener(OnSeekingListener onSeekListener) {
		CustomVideoPlayerView.getInstance(getContext()).setOnSeekingListener(
				onSeekListener);
	}

	private boolean bool_return = true;

	public void setThumbNailSize(int width, int height) {
		this.thumbNailW = width;
		this.thumbNailH = height;
	}
}
