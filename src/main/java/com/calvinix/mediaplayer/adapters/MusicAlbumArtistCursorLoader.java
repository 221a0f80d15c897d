package com.calvinix.mediaplayer.adapters;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.calvinix.mediaplayer.model.MusicItem;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Loads either album tracks or artists from MediaStore, depending on the category. The query URI,
 * projection, selection and sort order are all fixed by init() at construction.
 */
public class MusicAlbumArtistCursorLoader extends AsyncTaskLoader<Cursor>
{

	private static final String TAG = "MediaFoldersCursorLoader";
	public static final String SORT_BY_ALBUM_NAME = "album";
	public static final String SORT_BY_ARTIST_NAME = "artist";
	String mSortOrder;
	/**
	 * Album rows come from the audio media table. The count(...) entry is passed through as a raw
	 * column expression aliased numsongs, and counts each album's tracks, as getSelection groups
	 * the rows by album.
	 */
	String[] albumProjection = {
			"_id", MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE,
			MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATE_ADDED,
			MediaStore.Audio.ArtistColumns.ARTIST, MediaStore.Audio.AlbumColumns.ALBUM, MediaStore.Audio.AudioColumns.DURATION,
			MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.DATE_MODIFIED, "count(" + MediaStore.Audio.AudioColumns._ID + ") as numsongs"
	};
	MusicItem.MusicCategory musicCategory;
	String[] artistsProjection = {
			"_id", MediaStore.Audio.ArtistColumns.ARTIST, MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS,
			MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS, MediaStore.Audio.ArtistColumns.ARTIST_KEY
	};

	String mSelection = "UPPER (" + MediaStore.Audio.AudioColumns.ALBUM + ") ASC";
	Uri queryUri = MediaStore.Files.getContentUri("external"); //default
	String[] projection;

	Cursor mCursor;
	final ForceLoadContentObserver mObserver;
	ContentObserver mDbObserver;

	public MusicAlbumArtistCursorLoader(Context context, MusicItem.MusicCategory musicCategory)
	{
		super(context);
		// The category must be set before init() and registerDb(), since both branch on it. Any
		// category other than ALBUMS or ARTISTS gives a null URI.
		this.musicCategory = musicCategory;
		init();
		registerDb(context);
		mObserver = new ForceLoadContentObserver();
	}

	private void init()
	{
		// These calls replace the field initializers. Any other category gets a null selection and
		// URI, an empty projection and an empty sort order.
		mSelection = getSelection();
		projection = getProjection();
		queryUri = getUri();
		mSortOrder = getDefaultSortOrder();
	}

	public String[] getProjection()
	{
		if (musicCategory == MusicItem.MusicCategory.ALBUMS)
		{
			return albumProjection;
		}
		else if (musicCategory == MusicItem.MusicCategory.ARTISTS)
		{
			return artistsProjection;
		}
		else
		{
			return new String[] {};
		}
	}

	private String getDefaultSortOrder()
	{
		if (musicCategory == MusicItem.MusicCategory.ALBUMS)
		{
			return MediaStore.Audio.AlbumColumns.ALBUM;
		}
		else if (musicCategory == MusicItem.MusicCategory.ARTISTS)
		{
			return MediaStore.Audio.ArtistColumns.ARTIST;
		}
		else
		{
			return new String();
		}
	}

	public Uri getUri()
	{
		if (musicCategory == MusicItem.MusicCategory.ALBUMS)
		{
			return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}
		else if (musicCategory == MusicItem.MusicCategory.ARTISTS)
		{
			return MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
		}
		else
		{
			return null;
		}
	}

	public String getSelection()
	{
		if (musicCategory == MusicItem.MusicCategory.ALBUMS)
		{
			// Closes the provider's WHERE parenthesis to group the tracks by album, one row each.
			return MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0) GROUP BY (" + MediaStore.Audio.AudioColumns.ALBUM_ID;
		}
		else if (musicCategory == MusicItem.MusicCategory.ARTISTS)
		{
			return null;
		}
		else
		{
			return null;
		}
	}

	@Override
	public Cursor loadInBackground()
	{
		// The fields are read at load time, so a sort order set through setSortOrder applies from
		// the next load on.
		return getContext().getContentResolver().query(queryUri, projection, mSelection, null, mSortOrder);
	}

	/**
	 * Called when there is new data to deliver to the client. The super class
	 * will take care of delivering it; the implementation here just adds a
	 * little more logic.
	 */
	@Override
	public void deliverResult(Cursor cursor)
	{
		// A result that arrives after reset has no receiver, so it is closed instead of kept.
		if (isReset())
		{
			if (cursor != null)
			{
				cursor.close();
			}
			return;
		}
		// The new cursor is stored and delivered before the old one is closed, so the client never
		// holds a closed cursor. The identity check stops a re-delivered cursor from being closed,
		// because onStartLoading passes mCursor back in.
		Cursor oldCursor = mCursor;

		mCursor = cursor;

		if (isStarted())
		{
			super.deliverResult(cursor);
		}

		if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed())
		{
			oldCursor.close();
		}

	}

	@Override
	public void forceLoad()
	{

		super.forceLoad();
	}

	private void registerDb(final Context context)
	{

		// Passing true also reports changes under descendant URIs. Any change reloads the data.
		// The Handler is bound to the looper of the thread that built the loader.
		mDbObserver = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				MusicAlbumArtistCursorLoader.this.forceLoad();
			}
		};
		context.getContentResolver().registerContentObserver(getUri(), true, mDbObserver);
	}

	/**
	 * Starts an asynchronous load of the music data. When the result is
	 * ready the callbacks will be called on the UI thread. If a previous load
	 * has been completed and is still valid the result may be passed to the
	 * callbacks immediately.
	 * <p>
	 * Must be called from the UI thread
	 */
	@Override
	protected void onStartLoading()
	{
		// A cached cursor is handed out at once. A new query starts only if content changed while
		// stopped or nothing has loaded yet.
		if (mDbObserver == null)
		{
			registerDb(getContext());
		}
		if (mCursor != null)
		{
			deliverResult(mCursor);
		}
		if (takeContentChanged() || mCursor == null)
		{
			forceLoad();
		}
	}

	/**
	 * Must be called from the UI thread
	 */
	@Override
	protected void onStopLoading()
	{
		// Attempt to cancel the current load task if possible.
		cancelLoad();

	}

	/**
	 * Called if the task was canceled before it was completed. Gives us a
	 * chance to clean up the data.
	 */
	@Override
	public void onCanceled(Cursor cursor)
	{
		// A cursor from a cancelled load is never delivered, so it is closed here.
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

	}

	/**
	 * Called when the loader is reset. Stops the loading and closes the
	 * current cursor.
	 */
	@Override
	protected void onReset()
	{
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		if (mCursor != null && !mCursor.isClosed())
		{
			mCursor.close();
		}
		mCursor = null;
		if (mDbObserver != null)
		{
			getContext().getContentResolver().unregisterContentObserver(mDbObserver);
			mDbObserver = null;
		}

	}

	public String getSortOrder()
	{
		return mSortOrder;
	}

	public void setSortOrder(String mSortOrder)
	{
		// This does not trigger a reload by itself.
		this.mSortOrder = mSortOrder;
	}

	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args)
	{
		super.dump(prefix, fd, writer, args);
	}

	/**
	 * Constructs and returns a selection to search the Media Store, created
	 * from the given filter prefix.
	 * 
	 * @param filter
	 *            the filter prefix
	 * @return the selection for the given filter
	 */
	public String getSelectionString(String filter)
	{
		String selection = null;
		// Escape single quotes so the filter cannot break out of the literal
		String escapedFilter = filter != null ? filter.replace("'", "''") : null;
		// Other categories return null. Example: filter Rock'n on ALBUMS gives album like
		// 'Rock''n%', a prefix match.
		if (musicCategory == MusicItem.MusicCategory.ALBUMS)
		{
			selection = MediaStore.Audio.AudioColumns.ALBUM + " like '" + escapedFilter + "%'";
		}
		else if (musicCategory == MusicItem.MusicCategory.ARTISTS)
		{
			selection = MediaStore.Audio.ArtistColumns.ARTIST + " like '" + escapedFilter + "%'";
		}

		return selection;
	}
}
