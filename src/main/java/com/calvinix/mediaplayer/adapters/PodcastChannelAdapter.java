/*
 * Shows podcast channels as list rows and narrows them by a title search. The adapter keeps its
 * own copy of the given channels for display, and keeps the caller's list as the search source, so
 * every search runs over the full set rather than over the last result. getView binds the title
 * and the date, and on tablets also the album art and the episode count. The Filter replaces the
 * display copy with the search result and tells the list to redraw.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.PodcastChannels;
import com.calvinix.mediaplayer.utils.ImageFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PodcastChannelAdapter extends BaseAdapter  implements Filterable{
	
	
	Context mContext;
	/**
	 * These point at the views of the row bound last; getView looks them up again on every call,
	 * so they carry nothing from one row to the next.
	 */
	private TextView podcastTitle,podcastDateModified,podcastEpisodes;
	ArrayList<PodcastChannels> podcastChannels;
	ArrayList<PodcastChannels> filteredPodcastChannels;
	private ImageView podcastAlbumart;
	private boolean isTablet = false;
	
	/**
	 * Day-month-year with dashes, used to format each channel's lastUpdate in getView.
	 */
	private static final String DATE_FORMAT_NOW = "dd-MM-yyyy";
	
	
	public PodcastChannelAdapter(Context context, ArrayList<PodcastChannels> podcastChannels,boolean isTablet)
	{
		this.mContext = context;
		this.isTablet = isTablet;
		// The copy is cleared and refilled by publishResults, so filtering never changes the
		// caller's list; the field below keeps that caller's list, and performFiltering searches
		// it.
		this.podcastChannels = new ArrayList<PodcastChannels>(podcastChannels);
		this.filteredPodcastChannels = podcastChannels;
	}
	
	@Override
	public int getCount() {
		return podcastChannels.size();
	}

	@Override
	public Object getItem(int position) {
		return podcastChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		
		// A recycled row already has the layout, so only a new row is inflated, and inflating
		// needs mContext to be an Activity.
		if (convertView != null) {
			rowView = convertView;
		}
		else
		{
			rowView = ((Activity)mContext).getLayoutInflater()
			.inflate(R.layout.podcast_channel_items, null);
		}
		
		
		podcastAlbumart = (ImageView) rowView.findViewById(R.id.music_podcast_album_art_imageview);
	    podcastTitle = (TextView) rowView.findViewById(R.id.podcast_title);
	    podcastDateModified = (TextView) rowView.findViewById(R.id.music_podacast_modified);
		podcastEpisodes = (TextView)rowView.findViewById(R.id.music_podcast_episodes);
		
	    // Album art is loaded only on tablets, with the same placeholder while loading and on
	    // error.
	    if(isTablet){
	    		ImageFactory.get(mContext).setErrorPlaceholder(R.drawable.placeholder_music_2x).Load(podcastAlbumart, podcastChannels.get(position).imageUrl,
					R.drawable.placeholder_music_2x);
	    }
	    		
	    if(podcastChannels.get(position).title != null)
	    		podcastTitle.setText(podcastChannels.get(position).title.trim());
	    else
	    		podcastTitle.setText("");
		
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		podcastDateModified.setText(sdf.format(podcastChannels.get(position).lastUpdate));
		
		if(isTablet){
			podcastEpisodes.setText(podcastChannels.get(position).itemcount);
		}
				
		return rowView;
	}

	@Override
    public Filter getFilter() {
        return myFilter;
    }
    
    
    
    Filter myFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<PodcastChannels> tempList = new ArrayList<PodcastChannels>();
            // match channel titles case-insensitively against the constraint
            if (constraint != null && filteredPodcastChannels != null) {
            			// The search walks a snapshot of the source list rather than the list
            			// itself.
            			ArrayList<PodcastChannels> PodcastChannelTemp = new ArrayList<PodcastChannels>(filteredPodcastChannels);
                    for (PodcastChannels PodcastChannel : PodcastChannelTemp) {
                        if (PodcastChannel.title != null && PodcastChannel.title.toLowerCase().contains(constraint.toString().toLowerCase())) 
                        {
                            tempList.add(PodcastChannel);
                        }
                    }
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
        	// Nothing happens when performFiltering returned no list; otherwise the display copy
        	// is swapped wholesale for the matches.
        	if(results.values != null){
            	
            	podcastChannels.clear();
            	podcastChannels.addAll((ArrayList<PodcastChannels>) results.values);
            // With zero matches the list is marked invalid instead of only changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
  };
}
