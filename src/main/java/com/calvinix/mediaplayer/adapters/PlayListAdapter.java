/*
 * Renders a playlist of MediaItem objects as list rows, picking an image, music or video row
 * layout from each item's runtime type and binding it through a view holder kept as the row's tag.
 * On phones, getItem and getCount map displayed positions onto the backing list shifted by one. On
 * tablets, the row at displayed position 0 shows the current playback status. Every removal,
 * whether from a row's close icon or from a PlayListItem close callback, goes through remove(),
 * which reports the item to the PlaylistGallery and its former index to the gallery listener.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.PlayListItem;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.dortelix.sdk.CalviNixMediaItem;

import java.util.List;

public class PlayListAdapter extends ArrayAdapter<MediaItem> implements
		PlayListItem.OnCloseListener {

	PlaylistGallery playlistGallery;
	private LayoutInflater mInflater;
	private Context mContext;
	PlaylistGallery.OnGalleryPlayListListener galleryPlayListListener;
	private Source source;
	/**
	 * Raw status last passed to setPlaybackStatus. It starts empty, so rows show no status text
	 * until a status is set.
	 */
	String playbackStatus = "";

	private static class ImageViewHolder {
		public ImageView albumArt;
		public ImageView imgClose;
		public int position;
		public TextView txtNowPlaying;
	}

	private static class MusicViewHolder {
		public ImageView albumArt;
		public ImageView imgClose;
		public TextView play_list_item_albumname_textview_music;
		public TextView play_list_item_title_textview_music;
		public int position;
		public TextView txtNowPlaying;
	}

	private static class VideoViewHolder {
		public PlayListItem playListItem;
		public int position;
	}

	public PlayListAdapter(PlaylistGallery playlistGallery, Context context,
			int resource, List<MediaItem> objects,
			final PlaylistGallery.OnGalleryPlayListListener mListener) {
		super(context, resource, objects);
		mContext = context;
		// The context must be an Activity, or this cast throws during construction.
		mInflater = ((Activity) getContext()).getLayoutInflater();
		this.galleryPlayListListener = mListener;
		this.playlistGallery = playlistGallery;
	}

	public View getGalleryView(final MediaItem mediaItem, int position,
			View convertView, ViewGroup parent) {
		View retView = convertView;
		// A recycled row may have been built for music or video. Its tag then holds a different
		// holder type, so it is dropped and a fresh image row is inflated instead of casting the
		// wrong holder.
		if (mediaItem.getMediaType() == CalviNixMediaItem.MediaType.IMAGE) {
			if (convertView != null
					&& !(convertView.getTag() instanceof ImageViewHolder))
				convertView = null;
			final ImageViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.playlist_item_image,
						parent, false);
				holder = new ImageViewHolder();
				holder.albumArt = (ImageView) convertView
						.findViewById(R.id.imgAlbumArt);
				holder.imgClose = (ImageView) convertView
						.findViewById(R.id.play_list_item_close_imageview);
				holder.txtNowPlaying = (TextView) convertView
						.findViewById(R.id.txtNowPlaying);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			retView = createImageItem(convertView, holder, (ImageItem) mediaItem, position);
		} else if (mediaItem.getMediaType() == CalviNixMediaItem.MediaType.VIDEO) {
			// Video items get the incoming convertView unchanged because createVideoItem does its
			// own tag check. Any other media type returns convertView as passed, which may be
			// null.
			retView = createVideoItem(convertView, parent, ((VideoItem) mediaItem), position);
		}
		return retView;
	}

	public View getMusicView(final MusicItem musicItem, int position,
			View convertView, ViewGroup parent) {

		// Same holder-type check as the image path: only a row tagged with a MusicViewHolder is
		// reused.
		if (convertView != null
				&& !(convertView.getTag() instanceof MusicViewHolder))
			convertView = null;
		final MusicViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.playlist_item_music,
					parent, false);
			holder = new MusicViewHolder();
			holder.albumArt = (ImageView) convertView
					.findViewById(R.id.imgAlbumArt);
			holder.imgClose = (ImageView) convertView
					.findViewById(R.id.play_list_item_close_imageview);
			holder.txtNowPlaying = (TextView) convertView
					.findViewById(R.id.txtNowPlaying);

			holder.play_list_item_albumname_textview_music = (TextView) convertView
					.findViewById(R.id.play_list_item_albumname_textview_music);

			holder.play_list_item_title_textview_music = (TextView) convertView
					.findViewById(R.id.play_list_item_title_textview_music);
			convertView.setTag(holder);
		} else {
			holder = (MusicViewHolder) convertView.getTag();
		}
		createMusicItem(convertView, holder, musicItem, position);
		return convertView;
	}

	private void createMusicItem(final View convertView,
			final MusicViewHolder holder, final MusicItem musicItem,
			final int position) {
		holder.imgClose.setVisibility(View.VISIBLE);
		// The click listener is replaced on every bind, so a recycled row always removes the item
		// it currently shows.
		holder.imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				remove(musicItem);
			}
		});
		ImageFactory.get(mContext).LoadArt(holder.albumArt,
				musicItem.getThumbNailUri(), R.drawable.placeholder_music_2x);
		holder.play_list_item_albumname_textview_music.setText(musicItem
				.getTitle());
		holder.play_list_item_title_textview_music.setText(musicItem
				.getArtistName());
		// Only tablets touch the now-playing label. On phones it keeps whatever visibility the
		// layout gives it.
		if (((MediaPlayerActivity) mContext).isTablet()) {
			holder.txtNowPlaying.setVisibility(position == 0 ? View.VISIBLE
					: View.GONE);
			holder.txtNowPlaying.setText(getPlaybackStatus());
		}
	}

	// Phones skip the first playlist item.
	@Override
	public MediaItem getItem(int position) {
		// The cast fails if the context is not a MediaPlayerActivity. The exception is printed and
		// the unshifted position is used. Example on a phone: displayed position 0 returns backing
		// item 1.
		try {
			if (!((MediaPlayerActivity) getContext()).isTablet()) {
				return super.getItem(position + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getItem(position);
	}

	@Override
	public int getCount() {
		try {
			if (!((MediaPlayerActivity) getContext()).isTablet()) {
				// Math.max keeps an empty backing list at 0 rows instead of -1. Example: 3 backing
				// items on a phone give 2 rows.
				return Math.max(0, super.getCount() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			// The item is already shifted by getItem, but the position passed on is the displayed
			// one. So position 0 below means the first visible row.
			MediaItem mediaItem = getItem(position);
			if (mediaItem instanceof ImageItem) {
				view = getGalleryView((ImageItem) mediaItem, position,
						convertView, parent);
			} else if (mediaItem instanceof MusicItem) {
				view = getMusicView((MusicItem) mediaItem, position,
						convertView, parent);
			} else if (mediaItem instanceof VideoItem) {
				view = createVideoItem(convertView, parent, mediaItem, position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private View createImageItem(final View convertView,
			final ImageViewHolder holder, final ImageItem imageItem,
			final int position) {
		holder.imgClose.setVisibility(View.VISIBLE);
		holder.imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				remove(imageItem);
			}
		});
		loadThumbNail(imageItem, holder.albumArt);
		if (((MediaPlayerActivity) mContext).isTablet()) {
			holder.txtNowPlaying.setVisibility(position == 0 ? View.VISIBLE
					: View.GONE);
			holder.txtNowPlaying.setText(getPlaybackStatus());
		}
		// Returns the row that getGalleryView inflated or reused, now bound to this image.
		return convertView;
	}

	private View createVideoItem(View convertView, ViewGroup parent,
			MediaItem mediaItem, int position) {
		if (convertView != null
				&& !(convertView.getTag() instanceof VideoViewHolder))
			convertView = null;
		final VideoViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.playlist_item_video,
					parent, false);
			holder = new VideoViewHolder();
			holder.playListItem = (PlayListItem) convertView
					.findViewById(R.id.playListItem);
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		// The adapter itself receives close events, so closing a video row ends in onClose and
		// then remove.
		holder.playListItem.setOnCloseListener(this);
		holder.playListItem.setMediaItem(mediaItem);
		if (((MediaPlayerActivity) mContext).isTablet()) {
			holder.playListItem.enableNowPlaying(position == 0);
			// On tablets the video overlay is hidden on the now-playing row at position 0.
			// Elsewhere it shows only for VideoItem instances.
			holder.playListItem.findViewById(
					R.id.play_list_item_video_indicator_overlay)
					.setVisibility(
							position == 0 ? View.GONE
									: mediaItem instanceof VideoItem ? View.VISIBLE
											: View.GONE);
			holder.playListItem.setPlaybackStatus(getPlaybackStatus());

		} else {
			holder.playListItem.findViewById(
					R.id.play_list_item_video_indicator_overlay)
					.setVisibility(
							mediaItem instanceof VideoItem ? View.VISIBLE
									: View.GONE);
		}
		return convertView;
	}

	/**
	 * Only the exact value "STOPPED" is swapped for the localized string. Any other status is
	 * returned as stored.
	 */
	private String getPlaybackStatus() {
		if (mContext != null && !TextUtils.isEmpty(playbackStatus)
				&& playbackStatus.equals("STOPPED")) {
			return mContext.getResources().getString(R.string.stopped);
		}
		return playbackStatus;
	}

	private void loadThumbNail(MediaItem mediaItem, ImageView img) {
		ImageFactory.get(mContext).LoadThumb(img, mediaItem);
	}

	private void loadThumbNail(MusicItem mediaItem, ImageView img) {
		ImageFactory.get(mContext).LoadThumb(img, mediaItem);
	}

	public void setMediaSource(Source source) {
		this.source = source;
	}

	@Override
	public void onClose(MediaItem playListItem) {
		remove(playListItem);
	}

	@Override
	public void remove(MediaItem object) {
		// The index is read before super.remove, because afterwards the item is no longer in the
		// list. It is the backing-list index from ArrayAdapter, not the phone-shifted display
		// position.
		int position = getPosition(object);
		super.remove(object);
		playlistGallery.onItemRemoved(object);
		galleryPlayListListener.onCloseItem(position);
	}

	/**
	 * ArrayAdapter's own remove, insert and clear call notifyDataSetChanged while notify-on-change
	 * is on, so they reach this override. The listener is therefore also told about those changes.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		galleryPlayListListener.onNotifyDatasetChanged();
	}

	@Override
	public void insert(MediaItem object, int index) {
		super.insert(object, index);
	}

	public void setPlaybackStatus(String status) {
		// status must be non-null, or equals throws. Repeating the current status causes no
		// refresh.
		if (!status.equals(playbackStatus)) {
			playbackStatus = status;
			notifyDataSetChanged();
		}
	}

	@Override
	public void clear() {
		super.clear();
		// clear checks the listener for null before calling it.
		if (galleryPlayListListener != null)
			galleryPlayListListener.onClearPlaylist();
	}
}
