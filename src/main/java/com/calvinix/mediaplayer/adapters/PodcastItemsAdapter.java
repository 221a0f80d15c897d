/*
 * Lists podcast episodes with title, duration, date and a now-playing overlay, and narrows them by
 * a title search. As in the channel adapter, the rows show a private copy of the given items,
 * while the search runs over the caller's list and publishResults refills the copy. For each row,
 * createOverLay asks the local MusicPlayer or, for a remote renderer, the PlaylistManager for the
 * current item, and shows the overlay when that item's URI equals the row's. setPlaybackStatus
 * stores the remote status text and redraws the rows so the overlay label follows it.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import java.util.Date;

public class PodcastItemsAdapter extends BaseAdapter implements Filterable {

	Context mContext;
	TextView podcastItemTitle;
	TextView musicTitle;
	TextView podcastItemTime, podcastItemDateModified;
	ArrayList<MediaItem> podCastItems;
	ArrayList<MediaItem> filteredPodCastItems;
	ImageView music_podcast_album_art_imageview;
	Date date;
	String DATE_FORMAT_NOW = "dd-MM-yyyy";
	RelativeLayout nowPlayOverlay;
	TextView txtNowPlaying;
	private boolean isTablet = false;
	/**
	 * Raw status from setPlaybackStatus; getPlaybackStatus turns the stop markers into the
	 * localized stopped text before it reaches the overlay label.
	 */
	private String plabackStatus = "";

	public PodcastItemsAdapter(Context context,
			ArrayList<MediaItem> podCastItems, boolean isTablet) {
		this.mContext = context;
		this.isTablet = isTablet;

		// Display copy, refilled by the filter; the field below keeps the caller's list as the
		// search source.
		this.podCastItems = new ArrayList<MediaItem>(podCastItems);
		this.filteredPodCastItems = podCastItems;
	}

	@Override
	public int getCount() {
		return podCastItems.size();
	}

	@Override
	public Object getItem(int position) {
		return podCastItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		if (convertView != null) {
			rowView = convertView;
		} else {
			rowView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.podcast_item_cell, null);
		}
		music_podcast_album_art_imageview = (ImageView) rowView
				.findViewById(R.id.music_podcast_album_art_imageview);
		if (isTablet)
			ImageFactory
					.get(mContext)
					.setErrorPlaceholder(R.drawable.placeholder_music_2x)
					.Load(music_podcast_album_art_imageview,
							podCastItems.get(position).getThumbNailUri(),
							R.drawable.placeholder_music_2x);
		podcastItemTitle = (TextView) rowView
				.findViewById(R.id.podcast_item_title);
		musicTitle = (TextView) rowView.findViewById(R.id.music_title);
		podcastItemTime = (TextView) rowView
				.findViewById(R.id.music_podcast_time);
		nowPlayOverlay = (RelativeLayout) rowView
				.findViewById(R.id.container_music_overlay);
		podcastItemDateModified = (TextView) rowView
				.findViewById(R.id.music_podacast_date_modified);
		txtNowPlaying = (TextView) rowView.findViewById(R.id.now_playing);
		podcastItemTitle.setText(podCastItems.get(position).getTitle());
		// The duration is read as whole seconds and turned into text by convertTime.
		int seconds = podCastItems.get(position).getDuration();
		String time = convertTime(seconds);
		podcastItemTime.setText(time);

		// Any exception while setting the date is swallowed, so the field keeps whatever text the
		// recycled row showed before.
		try {
			podcastItemDateModified.setText(podCastItems.get(position).getDate());
		} catch (Exception ex) {

		}

		// Runs last, once the row's own fields are set, and decides whether this row carries the
		// now-playing overlay.
		createOverLay(position, nowPlayOverlay, musicTitle);

		return rowView;
	}

	private void createOverLay(int position, RelativeLayout nowPlayOverlay,
			TextView musicTitle) {
		// Every item must be a MusicItem, or this cast throws.
		MusicItem item = (MusicItem) podCastItems.get(position);
		// we need to check the current playing status of
		// the local android player or the remote renderer
		MediaItem currentMediaItem = null;

		// In ANDROID mode the label is the fixed now-playing text; in any other mode it shows the
		// remote playback status.
		if (((MediaPlayerApplication) mContext.getApplicationContext())
				.deviceMode == DeviceMode.ANDROID) {
			currentMediaItem = MusicPlayer.getInstance(mContext)
					.getCurrentMediaItem();
			txtNowPlaying
					.setText(mContext.getResources().getString(
							R.string.now_playing));
		} else {
			
			currentMediaItem = PlaylistManager.getInstance(
					(MediaPlayerApplication) mContext.getApplicationContext())
					.getCurrentItem();

			// A failure while building the status label is printed, and the label keeps its old
			// text.
			try {

				txtNowPlaying.setText(getPlaybackStatus());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		/*
		 * if item is not now playing hide the overlay
		 */

		if (currentMediaItem != null
				&& currentMediaItem.getURI().equals(
						podCastItems.get(position).getURI())) {
			// Both the label and the overlay are made visible here; a row that does not match only
			// hides the overlay container.
			txtNowPlaying.setVisibility(View.VISIBLE);
			nowPlayOverlay.setVisibility(View.VISIBLE);
			musicTitle.setText(podCastItems.get(position).getTitle());
		} else {
			nowPlayOverlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Call this when the remote renderer reports a new state; notifyDataSetChanged makes each
	 * visible row rebuild its overlay label.
	 */
	public void setPlaybackStatus(String playbackStatus) {
		plabackStatus = playbackStatus;
		notifyDataSetChanged();

	}

	private String getPlaybackStatus() {
		if (mContext != null) {
			if (!TextUtils.isEmpty(plabackStatus)) {
				// Only the two stop markers are translated; null, empty or any other status is
				// returned as given.
				if (plabackStatus.equals("STOPPED")
						|| plabackStatus.equals("proximus_manual_stop")) {
					return mContext.getResources().getString(R.string.stopped);
				}
			}
		}
		return plabackStatus;
	}

	/**
	 * Builds "1 hr 2 min 5 sec " from 3725 seconds. Zero parts are left out, so 0 gives "" and 60
	 * gives "1 min ". Hours are not wrapped: 90000 seconds gives "25 hr ".
	 */
	private String convertTime(int totalseconds) {
		String totalDuration = "";
		final int MINUTES_IN_AN_HOUR = 60;
		final int SECONDS_IN_A_MINUTE = 60;

		// Negative input keeps its sign in each part, because Java's / and % truncate toward zero:
		// -65 gives "-1 min -5 sec ".
		int seconds = totalseconds % SECONDS_IN_A_MINUTE;
		int totalMinutes = totalseconds / SECONDS_IN_A_MINUTE;
		int minutes = totalMinutes % MINUTES_IN_AN_HOUR;
		int hours = totalMinutes / MINUTES_IN_AN_HOUR;

		if (hours != 0) {
			totalDuration = totalDuration + hours + " hr ";
		}
		if (minutes != 0) {
			totalDuration = totalDuration + minutes + " min ";
		}
		if (seconds != 0) {
			totalDuration = totalDuration + seconds + " sec ";
		}
		return totalDuration;
	}

	@Override
	public Filter getFilter() {
		return myFilter;
	}

	Filter myFilter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			ArrayList<MediaItem> tempList = new ArrayList<MediaItem>();
			// match item titles case-insensitively against the constraint
			if (constraint != null && filteredPodCastItems != null) {
				ArrayList<MediaItem> PodcastItemTemp = new ArrayList<MediaItem>(
						filteredPodCastItems);
				for (MediaItem PodcastItem : PodcastItemTemp) {
					if (PodcastItem.getTitle().toLowerCase()
							.contains(constraint.toString().toLowerCase())) {
						tempList.add(PodcastItem);
					}
				}
				filterResults.values = tempList;
				filterResults.count = tempList.size();
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence contraint,
				FilterResults results) {
			// Replaces the display copy with the matches; zero matches invalidates the list
			// instead of only changing it.
			if (results.values != null) {

				podCastItems.clear();
				podCastItems.addAll((ArrayList<MediaItem>) results.values);
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	};
}
