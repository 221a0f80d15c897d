/*
 * Turns MediaStore album or artist rows into grid or list item views and supplies fast-scroll
 * sections for them. Each row becomes a MediaFolder or Artist through getMediaFolder, which both
 * bindView and the click listeners call, and its title, counts and art URI are written into a
 * ViewHolder cached on the item view. Two AlphabetIndexers follow the adapter's cursor through
 * swapCursor, and the sort type picks which one answers the SectionIndexer calls. Cursors from the
 * inner AsyncQueryHandler replace the current one through changeCursor. The remaining per-position
 * helpers read image and video columns from the current cursor and format paths, dates, sizes and
 * durations as strings.
 */
package com.calvinix.mediaplayer.adapters;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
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
import java.util.Date;
import java.util.HashMap;

public class MusicAlbumArtistAdapter extends CursorAdapter implements SectionIndexer{

    private static final String TAG = "MediaFoldersAdapter";
    private Context mContext;

    private int placeHolderId = R.drawable.placeholder_gallery_2x;
    private int errorPlaceHolderId = R.drawable.placeholder_gallery_2x;

    private OnItemsClickListener listener;
    private PreferenceManager prefs;
    /**
     * Cached view type from preferences, refreshed in the constructor and in
     * notifyDataSetInvalidated; newView and bindView read the preference directly instead.
     */
    private int viewStyle = 0;
    private MediaItem selectedAlbum;

    private String plabackStatus = "";

    private MusicItem.MusicCategory musicCategory;
    /**
     * Static, so all instances share it and each constructor overwrites it with the image_size
     * dimension in pixels.
     */
    static int imageSize = 0;
    private boolean isTablet = false;
    private MusicSongsViewFragment.MusicSortType musicSortType = MusicSongsViewFragment.MusicSortType.SONG;
    private MediaPlayerApplication mApp;
    private AsyncQueryHandler mQueryHandler;
    private ContentResolver mContent;
    /**
     * Column sets matching what getMediaFolder reads for each category; the album set also carries
     * the artist column, so the artist indexer can be built on album cursors too.
     */
    String[] albumProjection = new String[] {
            Audio.Albums._ID, Audio.Albums.ALBUM, Audio.Albums.NUMBER_OF_SONGS, Audio.Media.ARTIST,
            Audio.Albums.ALBUM_ART
    };
    String[] artistsProjection = new String[] {
            Audio.Artists._ID,
            Audio.Artists.ARTIST,
            Audio.Artists.NUMBER_OF_ALBUMS,                 
            Audio.Artists.NUMBER_OF_TRACKS,
            Audio.Artists.ARTIST_KEY
    };

    protected AlphabetIndexer mArtistAlphabetIndexer;
    protected AlphabetIndexer mAlbumAlphabetIndexer;

    /**
     * Each character is one fast-scroll section, in this order; getIndexOfChar maps a letter back
     * to its section index.
     */
    public static final String ALPHABETS = "#0ABCDEFGHIJKLMNOPQRSTUVWXYZ";


    /**
     * Callbacks fired by the per-row listeners installed in setClickListener, plus one after every
     * notifyDataSetChanged.
     */
    public interface OnItemsClickListener {
        public void onItemClick(MediaFolder mediaFolder, int position,View view);

        public void onItemLongClick(int position, View view);

        void onNotifySetChanged();
    }

    public Object[] getSections() {
        return getAlphabetIndexer().getSections();
    }

    /**
     * Re-points the chosen indexer at the current cursor before answering, so the lookup matches
     * the rows now shown; getSectionForPosition relies on the last setCursor instead.
     */
    public int getPositionForSection(int section) {
        getAlphabetIndexer().setCursor(this.getCursor());
        return getAlphabetIndexer().getPositionForSection(section);
    }

    public int getSectionForPosition(int position) {
        return getAlphabetIndexer().getSectionForPosition(position);
    }

    /**
     * The super call passes autoRequery true. initSortType runs last because it reads the category
     * stored a few lines earlier.
     */
    public MusicAlbumArtistAdapter(Context context, Cursor c, MusicItem.MusicCategory musicCategory, boolean isTablet) {
        super(context, c, true);
        mContext = context;
        this.isTablet = isTablet;
        mApp = (MediaPlayerApplication)context.getApplicationContext();
        this.musicCategory = musicCategory;
        imageSize = (int)context.getResources().getDimension(R.dimen.image_size);
        prefs = PreferenceManager.getPrefs(context);
        viewStyle = prefs.getViewType();

        mContent = context.getContentResolver();
        mQueryHandler = new QueryHandler(mContent);
        initSortType();
    }

    /**
     * Only the ARTISTS category replaces the default SONG sort type; with any other sort type
     * getAlphabetIndexer answers from the album indexer, which swapCursor builds only for the
     * ALBUMS category.
     */
    private void initSortType() {
        if(this.musicCategory == MusicItem.MusicCategory.ARTISTS) {
            setSortType(MusicSongsViewFragment.MusicSortType.ARTISTS);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Calls super first so the list observers see the new data before the listener is told.
        super.notifyDataSetChanged();
        if(listener !=null ) {
            listener.onNotifySetChanged();
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Re-reads the view type before invalidating, so the cached value matches the grid or list
        // choice newView will make for the rebuilt views.
        viewStyle = prefs.getViewType();
        super.notifyDataSetInvalidated();
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Indexers are built once, from the first non-null cursor; every later non-null cursor is
        // handed to them here through setCursor. The album indexer exists only for the ALBUMS
        // category, while the artist indexer is always built on the "artist" column (the album
        // projection carries it too). If that column is absent, getColumnIndex returns -1.
        if(newCursor!=null) {
            if(mAlbumAlphabetIndexer == null && musicCategory == MusicItem.MusicCategory.ALBUMS){
                mAlbumAlphabetIndexer = new AlphabetIndexer(newCursor, newCursor.getColumnIndex(Audio.Albums.ALBUM), ALPHABETS);
                mAlbumAlphabetIndexer.setCursor(newCursor);
            }
            if(mArtistAlphabetIndexer == null){
                mArtistAlphabetIndexer = new AlphabetIndexer(newCursor, newCursor.getColumnIndex(Audio.Artists.ARTIST), ALPHABETS);
                mArtistAlphabetIndexer.setCursor(newCursor);
            }
            // Runs on every non-null swap, including the one that just built the indexers, so both
            // point at the newest cursor.
            if(mAlbumAlphabetIndexer != null) mAlbumAlphabetIndexer.setCursor(newCursor);
            mArtistAlphabetIndexer.setCursor(newCursor);
        }
        // Returns the previous cursor without closing it, as CursorAdapter.swapCursor does;
        // changeCursor in QueryHandler closes it instead.
        return super.swapCursor(newCursor);
    }

    /**
     * Callers start asynchronous queries with this handler; each completed query replaces the
     * adapter's cursor.
     */
    public AsyncQueryHandler getQueryHandler () {
        return mQueryHandler ;
    }

    public void setOnItemClickListener(OnItemsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        int done = prefs.getViewType();
        if(done == 0) {
        }

        if(cursor !=null){
            // Listeners are reinstalled on every bind because recycled views move between rows;
            // the captured position is the row the cursor is on now.
            setClickListener(v, cursor.getPosition(), context);
            ViewHolder viewHolder = (ViewHolder)v.getTag();
            // Reads the row CursorAdapter has already positioned the cursor on, without moving it.
            MediaFolder mediaFolder = getMediaFolder(cursor, musicCategory);
            viewHolder.txtAlbumTitle.setText(mediaFolder.getTitle());

            int numberOfAlbums = mediaFolder.getItemCount();
            int numberofTracks = mediaFolder.getNumberOfTracks();

            // Artists show their track count, e.g. 12 tracks give "12 songs" and 1 gives "1 song".
            if(musicCategory == MusicItem.MusicCategory.ARTISTS) {
               if(numberofTracks > 1) {
                    viewHolder.txtAlbumSubTitle.setText(numberofTracks + " songs");
                }
                else {
                     viewHolder.txtAlbumSubTitle.setText(numberofTracks + " song");
                }
            } else if(musicCategory == MusicItem.MusicCategory.ALBUMS) {
                // For albums the subtitle is the artist name kept in parentId, and the song count
                // goes to txtSongsCount, which only some layouts contain, hence the null check.
                viewHolder.txtAlbumSubTitle.setText(mediaFolder.getParentId());
                if(viewHolder.txtSongsCount != null) {
                    if(numberOfAlbums > 1) {
                        viewHolder.txtSongsCount.setText(numberOfAlbums + " songs");
                    }
                    else {
                        viewHolder.txtSongsCount.setText(numberOfAlbums + " song");
                    }
                }
            } else {
                // Any other category shows itemCount with the same singular or plural wording.
                if(numberOfAlbums > 1) {
                    viewHolder.txtAlbumSubTitle.setText(numberOfAlbums + " songs");
                }
                else {
                     viewHolder.txtAlbumSubTitle.setText(numberOfAlbums + " song");
                }
            }

            // The art URI built in getMediaFolder is handed to ImageFactory together with the
            // music placeholder resource.
            ImageFactory.get(context).LoadArt(viewHolder.imgAlbumArt, mediaFolder.getThumbNailUri(), R.drawable.placeholder_music_2x);
        }
    }

    public void setPlaybackStatus(String status) {
        // Stores the status and redraws all visible rows.
        this.plabackStatus = status;
        notifyDataSetChanged();
    }

    private void setClickListener(View v, int position, Context context) {
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // The folder is rebuilt at click time from the row at the captured position,
                    // which also moves the adapter's shared cursor to that row.
                    MediaFolder mediaFolder = getMediaFolder(position, musicCategory);
                    listener.onItemClick(mediaFolder,position,v);
                }
            }
        });


        v.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(listener != null) {
                    listener.onItemLongClick(position,v);
                }
                // Returning true consumes the long press, so lifting the finger afterwards does
                // not also deliver onClick.
                return true;
            }
        });
    }

    public void setSortType(MusicSongsViewFragment.MusicSortType musicSortType) {
        this.musicSortType = musicSortType;
    }

    private AlphabetIndexer getAlphabetIndexer(){
        // The ARTISTS sort type uses the artist indexer; every other sort type uses the album
        // indexer.
        return musicSortType == MusicSongsViewFragment.MusicSortType.ARTISTS ? mArtistAlphabetIndexer : mAlbumAlphabetIndexer;
    }


    public void setSelectedItem(MediaItem selectedAlbum) {
        this.selectedAlbum = selectedAlbum;
        // Redraws rows unless the slideshow mode preference returns 1.
        if(prefs.getSlideShowMode() != 1) {
            notifyDataSetChanged();
        }
    }

    public MultiModeArray getMultimodeItems() {
        PlaylistGallery receiver = PlaylistGallery.getInstance();
        // Uses the live PlaylistGallery selection when an instance exists; otherwise a new empty
        // MultiModeArray is returned on each call, so changes to it are kept nowhere.
        return receiver != null ? receiver.multimodeItems : new MultiModeArray();
    }


    public MultiModeArray getSlideshowItems() {
        PlaylistGallery receiver = PlaylistGallery.getInstance();
        return receiver != null ? receiver.createSlideshowItems : new MultiModeArray();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // View type 0 means grid; in list mode the artist layout is used only for ARTISTS on
        // tablets and the album list layout otherwise.
        boolean isGridView = prefs.getViewType() == 0;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(isGridView ? R.layout.music_album_view_item
                : musicCategory == MusicItem.MusicCategory.ARTISTS && isTablet ? R.layout.music_artist_view_list_item: R.layout.music_album_view_list_item, parent, false);
        // The holder looks up the item's child views once, and bindView reuses it through the
        // view's tag.
        ViewHolder viewHolder = new ViewHolder(v, isGridView);
        v.setTag(viewHolder);
        return v;
    }

    /**
     * Moves the adapter's cursor to position and maps that row exactly as the Cursor overload
     * does, except that it also prints the stack trace when the fallback runs.
     */
    public MediaFolder getMediaFolder(int position, MusicItem.MusicCategory musicCategory) {
        Cursor c = getCursor();
        c.moveToPosition(position);
        MediaFolder mediaFolder = null;
        if(musicCategory == MusicItem.MusicCategory.ALBUMS) {
            String key = null;
            String albumArtPath = null;
            try {
                key = c.getString(c.getColumnIndex(Audio.Albums._ID));
                albumArtPath = c.getString(c.getColumnIndex(Audio.Albums.ALBUM_ART));
            } catch(Exception _ex) {
                // Fall back to the media store album art uri built from the album id
                final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(ALBUM_ART_URI, c.getLong(c.getColumnIndex(Audio.Albums.ALBUM_ID)));
                key = c.getString(c.getColumnIndex(Audio.Albums.ALBUM_ID));
                albumArtPath = albumArtUri.toString();
                _ex.printStackTrace();
            }

            String albumName = c.getString(c.getColumnIndex(Audio.Albums.ALBUM));
            String artistName = c.getString(c.getColumnIndex(Audio.Albums.ARTIST));

            mediaFolder = new MediaFolder(key,albumName, Source.LOCAL);
            // Counts are read as strings and parsed; a null or non-numeric value throws
            // NumberFormatException, which nothing here catches.
            int songsCount = Integer.parseInt(c.getString(c.getColumnIndex(Audio.Albums.NUMBER_OF_SONGS)));
            mediaFolder.setItemCount(songsCount);
            mediaFolder.setParentId(artistName);
            mediaFolder.setThumbNailUri(albumArtPath);
        } else {
            String name = c.getString(c.getColumnIndex(Audio.Artists.ARTIST));
            String key = c.getString(c.getColumnIndex(Audio.Artists._ID)); ;
            int albumsCount = Integer.parseInt(c.getString(c.getColumnIndex(Audio.Artists.NUMBER_OF_ALBUMS)));

            mediaFolder = new Artist(key,name);
            mediaFolder.setThumbNailUri("content://media/external/audio/artistArt/" + key);
            mediaFolder.setItemCount(albumsCount);

            int tracksCount = Integer.parseInt(c.getString(c.getColumnIndex(Audio.Artists.NUMBER_OF_TRACKS)));
            mediaFolder.setNumberOfTracks(tracksCount);
        }
        return mediaFolder;
    }


    /**
     * Reads the cursor's current row and never moves it, which is what bindView needs since
     * CursorAdapter has already positioned the cursor.
     */
    public MediaFolder getMediaFolder(Cursor c, MusicItem.MusicCategory musicCategory) {
        MediaFolder mediaFolder = null;
        if(musicCategory == MusicItem.MusicCategory.ALBUMS) {
            String key = null;
            String albumArtPath = null;
            try {
                key = c.getString(c.getColumnIndex(Audio.Albums._ID));
                albumArtPath = c.getString(c.getColumnIndex(Audio.Albums.ALBUM_ART));
            } catch(Exception _ex) {
                // Fall back to the media store album art uri built from the album id
                final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(ALBUM_ART_URI, c.getLong(c.getColumnIndex(Audio.Albums.ALBUM_ID)));
                key = c.getString(c.getColumnIndex(Audio.Albums.ALBUM_ID));
                albumArtPath = albumArtUri.toString();
            }

            String albumName = c.getString(c.getColumnIndex(Audio.Albums.ALBUM));
            String artistName = c.getString(c.getColumnIndex(Audio.Albums.ARTIST));

            mediaFolder = new MediaFolder(key,albumName, Source.LOCAL);
            int songsCount = Integer.parseInt(c.getString(c.getColumnIndex(Audio.Albums.NUMBER_OF_SONGS)));
            mediaFolder.setItemCount(songsCount);
            mediaFolder.setParentId(artistName);
            mediaFolder.setThumbNailUri(albumArtPath);
        } else {
            String name = c.getString(c.getColumnIndex(Audio.Artists.ARTIST));
            String key = c.getString(c.getColumnIndex(Audio.Artists._ID)); ;
            int songsCount = Integer.parseInt(c.getString(c.getColumnIndex(Audio.Artists.NUMBER_OF_ALBUMS)));

            mediaFolder = new Artist(key,name);
            mediaFolder.setThumbNailUri("content://media/external/audio/artistArt/" + key);
            mediaFolder.setItemCount(songsCount);

            int tracksCount = Integer.parseInt(c.getString(c.getColumnIndex(Audio.Artists.NUMBER_OF_TRACKS)));
            mediaFolder.setNumberOfTracks(tracksCount);
        }
        return mediaFolder;
    }

    private HashMap<String, String> mapCursor(Cursor c) {
        // Copies each column of the current row as a string keyed by column name; when two columns
        // share a name the later one wins.
        HashMap<String, String> data = new HashMap<String, String>();
        for(int col=0; col < c.getColumnCount(); col++ ) {
            String name = c.getColumnName(col);
            String value = c.getString(col);
            data.put(name,value);
        }
        return data;
    }

    // returns the creation date
    private String getDate(Cursor myCursor) {
        // Keeps the placeholder when DATE_TAKEN is null; otherwise the value is parsed as a long
        // and formatted through DateUtils.
        String home =  "--:--:--";
        String time = myCursor.getString(myCursor
                .getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));

        if (time != null) {
            home = DateUtils.getDateTaken( Long.parseLong(time));
        }
        return home;
    }



    /**
     * Moves the shared cursor to position and returns the DATA column, the file path of that row.
     */
    public String getPath(int position) {
        Cursor c = getCursor();
        c.moveToPosition(position);
        return c.getString(c
                .getColumnIndex(MediaStore.Images.Media.DATA));
    }

    public String getFolderPath(int position) {
        String location =getPath(position);

        // Keeps everything before the last slash, so "/sdcard/Music/a.mp3" gives "/sdcard/Music";
        // a path without a slash makes lastIndexOf return -1 and substring throw.
        int pivot =location.lastIndexOf("/");

        return location.substring(0, pivot);

    }

    public String getBucketId(int position) {


        // Like the other per-position getters, moves the shared cursor before reading, so callers
        // must not expect it to stay on its earlier row.
        Cursor c = getCursor();
        c.moveToPosition(position);
        return c.getString(c
                .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
    }

    public String getBuckName(int position) {
        Cursor c = getCursor();
        c.moveToPosition(position);
        return c.getString(c
                .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
    }

    // get the modification date of the file
    public String getTime(int position) {
        Cursor c = getCursor();
        c.moveToPosition(position);
        // DATE_MODIFIED holds seconds; appending "000" turns the string into milliseconds, e.g.
        // "1234" becomes 1234000.
        String  f  = c.getString((c
                .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(f+"000"));
        Date date = calendar.getTime();
        return date.toLocaleString();
    }


    // returns the size of files
    public String getFileSize(int position) {
        // Size comes from available() on a fresh stream. Below 1024 it is shown in bytes, e.g. 512
        // gives "512B"; the KB step shows whole kilobytes as a double, so 2048 gives "2.0KB"; MB
        // and GB use the "#.00" pattern, so 3145728 gives "3.00MB". On either caught exception the
        // trace is printed and the initial value is returned.
        String filesize = "11";

        DecimalFormat df = new DecimalFormat("#.00");
        Cursor c = getCursor();
        c.moveToPosition(position);
        String path = c.getString(c.getColumnIndex("_data"));
        File file = new File(path);
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            int Filesize = fi.available();
            if (Filesize < 1024) {
                filesize = Filesize + "B";
            } else if (Filesize < 1024 * 1024) {
                filesize = (double) (Filesize / 1024) + "KB";
            } else if (Filesize < 1024 * 1024 * 1024) {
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


    // returns the size of Image
    public String getImageSize(int position) {
        Cursor c = getCursor();
        c.moveToPosition(position);
        String path = c.getString(c.getColumnIndex("_data"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels, and
        // decodeFile returns null in this mode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageWidth = options.outHeight;
        int imageHeight = options.outWidth;
        String Size;
        // The larger dimension is always written first, e.g. sides 1080 and 1920 give "1920*1080".
        if (imageWidth > imageHeight)
            Size = imageWidth + "*" + imageHeight;
        else
            Size = imageHeight + "*" + imageWidth;
        return Size;
    }

    // for identifying the type of the MediaItem whether it is a Folder,Image
    // or a Video
    public String getType(int position) {
        // Reads the "type" column of the row at position.
        Cursor c = getCursor();
        c.moveToPosition(position);
        return c.getString(c.getColumnIndex("type"));
    }

    // gets the title of the files
    public String getTitle(int position) {
        Cursor c = getCursor();
        c.moveToPosition(position);
        // Reads "_display_name" of the row at position.
        return c.getString(c.getColumnIndex("_display_name"));
    }

    // gets the play time of the video
    public String getVideoTime(int position) {
        Cursor c = getCursor();
        c.moveToPosition(position);
        String videotime;
        // The duration column is in milliseconds and is truncated to whole seconds here.
        int VideoTime = c.getInt(c.getColumnIndex("duration")) / 1000;
        // Under a minute the result is "00:" plus zero-padded seconds, e.g. 7 s gives "00:07" and
        // 45 s gives "00:45".
        if (VideoTime < 60) {
            if (VideoTime < 10) {
                videotime = "00:0" + VideoTime;
            } else {
                videotime = "00:" + VideoTime;
            }
        } else if (VideoTime < 60 * 60) {


            // Under an hour minutes and seconds are both zero-padded, e.g. 125 s is 2 minutes and
            // 5 seconds and gives "02:05".
            if (VideoTime - (VideoTime / 60 * 60) < 10) {
                if (VideoTime / 60 < 10) {
                    videotime = "0" + (VideoTime / 60) + ":0"
                            + (VideoTime - (VideoTime / 60 * 60));
                } else {
                    videotime = (VideoTime / 60) + ":0"
                            + (VideoTime - (VideoTime / 60 * 60));
                }
            } else {
                videotime = (VideoTime / 60 < 10 ? "0" : "") + (VideoTime / 60) + ":"
                        + (VideoTime - (VideoTime / 60 * 60));
            }

        } else {
            // From an hour up the leftover seconds are formatted like the shorter cases and
            // prefixed with the zero-padded hour, e.g. 3725 s gives hour 1 and 125 s left, so
            // "01:02:05", and 3605 s gives "01:00:05".
            int hour = VideoTime / (60 * 60);
            int MinTime = VideoTime - (VideoTime / (60 * 60) * (60 * 60));
            String mintime;
            if (MinTime < 60) {
                if (MinTime < 10) {
                    mintime = "00:0" + MinTime;
                } else {
                    mintime = "00:" + MinTime;
                }
            } else {
                if (MinTime - (MinTime / 60 * 60) < 10) {
                    if (MinTime / 60 < 10) {
                        mintime = "0" + (MinTime / 60) + ":0"
                                + (MinTime - (MinTime / 60 * 60));
                    } else {
                        mintime = (MinTime / 60) + ":0"
                                + (MinTime - (MinTime / 60 * 60));
                    }
                } else {
                    mintime = (MinTime / 60 < 10 ? "0" : "") + (MinTime / 60) + ":"
                            + (MinTime - (MinTime / 60 * 60));
                }
            }
            if (hour < 10) {
                videotime = "0" + hour + ":" + mintime;
            } else {
                videotime = hour + ":" + mintime;
            }

        }
        return videotime;
    }
    /**
     * Caches the item's child views found in newView; a view id missing from the inflated layout
     * leaves its field null.
     */
    public static class ViewHolder {
        public ImageView imgAlbumArt;
        public TextView txtAlbumTitle;
        public TextView txtAlbumSubTitle;
        public TextView txtSongsCount;

        public ViewHolder(View v, boolean isGridView) {
            txtAlbumTitle = (TextView)v.findViewById(R.id.txtAlbumTitle);
            txtAlbumSubTitle = (TextView)v.findViewById(R.id.txtAlbumSubTitle);
            imgAlbumArt = (ImageView)v.findViewById(R.id.imgAlbumArt);
            txtSongsCount  = (TextView)v.findViewById(R.id.txtSongsCount);
        }
    }
    public int getIndexOfChar(String letter){
        // Returns the letter's index in ALPHABETS, e.g. "A" gives 2, or -1 for a letter not
        // present.
        return  ALPHABETS.indexOf(letter);
    }

    /**
     * AsyncQueryHandler delivers results on the thread that created it, here the one running the
     * adapter's constructor.
     */
    class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver res) {
            super(res);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // changeCursor closes the old cursor and passes the new one through swapCursor, so the
            // indexers follow the new results.
            changeCursor(cursor);
        }
    }
    @SuppressLint("NewApi")
    public String getVideoSize(int position) {
        Cursor c = getCursor();
        c.moveToPosition(position);
        String path = c.getString(c.getColumnIndex("_data"));
        Bitmap bm = CommonFunctions.getVideoFrame(path);
        // A null frame sets both sides to -1, giving "-1*-1"; otherwise the larger side is written
        // first.
        int imageWidth = bm != null ? bm.getWidth() : -1;
        int imageHeight = bm != null ? bm.getHeight() : -1;
        String Size;
        if (imageWidth > imageHeight)
            Size = imageWidth + "*" + imageHeight;
        else
            Size = imageHeight + "*" + imageWidth;

        return Size;

    }
}
