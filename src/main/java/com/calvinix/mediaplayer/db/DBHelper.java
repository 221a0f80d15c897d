/*
 * Keeps the app's local SQLite store: favourite videos, favourite radio stations and podcast
 * channels, main-menu selection state, saved SMB server credentials and the schemas of several
 * queue tables. Callers get the process-wide instance through getInstance, which opens one
 * writable database on first use and keeps it in static fields. Every query and write method then
 * runs against that shared handle, so getInstance must be called before any of them. Model objects
 * are flattened into ContentValues on the way in and rebuilt from cursor columns on the way out,
 * with media types and table types stored as text. close releases the handle and lets the next
 * getInstance open it again.
 */
package com.calvinix.mediaplayer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MenuItem;
import com.calvinix.mediaplayer.model.PodcastChannels;
import com.calvinix.mediaplayer.model.RadioItem;
import com.calvinix.mediaplayer.model.SmbUser;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.model.VideoItemList;
import com.calvinix.mediaplayer.utils.Enums;
import com.calvinix.mediaplayer.utils.Enums.TableType;
import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.CalviNixMediaItem.MediaType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Extends SQLiteOpenHelper so that the framework calls onCreate on a fresh database file and
 * onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes the next open call onUpgrade, which drops every table it lists and
	 * rebuilds the schema, so all stored favourites, menu state and credentials are lost.
	 */
	private static final int DATABASE_VERSION = 17;
	/**
	 * File name under the app's databases directory; backupDatabase builds both its source path
	 * and the backup's file name from it.
	 */
	private static final String DATABASE_NAME = "SwipeBox";

	// favourite table fields
	private static final String TABLE_FAVOURITES = "FavouritesTable";
	/**
	 * Rows are keyed by an autoincrement id, not by domain; updateSmbUserCredentials keeps one row
	 * per domain by updating instead of inserting when the domain already exists.
	 */
	public static final String TABLE_SMB_USERS = "SmbCredentialsTable";




	/**
	 * Column of the radio favourites table that tells radio stations from podcast channels. It
	 * holds Enums.getPrettyName of the TableType, and the read queries compare it with the
	 * literals Radio and Podcast.
	 */
	private static final String TABLE_TYPE = "table_type";
	private static final String FAV_ID = "_id";

	/**
	 * Holds the caller's item id as text; lookups, deletes and presence checks for favourites use
	 * this column, not the generated _id.
	 */
	private static final String FAV_VIDEO_ITEM_ID = "favourite_video_item_id";
	/**
	 * Stores one of the four names from getMediaTypetoString. The column is NOT NULL, so a media
	 * type that maps to null makes the insert fail.
	 */
	private static final String FAV_MEDIA_TYPE = "favourite_media_type";
	private static final String FAV_TITLE = "favourite_title";
	private static final String FAV_IMAGE_URL = "favourite_image_url";
	private static final String FAV_VIDEO_URL = "favourite_video_url";
	private static final String FAV_DESCRIPTION = "favourite_description";
	private static final String FAV_DATE = "favourite_date_";
	private static final String FAV_DURATION = "favourite_duration";
	private static final String FAV_DURATION_STARING = "favourite_duration_string";
	private static final String FAV_HEIGHT = "favourite_height";
	private static final String FAV_WIDTH = "favourite_width";
	/**
	 * Stores Source.getValue(); getVideoItem trims it and passes it to Source.valueOf, so the
	 * stored text must be accepted there.
	 */
	private static final String FAV_SOURCE = "fav_source";
	/**
	 * Stored as 1 or 0 and read back as true only when it equals 1.
	 */
	private static final String FAV_ISYOUTUBE = "favourite_isyoutube";

	// SavedQueue table fields
	public static final String TABLE_SAVED_QUEUES = "SavedQueue";
	public static final String QUEUE_ID = "_id";
	public static final String QUEUE_NAME = "queue_name";
	public static final String QUEUE_CATEGORY = "queue_category";
	public static final String QUEUE_SELECTED_CONTEXT = "queue_context";
	/**
	 * Position column name shared by the queue tables and the saved-queues table.
	 */
	public static final String ORDER = "seqOrder";

	private static final String TABLE_MAIN_MENU = "MainMenu";
	// MainMenu Table Columns names
	private static final String MENU_ID = "_id";
	/**
	 * Menu item id stored as text through String.valueOf, so every lookup passes the id as a
	 * string.
	 */
	private static final String MENU_ITEM_ID = "menuItemId";
	/**
	 * Holds "1" for a selected menu item and "0" otherwise; readers treat anything other than "1",
	 * including a missing row, as available.
	 */
	private static final String MENU_SELECTED = "selected";


	// SavedQueueItems fields
	public static final String TABLE_SAVED_QUEUE_ITEMS = "SavedQueueItems";
	public static final String SAVETO_QUEUE_ID = "_id";
	public static final String SAVETO_QUEUE_ITEM_ID = "queue_media_item_id";
	/**
	 * Same column name as MEDIA_TYPE, so either constant addresses the same column.
	 */
	public static final String SAVETO_QUEUE_MEDIA_TYPE = "media_type";
	public static final String SAVETO_QUEUE_TITLE = "media_title";
	public static final String SAVETO_QUEUE_MEDIA_URL = "media_media_url";
	public static final String SAVETO_QUEUE_ALBUM_ART = "media_album_art";
	public static final String SAVETO_QUEUE_GENRE = "media_genre";
	public static final String SAVETO_QUEUE_DATE = "media_date";
	public static final String SAVETO_QUEUE_DURATION = "media_duration";
	public static final String MEDIA_ITEM_ID = "media_item_id";
	public static final String SELECTED_CONTEXT = "selected_context";
	public static final String MEDIA_TYPE = "media_type";
	public static final String TITLE = "title";
	public static final String URL = "video_url";
	public static final String ALBUM_NAME = "album_name";
	public static final String SAVETO_QUEUE_ARTIST = "media_artist";
	public static final String DURATION = "duration";
	public static final String THUMBNAIL_URL = "thumbnail_url";
	public static final String DATE = "date_";
	public static final String DESCRIPTION = "description";
	public static final String HEIGHT = "height";
	public static final String WIDTH = "width";
	public static final String SOURCE = "source";

	// SmbServers
	public static final String TABLE_SMB_SERVERS = "SmbServers";

	/**
	 * Text that identifies an SMB server; credentials are looked up and updated by this value.
	 */
	public static final String DOMAIN = "domain";
	public static final String ID = "id";
	public static final String USERNAME = "user_name";
	public static final String PASSWORD = "password";
	private static Context myContext;


	// saved smb servers fields
	private static final String CREATE_SMB_TABLE = "CREATE TABLE "
			+ TABLE_SMB_USERS + " (" + ID
			+ " integer primary key autoincrement, " + DOMAIN + " text, "
			+ USERNAME + " text, " + PASSWORD + " text  " + ");";

	// favourite table fields
	private static final String CREATE_FAVOURITE_TABLE = "CREATE TABLE "
			+ TABLE_FAVOURITES + " (" + FAV_ID
			+ " integer primary key autoincrement, " + FAV_VIDEO_ITEM_ID
			+ " text not null, " + FAV_MEDIA_TYPE + " text not null, "
			+ FAV_TITLE + " text not null, " + FAV_IMAGE_URL + " text, "
			+ FAV_VIDEO_URL + " text, " + FAV_DESCRIPTION + " text, " + FAV_DATE
			+ " text, " + FAV_SOURCE + " text, " + FAV_DURATION + " text, "
			+ FAV_DURATION_STARING + " text, " + FAV_HEIGHT + " text, "
			+ FAV_WIDTH + " text, " + FAV_ISYOUTUBE + " integer  " + ");";

	/**
	 * Current-queue table; its key column is ID (id), while the saved-queue table uses
	 * SAVETO_QUEUE_ID (_id).
	 */
	public static final String TABLE_QUEUE = "QueueItemsTable";

	// tables for queue items, saved queue items
	private static final String CREATE_QUEUE_TABLE = "CREATE TABLE "
			+ TABLE_QUEUE + " (" + ID
			+ " integer primary key autoincrement, " + ORDER
			+ " integer, " + SELECTED_CONTEXT + " integer, "
			+ MEDIA_ITEM_ID + " text not null, " + MEDIA_TYPE
			+ " text not null, " + TITLE + " text not null, "
			+ URL + " text, " + THUMBNAIL_URL + " text, "
			+ ALBUM_NAME + " text, " + SAVETO_QUEUE_ARTIST + " text, "
			+ SAVETO_QUEUE_DURATION + " text, " + DESCRIPTION + " text, "
			+ DATE + " text, " + DURATION + " text, "
			+ SOURCE + " text, " + HEIGHT + " text, " + WIDTH
			+ " text  " + ");";

	/**
	 * One row per menu item with its id and a text selected flag. Nothing in the schema makes
	 * menuItemId unique, so the insert-or-update methods check for an existing row first.
	 */
	private static final String CREATE_TABLE_MAIN_MENU = "CREATE TABLE "
			+ TABLE_MAIN_MENU + " (" + MENU_ID
			+ " integer primary key autoincrement, " + MENU_ITEM_ID
			+ " text not null, " + MENU_SELECTED + " text not null" + ");";

	/**
	 * IF NOT EXISTS lets this run against a database that already has the table. Unlike the queue
	 * table, it has both a queue item id and a media item id, stores the selected context as text
	 * and has no height or width.
	 */
	public static final String CREATE_SAVED_QUEUE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_SAVED_QUEUE_ITEMS
			+ " ("
			+ SAVETO_QUEUE_ID
			+ " integer primary key autoincrement, "
			+ SAVETO_QUEUE_ITEM_ID
			+ " text not null, "
			+ MEDIA_ITEM_ID
			+ " text not null, "
			+ SELECTED_CONTEXT
			+ " text not null, "
			+ MEDIA_TYPE
			+ " text not null, "
			+ TITLE
			+ " text not null, "
			+ URL
			+ " text, "
			+ ALBUM_NAME
			+ " text, "
			+ SAVETO_QUEUE_ARTIST
			+ " text, "
			+ SAVETO_QUEUE_DURATION
			+ " text, "
			+ THUMBNAIL_URL
			+ " text, "
			+ DATE
			+ " text, "
			+ DURATION
			+ " text,  "
			+ DESCRIPTION
			+ " text, "
			+ ORDER
			+ " integer, "
			+ SOURCE + " text  " + ");";

	public static final String TABLE_SAVED_AUTO_QUEUE_ITEMS = "SavedAutoQueueItems";

	/**
	 * Same columns as the saved-queue table without the queue item id, plus height and width,
	 * keyed by the id column.
	 */
	public static final String CREATE_SAVED_AUTO_QUEUE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_SAVED_AUTO_QUEUE_ITEMS
			+ " ("
			+ ID
			+ " integer primary key autoincrement, "
			+ MEDIA_ITEM_ID
			+ " text not null, "
			+ SELECTED_CONTEXT
			+ " text not null, "
			+ MEDIA_TYPE
			+ " text not null, "
			+ TITLE
			+ " text not null, "
			+ URL
			+ " text, "
			+ ALBUM_NAME
			+ " text, "
			+ SAVETO_QUEUE_ARTIST
			+ " text, "
			+ SAVETO_QUEUE_DURATION
			+ " text, "
			+ THUMBNAIL_URL
			+ " text, "
			+ DATE
			+ " text, "
			+ DURATION
			+ " text,  "
			+ DESCRIPTION
			+ " text, "
			+ ORDER
			+ " integer, "
			+ SOURCE
			+ " text, "
			+ HEIGHT
			+ " text, " + WIDTH + " text  " + ");";

	/**
	 * One row per named saved queue, with an optional category, a position in ORDER and the
	 * selected context as text.
	 */
	public static final String CREATE_SAVED_QUEUES = "CREATE TABLE IF NOT EXISTS  "
			+ TABLE_SAVED_QUEUES
			+ " ("
			+ QUEUE_ID
			+ " integer primary key autoincrement, "
			+ QUEUE_NAME
			+ " text not null, "
			+ QUEUE_CATEGORY
			+ " text, "
			+ ORDER
			+ " integer, "
			+ QUEUE_SELECTED_CONTEXT
			+ " text  "
			+ ");";

	// Favorite radio stations and podcasts
	public static final String TABLE_RADIO_FAVOURITES = "RadioFavoritesTable";

	/**
	 * Radio rows store the item's encoding here and podcast rows the fixed text audio/mpeg;
	 * getAllFavourites maps MP3 and AAC encodings to MIME types.
	 */
	private static final String RADIO_FAV_MEDIA_TYPE = "radio_media_type";
	private static final String RADIO_FAV_TITLE = "radio_title";
	private static final String RADIO_FAV_ID = "radio_id";
	private static final String RADIO_FAV_IMAGE_URL = "radio_image_url";
	/**
	 * Radio rows keep the stream URL here; podcast rows reuse it for the channel cover image.
	 */
	private static final String RADIO_FAV_MEDIA_URL = "radio_media_url";
	private static final String RADIO_FAV_DESCRIPTION = "radio_description";
	private static final String RADIO_FAV_DATE = "radio_date_";
	private static final String RADIO_FAV_DURATION = "radio_duration";
	/**
	 * Podcast rows reuse this column for the channel description.
	 */
	private static final String RADIO_FAV_GENRE = "radio_genre";
	/**
	 * Podcast rows store the channel author here; radio rows store the artist as text.
	 */
	private static final String RADIO_FAV_ARTIST = "radio_artist";
	private static final String RADIO_FAV_THUMB_URI = "radio_thumb_uri";
	/**
	 * 1 marks a favourite. Podcast reads require 1, while radio reads ignore it in the query and
	 * copy it into the item.
	 */
	private static final String RADIO_IS_FAVOURITE = "radio_is_favourite";

	/**
	 * Podcast-only last-update text, which getAllFavoritePodcastChannels parses as dd-MM-yyyy;
	 * radio rows store an empty string here.
	 */
	private static final String PODCAST_DATE_MODIFIED = "podcast_date_modified";
	/**
	 * Podcast-only episode count kept as text; empty for radio rows.
	 */
	private static final String PODCAST_EPISODES = "podcast_episodes";


	/**
	 * The caller supplies the id; it is not generated. Radio stations and podcast channels share
	 * this table and are told apart by table_type, so the key is the id (text, as podcast channel
	 * ids are) with the type: inserting an id that the type already has makes insert return -1.
	 */
	private static final String CREATE_RADIO_FAVOURITE_TABLE = "CREATE TABLE "
			+ TABLE_RADIO_FAVOURITES + " (" + RADIO_FAV_ID
			+ " text not null, " + RADIO_FAV_MEDIA_TYPE
			+ " text not null, " + RADIO_FAV_TITLE + " text not null, "
			+ RADIO_FAV_MEDIA_URL + " text, " + RADIO_FAV_GENRE + " text, "
			+ RADIO_FAV_ARTIST + " text, " + RADIO_FAV_THUMB_URI + " text, "

			+ PODCAST_DATE_MODIFIED + " text, " + PODCAST_EPISODES + " text, "

			+ RADIO_IS_FAVOURITE + " integer, " + TABLE_TYPE + " text, primary key (" + RADIO_FAV_ID + ", "
			+ TABLE_TYPE + "));";

	/**
	 * The one open handle used by every instance method. initialize sets it whenever no helper
	 * exists, and close closes it.
	 */
	private static SQLiteDatabase db = null;
	/**
	 * Singleton guard: null until initialize runs, and null again after close.
	 */
	private static DBHelper dbHelper = null;

	/**
	 * Replaced with a new manager over the same handle on each getInstance call.
	 */
	private static PlaylistDBTableManager playlistDBTableManager;
	private final String LOG_TAG = "DBHelper: ";

	/**
	 * Any helper built here still works through the static handle that initialize opens, whatever
	 * name and version it was given.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory,
			int version) {
		super(context, name, cursorFactory, version);

	}

	/**
	 * Creates eight tables in order. The handler only logs, so if one statement fails, the tables
	 * after it are not created and no exception reaches the caller.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			Log.e("DBHelper", "oncreate first");
			db.execSQL(CREATE_FAVOURITE_TABLE);
			db.execSQL(CREATE_QUEUE_TABLE);
			db.execSQL(CREATE_TABLE_MAIN_MENU);
			db.execSQL(CREATE_RADIO_FAVOURITE_TABLE);
			db.execSQL(CREATE_SAVED_QUEUE_TABLE);
			db.execSQL(CREATE_SAVED_AUTO_QUEUE_TABLE);
			db.execSQL(CREATE_SAVED_QUEUES);
			db.execSQL(CREATE_SMB_TABLE);
			Log.e("DBHelper", "oncreate last");
		} catch (Exception e) {
			Log.e("DBHelper", "Exception " + e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version change goes through the same path, whatever oldVersion is: drop the tables
		// that onCreate makes plus the PlaylistTable table, then rebuild.
		Log.i(this.getClass().getSimpleName(), "Upgrading database from "
				+ "version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		try {
			Log.e("DBHelper", "onUpgrade first");
			db.execSQL("DROP TABLE IF EXISTS " +TABLE_FAVOURITES);
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_QUEUE);
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_RADIO_FAVOURITES);
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_SAVED_QUEUE_ITEMS);
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_SAVED_QUEUES);
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_SAVED_AUTO_QUEUE_ITEMS);
			db.execSQL("DROP TABLE IF EXISTS PlaylistTable");
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_SMB_USERS);
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_MAIN_MENU);
			Log.e("DBHelper", "onUpgrade last");
		} catch (Exception e) {
			Log.v("DBHelper",
					"database upgrade =" + e.getMessage().toString());
		}
		// Recreates the schema on the emptied database. A failed DROP above skips the drops after
		// it, but this still runs.
		onCreate(db);

	}

	/**
	 * Opens the database only when no helper exists, so repeated calls reuse the first helper and
	 * the context passed then. getWritableDatabase triggers onCreate or onUpgrade on that first
	 * open.
	 */
	private static void initialize(Context context) {
		if (null == dbHelper) {
			dbHelper = new DBHelper(context, DATABASE_NAME, null,
					DATABASE_VERSION);
			db = dbHelper.getWritableDatabase();
		}

	}

	/**
	 * Remembers the latest context, makes sure the shared handle is open and builds a fresh
	 * PlaylistDBTableManager over it each time. A manager fetched earlier is therefore not the one
	 * getPlaylistDBTableManager returns afterwards.
	 */
	public final static DBHelper getInstance(Context context) {
		myContext = context;
		initialize(context);
		playlistDBTableManager = new PlaylistDBTableManager(db);
		return dbHelper;

	}

	/**
	 * Returns the shared handle, which is null before the first getInstance call.
	 */
	public SQLiteDatabase getDatabase() {
		return db;

	}

	public PlaylistDBTableManager getPlaylistDBTableManager() {
		return playlistDBTableManager;
	}

	/**
	 * Closes the shared handle and clears the singleton, so the next getInstance opens a new one.
	 * Every holder of the old instance loses the handle too, since all of them share it.
	 */
	@Override
	public void close() {
		if (dbHelper != null) {
			db.close();
			dbHelper = null;
		}
	}

	/**
	 * Adds a row without checking for an existing domain; updateSmbUserCredentials is the path
	 * that keeps one row per domain.
	 */
	public void insertSmbUserCredentials(String domain, String username,
			String password) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.DOMAIN, domain);
		values.put(DBHelper.USERNAME, username);
		values.put(DBHelper.PASSWORD, password);
		db.insert(TABLE_SMB_USERS, null, values);
	}

	/**
	 * Upserts by domain. A query counts the rows with this domain: with none it inserts, and
	 * otherwise it overwrites the username and password of every row with that domain.
	 */
	public void updateSmbUserCredentials(String domain, String username,
			String password) {
		String selectQuery = "SELECT " + DBHelper.DOMAIN + " FROM "
				+ DBHelper.TABLE_SMB_USERS + " WHERE " + DBHelper.DOMAIN
				+ "=?";
		Cursor c = db.rawQuery(selectQuery, new String[] { domain });

		if (c != null) {
			if (c.getCount() == 0) {
				insertSmbUserCredentials(domain, username, password);
			} else {
				ContentValues values = new ContentValues();
				values.put(DBHelper.DOMAIN, domain);
				values.put(DBHelper.USERNAME, username);
				values.put(DBHelper.PASSWORD, password);
				db.update(DBHelper.TABLE_SMB_USERS, values, DBHelper.DOMAIN
						+ " = ?", new String[] { domain });

			}
			c.close();

		}

	}

	/**
	 * Only FAVOURITE_TYPE writes; any other table type builds the values and returns -1 without
	 * touching the database. For a favourite, it returns the new row id, or -1 if
	 * SQLiteDatabase.insert fails, for example when the title is null or the media type maps to
	 * null, both NOT NULL columns.
	 */
	public long addAnItemToFavouritesOrPlaylist(VideoItem videoItem,
			TableType tableType) {
		ContentValues values = new ContentValues();
		values.put(FAV_VIDEO_ITEM_ID, videoItem.getId());
		values.put(FAV_MEDIA_TYPE,
				getMediaTypetoString(videoItem.getMediaType()));
		values.put(FAV_TITLE, videoItem.getTitle());
		values.put(FAV_IMAGE_URL, videoItem.getThumbNailUri());
		values.put(FAV_VIDEO_URL, videoItem.getURI());
		values.put(FAV_DESCRIPTION, videoItem.getDescription());
		values.put(FAV_DATE, videoItem.getDate());
		values.put(FAV_SOURCE, videoItem.getSource().getValue());
		values.put(FAV_DURATION, videoItem.getDuration());
		values.put(FAV_DURATION_STARING, videoItem.getDurationString());
		values.put(FAV_HEIGHT, videoItem.getHeight());
		values.put(FAV_WIDTH, videoItem.getWidth());
		values.put(FAV_ISYOUTUBE, videoItem.getIsYouTube() ? 1 : 0);

		if (tableType == TableType.FAVOURITE_TYPE)
			return db.insert(TABLE_FAVOURITES, null, values);

		return -1;

	}

	// ---------radio --------------favourites----------------------------
	public long addAnItemToRadioFavourites(RadioItem radioItem,
			TableType tableType) {
		// Writes a station keyed by its id and the pretty name of tableType, inserting only for
		// RADIO_FAVOURITE_TYPE and returning -1 otherwise. Saving a station already stored as a
		// radio favourite violates the (id, table_type) key, so insert returns -1 instead of
		// adding a duplicate.
		ContentValues values = new ContentValues();
		values.put(RADIO_FAV_ID, radioItem.id);
		values.put(RADIO_FAV_MEDIA_TYPE, radioItem.encoding);
		values.put(RADIO_FAV_TITLE, radioItem.getTitle());
		values.put(RADIO_FAV_MEDIA_URL, radioItem.getURI());
		values.put(RADIO_FAV_GENRE, radioItem.getGenre());
		// String concatenation turns a null artist into the text null rather than a SQL NULL.
		values.put(RADIO_FAV_ARTIST, "" + radioItem.getArtist());
		// Falls back to the album art URI when the thumbnail URI is null or empty, so
		// getAllFavourites can fill both from this one column.
		values.put(
				RADIO_FAV_THUMB_URI,
				TextUtils.isEmpty(radioItem.getThumbUri()) ? radioItem
						.getAlbumArtUri() : radioItem.getThumbUri());

		// Podcast-only columns are blanked for radio rows.
		values.put(PODCAST_DATE_MODIFIED, "");
		values.put(PODCAST_EPISODES, "");
		values.put(RADIO_IS_FAVOURITE, radioItem.getFavouriteRadioItem());
		values.put(TABLE_TYPE, Enums.getPrettyName(tableType));

		if (tableType == TableType.RADIO_FAVOURITE_TYPE)
			return db.insert(TABLE_RADIO_FAVOURITES, null, values);

		return -1;

	}

	// ---------Podcast --------------favourites----------------------------
	public long addAnItemToPodcastFavorites(String channelId, String title,
			String coverImage, String author, String description,
			TableType tableType, String lastUpdate, String itemCount) {
		// Podcast channels go into the radio favourites table and reuse its columns: cover image
		// in the media URL column, description in the genre column and author in the artist
		// column, with the thumb URI left NULL. It inserts only for PODCAST_FAVORITE_TYPE and
		// returns -1 otherwise, or when the channel id is already stored with that type.
		ContentValues values = new ContentValues();
		values.put(RADIO_FAV_ID, channelId);
		values.put(RADIO_FAV_MEDIA_TYPE, "audio/mpeg");
		values.put(RADIO_FAV_TITLE, title);
		values.put(RADIO_FAV_MEDIA_URL, coverImage);
		values.put(RADIO_FAV_GENRE, description);
		values.put(RADIO_FAV_ARTIST, author);

		// lastUpdate must be in dd-MM-yyyy form for getAllFavoritePodcastChannels to parse it.
		values.put(PODCAST_DATE_MODIFIED, lastUpdate);
		values.put(PODCAST_EPISODES, itemCount);
		// Podcast rows are always marked favourite, which the podcast read query requires.
		values.put(RADIO_IS_FAVOURITE, "1");
		values.put(TABLE_TYPE, Enums.getPrettyName(tableType));

		if (tableType == TableType.PODCAST_FAVORITE_TYPE)
			return db.insert(TABLE_RADIO_FAVOURITES, null, values);

		return -1;

	}

	public ArrayList<PodcastChannels> getAllFavoritePodcastChannels() {
		// Reads podcast rows whose type column is Podcast and whose favourite flag is 1, and
		// rebuilds each channel from the reused radio columns.
		ArrayList<PodcastChannels> podCastChannels = new ArrayList<PodcastChannels>();

		String selectQuery = "SELECT * FROM " + TABLE_RADIO_FAVOURITES
				+ " WHERE " + TABLE_TYPE + "=? " + " AND "
				+ RADIO_IS_FAVOURITE + "=?";
		// The literal Podcast has to equal Enums.getPrettyName(PODCAST_FAVORITE_TYPE), the value
		// the insert stores.
		Cursor cursor = db.rawQuery(selectQuery, new String[] {
				String.valueOf("Podcast"), "1" });
		if (cursor != null) {
			try {
				String title, id, author, description, imageUrl, lastUpdate, itemCount;
				Date lastUodatedDate;
				while (cursor.moveToNext()) {
					PodcastChannels channels = new PodcastChannels();

					title = cursor.getString(cursor
							.getColumnIndex(RADIO_FAV_TITLE));
					id = cursor.getString(cursor
							.getColumnIndex(RADIO_FAV_ID));
					description = cursor.getString(cursor
							.getColumnIndex(RADIO_FAV_GENRE));
					author = cursor.getString(cursor
							.getColumnIndex(RADIO_FAV_ARTIST));
					imageUrl = cursor.getString(cursor
							.getColumnIndex(RADIO_FAV_MEDIA_URL));
					itemCount = cursor.getString(cursor
							.getColumnIndex(PODCAST_EPISODES));
					lastUpdate = cursor.getString(cursor
							.getColumnIndex(PODCAST_DATE_MODIFIED));
					SimpleDateFormat postFormater = new SimpleDateFormat(
							"dd-MM-yyyy", Locale.ENGLISH);
					
					// A ParseException, or a null lastUpdate, throws here. The catch below then
					// ends the loop, so channels read before the failing row are returned and
					// later rows are dropped.
					Date newDate = postFormater.parse(lastUpdate);
					lastUodatedDate = newDate;

					channels.title = title;
					channels.id = id;
					channels.description = description;
					channels.author = author;
					channels.imageUrl = imageUrl;
					channels.itemcount = itemCount;
					channels.lastUpdate = lastUodatedDate;

					podCastChannels.add(channels);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return podCastChannels;
	}

	public long removePodcastItemFromPodcastFavorites(String channelId,
			TableType tableType) {
		// Deletes only for PODCAST_FAVORITE_TYPE and matches both id and stored type, so a radio
		// station with the same id text stays. Returns the deleted row count (0 when absent), or
		// -1 for any other type.
		if (tableType == TableType.PODCAST_FAVORITE_TYPE)
			return db.delete(TABLE_RADIO_FAVOURITES, RADIO_FAV_ID + " = ? AND " + TABLE_TYPE + " = ?",
					new String[] { channelId, Enums.getPrettyName(tableType) });
		return -1;
	}

	public long removeAnItemFromRadioFavourites(long radioId,
			TableType tableType) {
		// Same as the podcast removal but for RADIO_FAVOURITE_TYPE; the numeric id is turned into
		// text to match the text key column, e.g. 42 becomes "42".
		if (tableType == TableType.RADIO_FAVOURITE_TYPE)
			return db.delete(TABLE_RADIO_FAVOURITES, RADIO_FAV_ID + " = ? AND " + TABLE_TYPE + " = ?",
					new String[] { String.valueOf(radioId), Enums.getPrettyName(tableType) });
		return -1;

	}

	/**
	 * Returns the first radio station id stored in the table, or null if the
	 * table is empty.
	 */
	public ArrayList<Integer> RadioStationId() {

		// Reads the id column over both radio and podcast rows, with no type filter or ORDER BY,
		// so which row comes first is left to SQLite; the value is read as an int.
		String selectQuery = "SELECT " + RADIO_FAV_ID + " FROM "
				+ TABLE_RADIO_FAVOURITES;
		Cursor c = db.rawQuery(selectQuery, new String[] {});
		ArrayList<Integer> arrayListid = null;
		if (c != null) {
			if (c.moveToFirst()) {
				arrayListid = new ArrayList<Integer>();
				arrayListid.add(c.getInt(c.getColumnIndex(RADIO_FAV_ID)));

			}
			c.close();

		}
		return arrayListid;
	}

	public void insertAllMenuItems(ArrayList<MenuItem> allItems) {
		// Applies insertOrUpdateMenuItem to each item in list order. Because that method keeps the
		// stored flag of existing rows, this seeds new items without overwriting saved choices.
		for (int i = 0; i < allItems.size(); i++) {
			insertOrUpdateMenuItem(allItems.get(i));
		}
	}

	public ArrayList<MenuItem> updateAllMenuItems(ArrayList<MenuItem> mMenuList) {
		// Mutates each item in place and returns the same list. Each item gets one lookup and
		// becomes SELECTED when the stored flag is "1", otherwise AVAILABLE, including when no row
		// exists.
		for (int i = 0; i < mMenuList.size(); i++) {
			MenuItem menuItem = mMenuList.get(i);
			// get available and selected items
			String selectQuery = "SELECT " + MENU_ITEM_ID + ","
					+ MENU_SELECTED + " FROM " + TABLE_MAIN_MENU + " WHERE "
					+ MENU_ITEM_ID + "=?";
			Cursor c = db.rawQuery(selectQuery, new String[] { String
					.valueOf(menuItem.id) });
			// Default for a missing row, which makes the item available.
			String selectedItem = "0";
			if (c.moveToFirst()) {
				selectedItem = c.getString(c.getColumnIndex(MENU_SELECTED));

			}
			c.close();
			if (selectedItem.equals("1")) {
				menuItem.menuItemType = MenuItem.MenuItemType.SELECTED;
			} else {
				menuItem.menuItemType = MenuItem.MenuItemType.AVAILABLE;
			}

		}
		return mMenuList;

	}

	/**
	 * Sets each menu item to selected or available according to the state
	 * stored in the database.
	 * 
	 * @param mMenuList
	 */
	public Collection updateAMenuItems(Collection<? extends MenuItem> mMenuList) {
		// Same per-item lookup as updateAllMenuItems, done through an iterator so any collection
		// works; the returned collection is the argument itself.
		Iterator<? extends MenuItem> itr = mMenuList.iterator();
		while (itr.hasNext()) {
			MenuItem menuItem = itr.next();
			String selectQuery = "SELECT " + MENU_ITEM_ID + ","
					+ MENU_SELECTED + " FROM " + TABLE_MAIN_MENU + " WHERE "
					+ MENU_ITEM_ID + "=?";
			Cursor c = db.rawQuery(selectQuery, new String[] { String
					.valueOf(menuItem.id) });
			String selectedItem = "0";
			if (c.moveToFirst()) {
				selectedItem = c.getString(c.getColumnIndex(MENU_SELECTED));

			}
			c.close();
			if (selectedItem.equals("1")) {
				menuItem.menuItemType = MenuItem.MenuItemType.SELECTED;
			} else {
				menuItem.menuItemType = MenuItem.MenuItemType.AVAILABLE;
			}
		}
		return mMenuList;

	}

	/**
	 * This method updates menuItemId, it will check the id of menu item already
	 * present or not, If it exist then update menu item with respect to id of
	 * MenuItem
	 * 
	 * @param menuItem
	 */
	public void insertOrUpdateMenuItem(MenuItem menuItem) {

		// Looks up the item's row. When it exists, the update writes back the flag just read,
		// leaving the stored selection as it was; only a missing row takes its flag from
		// menuItemType through insertMenuItem.
		String selectQuery = "SELECT " + MENU_ITEM_ID + "," + MENU_SELECTED
				+ " FROM " + TABLE_MAIN_MENU + " WHERE " + MENU_ITEM_ID + "=?";
		Cursor c = db.rawQuery(selectQuery, new String[] { String
				.valueOf(menuItem.id) });
		// -1 stays only when no row matched, and in that case the insert branch runs, so this
		// value is never written.
		String selectedItem = "-1";
		if (c.moveToFirst()) {
			selectedItem = c.getString(c.getColumnIndex(MENU_SELECTED));

		}

		if (c != null) {
			if (c.getCount() == 0) {
				insertMenuItem(menuItem);
			} else {
				ContentValues values = new ContentValues();
				values.put(MENU_ITEM_ID, String.valueOf(menuItem.id));

				values.put(MENU_SELECTED, selectedItem);
				// Matches by menuItemId text, so every row with this id is updated.
				db.update(TABLE_MAIN_MENU, values,
						MENU_ITEM_ID + " = '" + menuItem.id + "'", null);

			}
			c.close();

		}

	}

	// Getting all radio favourite items
	public ArrayList<RadioItem> getAllFavourites() {
		// Rebuilds RadioItem objects from rows whose type column is Radio. The media URL is the
		// constructor argument, and the thumb URI fills both thumbnail and album art.
		ArrayList<RadioItem> radioItems = new ArrayList<RadioItem>();
		RadioItem radioItem = null;
		String selectQuery = "SELECT * FROM " + TABLE_RADIO_FAVOURITES
				+ " WHERE " + TABLE_TYPE + "=?";
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf("Radio") });
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					radioItem = new RadioItem(
							cursor.getString(cursor
									.getColumnIndex(RADIO_FAV_MEDIA_URL)));
					radioItem.setTitle(cursor.getString(cursor
							.getColumnIndex(RADIO_FAV_TITLE)));
					radioItem.id = cursor.getLong(cursor
							.getColumnIndex(RADIO_FAV_ID));
					radioItem.setGenre(cursor.getString(cursor
							.getColumnIndex(RADIO_FAV_GENRE)));
					radioItem.artist = cursor.getString(cursor
							.getColumnIndex(RADIO_FAV_ARTIST));
					radioItem.thumbnailUrl = cursor.getString(cursor
							.getColumnIndex(RADIO_FAV_THUMB_URI));
					radioItem.setAlbumArtUri(radioItem.thumbnailUrl);

					radioItem.encoding = cursor.getString(cursor
							.getColumnIndex(RADIO_FAV_MEDIA_TYPE));

					// Only MP3 and AAC encodings, in any letter case, set a MIME type here; other
					// encodings or a null encoding leave it as it was.
					if (radioItem.encoding != null) {
						if (radioItem.encoding.equalsIgnoreCase("MP3")) {
							radioItem.setMIMEType("Audio/mp3");
						} else if (radioItem.encoding.equalsIgnoreCase(
								"AAC")) {
							radioItem.setMIMEType("Audio/aac");
						}
					}
					radioItem.isItFavouriteRadioItem = cursor.getInt(cursor
							.getColumnIndex(RADIO_IS_FAVOURITE));

					radioItems.add(radioItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return radioItems;
	}

	/**
	 * This method will return saved servers in SmbCredentialsTable
	 */
	public ArrayList<MediaFolder> getAllSavedSmbServers() {

		// Turns each credential row into a MediaFolder whose id and title are the domain and whose
		// parent id carries the password.
		ArrayList<MediaFolder> servers = new ArrayList<MediaFolder>();
		String selectQuery = "SELECT  * FROM " + TABLE_SMB_USERS;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null) {
			try {
				MediaFolder mediaFolder;
				while (cursor.moveToNext()) {

					mediaFolder = new MediaFolder();
					String domain = cursor.getString(cursor
							.getColumnIndex(DOMAIN));
					cursor.getString(cursor.getColumnIndex(USERNAME));
					String password = cursor.getString(cursor
							.getColumnIndex(PASSWORD));
					mediaFolder.setId(domain);
					mediaFolder.setTitle(domain);
					mediaFolder.setParentId(password);
					servers.add(mediaFolder);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return servers;
	}

	public SmbUser getSmbUserCredential(String domain) {
		// Returns credentials for the domain built from the last matching row when several exist,
		// or null when none match.
		SmbUser smbUser = null;

		String selectQuery = "SELECT " + "*" + " FROM "
				+ DBHelper.TABLE_SMB_USERS + " WHERE " + DBHelper.DOMAIN
				+ "=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { domain });
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String userName = cursor.getString(cursor
							.getColumnIndex(USERNAME));
					String password = cursor.getString(cursor
							.getColumnIndex(PASSWORD));
					smbUser = new SmbUser(domain, userName, password);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return smbUser;
	}

	/**
	 * This method updates menuItemId, it will check the id of menu item already
	 * present or not, If it exist then update menu item with respect to id of
	 * MenuItem
	 * 
	 * @param menuItem
	 */
	public void updateMenuItem(MenuItem menuItem) {
		// Unlike insertOrUpdateMenuItem, this writes the item's current menuItemType into an
		// existing row, "1" for SELECTED and "0" otherwise, and inserts the row when it is absent.
		Log.v(LOG_TAG, "Insert Menu Item : " + menuItem.id);
		String selectQuery = "SELECT " + MENU_ITEM_ID + "," + MENU_SELECTED
				+ " FROM " + TABLE_MAIN_MENU + " WHERE " + MENU_ITEM_ID + "=?";
		Cursor c = db.rawQuery(selectQuery, new String[] { String
				.valueOf(menuItem.id) });

		if (c != null) {
			if (c.getCount() == 0) {
				insertMenuItem(menuItem);
			} else {
				ContentValues values = new ContentValues();
				values.put(MENU_ITEM_ID, String.valueOf(menuItem.id));
				if (menuItem.menuItemType == MenuItem.MenuItemType.SELECTED) {
					values.put(MENU_SELECTED, "1");
				} else {
					values.put(MENU_SELECTED, "0");
				}

				db.update(TABLE_MAIN_MENU, values,
						MENU_ITEM_ID + " = '" + menuItem.id + "'", null);

			}
			c.close();

		}

	}

	/**
	 * This method will help in inserting any MenuItem into database
	 * 
	 * @param menuItem
	 */
	public void insertMenuItem(MenuItem menuItem) {
		// Stores the id as text and the flag as "1" or "0" with no duplicate check, so callers go
		// through insertOrUpdateMenuItem or updateMenuItem to keep one row per id.
		ContentValues values = new ContentValues();
		values.put(MENU_ITEM_ID, String.valueOf(menuItem.id));
		if (menuItem.menuItemType == MenuItem.MenuItemType.SELECTED) {
			values.put(MENU_SELECTED, "1");
		} else {
			values.put(MENU_SELECTED, "0");
		}

		db.insert(TABLE_MAIN_MENU, null, values);

	}

	public static void backupDatabase(Context mContext) throws IOException {
		// Copies the database file byte for byte to the root of external storage under the same
		// name, replacing any earlier copy there. An IOException from opening or copying passes to
		// the caller, and both streams are closed on every path.
		String inFileName = "/data/data/" + mContext.getPackageName()
				+ "/databases/" + DATABASE_NAME;

		File dbFile = new File(inFileName);

		FileInputStream fis = new FileInputStream(dbFile);
		try {
			String outFileName = Environment.getExternalStorageDirectory() + "/"
					+ DATABASE_NAME;

			// Open the backup file as the output stream
			OutputStream output = new FileOutputStream(outFileName);
			try {
				// Transfer bytes from the input file to the output file
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of file, and each chunk is written only as far as it was
				// filled; e.g. a 2500-byte file is copied as 1024, 1024 and 452 bytes.
				while ((length = fis.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}

				output.flush();
			} finally {
				// Close the streams
				output.close();
			}
		} finally {
			fis.close();
		}
	}

	public VideoItemList retrieveAllFavouritesOrPlaylist(TableType tableType) {
		// Only FAVOURITE_TYPE selects a query. Rows come back ordered by _id, which follows
		// insertion order, and getVideoItem converts each one.
		VideoItemList videoItemList = new VideoItemList();
		Cursor cursor = null;
		if (tableType == TableType.FAVOURITE_TYPE) {
			cursor = db.query(TABLE_FAVOURITES, null, null, null, null, null,
					FAV_ID);
		} 

		VideoItem videoItem;
		try {
			while (cursor.moveToNext()) {
				videoItem = getVideoItem(cursor);
				videoItemList.content.add(videoItem);
			}
		} finally {
			cursor.close();
		}
		return videoItemList;
	}

	/**
	 * Inverse of addAnItemToFavouritesOrPlaylist. The source text is trimmed and passed to
	 * Source.valueOf, the media type name goes through getMediaTypefromString, and the YouTube
	 * flag is true only for 1.
	 */
	private VideoItem getVideoItem(Cursor cursor) {
		String url = cursor.getString(cursor.getColumnIndex(FAV_VIDEO_URL));
		String source = cursor.getString(cursor.getColumnIndex(FAV_SOURCE));

		VideoItem videoItem = new VideoItem(url,
				Source.valueOf(source.trim()));
		videoItem.setId(cursor.getString(cursor
				.getColumnIndex(FAV_VIDEO_ITEM_ID)));
		videoItem.setType(getMediaTypefromString(cursor.getString(cursor
				.getColumnIndex(FAV_MEDIA_TYPE))));
		videoItem.setTitle(cursor.getString(cursor.getColumnIndex(FAV_TITLE)));
		videoItem.setThumbNailUri(cursor.getString(cursor
				.getColumnIndex(FAV_IMAGE_URL)));
		videoItem.setDescription(cursor.getString(cursor
				.getColumnIndex(FAV_DESCRIPTION)));
		videoItem.setDate(cursor.getString(cursor.getColumnIndex(FAV_DATE)));
		videoItem.setDuration(cursor.getString(cursor
				.getColumnIndex(FAV_DURATION)));
		videoItem.setDurationString(cursor.getString(cursor
				.getColumnIndex(FAV_DURATION_STARING)));
		videoItem.setHeight(cursor.getString(cursor.getColumnIndex(FAV_HEIGHT)));
		videoItem.setWidth((cursor.getString(cursor.getColumnIndex(FAV_WIDTH))));
		videoItem
				.setIsYouTube((cursor.getInt(cursor.getColumnIndex(FAV_ISYOUTUBE)) == 1) ? true
						: false);
		return videoItem;
	}

	public void clearPlayList() {
		// Deletes every row of the favourites table.
		db.delete(TABLE_FAVOURITES, null, null);

	}

	public void clearCurrentItem() {
		// Deletes the favourites whose item id is -1.
		db.delete(TABLE_FAVOURITES, FAV_VIDEO_ITEM_ID + " = " + -1, null);
	}

	public void clearPlayList(int positionId) {
		// Deletes the favourite with this generated _id, not the item id; an id that is not
		// present removes nothing.
		try {
			db.delete(TABLE_FAVOURITES, FAV_ID + " = " + positionId, null);
		} catch (Exception e) {
			Log.e("TABLE_ROW_DELETE", "Already deleted");
		}
	}

	public void removeInvalidItems(ArrayList<Integer> positionOfInvalidItems) {
		// Each integer is a favourites _id and gets its own delete, so duplicates do no harm and
		// an empty list does nothing.
		for (Integer position : positionOfInvalidItems) {
			db.delete(TABLE_FAVOURITES, FAV_ID + " = " + position, null);
		}
	}

	/*
	 * Method to delete the table row in the database based on the table type
	 */
	public void deleteARow(String id, TableType tableType) {
		// Deletes every favourite with this item id; other table types delete nothing.
		try {
			if (tableType == TableType.FAVOURITE_TYPE)
				db.delete(TABLE_FAVOURITES, FAV_VIDEO_ITEM_ID + " = ?",
						new String[] { id });
		} catch (Exception e) {
			Log.e("TABLE_ROW_DELETE", "Already deleted");
		}

	}

	public boolean isAnItemPresent(String id, TableType tableType) {
		// Reports whether any favourite row has this item id. Only FAVOURITE_TYPE is queried, and
		// other types end in false through the exception handler below.
		Cursor cursor = null;
		try {
			if (tableType == TableType.FAVOURITE_TYPE) {
				cursor = db.query(TABLE_FAVOURITES, null, FAV_VIDEO_ITEM_ID + "=?",
						new String[] { id }, null, null, null, null);
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			boolean isInFavourites = cursor != null && cursor.getCount() > 0;
			cursor.close();
			cursor.close();
			return isInFavourites;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Maps the four handled MediaType values to their names; any other value, or null, gives null.
	 */
	public static String getMediaTypetoString(MediaType type) {
		if (type == CalviNixMediaItem.MediaType.VIDEO) {
			return "VIDEO";
		} else if (type == MediaType.VIDEOSTREAM) {
			return "VIDEOSTREAM";
		} else if (type == MediaType.AUDIO) {
			return "AUDIO";
		} else if (type == MediaType.IMAGE) {
			return "IMAGE";
		}
		return null;
	}

	/**
	 * Inverse of getMediaTypetoString. Unmatched text gives null, and a null argument throws
	 * NullPointerException.
	 */
	public static MediaType getMediaTypefromString(String type) {
		if (type.equals("VIDEO")) {
			return MediaType.VIDEO;
		} else if (type.equals("VIDEOSTREAM")) {
			return MediaType.VIDEOSTREAM;
		} else if (type.equals("AUDIO")) {
			return MediaType.AUDIO;
		} else if (type.equals("IMAGE")) {
			return MediaType.IMAGE;
		}
		return null;
	}

}
