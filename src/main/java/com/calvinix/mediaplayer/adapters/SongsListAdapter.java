/*
 * Backs a RecyclerView of songs shown in a TwoWayView, binding each MusicItem row and showing a
 * now-playing overlay on the row whose URI equals currentUri. A Filter narrows the displayed list
 * by case-insensitive substring match on title, artist or album, and copies the unfiltered list
 * into orginalData the first time it runs. addItems merges new songs into both lists while
 * skipping duplicates, re-sorts by title and then locates the playing song again. The playing song
 * comes from MusicPlayer in ANDROID device mode and from PlaylistManager otherwise, and binding
 * its row caches that row's index in the ContextManager under key.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.ContextManager;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MusicPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lucasr.twowayview.TwoWayView;

public class SongsListAdapter extends RecyclerView.Adapter<SongsListAdapter.SimpleViewHolder> implements Filterable {
    /**
     * The list currently displayed. publishResults replaces it with the filter result, so after
     * filtering it may no longer be the list passed to the constructor. Every element is cast to
     * MusicItem when bound.
     */
    public ArrayList<MediaItem> musicItems;
    /**
     * Stays null until the first filtering pass. From then on it holds the full list, so an empty
     * constraint can restore it, and addItems and sort keep it in step with musicItems.
     */
    ArrayList<MediaItem> orginalData;
    private Context mContext;

    /**
     * Affects only rows bound afterwards, so a rebind is needed before the overlay moves.
     */
    public void setCurrentUri(String currentUri) {
        this.currentUri = currentUri;
    }

    /**
     * Compared with each row's URI during binding. While it is null, no row matches, because
     * equals against null is false.
     */
    private String currentUri = null;

    private PlaylistManager playlistManager;
    private MediaPlayerApplication mApp;

    private MusicPlayer musicPlayer;
    /**
     * Slot under which the playing row's index is stored in and read from the ContextManager.
     */
    private String key;

    private TwoWayView mListView;

    private ContextManager contextManager;

    public String getCurrentUri() {
        return currentUri;
    }

    /**
     * The application context must be a MediaPlayerApplication or the cast fails. The given list
     * is assigned without copying, so addItems also grows the caller's list until a filter result
     * replaces it.
     */
    public SongsListAdapter(Context context, TwoWayView listView, ArrayList<MediaItem> musicItems, String key) {
        mContext = context;
        this.musicItems = musicItems;
        this.key = key;
        mApp = (MediaPlayerApplication) mContext.getApplicationContext();
        playlistManager = PlaylistManager.getInstance(mApp);
        contextManager = mApp.getContextManager();
        musicPlayer = MusicPlayer.getInstance(context);
        this.mListView = listView;

    }

    @Override
    public Filter getFilter() {

        return filter;
    }

    /**
     * Filtering runs on a worker thread and publishing runs on the UI thread, which is why the
     * lists are copied under the adapter's lock first.
     */
    Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Object> FilteredArrList = new ArrayList<Object>();

            ArrayList<MediaItem> snapshot;
            // Locks on the same monitor as the synchronized addItems, so the snapshot is never
            // taken partway through a merge.
            synchronized (SongsListAdapter.this) {
                if (orginalData == null) {
                    orginalData = new ArrayList<MediaItem>(musicItems); // keeps the unfiltered list
                }
                snapshot = new ArrayList<MediaItem>(orginalData);
            }
            // For a null or empty constraint the result is orginalData itself, so after
            // publishing, musicItems and orginalData are the same list object.
            if (constraint == null || constraint.length() == 0) {
                results.count = orginalData.size();
                results.values = orginalData;
            } else {
                // A constraint of "Beat" becomes "beat" and matches a title "Beat It" or an artist
                // "The Beatles". Entries that are not MusicItem never match.
                constraint = constraint.toString().toLowerCase();
                for (MediaItem object : snapshot) {
                    if (object instanceof MusicItem) {
                        MusicItem tmp = (MusicItem) object;
                        if ((tmp.getTitle().toLowerCase()).contains(constraint)) {
                            FilteredArrList.add(object);
                            // Skipping the remaining checks adds an item once even when several of
                            // its fields match.
                            continue;
                        }
                        if ((tmp.getArtistName().toLowerCase()).contains(constraint)) {

                            FilteredArrList.add(object);
                            continue;
                        }
                        if ((tmp.getAlbumName().toLowerCase()).contains(constraint)) {
                            FilteredArrList.add(object);
                            continue;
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
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                // Swaps in the matched list and redraws every row.
                musicItems = (ArrayList<MediaItem>) results.values;

                notifyDataSetChanged();

            }
        }
    };


    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.music_songs_views_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {

        MusicItem item = (MusicItem) musicItems.get(position);

        initVideoItem(holder, item, position);
    }


    private void initVideoItem(SimpleViewHolder holder, MusicItem musicItem, int position) {
        holder.txtAlbumTitle.setText(musicItem.getTitle());
        holder.txtArtistName.setText(musicItem.getArtistName());

        try {
            holder.txtDuration.setText(musicItem.getDurationString());
        } catch (Exception e) {

        }

        holder.txtAlbum.setText(musicItem.getAlbumName());

        ImageFactory.get(mContext).setErrorPlaceholder(R.drawable.placeholder_music_2x).Load(holder.imgAlbumArt, musicItem);
        Log.v("Music", "Thumbnail : " + musicItem.getThumbNailUri());

        String itemUri = musicItem.getURI();
        if (!TextUtils.isEmpty(itemUri)) {

            // Binding the playing row also records its position under key, and notifyDeviceChanged
            // later reads it back through currentPlayingItemPosition.
            if (itemUri.equals(currentUri)) {
                holder.nowPlayingOverlay.setVisibility(View.VISIBLE);
                contextManager.setGlobalIndex(key, position);
            } else {
                holder.nowPlayingOverlay.setVisibility(View.GONE);
            }

            holder.txtOverlayTitle.setText(musicItem.getTitle());
        }

    }

    /**
     * This tries the position cached in the ContextManager first. If that is -1 or no longer holds
     * the playing item, it falls back to a URI scan of the list.
     */
    public void notifyDeviceChanged() {
        removeOverlays();
        int currentPlayItemPos = currentPlayingItemPosition();
        if (isPlayingAt(currentPlayItemPos)) {
            showPlayerOverlays(currentPlayItemPos);
            // The list scrolls only when the cached index is confirmed to hold the playing song.
            mListView.smoothScrollToPosition(currentPlayItemPos);
        } else {
            findCurrentPlayingItem();
        }
    }

    /**
     * The range check makes a stale cached index return false instead of throwing. For example, a
     * cached 7 against a filtered list of 3 items returns false, and the caller falls back to a
     * URI scan. A cached -1 does the same.
     */
    private boolean isPlayingAt(int position) {
        MediaItem mediaItem;
        if (mApp.getDeviceMode() == DeviceMode.ANDROID) {
            mediaItem = musicPlayer.getCurrentMediaItem();
        } else {
            mediaItem = playlistManager.getCurrentItem();
        }
        return mediaItem instanceof MusicItem && position >= 0 && position < musicItems.size()
                && ((MusicItem) mediaItem).getURI().equals(((MusicItem) musicItems.get(position)).getURI());
    }

    /**
     * Scans the displayed list by URI and stops at the first match. If no song is playing, or the
     * current item is not a MusicItem, no row is refreshed.
     */
    public void findCurrentPlayingItem() {

        MediaItem mediaItem = null;

        if (mApp.getDeviceMode() == DeviceMode.ANDROID) {
            mediaItem = musicPlayer.getCurrentMediaItem();
        } else {
            mediaItem = playlistManager.getCurrentItem();
        }

        if (mediaItem != null && mediaItem instanceof MusicItem) {

            for (int i = 0; i < musicItems.size(); i++) {
                MusicItem item = (MusicItem) mediaItem;
                MusicItem selectedItem = (MusicItem) musicItems.get(i);
                if (item.getURI().equals(selectedItem.getURI())) {
                    showNowPlayingOverlay(i);
                    return;
                }
            }
        } else {

            removeOverlays();

        }
    }

    public int currentPlayingItemPosition() {

        return contextManager.getGlobalIndex(key);
    }

    @Override
    public int getItemCount() {
        return musicItems.size();
    }

    /**
     * Has no range check of its own, so position must be valid in musicItems.
     */
    public void showPlayerOverlays(int position) {


        MediaItem mediaItem = null;
        if (mApp.getDeviceMode() == DeviceMode.ANDROID) {
            mediaItem = musicPlayer.getCurrentMediaItem();
        } else {
            mediaItem = playlistManager.getCurrentItem();
        }
        if (mediaItem != null && mediaItem instanceof MusicItem) {
            MusicItem item = (MusicItem) mediaItem;
            MusicItem selectedItem = (MusicItem) musicItems.get(position);

            if (item.getURI().equals(selectedItem.getURI())) {
                showNowPlayingOverlay(position);
            }

        }
    }

    /**
     * The overlay itself is decided in initVideoItem from currentUri. This only rebinds the given
     * row.
     */
    public void showNowPlayingOverlay(int position) {

        MusicItem item = (MusicItem) musicItems.get(position);
        removeOverlays();
        notifyItemChanged(position);
    }


    public void removeOverlays() {
        if (musicItems != null) {
            for (int i = 0; i < musicItems.size(); i++) {
                MusicItem item = (MusicItem) musicItems.get(i);
            }
        }

    }


    /**
     * Each new item is checked against the full list, which is orginalData once a filter has run,
     * and is skipped if either its id or its URI already exists. Because accepted items land in
     * that same list, a duplicate inside the same batch is also skipped. While filtered, new items
     * show even if they do not match the constraint.
     */
    public synchronized void addItems(ArrayList<MusicItem> items) {
        ArrayList<MediaItem> allItems = orginalData != null ? orginalData : musicItems;
        for (MusicItem newItem : items) {
            boolean add = true;
            for (MediaItem existingItem : allItems) {
                if (newItem.getId().equals(existingItem.getId()) || newItem.getURI().equals(existingItem.getURI())) {
                    add = false;
                    break;
                }
            }
            if (add) {
                musicItems.add(newItem);
                // The identity check stops an item from being added twice once an empty-constraint
                // filter has made both fields the same list.
                if (allItems != musicItems) {
                    allItems.add(newItem);
                }
            }
        }
        sort();
        notifyDeviceChanged();
    }

    /**
     * Compares titles in upper case, so "abba" and "ABBA Gold" sort as if both were upper case.
     * orginalData is sorted separately only when it is a different list object.
     */
    private void sort() {
        Comparator<MediaItem> itemComparatorSong = new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem first, MediaItem second) {
                return first.getTitle().toUpperCase().compareTo(second.getTitle().toUpperCase());
            }
        };
        Collections.sort(musicItems, itemComparatorSong);
        if (orginalData != null && orginalData != musicItems) {
            Collections.sort(orginalData, itemComparatorSong);
        }
    }


    /**
     * Looks up each row's views once per inflated layout so rebinding skips findViewById.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public TextView txtAlbumTitle, txtDuration, txtArtistName, txtAlbum, txtOverlayTitle;

        public ImageView imgAlbumArt;
        public RelativeLayout nowPlayingOverlay;

        public int position;


        public SimpleViewHolder(View itemView) {
            super(itemView);

            txtAlbumTitle = (TextView) itemView.findViewById(R.id.title);
            nowPlayingOverlay = (RelativeLayout) itemView.findViewById(R.id.container_music_overlay);
            imgAlbumArt = (ImageView) itemView.findViewById(R.id.music_songs_album_art_imageview);
            txtArtistName = (TextView) itemView.findViewById(R.id.music_songs_artist);
            txtDuration = (TextView) itemView.findViewById(R.id.music_songs_duration);
            txtAlbum = (TextView) itemView.findViewById(R.id.music_songs_albumname);
            txtOverlayTitle = (TextView) itemView.findViewById(R.id.music_title);

        }
    }
}
