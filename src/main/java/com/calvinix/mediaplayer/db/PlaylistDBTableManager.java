/*
 * Persists the player's queue in SQLite and rebuilds it as typed media objects. QueueItemsTable
 * holds the user queue and SavedAutoQueueItems holds at most twenty auto-populated items, and both
 * are written with the same columns taken field by field from a MediaItem. Reads order rows by
 * seqOrder and pick a video, music or image builder from the stored media_type, skipping unknown
 * types. Reordering and removal work by rewriting seqOrder or by matching seqOrder or
 * media_item_id. Every method reaches the database through getDatabase(), which returns a static
 * handle set by the constructor.
 */
package com.calvinix.mediaplayer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistItems;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;
import com.dortelix.sdk.CalviNixMediaItem;

import java.util.ArrayList;

public class PlaylistDBTableManager {

    /**
     * Static, so every instance shares one handle, and the database passed to the most recent
     * constructor is the one all instances use.
     */
    private static SQLiteDatabase db;

    public PlaylistDBTableManager(SQLiteDatabase database) {
        db = database;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * Inserts one row into QueueItemsTable and returns the new row id, or -1 when
     * SQLiteDatabase.insert fails. orderVal becomes seqOrder, which later fixes the read order and
     * is the key for removal by position.
     */
    public long addMediaItem(final MediaItem mediaItemm, int orderVal, int selected_context) {
        ContentValues cValues = new ContentValues();

        cValues.put("seqOrder", orderVal);
        cValues.put("selected_context", selected_context);

        // A null id is stored as an empty string. Removal and reordering then match on that same
        // value.
        cValues.put("media_item_id", mediaItemm.getId() == null ? "" : mediaItemm.getId());
        cValues.put("media_type", mediaItemm.getMediaType().toString());
        cValues.put("title", mediaItemm.getTitle());
        cValues.put("video_url", mediaItemm.getURI());
        cValues.put("thumbnail_url", mediaItemm.getThumbNailUri());

        // The album, artist and duration-string columns are filled only for music items. Other
        // types leave them unset, and getMusicItem is the only reader of those columns.
        if (mediaItemm instanceof MusicItem) {
            cValues.put("album_name", ((MusicItem) mediaItemm).getAlbumName());
            cValues.put("media_artist", ((MusicItem) mediaItemm).getArtistName());
            cValues.put("media_duration", ((MusicItem) mediaItemm).getDurationString());
        }
        cValues.put("description", mediaItemm.getDescription());
        cValues.put("date_", mediaItemm.getDate());
        cValues.put("source", mediaItemm.getSource().getValue());
        cValues.put("duration", mediaItemm.getDuration());

        // Height and width are written only for video items, matching getVideoItem, the only
        // reader of these columns.
        if (mediaItemm instanceof VideoItem) {
            cValues.put("height", ((VideoItem) mediaItemm).getHeight());
            cValues.put("width", ((VideoItem) mediaItemm).getWidth());
        }

        long result = getDatabase().insert("QueueItemsTable", null, cValues);
        Log.e("DBINSERT", "db:::::: " + result);
        return result;
    }

    /**
     * Returns the queue in ascending seqOrder, or an empty list when there is no database. A row
     * whose media_type matches none of the branches is skipped.
     */
    public ArrayList<MediaItem> getPlaylistItems() {
        ArrayList<MediaItem> nowPlayingList = new ArrayList<MediaItem>();
        MediaItem mediaItem = null;
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            Cursor cursor = db.query("QueueItemsTable", null, null, null, null, null, "seqOrder");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mediaItem = null;
                    // The comparison ignores case, so a stored value such as "video" matches
                    // either casing of the DBHelper string. Both video and video-stream rows are
                    // built as VideoItem.
                    if (cursor.getString(cursor.getColumnIndex("media_type")).equalsIgnoreCase(DBHelper.getMediaTypetoString(CalviNixMediaItem.MediaType.VIDEO)) || cursor.getString(cursor.getColumnIndex("media_type")).equalsIgnoreCase(DBHelper.getMediaTypetoString(CalviNixMediaItem.MediaType.VIDEOSTREAM))) {
                        mediaItem = getVideoItem(cursor);
                    } else if (cursor.getString(cursor.getColumnIndex("media_type")).equalsIgnoreCase(DBHelper.getMediaTypetoString(CalviNixMediaItem.MediaType.AUDIO))) {
                        mediaItem = getMusicItem(cursor);
                    } else if (cursor.getString(cursor.getColumnIndex("media_type")).equalsIgnoreCase(DBHelper.getMediaTypetoString(CalviNixMediaItem.MediaType.IMAGE))) {
                        mediaItem = getImageItem(cursor);
                    }

                    if (mediaItem != null) {
                        nowPlayingList.add(mediaItem);
                    }
                }
                cursor.close();
            }
        }
        return nowPlayingList;
    }

    /**
     * Same dispatch as getPlaylistItems but over SavedAutoQueueItems, with any exception caught
     * instead of thrown.
     */
    public ArrayList<MediaItem> getAutoPlaylistItems() {
        Log.d("TEST", "getAutoPlaylistItems");
        Cursor cursor = null;
        ArrayList<MediaItem> nowPlayingList = new ArrayList<MediaItem>();
        MediaItem mediaItem = null;
        try {
            cursor = getDatabase().query("SavedAutoQueueItems", null, null, null, null, null, "seqOrder");
            if (cursor != null) {
                // move through save auto queue
                while (cursor.moveToNext()) {
                    Log.d("TEST", "cursor.moveToNext()");
                    mediaItem = null;
                    if (cursor.getString(cursor.getColumnIndex("media_type")).equalsIgnoreCase(DBHelper.getMediaTypetoString(CalviNixMediaItem.MediaType.VIDEO)) || cursor.getString(cursor.getColumnIndex("media_type")).equalsIgnoreCase(DBHelper.getMediaTypetoString(CalviNixMediaItem.MediaType.VIDEOSTREAM))) {
                        Log.d("TEST", "getVideoItem");
                        mediaItem = getVideoItem(cursor);
                    } else if (cursor.getString(cursor.getColumnIndex("media_type")).equalsIgnoreCase(DBHelper.getMediaTypetoString(CalviNixMediaItem.MediaType.AUDIO))) {
                        Log.d("TEST", "getMusicItem");
                        mediaItem = getMusicItem(cursor);
                    } else if (cursor.getString(cursor.getColumnIndex("media_type")).equalsIgnoreCase(DBHelper.getMediaTypetoString(CalviNixMediaItem.MediaType.IMAGE))) {
                        Log.d("TEST", "getImageItem");
                        mediaItem = getImageItem(cursor);
                    }

                    if (mediaItem != null) {
                        nowPlayingList.add(mediaItem);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            // An exception, for example from Source.valueOf on an unknown name, ends the loop. The
            // list built up to that row is still returned.
            if (cursor != null)
                cursor.close();
            e.printStackTrace();
        }

        Log.d("TEST", "" + nowPlayingList.size());
        return nowPlayingList;
    }

    // the selected context of the last queue item wins
    public AppContext getSelectedContext() {
        int selected_context = -1;
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            // Every row is read only to keep the last one's selected_context. An empty table
            // leaves the value at -1.
            Cursor cursor = getDatabase().query("QueueItemsTable", null, null, null, null, null, "seqOrder");

            if (cursor != null) {
                // move through queue items
                while (cursor.moveToNext()) {
                    selected_context = cursor.getInt(cursor.getColumnIndex("selected_context"));
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // get context type

        AppContext selectedContext = null;
        // Only 1 to 4 map to a context. Rows written by addAll carry 0, and an empty queue gives
        // -1, so both cases return null.
        switch (selected_context) {
            case 1:
                selectedContext = AppContext.VIDEO;
                break;
            case 2:
                selectedContext = AppContext.GALLERY;
                break;
            case 3:
                selectedContext = AppContext.MUSIC;
                break;
            case 4:
                selectedContext = AppContext.BROWSE;
                break;
            default:
                break;
        }
        return selectedContext;
    }

    /**
     * Returns the context stored with the auto queue, or null when the table is empty, the value
     * is blank, or any step throws.
     */
    public AppContext getAutoSelectedContext() {
        Cursor cursor = null;
        AppContext selectedContext = null;
        String type = null;
        try {
            // Ordered by id rather than seqOrder, and only the first row is read. Each row from
            // one save carries the same context.
            cursor = getDatabase().query("SavedAutoQueueItems", null, null, null, null, null, "id");
            // move through save auto queue
            if (cursor != null && cursor.moveToNext()) {
                type = cursor.getString(cursor.getColumnIndex("selected_context"));
            }
            cursor.close();

            if (type != null && !TextUtils.isEmpty(type)) {
                // Enum.valueOf needs the stored text to be exactly a constant name. Any other text
                // throws IllegalArgumentException, which the catch below turns into a null result.
                selectedContext = AppContext.valueOf(type);
                return selectedContext;
            }
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true only when the query yields a cursor with zero rows. A null cursor gives false.
     */
    public boolean isPlaylistEmpty() {
        Cursor cursor = getDatabase().query("QueueItemsTable", null, null, null, null, null, "seqOrder");
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            if (count == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The URL goes into the constructor here, while the music and image builders pass an empty
     * string and set the URI afterwards.
     */
    private VideoItem getVideoItem(Cursor cursor) {
        VideoItem mediaItem;
        String url = cursor.getString(cursor.getColumnIndex("video_url"));
        Source source = Source.valueOf(cursor.getString(cursor.getColumnIndex("source")));
        mediaItem = new VideoItem(url, source);

        // Videos, music and image items take their id from media_item_id.
        mediaItem.setId(cursor.getString(cursor.getColumnIndex("media_item_id")));
        // The stored type is upper-cased before conversion, so the mapping sees one casing
        // whatever was written.
        mediaItem.setType(DBHelper.getMediaTypefromString(cursor.getString(cursor.getColumnIndex("media_type")).toUpperCase()));
        mediaItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        mediaItem.setThumbNailUri(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        mediaItem.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        mediaItem.setDate(cursor.getString(cursor.getColumnIndex("date_")));
        mediaItem.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        mediaItem.setHeight(cursor.getString(cursor.getColumnIndex("height")));
        mediaItem.setWidth(cursor.getString(cursor.getColumnIndex("width")));

        return mediaItem;
    }

    private MusicItem getMusicItem(Cursor cursor) {
        MusicItem mediaItem;
        Source source = Source.valueOf(cursor.getString(cursor.getColumnIndex("source")));
        mediaItem = new MusicItem("", source);

        mediaItem.setId(cursor.getString(cursor.getColumnIndex("media_item_id")));
        mediaItem.setType(DBHelper.getMediaTypefromString(cursor.getString(cursor.getColumnIndex("media_type")).toUpperCase()));
        mediaItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        mediaItem.setURI(cursor.getString(cursor.getColumnIndex("video_url")));
        mediaItem.setThumbNailUri(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        mediaItem.setAlbumName(cursor.getString(cursor.getColumnIndex("album_name")));
        mediaItem.setArtistName(cursor.getString(cursor.getColumnIndex("media_artist")));

        // Reading the duration string is guarded on its own, so a failure here still leaves the
        // rest of the item filled in.
        try {
            mediaItem.setDurationString(cursor.getString(cursor.getColumnIndex("media_duration")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mediaItem.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        mediaItem.setDate(cursor.getString(cursor.getColumnIndex("date_")));

        // Duration is stored from getDuration() and parsed back as an int. A null or non-numeric
        // value throws here and is caught, so the item keeps whatever duration it had after
        // construction.
        try {
            mediaItem.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("duration"))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaItem;
    }

    private MediaItem getImageItem(Cursor cursor) {
        ImageItem mediaItem;
        Source source = Source.valueOf(cursor.getString(cursor.getColumnIndex("source")));
        // Image items fill the same shared columns as music items, except the album, artist and
        // duration-string ones.
        mediaItem = new ImageItem("", source);

        mediaItem.setId(cursor.getString(cursor.getColumnIndex("media_item_id")));
        mediaItem.setType(DBHelper.getMediaTypefromString(cursor.getString(cursor.getColumnIndex("media_type")).toUpperCase()));
        mediaItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        mediaItem.setURI(cursor.getString(cursor.getColumnIndex("video_url")));
        mediaItem.setThumbNailUri(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        mediaItem.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        mediaItem.setDate(cursor.getString(cursor.getColumnIndex("date_")));
        try {
            mediaItem.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("duration"))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaItem;
    }

    /**
     * Sets each item's seqOrder to its index in the list, so reading the queue back gives the
     * list's order. Items that are not video, music or image are skipped and keep their old
     * seqOrder.
     */
    public void updatePlayListOrder(PlaylistItems<MediaItem> list) {

        MediaItem mediaItemm;
        for (int index = 0; index < list.size(); index++) {

            if (list.get(index) instanceof VideoItem) {
                // Matching is by media_item_id, so every row sharing that id gets the same
                // seqOrder.
                mediaItemm = list.get(index);
                String mediaID = ((VideoItem) mediaItemm).getId();
                // The index is an int concatenated into the SQL, and the id goes in as a bound
                // argument. Example: a music item at index 2 with id "x" sets seqOrder=2 on every
                // row whose media_item_id is "x".
                String UPDATE_TABLE_QUERY = "UPDATE QueueItemsTable SET seqOrder=" + index + " WHERE media_item_id=?";
                getDatabase().execSQL(UPDATE_TABLE_QUERY, new Object[]{mediaID});
            } else if (list.get(index) instanceof MusicItem) {
                mediaItemm = list.get(index);
                String mediaID = ((MusicItem) mediaItemm).getId();
                String UPDATE_TABLE_QUERY = "UPDATE QueueItemsTable SET seqOrder=" + index + " WHERE media_item_id=?";
                getDatabase().execSQL(UPDATE_TABLE_QUERY, new Object[]{mediaID});
            } else if (list.get(index) instanceof ImageItem) {
                mediaItemm = list.get(index);
                String mediaID = ((ImageItem) mediaItemm).getId();
                String UPDATE_TABLE_QUERY = "UPDATE QueueItemsTable SET seqOrder=" + index + " WHERE media_item_id=?";
                getDatabase().execSQL(UPDATE_TABLE_QUERY, new Object[]{mediaID});
            }
        }
    }

    /**
     * Callers must pass a VideoItem, because the id is read through that cast and any other type
     * throws ClassCastException. Every row with a matching media_item_id gets the new seqOrder.
     */
    public void updateItemOrder(MediaItem mediaItemm, int index) {
        ContentValues values = new ContentValues();
        values.put("seqOrder", index);
        getDatabase().update("QueueItemsTable", values, "media_item_id=?", new String[]{String.valueOf(((VideoItem) mediaItemm).getId())});

    }

    /**
     * Deletes every row whose seqOrder equals pos. The remaining rows are not renumbered, so later
     * positions keep gaps until updatePlayListOrder runs.
     */
    public void removeMediaItem(int pos) {
        try {
            // Exceptions from the delete are only printed, so a failed removal does not reach the
            // caller.
            getDatabase().delete("QueueItemsTable", "seqOrder = " + pos, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeMediaItem(MediaItem mediaItemm) {
        try {
            // Rows are deleted by media_item_id. Null or other types delete nothing.
            if (mediaItemm != null && mediaItemm instanceof VideoItem) {
                getDatabase().delete("QueueItemsTable", "media_item_id = ?", new String[]{String.valueOf(((VideoItem) mediaItemm).getId())});
            } else if (mediaItemm != null && mediaItemm instanceof MusicItem) {
                getDatabase().delete("QueueItemsTable", "media_item_id = ?", new String[]{String.valueOf(((MusicItem) mediaItemm).getId())});
            } else if (mediaItemm != null && mediaItemm instanceof ImageItem) {
                getDatabase().delete("QueueItemsTable", "media_item_id = ?", new String[]{String.valueOf(((ImageItem) mediaItemm).getId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on the item's id in the auto table. A null item throws NullPointerException inside
     * the try, and the catch swallows it.
     */
    public void removeAutoPopulatedQueueItem(MediaItem mediaItemm) {
        try {
            getDatabase().delete("SavedAutoQueueItems", "media_item_id = ?", new String[]{String.valueOf(mediaItemm.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the user queue. SavedAutoQueueItems is untouched.
     */
    public void clearMediaItems() {
        getDatabase().delete("QueueItemsTable", null, null);
    }

    /**
     * Empties the auto queue. QueueItemsTable is untouched.
     */
    public void clearAutoPopulatedQueueItems() {
        getDatabase().delete("SavedAutoQueueItems", null, null);
    }

    // add all mediaitems to database
    public void addAll(ArrayList playlistItems) {
        // The list position becomes seqOrder and the context is stored as 0. Because
        // getSelectedContext maps 0 to nothing, a queue saved this way reports a null context.
        for (int i = 0; i < playlistItems.size(); i++) {
            addMediaItem((MediaItem) playlistItems.get(i), i, 0);
        }
    }

    /**
     * Wraps the save in a task and returns right after execute(), so callers must not expect the
     * table to be rewritten when this method returns.
     */
    public void saveAutoPopulatedQueueItemsInTask(final ArrayList<MediaItem> mediaItems, AppContext currentlySelectedContext, int position) {
        SaveAutoPopulatedQueueTask task = new SaveAutoPopulatedQueueTask(mediaItems, currentlySelectedContext, position);
        task.execute();

    }

    /**
     * Holds the arguments for one save until the task runs. The list is kept by reference, so
     * changes made to it before the save reads it are what get stored.
     */
    class SaveAutoPopulatedQueueTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<MediaItem> mediaItems;
        AppContext mAppContext;
        int position;

        public SaveAutoPopulatedQueueTask(final ArrayList<MediaItem> mediaItems, AppContext currentlySelectedContext, int position) {
            this.mediaItems = mediaItems;
            this.mAppContext = currentlySelectedContext;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... pos) {
            saveAutoPopulatedQueueItems(mediaItems, mAppContext, position);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

    }

    // save auto populated media items into separate table
    private void saveAutoPopulatedQueueItems(final ArrayList<MediaItem> mediaItems, AppContext currentlySelectedContext, int position) {
        // The table is cleared first, so each save replaces the previous auto queue. If the delete
        // fails, the new rows are added after the old ones.
        try {
            // clear already saved list and save current selected queue items
            getDatabase().execSQL("delete from SavedAutoQueueItems");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Saves from position onward and stops after twenty rows. Example: position 5 with 30
        // items saves indices 5 to 24, and their seqOrder values stay 5 to 24 rather than
        // restarting at 0. If position is at or beyond the list size, the save only clears the
        // table.
        for (int index = position; index < mediaItems.size(); index++) {
            // save only 20 elements
            if (index - position == 20) {
                break;
            }
            addAutoPopulatedQueueItem(mediaItems.get(index), currentlySelectedContext, index);
        }
    }

    /**
     * Synchronized on the manager instance, so overlapping calls through the same manager insert
     * one at a time. Rows use the same columns as addMediaItem, except that the context comes from
     * the AppContext passed in, so a null context throws NullPointerException.
     */
    public synchronized void addAutoPopulatedQueueItem(final MediaItem mediaItemm, AppContext selectedContext, int orderVal) {
        SQLiteDatabase db = getDatabase();
        ContentValues cValues = new ContentValues();

        cValues.put("seqOrder", orderVal);
        // Stores the context's getValue() result, which getAutoSelectedContext later reads back as
        // text and passes to AppContext.valueOf.
        cValues.put("selected_context", selectedContext.getValue());

        cValues.put("media_item_id", mediaItemm.getId() == null ? "" : mediaItemm.getId());
        cValues.put("media_type", mediaItemm.getMediaType().toString());
        cValues.put("title", mediaItemm.getTitle());
        cValues.put("video_url", mediaItemm.getURI());
        cValues.put("thumbnail_url", mediaItemm.getThumbNailUri());

        if (mediaItemm instanceof MusicItem) {
            cValues.put("album_name", ((MusicItem) mediaItemm).getAlbumName());
            cValues.put("media_artist", ((MusicItem) mediaItemm).getArtistName());
            cValues.put("media_duration", ((MusicItem) mediaItemm).getDurationString());
        }
        cValues.put("description", mediaItemm.getDescription());
        cValues.put("date_", mediaItemm.getDate());
        cValues.put("source", mediaItemm.getSource().getValue());
        cValues.put("duration", mediaItemm.getDuration());

        if (mediaItemm instanceof VideoItem) {
            cValues.put("height", ((VideoItem) mediaItemm).getHeight());
            cValues.put("width", ((VideoItem) mediaItemm).getWidth());
            cValues.put("duration", mediaItemm.getDuration());
        }

        // The insert result is only logged. A failed insert (-1) is not reported to the caller and
        // does not stop the save loop.
        long result = db.insert("SavedAutoQueueItems", null, cValues);
        Log.e("DBINSERT", "db::::::-TABLE_SAVED_AUTO_QUEUE_ITEMS " + result);

    }

}
