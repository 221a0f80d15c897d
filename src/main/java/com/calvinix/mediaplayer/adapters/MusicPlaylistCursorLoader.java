package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;
import android.provider.MediaStore;

import com.calvinix.mediaplayer.model.MusicItem;

/**
 * Loads the rows that MusicPlaylistAdapter shows: albums from MediaStore.Audio.Albums for ALBUMS,
 * artists from MediaStore.Audio.Artists for every other category (the adapter reads any other
 * category as artist rows). Rows come sorted by name, ignoring case, as its alphabet indexers
 * expect. CursorLoader reloads when the provider reports a change.
 */
public class MusicPlaylistCursorLoader extends CursorLoader {

	private static final String[] ALBUM_PROJECTION = {
			MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.NUMBER_OF_SONGS,
			MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART
	};
	private static final String[] ARTIST_PROJECTION = {
			MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
			MediaStore.Audio.Artists.NUMBER_OF_TRACKS, MediaStore.Audio.Artists.ARTIST_KEY
	};

	public MusicPlaylistCursorLoader(Context context, MusicItem.MusicCategory musicCategory) {
		super(context, getUri(musicCategory), getProjection(musicCategory), null, null, getSortOrder(musicCategory));
	}

	private static boolean isAlbums(MusicItem.MusicCategory musicCategory) {
		return musicCategory == MusicItem.MusicCategory.ALBUMS;
	}

	private static Uri getUri(MusicItem.MusicCategory musicCategory) {
		return isAlbums(musicCategory) ? MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI : MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
	}

	private static String[] getProjection(MusicItem.MusicCategory musicCategory) {
		return isAlbums(musicCategory) ? ALBUM_PROJECTION : ARTIST_PROJECTION;
	}

	private static String getSortOrder(MusicItem.MusicCategory musicCategory) {
		return "UPPER (" + (isAlbums(musicCategory) ? MediaStore.Audio.Albums.ALBUM : MediaStore.Audio.Artists.ARTIST) + ") ASC";
	}
}
