/*
 * Backs a view of music folders, binding each MediaFolder's title, a subtitle and a thumbnail into
 * a recycled row. The displayed list, albums, is a copy of the caller's list, while the caller's
 * list itself is kept as orginalContents. The filter rebuilds its result from that full list on
 * every query, then overwrites albums and refreshes the view. musicCategory is fixed at
 * construction and decides what each subtitle shows.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.SquareImageView;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.utils.ImageFactory;

import java.util.ArrayList;

public class MusicAlbumAdapter extends BaseAdapter implements Filterable{
	
	Context mContext;
	ArrayList<Object> albums;
	ArrayList<Object> orginalData;
	ArrayList<Object> orginalContents;
	
	MusicItem.MusicCategory musicCategory;
	
	/**
	 * Follows the Filter contract: performFiltering runs on a worker thread and publishResults on
	 * the UI thread.
	 */
	Filter filter = new Filter() {
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Replaces the contents in place, so albums stays the same list object that getCount
			// and getItem read.
			if (results.values !=null) {
				albums.clear();
				albums.addAll((ArrayList<Object>) results.values);
			}
			notifyDataSetChanged();
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Log.v("MusicAlbumAdapter", "Perform filtering.....");
			FilterResults results = new FilterResults();
			ArrayList<Object> FilteredArrList = new ArrayList<Object>();

			// Starts from a fresh copy of the full list each time, so narrowing a query from "ro"
			// to "roc" does not depend on the earlier result.
			orginalData =  new ArrayList<Object>(orginalContents);

			// A null or empty query restores every item.
			if (constraint == null || constraint.length() == 0) {
				// set the Original result to return
				results.count = orginalData.size();
				results.values = orginalData;
			} else {
				// Matches substrings of folder titles without regard to case: "Ro" becomes "ro",
				// which keeps "Rock Hits" and drops "Jazz". Items that are not a MediaFolder never
				// pass a non-empty query.
				constraint = constraint.toString().toLowerCase();
				for (Object item : orginalData) {
					
					if (item instanceof MediaFolder){
						MediaFolder f = (MediaFolder)item;
						if (f.getTitle()
								.toLowerCase().contains(constraint.toString()))  {
							FilteredArrList.add(item);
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
	
	/**
	 * albums is copied so that the filter's clear and addAll leave the caller's list untouched.
	 * orginalContents keeps the caller's list, so later changes to it appear at the next
	 * filtering.
	 */
	public MusicAlbumAdapter(Context context, MusicItem.MusicCategory musicCategory, ArrayList<Object> albums){
		this.musicCategory = musicCategory;
		this.mContext = context;
		this.albums = new ArrayList<Object>(albums);
		this.orginalContents = albums;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and cached only for new rows, and recycled rows reuse the
		// holder in their tag. mContext must be an Activity for the cast to succeed.
		if (convertView == null)
		{
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.music_album_view_item, null);
			holder = new ViewHolder();
			holder.txtAlbumTitle = (TextView) convertView.findViewById(R.id.txtAlbumTitle);
			holder.txtAlbumSubTitle = (TextView) convertView.findViewById(R.id.txtAlbumSubTitle);
			holder.imgAlbumArt = (SquareImageView)convertView.findViewById(R.id.imgAlbumArt);
			convertView.setTag(holder);

		} else holder = (ViewHolder) convertView.getTag();
		
		if (albums.size() > 0){
    		Object item = getItem(position);
    		if (item instanceof MediaFolder){
    			initFolder(holder, (MediaFolder)item, position);
    		}else if (item instanceof MediaItem)
    			initMediaItem(holder, (MediaItem)item, position);
		}
		
		return convertView;
	}
	
	private void initFolder(ViewHolder viewHolder, MediaFolder folder, int position){
		
		viewHolder.txtAlbumTitle.setText(folder.getTitle());
		
		int numberOfAlbums = folder.getItemCount();
		int numberofTracks = folder.getNumberOfTracks();
		
		// ARTISTS shows the track count, ALBUMS shows the parent id, and any other category shows
		// the item count. Counts use the singular unless they are above 1: 1 gives "1 song" and 3
		// gives "3 songs".
		if (musicCategory == MusicItem.MusicCategory.ARTISTS){
			if (numberofTracks > 1)
				viewHolder.txtAlbumSubTitle.setText(numberofTracks + " songs");
			else
				viewHolder.txtAlbumSubTitle.setText(numberofTracks + " song");
		}
		else if (musicCategory == MusicItem.MusicCategory.ALBUMS){
			viewHolder.txtAlbumSubTitle.setText(folder.getParentId());
		}
		else if (numberOfAlbums > 1)
			viewHolder.txtAlbumSubTitle.setText(numberOfAlbums + " songs");
		else
			viewHolder.txtAlbumSubTitle.setText(numberOfAlbums + " song");
		

		
		// Loads the folder's thumbnail URI into the square image view, passing the music
		// placeholder drawable.
		ImageFactory.get(mContext).LoadThumb(viewHolder.imgAlbumArt, folder.getThumbNailUri(),R.drawable.placeholder_music_2x);
	}
	
	private void initMediaItem(ViewHolder viewHolder, MediaItem item, int position){
		
	}
	
	private static class ViewHolder {
	
		public TextView txtAlbumTitle;
		public TextView txtAlbumSubTitle;
		public SquareImageView imgAlbumArt;
		public int position;
	}

}
