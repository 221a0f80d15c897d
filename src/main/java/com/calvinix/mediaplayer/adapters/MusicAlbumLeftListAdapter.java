/*
 * Backs a list of album rows, each built from a MediaFolder in the list passed to the constructor,
 * showing its title, a song count and a thumbnail. Rows are recycled through a ViewHolder kept in
 * the view tag. The row whose index equals mSelected gets the selected colors whenever rows are
 * next drawn. A view can also be stored and read back through the selected-view accessors, apart
 * from mSelected.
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

public class MusicAlbumLeftListAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<MediaFolder> albums;
	
	/**
	 * Keeps a reference to the given list, so the count and items follow any later change the
	 * caller makes to it.
	 */
	public MusicAlbumLeftListAdapter(Context mContext, ArrayList<MediaFolder> albums) {
		this.mContext = mContext;
		this.albums = albums;
	}
	
	/**
	 * Index of the highlighted row; -1 matches no position, since positions start at 0, so no row
	 * is highlighted until a caller sets it.
	 */
	public int mSelected = -1;
	
	/**
	 * Only stores a view for callers; getView neither reads nor writes it, so it is not kept in
	 * step with mSelected.
	 */
	public View getSelectedView() {
		return selectedView;
	}
	
	public void setSelectedView(View view) {
		selectedView = view;
	}

	private View selectedView;

	@Override
	public int getCount() {

		return albums.size();
	}

	@Override
	public MediaFolder getItem(int position) {

		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// mContext must be an Activity for this cast; the ViewHolder caches the child views so
			// recycled rows skip the findViewById lookups.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.music_album_detail_left_row, null);

			viewHolder = new ViewHolder();
			
			viewHolder.imgAlbumArt = (ImageView) convertView.findViewById(R.id.imgAlbumArt);
			viewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			viewHolder.txt_sub_title = (TextView) convertView.findViewById(R.id.txt_sub_title);


			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the background and the subtitle color, because a recycled row may
		// still carry the colors of the row it showed before.
		if (mSelected == position) {
			convertView.findViewById(R.id.relativeLayout1).setSelected(true);
			convertView.findViewById(R.id.relativeLayout1).setBackgroundColor(
					mContext.getResources().getColor(R.color.musicAlbumSelectedBackground));
			viewHolder.txt_sub_title
					.setTextColor(mContext.getResources().getColor(R.color.musicAlbumSelectedTextColor));

		} else {
			convertView.findViewById(R.id.relativeLayout1).setSelected(false);
			convertView.findViewById(R.id.relativeLayout1).setBackgroundColor(
					mContext.getResources().getColor(R.color.musicAlbumBackground));
			viewHolder.txt_sub_title.setTextColor(mContext.getResources().getColor(R.color.musicAlbumTextColor));
		}
		
		MediaFolder album = getItem(position);
		int songCount = album.getItemCount();

		viewHolder.txt_title.setText(album.getTitle());
		// More than one song gives the plural, so 3 shows "3 songs" and 1 shows "1 song".
		if (songCount > 1){
			viewHolder.txt_sub_title.setText(String.valueOf(songCount) + " songs");
		}else{
			viewHolder.txt_sub_title.setText(String.valueOf(songCount) + " song");
		}

		// Passes the album thumbnail URI and a placeholder drawable to the image loader for this
		// row's image view.
		ImageFactory.get(mContext).Load(viewHolder.imgAlbumArt, album.getThumbNailUri(), R.drawable.placeholder_music_2x);


		return convertView;
	}

	private static class ViewHolder {
		ImageView imgAlbumArt;
		TextView txt_title, txt_sub_title;
		public int position;
	}

}
