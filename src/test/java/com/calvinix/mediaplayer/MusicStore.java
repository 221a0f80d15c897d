/*
 * Serves the "media" authority to tests from an in-memory SQLite database, so code that reads
 * MediaStore audio URIs sees a small fixed library. install registers the provider and then adds
 * songs, genres and a playlist through the content resolver, which routes them to insert. song
 * also creates an empty file for each song and gives ShadowMediaPlayer its duration, so that path
 * can be prepared. query uses table to turn each URI into a table or subquery plus a row
 * condition, and ANDs that with the caller's selection.
 */
package com.calvinix.mediaplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Test helper: the device's music (authority "media") in SQLite, with albums and artists made from
 * the songs, genres and playlists. Queries put the selection in parentheses after WHERE, as the
 * platform's provider does; rows are inserted through the content resolver.
 */
public class MusicStore extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers the store with four songs in three albums, two genres and a playlist. */
	public static void install(Context context) {
		// This has to come first, because setupContentProvider creates the provider, runs onCreate
		// and registers it for "media", and every insert below reaches it through the resolver.
		Robolectric.setupContentProvider(MusicStore.class, "media");
		// In a fresh table these rows get _id 1 to 4, so the trigger gives album ids 101, 101,
		// 103, 104 and artist ids 201, 201, 203, 204, and the genres are created as Jazz 1 and
		// Rock 2.
		song(context, "Moment's Notice", "Coltrane", "Blue Train", 2, 550, "Jazz");
		song(context, "Blue Train", "Coltrane", "Blue Train", 1, 600, "Jazz");
		song(context, "Anarchy", "Sex Pistols", "Bollocks", 3, 200, "Rock");
		song(context, "Airbag", "Radiohead", "OK Computer", 4, 280, "Rock");
		Uri list = context.getContentResolver().insert(Audio.Playlists.EXTERNAL_CONTENT_URI, values("name", "Mix"));
		Uri members = Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(list));
		// Song 4 goes in twice, as member rows 1 and 3, and nothing rejects the repeat, so the
		// playlist has three rows for two songs.
		for (long song : new long[] { 4, 1, 4 })
			context.getContentResolver().insert(members, values("audio_id", song));
	}

	/** A song whose file exists and plays for the given seconds. */
	static void song(Context context, String title, String artist, String album, int track, int seconds, String genre) {
		// The file is named after the title, so songs with the same title would share a file and
		// its media info; createNewFile just returns false when the file already exists.
		File file = new File(context.getCacheDir(), "music/" + title + ".mp3");
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// ShadowMediaPlayer looks media info up by data source; the duration is in milliseconds
		// (550 s becomes 550000), and the 0 is the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
				new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		ContentValues v = values("title", title);
		v.put("artist", artist);
		v.put("album", album);
		v.put("track", track);
		v.put("duration", seconds * 1000);
		v.put("_data", file.getPath());
		v.put("_display_name", file.getName());
		long id = ContentUris.parseId(context.getContentResolver().insert(Audio.Media.EXTERNAL_CONTENT_URI, v));
		// This goes through query's default branch as "SELECT * FROM genres WHERE 1 AND (name =
		// ?)", so the second song of a genre reuses its row; column 0 of * is the genres table's
		// _id.
		Cursor genres = context.getContentResolver().query(Audio.Genres.EXTERNAL_CONTENT_URI, null, "name = ?",
				new String[] { genre }, null);
		long genreId = genres.moveToFirst() ? genres.getLong(0)
				: ContentUris.parseId(context.getContentResolver().insert(Audio.Genres.EXTERNAL_CONTENT_URI, values("name", genre)));
		genres.close();
		context.getContentResolver().insert(Audio.Genres.Members.getContentUri("external", genreId), values("audio_id", id));
	}

	/**
	 * Every value becomes a string, but SQLite's type affinity still stores numeric text such as
	 * "4" in an INTEGER column as the number 4.
	 */
	private static ContentValues values(String key, Object value) {
		ContentValues v = new ContentValues();
		v.put(key, String.valueOf(value));
		return v;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, track INTEGER,"
				+ " duration INTEGER, _data TEXT, _display_name TEXT, mime_type TEXT DEFAULT 'audio/mpeg',"
				+ " is_music INTEGER DEFAULT 1, date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0,"
				+ " album_id INTEGER, artist_id INTEGER)");
		// Albums and artists are numbered by their names.
		db.execSQL("CREATE TRIGGER ids AFTER INSERT ON audio BEGIN UPDATE audio SET"
				+ " album_id = (SELECT min(_id) FROM audio WHERE album = NEW.album) + 100,"
				+ " artist_id = (SELECT min(_id) FROM audio WHERE artist = NEW.artist) + 200 WHERE _id = NEW._id; END");
		// The view has one row per album_id; numsongs counts that album's songs, so album 101 has
		// 2.
		db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, artist, artist_id,"
				+ " count(*) AS numsongs, NULL AS album_art FROM audio GROUP BY album_id");
		db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist AS artist_key,"
				+ " count(DISTINCT album_id) AS number_of_albums, count(*) AS number_of_tracks FROM audio GROUP BY artist_id");
		db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE genre_members (genre_id INTEGER, audio_id INTEGER)");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER)");
		return true;
	}

	/** The table of a content URI, and the condition that its id puts on it. */
	private static String[] table(Uri uri) {
		List<String> path = uri.getPathSegments();
		String last = path.get(path.size() - 1);
		String id = path.size() > 3 ? path.get(3) : null;
		// The "/" and the last segment are added only for paths of five or more segments:
		// external/audio/genres/1/members gives "genres/members", and external/audio/media/3 gives
		// "media".
		switch (path.get(2) + (path.size() > 4 ? "/" + last : "")) {
		case "media":
			// Long.parseLong lets only digits into the SQL and throws NumberFormatException on any
			// other id; with no id the condition "1" matches every row.
			return new String[] { "audio", id == null ? "1" : "_id = " + Long.parseLong(id) };
		case "artists/albums":
			return new String[] { "albums", "artist_id = " + Long.parseLong(id) };
		case "genres/members":
			return new String[] { "(SELECT audio.*, genre_id FROM audio JOIN genre_members ON audio._id = audio_id)",
					"genre_id = " + Long.parseLong(id) };
		case "playlists/members":
			// The member row's own _id is kept, not the song's, so song 4, listed twice in
			// playlist 1, comes back as rows 1 and 3.
			return new String[] { "(SELECT m._id, m.playlist_id, m.audio_id, title, artist, album, album_id, duration, _data"
					+ " FROM playlist_members m JOIN audio ON audio._id = m.audio_id)", "playlist_id = " + Long.parseLong(id) };
		default:
			// Any other kind reads the table or view of the same name with no id condition, so
			// external/audio/albums/101 returns every album.
			return new String[] { path.get(2), "1" };
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if (!uri.getPath().startsWith("/external/audio/"))
			return null;
		String[] table = table(uri);
		// The caller's selection is wrapped in parentheses so that an OR in it cannot escape the
		// id condition; args bind its ? marks.
		return db.rawQuery("SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM "
				+ table[0] + " WHERE " + table[1] + " AND (" + (selection == null ? "1" : selection) + ")"
				+ (sort == null ? "" : " ORDER BY " + sort), args);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		String table = path.get(2);
		// For a five-segment members URI, the id segment is stored as genre_id for genres and as
		// playlist_id otherwise, and dropping the last letter of the kind gives genre_members or
		// playlist_members.
		if (path.size() > 4) {
			values.put(table.equals("genres") ? "genre_id" : "playlist_id", path.get(3));
			table = table.substring(0, table.length() - 1) + "_members";
		}
		// The answer is the given URI with the new row id appended, or with -1 if db.insert fails.
		return ContentUris.withAppendedId(uri, db.insert(table.equals("media") ? "audio" : table, null, values));
	}

	@Override
	public String getType(Uri uri) {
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
