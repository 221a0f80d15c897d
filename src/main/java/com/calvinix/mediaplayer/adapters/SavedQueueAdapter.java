/*
 * Binds a list of MediaQueue objects to ListView rows and sends row taps to a QueueListCallback.
 * getView inflates a row once, caches its child views in a SimpleViewHolder stored as the view's
 * tag, and then always calls onBindViewHolder. That call goes on to initItem, which sets the
 * title, a fixed placeholder image and the close icon, and attaches the remove, click and
 * long-click handlers. addItem, addItems and removeItem change the mediaQueues list in place and
 * then call notifyDataSetChanged so visible rows rebind. enableEdit does the same to show or hide
 * each row's drag handles.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.MediaQueue;

import java.util.ArrayList;

public class SavedQueueAdapter extends ArrayAdapter<MediaQueue> {

	/**
	 * The list read by getCount, getItem and onBindViewHolder, and changed in place by addItem,
	 * addItems and removeItem.
	 */
	public ArrayList<MediaQueue> mediaQueues;
	private Context mContext;
	private Drawable closeDrawable;
	private QueueListCallback listCallback;
	/**
	 * Only stored and returned here; row binding never reads it.
	 */
	private String currentUri = null;
	/**
	 * When true, initItem shows each row's drag_elements_container.
	 */
	private boolean editMode=false;
	private MediaPlayerApplication mApp;

	/**
	 * Constructor
	 * @param context
	 * @param mListView
	 * @param mediaQueues
	 */
	public SavedQueueAdapter(Context context, ListView mListView, ArrayList<MediaQueue> mediaQueues) {
		super(context,  R.layout.music_queue_list_item, mediaQueues);
		this.mContext = context;
		this.mediaQueues = mediaQueues;
		mApp = ((MediaPlayerApplication)mContext.getApplicationContext());
		// Loaded once so every row reuses the same close icon drawable.
		this.closeDrawable = context.getResources().getDrawable(R.drawable.queue_close_2x);
	}

	/**
	 * Set Callback listener
	 *
	 * @param listCallback
	 */
	public void setListCallback(QueueListCallback listCallback) {
		this.listCallback = listCallback;
	}

	public void setCurrentUri(String currentUri) {
		this.currentUri = currentUri;
	}

	public String getCurrentUri() {
		return currentUri;
	}

	@Override
	public int getCount() {
		return mediaQueues.size();
	}

	@Override
	public MediaQueue getItem(int position) {
		return mediaQueues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position returns 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleViewHolder holder = null;
		// A null convertView means no recycled row; passing false keeps the inflated row detached
		// so the ListView can add it itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.music_queue_list_item, parent, false);
			holder = new SimpleViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (SimpleViewHolder)convertView.getTag();
		}
		// Runs for new and recycled rows alike, so a recycled row's text, visibility and listeners
		// are reset to the current position.
		onBindViewHolder(holder, position);
		return convertView;
	}

	public void enableEdit(boolean val) {
		this.editMode=val;
		// Forces visible rows to rebind so their drag containers pick up the new editMode.
		notifyDataSetChanged();
	}

	public boolean getEditMode() {
		return this.editMode;
	}

	public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
		final MediaQueue mediaQueue = mediaQueues.get(position);
		initItem(holder, mediaQueue, position);
	}

	private void initItem(final SimpleViewHolder holder, final MediaQueue mediaQueue, final  int position) {

		holder.itemView.findViewById(R.id.drag_elements_container).setVisibility(editMode ? View.VISIBLE : View.GONE);

		holder.txtTitle.setText(mediaQueue.getName());
		holder.imgRemove.setImageDrawable(closeDrawable);

		holder.imgAlbumArt.setImageResource(R.drawable.placeholder_tablecell_playlist_2x);

		// Each listener captures the position and queue from this bind; rebinding replaces them,
		// so a recycled row reports its current position.
		holder.imgRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listCallback != null) {
					listCallback.onRemoveClick(position);
				}
			}
		});

		holder.queContents.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listCallback != null) {
					listCallback.onItemClick(holder, mediaQueue, position);
				}
			}
		});

		holder.queContents.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (listCallback != null) {
					listCallback.onItemLongClick(holder, mediaQueue, position);
				}
				// Returning true consumes the long press, so the click listener does not
				// fire when the finger lifts and onItemClick does not follow onItemLongClick.
				return true;
			}
		});

		// The now-playing overlay is hidden on every row of this adapter.
		holder.nowPlayingOverlay.setVisibility(View.GONE);
	}

	public static class SimpleViewHolder {
		public View itemView;
		public TextView txtTitle;
		public RelativeLayout nowPlayingOverlay;
		public RelativeLayout queContents;
		public ImageView imgAlbumArt, imgRemove;
		public TextView txtOverlayTitle;
		public int position;

		public SimpleViewHolder(View v) {
			this.itemView = v;
			this.txtTitle = (TextView) v.findViewById(R.id.txtTitle);
			this.nowPlayingOverlay = (RelativeLayout) v.findViewById(R.id.nowPlayOverlay);
			this.queContents = (RelativeLayout) v.findViewById(R.id.queContents);
			this.imgAlbumArt = (ImageView) v.findViewById(R.id.imgAlbumArt);
			this.imgRemove = (ImageView) v.findViewById(R.id.imgRemove);
			this.txtOverlayTitle = (TextView) v.findViewById(R.id.music_title);
		}
	}

    /**
     * Queue List Interface
     */
	public interface QueueListCallback {
		public void onItemClick(SimpleViewHolder holder, MediaQueue mediaQueue, int position);
		public void onRemoveClick(int position);
        public void onItemLongClick(SimpleViewHolder holder, MediaQueue mediaQueue, int position);
	}

	/**
	 * position must lie between 0 and the list size, or ArrayList.add throws
	 * IndexOutOfBoundsException.
	 */
	public void addItem(MediaQueue album, int position) {
		mediaQueues.add(position, album);
		this.notifyDataSetChanged();
	}

	public void addItems(ArrayList<MediaQueue> albums) {
		mediaQueues.addAll(albums);
		this.notifyDataSetChanged();
	}

	/**
	 * Removes the first element equal to the argument; if none matches, the list is unchanged but
	 * a redraw is still requested.
	 */
	public void removeItem(MediaQueue album) {
		mediaQueues.remove(album);
		this.notifyDataSetChanged();
	}

}
