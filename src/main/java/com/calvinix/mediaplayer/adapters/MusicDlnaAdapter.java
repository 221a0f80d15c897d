/*
 * Lists a mixed list of media items and folders as list rows or grid cells, choosing the layout
 * from the browse context and the saved grid preference. getView inflates a row or reuses a
 * recycled one together with its SimpleViewHolder, then onBindViewHolder fills it from the item at
 * that position. A now-playing overlay appears on the row whose URI matches the current item,
 * which is read from MusicPlayer or PlaylistManager depending on the device mode. Taps are passed
 * to a QueueListCallback, and the Filter narrows the shown list by title against a snapshot of the
 * unfiltered list.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MusicPlayer;

import java.util.ArrayList;

public class MusicDlnaAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private MediaPlayerApplication mApp;
    private PreferenceManager prefs;

    private Drawable closeDrawable;
    private Drawable folderIcon;
    private Drawable songIcon;

    /**
     * Backs getCount, getItem and binding. publishResults swaps in a new list, so after filtering
     * it holds the filtered results rather than the list given to the constructor.
     */
    public ArrayList<Object> dlnaObjects;
    /**
     * Snapshot of the full list, taken the first time performFiltering runs. It is only assigned
     * while null, so every later filter pass searches that first snapshot.
     */
    ArrayList<Object> orginalData;
    private QueueListCallback listCallback;
    private AppContext appContext;

    private String currentUri = null;

    private int playingItem = -1;
    /**
     * Text shown in the overlay's now-playing label. The manual-stop marker string checked in
     * onBindViewHolder hides the overlay on every row instead.
     */
    private String plabackStatus = "";

    private boolean isTablet = false;
    private boolean isGrid = false;

    /**
     * Reads the grid preference once here; notifyDataSetChanged reads it again before each rebind.
     * setAlpha takes 0 to 255, so 80 draws the close icon at about 31% opacity.
     */
    public MusicDlnaAdapter(Context context, AppContext appContext, ArrayList<Object> dlnaObjects) {
        this.mContext = context;
        this.appContext = appContext;
        this.dlnaObjects = dlnaObjects;
        mApp = ((MediaPlayerApplication) mContext.getApplicationContext());
        prefs = PreferenceManager.getPrefs(mContext);
        this.isGrid = prefs.isGridViewType();
        this.isTablet = context.getResources().getBoolean(R.bool.isTablet);

        closeDrawable = context.getResources().getDrawable(R.drawable.queue_close_2x);
        folderIcon = context.getResources().getDrawable(R.drawable.placeholder_tablecell_folder_2x);
        songIcon = context.getResources().getDrawable(R.drawable.m_music_songs_2x);

        closeDrawable.setAlpha(80);
    }

    /**
     * Receives row taps from the listeners that initMediaitem and initMediaFolder attach to each
     * row's container.
     */
    public interface QueueListCallback {
        void onItemClick(SimpleViewHolder holder, Object item);
        void onItemLongClick(SimpleViewHolder holder, Object item, int position);
        void onRemoveClick(int position);
    }

    public void setListCallback(QueueListCallback listCallback) {
        this.listCallback = listCallback;
    }

    @Override
    public Object getItem(int position) {
        return dlnaObjects.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleViewHolder holder;
        int layout = R.layout.music_queue_grid_item;

        // A recycled view keeps the layout it was first inflated with, so the layout choice below
        // only affects newly inflated rows.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

          
            if (appContext == AppContext.BROWSE) {
                layout = isGrid ? R.layout.music_queue_grid_item : R.layout.browse_dlna_list_item;
            } else
                layout = isGrid ? R.layout.music_queue_grid_item : R.layout.music_dlna_list_item;

            convertView = inflater.inflate(layout, parent, false);

            holder = new SimpleViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (SimpleViewHolder) convertView.getTag();

        onBindViewHolder(holder, position);
        return convertView;
    }

    @Override
    public int getCount() {
        return dlnaObjects.size();
    }

    public void setCurrentUri(String currentUri) {
        this.currentUri = currentUri;
    }

    public String getCurrentUri() {
        return this.currentUri;
    }

    public ArrayList<Object> getItems() {
        return dlnaObjects;
    }

    /**
     * Binds either a MediaItem or a MediaFolder. Any exception is caught and printed, which leaves
     * the row bound only as far as binding got.
     */
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {

        try {
            PreferenceManager prefs = PreferenceManager.getPrefs(mContext);
            final Object object = dlnaObjects.get(position);
            if (object instanceof MediaItem) {
                final MediaItem item = (MediaItem) object;
             
                // initMediaitem hides the overlay first, so the checks below only need to decide
                // whether to show it again.
                initMediaitem(holder, item, position);
                MediaItem currentItem = null;
                // In ANDROID mode the current item comes from the local player; in other modes it
                // comes from the playlist manager.
                if (((MediaPlayerApplication) mContext.getApplicationContext()).deviceMode == DeviceMode.ANDROID) {
                    currentItem = MusicPlayer.getInstance(mContext).getCurrentMediaItem();
                } else
                    currentItem = PlaylistManager.getInstance((MediaPlayerApplication) mContext.getApplicationContext()).getCurrentItem();


                // The manual-stop marker hides the overlay even on the row that matches the
                // current item.
                if (plabackStatus != null && plabackStatus.equals("proximus_manual_stop")) {
                    holder.nowPlayingOverlay.setVisibility(View.GONE);
                } else {
                    // The overlay is shown only for the row whose URI matches the current item. In
                    // ANDROID mode it is additionally skipped in CTXT_BROWSE.
                    if (currentItem != null && currentItem.getURI().equals(item.getURI())
                            && (((MediaPlayerApplication) mContext.getApplicationContext()).deviceMode != DeviceMode.ANDROID
                            || prefs.getContextSelection() != FinalVariables.CTXT_BROWSE)) {
                        Log.e("", "current item = " + currentItem.getURI() + " :: " + item.getURI());
                        holder.nowPlayingOverlay.setVisibility(View.VISIBLE);
                        holder.txtNowPlaying.setVisibility(View.VISIBLE);
                        // getPlaybackStatus turns the raw status into display text, so "STOPPED"
                        // appears as the localized string.
                        holder.txtNowPlaying.setText(getPlaybackStatus());
                        // INVISIBLE rather than GONE keeps the art's space in the overlay layout
                        // for items that are not MusicItem.
                        holder.imgmusicAlbumArt.setVisibility(item instanceof MusicItem ? View.VISIBLE : View.INVISIBLE);
                        holder.txtOverlayTitle.setText(item.getTitle());

                    } else
                        holder.nowPlayingOverlay.setVisibility(View.GONE);
                }

            } else if (object instanceof MediaFolder) {
              
                // A recycled view may still show the overlay from an item row it displayed
                // earlier, so folder rows clear it.
                if (holder.nowPlayingOverlay.getVisibility() == View.VISIBLE)
                    holder.nowPlayingOverlay.setVisibility(View.GONE);
                final MediaFolder folder = (MediaFolder) object;
                initMediaFolder(holder, folder, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-reads the grid preference so the next rebind picks thumbnails and placeholders for
        // the current view type.
        this.isGrid = prefs.isGridViewType();
        super.notifyDataSetChanged();
    }

    /**
     * Maps only "STOPPED" to the localized stopped string. Any other non-empty value, such as
     * "PLAYING", is returned unchanged, and null or empty is returned as is.
     */
    private String getPlaybackStatus() {
        if (mContext != null && !TextUtils.isEmpty(plabackStatus)) {
            if (plabackStatus.equals("STOPPED"))
                return mContext.getResources().getString(R.string.stopped);
        }
        return plabackStatus;
    }

    /**
     * Notifying rebinds the visible rows, so the overlay text and visibility pick up the new
     * status at once.
     */
    public void setPlaybackStatus(String playbackStatus) {
        plabackStatus = playbackStatus;
        if (playbackStatus != null && playbackStatus.equals("proximus_manual_stop")) {
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up each view by id once per inflated row. Layouts without the date or kind views leave
     * those fields null, which is why the init methods check them.
     */
    public static class SimpleViewHolder {
        public TextView txtTitle, txtOverlayTitle, txtNowPlaying, txtDate, txtKind;
        public ViewGroup container;
        public RelativeLayout queContents;
        public ImageView imgmusicAlbumArt, imgAlbumArt;
        public LinearLayout nowPlayingOverlay;
        public View itemView;
        public int position;

        public SimpleViewHolder(View itemView) {
            this.itemView = itemView;
            container = (ViewGroup) itemView.findViewById(R.id.music_songs_container);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);

            nowPlayingOverlay = (LinearLayout) itemView.findViewById(R.id.nowPlayOverlay);
            queContents = (RelativeLayout) itemView.findViewById(R.id.queContents);
            imgAlbumArt = (ImageView) itemView.findViewById(R.id.imgAlbumArt);
            txtOverlayTitle = (TextView) itemView.findViewById(R.id.music_title);

            txtDate = (TextView) itemView.findViewById(R.id.txtDateModified);
            txtKind = (TextView) itemView.findViewById(R.id.txtKind);
            imgmusicAlbumArt = (ImageView) itemView.findViewById(R.id.imgmusicAlbumArt);
            txtNowPlaying = (TextView) itemView.findViewById(R.id.now_playing);
        }
    }

    private void initMediaitem(final SimpleViewHolder holder, final MediaItem item, final int position) {
        holder.txtTitle.setText(item.getTitle());
        if (appContext == AppContext.BROWSE) {
            if (holder.txtDate != null && holder.txtKind != null) {
                holder.txtDate.setText(item.getDate());
                holder.txtKind.setText(item.getMimeType());
            }
        }

       
        // Grid cells fall back to the large music placeholder; list rows use the small context
        // icon.
        ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt, item, isGrid ? R.drawable.placeholder_music_2x : R.drawable.context_music_2x);

      
        holder.nowPlayingOverlay.setVisibility(View.GONE);

    
        // Holders are reused, so each bind replaces the listeners, and they capture the item and
        // position of the current bind.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listCallback != null) {
                    listCallback.onItemClick(holder, item);
                }
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listCallback != null) {
                    listCallback.onItemLongClick(holder, item, position);
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    /**
     * Folders get a fixed folder drawable instead of a thumbnail. No long-click listener is set
     * here.
     */
    private void initMediaFolder(final SimpleViewHolder holder, final MediaFolder folder, final int position) {
        int placeholderDrawable = R.drawable.placeholder_folder_2x;
        holder.txtTitle.setText(folder.getTitle());
        if (appContext == AppContext.BROWSE) {
            if (holder.txtDate != null && holder.txtKind != null) {
                holder.txtDate.setText(folder.getDate());
                holder.txtKind.setText(mContext.getResources().getString(R.string.folder));
            }
        }
        // Both values come out the same: in a grid both are placeholder_folder_2x, and in a list
        // both are placeholder_tablecell_folder_2x.
        int drawable = isGrid ? R.drawable.placeholder_folder_2x : R.drawable.placeholder_tablecell_folder_2x;
        int drawable2 = !isGrid ? R.drawable.placeholder_tablecell_folder_2x : placeholderDrawable;
        ImageFactory.get(mContext).loadDrawable(holder.imgAlbumArt, drawable, drawable2);
   
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listCallback != null) {
                    listCallback.onItemClick(holder, folder);
                }
            }
        });
       
        holder.nowPlayingOverlay.setVisibility(View.GONE);
    }

  
    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread.
     */
    Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            final ArrayList<Object> FilteredArrList = new ArrayList<Object>();

            if (orginalData == null) {
                orginalData = new ArrayList<Object>(dlnaObjects);
            }
            // A null or empty query restores the whole snapshot, undoing any earlier filtering.
            if (constraint == null || constraint.length() == 0) {
                results.count = orginalData.size();
                results.values = orginalData;
            } else {

                // Matching ignores case on both sides. For example, the query "Rock" becomes
                // "rock" and matches the title "Classic Rock Hits".
                constraint = constraint.toString().toLowerCase();
                for (final Object data : orginalData) {
                    // Objects that are neither a MediaFolder nor a MediaItem are dropped from
                    // filtered results, though an empty query still includes them.
                    if (data instanceof MediaFolder) {
                        final MediaFolder mediaFolder = (MediaFolder) data;
                        if (mediaFolder.getTitle().toLowerCase().contains(constraint))
                            FilteredArrList.add(data);
                    } else if (data instanceof MediaItem) {
                        final MediaItem mediaItem = (MediaItem) data;
                        if (mediaItem.getTitle().toLowerCase().contains(constraint))
                            FilteredArrList.add(data);
                    }
                }
                results.count = FilteredArrList.size();
                results.values = FilteredArrList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
          
                // After this, getItems returns the filtered list, and positions in callbacks refer
                // to it.
                dlnaObjects = (ArrayList<Object>) results.values;
                notifyDataSetChanged();
            }
        }

    };

    @Override
    public Filter getFilter() {
        // Always returns the same Filter instance, so orginalData persists across queries.
        return filter;
    }

}
