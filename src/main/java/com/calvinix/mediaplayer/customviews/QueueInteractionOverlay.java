/*
 * Action overlay for a video in a list, with play now, play next, add to queue, add to favourites,
 * preview, info and share. createView inflates queue_interaction_overlay and routes every button's
 * click to this class's onClick. setVideoItem must run before the buttons are used: it stores the
 * item and its list position, fetches the DBHelper, and sets which buttons are enabled and whether
 * the favourite icon is selected. onClick forwards the chosen action to the registered
 * OnQueueOverlaySelectionListener. When an adapter is set, it also clears the item's overlay flag
 * and asks the adapter to redraw that row.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.VideoListAdapter;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.listeners.OnQueueOverlaySelectionListener;
import com.calvinix.mediaplayer.model.QueueMode;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.Enums;

public class QueueInteractionOverlay extends RelativeLayout implements
		android.view.View.OnClickListener {

	private String TAG = "QueueInteractionOverlay";
	private DBHelper dbHelper;
	private MediaPlayerApplication mApp;
    private View view;
	private OnQueueOverlaySelectionListener onQueueOverlaySelectionListener;
	private VideoListAdapter videoListAdapter;

	TextView play_now_queue_interaction_overlay_textview;
	TextView play_next_queue_interaction_overlay_textview;
	TextView addto_queue_interaction_overlay_textview;
	TextView addto_favourites_queue_interaction_overlay_textview;
	TextView preview_queue_interaction_overlay_textview;

	private View player_info_button;
	private View queue_overlay_fav_button;

	private VideoItem videoItem;
	/**
	 * Stays -1 until setVideoItem supplies the row position that onClick passes to the listener
	 * and to notifyItemChanged.
	 */
	private int playingItemIndex = -1;

	/**
	 * Holds the single instance that getInstance hands out; the field has the same name as the
	 * class.
	 */
	public static QueueInteractionOverlay QueueInteractionOverlay;

	public QueueInteractionOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		createView(context);
	}

	public QueueInteractionOverlay(Context context) {
		super(context);
		createView(context);
	}

	public QueueInteractionOverlay(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		createView(context);
	}

	/**
	 * Creates the shared overlay on the first call, using that caller's context. Later calls
	 * return the same object and ignore their context argument.
	 */
	public static QueueInteractionOverlay getInstance(Context context) {
		if (QueueInteractionOverlay == null) {
			QueueInteractionOverlay = new QueueInteractionOverlay(context);
		}
		return QueueInteractionOverlay;
	}

	public void setOnQueueOverlaySelectionListener(
			OnQueueOverlaySelectionListener onQueueOverlaySelectionListener) {
		this.onQueueOverlaySelectionListener = onQueueOverlaySelectionListener;
	}

	private void createView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.queue_interaction_overlay, this, true);
		// The application context is cast to MediaPlayerApplication, which supplies the playlist
		// and the video list that setVideoItem and onClick read.
		mApp = (MediaPlayerApplication) context.getApplicationContext();

		play_now_queue_interaction_overlay_textview = (TextView) view
				.findViewById(R.id.play_now_queue_interaction_overlay_textview);
		play_next_queue_interaction_overlay_textview = (TextView) view
				.findViewById(R.id.play_next_queue_interaction_overlay_textview);
		addto_queue_interaction_overlay_textview = (TextView) view
				.findViewById(R.id.addto_queue_interaction_overlay_textview);
		addto_favourites_queue_interaction_overlay_textview = (TextView) view
				.findViewById(R.id.addto_favourites_queue_interaction_overlay_textview);
		preview_queue_interaction_overlay_textview = (TextView) view
				.findViewById(R.id.preview_queue_interaction_overlay_textview);

		// Seven clickable views use this same onClick: the five texts plus the share, info and
		// favourite icons. onClick tells them apart by view id.
		play_now_queue_interaction_overlay_textview
				.setOnClickListener(QueueInteractionOverlay.this);
		play_next_queue_interaction_overlay_textview
				.setOnClickListener(QueueInteractionOverlay.this);
		addto_queue_interaction_overlay_textview
				.setOnClickListener(QueueInteractionOverlay.this);
		addto_favourites_queue_interaction_overlay_textview
				.setOnClickListener(QueueInteractionOverlay.this);
		preview_queue_interaction_overlay_textview
				.setOnClickListener(QueueInteractionOverlay.this);

		play_now_queue_interaction_overlay_textview.setTypeface(CommonFunctions
				.getTypeface(context));
		play_next_queue_interaction_overlay_textview
				.setTypeface(CommonFunctions.getTypeface(context));
		addto_queue_interaction_overlay_textview.setTypeface(CommonFunctions
				.getTypeface(context));
		addto_favourites_queue_interaction_overlay_textview
				.setTypeface(CommonFunctions.getTypeface(context));
		preview_queue_interaction_overlay_textview
				.setTypeface(CommonFunctions.getTypeface(context));

		view.findViewById(R.id.queue_overlay_share_button).setOnClickListener(
				QueueInteractionOverlay.this);

		player_info_button = view.findViewById(R.id.queue_overlay_info_button);
		player_info_button.setOnClickListener(QueueInteractionOverlay.this);
		queue_overlay_fav_button = view
				.findViewById(R.id.queue_overlay_fav_button);
		queue_overlay_fav_button.setOnClickListener(QueueInteractionOverlay.this);
	}

	/**
	 * A disabled state is also shown by lowering alpha to 0.6.
	 */
	private void enableInfoButton(boolean yes) {
		player_info_button.setEnabled(yes);
		if (yes) {
			player_info_button.setAlpha(1.0f);
		} else {
			player_info_button.setAlpha(0.6f);
		}
	}

	public void setAdapter(VideoListAdapter videoListAdapter) {
		this.videoListAdapter = videoListAdapter;
	}

	public void setVideoItem(VideoItem videoItem, int playingItemIndex,
			Context context) {
		this.videoItem = videoItem;
		this.playingItemIndex = playingItemIndex;
		// dbHelper is set only here, so the favourite checks and the preview action depend on this
		// call running first.
		this.dbHelper = CommonFunctions.getDBObject(context);
		if (dbHelper != null && videoItem != null && view != null) {
		}

		// Info is enabled only for an item with a non-empty description; a null item disables it.
		boolean enable = videoItem != null
				&& !TextUtils.isEmpty(videoItem.getDescription());
		enableInfoButton(enable);

		if (videoItem != null && dbHelper.isAnItemPresent(videoItem.getId(),
				Enums.TableType.FAVOURITE_TYPE)) {
			queue_overlay_fav_button.setSelected(true);
		} else {
			queue_overlay_fav_button.setSelected(false);
		}

		// With an empty playlist, add to queue and play next are disabled and dimmed to 0.6, while
		// play now stays enabled.
		boolean playlistNotEmpty = !mApp.getPlayListItems().isEmpty();
		addto_queue_interaction_overlay_textview.setEnabled(playlistNotEmpty);
		addto_queue_interaction_overlay_textview
				.setAlpha(playlistNotEmpty ? 1.0f : 0.6f);
		play_next_queue_interaction_overlay_textview
				.setEnabled(playlistNotEmpty);
		play_next_queue_interaction_overlay_textview
				.setAlpha(playlistNotEmpty ? 1.0f : 0.6f);
	}

	/**
	 * Runs before every click. Example: a playlist size of 0 switches the queue mode to AUTOMATIC,
	 * while a size of 3 leaves the mode as it was.
	 */
	private void checkMusicQueueMode() {
		if (mApp != null && mApp.getPlayListItems().size() <= 0) {
			mApp.setQueueMode(QueueMode.AUTOMATIC);
		}
	}

	@Override
	public void onClick(View v) {
        checkMusicQueueMode();
		switch (v.getId()) {
		case R.id.play_now_queue_interaction_overlay_textview:
            // Analytics errors are caught and printed so they cannot stop the play action below.
            try {
                Context context = getContext();
                if (context != null && context instanceof MediaPlayerActivity) {
                    ((MediaPlayerActivity)context).sendAnalytics("Online Videos", "User selected", "Play Now");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (onQueueOverlaySelectionListener != null
					&& videoItem != null) {
				// The listener gets the full video list plus this item's index, not the item
				// itself.
				onQueueOverlaySelectionListener.onPlayNow(
						mApp.getAllVideoItems(), playingItemIndex
				);
			}

			if (videoListAdapter != null) {
				// Marks the item as now playing in the adapter, then hides its overlay and redraws
				// its row.
				videoListAdapter.enableNowPlaying(videoItem);
				videoItem.showQueueOverlay = false;
				videoListAdapter.notifyItemChanged(playingItemIndex);
			}
			break;
			
		case R.id.play_next_queue_interaction_overlay_textview:
			if (onQueueOverlaySelectionListener != null
					&& videoItem != null) {
				onQueueOverlaySelectionListener.onPlayNext(
						mApp.getAllVideoItems(), playingItemIndex
				);
			}
			if (videoListAdapter != null) {
				videoItem.showQueueOverlay = false;
				videoListAdapter.notifyItemChanged(playingItemIndex);
			}
			break;
		case R.id.addto_queue_interaction_overlay_textview:
			if (onQueueOverlaySelectionListener != null
					&& videoItem != null) {
				onQueueOverlaySelectionListener.onAddtoQueue(
						mApp.getAllVideoItems(), playingItemIndex
				);
			}
			if (videoListAdapter != null) {
				videoItem.showQueueOverlay = false;
				videoListAdapter.notifyItemChanged(playingItemIndex);
			}
			break;

		case R.id.preview_queue_interaction_overlay_textview:
            try {
                Context context = getContext();
                if (context != null && context instanceof MediaPlayerActivity) {
                    ((MediaPlayerActivity)context).sendAnalytics("Online Videos", "User selected", "Preview");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Preview also requires dbHelper, which exists only once setVideoItem has run.
            if (onQueueOverlaySelectionListener != null
					&& videoItem != null && dbHelper != null) {
				onQueueOverlaySelectionListener.onPreview(videoItem);
			}
			if (videoListAdapter != null) {
				videoItem.showQueueOverlay = false;
				// The row is redrawn with its overlay hidden and its preview flag set.
				videoItem.showPreview = true;
				videoListAdapter.notifyItemChanged(playingItemIndex);
			}
			break;

		case R.id.queue_overlay_info_button:
			if (onQueueOverlaySelectionListener != null
					&& videoItem != null) {
				onQueueOverlaySelectionListener.onInfo(videoItem, true);
			}
			break;

		case R.id.queue_overlay_share_button:
			if (onQueueOverlaySelectionListener != null
					&& videoItem != null) {
				onQueueOverlaySelectionListener.onShare(videoItem);
			}
			break;

		// The favourites text and the favourite icon both lead to this branch.
		case R.id.addto_favourites_queue_interaction_overlay_textview:
		case R.id.queue_overlay_fav_button:
			if (onQueueOverlaySelectionListener != null
					&& videoItem != null) {
				onQueueOverlaySelectionListener.onAddtoFavourites(videoItem,
						dbHelper);
			}
			// Re-reads the database after the listener has run, so the icon shows the stored
			// favourite state.
			if (dbHelper.isAnItemPresent(videoItem.getId(),
					Enums.TableType.FAVOURITE_TYPE)) {
				queue_overlay_fav_button.setSelected(true);
			} else {
				queue_overlay_fav_button.setSelected(false);
			}
			break;

		default:
			break;
		}
	}

    public VideoItem getVideoItem() {
        return videoItem;
    }

	/**
	 * Reloads the five action labels from the current Resources, so their text follows whatever
	 * those resources return.
	 */
	public void refreshViews() {
        if (view != null) {
            // Looked up again by id; these are the same views that createView stored in the
            // fields.
            TextView textView = (TextView) view.findViewById(R.id.play_now_queue_interaction_overlay_textview);
            textView.setText(getResources().getString(R.string.play_now));

            textView = (TextView) view.findViewById(R.id.play_next_queue_interaction_overlay_textview);
            textView.setText(getResources().getString(R.string.play_next));

            textView = (TextView) view.findViewById(R.id.addto_queue_interaction_overlay_textview);
            textView.setText(getResources().getString(R.string.add_to_queue));

            textView = (TextView) view.findViewById(R.id.addto_favourites_queue_interaction_overlay_textview);
            textView.setText(getResources().getString(R.string.add_to_favorites));

            textView = (TextView) view.findViewById(R.id.preview_queue_interaction_overlay_textview);
            textView.setText(getResources().getString(R.string.preview));
        }
	}
}
