/*
 * Shows a playlist of MediaItems as rows cast to MusicItem, marking the row whose URI matches the
 * item that is playing now. The current item comes from MusicPlayer when the application's device
 * mode is ANDROID, and from PlaylistManager otherwise. setPlaybackStatus stores a status string
 * and redraws the rows. getView then uses that string to show or hide the play overlay and to fill
 * the now-playing text, where "STOPPED" is swapped for the localized stopped string. The context
 * must be an Activity, because the inflater comes from it, and getView also casts it to
 * MediaPlayerActivity.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.utils.TimeUtilities;

import java.util.ArrayList;

public class MusicPlaylistItemsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	Source source;
	MusicItem.MusicCategory musicCategory;
	Context mContext;
	/**
	 * The list is kept by reference and getMusicItems returns that same list, so edits made
	 * through it appear after notifyDataSetChanged.
	 */
	ArrayList<MediaItem> musicItems;
	private String plabackStatus="";
	
	public MusicPlaylistItemsAdapter(Context context, Source source, MusicItem.MusicCategory musicCategory, ArrayList<MediaItem> items) {
		mInflater = ((Activity) context).getLayoutInflater();
		this.source = source;
		this.musicCategory = musicCategory;
		this.mContext = context;
		this.musicItems = items;

	}

	@Override
	public int getCount() {
		return musicItems.size();
	}
	
	public ArrayList<MediaItem> getMusicItems() {
		return musicItems;
	}
	
	

	@Override
	public MediaItem getItem(int position) {
		return musicItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The layout is inflated and its views looked up once per new view; recycled views reuse
		// the holder from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.music_playlist_listview_item, parent, false);

			holder = new ViewHolder();
			
			holder.musicPlayoverlay_select = (RelativeLayout) convertView.findViewById(R.id.container_music_overlay);

			holder.txtAlbumTitle = (TextView) convertView.findViewById(R.id.left_music_title);
			holder.leftPlayOverlayTitle = (TextView) convertView.findViewById(R.id.music_title);
			holder.txtDuration = (TextView) convertView.findViewById(R.id.music_duration);
			holder.txtArtistName = (TextView) convertView.findViewById(R.id.artist_name);
			holder.txtNowPlaying= (TextView) convertView.findViewById(R.id.now_playing);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cast throws ClassCastException if the list holds a MediaItem that is not a
		// MusicItem.
		MusicItem musicItem = (MusicItem) getItem(position);
		MediaItem mediaItem;
		if (((MediaPlayerApplication) mContext.getApplicationContext()).deviceMode == DeviceMode.ANDROID) {
			mediaItem= MusicPlayer.getInstance(mContext).getCurrentMediaItem();
			
		} else {
			mediaItem= PlaylistManager.getInstance(((MediaPlayerApplication) mContext.getApplicationContext())).getCurrentItem();
		}
		// The special stop value checked first hides the overlay on every row. The matching row
		// shows the overlay unless the status is "STOPPED", in which case its visibility is left
		// as it was. Every other row is hidden.
		if(plabackStatus != null && plabackStatus.equals("proximus_manual_stop")){
			holder.musicPlayoverlay_select.setVisibility(View.GONE);
		} else if (mediaItem!=null&& mediaItem.getURI().equals(musicItems.get(position).getURI())) {
			if (plabackStatus != null && !plabackStatus.equals("STOPPED"))
				holder.musicPlayoverlay_select.setVisibility(View.VISIBLE);
		}else {
			if (holder.musicPlayoverlay_select != null) {
				if (holder.musicPlayoverlay_select.getVisibility() == View.VISIBLE) {
					holder.musicPlayoverlay_select.setVisibility(View.GONE);
				}
			}
		}

		
		holder.txtAlbumTitle.setText(musicItem.getTitle());
		holder.leftPlayOverlayTitle.setText(musicItem.getTitle());
		holder.txtArtistName.setText(musicItem.getArtistName());
		
		// Tablets show only the status, while other devices append the formatted duration to it.
		MediaPlayerActivity activity= (MediaPlayerActivity) mContext;
		if (activity!=null&&activity.isTablet()) {
			holder.txtNowPlaying.setText(getPlaybackStatus());
		} else {
			// A failure while formatting the duration shows the status with a placeholder duration.
			try {
				holder.txtNowPlaying.setText(getPlaybackStatus()+" " + TimeUtilities.seconds2DurationString(musicItem.getDuration()));
				
			} catch (Exception e) {
				holder.txtNowPlaying.setText(getPlaybackStatus() + " --:--");
				e.printStackTrace();
			}
		}
		try {
			// If TimeUtilities throws while formatting the duration, the duration view shows
			// "--:--" instead.
			holder.txtDuration.setText(""+TimeUtilities.seconds2DurationString(musicItem.getDuration()));
		} catch (Exception e) {
			holder.txtDuration.setText("--:--");
		}
		
		return convertView;

	}
	private String getPlaybackStatus() {
		// Only the exact value "STOPPED" is translated; any other status, including an empty one,
		// is returned as stored.
		if (mContext != null && !TextUtils.isEmpty(plabackStatus) && plabackStatus.equals("STOPPED")) {
			return mContext.getResources().getString(R.string.stopped);
		}
		return plabackStatus;

	}
	
	public void setPlaybackStatus(String playbackStatus) {
		this.plabackStatus = playbackStatus;

		notifyDataSetChanged();
	}


	private static class ViewHolder {
		public TextView txtAlbumTitle;
		public int position;
		public TextView leftPlayOverlayTitle;
		public TextView txtArtistName;
		public TextView txtDuration;
		public TextView txtNowPlaying;
		/**
		 * getView populates every field of this holder except position.
		 */
		private RelativeLayout musicPlayoverlay_select;

	}
	
}
