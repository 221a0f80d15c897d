/*
 * Backs a list of albums, each a MediaFolder, drawn in the playlist item layout with the album
 * title, a song count and a thumbnail. Rows are recycled through a ViewHolder stored in the view
 * tag, and getCount and getItem read the list passed to the constructor directly.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.utils.ImageFactory;

import java.util.ArrayList;

public class MusicArtistDetailViewPhoneAdatper extends BaseAdapter {

	Context mContext;
	ArrayList<MediaFolder> albums;
	
	public MusicArtistDetailViewPhoneAdatper(Context mContext,
			ArrayList<MediaFolder> albums) {
		this.mContext = mContext;
		this.albums = albums;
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
	
	private static class ViewHolder {
		TextView txtTitle;
		TextView numberOfSongs;
		ImageView imgAlbumArt;
		public int position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if (convertView == null) {

			// mContext must be an Activity for this cast; the ViewHolder caches the count, title
			// and image views of the inflated row.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.music_playlist_view_item, null);
			viewHolder = new ViewHolder();
			
		
			viewHolder.numberOfSongs = (TextView) convertView.findViewById(R.id.number_songs);
			viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.imgAlbumArt = (ImageView) convertView.findViewById(R.id.play_listmusic_AlbumArt);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		
		MediaFolder album = (MediaFolder) getItem(position);
		int songCount = album.getItemCount();
		viewHolder.txtTitle.setText(album.getTitle());
		// More than one song gives the plural, so 2 shows "2 songs" and 1 shows "1 song".
		if (songCount > 1){
			viewHolder.numberOfSongs.setText(String.valueOf(songCount) + " songs");
		}else{
			viewHolder.numberOfSongs.setText(String.valueOf(songCount) + " song");
		}
		
		// Passes the album thumbnail URI and a placeholder drawable to the image loader for this
		// row's image view.
		ImageFactory.get(mContext).Load(viewHolder.imgAlbumArt, album.getThumbNailUri(), R.drawable.placeholder_music_2x);
		
		return convertView;
	}

}
