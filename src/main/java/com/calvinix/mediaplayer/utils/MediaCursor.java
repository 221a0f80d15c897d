/*
 * Static helpers that query the MediaStore provider and return raw Cursors, which the caller then
 * owns and must close; the count helpers and the private thumbnail helper close their own. Image
 * and video queries read the external Files table filtered by media type and, for folder views, by
 * a bound bucket id, newest added first. Audio queries use the Audio tables, and paged listings
 * append limit and offset to the sort order string.
 */
package com.calvinix.mediaplayer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class MediaCursor {
	
	
	private static final String BUCKET_GROUP_BY =
		    "1) GROUP BY 1,(2";
	
	
	/**
	 * Column order matters: setImageThumb reads the thumbnail path at index 1, the DATA column.
	 */
	private static final String[] VIDEOTHUMBNAIL_TABLE = new String[] {
		MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA };
	
	
	/**
	 * Returns one row per folder holding images or videos, newest first, with the cursor rewound
	 * before its first row.
	 */
	public static Cursor getAllMediaFolders(Context mContext) {
		
		ContentResolver cr = mContext.getContentResolver();
		

		final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");
	
		final String SORT_ORDER = "UPPER (" + MediaStore.Files.FileColumns.DATE_ADDED + ") DESC";
		// The selection closes a parenthesis before GROUP BY and opens one after it. It relies on
		// the provider wrapping the selection in parentheses, so the text becomes a grouping by
		// bucket id with one row per folder.
		final String SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + " == " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +" OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " == " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") GROUP BY (" + MediaStore.Images.Media.BUCKET_ID;
		final String[] PROJECTION = new String[] {
				MediaStore.Files.FileColumns._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,"_data",  MediaStore.Images.Media.DATE_TAKEN ,MediaStore.Images.Media.ORIENTATION
		};
	
		Cursor cursor  = cr.query(CONTENT_URI, PROJECTION, SELECTION, null, SORT_ORDER);
		
		
		
		if(cursor!= null)
			Log.v("MediaCursor", "Not null" +cursor.getCount());
		 else
			 Log.v("MediaCursor", "MediaCursor Null");
		
		if(cursor != null){
		 try{
			 // The loop only logs each folder name and leaves the cursor past its last row.
			 while(cursor.moveToNext()){
				 Log.v("MediaCursor", "Album "+cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
			 }
		 }finally{
			 // Rewinding to -1 in finally lets the caller start with moveToNext as on a fresh
			 // cursor.
			 cursor.moveToPosition(-1);
		 }
		}
		
		return cursor;
	}
	
	/**
	 * Every video on external storage, newest added first, with the same columns as the picture
	 * query.
	 */
	public static Cursor getAllVideoItems(Context mContext) {
		
		ContentResolver cr = mContext.getContentResolver();
		
		final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");
		final String SORT_ORDER = "UPPER (" + MediaStore.Files.FileColumns.DATE_ADDED + ") DESC";
		final String SELECTION = 
				
				MediaStore.Files.FileColumns.MEDIA_TYPE + " == " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		final String[] PROJECTION = new String[] {
				MediaStore.Files.FileColumns._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,"_data",  MediaStore.Images.Media.DATE_TAKEN 
		};
		List<ImageItem> items= new ArrayList<ImageItem>();
		
		return cr.query(CONTENT_URI, PROJECTION, SELECTION, null, SORT_ORDER);
	}
	
	public static Cursor getAllPictureItems(Context mContext) {
		
		ContentResolver cr = mContext.getContentResolver();
		
		final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");
		final String SORT_ORDER = "UPPER (" + MediaStore.Files.FileColumns.DATE_ADDED + ") DESC";
		final String SELECTION = 
				
				MediaStore.Files.FileColumns.MEDIA_TYPE + " == " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
		final String[] PROJECTION = new String[] {
				MediaStore.Files.FileColumns._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,"_data",  MediaStore.Images.Media.DATE_TAKEN 
		};
		
		return cr.query(CONTENT_URI, PROJECTION, SELECTION, null, SORT_ORDER);
	}

	/**
	 * Images and videos of one folder; bucketId is bound to the ? placeholder instead of being
	 * pasted into the SQL.
	 */
	public static Cursor getAlbumMedias(Context mContext, String bucketId , String albumName ) {
		
		ContentResolver cr = mContext.getContentResolver();
				
		final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");
		final String SORT_ORDER = "UPPER (" + MediaStore.Files.FileColumns.DATE_ADDED + ") DESC";
		final String SELECTION = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " == " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +" OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " == " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") AND " + MediaStore.Images.Media.BUCKET_ID + "=?";
		final String[] PROJECTION = new String[] {
				MediaStore.Files.FileColumns._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,"_data",  MediaStore.Images.Media.DATE_TAKEN,MediaStore.Images.Media.DISPLAY_NAME ,MediaStore.Images.Media.ORIENTATION
		};
		
		return cr.query(CONTENT_URI, PROJECTION, SELECTION,  new String[]{bucketId }, SORT_ORDER);
	}
	
	/**
	 * Sets the item's thumbnail path: images take the mini thumbnail by id, videos take the first
	 * thumbnail of the video whose path matches, and other MediaItem types are left unchanged.
	 */
	private static void setImageThumb(Context mContext, MediaItem item){
		
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor;

		if(item instanceof ImageItem){
		 // Long.parseLong throws NumberFormatException if the item's id is not numeric.
		 cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, Long.parseLong(item.getId()), MediaStore.Images.Thumbnails.MINI_KIND , null);
		
		// With no mini thumbnail the item keeps its previous thumbnail URI; the cursor is closed
		// in both branches.
		if (cursor != null && cursor.getCount() > 0) {
	      	 cursor.moveToFirst();

	      	String thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
	      	
	      	item.setThumbNailUri(thumbPath);
	      	
	      	cursor.close();
	      
		}
		else if (cursor != null) {
			cursor.close();
		}
	}else if(item instanceof VideoItem) {
			  final Uri CONTENT_URI = MediaStore.Video.Thumbnails.getContentUri("external");
	         
			  // The subquery matches the DATA column against item.getURI(), so that string must
			  // equal the stored file path for a thumbnail to be found.
			  final Cursor thumbNailscursor = cr.query( CONTENT_URI, VIDEOTHUMBNAIL_TABLE, MediaStore.Video.Thumbnails.VIDEO_ID +" In ( select " + MediaStore.Video.Media._ID + " from video where " +MediaStore.Video.Media.DATA +" =?)",
	                 new String[]{item.getURI()}, null);

	                       if (thumbNailscursor != null) {
	                               if (thumbNailscursor.moveToFirst()) {
	                               	// Index 1 is DATA in VIDEOTHUMBNAIL_TABLE; only the first
	                               	// matching row is used.
	                               	item.setThumbNailUri(thumbNailscursor.getString(1));
	                               }
	                               thumbNailscursor.close();
	                       }
			}


	}

	
	/**
	 * Like getAlbumMedias but limited to images.
	 */
	public static Cursor getAlbumPictures(Context mContext, String bucketId , String albumName ) {
		
		ContentResolver cr = mContext.getContentResolver();
		
		final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");
		final String SORT_ORDER = "UPPER (" + MediaStore.Files.FileColumns.DATE_ADDED + ") DESC";
		final String SELECTION =MediaStore.Files.FileColumns.MEDIA_TYPE + " == " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +" AND " + MediaStore.Images.Media.BUCKET_ID + "=?";
		final String[] PROJECTION = new String[] {
				MediaStore.Files.FileColumns._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,"_data",  MediaStore.Images.Media.DATE_TAKEN,MediaStore.Images.Media.DISPLAY_NAME  
		};

		
		return cr.query(CONTENT_URI, PROJECTION, SELECTION,  new String[]{bucketId }, SORT_ORDER);
	}
	
	/**
	 * Like getAlbumMedias but limited to videos.
	 */
	public static Cursor getAlbumVideos(Context mContext, String bucketId , String albumName ) {
		
		ContentResolver cr = mContext.getContentResolver();
		
		final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");
		final String SORT_ORDER = "UPPER (" + MediaStore.Files.FileColumns.DATE_ADDED + ") DESC";
		final String SELECTION =
			
			MediaStore.Files.FileColumns.MEDIA_TYPE + " == " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + " AND " + MediaStore.Images.Media.BUCKET_ID + "=?";
		final String[] PROJECTION = new String[] {
				MediaStore.Files.FileColumns._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,"_data",  MediaStore.Images.Media.DATE_TAKEN,MediaStore.Images.Media.DISPLAY_NAME  
		};

		return cr.query(CONTENT_URI, PROJECTION, SELECTION,  new String[]{bucketId }, SORT_ORDER);
	}

	
	/**
	 	* Get image Thumbnail as Bitmap
	 	* @param mContext current context
	 	* @param imageId system id of image
	 	* @param thumbnailSize i.e. MICRO_KIND, MINI_KIND or FULL_SCREEN_KIND
	 	* @return Bitmap
	 	*/
 	public static Bitmap getImageThumbnailBitmap(Context mContext, Long imageId, Integer thumbnailSize) {
        
				// Unboxing imageId or thumbnailSize throws NullPointerException if either is null;
				// the null options argument leaves decoding at its defaults.
				return MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),imageId,thumbnailSize, null);
 	}
	

	/**
	 * Unlike the other helpers this is an instance method. It pages through music tracks by
	 * upper-cased title: for example limit 20 and offset 40 yield rows 41 to 60.
	 */
	public Cursor getAllSongs(Context mContext, int limit, int offset) {

		ContentResolver contentResolver = mContext.getContentResolver(); 
		
		Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		
		// Keeps only audio whose IS_MUSIC flag is set.
		String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC + "!= 0";
		
		// limit and offset are appended to the sort order
		final String SORT_ORDER = "UPPER (" + android.provider.MediaStore.Audio.Media.TITLE + ") ASC limit " +  limit + " OFFSET " + offset;
		
		// _ID appears twice because BaseColumns._ID and AudioColumns._ID name the same column.
		final String[] PROJECTION = new String[] {
				BaseColumns._ID,
				MediaStore.Audio.AudioColumns._ID, 
				android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
				android.provider.MediaStore.Audio.Media.MIME_TYPE,
				android.provider.MediaStore.Audio.Media.DATA,
				android.provider.MediaStore.Audio.Media.TITLE,
				android.provider.MediaStore.Audio.Media.DATE_ADDED,
				android.provider.MediaStore.Audio.Media.ARTIST,
				android.provider.MediaStore.Audio.Media.ALBUM,
				android.provider.MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.AudioColumns.ALBUM_ID,
				android.provider.MediaStore.Audio.Media.DATE_MODIFIED,
		};
		
		return contentResolver.query(uri, PROJECTION, selection, null, SORT_ORDER);
	}
	

	/**
	 * Tracks of one album, whose id comes from mediaFolder.getId() and is bound as an argument.
	 */
	public static Cursor getAllSongsFromAlbum(Context mContext, MediaFolder mediaFolder) {

		ContentResolver contentResolver = mContext.getContentResolver();

		Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		final String[] PROJECTION = new String[] { MediaStore.Audio.AudioColumns._ID,
			android.provider.MediaStore.Audio.Media.ALBUM_ID,
			android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
			android.provider.MediaStore.Audio.Media.TITLE,
			android.provider.MediaStore.Audio.Media.MIME_TYPE,
			android.provider.MediaStore.Audio.Media.DATA,
			android.provider.MediaStore.Audio.Media.DATE_ADDED,
			android.provider.MediaStore.Audio.Media.DATE_MODIFIED,
			android.provider.MediaStore.Audio.Media.ARTIST,
			android.provider.MediaStore.Audio.Media.ALBUM,
			android.provider.MediaStore.Audio.Media.DURATION

	};

		 final String SELECTION = android.provider.MediaStore.Audio.Media.IS_MUSIC + "!= 0 AND " + MediaStore.Audio.AudioColumns.ALBUM_ID + "=?";
		return contentResolver.query(uri, PROJECTION, SELECTION,  new String[]{  mediaFolder.getId() } , "UPPER ("  + MediaStore.Audio.AudioColumns.ALBUM  +") ASC");
	}

	/**
	 * Pages through artists by upper-cased name with the same limit and offset scheme as
	 * getAllSongs; each row carries album and track counts.
	 */
	public static Cursor getAllUniqueArtists(Context mContext, int limit, int offset) {
		
		ContentResolver contentResolver = mContext.getContentResolver();
	
		final String[] PROJECTION = new String[] {
			MediaStore.Audio.Artists._ID, 
			MediaStore.Audio.Artists.ARTIST,
			MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
			MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
			MediaStore.Audio.Artists.ARTIST_KEY
		};
		return contentResolver.query(android.provider.MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
											PROJECTION,
											null,
											null, 
											"UPPER (" + MediaStore.Audio.Artists.ARTIST + ") ASC limit "+ limit + " OFFSET "+ offset );
	}

	/**
	 * artistId must be numeric because Long.parseLong turns it into part of the content URI; the
	 * null projection returns every column.
	 */
	public static Cursor getAllAlbumsFromArtists(Context mContext,  String artistId, String artistName) {

		ContentResolver contentResolver = mContext.getContentResolver();

		Uri uri = android.provider.MediaStore.Audio.Artists.Albums.getContentUri("external", Long.parseLong(artistId));
		return contentResolver.query(uri, null,null, null,
				MediaStore.Audio.AudioColumns.ALBUM + " ASC");
	}
	
	/**
	 * Pages through albums by upper-cased title, with song count, artist and album art path per
	 * row.
	 */
	public static Cursor getAllUniqueAlbums( Context mContext, int limit, int offset) {
		
		ContentResolver contentResolver = mContext.getContentResolver();
	
		final String[] PROJECTION = new String[] {
			MediaStore.Audio.Albums._ID, 
			MediaStore.Audio.AlbumColumns.ALBUM,
			MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS,
			MediaStore.Audio.AlbumColumns.ARTIST,
			MediaStore.Audio.Albums.ALBUM_ART

	};
		
		return contentResolver.query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				PROJECTION,
				null,
				null, 
				"UPPER (" + MediaStore.Audio.AlbumColumns.ALBUM +") ASC limit "+ limit + " OFFSET "+ offset );
	}
	
	/**
	 * Pages through genres by name; the null projection returns every genre column.
	 */
	public static Cursor getAllUniqueGenres(Context mContext, int limit, int offset) {
		
		ContentResolver contentResolver = mContext.getContentResolver();
		Uri uri = android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
		return contentResolver.query(uri,null  , null,null, MediaStore.Audio.GenresColumns.NAME+ " ASC limit "+ limit + " OFFSET "+ offset );
	}
	
	
	/**
	 * Runs count(*) with an optional filter and returns 0 when the query yields no cursor or no
	 * row, otherwise the first column of the first row.
	 */
	public static int getCount(Context mContext, Uri uri, String selection, String [] selectionArgs) {
			
		int numResult = 0;
			ContentResolver contentResolver = mContext.getContentResolver();
			
			Cursor cursor  = contentResolver.query(uri, new String[]{ "count(*)" } ,selection, selectionArgs, null);
			
			if(cursor == null) {
				return numResult;
			}
			
			if(cursor.getCount()==0) {
				
				cursor.close();	
			}else
			{
				cursor.moveToFirst();
				numResult = cursor.getInt(0);
				cursor.close();	
					
			}
		   
		return numResult;
	}
	
	/**
	 * Unlike the four-argument version, this returns -1 when the query yields no cursor, which
	 * lets a caller tell a failed query from an empty table.
	 */
	public static int getCount(Context mContext, Uri uri) {
		int cursorCount = -1;
		
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor  = contentResolver.query(uri, new String[]{ "count(*) AS count" } ,null, null, null);
		
		if (cursor != null) {
			try {
				if (cursor.getCount() == 0) {
					cursorCount =0;
				}
				else 
				{
					cursor.moveToFirst();
					cursorCount = cursor.getInt(0);
				}
			} finally {
				// finally closes the cursor even if reading the count throws.
				cursor.close();
			}

		}
	   
		return cursorCount;
	}
	
	/**
	 * Members of one genre, whose numeric id comes from mediaFolder.getId(); the null projection
	 * returns every member column, ordered by album.
	 */
	public static Cursor scanSongsForGenre(Context mContext, MediaFolder mediaFolder) {
		
		ContentResolver contentResolver = mContext.getContentResolver();
		
		final Uri uri = android.provider.MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(mediaFolder.getId()));
		
		return contentResolver.query(uri, null,null, null, "UPPER (" + MediaStore.Audio.AudioColumns.ALBUM +") ASC");
		
		

	}

}
