/*
 * Playlist row that shows a media item's title and thumbnail, an optional now-playing label, and a
 * close icon that reports its item to an OnCloseListener. setMediaItem stores the item and loads
 * the thumbnail through ImageFactory's LoadThumb. enableNowPlaying toggles the status label and
 * sets a flag that onMeasure reads when it sizes the row at about 16:9 from the available height.
 * On tablets, a row that is not now playing subtracts the title's height before its width is
 * computed.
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
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.utils.ImageFactory;

/**
 * Displays an Item in the Play list
 *
 */
public class PlayListItem extends RelativeLayout {

	Context context;

    private MediaItem mediaItem;
	/**
	 * Read by onMeasure, so a change made through enableNowPlaying alters the width at the next
	 * layout.
	 */
	boolean isNowPlaying = false;
	
	private ImageView thumbnail;
	TextView title;
	TextView playbackStatus;
	
	private ImageView close;
	OnCloseListener onCloseListener;

	public PlayListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		createView(context);
		
	}

	public PlayListItem(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createView(context);
	}
	
	private void createView(Context context) {
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.playlist_item, this, true);
		
		title = (TextView) view.findViewById(R.id.play_list_item_title_textview);
		playbackStatus = (TextView) view.findViewById(R.id.play_list_item_now_playing_textview);
		thumbnail = (ImageView) view.findViewById(R.id.play_list_item_thumbnail_imageview);
		close = (ImageView) view.findViewById(R.id.play_list_item_close_imageview);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCloseListener != null) {
					// Passes the item held at click time, which stays null until setMediaItem
					// supplies one.
					onCloseListener.onClose(mediaItem);
				}
			}
		});

        try {
            if (mediaItem != null) {
                title.setText(mediaItem.getTitle());
                ImageFactory.get(context).LoadThumb(thumbnail, mediaItem);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
	}


	public void setOnCloseListener(OnCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

	public MediaItem getMediaItem() {
		return mediaItem;
	}

	public void setMediaItem(MediaItem mediaItem) {
        invalidate();

		this.mediaItem = mediaItem;
		// A null item leaves the previous title and thumbnail showing.
		if (mediaItem != null) {
			title.setText(mediaItem.getTitle());
            ImageFactory.get(context).LoadThumb(thumbnail, mediaItem);
		}
	}

	
	
	public void enableNowPlaying(boolean yes) {
		// The flag is set before the visibility change, so onMeasure sees it even if that change
		// throws; GONE takes the label out of layout rather than only hiding it.
		isNowPlaying = yes;
        try {
            playbackStatus.setVisibility(isNowPlaying ? VISIBLE : GONE);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Width is derived from the height using a 16:9 ratio
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
			// The context must be a MediaPlayerActivity or this cast throws.
			// title.getMeasuredHeight gives the title's size from its last measure pass, which is
			// 0 before the first one.
			if (!isNowPlaying && (((MediaPlayerActivity)this.getContext()).isTablet())) {
				height = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - title.getMeasuredHeight());
			} else {
				height = MeasureSpec.getSize(heightMeasureSpec);
			}
	
		double mScale = 1;
		// Example on a tablet, not now playing: a height spec of 360 and a title of 40 give a
		// height of 320, so width = (int)(320 × 1.7777777910232544) = 568, while the height spec
		// stays 360 EXACTLY.
		super.onMeasure(	
				
				MeasureSpec.makeMeasureSpec((int)(height * mScale * 1.7777777910232544), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
				
				);
	}

	public void setPlaybackStatus(String string) {
		// A null string is ignored and the current text is kept.
		if (string != null) {
			playbackStatus.setText(string);
		}
	}
	
	/**
	 * Close callback that the three playlist item views in this package share for their close
	 * icons.
	 */
	public static interface OnCloseListener {
		void onClose(MediaItem mediaItem);
	}
}
