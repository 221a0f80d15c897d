/*
 * Binds a mixed list of folders and media items to rows of the browse_single_row layout. getView
 * recycles row views through a ViewHolder stored as the view tag, then dispatches on each entry's
 * runtime type. MediaFolder entries and other MediaItem entries each load a thumbnail with their
 * own placeholder and fill in title and date. setSelectedItem and hideTitles change shared state
 * read during binding, and only setSelectedItem requests a redraw.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MediaModule;

import java.util.ArrayList;

public class PictureListAlbumsAdapter extends BaseAdapter {	
	public static final int ITEM_ID = 1000;
	private MediaModule mediaModule;
	private MediaItem selectedAlbum;
	private Context mContext;
	private ArrayList<Object> albums;
	private int cellHeight = 0;
	private boolean hideTitles = false;
	Source source;

	/**
	 * The context must be an Activity, because getView casts it to inflate rows.
	 */
	public PictureListAlbumsAdapter(Context context,
			ArrayList<Object> albums, Source source) {
		this.source = source;
		mContext = context;
		this.albums = albums;
		mediaModule = new MediaModule(mContext);
	}

	public int getCount() {
		return albums.size();
	}

	public Object getItem(int position) {
		return albums.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * notifyDataSetChanged makes the list call getView again for the visible rows.
	 */
	public void setSelectedItem(MediaItem mediaItem){
		this.selectedAlbum = mediaItem;
		notifyDataSetChanged();
	}

	/**
	 * A row is inflated only when nothing is recycled, and the looked-up child views are kept in a
	 * ViewHolder tag for reuse.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.browse_single_row, null);
			holder = new ViewHolder();
			holder.txtAlbumTitle = (TextView) convertView
					.findViewById(R.id.browse_title);
			holder.txtAlbumDate = (TextView) convertView
					.findViewById(R.id.browse_date_lastmodified);
			holder.imgAlbumArt = (ImageView) convertView
					.findViewById(R.id.image);
			holder.lytTitlesContainer = (LinearLayout)convertView.findViewById(R.id.lyt_player_parent_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object obj = getItem(position);
		// MediaFolder is checked before MediaItem so folders get the folder placeholder; entries
		// of neither type leave the row as it was.
		if (obj instanceof MediaFolder) {
			MediaFolder mediaFolder = (MediaFolder) obj;			
			initFolderView(holder,mediaFolder, position);
		} else if (obj instanceof MediaItem) {
			MediaItem mediaItem = (MediaItem) obj;
			initMediaItemView(holder,mediaItem, position);
		}
		
		highlightAlbum(selectedAlbum, getItem(position), convertView);
		return convertView;
	}

	private void highlightAlbum(MediaItem selectedAlbum,Object item,View convertView) {
	}

	private void initFolderView(ViewHolder holder,MediaFolder folder, int position) {
			// Folders pass the folder placeholder resource, while media items pass the gallery
			// placeholder.
			ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt,
					folder.getThumbNailUri(),
					R.drawable.placeholder_folder_2x);
			// Visibility is set on every bind so a recycled row follows the current hideTitles
			// value.
			holder.lytTitlesContainer.setVisibility(this.hideTitles ? View.GONE : View.VISIBLE);
			holder.txtAlbumTitle.setText(folder.getTitle());
			holder.txtAlbumDate.setText(folder.getDate());		
	}

	private void initMediaItemView(ViewHolder holder,MediaItem item, int position) {
			ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt,
					item.getThumbNailUri(),
					R.drawable.placeholder_gallery_2x);
			holder.lytTitlesContainer.setVisibility(this.hideTitles ? View.GONE : View.VISIBLE);
			holder.txtAlbumTitle.setText(item.getTitle());
			holder.txtAlbumDate.setText(item.getDate());		
	}

	public static class ViewHolder {
		public int position;
		public TextView txtAlbumTitle;
		public TextView txtAlbumDate;
		public ImageView imgAlbumArt;
		public LinearLayout lytTitlesContainer;
	}

	/**
	 * The context must be a MediaPlayerActivity here, otherwise the cast throws
	 * ClassCastException.
	 */
	public int getContainerHeight() {
		return ((MediaPlayerActivity)mContext).getContainerHeight();
	}
	
	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;	
	}
	
	/**
	 * Only stores the flag; unlike setSelectedItem it does not call notifyDataSetChanged, so
	 * visible rows change on their next bind.
	 */
	public void hideTitles(boolean hide)
	{
		this.hideTitles = hide;		
	}
}
