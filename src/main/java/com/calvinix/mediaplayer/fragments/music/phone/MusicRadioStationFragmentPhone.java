/*
 * Shows one category of radio stations on a phone, lets the user filter and sort them, and starts
 * playback of a chosen station. On view creation a background TaskLoader fills the shared
 * radioStations list, either from the station fetcher or from the favourites stored in DBHelper,
 * and flags each station that is already a favourite. A click or a finished drag maps the visible
 * filtered position back to radioStations. If the URI is still missing, RadioUriLoader resolves
 * it; if it points to a .m3u or .pls playlist, DownloadPlaylist resolves it. startPlayBack then
 * queues the whole list in the application and opens the playlist gallery. Favourite changes go
 * through DBHelper and report the new count to the RadioStations listener given to
 * setRadioStations.
 */
package com.calvinix.mediaplayer.fragments.music.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinix.mediaplayer.DragController;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.MusicRadioStationsListAdapter;
import com.calvinix.mediaplayer.customviews.ScrollListView;
import com.calvinix.mediaplayer.customviews.ZTVTextView;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.interfaces.RadioStations;
import com.calvinix.mediaplayer.loaders.UberStationFetcher;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.RadioGenre;
import com.calvinix.mediaplayer.model.RadioItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.Enums;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.calvinix.mediaplayer.utils.playlistparser.M3uParser;
import com.calvinix.mediaplayer.utils.playlistparser.PlaylistParser;
import com.calvinix.mediaplayer.utils.playlistparser.PlsParser;
import com.dortelix.compatibility.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * MusicRadioStationFragmentPhone Fragment
 *
 * To create an instance use MusicRadioStationFragmentPhone's {@link #newInstance(AppContext appContext, CategoryType categoryType ,  Source source, String header, String id)} method.
 *
 */

public class MusicRadioStationFragmentPhone extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, RadioStations, Interpolator, OnDragResult {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_APP_CONTEXT = "arg_app_context";
    private static final String ARG_CATEGORY_TYPE = "arg_category_type";
    private static final String ARG_SOURCE = "arg_source";
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_HEADER = "arg_heading";
    /**
     * Category keys that onItemSelected stores in the preferences as the chosen radio category.
     */
    public static final String RADIO_ALL_STATIONS = "radio_all_stations";
    public static final String RADIO_LOCAL_STATIONS = "radio_local_stations";
    public static final String RADIO_STATIONS_FAVORITES = "radio_stations_favorites";

    /**
     * Chooses which source TaskLoader reads from; EACH_STATION uses the id argument as a genre
     * name.
     */
    public static enum CategoryType {
        LOCAL_STATIONS, EACH_STATION, ALL_STATIONS, FAVOURITE_STATIONS, BELGIUM_STATIONS
    }

    private LinearLayout lytBaseContainer;
    private LinearLayout lytNoItem;
    private FrameLayout loadingProgress;
    private ImageView imageClose;
    private ScrollListView radioStationListView;
    private MusicRadioStationsListAdapter musicRadioStationsListAdapter;
    private EditText edtSearch;
    private AppContext appContext;
    private MediaPlayerActivity mediaPlayerActivity;
    private CategoryType categoryType;
    private MusicPlayer musicPlayer;
    private MediaPlayerApplication mApp;
    private PreferenceManager preferenceManager;
    private Source source;
    private PlaylistGallery playlistGallery;
    private Animation animation;
    private String id;
    private String title;
    /**
     * The list handed to the adapter. Loads and favourite removals replace its contents with
     * clear/addAll instead of assigning a new list, and sort reorders it in place.
     */
    private ArrayList<RadioItem> radioStations = new ArrayList<RadioItem>();
    /**
     * Genres built from R.array.genres, filled only by an ALL_STATIONS load; onItemSelected reads
     * a genre title from it by index.
     */
    private ArrayList<RadioGenre> radioGenres = new ArrayList<RadioGenre>();
    private DBHelper dbHelper;
    /**
     * Selects the comparator used by sort; a click on the songs header sets it to STATIONS.
     */
    private MusicSortType musicSortType = MusicSortType.STATIONS;
    private String TAG = "MusicRadioFragmentPhone";
    /**
     * Snapshot of the favourites table, used to set each loaded station's favourite flag. The
     * favourite add and remove paths replace it with a fresh read.
     */
    private ArrayList<RadioItem> favStations = new ArrayList<RadioItem>();

    /**
     * The id is stored under ARG_TITLE and the header under ARG_HEADER. onCreate reads them back
     * under the same keys, so id ends up in id and header ends up in title.
     */
    public static MusicRadioStationFragmentPhone newInstance(AppContext appContext, CategoryType categoryType, Source source, String header, String id) {
        MusicRadioStationFragmentPhone fragment = new MusicRadioStationFragmentPhone();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_CONTEXT, appContext);
        args.putSerializable(ARG_CATEGORY_TYPE, categoryType);
        args.putSerializable(ARG_SOURCE, source);
        args.putSerializable(ARG_TITLE, id);
        args.putSerializable(ARG_HEADER, header);
        fragment.setArguments(args);
        return fragment;
    }

    public MusicRadioStationFragmentPhone() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field stays null. A null categoryType makes TaskLoader publish
        // nothing, so the empty view is shown.
        if (getArguments() != null) {
            appContext = (AppContext) getArguments().get(ARG_APP_CONTEXT);
            categoryType = (CategoryType) getArguments().get(ARG_CATEGORY_TYPE);
            source = (Source) getArguments().get(ARG_SOURCE);
            id = (String) getArguments().get(ARG_TITLE);
            title = (String) getArguments().get(ARG_HEADER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio_station, null);
        // Order matters: initView creates the adapter and views that the loader started by
        // initModel and the listeners set by initController both use.
        initView(view);
        initModel();
        initController();
        return view;
    }

    /**
     * This method initializes all the view elements in this layout
     *
     * @param view - The root view element.
     */
    private void initView(View view) {
        // Keeps the soft keyboard hidden when the screen opens, even though a search field is
        // present.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        preferenceManager = PreferenceManager.getPrefs(getActivity());
        lytBaseContainer = (LinearLayout) view.findViewById(R.id.lyt_base_container);
        lytNoItem = (LinearLayout) view.findViewById(R.id.lyt_no_item);
        radioStationListView = (ScrollListView) view.findViewById(R.id.radio_playlist_listview);
        loadingProgress = (FrameLayout) view.findViewById(R.id.loading_container);
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        imageClose = (ImageView) view.findViewById(R.id.imageClose);
        lytBaseContainer.setVisibility(View.VISIBLE);
        lytNoItem.setVisibility(View.GONE);
        // When the adapter is empty the list view shows lytNoItem in place of the rows.
        radioStationListView.setEmptyView(lytNoItem);
        imageClose.setOnClickListener(this);
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation);
        // The rotation uses this fragment's getInterpolation, a cosine ease-in-out curve.
        animation.setInterpolator(this);
        dbHelper = CommonFunctions.getDBObject(getActivity().getApplicationContext());
        musicRadioStationsListAdapter = new MusicRadioStationsListAdapter(getActivity(), R.id.radio_playlist_listview, radioStations);
        radioStationListView.setAdapter(musicRadioStationsListAdapter);
        // Hands this fragment to the adapter as its RadioStations callback, which leads to
        // favIconClick and removeFav.
        musicRadioStationsListAdapter.setRadioStations(this);
        View headerSongs = view.findViewById(R.id.header_songs);
        // The view can be created more than once for the same fragment instance, so the old header
        // rows are dropped before the new one is added. findSortedOrder and setSelectionHeader
        // walk this list.
        headreList.clear();
        if (headerSongs != null) {
            headreList.add((LinearLayout) headerSongs);
            headerSongs.setOnClickListener(this);
        }
    }

    /**
     * Outside listener that receives the favourite count through setFavoriteText; it stays null
     * unless setRadioStations is called.
     */
    RadioStations stations;

    public void setRadioStations(RadioStations stations) {
        this.stations = stations;
    }

    /**
     * This method initializes the model data and start loading data as needed
     *
     */
    private void initModel() {
        setHeaderText(title);
        setSearchHint(title);
        // Each new view starts a fresh load and clears any pending restart flag that onPause left
        // behind.
        loadCancelled = false;
        taskLoader = new TaskLoader();
        taskLoader.execute();
    }

    /**
     * This method initializes all the listeners to get callbacks from the user interaction.
     *
     */
    private void initController() {
        // Station rows use stationItemClickListener, not this fragment's own onItemClick, which
        // handles genre selection.
        radioStationListView.setOnItemClickListener(stationItemClickListener);
        radioStationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                /*
                 * Get hold on to the radio items in the visible order
                 */
                ArrayList<RadioItem> radioItems = null;
                // The long-press position indexes the filtered, visible list. The drag layer
                // passes the same position back to onDragFinished.
                radioItems = musicRadioStationsListAdapter.getRadioStationsFiltered();
                Object obj = radioItems.get(i);
                if (obj instanceof RadioItem) {
                    MediaItem mediaItem = (MediaItem) obj;
                    DragController.get(getActivity()).showDragLayer(MusicRadioStationFragmentPhone.this,
                            view, radioStationListView, i, mediaItem);
                }
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The total length of the field, not the length just inserted, decides the
                // clear button.
                showCloseBtn(charSequence.length() != 0);
                // Filters on the full current text, then onSearch broadcasts ITEM_SEARCHED on
                // every change.
                musicRadioStationsListAdapter.getFilter().filter(charSequence);
                onSearch(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setSearchHint(String s) {
        if (edtSearch != null && getActivity() != null) {
            // The hint is the localized "filter" string, a space and the category title.
            edtSearch.setHint(getActivity().getResources().getString(R.string.filter) + " " + s);
        }
    }

    AdapterView.OnItemClickListener stationItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (musicRadioStationsListAdapter.getRadioStationsFiltered() != null && musicRadioStationsListAdapter.getRadioStationsFiltered().size() > 0) {
                // startPlayBack queues the whole radioStations list, so the filtered row is mapped
                // back to its index there by indexOf. For example, row 0 of a filtered view may be
                // index 12 of the full list.
                int pos = radioStations.indexOf(musicRadioStationsListAdapter.getRadioStationsFiltered().get(i));
                /*
                 * Selected item
                 */
                RadioItem radioItem = radioStations.get(pos);
                String uri = radioItem.getURI();
                // A station with no URI, or only whitespace, first has its stream URL looked up in
                // the background. Playback starts when that lookup finishes.
                if (uri == null || uri.trim().equals("")) {
                    new RadioUriLoader(pos).execute();
                } else {
                    try {
                        /*
                         * Test if playlist file is m3u or pls.
                         */
                        MediaPlayerApplication application = (MediaPlayerApplication) MediaPlayerApplication.getAppContext();
                        if (application != null) {
                            // Playlist files are downloaded and parsed only in ANDROID device
                            // mode. In any other mode the URI goes straight to startPlayBack.
                            if (application.deviceMode == DeviceMode.ANDROID) {
                                if (uri.toLowerCase().endsWith(".m3u") || uri.toLowerCase().endsWith(".pls")) {
                                    // Create and execute the async task
                                    new DownloadPlaylist(radioItem, pos).execute(uri);
                                    CommonFunctions.hideKeyboard(edtSearch, true);
                                    // Returns without playing. DownloadPlaylist later stores the
                                    // real stream URL and runs this listener again.
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // If the mode check throws, the exception is printed and the raw URI is
                        // played.
                        e.printStackTrace();
                    }
                    startPlayBack(pos);
                }
            }
            CommonFunctions.hideKeyboard(edtSearch, true);
        }
    };
    private TaskLoader taskLoader;


    /**
     * Progress values are whole station lists. Each published list replaces the contents of
     * radioStations on the UI thread.
     */
    private class TaskLoader extends AsyncTask<Void, ArrayList<RadioItem>, Void> {
        UberStationFetcher uberStationFetcher;

        public TaskLoader() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread, so the adapter's list is emptied and the spinner is shown
            // before any background work starts.
            radioStations.clear();
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // radioGenres and favStations are changed here on the background thread. Favourites
            // are re-read from the database on every load, so the flags match the stored state.
            radioGenres.clear();
            favStations.clear();
            favStations.addAll(getAllFavouriteStations());
            if (categoryType != null) {
                if (categoryType == CategoryType.LOCAL_STATIONS) {
                    uberStationFetcher = UberStationFetcher.getInstance();
                    // This local list hides the field of the same name. The fetched list is only
                    // copied into the field later, in onProgressUpdate.
                    ArrayList<RadioItem> radioStations = uberStationFetcher.getAllStationsByIP();
                    for (RadioItem radioItem : radioStations) {
                        // Every flag is reset to 0 and then set to 1 only if the station's id
                        // matches a stored favourite.
                        radioItem.setFavouriteRadioItem(0);
                        verifyIfItIsAFavouriteItem(radioItem);
                    }
                    publishProgress(radioStations);
                } else if (categoryType == CategoryType.BELGIUM_STATIONS) {
                    uberStationFetcher = UberStationFetcher.getInstance();
                    ArrayList<RadioItem> radioStations = uberStationFetcher.getBelgiumStations();
                    for (RadioItem radioItem : radioStations) {
                        radioItem.setFavouriteRadioItem(0);
                        verifyIfItIsAFavouriteItem(radioItem);
                    }
                    publishProgress(radioStations);
                } else if (categoryType == CategoryType.EACH_STATION) {
                    uberStationFetcher = UberStationFetcher.getInstance();
                    ArrayList<RadioItem> radioStations = uberStationFetcher.getAllStationInGenre(id);
                    for (RadioItem radioItem : radioStations) {
                        radioItem.setFavouriteRadioItem(0);
                        verifyIfItIsAFavouriteItem(radioItem);
                    }
                    publishProgress(radioStations);
                } else if (categoryType == CategoryType.FAVOURITE_STATIONS) {
                    // Favourites are published as read from the database; no fetcher call is made.
                    publishProgress(favStations);
                } else if (categoryType == CategoryType.ALL_STATIONS) {
                    uberStationFetcher = UberStationFetcher.getInstance();
                    ArrayList<RadioItem> all = new ArrayList<RadioItem>();
                    // radioGenres was cleared at the start of doInBackground, so the genre list is
                    // rebuilt from the string array on every run.
                    if (radioGenres == null || radioGenres.size() == 0) {
                        String[] stringArray = getResources().getStringArray(R.array.genres);
                        if (stringArray != null && stringArray.length > 0) {
                            for (String data : stringArray) {
                                radioGenres.add(new RadioGenre(data));
                            }
                        }
                    }
                    for (int i = 0; i < radioGenres.size(); i++) {
                        RadioGenre genre = radioGenres.get(i);
                        // A genre is fetched only when its station list is present and empty. A
                        // genre whose list is null is skipped here and in the merge below.
                        if (genre != null && genre.radioStations != null && genre.radioStations.size() == 0) {
                            genre.radioStations = uberStationFetcher.getAllStationInGenre(genre.getTitle());
                        }
                        ArrayList<RadioItem> radioStationsTemp = genre.radioStations;
                        if (radioStationsTemp != null) {
                            for (RadioItem radioItem : radioStationsTemp) {
                                radioItem.setFavouriteRadioItem(0);
                                verifyIfItIsAFavouriteItem(radioItem);
                            }
                            all.addAll(radioStationsTemp);
                        }
                        // Publishes the growing combined list after each genre, so stations appear
                        // genre by genre. A copy of the list is sent every time.
                        publishProgress(new ArrayList<RadioItem>(all));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ArrayList<RadioItem>... values) {
            super.onProgressUpdate(values);
            try {
                // For ALL_STATIONS the spinner stays up until a non-empty batch arrives, because
                // the first genres may return nothing. Other categories dismiss it on their single
                // publish.
                if (categoryType != null && categoryType == CategoryType.ALL_STATIONS) {
                    if (values[0] != null && values[0].size() > 0) {
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                }
                if (values != null) {
                    radioStations.clear();
                    radioStations.addAll(values[0]);
                    // Re-sorts in the current direction and re-applies the search text to the new
                    // contents.
                    notifyMusicRadioStationsListAdapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            notifyMusicRadioStationsListAdapter();
            // After the load, an empty list switches to the no-items view, which hides the whole
            // base container.
            if (radioStations != null && radioStations.size() > 0) {
                dismissLoading();
            } else {
                noItemsFound();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (taskLoader != null) {
            // A load cancelled here before it finished is started again in onResume.
            loadCancelled = taskLoader.cancel(true);
        }
    }

    /**
     * Set by onPause when it cancels a running load, read by onResume to start a new one, and
     * cleared by initModel.
     */
    private boolean loadCancelled;

    @Override
    public void onResume() {
        super.onResume();
        if (loadCancelled) {
            loadCancelled = false;
            taskLoader = new TaskLoader();
            taskLoader.execute();
        }
    }


    @Override
    public void enableSearchViewIfNeeded() {

    }

    @Override
    public void onPlaybackStatusUpdate(String playbackStatus) {
        // The adapter is null until onCreateView has run, so a status arriving earlier is dropped.
        if (musicRadioStationsListAdapter != null) {
            musicRadioStationsListAdapter.setPlaybackStatus(playbackStatus);
        }
    }

    @Override
    public void onDragFinished(int selectedItemPosition) {
        if (musicRadioStationsListAdapter.getRadioStationsFiltered() != null && musicRadioStationsListAdapter.getRadioStationsFiltered().size() > 0) {
            // Same mapping from the filtered position to radioStations as the click listener. Here
            // a .m3u or .pls URI is not downloaded; it is passed to startPlayBack as it is.
            int pos = radioStations.indexOf(musicRadioStationsListAdapter.getRadioStationsFiltered().get(selectedItemPosition));
            /*
             * Selected item
             */
            RadioItem radioItem = radioStations.get(pos);
            String uri = radioItem.getURI();
            if (uri == null || uri.trim().equals("")) {
                new RadioUriLoader(pos).execute();
            } else {
                startPlayBack(pos);
            }
        }
        CommonFunctions.hideKeyboard(edtSearch, true);
    }

    /**
     * Downloads a playlist file, parses it, and stores the first stream URL it lists on the
     * station. It then replays the station click so the normal playback path runs.
     */
    private class DownloadPlaylist extends AsyncTask<String, Void, Boolean> {

        List<String> playlistUrls = null;
        private int position;
        RadioItem radioItem;
        ProgressDialog pDialog;

        public DownloadPlaylist(RadioItem radioItem, int position) {
            this.position = position;
            this.radioItem = radioItem;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity mActivity = getActivity();
            // Without an attached activity there is nowhere to show the dialog, so the task is
            // cancelled.
            if (mActivity == null) {
                cancel(true);
            } else {
                // On API 11 and above the progress dialog uses the Holo light dialog theme; older
                // versions use the activity's own theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    pDialog = new ProgressDialog(new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Light_Dialog));
                } else {
                    pDialog = new ProgressDialog(mActivity);
                }
                pDialog.setMessage(getActivity().getResources().getString(R.string.loading));
                pDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... url) {
            Log.d(TAG, "downloading " + url[0]);
            try {
                URL urlObj = new URL(url[0]);
                URLConnection cn = urlObj.openConnection();
                cn.connect();
                InputStream stream = cn.getInputStream();
                if (stream == null) {
                    Log.e("", "Unable to create InputStream for url: + url");
                    return false;
                }

                // Each download overwrites the same cache file, "playlist_data", which the parser
                // then reads.
                File downloadingMediaFile = new File(getActivity().getCacheDir(),
                        "playlist_data");

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(downloadingMediaFile);
                    byte buf[] = new byte[16384];

                    // Copies in 16 KB chunks until read returns 0 or -1 at the end of the stream.
                    do {
                        int numread = stream.read(buf);
                        if (numread <= 0)
                            break;
                        out.write(buf, 0, numread);
                    } while (true);
                } finally {
                    stream.close();
                    if (out != null) {
                        out.close();
                    }
                }
                PlaylistParser parser = null;
                // The parser is picked by a "m3u" or "pls" substring anywhere in the URL, not only
                // its suffix. A URL with neither returns false and plays nothing.
                if (url[0].contains("m3u")) {
                    parser = new M3uParser(downloadingMediaFile);
                } else if (url[0].contains("pls")) {
                    parser = new PlsParser(downloadingMediaFile);
                } else {
                    return false;
                }
                playlistUrls = parser.getUrls();

            } catch (Exception e) {
                Log.e("", "failed to load url");
                return false;
            } // Catch the download exception
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is closed on every outcome. The station changes only on success with at
            // least one parsed URL.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            if (result) {
                if (playlistUrls != null && playlistUrls.size() > 0) {
                    // got the playlist
                    try {
                        // Only the first parsed URL is used. For example, for a playlist listing
                        // two mirrors, the first mirror becomes the station URI.
                        radioItem.setURI(playlistUrls.get(0));
                        // The click listener expects the position in the visible (filtered) list
                        ArrayList<RadioItem> filtered = musicRadioStationsListAdapter.getRadioStationsFiltered();
                        int listPosition = filtered != null ? filtered.indexOf(radioItem) : -1;
                        if (listPosition >= 0) {
                            // The listener now finds a non-empty URI. Unless that URI itself ends
                            // in .m3u or .pls, it goes to startPlayBack. The null view is never
                            // read by that listener.
                            stationItemClickListener.onItemClick(radioStationListView, null, listPosition, 0);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "  " + e);
                    }
                }
            }
        }
    }


    /**
     * Called from TaskLoader's background thread.
     */
    private ArrayList<RadioItem> getAllFavouriteStations() {
        return dbHelper.getAllFavourites();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Maps a menu position to the stored radio category: 0 favourites, 1 local, 2 all, 3 the title
     * of the genre at listItemPosition. With no genres loaded, case 3 stores nothing. Any other
     * position changes nothing.
     */
    private void onItemSelected(int position, int listItemPosition) {
        switch (position) {
            case 0:
                preferenceManager.setRadioCategory(RADIO_STATIONS_FAVORITES);
                break;
            case 1:
                preferenceManager.setRadioCategory(RADIO_LOCAL_STATIONS);
                break;
            case 2:
                preferenceManager.setRadioCategory(RADIO_ALL_STATIONS);
                break;
            case 3:
                int size = radioGenres.size();
                if (size > 0) {
                    String title = radioGenres.get(listItemPosition).getTitle();
                    preferenceManager.setRadioCategory(title);
                }
                break;
            default:
                return;
        }
    }

    /**
     * Loading state: the spinner is shown and the station list is hidden.
     */
    public void showLoading() {
        lytNoItem.setVisibility(View.GONE);
        lytBaseContainer.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        radioStationListView.setVisibility(View.GONE);
    }

    /**
     * Loaded state: the spinner is hidden and the station list is shown.
     */
    public void dismissLoading() {
        lytNoItem.setVisibility(View.GONE);
        lytBaseContainer.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        radioStationListView.setVisibility(View.VISIBLE);
    }

    /**
     * Empty state: the base container, spinner included, is hidden and lytNoItem is shown.
     */
    public void noItemsFound() {
        lytNoItem.setVisibility(View.VISIBLE);
        lytBaseContainer.setVisibility(View.GONE);
    }

    /**
     * Clears the stored playlist, then gives the whole current radioStations list to the
     * application with pos as the start index. For example, pos 3 starts the fourth station in the
     * current sorted order. It relies on onAttach having set mApp.
     */
    public void startPlayBack(int pos) {
        if (radioStations != null && radioStations.size() > 0) {
            DBHelper.getInstance(getActivity()).getPlaylistDBTableManager().clearMediaItems();
            mApp.setAllMediaItems(appContext, radioStations, pos, true);
            showQueueInteraction();
            if (playlistGallery != null) {
                playlistGallery.updateIndex(mApp);
                playlistGallery.playMedia();
            }
        }
        // Refreshes the list even when nothing was queued, so the rows reflect the current state.
        notifyMusicRadioStationsListAdapter();
    }


    /**
     * Relies on onAttach having cached mediaPlayerActivity. The playlist is opened only if it is
     * not already visible.
     */
    public void showQueueInteraction() {
        if (playlistGallery == null) {
            // On the first call the activity opens the queue with the MUSIC context and the gallery
            // is cached. Later calls only switch the cached gallery to MUSIC.
            mediaPlayerActivity.showQueueInteraction(PlaylistGallery.MUSIC);
            playlistGallery = mediaPlayerActivity.getPlaylistGallery();
        } else {
            playlistGallery.setSelectedContext(PlaylistGallery.MUSIC);
        }
        if (!mediaPlayerActivity.isGalleryPlaylistVisible()) {
            mediaPlayerActivity.showPlaylist(true);
        }
    }

    /**
     * Returns the URI of the item now playing in ANDROID device mode; in any other mode, or with
     * nothing playing, it returns null.
     */
    public String getCurrentUri() {
        com.dortelix.sdk.model.MediaItem mediaItem = null;
        if (mApp.getDeviceMode() == DeviceMode.ANDROID) {
            mediaItem = musicPlayer.getCurrentMediaItem();
        }

        return mediaItem != null ? mediaItem.getURI() : null;
    }


    @Override
    public void onAttach(Activity activity) {
        // The activity, application and player are cached before any view is created;
        // startPlayBack, showQueueInteraction and getCurrentUri depend on them.
        mediaPlayerActivity = (MediaPlayerActivity) activity;
        mApp = (MediaPlayerApplication) mediaPlayerActivity.getApplicationContext();
        musicPlayer = MusicPlayer.getInstance(activity);
        super.onAttach(activity);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        genreListSelection(position);

    }

    /**
     * Stores the chosen genre as the radio category, then empties the station list and refreshes
     * the adapter.
     */
    private void genreListSelection(int position) {
        onItemSelected(3, position);
        CommonFunctions.hideKeyboard(edtSearch, true);
        radioStations.clear();
        notifyMusicRadioStationsListAdapter();

    }


    /**
     * Sets the favourite flag on the first favourite whose id matches with ==. Every loaded
     * station scans the whole favourite list.
     */
    private void verifyIfItIsAFavouriteItem(RadioItem radioStation) {
        for (int i = 0; i < favStations.size(); i++) {
            if (favStations.get(i).id == radioStation.id) {
                radioStation.setFavouriteRadioItem(1);
                break;
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Every handled click hides the keyboard first.
        CommonFunctions.hideKeyboard(edtSearch, true);
        switch (view.getId()) {
            case R.id.imageClose:
                clearSearch();
                break;
            case R.id.header_songs:
                // A click on the songs header sorts by title. Passing the header's id makes
                // findSortedOrder flip the direction and makes sort update the header arrow.
                musicSortType = MusicSortType.STATIONS;
                notifyMusicRadioStationsListAdapter(view.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Setting empty text fires the TextWatcher, which hides the clear button and drops the filter.
     * The refresh that follows re-sorts the list.
     */
    private void clearSearch() {
        edtSearch.setText("");
        showCloseBtn(false);
        notifyMusicRadioStationsListAdapter();
        CommonFunctions.hideKeyboard(edtSearch, true);
    }

    private void showCloseBtn(boolean b) {
        imageClose.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void favIconClick(RadioItem mediaItem) {
        Log.e(TAG, "faviconclicked: " + " Radio Title: " + mediaItem.getTitle() + " id:" + mediaItem.id + " mediatype :" + mediaItem.encoding + " RADIO_FAV_MEDIA_URL :" +
                mediaItem.getURI() + "RADIO_FAV_GENRE : " + mediaItem.getGenre() + "RADIO_FAV_ARTIST: " + mediaItem.getArtist());
        // Passes the fragment's current list; only a station present in it is stored as a
        // favourite.
        setFavouriteAndNotify(radioStations, mediaItem);
        CommonFunctions.hideKeyboard(edtSearch, true);
    }

    /**
     * Works on the first station whose id matches. It sets the flag, writes it to the favourites
     * table, re-reads all favourites for the count and refreshes. If no id matches, nothing is
     * stored.
     */
    private void setFavouriteAndNotify(ArrayList<RadioItem> radioStations, RadioItem radioItem) {
        for (RadioItem eachRadioItem : radioStations) {
            if (eachRadioItem.id == radioItem.id) {
                eachRadioItem.setFavouriteRadioItem(1);
                dbHelper.addAnItemToRadioFavourites(eachRadioItem, Enums.TableType.RADIO_FAVOURITE_TYPE);
                favStations = dbHelper.getAllFavourites();
                setFavoriteText(favStations.size());
                if (musicRadioStationsListAdapter != null) {
                    notifyMusicRadioStationsListAdapter();
                }
                break;
            }
        }
    }

    /**
     * Forwards the favourite count only when a listener has been set.
     */
    public void setFavoriteText(int size) {
        if (stations != null) {
            stations.updateCount(size);
        }
    }

    /**
     * Deletes the favourite by id, re-reads the table and reports the new count. Outside the
     * favourites view, the passed item and the first matching row lose their flag. In the
     * favourites view, the list is replaced by the remaining favourites so the removed row
     * disappears.
     */
    @Override
    public void removeFav(RadioItem mediaItem) {
        dbHelper.removeAnItemFromRadioFavourites(mediaItem.id, Enums.TableType.RADIO_FAVOURITE_TYPE);
        if (favStations.size() > 0) {
            favStations.clear();
        }
        favStations = dbHelper.getAllFavourites();
        setFavoriteText(favStations.size());
        if (categoryType != null) {
            if (categoryType != CategoryType.FAVOURITE_STATIONS) {
                mediaItem.setFavouriteRadioItem(0);
                /**
                 * update radio station mode
                 */
                for (RadioItem item : radioStations) {
                    if (item.id == mediaItem.id) {
                        item.setFavouriteRadioItem(0);
                        break;
                    }
                }

            } else {
                radioStations.clear();
                radioStations.addAll(favStations);
            }
        }
        if (musicRadioStationsListAdapter != null) {
            notifyMusicRadioStationsListAdapter();
        }
    }

    @Override
    public void updateCount(int size) {

    }

    @Override
    public void onSearch(SearchEvent event) {
        // The event argument is ignored; each search text change sends the same ITEM_SEARCHED
        // action.
        Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
    }

    @Override
    public void onDeviceChanged() {

    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void refreshListViews() {

    }

    @Override
    public void onPlaylistItemUpdate() {

    }

    @Override
    public void onMediaItemPlayed() {

    }

    /**
     * (cos((1+x)π)+1)/2 eases in and out from 0 to 1. Input 0 gives (−1+1)/2 = 0, input 0.5 gives
     * (0+1)/2 = 0.5, and input 1 gives (1+1)/2 = 1.
     */
    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((1.0f + input) * Math.PI) + 1.0) / 2.0f;
    }

    @Override
    public void onBackButtonPressed() {
        // Back only dismisses the drag layer, and hides the fade view, while that layer is
        // visible.
        if (DragController.get(getActivity()).isVisible()) {
            getActivity().findViewById(R.id.fade_view).setVisibility(View.GONE);
            DragController.get(getActivity()).dismiss();
        }
    }

    /**
     * Sortable header rows; each holds an arrow ImageView whose selected state marks a descending
     * sort.
     */
    ArrayList<LinearLayout> headreList = new ArrayList<LinearLayout>();

    private enum MusicSortType {
        STATIONS, TYPE
    }

    /**
     * Returns the sort direction. With viewID 0 (a plain refresh) it keeps the direction shown by
     * the visible arrow: selected means descending, so ascending = !selected. With a header id it
     * flips it. For example, if the arrow is unselected, a click gives false and a descending
     * sort, and setSelectionHeader then selects the arrow. If no arrow is visible, the result
     * stays false.
     */
    private boolean findSortedOrder(int viewID) {
        boolean isAscending = false;
        /* First time, when using default sorted order. */
        if (viewID == 0) {
            for (LinearLayout linearLayout : headreList) {
                for (int k = 0; k < linearLayout.getChildCount(); k++) {
                    View view = linearLayout.getChildAt(k);
                    if (view instanceof ImageView) {
                        if (view.getVisibility() == View.VISIBLE) {
                            isAscending = !view.isSelected();
                            return isAscending;
                        }
                    }
                }
            }
        }
        for (LinearLayout linearLayout : headreList) {
            if (linearLayout.getId() == viewID) {
                for (int k = 0; k < linearLayout.getChildCount(); k++) {
                    View view = linearLayout.getChildAt(k);
                    if (view instanceof ImageView) {
                        isAscending = view.isSelected();
                        return isAscending;
                    }
                }
            }
        }
        return isAscending;
    }

    /**
     * Refreshes the list without a header click, so the current sort direction is kept.
     */
    private void notifyMusicRadioStationsListAdapter() {
        notifyMusicRadioStationsListAdapter(0);
    }

    private void notifyMusicRadioStationsListAdapter(int id) {
        boolean isAscending = findSortedOrder(id);
        sort(id, isAscending);
        // The list is re-sorted first and then filtered, so the visible filtered rows follow the
        // new order.
        String filterText = edtSearch.getText().toString().trim();
        if (musicRadioStationsListAdapter != null) {
            musicRadioStationsListAdapter.getFilter().filter(filterText);
        }
    }

    private void sort(int id, boolean isAscending) {
        try {
            switch (musicSortType) {
                case STATIONS:
                    // Compares titles ignoring case, treating a null title as "". For example,
                    // "abc" sorts before "ABD".
                    Comparator<RadioItem> comparatorStations = new Comparator<RadioItem>() {
                        @Override
                        public int compare(RadioItem radioItem1, RadioItem radioItem2) {
                            String title1 = radioItem1.getTitle();
                            String title2 = radioItem2.getTitle();
                            if (title1 == null)
                                title1 = "";
                            if (title2 == null)
                                title2 = "";
                            return title1.compareToIgnoreCase(title2);
                        }
                    };
                    Collections.sort(radioStations, isAscending ? comparatorStations : Collections.reverseOrder(comparatorStations));
                    break;
                case TYPE:
                    Comparator<RadioItem> comparatorType = new Comparator<RadioItem>() {
                        @Override
                        public int compare(RadioItem radioItem1, RadioItem radioItem2) {
                            return radioItem1.encoding.compareTo(radioItem2.encoding);
                        }
                    };

                    Collections.sort(radioStations, isAscending ? comparatorType : Collections.reverseOrder(comparatorType));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Header visuals change only after a header click; a plain refresh (id 0) leaves them
        // alone.
        if (id != 0) {
            setSelectionHeader(id, isAscending);
        }
    }

    /**
     * In the clicked header the arrow is shown and selected when the sort is descending, and the
     * label is highlighted. In every other header the arrow is hidden and unselected and the label
     * gets the unselected color.
     */
    private void setSelectionHeader(int id, boolean isAscending) {
        for (LinearLayout linearLayout : headreList) {
            for (int k = 0, row = linearLayout.getChildCount(); k < row; k++) {
                View view = linearLayout.getChildAt(k);
                /* Condition for setting selected row */
                if (linearLayout.getId() == id) {
                    if (view instanceof ImageView) {
                        view.setVisibility(View.VISIBLE);
                        view.setSelected(!isAscending);
                    }
                    if (view instanceof ZTVTextView) {
                        ((TextView) view).setTextColor(getResources().getColor(R.color.headerItemTextSelected));
                    }
                } else {
                    if (view instanceof ImageView) {
                        view.setVisibility(View.INVISIBLE);
                        view.setSelected(false);
                    }
                    if (view instanceof ZTVTextView) {
                        ((TextView) view).setTextColor(getResources().getColor(R.color.headerItemTextUnselected));
                    }
                }
            }
        }
    }


    /**
     * The screen title combines the music and radio strings with the category header.
     */
    private void setHeaderText(String header) {
        setTitle(appContext, mediaPlayerActivity, true, getActivity().getResources().getString(R.string.title_music),
                getActivity().getResources().getString(R.string.radio), header);
    }

    /**
     * Looks up the stream URL and icon of the station at position in the background, then plays it
     * if a URL was found.
     */
    class RadioUriLoader extends AsyncTask<Void, Void, RadioItem> {
        ProgressDialog pDialog;
        private int position;

        RadioUriLoader(int position) {
            this.position = position;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity mActivity = getActivity();
            if (mActivity == null) {
                cancel(true);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    pDialog = new ProgressDialog(new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Light_Dialog));
                } else {
                    pDialog = new ProgressDialog(mActivity);
                }
                pDialog.setMessage("Loading...");
                pDialog.show();
            }
        }

        @Override
        protected RadioItem doInBackground(Void... args) {
            // The station is read from radioStations by the position captured when the task was
            // created.
            RadioItem radioItem = radioStations.get(position);
            // The return value of getUrlForStation is not used. The URI is read later from the
            // item that getIconForStation returns.
            UberStationFetcher.getInstance().getUrlForStation(radioItem);
            radioItem = UberStationFetcher.getInstance().getIconForStation(radioItem);
            return radioItem;
        }


        @Override
        protected void onPostExecute(RadioItem radioItem) {
            super.onPostExecute(radioItem);
            Activity mActivity = getActivity();
            // If the fragment has been detached, the dialog is dismissed and playback is not
            // started.
            if (mActivity == null) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                cancel(true);
            } else {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                String radioUri = radioItem.getURI();
                // A blank result shows a short toast instead of starting playback.
                if (radioUri == null || radioUri.trim().equals("")) {
                    Toast.makeText(mActivity, "Station not available !", Toast.LENGTH_SHORT).show();
                } else {
                    startPlayBack(position);
                }
            }
        }
    }
}
