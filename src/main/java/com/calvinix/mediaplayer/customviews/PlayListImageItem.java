/*
 * Square playlist tile that shows a picture item's title and image and reports taps on its close
 * icon. Each constructor inflates the picture_playlist_item layout into this view, caches its
 * child views and wires the close click. setMediaItem then stores the item, sets the title and
 * passes the thumbnail view and the item to ImageFactory for loading. The close handler reads the
 * mediaItem field at click time, so it reports the item set most recently, or null if none has
 * been set.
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

public class PlayListImageItem extends RelativeLayout {

	private ImageView thumbnail;
	private MediaItem mediaItem;
	private TextView playbackStatus;
	private TextView title;

	private Context context;
	private PlayListItem.OnCloseListener onCloseListener;
	private ImageView close;

	public PlayListImageItem(Context context) {
		super(context);
		createView(context);
	}

	public PlayListImageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		createView(context);
	}

	public PlayListImageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createView(context);
	}

	private void createView(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root with attach set to true makes this RelativeLayout the parent of the
		// inflated children, so the lookups below search inside it.
		View view = inflater.inflate(R.layout.picture_playlist_item, this, true);

        this.playbackStatus = (TextView) view.findViewById(R.id.txtNowPlaying);
        this.title = (TextView) view.findViewById(R.id.play_list_item_title_textview);
        this.thumbnail = (ImageView) view.findViewById(R.id.imgAlbumArt);
        this.close = (ImageView) view.findViewById(R.id.play_list_item_close_imageview);
        this.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before a listener is registered are dropped.
                if (onCloseListener != null) {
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
        // Uses ImageFactory's Load, not the LoadThumb call that PlayListItem uses.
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
        // Passing null only clears the stored item; the old title and image stay on screen while
        // getMediaItem returns null.
        if (mediaItem != null) {
            title.setText(mediaItem.getTitle());
            loadImage(mediaItem, thumbnail);
        }
    }


    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Width is derived from the height, making the item square
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		double mScale = 1;
		// Example: a height spec of 200 gives width and height specs of 200 EXACTLY, whatever
		// width the parent offered; with mScale at 1 the cast leaves the value unchanged.
		super.onMeasure(	
				
				MeasureSpec.makeMeasureSpec((int)(height * mScale), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
				
				);
	}
}
