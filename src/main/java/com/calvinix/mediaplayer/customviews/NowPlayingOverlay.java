/*
 * An overlay with a status message and info, share and favourite buttons for the media item now
 * playing. getInstance caches one instance in a static field. The click handler reaches the
 * activity through the static context, which must be a MediaPlayerActivity. setMediaItem must be
 * called before the buttons are used, because it stores the item and sets the favourite button's
 * selected state from the favourites table.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.Enums;

public class NowPlayingOverlay extends RelativeLayout implements View.OnClickListener {

	/**
	 * Filled only by getInstance; an overlay built directly through a constructor is not stored
	 * here.
	 */
	public static NowPlayingOverlay nowPlayingOverlay;
	/**
	 * The context is static and shared by all instances. Every constructor and getInstance
	 * assign it.
	 */
	private static Context context;
	private TextView txt_now_playing;
	private ImageView btn_now_player_overlay_info_button;
	private ImageView btn_now_player_overlay_share_button;
	private ImageView btn_now_player_overlay_fav_button;

	private MediaItem mediaItem;
	
	public NowPlayingOverlay(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		context = c;
		createView(context);
	}

	public NowPlayingOverlay(Context c) {
		super(c);
		context = c;
		createView(c);
	}

	public NowPlayingOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		NowPlayingOverlay.context = context;
		createView(context);
	}

	/**
	 * Later calls with the same context return the cached view. Another context, such as a
	 * recreated activity, gets a new view, so the old activity is not kept.
	 */
	public static NowPlayingOverlay getInstance(Context context) {
		// Compares by identity against the view's own context, not the static field.
		if (nowPlayingOverlay == null || nowPlayingOverlay.getContext() != context) {
			nowPlayingOverlay = new NowPlayingOverlay(context);
			NowPlayingOverlay.context = context;
		}
		return nowPlayingOverlay;
	}

	public void setMediaItem(MediaItem mediaItem) {
		this.mediaItem = mediaItem; 
		// The item must be non-null, because its id is read for the lookup.
		DBHelper dbHelper =  CommonFunctions.getDBObject(context);
		if(dbHelper.isAnItemPresent(mediaItem.getId(), Enums.TableType.FAVOURITE_TYPE)){
			btn_now_player_overlay_fav_button.setSelected(true);
		}else{
			btn_now_player_overlay_fav_button.setSelected(false);
		}
	}

	private void createView(Context context) {
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with this view as root, so the returned view is this overlay and
		// the lookups search its children.
		View v = vi.inflate(R.layout.now_playing_overlay, this, true);

		txt_now_playing = (TextView) v.findViewById(R.id.txt_now_playing);
		btn_now_player_overlay_info_button = (ImageView) v
				.findViewById(R.id.btn_now_player_overlay_info_button);
		btn_now_player_overlay_share_button = (ImageView) v
				.findViewById(R.id.btn_now_player_overlay_share_button);
		btn_now_player_overlay_fav_button = (ImageView) v
				.findViewById(R.id.btn_now_player_overlay_fav_button);

		// All three buttons share this listener, and onClick tells them apart by id.
		btn_now_player_overlay_info_button.setOnClickListener(this);
		btn_now_player_overlay_share_button.setOnClickListener(this);
		btn_now_player_overlay_fav_button.setOnClickListener(this);

	}

	public void setMessage(String playbackStatus) {
		if (txt_now_playing != null) {
			txt_now_playing.setText(playbackStatus);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Uses the static context, which is the last one any overlay was built with and not
		// necessarily this view's.
		case R.id.btn_now_player_overlay_info_button:
			((MediaPlayerActivity) context).onInfo(mediaItem, true);
			break;

		case R.id.btn_now_player_overlay_share_button:
			((MediaPlayerActivity) context).onShare(mediaItem);
			break;

		case R.id.btn_now_player_overlay_fav_button:
			// The item is cast to VideoItem, so favouriting from here needs the item to be a
			// VideoItem.
			DBHelper dbHelper = CommonFunctions.getDBObject(context);
			((MediaPlayerActivity) context).onAddtoFavourites((VideoItem) mediaItem,dbHelper);
			// Reads the table again after the activity's change, so the button shows the stored
			// result.
			if(dbHelper.isAnItemPresent(mediaItem.getId(), Enums.TableType.FAVOURITE_TYPE)){
				btn_now_player_overlay_fav_button.setSelected(true);
			}else{
				btn_now_player_overlay_fav_button.setSelected(false);
			}
			break;
		default:
			break;
		}
	}

}
