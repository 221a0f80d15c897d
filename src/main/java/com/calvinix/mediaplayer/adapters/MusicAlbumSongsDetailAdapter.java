/*
 * Backs a list of songs, drawing each item with its title and a formatted duration, and marking
 * the row whose URI matches the item now playing. The current item comes from MusicPlayer in
 * ANDROID device mode and from PlaylistManager otherwise. The text on the marked row comes from
 * the status string set through setPlaybackStatus. Title filtering runs through the Filter field:
 * its first run copies the list into orginalData, and each result replaces musicItems, so
 * getCount, getItem and getView then read the filtered list.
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

public class MusicAlbumSongsDetailAdapter extends BaseAdapter implements Filterable{

	private Context mContext;
	private Source source;
	private MusicItem.MusicCategory musicCategory;
	private ArrayList<MediaItem> musicItems;
	private String plabackStatus = "";
	
	/**
	 * Keeps a reference to the given list; a filter result later replaces the field with another
	 * list, after which the caller's list and musicItems differ.
	 */
	public MusicAlbumSongsDetailAdapter(Context mContext,
			Source source, MusicItem.MusicCategory musicCategory, ArrayList<MediaItem> musicItems) {
		this.source = source;
		this.musicCategory = musicCategory;
		this.mContext = mContext;
		this.musicItems = musicItems;
		

	}

	@Override
	public int getCount() {
		return musicItems.size();
	}
	
	/**
	 * Returns the current list, which after filtering is the filtered one rather than the list
	 * given to the constructor.
	 */
	public ArrayList<MediaItem> getMusicItems(){
	    return musicItems;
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
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// mContext must be an Activity for this cast; the ViewHolder caches the row's child
			// views so recycled rows skip the lookups.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.music_album_detail_single_row, null);

			viewHolder = new ViewHolder();
			viewHolder.musicPlayoverlay_select = (RelativeLayout) convertView.findViewById(R.id.music_play_song_container);
			viewHolder.musicPlayText = (TextView) convertView.findViewById(R.id.music_title);
			viewHolder.txtdateLastmodified = (TextView) convertView.findViewById(R.id.music_songs_albumname);

			viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.txtDuration = (TextView) convertView.findViewById(R.id.txt_duration);
			viewHolder.txtNowPlaying = (TextView) convertView.findViewById(R.id.now_playing);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A non-null item that is not a MusicItem makes this cast throw.
		MusicItem mediaItem = (MusicItem) getItem(position);		
		
		MediaItem mItem;
		// The source of the now-playing item depends on the application's device mode.
		if (((MediaPlayerApplication) mContext.getApplicationContext()).deviceMode == DeviceMode.ANDROID) {
			mItem = MusicPlayer.getInstance(mContext).getCurrentMediaItem();
		} else {
			mItem = PlaylistManager.getInstance((MediaPlayerApplication) mContext.getApplicationContext()).getCurrentItem();
		}
		
		// The manual-stop status hides the playing overlay on every row, whatever item is current;
		// the null check covers a null passed to setPlaybackStatus.
		if(plabackStatus != null && plabackStatus.equals("proximus_manual_stop")){
			viewHolder.musicPlayoverlay_select.setVisibility(View.GONE);
			
		}else if (mItem != null && mItem.getURI().equals(musicItems.get(position).getURI())) {
			// Rows are matched to the current item by URI via equals, so the current item's URI
			// must be non-null for this comparison.
			viewHolder.musicPlayoverlay_select.setVisibility(View.VISIBLE);
			viewHolder.txtNowPlaying.setVisibility(View.VISIBLE);
			viewHolder.musicPlayText.setText(mediaItem.getTitle());

			// mContext must be a MediaPlayerActivity for this cast.
			MediaPlayerActivity mMediaPlayerActivity = (MediaPlayerActivity) mContext;
			if(mMediaPlayerActivity != null && mMediaPlayerActivity.isTablet()){
				viewHolder.txtNowPlaying.setText(getPlaybackStatus());
			}else{
				viewHolder.txtNowPlaying.setText(getPlaybackStatus());
			}
		} else {
			// Hiding the overlay here clears it from a recycled row that showed the playing song
			// before.
			viewHolder.musicPlayoverlay_select.setVisibility(View.GONE);
		}
		
		// A null item passes the cast above but fails this check, so its row keeps the texts it
		// had before.
		if (mediaItem instanceof MusicItem) {
			
    		loadViews(viewHolder, mediaItem, position);
    	}
		
		return convertView;
	}

	/**
	 * Fills the title into two views and the formatted duration into two views.
	 */
	private void loadViews(ViewHolder viewHolder, MusicItem musicItem,
			int position) {
		
		viewHolder.musicPlayText.setText(musicItem.getTitle());
		viewHolder.txtTitle.setText(musicItem.getTitle());
    	viewHolder.txtDuration.setVisibility(View.VISIBLE);
    	
		// If formatting the duration throws, both duration views fall back to "--:--" instead of
		// stopping the row's drawing.
		try {
				viewHolder.txtdateLastmodified.setText("" + TimeUtilities.seconds2DurationString(musicItem.getDuration()));
				viewHolder.txtDuration.setText("" + TimeUtilities.seconds2DurationString(musicItem.getDuration()));
		} catch (Exception e) {
			viewHolder.txtDuration.setText("--:--");
			viewHolder.txtdateLastmodified.setText("--:--");
		}
		
	}
   
	private static class ViewHolder {
		ImageView imgAlbumArt;
		TextView txtTitle,txtDuration,musicPlayText,txtNowPlaying,txtdateLastmodified;
		RelativeLayout musicPlayoverlay_select;
		public int position;
	}
	
	/**
	 * Maps the stored status to display text: "STOPPED" becomes the localized stopped string, any
	 * other non-empty status is shown as is, and an empty or null status is returned unchanged.
	 */
	private String getPlaybackStatus(){
		String playbackStatus = plabackStatus;
		if(mContext != null){
			if(!TextUtils.isEmpty(plabackStatus)){
				if(plabackStatus.equals("STOPPED")){
					 playbackStatus = mContext.getResources().getString(R.string.stopped);
					
				}else{
					playbackStatus = plabackStatus;
				}
			}
		}
		return playbackStatus;		
	}
	
	
	/**
	 * Redraws the list so the playing row picks up the new status text or the manual-stop hiding.
	 */
	public void setPlaybackStatus(String selectedTrackPlaybackStatus) {
		this.plabackStatus = selectedTrackPlaybackStatus;
		notifyDataSetChanged();
	}
	
	Filter filter = new Filter()
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {

            FilterResults results = new FilterResults();
            // We implement here the filter logic
            ArrayList<Object> FilteredArrList = new ArrayList<Object>();

            // The unfiltered list is captured only on the first run, so later filters search the
            // full list rather than the previous result.
            if (orginalData == null) {

            	orginalData = new ArrayList<MediaItem>(musicItems); // saves the original data in orginalData
            }

            /*******
             * If constraint(CharSequence that is received) is null returns the orginalData(Original) values else does the Filtering and returns FilteredArrList(Filtered)
             ********/
            if (constraint == null || constraint.length() == 0) {

                // set the Original result to return
                results.count = orginalData.size();
                // An empty or null constraint returns the saved full list, which brings back every
                // row.
                results.values = orginalData;
            } else {
                // Matching is a case-insensitive substring test on the title: a constraint "LOVE"
                // becomes "love" and keeps a title such as "Lovers".
                constraint = constraint.toString().toLowerCase();
                for (Object o : orginalData)
                {
                	// Only MusicItem entries can match; any other MediaItem is left out of every
                	// non-empty filter result.
                	if (o instanceof MusicItem){
                		
                		if (((MusicItem) o).getTitle().toLowerCase().contains(constraint.toString())){
                			FilteredArrList.add(o);
                		}
                		
                	}
                }
                // set the Filtered result to return
                results.count = FilteredArrList.size();
                results.values = FilteredArrList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
        	// Swaps in the result list and redraws; per the Filter contract publishResults runs on
        	// the UI thread, where getView reads musicItems.
        	if (results.values != null){
        		musicItems = (ArrayList<MediaItem>) results.values;
        		notifyDataSetChanged();
        	}
        }
    };
    /**
     * Full unfiltered list, null until the first filter run.
     */
    ArrayList<MediaItem> orginalData;

	@Override
    public Filter getFilter() {
        return filter;
    }
}
