/*
 * Shows the device's music as a grid or single-column list of albums or artists, chosen by the
 * category argument, and passes a tapped entry to a registered listener. onCreateView finds the
 * views, builds the adapter and grid, then runs an empty search. onSearch starts an asynchronous
 * MediaStore query, and the inner QueryHandler hands the resulting cursor to the adapter before
 * hiding the loading panel. A search box, when the layout has one, re-runs the query as its text
 * changes, and scrollTo jumps the grid to a chosen letter's section. The destroyed flag, set in
 * onDestroy, makes late results close their cursor instead of reaching the adapter.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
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
import com.calvinix.mediaplayer.adapters.MusicAlbumArtistAdapter;
import com.calvinix.mediaplayer.adapters.MusicAlbumArtistCursorLoader;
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
 * Implements the grid's item-click callback for taps, and the last-item callback, which does
 * nothing here.
 */
public class MusicAlbumViewFragment extends MusicBaseFragment implements TwoWayAdapterView.OnItemClickListener,
        GridLastItemReachedListener {

    /**
     * Key under which newInstance stores the category; onCreate reads it back.
     */
    private static final String ARG_MUSIC_CATRGORY = "arg_music_category";
    /**
     * Static, so every instance shares it. The two-argument newInstance sets it, and each onSearch
     * overwrites it with the current query.
     */
    private static String searchText;
    MusicAlbumArtistAdapter musicAlbumAdapter;
    TextView noItemsTxt;
    MusicItem.MusicCategory musicCategory;
    private final int LOAD_ID = 538248198;
    private View mParentView = null;
    /**
     * Passed to the activity's showQueueInteraction; nothing in this class changes it from 0.
     */
    private int queGridSize = 0;
    private MediaPlayerActivity mediaPlayerActivity;
    private PlaylistGallery playlistGallery;
    private PreferenceManager preferenceManager;
    private OnAlbumSelectedListener onAlbumSelectedListener = null;
    /**
     * Last trimmed text sent from the search box, compared against new input so that repeated text
     * does not start another query.
     */
    private String searchString = "";
    /**
     * Letters of the last scrollTo request, kept so the adapter's onNotifySetChanged callback can
     * repeat the jump after new data arrives.
     */
    private char[] index_chars = null;
    /**
     * Stays null in this class, so scrollTo(char[]) falls back to SONG.
     */
    private MusicSongsViewFragment.MusicSortType musicSortType = null;
    private boolean isDescendingOrder = false;
    private MediaPlayerApplication mApp;
    private ProgressBar progressBar;
    private FrameLayout loadingContainer, gridContainer;
    private int viewStyle = 0;
    private TwoWayGridView mGridView;
    private EditText edtSearch;
    private ImageView imageClose;
    private MusicAlbumArtistCursorLoader albumCursorLoader;
    /**
     * Set in onDestroy and checked by QueryHandler, so that results arriving after destruction are
     * closed rather than given to the adapter.
     */
    private boolean destroyed = false;

    public MusicAlbumViewFragment() {
    }

    /**
     * The category travels in the arguments Bundle, so it is kept when the fragment is re-created;
     * onCreate reads it back.
     */
    public static MusicAlbumViewFragment newInstance(MusicItem.MusicCategory musicCategory) {

        MusicAlbumViewFragment fragment = new MusicAlbumViewFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_MUSIC_CATRGORY, musicCategory);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new grid with divider-sized spacing and stretched columns. onViewStyleChanged calls
     * it on every style change, so a fresh grid replaces the old one instead of the old one being
     * reconfigured.
     */
    public TwoWayGridView createGridView(Activity mActivity) {
        TwoWayGridView mTwoWayGridView = new TwoWayGridView(mActivity);
        mTwoWayGridView.setCacheColorHint(Color.parseColor("#E8E8E8"));
        mTwoWayGridView.setGravity(Gravity.CENTER);
        mTwoWayGridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.divider_size));
        mTwoWayGridView.setVerticalScrollBarEnabled(false);
        mTwoWayGridView.setHorizontalScrollBarEnabled(false);
        mTwoWayGridView.setStretchMode(TwoWayGridView.STRETCH_COLUMN_WIDTH);
        mTwoWayGridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.divider_size));
        return mTwoWayGridView;
    }

    /**
     * Unlike the category, search_text goes into the static field and not the Bundle. The first
     * onSearch replaces it, and loadData triggers that with an empty query.
     */
    public static MusicAlbumViewFragment newInstance(MusicItem.MusicCategory musicCategory, String search_text) {
        MusicAlbumViewFragment fragment = new MusicAlbumViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MUSIC_CATRGORY, musicCategory);
        fragment.setArguments(args);
        searchText = search_text;
        return fragment;
    }

    /**
     * Order matters: initViews must fill the container fields before initControllers builds the
     * adapter and calls onViewStyleChanged, which adds the grid to gridContainer. loadData needs
     * the adapter, because onSearch does nothing while it is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.music_album_view, container, false);
        initViews(mParentView);
        initControllers();
        loadData();
        return mParentView;
    }

    /**
     * Style 0 gives 5 columns on tablets and 3 on phones. Any other value gives one column wrapped
     * in a list layout chosen by device and category; on a phone with style 1, for example, the
     * grid sits in the servers list layout for either category.
     */
    @Override
    public void onViewStyleChanged(int viewStyle) {
        Activity activity = getActivity();
        if(activity != null) {
            mGridView = createGridView(getActivity());
            int dimen = (int) getResources().getDimension(R.dimen.divider_size);
            // On phones this keeps a divider-sized gap below the last row, while items can still
            // draw into that padding as they scroll.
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
                    // Removing the old children first leaves only one grid in the container when
                    // the style is switched repeatedly.
                    gridContainer.removeAllViews();
                    gridContainer.addView(mGridView);
                } else {
                    if (mActivity.isTablet()) {
                        mGridView.setBackgroundColor(getResources().getColor(R.color.proximus_lighter_purple));
                    }
                    mGridView.setNumColumns(1);
                    mGridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.list_divider_small));
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    // Nested choice: a tablet picks the artists or album list layout by category,
                    // and a phone always uses the servers list layout. Whichever is chosen must
                    // contain listGridContainer, which receives the grid.
                    View view = inflater.inflate(isTablet() ? musicCategory == MusicItem.MusicCategory.ARTISTS ? R.layout.music_artists_liststyle_layout :
                            R.layout.music_album_liststyle_layout : R.layout.servers_liststyle_layout, null, false);
                    FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.listGridContainer);
                    gridContainer.removeAllViews();
                    frameLayout.addView(mGridView);
                    gridContainer.addView(view);
                }
                // The new grid has no adapter yet, so the existing adapter is attached and
                // refreshed to show the cursor already loaded, without querying again.
                if(gridContainer != null) {
                    mGridView.setAdapter(musicAlbumAdapter);
                    musicAlbumAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBackButtonPressed() {

    }

    /**
     * The initial load is an empty search; its LIKE '%%' pattern matches every non-null name.
     */
    private void loadData() {
        onSearch("");
    }

    /**
     * A null query becomes empty, and nothing is queried until initControllers has created the
     * adapter. Albums query the media table through getAlbumSelection, so rows are grouped per
     * album with a song count. Artists query the artists table, filtered by name. Any other
     * category starts no query but still sends ITEM_SEARCHED.
     */
    @Override
    public void onSearch(String query) {
        if (query == null) {
            query = "";
        }
        searchText = query;
        if (musicAlbumAdapter != null) {

            String mSelection2 = null;
            String sortOrder = null;
            String[] ss = {MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.AlbumColumns.ALBUM,
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                    MediaStore.Audio.AlbumColumns.ARTIST,
                    MediaStore.Audio.AlbumColumns.ALBUM_ART


            };
            // Media-table columns. The last entry counts the songs in each group and gives the
            // result the albums table's song-count column name, so it can be read under that name.
            String[] PROJECTION = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.MIME_TYPE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DATE_MODIFIED,
                    "count(" + MediaStore.Audio.Media._ID + ") as " + MediaStore.Audio.Albums.NUMBER_OF_SONGS

            };

            // Not a valid selection on its own: getAlbumSelection appends it after closing the
            // WHERE parenthesis, so it acts as a GROUP BY on album id.
            mSelection2 = "group by " + MediaStore.Audio.Media.ALBUM_ID;

            String[] artistsProjection = new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.ArtistColumns.ARTIST,
                    MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS,
                    MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS,
                    MediaStore.Audio.ArtistColumns.ARTIST_KEY};

            if (musicCategory == MusicItem.MusicCategory.ALBUMS) {
                Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
                Activity activity = getActivity();
                if (activity != null) {
                    Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    QueryHandler albumQueryHandler = new QueryHandler(activity.getContentResolver());
                    // onQueryComplete ignores the token 1 and the null cookie. The sort order is
                    // null because getAlbumSelection carries its own ORDER BY.
                    albumQueryHandler.startQuery(1, null, queryUri, PROJECTION, getAlbumSelection(query, mSelection2), null, null);
                }

            } else if (musicCategory == MusicItem.MusicCategory.ARTISTS) {
                Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String[] projection = artistsProjection;
                String selection = MediaStore.Audio.ArtistColumns.ARTIST;
                Activity activity = getActivity();
                if (activity != null) {
                    QueryHandler queryHandler = new QueryHandler(activity.getContentResolver());
                    // No selection arguments and no sort order are passed; the query text is put
                    // into the selection string itself.
                    queryHandler.startQuery(1, null, uri, projection, getAlbumSelectionString(selection, query), null, sortOrder);
                }
            }

            Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);

        }
    }

    /**
     * AsyncQueryHandler runs the query off the calling thread and delivers onQueryComplete on the
     * thread that created the handler, here the main thread, so the callback can touch views. Each
     * search creates a new handler.
     */
    class QueryHandler extends AsyncQueryHandler{

        QueryHandler(ContentResolver res) {
            super(res);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (destroyed) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // Hands the cursor, possibly null, to the adapter, then shows the grid and hides the
            // loading panel.
            musicAlbumAdapter.changeCursor(cursor);
            dissMissLoading();
        }
    }

    // Closes the provider's WHERE parenthesis to append a GROUP BY and ORDER BY; the trailing comment swallows the rest
    private String getAlbumSelection(String searchKey, String mSelection) {
        // Single quotes are doubled for SQL. For the query rock'n the result is (album LIKE
        // '%rock''n%' OR _display_name LIKE '%rock''n%') AND is_music != 0) group by album_id
        // ORDER BY album ASC --(.
        StringBuilder string = new StringBuilder();
        String escapedKey = searchKey.replace("'", "''");
        string.append("(");
        string.append(MediaStore.Audio.AlbumColumns.ALBUM + " LIKE ").append("\'%" + escapedKey + "%\'");
        string.append(" OR ");
        string.append(MediaStore.Audio.Media.DISPLAY_NAME + " LIKE ").append("\'%" + escapedKey + "%\'");
        string.append(")");
        string.append(" AND ");
        string.append(MediaStore.Audio.Media.IS_MUSIC + " != 0");
        string.append(") ");
        string.append(mSelection);
        string.append(" ORDER BY " + MediaStore.Audio.AlbumColumns.ALBUM + " ASC");
        string.append(" --(");
        return string.toString();
    }

    /**
     * Builds key LIKE '%query%' with quotes doubled; an empty query gives LIKE '%%', which matches
     * every non-null artist name.
     */
    private String getAlbumSelectionString(String key, String searchKey) {
        StringBuilder string = new StringBuilder();
        string.append(key + " LIKE ").append("\'%" + searchKey.replace("'", "''") + "%\'");
        return string.toString();
    }

    /**
     * Uses the stored sort type, or SONG when none is set, and returns whatever the two-argument
     * form returns.
     */
    @Override
    public boolean scrollTo(char[] index_chars) {
        boolean scroll = false;
        this.index_chars = index_chars;
        if (musicSortType != null) {
            scroll = scrollTo(index_chars, musicSortType);
        } else {
            scroll = scrollTo(index_chars, MusicSongsViewFragment.MusicSortType.SONG);
        }
        return scroll;
    }

    /**
     * Only the first character counts. The adapter turns it into a section index, then into a grid
     * position, which is selected. Nothing moves while the adapter is missing or empty, and every
     * path returns false.
     */
    public boolean scrollTo(char[] indexChars, MusicSongsViewFragment.MusicSortType musicSortType) {
        this.index_chars = indexChars;
        Log.v("AlphabetIndexer", "scrollTo ");
        char letter = indexChars[0];
        String character = Character.toString(letter);
        if (character.equals("#+=") || character.equals("0-9")) {
            return false;
        }

        if (musicAlbumAdapter != null && musicAlbumAdapter.getCount() > 0) {
            int index = musicAlbumAdapter.getIndexOfChar(character);
            int numberIndex = musicAlbumAdapter.getPositionForSection(index);
            mGridView.setSelection(numberIndex);
        }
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

    /**
     * Missing arguments default to ALBUMS, so a fragment built with the no-argument constructor
     * shows albums.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = PreferenceManager.getPrefs(getActivity());
        if (getArguments() != null) {
            musicCategory = (MusicItem.MusicCategory) getArguments().get(ARG_MUSIC_CATRGORY);
        } else {
            musicCategory = MusicItem.MusicCategory.ALBUMS;
        }
    }

    /**
     * Both casts expect this app's activity and application types; attaching to any other activity
     * throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mediaPlayerActivity = (MediaPlayerActivity) activity;
        mApp = (MediaPlayerApplication) mediaPlayerActivity.getApplicationContext();
    }

    /**
     * Without a listener, both click paths ignore taps.
     */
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

    /**
     * Setting destroyed before detaching the cursor makes queries still running close their
     * results when they arrive, instead of reattaching one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (musicAlbumAdapter != null) {
            musicAlbumAdapter.changeCursor(null);
        }
    }

    /**
     * Shows or hides the activity's search button according to getSearchViewVisibility from the
     * base class.
     */
    @Override
    public void enableSearchViewIfNeeded() {
        if (getActivity() != null) {
            MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) getActivity();
            mediaPlayerActivity.searchButtonVisible(getSearchViewVisibility());
        }
    }

    /**
     * Only broadcasts ITEM_SEARCHED; the event's contents do not filter anything.
     */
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

    }


    private void showLoading() {
        gridContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        noItemsTxt.setVisibility(View.GONE);
    }

    private void showNoItemsFound() {
        noItemsTxt.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after every query result, including an empty or null cursor, so the grid becomes
     * visible even when it has no rows.
     */
    private void dissMissLoading() {
        gridContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * The adapter starts without a cursor and onSearch supplies one later. Its onNotifySetChanged
     * repeats the last letter jump, so refreshed data keeps the chosen position.
     */
    private void initControllers() {
        musicAlbumAdapter = new MusicAlbumArtistAdapter(getActivity(), null, musicCategory, isTablet());
        musicAlbumAdapter.setOnItemClickListener(new MusicAlbumArtistAdapter.OnItemsClickListener() {
            @Override
            public void onItemClick(MediaFolder item, int position, View v) {
                if (musicAlbumAdapter != null && onAlbumSelectedListener != null) {
                    onAlbumSelectedListener.onAlbumSelected(item, musicCategory);
                }
            }

            @Override
            public void onItemLongClick(int position, View v) {

            }

            @Override
            public void onNotifySetChanged() {
                if (index_chars != null) {
                    scrollTo(index_chars);
                }

            }
        });
        // Builds and attaches the grid for the saved view style. This must come after the adapter
        // exists, because onViewStyleChanged binds the adapter.
        onViewStyleChanged(preferenceManager.getViewType());
    }

    /**
     * The search box and its clear button are optional in the layout. Both are wired only when
     * edtSearch is found, and imageClose is expected to exist alongside it.
     */
    private void initViews(View mParentView) {
        loadingContainer = (FrameLayout) mParentView.findViewById(R.id.loadingContainer);
        gridContainer = (FrameLayout) mParentView.findViewById(R.id.gridContainer);
        noItemsTxt = (TextView) mParentView.findViewById(R.id.no_items);
        progressBar = (ProgressBar) mParentView.findViewById(R.id.progressBar);
        edtSearch = (EditText) mParentView.findViewById(R.id.edtSearch);
        imageClose = (ImageView) mParentView.findViewById(R.id.imageClose);
        if (edtSearch != null) {
            edtSearch.addTextChangedListener(searchListener);
            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text triggers afterTextChanged with empty text, which reloads
                    // the full list.
                    edtSearch.setText("");
                }
            });
        }
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    private final TextWatcher searchListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides the clear button and reloads everything, even when searchString was
            // already empty.
            if (s.length() == 0) {
                imageClose.setVisibility(View.GONE);
                searchString = "";
                onSearch("");
            } else {
                imageClose.setVisibility(View.VISIBLE);
                //search for results
                String searchKey = edtSearch.getText().toString().trim();
                // The comparison ignores case and the key is trimmed, so changing only letter case
                // or adding spaces at the ends does not start a new query.
                if (!(searchString.equalsIgnoreCase(searchKey))) {
                    searchString = searchKey;
                    onSearch(searchString);

                }
            }
        }
    };

    /**
     * A grid tap looks up the MediaFolder by position in the adapter. The adapter's own click
     * callback forwards its item directly, so both routes reach onAlbumSelected with the current
     * category.
     */
    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
        if (musicAlbumAdapter != null && onAlbumSelectedListener != null) {
            MediaFolder selectedAlbum = musicAlbumAdapter.getMediaFolder(position, musicCategory);
            onAlbumSelectedListener.onAlbumSelected(selectedAlbum, musicCategory);
        }
    }

    /**
     * Shows the playlist, then reuses the activity's gallery when there is one. Only when neither
     * the activity nor this fragment holds a gallery does it ask the activity to create one sized
     * by queGridSize, and it keeps the result.
     */
    public void showQueueInteraction() {
        mediaPlayerActivity.showPlaylist(true);
        PlaylistGallery galleryPlayList = mediaPlayerActivity.getPlaylistGallery();
        if (playlistGallery == null && galleryPlayList == null) {
            mediaPlayerActivity.showQueueInteraction(queGridSize);
            playlistGallery = mediaPlayerActivity.getPlaylistGallery();
        } else {
            if (galleryPlayList != null) {
                playlistGallery = galleryPlayList;
            }
        }
    }

    /**
     * Does nothing; each query delivers its whole result in one cursor.
     */
    @Override
    public void onGridLastItemReached() {

    }
}
