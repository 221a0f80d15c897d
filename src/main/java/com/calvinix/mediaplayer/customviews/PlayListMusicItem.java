/*
 * Playlist tile for music items. It inflates music_playlist_item, shows the item's title and album
 * art loaded through ImageFactory's Load, and reports close taps through
 * PlayListItem.OnCloseListener with the item held at click time. Its width is the available height
 * times a fixed scale, so the tile's shape follows its height.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.utils.ImageFactory;

public class PlayListMusicItem extends RelativeLayout {

	private ImageView thumbnail;
	private MediaItem mediaItem;
	private TextView playbackStatus;
	private TextView title;

	private Context context;
	private PlayListItem.OnCloseListener onCloseListener;
	private ImageView close;

	public PlayListMusicItem(Context context) {
		super(context);
		createView(context);
	}

	public PlayListMusicItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		createView(context);
	}

	public PlayListMusicItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createView(context);
	}
	
	private void createView(Context context) {
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root with attach set to true places the layout's children directly under
		// this RelativeLayout.
		View view = inflater.inflate(R.layout.music_playlist_item, this, true);
		
		title = (TextView) view.findViewById(R.id.play_list_item_title_textview);
		playbackStatus = (TextView) view.findViewById(R.id.play_list_item_now_playing_textview);
		thumbnail = (ImageView) view.findViewById(R.id.imgAlbumArt);
		close = (ImageView) view.findViewById(R.id.play_list_item_close_imageview);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCloseListener != null) {
					// This is null until setMediaItem supplies an item.
					onCloseListener.onClose(mediaItem);
				}
			}
		});

        try {
            if (mediaItem != null) {
                title.setText(mediaItem.getTitle());
                loadImage(mediaItem, thumbnail);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
	}


    private void loadImage(MediaItem item, ImageView imageView) {
        ImageFactory.get(getContext()).Load(imageView, item);
    }

    public void setOnCloseListener(PlayListItem.OnCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

	public MediaItem getMediaItem() {
		return mediaItem;
	}

	public void setMediaItem(MediaItem mediaItem) {
        invalidate();

        this.mediaItem = mediaItem;
        // Passing null only clears the stored item; the title and image on screen keep their old
        // values.
        if (mediaItem != null) {
            title.setText(mediaItem.getTitle());
            loadImage(mediaItem, thumbnail);
        }
	}

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Width is derived from the height
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// The width the parent offers is not used. Example: a height spec of 400 gives a width of
		// (int)(400 × 1.1348973607038124) = 453, because the cast truncates 453.95; the height
		// stays 400 EXACTLY.
		double mScale = 1.1348973607038124;
		super.onMeasure(
				MeasureSpec.makeMeasureSpec((int)(height * mScale), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
		);
	}
}
