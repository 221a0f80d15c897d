/*
 * Shows the sub-folders of one media folder in a list and, in the background, gathers that
 * folder's songs so they can be passed to the host activity as a playlist. Arguments built by
 * newInstance are read in onCreate, the host activity and playlist manager are taken in onAttach,
 * and onCreateView binds views, sets the list adapter and starts an AlbumsLoader. The loader's
 * result replaces the shared musicItems list, which preparePlaylist sends to the activity. Tapping
 * a row reports the chosen sub-folder through the registered listener.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.MusicAlbumLeftListAdapter;
import com.calvinix.mediaplayer.adapters.MusicAlbumSongsDetailAdapter;
import com.calvinix.mediaplayer.adapters.MusicArtistDetailViewPhoneAdatper;
import com.calvinix.mediaplayer.adapters.MusicPlaylistItemsAdapter;
import com.calvinix.mediaplayer.adapters.PlayListGenreAdapter;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.fragments.music.listener.onAlbumListSelectedListener;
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
import com.calvinix.mediaplayer.utils.MediaModule;

import java.util.ArrayList;

public class MusicDetailViewArtistForPhone extends MusicAlbumViewFragment {

    /**
     * Bundle keys under which newInstance stores its four arguments and onCreate reads them back,
     * so both sides must use the same constant.
     */
    private static final String ARG_MUSIC_SOURCE = "arg_music_source";
    private static final String ARG_APP_CONTEXT = "arg_app_context";
    private static final String ARG_MUSIC_CATRGORY = "arg_music_category";
    private static final String ARG_MUSIC_FOLDER = "arg_music_folder";

    ProgressBar playlistprogressBar;
    ListView listAlbum;
    TextView txtNoItems;
    TextView txtAlbumTitle, txtAlbumSubTitle, txt_album_name;
    RelativeLayout container_album;
    /**
     * Songs from the most recent non-empty load; filled on the UI thread in onPostExecute and
     * passed whole to the activity by preparePlaylist.
     */
    private ArrayList<MediaItem> musicItems = new ArrayList<>();
    onAlbumListSelectedListener onAlbumListSelectedListener = null;
    private String LOG_TAG = "MusicAlbumDetailedViewFragment";
    private View mParentView = null;
    private PlaylistManager playlistManager;
    private MediaPlayerApplication mApp;
    private PreferenceManager preferenceManager;
    private MusicPlaylistItemsAdapter playlistItemsAdapter;
    private RelativeLayout container_search;
    private PlayListGenreAdapter playListGenreAdapter;
    private RelativeLayout playListContainer;
    /**
     * Cached after the first showQueueInteraction call so later calls reuse it instead of asking
     * the activity again.
     */
    private PlaylistGallery playlistGallery;

    MusicArtistDetailViewPhoneAdatper musicArtistDetailViewPhoneAdatper;
    MusicAlbumLeftListAdapter musicAlbumLeftListAdapter;
    MusicAlbumSongsDetailAdapter musicAlbumSongsDetailAdapter;
    private EditText edtSearch;
    private ImageView imageClose_other;
    private ListView list_songs;
    private FrameLayout loadingContainer;

    private MediaPlayerActivity mediaPlayerActivity;
    MusicItem.MusicCategory musicCategory;
    private AppContext appContext;
    Source source;
    /**
     * Folder whose sub-folders fill the list and whose songs are loaded; null when the fragment
     * was built without arguments.
     */
    private com.calvinix.mediaplayer.model.MediaFolder album;

    /**
     * Source and category are stored as Serializable and the folder as Parcelable, so they survive
     * fragment re-creation; use this factory rather than the bare constructor so onCreate finds
     * them.
     */
    public static MusicDetailViewArtistForPhone newInstance(AppContext appContext, Source source, MusicItem.MusicCategory musicCategory, MediaFolder album) {
        MusicDetailViewArtistForPhone fragment = new MusicDetailViewArtistForPhone();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MUSIC_SOURCE, source);
        args.putSerializable(ARG_APP_CONTEXT, appContext);
        args.putSerializable(ARG_MUSIC_CATRGORY, musicCategory);
        args.putParcelable(ARG_MUSIC_FOLDER, album);
        fragment.setArguments(args);
        return fragment;
    }

    public MusicDetailViewArtistForPhone() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mParentView = inflater.inflate(R.layout.music_artist_detailed_view_phone, container, false);
        // Order matters: initViews must bind listAlbum before initControllers sets its adapter and
        // before loadData attaches the click listener and starts the loader.
        initViews(mParentView);
        initControllers();
        loadData();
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
        // The host must be a MediaPlayerActivity, since any other activity fails this cast. The
        // activity and playlist manager are ready before onCreateView runs.
        mediaPlayerActivity = (MediaPlayerActivity) activity;
        mApp = (MediaPlayerApplication) mediaPlayerActivity.getApplicationContext();
        playlistManager = PlaylistManager.getInstance(mApp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults are LOCAL and ALBUMS, and appContext and album stay null.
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

    }

    private void loadData() {
        // A row's position indexes album.getSubFolders(), the same list the adapter shows, and the
        // chosen folder is always reported with the ARTISTS category. The listener is called
        // without a null check, so it must be set before a row can be tapped.
        listAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onAlbumListSelectedListener.onAlbumListSelected(appContext, MusicItem.MusicCategory.ARTISTS, album.getSubFolders().get(position));
            }
        });

        // ALBUMS loads with identifier 0 and ARTISTS with 1; any other category starts no load,
        // and musicItems stays empty.
        if (musicCategory == MusicItem.MusicCategory.ALBUMS) {
            new AlbumsLoader(0).execute(album);
        } else if (musicCategory == MusicItem.MusicCategory.ARTISTS) {

            new AlbumsLoader(1).execute(album);

        }

    }

    public void onSearchViewShow(boolean visiblity) {
        // Hiding clears the query text before the keyboard call. This screen's layout has no
        // search bar, so both views stay unset and nothing is done.
        if (container_search == null || edtSearch == null)
            return;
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

    private void preparePlaylist(int position) {
        // Hands the loaded songs and the tapped index to the activity; before the loader finishes,
        // the list may still be empty.
        mediaPlayerActivity.preparePlaylist(musicItems, null, appContext, source, position);
    }


    /**
     * Runs loadAllSongs off the UI thread for the folder passed to execute, then publishes the
     * result on the UI thread. Only the first folder in the varargs is used.
     */
    class AlbumsLoader extends AsyncTask<com.calvinix.mediaplayer.model.MediaFolder, Void, ArrayList<com.calvinix.mediaplayer.model.MediaItem>> {
        int sourceIdentifier;
        boolean islistAlbum = false;

        public AlbumsLoader(int sourceIdentifier) {
            this.sourceIdentifier = sourceIdentifier;
        }

        public AlbumsLoader(int sourceIdentifier, boolean islistAlbum) {
            this.sourceIdentifier = sourceIdentifier;
            this.islistAlbum = islistAlbum;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<com.calvinix.mediaplayer.model.MediaItem> doInBackground(com.calvinix.mediaplayer.model.MediaFolder... mediaFolders) {
            return loadAllSongs(mediaFolders[0], sourceIdentifier);
        }

        @Override
        protected void onPostExecute(ArrayList<com.calvinix.mediaplayer.model.MediaItem> mediaItems) {
            super.onPostExecute(mediaItems);

            // For ARTISTS the list adapter is refreshed first. Any exception from that step is
            // swallowed, so the song list below is still stored.
            if (musicCategory == MusicItem.MusicCategory.ARTISTS)
                try {
                    loadArtistToPresenter(album.getMediaItems());
                } catch (Exception e) {

                }

            loadAllSongsToPresenter(mediaItems, islistAlbum);
        }
    }

    /**
     * The argument only gates the refresh: when it is null nothing happens. Otherwise the adapter,
     * created here only if initControllers has not already made it, keeps showing
     * album.getSubFolders().
     */
    private void loadArtistToPresenter(ArrayList<com.calvinix.mediaplayer.model.MediaItem> mediaItems) {
        if (mediaItems != null) {
            if (null == musicArtistDetailViewPhoneAdatper) {
                musicArtistDetailViewPhoneAdatper = new MusicArtistDetailViewPhoneAdatper(getActivity(), album.getSubFolders());
                listAlbum.setAdapter(musicArtistDetailViewPhoneAdatper);
            }
            Log.e(LOG_TAG, "adapter is set");
            musicArtistDetailViewPhoneAdatper.notifyDataSetChanged();
        }
    }

    private void loadAllSongsToPresenter(ArrayList<com.calvinix.mediaplayer.model.MediaItem> musicItems, boolean islistAlbum) {
        // A null or empty result leaves the previous songs in place rather than clearing them.
        // Otherwise the field's contents are replaced, keeping the same list object.
        if (musicItems != null && musicItems.size() != 0) {
            this.musicItems.clear();
            this.musicItems.addAll(musicItems);
        }
    }

    /**
     * Only the LOCAL source is handled; for any other source the result is null.
     */
    private ArrayList<MediaFolder> loadAllAlbums() {
        ArrayList<com.calvinix.mediaplayer.model.MediaFolder> mediaItems = null;
        switch (source) {
            case LOCAL:
                mediaItems = new MediaModule(getActivity()).getAllAlbumsFromArtists(album.getId(), album.getTitle()).getSubFolders();
                break;
        }
        return mediaItems;
    }

    /**
     * Picks how to gather songs. Identifier 0 queries the module for the album. Otherwise an
     * Artist with sub-folders is flattened from them, and a plain folder with items is filtered in
     * place. Either kind with nothing cached falls back to querying the module by artist.
     * Non-LOCAL sources return the empty list.
     */
    private ArrayList<com.calvinix.mediaplayer.model.MediaItem> loadAllSongs(com.calvinix.mediaplayer.model.MediaFolder album, int sourceIdentifier) {
        ArrayList<MediaItem> musicItems = new ArrayList<>();
        switch (source) {
            case LOCAL:
                if (sourceIdentifier == 0) {
                    musicItems = new MediaModule(getActivity()).getAllSongsFromAlbum(album);
                } else {
                    if (album instanceof Artist) {
                        if (album.getSubFolders() != null && album.getSubFolders().size() > 0) {
                            musicItems = new ArrayList<com.calvinix.mediaplayer.model.MediaItem>();
                            // Example: two child folders holding 3 and 2 items, one of which is
                            // not a MusicItem, give 4 songs in folder order.
                            for (MediaFolder artistChild : album.getSubFolders()) {
                                for (com.calvinix.mediaplayer.model.MediaItem item : artistChild.getMediaItems()) {
                                    if (item instanceof MusicItem) {
                                        musicItems.add(item);
                                    }
                                }
                            }
                        } else {
                            musicItems = new MediaModule(getActivity()).getAllSongsFromArtists(album).getMediaItems();
                        }
                    } else {
                        if (album.getMediaItems() != null && album.getMediaItems().size() > 0) {
                            musicItems = new ArrayList<com.calvinix.mediaplayer.model.MediaItem>();
                            for (com.calvinix.mediaplayer.model.MediaItem item : album.getMediaItems()) {
                                if (item instanceof MusicItem) {
                                    musicItems.add((MusicItem) item);
                                }
                            }
                        } else {

                            musicItems = new MediaModule(getActivity()).getAllSongsFromArtists(album).getMediaItems();
                        }
                    }
                }
        }
        return musicItems;
    }

    private void showLoading() {
        // This method and dissMissLoading toggle the same pair of views in opposite directions.
        list_songs.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void dissMissLoading() {
        list_songs.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    private void initControllers() {
        musicArtistDetailViewPhoneAdatper = new MusicArtistDetailViewPhoneAdatper(getActivity(), album.getSubFolders());
        listAlbum.setAdapter(musicArtistDetailViewPhoneAdatper);
    }

    private void initViews(View mParentView) {
        // Only these four views are bound; the other view fields stay null for this layout.
        listAlbum = mParentView.findViewById(R.id.music_playlist);
        playlistprogressBar = mParentView.findViewById(R.id.playlist_progressBar);
        txtNoItems = mParentView.findViewById(R.id.no_items);
        playListContainer = mParentView.findViewById(R.id.playlist_container_id);
    }

    @Override
    public void showQueueInteraction() {
        // The first call asks the activity to open the queue for music and caches the gallery it
        // returns. Later calls only switch the cached gallery back to the music context.
        if (playlistGallery == null) {
            mediaPlayerActivity.showQueueInteraction(PlaylistGallery.MUSIC);
            playlistGallery = mediaPlayerActivity.getPlaylistGallery();
        } else {
            playlistGallery.setSelectedContext(PlaylistGallery.MUSIC);
        }
        if (!mediaPlayerActivity.isGalleryPlaylistVisible()) {
            mediaPlayerActivity.showPlaylist(true);
        }
    }

    @Override
    public void refreshListViews() {
        // Does nothing while the songs adapter is unset.
        if (musicAlbumSongsDetailAdapter != null)
            musicAlbumSongsDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMediaItemPlayed() {

    }

    @Override
    public void onPlaylistItemUpdate() {
        super.onPlaylistItemUpdate();
    }

    /**
     * Target of row taps from loadData's click listener; it must be set before the list is
     * interactive.
     */
    public void setOnAlbumListSelectedListener(onAlbumListSelectedListener onAlbumListSelectedListener) {
        this.onAlbumListSelectedListener = onAlbumListSelectedListener;
    }
}
