package com.calvinix.mediaplayer.adapters;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calvinix.mediaplayer.utils.sort.SortUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Loads a cursor on a background thread.
 */
public class MediaFilesCursorLoader extends AsyncTaskLoader<Cursor> {
	private static final String TAG = "ImageVideoCursorLoader";

	Cursor mCursor;
	final Loader<Cursor>.ForceLoadContentObserver mObserver;
	/**
	 * init appends the bucket id to this prefix without quotes.
	 */
	String imageSelection = "(media_type=1 OR media_type=3) AND bucket_id = ";
	String mSelection;
	String searchKeyword;
	String mSearchFilesSelection = "(media_type=1 OR media_type=3)";
	// The trailing "--(" comments out the closing parenthesis added by the content provider
	String mSearchAlbumsSelection = "media_type=1 OR media_type=3))group by bucket_id --(";
	String[] imagesProjection = { "_id", "bucket_id", "bucket_display_name",
			"datetaken", "_display_name", "_data", "title", "mime_type", "media_type", "1 as isMedia" };
	/**
	 * count(_id) as num gives the number of files per bucket. The constant isMedia column (0 here,
	 * 1 in imagesProjection) tells album rows from file rows.
	 */
	String[] albumsProjection = { "_id", "title", "bucket_id", "mime_type",
			"bucket_display_name", "datetaken", "_display_name", "_data", "media_type", "0 as isMedia",
			"count(_id) as num" };
	/**
	 * The parentheses are unbalanced on purpose. Once the provider wraps the selection in
	 * parentheses, it reads "(media_type=1 OR media_type=3)  group by (bucket_id)", which gives
	 * one row per bucket.
	 */
	String albumSelection = "media_type=1 OR media_type=3)  group by (bucket_id";
	String[] mSelectionArgs;
	String mSort;
	String[] mProjection;
	String sortField = "datetaken";
	SortUtil.SortOrder sortOrder;
	Uri queryUri = MediaStore.Files.getContentUri("external");
	String bucketId;
	MediaFilesAdapter.QueryHandler queryHandler;
	private ContentObserver mImagesObserver;
	private ContentObserver mVideoObserver;

	public MediaFilesCursorLoader(Context context,String bucketId, String sortField,SortUtil.SortOrder sortOrder) {
		super(context);
		// Only this constructor registers the media observers and calls init. With the
		// one-argument constructor, projection and selection stay null until they are set.
		registerDb(context);

		mObserver = new ForceLoadContentObserver();
		this.bucketId = bucketId;
		this.sortField = sortField;
		this.sortOrder = sortOrder;
		init();
	}

	public MediaFilesCursorLoader(Context context) {
		super(context);
		mObserver = new ForceLoadContentObserver();
	}

	/**
	 * This is where the bulk of our work is done.  This function is
	 * called in a background thread and should generate a new set of
	 * data to be published by the loader.
	 */
	@Override
	public Cursor loadInBackground() {
		
		// Runs on a worker thread with whatever projection, selection and sort are set at that
		// moment. The result may be null.
		return getContext().getContentResolver().query(queryUri,
				mProjection, mSelection, mSelectionArgs, mSort);
	}

	public void setQueryHandler(MediaFilesAdapter.QueryHandler handler){
		queryHandler = handler;
	}
	/**
	 * Called when there is new data to deliver to the client.  The
	 * super class will take care of delivering it; the implementation
	 * here just adds a little more logic.
	 */
	@Override
	public void deliverResult(Cursor cursor) {
		if (isReset()) {
			// An async query came in while the loader is stopped.  We
			// don't need the result.
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		Cursor oldCursor = mCursor;
		mCursor = cursor;

		if (isStarted()) {
			super.deliverResult(cursor);
		}

		// The old cursor is closed only after the new one is delivered, so the client never holds
		// a closed cursor. The identity check covers onStartLoading handing back the same cached
		// cursor.
		if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}

	public void search(String searchStr, String sortField,SortUtil.SortOrder sortOrder) {
		this.searchKeyword = searchStr;
		// For example, "datetaken" with DESCENDING gives "datetaken DESC". Any other order, null
		// included, gives ASC.
		this.mSort = sortField + (sortOrder == SortUtil.SortOrder.DESCENDING ? " DESC" : " ASC");
		// setQueryHandler must be called first. With no bucket, two queries run (token 0 for
		// albums, token 1 for files) and the handler is told to expect two results. Inside a
		// bucket, only the file query runs.
		if(TextUtils.isEmpty(bucketId)){
			queryHandler.setMultiQurey(2);
			queryHandler.startQuery(0, null, queryUri,
					albumsProjection, getAlbumSelectionString(searchStr,mSearchAlbumsSelection), null, mSort);
			queryHandler.startQuery(1, null, queryUri, imagesProjection, getSelectionString(searchStr,mSearchFilesSelection), null, mSort);
		}else{
			queryHandler.setMultiQurey(1);
			queryHandler.startQuery(0, null, queryUri, imagesProjection, getSelectionString(searchStr,imageSelection + bucketId), null, mSort);
		}
	}

	public void sort(String sortField,SortUtil.SortOrder sortOrder) {
		 
		this.mSort = sortField + (sortOrder == SortUtil.SortOrder.DESCENDING ? " DESC" : " ASC");
		// The caller starts the full list itself as token 1. Before any search there is no
		// keyword to match, so that one query is taken alone.
		if (TextUtils.isEmpty(searchKeyword)) {
			queryHandler.setMultiQurey(0);
			return;
		}
		queryHandler.setMultiQurey(2);
		queryHandler.startQuery(0, null, queryUri,
				mProjection, getAlbumSelectionString(searchKeyword,mSearchAlbumsSelection), null, mSort);
	}
	
	private String getAlbumSelectionString(String searchKey,
			String mSelection) {
		StringBuilder string = new StringBuilder();
		// For the keyword "ab", the provider receives "((bucket_display_name LIKE '%ab%') AND
		// (media_type=1 OR media_type=3))group by bucket_id --()". The "))" in
		// mSearchAlbumsSelection closes the parenthesis opened here and the provider's own opening
		// one.
		string.append("(");
		// Quotes are doubled so the keyword stays inside the SQL literal
		string.append("bucket_display_name").append(" LIKE ")
				.append("'%" + String.valueOf(searchKey).replace("'", "''") + "%'");
		string.append(")");

		string.append(" AND ");
		string.append("(");
		string.append(mSelection);

		return string.toString();
	}

	public String getSelectionString(String query, String defSelection) {
		StringBuilder string = new StringBuilder();
		string.append("(");
		// Quotes are doubled so the keyword stays inside the SQL literal
		string.append("title").append(" LIKE ")
				.append("'%" + String.valueOf(query).replace("'", "''") + "%'");
		string.append(")");

		string.append(" AND ");

		string.append(defSelection);
		return string.toString();
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override
	public void onCanceled(Cursor cursor) {
		// A cursor from a cancelled load is never delivered, so it must be closed here.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		mCursor = null;
		if (mImagesObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(mImagesObserver);
			mImagesObserver = null;
		}
		if (mVideoObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(mVideoObserver);
			mVideoObserver = null;
		}
	}
	private void init() {
		this.mSort = sortField + (sortOrder == SortUtil.SortOrder.DESCENDING ? " DESC" : " ASC");
		
		// An empty or null bucketId gives the album view grouped by bucket. Otherwise only that
		// bucket's files are selected; for example, bucketId "123" gives "... AND bucket_id =
		// 123".
		if(TextUtils.isEmpty(bucketId)){
			mProjection = albumsProjection;
			mSelection = albumSelection;
		}else{
			mProjection = imagesProjection;
			mSelection = imageSelection + bucketId;
		}
	}

	/**
	 * Starts an asynchronous load of the media data. When the result
	 * is ready the callbacks will be called on the UI thread. If a previous
	 * load has been completed and is still valid the result may be passed to the
	 * callbacks immediately.
	 * <p>
	 * Must be called from the UI thread
	 */
	@Override
	protected void onStartLoading() {
		// The cached cursor is handed back at once. A reload follows if the content changed while
		// stopped or if nothing is cached.
		if (mCursor != null) {
			deliverResult(mCursor);
		}
		if (takeContentChanged() || mCursor == null) {
			forceLoad();
		}
	}

	/**
	 * Must be called from the UI thread
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	private void registerDb(Context context) {
		// new Handler() binds to the looper of the thread that runs the constructor, so the loader
		// must be built on a thread that has one. Any change to external images or video forces a
		// full reload.
		context.getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				mImagesObserver = new ContentObserver(new Handler()) {
					@Override
					public void onChange(boolean selfChange) {
						forceLoad();
					}
				});
		context.getContentResolver().registerContentObserver(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
				mVideoObserver = new ContentObserver(new Handler()) {
					@Override
					public void onChange(boolean selfChange) {
						forceLoad();
					}
				});
	}

	/**
	 * Returns the selection statement used by the Cursor.
	 *
	 * @return A SQL selection statement
	 */
	public String getSelection() {
		return mSelection;
	}

	/**
	 * Sets the selection statement to use by the Cursor.
	 *
	 * @param selection A SQL selection statement
	 */
	public void setSelection(String selection) {
		mSelection = selection;
	}

	/**
	 * Returns the selection arguments used by the Cursor.
	 *
	 * @return Selection arguments
	 */
	public String[] getSelectionArgs() {
		return mSelectionArgs;
	}

	/**
	 * Sets the selection arguments to use by the Cursor.
	 *
	 * @param selectionArgs Selection arguments
	 */
	public void setSelectionArgs(String[] selectionArgs) {
		mSelectionArgs = selectionArgs;
	}

	/**
	 * Returns the sort order used by the Cursor.
	 *
	 * @return A SQL sort order
	 */
	public String getSortOrder() {
		return mSort;
	}

	/**
	 * Sets the sort order to use by the Cursor.
	 *
	 * @param sortOrder A SQL sort order
	 */
	public void setSortOrder(String sortOrder) {
		mSort = sortOrder;
	}

	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
		super.dump(prefix, fd, writer, args);
		writer.print(prefix);
		writer.print("mProjection=");
		writer.println(Arrays.toString(mProjection));
		writer.print(prefix);
		writer.print("mSelection=");
		writer.println(mSelection);
		writer.print(prefix);
		writer.print("mSelectionArgs=");
		writer.println(Arrays.toString(mSelectionArgs));
		writer.print(prefix);
		writer.print("mSortOrder=");
		writer.println(mSort);
		writer.print(prefix);
		writer.print("mCursor=");
		writer.println(mCursor);
	}

}
