/*
 * Backs a grid or list of one browsed media folder, showing its subfolders first and then its
 * media items as one flat range of positions. getView picks the grid or list row layout from the
 * view type stored in preferences. It reuses a recycled row only when that row's holder was built
 * for the same mode, then binds text, sets playback overlays through highlightAlbum, attaches
 * click handlers and loads thumbnails. The selected item, the playback status and the duration are
 * pushed in through setSelectedItem, setPlaybackStatus and setTotalDuration, and each change
 * triggers a rebind. Clicks are filtered by the slideshow mode from preferences before they reach
 * the registered OnItemsClickListener.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Alert;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MultiModeArray;

import java.util.ArrayList;

public class MusicSMBListAlbumsAdapter extends BaseAdapter {
    private Context mContext;
    private MediaPlayerApplication mApp;
    private MediaFolder mediaFolder;
    private String bucketId;
    private OnItemsClickListener onItemsClickListener;
    /**
     * An empty string means no status has been set, and getPlaybackStatus then asks the gallery
     * instead; setPlaybackStatus stores "" for null, so this never holds null.
     */
    private String plabackStatus = "";
    /**
     * Each media row is compared with this item by URI to mark it as now playing;
     * setPlaybackStatus clears it when the manual-stop status arrives.
     */
    private MediaItem selectedAlbum;
    /**
     * Points at the now-playing TextView of the most recent row bound for the selected item, so
     * outside code can update that text directly. It is reassigned on every such bind, and because
     * rows are recycled it may end up on a row now showing another item.
     */
    public TextView nowPlayingTxt;
    /**
     * Holds the last duration string written during binding; setTotalDuration compares incoming
     * values against it.
     */
    private String totalDuration = null;
    private Source source;
    private int cellHeight = 0;
    private Activity mActivity;
    private PlaylistGallery playlistGallery;
    /**
     * 0 selects the grid layout and any other value selects the list; it is read from preferences
     * here and again on every notifyDataSetChanged.
     */
    private int viewStyle = 0;
    private PreferenceManager prefs;


    public MusicSMBListAlbumsAdapter(Context pContext, MediaFolder mediaFolder, String bucketId, Source source,
                                     boolean forMusic, PlaylistGallery playlistGallery, PreferenceManager prefs) {
        super();
        this.source = source;
        this.mContext = pContext;
        // pContext must be an Activity, or this cast throws ClassCastException; other methods
        // further cast it to MediaPlayerActivity.
        this.mActivity = (Activity) pContext;
        this.mApp = (MediaPlayerApplication) pContext.getApplicationContext();
        this.mediaFolder = mediaFolder;
        this.bucketId = bucketId;
        this.playlistGallery = playlistGallery;
        this.prefs = prefs;
        viewStyle = prefs.getViewType();
    }

    /**
     * Receives taps and long presses with the adapter position; the view passed in is the whole
     * row.
     */
    public interface OnItemsClickListener {

        public void onItemClick(int position, View view);

        public void onItemLongClick(int position, View view);
    }

    public void setOnItemsClickListener(OnItemsClickListener mOnItemsClickListener) {
        onItemsClickListener = mOnItemsClickListener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-reading the view type before the redraw lets a grid/list switch take effect, and
        // getView then inflates fresh rows because the recycled holders' gridMode no longer
        // matches.
        viewStyle = prefs.getViewType();
        super.notifyDataSetChanged();
    }

    /**
     * Builds a new list on each call, in the same order getItem uses: every subfolder, then every
     * media item.
     */
    public ArrayList<Object> getItems() {
        ArrayList<Object> allItems = new ArrayList<Object>();
        allItems.addAll(mediaFolder.getSubFolders());
        allItems.addAll(mediaFolder.getMediaItems());
        return allItems;
    }

    /**
     * Returns the gallery's own list, so the contains check in the click handler sees whatever the
     * gallery has queued.
     */
    public ArrayList<MediaItem> getMultimodeItems() {
        return playlistGallery.multimodeItems;
    }

    public MultiModeArray getSlideshowItems() {
        return playlistGallery.createSlideshowItems;
    }

    @Override
    public int getCount() {

        // getItem treats positions below the subfolder count as folders and the rest as media
        // items, so this count is expected to cover both lists.
        return mediaFolder.getItemsSize();
    }

    @Override
    public Object getItem(int position) {
        Object o = null;
        // Example: with 3 subfolders, position 2 is the third folder, and position 5 maps to media
        // index 5 - 3 = 2. A position past both lists makes the list lookup throw.
        if (position < mediaFolder.getSubFolders().size()) {
            o = mediaFolder.getSubFolders().get(position);
        } else {
            int folderSize = mediaFolder.getSubFolders().size();
            int mediaPos = position - folderSize;
            o = mediaFolder.getMediaItems().get(mediaPos);
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        boolean isGrid = false;
        // viewStyle 0 means grid; every other value gives the list layout.
        if (viewStyle == 0) {
            isGrid = true;
        }
        Object item = getItem(position);

        // A recycled row is reused only if it was built for the current mode, since the grid and
        // list holders fill different view fields and leave the others null.
        if (convertView == null || ((ViewHolder) convertView.getTag()).gridMode != isGrid) {
            convertView = LayoutInflater.from(mContext).inflate(isGrid ? R.layout.picture_items_grid_item : R.layout.picture_items_list_item, parent, false);

            holder = new ViewHolder(convertView, isGrid);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs first so overlays are reset, then fresh listeners capture this position,
        // and the thumbnail is requested last.
        bindItem(holder, position, item, convertView, isGrid);
        setListener(convertView, position);
        loadAlbumArt(holder, item, isGrid);

        return convertView;
    }

    /**
     * Views found in only one layout stay null in the other mode. For example, txtKind,
     * nowPlayOverlay and txtDuration are null for grid rows, and imgPlayOverlay and
     * lytTitlesContainer are null for list rows. txtNowPlaying is looked up by a different id in
     * each mode.
     */
    public static class ViewHolder {
        public TextView txtAlbumTitle, txtAlbumDate, txtAlbumSize;
        public ImageView imgAlbumArt, imgPlayOverlay, imgFavIcon, selected_imageview, selectCheckbox;
        public TextView txtMusicTitle, txtNowPlaying, txtKind, addedToQueue, txtDuration;
        public LinearLayout nowPlayOverlay, lytTitlesContainer;
        public View imgMusicSpeeker, nowPlayingOverlay;
        public int position;
        public boolean gridMode;

        public ViewHolder(View v, boolean isGrid) {
            gridMode = isGrid;
            txtAlbumTitle = (TextView) v.findViewById(R.id.txtAlbumTitle);
            txtAlbumDate = (TextView) v.findViewById(R.id.txtAlbumDate);
            imgAlbumArt = (ImageView) v.findViewById(R.id.imgAlbumArt);
            selectCheckbox = (ImageView) v.findViewById(R.id.select_checkbox);
            addedToQueue = (TextView) v.findViewById(R.id.addedToQueue);
            if (isGrid) {
                lytTitlesContainer = (LinearLayout) v.findViewById(R.id.lytTitlesContainer);
                txtAlbumSize = (TextView) v.findViewById(R.id.txtAlbumSize);
                selected_imageview = (ImageView) v.findViewById(R.id.selected_imageview);
                imgPlayOverlay = (ImageView) v.findViewById(R.id.imgPlayOverlay);
                txtNowPlaying = (TextView) v.findViewById(R.id.txt_now_playing_on_tv);
            } else {
                nowPlayOverlay = (LinearLayout) v.findViewById(R.id.nowPlayOverlay);
                txtKind = (TextView) v.findViewById(R.id.txtKind);
                txtMusicTitle = (TextView) v.findViewById(R.id.music_title);
                txtNowPlaying = (TextView) v.findViewById(R.id.now_playing);
                txtDuration = (TextView) v.findViewById(R.id.txt_duration);
                imgMusicSpeeker = v.findViewById(R.id.imgmusicAlbumArt);
                imgFavIcon = (ImageView) v.findViewById(R.id.fav_icon);
            }
        }
    }

    public void bindItem(final ViewHolder holder, final int position, final Object item, View convertView, boolean isGrid) {
        // The defaults cover folders. A media item replaces kind with its MIME type, and only
        // folders fill albumSize with their item count.
        String title = "", date = "", albumSize = "", kind = mContext.getResources().getString(R.string.folder);
        if (item instanceof MediaItem) {
            title = formatTitle(((MediaItem) item).getTitle());
            date = ((MediaItem) item).getDate();
            kind = ((MediaItem) item).getMimeType();
        } else if (item instanceof MediaFolder) {
            title = formatTitle(((MediaFolder) item).getTitle());
            date = ((MediaFolder) item).getDate();
            albumSize = String.valueOf(((MediaFolder) item).getItemCount());
        }
        holder.txtAlbumTitle.setText(title);
        holder.txtAlbumDate.setText(date);
        holder.txtAlbumDate.setVisibility(isDateEnabled(item, isGrid) ? View.VISIBLE : View.GONE);
        // Exceptions raised while binding are caught and printed, so getView still returns the row
        // even if a view is missing.
        if (isGrid) {
            try {
                if (holder.txtAlbumSize != null) {
                    holder.txtAlbumSize.setText(albumSize);
                    holder.txtAlbumSize.setVisibility(isAlbumSizeEnabled(item) ? View.VISIBLE : View.GONE);
                }
                holder.imgPlayOverlay.setVisibility(item instanceof VideoItem ? View.VISIBLE : View.GONE);
                holder.lytTitlesContainer.setVisibility(isTitleEnabled(item, isGrid) ? View.VISIBLE : View.GONE);
                // The now-playing text and selection mark are hidden first because a recycled row
                // may still show them from its previous item; highlightAlbum re-shows them only
                // for the selected item.
                holder.txtNowPlaying.setVisibility(View.GONE);

                holder.selected_imageview.setVisibility(View.GONE);
                highlightAlbum(selectedAlbum, getItem(position), holder, isGrid);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                if (holder != null && holder.txtKind != null && kind != null) {
                    holder.txtKind.setText(kind);
                }
                highlightAlbum(selectedAlbum, getItem(position), holder, isGrid);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Folders are left untouched. Media rows follow one of three paths: slideshow mode 1 with an
     * external device, the Android device mode, or any other device mode. In each path a row
     * counts as now playing when its URI equals the selected item's URI.
     */
    private void highlightAlbum(MediaItem selectedAlbum, Object item, final ViewHolder holder, boolean isGrid) {
        if (!(item instanceof MediaFolder)) {
            int mode = prefs.getSlideShowMode();
            // In queue-building mode on an external device, the queue label is hidden and its
            // animation cleared, so a recycled row does not replay the feedback from an earlier
            // click.
            if (mode == 1 && ((MediaPlayerApplication) mContext.getApplicationContext()).deviceMode == DeviceMode.EXTERNAL) {
                holder.selectCheckbox.setVisibility(View.GONE);
                if (item instanceof MediaItem) {
                    holder.addedToQueue.setVisibility(View.INVISIBLE);
                    holder.addedToQueue.clearAnimation();
                    holder.selectCheckbox.setVisibility(View.GONE);
                    if (selectedAlbum != null && item != null && selectedAlbum.getURI().equals(((MediaItem) item).getURI())) {
                        if (isGrid) {
                            holder.txtNowPlaying.setVisibility(View.VISIBLE);
                            holder.txtNowPlaying.setText(getPlaybackStatus());
                        } else {
                            holder.nowPlayOverlay.setVisibility(View.VISIBLE);

                            totalDuration = selectedAlbum.getDurationString();
                            // Tablets show the playback status with a separate duration field,
                            // while phones show only the duration in the now-playing field.
                            if (mActivity != null && ((MediaPlayerActivity) mActivity).isTablet()) {
                                holder.txtNowPlaying.setText(getPlaybackStatus());
                                holder.txtDuration.setVisibility(View.VISIBLE);
                                holder.txtDuration.setText(totalDuration);
                            } else {
                                holder.txtNowPlaying.setText(totalDuration);
                            }
                        }
                        // Remembered so outside code can update the now-playing text without a
                        // full rebind.
                        nowPlayingTxt = holder.txtNowPlaying;
                        holder.addedToQueue.setVisibility(View.GONE);
                    } else {
                        if (isGrid) {
                            holder.txtNowPlaying.setVisibility(View.GONE);
                        } else {
                            holder.nowPlayOverlay.setVisibility(View.GONE);
                        }
                        holder.addedToQueue.setVisibility(View.GONE);
                    }
                }
            } else {

                holder.selectCheckbox.setVisibility(View.GONE);
                holder.addedToQueue.setVisibility(View.GONE);

                if (item instanceof MediaItem) {
                    // On the Android device mode the list overlay is hidden first and then shown
                    // again only on the matching row, along with the selected item's title.
                    if (((MediaPlayerApplication) mContext.getApplicationContext()).deviceMode == DeviceMode.ANDROID) {
                        if (holder.nowPlayOverlay != null) {
                            holder.nowPlayOverlay.setVisibility(View.GONE);
                        }
                        if (selectedAlbum != null && item != null && selectedAlbum.getURI().equals(((MediaItem) item).getURI())) {
                            if (isGrid) {
                                holder.txtNowPlaying.setVisibility(View.VISIBLE);
                                holder.txtNowPlaying.setText(getPlaybackStatus());
                            } else {
                                holder.nowPlayOverlay.setVisibility(View.VISIBLE);
                                totalDuration = selectedAlbum.getDurationString();
                                if (mActivity != null && ((MediaPlayerActivity) mActivity).isTablet()) {
                                    holder.txtNowPlaying.setText(getPlaybackStatus());
                                    holder.txtDuration.setVisibility(View.VISIBLE);
                                    holder.txtDuration.setText(totalDuration);
                                } else {
                                    holder.txtNowPlaying.setText(totalDuration);
                                }
                                holder.txtMusicTitle.setText(selectedAlbum.getTitle());
                                holder.txtMusicTitle.setVisibility(View.VISIBLE);
                            }
                            nowPlayingTxt = holder.txtNowPlaying;
                        } else {
                            if (isGrid) {
                                holder.txtNowPlaying.setVisibility(View.GONE);
                            } else {
                                holder.nowPlayOverlay.setVisibility(View.GONE);
                            }
                        }
                        if (selectedAlbum != null && item != null && selectedAlbum.getURI().equals(((MediaItem) item).getURI()) && mode == 2) {
                            holder.selectCheckbox.setVisibility(View.GONE);
                        } else {
                            holder.selectCheckbox.setVisibility(View.GONE);
                        }

                    } else {
                        // Any other device mode also fills the list overlay, but for non-matching
                        // list rows it still writes status or duration text before hiding the
                        // overlay.
                        holder.selectCheckbox.setVisibility(View.GONE);

                        if (selectedAlbum != null && item != null && selectedAlbum.getURI().equals(((MediaItem) item).getURI())) {
                            if (isGrid) {
                                holder.txtNowPlaying.setVisibility(View.VISIBLE);
                                holder.txtNowPlaying.setText(getPlaybackStatus());
                            } else {
                                totalDuration = selectedAlbum.getDurationString();
                                if (mActivity != null && ((MediaPlayerActivity) mActivity).isTablet()) {
                                    holder.txtNowPlaying.setText(getPlaybackStatus());
                                    holder.txtDuration.setVisibility(View.VISIBLE);
                                    holder.txtDuration.setText(totalDuration);
                                } else {
                                    holder.txtNowPlaying.setText(totalDuration);
                                }
                                holder.nowPlayOverlay.setVisibility(View.VISIBLE);
                                holder.txtMusicTitle.setText(((MediaItem) item).getTitle());
                            }
                            nowPlayingTxt = holder.txtNowPlaying;
                        } else {
                            if (isGrid) {
                                holder.txtNowPlaying.setVisibility(View.GONE);
                            } else {
                                if (mActivity != null && ((MediaPlayerActivity) mActivity).isTablet()) {
                                    holder.txtNowPlaying.setText(getPlaybackStatus());
                                } else {
                                    // The cached duration is refreshed only when a selection
                                    // exists; otherwise the last cached string, possibly null, is
                                    // written.
                                    if (selectedAlbum != null)
                                        totalDuration = selectedAlbum.getDurationString();
                                    holder.txtNowPlaying.setText(totalDuration);
                                }
                                holder.nowPlayOverlay.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

    }

    // Falls back to the gallery's status when none has been set; stop states show the localized "stopped" text.
    private String getPlaybackStatus() {
        // Worked cases: "" with a gallery returns the gallery's status, "STOPPED" or the
        // manual-stop string returns the localized stopped text, and "PLAYING" is returned as is.
        // plabackStatus is never null, so the second equals cannot throw.
        if (TextUtils.isEmpty(plabackStatus) && playlistGallery != null) {
            return playlistGallery.getPlayBackStatus();
        } else if ((mContext != null && !TextUtils.isEmpty(plabackStatus) && plabackStatus.equals("STOPPED")) || plabackStatus.equals("proximus_manual_stop"))
            return mContext.getResources().getString(R.string.stopped);
        else {
            return plabackStatus;
        }
    }

    /**
     * Media items from SMB load their thumbnail URI with the music placeholder, and other media
     * items pass their orientation and the item itself. Folders use a grid or table-cell folder
     * placeholder depending on mode.
     */
    private void loadAlbumArt(final ViewHolder holder, final Object item, boolean isGrid) {
        if (item instanceof MediaItem) {
            MediaItem mediaItem = (MediaItem) item;
            Source itemSource = mediaItem.getSource();
            if (itemSource == Source.SMB) {
                ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt, mediaItem.getThumbNailUri(),
                        R.drawable.placeholder_music_2x);
            } else
                ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt, mediaItem.getOrientation(), mediaItem);
        } else if (item instanceof MediaFolder) {
            MediaFolder mediaFolder = (MediaFolder) item;
            ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt, mediaFolder.getThumbNailUri(),
                    isGrid ? R.drawable.placeholder_folder_2x : R.drawable.placeholder_tablecell_folder_2x);
        }
    }

    /**
     * Only non-empty titles containing "/" are passed to CommonFunctions.replaceString; null,
     * empty and slash-free titles come back unchanged.
     */
    private String formatTitle(String m) {
        if (!TextUtils.isEmpty(m) && m.contains("/")) {
            m = CommonFunctions.replaceString(m, "/");
        }
        return m;
    }

    /**
     * In the grid, only music items and folders show the title container, so a video or picture
     * tile hides it; list rows always show it.
     */
    private boolean isTitleEnabled(Object item, boolean isGrid) {
        if (isGrid) {
            if ((item != null && item instanceof MusicItem) || (item instanceof MediaFolder)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * The item count appears only for folders whose source is not SMB, DLNA, WEB, YOUTUBE or
     * PICASA, and media items never show it. The single | evaluates every comparison but gives the
     * same result as ||.
     */
    private boolean isAlbumSizeEnabled(Object item) {
        if (item instanceof MediaFolder) {
            if (((MediaFolder) item).getSource() == Source.SMB |
                    ((MediaFolder) item).getSource() == Source.DLNA |
                    ((MediaFolder) item).getSource() == Source.WEB |
                    ((MediaFolder) item).getSource() == Source.YOUTUBE |
                    ((MediaFolder) item).getSource() == Source.PICASA)

                return false;
            else
                return true;
        }
        return false;
    }

    /**
     * In the grid, dates are hidden for videos, and for every item when the adapter's own source
     * is SMB. List rows always show the date.
     */
    private boolean isDateEnabled(Object item, boolean isGrid) {
        if (isGrid) {
            if (item instanceof VideoItem) {
                return false;
            } else if (this.source == Source.SMB) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Requires the context to be a MediaPlayerActivity.
     */
    public int getContainerHeight() {
        return ((MediaPlayerActivity) (mContext)).getContainerHeight();
    }

    public void setCellHeight(int cHeight) {
        cellHeight = cHeight;
    }


    /**
     * New listeners are attached on every bind so they capture the row's current position rather
     * than the position of the item the recycled view showed before.
     */
    private void setListener(View v, final int position) {
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemsClickListener != null) {
                    // When prefs is null, mode stays 4, which matches none of the branches below,
                    // so the click passes straight to the listener.
                    int mode = 4;
                    if (prefs != null) {
                        mode = prefs.getSlideShowMode();
                    }
                    Object tag = v.getTag();
                    // The row's tag must be a ViewHolder; otherwise the click is dropped without
                    // notifying the listener.
                    if (tag != null && tag instanceof MusicSMBListAlbumsAdapter.ViewHolder) {
                        final MusicSMBListAlbumsAdapter.ViewHolder holder = (MusicSMBListAlbumsAdapter.ViewHolder) v.getTag();
                        Object object = getItem(position);
                        if (object instanceof MediaItem) {
                            // In queue mode a tap animates a label: stream error when the URI is
                            // null, already added when the gallery's queue contains the item, and
                            // added to queue otherwise. Only a null URI stops the click;
                            // exceptions are swallowed, and the listener is still called.
                            if (mode == 1)
                                try {
                                    if (getMultimodeItems().contains((MediaItem) getItem(position))) {
                                        holder.addedToQueue.setVisibility(View.VISIBLE);
                                        holder.addedToQueue.setText(((MediaItem) getItem(position)).getURI() == null ? mActivity.getResources().getString(R.string.stream_error) : mContext.getResources().getString(R.string.already_added));
                                    } else {
                                        holder.addedToQueue.setVisibility(View.VISIBLE);
                                        holder.addedToQueue.setText(((MediaItem) getItem(position)).getURI() == null ? mActivity.getResources().getString(R.string.stream_error) : mContext.getResources().getString(R.string.added_to_queue));
                                    }
                                    holder.addedToQueue.clearAnimation();
                                    holder.addedToQueue.startAnimation(AnimationUtils.loadAnimation(mContext,
                                            R.anim.enable_animation));

                                    if (((MediaItem) getItem(position)).getURI() == null) {
                                        return;
                                    }
                                } catch (Exception e) {
                                }
                            else if (mode == 0) {

                                // In mode 0, an item without a URI shows a playback-error alert
                                // and the click stops there.
                                if (((MediaItem) getItem(position)).getURI() == null) {
                                    Alert.init(mActivity)
                                            .setTitle(R.string.playback_error)
                                            .setMessage(R.string.stream_error)
                                            .setOkButtonText(R.string.ok)
                                            .show();
                                    return;
                                }
                            } else if (mode == 2) {
                                // In mode 2, an item without a URI shows the animated stream-error
                                // label and the click stops; items with a URI pass through.
                                if (((MediaItem) getItem(position)).getURI() == null) {
                                    holder.addedToQueue.setVisibility(View.VISIBLE);
                                    holder.addedToQueue.setText(((MediaItem) getItem(position)).getURI() == null ? mActivity.getResources().getString(R.string.stream_error) : mContext.getResources().getString(R.string.added_to_queue));
                                    holder.addedToQueue.clearAnimation();
                                    holder.addedToQueue.startAnimation(AnimationUtils.loadAnimation(mContext,
                                            R.anim.enable_animation));
                                    return;
                                }
                            }
                        }
                        // Reached for folders and for every media item that the mode checks above
                        // did not stop.
                        onItemsClickListener.onItemClick(position, v);
                    }
                }
            }
        });
        // Long presses are forwarded regardless of slideshow mode or URI.
        v.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (onItemsClickListener != null)
                    onItemsClickListener.onItemLongClick(position, v);
                // Returning true consumes the long press, so no regular click follows it.
                return true;
            }
        });
    }

    /**
     * The rebind moves the now-playing overlay to the row whose URI matches the new item, or hides
     * it everywhere when null is passed.
     */
    public void setSelectedItem(MediaItem mediaItem) {
        this.selectedAlbum = mediaItem;
        notifyDataSetChanged();
    }

    public void setTotalDuration(String totalDuration) {
        // Updates when a selection exists and the cache is empty, or the new value differs from
        // the cache or from the item's stored string. Example: cache "3:10", new "3:10", item
        // holding "0:00" stores "3:10" and rebinds. The cache itself is refreshed only during
        // binding.
        if (selectedAlbum != null && (TextUtils.isEmpty(this.totalDuration) || !this.totalDuration.equals(totalDuration) ||
                !selectedAlbum.getDurationString().equals(totalDuration))) {
            selectedAlbum.setDurationString(totalDuration);
            notifyDataSetChanged();
        }
    }

    /**
     * The manual-stop status clears the selection before the comparison. If that status was
     * already stored, no rebind follows, so the cleared highlight shows only on the next redraw.
     */
    public void setPlaybackStatus(String status) {
        if (status != null) {
            if (status.equals("proximus_manual_stop"))
                selectedAlbum = null;
        }
        // A null status never equals the stored string, so it is stored as "" and forces a rebind
        // even when the status was already empty.
        if (!plabackStatus.equals(status)) {
            plabackStatus = status != null ? status : "";
            notifyDataSetChanged();
        }
    }

}
