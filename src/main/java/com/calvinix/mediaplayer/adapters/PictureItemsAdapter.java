/*
 * Backs a grid or list of folders and media items from one MediaFolder, binding each row's title,
 * date, kind or count, thumbnail and selection state. getView picks the layout from the stored
 * view-type preference, then calls bindItem, which hands playback and slideshow marking to
 * highlightAlbum, then setListener and loadAlbumArt. The current selection and playback status are
 * pushed in through setSelectedItem and setPlaybackStatus, and both trigger a refresh. Slideshow
 * and queue membership are read from lists owned by the PlaylistGallery fragment. Row clicks are
 * filtered by slideshow mode before they reach the registered OnItemsClickListener.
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
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Alert;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MediaModule;
import com.calvinix.mediaplayer.utils.MultiModeArray;

import java.util.ArrayList;

public class PictureItemsAdapter extends BaseAdapter {

    public static final int ITEM_ID = 1000;
    private Activity mActivity;
    /**
     * The now-playing TextView of the row last bound as the selected item, kept so other code can
     * update its text without rebinding; a recycled row may since show another item.
     */
    public TextView nowPlayingTxt;
    private OnItemsClickListener onItemsClickListener;
    private Context mContext;
    private MediaPlayerApplication mApp;
    private Source source;
    private MediaItem selectedAlbum;
    /**
     * Raw status from setPlaybackStatus; getPlaybackStatus turns the two stop values into the
     * localized stopped text.
     */
    private String plabackStatus = "";
    private String currentUri = null;
    private MediaFolder mediaFolder;
    private MediaModule mediaModule;
    private String bucketId;
    private int cellHeight = 0;
    private boolean hideCount = true;
    private PlaylistGallery playlistGallery;
    private PreferenceManager prefs;
    private boolean removeAlbum = false;
    /**
     * 0 selects the grid layout and any other value the list layout; it is re-read from prefs on
     * every refresh.
     */
    private int viewStyle = 0;

    public PictureItemsAdapter(Context context, MediaFolder media_items, String bucketId,
            Source source, boolean removeAlbum, PlaylistGallery playlistGallery,
            PreferenceManager prefs) {
        super();
        this.source = source;
        mContext = context;
        // The context must be an Activity whose application context is a MediaPlayerApplication,
        // or these casts throw ClassCastException.
        mActivity = (Activity) context;
        mApp = (MediaPlayerApplication) context.getApplicationContext();
        this.mediaFolder = media_items;
        mediaModule = new MediaModule(context);
        this.bucketId = bucketId;
        this.removeAlbum = removeAlbum;
        this.playlistGallery = playlistGallery;
        this.prefs = prefs;
        viewStyle = this.prefs.getViewType();
        initPictureObject(context, source);
    }

    public void setOnItemsClickListener(OnItemsClickListener onItemsClickListener) {
        this.onItemsClickListener = onItemsClickListener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-reading the preference here means a grid/list switch takes effect on the next
        // refresh, because getView and getItemViewType both read viewStyle.
        viewStyle = this.prefs.getViewType();
        super.notifyDataSetChanged();
    }

    private void initPictureObject(Context context, Source source) {
        if (source == Source.LOCAL) {
            mediaModule = new MediaModule(context);
        }
    }


    /**
     * Builds a new list in the same order getItem uses, sub folders first, so its indexes match
     * adapter positions.
     */
    public ArrayList<Object> getItems() {
        ArrayList<Object> allItems = new ArrayList<Object>();

        allItems.addAll(mediaFolder.getSubFolders());
        allItems.addAll(mediaFolder.getMediaItems());
        return allItems;
    }

    public ArrayList<MediaItem> getMultimodeItems() {
        // Returns the fragment's own list, not a copy, so items queued there are seen at once by
        // click handling.
        return this.playlistGallery.multimodeItems;
    }

    public MultiModeArray getSlideshowItems() {
        return this.playlistGallery.createSlideshowItems;
    }

    @Override
    public int getCount() {
        return mediaFolder.getItemsSize();
    }

    // Sub folders come first, followed by the media items.
    @Override
    public Object getItem(int position) {
        Object item;
        // Positions below the sub folder count map to folders; the rest are shifted down. With 3
        // folders, position 5 maps to media item index 2.
        if (position < mediaFolder.getSubFolders().size()) {
            item = mediaFolder.getSubFolders().get(position);
        } else {
            int folderSize = mediaFolder.getSubFolders().size();
            int mediaPos;
            mediaPos = position - folderSize;
            item = mediaFolder.getMediaItems().get(mediaPos);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so callers cannot tell rows apart by id.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one type at a time, but the grid and list layouts get different types
        // so Android never hands back a convertView inflated for the other layout after the style
        // changes.
        return (viewStyle == 0) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        boolean isGUIGridType = viewStyle == 0;

        Object item = getItem(position);
        boolean isFolder = item instanceof MediaFolder;

        ViewHolder holder;
        // The holder is stored as the view's tag; click handling relies on that tag being a
        // ViewHolder.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(isGUIGridType ? R.layout.picture_items_grid_item : R.layout.picture_items_list_item, parent, false);
            holder = new ViewHolder(convertView, isGUIGridType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindItem(holder, position, item, convertView, isGUIGridType);
        // Listeners are reset on every bind so the closures capture this row's current position,
        // not the position the recycled view had before.
        setListener(convertView, position);
        loadAlbumArt(holder, item, isGUIGridType);
        return convertView;
    }

    /**
     * Folders default to the localized folder kind with empty date fields; media items use their
     * MIME type as kind, and only folders get a count.
     */
    public void bindItem(ViewHolder holder, int position, Object item, View rowView, boolean isGird) {
        String title = "";
        String date = "";
        String albumSize = "";
        String kind = mContext.getResources().getString(R.string.folder);

        if (item instanceof MediaItem) {
            MediaItem mediaItem = (MediaItem) item;
            title = formatTitle(mediaItem.getTitle());
            date = mediaItem.getDate();
            kind = mediaItem.getMimeType();
        } else if (item instanceof MediaFolder) {
            MediaFolder mediaFolder = (MediaFolder) item;
            title = formatTitle(mediaFolder.getTitle());
            date = mediaFolder.getDate();
            albumSize = String.valueOf(mediaFolder.getItemCount());
        }
        holder.txtAlbumTitle.setText(title);
        holder.txtAlbumDate.setText(date);
        // Visibility is set on every bind, not just when shown, so a recycled row never keeps
        // state from its previous item.
        holder.txtAlbumDate.setVisibility(isDateEnabled(item, isGird) ? View.VISIBLE : View.GONE);

        // Grid-only views are touched only here, because the list holder leaves them null; any
        // exception while binding is printed and the rest of the row is left as it was.
        if (isGird) {
            try {
                if (holder.txtAlbumSize != null) {
                    holder.txtAlbumSize.setText(albumSize);
                    holder.txtAlbumSize.setVisibility(isAlbumSizeEnabled(item) ? View.VISIBLE : View.GONE);
                }
                holder.imgPlayOverlay.setVisibility(item instanceof VideoItem ? View.VISIBLE : View.GONE);
                holder.lytTitlesContainer.setVisibility(isTitleEnabled(item, isGird) ? View.VISIBLE : View.GONE);
                // Now-playing and selected marks are cleared first; highlightAlbum then shows them
                // again only for the matching item.
                holder.txtNowPlaying.setVisibility(View.GONE);
                holder.selected_imageview.setVisibility(View.GONE);
                highlightAlbum(selectedAlbum, getItem(position), holder, isGird);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (holder != null) {
                    if (holder.txtKind != null){
                        // A null MIME type leaves the previous kind text on a recycled list row.
                        if(kind != null) {
                            holder.txtKind.setText(kind);
                        }
                    }
                }
                highlightAlbum(selectedAlbum, getItem(position), holder, isGird);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Folders are never marked. Mode 2 shows the checkbox for items in the slideshow set;
     * otherwise the item whose URI equals selectedAlbum's URI gets the now-playing mark, unless
     * the device mode is ANDROID.
     */
    private void highlightAlbum(MediaItem selectedAlbum, Object item, ViewHolder holder, boolean isGrid) {
        if (!(item instanceof MediaFolder)) {
            // The mode comes from prefs on every bind, so a mode change shows up after the next
            // refresh.
            int mode = prefs.getSlideShowMode();
            if (mode == 2) {
                if (getSlideshowItems().isAdded(((MediaItem) item))) {
                    holder.selectCheckbox.setVisibility(View.VISIBLE);
                } else {
                    holder.selectCheckbox.setVisibility(View.GONE);
                }
                if (isGrid) {
                    holder.txtNowPlaying.setVisibility(View.GONE);
                } else {
                    holder.nowPlayOverlay.setVisibility(View.GONE);
                }
                // In mode 2 the queue label and now-playing marks are always hidden; only the
                // checkbox state depends on the item.
                holder.addedToQueue.setVisibility(View.GONE);
            } else if (mode == 1 &&
                    ((MediaPlayerApplication) mContext.getApplicationContext()).deviceMode ==
                            DeviceMode.EXTERNAL) {
                holder.selectCheckbox.setVisibility(View.GONE);
                if (item instanceof MediaItem) {
                    // Clearing the animation stops any feedback started by a click, and the label
                    // ends up hidden on both branches below.
                    holder.addedToQueue.setVisibility(View.INVISIBLE);
                    holder.addedToQueue.clearAnimation();
                    holder.selectCheckbox.setVisibility(View.GONE);
                    if (selectedAlbum != null && item != null && selectedAlbum.getURI().equals(
                            ((MediaItem) item).getURI())) {
                        if (isGrid) {
                            holder.txtNowPlaying.setVisibility(View.VISIBLE);
                        } else {
                            holder.nowPlayOverlay.setVisibility(View.VISIBLE);
                        }
                        holder.txtNowPlaying.setText(getPlaybackStatus());
                        // Keeping this reference lets later status updates reach the visible
                        // now-playing label.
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
                    // On an ANDROID device mode both now-playing views stay hidden, so no row is
                    // marked as playing.
                    if (((MediaPlayerApplication) mContext.getApplicationContext()).deviceMode
                            == DeviceMode.ANDROID) {
                        if (holder.nowPlayOverlay != null) {
                            holder.nowPlayOverlay.setVisibility(View.GONE);
                        }
                        if (isGrid) {
                            holder.txtNowPlaying.setVisibility(View.GONE);
                        } else {
                            holder.nowPlayOverlay.setVisibility(View.GONE);
                        }

                        if (selectedAlbum != null && item != null && selectedAlbum.getURI().equals(
                                ((MediaItem) item).getURI()) && mode == 2) {
                            holder.selectCheckbox.setVisibility(View.VISIBLE);
                        } else {
                            holder.selectCheckbox.setVisibility(View.GONE);
                        }
                    } else {
                        holder.selectCheckbox.setVisibility(View.GONE);
                        if (selectedAlbum != null && item != null && selectedAlbum.getURI().equals(
                                ((MediaItem) item).getURI())) {
                            if (isGrid) {
                                holder.txtNowPlaying.setVisibility(View.VISIBLE);
                            } else {
                                holder.nowPlayOverlay.setVisibility(View.VISIBLE);
                                // The list layout also shows the item title inside the now-playing
                                // overlay; the grid layout does not.
                                holder.txtMusicTitle.setText(((MediaItem) item).getTitle());
                            }
                            holder.txtNowPlaying.setText(getPlaybackStatus());
                            nowPlayingTxt = holder.txtNowPlaying;
                        } else {
                            if (isGrid) {
                                holder.txtNowPlaying.setVisibility(View.GONE);

                            } else {
                                holder.nowPlayOverlay.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            // Only the list holder looks up this view, so in grid mode it is null and skipped.
            if (holder.imgMusicSpeeker != null) {
                holder.imgMusicSpeeker.setVisibility(View.GONE);
            }
        }
    }

    private String getPlaybackStatus() {
        // The two stop values map to the localized stopped text; any other value, including empty,
        // is returned as stored.
        if (mContext != null && !TextUtils.isEmpty(plabackStatus) && (plabackStatus.equals("STOPPED") ||
                plabackStatus.equals("proximus_manual_stop"))) {
            return mContext.getResources().getString(R.string.stopped);
        }
        return plabackStatus;
    }


    private void loadAlbumArt(ViewHolder holder, Object item, boolean isGrid) {
        if (item instanceof MediaItem) {

            MediaItem mediaItem = (MediaItem) item;
            Source itemSource = mediaItem.getSource();
            // SMB items load from their thumbnail URI with a gallery placeholder; all other
            // sources pass the orientation and the item itself to ImageFactory instead.
            if (itemSource == Source.SMB) {
                ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt, mediaItem.getThumbNailUri(),
                        R.drawable.placeholder_gallery_2x);
            } else {
                ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt, mediaItem.getOrientation(),
                        mediaItem);
            }
        } else if (item instanceof MediaFolder) {

            MediaFolder mediaFolder = (MediaFolder) item;
            // Folder thumbnails use a larger placeholder in the grid and a table-cell one in the
            // list.
            ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt, mediaFolder.getThumbNailUri(),
                    isGrid ? R.drawable.placeholder_folder_2x :
                            R.drawable.placeholder_tablecell_folder_2x);
        }
    }

    private String formatTitle(String title) {
        String formatedTitle = title;
        // Empty or null titles and titles without a slash are returned unchanged.
        if (!TextUtils.isEmpty(title) && title.contains("/")) {
            formatedTitle = CommonFunctions.replaceString(title, "/");
        }
        return formatedTitle;
    }

    private boolean isTitleEnabled(Object item, boolean isGrid) {
        // In the list the title block always shows; in the grid only videos and folders show it,
        // so plain pictures show just their thumbnail.
        return !isGrid || (item != null && item instanceof VideoItem) || item instanceof MediaFolder;
    }

    private boolean isAlbumSizeEnabled(Object item) {
        // Only folders show a count, and only when their own source is not SMB, DLNA, WEB, YOUTUBE
        // or PICASA; media items never do.
        if (item instanceof MediaFolder) {
            return ((((MediaFolder) item).getSource() != Source.SMB) && (((MediaFolder) item).getSource() != Source.DLNA) &&
                    (((MediaFolder) item).getSource() != Source.WEB) &&
                    (((MediaFolder) item).getSource() != Source.YOUTUBE) &&
                    (((MediaFolder) item).getSource() != Source.PICASA));
        }
        return false;
    }

    /**
     * The list always shows the date. In the grid it depends on the adapter's source, not the
     * item's: videos and SMB, DLNA or YOUTUBE sources hide it, as do folders under PICASA. A LOCAL
     * picture in the grid keeps its date.
     */
    private boolean isDateEnabled(Object item, boolean isGrid) {
        boolean isDateVisible = true;
        if (isGrid) {
            if (item instanceof VideoItem) {
                isDateVisible = false;
            } else if (source != Source.SMB && source != Source.DLNA && source != Source.YOUTUBE) {
                if (item != null && (item instanceof MediaFolder) && source == Source.PICASA) {
                    isDateVisible = false;
                }
            } else {
                isDateVisible = false;
            }
        }
        return isDateVisible;
    }


    public int getContainerHeight() {
        // Works only when the adapter was built with a MediaPlayerActivity as its context.
        return ((MediaPlayerActivity) mContext).getContainerHeight();
    }

    public void setCellHeight(int height) {
        this.cellHeight = height;

    }

    private void setListener(final View convertView, final int position) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemsClickListener != null) {
                    // With no prefs the mode stays 4, which matches none of the branches below, so
                    // the click goes straight to the listener.
                    int mode = 4;
                    if (prefs != null) {
                        mode = prefs.getSlideShowMode();
                    }
                    Object tag = v.getTag();
                    // Rows without a ViewHolder tag are ignored, so the listener is not called for
                    // them.
                    if (tag != null && tag instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        Object object = getItem(position);
                        if (object instanceof MediaItem) {

                            // Mode 1 gives queue feedback on the row: a stream error for items
                            // without a URI, or already added or added to queue depending on
                            // membership in the fragment's list. Items without a URI stop here;
                            // others still reach the listener.
                            if (mode == 1) {
                                try {
                                    if (
                                            getMultimodeItems().contains((MediaItem) getItem(position))) {
                                        holder.addedToQueue.setVisibility(View.VISIBLE);
                                        holder.addedToQueue.setText(((MediaItem) getItem(position)).getURI() == null ?
                                                mActivity.getResources().getString(R.string.stream_error) :
                                                mContext.getResources().getString(R.string.already_added));
                                    } else {
                                        holder.addedToQueue.setVisibility(View.VISIBLE);
                                        holder.addedToQueue.setText(((MediaItem) getItem(position)).getURI() == null ?
                                                mActivity.getResources().getString(R.string.stream_error) :
                                                mContext.getResources().getString(R.string.added_to_queue));
                                    }
                                    holder.addedToQueue.clearAnimation();
                                    holder.addedToQueue.startAnimation
                                            (AnimationUtils.loadAnimation(mContext, R.anim
                                                    .enable_animation));
                                    if (((MediaItem) getItem(position)).getURI() == null) {
                                        return;
                                    }
                                } catch (Exception e) {

                                }
                            } else if (mode == 0) {
                                // Mode 0 blocks items without a URI behind an error dialog instead
                                // of passing the click on.
                                if (((MediaItem) getItem(position)).getURI() == null) {
                                    Alert
                                            .init(mActivity)
                                            .setTitle(R.string.playback_error)
                                            .setMessage(R.string.stream_error)
                                            .setOkButtonText(R.string.ok)
                                            .show();
                                    return;
                                }
                            } else if (mode == 2 && ((MediaItem)
                                    getItem(position)).getURI() == null) {
                                // The condition ensures the URI is null here, so the label always
                                // shows the stream-error text before the click is dropped.
                                holder.addedToQueue.setVisibility(View.VISIBLE);
                                holder.addedToQueue.setText(((MediaItem) getItem(position)).getURI() == null ?
                                        mActivity.getResources().getString(R.string
                                                .stream_error) :
                                        mContext.getResources().getString(R.string.added_to_queue));
                                holder.addedToQueue.clearAnimation();
                                holder.addedToQueue.startAnimation
                                        (AnimationUtils.loadAnimation(mContext, R.anim
                                                .enable_animation));
                                return;
                            }
                        }
                        onItemsClickListener.onItemClick(position, v);
                    }
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemsClickListener != null) {
                    onItemsClickListener.onItemLongClick(position, v);
                }
                // Returning false leaves the long press unconsumed, so Android may also deliver
                // the normal click when the touch ends.
                return false;
            }
        });
    }

    /**
     * Stores the item to highlight and its URI; null clears both. In slideshow mode 1 the rows are
     * not refreshed here, so the new mark appears only at the next refresh.
     */
    public void setSelectedItem(MediaItem mediaItem) {
        selectedAlbum = mediaItem;
        if (selectedAlbum != null) {
            currentUri = selectedAlbum.getURI();
        } else {
            currentUri = null;
        }
        if (prefs.getSlideShowMode() != 1) {
            notifyDataSetChanged();
        }
    }

    public void setPlaybackStatus(String playBackStatus) {
        this.plabackStatus = playBackStatus;
        if (playBackStatus != null) {
            // The manual-stop status also drops the selection, so the next bind marks no row as
            // now playing.
            if (playBackStatus.equals("proximus_manual_stop")) {
                selectedAlbum = null;
            }
        }
        // Always refreshes, so every visible row rebinds with the new status text.
        notifyDataSetChanged();
    }

    /**
     * Both callbacks receive the adapter position and the row view that was touched.
     */
    public static interface OnItemsClickListener {
        void onItemClick(int position, View view);

        void onItemLongClick(int position, View view);
    }

    /**
     * Looks up views once per inflated row. Fields for the other layout stay null: a grid holder
     * has no txtKind or nowPlayOverlay, and a list holder has no txtAlbumSize, imgPlayOverlay or
     * lytTitlesContainer.
     */
    public static class ViewHolder {
        public TextView txtAlbumTitle;
        public TextView txtAlbumDate;
        public TextView txtAlbumSize;
        public ImageView imgAlbumArt;
        public ImageView imgFavIcon;
        public ImageView imgPlayOverlay;
        public LinearLayout lytTitlesContainer;
        public int position;
        public TextView txtNowPlaying;
        public TextView txtKind;
        public TextView txtMusicTitle;
        public TextView txtDuration;
        public LinearLayout nowPlayOverlay;
        public View imgMusicSpeeker;
        public View nowPlayingOverlay;
        public ImageView selected_imageview;
        public ImageView selectCheckbox;
        public TextView addedToQueue;

        public ViewHolder(View itemView, boolean isGrid) {
            txtAlbumTitle = (TextView) itemView.findViewById(R.id.txtAlbumTitle);
            txtAlbumDate = (TextView) itemView.findViewById(R.id.txtAlbumDate);
            imgAlbumArt = (ImageView) itemView.findViewById(R.id.imgAlbumArt);
            // These views are looked up in both layouts, so the code uses them without null checks
            // in either mode.
            selectCheckbox = (ImageView) itemView.findViewById(R.id.select_checkbox);
            addedToQueue = (TextView) itemView.findViewById(R.id.addedToQueue);
            if (isGrid) {
                lytTitlesContainer = (LinearLayout) itemView.findViewById(R.id.lytTitlesContainer);
                txtAlbumSize = (TextView) itemView.findViewById(R.id.txtAlbumSize);
                selected_imageview = (ImageView) itemView.findViewById(R.id.selected_imageview);
                imgPlayOverlay = (ImageView) itemView.findViewById(R.id.imgPlayOverlay);
                // In the grid the now-playing text uses a different view id than in the list,
                // though both fill the same field.
                txtNowPlaying = (TextView) itemView.findViewById(R.id.txt_now_playing_on_tv);
            } else {
                nowPlayOverlay = (LinearLayout) itemView.findViewById(R.id.nowPlayOverlay);
                txtKind = (TextView) itemView.findViewById(R.id.txtKind);
                txtMusicTitle = (TextView) itemView.findViewById(R.id.music_title);
                txtNowPlaying = (TextView) itemView.findViewById(R.id.now_playing);
                txtDuration = (TextView) itemView.findViewById(R.id.txt_duration);
                // Stored as a plain View, since only its visibility is changed.
                imgMusicSpeeker = itemView.findViewById(R.id.imgmusicAlbumArt);
                imgFavIcon = (ImageView) itemView.findViewById(R.id.fav_icon);
            }
        }


    }


}
