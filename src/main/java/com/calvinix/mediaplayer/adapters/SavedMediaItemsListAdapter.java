/*
 * Shows the items of a saved playlist with album art, a now-playing overlay and, in edit mode,
 * drag handles, and filters them by title, artist or album. mediaItems is the list on screen; the
 * first filter pass snapshots it into orginalData, and each later pass searches that snapshot and
 * swaps mediaItems for the result. addItems keeps both lists in step, skips duplicates and
 * re-sorts by title. Whether a row is playing comes from the local MusicPlayer in ANDROID mode and
 * from the PlaylistManager otherwise.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MusicPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SavedMediaItemsListAdapter extends ArrayAdapter<MediaItem>
		implements Filterable {

	private Context mContext;
	/**
	 * Starts as the same list that was given to ArrayAdapter, but the filter replaces the
	 * reference, so getCount, getItem and getView read this field rather than the superclass's
	 * list.
	 */
	public ArrayList<MediaItem> mediaItems;

	private MediaPlayerApplication mApp;
	private PlaylistManager playlistManager;
	private MusicPlayer musicPlayer;

	private String currentUri = null;
	private boolean editMode = false;
	/**
	 * Null until the first filter pass. After that it holds the unfiltered list that searches run
	 * over and that addItems extends.
	 */
	ArrayList<MediaItem> orginalData;

	public SavedMediaItemsListAdapter(Context context,
			ArrayList<MediaItem> mediaItems, String playlistName) {
		super(context, R.layout.saved_media_items_view_row, mediaItems);
		mContext = context;
		this.mediaItems = mediaItems;

		mApp = (MediaPlayerApplication) mContext.getApplicationContext();
		playlistManager = PlaylistManager.getInstance(mApp);
		musicPlayer=MusicPlayer.getInstance(context);
	}

	public String getCurrentUri() {
		return currentUri;
	}

	public void setCurrentUri(String currentUri) {
		this.currentUri = currentUri;
	}

	Filter filter = new Filter() {
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence charSequence,
				FilterResults filterResults) {
			if (filterResults.values != null) {
				// The reference is swapped and the rows are redrawn, also when there are zero
				// matches.
				mediaItems = (ArrayList<MediaItem>) filterResults.values;
				notifyDataSetChanged();
			}

		}

		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			FilterResults results = new FilterResults();
			ArrayList<Object> FilteredArrList = new ArrayList<Object>();

			// The snapshot is taken once, on the first filter pass; addItems adds to it as well.
			if (orginalData == null) {
				orginalData = new ArrayList<MediaItem>(mediaItems);
			}

			// An empty query returns the snapshot itself, not a copy, so mediaItems and
			// orginalData become one list; addItems and sort check for that so they do not add or
			// sort twice.
			if (charSequence == null || charSequence.length() == 0) {
				results.count = orginalData.size();
				results.values = orginalData;
			} else {
				charSequence = charSequence.toString().toLowerCase();

				for (MediaItem object : orginalData) {
					// Only MusicItem entries can match a query, so other MediaItem types drop out
					// until the query is cleared. The else-if chain adds each item at most once: a
					// song whose title and artist both match appears once.
					if (object instanceof MusicItem) {
						MusicItem musicItem = (MusicItem) object;
						if (musicItem.getTitle().toLowerCase()
								.contains(charSequence)) {
							FilteredArrList.add(object);
						} else if (musicItem.getArtistName().toLowerCase()
								.contains(charSequence)) {
							FilteredArrList.add(object);
						} else if (musicItem.getAlbumName().toLowerCase()
								.contains(charSequence)) {
							FilteredArrList.add(object);
						}
					}
				}

				results.count = FilteredArrList.size();
				results.values = FilteredArrList;

			}

			return results;
		}
	};

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public int getCount() {
		return mediaItems.size();
	}

	@Override
	public MediaItem getItem(int position) {

		return mediaItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = onCreateViewHolder(parent);
			// The holder is kept in the row view's tag, so recycled rows skip the findViewById
			// lookups.
			viewHolder.itemView.setTag(viewHolder);
		} else {
			viewHolder = (SimpleViewHolder) convertView.getTag();
		}

		MediaItem item = mediaItems.get(position);
		initMediaItem(viewHolder, item, position);

		return viewHolder.itemView;
	}

	public SimpleViewHolder onCreateViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.saved_media_items_view_row, parent, false);
		return new SimpleViewHolder(v);
	}

	public static class SimpleViewHolder {
		public TextView txtAlbumTitle;
		public ImageView imgAlbumArt;
		public RelativeLayout nowPlayingOverlay;
		public TextView txtOverlayTitle;

		public View itemView;
		public View imgmusicAlbumArt;
		public int position;

		public SimpleViewHolder(View v) {
			itemView = v;
			txtAlbumTitle = (TextView) v.findViewById(R.id.title);
			nowPlayingOverlay = (RelativeLayout) v
					.findViewById(R.id.container_music_overlay);
			imgAlbumArt = (ImageView) v
					.findViewById(R.id.music_songs_album_art_imageview);
			txtOverlayTitle = (TextView) v.findViewById(R.id.music_title);
			imgmusicAlbumArt = v.findViewById(R.id.imgmusicAlbumArt);
		}
	}

	private void initMediaItem(final SimpleViewHolder holder,
			final MediaItem mediaItem, final int position) {

		// Edit mode shows the drag handles and also hides the now-playing overlay further down.
		holder.itemView.findViewById(R.id.drag_elements_container)
				.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// findViewById on a view that has that id returns the view itself, so this toggles
		// imgmusicAlbumArt: shown for music items only.
		holder.imgmusicAlbumArt
				.findViewById(R.id.imgmusicAlbumArt)
				.setVisibility(mediaItem instanceof MusicItem ? View.VISIBLE
						: View.GONE);

		holder.txtAlbumTitle.setText(mediaItem.getTitle());
		ImageFactory.get(mContext).Load(holder.imgAlbumArt, mediaItem);

		holder.nowPlayingOverlay
				.setVisibility(isNowPlaying(position) && !editMode ? View.VISIBLE
						: View.GONE);
		holder.txtOverlayTitle.setText(mediaItem.getTitle());
	}

	public void notifyDeviceChanged() {
		notifyDataSetChanged();
	}

	public MediaItem getCurrentPlayingItem() {
		MediaItem currentPlaying;

		if (mApp.getDeviceMode() == DeviceMode.ANDROID) {
			currentPlaying = musicPlayer.getCurrentMediaItem();
		} else {
			currentPlaying = playlistManager.getCurrentItem();
		}

		return currentPlaying;
	}

	public boolean isNowPlaying(int position) {
		MediaItem currentPlaying = getCurrentPlayingItem();
		MediaItem item = mediaItems.get(position);

		// Items match by URI, so a different instance with the same URI still counts as playing;
		// when nothing is playing or the row item is null, the result is false.
		return (currentPlaying != null && item != null) ? currentPlaying
				.getURI().equals(item.getURI()) : false;
	}

	public void addItems(ArrayList<MusicItem> addedItems) {

		for (MusicItem item : addedItems) {
			boolean toBeAdded = true;
			// Duplicates are checked by equal id or equal URI, against the full snapshot when one
			// exists and otherwise against the shown list. Each accepted item is added before the
			// next one is checked, so repeats inside addedItems are caught too.
			for (MediaItem savedMediaItem : orginalData != null ? orginalData
					: mediaItems) {
				if (item.getId().equals(savedMediaItem.getId())
						|| item.getURI().equals(savedMediaItem.getURI())) {
					toBeAdded = false;
					break;
				}

			}

			if (toBeAdded) {
				mediaItems.add(item);
				// While a filter is active, the new item goes into both lists even if it does not
				// match the current query; the identity check stops a double add when both fields
				// hold one list.
				if (orginalData != null && orginalData != mediaItems)
					orginalData.add(item);
			}
		}

		sort();
		notifyDeviceChanged();

	}

	private void sort() {
		Comparator<MediaItem> itemComparatorSong = new Comparator<MediaItem>() {

			@Override
			public int compare(MediaItem lhs, MediaItem rhs) {

				// Case-insensitive through upper-casing both titles, so "beta" sorts after
				// "Alpha"; every title must be non-null.
				return lhs.getTitle().toUpperCase()
						.compareTo(rhs.getTitle().toUpperCase());
			}

		};

		Collections.sort(mediaItems, itemComparatorSong);
		if (orginalData != null && orginalData != mediaItems)
			Collections.sort(orginalData, itemComparatorSong);
	}

	/**
	 * Redraws all rows so the drag handles and overlays follow the new mode.
	 */
	public void enableEdit(boolean newState) {
		this.editMode = newState;
		notifyDataSetChanged();
	}

	public boolean getEditMode() {
		return editMode;
	}
}
