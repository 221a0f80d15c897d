/*
 * Shows a searchable list of radio stations, with a now-playing overlay on the row of the station
 * that is playing. getCount and getItem read radioStationsFiltered, while the filter searches the
 * list passed to the constructor and refills radioStationsFiltered on the UI thread. Each bind
 * looks up the playing item, from MusicPlayer in ANDROID device mode and from PlaylistManager
 * otherwise, and compares ids to pick the highlighted row. setPlaybackStatus stores the status
 * text shown on that row and redraws the list. setRadioStations must be called before a favourite
 * icon is clicked, because the click handler calls into it.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.SquareImageView;
import com.calvinix.mediaplayer.interfaces.RadioStations;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.RadioItem;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.dortelix.sdk.model.MediaItem;

import java.util.ArrayList;

public class MusicRadioStationsListAdapter extends ArrayAdapter<RadioItem> implements Filterable {

    Context mContext;
    ArrayList<RadioItem> radioStations;
    LayoutInflater layoutInflater;
    RadioStations stations;
    /**
     * These view fields are reassigned on every getView call, so they hold the views of the row
     * bound most recently, not of any fixed row.
     */
    private SquareImageView imgStationLogo;
    TextView musicStationName;
    TextView txtNowPlaying;
    LinearLayout FavouriteContainer;
    ImageView favIcon;
    RelativeLayout RadioPlayoverlaySelect;

    private MediaPlayerActivity activity;

    public MusicRadioStationsListAdapter(Context context, int resource, ArrayList<RadioItem> objects) {
        super(context, resource, objects);
        this.mContext = context;
        // The cast throws ClassCastException unless the context is a MediaPlayerActivity.
        this.activity = (MediaPlayerActivity) context;

        // A copy of all stations, so the list shows everything until a filter or setter replaces
        // it.
        this.radioStationsFiltered = new ArrayList<RadioItem>(objects);

        // The caller's list itself is kept; the filter reads it, so later changes to it show up on
        // the next filtering.
        this.radioStations = objects;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRadioStations(RadioStations stations) {
        this.stations = stations;
    }

    /**
     * The constructor body runs after this initializer and replaces this empty list.
     */
    ArrayList<RadioItem> radioStationsFiltered = new ArrayList<RadioItem>();

    /**
     * With justremoveduplicates set, only items of the given list that the current filtered list
     * already contains (by equals) are kept, in the given order; for example current [A, B] and
     * given [C, B, A] give [B, A]. Otherwise the given list is copied whole. Neither branch
     * redraws the list.
     */
    public void setRadioStationsFiltered(ArrayList<RadioItem> radioStationsFiltered, boolean justremoveduplicates) {

        if (justremoveduplicates) {
            ArrayList<RadioItem> radioItems = new ArrayList<RadioItem>();
            for (RadioItem radio : radioStationsFiltered) {
                if (this.radioStationsFiltered.contains(radio)) {
                    radioItems.add(radio);
                }
            }
            this.radioStationsFiltered = new ArrayList<RadioItem>(radioItems);
        } else {
            this.radioStationsFiltered = new ArrayList<RadioItem>(radioStationsFiltered);
        }
    }

    /**
     * Returns the live list, so changes made by the caller alter what the adapter shows.
     */
    public ArrayList<RadioItem> getRadioStationsFiltered() {
        return radioStationsFiltered;
    }


    private String currentUri = null;

    public void setCurrentUri(String s) {
        this.currentUri = s;
    }

    public String getCurrentUri() {
        return currentUri;

    }

    /**
     * An out-of-range position prints the stack trace and returns null; getView then leaves the
     * row unbound.
     */
    @Override
    public RadioItem getItem(int position) {
        RadioItem item = null;
        try {
            item = radioStationsFiltered.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * The count follows the filtered list, not the list handed to the superclass.
     */
    @Override
    public int getCount() {
        return radioStationsFiltered.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.radio_stations_list_item, null);
        }

        RadioItem radioItem = getItem(position);
        if (radioItem != null) {
            TextView titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
            titleTextView.setText(radioItem.getTitle());

            TextView typeTextView = (TextView) convertView.findViewById(R.id.type_textview);

            // For example bitrate "128" and encoding "MP3" show "128 MP3"; a null or empty bitrate
            // shows the encoding alone.
            if (radioItem.bitRate != null && radioItem.bitRate.length() > 0) {
                typeTextView.setText(radioItem.bitRate + " " + radioItem.encoding);
            } else {
                typeTextView.setText(radioItem.encoding);
            }

             favIcon = (ImageView) convertView.findViewById(R.id.fav_icon);
              RadioPlayoverlaySelect=(RelativeLayout) convertView.findViewById(R.id.container_radio_overlay);

             musicStationName = (TextView)convertView.findViewById(R.id.music_title);

             imgStationLogo = (SquareImageView)convertView.findViewById(R.id.img_station_logo);
             txtNowPlaying = (TextView)convertView.findViewById(R.id.now_playing);
            FavouriteContainer=(LinearLayout) convertView.findViewById(R.id.favorite_container);
             /* Checking for fav radiostations */
            if(activity!=null){
                if (radioItem.getFavouriteRadioItem() == 1) {
                    favIcon.setImageResource(R.drawable.general_liked_2x);
                } else {
                    favIcon.setImageResource(R.drawable.general_like_2x);

                }
            }

            // The placeholder drawable is used both while the logo loads and when loading fails.
            ImageFactory.get(mContext)
                    .setErrorPlaceholder(R.drawable.placeholder_tablecell_music_2x)
                    .LoadThumb(imgStationLogo, radioItem.getAlbumArtUri(), R.drawable.placeholder_tablecell_music_2x);
            MediaItem currentlyPlayingItem;
            if (((MediaPlayerApplication) mContext.getApplicationContext()).deviceMode == DeviceMode.ANDROID) {
                currentlyPlayingItem = MusicPlayer.getInstance(mContext).getCurrentMediaItem();
            } else {
                currentlyPlayingItem = PlaylistManager
                        .getInstance((MediaPlayerApplication) mContext.getApplicationContext()).getCurrentItem();
            }
            // A cast of null succeeds and clears the field. A failed cast also clears the field.
            try {
                currentlyPlayingRadioItem = (RadioItem) currentlyPlayingItem;
            } catch (Exception e) {
                // the current item is not a radio item
                currentlyPlayingRadioItem = null;
            }
            // Rows are matched to the playing item by id only.
            if (currentlyPlayingRadioItem != null && currentlyPlayingRadioItem.id == radioItem.id) {
                musicStationName.setText(radioItem.getTitle());
                txtNowPlaying.setVisibility(View.VISIBLE);
                FavouriteContainer.setVisibility(View.VISIBLE);
                RadioPlayoverlaySelect.setVisibility(View.VISIBLE);

                // The status text comes from getPlaybackStatus, which maps stop states to a
                // localized word.
                txtNowPlaying.setText(getPlaybackStatus());
                // The icon toggles: a station already marked favourite (value 1) is removed
                // through removeFav, any other is added through favIconClick.
                favIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (radioItem.getFavouriteRadioItem() == 1) {
                            stations.removeFav(radioItem);
                        } else {
                            stations.favIconClick(radioItem);
                        }

                    }
                });
            }  else {
                // Hiding is needed because a recycled row may still show the overlay from the
                // playing station.
                txtNowPlaying.setVisibility(View.GONE);
                RadioPlayoverlaySelect.setVisibility(View.GONE);
                FavouriteContainer.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    /**
     * Since && binds tighter than ||, a status of "STOPPED" with a non-null context, or the
     * manual-stop marker regardless of context, returns the localized stopped string; any other
     * status such as "PLAYING" is returned unchanged.
     */
    private String getPlaybackStatus() {
        return mContext != null && (!TextUtils.isEmpty(this.plabackStatus) && this.plabackStatus.equals("STOPPED"))
                || "proximus_manual_stop".equals(this.plabackStatus) ? mContext.getResources().getString(R.string.stopped) : this.plabackStatus;
    }

    /**
     * Starts empty, so the playing row shows no status until setPlaybackStatus is called.
     */
    private String plabackStatus = "";
    private RadioItem currentlyPlayingRadioItem = null;

    /**
     * A null status is stored as is; the manual-stop marker also clears the playing item, and the
     * list is redrawn either way.
     */
    public void setPlaybackStatus(String s) {
        plabackStatus = s;
        if(s!=null && s.equals("proximus_manual_stop")){
            currentlyPlayingRadioItem =null;
        }
        notifyDataSetChanged();

    }

    /**
     * Keeps stations whose non-empty title contains the query, ignoring case, so "jaz" matches
     * "Jazz FM"; an empty query keeps every titled station. A null query leaves the results'
     * values null, and publishing then changes nothing.
     */
    Filter myFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            final ArrayList<RadioItem> tempList = new ArrayList<RadioItem>();
            if (constraint != null && radioStations != null) {
                // The copy is iterated so that changes to the shared list during filtering do not
                // disturb the loop.
                ArrayList<RadioItem> radioStationsTemp = new ArrayList<RadioItem>(radioStations);
                for (RadioItem radioItem : radioStationsTemp) {
                    if (radioItem.getTitle() != null && !radioItem.getTitle().equals("")) {
                        if (constraint.toString().equals("") || radioItem.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempList.add(radioItem);
                        }
                    }
                }

                filterResults.values = tempList;
                filterResults.count = tempList.size();
            }

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint, final FilterResults results) {
            // The filtered list is cleared and refilled in place on the UI thread; an empty result
            // invalidates the list rather than just signalling a change.
            if (results.values != null) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            radioStationsFiltered.clear();
                            radioStationsFiltered.addAll((ArrayList<RadioItem>) results.values);
                            if (results.count > 0) {
                                notifyDataSetChanged();
                            } else {
                                notifyDataSetInvalidated();
                            }
                        }
                    });
                }
            }
        }
    };


    /**
     * The same filter instance is returned on every call.
     */
    @Override
    public Filter getFilter() {
        return myFilter;
    }
}
