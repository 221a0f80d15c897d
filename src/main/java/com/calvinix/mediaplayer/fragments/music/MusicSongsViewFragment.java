/*
 * Lists the songs on the device in a drag-sort list backed by a cursor that an AsyncQueryHandler
 * fills off the main thread. Typing a search and tapping a sort header both end in startQuery,
 * which cancels any pending query and starts one built from searchText, musicSortType and
 * descendingOrder. onQueryComplete swaps the new cursor into SongsAdapter, ends the loading state
 * and scrolls again to the last index letters. A tap or a finished drag turns every row of the
 * current cursor into a MusicItem and hands the list and the chosen position to the activity.
 * Playback callbacks only rebind rows, so the now-playing marker follows the current item.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.DragController;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.SongsFilterableCursorAdapter;
import com.calvinix.mediaplayer.customviews.DragSortScrollListView;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.DateUtils;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.calvinix.mediaplayer.utils.TimeUtilities;

import java.util.ArrayList;

/**
 * All songs on the device (MediaStore.Audio.Media rows flagged as music) in one list, searchable
 * by title, artist or album and sorted by the column header the user taps. A tap, or a drag onto a
 * renderer, plays the whole list from that song.
 */
public class MusicSongsViewFragment extends MusicDetailsViewFragment implements View.OnClickListener, OnDragResult {

    /**
     * Keys of the argument Bundle that newInstance fills and onCreate reads back.
     */
    private static final String ARG_APP_CONTEXT = "arg_app_context";
    private static final String ARG_MUSIC_SOURCE = "arg_music_source";
    private static final String ARG_MUSIC_CATRGORY = "arg_music_category";
    private static final String ARG_SEARCH_TEXT = "arg_search_text";
    /**
     * One token serves every query, so cancelOperation(QUERY_TOKEN) drops whichever query is still
     * pending, whether a newer search starts or the view is destroyed.
     */
    private static final int QUERY_TOKEN = 1;

    /**
     * TITLE stays at index 5, the column SongsFilterableCursorAdapter.convertToString reads.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATE_MODIFIED
    };

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * The column the query sorts by; onClick maps each of the four sort headers to one value.
     */
    public enum MusicSortType {
        SONG, ARTISTS, ALBUM, DURATION
    }

    private AppContext appContext;
    private Source source;
    private MusicItem.MusicCategory musicCategory;
    /**
     * Never null: it stays "" unless an argument supplies text, and onSearch maps null to "" and
     * trims.
     */
    private String searchText = "";
    private MusicSortType musicSortType = MusicSortType.SONG;
    /**
     * False means ascending; sort resets it to false whenever a different column is picked.
     */
    private boolean descendingOrder = false;
    /**
     * The letters last passed to scrollTo, null until the first call; kept so that every new
     * cursor scrolls to them again.
     */
    private char[] index_chars = null;
    /**
     * The last status given to onPlaybackStatusUpdate; bindView hides the now-playing marker while
     * it equals the manual-stop status.
     */
    private String playbackStatus = "";

    private MediaPlayerActivity mediaPlayerActivity;
    private MediaPlayerApplication mApp;
    private DragSortScrollListView mListViewSongs;
    private ProgressBar songsProgressbar;
    private View noItemsFound;
    private View musicSongsHeader;
    private View musicListHeaderView;
    /**
     * The four sort headers; a header missing from the layout is stored as null and skipped
     * wherever the list is walked.
     */
    private final ArrayList<LinearLayout> headerList = new ArrayList<LinearLayout>();
    private SongsAdapter songsAdapter;
    private QueryHandler queryHandler;

    public MusicSongsViewFragment() {
    }

    /**
     * The arguments go through a Bundle so the fragment can be re-created with them; the three
     * objects travel as Serializable.
     */
    public static MusicSongsViewFragment newInstance(AppContext appContext, Source source, MusicItem.MusicCategory musicCategory,
                                                     String searchText) {
        MusicSongsViewFragment fragment = new MusicSongsViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_CONTEXT, appContext);
        args.putSerializable(ARG_MUSIC_SOURCE, source);
        args.putSerializable(ARG_MUSIC_CATRGORY, musicCategory);
        args.putString(ARG_SEARCH_TEXT, searchText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be a MediaPlayerActivity and its application context a
        // MediaPlayerApplication, otherwise these casts throw ClassCastException.
        mediaPlayerActivity = (MediaPlayerActivity) activity;
        mApp = (MediaPlayerApplication) activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            appContext = (AppContext) args.getSerializable(ARG_APP_CONTEXT);
            source = (Source) args.getSerializable(ARG_MUSIC_SOURCE);
            musicCategory = (MusicItem.MusicCategory) args.getSerializable(ARG_MUSIC_CATRGORY);
            if (args.getString(ARG_SEARCH_TEXT) != null)
                searchText = args.getString(ARG_SEARCH_TEXT);
        }
        // These defaults also apply when arguments exist but lack the keys, since getSerializable
        // then returns null.
        if (source == null)
            source = Source.LOCAL;
        if (musicCategory == null)
            musicCategory = MusicItem.MusicCategory.SONGS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_saved_songs_view, container, false);
        // Order matters: the adapter and handler must exist before onSearch, because onSearch
        // queries only once songsAdapter is set and startQuery returns early without a handler.
        initViews(view);
        songsAdapter = new SongsAdapter(getActivity());
        mListViewSongs.setAdapter(songsAdapter);
        queryHandler = new QueryHandler(getActivity().getContentResolver());
        // The list stays hidden behind the progress bar until dismissLoading runs on the first
        // result.
        showLoading();
        onSearch(searchText);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (queryHandler != null)
            queryHandler.cancelOperation(QUERY_TOKEN);
        // Indexers exist only once a cursor was set, so only then may the adapter take null.
        if (songsAdapter != null && songsAdapter.getCursor() != null)
            songsAdapter.changeCursor(null);
        // A null list is the sign, checked by onQueryComplete, scrollTo and the adapter's scroll
        // helpers, that the view is gone; a late result is then closed rather than bound.
        mListViewSongs = null;
        super.onDestroyView();
    }

    private void initViews(View view) {
        // The saved-queue edit toggle has no use for the device's songs.
        View editContainer = view.findViewById(R.id.container_edit_drag_sort);
        if (editContainer != null)
            editContainer.setVisibility(View.GONE);

        mListViewSongs = (DragSortScrollListView) view.findViewById(R.id.listViewSongs);
        // Reordering stays off; a long press opens the DragController layer instead, and finishing
        // a drag comes back through onDragFinished.
        mListViewSongs.setDragEnabled(false);
        songsProgressbar = (ProgressBar) view.findViewById(R.id.songs_progressBar);
        noItemsFound = view.findViewById(R.id.no_items_found);
        if (noItemsFound != null)
            noItemsFound.setVisibility(View.GONE);
        musicSongsHeader = view.findViewById(R.id.music_songs_header);
        musicListHeaderView = view.findViewById(R.id.music_songs_list_header);

        headerList.clear();
        headerList.add((LinearLayout) view.findViewById(R.id.header_songs));
        headerList.add((LinearLayout) view.findViewById(R.id.header_artist));
        headerList.add((LinearLayout) view.findViewById(R.id.header_album));
        headerList.add((LinearLayout) view.findViewById(R.id.header_duration));
        for (LinearLayout header : headerList) {
            if (header != null)
                header.setOnClickListener(this);
        }
        // Marks the default SONG column; it must follow the filling of headerList, which it walks.
        setSelectionHeader(R.id.header_songs);

        mListViewSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Plays the whole list from the tapped song.
                preparePlaylist(position);
            }
        });
        mListViewSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                MusicItem musicItem = getMusicItem(position);
                // Rows that cannot be read from the cursor open no drag layer.
                if (musicItem != null)
                    DragController.get(getActivity()).showDragLayer(MusicSongsViewFragment.this, v, mListViewSongs, position, musicItem);
                return false;
            }
        });
    }

    /**
     * A null query counts as empty, which lists every song.
     */
    @Override
    public void onSearch(String query) {
        // For example "  beat " is stored as "beat".
        searchText = query == null ? "" : query.trim();
        // Before onCreateView the adapter is null, so only searchText is kept and the first query
        // in onCreateView uses it.
        if (songsAdapter != null) {
            startQuery();
            Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
        }
    }

    private void startQuery() {
        if (queryHandler == null)
            return;
        queryHandler.cancelOperation(QUERY_TOKEN);
        // Keeps only rows MediaStore flags as music.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] selectionArgs = null;
        if (searchText.length() > 0) {
            selection += " AND (" + MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST
                    + " LIKE ? OR " + MediaStore.Audio.Media.ALBUM + " LIKE ?)";
            // Example: the text "beat" binds "%beat%" to all three placeholders, matching it
            // anywhere in title, artist or album; a % or _ in the text acts as a LIKE wildcard.
            String like = "%" + searchText + "%";
            selectionArgs = new String[]{like, like, like};
        }
        // The result arrives in QueryHandler.onQueryComplete on the thread that created the
        // handler, the one running onCreateView.
        queryHandler.startQuery(QUERY_TOKEN, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection,
                selectionArgs, getSortOrder());
    }

    private String getSortOrder() {
        // Text columns are wrapped in UPPER so case does not split the order; duration sorts by
        // its number. Example: ARTISTS with descendingOrder set gives "UPPER (artist) DESC".
        String direction = descendingOrder ? " DESC" : " ASC";
        switch (musicSortType) {
            case ARTISTS:
                return "UPPER (" + MediaStore.Audio.Media.ARTIST + ")" + direction;
            case ALBUM:
                return "UPPER (" + MediaStore.Audio.Media.ALBUM + ")" + direction;
            case DURATION:
                return MediaStore.Audio.Media.DURATION + direction;
            default:
                return "UPPER (" + MediaStore.Audio.Media.TITLE + ")" + direction;
        }
    }

    /**
     * The column the A-Z index matches: the sorted one, or the title when sorted by duration.
     */
    private String getIndexColumn() {
        // DURATION falls to the default, so the index then matches titles.
        switch (musicSortType) {
            case ARTISTS:
                return MediaStore.Audio.Media.ARTIST;
            case ALBUM:
                return MediaStore.Audio.Media.ALBUM;
            default:
                return MediaStore.Audio.Media.TITLE;
        }
    }

    /**
     * Runs the songs query on a worker thread and returns the cursor to the fragment; each new
     * query cancels the previous one by its shared token.
     */
    class QueryHandler extends AsyncQueryHandler {

        QueryHandler(ContentResolver res) {
            super(res);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The view was destroyed or the adapter was never made: no adapter takes this cursor,
            // so it is closed here.
            if (mListViewSongs == null || songsAdapter == null) {
                if (cursor != null)
                    cursor.close();
                return;
            }
            // Skips handing null to an adapter that never had a cursor, for the same reason given
            // in onDestroyView.
            if (cursor != null || songsAdapter.getCursor() != null)
                songsAdapter.changeCursor(cursor);
            dismissLoading();
            // The last chosen index letter is applied again to the new rows.
            if (index_chars != null)
                scrollTo(index_chars);
        }
    }

    /**
     * Scrolls to the first song whose index column starts with one of the chars, ignoring case.
     * Returns false when no song matches.
     */
    @Override
    public boolean scrollTo(char[] chars) {
        // Stored before the checks, so letters chosen while no cursor exists yet are applied once
        // onQueryComplete runs.
        index_chars = chars;
        Cursor cursor = songsAdapter != null ? songsAdapter.getCursor() : null;
        if (cursor == null || chars == null || mListViewSongs == null)
            return false;
        // The index follows the current sort, so the letters land in the column the list is
        // ordered by.
        int column = cursor.getColumnIndex(getIndexColumn());
        // Walks rows from 0 in sorted order; moveToPosition returns false past the last row, which
        // ends the loop. Example: chars {'b'} under title sort stops at the first title starting
        // with "B" or "b".
        for (int position = 0; cursor.moveToPosition(position); position++) {
            String value = cursor.getString(column);
            if (value != null && value.length() > 0 && startsWithAny(value.charAt(0), chars)) {
                scrollListView(mListViewSongs, position);
                return true;
            }
        }
        return false;
    }

    /**
     * Compares upper-cased chars, so 'a' matches a value starting with 'A'.
     */
    private static boolean startsWithAny(char first, char[] chars) {
        for (char c : chars) {
            if (Character.toUpperCase(c) == Character.toUpperCase(first))
                return true;
        }
        return false;
    }

    /**
     * Tapping the sorted header again flips its order; another header sorts ascending by its column.
     */
    private void sort(MusicSortType sortType, int headerId) {
        // Example: while sorted by SONG ascending, tapping the song header gives SONG descending;
        // tapping the artist header then gives ARTISTS ascending.
        if (musicSortType == sortType) {
            descendingOrder = !descendingOrder;
        } else {
            musicSortType = sortType;
            descendingOrder = false;
        }
        // The adapter gets the new sort before the query runs, so it holds the order the next
        // cursor arrives in.
        songsAdapter.setSortType(musicSortType, descendingOrder);
        setSelectionHeader(headerId);
        startQuery();
    }

    private void setSelectionHeader(int id) {
        // In the chosen header the ImageView is shown, and selected only when descending; in the
        // others it turns INVISIBLE, which keeps its layout space. Text colours switch between the
        // selected and unselected header colours.
        for (LinearLayout header : headerList) {
            if (header == null)
                continue;
            boolean selected = header.getId() == id;
            for (int i = 0; i < header.getChildCount(); i++) {
                View v = header.getChildAt(i);
                if (v instanceof ImageView) {
                    v.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                    v.setSelected(selected && descendingOrder);
                } else if (v instanceof TextView) {
                    ((TextView) v).setTextColor(getResources().getColor(
                            selected ? R.color.headerItemTextSelected : R.color.headerItemTextUnselected));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id change nothing.
        switch (v.getId()) {
            case R.id.header_songs:
                sort(MusicSortType.SONG, v.getId());
                break;
            case R.id.header_artist:
                sort(MusicSortType.ARTISTS, v.getId());
                break;
            case R.id.header_album:
                sort(MusicSortType.ALBUM, v.getId());
                break;
            case R.id.header_duration:
                sort(MusicSortType.DURATION, v.getId());
                break;
        }
    }

    /**
     * Reads whichever row the cursor is on, so callers move it first.
     */
    private static MusicItem toMusicItem(Cursor cursor, Source source) {
        MusicItem musicItem = new MusicItem(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)), source);
        musicItem.setId(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
        musicItem.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
        musicItem.setArtistName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
        musicItem.setAlbumName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
        musicItem.setMIMEType(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
        // MediaStore DURATION is in milliseconds; items keep whole seconds.
        int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000;
        // Example: a DURATION of 215000 ms is stored as 215 seconds.
        musicItem.setDuration(duration);
        musicItem.setDurationString(TimeUtilities.seconds2DurationString(duration));
        // DATE_MODIFIED comes as text and is parsed as a long; a null value leaves the date unset.
        String date = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
        if (date != null)
            musicItem.setDate(DateUtils.getDateTaken(Long.parseLong(date)));
        long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        // The thumbnail is the album art URI of the song's album, as the list rows show it.
        musicItem.setThumbNailUri(ContentUris.withAppendedId(ALBUM_ART_URI, albumId).toString());
        return musicItem;
    }

    /**
     * Null when there is no cursor or the position is outside its rows.
     */
    private MusicItem getMusicItem(int position) {
        Cursor cursor = songsAdapter != null ? songsAdapter.getCursor() : null;
        return cursor != null && cursor.moveToPosition(position) ? toMusicItem(cursor, source) : null;
    }

    /**
     * The songs in the order shown.
     */
    private ArrayList<MediaItem> getSongs() {
        // Converts every row on each call, so a tap costs one MusicItem per listed song.
        ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
        Cursor cursor = songsAdapter != null ? songsAdapter.getCursor() : null;
        if (cursor != null) {
            for (int position = 0; cursor.moveToPosition(position); position++)
                songs.add(toMusicItem(cursor, source));
        }
        return songs;
    }

    private void preparePlaylist(int position) {
        ArrayList<MediaItem> songs = getSongs();
        // Positions outside the list are ignored; the whole list is passed so playback can
        // continue past the chosen song.
        if (position >= 0 && position < songs.size())
            mediaPlayerActivity.preparePlaylist(songs, null, appContext, source, position);
    }

    @Override
    public void onDragFinished(int selectedItemPosition) {
        // The position is the one showDragLayer was given on the long press.
        preparePlaylist(selectedItemPosition);
    }

    /**
     * URI of the item playing now: the local player's in ANDROID mode, the renderer queue's
     * otherwise.
     */
    private String getNowPlayingUri() {
        MediaItem current;
        // Null before onAttach sets mApp, or when nothing is current.
        if (mApp == null)
            return null;
        if (mApp.deviceMode == DeviceMode.ANDROID)
            current = MusicPlayer.getInstance(mApp).getCurrentMediaItem();
        else
            current = PlaylistManager.getInstance(mApp).getCurrentItem();
        return current != null ? current.getURI() : null;
    }

    public void onPlaybackStatusUpdate(String status) {
        // Rebinding is enough, because bindView reads playbackStatus for each row.
        playbackStatus = status;
        refreshListViews();
    }

    @Override
    public void refreshListViews() {
        // Rebinds the visible rows from the current cursor without a new query.
        if (songsAdapter != null)
            songsAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshViews() {
    }

    @Override
    public void onDeviceChanged() {
        // The device mode decides which player getNowPlayingUri asks, so markers must be redrawn.
        refreshListViews();
    }

    @Override
    public void onPlaylistItemUpdate() {
        refreshListViews();
    }

    @Override
    public void onMediaItemPlayed() {
        // Redraws the markers, then scrolls to the row of the item now playing, if it is listed.
        refreshListViews();
        if (songsAdapter != null)
            songsAdapter.scrollToNowPlaying();
    }

    @Override
    public void onBackButtonPressed() {
        // Back only closes an open drag layer and its fade view; otherwise it does nothing here.
        if (DragController.get(getActivity()).isVisible()) {
            getActivity().findViewById(R.id.fade_view).setVisibility(View.GONE);
            DragController.get(getActivity()).dismiss();
        }
    }

    @Override
    public void enableSearchViewIfNeeded() {
        // Runs only while attached, since getActivity is null otherwise.
        if (getActivity() != null) {
            MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) getActivity();
            mediaPlayerActivity.searchButtonVisible(getSearchViewVisibility());
        }
    }

    @Override
    public void onSearch(SearchEvent searchEvent) {
        // Searches with the event's query text.
        onSearch(searchEvent.getQuery());
    }

    private void showLoading() {
        // Hides the list while the progress bar shows.
        mListViewSongs.setVisibility(View.GONE);
        if (songsProgressbar != null)
            songsProgressbar.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        mListViewSongs.setVisibility(View.VISIBLE);
        // Set only now, so "no items" is not shown while the first query runs.
        if (noItemsFound != null)
            mListViewSongs.setEmptyView(noItemsFound);
        if (songsProgressbar != null)
            songsProgressbar.setVisibility(View.GONE);
        if (musicSongsHeader != null)
            musicSongsHeader.setVisibility(View.VISIBLE);
        if (musicListHeaderView != null)
            musicListHeaderView.setVisibility(songsAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Holds a row's views, found once in newView, so bindView does no lookups.
     */
    private static class ViewHolder {
        TextView txtTitle, txtArtistName, txtAlbum, txtDuration, txtOverlayTitle;
        ImageView imgAlbumArt;
        RelativeLayout nowPlayingOverlay;
        View dragElements;
    }

    /**
     * Binds songs to music_songs_views_item rows, marking the one playing now.
     */
    private class SongsAdapter extends SongsFilterableCursorAdapter {

        SongsAdapter(Context context) {
            // Starts without a cursor; the first one comes from onQueryComplete.
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.music_songs_views_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.txtTitle = (TextView) view.findViewById(R.id.title);
            holder.txtArtistName = (TextView) view.findViewById(R.id.music_songs_artist);
            holder.txtAlbum = (TextView) view.findViewById(R.id.music_songs_albumname);
            holder.txtDuration = (TextView) view.findViewById(R.id.music_songs_duration);
            holder.txtOverlayTitle = (TextView) view.findViewById(R.id.music_title);
            holder.imgAlbumArt = (ImageView) view.findViewById(R.id.music_songs_album_art_imageview);
            holder.nowPlayingOverlay = (RelativeLayout) view.findViewById(R.id.container_music_overlay);
            holder.dragElements = view.findViewById(R.id.drag_elements_container);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            holder.txtTitle.setText(title);
            holder.txtArtistName.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
            holder.txtAlbum.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
            // Durations are shown in seconds, divided from milliseconds as in toMusicItem.
            holder.txtDuration.setText(TimeUtilities.seconds2DurationString(
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000));
            // The drag handles stay hidden because reordering is off.
            if (holder.dragElements != null)
                holder.dragElements.setVisibility(View.GONE);
            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            // The music placeholder stands in when a song's album has no art to load.
            ImageFactory.get(context).setErrorPlaceholder(R.drawable.placeholder_music_2x)
                    .Load(holder.imgAlbumArt, ContentUris.withAppendedId(ALBUM_ART_URI, albumId).toString(), R.drawable.placeholder_music_2x);

            // A manual stop hides the marker even on the row that matches the current item.
            String uri = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            String nowPlayingUri = getNowPlayingUri();
            // Example: if the current item's URI equals this row's DATA path and the status is
            // anything but the manual-stop status, the overlay shows with the title.
            boolean playing = nowPlayingUri != null && nowPlayingUri.equals(uri) && !"proximus_manual_stop".equals(playbackStatus);
            holder.nowPlayingOverlay.setVisibility(playing ? View.VISIBLE : View.GONE);
            if (playing)
                holder.txtOverlayTitle.setText(title);
        }

        @Override
        public void scrollToIndexAfterQuery(int charIndex) {
            // getPositionForSection maps the index section to a list row; it needs a cursor, which
            // is checked first.
            if (mListViewSongs != null && getCursor() != null)
                scrollListView(mListViewSongs, getPositionForSection(charIndex));
        }

        @Override
        public void scrollToNowPlaying() {
            // Scrolls to the first row whose DATA path equals the now-playing URI; leaves the list
            // where it is when none matches.
            Cursor cursor = getCursor();
            String nowPlayingUri = getNowPlayingUri();
            if (cursor == null || nowPlayingUri == null || mListViewSongs == null)
                return;
            int column = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            for (int position = 0; cursor.moveToPosition(position); position++) {
                if (nowPlayingUri.equals(cursor.getString(column))) {
                    scrollListView(mListViewSongs, position);
                    return;
                }
            }
        }

        /**
         * The provider's songs changed: query again rather than requery the old cursor.
         */
        @Override
        protected void onContentChanged() {
            // Starts a fresh query with the current search and sort, cancelling any pending one.
            startQuery();
        }
    }
}
