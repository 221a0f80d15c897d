/*
 * Shows MediaItem entries as song rows with title, artist, album, duration and artwork, and
 * overlays the row whose URI matches the item now playing. getView creates or reuses a
 * SimpleViewHolder, and initVideoItem fills it, putting string resources in place of empty artist
 * or album text and special duration values. The playing item comes from MusicPlayer in ANDROID
 * device mode and from PlaylistManager otherwise. The Filter takes a copy of the full list,
 * orginalData, the first time it runs and replaces musicItems with each result. addItems and sort
 * update both lists while they are separate objects, so the full and filtered lists stay in step.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.text.TextUtils;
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
import com.calvinix.mediaplayer.model.ContextManager;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MusicPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SavedSongsListAdapter extends ArrayAdapter<MediaItem> implements Filterable {

	/**
	 * publishResults reassigns this field, so after filtering it no longer refers to the list
	 * passed to the constructor.
	 */
	public ArrayList<MediaItem> musicItems;
	private Context mContext;
	private String currentUri=null;
    private MediaPlayerApplication mApp;
    private PlaylistManager playlistManager;
    private ContextManager contextManager;
    private MusicPlayer musicPlayer;
    private String key;
	private boolean editMode=false;

	public SavedSongsListAdapter(Context context, ArrayList<MediaItem> musicItems, String key) {
		super(context,  R.layout.music_songs_views_item, musicItems);
		this.mContext = context;
		this.musicItems = musicItems;
		this.key=key;
        mApp = (MediaPlayerApplication)mContext.getApplicationContext();
        playlistManager = PlaylistManager.getInstance(mApp);
        contextManager = mApp.getContextManager();
        musicPlayer = MusicPlayer.getInstance(context);
	}

	public String getCurrentUri() {
		return currentUri;
	}

	public void setCurrentUri(String currentUri) {
		this.currentUri = currentUri;
	}

    @Override
    public Filter getFilter() {
        return filter;
    }

	@Override
	public int getCount() {
		return musicItems.size();
	}

	@Override
	public MediaItem getItem(int position) {
		return musicItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = onCreateViewHolder(parent);
			viewHolder.itemView.setTag(viewHolder);
		}
		else {
			viewHolder = ((SimpleViewHolder)convertView.getTag());
		}
		// Every element must be a MusicItem, or this cast throws ClassCastException.
		MusicItem mediaItem = (MusicItem) musicItems.get(position);
		initVideoItem(viewHolder, mediaItem, position);
		// For a recycled row this is the same view as convertView, because the holder kept a
		// reference to it.
		return viewHolder.itemView;
	}

	public SimpleViewHolder onCreateViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.music_songs_views_item, parent, false);
		return new SimpleViewHolder(v);
	}

	private void initVideoItem(final SimpleViewHolder holder, final MusicItem mediaItem, final int position) {

		holder.itemView.findViewById(R.id.drag_elements_container).setVisibility(editMode ? View.VISIBLE : View.GONE);

		holder.txtAlbumTitle.setText(mediaItem.getTitle());
		holder.txtArtistName.setText(getArtist(mediaItem.getArtistName()));
		// Any exception while reading or mapping the duration is ignored, and the duration text
		// view is left unchanged.
		try {
			holder.txtDuration.setText(getDuration(mediaItem.getDurationString()));
		}
		catch (Exception e) {
		}
		holder.txtAlbum.setText(getAlbum(mediaItem.getAlbumName()));
		ImageFactory.get(mContext).setErrorPlaceholder(R.drawable.placeholder_music_2x).Load(holder.imgAlbumArt, mediaItem);

		// The overlay shows only for the playing song, and never while in edit mode, so it does
		// not cover the drag handles.
		holder.nowPlayingOverlay.setVisibility(isNowPlaying(position) && !editMode ? View.VISIBLE : View.GONE);
		holder.txtOverlayTitle.setText(mediaItem.getTitle());

	}

	private String getArtist(String artist){
		String artistName = artist;
		// TextUtils.isEmpty is true for both null and "", so either one becomes the unknown_artist
		// string.
		if (mContext != null && TextUtils.isEmpty(artist)){
			artistName = mContext.getResources().getString(R.string.unknown_artist);
		}
		return artistName;
	}

	private String getAlbum(String album){
		String albumName = album;
		if (mContext != null && TextUtils.isEmpty(album)){
			albumName = mContext.getResources().getString(R.string.unknown_album);
		}
		return albumName;
	}

	/**
	 * Maps special values. Empty or null becomes the literal "00.00", "00:00" becomes the loading
	 * string and "-1" becomes the unknown string; the checks trim first, so " -1 " also maps. Any
	 * other value, such as "03:15", is returned unchanged.
	 */
	private String getDuration(String duration){
		if (TextUtils.isEmpty(duration)){
			duration = "00.00";
		}
		else if (!TextUtils.isEmpty(duration) && duration.trim().equals("00:00") && mContext != null){
			duration = mContext.getResources().getString(R.string.loading);
		}
		else if (!TextUtils.isEmpty(duration) && mContext != null && duration.trim().equals("-1")){
			duration = mContext.getResources().getString(R.string.unknown);
		}
		return duration;
	}

	/**
	 * Rebinds all rows so isNowPlaying is checked again after the playback device changes.
	 */
	public void notifyDeviceChanged(){
		this.notifyDataSetChanged();
	}

    public MediaItem getCurrentPlayingItem() {
        MediaItem mediaItem = null;
        // In ANDROID mode the local MusicPlayer knows the current item; in any other mode
        // PlaylistManager supplies it.
        if (mApp.getDeviceMode() == DeviceMode.ANDROID) {
            mediaItem = musicPlayer.getCurrentMediaItem();
        } else {
            mediaItem = playlistManager.getCurrentItem();
        }
        return mediaItem;
    }

	/**
	 * position indexes the list as currently shown, which may be filtered. The result is false
	 * when nothing is playing or the playing item is not a MusicItem.
	 */
	public boolean isNowPlaying(int position) {
		boolean isNow = false;
		MediaItem mediaItem = getCurrentPlayingItem();
		if (mediaItem != null && mediaItem instanceof MusicItem) {
			MusicItem musicItem = (MusicItem) mediaItem;
			MusicItem selectedMediaItem = (MusicItem) musicItems.get(position);
			isNow = musicItem.getURI().equals(selectedMediaItem.getURI());
		}
		return isNow;
	}

	public static class SimpleViewHolder {
		public View itemView;
		public TextView txtAlbumTitle, txtArtistName, txtDuration, txtAlbum;
		public ImageView imgAlbumArt;
		public RelativeLayout nowPlayingOverlay;
		public TextView txtOverlayTitle;
		public int position;

		public SimpleViewHolder(View v) {
			this.itemView = v;
			this.txtAlbumTitle = (TextView) v.findViewById(R.id.title);
			this.nowPlayingOverlay = (RelativeLayout) v.findViewById(R.id.container_music_overlay);
			this.imgAlbumArt = (ImageView) v.findViewById(R.id.music_songs_album_art_imageview);
			this.txtArtistName = (TextView) v.findViewById(R.id.music_songs_artist);
			this.txtDuration = (TextView) v.findViewById(R.id.music_songs_duration);
			this.txtAlbum = (TextView) v.findViewById(R.id.music_songs_albumname);
			this.txtOverlayTitle = (TextView) v.findViewById(R.id.music_title);
		}
	}

	/**
	 * An item is added only while dup stays true, meaning no existing item has the same id and no
	 * existing title equals its URI. Items added earlier in this loop are compared too, because
	 * the compared list grows as it goes.
	 */
	public void addItems(ArrayList<MusicItem> mediaitems) {
		for (MusicItem item : mediaitems) {
			boolean dup = true;
			// Once filtering has started, the check runs against the full orginalData list, so an
			// item hidden by the current filter still counts as a duplicate.
			for (MediaItem itemData : orginalData != null ? orginalData : this.musicItems) {
				if(item.getId().equals(itemData.getId()) || item.getURI().equals(itemData.getTitle())) {
					dup=false;
					break;
				}
			}

			if(dup) {
				musicItems.add(item);
				// After an empty filter, musicItems and orginalData are the same list object; this
				// check stops the item from being added to it twice.
				if (orginalData != null && orginalData != musicItems) {
					orginalData.add(item);
				}
			}
		}

		// Sorts before notifying, so the new rows are drawn in title order.
		sort();
		notifyDeviceChanged();
	}

	/**
	 * Compares upper-cased titles, so "apple" comes before "Banana". A plain compareTo would put
	 * "Banana" first, because uppercase letters sort before lowercase.
	 */
	private void sort() {
		Comparator<MediaItem> itemComparatorSong = new Comparator<MediaItem>() {
			@Override
			public int compare(MediaItem s1, MediaItem s2) {
				return s1.getTitle().toUpperCase().compareTo(s2.getTitle().toUpperCase());
			}
		};
		/* Collections.sort List */
		Collections.sort(musicItems, itemComparatorSong);
		// The second sort is skipped when both fields refer to the same list.
		if (orginalData != null && orginalData != musicItems) {
			Collections.sort(orginalData, itemComparatorSong);
		}
	}

	public void enableEdit(boolean val) {
		this.editMode=val;
		notifyDataSetChanged();
	}

	public boolean getEditMode() {
		return this.editMode;
	}

	/**
	 * Stays null until performFiltering first runs; from then on it holds the unfiltered items.
	 */
	ArrayList<MediaItem> orginalData;
	Filter filter = new Filter() {

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results.values != null) {
				// With an empty constraint, results.values is orginalData itself, so both fields
				// then refer to the same list.
				musicItems = (ArrayList<MediaItem>) results.values;
				notifyDataSetChanged();
			}

		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<Object> FilteredArrList = new ArrayList<Object>();
			// Filter calls performFiltering on a worker thread. The copy is taken from musicItems
			// as it is at the first call.
			if (orginalData == null) {
				orginalData = new ArrayList<MediaItem>(musicItems);
			}

			if (constraint == null || constraint.length() == 0) {

				// set the Original result to return
				results.count = orginalData.size();
				results.values = orginalData;
			} else {
				// Both sides are lower-cased, so "BEAT" matches the title "Beat It". The else-if
				// chain tries title, then artist, then album, and adds each item at most once; a
				// null album is skipped and anything that is not a MusicItem is left out.
				constraint = constraint.toString().toLowerCase();
				for (MediaItem object : orginalData) {

					if (object instanceof MusicItem) {
						MusicItem musicItem = (MusicItem) object;
						if (musicItem.getTitle().toLowerCase().contains(constraint.toString())) {
							FilteredArrList.add(object);
						}
						else if (musicItem.getArtistName().toLowerCase().contains(constraint.toString())) {
							FilteredArrList.add(object);
						}
						else if (musicItem.getAlbumName() != null && musicItem.getAlbumName().toLowerCase().contains(constraint.toString())) {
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

}
