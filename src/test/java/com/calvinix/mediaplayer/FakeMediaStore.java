/*
 * Answers media-store queries in Robolectric tests. install registers the provider under the
 * authority "media", and onCreate gives it an empty in-memory files table. add then fills that
 * table and writes an empty file for each row. Queries on paths starting with /external/file run
 * against the table, and the write methods change nothing.
 */
package com.calvinix.mediaplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper: the device's media store (authority "media") as one SQLite files table, queried as
 * the platform's provider does, the selection put in parentheses after WHERE.
 */
public class FakeMediaStore extends ContentProvider {

	/**
	 * Created by onCreate, so add and query work only after setupContentProvider has run.
	 */
	private SQLiteDatabase db;

	/** Registers the store with two buckets: Camera (two pictures) and Holiday (two pictures, then a video). */
	public static FakeMediaStore install() {
		FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		store.add(11, "Holiday", "beach", 1, 300);
		store.add(11, "Holiday", "dunes", 1, 200);
		store.add(11, "Holiday", "waves", 3, 100);
		store.add(22, "Camera", "cat", 1, 400);
		store.add(22, "Camera", "dog", 1, 500);
		return store;
	}

	/** Adds a media file, written to the app's cache folder. */
	void add(int bucket, String bucketName, String title, int mediaType, long date) {
		// The bucket name is the folder and media_type 3 picks .mp4, so waves becomes
		// Holiday/waves.mp4 under the cache folder while pictures get .jpg.
		File file = new File(getContext().getCacheDir(), bucketName + "/" + title + (mediaType == 3 ? ".mp4" : ".jpg"));
		file.getParentFile().mkdirs();
		try {
			// Opening and closing the stream leaves an empty file, so the _data path names a file
			// that exists; an IOException stops setup as an IllegalStateException.
			new FileOutputStream(file).close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ContentValues v = new ContentValues();
		v.put("bucket_id", bucket);
		v.put("bucket_display_name", bucketName);
		v.put("title", title);
		v.put("_display_name", file.getName());
		v.put("_data", file.getPath());
		v.put("mime_type", mediaType == 3 ? "video/mp4" : "image/jpeg");
		v.put("media_type", mediaType);
		v.put("datetaken", date);
		db.insert("files", null, v);
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so each provider starts empty; add never fills
		// date_added.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, bucket_id INTEGER, bucket_display_name TEXT,"
				+ " title TEXT, _display_name TEXT, _data TEXT, mime_type TEXT, media_type INTEGER, datetaken INTEGER, date_added INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// Any other path, such as /external/images/media, gets a null cursor.
		if (!uri.getPath().startsWith("/external/file"))
			return null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("files");
		return qb.query(db, projection, selection, args, null, null, sort);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
