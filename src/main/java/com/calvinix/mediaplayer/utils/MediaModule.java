/*
 * Builds in-memory MediaFolder trees from the Android MediaStore for local pictures, videos and
 * music. The picture and video methods query the external Files table, turn each row into an
 * ImageItem or VideoItem, give it a stored thumbnail through setImageThumb, and either group the
 * items into one sub-folder per bucket or list one bucket's items flat. The music methods read the
 * audio, album, artist and genre tables, and several of them page their results with limit and
 * offset. Most methods return an empty result when mContext is null. loadInTask runs the picture
 * or video loaders inside a MediaModuleLoder task and hands the finished folder to a CallBack.
 */
package com.calvinix.mediaplayer.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import com.calvinix.mediaplayer.model.Artist;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each query method builds a new result object on every call and keeps nothing between calls; the
 * only shared state is the Context used to reach the ContentResolver.
 */
public class MediaModule {

	private static final String TAG = "MediaModule";

	/**
	 * Class-level codes for media kinds; the queries below compare rows against the
	 * MediaStore.Files.FileColumns constants, not against these values.
	 */
	public static final int MEDIA_TYPE_ALL = 0;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int MEDIA_TYPE_AUDIO = 3;
	/**
	 * Thumbnail kind values that can be passed as thumbnailSize to getImageThumbnailBitmap; they
	 * match MediaStore.Images.Thumbnails MINI_KIND and MICRO_KIND.
	 */
	public static final int THUMBANIL_MINI = 1;
	public static final int THUMBANIL_MICRO = 3;

	/**
	 * Projection for the video thumbnail query in setImageThumb; the order matters because the
	 * path is read by position as column 1.
	 */
	private static final String[] VIDEOTHUMBNAIL_TABLE = { "_id", "_data" };

	/**
	 * Source of every ContentResolver used here; most methods test it for null and then return an
	 * empty folder or list instead of querying.
	 */
	private Context mContext;
	private String VideoThumbnailPath;

	/**
	 * Only stores the context; no query runs until one of the methods is called.
	 */
	public MediaModule(Context context) {
		mContext = context;
	}

	/**
	 * Retrieves all albums from SD card (Pictures and Videos)
	 * All the sub albums are returned as a Media Folder.
	 * 
	 * @return - {@link MediaFolder}
	 */
	public MediaFolder getAllASDcardAlbums() {
		// Builds the bucket-grouped tree first, then reorders its sub-folders through FolderSort
		// by date into a new root folder.
		MediaFolder afMediaFolder = getAllMediaFolders();
		MediaFolder abfMediaFolder = new MediaFolder();
		try {

			ArrayList<MediaFolder> arrayList = FolderSort
					.getSortedAgainstDate(afMediaFolder.getSubFolders());

			abfMediaFolder.addAllFolders(arrayList);

		} catch (Exception e) {
			e.printStackTrace();
			abfMediaFolder.addFolder(afMediaFolder);
		}

		return abfMediaFolder;
	}

	/**
	 * Retrieves all albums from SD card (Pictures and Videos) All the sub
	 * albums are returned as a Media Folder.
	 * 
	 * @return - {@link MediaFolder}
	 */

	public MediaFolder getAllMediaFolders() {

		// Holds all the Media Items
		MediaFolder thisFolder = new MediaFolder("0", "MyDevice", Source.LOCAL);

		// Returns only unique buckets
		ArrayList<String> bucketIds = new ArrayList<String>();

		// With no context the root comes back with no sub-folders.
		if (mContext != null) {

			ContentResolver cr = mContext.getContentResolver();
			// The Files table holds images and videos together, so one cursor serves both kinds.
			final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");
			// Rows are sorted descending on the DATE_ADDED expression; the first row seen for a
			// bucket supplies that bucket's cover thumbnail, orientation and date further down.
			final String SORT_ORDER = "UPPER (" + MediaStore.Files.FileColumns.DATE_ADDED
					+ ") DESC";
			// Only image and video rows match, so each row reaches one of the two constructor
			// branches below.
			final String SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE
					+ " == "
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
					+ " OR "
					+ MediaStore.Files.FileColumns.MEDIA_TYPE
					+ " == "
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

			// Columns are later looked up by name through getColumnIndex, so their order here does
			// not matter, but every column read below must be listed.
			final String[] PROJECTION = {

			MediaStore.Files.FileColumns._ID,
					MediaStore.Files.FileColumns.BUCKET_ID,
					MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Files.FileColumns.MEDIA_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.DATA,
					MediaStore.Files.FileColumns.DATE_TAKEN,
					MediaStore.Files.FileColumns.ORIENTATION };

			// A null cursor leaves the root empty; otherwise the finally block closes the cursor
			// even if a row throws partway through.
			Cursor cursor = cr.query(CONTENT_URI, PROJECTION, SELECTION, null,
					SORT_ORDER);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {

						MediaItem mediaItem = null;
						int media_type = cursor
								.getInt(cursor
										.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

						String file_path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Files.FileColumns.DATA));

						// Images become ImageItem; videos become VideoItem and are marked not
						// sharable.
						if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {

							mediaItem = new ImageItem(file_path, Source.LOCAL);

						} else if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {

							mediaItem = new VideoItem(file_path, Source.LOCAL);
							mediaItem.setSharable(false);
						}
						
						int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.ORIENTATION));
						mediaItem.setOrientation(orientation);
						
						String bucket_id = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
						String item_id = cursor.getString(cursor
								.getColumnIndex(MediaStore.Files.FileColumns._ID));
						mediaItem.setId(item_id);
						// The title is the bucket's folder name, not the file name; it becomes the
						// sub-folder title when this row opens a new bucket.
						mediaItem
								.setTitle(cursor
										.getString(cursor
												.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)));

						mediaItem
								.setMimeType(cursor
										.getString(cursor
												.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));

						// DATE_TAKEN may be null or non-numeric; parseLong then throws, the
						// exception is printed and swallowed, and the item is kept with no date.
						String item_dt = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN));

						try {
							String date = DateUtils.getDateTaken(Long
									.parseLong(item_dt));
							mediaItem.setDate(date);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						// Must run after setId, because the image thumbnail lookup parses the id
						// as a long; a null or non-numeric id throws out of this loop.
						setImageThumb(mediaItem);

						// If the bucket id is already present, then add it to
						// the
						// same sub album
						if (bucketIds.contains(bucket_id)) {

							int index = bucketIds.indexOf(bucket_id);
							ArrayList<MediaFolder> folders = thisFolder
									.getSubFolders();

							MediaFolder mFolder = folders.get(index);
							ArrayList<MediaItem> mItems = mFolder
									.getMediaItems();
							mItems.add(mediaItem);
							// The stored count is refreshed from the list size on every addition,
							// so it always equals the number of items added.
							mFolder.setItemCount(mItems.size());

						} else {

							MediaFolder subFolder = new MediaFolder(bucket_id,
									mediaItem.getTitle(), Source.LOCAL);

							// The cover prefers the stored thumbnail path and falls back to the
							// item's own URI; orientation is copied only when a stored thumbnail
							// exists.
							if (mediaItem.getThumbNailUri() != null) {
								subFolder.setThumbNailUri(mediaItem
										.getThumbNailUri());
								subFolder.setOrientation(mediaItem
										.getOrientation());
							} else {
								subFolder.setThumbNailUri(mediaItem.getURI());
							}

							subFolder.setDate(mediaItem.getDate());
							subFolder.setItemCount(1);
							ArrayList<MediaItem> items = subFolder
									.getMediaItems();
							items.add(mediaItem);
							thisFolder.getSubFolders().add(subFolder);
							bucketIds.add(bucket_id);
						}

					}
				} finally {
					cursor.close();
				}
			}

		}
		return thisFolder;
	}

	/**
	 * Groups video rows into one sub-folder per bucket, the same way getAllMediaFolders does, but
	 * without reading orientation.
	 */
	public MediaFolder getAllVideoItems() {
		// Holds all the video albums
		MediaFolder thisFolder = new MediaFolder("0", "My Device", Source.LOCAL);
		// Returns only unique buckets
		ArrayList<String> bucketIds = new ArrayList<String>();

		if (mContext != null) {

			ContentResolver cr = mContext.getContentResolver();
			final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");
			final String SORT_ORDER = "UPPER (" + MediaStore.Files.FileColumns.DATE_ADDED
					+ ") DESC";
			// Only video rows match, so each item is a non-sharable VideoItem whose thumbnail is
			// looked up by its path.
			final String SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE
					+ " == "
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

			final String[] PROJECTION = {

			MediaStore.Files.FileColumns._ID,
					MediaStore.Files.FileColumns.BUCKET_ID,
					MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Files.FileColumns.MEDIA_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.DATA,
					MediaStore.Files.FileColumns.DATE_TAKEN };

			ArrayList<HashMap<String, String>> videos_albums = new ArrayList<HashMap<String, String>>();

			Cursor cursor = cr.query(CONTENT_URI, PROJECTION, SELECTION, null,
					SORT_ORDER);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {

						int media_type = cursor
								.getInt(cursor
										.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

						String file_path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Files.FileColumns.DATA));

						MediaItem mediaItem = null;
						if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {

							mediaItem = new ImageItem(file_path, Source.LOCAL);
						} else if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {

							mediaItem = new VideoItem(file_path, Source.LOCAL);
							mediaItem.setSharable(false);

						}

						String bucket_id = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
						String item_id = cursor.getString(cursor
								.getColumnIndex(MediaStore.Files.FileColumns._ID));
						mediaItem.setId(item_id);
						// For a VideoItem the thumbnail lookup matches on getURI(), so it can run
						// before the title and date are set.
						setImageThumb(mediaItem);

						mediaItem
								.setTitle(cursor
										.getString(cursor
												.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)));

						mediaItem
								.setMimeType(cursor
										.getString(cursor
												.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));

						String item_dt = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN));

						// A missing or non-numeric DATE_TAKEN only leaves the date unset; the
						// exception is printed and the row is still grouped.
						try {
							String date = DateUtils.getDateTaken(Long
									.parseLong(item_dt));
							mediaItem.setDate(date);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// If the bucket id is already present, then add it to
						// the
						// same sub album
						if (bucketIds.contains(bucket_id)) {

							int index = bucketIds.indexOf(bucket_id);
							ArrayList<MediaFolder> folders = thisFolder
									.getSubFolders();

							MediaFolder mFolder = folders.get(index);
							ArrayList<MediaItem> mItems = mFolder
									.getMediaItems();
							mItems.add(mediaItem);
							mFolder.setItemCount(mItems.size());
						} else {

							MediaFolder subFolder = new MediaFolder(bucket_id,
									mediaItem.getTitle(), Source.LOCAL);

							// The first row of each bucket decides its cover: the stored thumbnail
							// if one was found, otherwise the video's own URI.
							if (mediaItem.getThumbNailUri() != null) {
								subFolder.setThumbNailUri(mediaItem
										.getThumbNailUri());
							} else {
								subFolder.setThumbNailUri(mediaItem.getURI());
							}

							subFolder.setDate(mediaItem.getDate());
							subFolder.setItemCount(1);
							ArrayList<MediaItem> items = subFolder
									.getMediaItems();
							items.add(mediaItem);
							thisFolder.getSubFolders().add(subFolder);
							bucketIds.add(bucket_id);
						}

					}
				} finally {
					cursor.close();
				}

				Log.v("MP ", "AlbumSize = " + videos_albums.size());
			}
		}
		return thisFolder;
	}

	/**
	 * Groups image rows into one sub-folder per bucket; this is the picture counterpart of
	 * getAllVideoItems, with no orientation.
	 */
	public MediaFolder getAllPictureItems() {
		MediaFolder thisFolder = new MediaFolder("0", "My Device", Source.LOCAL);
		// Returns only unique buckets
		ArrayList<String> bucketIds = new ArrayList<String>();

		if (mContext != null) {

			ContentResolver cr = mContext.getContentResolver();
			final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");
			final String SORT_ORDER = "UPPER (" + MediaStore.Files.FileColumns.DATE_ADDED
					+ ") DESC";
			// Only image rows match, so setImageThumb always takes the mini-thumbnail path, keyed
			// by the numeric _ID.
			final String SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE
					+ " == "
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;

			final String[] PROJECTION = {

			MediaStore.Files.FileColumns._ID,
					MediaStore.Files.FileColumns.BUCKET_ID,
					MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Files.FileColumns.MEDIA_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.DATA,
					MediaStore.Files.FileColumns.DATE_TAKEN };

			ArrayList<HashMap<String, String>> videos_albums = new ArrayList<HashMap<String, String>>();

			Cursor cursor = cr.query(CONTENT_URI, PROJECTION, SELECTION, null,
					SORT_ORDER);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {

						int media_type = cursor
								.getInt(cursor
										.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

						String file_path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Files.FileColumns.DATA));

						MediaItem mediaItem = null;
						if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {

							mediaItem = new ImageItem(file_path, Source.LOCAL);
						} else if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {

							mediaItem = new VideoItem(file_path, Source.LOCAL);
							mediaItem.setSharable(false);

						}

						String bucket_id = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
						String item_id = cursor.getString(cursor
								.getColumnIndex(MediaStore.Files.FileColumns._ID));
						mediaItem.setId(item_id);

						// Runs right after setId, which it depends on, because the image thumbnail
						// lookup parses that id as a long.
						setImageThumb(mediaItem);
						mediaItem
								.setMimeType(cursor
										.getString(cursor
												.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
						mediaItem
								.setTitle(cursor
										.getString(cursor
												.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)));

						String item_dt = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN));

						// A bad or missing DATE_TAKEN is swallowed here and leaves the item
						// without a date.
						try {
							String date = DateUtils.getDateTaken(Long
									.parseLong(item_dt));
							mediaItem.setDate(date);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// If the bucket id is already present, then add it to
						// the
						// same sub album
						if (bucketIds.contains(bucket_id)) {
							int index = bucketIds.indexOf(bucket_id);
							ArrayList<MediaFolder> folders = thisFolder
									.getSubFolders();

							MediaFolder mFolder = folders.get(index);
							ArrayList<MediaItem> mItems = mFolder
									.getMediaItems();
							mItems.add(mediaItem);
							mFolder.setItemCount(mItems.size());
						} else {

							MediaFolder subFolder = new MediaFolder(bucket_id,
									mediaItem.getTitle(), Source.LOCAL);

							if (mediaItem.getThumbNailUri() != null) {
								subFolder.setThumbNailUri(mediaItem
										.getThumbNailUri());
							} else {
								subFolder.setThumbNailUri(mediaItem.getURI());
							}

							subFolder.setDate(mediaItem.getDate());
							subFolder.setItemCount(1);
							ArrayList<MediaItem> items = subFolder
									.getMediaItems();
							items.add(mediaItem);
							thisFolder.getSubFolders().add(subFolder);
							bucketIds.add(bucket_id);
						}
					}
				} finally {
					cursor.close();
				}

				Log.v("MP ", "AlbumSize = " + videos_albums.size());
			}
		}
		return thisFolder;
	}

	/**
	 * Lists every image and video in one bucket as the folder's own items, with no sub-folders;
	 * each item takes its file DISPLAY_NAME as title and the bucket id as parent id.
	 */
	public MediaFolder getAlbumMedias(String bucketId, String albumName) {

		// Holds all the Media Items
		MediaFolder thisFolder = new MediaFolder(bucketId, albumName,
				Source.LOCAL);
		ArrayList<MediaItem> mediaItems = thisFolder.getMediaItems();

		if (mContext != null) {

			ContentResolver cr = mContext.getContentResolver();
			final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");
			final String SORT_ORDER = "UPPER (" + MediaStore.Files.FileColumns.DATE_ADDED
					+ ") DESC";

			// The parentheses are needed because AND binds tighter than OR; without them the
			// filter would read "image OR (video AND bucket)", and images from every bucket would
			// match.
			final String SELECTION = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE
					+ " == "
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
					+ " OR "
					+ MediaStore.Files.FileColumns.MEDIA_TYPE
					+ " == "
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
					+ ") AND " + MediaStore.Images.Media.BUCKET_ID + "=?";

			final String[] PROJECTION = {

			MediaStore.Files.FileColumns._ID,
					MediaStore.Files.FileColumns.BUCKET_ID,
					MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Files.FileColumns.MEDIA_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.DATA,
					MediaStore.Files.FileColumns.DATE_TAKEN,
					MediaStore.MediaColumns.DISPLAY_NAME,
					MediaStore.Files.FileColumns.ORIENTATION};

			// The bucket id is passed as a selection argument, so it is bound in place of the ?
			// rather than pasted into the SQL text.
			Cursor cursor = cr.query(CONTENT_URI, PROJECTION, SELECTION,
					new String[] { bucketId }, SORT_ORDER);
			// moveToFirst with do/while visits each row once and skips the loop entirely for an
			// empty result, leaving the folder with no items.
			if (cursor != null && cursor.moveToFirst()) {
				Integer count = 0;
				do {
					MediaItem mediaItem = null;
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));

					int media_type = cursor
							.getInt(cursor
									.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

					if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {

						mediaItem = new ImageItem(path, Source.LOCAL);

					} else if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
						mediaItem = new VideoItem(path, Source.LOCAL);
						
						mediaItem.setSharable(false);
					}

					int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.ORIENTATION));
					mediaItem.setOrientation(orientation);
					
					String item_id = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns._ID));

					mediaItem.setId(item_id);

					String image_title = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));

					mediaItem.setTitle(image_title);

					mediaItem
							.setParentId(cursor
									.getString(cursor
											.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID)));

					String item_dt = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN));

					try {
						String date = DateUtils
								.getDateTaken(Long.parseLong(item_dt));
						mediaItem.setDate(date);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The file path is set first as the default thumbnail; setImageThumb then
					// replaces it only when MediaStore has a stored thumbnail for the item.
					mediaItem.setThumbNailUri(path);

					mediaItem.setMimeType(cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));

					setImageThumb(mediaItem);

					mediaItems.add(mediaItem);
					count++;
				} while (cursor.moveToNext());

			}

			// The cursor is closed here whether or not any rows were read.
			if (cursor != null && !cursor.isClosed())
				cursor.close();

		}

		return thisFolder;
	}

	/**
	 * Fills in the item's thumbnail path from MediaStore's stored thumbnails and leaves the
	 * current value untouched when none is found. Images are looked up by numeric id and videos by
	 * file path. mContext must be non-null here; the callers in this class reach it only after
	 * their own null check.
	 */
	public void setImageThumb(MediaItem mediaItem) {

		ContentResolver cr = mContext.getContentResolver();

		if (mediaItem instanceof ImageItem) {

			// queryMiniThumbnail takes the image's numeric id; a null or non-numeric id makes
			// parseLong throw, and the exception is not caught here but passes to the caller.
			Cursor imagecursor = MediaStore.Images.Thumbnails
					.queryMiniThumbnail(cr,
							Long.parseLong(mediaItem.getId()),
							MediaStore.Images.Thumbnails.MINI_KIND, null);

			// An empty cursor means there is no stored mini thumbnail, so the item keeps whatever
			// thumbnail it already had.
			if (imagecursor != null && imagecursor.getCount() > 0) {
				imagecursor.moveToFirst();

				// Extract Thumbnail path
				String thumbnailpath = imagecursor
						.getString(imagecursor
								.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
				mediaItem.setThumbNailUri(thumbnailpath);
			}

			if (imagecursor != null) {
				imagecursor.close();
			}

		} else if (mediaItem instanceof VideoItem) {

			Uri uri_video_thumbnail = MediaStore.Video.Thumbnails
					.getContentUri("external");
			// The raw sub-select maps the item's path to a video _id through the video table's
			// _data column, so this matches only when getURI() equals the stored path exactly.
			Cursor polarisVideoThumbnailCursor = cr.query(
					uri_video_thumbnail,
					VIDEOTHUMBNAIL_TABLE,
					"video_id In ( select _id from video where _data =?)",
					new String[] { mediaItem.getURI() }, null);

			// Only the first matching thumbnail row is used, even when several sizes exist for the
			// same video.
			if (polarisVideoThumbnailCursor != null
					&& polarisVideoThumbnailCursor.moveToFirst()) {
				// Column 1 of VIDEOTHUMBNAIL_TABLE is "_data"
				mediaItem.setThumbNailUri(polarisVideoThumbnailCursor
						.getString(1));
			}

			if (polarisVideoThumbnailCursor != null) {
				polarisVideoThumbnailCursor.close();
			}

		}

	}

	/**
	 * Lists the images of one bucket as flat items; the shape matches getAlbumMedias, limited to
	 * images.
	 */
	public MediaFolder getAlbumPictures(String bucketId, String albumName) {

		// Holds all the Media Items
		MediaFolder thisFolder = new MediaFolder(bucketId, albumName,
				Source.LOCAL);

		ArrayList<MediaItem> mediaItems = thisFolder.getMediaItems();

		if (mContext != null) {

			ContentResolver cr = mContext.getContentResolver();
			final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");
			final String SORT_ORDER = "UPPER (" + MediaStore.Images.Media.DATE_ADDED
					+ ") DESC";
			// With a single media type there is no OR, so this selection needs no parentheses,
			// unlike the one in getAlbumMedias.
			final String SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE
					+ " == " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
					+ " AND " + MediaStore.Images.Media.BUCKET_ID + "=?";

			final String[] PROJECTION = {

			MediaStore.Images.Media._ID,
					MediaStore.Files.FileColumns.BUCKET_ID,
					MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Files.FileColumns.MEDIA_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.DATA,
					MediaStore.Files.FileColumns.DATE_TAKEN,
					MediaStore.MediaColumns.DISPLAY_NAME };

			Cursor cursor = cr.query(CONTENT_URI, PROJECTION, SELECTION,
					new String[] { bucketId }, SORT_ORDER);
			// Rows are read with the same moveToFirst and do/while pattern, so an empty bucket
			// yields a folder with no items.
			if (cursor.moveToFirst()) {
				Integer count = 0;
				do {
					MediaItem mediaItem = null;
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					int media_type = cursor
							.getInt(cursor
									.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

					if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {

						mediaItem = new ImageItem(path, Source.LOCAL);

					} else if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
						mediaItem = new VideoItem(path, Source.LOCAL);
						mediaItem.setSharable(false);
					}

					String item_id = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media._ID));

					mediaItem.setId(item_id);

					String image_title = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));

					mediaItem.setTitle(image_title);

					mediaItem
							.setParentId(cursor
									.getString(cursor
											.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID)));

					String item_dt = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN));

					try {
						String date = DateUtils
								.getDateTaken(Long.parseLong(item_dt));
						mediaItem.setDate(date);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The path serves as the default thumbnail until setImageThumb finds a stored
					// mini thumbnail by id.
					mediaItem.setThumbNailUri(path);

					mediaItem.setMimeType(cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));

					setImageThumb(mediaItem);

					mediaItems.add(mediaItem);
					count++;
				} while (cursor.moveToNext());

			}

			cursor.close();
		}

		return thisFolder;

	}

	/**
	 * Lists the videos of one bucket as flat items; this is the video counterpart of
	 * getAlbumPictures.
	 */
	public MediaFolder getAlbumVideos(String bucketId, String albumName) {
		// Holds all the Media Items
		MediaFolder thisFolder = new MediaFolder(bucketId, albumName,
				Source.LOCAL);
		ArrayList<MediaItem> mediaItems = thisFolder.getMediaItems();

		if (mContext != null) {

			ContentResolver cr = mContext.getContentResolver();
			final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");
			final String SORT_ORDER = "UPPER (" + MediaStore.Images.Media.DATE_ADDED
					+ ") DESC";
			// Only video rows match, so setImageThumb takes the branch that looks up the stored
			// thumbnail by file path.
			final String SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE
					+ " == " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
					+ " AND " + MediaStore.Images.Media.BUCKET_ID + "=?";

			final String[] PROJECTION = {

			MediaStore.Images.Media._ID,
					MediaStore.Files.FileColumns.BUCKET_ID,
					MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Files.FileColumns.MEDIA_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.DATA,
					MediaStore.Files.FileColumns.DATE_TAKEN,
					MediaStore.MediaColumns.DISPLAY_NAME };

			Cursor cursor = cr.query(CONTENT_URI, PROJECTION, SELECTION,
					new String[] { bucketId }, SORT_ORDER);
			if (cursor.moveToFirst()) {
				Integer count = 0;
				do {
					MediaItem mediaItem = null;
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					int media_type = cursor
							.getInt(cursor
									.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

					if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {

						mediaItem = new ImageItem(path, Source.LOCAL);

					} else if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
						mediaItem = new VideoItem(path, Source.LOCAL);
						mediaItem.setSharable(false);
					}

					String item_id = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media._ID));

					mediaItem.setId(item_id);

					String image_title = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));

					mediaItem.setTitle(image_title);

					mediaItem
							.setParentId(cursor
									.getString(cursor
											.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID)));

					String item_dt = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN));

					try {
						String date = DateUtils
								.getDateTaken(Long.parseLong(item_dt));
						mediaItem.setDate(date);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The video's own path is the fallback thumbnail whenever the video thumbnail
					// table has no row for it.
					mediaItem.setThumbNailUri(path);

					mediaItem.setMimeType(cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));

					setImageThumb(mediaItem);

					mediaItems.add(mediaItem);
					count++;
				} while (cursor.moveToNext());

			}

			cursor.close();
		}

		return thisFolder;
	}

	/**
	 * Returns MediaStore's thumbnail bitmap for the image id; thumbnailSize is passed as the
	 * thumbnail kind, so THUMBANIL_MINI or THUMBANIL_MICRO are the fitting values. There is no
	 * null check on mContext here.
	 */
	public Bitmap getImageThumbnailBitmap(Long imageId, Integer thumbnailSize) {
		ContentResolver contentResolver = mContext.getContentResolver();
		return MediaStore.Images.Thumbnails.getThumbnail(
				contentResolver, imageId, thumbnailSize, null);
	}

	/**
	 * Returns one page of music tracks sorted by upper-cased title. Each track's thumbnail is an
	 * album-art content URI rather than a file path.
	 */
	public ArrayList<MusicItem> getAllSongs(int limit, int offset) {

		ArrayList<MusicItem> musicItems = new ArrayList<MusicItem>();

		if (mContext != null) {

			ContentResolver contentResolver = mContext.getContentResolver();
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] PROJECTION = new String[] { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DATE_ADDED,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.DATE_MODIFIED, };

			// Keeps only rows flagged as music; other audio kinds are skipped.
			String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";

			// The limit and offset travel inside the sort-order string, so the provider places
			// them after ORDER BY. For example, limit 20 with offset 40 gives "UPPER (title) ASC
			// limit 20 OFFSET 40", which is rows 41 to 60.
			String SORT_ORDER = "UPPER (" + MediaStore.Audio.Media.TITLE + ") ASC" + " limit "
					+ limit + " OFFSET " + offset;

			Cursor cursor = contentResolver.query(uri, PROJECTION, selection,
					null, SORT_ORDER);

			if (cursor != null) {
				try {

					while (cursor.moveToNext()) {
						MusicItem musicItem = new MusicItem(
								cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.DATA)),
								Source.LOCAL);

						musicItem
								.setTitle(cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.TITLE)));

						musicItem
								.setId(cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media._ID)));

						musicItem
								.setAlbumName(cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.ALBUM)));

						musicItem
								.setArtistName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
						// DURATION is in milliseconds and integer division turns it into whole
						// seconds, so 185999 ms becomes 185 s; the same value feeds the formatted
						// duration string.
						musicItem.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000);
						String date = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));

						musicItem
								.setMimeType(cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
						// DATE_MODIFIED is parsed without a guard; a null or non-numeric value
						// throws out of the loop, the finally block closes the cursor, and the
						// exception reaches the caller.
						musicItem.setDate(DateUtils.getDateTaken(Long
								.parseLong(date)));

						String durationStr = TimeUtilities
								.seconds2DurationString(cursor.getInt(cursor
										.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000);
						musicItem.setDurationString(durationStr);

						String[] projection = { BaseColumns._ID,
								MediaStore.Audio.AlbumColumns.ALBUM_ART };

						final Uri sArtworkUri = Uri
								.parse("content://media/external/audio/albumart");
						Uri albUri = ContentUris.withAppendedId(sArtworkUri,
								cursor.getLong(cursor
										.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));

						musicItem.setThumbNailUri(albUri.toString());
						musicItems.add(musicItem);

					}

				} finally {
					cursor.close();
				}
			}
		}
		
		return musicItems;
	}

	/**
	 * The folder's id must be an album id. Every track gets the folder's thumbnail, because no
	 * album art is read per row.
	 */
	public ArrayList<MediaItem> getAllSongsFromAlbum(MediaFolder mediaFolder) {

		ArrayList<MediaItem> musicItems = new ArrayList<MediaItem>();

		if (mContext != null) {

			ContentResolver contentResolver = mContext.getContentResolver();

			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

			final String[] PROJECTION = new String[] { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DATE_ADDED,
					MediaStore.Audio.Media.DATE_MODIFIED,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.DURATION };

			// Both the music flag and the album id must match; the album id is bound from
			// mediaFolder.getId().
			final String SELECTION = MediaStore.Audio.Media.IS_MUSIC + "!= 0 AND "
					+ MediaStore.Audio.Media.ALBUM_ID + "=?";

			Cursor cursor = contentResolver.query(uri, PROJECTION, SELECTION, new String[] { mediaFolder.getId() },
					"UPPER (" + MediaStore.Audio.Media.ALBUM + ") ASC");

			if (cursor != null) {

				try {

					while (cursor.moveToNext()) {

						MusicItem musicItem = new MusicItem(
								cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.DATA)),
								Source.LOCAL);

						musicItem.setThumbNailUri(mediaFolder.getThumbNailUri());

						musicItem
								.setTitle(cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.TITLE)));

						musicItem
								.setId(cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media._ID)));

						musicItem
								.setAlbumName(cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.ALBUM)));

						musicItem
								.setArtistName(cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.ARTIST)));

						musicItem
								.setMimeType(cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));

						// Milliseconds are divided down to whole seconds before being stored and
						// before being formatted into the duration string.
						musicItem.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000);

						String durationStr = TimeUtilities
								.seconds2DurationString(cursor.getInt(cursor
										.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000);
						musicItem.setDurationString(durationStr);

						String date = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
						// An unparsable DATE_MODIFIED throws past the loop after the finally block
						// closes the cursor.
						musicItem.setDate(DateUtils.getDateTaken(Long
								.parseLong(date)));

						musicItems.add(musicItem);

					}

				} finally {
					cursor.close();
				}

			}

		}
		return musicItems;
	}

	/**
	 * Returns a root named "Artists" with one Artist child per artist row on the requested page,
	 * each with its album count, track count and a cover image.
	 */
	public MediaFolder getAllUniqueArtists(int limit, int offset) {

		MediaFolder mediaFolder = new MediaFolder("", "Artists", Source.LOCAL);
		ArrayList<MediaFolder> mediaFolders = mediaFolder.getSubFolders();

		if (mContext != null) {

			ContentResolver contentResolver = mContext.getContentResolver();
			String[] projection = new String[] {
					BaseColumns._ID,
					MediaStore.Audio.AudioColumns.ARTIST,
					MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS,
					MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS,
					MediaStore.Audio.ArtistColumns.ARTIST_KEY };

			// Paging is embedded in the sort-order string, as in getAllSongs, after ordering by
			// the upper-cased artist name.
			Cursor artistCurser = contentResolver.query(
					MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection,
					null, null, "UPPER (" + MediaStore.Audio.AudioColumns.ARTIST + ") ASC" + " limit " + limit + " OFFSET " + offset);

			if (artistCurser != null) {

				try {

					while (artistCurser.moveToNext()) {
						String title = artistCurser
								.getString(artistCurser
										.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));

						String id = artistCurser.getString(artistCurser
								.getColumnIndex(BaseColumns._ID));

						// For an artist the item count is the number of albums, while the track
						// total is stored separately; a null count string makes parseInt throw and
						// stops the listing.
						int itemCount = Integer.parseInt(artistCurser
								.getString(artistCurser
										.getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS)));

						Artist subFolder = new Artist(id, title);

						subFolder.setItemCount(itemCount);

						int tracks = Integer.parseInt(artistCurser
								.getString(artistCurser
										.getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS)));

						subFolder.setNumberOfTracks(tracks);

						// Runs one extra query per artist on that artist's albums; the first album
						// in alphabetical order supplies the cover art.
						Uri uri = MediaStore.Audio.Artists.Albums.getContentUri(
								"external", Long.parseLong(id));

						Cursor cursor = contentResolver.query(uri, null, null,
								null, MediaStore.Audio.AlbumColumns.ALBUM + " ASC");

						if (cursor != null) {

							try {
								if (cursor.moveToFirst()) {
									String thumbNail = cursor
											.getString(cursor
													.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
									subFolder.setThumbNailUri(thumbNail);
								}
							} finally {
								cursor.close();
							}
						}
						mediaFolders.add(subFolder);
					}
				} finally {
					artistCurser.close();
				}
			}

		}
		return mediaFolder;
	}

	/**
	 * Expects a folder whose id is a numeric artist id and whose title is the artist name. It adds
	 * every matching song to the folder's own items and also builds one album sub-folder per album
	 * holding the same song objects. Nothing is cleared first, so calling it twice on the same
	 * folder repeats every song and album.
	 */
	public MediaFolder getAllSongsFromArtists(MediaFolder mediaFolder) {

		ArrayList<MediaItem> musicItems = mediaFolder.getMediaItems();
		
		if (mContext != null) {

			ContentResolver contentResolver = mContext.getContentResolver();
			Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external",
					Long.parseLong(mediaFolder.getId()));
			// Single quotes in the name are doubled so it stays one SQL string literal; "Guns 'n'
			// Roses" becomes 'Guns ''n'' Roses'.
			Cursor cursor = contentResolver.query(uri, null,
					MediaStore.Audio.ArtistColumns.ARTIST + "='"
							+ mediaFolder.getTitle().replace("'", "''") + "'",
					null, MediaStore.Audio.AlbumColumns.ALBUM + " ASC");
			
			
			String[] PROJECTION = new String[] { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DATE_ADDED,
					MediaStore.Audio.Media.DATE_MODIFIED,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.DURATION };
			
			Cursor cursor2;
			
			if (cursor != null) {

				try {

					while (cursor.moveToNext()) {

						Uri uri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

						// Songs must match both the album id and the artist name, so on an album
						// shared by several artists only this artist's tracks are taken.
						String SELECTION = MediaStore.Audio.Media.IS_MUSIC + "!= 0 AND "
								+ MediaStore.Audio.Media.ALBUM_ID + "=?" + " AND " + MediaStore.Audio.Media.ARTIST + "=?" ;

						// The first argument is the _id of the current album row, because
						// Media._ID and the album row's id column have the same name.
						cursor2 = contentResolver.query(uri2, PROJECTION, SELECTION, new String[] { cursor.getString(
								cursor.getColumnIndex(MediaStore.Audio.Media._ID)), mediaFolder.getTitle() }, "UPPER (" + MediaStore.Audio.Media.ALBUM + ") ASC");

						String albumId = cursor
								.getString(cursor
										.getColumnIndex(BaseColumns._ID));

						String albumName = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));

						// The album's art is reused as the thumbnail of every song taken from that
						// album.
						String thumbNail = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
									
									
						MediaFolder mfolder = new MediaFolder(albumId,
								albumName, Source.LOCAL);
						mfolder.setThumbNailUri(thumbNail);

						if (cursor2 != null) {

							try {

								while (cursor2.moveToNext()) {
									MusicItem musicItem = new MusicItem(
											cursor2.getString(cursor2
													.getColumnIndex(MediaStore.Audio.Media.DATA)),
											Source.LOCAL);
									musicItem.setId(cursor2.getString(cursor2
											.getColumnIndex(MediaStore.Audio.Media._ID)));

									musicItem.setThumbNailUri(thumbNail);

									musicItem.setTitle(cursor2.getString(cursor2
											.getColumnIndex(MediaStore.Audio.Media.TITLE)));

									musicItem.setAlbumName(cursor2.getString(cursor2
											.getColumnIndex(MediaStore.Audio.Media.ALBUM)));

									musicItem.setArtistName(cursor2.getString(cursor2
											.getColumnIndex(MediaStore.Audio.Media.ARTIST)));

									musicItem.setMimeType(cursor2.getString(cursor2
											.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));

									Log.e("Artist", "Artist name = "
											+ cursor2.getString(cursor2
													.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
									musicItem.setDuration(cursor2.getInt(cursor2
											.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000);
									String date = cursor2
											.getString(cursor2
													.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
									musicItem.setDate(DateUtils.getDateTaken(Long
											.parseLong(date)));

									musicItems.add(musicItem);

									mfolder.getMediaItems().add(musicItem);
								}
							} finally {
								cursor2.close();
							}
						}
						// Each album sub-folder's count is the number of songs actually found for
						// this artist, not the album's total number of songs.
						mfolder.setItemCount(mfolder.getMediaItems().size());
						mediaFolder.getSubFolders().add(mfolder);
					}
				} finally {
					cursor.close();
				}
				
			}
			

		}
		return mediaFolder;

	}

	// This will get the albums under a artist.
	public MediaFolder getAllAlbumsFromArtists(String artistId, String artistName) {

		// Returns one sub-folder per album of the given artist, carrying the album's song count
		// and art but no songs; artistId must parse as a long.
		MediaFolder mediaFolder = new MediaFolder(artistId, artistName,
				Source.LOCAL);

		if (mContext != null) {

			ContentResolver contentResolver = mContext.getContentResolver();

			Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external",
					Long.parseLong(artistId));
			Cursor cursor = contentResolver.query(uri, null, null, null,
					MediaStore.Audio.AlbumColumns.ALBUM + " ASC");

			if (cursor != null) {
				try {

					while (cursor.moveToNext()) {

						String albumId = cursor
								.getString(cursor
										.getColumnIndex(BaseColumns._ID));

						String albumName = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));

						MediaFolder subFolder = new MediaFolder(albumId,
								albumName, Source.LOCAL);

						// NUMBER_OF_SONGS is read as a string and parsed; a null value throws and
						// ends the listing.
						int itemCount = Integer
								.parseInt(cursor
										.getString(cursor
												.getColumnIndex(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS)));

						subFolder.setItemCount(itemCount);
						subFolder.setThumbNailUri(cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART)));
						mediaFolder.getSubFolders().add(subFolder);

					}
				} finally {
					cursor.close();
				}
			}
		}

		return mediaFolder;

	}

	/**
	 * Returns one page of albums as sub-folders of a root named "My Device", sorted by upper-cased
	 * album name and paged through the sort string.
	 */
	public MediaFolder getAllUniqueAlbums(int limit, int offset) {

		MediaFolder mediaFolder = new MediaFolder("0", "My Device", Source.LOCAL);

		if (mContext != null) {

			ContentResolver contentResolver = mContext.getContentResolver();
			final String[] PROJECTION = new String[] { BaseColumns._ID,
					MediaStore.Audio.AlbumColumns.ALBUM,
					MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS,
					MediaStore.Audio.AudioColumns.ARTIST,
					MediaStore.Audio.AlbumColumns.ALBUM_ART };

			Cursor albumCursor = contentResolver.query(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, PROJECTION,
					null, null, "UPPER (" + MediaStore.Audio.AlbumColumns.ALBUM + ") ASC" + " limit " + limit + " OFFSET " + offset);

			if (albumCursor != null) {
				try {

					while (albumCursor.moveToNext()) {

						String id = albumCursor.getString(albumCursor
								.getColumnIndex(BaseColumns._ID));

						String thumbNail = albumCursor
								.getString(albumCursor
										.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));

						String albumTitle = albumCursor.getString(albumCursor
								.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));

						String artist = albumCursor.getString(albumCursor
								.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
						
						MediaFolder mfolder = new MediaFolder(id, albumTitle,
								Source.LOCAL);

						int itemCount = Integer
								.parseInt(albumCursor
										.getString(albumCursor
												.getColumnIndex(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS)));

						mfolder.setItemCount(itemCount);
						// The parent id holds the artist's name, not an artist id.
						mfolder.setParentId(artist);
						mfolder.setThumbNailUri(thumbNail);
						mediaFolder.getSubFolders().add(mfolder);
					}
				} finally {
					albumCursor.close();
				}
			}
		}
		return mediaFolder;
	}

	/**
	 * Returns the genres on one page that have at least one member song, each already filled with
	 * its songs by scanSongsForGenre. Paging is applied before empty genres are dropped, so a page
	 * can hold fewer entries than limit.
	 */
	public ArrayList<MediaFolder> getAllUniqueGenres(int limit, int offset) {

		ArrayList<MediaFolder> mediaFolders = new ArrayList<MediaFolder>();

		if (mContext != null) {

			ContentResolver contentResolver = mContext.getContentResolver();

			Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

			Cursor genreCursor = contentResolver.query(uri, null, null, null,
					MediaStore.Audio.Genres.NAME + " ASC" + " limit " + limit + " OFFSET " + offset);

			if (genreCursor != null) {

				try {

					while (genreCursor.moveToNext()) {

						String genreName = genreCursor.getString(genreCursor
								.getColumnIndex(MediaStore.Audio.Genres.NAME));
						String genreId = genreCursor.getString(genreCursor
								.getColumnIndex(MediaStore.Audio.Genres._ID));

						// A genre with a null or blank name is given a generated label; genre id 5
						// becomes "UnSorted5".
						if (genreName == null || genreName.trim().equals("")) {
							genreName = "UnSorted" + genreId;
						}

						MediaFolder mfolder = new MediaFolder(genreId,
								genreName, Source.LOCAL);

						// Runs the member query for the genre, plus one album query per song,
						// before deciding whether to keep it.
						scanSongsForGenre(mfolder);

						if (mfolder.getItemCount() > 0) {
							mediaFolders.add(mfolder);
						}

					}

				} finally {
					genreCursor.close();
				}
			}

		}
		return mediaFolders;
	}

	/**
	 * Counts matching rows with a count(*) projection, which returns a single row holding the
	 * total; a result with no rows gives 0.
	 */
	public int getCount(Uri uri, String selection, String[] arguments) {

		int count = 0;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver
				.query(uri, new String[] { "count(*)" }, selection, arguments,
						null);
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			cursor.moveToFirst();
			count = cursor.getInt(0);

			cursor.close();
		}

		return count;
	}

	/**
	 * Returns the row count for the URI, 0 when the result has no rows, and -1 when the query
	 * returns no cursor at all.
	 */
	public int getCount(Uri contentIdUri) {

		if (mContext == null) {

		}

		// mContext must be non-null from here on.
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver
				.query(contentIdUri, new String[] { "count(*) AS count" }, null,
						null, null);
		if (cursor != null) {

			try {

				if (cursor.getCount() == 0) {
					return 0;
				}
				cursor.moveToFirst();

				return cursor.getInt(0);

			} finally {
				cursor.close();
			}

		}
		return -1;
	}

	/**
	 * Fills a genre folder with its member songs. The folder id must be a numeric genre id. The
	 * item count is set from the cursor's row count before any rows are read.
	 */
	public void scanSongsForGenre(MediaFolder mediaFolder) {

		if (mContext != null) {

			ContentResolver contentResolver = mContext.getContentResolver();

			Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external",
					Long.parseLong(mediaFolder.getId()));

			Cursor cursor = contentResolver.query(uri, null, null, null,
					"UPPER (" + MediaStore.Audio.Genres.Members.ALBUM + ") ASC");

			if (cursor != null) {

				try {

					mediaFolder.setItemCount(cursor.getCount());

					while (cursor.moveToNext()) {

						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Genres.Members.DATA));

						// The folder's own factory creates each song item, and the fields are then
						// copied from the member row.
						MusicItem mItem = mediaFolder.createMusicItem(path,
								Source.LOCAL);

						mItem.setId(cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Genres.Members._ID)));

						mItem.setTitle(cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Genres.Members.TITLE)));

						mItem.setAlbumName(cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM)));

						mItem.setArtistName(cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST)));

						// Milliseconds become whole seconds through integer division, as in the
						// other song readers.
						mItem.setDuration(cursor.getInt(cursor
								.getColumnIndex(MediaStore.Audio.Genres.Members.DURATION)) / 1000);

						String durationStr = TimeUtilities
								.seconds2DurationString(cursor.getInt(cursor
										.getColumnIndex(MediaStore.Audio.Genres.Members.DURATION)) / 1000);

						mItem.setDurationString(durationStr);

						// The album-art lookup is best effort: any exception is swallowed and the
						// song simply has no thumbnail.
						try {

							String[] PROJECTION = new String[] {
									BaseColumns._ID,
									MediaStore.Audio.AlbumColumns.ALBUM_ART, };

							// Finds the song's album by the ALBUM_ID of the member row. The
							// genre's thumbnail ends up as the art of the last member whose album
							// row is found.
							Cursor albumCursor = contentResolver
									.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
											PROJECTION,
											BaseColumns._ID + "=?",
											new String[] { cursor
													.getString(cursor
															.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)) },
											"UPPER (" + MediaStore.Audio.AlbumColumns.ALBUM
													+ ") ASC");

							if (albumCursor != null) {
								try {
									if (albumCursor.moveToFirst()) {
										String thumbNail = albumCursor
												.getString(albumCursor
														.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
										mediaFolder.setThumbNailUri(thumbNail);
										mItem.setThumbNailUri(thumbNail);
									}
								} finally {
									albumCursor.close();
								}
							}
						} catch (Exception e) {
						}

					}
				} finally {
					cursor.close();
				}
			}
		}
	}

	/**
	 * A null bucketId loads every bucket grouped into sub-folders; otherwise only that bucket is
	 * loaded, with albumName as its title. loadVideos takes precedence over loadImages, and when
	 * both are false the callback receives null.
	 */
	public void loadInTask(String bucketId, String albumName,
			boolean loadVideos, boolean loadImages, CallBack callBack) {
		if (bucketId == null) {
			MediaModuleLoder m = new MediaModuleLoder(callBack, loadVideos,
					loadImages);
			m.execute();
		} else {
			MediaModuleLoder m = new MediaModuleLoder(callBack, loadVideos,
					loadImages);
			m.execute(bucketId, albumName);
		}

	}

	/**
	 * Receives the loaded folder, or null when neither videos nor images were requested.
	 */
	public interface CallBack {

		public void onSuccess(MediaFolder mediaFolder);

		public void onLoading();

	}

	/**
	 * An inner class, so it calls the enclosing MediaModule's loaders and uses its context.
	 */
	public class MediaModuleLoder extends AsyncTask<Object, Void, MediaFolder> {

		private CallBack callBack;
		/**
		 * At most one of these takes effect; doInBackground checks loadVideo first.
		 */
		boolean loadVideo = false;
		boolean loadImages = false;

		public MediaModuleLoder(CallBack callBack, boolean loadVideo,
				boolean loadImages) {
			this.callBack = callBack;
			this.loadImages = loadImages;
			this.loadVideo = loadVideo;
		}

		/**
		 * Exactly two params select album mode and are cast to String, so other types throw
		 * ClassCastException; any other number of params loads the whole library of the chosen
		 * kind.
		 */
		@Override
		protected MediaFolder doInBackground(Object... params) {

			MediaFolder mediaFolder = null;

			if (params != null && params.length == 2) {

				String bucketId = (String) params[0];
				String albumName = (String) params[1];

				if (loadVideo) {
					mediaFolder = getAlbumVideos(bucketId, albumName);
				} else if (loadImages) {
					mediaFolder = getAlbumPictures(bucketId, albumName);
				}
			} else {

				if (loadVideo) {
					mediaFolder = getAllVideoItems();
				} else if (loadImages) {
					mediaFolder = getAllPictureItems();
				}

			}

			return mediaFolder;
		}

		/**
		 * The result is forwarded even when it is null; a null callback means the result is
		 * discarded.
		 */
		@Override
		protected void onPostExecute(MediaFolder result) {
			super.onPostExecute(result);

			if (callBack != null) {
				callBack.onSuccess(result);
			}

		}

	}

}
