/*
 * Binds a list of picture albums and media items to grid cells built from the picture_album_item
 * layout and marks the currently selected entry. getView recycles cell views through a ViewHolder
 * kept in the view tag. It then sends each entry to initFolder or initMediaItem by its runtime
 * type, and finally to highlightAlbum. The selection set through setSelectedItem and the
 * hideTitles flag are fields shared by all cells and read on each bind, so changes show only after
 * the list rebinds. The context must be an Activity for inflation and a MediaPlayerActivity for
 * getContainerHeight.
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
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.SquareImageView;
import com.calvinix.mediaplayer.interfaces.GridLastItemReachedListener;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.utils.ImageFactory;

import java.util.ArrayList;

public class PictureItemsHorizontalAdapter extends BaseAdapter {

	public static final int ITEM_ID = 1000;
	private Context mContext;
    private ArrayList<MediaItem> albums;
    private MediaItem selectedAlbum;
	private GridLastItemReachedListener listener;
	private int cellHeight = 0;
	private boolean hideTitles = false;
	private boolean hideCount = true;

	public PictureItemsHorizontalAdapter(GridLastItemReachedListener listener, Context context, ArrayList<MediaItem> albums) {
		mContext = context;
		this.albums = albums;
		this.listener = listener;		
	}

    /**
     * Finds the selection with equals-based lookup and falls back to 0, so having no selection, or
     * one no longer in the list, gives the same position as the first entry.
     */
    public int getSelectedAlbumPosition() {
		if(selectedAlbum!=null && this.albums.contains(selectedAlbum))
			return this.albums.indexOf(selectedAlbum);
		else
			return 0;			
	}
	public ArrayList<MediaItem> getAlbums(){
		return this.albums;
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
	 * A cell is inflated with a null parent only when no recycled view is offered; otherwise the
	 * holder saved in the tag avoids repeating the findViewById lookups.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = ((Activity) mContext).getLayoutInflater()
					.inflate(R.layout.picture_album_item, null);
			holder = new ViewHolder();
			holder.txtAlbumTitle = (TextView) convertView
					.findViewById(R.id.txtAlbumTitle);
			holder.txtAlbumDate = (TextView) convertView
					.findViewById(R.id.txtAlbumDate);
			holder.imgAlbumArt = (SquareImageView) convertView
					.findViewById(R.id.imgAlbumArt);
			holder.lytTitlesContainer = (LinearLayout) convertView
					.findViewById(R.id.lytTitlesContainer);
			holder.txtAlbumSize = (TextView) convertView
					.findViewById(R.id.txtAlbumSize);
			holder.imgPlayOverlay = (ImageView) convertView
					.findViewById(R.id.imgPlayOverlay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object obj = getItem(position);
		// MediaFolder is tested first so folders take the folder binding; any other MediaItem
		// takes the item binding.
		if (obj instanceof MediaFolder) {
			MediaFolder mediaFolder = (MediaFolder) obj;			
			initFolder(holder, mediaFolder, position);
		} else if (obj instanceof MediaItem) {
			MediaItem mediaItem = (MediaItem) obj;
			initMediaItem(holder, mediaItem, position);
		}
		// Runs after binding so the selection markers of a recycled cell are reset for its new
		// entry.
		highlightAlbum(selectedAlbum, getItem(position), convertView);
		return convertView;
	}

	/**
	 * Selection matches by reference, so an equal but distinct MediaItem instance is not marked.
	 * In ANDROID device mode the selected cell shows the selected_imageview overlay; in any other
	 * mode it shows the now-playing-on-TV label instead. In both modes the other marker is hidden,
	 * so a recycled cell never keeps a stale one.
	 */
	private void highlightAlbum(Object selectedAlbum, Object item,View convertView) {

		if(item instanceof MediaItem){
			if( ((MediaPlayerApplication)mContext.getApplicationContext()).deviceMode == DeviceMode.ANDROID){
				convertView.findViewById(R.id.txt_now_playing_on_tv).setVisibility(View.GONE);
		        
				if(selectedAlbum!=null && selectedAlbum==(MediaItem)item){
		        	convertView.findViewById(R.id.selected_imageview).setVisibility(View.VISIBLE);
		        }else{
		        	convertView.findViewById(R.id.selected_imageview).setVisibility(View.GONE);
		        }
			}else{
				((ImageView) convertView.findViewById(R.id.selected_imageview)).setVisibility(View.GONE);
				if(selectedAlbum!=null && selectedAlbum==(MediaItem)item){
					convertView.findViewById(R.id.txt_now_playing_on_tv).setVisibility(View.VISIBLE);			        
		        }else{		        	
		        	 convertView.findViewById(R.id.txt_now_playing_on_tv).setVisibility(View.GONE);
		        }
			}
		}
	}
	private void initFolder(ViewHolder holder, MediaFolder mediaFolder,int position) {
			// Clears the shared hideTitles flag before it is read, so folder cells always show
			// their titles and cells bound later see false until hideTitles(true) is called again.
			hideTitles = false;
	        // A missing date becomes an empty string so the recycled cell does not keep the
	        // previous entry's date.
	        if (mediaFolder.getDate() == null) {
	            holder.txtAlbumDate.setText("");
	        } else {
	            holder.txtAlbumDate.setText(mediaFolder.getDate());
	        }

	        holder.txtAlbumTitle.setText(mediaFolder.getTitle());
	        ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt,
	                mediaFolder.getThumbNailUri(), R.drawable.placeholder_folder_2x);

	        holder.lytTitlesContainer.setVisibility(this.hideTitles ? View.GONE : View.VISIBLE);
	        
	        holder.txtAlbumSize.setText(String.valueOf(mediaFolder.getItemCount()));
	        
	        Source itemSource = mediaFolder.getSource();
			// Both branches set visibility because cells are recycled: without the VISIBLE branch,
			// a non-DLNA folder could inherit GONE from an earlier DLNA folder.
			if(itemSource!=null && itemSource==Source.DLNA){
		    	holder.txtAlbumSize.setVisibility(View.GONE);
		    	holder.txtAlbumDate.setVisibility(View.GONE);
		    } else {
		    	holder.txtAlbumSize.setVisibility(View.VISIBLE);
		    	holder.txtAlbumDate.setVisibility(View.VISIBLE);
		    }
	}


	private void initMediaItem(ViewHolder holder, MediaItem mediaItem,int position) {
		holder.lytTitlesContainer.setVisibility(this.hideTitles ? View.GONE : View.VISIBLE);
        holder.txtAlbumTitle.setText(mediaItem.getTitle());
        holder.txtAlbumDate.setText(mediaItem.getDate());
		Source itemSource = mediaItem.getSource();
		if(itemSource!=null && itemSource==Source.DLNA)
	    	holder.txtAlbumDate.setVisibility(View.GONE);
		else
	    	holder.txtAlbumDate.setVisibility(View.VISIBLE);
		
		// LOCAL items use a different LoadThumb overload than every other source, including a null
		// source.
		if(mediaItem.getSource()==Source.LOCAL){ 
			ImageFactory.get(mContext).LoadThumb(mediaItem.getOrientation(),
					holder.imgAlbumArt, mediaItem);
		}else{
			ImageFactory.get(mContext).LoadThumb(
					holder.imgAlbumArt, mediaItem.getOrientation(),mediaItem);
		}
	}

	public static class ViewHolder {
		public int position;
		public TextView txtAlbumTitle;
		public TextView txtAlbumDate;
		public SquareImageView imgAlbumArt;
		public ImageView imgPlayOverlay;
		public LinearLayout lytTitlesContainer;
		public TextView txtAlbumSize;
	}
	
	public int getContainerHeight() {
		return ((MediaPlayerActivity)mContext).getContainerHeight();
	}
	
	/**
	 * Only stores the flag; cells change on their next bind, and initFolder sets it back to false.
	 */
	public void hideTitles(boolean hide)
	{
		this.hideTitles = hide;		
	}
	
    /**
     * notifyDataSetChanged makes the list call getView again, so highlightAlbum redraws the
     * markers for the new selection.
     */
    public void setSelectedItem(MediaItem mediaItem){
        this.selectedAlbum = mediaItem;
        notifyDataSetChanged();
    }
}
