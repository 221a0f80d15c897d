/*
 * Stores user-saved playback queues in two SQLite tables: SavedQueue has one row per queue (name,
 * category, context, seqOrder), and SavedQueueItems has the media items, each tied to its queue by
 * queue_media_item_id. A process-wide instance from get() works on the shared DBHelper database.
 * The readers turn cursor rows into MediaQueue objects, or into VideoItem, MusicItem or ImageItem
 * according to the stored media_type. A queue row is always inserted first, and its row id becomes
 * the key of each item row; deletes use that same id. The AsyncTask subclasses wrap these writes
 * in a progress dialog, and the queue-level ones then notify the registered ContentObserver.
 */
package com.calvinix.mediaplayer.db;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MediaQueue;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;
import com.dortelix.sdk.CalviNixMediaItem;

import java.util.ArrayList;

public class SavedQueueDb {

	/**
	 * Each method asks this helper for the database on every call instead of keeping an
	 * SQLiteDatabase reference.
	 */
	private DBHelper dbHelper;
	/**
	 * Filled lazily by get(). The public constructor can still create further instances that share
	 * the same DBHelper.
	 */
	public static SavedQueueDb savedQueueDb;

	/**
	 * The context of the first call is kept for the life of the instance, and the task dialogs are
	 * built on it.
	 */
	public static SavedQueueDb get(Context context) {
		if (savedQueueDb == null) {
			savedQueueDb = new SavedQueueDb(context);
		}
		return savedQueueDb;
	}

	/**
	 * mContext is kept only as the owner of the progress dialogs that the inner tasks show.
	 */
	public SavedQueueDb(Context context) {
		mContext = context;
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Returns every queue row with no filter and no ordering. queue_context is not read, so the
	 * context of the results is not set here.
	 */
	public ArrayList<MediaQueue> getAllQueues() {
		ArrayList<MediaQueue> mediaQueues = new ArrayList<MediaQueue>();
		String selectQuery = "SELECT * FROM SavedQueue";
		Cursor cursor = dbHelper.getDatabase().rawQuery(selectQuery, null);
		// On an empty table moveToFirst is false and an empty list is returned.
		if (cursor.moveToFirst()) {
			do {
				MediaQueue queue = new MediaQueue();
				queue.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				queue.setName(cursor.getString(cursor.getColumnIndex("queue_name")));
				queue.setCategory(cursor.getString(cursor.getColumnIndex("queue_category")));
				mediaQueues.add(queue);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mediaQueues;
	}

	/**
	 * The category is a bound argument. String.valueOf turns a null category into the text "null",
	 * which is compared like any other value.
	 */
	public ArrayList<MediaQueue> getQueues(String category) {
		ArrayList<MediaQueue> mediaQueues = new ArrayList<MediaQueue>();
		String selectQuery = "SELECT * FROM SavedQueue WHERE queue_category = ? ";
		SQLiteDatabase db = dbHelper.getDatabase();
		try {
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(category) });
			if (cursor.moveToFirst()) {
				do {
					MediaQueue queue = new MediaQueue();
					queue.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					queue.setName(cursor.getString(cursor
							.getColumnIndex("queue_name")));
					queue.setCategory(cursor.getString(cursor
							.getColumnIndex("queue_category")));
					mediaQueues.add(queue);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLiteException s) {
			// Recreate the queue tables when they are missing
			if (s.getMessage().contains("no such table")) {
				// These column names must match the ones that the readers and addMediaQueueItem
				// use. The same statements appear again in getQueues(AppContext).
				db.execSQL("CREATE TABLE IF NOT EXISTS  SavedQueue (_id integer primary key autoincrement, queue_name text not null, queue_category text, seqOrder integer, queue_context text  );");
				db.execSQL("CREATE TABLE IF NOT EXISTS SavedQueueItems (_id integer primary key autoincrement, queue_media_item_id text not null, media_item_id text not null, selected_context text not null, media_type text not null, title text not null, video_url text, album_name text, media_artist text, media_duration text, thumbnail_url text, date_ text, duration text,  description text, seqOrder integer, source text  );");
			}
		}
		return mediaQueues;
	}
	
	/**
	 * Lists the queues of one context in seqOrder. The filter is built from context.toString(),
	 * while createQueue writes context.getValue(), so a row matches only where both give the same
	 * text.
	 */
	public ArrayList<MediaQueue> getQueues(AppContext context) {
		ArrayList<MediaQueue> mediaQueues = new ArrayList<MediaQueue>();
		String selectQuery = "SELECT * FROM SavedQueue WHERE queue_context = '"
				+ context.toString() + "'  ORDER BY seqOrder ASC";
		SQLiteDatabase db = dbHelper.getDatabase();
		try {
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					MediaQueue queue = new MediaQueue();
					queue.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					queue.setName(cursor.getString(cursor
							.getColumnIndex("queue_name")));
					queue.setCategory(cursor.getString(cursor
							.getColumnIndex("queue_category")));
					// The stored text is parsed back with AppContext.valueOf, so it must be text
					// that valueOf accepts.
					queue.setContext(AppContext.valueOf(cursor
							.getString(cursor.getColumnIndex("queue_context"))));
					mediaQueues.add(queue);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLiteException s) {
			if (s.getMessage().contains("no such table")) {
				db.execSQL("CREATE TABLE IF NOT EXISTS  SavedQueue (_id integer primary key autoincrement, queue_name text not null, queue_category text, seqOrder integer, queue_context text  );");
				db.execSQL("CREATE TABLE IF NOT EXISTS SavedQueueItems (_id integer primary key autoincrement, queue_media_item_id text not null, media_item_id text not null, selected_context text not null, media_type text not null, title text not null, video_url text, album_name text, media_artist text, media_duration text, thumbnail_url text, date_ text, duration text,  description text, seqOrder integer, source text  );");
			}
		}

		return mediaQueues;
	}

	/**
	 * After an item is dragged from pFrom to pTo, only the span between them has changed, so each
	 * item in that span gets its list index as seqOrder. For example, pFrom=5 and pTo=2 give
	 * updateFrom=2 and updateTo=5, and indices 2 to 5 are rewritten. itemList must already be in
	 * its new order.
	 */
	public void updatePlayListOrder(long queueId, ArrayList<MediaItem> itemList, int pFrom,
			int pTo) {
		int updateFrom = pFrom < pTo ? pFrom : pTo;
		int updateTo = pFrom > pTo ? pFrom : pTo;

		// The bound is updateTo + 1 so that both ends of the span are included.
		for (int i = updateFrom; i < updateTo + 1; i++) {
			String id = itemList.get(i).getURI();
			String updateSql = "UPDATE SavedQueueItems SET seqOrder= " + (i)
					+ " WHERE video_url= ? AND queue_media_item_id = ?";
			dbHelper.getDatabase().execSQL(updateSql, new Object[] { String.valueOf(id), queueId });
		}

	}

	/**
	 * Same span rewrite as updatePlayListOrder, but for the queues themselves, with each row
	 * matched by its _id.
	 */
	public void updateSavedQueueOrder(ArrayList<MediaQueue> itemList, int pFrom,
			int pTo) {
		int updateFrom = pFrom < pTo ? pFrom : pTo;
		int updateTo = pFrom > pTo ? pFrom : pTo;

		for (int i = updateFrom; i < updateTo + 1; i++) {
			String id = itemList.get(i).getId()+"";
			String updateSql = "UPDATE SavedQueue SET seqOrder= " + (i)
					+ " WHERE _id= '" + id + "'";
			dbHelper.getDatabase().execSQL(updateSql);
		}
	}

	public ArrayList<MediaItem> getQueueItems(int mediaItemId,
			AppContext context) {
		ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
		mediaItems.addAll(getSavedQueueMediaItems(mediaItemId));
		return mediaItems;
	}

	/**
	 * Reads the items of one queue in seqOrder and picks the item class from media_type. The match
	 * ignores case and compares against DBHelper's string for each MediaType. VIDEO and
	 * VIDEOSTREAM both become a VideoItem, and a row of any other type is skipped.
	 */
	public ArrayList<MediaItem> getSavedQueueMediaItems(int mediaItemId) {
		ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
		String selectQuery = "SELECT * FROM SavedQueueItems WHERE queue_media_item_id = '" + mediaItemId
				+ "'  ORDER BY seqOrder ASC";
		Cursor cursor = dbHelper.getDatabase().rawQuery(selectQuery, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MediaItem mediaItem = null;
				if (cursor
						.getString(
								cursor.getColumnIndex("media_type"))
						.equalsIgnoreCase(
								DBHelper.getMediaTypetoString(CalviNixMediaItem.MediaType.VIDEO))
						|| cursor
								.getString(
										cursor.getColumnIndex("media_type"))
								.equalsIgnoreCase(
										DBHelper.getMediaTypetoString(CalviNixMediaItem.MediaType.VIDEOSTREAM))) {
					mediaItem = getVideoItem(cursor);
				} else if (cursor
						.getString(
								cursor.getColumnIndex("media_type"))
						.equalsIgnoreCase(
								DBHelper.getMediaTypetoString(CalviNixMediaItem.MediaType.AUDIO))) {
					mediaItem = getMusicItem(cursor);
				} else if (cursor
						.getString(
								cursor.getColumnIndex("media_type"))
						.equalsIgnoreCase(
								DBHelper.getMediaTypetoString(CalviNixMediaItem.MediaType.IMAGE))) {
					mediaItem = getImageItem(cursor);
				}
				if (mediaItem != null) {
					mediaItems.add(mediaItem);
				}

			}
			cursor.close();
		}
		return mediaItems;
	}

	/**
	 * The source column is parsed with Source.valueOf and media_type with MediaType.valueOf after
	 * upper-casing. A stored value that valueOf rejects makes the whole read fail.
	 */
	private VideoItem getVideoItem(Cursor cursor) {
		String url = cursor.getString(cursor
				.getColumnIndex("video_url"));
		Source source = Source.valueOf(cursor.getString(cursor
				.getColumnIndex("source")));
		VideoItem videoItem = new VideoItem(url, source);
		videoItem.setId(cursor.getString(cursor
				.getColumnIndex("media_item_id")));
		videoItem
				.setType(CalviNixMediaItem.MediaType.valueOf(cursor.getString(
						cursor.getColumnIndex("media_type"))
						.toString().toUpperCase()));
		videoItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		videoItem.setThumbNailUri(cursor.getString(cursor
				.getColumnIndex("thumbnail_url")));
		videoItem.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		videoItem.setDate(cursor.getString(cursor.getColumnIndex("date_")));
		videoItem.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
		return videoItem;
	}

	/**
	 * The item is built with an empty URI, which is then replaced from the video_url column; that
	 * column holds the URI for every media type.
	 */
	private MusicItem getMusicItem(Cursor cursor) {
		Source source = Source.valueOf(cursor.getString(cursor
				.getColumnIndex("source")));
		MusicItem musicItem = new MusicItem("", source);
		musicItem.setId(cursor.getString(cursor
				.getColumnIndex("media_item_id")));
		musicItem
				.setType(CalviNixMediaItem.MediaType.valueOf(cursor.getString(
						cursor.getColumnIndex("media_type"))
						.toString().toUpperCase()));
		musicItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		musicItem.setURI(cursor.getString(cursor.getColumnIndex("video_url")));
		musicItem.setThumbNailUri(cursor.getString(cursor
				.getColumnIndex("thumbnail_url")));
		musicItem.setAlbumName(cursor.getString(cursor
				.getColumnIndex("album_name")));
		musicItem.setArtistName(cursor.getString(cursor
				.getColumnIndex("media_artist")));
		// If reading the duration string fails, the failure is only logged and the rest of the
		// item is still filled.
		try {
			musicItem.setDurationString(cursor.getString(cursor.getColumnIndex("media_duration")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		musicItem.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		musicItem.setDate(cursor.getString(cursor.getColumnIndex("date_")));
		// Integer.parseInt throws on null or non-numeric text, for example "3:35", and the
		// duration is then left as the constructor set it. A value such as "215" becomes 215.
		try {
			musicItem.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("duration"))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return musicItem;
	}

	/**
	 * Maps a row the same way as getMusicItem, but with no album, artist or duration string.
	 */
	private MediaItem getImageItem(Cursor cursor) {
		Source source = Source.valueOf(cursor.getString(cursor.getColumnIndex("source")));
		ImageItem imageItem = new ImageItem("", source);
		imageItem.setId(cursor.getString(cursor.getColumnIndex("media_item_id")));
		imageItem.setType(CalviNixMediaItem.MediaType.valueOf(cursor.getString(cursor.getColumnIndex("media_type")).toString()
				.toUpperCase()));
		imageItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		imageItem.setURI(cursor.getString(cursor.getColumnIndex("video_url")));
		imageItem.setThumbNailUri(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
		imageItem.setDescription(cursor.getString(cursor
				.getColumnIndex("description")));
		imageItem.setDate(cursor.getString(cursor.getColumnIndex("date_")));
		try {
			imageItem.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("duration"))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageItem;
	}

	/**
	 * Every queue made here gets the category "MyDevice". When createQueue returns -1, no item
	 * rows are written, so no items point at a queue that does not exist.
	 */
	public void createQueueAndAddItems(String queueName,
			ArrayList<MediaItem> items, AppContext context) {
		MediaQueue mediaQueue = new MediaQueue();
		mediaQueue.setName(queueName);
		mediaQueue.setContext(context);
		mediaQueue.setCategory("MyDevice");
		long lastItemId = createQueue(mediaQueue);
		if (lastItemId != -1) {
			addQueueItems(lastItemId, items, context);
		}
	}

	/**
	 * Runs createQueueAndAddItems through AddToQueueTask, which shows an "Adding..." dialog around
	 * the insert and notifies the observer afterwards.
	 */
	public void createQueueAndAddItemsInTask(String queueName,
			ArrayList<MediaItem> items, AppContext context) {

		AddToQueueTask addToQueueTask = new AddToQueueTask(queueName, items,
				context);
		addToQueueTask.execute();
	}
	
	/**
	 * Synchronized on this instance, like deleteQueueItem. The list index 0..n-1 becomes each
	 * row's seqOrder. An empty list leaves the queue with no items.
	 */
	public synchronized void addQueueItems(long lastItemId,
			ArrayList<MediaItem> items, AppContext context) {
		for (int i = 0; i < items.size(); i++) {
			addMediaQueueItem(lastItemId, items.get(i), context, i);
		}
	}

	/**
	 * Writes one item row and returns its row id, or -1 from insert on failure. selected_context
	 * and title are declared not null, so a null context or null title makes the insert return -1.
	 */
	public long addMediaQueueItem(long lastItemId, MediaItem mediaItem,
			AppContext context, int position) {
		SQLiteDatabase db = dbHelper.getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("queue_media_item_id", lastItemId);
		if (context != null) {
			cv.put("selected_context", context.getValue());
		}
		// media_item_id is also not null, so a missing id is stored as an empty string.
		cv.put("media_item_id", mediaItem.getId() == null ? "" : mediaItem.getId());
		cv.put("media_type", mediaItem.getMediaType().toString());
		cv.put("title", mediaItem.getTitle());
		cv.put("video_url", mediaItem.getURI());
		cv.put("thumbnail_url", mediaItem.getThumbNailUri());
		// Album, artist and duration string are stored only for a MusicItem. The other types leave
		// those columns NULL.
		if (mediaItem instanceof MusicItem) {
			cv.put("album_name",
					((MusicItem) mediaItem).getAlbumName());
			cv.put("media_artist",
					((MusicItem) mediaItem).getArtistName());
			cv.put("media_duration",mediaItem.getDurationString());
		}
		cv.put("description", mediaItem.getDescription());
		cv.put("date_", mediaItem.getDate());
		cv.put("source", mediaItem.getSource().getValue());
		// The duration goes into a text column, and the readers parse it back with
		// Integer.parseInt.
		cv.put("duration", mediaItem.getDuration());
		cv.put("seqOrder", position);
		
		long itemId = db.insert("SavedQueueItems", null, cv);
		Log.e("DBINSERT", "db:::::: "+itemId);
		return itemId;
	}

	/**
	 * Inserts one queue row and returns its id, or -1. With 3 queues already stored, the count
	 * gives seqOrder 3, so the new queue sorts last.
	 */
	public long createQueue(MediaQueue queue) {
		SQLiteDatabase db = dbHelper.getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("queue_name", queue.getName());
		cv.put("queue_category", queue.getCategory());
		AppContext context = queue.getContext();
		if (context != null) {
			cv.put("queue_context", context.getValue());
		}
		// If the count query fails, order stays -1 and the queue sorts before all others.
		int order = -1;
		String selectQuery = "SELECT * FROM SavedQueue";
		try {
			Cursor cursor = dbHelper.getDatabase().rawQuery(selectQuery, null);
			order = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		cv.put("seqOrder", order);
		long itemId = -1;
		try {
			itemId = db.insert("SavedQueue", null, cv);
		} catch (SQLiteException s) {
			if (s.getMessage().contains("no such table")) {
				db.execSQL("CREATE TABLE IF NOT EXISTS  SavedQueue (_id integer primary key autoincrement, queue_name text not null, queue_category text, seqOrder integer, queue_context text  );");
				itemId = db.insert("SavedQueue", null, cv);
			}
		}
		return itemId;
	}

	/**
	 * Changes only the name, selecting the row by _id.
	 */
	public void updateQueue(int queueId, String name) {
		ContentValues cv = new ContentValues();
		cv.put("queue_name", name);
		dbHelper.getDatabase().update("SavedQueue", cv, "_id="+queueId, null);
	}
	
	/**
	 * The Result callback gets the removed queue on completion, after the dialog is dismissed.
	 */
	public void deleteQueueWithItemsInTask(MediaQueue queue, int position, Result result) {
		QueRemoverTask queRemovertask = new QueRemoverTask(queue);
		queRemovertask.watchResult(result);
		queRemovertask.execute(position);
	}
	
	/**
	 * restoreRemovePosition is passed on as the queue id: it becomes queue_media_item_id in
	 * deleteQueueItem.
	 */
	public void deleteItemInQueueInTask(long restoreRemovePosition, MediaItem item) {
		QueueItemRemoverTask removerTask = new QueueItemRemoverTask(restoreRemovePosition, item);
		removerTask.execute();
	}

	/**
	 * Deletes the queue row first and then its item rows, as two separate statements.
	 */
	public void deleteQueueWithItems(MediaQueue queue) {
		deleteQueue(queue.getId());
		deleteQueueItems(queue.getId());
	}
	
	public void deleteQueueWithItems(long queueId) {
		deleteQueue(queueId);
		deleteQueueItems(queueId);
	}

	public void deleteQueue(long queueId) {
		SQLiteDatabase db = dbHelper.getDatabase();
		db.delete("SavedQueue",
				"_id = ?", new String[] { String.valueOf(queueId) });
	}

	public void deleteQueueItems(long queueId) {
		SQLiteDatabase db = dbHelper.getDatabase();
		db.delete("SavedQueueItems",
				"queue_media_item_id = ?",
				new String[] { String.valueOf(queueId) });
	}

	/**
	 * Deletes every row of the given queue whose video_url equals the item's URI, so duplicates of
	 * that URI go as well.
	 */
	public synchronized void deleteQueueItem(long itemId, MediaItem restoreRemoveItem) {
		SQLiteDatabase db = dbHelper.getDatabase();
		db.delete("SavedQueueItems",
				"queue_media_item_id = ? AND video_url = ? ",
				new String[] { String.valueOf(itemId),String.valueOf(restoreRemoveItem.getURI()) });
	}
	

	/**
	 * Deletes one queue item behind a "Removing..." dialog. After the delete it calls neither a
	 * Result nor the observer.
	 */
	class QueueItemRemoverTask extends AsyncTask<Integer, Void, Void> {
		private ProgressDialog mDialog;
		private Result result;
		MediaItem mediaItem;
		private long itemId;
		public QueueItemRemoverTask(long itemId,MediaItem mediaItem) {
			this.itemId = itemId;
			this.mediaItem = mediaItem;
		}

		public void watchResult(Result result) {
			this.result = result;
		}

		/**
		 * On API 11 and later the dialog is wrapped in a Holo Light dialog theme. Either way it is
		 * built on mContext, which comes from the first get() call.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mDialog = new ProgressDialog(new ContextThemeWrapper(
						mContext, android.R.style.Theme_Holo_Light_Dialog));
			} else {
				mDialog = new ProgressDialog(mContext);
			}
			mDialog.setMessage("Removing...");
			mDialog.show();
		}

		/**
		 * deleteQueueItem is synchronized, so this delete cannot overlap with addQueueItems on the
		 * same instance.
		 */
		protected Void doInBackground(Integer... pos) {
			deleteQueueItem(itemId,mediaItem);
			return null;
		}

		/**
		 * Dismisses the dialog only if it is still showing.
		 */
		protected void onPostExecute(Void result1) {
			super.onPostExecute(result1);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}
	
	
	/**
	 * Deletes a whole queue with its items behind a "Removing..." dialog, then reports the result.
	 */
	class QueRemoverTask extends AsyncTask<Integer, Void, Void> {
		private ProgressDialog mDialog;
		private Result result;
		private MediaQueue mediaQueue;

		public QueRemoverTask(MediaQueue mediaQueue) {
			this.mediaQueue = mediaQueue;
		}

		public void watchResult(Result result) {
			this.result = result;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mDialog = new ProgressDialog(new ContextThemeWrapper(
						mContext, android.R.style.Theme_Holo_Light_Dialog));
			} else {
				mDialog = new ProgressDialog(mContext);
			}
			mDialog.setMessage("Removing...");
			mDialog.show();
		}

		protected Void doInBackground(Integer... pos) {
			deleteQueueWithItems(mediaQueue);
			return null;
		}

		/**
		 * Order on completion: the dialog is dismissed, then the Result callback runs, then the
		 * observer, each only if it is set.
		 */
		protected void onPostExecute(Void result1) {
			super.onPostExecute(result1);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (result != null) {
				result.onItemRemoved(mediaQueue);
			}
			if (observer != null) {
				observer.onContentChanged();
			}
		}
	}

	/**
	 * Creates a queue and inserts its items behind an "Adding..." dialog, then notifies the
	 * observer.
	 */
	class AddToQueueTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mDialog;
		private String name;
		private ArrayList<MediaItem> mediaItems;
		AppContext mAppContext;

		public AddToQueueTask(String name, ArrayList<MediaItem> mediaItems, AppContext context) {
			this.name = name;
			this.mediaItems = mediaItems;
			this.mAppContext = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mDialog = new ProgressDialog(new ContextThemeWrapper(
						mContext, android.R.style.Theme_Holo_Light_Dialog));
			} else {
				mDialog = new ProgressDialog(mContext);
			}
			mDialog.setMessage("Adding...");
			mDialog.show();
		}

		protected Void doInBackground(Void... pos) {
			createQueueAndAddItems(name, mediaItems,mAppContext);
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (observer != null) {
				observer.onContentChanged();
			}
		}
	}

	/**
	 * Callback for deleteQueueWithItemsInTask. It gets the queue that was removed.
	 */
	public interface Result {
		void onItemRemoved(MediaQueue mediaQueue);
	}

	private Context mContext;
	/**
	 * One observer slot. addContentObserver replaces whatever observer was set before.
	 */
	private ContentObserver observer;

	public void addContentObserver(ContentObserver observer) {
		this.observer = observer;

	}

	/**
	 * Drops the observer only if it is still the one set, since a later screen may have set its own.
	 */
	public void removeContentObserver(ContentObserver observer) {
		if (this.observer == observer)
			this.observer = null;
	}

	/**
	 * Called after a queue is added or deleted through the tasks.
	 */
	public interface ContentObserver {
		void onContentChanged();
	}
}
