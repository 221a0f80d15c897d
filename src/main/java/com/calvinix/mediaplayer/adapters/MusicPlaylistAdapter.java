/*
 * Shows the rows of a MediaStore album or artist cursor as grid or list items. Each row becomes a
 * MediaFolder: an album carries its id, name, song count, artist and art path, and an artist
 * carries its id, name, album count, track count and art URI. Taps on a row go to an
 * OnItemsClickListener. Fast-scroll sections come from two AlphabetIndexers that swapCursor builds
 * and re-points, and setSortType picks which one answers. Query results from the AsyncQueryHandler
 * arrive through changeCursor, and the position-based getters at the end move the adapter's cursor
 * before reading a column.
 */
package com.calvinix.mediaplayer.adapters;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.fragments.music.MusicSongsViewFragment;
import com.calvinix.mediaplayer.model.Artist;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.DateUtils;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MultiModeArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

public class MusicPlaylistAdapter extends CursorAdapter implements
		 SectionIndexer

 {

	private static final String TAG = "MediaFoldersAdapter";
	private int placeHolderId = R.drawable.placeholder_gallery_2x;
	private int errorPlaceHolderId = R.drawable.placeholder_gallery_2x;
	/**
	 * Static, so every adapter instance shares it, and each constructor call overwrites it with
	 * the image_size dimension in pixels.
	 */
	static int imageSize=0;
	public TextView nowPlayingTxt;
	/**
	 * Written by setPlaybackStatus, which then redraws the visible rows.
	 */
	private String plabackStatus="";
	/**
	 * Read from preferences in the constructor and again in notifyDataSetInvalidated, while
	 * newView and bindView ask the preferences directly.
	 */
	private int viewStyle=0;
	private Context mContext;
	private MediaPlayerApplication mApp;
	private MusicItem.MusicCategory musicCategory;
	private PreferenceManager prefs;
	private MediaItem selectedAlbum;
	private boolean isTablet =false;
	
	/**
	 * Any value other than ARTISTS makes getAlphabetIndexer return the album indexer.
	 */
	private MusicSongsViewFragment.MusicSortType musicSortType=MusicSongsViewFragment.MusicSortType.SONG;
	private ContentResolver mContent;
    private AsyncQueryHandler mQueryHandler;

	
	  /**
	   * Each character is one section for both indexers, so section 0 is '#', section 1 is '0' and
	   * section 2 is 'A', and getIndexOfChar looks positions up in this same string.
	   */
	  public static final String ALPHABETS = "#0ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	  protected AlphabetIndexer mAlbumAlphabetIndexer;
	  protected AlphabetIndexer mArtistAlphabetIndexer;


	    /**
	     * Lists the album columns that the ALBUMS branch of getMediaFolder reads.
	     */
	    String[] albumProjection = new String[] {
	    		MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART
	        };
	    /**
	     * Lists artist columns, including the id, name, album count and track count that the
	     * artist branch of getMediaFolder reads.
	     */
	    String[] artistsProjection = new String[] {
	    		MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,MediaStore.Audio.Artists.NUMBER_OF_TRACKS, MediaStore.Audio.Artists.ARTIST_KEY
	        };



	
	
	
	@Override
    public Object[]  getSections() {
        return getAlphabetIndexer().getSections();
    }
    @Override
    public int getPositionForSection(int sectionIndex) {
        return getAlphabetIndexer().getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return getAlphabetIndexer().getSectionForPosition(position);
    }
    
	/**
	 * Passing true to super turns on auto-requery, and the query handler is built on this
	 * context's content resolver so that queries started through getQueryHandler land in this
	 * adapter.
	 */
	public MusicPlaylistAdapter(Context context, Cursor c, MusicItem.MusicCategory musicCategory, boolean isTablet) {
		super(context, c, true);
		mContext = context;
		this.isTablet = isTablet;
		mApp = (MediaPlayerApplication) context.getApplicationContext();
		this.musicCategory=musicCategory;
		imageSize = (int) context.getResources().getDimension(R.dimen.image_size); 
		prefs = PreferenceManager.getPrefs(context);
		viewStyle = prefs.getViewType();
		mContent = context.getContentResolver();
		mQueryHandler = new QueryHandler(mContent);
		
		
	}
	
	 @Override
    public void notifyDataSetChanged() {
    	 super.notifyDataSetChanged();
    }
    
	 @Override
    public void notifyDataSetInvalidated() {
    	 // Refreshing the cached style before notifying means listeners see the current preference
    	 // value.
    	 viewStyle=prefs.getViewType();
    	 super.notifyDataSetInvalidated();
    }
	 
	 
	 /**
	  * Indexers are built from the first non-null cursor, and later swaps point them at the new
	  * cursor. The album indexer exists only for the ALBUMS category, while the artist indexer is
	  * created for every category.
	  */
	 @Override
	public Cursor swapCursor(Cursor c) {
		// A null cursor skips all indexer work but is still handed to super, which clears the
		// adapter's data.
		if (c != null) {
			if (mAlbumAlphabetIndexer != null) {
				mAlbumAlphabetIndexer.setCursor(c);
			}
			if (mArtistAlphabetIndexer != null) {
				mArtistAlphabetIndexer.setCursor(c);
			}
			// The album indexer is keyed on the ALBUM column and is created only for the ALBUMS
			// category, and only once; later cursors reach it through setCursor above.
			if (mAlbumAlphabetIndexer == null && musicCategory==MusicItem.MusicCategory.ALBUMS) {
				mAlbumAlphabetIndexer = new AlphabetIndexer(c,
						c.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM),
						ALPHABETS);
				mAlbumAlphabetIndexer.setCursor(c);
			} 
			
			// The artist indexer is created for every category on the ARTIST column, so for an
			// albums cursor getColumnIndex must find ARTIST among the album columns.
			if (mArtistAlphabetIndexer == null) {
				    mArtistAlphabetIndexer = new AlphabetIndexer(c,
							c.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST),
							ALPHABETS);
				mArtistAlphabetIndexer.setCursor(c);
			} 

		}

		// CursorAdapter.swapCursor hands back the previous cursor without closing it, so the
		// caller owns that cursor.
		return super.swapCursor(c);
	}
	 
	 /**
	  * Callers start MediaStore queries on this handler, and QueryHandler.onQueryComplete installs
	  * the resulting cursor.
	  */
	 public AsyncQueryHandler getQueryHandler() {
	        return mQueryHandler;
	    }
	
	private OnItemsClickListener listener;

	public void setOnItemClickListener(OnItemsClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {	
		
		if (prefs.getViewType()==0) {
		}	 
		
		if(cursor!=null){
				// The position is captured now because the cursor keeps moving as other rows bind;
				// the click handler later re-reads that row by position.
				int position = cursor.getPosition();
				setClickListener(view, position, context);
				ViewHolder vHolder = (ViewHolder) view.getTag();
				MediaFolder mediaFolder = getMediaFolder(cursor, musicCategory);
				
				vHolder.txtAlbumTitle.setText(mediaFolder.getTitle());
				int numberOfAlbums= mediaFolder.getItemCount();
				int numberofTracks = mediaFolder.getNumberOfTracks();
				
				// Artists show their track count, with "songs" only above 1, so a count of 0 reads
				// "0 song".
				if (musicCategory==MusicItem.MusicCategory.ARTISTS) {
					if (numberofTracks>1) {
						vHolder.txtAlbumSubTitle.setText(numberofTracks+" songs");
					} else {
						vHolder.txtAlbumSubTitle.setText(numberofTracks+" song");
					}
				}  else if (musicCategory == MusicItem.MusicCategory.ALBUMS){
					// For albums, getMediaFolder stores the artist name in parentId, so the
					// subtitle shows the artist.
					vHolder.txtAlbumSubTitle.setText(mediaFolder.getParentId());
					// The count view exists only in layouts that contain txtSongsCount, so it is
					// null otherwise and is skipped.
					if (vHolder.txtSongsCount!=null) {
						if (numberOfAlbums>1) {
							vHolder.txtSongsCount.setText(numberOfAlbums+" songs");
							}else {
								vHolder.txtSongsCount.setText(numberOfAlbums+" song");
						}
					}
				} else {
					
					// Categories other than ARTISTS and ALBUMS show the item count, which
					// getMediaFolder fills with the album count in its artist branch.
					if (numberOfAlbums>1) {
						vHolder.txtAlbumSubTitle.setText(numberOfAlbums+" songs");
						}else {
							vHolder.txtAlbumSubTitle.setText(numberOfAlbums+" song");
					}
				}
				// The art path is the ALBUM_ART column for albums and a built artist-art URI
				// otherwise, and the music placeholder drawable is passed along with it.
				ImageFactory.get(context)
					.LoadArt(vHolder.imgAlbumArt, mediaFolder.getThumbNailUri(), R.drawable.placeholder_music_2x);
							
				
		}		
	
		
		
	}
	
	
	/**
	 * Every visible row is rebound so the new status can be drawn.
	 */
	public void setPlaybackStatus(String playbackStatus) {
		this.plabackStatus = playbackStatus;

		notifyDataSetChanged();
	}
	
	/**
	 * Listeners are replaced on every bind, so a recycled view always reports the position it was
	 * last bound to.
	 */
	private void setClickListener(View view, final int position, final Context context) {

		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {					
						// The MediaFolder is rebuilt at click time from the adapter's current
						// cursor, which moves that cursor to the captured position.
						MediaFolder mediaFolder = getMediaFolder(position, musicCategory);
						listener.onItemClick(mediaFolder, position, v);
					
				}

			}
		});

		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {					
						
						// A long press reports only the position and the view, not a MediaFolder.
						listener.onItemLongClick(position, v);
					} 					
				
				
				// Returning true consumes the long press, so onItemClick does not fire
				// after onItemLongClick.
				return true;
			}
		});
	}
	
	/**
	 * This does not notify, so only later section lookups see the change.
	 */
	public void setSortType(MusicSongsViewFragment.MusicSortType musicSortType) {
		this.musicSortType=musicSortType;
	}
	private AlphabetIndexer getAlphabetIndexer() {
		// The ARTISTS sort uses the artist indexer; every other sort uses the album indexer, which
		// swapCursor creates only for the ALBUMS category.
		return musicSortType==MusicSongsViewFragment.MusicSortType.ARTISTS ? mArtistAlphabetIndexer : mAlbumAlphabetIndexer;
	}

	
	
	/**
	 * The selection is stored either way, but the list is redrawn only when the slideshow-mode
	 * preference is not 1.
	 */
	public void setSelectedItem(MediaItem mediaItem) {
		this.selectedAlbum = mediaItem;

		if (prefs.getSlideShowMode()==1) 

		{
			
		} else {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * CursorAdapter.changeCursor goes through swapCursor, so the indexers follow the new cursor,
	 * and then closes the previous cursor.
	 */
	class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver res) {
            super(res);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {

            changeCursor(c);
            
        }
    }
	
	/**
	 * When the PlaylistGallery instance exists, its shared array is returned; otherwise a fresh
	 * empty array is returned, and changes made to it are not kept anywhere.
	 */
	public MultiModeArray getMultimodeItems() {
		PlaylistGallery galleryInstance = PlaylistGallery.getInstance();
		if (galleryInstance!=null) {
			return galleryInstance.multimodeItems;
		}
		return new MultiModeArray();
	}
	public MultiModeArray getSlideshowItems() {
		PlaylistGallery galleryInstance = PlaylistGallery.getInstance();
		if (galleryInstance!=null) {
			return galleryInstance.createSlideshowItems;
		}
		return new MultiModeArray();
	}

	public static class ViewHolder {
		
		public TextView txtAlbumTitle;
		public TextView txtAlbumSubTitle;
		public ImageView imgAlbumArt;
		public TextView txtSongsCount;
		
		
		/**
		 * findViewById returns null for any id the inflated layout lacks, so fields can be null
		 * depending on which layout newView chose.
		 */
		public ViewHolder(View v, boolean isGrid) {

			txtAlbumTitle = (TextView) v.findViewById(R.id.txtAlbumTitle);
			txtAlbumSubTitle = (TextView) v.findViewById(R.id.txtAlbumSubTitle);
			imgAlbumArt = (ImageView) v.findViewById(R.id.imgAlbumArt);
			
			txtSongsCount=(TextView) v.findViewById(R.id.txtSongsCount);
		}
	}		
		
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup group) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = null;
		boolean grid = false;
		
		// A view type of 0 selects the grid layout, which is the same for every category; any
		// other value picks a list layout by category.
		if (prefs.getViewType()==0) {
			grid =true;
		} else {
			grid=false;
		}
		if (grid) {
			v = inflater.inflate(R.layout.music_album_view_item, group, false);
		}else {
			if (musicCategory==MusicItem.MusicCategory.ARTISTS) {
				v = inflater.inflate(R.layout.music_artist_view_list_item, group, false);
			}else {
				v = inflater.inflate(R.layout.music_album_view_list_item, group, false);
			}
			
		}
		ViewHolder holder = new ViewHolder(v, grid);
		// The holder stored in the tag lets bindView reach the child views without searching for
		// them again.
		v.setTag(holder);
		
		
		return v;
	}	

	
	
	public static interface OnItemsClickListener {
		public void onItemClick(MediaFolder mediaItem, int position, View view);
		public void onItemLongClick(int position, View view);
	}
	
	
	
	/**
	 * Moves the adapter's shared cursor to the given position and then reads the same columns as
	 * the Cursor overload. Counts arrive as strings and go through Integer.parseInt, so a null or
	 * non-numeric value throws NumberFormatException.
	 */
	public MediaFolder getMediaFolder(int cursorPosition, MusicItem.MusicCategory musicCategory) {
		final Cursor cursor = getCursor();
		cursor.moveToPosition(cursorPosition);		
		MediaFolder mediaFolder=null;
		if (musicCategory==MusicItem.MusicCategory.ALBUMS) {
			String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
			String thumbNailUri = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
			String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
			String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
			mediaFolder = new MediaFolder(id, name, Source.LOCAL);
			// Although the variable is named for albums, it holds NUMBER_OF_SONGS, and it becomes
			// the item count that bindView shows as songs.
			int albumCount= Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS)));
			mediaFolder.setItemCount(albumCount);
			mediaFolder.setParentId(artistName);
			mediaFolder.setThumbNailUri(thumbNailUri);
		} else {
			String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
			String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
			int albumCount= Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)));
			mediaFolder = new Artist(id, name);
			// The artist thumbnail is not read from the cursor; it is built by appending the
			// artist id to the artist-art content URI prefix.
			mediaFolder.setThumbNailUri("content://media/external/audio/artistArt/"+id);
			mediaFolder.setItemCount(albumCount);
			int trackCount= Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS)));
			mediaFolder.setNumberOfTracks(trackCount);
		}
		
		
		
		return mediaFolder;
	}
	
	/**
	 * Getting details of Media file
	 */

	public MediaFolder getMediaFolder(Cursor cursor, MusicItem.MusicCategory musicCategory) {
		MediaFolder mediaFolder=null;
		if (musicCategory==MusicItem.MusicCategory.ALBUMS) {
			String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
			String thumbNailUri = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
			String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
			String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
			mediaFolder = new MediaFolder(id, name, Source.LOCAL);
			int albumCount= Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS)));
			mediaFolder.setItemCount(albumCount);
			mediaFolder.setParentId(artistName);
			mediaFolder.setThumbNailUri(thumbNailUri);
		} else {
			String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
			String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
			int albumCount= Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)));
			mediaFolder = new Artist(id, name);
			mediaFolder.setThumbNailUri("content://media/external/audio/artistArt/"+id);
			mediaFolder.setItemCount(albumCount);
			int trackCount= Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS)));
			mediaFolder.setNumberOfTracks(trackCount);
		}
	
		
		
		return mediaFolder;
	}
	
	
	
	/**
	 * Get the media file captured date/time
	 */
	
	private String getDate(Cursor cursor) {
		// This default is returned when DATE_TAKEN is null; otherwise the value is parsed as a
		// long and formatted by DateUtils.
		String date = "--:--:--";
		String dateTaken = cursor.getString(cursor
				.getColumnIndex(Images.Media.DATE_TAKEN));
		if (dateTaken != null)
			date = DateUtils.getDateTaken(Long.parseLong(dateTaken));
		return date;

	}
	/**
	 * Get the media file path
	 */
	
	public String getPath(int position) {
		
		final Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		return cursor
				.getString(cursor
						.getColumnIndex(Media.DATA));
	}
	
	/**
	 * The path is cut at its last "/", so "/sdcard/Music/a.mp3" gives "/sdcard/Music". A path with
	 * no "/" gives an index of -1, and substring then throws StringIndexOutOfBoundsException.
	 */
	public String getFolderPath(int position) {
		
		String path = getPath(position);
		
		int index = path.lastIndexOf("/");
		return path.substring(0,index);
	}
	
	public String getBucketId(int position) {
		
		final Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		return cursor
				.getString(cursor
						.getColumnIndex(Media.BUCKET_ID));
	}
	
	public String getBuckName(int position) {
		
		final Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		return cursor
				.getString(cursor
						.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
	}
	
	/**
	 * Get the media file content updated time
	 */
	
	public String getTime(int position) {
		final Cursor cursor = getCursor();

		cursor.moveToPosition(position);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(Long.valueOf(cursor.getString(cursor
				.getColumnIndex(Media.DATE_MODIFIED)) + "000"));
		return calendar.getTime().toLocaleString();
	}
	
	/**
	 * Get the media file size
	 */
	
	public String getFileSize(int position) {
		final Cursor cursor = getCursor();

		cursor.moveToPosition(position);
		// This initial string is what comes back when the file cannot be opened or read.
		String filesize = "11";
		DecimalFormat df = new DecimalFormat("#.00");
		String path = cursor
				.getString(cursor
						.getColumnIndex(MediaColumns.DATA));
		File file = new File(path);
		try {
			FileInputStream fi = new FileInputStream(file);
			// The size is what FileInputStream.available reports, held in an int, and it is scaled
			// by powers of 1024.
			int Filesize = fi.available();
			if (Filesize < 1024) {
				filesize = Filesize + "B";
			} else if (Filesize < (1024 * 1024)) {
				// "#.00" keeps two decimals, so 1536 bytes gives "1.50KB".
				filesize = df.format((double) Filesize / 1024) + "KB";
			} else if (Filesize < (1024 * 1024 * 1024)) {
				// For example, 3145728 bytes divides to 3.0 and prints as "3.00MB".
				filesize = df.format((double) Filesize / (1024 * 1024)) + "MB";
			} else {
				filesize = df.format((double) Filesize / (1024 * 1024 * 1024))
						+ "GB";
			}
			fi.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filesize;
	}
	
	/**
	 * Get the media file  size 获取媒体文件宽高
	 */
	
	public String getImageSize(int position) {
		final Cursor cursor = getCursor();

		cursor.moveToPosition(position);
		String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
		int x = 0, y = 0;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only the image header is read and no bitmap is allocated,
		// so just the out sizes are filled.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		x = opts.outHeight;
		y = opts.outWidth;
		// The larger side always comes first, so a 1080-wide, 1920-high image gives "1920*1080".
		if (x > y)
			return x + "*" + y;
		else
			return y + "*" + x;
	}
	
	/**
	 * Get the media file type
	 */
	
	public String getType(int position) {
		final Cursor cursor = getCursor();

		cursor.moveToPosition(position);
		// Reads a column literally named "type", which must be present in the cursor's projection.
		return cursor.getString(cursor.getColumnIndex("type"));

	}
	
	/**
	 * Get the media file title
	 */
	
	public String getTitle(int position) {
		final Cursor cursor = getCursor();

		cursor.moveToPosition(position);
		return cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
	}

	/**
	 * Get the media file total time
	 */
	
	public String getVideoTime(int position) {
		String videotime;
		final Cursor cursor = getCursor();

		cursor.moveToPosition(position);
		
		// DURATION is in milliseconds, and integer division truncates it to whole seconds.
		int VideoTime = cursor.getInt(cursor
				.getColumnIndex(Media.DURATION)) / 1000;
		// Under a minute the result is "00:ss", so 42 seconds gives "00:42".
		if (VideoTime < 60) {
			if (VideoTime < 10) {
				videotime = "00:" + "0" + VideoTime;
			} else {
				videotime = "00:" + VideoTime;
			}
		} else if (VideoTime < 3600) {
			// VideoTime minus whole minutes times 60 is the seconds remainder, so 125 seconds
			// gives 2 minutes and 5 seconds, which prints as "02:05".
			if ((VideoTime - ((VideoTime / 60) * 60)) < 10) {
				if ((VideoTime / 60) < 10) {
					videotime = "0" + (VideoTime / 60) + ":" + "0"
							+ (VideoTime - ((VideoTime / 60) * 60));
				} else {
					videotime = (VideoTime / 60) + ":" + "0"
							+ (VideoTime - ((VideoTime / 60) * 60));
				}
			} else {
				videotime = ((VideoTime / 60) < 10 ? "0" : "") + (VideoTime / 60) + ":"
						+ (VideoTime - ((VideoTime / 60) * 60));
			}
		} else {
			int hour = VideoTime / 3600;		
			String mintime;
			// MinTime is the remainder after whole hours and is formatted as mm:ss like the branch
			// above; 3725 seconds gives hour 1 and remainder 125, so the result is "01:02:05".
			int MinTime = (VideoTime - ((VideoTime / 3600) * 3600));
			if (MinTime < 60) {
				if (MinTime < 10) {
					mintime = "00:" + "0" + MinTime;
				} else {
					mintime = "00:" + MinTime;
				}
			} else {
			if ((MinTime - ((MinTime / 60) * 60)) < 10) {
				if ((MinTime / 60) < 10) {
					mintime = "0" + (MinTime / 60) + ":" + "0"
							+ (MinTime - ((MinTime / 60) * 60));
				} else {
					mintime = (MinTime / 60) + ":" + "0"
							+ (MinTime - ((MinTime / 60) * 60));
				}
			} else {
				mintime = ((MinTime / 60) < 10 ? "0" : "") + (MinTime / 60) + ":"
						+ (MinTime - ((MinTime / 60) * 60));
			}
			}
			
			if (hour < 10) {
				videotime = "0" + hour + ":" +mintime;
			}
			else {
				videotime = hour +":"+ mintime;
			}
		}
		return videotime;
	}

	/**
	 * Get the position in ALPHABETS of a specific character
	 */
	public int getIndexOfChar(String str){
		// Returns -1 when the string is not in ALPHABETS; a longer string is matched as a
		// substring.
		return ALPHABETS.indexOf(str);
	}
	
	/**
	 * Get the video frame dimensions
	 */
	
	@SuppressLint("NewApi")
	public String getVideoSize(int position) {
		final Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		int X = 0, Y = 0;
		String path = cursor
				.getString(cursor.getColumnIndex(MediaColumns.DATA));
		// When no frame comes back, both sides stay 0 and the result is "0*0"; otherwise the
		// larger side comes first.
		Bitmap bm = CommonFunctions.getVideoFrame(path);
		if (bm != null) {
			X = bm.getWidth();
			Y = bm.getHeight();
		}
		if (X > Y)
			return X + "*" + Y;
		else
			return Y + "*" + X;
	}

	
	
		

}
