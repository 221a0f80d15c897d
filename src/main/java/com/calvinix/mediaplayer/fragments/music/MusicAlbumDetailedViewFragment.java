/*
 * Shows one album or artist as a header with art, title and subtitle, a list of songs and, for
 * artists, a horizontal grid of that artist's albums. newInstance packs the arguments that
 * onCreate reads back, and onAttach captures the activity and playlist manager before onCreateView
 * uses them. onCreateView binds the views and builds the song adapter over the musicItems list. It
 * then either starts an AlbumsLoader or, for an artist on a phone, fills the list straight from
 * the folder. Each load refills musicItems in place and notifies the adapter. Tapping a song, or
 * finishing a drag, passes the adapter's list and a position to the activity's preparePlaylist.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.calvinix.mediaplayer.DragController;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.MusicAlbumLeftListAdapter;
import com.calvinix.mediaplayer.adapters.MusicAlbumSongsDetailAdapter;
import com.calvinix.mediaplayer.customviews.ScrollListView;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.Artist;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MediaModule;

import java.util.ArrayList;

public class MusicAlbumDetailedViewFragment extends MusicAlbumViewFragment implements OnDragResult {

    /**
     * Bundle keys written by newInstance and read back in onCreate; each pair must use the same
     * constant.
     */
    private static final String ARG_MUSIC_SOURCE = "arg_music_source";
    private static final String ARG_MUSIC_CATRGORY = "arg_music_category";
    private static final String ARG_MUSIC_FOLDER = "arg_music_folder";
    private static final String ARG_APP_CONTEXT = "arg_app_context";
    private static final String ARG_MUSIC_ITEM = "arg_music_item";
    private ScrollListView list_songs;
    /**
     * Backing list handed to the song adapter in initControllers; loads clear and refill it in
     * place so the adapter keeps the same reference.
     */
    private ArrayList<MediaItem> musicItems = new ArrayList<>();
    private MediaPlayerApplication mApp;
    private AppContext appContext;
    private PlaylistManager playlistManager;
    /**
     * Selects the loading path in loadAllSongs and loadAllAlbums; only LOCAL queries MediaModule.
     */
    Source source;
    private MediaPlayerActivity mediaPlayerActivity;
    /**
     * ALBUMS and ARTISTS choose which loader runs, how the subtitle is built and whether header
     * taps do anything.
     */
    MusicItem.MusicCategory musicCategory;
    /**
     * Cached after the first showQueueInteraction so later calls only switch its context.
     */
    private PlaylistGallery playlistGallery;
    MusicAlbumSongsDetailAdapter musicAlbumSongsDetailAdapter;
    /**
     * Created lazily in loadArtistToPresenter, so it stays null until an artist load finds songs;
     * the header click checks for that.
     */
    MusicAlbumLeftListAdapter musicAlbumLeftListAdapter;
    TextView txt_album_name, txtDuration;
    private RelativeLayout container_search;
    private EditText edtSearch;
    private ImageView imageClose_other;
    private FrameLayout loadingContainer;
    TextView txtAlbumTitle, txtAlbumSubTitle;
    ImageView imgAlbumArt;
    RelativeLayout container_album;
    TwoWayGridView listAlbum;
    private PreferenceManager preferenceManager;
    private String LOG_TAG = "MusicAlbumDetailedViewFragment";
    /**
     * Held per instance and set from the arguments in onCreate.
     */
    private MediaFolder album;
    private View mParentView = null;

    /**
     * Source, app context and category go in as Serializable and the folder as Parcelable, so the
     * fragment can be rebuilt from its arguments alone.
     */
    public static MusicAlbumDetailedViewFragment newInstance(AppContext appContext, Source source, MusicItem.MusicCategory musicCategory, MediaFolder mediaFolder) {
        MusicAlbumDetailedViewFragment fragment = new MusicAlbumDetailedViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MUSIC_SOURCE, source);
        args.putSerializable(ARG_APP_CONTEXT, appContext);
        args.putSerializable(ARG_MUSIC_CATRGORY, musicCategory);
        args.putParcelable(ARG_MUSIC_FOLDER, mediaFolder);
        fragment.setArguments(args);
        return fragment;
    }

    public MusicAlbumDetailedViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mParentView = inflater.inflate(R.layout.music_album_detailed_view, container, false);

        // initViews must run first: initControllers sets the adapter on list_songs, and the
        // loaders started below need that adapter to exist.
        initViews(mParentView);
        initControllers();

        // Tablets and every non-artist category go through the async loaders; an artist on a phone
        // shows the folder's own items with no loader.
        if(mediaPlayerActivity.isTablet() || musicCategory != MusicItem.MusicCategory.ARTISTS ){
            loadData();
        } else {
            // List of artist songs
            loadToPresenterForPhone(album);
        }
        enableSearchViewIfNeeded();
        return mParentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MediaPlayerActivity, or this cast throws ClassCastException; later
        // calls such as isTablet depend on it.
        this.mediaPlayerActivity = (MediaPlayerActivity) activity;
        mApp = (MediaPlayerApplication) mediaPlayerActivity.getApplicationContext();
        // Used by scrollListToCurrentItem to find the item now playing.
        playlistManager = PlaylistManager.getInstance(mApp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the screen falls back to local albums; appContext and album stay null.
        if (getArguments() != null) {
            source = (Source) getArguments().get(ARG_MUSIC_SOURCE);
            musicCategory = (MusicItem.MusicCategory) getArguments().get(ARG_MUSIC_CATRGORY);
            appContext = (AppContext) getArguments().get(ARG_APP_CONTEXT);
            album = getArguments().getParcelable(ARG_MUSIC_FOLDER);
        } else {
            source = Source.LOCAL;
            musicCategory = MusicItem.MusicCategory.ALBUMS;
        }
    }

    @Override
    public void onBackButtonPressed() {
        // Acts only while the drag layer is showing: it hides the fade overlay and dismisses the
        // layer.
        if (DragController.get(getActivity()).isVisible()) {
            getActivity().findViewById(R.id.fade_view).setVisibility(View.GONE);
            DragController.get(getActivity()).dismiss();
        }

    }

    /**
     * Sets the header art, wires the song, grid and header listeners, then starts the loader that
     * fits the category.
     */
    private void loadData() {
        // Without a thumbnail URI the placeholder is set directly instead of being loaded.
        if( album.getThumbNailUri() != null){
            ImageFactory.get(mediaPlayerActivity).Load(imgAlbumArt, album.getThumbNailUri(), R.drawable.placeholder_music_2x);
        } else{
            imgAlbumArt.setImageResource(R.drawable.placeholder_music_2x);
        }
        list_songs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's own list, so the position matches what the adapter was
                // given.
                MediaItem mediaItem = musicAlbumSongsDetailAdapter.getMusicItems().get(position);
                // The drag controller gets this fragment as the callback and later reports back
                // through onDragFinished.
                DragController.get(getActivity()).showDragLayer(MusicAlbumDetailedViewFragment.this, view, list_songs, position, mediaItem);
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });
        list_songs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                preparePlaylist(position);
            }
        });
        // Picking an album in the grid loads only that album's songs, with identifier 1 and
        // islistAlbum true, and marks that cell as selected.
        listAlbum.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                new AlbumsLoader(1, true).execute((MediaFolder) parent.getAdapter().getItem(position));
                musicAlbumLeftListAdapter.mSelected = position;
                musicAlbumLeftListAdapter.notifyDataSetChanged();
            }
        });
        // Only outside ALBUMS mode does a header tap reload the whole folder; it clears the grid
        // selection with -1 when the grid adapter exists.
        container_album.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(musicCategory != MusicItem.MusicCategory.ALBUMS){
                    new AlbumsLoader(1).execute(album);
                    if(musicAlbumLeftListAdapter != null){
                        musicAlbumLeftListAdapter.mSelected = -1;
                        musicAlbumLeftListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // ALBUMS uses identifier 0, which queries the album's songs; ARTISTS uses 1, the artist
        // path; any other category starts no loader here.
        if(musicCategory == MusicItem.MusicCategory.ALBUMS){
            new AlbumsLoader(0).execute(album);
        } else if(musicCategory == MusicItem.MusicCategory.ARTISTS){
            new AlbumsLoader(1).execute(album);
        }

    }

    /**
     * Hiding the bar clears the query, and through the TextWatcher that also resets the adapter
     * filter, before hiding the keyboard.
     */
    public void onSearchViewShow(boolean visiblity) {
        container_search.setVisibility(visiblity ? View.VISIBLE : View.GONE);
        if (!visiblity) {
            edtSearch.setText("");
            CommonFunctions.hideKeyboard(edtSearch, true);
        } else {
            CommonFunctions.hideKeyboard(edtSearch, false);
        }
    }

    @Override
    public void onSearch(String query) {
        super.onSearch(query);
    }


    /**
     * Hands the activity the adapter's current list and the chosen index; the second argument is
     * always null here.
     */
    private void preparePlaylist(int pos) {
        mediaPlayerActivity.preparePlaylist(musicAlbumSongsDetailAdapter.getMusicItems(), null, appContext, source, pos);
    }

    @Override
    public void onDragFinished(int selectedItemPosition) {
        preparePlaylist(selectedItemPosition);
    }

    /**
     * The adapter is null until onCreateView has run, so status updates arriving earlier are
     * dropped.
     */
    public void onPlaybackStatusUpdate(String playbackStatus) {
        if (musicAlbumSongsDetailAdapter != null) {
            musicAlbumSongsDetailAdapter.setPlaybackStatus(playbackStatus);
        }
    }

    /**
     * Builds the artist subtitle from a song count and an album count. For an Artist the album
     * count comes from getItemCount, otherwise the song count is repeated. With 12 items on an
     * Artist whose item count is 3 it reads "12 songs  |  3 albums"; sizes 0 and 1 take the
     * singular words.
     */
    private void loadArtistToPresenter(ArrayList<MediaItem> mediaItems) {
        if(mediaItems != null){
            if(mediaItems.size() > 1 ){
                if(album instanceof Artist){
                    txtAlbumSubTitle.setText(String.valueOf(mediaItems.size()) + " songs  |  " + String.valueOf(album.getItemCount()) + " albums" );
                } else {
                    txtAlbumSubTitle.setText(String.valueOf(mediaItems.size()) + " songs  |  " + String.valueOf(mediaItems.size()) + " albums" );
                }
            } else {
                if(album instanceof Artist){
                    txtAlbumSubTitle.setText(String.valueOf(mediaItems.size()) + " song  |  " + String.valueOf(album.getItemCount()) + " album" );
                } else {
                    txtAlbumSubTitle.setText(String.valueOf(mediaItems.size()) + " song  |  " + String.valueOf(mediaItems.size()) + " album" );
                }

            }
            if(mediaItems.size() != 0){

                // The grid adapter is built once from the folder's subfolders; later loads keep it
                // and only its selection changes.
                if(musicAlbumLeftListAdapter == null){
                    musicAlbumLeftListAdapter = new MusicAlbumLeftListAdapter( getActivity(), album.getSubFolders());
                    listAlbum.setRowHeight(200);
                    listAlbum.setColumnWidth(container_album.getWidth());
                    listAlbum.setAdapter(musicAlbumLeftListAdapter);
                }
                Log.e(LOG_TAG, "adapter is set");
            }


        }
    }

    /**
     * Fills the header and replaces the song list with a loaded result. In ALBUMS mode it shows
     * the total play time; otherwise it labels the list by the picked album or as all songs.
     */
    private void loadAllSongsToPresenter(ArrayList<MediaItem> musicItems, boolean islistAlbum, String selectedAlbumName) {
        txtAlbumTitle.setText(album.getTitle());

        if(musicCategory == MusicItem.MusicCategory.ALBUMS){
            int totalSec = 0;
            int sec = 0;
            int mins = 0;
            int hr = 0;
            String strDur = "";
            // Sums getDuration of every item and splits the total as seconds. 3725 gives 3725/3600
            // = 1 hr, (3725/60)%60 = 2 min and 3725%60 = 5 sec, so "1 hr 2 min 5 sec ". Zero parts
            // are left out, and a zero total leaves an empty string.
            for( int i = 0 ; i <= musicItems.size() - 1 ; i++){
                totalSec += musicItems.get(i).getDuration();
            }
            sec = totalSec % 60;
            mins = (totalSec / 60) % 60;
            // Hours are not wrapped, so a 25-hour total shows as "25 hr".
            hr = totalSec / 3600;
            if(hr != 0){
                strDur += hr + " hr ";
            }
            if(mins != 0){
                strDur += mins + " min ";
            }
            if(sec != 0){
                strDur += sec + " sec ";
            }
            // The song count shown is the folder's getItemCount, not the size of the loaded list.
            if(album.getItemCount() > 1 ){
                txtAlbumSubTitle.setText(String.valueOf(album.getItemCount()) + " songs  |  " + strDur);
            } else {
                txtAlbumSubTitle.setText(String.valueOf(album.getItemCount()) + " song  |  " + strDur);
            }

            txt_album_name.setText(album.getTitle());
        } else {
            // A grid pick appends the picked album's title to the folder title; a header reload,
            // where islistAlbum is false, appends " all songs".
            if(islistAlbum){
                if(selectedAlbumName != null){
                    txt_album_name.setText(album.getTitle() + " " + selectedAlbumName);
                }else txt_album_name.setText( album.getTitle());
            }else txt_album_name.setText( album.getTitle() + " all songs");
        }

        // Copies into the adapter's backing list in place rather than replacing it, then notifies
        // so the rows redraw.
        if(musicItems != null){
            this.musicItems.clear();
            this.musicItems.addAll(musicItems);

            musicAlbumSongsDetailAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Returns the subfolders of the album-by-artist query for LOCAL, using the field album's id
     * and title; any other source returns null.
     */
    private ArrayList<MediaFolder> loadAllAlbums() {
        ArrayList<MediaFolder> arrayList = null;
        switch (source) {
            case LOCAL:
                arrayList = new MediaModule(getActivity()).getAllAlbumsFromArtists(album.getId(),album.getTitle()).getSubFolders();
                break;
            default:
                break;
        }
        return arrayList;
    }

    /**
     * Loads one folder's songs off the UI thread. sourceIdentifier 0 means album songs and any
     * other value the artist path; islistAlbum marks a load started from the grid.
     */
    class AlbumsLoader extends AsyncTask<MediaFolder, Void, ArrayList<MediaItem>>{
        int sourceIdentifier;
        boolean islistAlbum = false;
        private String selectedAlbumName = "";
        public AlbumsLoader(int identifier){
            sourceIdentifier = identifier;
        }
        public AlbumsLoader(int identifier, boolean islistAlbum){
            sourceIdentifier = identifier;
            this.islistAlbum = islistAlbum;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs before the background work and swaps the song list for the loading view.
            showLoading();
        }

        @Override
        protected ArrayList<MediaItem> doInBackground(MediaFolder... source) {
            // Only the first folder passed to execute is used; its title becomes the label for a
            // grid pick.
            this.selectedAlbumName = source[0].getTitle();
            return loadAllSongs( source[0], sourceIdentifier);
        }

        @Override
        protected void onPostExecute(ArrayList<MediaItem> musicItems) {
            super.onPostExecute(musicItems);
            // Shows the list again before filling it.
            dissMissLoading();
            if(musicCategory == MusicItem.MusicCategory.ARTISTS){
                // For artists the subtitle and grid are built from the field album's items, not
                // the loaded result; any exception there is ignored so the songs still show.
                try{
                    loadArtistToPresenter(album.getMediaItems());
                }catch(Exception e){}

            }
            loadAllSongsToPresenter(musicItems, islistAlbum, this.selectedAlbumName);


        }
    }
    /**
     * The album parameter shadows the field. Any source other than LOCAL yields an empty
     * list, never null.
     */
    private ArrayList<MediaItem> loadAllSongs(MediaFolder album, int identifier) {
        ArrayList<MediaItem> arrayList = null;
        switch (source) {
            case LOCAL:
                // Identifier 0 queries the album's songs. Otherwise an Artist with subfolders
                // yields the MusicItems of every subfolder in order, so subfolders of 5 and 3
                // songs give 8. A plain folder with items yields its own MusicItems. Either kind
                // without cached items falls back to getAllSongsFromArtists.
                if(identifier == 0)
                    arrayList = new MediaModule(getActivity()).getAllSongsFromAlbum(album);
                else {
                        if(album instanceof Artist) {
                            if (album.getSubFolders() != null && album.getSubFolders().size() > 0) {
                                arrayList = new ArrayList<>();
                                for (MediaFolder f : album.getSubFolders()) {
                                    for (MediaItem mediaItem : f.getMediaItems()) {
                                        if (mediaItem instanceof MusicItem)
                                            arrayList.add(mediaItem);
                                    }
                                }
                            } else
                                arrayList = new MediaModule(getActivity()).getAllSongsFromArtists(album).getMediaItems();
                        } else {
                            if (album.getMediaItems() != null && album.getMediaItems().size() > 0) {
                                arrayList = new ArrayList<>();
                                for (MediaItem mediaItem : album.getMediaItems()) {
                                    if (mediaItem instanceof MusicItem)
                                        arrayList.add((MusicItem) mediaItem);
                                }
                            } else
                                arrayList = new MediaModule(getActivity()).getAllSongsFromArtists(album).getMediaItems();
                        }
                }
                break;
            default:
                arrayList = new ArrayList<>();
                break;
        }
        return arrayList;
    }

    /**
     * Shown for as long as a loader runs; dissMissLoading swaps the views back.
     */
    private void showLoading() {
        list_songs.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }
    private void dissMissLoading() {
        list_songs.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }
    private void initControllers() {
        // Built over the musicItems field, so every later clear, addAll and notify shows up here
        // without setting a new adapter.
        musicAlbumSongsDetailAdapter = new MusicAlbumSongsDetailAdapter(getActivity(), source, musicCategory, musicItems);
        list_songs.setAdapter(musicAlbumSongsDetailAdapter);
    }

    private void initViews(View view) {
        container_search = (RelativeLayout) view.findViewById(R.id.container_search);
        edtSearch = (EditText) view.findViewById(R.id.edt_search_other);
        imageClose_other = (ImageView) view.findViewById(R.id.imageClose_other);
        loadingContainer = (FrameLayout) view.findViewById(R.id.loading_container);

        container_album = (RelativeLayout) view.findViewById(R.id.container_album);
        txt_album_name = (TextView) view.findViewById(R.id.txt_album_name);
        txtAlbumTitle = (TextView) view.findViewById(R.id.txtAlbumTitle);
        txtDuration = (TextView) view.findViewById(R.id.txt_duration);
        txtAlbumSubTitle = (TextView) view.findViewById(R.id.txtAlbumSubTitle);
        imgAlbumArt = (ImageView) view.findViewById(R.id.imgAlbumArt);
        // Caps the art width at the album container's width at the time this runs.
        imgAlbumArt.setMaxWidth(container_album.getWidth());
        listAlbum = (TwoWayGridView) view.findViewById(R.id.listAlbum);
        list_songs = (ScrollListView) view.findViewById(R.id.list_songs);
        View emptyView = view.findViewById(R.id.empty_view);
        // The empty view is optional; the list only gets one if the layout has it.
        if(emptyView != null)
            list_songs.setEmptyView( emptyView);
        preferenceManager = PreferenceManager.getPrefs(getActivity());
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the text, typing or clearing, filters the adapter again.
                musicAlbumSongsDetailAdapter.getFilter().filter(s);
                // The close icon is shown whenever any text remains.
                imageClose_other.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Clearing the text also resets the filter through the watcher; the icon then hides itself
        // along with the keyboard.
        imageClose_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
                v.setVisibility(View.GONE);
                CommonFunctions.hideKeyboard(edtSearch, true);
            }
        });
    }

    @Override
    public void showQueueInteraction() {
        // The first call asks the activity to show the queue and keeps the gallery it made; later
        // calls only switch the gallery to the music context.
        if (null == playlistGallery) {
            mediaPlayerActivity.showQueueInteraction(PlaylistGallery.MUSIC);
            playlistGallery = mediaPlayerActivity.getPlaylistGallery();
        } else {
            playlistGallery.setSelectedContext(PlaylistGallery.MUSIC);
        }
        // Opens the playlist only when it is not already visible.
        if (!mediaPlayerActivity.isGalleryPlaylistVisible()) {
            mediaPlayerActivity.showPlaylist(true);
        }

    }

    @Override
    public void refreshListViews() {
        if (musicAlbumSongsDetailAdapter != null)
            musicAlbumSongsDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshViews() {
        // Guards both references, since this may be called before the view exists or the activity
        // is attached.
        if (txtDuration != null && mediaPlayerActivity != null) {
            txtDuration.setText(mediaPlayerActivity.getResources().getString(R.string.duration));
        }
    }

    @Override
    public void onPlaylistItemUpdate() {
        super.onPlaylistItemUpdate();
    }

    @Override
    public void onMediaItemPlayed() {
        scrollListToCurrentItem();
    }


    private void scrollListToCurrentItem() {
        if (musicAlbumSongsDetailAdapter != null &&
                playlistManager != null && list_songs != null) {
            // indexOf matches by equals, so it finds the current item when it is the same object
            // the list holds.
            int scrollTo = musicAlbumSongsDetailAdapter.getMusicItems().indexOf(playlistManager.getCurrentItem());
            if (scrollTo == -1) {
                // Fall back to matching by id when the current item is a different instance
                ArrayList<MediaItem> mediaItems = musicAlbumSongsDetailAdapter.getMusicItems();
                // Matching by getId handles a copy of the item; the first match scrolls and
                // returns.
                for (int i = 0; i < musicAlbumSongsDetailAdapter.getMusicItems().size(); i++) {
                    if (mediaItems.get(i).getId().equals(playlistManager.getCurrentItem().getId())) {
                        scrollListView(list_songs, i);
                        return;
                    }
                }
            }
            // When neither search matched, scrollTo is still -1 and is passed on as it is.
            scrollListView(list_songs, scrollTo);
        }
    }

    @Override
    protected void scrollListView(ListView listView, int scrollToPosition) {
        super.scrollListView(listView, scrollToPosition);
    }

    /**
     * Phone-only artist view: it wires plain taps with no long-press drag, sets the titles and
     * art, and shows the folder's own items without a background load.
     */
    private void loadToPresenterForPhone(MediaFolder mediaItem){
        list_songs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                preparePlaylist(position);
            }
        });
        txtAlbumTitle.setText( mediaItem.getTitle());
        txt_album_name.setText( mediaItem.getTitle());
        ImageFactory.get(mediaPlayerActivity).Load(imgAlbumArt, mediaItem.getThumbNailUri(), R.drawable.placeholder_music_2x);

        if(mediaItem != null){
            // Refills the shared list in place, as the loaders do, and then makes the list visible
            // again.
            this.musicItems.clear();
            this.musicItems.addAll(mediaItem.getMediaItems());
            musicAlbumSongsDetailAdapter.notifyDataSetChanged();
            dissMissLoading();
        }else {
            try{
                dissMissLoading();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
