/*
 * Shows the device's music albums or artists from the media store in a grid or a single-column
 * list, and narrows them by a search term. The view is built in a fixed order: the views are
 * looked up, the adapter is created and attached to a grid for the saved view style, and then a
 * cursor loader fills the adapter. Later searches run through an async query handler and swap
 * their cursor into the same adapter. Clicks on grid cells or adapter items become a MediaFolder
 * that is passed to the registered album listener, and each search cursor is remembered so it can
 * be closed when it is replaced.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jess.ui.TwoWayAdapterView;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.MusicPlaylistAdapter;
import com.calvinix.mediaplayer.adapters.MusicPlaylistCursorLoader;
import com.calvinix.mediaplayer.customviews.TwoWayGridView;
import com.calvinix.mediaplayer.fragments.MusicBaseFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.fragments.music.listener.OnAlbumSelectedListener;
import com.calvinix.mediaplayer.interfaces.GridLastItemReachedListener;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.SearchEvent;

/**
 * Acts as the grid's item-click listener and also implements the last-item callback, which does
 * nothing here.
 */
public class MusicGenreFragment extends MusicBaseFragment implements TwoWayAdapterView.OnItemClickListener, GridLastItemReachedListener {

    private static final String ARG_MUSIC_CATRGORY = "arg_music_category";
    /**
     * Static, so a term set by the two-argument newInstance or by onSearch is shared by every
     * instance of this fragment in the process rather than kept per fragment.
     */
    private static String searchText;
    public MusicGenreFragment() {
    }
    MusicItem.MusicCategory musicCategory;
    private TwoWayGridView mGridView;
    MusicPlaylistAdapter musicPlaylistAdapter;
    private FrameLayout gridContainer;
    private FrameLayout loadingContainer;
    TextView noItemsTxt;
    private ProgressBar progressBar;
    /**
     * Loader id passed to initLoader; calling initLoader again with the same id reuses the
     * existing loader and its data instead of creating a new one.
     */
    private final int LOAD_ID = 538248198;
    private View mParentView = null;
    private PreferenceManager preferenceManager;
    private MediaPlayerActivity mediaPlayerActivity;
    private MediaPlayerApplication mApp;
    private PlaylistGallery playlistGallery;
    private int queGridSize = 0;
    private OnAlbumSelectedListener onAlbumSelectedListener = null;
    /**
     * Last trimmed term sent to onSearch from the text field, compared against new input so
     * repeated terms do not trigger a new query.
     */
    private String searchString = "";
    private char[] index_chars = null;
    private MusicSongsViewFragment.MusicSortType musicSortType = null;
    private boolean isDescendingOrder = false;
    private int viewStyle = 0;
    private EditText edtSearch;
    private ImageView imageClose;
    private MusicPlaylistCursorLoader albumCursorLoader;
    /**
     * Cursor from the latest search; the close calls in this class only ever close this cursor,
     * and loader cursors are left to the loader.
     */
    private Cursor searchCursor;
    /**
     * Puts the category in the arguments bundle so it is restored with the fragment; onCreate
     * reads it back.
     */
    public static MusicGenreFragment newInstance(MusicItem.MusicCategory musicCategory) {
        MusicGenreFragment fragment = new MusicGenreFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MUSIC_CATRGORY, musicCategory);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Builds a fresh grid with the same divider spacing horizontally and vertically and with
     * columns stretched to fill the width; onViewStyleChanged sets the column count, listener and
     * adapter afterwards.
     */
    public TwoWayGridView createGridView(Activity mActivity) {
        TwoWayGridView mTwoWayGridView = null;
        mTwoWayGridView = new TwoWayGridView(mActivity);
        mTwoWayGridView.setCacheColorHint(Color.parseColor("#E8E8E8"));
        mTwoWayGridView.setGravity(Gravity.CENTER);
        int spacing = (int) getResources().getDimension(R.dimen.divider_size);
        mTwoWayGridView.setHorizontalSpacing(spacing);
        mTwoWayGridView.setVerticalScrollBarEnabled(false);
        mTwoWayGridView.setHorizontalScrollBarEnabled(false);
        mTwoWayGridView.setStretchMode(TwoWayGridView.STRETCH_COLUMN_WIDTH);
        mTwoWayGridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.divider_size));
        return mTwoWayGridView;
    }

    /**
     * Works like the one-argument factory, but the search text goes into the static field rather
     * than the arguments bundle, so it is not restored together with the arguments.
     */
    public static MusicGenreFragment newInstance(MusicItem.MusicCategory musicCategory, String search_text) {
        MusicGenreFragment fragment = new MusicGenreFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MUSIC_CATRGORY, musicCategory);
        fragment.setArguments(args);
        searchText = search_text;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews must find the containers before initControllers attaches the
        // grid to gridContainer, and showLoading inside loadData uses those same views.
        mParentView = inflater.inflate(R.layout.music_album_view, container, false);
        initViews(mParentView);
        initControllers();
        loadData();
        return mParentView;
    }

    @Override
    public void onViewStyleChanged(int viewStyle) {
        Activity activity = getActivity();
        if(activity != null) {
            // A new grid is created on every call, so the listener, column count and adapter are
            // all set again below. Style 0 gives 5 columns on tablets and 3 on phones; any other
            // value gives a one-column list wrapped in an inflated layout.
            mGridView = createGridView(getActivity());
            int dimen = (int) getResources().getDimension(R.dimen.divider_size);
            // On phones, bottom padding with clipping turned off lets the last row scroll clear of
            // the bottom edge instead of being cut off.
            if (!isTablet()) {
                mGridView.setPadding(0, 0, 0, dimen);
                mGridView.setClipToPadding(false);
            }
            mGridView.setOnItemClickListener(this);
            if (activity != null && activity instanceof MediaPlayerActivity) {
                MediaPlayerActivity mActivity = (MediaPlayerActivity) activity;
                mGridView.setStretchMode(TwoWayGridView.STRETCH_COLUMN_WIDTH);
                mGridView.setScrollDirectionLandscape(0);
                mGridView.setScrollDirectionPortrait(0);

                if (viewStyle == 0) {
                    if (mActivity.isTablet()) {
                        mGridView.setNumColumns(5);
                    } else {
                        mGridView.setNumColumns(3);
                    }
                    // The previous grid is removed first so the container only ever holds the
                    // newest one.
                    gridContainer.removeAllViews();
                    gridContainer.addView(mGridView);
                } else {
                    if (mActivity.isTablet() ) {
                        mGridView.setBackgroundColor(getResources().getColor(R.color.proximus_lighter_purple));
                    }
                    mGridView.setNumColumns(1);
                    mGridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.list_divider_small));
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View view = null;
                    // Tablets pick the artists or the album list layout by category, and phones
                    // use a single shared list layout; in each case the grid goes into its
                    // listGridContainer.
                    if(isTablet())
                        view = inflater.inflate( musicCategory == MusicItem.MusicCategory.ARTISTS ?
                                R.layout.music_artists_liststyle_layout :
                                R.layout.music_album_liststyle_layout, null, false);
                    else
                        view = inflater.inflate(R.layout.servers_liststyle_layout, null, false);

                    FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.listGridContainer);
                    gridContainer.removeAllViews();
                    // The grid sits inside the inflated wrapper, and the wrapper is what gets
                    // added to gridContainer.
                    frameLayout.addView(mGridView);
                    gridContainer.addView(view);
                }

                if (gridContainer != null) {
                    // The adapter is created once and keeps its cursor across rebuilds, so
                    // reattaching it shows the current rows again without a reload.
                    mGridView.setAdapter(musicPlaylistAdapter);
                    musicPlaylistAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBackButtonPressed() {

    }

    /**
     * Shows the spinner and then starts the loader; onLoadFinished later decides between showing
     * the grid and showing the empty message.
     */
    private void loadData() {
        showLoading();
        getLoaderManager().initLoader(LOAD_ID,
                null,
                new LoaderManager.LoaderCallbacks<Cursor>() {
                    @Override
                    public Loader<Cursor> onCreateLoader(int id,
                                                         Bundle args) {
                        // Keeps a reference to the loader it builds for the current category.
                        return albumCursorLoader = new MusicPlaylistCursorLoader(getActivity(), musicCategory);
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader,
                                               Cursor data) {
                        musicPlaylistAdapter.swapCursor(data);
                        // A result with no rows keeps the loading area visible with the no-items
                        // text and the grid hidden.
                        if(musicPlaylistAdapter != null && musicPlaylistAdapter.getCount() > 0) {
                            dissMissLoading();
                        } else {
                            showNoItemsFound();
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {
                        // Assigned null loader data so old data is no longer available
                        Cursor oldCursor = musicPlaylistAdapter.swapCursor(null);
                        // Only a cursor that came from a search is closed here; a cursor handed
                        // over by the loader is left alone.
                        if (oldCursor != null && oldCursor == searchCursor) {
                            oldCursor.close();
                            searchCursor = null;
                        }
                        if(musicPlaylistAdapter != null && musicPlaylistAdapter.getCount() > 0) {
                            dissMissLoading();
                        } else {
                            showNoItemsFound();
                        }
                    }
                }).startLoading();
    }


    @Override
    public void onSearch(String query) {
        // Null counts as an empty term, which becomes LIKE '%%' and so matches every row with a
        // non-null value in the searched column.
        if(query == null)
            query = "";
        searchText = query;

        if(musicPlaylistAdapter != null) {
            Context c = getActivity();
            String sortOrder = null;
            Uri uri = null;
            String[] projection = null;

            String selection = null;
            String[] albumProjection = new String[]{
                    MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.AlbumColumns.ALBUM,
                    MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS,
                    MediaStore.Audio.Artists.ARTIST,
                    MediaStore.Audio.Albums.ALBUM_ART
            };
            String[] artistsProjection = new String[]{
                    MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Artists.ARTIST,
                    MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                    MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                    MediaStore.Audio.Artists.ARTIST_KEY
            };
            // Albums are matched on the album title and artists on the artist name, each with its
            // own projection; sortOrder stays null, so the provider's default order applies.
            if(musicCategory == MusicItem.MusicCategory.ALBUMS) {
                uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
                selection = MediaStore.Audio.AlbumColumns.ALBUM;
                projection = albumProjection;
            } else if(musicCategory ==   MusicItem.MusicCategory.ARTISTS) {
                uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                projection = artistsProjection;
                selection = MediaStore.Audio.Albums.ARTIST;
            }
            if(c != null) {
                // A new handler is made for each search, and the query runs off the calling
                // thread; onQueryComplete is delivered on the thread that created the handler.
                QueryHandler queryHandler = new QueryHandler(c.getContentResolver());
                queryHandler.startQuery(1, null, uri, projection, getAlbumSelectionString(selection, query), null, sortOrder);
            }
            // The search event is sent as soon as the query is dispatched, before any results
            // arrive.
            Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
        }
    }
    /**
     * Receives search results and puts them into the adapter in place of whatever cursor it showed
     * before.
     */
    class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver res) {
            super(res);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The replaced cursor is closed only if it came from an earlier search, and the new
            // cursor is then recorded so the next search or a loader reset can close it. Example:
            // if search A is followed by search B, A's cursor is closed when B's cursor arrives.
            Cursor oldCursor = musicPlaylistAdapter.swapCursor(cursor);
            if (oldCursor != null && oldCursor == searchCursor) {
                oldCursor.close();
            }
            searchCursor = cursor;
        }
    }
    /**
     * Builds a LIKE clause with the term wrapped in % on both sides and quoted by sqlEscapeString,
     * which also doubles single quotes. Example: key album with term Rock 'n gives album LIKE
     * '%Rock ''n%'.
     */
    private String getAlbumSelectionString(String key, String searchKey) {
        StringBuilder string = new StringBuilder();
        string.append(key + " LIKE ").
                append(DatabaseUtils.sqlEscapeString("%" + searchKey + "%"));
        return string.toString();
    }
    @Override
    public boolean scrollTo(char[] index_chars) {
        // Falls back to the SONG sort when no sort type has been set.
        if(musicSortType != null) {
            return scrollTo(index_chars, musicSortType);
        } else {
            return scrollTo(index_chars,
                    MusicSongsViewFragment.MusicSortType.SONG);
        }
    }

    public boolean scrollTo( char[] index_chars,
                               MusicSongsViewFragment.MusicSortType musicSortType) {
        this.index_chars = index_chars;
        Log.v("AlphabetIndexer", "scrollTo ");
        // index_chars must hold at least one element, and only the first letter is used. The
        // adapter maps that letter to a section index and the section to a row position, and the
        // grid then jumps to that row.
        char letter = index_chars[0];
        String character = Character.toString(letter);
        if(!character.equals("#+=") && !character.equals("0-9")) {
            if(musicPlaylistAdapter != null) {
                int index = musicPlaylistAdapter.getIndexOfChar(character);
                int numberIndex = musicPlaylistAdapter.getPositionForSection(index);
                mGridView.setSelection(numberIndex);
            }
        }
        // Always returns false, whether or not the grid moved.
        return false;
    }

    @Override
    public void refreshListViews() {

    }

    @Override
    public void refreshViews() {
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are fetched here because initControllers reads the saved view type during
        // onCreateView, which runs after onCreate.
        preferenceManager = PreferenceManager.getPrefs(getActivity());
        if (getArguments() != null) {
            musicCategory = (MusicItem.MusicCategory) getArguments().get(ARG_MUSIC_CATRGORY);
        } else {
            // With no arguments the fragment shows albums.
            musicCategory = MusicItem.MusicCategory.ALBUMS;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MediaPlayerActivity; any other activity makes this cast throw.
        mediaPlayerActivity = (MediaPlayerActivity) activity;
        mApp = (MediaPlayerApplication) mediaPlayerActivity.getApplicationContext();
    }

    public void setOnAlbumSelectedListener(OnAlbumSelectedListener onAlbumSelectedListener) {
        this.onAlbumSelectedListener = onAlbumSelectedListener;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void enableSearchViewIfNeeded() {
        if(getActivity() != null) {
            MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) getActivity();
            // Lets the activity show or hide its search button according to this fragment's search
            // view visibility.
            mediaPlayerActivity.searchButtonVisible(getSearchViewVisibility());
        }
    }

    @Override
    public void onSearch(SearchEvent searchEvent) {
        // Only posts the search event; this overload does not filter the grid.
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

    }

    /**
     * Loading state: the grid is hidden and the spinner is shown, with the no-items text hidden.
     */
    private void showLoading() {
        gridContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        noItemsTxt.setVisibility(View.GONE);
    }

    private void showNoItemsFound() {
        // Does not change gridContainer; on the load path showLoading has already hidden it.
        noItemsTxt.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }
    private void dissMissLoading() {
        gridContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }
    private void initControllers() {
        // The adapter starts without a cursor, and loadData or a search supplies one later. It
        // must exist before onViewStyleChanged attaches it to the grid.
        musicPlaylistAdapter = new MusicPlaylistAdapter(getActivity(), null, musicCategory, isTablet());
        musicPlaylistAdapter.setOnItemClickListener(new MusicPlaylistAdapter.OnItemsClickListener() {
            @Override
            public void onItemClick(MediaFolder item, int position, View v) {
                if(musicPlaylistAdapter != null && onAlbumSelectedListener != null) {
                    onAlbumSelectedListener.onAlbumSelected(item, musicCategory);
                }
            }

            @Override
            public void onItemLongClick(int position, View v) {

            }
        });
        // Builds the grid in the view style saved in preferences.
        onViewStyleChanged(preferenceManager.getViewType());
    }

    private void initViews(View mParentView) {
        loadingContainer = (FrameLayout) mParentView.findViewById(R.id.loadingContainer);
        gridContainer = (FrameLayout) mParentView.findViewById(R.id.gridContainer);
        noItemsTxt = (TextView) mParentView.findViewById(R.id.no_items);
        progressBar = (ProgressBar) mParentView.findViewById(R.id.progressBar);

        edtSearch = (EditText) mParentView.findViewById(R.id.edtSearch);
        imageClose = (ImageView) mParentView.findViewById(R.id.imageClose);
        // The search field is optional in the layout, and the close button is wired only when the
        // field exists.
        if(edtSearch != null) {
            edtSearch.addTextChangedListener(searchListener);
            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text runs afterTextChanged with an empty string, which hides
                    // this button and runs the search again with an empty term.
                    edtSearch.setText("");
                }
            });
        }

    }

    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
        if(musicPlaylistAdapter != null && onAlbumSelectedListener != null) {
            // Maps the grid position to a MediaFolder through the adapter for the current
            // category.
            MediaFolder selectedAlbum = musicPlaylistAdapter.getMediaFolder(position, musicCategory);
            onAlbumSelectedListener.onAlbumSelected(selectedAlbum, musicCategory);
        }
    }

    public void showQueueInteraction() {
        mediaPlayerActivity.showPlaylist(true);
        PlaylistGallery galleryPlayList = mediaPlayerActivity.getPlaylistGallery();
        // Reuses a gallery the activity already has. Only when neither this fragment nor the
        // activity holds one does it ask the activity to build one sized by queGridSize, and then
        // it caches the result.
        if(playlistGallery == null && galleryPlayList == null) {
            mediaPlayerActivity.showQueueInteraction(queGridSize);
            playlistGallery = mediaPlayerActivity.getPlaylistGallery();
        } else if(galleryPlayList != null) {
            playlistGallery = galleryPlayList;
        }
    }

    @Override
    public void onGridLastItemReached() {


    }

    private final TextWatcher searchListener=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field always reruns the search with no filter, even if the previous term
            // was also empty.
            if (s.length() == 0) {
                imageClose.setVisibility(View.GONE);
                searchString = "";
                onSearch("");
            } else {
                imageClose.setVisibility(View.VISIBLE);
                String searchKey = edtSearch.getText().toString().trim();
                // Compares the trimmed text without regard to case, so typing Beat after beat, or
                // adding a trailing space, does not start a new query.
                if(!searchString.equalsIgnoreCase(searchKey)) {
                    searchString = searchKey;
                    onSearch(searchString);
                }
            }
        }
    };

}
