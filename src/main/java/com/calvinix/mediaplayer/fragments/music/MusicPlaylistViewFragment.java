/*
 * Shows the device's music genres or playlists as folders, with the songs of one chosen folder in
 * a list beside them. On tablets a grid of folders is filled by background loaders. On phones only
 * the folder passed in the arguments is shown. Loaded folders are cached in the ContextManager
 * under the key from getKey(). Paging progress is kept under the same key with "dbOffset" and
 * "totalItems" appended, and a LoaderState moves between APPENDING and COMPLETED. Choosing a
 * folder copies its songs into musicItems, which backs the song list adapter. Clicks and drags
 * hand that list to the hosting activity for playback, and a Handler message drops the cache and
 * reloads everything.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Playlists;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jess.ui.TwoWayAdapterView;
import com.calvinix.mediaplayer.DragController;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.MusicPlaylistItemsAdapter;
import com.calvinix.mediaplayer.adapters.PlayListGenreBaseAdapter;
import com.calvinix.mediaplayer.customviews.ScrollListView;
import com.calvinix.mediaplayer.customviews.TwoWayGridView;
import com.calvinix.mediaplayer.fragments.MusicBaseFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.localdata.MyDevicePlaylist;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.ContextManager;
import com.calvinix.mediaplayer.model.ContextManager.LoaderState;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.MusicItem.MusicCategory;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MediaModule;
import com.calvinix.mediaplayer.utils.SearchEvent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as its own grid click and long-click listener and as the drag receiver. isDraggingSong
 * tells onDragFinished which kind of drag, song or folder, just ended.
 */
public class MusicPlaylistViewFragment extends MusicBaseFragment implements OnDragResult, TwoWayAdapterView.OnItemClickListener, TwoWayAdapterView.OnItemLongClickListener {

    private static final String TAG = "MusicPlaylistViewFragment";
    /**
     * Bundle keys for the factory arguments. onCreate reads each key back with the matching cast.
     */
    private static final String ARG_MUSIC_SOURCE = "arg_music_source";
    private static final String ARG_MUSIC_CATRGORY = "arg_music_category";
    private static final String ARG_APP_CONTEXT = "arg_app_context";
    private static final String ARG_MUSIC_MEDIA_FOLDER = "arg_music_media_folder";
    /**
     * The four tiles build a collage for playlists. imgAlbumArtGenre shows a single image for
     * genres, and updateAlbumArts switches between the two.
     */
    public ImageView imgAlbumArt, imgAlbumArt1, imgAlbumArt2, imgAlbumArt3, imgAlbumArt4;
    public ImageView imgAlbumArtGenre;
    PlayListGenreBaseAdapter playListGenreAdapter;
    MusicPlaylistItemsAdapter playlistItemsAdapter;
    private ProgressBar playlistprogressBar;
    /**
     * Folders behind the grid adapter, and the only list the loaders append to. A grid position is
     * an index into this list, and playListGenreAdapter.mSelected holds such an index.
     */
    private ArrayList<MediaFolder> mediaPlayLists = new ArrayList<>();
    private TextView subTitle;
    private TextView subNumber;
    private ScrollListView mListViewSongs;
    private TwoWayGridView mGridView;
    /**
     * Songs of the selected folder, behind the song list adapter. It is always cleared and
     * refilled, never replaced, because the adapter was built around this very list object.
     */
    private ArrayList<MediaItem> musicItems = new ArrayList<>();
    private View mParentView = null;
    private RelativeLayout rightSideContainer;
    private FrameLayout gridContainer;
    /**
     * False until the first batch of genres has been shown. While false, GenreLoader republishes
     * the cached folders and auto-selects folder 0 on its first non-empty update.
     */
    private boolean firstItemLoaded = false;
    /**
     * Set by whichever long-click started a drag: true for a song in the list, false for a folder
     * in the grid.
     */
    private boolean isDraggingSong = true;
    MusicCategory musicCategory;
    Source source;
    MediaModule mediaModule;
    private ContextManager contextManager;
    String numberSongs;
    private AppContext appContext;
    private TextView txtNoItems;

    private MediaPlayerActivity mediaPlayerActivity;
    private PlaylistGallery playlistGallery;

    private MediaPlayerApplication mApp;
    private PlaylistManager playlistManager;
    private PreferenceManager preferenceManager;

    /**
     * Comes from the arguments when given, and is shown by updateSubItemAdapter().
     * GenreLoader.loadFromDb also assigns each genre it scans to this field.
     */
    MediaFolder mediaFolder;

    /**
     * Stores no folder, so in onCreate mediaFolder reads back as null and the phone path has
     * nothing to show.
     */
    public static MusicPlaylistViewFragment newInstance(AppContext appContext, Source source, MusicCategory musicCategory) {
        MusicPlaylistViewFragment fragment = new MusicPlaylistViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MUSIC_SOURCE, source);
        args.putSerializable(ARG_APP_CONTEXT, appContext);
        args.putSerializable(ARG_MUSIC_CATRGORY, musicCategory);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The folder stored here is the one the phone path shows through AlbumLoaderPhone.
     */
    public static MusicPlaylistViewFragment newInstance(AppContext appContext, Source source,
                                                      MusicCategory musicCategory, MediaFolder mediaFolder) {
        MusicPlaylistViewFragment fragment = new MusicPlaylistViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MUSIC_SOURCE, source);
        args.putSerializable(ARG_APP_CONTEXT, appContext);
        args.putSerializable(ARG_MUSIC_CATRGORY, musicCategory);
        args.putParcelable(ARG_MUSIC_MEDIA_FOLDER, mediaFolder);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * initViews must run first: initControllers needs the list view and preferenceManager.
     * refreshLoaderState runs before loadData so a finished cache is marked APPENDING and replayed
     * by the loaders.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.music_playlist_view, container, false);
        initViews(mParentView);
        initControllers();
        refreshLoaderState();
        loadData();
        return mParentView;
    }

    /**
     * Builds a new grid on every call and reattaches the shared folder adapter, so the loaded
     * folders and the selection carry over. Style 0 is a grid with 5 columns on tablets and 3
     * otherwise. Any other style is a single column wrapped in the list-style layout. Only a
     * MediaPlayerActivity host gets a grid.
     */
    @Override
    public void onViewStyleChanged(int viewStyle) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        mGridView = createGridView(getActivity());
        mGridView.setOnItemClickListener(this);
        if (activity instanceof MediaPlayerActivity) {
            MediaPlayerActivity mActivity = (MediaPlayerActivity) activity;
            mGridView.setStretchMode(2);
            mGridView.setScrollDirectionLandscape(0);
            mGridView.setScrollDirectionPortrait(0);
            if (viewStyle == 0) {
                if (mActivity.isTablet()) {
                    mGridView.setNumColumns(5);
                } else {
                    mGridView.setNumColumns(3);
                }
                gridContainer.removeAllViews();
                gridContainer.addView(mGridView);
            } else {
                mGridView.setNumColumns(1);
                mGridView.setVerticalSpacing(2);
                View view = LayoutInflater.from(activity).inflate(
                        R.layout.servers_liststyle_layout, null, false);

                FrameLayout frameLayout = (FrameLayout) view
                        .findViewById(R.id.listGridContainer);
                gridContainer.removeAllViews();
                frameLayout.addView(mGridView);
                gridContainer.addView(view);

            }

            if (gridContainer != null) {
                mGridView.setAdapter(playListGenreAdapter);
                playListGenreAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns a grid styled with the divider dimension for both spacings and no scroll bars.
     * Columns and listeners are left to the caller.
     */
    public TwoWayGridView createGridView(Activity mActivity) {
        TwoWayGridView mTwoWayGridView = new TwoWayGridView(mActivity);
        mTwoWayGridView.setCacheColorHint(Color.parseColor("#E8E8E8"));
        mTwoWayGridView.setGravity(Gravity.CENTER);

        mTwoWayGridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.divider_size));
        mTwoWayGridView.setVerticalScrollBarEnabled(false);
        mTwoWayGridView.setHorizontalScrollBarEnabled(false);

        mTwoWayGridView.setStretchMode(2);

        mTwoWayGridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.divider_size));
        return mTwoWayGridView;
    }

    /**
     * Maps the category to its MediaStore table. Every category other than GENRE and PLAYLISTS
     * gives null.
     */
    private Uri getUri() {
        if (musicCategory == MusicCategory.GENRE) {
            return Genres.EXTERNAL_CONTENT_URI;
        }
        else if (musicCategory == MusicCategory.PLAYLISTS) {
            return Playlists.EXTERNAL_CONTENT_URI;
        }
        return null;
    }

    /**
     * A COMPLETED load is reopened as APPENDING. GenreLoader then shows the cached folders again
     * and only sets COMPLETED once it finds no rows left.
     */
    private void refreshLoaderState() {
        LoaderState loaderState = contextManager.getMusicLoaderState(getKey());
        if (loaderState == LoaderState.COMPLETED) {
            contextManager.setMusicLoaderState(getKey(), LoaderState.APPENDING);
        }
    }

    /**
     * With no arguments it falls back to LOCAL and ALBUMS. For that pair getKey() returns "" and
     * loadData starts no loader.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            source = (Source) getArguments().get(ARG_MUSIC_SOURCE);
            appContext = (AppContext) getArguments().get(ARG_APP_CONTEXT);
            musicCategory = (MusicCategory) getArguments().get(ARG_MUSIC_CATRGORY);
            mediaFolder = (MediaFolder) getArguments().get(ARG_MUSIC_MEDIA_FOLDER);
        } else {
            source = Source.LOCAL;
            musicCategory = MusicCategory.ALBUMS;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    /**
     * The host must be a MediaPlayerActivity, or the cast throws. The playlist manager, the
     * context manager and the MediaModule are all set up here, before onCreateView uses them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mediaPlayerActivity = (MediaPlayerActivity) activity;
        mApp = (MediaPlayerApplication) mediaPlayerActivity
                .getApplicationContext();
        playlistManager = PlaylistManager.getInstance(mApp);
        contextManager = mApp.getContextManager();
        mediaModule = new MediaModule(activity);
    }

    /**
     * Fetches genres five at a time, starting at the current folder count. The offset passed to
     * execute is not read. For any category but GENRE, mItems stays null and the task does
     * nothing.
     */
    class LoadMoreTask extends AsyncTask<Integer, ArrayList<MediaFolder>, Void> {
        int nextOffset;

        /**
         * Runs on the UI thread. It appends the page and refreshes the grid even when the page was
         * empty.
         */
        @Override
        protected void onProgressUpdate(ArrayList<MediaFolder>... values) {
            super.onProgressUpdate(values);
            ArrayList<MediaFolder> items = values[0];
            if (items.size() > 0) {
                mediaPlayLists.addAll(items);
            }
            playListGenreAdapter.notifyDataSetChanged();

        }

        @Override
        protected Void doInBackground(Integer... params) {
            nextOffset = mediaPlayLists.size();
                ArrayList<MediaFolder> mItems = null;
                if (musicCategory==MusicCategory.GENRE) {
                    mItems = new MediaModule(getActivity()).getAllUniqueGenres(5, nextOffset);

                }
                if (mItems != null) {
                    if (mItems.size() > 0) {
                        String key = getKey();
                        contextManager.addPlaylistGneres(key, mItems);
                        publishProgress(mItems);
                        removeFromRequestQueue(nextOffset);
                        finishedQue.add(nextOffset);
                    } else {
                        removeFromRequestQueue(nextOffset);
                        contextManager.setMusicLoaderState(getKey(), LoaderState.COMPLETED);
                    }
                }
            return null;
        }

        /**
         * Asks for the next page. updateRequestQue only starts one while the state is APPENDING,
         * so pages chain until one comes back empty.
         */
        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            onGridLastItemReached();
        }
    }


    /**
     * On phones both categories show only the folder from the arguments. On tablets genres are
     * paged by GenreLoader with the spinner, and playlists are loaded at once by AlbumsLoader. A
     * null category, or any other category, starts nothing.
     */
    private void loadData() {
        if (musicCategory != null && musicCategory == MusicCategory.GENRE) {
            if (!(mediaPlayerActivity.isTablet())) {
                new AlbumLoaderPhone().execute();
            } else {
                firstItemLoaded=false;
                genreLoader =  new GenreLoader(true);
                    genreLoader.execute();
            }
        } else if (musicCategory != null && musicCategory == MusicCategory.PLAYLISTS) {
            if (!(mediaPlayerActivity.isTablet())) {
                new AlbumLoaderPhone().execute();
            } else {
                new AlbumsLoader().execute();
            }
        }
    }

   /**
    * The latest GenreLoader. onPostExecute and onResume replace it with each new run, so onPause
    * always cancels the current one.
    */
   private GenreLoader genreLoader;
   private boolean genreLoaderPaused = false;
    /**
     * Cancels the running genre loader and sets a flag, so that onResume restarts loading only
     * when this pause interrupted it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(genreLoader!=null) {
            genreLoader.cancel(true);
            genreLoaderPaused = true;
        }
    }

    /**
     * Restarts from scratch without the spinner, and only if a loader was interrupted and loading
     * was still APPENDING. The grid is emptied and firstItemLoaded reset, so the cache is
     * republished and folder 0 is selected again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (genreLoaderPaused) {
            genreLoaderPaused = false;
            if (contextManager.getMusicLoaderState(getKey()) == LoaderState.APPENDING) {
                mediaPlayLists.clear();
                playListGenreAdapter.notifyDataSetChanged();
                firstItemLoaded = false;
                genreLoader = new GenreLoader(false);
                genreLoader.execute();
            }
        }
    }
    /**
     * Each run republishes the cached genres once, then reads two more provider rows.
     * onPostExecute starts a fresh run while the state is APPENDING, so the grid grows two rows
     * per run until every row is read.
     */
    class GenreLoader extends AsyncTask<Void, ArrayList<MediaFolder>, Boolean> {
        /**
         * Number of genre rows in the provider, set in doInBackground. It stays 0 if the task
         * returns early.
         */
        int totalGenreItems = 0;
        Activity mActivity;
        private boolean showLoading;
        /**
         * Built from the activity captured at construction, and used by loadFromDb to scan each
         * genre's songs.
         */
        MediaModule mediaModule;

        GenreLoader(boolean showLoading) {
            this.showLoading = showLoading;
            mActivity = getActivity();
            mediaModule = new MediaModule(mActivity);
        }

        /**
         * Shows the empty message only when the provider had no genres and loading is COMPLETED.
         * Otherwise the current views are left as they are.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            LoaderState loaderState = contextManager
                    .getMusicLoaderState(getKey());
            if (totalGenreItems == 0 && loaderState == LoaderState.COMPLETED) {
                gridContainer.setVisibility(View.GONE);
                rightSideContainer.setVisibility(View.GONE);
                if (playlistprogressBar.getVisibility() == View.VISIBLE) {
                    playlistprogressBar.setVisibility(View.GONE);
                }
                txtNoItems.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Drops genres with no songs before adding them. When the folder count reaches the
         * provider row count, the state becomes COMPLETED. For example, with 10 rows and 10
         * folders listed, paging stops. The first non-empty batch hides the spinner and selects
         * folder 0.
         */
        @Override
        protected void onProgressUpdate(ArrayList<MediaFolder>... values) {
            super.onProgressUpdate(values);
            ArrayList<MediaFolder> items = values[0];
            if (items != null) {
                ArrayList<MediaFolder> resultFolders=new ArrayList<MediaFolder>();
                for(MediaFolder folder:items)
                    if(folder.getItemCount()>0){
                        resultFolders.add(folder);
                    }
                // Rewrites the published list in place, so only the non-empty folders reach
                // mediaPlayLists.
                items.clear();
                items.addAll(resultFolders);
                if(items!=null && items.size() >0) {
                    mediaPlayLists.addAll(items);
                    playListGenreAdapter.notifyDataSetChanged();
                    int adapterItemCount = mediaPlayLists.size();

                    if (adapterItemCount >= totalGenreItems) {
                        contextManager.setMusicLoaderState(getKey(), LoaderState.COMPLETED);
                    }

                    if (!firstItemLoaded) {
                        dissMissLoading();
                        updateSubItemAdapter(0);
                        firstItemLoaded = true;
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showLoading) {
                showLoading();
            }
        }

        /**
         * Returns false only when detached. After a true return, onPostExecute decides from the
         * state whether to chain another run.
         */
        @Override
        protected Boolean doInBackground(Void... source) {
            if (getActivity() == null) {
                return false;
            }
            String key = getKey();
            LoaderState loaderState = contextManager
                    .getMusicLoaderState(key);
            // When there are no rows, or loading had finished, the state is forced to COMPLETED
            // and the task cancels itself. The code below still runs in that case.
            totalGenreItems = getGnereItemsCount();
            if (totalGenreItems == 0
                    || loaderState == LoaderState.COMPLETED) {
                contextManager.setMusicLoaderState(key, LoaderState.COMPLETED);
                this.cancel(true);
            }

            Uri uri = Genres.EXTERNAL_CONTENT_URI;
            ArrayList<MediaFolder> musicArray = getMediaFolders();
            int cacheItemSize = musicArray.size();
            // The stored offset is -1 after a reset, so the cache size wins. When empty genres
            // were skipped, the stored offset is ahead of the cache: 6 rows read with 4 folders
            // cached gives an offset of 6, not 4.
            int dbOffset = Math.max(contextManager.getGlobalIndex(key + "dbOffset"), cacheItemSize);
            // Once every provider row has been read, the cache is shown without touching the
            // provider. Otherwise a partial cache is shown, and then the next page is read from
            // the provider starting after the last row already read.
            if (dbOffset >= totalGenreItems) {

                if (!firstItemLoaded) {
                    publishProgress(musicArray);
                }
                contextManager.setMusicLoaderState(key, LoaderState.COMPLETED);

            } else if (cacheItemSize > 0) {

                if (!firstItemLoaded) {
                    publishProgress(musicArray);
                }
                // Reads at most two rows per run, so each chained run shows progress quickly.
                loadFromDb(key, uri, 2, dbOffset);

            } else {
                loadFromDb(key, uri, 2, dbOffset);
            }

            return true;
        }

        /**
         * Turns each row of one page into a folder whose songs are scanned at once. Only folders
         * with songs are cached and published. The stored offset advances for every row, empty
         * genres included, so a skipped genre is never read again.
         */
        public void loadFromDb(String key, Uri uri, int limit, int offset) {


            ContentResolver contentResolver = mActivity.getContentResolver();
            // The sort-order argument carries "limit N OFFSET M" so the provider returns one page
            // of genres in _ID order. For example, with 6 genre rows already read and limit 2, this
            // reads the 7th and 8th genre rows.
            Cursor cursor = contentResolver.query(uri, null, null, null, BaseColumns._ID + " ASC  limit " + limit + " OFFSET " + offset);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.GenresColumns.NAME));
                        String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres._ID));

                        // A genre with no usable name is titled "UnSorted" followed by its id. For
                        // example, id 12 becomes "UnSorted12".
                        if (name == null || name.trim().equals("")) {
                            name = "UnSorted" + albumId;
                        }
                        ArrayList<MediaFolder> mediaFolders = new ArrayList<MediaFolder>();
                        // Assigns the fragment's mediaFolder field, the same one the no-argument
                        // updateSubItemAdapter shows.
                        mediaFolder = new MediaFolder(albumId, name, Source.LOCAL);
                        mediaModule.scanSongsForGenre(mediaFolder);
                        if (mediaFolder.getItemCount() > 0) {
                            mediaFolders.add(mediaFolder);
                            contextManager.addPlaylistGneres(key, mediaFolders);
                            // Remembers the id of the last genre that had songs, under the bare
                            // key.
                            contextManager.setGlobalValue(key, albumId);
                            publishProgress(mediaFolders);
                        }
                        contextManager.setGlobalIndex(key + "dbOffset", ++offset);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        /**
         * Runs after every run, not only the last one. A true result with the state still
         * APPENDING chains a new loader. The views then switch to the folders, or to the empty
         * message when no genre rows exist or nothing has been listed.
         */
        @Override
        protected void onPostExecute(Boolean albums) {
            super.onPostExecute(albums);
            if (albums) {
                if (contextManager.getMusicLoaderState(getKey()) == LoaderState.APPENDING) {
                    genreLoader = new GenreLoader(false);
                    genreLoader.execute();
                }
            } else {
                this.cancel(true);
            }

            if (totalGenreItems > 0 && mediaPlayLists.size() > 0) {
                dissMissLoading();
            } else {
                if (gridContainer.getVisibility() == View.VISIBLE) {
                    gridContainer.setVisibility(View.GONE);
                }
                if (rightSideContainer.getVisibility() == View.VISIBLE) {
                    rightSideContainer.setVisibility(View.GONE);
                }
                txtNoItems.setVisibility(View.VISIBLE);
                if (playlistprogressBar.getVisibility() == View.VISIBLE) {
                    playlistprogressBar.setVisibility(View.GONE);
                }
            }
        }

    }


    /**
     * -1 means the count is unknown. The provider is counted once and the count is stored, and the
     * Handler sets it back to -1 to force a recount.
     */
    public int getGnereItemsCount() {
        String key = getKey();
        String TOTAL_GENRE_ITEMS = key + "totalItems";
        int maxCount = contextManager.getGlobalIndex(TOTAL_GENRE_ITEMS);
        if (maxCount == -1) {
            Uri uri = Genres.EXTERNAL_CONTENT_URI;
            maxCount = mediaModule.getCount(uri);
            contextManager.setGlobalIndex(TOTAL_GENRE_ITEMS, maxCount);
        }
        return maxCount;
    }

    @Override
    public void onSearch(String query) {

    }

    /**
     * After a song drag, the song list is handed to the activity starting at the drop position.
     * After a folder drag, the dropped-on folder is selected and shown, and playback is prepared
     * from its first song. Any failure, such as an index outside mediaPlayLists, is printed and
     * ignored.
     */
    @Override
    public void onDragFinished(int selectedItemPosition) {
        if (isDraggingSong) {
            preparePlaylist(selectedItemPosition);
            playlistItemsAdapter.notifyDataSetChanged();
        } else {
            try {
                if (playListGenreAdapter.mSelected != selectedItemPosition) {
                    playListGenreAdapter.mSelected = selectedItemPosition;
                    playListGenreAdapter.notifyDataSetChanged();
                    MediaFolder mediaFolder = mediaPlayLists.get(selectedItemPosition);
                    UpdateSubTitle(mediaFolder.getItemCount(),
                            mediaFolder.getTitle());
                    updateSubItemAdapter(selectedItemPosition);
                    preparePlaylist(0);
                    playlistItemsAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignored until initControllers has created the song adapter.
     */
    public void onPlaybackStatusUpdate(String playbackStatus) {
        if (playlistItemsAdapter != null) {
            playlistItemsAdapter.setPlaybackStatus(playbackStatus);
        }
    }

    /**
     * Loads every playlist in one run, and the first five genres when used for genres. It reads
     * the provider when the state is INITIALIZED or INVALID, or when the cache is empty. Otherwise
     * it reuses the cache.
     */
    class AlbumsLoader extends
            AsyncTask<Void, ArrayList<MediaFolder>, Boolean> {

        public AlbumsLoader() {

        }

        /**
         * Keeps only folders that contain songs, then appends them to the grid list.
         */
        @Override
        protected void onProgressUpdate(ArrayList<MediaFolder>... values) {
            super.onProgressUpdate(values);
            ArrayList<MediaFolder> items = values[0];
            if(items.size() > 0) {
                ArrayList<MediaFolder> resultFolders=new ArrayList<MediaFolder>();
                for (MediaFolder folder : items)
                    if (folder.getItemCount() > 0) {
                        resultFolders.add(folder);
                    }
                items.clear();
                items.addAll(resultFolders);
               if(items!=null & items.size() >0)
                mediaPlayLists.addAll(items);
                playListGenreAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Void... source) {
            String key = getKey();

            LoaderState loaderState = contextManager
                    .getMusicLoaderState(key);
            ArrayList<MediaFolder> musicArray=null;
            if (loaderState == LoaderState.INITIALIZED || loaderState==LoaderState.INVALID) {
                musicArray = loadAlbums();
                contextManager.addPlaylistGneres(key, musicArray);
            } else {
                musicArray = getMediaFolders();
                if (musicArray.size() == 0) {
                    musicArray = loadAlbums();
                    contextManager.addPlaylistGneres(key, musicArray);
                }
            }
            if (musicArray != null) {
                publishProgress(musicArray);
            }
            // Always false; onPostExecute does not read the result.
            return false;
        }

        /**
         * Shows folder 0 or the empty message. For genres it then starts LoadMoreTask paging,
         * which only runs while the state is APPENDING.
         */
        @Override
        protected void onPostExecute(Boolean albums) {
            super.onPostExecute(albums);
            loadAlbumsToPresenter();
            if (musicCategory == MusicCategory.GENRE) {
                onGridLastItemReached();
            }
        }

    }

    /**
     * The phone path. doInBackground only posts the display of the argument folder to the UI
     * thread, and nothing is shown when that folder is null.
     */
    class AlbumLoaderPhone extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            updateSubItemAdapter();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dissMissLoading();
        }
    }

    /**
     * Clicking the folder already selected does nothing. Otherwise the selection, the labels and
     * the song list switch to the clicked folder. Any exception is printed and ignored.
     */
    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
        try {
            if (playListGenreAdapter.mSelected != position) {
                playListGenreAdapter.mSelected  = position;
                playListGenreAdapter.notifyDataSetChanged();
                MediaFolder mediaFolder=mediaPlayLists.get(position);
                UpdateSubTitle(mediaFolder.getItemCount(), mediaFolder.getTitle());
                updateSubItemAdapter(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Long-pressing the selected folder starts no drag. Any other folder is passed to the drag
     * layer with no song attached, and isDraggingSong is cleared so onDragFinished treats the drop
     * as a folder drag.
     */
    @Override
    public boolean onItemLongClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
        if (playListGenreAdapter.mSelected  != position) {
            isDraggingSong = false;
            DragController.get(getActivity())
                    .showDragLayer(this, view, mGridView, position, null);
        }
        return false;
    }

    /**
     * Only acts while a drag layer is showing. It hides the activity's fade view and dismisses the
     * layer.
     */
    @Override
    public void onBackButtonPressed() {
        if (DragController.get(getActivity()).isVisible()) {
            getActivity().findViewById(R.id.fade_view).setVisibility(View.GONE);
            DragController.get(getActivity()).dismiss();
        }
    }

    /**
     * Hides the spinner, then selects folder 0 when there are folders, or swaps the grid and song
     * panel for the empty message.
     */
    private void loadAlbumsToPresenter() {
        dissMissLoading();
        if (mediaPlayLists != null) {
            if (mediaPlayLists.size() != 0) {
                updateSubItemAdapter(0);
            } else {
                try {
                    if (rightSideContainer.getVisibility() == View.VISIBLE) {
                        rightSideContainer.setVisibility(View.GONE);
                    }
                    txtNoItems.setVisibility(View.VISIBLE);
                    gridContainer.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Posts to the UI thread so it can be called from background work as well as from UI
     * callbacks. The index is read inside the runnable and must still be valid in mediaPlayLists
     * then.
     */
    public void updateSubItemAdapter(final int index) {
        Activity mActivity = getActivity();
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediaFolder mediaFolder = mediaPlayLists.get(index);
                    ArrayList<MediaItem> subItems = mediaFolder.getMediaItems();
                    musicItems.clear();
                    musicItems.addAll(subItems);
                    subTitle.setText(mediaFolder.getTitle());
                    // A count of 1 gives "1 Song", 2 gives "2 Songs", and 0 gives "0 Song".
                    if(mediaFolder.getItemCount()>1){
                        numberSongs=" Songs";
                    }else{
                        numberSongs=" Song";
                    }
                    subNumber.setText(mediaFolder.getItemCount() + numberSongs);
                    refreshListViews();
                    updateAlbumArts(subItems);
                }
            });
        }

    }

    /**
     * Same display for the mediaFolder field, used on phones. It does nothing when there is no
     * activity or no folder.
     */
    public void updateSubItemAdapter() {
        Activity mActivity = getActivity();
        if (mActivity != null && mediaFolder!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<MediaItem> subItems = mediaFolder.getMediaItems();
                    musicItems.clear();
                    musicItems.addAll(subItems);
                    subTitle.setText(mediaFolder.getTitle());
                    if(mediaFolder.getItemCount()>1){
                        numberSongs=" Songs";
                    }else{
                        numberSongs=" Song";
                    }
                    subNumber.setText(mediaFolder.getItemCount() + numberSongs);
                    updateAlbumArts(subItems);
                    refreshListViews();
                }
            });
        }

    }

    /**
     * Genres show one image, the thumbnail of the last song. Other categories fill four tiles,
     * repeating songs when there are fewer than four. With 2 songs the tiles are 0, 1, 0, 1, and
     * with 3 songs tile four repeats song 0. No songs leaves every uri empty, so all tiles show
     * the placeholder.
     */
    public void updateAlbumArts(ArrayList<MediaItem> subItems) {
        String uri1 = "";
        String uri2 = "";
        String uri3 = "";
        String uri4 = "";
        if (musicCategory == MusicCategory.GENRE) {
            imgAlbumArtGenre.setVisibility(View.VISIBLE);
            imgAlbumArt1.setVisibility(View.GONE);
            imgAlbumArt2.setVisibility(View.GONE);
            imgAlbumArt3.setVisibility(View.GONE);
            imgAlbumArt4.setVisibility(View.GONE);
            if (subItems.size() > 0) {
                MediaItem mediaItem = subItems.get(subItems.size() - 1);
                if (mediaItem instanceof MusicItem) {
                    uri4 = ((MusicItem)mediaItem).getThumbNailUri();
                }
                loadAlbumArt(imgAlbumArtGenre, uri4);
            } else {
                loadAlbumArt(imgAlbumArtGenre, null);
            }
        } else {
            if (subItems.size() > 3) {
                uri1 = getAlbumArt(subItems, 0);
                uri2 = getAlbumArt(subItems, 1);
                uri3 = getAlbumArt(subItems, 2);
                uri4 = getAlbumArt(subItems, 3);
            } else if (subItems.size() == 3) {
                uri1 = getAlbumArt(subItems, 0);
                uri2 = getAlbumArt(subItems, 1);
                uri3 = getAlbumArt(subItems, 2);
                uri4 = getAlbumArt(subItems, 0);
            } else if (subItems.size() == 2) {
                uri1 = getAlbumArt(subItems, 0);
                uri2 = getAlbumArt(subItems, 1);
                uri3 = getAlbumArt(subItems, 0);
                uri4 = getAlbumArt(subItems, 1);

            } else if (subItems.size() == 1) {
                uri1 = getAlbumArt(subItems, 0);
                uri2 = getAlbumArt(subItems, 0);
                uri3 = getAlbumArt(subItems, 0);
                uri4 = getAlbumArt(subItems, 0);

            }
            loadAlbumArt(imgAlbumArt1, uri1);
            loadAlbumArt(imgAlbumArt2, uri2);
            loadAlbumArt(imgAlbumArt3, uri3);
            loadAlbumArt(imgAlbumArt4, uri4);
        }
    }

    /**
     * The index must be within items. Items that are not MusicItems give "", which loadAlbumArt
     * shows as the placeholder.
     */
    public String getAlbumArt(ArrayList<MediaItem> items, int index) {
        String uri = "";
        MediaItem mediaItem = items.get(index);
        if(mediaItem instanceof MusicItem) {
            uri = ((MusicItem)mediaItem).getThumbNailUri();
        }
        return uri;
    }

    /**
     * A null or empty uri loads the placeholder drawable. Otherwise the placeholder is shown only
     * until the uri loads.
     */
    public void loadAlbumArt(ImageView imageView, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            ImageFactory.get(imageView.getContext()).Load(imageView,
                    uri, R.drawable.placeholder_music_2x);
        } else {
            ImageFactory.get(imageView.getContext()).Load(
                    imageView, R.drawable.placeholder_music_2x,
                    R.drawable.placeholder_music_2x);
        }
    }

    /**
     * Only LOCAL is read. Any other source returns an empty list. Genres come from the first page
     * of five, starting at offset 0.
     */
    private ArrayList<MediaFolder> loadAlbums() {
        ArrayList<MediaFolder> items = new ArrayList<MediaFolder>();
        switch (source) {
            case LOCAL:
                Activity mActivity = getActivity();
                if (mActivity != null) {
                    if (musicCategory == MusicCategory.PLAYLISTS) {
                        MyDevicePlaylist myDevicePlaylist = new MyDevicePlaylist(mActivity);
                        items = myDevicePlaylist.getAllPlayListItems();
                    } else if (musicCategory == MusicCategory.GENRE) {
                        items = (new MediaModule(getActivity())).getAllUniqueGenres(5, 0);
                    }
                }
                break;
        }
        return items;
    }

    /**
     * The grid is hidden only on tablets, the only devices that build it. The song panel is hidden
     * everywhere while the spinner shows.
     */
    private void showLoading() {
        if (mediaPlayerActivity.isTablet()) {
            gridContainer.setVisibility(View.GONE);
        }
        rightSideContainer.setVisibility(View.GONE);
        playlistprogressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showLoading. The grid is made visible again only on tablets.
     */
    private void dissMissLoading() {
        if (mediaPlayerActivity.isTablet()) {
            gridContainer.setVisibility(View.VISIBLE);
            rightSideContainer.setVisibility(View.VISIBLE);
            playlistprogressBar.setVisibility(View.GONE);
        } else {
            rightSideContainer.setVisibility(View.VISIBLE);
            playlistprogressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The folder adapter and grid exist only on tablets, so playListGenreAdapter stays null on
     * phones, and the grid paths must only be reached on tablets. onViewStyleChanged needs the
     * adapter, so the adapter is created first.
     */
    private void initControllers() {
        if (mediaPlayerActivity.isTablet())
        {
            playListGenreAdapter = new PlayListGenreBaseAdapter(getActivity(), mediaPlayLists, getKey());
            onViewStyleChanged(preferenceManager.getViewType());
        }
        playlistItemsAdapter = new MusicPlaylistItemsAdapter(getActivity(), source, musicCategory, musicItems);
        mListViewSongs.setAdapter(playlistItemsAdapter);

        // Hands the current song list to the activity, starting at the tapped song.
        mListViewSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                preparePlaylist(position);
                playlistItemsAdapter.notifyDataSetChanged();
            }
        });

        // Only MusicItem entries start a drag, and isDraggingSong is set so the drop is read as a
        // song drag.
        mListViewSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Object obj = musicItems.get(position);
                    if (obj instanceof MusicItem) {
                        isDraggingSong = true;
                        MusicItem mediaItem = (MusicItem) obj;
                        DragController.get(getActivity()).showDragLayer(MusicPlaylistViewFragment.this, view,
                                mListViewSongs, position, mediaItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Passes musicItems itself, so the activity gets the songs of the folder selected at that
     * moment.
     */
    private void preparePlaylist(int position) {
        mediaPlayerActivity.preparePlaylist(musicItems, null, appContext, source, position);
    }

    /**
     * An empty key gives a new empty list instead of reading the cache.
     */
    public ArrayList<MediaFolder> getMediaFolders() {
        String key = getKey();
        if (!TextUtils.isEmpty(key))
            return contextManager.getPlaylistGneres(key);
        return new ArrayList<MediaFolder>();
    }

    /**
     * The cache key for this source and category, and the prefix of its stored indices. For
     * example, "MyDeviceGenre" plus "dbOffset" gives "MyDeviceGenredbOffset". Unmatched pairs give
     * "".
     */
    private String getKey() {
        if (source == Source.LOCAL) {
            if (musicCategory == MusicCategory.GENRE) {
                return "MyDeviceGenre";
            } else if (musicCategory == MusicCategory.PLAYLISTS) {
                return "MyDevicePlaylist";
            }
        }else if (source == Source.DLNA) {
            if (musicCategory == MusicCategory.SONGS) {
                return "DlnaSongs";
            }
        }
        return "";
    }

    public void showQueueInteraction() {


        // The first call opens the queue view and keeps its gallery. Later calls only reselect
        // the MUSIC context on that gallery.
        if (playlistGallery == null) {
            mediaPlayerActivity.showQueueInteraction(PlaylistGallery.MUSIC);
            playlistGallery = mediaPlayerActivity.getPlaylistGallery();
        } else {
            playlistGallery.setSelectedContext(PlaylistGallery.MUSIC);
        }

        // Opens the playlist panel only if it is not already visible.
        if (!mediaPlayerActivity.isGalleryPlaylistVisible()) {
            mediaPlayerActivity.showPlaylist(true);
        }
    }

    /**
     * Appends the count and the suffix with no space, so 3 becomes "3numbers".
     */
    private void UpdateSubTitle(int itemCount, String name) {
        subTitle.setText(name);
        subNumber.setText(itemCount + "numbers");
    }

    /**
     * Looks up every view this fragment uses, and also sets preferenceManager, which
     * initControllers reads.
     */
    private void initViews(View mParentView) {
        gridContainer = (FrameLayout) mParentView.findViewById(R.id.gridContainer);
        mListViewSongs = (ScrollListView) mParentView.findViewById(R.id.playlist_list);
        imgAlbumArt1 = (ImageView) mParentView
                .findViewById(R.id.music_playlist_image1);
        imgAlbumArt2 = (ImageView) mParentView
                .findViewById(R.id.music_playlist_image2);
        imgAlbumArt3 = (ImageView) mParentView
                .findViewById(R.id.music_playlist_image3);
        imgAlbumArt4 = (ImageView) mParentView
                .findViewById(R.id.music_playlist_image4);
        imgAlbumArtGenre = (ImageView) mParentView
                .findViewById(R.id.music_Genre_image);
        subTitle = (TextView) mParentView.findViewById(R.id.txt_PlaylistTitle);
        subNumber = (TextView) mParentView
                .findViewById(R.id.txt_playlistSubnumber);
        //views for presenter
        playlistprogressBar = (ProgressBar) mParentView.findViewById(R.id.playlist_progressBar);
        rightSideContainer = (RelativeLayout) mParentView.findViewById(R.id.playlist_rightside_container);
        txtNoItems = (TextView) mParentView.findViewById(R.id.no_items);

        preferenceManager= PreferenceManager.getPrefs(getActivity());
    }

    @Override
    public boolean scrollTo(char[] index_chars) {
        // Arrays.binarySearch needs index_chars sorted in ascending order. Every genre title must
        // be non-empty, or charAt(0) throws; songs with an empty title are skipped. The first
        // matching item is selected.
        if (musicCategory == MusicCategory.GENRE) {
            for (MediaFolder mediaFolder : mediaPlayLists) {
                char first_char = mediaFolder.getTitle().charAt(0);
                if (Arrays.binarySearch(index_chars, first_char) >= 0) {
                    // On phones there is no grid, so a match returns true without moving anything.
                    if (mediaPlayerActivity.isTablet()) {
                        mGridView.setSelection(mediaPlayLists.indexOf(mediaFolder));
                    }
                    return true;
                }
            }
        } else {
            for (MediaItem musicItem : musicItems) {
                if (TextUtils.isEmpty(musicItem.getTitle()))
                    continue;
                char first_char = musicItem.getTitle().charAt(0);
                if (Arrays.binarySearch(index_chars, first_char) >= 0) {
                    // indexOf finds the first entry equal to the match, so with duplicate songs
                    // the earliest one is selected.
                    mListViewSongs.setSelection(musicItems.indexOf(musicItem));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the song list is refreshed. The folder grid refreshes through its own adapter calls.
     */
    @Override
    public void refreshListViews() {

        if (playlistItemsAdapter != null) {
            playlistItemsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs an attached activity for its resources.
     */
    @Override
    public void refreshViews() {
        if (mParentView != null) {
            final TextView txtnoitems = (TextView) mParentView
                    .findViewById(R.id.no_items);
            txtnoitems.setText(getActivity().getResources().getString(R.string.no_items_found));
        }
    }


    /**
     * Paging continues only for LOCAL, and only while the state is APPENDING.
     */
    public void onGridLastItemReached() {
        if (source == Source.LOCAL) {
            updateRequestQue();
        }
    }

    /**
     * Built with no Looper argument, so it runs on the thread that created the fragment. Each
     * message drops the cached folders and reloads. For genres it also resets the row count and
     * offset to -1 and the state to INVALID, so the next run recounts and reads from offset 0.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

                Log.e("ContentObserver","MusicPlaylistViewFragment :-  musicCategory : "+musicCategory);
                String key = getKey();
                contextManager.clearPlaylistGners(key);
                mediaPlayLists.clear();
                if (playListGenreAdapter != null) {
                    playListGenreAdapter.notifyDataSetChanged();
                }

                if (musicCategory == MusicCategory.GENRE) {
                    String TOTAL_GENRE_ITEMS = key + "totalItems";
                    contextManager.setGlobalIndex(TOTAL_GENRE_ITEMS, -1);
                    contextManager.setGlobalIndex(key + "dbOffset", -1);
                    contextManager.setMusicLoaderState(key, LoaderState.INVALID);
                }


                loadData();
            return false;
        }
    });

    /**
     * Offsets of pending page requests. LoadMoreTask removes an offset here once its page returns.
     */
    private ArrayList<Integer> requestQue = new ArrayList<>();

    /**
     * Starts one LoadMoreTask per call while the state is APPENDING. Failures are printed and
     * ignored.
     */
    private void updateRequestQue() {
        try {
            String key = getKey();
            LoaderState loaderstate = contextManager
                    .getMusicLoaderState(key);
            if (loaderstate == LoaderState.APPENDING) {
                int nextOffset = mediaPlayLists.size();
                    new LoadMoreTask().execute(nextOffset);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offsets of pages that came back with genres, added by LoadMoreTask.
     */
    private ArrayList<Integer> finishedQue = new ArrayList<>();


    /**
     * The parameter is an Integer, so remove(Object) deletes the matching value rather than the
     * entry at that index.
     */
    private void removeFromRequestQueue(Integer requestQ) {
        if (requestQue.contains(requestQ)) {
            requestQue.remove(requestQ);
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, and
     * newInstance uses it too.
     */
    public MusicPlaylistViewFragment() {

    }

    @Override
    protected void scrollListView(ListView listView, int scrollToPosition) {
        super.scrollListView(listView,scrollToPosition);
    }

    @Override
    public void enableSearchViewIfNeeded() {

    }

    @Override
    public void onSearch(SearchEvent searchEvent) {
        Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
    }

    @Override
    public void onDeviceChanged() {

    }

    @Override
    public void onPlaylistItemUpdate() {

    }

    @Override
    public void onMediaItemPlayed() {
        scrollListToCurrentItem();
    }

    /**
     * Finds the playing item by equality first. If that fails, it scans for an item with the same
     * id and scrolls there. Otherwise it passes the indexOf result, -1 when nothing matched.
     */
    private void scrollListToCurrentItem(){
        if (playlistItemsAdapter == null || playlistManager == null || mListViewSongs == null)
            return;
        int itemPosition = playlistItemsAdapter.getMusicItems().indexOf(playlistManager.getCurrentItem());
        if(itemPosition == -1) {
            ArrayList<MediaItem> mediaItems = playlistItemsAdapter.getMusicItems();
            for(int i=0; i<mediaItems.size();i++){
                if(mediaItems.get(i).getId().equals(playlistManager.getCurrentItem().getId())){
                    scrollListView(mListViewSongs ,i);
                    return;
                }
            }
        }
        scrollListView(mListViewSongs ,itemPosition);
    }
}
