package com.dortelix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dortelix.R;
import com.dortelix.sdk.ui.DeviceChooser;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.NetworkUtils;
import com.dortelix.sdk.utils.NoFastClick;

import java.util.ArrayList;
import java.util.List;

/**
 * A cast button with a fixed look. Its image, padding, color filter and click handling cannot be
 * changed from outside, and a click opens the device chooser for the stored playlist.
 */
public class CalviNixButton extends ImageButton implements View.OnClickListener {
	private static Class<?> clazz = CalviNixButton.class;

	private Context parent = null;

	private List<CalviNixMediaItem> playlist;
	private int position = 0;
	
	@Deprecated
	public static enum MediaType {VIDEO, AUDIO, IMAGE};

	public CalviNixButton(Context context) {
		super(context);
		init(context);
	}

	public CalviNixButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CalviNixButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		parent = context;
		// Starts with an empty-URL video item, so playlist is not null right after construction.
		setMedia("", null, MediaType.VIDEO);
		// Calls super directly, because this class's own setImageResource ignores every call.
		super.setImageResource(R.drawable.ztv_button);
		super.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		// Registered through super because the override below discards listeners, which keeps this
		// the only click handler.
		super.setOnClickListener(this);

		AppSideMain.addButtonReference(this);
	}

	/**
	 * Sets the item to play on the remote device.
	 * 
	 * @param item
	 */
	public final void setMedia(CalviNixMediaItem item) {
		// A single item becomes a one-element playlist that starts at position 0.
		List<CalviNixMediaItem> playlist = new ArrayList<CalviNixMediaItem>();
		playlist.add(item);
		setMedia(playlist);
	}

	/**
	 * Sets the playlist to play, starting from its first item.
	 * 
	 * @param playlist
	 */
	public final void setMedia(List<CalviNixMediaItem> playlist) {
		setMedia(playlist, 0);
	}

	/**
	 * The position is stored as given and is not checked against the list size.
	 */
	public final void setMedia(List<CalviNixMediaItem> playlist, int position) {
		this.playlist = playlist;
		this.position = position;
	}

	/**
	 * Sets the item to play on the remote device.
	 * 
	 * @param url
	 *            - address of the media.
	 * @param mimeType
	 *            - MIME type of the media to be played.
	 * @param mediaType
	 *            - type of the media to be played.
	 */
	@Deprecated
	public final void setMedia(String url, String mimeType,
			MediaType mediaType) {
		
		CalviNixMediaItem item = new CalviNixMediaItem(url, mimeType);
		
		// Maps the deprecated button enum onto CalviNixMediaItem's. A null mediaType throws
		// NullPointerException at the switch.
		switch (mediaType) {
		case AUDIO:
			item.setType(CalviNixMediaItem.MediaType.AUDIO);
			break;
		case IMAGE:
			item.setType(CalviNixMediaItem.MediaType.IMAGE);
			break;
		case VIDEO:
			item.setType(CalviNixMediaItem.MediaType.VIDEO);
			break;
		default:
			item.setType(CalviNixMediaItem.MediaType.UNKNOWN);
			break;		
		}
		
		setMedia(item);
	}

	/**
	 * Sets the media to play on the remote device.
	 * 
	 * @param url
	 * @param mediaType
	 */
	@Deprecated
	public final void setMedia(String url, MediaType mediaType) {
		setMedia(url, null, mediaType);
	}

	/**
	 * Sets the video to play on the remote device.
	 * 
	 * @param url
	 */
	@Deprecated
	public final void setMedia(String url) {
		setMedia(url, MediaType.VIDEO);
	}

	@Override
	public final void setOnClickListener(View.OnClickListener l) {
		/* do nothing */
	}

	@Override
	public final void setPadding(int left, int top, int right, int bottom) {
		/* do nothing - do not allow people pad it */
	}
	
	@Override
	public final void setWillNotDraw(boolean enabled) {
		/* do nothing */
	}
	
	@Override
	public final void onClick(View v) {
		// Returns early when NoFastClick.preClick() refuses the click. postClick() is paired with
		// it at the end of this handler.
		if (!NoFastClick.preClick())
			return;
		StringBuilder sb = new StringBuilder();
		sb.append("playlist: ");
		sb.append(playlist == null ? "null" : (playlist.size() + "items"));
		sb.append("; pos: " + position);
		// When the playlist or item is null, the URL is left out of the log.
		try {
			sb.append("; url: " + playlist.get(position).getURI());
		} catch (NullPointerException | IndexOutOfBoundsException e) {
			// do nothing
		}
		LoggerWrap.getLogger(clazz).info(
				"CalviNixButton clicked for url: " + sb.toString());

		// Device choice is offered only on WiFi. Otherwise a short toast explains why.
		if (NetworkUtils.isConnectedToWiFi(parent)) {
			DeviceChooser.show(parent, playlist, position);
		} else {
			Toast.makeText(parent, "Not connected to WiFi network",
					Toast.LENGTH_SHORT).show();
		}
		NoFastClick.postClick();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		/*
		 * Do nothing except perform default onDraw from ImageButton
		 */
		super.onDraw(canvas);
	}

	@Override
	public final void setColorFilter(ColorFilter cf) {
		/* do nothing */
	}

	/*
	 * The image is set once in init(); changing it afterwards is not allowed
	 */
	@Override
	public final void setImageResource(int resId) {
		/* do nothing - the super method is called only in init() */
	}

	@Override
	public final void setImageDrawable(Drawable drawable) {
		/* do nothing - same as above */
	}

	@Override
	public final void setImageBitmap(Bitmap bm) {
		/* do nothing - same as above */
	}

	@Override
	public final void setImageURI(Uri uri) {
		/* do nothing - same as above */
	}

}
