/*
 * Base adapter for song lists backed by a MediaStore audio cursor, adding text filtering and
 * alphabet fast-scroll. Filtering runs a LIKE search over title, album and artist, unless a
 * FilterQueryProvider is set. Every cursor swap, whether from the filter, the inner
 * AsyncQueryHandler or a caller, feeds three AlphabetIndexers keyed on title, album and artist.
 * The current sort type chooses which indexer answers the SectionIndexer calls. Subclasses supply
 * the actual scrolling, and a scroll requested with setScrollToIndexAfterQuery runs once, on the
 * next notifyDataSetChanged.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import com.calvinix.mediaplayer.fragments.music.MusicSongsViewFragment.MusicSortType;

public abstract class SongsFilterableCursorAdapter extends CursorAdapter
		implements Filterable, SectionIndexer {

	/**
	 * Column read by convertToString; in the built-in projection, index 5 is Media.TITLE.
	 */
	private static final int COLUMN_DISPLAY_NAME = 5;

	protected AlphabetIndexer mSongAlphabetIndexer;

	protected AlphabetIndexer mAlbumAlphabetIndexer;

	protected AlphabetIndexer mArtistAlphabetIndexer;

	/**
	 * Section letters for all three indexers. getIndexOfChar returns a letter's offset in this
	 * string, so "A" gives 2, and a character not in it gives -1.
	 */
	public static final String ALPHABETS = "#0ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private ContentResolver mContent;

	private AsyncQueryHandler mQueryHandler;

	private MusicSortType musicSortType = MusicSortType.SONG;
	private boolean descendingOrder = false;
	private boolean scrollToIndexAfterQuery = false;
	private int charIndex = 0;

	/**
	 * Set on construction and on every swap, and cleared only through setContentChanged, so a
	 * caller can tell whether new data arrived since it last cleared it.
	 */
	private boolean isContentChanged = false;

	/**
	 * Scrolls to the given character index on the next data change.
	 */
	public void setScrollToIndexAfterQuery(boolean scrollToIndexAfterQuery,
			int index) {

		this.scrollToIndexAfterQuery = scrollToIndexAfterQuery;
		this.charIndex = index;

	}

	public abstract void scrollToIndexAfterQuery(int charIndex);

	public abstract void scrollToNowPlaying();

	public SongsFilterableCursorAdapter(Context context, Cursor c) {
		super(context, c);
		isContentChanged = true;
		mContent = context.getContentResolver();
		mQueryHandler = new QueryHandler(mContent);
	}

	public AsyncQueryHandler getQueryHandler() {
		return mQueryHandler;
	}

	@Override
	public String convertToString(Cursor cursor) {
		// Uses a fixed column index, so it only fits cursors whose column 5 holds the text to
		// show.
		return cursor.getString(COLUMN_DISPLAY_NAME);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
		FilterQueryProvider filter = getFilterQueryProvider();
		Cursor cursor = null;
		if (filter != null) {
			// A set provider replaces the built-in query entirely.
			cursor = filter.runQuery(constraint);

		} else {

			Uri contentUri;

			contentUri = Media.EXTERNAL_CONTENT_URI;

			// The built-in query always sorts by upper-cased title, ascending.
			String SORT_ORDER = "UPPER (" + Media.TITLE + ") ASC";

			// The trailing comments give each column's index in the result, which convertToString
			// relies on.
			final String[] PROJECTION = new String[] { MediaStore.Audio.Media._ID, // 0

					android.provider.BaseColumns._ID, // 1

					MediaStore.MediaColumns.DISPLAY_NAME, // 2

					MediaStore.MediaColumns.MIME_TYPE, // 3

					MediaStore.MediaColumns.DATA, // 4
							Media.TITLE, // 5
							Media.DATE_ADDED, // 6
							Media.ARTIST, // 7
							Media.ALBUM, // 8
							Media.DURATION, // 9
							Media.ALBUM_ID, // 10
							Media.DATE_MODIFIED, // 11

			};

			String mimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension("mp3");

			String where = null;

			where = MediaColumns.TITLE + " LIKE ? or " + AudioColumns.ALBUM
					+ " LIKE ? or " + AudioColumns.ARTIST + " LIKE ?";

			// The same pattern fills all three placeholders, so a row matches if the text appears
			// anywhere in title, album or artist. A null constraint throws on toString here.
			final String[] selectionArgs = new String[] {
					"%" + constraint.toString() + "%",
					"%" + constraint.toString() + "%",
					"%" + constraint.toString() + "%",

			};

			cursor = mContent.query(contentUri, PROJECTION, where,
					selectionArgs, SORT_ORDER);
		}
		return cursor;
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {

		if (newCursor != null) {

			// Indexers are built once, from the first non-null cursor's column indices. Later
			// cursors only reach them through setCursor, so those cursors must keep the same
			// column layout.
			if ((mSongAlphabetIndexer == null)) {

				mSongAlphabetIndexer = new AlphabetIndexer(newCursor,
						newCursor.getColumnIndex(Media.TITLE), ALPHABETS);

				mAlbumAlphabetIndexer = new AlphabetIndexer(newCursor,
						newCursor.getColumnIndex(Media.ALBUM), ALPHABETS);

				mArtistAlphabetIndexer = new AlphabetIndexer(newCursor,
						newCursor.getColumnIndex(Media.ARTIST), ALPHABETS);

			}
		}

		// Pass the current data to the indexer
		if (mSongAlphabetIndexer != null) {
			// A null cursor is passed on as well, so the indexers stop reading the old data.
			mSongAlphabetIndexer.setCursor(newCursor);
			mAlbumAlphabetIndexer.setCursor(newCursor);
			mArtistAlphabetIndexer.setCursor(newCursor);
		}
		isContentChanged = true;

		return super.swapCursor(newCursor);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The flag is cleared before the callback, so each request is served once, even if the
		// callback itself triggers another notify.
		if (scrollToIndexAfterQuery) {
			scrollToIndexAfterQuery = false;
			scrollToIndexAfterQuery(charIndex);
		}
	}

	public boolean isContentChanged() {
		return isContentChanged;
	}

	public void setContentChanged(boolean isContentChanged) {
		this.isContentChanged = isContentChanged;
	}

	/**
	 * Returns index of character.
	 * 
	 * @param character
	 *            for finding the index.
	 * 
	 */
	public int getIndexOfChar(String character) {
		return ALPHABETS.indexOf(character);
	}

	@Override
	public int getPositionForSection(int section) {
		// Until a non-null cursor has been swapped in, all three indexers are null and these
		// lookups throw NullPointerException.
		return getAlphabetIndexer().getPositionForSection(section);
	}

	public int getSectionForPosition(int position) {
		return getAlphabetIndexer().getSectionForPosition(position);
	}

	class QueryHandler extends AsyncQueryHandler {

		QueryHandler(ContentResolver res) {
			super(res);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Results of queries started through getQueryHandler arrive here, on the thread whose
			// looper created the handler, and replace the adapter's cursor.
			swapCursor(cursor);
		}
	}

	/**
	 * Only records the choice, with no new query; getAlphabetIndexer reads it on the next section
	 * lookup.
	 */
	public void setSortType(MusicSortType musicSortType, boolean descendingOrder) {
		this.musicSortType = musicSortType;
		this.descendingOrder = descendingOrder;

	}

	public void printSections() {

		Log.v("AlphabetIndexer", "scrollTo ");
		Object[] sections = getAlphabetIndexer().getSections();
		for (int i = 0; i < sections.length; i++) {
			String character = (String) sections[i];

			// Hides the charIndex field; the letter's offset in ALPHABETS is used as the section
			// number.
			int charIndex = getIndexOfChar(character);

			int position = getPositionForSection(charIndex);

			Log.v("AlphabetIndexer", "Character " + character + " Char index : "
					+ charIndex + " Position : " + position);
		}

	}

	private AlphabetIndexer getAlphabetIndexer() {
		AlphabetIndexer indexer;
		// ARTISTS and ALBUM pick their own indexers; every other sort type uses the title indexer.
		if (musicSortType == MusicSortType.ARTISTS) {
			indexer = mArtistAlphabetIndexer;
		} else if (musicSortType == MusicSortType.ALBUM) {
			indexer = mAlbumAlphabetIndexer;
		} else {
			indexer = mSongAlphabetIndexer;
		}
		return indexer;
	}

	public boolean isDescendingOrder() {
		return descendingOrder;
	}

	public MusicSortType getMusicSortType() {
		return musicSortType;
	}

	@Override
	public Object[] getSections() {
		return getAlphabetIndexer().getSections();
	}

}
