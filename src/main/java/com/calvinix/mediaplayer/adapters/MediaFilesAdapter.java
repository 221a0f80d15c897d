/*
 * Shows a gallery of photo, video and folder rows from a cursor, in either a grid or a list
 * layout, and turns each row into a MediaItem or MediaFolder when it is clicked. Rows are loaded
 * in the background by the inner QueryHandler, whose onQueryComplete can merge several query
 * results into one MergeCursor before swapping it into the adapter. bindView fills the ViewHolder
 * that newView creates, and setModes then shows or hides the selection, queue and now-playing
 * markers. Those markers depend on the slideshow mode read from PreferenceManager, the device mode
 * held by the application, the selected item and the playback status pushed in through
 * setPlaybackStatus and setSelectedItem. Index-based getters such as getPath, getFileSize and
 * getVideoTime move the shared cursor to a row and read one column from it.
 */
package com.calvinix.mediaplayer.adapters;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.DateUtils;
import com.calvinix.mediaplayer.utils.MultiModeArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * CursorAdapter over rows that carry an isMedia column, where "1" marks a single photo or video
 * and any other value marks a folder row with bucket and count columns. It is built with
 * auto-requery enabled, and all index getters reposition the one cursor held by the adapter.
 */
public class MediaFilesAdapter extends CursorAdapter {

    private static final String TAG = "MediaFilesAdapter";
    /**
     * Pixel size read from the image_size dimension each time an adapter is constructed; it is
     * static, so the last constructed adapter sets it for all of them.
     */
    static int imageSize = 0;
    /**
     * Latest result from QueryHandler; during a multi-query load it holds the partial MergeCursor
     * built so far, and it is only handed to changeCursor once the load finishes.
     */
    Cursor mCursor;
    /**
     * Points at the now-playing TextView of the row most recently bound as the selected item, so
     * outside code can update that text without rebinding the row.
     */
    public TextView nowPlayingTxt;
    /**
     * Filled by getAllItems: it maps each cursor position to an index in the media-only list,
     * because folder rows take up cursor positions but are not added to that list.
     */
    HashMap<Integer, Integer> positionMap = new HashMap<Integer, Integer>();
    private ContentResolver mContent;
    private Context context;
    private MediaPlayerApplication mApp;
    private OnItemsClickListener listener;
    private OnSearchViewModeVisibilityListener modeVisibilityListener;
    private MediaItem selectedAlbum;
    private MediaPlayerActivity activity;
    private int placeHolderId = R.drawable.placeholder_gallery_2x;
    private int errorPlaceHolderId = R.drawable.placeholder_gallery_2x;
    private PreferenceManager prefs;
    /**
     * Raw playback status string set through setPlaybackStatus; getPlaybackStatus maps it to
     * display text.
     */
    private String plabackStatus = "";
    private int viewStyle = 0; // by default setting as 0 which is GRID VIEW STYLE.
    private boolean isExternalRendererChoosen = false;
    private QueryHandler mQueryHandler;

    /**
     * The context must be a MediaPlayerActivity whose application is a MediaPlayerApplication,
     * otherwise the casts below throw ClassCastException. View style and renderer choice are
     * cached here and read again only in notifyDataSetInvalidated.
     */
    public MediaFilesAdapter(Context context, Cursor c) {
        super(context, c, true);
        this.context = context;
        this.activity = (MediaPlayerActivity) context;
        mApp = (MediaPlayerApplication) context.getApplicationContext();
        imageSize = (int) context.getResources().getDimension(R.dimen.image_size);
        prefs = PreferenceManager.getPrefs(context);
        viewStyle = prefs.getViewType();
        isExternalRendererChoosen = isExternalRenderer();
        mContent = context.getContentResolver();
        mQueryHandler = new QueryHandler(mContent);
    }

    /**
     * Tells the listener that results are present only in EXTERNAL device mode and only when at
     * least one media row exists; folder rows do not count, because getAllItems skips them.
     */
    private void updateVisibilityMode() {
        if ((getAllItems().size()) > 0) {
            if (null != this.modeVisibilityListener && null != mApp
                    && mApp.getDeviceMode() == DeviceMode.EXTERNAL) {
                modeVisibilityListener.onSearchResultItemsPresent();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // this code has been added to updated recently changed preferences.
        viewStyle = prefs.getViewType();
        // Re-read together with the view style so that setModes uses the current device mode on
        // the next bind.
        isExternalRendererChoosen = isExternalRenderer();
        super.notifyDataSetInvalidated();
    }

    public QueryHandler getQueryHandler() {
        return mQueryHandler;
    }

    /**
     * Reads the device mode live from the application, unlike the cached isExternalRendererChoosen
     * field, which is refreshed only on construction and invalidation.
     */
    public boolean isExternalRenderer() {
        return mApp.deviceMode == DeviceMode.EXTERNAL;
    }

    public void setOnSearchViewModeVisibilityListener(OnSearchViewModeVisibilityListener listener) {
        this.modeVisibilityListener = listener;
    }

    public void setOnItemClickListener(OnItemsClickListener listener) {
        this.listener = listener;
    }

    /**
     * Picks the layout from the cached viewStyle, where 0 means grid. A view inflated in one style
     * keeps its ViewHolder fields for that style, because the holder looks up different view ids
     * per layout.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        boolean isGrid = (viewStyle == 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v;

        v = inflater.inflate(isGrid ? R.layout.picture_album_item : R.layout.picture_items_list_item, parent,
                false);
        ViewHolder viewHolder = new ViewHolder(v, isGrid);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void bindView(final View v, final Context context, Cursor cursor) {
        boolean isGrid = (viewStyle == 0);
        if (cursor != null) {
            // The listener captures this row's position now, so a recycled view always reports the
            // position of its most recent bind.
            setClickListener(v, cursor.getPosition(), context);
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            int position = cursor.getPosition();
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String mediaType = cursor.getString(cursor.getColumnIndex("media_type"));
            boolean isVideo = mediaType != null && mediaType.equals("3");
            String uri;
            if (isVideo) {
                uri = "content://media/external/video/media/" + id;
            } else {
                uri = "content://media/external/images/media/" + id;
            }

            // Glide loads the thumbnail straight from the content URI and shows the same gallery
            // placeholder while it loads and when it fails.
            Glide.with(context).load(uri).placeholder(placeHolderId).error(errorPlaceHolderId).centerCrop()
                    .crossFade().into(viewHolder.imgAlbumArt);
            // set photos count under the album name.
            String isMedia = cursor.getString(cursor.getColumnIndex("isMedia"));
            // Media rows show their title and, in list mode, a short type taken from the MIME
            // type. Folder rows show the bucket name plus the "num" item count in grid mode, or
            // the word folder in list mode.
            if (isMedia.equals("1")) {
                if (isGrid) {
                    viewHolder.txtAlbumSize.setVisibility(View.GONE);
                }
                viewHolder.txtAlbumTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
                // using this constraint to show only when grid is not displayed
                if (!isGrid) {
                    String mimeType = getMimeTypeFiltered(
                            cursor.getString(cursor.getColumnIndex("mime_type")));
                    viewHolder.txtKind.setText(mimeType);
                }
            } else {
                // Read as a string and shown as is, so a bucket with 12 items shows "12" below the
                // folder name.
                String noOfItems = cursor.getString(cursor.getColumnIndex("num"));
                viewHolder.txtAlbumTitle.setText(
                        cursor.getString(cursor.getColumnIndex("bucket_display_name")));
                if (isGrid) {
                    viewHolder.txtAlbumSize.setText(noOfItems);
                    viewHolder.txtAlbumSize.setVisibility(View.VISIBLE);
                } else {
                    // folders
                    viewHolder.txtKind.setText(context.getResources().getString(R.string.folder));
                }
            }
            // set the date
            viewHolder.txtAlbumDate.setText(getDate(cursor));
            // Only the grid layout has this container, so in list mode the field is null and the
            // check skips it.
            if (null != viewHolder.lytTitlesContainer)
                viewHolder.lytTitlesContainer.setVisibility(View.GONE);

            setModes(cursor, viewHolder, isGrid, isVideo, isMedia);
        }
    }

    /**
     * Resets every marker on each bind, because recycled views keep the visibility left by their
     * earlier row. Mode 2 shows the checkbox only for media rows already in the slideshow set.
     * Mode 1 with an external renderer shows now-playing only on the selected media row. Any other
     * mode shows either the selected tick (ANDROID device mode) or the now-playing text.
     */
    private void setModes(Cursor cursor, ViewHolder holder, boolean isGrid, boolean isVideo, String isMedia) {
        if (holder != null) {
            if (isGrid) {
                holder.imgPlayOverlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            }
            String uri = cursor.getString(cursor.getColumnIndex("_data"));
            int mode = prefs.getSlideShowMode();
            // Selection for the slideshow is matched by the file path from _data, so the same file
            // found through another row also appears checked.
            if (mode == 2) {
                if (getSlideshowItems().isAdded(uri) && isMedia.equals("1")) {
                    holder.selectCheckbox.setVisibility(View.VISIBLE);
                } else {
                    holder.selectCheckbox.setVisibility(View.GONE);
                }
                if (isGrid) {
                    holder.txtNowPlaying.setVisibility(View.GONE);
                } else {
                    holder.nowPlayOverlay.setVisibility(View.GONE);
                }
                holder.addedToQueue.setVisibility(View.GONE);
            } else if (mode == 1 && isExternalRendererChoosen) {
                holder.selectCheckbox.setVisibility(View.GONE);
                holder.addedToQueue.setVisibility(View.INVISIBLE);
                holder.addedToQueue.clearAnimation();
                holder.selected_imageview.setVisibility(View.GONE);
                // The selected item is matched by comparing its URI with this row's _data path;
                // folder rows never match because isMedia must be "1".
                if (null != selectedAlbum && selectedAlbum.getURI().equals(uri) && isMedia.equals("1")) {
                    if (isGrid) {
                        holder.txtNowPlaying.setVisibility(View.VISIBLE);
                    } else {
                        holder.nowPlayOverlay.setVisibility(View.VISIBLE);
                    }
                    holder.txtNowPlaying.setText(getPlaybackStatus());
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
            } else {
                // Here and in the selected-item branches, txtNowPlaying and selectCheckbox are
                // used without null checks, so both layouts must provide these views.
                holder.selectCheckbox.setVisibility(View.GONE);
                holder.addedToQueue.setVisibility(View.GONE);
                // In ANDROID mode, a selected row shows only the tick image and never the
                // now-playing text or overlay.
                if (mApp.deviceMode == DeviceMode.ANDROID) {
                    if (holder.nowPlayOverlay != null)
                        holder.nowPlayOverlay.setVisibility(View.GONE);
                    holder.txtNowPlaying.setVisibility(View.GONE);
                    if (null != selectedAlbum && selectedAlbum.getURI().equals(uri)) {
                        holder.selected_imageview.setVisibility(View.VISIBLE);
                    } else {
                        holder.selected_imageview.setVisibility(View.GONE);
                    }
                } else {
                    // Outside ANDROID mode with no external renderer, the selected row shows the
                    // playback status, either over the grid tile or in the list overlay together
                    // with the selected item's title.
                    holder.selectCheckbox.setVisibility(View.GONE);
                    if (null != selectedAlbum && selectedAlbum.getURI().equals(uri)) {
                        if (isGrid) {
                            holder.txtNowPlaying.setVisibility(View.VISIBLE);
                            holder.txtNowPlaying.setText(getPlaybackStatus());
                        } else {
                            holder.nowPlayOverlay.setVisibility(View.VISIBLE);
                            holder.txtMusicTitle.setText(selectedAlbum.getTitle());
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
                    holder.txtNowPlaying.setText(getPlaybackStatus());
                }
            }
            // Only the list layout looks up this view; it is always hidden for gallery rows.
            if (null != holder.imgMusicSpeeker) {
                holder.imgMusicSpeeker.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps either of the two stop statuses to the localized stopped string and passes any other
     * status through unchanged; an empty or null status is returned as it is.
     */
    private String getPlaybackStatus() {
        return (null != context && !TextUtils.isEmpty(plabackStatus) && (plabackStatus.equals("STOPPED")
                || plabackStatus.equals("proximus_manual_stop"))) ? context.getResources()
                .getString(R.string.stopped) : plabackStatus;
    }

    /**
     * Keeps the part after the last slash, so "image/jpeg" becomes "jpeg"; a null value, or one
     * with no slash, is returned unchanged.
     */
    private String getMimeTypeFiltered(String mimeType) {
        if (mimeType != null && mimeType.contains("/")) {
            String strings[] = mimeType.split("/");
            mimeType = strings[strings.length - 1];
        }
        return mimeType;
    }

    /**
     * Stores the status and rebinds all visible rows so their now-playing text updates. The
     * manual-stop status also clears the selected item, so no row stays marked as playing.
     */
    public void setPlaybackStatus(String status) {
        plabackStatus = status;
        Log.v(TAG, status);
        if (status != null && status.equals("proximus_manual_stop"))
            selectedAlbum = null;
        notifyDataSetChanged();
    }

    /**
     * Builds a fresh MediaItem or MediaFolder from the cursor on each click through
     * getMediaItem(int), which moves the shared cursor to the clicked position.
     */
    private void setClickListener(final View v, final int position, final Context context) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    Object object = getMediaItem(position);
                    if (object instanceof MediaItem) {
                        MediaItem mediaItem = (MediaItem) object;
                        // Falls back to 4 when there are no preferences, which matches neither of
                        // the queue-feedback or slideshow modes.
                        int mode = 4;
                        if (prefs != null) {
                            mode = prefs.getSlideShowMode();
                        }
                        Object tag = v.getTag();
                        if (tag != null && tag instanceof ViewHolder) {
                            // In mode 1, shows either already-added or added-to-queue text with an
                            // animation before the listener runs, so the check uses the queue
                            // state from before this click is handled.
                            if (mode == 1) {
                                ViewHolder holder = (ViewHolder) v.getTag();
                                if (getMultimodeItems().isAdded(mediaItem)) {
                                    holder.addedToQueue.setVisibility(View.VISIBLE);
                                    holder.addedToQueue
                                            .setText(context.getResources().getString(R.string.already_added));
                                } else {
                                    holder.addedToQueue.setVisibility(View.VISIBLE);
                                    holder.addedToQueue
                                            .setText(context.getResources().getString(R.string.added_to_queue));
                                }
                                holder.addedToQueue.clearAnimation();
                                holder.addedToQueue.startAnimation(
                                        AnimationUtils.loadAnimation(context, R.anim.enable_animation));
                            }
                            // Media clicks reach the listener only when the view carries a
                            // ViewHolder tag; views from newView always do.
                            listener.onItemClick(mediaItem, position, v);
                        }
                    } else {
                        // Folder rows are forwarded as MediaFolder objects, so listeners must
                        // check the type of the object they receive.
                        listener.onItemClick(object, position, v);
                    }
                }
            }
        });

        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != listener) {
                    listener.onItemLongClick(position, v);
                }
                // Returns false so the long press is not consumed after the listener has been
                // told.
                return false;
            }
        });
    }

    /**
     * Stores the selection for setModes to match against. In mode 1 the visible rows are not
     * rebound right away, so the marker shows only on the next bind or data change.
     */
    public void setSelectedItem(MediaItem mediaItem) {
        this.selectedAlbum = mediaItem;
        if (prefs.getSlideShowMode() != 1) {
            notifyDataSetChanged();
        }
    }

    /**
     * Takes the queue from the current PlaylistGallery instance; when there is none it returns a
     * new MultiModeArray, so callers can call isAdded without a null check.
     */
    public MultiModeArray getMultimodeItems() {
        PlaylistGallery playlistGallery = PlaylistGallery.getInstance();
        return playlistGallery != null ? playlistGallery.multimodeItems : new MultiModeArray();
    }

    public MultiModeArray getSlideshowItems() {
        PlaylistGallery playlistGallery = PlaylistGallery.getInstance();
        return playlistGallery != null ? playlistGallery.createSlideshowItems : new MultiModeArray();
    }

    /**
     * Builds a video or image item from a media row and returns null for folder rows; getAllItems
     * relies on that null to skip folders.
     */
    private MediaItem getMediaItem(Cursor c) {
        MediaItem mediaItem = null;
        if (c.getString(c.getColumnIndex("isMedia")).equals("1")) {
            String id = c.getString(c.getColumnIndex("_id"));
            String uri = c.getString(c.getColumnIndex("_data"));
            String title = c.getString(c.getColumnIndex("title"));
            String mediaType = c.getString(c.getColumnIndex("media_type"));
            String thumbUri;
            if (mediaType != null && mediaType.equals("3")) {
                mediaItem = new VideoItem(uri, Source.LOCAL);
                thumbUri = "content://media/external/video/media/" + id;
            } else {
                mediaItem = new ImageItem(uri, Source.LOCAL);
                thumbUri = "content://media/external/images/media/" + id;
            }
            mediaItem.setTitle(title);
            mediaItem.setId(id);
            mediaItem.setMimeType(c.getString(c.getColumnIndex("mime_type")));
            mediaItem.setSharable(false);
            mediaItem.setAlbumArtUri(thumbUri);
        }

        return mediaItem;
    }

    /**
     * Walks the whole cursor and leaves it positioned after the last row. Any exception ends the
     * walk quietly and returns the items gathered so far.
     */
    public ArrayList<MediaItem> getAllItems() {
        ArrayList<MediaItem> allItems = new ArrayList<MediaItem>();
        try {
            Cursor cursor = getCursor();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MediaItem mediaItem = getMediaItem(cursor);
                if (null != mediaItem) {
                    allItems.add(mediaItem);
                }
                // Stores the index of the latest media item, so for rows [folder, image, image]
                // positions 0, 1 and 2 map to -1, 0 and 1. A folder row maps to the media item
                // before it.
                positionMap.put(cursor.getPosition(), allItems.size() - 1);
                cursor.moveToNext();
            }
        } catch (Exception ex) {

        }

        return allItems;
    }

    /**
     * Valid only after getAllItems has filled positionMap for this cursor; an unmapped position
     * gives a null that is unboxed to int.
     */
    public int getMediaItemPosition(int position) {
        return positionMap.get(position);
    }

    /**
     * Same mapping as getMediaItem(Cursor), but moves the shared cursor to the index first and
     * returns a MediaFolder, built from bucket_id and bucket_display_name, for non-media rows.
     */
    public Object getMediaItem(int index) {
        Cursor c = getCursor();
        c.moveToPosition(index);
        Object o = null;
        if (c.getString(c.getColumnIndex("isMedia")).equals("1")) {
            String id = c.getString(c.getColumnIndex("_id"));
            String uri = c.getString(c.getColumnIndex("_data"));
            String title = c.getString(c.getColumnIndex("title"));
            String mediaType = c.getString(c.getColumnIndex("media_type"));
            String thumbUri;
            MediaItem mediaItem;
            if (mediaType != null && mediaType.equals("3")) {
                mediaItem = new VideoItem(uri, Source.LOCAL);
                thumbUri = "content://media/external/video/media/" + id;
            } else {
                mediaItem = new ImageItem(uri, Source.LOCAL);
                thumbUri = "content://media/external/images/media/" + id;
            }
            mediaItem.setTitle(title);
            mediaItem.setId(id);
            mediaItem.setMimeType(c.getString(c.getColumnIndex("mime_type")));
            mediaItem.setSharable(false);
            mediaItem.setAlbumArtUri(thumbUri);
            o = mediaItem;
        } else {
            MediaFolder folder = new MediaFolder();
            folder.setId(c.getString(c.getColumnIndex("bucket_id")));
            folder.setTitle(c.getString(c.getColumnIndex("bucket_display_name")));
            o = folder;
        }

        return o;
    }


    /**
     * Shows "--:--:--" when datetaken is null; otherwise the value is parsed as a long and
     * formatted by DateUtils.
     */
    private String getDate(Cursor c) {
        String dateString = "--:--:--";
        String date = c.getString(c.getColumnIndex("datetaken"));
        if (date != null) {
            dateString = DateUtils.getDateTaken(Long.parseLong(date));
        }

        return dateString;
    }

    public String getPath(int index) {
        Cursor c = getCursor();
        c.moveToPosition(index);
        return c.getString(c.getColumnIndex("_data"));
    }

    /**
     * Cuts the path at its last slash, so "/storage/Pictures/a.jpg" gives "/storage/Pictures"; a
     * path with no slash makes lastIndexOf return -1 and substring throw.
     */
    public String getFolderPath(int index) {
        String path = getPath(index);
        int splitIndex = path.lastIndexOf("/");
        return path.substring(0, splitIndex);
    }

    public String getBucketId(int index) {
        Cursor c = getCursor();
        c.moveToPosition(index);
        return c.getString(c.getColumnIndex("bucket_id"));
    }

    public String getBuckName(int index) {
        Cursor c = getCursor();
        c.moveToPosition(index);
        return c.getString(c.getColumnIndex("bucket_display_name"));
    }

    /**
     * date_modified is read as seconds, and appending "000" turns it into milliseconds, so "12"
     * becomes 12000 ms before it is formatted in the local style.
     */
    public String getTime(int index) {
        Cursor c = getCursor();
        c.moveToPosition(index);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.valueOf(c.getString(c.getColumnIndex("date_modified")) + "000"));
        return cal.getTime().toLocaleString();
    }

    @SuppressWarnings("resource")
    public String getFileSize(int index) {
        Cursor c = getCursor();
        c.moveToPosition(index);
        // Returned unchanged when the file cannot be opened or read.
        String filesize = "11";
        DecimalFormat df = new DecimalFormat("#.00");
        String path = c.getString(c.getColumnIndex("_data"));
        File file = new File(path);

        try {
            FileInputStream fi = new FileInputStream(file);
            // The size is taken from available() on a freshly opened stream, used as an int byte
            // count.
            int Filesize = fi.available();
            if (Filesize < 1024) {
                filesize = Filesize + "B";

            } else if (Filesize < 1024 * 1024) {
                // Integer division comes before the cast, so 3000 bytes gives 2 and the text
                // "2.0KB"; the MB and GB branches divide as doubles, so 5242880 bytes gives
                // "5.00MB".
                filesize = (double) (Filesize / 1024) + "KB";
            } else if (Filesize < 1024 * 1024 * 1024) {
                filesize = df.format((double) Filesize / (double) (1024 * 1024)) + "MB";
            } else {
                filesize = df.format((double) Filesize / (double) (1024 * 1024 * 1024)) + "GB";
            }
            fi.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filesize;
    }

    /**
     * Decodes only the bounds, not the pixels, so no bitmap is allocated.
     */
    public String getImageSize(int index) {
        Cursor c = getCursor();
        c.moveToPosition(index);
        String path = c.getString(c.getColumnIndex("_data"));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int x = opts.outHeight;
        int y = opts.outWidth;
        // Puts the larger side first whatever the orientation, so a 1080-wide, 1920-high image
        // gives "1920*1080".
        return x > y ? x + "*" + y : y + "*" + x;
    }

    public String getType(int index) {
        Cursor c = getCursor();
        c.moveToPosition(index);
        return c.getString(c.getColumnIndex("type"));
    }

    public String getTitle(int index) {
        Cursor c = getCursor();
        c.moveToPosition(index);
        return c.getString(c.getColumnIndex("_display_name"));
    }

    /**
     * Turns the duration column from milliseconds into whole seconds and formats it as mm:ss below
     * one hour or hh:mm:ss from one hour up, padding each part to two digits. For example 7 s
     * gives "00:07", 75 s gives "01:15" and 3725 s gives "01:02:05".
     */
    public String getVideoTime(int index) {
        Cursor c = getCursor();
        c.moveToPosition(index);
        String videotime;
        int VideoTime = c.getInt(c.getColumnIndex("duration")) / 1000;

        if (VideoTime < 60) {
            if (VideoTime < 10) {
                videotime = "00:0" + VideoTime;
            } else {
                videotime = "00:" + VideoTime;
            }
        } else if (VideoTime < 60 * 60) {
            // VideoTime - VideoTime / 60 * 60 is the seconds part, like VideoTime % 60; padding is
            // applied to the seconds and minutes separately.
            if (VideoTime - VideoTime / 60 * 60 < 10) {
                if (VideoTime / 60 < 10) {
                    videotime = "0" + VideoTime / 60 + ":0" + (VideoTime - VideoTime / 60 * 60);
                } else {
                    videotime = VideoTime / 60 + ":0" + (VideoTime - VideoTime / 60 * 60);
                }
            } else {
                videotime = (VideoTime / 60 < 10 ? "0" : "") + VideoTime / 60 + ":" + (VideoTime - VideoTime / 60 * 60);
            }
        } else {
            // The remainder after whole hours is formatted like the under-one-hour case and then
            // prefixed with the hour, padded below 10.
            int hour = VideoTime / 3600;
            String mintime;
            int MinTime = VideoTime - VideoTime / 3600 * 3600;
            if (MinTime < 60) {
                if (MinTime < 10) {
                    mintime = "00:0" + MinTime;
                } else {
                    mintime = "00:" + MinTime;
                }
            } else {
                if (MinTime - MinTime / 60 * 60 < 10) {
                    if (MinTime / 60 < 10) {
                        mintime = "0" + MinTime / 60 + ":0" + (MinTime - MinTime / 60 * 60);
                    } else {
                        mintime = MinTime / 60 + ":0" + (MinTime - MinTime / 60 * 60);
                    }
                } else {
                    mintime = (MinTime / 60 < 10 ? "0" : "") + MinTime / 60 + ":" + (MinTime - MinTime / 60 * 60);
                }
            }
            if (hour < 10) {
                videotime = "0" + hour + ":" + mintime;
            } else {
                videotime = hour + ":" + mintime;
            }
        }
        return videotime;
    }

    /**
     * Reads size from a decoded video frame; when no frame comes back, both sides stay 0 and the
     * result is "0*0".
     */
    @SuppressLint("NewApi")
    public String getVideoSize(int index) {
        Cursor c = getCursor();
        c.moveToPosition(index);
        String path = c.getString(c.getColumnIndex("_data"));
        int x = 0;
        int y = 0;
        Bitmap bm = CommonFunctions.getVideoFrame(path);
        if (bm != null) {
            x = bm.getWidth();
            y = bm.getHeight();
        }
        return x > y ? x + "*" + y : y + "*" + x;
    }

    /**
     * Caches the child views of one row. Fields that belong to the other layout stay null, and in
     * the list layout selected_imageview and selectCheckbox refer to the same select_checkbox
     * view.
     */
    public static class ViewHolder {
        public TextView txtAlbumTitle, txtAlbumDate, txtAlbumSize, txtNowPlaying, txt_now_playing_on_tv;
        public ImageView imgAlbumArt, imgPlayOverlay;
        public TextView txtKind, txtMusicTitle, txtDuration;
        public View imgMusicSpeeker;
        public View nowPlayingOverlay;
        public int position;
        public TextView addedToQueue;
        public ImageView selectCheckbox, selected_imageview;
        public LinearLayout nowPlayOverlay;
        public LinearLayout lytTitlesContainer;
        public ImageView imgFavIcon;

        public ViewHolder(View v, boolean isGrid) {
            txtAlbumTitle = (TextView) v.findViewById(R.id.txtAlbumTitle);
            txtAlbumDate = (TextView) v.findViewById(R.id.txtAlbumDate);
            imgAlbumArt = (ImageView) v.findViewById(R.id.imgAlbumArt);
            addedToQueue = (TextView) v.findViewById(R.id.addedToQueue);
            selectCheckbox = (ImageView) v.findViewById(R.id.select_checkbox);
            if (isGrid) {
                lytTitlesContainer = (LinearLayout) v.findViewById(R.id.lytTitlesContainer);
                txtAlbumSize = (TextView) v.findViewById(R.id.txtAlbumSize);
                imgPlayOverlay = (ImageView) v.findViewById(R.id.imgPlayOverlay);
                txtNowPlaying = (TextView) v.findViewById(R.id.txt_now_playing_on_tv);
                selected_imageview = (ImageView) v.findViewById(R.id.selected_imageview);
            } else {
                nowPlayOverlay = (LinearLayout) v.findViewById(R.id.nowPlayOverlay);
                txtKind = (TextView) v.findViewById(R.id.txtKind);
                txtMusicTitle = (TextView) v.findViewById(R.id.music_title);
                txtNowPlaying = (TextView) v.findViewById(R.id.now_playing);
                txtDuration = (TextView) v.findViewById(R.id.txt_duration);
                imgMusicSpeeker = v.findViewById(R.id.imgmusicAlbumArt);
                imgFavIcon = (ImageView) v.findViewById(R.id.fav_icon);
                // Uses the checkbox id, so in list mode the tick shown for the selected item in
                // ANDROID mode is the same view as the slideshow checkbox.
                selected_imageview = (ImageView) v.findViewById(R.id.select_checkbox);
            }
        }
    }

    public interface OnSearchViewModeVisibilityListener {
        void onSearchResultItemsPresent();
    }

    public interface OnItemsClickListener {
        void onItemClick(Object object, int position, View view);

        void onItemLongClick(int position, View view);
    }

    /**
     * Runs content queries off the main thread and feeds the results back into this adapter;
     * callers start queries through getQueryHandler.
     */
    public class QueryHandler extends AsyncQueryHandler {
        /**
         * Number of tokens expected in one merged load; zero means each result replaces the cursor
         * directly.
         */
        private int multiQurey = 0;

        QueryHandler(ContentResolver cr) {
            super(cr);
        }

        public void setMultiQurey(int multiQuery) {
            this.multiQurey = multiQuery;
        }

        /**
         * With multiQurey set, token 0 starts a new result and each later token is merged onto it,
         * and the adapter swaps cursors only when token equals multiQurey - 1. For example, with
         * 2, token 0 is stored and token 1 merges and swaps. Results are combined in arrival
         * order, so token 0 must arrive first or it discards what was merged before it.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            Log.i(TAG, "onQueryComplete, token = " + token);
            if (multiQurey > 0) {
                mCursor = (token == 0) ? cursor : new MergeCursor(new Cursor[]{mCursor, cursor});
                if (multiQurey == token + 1) {
                    MediaFilesAdapter.this.changeCursor(mCursor);
                }
            } else {
                mCursor = cursor;
                MediaFilesAdapter.this.changeCursor(mCursor);
            }
            // Runs after every completed query, including the partial ones of a merged load, so
            // the activity's slideshow controls follow the current count of mCursor.
            if (null != activity) {
                activity.updateSlideshowMode();
                if (null != mCursor && mCursor.getCount() > 0) {
                    activity.updateSlideshowModeVisibility(true);
                    updateVisibilityMode();
                } else {
                    //so the slideshow icon is disabled.
                    activity.updateSlideshowModeVisibility(false);
                }
            }
        }
    }
}
