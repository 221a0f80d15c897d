/*
 * Builds the list of playlist folders shown to the user from the device media store, then appends
 * playlists read from a second music content provider. getAllPlayListItems drives the flow: each
 * local playlist row becomes a MediaFolder filled by scanSongsForPlaylist, then
 * getGoogleMusicPlaylists adds provider playlists whose names were not already seen locally. Each
 * track becomes a MusicItem created through its folder, and getAlbumInfoFromAlbumId copies album
 * art onto the item and the folder. All queries share one ContentResolver and close their cursors
 * after use.
 */
package com.calvinix.mediaplayer.localdata;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.text.TextUtils;
import android.util.Log;

import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;

import java.util.ArrayList;

public class MyDevicePlaylist {
	/**
	 * Resolver taken from the supplied Context at construction; every query in the class goes
	 * through it.
	 */
	private ContentResolver resolver;

	public MyDevicePlaylist(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * Returns local playlists first, in the media store's row order, followed by whatever provider
	 * playlists getGoogleMusicPlaylists appends; an empty list means neither source yielded rows.
	 */
	public ArrayList<MediaFolder> getAllPlayListItems() {
		ArrayList<MediaFolder> mediaFolders = new ArrayList<MediaFolder>();
		// Collects local playlist names so the provider pass can skip same-named playlists;
		// matching is exact, case-sensitive String.equals.
		ArrayList<String> localPlaylists = new ArrayList<String>();
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (validateCursor(cursor)) {
			MediaFolder mediaFolder;
			int idColumn = cursor.getColumnIndex(BaseColumns._ID);
			int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
			// A do-while fits here because validateCursor has already moved the cursor to the
			// first row.
			do {
				long ID = cursor.getLong(idColumn);
				String name = cursor.getString(nameColumn);
				localPlaylists.add(name);
				Log.v("Playlist", "Local : " + name);
				mediaFolder = new MediaFolder(String.valueOf(ID), name, Source.LOCAL);
				// Fills the folder's tracks and item count before the folder is added to the
				// result.
				scanSongsForPlaylist(ID, mediaFolder);
				mediaFolders.add(mediaFolder);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		// Must run after the cursor loop so that localPlaylists holds every local name.
		getGoogleMusicPlaylists(mediaFolders, localPlaylists);
		return mediaFolders;
	}

	/**
	 * Appends to mediaFolders in place rather than returning a list; a null cursor, as
	 * ContentResolver returns when the provider cannot be reached, leaves the list unchanged.
	 */
	public void getGoogleMusicPlaylists(ArrayList<MediaFolder> mediaFolders, ArrayList<String> localPlaylists) {
		Uri playListUri = Uri.parse("content://com.google.android.music.MusicContent/playlists");
		Cursor playListCursor = resolver.query(playListUri, new String[] { "playlist_id", "playlist_name" }, null, null,
				null);
		String playListName = "";
		if (playListCursor != null) {
			System.gc();
			// Walks rows by explicit position, so an empty cursor simply skips the loop.
			for (int i = 0; i < playListCursor.getCount(); i++) {
				playListCursor.moveToPosition(i);
				playListName = playListCursor.getString(playListCursor.getColumnIndex("playlist_name"));
				Log.v("Playlist", "GPlay : " + playListName);
				// Skip Google Play Music playlists that also exist locally
				if (!localPlaylists.contains(playListName)) {
					int playListId = playListCursor.getInt(playListCursor.getColumnIndex("playlist_id"));
					// Provider folders are created with an empty id and tagged Source.LOCAL; their
					// tracks are read from the local media store by scanGooglePlayMusicPlaylists.
					MediaFolder mediaFolder = new MediaFolder("", playListName, Source.LOCAL);
					scanGooglePlayMusicPlaylists(mediaFolder, playListId, playListName);
					mediaFolders.add(mediaFolder);
				}
			}
			if (playListCursor != null) {
				playListCursor.close();
			}
		}
	}

	/**
	 * Reads the member rows of one provider playlist, treats each SourceId as a local audio id,
	 * and adds the matching media store track to the folder. Repeated ids are looked up once:
	 * members 7, 9, 7 trigger lookups for 7 and 9 only.
	 */
	public void scanGooglePlayMusicPlaylists(MediaFolder mediaFolder, int sourceId, String playlistName) {
		Uri songUri = Uri.parse("content://com.google.android.music.MusicContent/playlists/" + sourceId + "/members");
		String[] proj = { "SourceId" };
		ArrayList<Long> musicIds = new ArrayList<Long>();
		Cursor cursor = resolver.query(songUri, proj, null, null, null);
		if (validateCursor(cursor)) {
			int idCol = cursor.getColumnIndex("SourceId");
			do {
				long ID = cursor.getLong(idCol);
				if (!musicIds.contains(ID)) {
					musicIds.add(ID);
					scanSongsDetailsForPlaylist(ID, mediaFolder);
				}

			} while (cursor.moveToNext());
			try {
				// The count is taken from the items actually added, not the member row count, so
				// skipped duplicates and ids with no local row are excluded.
				mediaFolder.setItemCount(mediaFolder.getMediaItems().size());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Looks up one audio row by _id in the external media table and adds it to the folder as a
	 * MusicItem; since _id is unique, the loop normally runs once.
	 */
	public void scanSongsDetailsForPlaylist(long ID, MediaFolder mediaFolder) {
		MusicItem musicItem;
		Uri musicUri = Uri.parse("content://media/external/audio/media");
		String selectionString = MediaStore.Audio.Media._ID + "=?";
		Cursor cursor = resolver.query(musicUri, null, selectionString, new String[] { ID + "" }, null);
		if (validateCursor(cursor)) {
			long id;
			long albumID;
			String title;
			String artist;
			String album;
			int duration;
			String data;
			int columnTitle = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int columnID = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int columnArtist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			int columnAlbum = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			int columnDuration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
			int columnData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			int columnAlbumID = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
			do {
				id = cursor.getLong(columnID);
				albumID = cursor.getLong(columnAlbumID);
				title = cursor.getString(columnTitle);
				artist = cursor.getString(columnArtist);
				album = cursor.getString(columnAlbum);
				// DURATION is stored in milliseconds; integer division gives whole seconds, so
				// 215900 becomes 215.
				duration = cursor.getInt(columnDuration) / 1000;
				data = cursor.getString(columnData);

				// Created through the folder; the setters below then fill in its fields.
				musicItem = mediaFolder.createMusicItem(data, Source.LOCAL);
				musicItem.setId(String.valueOf(id));
				musicItem.setAlbumName(album);
				musicItem.setDuration(duration);
				musicItem.setURI(data);
				musicItem.setArtistName(artist);
				musicItem.setTitle(title);
				// The parent id is the album id; getAlbumInfoFromAlbumId reads it back to find the
				// album art.
				musicItem.setParentId(String.valueOf(albumID));
				getAlbumInfoFromAlbumId(mediaFolder, musicItem);
			} while (cursor.moveToNext());
		} else {
			mediaFolder.setItemCount(0);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Reads the members of one media store playlist and adds each distinct audio id once, in
	 * playlist order.
	 */
	public void scanSongsForPlaylist(long ID, MediaFolder mediaFolder) {
		MusicItem musicItem;
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", ID);
		ArrayList<Long> musicIds = new ArrayList<Long>();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (validateCursor(cursor)) {
			long id;
			long albumID;
			String title;
			String artist;
			String album;
			int duration;
			String data;
			int columnTitle = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			// Member rows carry the track's audio id in AUDIO_ID; their own _ID identifies the
			// membership row, not the track.
			int columnID = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
			int columnArtist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			int columnAlbum = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			int columnDuration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
			int columnData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			int columnAlbumID = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
			// Provisional count from the raw member rows; it is replaced below once duplicates are
			// dropped.
			mediaFolder.setItemCount(cursor.getCount());
			do {
				id = cursor.getLong(columnID);
				albumID = cursor.getLong(columnAlbumID);
				title = cursor.getString(columnTitle);
				artist = cursor.getString(columnArtist);
				album = cursor.getString(columnAlbum);
				duration = cursor.getInt(columnDuration) / 1000;
				data = cursor.getString(columnData);

				// Example: members with audio ids 3, 5, 3 give two items and a final count of 2.
				if (!musicIds.contains(id)) {
					musicIds.add(id);
					musicItem = mediaFolder.createMusicItem(data, Source.LOCAL);
					musicItem.setId(String.valueOf(id));
					musicItem.setAlbumName(album);
					musicItem.setDuration(duration);
					musicItem.setURI(data);
					musicItem.setArtistName(artist);
					musicItem.setTitle(title);
					musicItem.setParentId(String.valueOf(albumID));
					getAlbumInfoFromAlbumId(mediaFolder, musicItem);
				}
			} while (cursor.moveToNext());
			try {
				mediaFolder.setItemCount(mediaFolder.getMediaItems().size());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mediaFolder.setItemCount(0);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Finds the album whose _id equals the item's parent id. When that album has non-empty art,
	 * its path becomes the thumbnail of both the item and the folder. Each track overwrites the
	 * folder thumbnail, so the folder ends with the art of the last track that had any.
	 */
	public void getAlbumInfoFromAlbumId(MediaFolder mediaFolder, MusicItem musicItem) {
		Uri ALBUMS_URI = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		String[] cols = new String[] { AlbumColumns.ALBUM, AlbumColumns.ALBUM_ART, AlbumColumns.ARTIST,
				BaseColumns._ID, "numsongs" };
		String where = "_id=?";
		Cursor albumsCursor = resolver.query(ALBUMS_URI, cols, where, new String[] { "" + musicItem.getParentId() },
				BaseColumns._ID);
		String albumArt;
		int albumArtId;
		if ((albumsCursor != null) && albumsCursor.moveToFirst()) {
			albumsCursor.getColumnIndex(BaseColumns._ID);
			albumsCursor.getColumnIndex(AlbumColumns.ALBUM);
			albumsCursor.getColumnIndex(AlbumColumns.ARTIST);
			albumArtId = albumsCursor.getColumnIndex(AlbumColumns.ALBUM_ART);
			albumsCursor.getColumnIndex("numsongs");
			do {
				albumArt = albumsCursor.getString(albumArtId);
				if (!TextUtils.isEmpty(albumArt)) {
					musicItem.setThumbNailUri(albumArt);
					mediaFolder.setThumbNailUri(albumArt);
				}
			} while (albumsCursor.moveToNext());
		}
		if (albumsCursor != null) {
			albumsCursor.close();
		}
	}

	/**
	 * Returns true only for a non-null cursor with at least one row, and leaves it on the first
	 * row; callers rely on this to start their do-while loops without another move.
	 */
	private boolean validateCursor(Cursor cursor) {
		boolean cursorCheck = true;

		if (cursor == null) {
			System.err.println("Media resolving query failed.");
			cursorCheck = false;
		} else if (!cursor.moveToFirst()) {
			System.err.println("No entries resolved.");
			cursorCheck = false;
		}
		return cursorCheck;
	}
}
