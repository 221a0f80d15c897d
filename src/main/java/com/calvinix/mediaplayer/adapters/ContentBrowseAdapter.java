/*
 * Backs the browse list: each entry of a mixed list of MediaItem and MediaFolder objects is bound
 * to a row through a SimpleViewHolder, and the row layout is chosen by AppContext. A media row
 * whose URI equals the current playback URI shows a now-playing overlay, except in
 * DeviceMode.ANDROID. Taps are passed on to an optional QueueListCallback. The constructor gets
 * the playlist manager, context manager and music player through the application and takes the
 * first playlist entry as the current item. Filtering works the same way as in BrowseAdapter: a
 * one-time snapshot, filtered by a lower-cased title substring, then swapped into dlnaObjects.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.calvinix.mediaplayer.model.ContextManager;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistItems;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MusicPlayer;

import java.util.ArrayList;

public class ContentBrowseAdapter extends BaseAdapter implements Filterable {
    /**
     * The list currently displayed; it is public and is replaced by the filter's results on each
     * publish.
     */
    public ArrayList<Object> dlnaObjects;
    ArrayList<Object> orginalData;

    private Context mContext;
    private AppContext appContext;
    private MediaPlayerApplication mApp;
    /**
     * The URI of the current playback item, cached by setCurrentItem and compared against each
     * row's URI at bind time.
     */
    private String currentUri = null;
    private MediaItem currentItem;
    private QueueListCallback listCallback;
    private int playingItem = -1;
    private PlaylistManager playlistManager;
    private ContextManager contextManager;
    private MusicPlayer musicPlayer;
    private Drawable closeDrawable;
    private Drawable folderIcon;
    private Drawable songIcon;

    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Object> FilteredArrList = new ArrayList<Object>();

            // The unfiltered list is copied on the first filtering pass only and is the source for
            // every later query.
            if (orginalData == null) {
                orginalData = new ArrayList<Object>(dlnaObjects); // saves the original data in orginalData
            }
            if (constraint == null || constraint.length() == 0) {
                // set the Original result to return
                results.count = orginalData.size();
                results.values = orginalData;
            } else {
                // Matching is by lower-cased substring, so "live" matches "Live at Home". Entries
                // that are neither folders nor media items never match.
                constraint = constraint.toString().toLowerCase();
                for (int i = 0; i < orginalData.size(); i++) {
                    Object object = orginalData.get(i);
                    if (object instanceof MediaFolder) {
                        MediaFolder dataNames = (MediaFolder) object;
                        if (dataNames.getTitle().toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(object);
                        }
                    } else if (object instanceof MediaItem) {
                        MediaItem dataNames = (MediaItem) object;
                        if (dataNames.getTitle().toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(object);
                        }
                    }
                }
                results.count = FilteredArrList.size();
                results.values = FilteredArrList;
            }

            return results;
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Swapping dlnaObjects and notifying makes getCount and getView read the filtered list
            // from then on.
            if (results.values != null) {
                dlnaObjects = (ArrayList<Object>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }
        }
    };

    public void setListCallback(QueueListCallback listCallback) {
        this.listCallback = listCallback;
    }

    public ContentBrowseAdapter(Context context, AppContext appContext, ArrayList<Object> dlnaObjects) {
        this.mContext = context;
        this.appContext = appContext;
        this.dlnaObjects = dlnaObjects;
        // The cast requires the application object to be a MediaPlayerApplication.
        this.mApp = (MediaPlayerApplication) mContext.getApplicationContext();
        this.playlistManager = PlaylistManager.getInstance(mApp);
        this.contextManager = mApp.getContextManager();
        this.musicPlayer = MusicPlayer.getInstance(context);
        this.closeDrawable = context.getResources().getDrawable(R.drawable.queue_close_2x);
        this.folderIcon = context.getResources().getDrawable(R.drawable.placeholder_tablecell_folder_2x);
        this.songIcon = context.getResources().getDrawable(R.drawable.m_music_songs_2x);
        // Drawable alpha runs from 0 to 255, so 80 draws the close icon at about 31% opacity.
        closeDrawable.setAlpha(80);
        // Runs last because it needs playlistManager, which is assigned above.
        initCurrentItem();

    }

    @Override
    public Object getItem(int i) {
        return dlnaObjects.get(i);
    }

    public ArrayList<Object> getItems() {
        return dlnaObjects;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleViewHolder holder;
        if (convertView == null) {
            // Rows are inflated against the parent without being attached, so the parent's layout
            // params apply. BROWSE uses browse_list_item and every other AppContext uses
            // browse_list_item_proximus.
            convertView = LayoutInflater.from(mContext).inflate( appContext == AppContext.BROWSE ? R.layout.browse_list_item : R.layout.browse_list_item_proximus, parent, false);
            holder = new SimpleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SimpleViewHolder) convertView.getTag();
        }
        // Binding runs on every call, for new and recycled rows alike, so each row is refreshed
        // for the item at this position.
        onBindViewHolder(holder, position);
        return convertView;
    }


    @Override
    public int getCount() {
        return dlnaObjects.size();
    }

    /**
     * Set the current play back item
     */
    public void setCurrentItem(MediaItem currentItem) {
        // A null item clears currentUri, so no row matches and no overlay is shown.
        this.currentItem = currentItem;
        if (currentItem != null) {
            this.currentUri = currentItem.getURI();
        } else {
            this.currentUri = null;
        }
    }

    public String getCurrentUri() {
        return currentUri;
    }

    public static class SimpleViewHolder {
        public View contentView;
        public TextView txtTitle;
        public ImageView imgAlbumArt;
        public RelativeLayout queContents;
        public LinearLayout nowPlayingOverlay;
        public ImageView imgmusicAlbumArt;
        public TextView txtOverlayTitle;
        public TextView txtDate;
        public TextView txtKind;
        public int position;

        /**
         * findViewById returns null for ids missing from the inflated layout, which is why txtDate
         * and txtKind are null-checked at bind time.
         */
        public SimpleViewHolder(View itemView) {
            contentView = itemView;
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            nowPlayingOverlay = (LinearLayout) itemView.findViewById(R.id.nowPlayOverlay);
            imgmusicAlbumArt = (ImageView) itemView.findViewById(R.id.imgmusicAlbumArt);
            queContents = (RelativeLayout) itemView.findViewById(R.id.queContents);
            imgAlbumArt = (ImageView) itemView.findViewById(R.id.imgAlbumArt);
            txtOverlayTitle =(TextView) itemView.findViewById(R.id.music_title);
            txtDate =(TextView) itemView.findViewById(R.id.txtDateModified);
            txtKind = (TextView) itemView.findViewById(R.id.txtKind);
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Takes the first playlist entry as the current item, or null when the playlist is empty. If
     * playlistManager is null, the current item is left untouched.
     */
    private void initCurrentItem() {
        if (this.playlistManager != null) {
            PlaylistItems<MediaItem> list = playlistManager.getPlaylist();
            if (list.size() > 0) {
                MediaItem item = list.get(0);
                this.setCurrentItem(item);
            }
            else {
                this.setCurrentItem(null);
            }
        }
    }

    public interface QueueListCallback {
        void onItemClick(ContentBrowseAdapter.SimpleViewHolder holder, Object mediaItem, int position);
        void onItemLongClick(ContentBrowseAdapter.SimpleViewHolder holder, Object mediaItem, int position);
        void onRemoveClick(int position);
    }

    /**
     * Chooses the binding method by the entry's runtime type, so an entry of any other type leaves
     * the recycled row as it was. Any exception is caught and printed, so a failure while binding
     * one row does not reach getView.
     */
    public void onBindViewHolder(final ContentBrowseAdapter.SimpleViewHolder holder, final int position) {
        try {
            Object object = dlnaObjects.get(position);
            if(object instanceof MediaItem) {
                final MediaItem mediaItem = (MediaItem) object;
                initMediaitem(holder, mediaItem, position);
            }
            else if (object instanceof MediaFolder) {
                final MediaFolder mediaFolder = (MediaFolder) object;
                initMediaFolder(holder,mediaFolder,position);
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    private void initMediaitem(final ContentBrowseAdapter.SimpleViewHolder holder, final MediaItem mediaItem, final int position) {

        String uri = mediaItem.getURI();
        holder.txtTitle.setText(mediaItem.getTitle());
        ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt, mediaItem);
        // The overlay is hidden first so a recycled row never keeps the overlay it showed for an
        // earlier item.
        holder.nowPlayingOverlay.setVisibility(View.GONE);
        holder.position = position;
        if (holder.txtDate != null) {
            holder.txtDate.setText(mediaItem.getDate());
        }
        if (holder.txtKind != null) {
            holder.txtKind.setText(mediaItem.getMimeType());
        }
        // The overlay appears only when the URI is non-null, equals currentUri and the device mode
        // is not ANDROID. For a match, the music icon is visible only for a MusicItem and is kept
        // invisible, still taking up space, for other media types.
        if (uri != null && uri.equals(currentUri) && !(mApp.getDeviceMode() == DeviceMode.ANDROID)) {
            holder.nowPlayingOverlay.setVisibility(View.VISIBLE);
            holder.txtOverlayTitle.setText(mediaItem.getTitle());
            holder.imgmusicAlbumArt.setVisibility(mediaItem instanceof MusicItem ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.nowPlayingOverlay.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind and capture this row's item and position, so a
        // recycled row calls back with its current entry.
        holder.queContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listCallback != null) listCallback.onItemClick(holder, mediaItem, position);

            }
        });

        holder.queContents.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listCallback != null) listCallback.onItemLongClick(holder, mediaItem, position);
                // Returning false leaves the long press unconsumed, so the normal click listener
                // also fires when the finger lifts.
                return false;
            }
        });
    }

    private void initMediaFolder(final ContentBrowseAdapter.SimpleViewHolder holder, final MediaFolder mediaFolder, final int position) {
        holder.txtTitle.setText(mediaFolder.getTitle());
        holder.position = position;
        if (holder.txtDate != null) {
            holder.txtDate.setText(mediaFolder.getDate());
        }
        if (holder.txtKind != null) {
            holder.txtKind.setText(mContext.getResources().getString(R.string.folder));
        }
        // Folders load their thumbnail from the folder's own URI, using the folder drawable as the
        // placeholder.
        ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt, mediaFolder.getThumbNailUri(), R.drawable.placeholder_tablecell_folder_2x);

        holder.queContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listCallback != null) listCallback.onItemClick(holder, mediaFolder, position);

            }
        });
        // The long-click listener is cleared because this view may have been recycled from a media
        // row that set one.
        holder.queContents.setOnLongClickListener(null);

        holder.nowPlayingOverlay.setVisibility(View.GONE);
    }
}
