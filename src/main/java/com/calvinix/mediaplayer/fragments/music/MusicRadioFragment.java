/*
 * Shows a radio browser: a genre list beside a searchable, sortable station list, with tabs for
 * favourites, local, Belgium and all stations. Selecting a tab or genre highlights it and stores
 * the category. Apart from favourites, which come straight from the database, it also cancels the
 * running RadioStationsLoader and starts a new one that fetches through UberStationFetcher and
 * refills the shared radioStations list. Every list change goes through
 * notifyMusicRadioStationsListAdapter, which re-sorts by the active header and reapplies the
 * search text. Tapping a station first resolves a missing URI or expands an .m3u/.pls playlist,
 * then queues the whole list for playback.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinix.mediaplayer.DragController;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.MusicRadioGenresListAdapter;
import com.calvinix.mediaplayer.adapters.MusicRadioStationsListAdapter;
import com.calvinix.mediaplayer.customviews.ScrollListView;
import com.calvinix.mediaplayer.customviews.ZTVTextView;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.google_analytics.GoogleAnalyticsHelper;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.interfaces.RadioStations;
import com.calvinix.mediaplayer.loaders.UberStationFetcher;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.RadioGenre;
import com.calvinix.mediaplayer.model.RadioItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.Enums;
import com.calvinix.mediaplayer.utils.FolderSort;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click listener for the tabs and sort headers, its own genre-list item listener,
 * the station adapter's RadioStations callback, the drag layer's OnDragResult target and the
 * Interpolator for the refresh icon's rotation.
 */
public class MusicRadioFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, RadioStations, Interpolator, OnDragResult {

    /**
     * Bundle key under which newInstance stores the serialized AppContext and onCreate reads it
     * back.
     */
    private static final String ARG_APP_CONTEXT = "arg_app_context";
    /**
     * Category values written by onItemSelected and matched case-insensitively by setPersistence;
     * choosing a genre stores that genre's title instead of one of these.
     */
    public static final String RADIO_ALL_STATIONS = "radio_all_stations";
    public static final String RADIO_BELGIUM_STATIONS = "radio_belgium_stations";
    public static final String RADIO_LOCAL_STATIONS = "radio_local_stations";
    public static final String RADIO_STATIONS_FAVORITES = "radio_stations_favorites";
    Animation animation;
    /**
     * Handed to the application when playback starts and to setTitle for the header; it stays null
     * when the fragment was built without arguments.
     */
    private AppContext appContext;
    public TextView belgiumStations;
    DBHelper dbHelper;
    EditText edtSearch;
    TextView favText;
    private MusicRadioGenresListAdapter genresListAdapter;
    ImageView imageClose, imageRefresh;
    FrameLayout loadingProgress;
    public TextView localStationsView;
    private MediaPlayerApplication mApp;
    private MediaPlayerActivity mediaPlayerActivity;
    MusicPlayer musicPlayer;
    private MusicRadioStationsListAdapter musicRadioStationsListAdapter;
    private PlaylistGallery playlistGallery;
    private PreferenceManager preferenceManager;
    private ListView radioGenresListView;
    private ScrollListView radioPlaylistListView;
    /**
     * At most one loader of each kind is tracked here; every path that starts a new load cancels
     * the tracked one before replacing it.
     */
    RadioGenresLoader radioGenresLoader;
    RadioStationsLoader radioStationsLoader;
    String selected_genre;
    private TextView txtAllStations;
    private TextView txtStationHeader;
    View view;

    /**
     * The single list the station adapter wraps. Loaders, favourites and sorting all clear and
     * refill this same object rather than replacing it, so the adapter keeps seeing the current
     * contents.
     */
    private ArrayList<RadioItem> radioStations = new ArrayList<>();
    /**
     * Genre rows behind the genre adapter. onCreateView may swap in the application's list before
     * the adapter is built; after that, loaders change it only in place.
     */
    ArrayList<RadioGenre> radioGenres = new ArrayList<>();
    /**
     * The two sortable column headers, header_songs then header_type. Their child arrows and
     * labels hold the sort state that findSortedOrder reads back.
     */
    ArrayList<LinearLayout> headreList = new ArrayList<>();
    /**
     * Sort key used by sort(); header clicks switch it between title and encoding.
     */
    private MusicRadioFragment.MusicSortType musicSortType = MusicRadioFragment.MusicSortType.STATIONS;
    String TAG = "MusicRadioFragment";
    /**
     * Favourite stations as last read from the database. They are re-read after every add or
     * remove and used to flag loaded stations as favourites.
     */
    ArrayList<RadioItem> favStations = new ArrayList<>();
    /**
     * Set when the favourites tab opens and cleared by the local, Belgium and all-stations tabs.
     * removeFav uses it to decide whether to rebuild the visible list.
     */
    boolean isFavTextClicked = false;

    /**
     * String resource ids paired by index with R.array.genres: genre i gets genreIds[i] as its id,
     * which genreListSelection later resolves to a localized name.
     */
    private int[] genreIds = new int[]{R.string.seventies, R.string.eighties, R.string.ninties,
            R.string.twothousands, R.string.adult_contemporary, R.string.alternative, R.string.christian,
            R.string.classical, R.string.country, R.string.electro, R.string.hip_hop, R.string.hits,
            R.string.jazz, R.string.hits_music, R.string.oldies, R.string.rock, R.string.roots,
            R.string.soul, R.string.world};

    /**
     * Puts the AppContext into the arguments bundle, so onCreate can read it back whenever the
     * framework recreates the fragment.
     */
    public static MusicRadioFragment newInstance(AppContext appContext) {
        MusicRadioFragment fragment = new MusicRadioFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_CONTEXT, appContext);
        fragment.setArguments(args);
        return fragment;
    }

    public MusicRadioFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, appContext stays null.
        if (getArguments() != null) {
            appContext = (AppContext) getArguments().get(ARG_APP_CONTEXT);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the stations loader if one was ever created, otherwise the genres loader.
        if (radioStationsLoader != null) {
            radioStationsLoader.cancel(true);
        } else if (radioGenresLoader != null) {
            radioGenresLoader.cancel(true);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        view = inflater.inflate(R.layout.fragment_radio, null);
        // Keeps the soft keyboard closed when the screen opens, even though the search box can
        // take focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.preferenceManager = PreferenceManager.getPrefs(getActivity());
        this.radioGenresListView = (ListView) view.findViewById(R.id.radio_genres_listview);
        this.radioPlaylistListView = (ScrollListView) view.findViewById(R.id.radio_playlist_listview);
        this.loadingProgress = (FrameLayout) view.findViewById(R.id.loading_container);
        this.edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        this.imageRefresh = (ImageView) view.findViewById(R.id.imageRefresh);
        this.imageRefresh.setOnClickListener(this);
        this.imageClose = (ImageView) view.findViewById(R.id.imageClose);
        this.imageClose.setOnClickListener(this);
        this.txtAllStations = (ZTVTextView) view.findViewById(R.id.all_stations);
        this.txtStationHeader = (ZTVTextView) view.findViewById(R.id.title);
        this.belgiumStations = (ZTVTextView) view.findViewById(R.id.belgium_stations);
        this.txtAllStations.setOnClickListener(this);
        this.localStationsView = (TextView) view.findViewById(R.id.txtLocalStn);
        this.localStationsView.setOnClickListener(this);
        Drawable closeIcon = getResources().getDrawable(R.drawable.icon_close);
        // Reserves right padding equal to the close icon's intrinsic width for that icon.
        this.edtSearch.setPadding(0, 0, closeIcon.getIntrinsicWidth(), 0);
        this.animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation);
        // Uses this fragment's getInterpolation, so each turn of the refresh icon eases in and
        // out.
        this.animation.setInterpolator(this);
        this.favText = (TextView) view.findViewById(R.id.fav_text);
        this.dbHelper = CommonFunctions.getDBObject(getActivity().getApplicationContext());
        // Favourites are read before any station list loads, because every loader checks stations
        // against this list to set their favourite flag.
        this.favStations = this.dbHelper.getAllFavourites();
        setFavoriteText(this.favStations.size());
        this.radioGenresListView.setOnItemClickListener(this);
        // The adapter gets the radioStations object itself; every later refill of that list
        // reaches the screen through notifyMusicRadioStationsListAdapter.
        this.musicRadioStationsListAdapter = new MusicRadioStationsListAdapter(getActivity(), R.id.radio_playlist_listview, this.radioStations);
        this.radioPlaylistListView.setAdapter(this.musicRadioStationsListAdapter);
        this.musicRadioStationsListAdapter.getFilter().filter("");
        // Cleared first so a recreated view does not keep header layouts from an earlier
        // inflation.
        this.headreList.clear();
        this.headreList.add((LinearLayout) view.findViewById(R.id.header_songs));
        this.headreList.add((LinearLayout) view.findViewById(R.id.header_type));
        for (LinearLayout linearLayout : this.headreList) {
            linearLayout.setOnClickListener(this);
        }
        ArrayList<RadioGenre> genres = null;
        try {
            // Genres cached by the application are reused. If the call throws or returns null, the
            // empty field list stays and a genre load starts below.
            genres = ((MediaPlayerApplication) getActivity().getApplication()).getRadioGenres();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (genres != null) {
            this.radioGenres = genres;
        }
        // Built after the possible swap above, so the adapter wraps the same list object that
        // RadioGenresLoader later clears and refills.
        this.genresListAdapter = new MusicRadioGenresListAdapter(getActivity(), R.id.radio_genres_listview, this.radioGenres);
        this.radioGenresListView.setAdapter(this.genresListAdapter);

        if (this.radioGenres == null || this.radioGenres.size() == 0) {
            loadRadioGeners();
        }
        this.radioPlaylistListView.setOnItemClickListener(this.stationItemClickListener);
        // Long-pressing a station opens the drag layer for it; dropping reports back through
        // onDragFinished with the same position. Items are looked up in the filtered list because
        // the position counts only what is shown.
        this.radioPlaylistListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ArrayList<RadioItem> allItems = musicRadioStationsListAdapter.getRadioStationsFiltered();
                    Object obj = allItems.get(position);
                    if (obj instanceof MediaItem) {
                        MediaItem mediaItem = (MediaItem) obj;
                        DragController.get(MusicRadioFragment.this.getActivity()).showDragLayer(MusicRadioFragment.this, view, MusicRadioFragment.this.radioPlaylistListView, position, mediaItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Registers this fragment as the adapter's RadioStations callback.
        this.musicRadioStationsListAdapter.setRadioStations(this);
        this.edtSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // Each edit shows the close button only while text is present, refilters the list and
            // reports a search action.
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                MusicRadioFragment.this.showCloseBtn(charSequence.length() != 0);
                MusicRadioFragment.this.musicRadioStationsListAdapter.getFilter().filter(charSequence);
                Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        // Opening favourites fills the list straight from favStations with no loader. The genre
        // selection is cleared, and onItemSelected(0, …) stores the favourites category.
        this.favText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MusicRadioFragment.this.favText.setTextColor(MusicRadioFragment.this.getResources().getColor(R.color.white));
                MusicRadioFragment.this.setHeaderText(MusicRadioFragment.this.getActivity().getResources().getString(R.string.radio_favorites));
                if (MusicRadioFragment.this.edtSearch != null) {
                    MusicRadioFragment.this.edtSearch.setHint(MusicRadioFragment.this.getActivity().getResources().getString(R.string.filter_favorites));
                }
                MusicRadioFragment.this.isFavTextClicked = true;
                if (MusicRadioFragment.this.radioStationsLoader != null) {
                    // The running load is cancelled so that it cannot replace the favourites after
                    // they are shown. A cancelled load delivers nothing, so its spinner goes here.
                    MusicRadioFragment.this.radioStationsLoader.cancel(true);
                    MusicRadioFragment.this.dismissLoading();
                }
                MusicRadioFragment.this.radioStations.clear();
                if (MusicRadioFragment.this.favStations != null && MusicRadioFragment.this.favStations.size() > 0) {
                    MusicRadioFragment.this.radioStations.addAll(MusicRadioFragment.this.favStations);
                }
                // -1 marks that no genre is selected; removeFav and refreshViews rely on this.
                MusicRadioFragment.this.genresListAdapter.selectedIndex = -1;
                MusicRadioFragment.this.onItemSelected(0, -1);
                MusicRadioFragment.this.notifyMusicRadioStationsListAdapter();
                MusicRadioFragment.this.genresListAdapter.notifyDataSetChanged();
                CommonFunctions.hideKeyboard(MusicRadioFragment.this.edtSearch, true);
            }
        });
        this.belgiumStations.setOnClickListener(this);
        try {
            // A local-stations genre cached by the application replaces the empty holder. Its
            // stations are then reused instead of fetched again, because the loader fetches only
            // when that list is null or empty.
            RadioGenre localStaionGenre = ((MediaPlayerApplication) getActivity().getApplication()).getLocalStationGenre();
            if (localStaionGenre != null) {
                this.localStationGenre = localStaionGenre;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Runs last because it may replay a tab click or genre selection, which needs the
        // listeners, adapters and holders set above.
        setPersistence();
        return this.view;
    }
    /**
     * Tapped positions index the filtered list; indexOf maps the item back to its place in
     * radioStations, the index the playback queue uses. Example: with a search showing 2 of 10
     * stations, position 1 may be index 7 in the full list.
     */
    AdapterView.OnItemClickListener stationItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (MusicRadioFragment.this.musicRadioStationsListAdapter.getRadioStationsFiltered() != null && MusicRadioFragment.this.musicRadioStationsListAdapter.getRadioStationsFiltered().size() > 0) {
                int pos = MusicRadioFragment.this.radioStations.indexOf(MusicRadioFragment.this.musicRadioStationsListAdapter.getRadioStationsFiltered().get(position));
                if (pos < 0) {
                    return;
                }
                RadioItem radioItem = MusicRadioFragment.this.radioStations.get(pos);
                MusicRadioFragment.this.sendAnalytics(radioItem);
                String uri = radioItem.getURI();
                // A station with no URI yet goes to RadioUriLoader, which starts playback itself
                // once a URI is found.
                if (uri == null || uri.trim().equals("")) {
                    new RadioUriLoader(pos).execute(new Void[0]);
                } else {
                    try {
                        MediaPlayerApplication application = (MediaPlayerApplication)MediaPlayerApplication.getAppContext();
                        // In ANDROID device mode, a URI ending in .m3u or .pls in any letter case
                        // is treated as a playlist. DownloadPlaylist fetches and parses it, then
                        // re-dispatches this click, so playback does not start here. An exception
                        // during the check falls through to direct playback.
                        if (application != null && application.deviceMode == DeviceMode.ANDROID && (uri.toLowerCase().endsWith(".m3u") || uri.toLowerCase().endsWith(".pls"))) {
                            new DownloadPlaylist(radioItem, pos).execute(new String[]{uri});
                            CommonFunctions.hideKeyboard(MusicRadioFragment.this.edtSearch, true);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MusicRadioFragment.this.startPlayBack(pos);
                }
            }
            CommonFunctions.hideKeyboard(MusicRadioFragment.this.edtSearch, true);
        }
    };



    /**
     * Sends one event per index of the two parallel lists: MUSIC with "Radio" and DATA_SOURCE with
     * "Cloud", both with the same label. Path and title join with no separator, so path "Music"
     * and title "Jazz" give "Path: MusicTitle: Jazz". Any failure, including a host of another
     * type, is printed and swallowed.
     */
    private void sendAnalytics(RadioItem radioItem) {
        try {
            MediaPlayerActivity activity = (MediaPlayerActivity)getActivity();
            if (activity != null && radioItem != null) {
                ArrayList<String> category = new ArrayList();
                ArrayList<String> action = new ArrayList();
                category.add(GoogleAnalyticsHelper.Categories.MUSIC.getValue());
                category.add(GoogleAnalyticsHelper.Categories.DATA_SOURCE.getValue());
                action.add("Radio");
                action.add("Cloud");
                String label = "Path: " + activity.getTopbarPath() + "Title: " + radioItem.getTitle();

                for(int i = 0; i < category.size(); ++i) {
                    activity.sendAnalytics(category.get(i), action.get(i), label);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards the player's status text to the station adapter; it does nothing before the view
     * exists.
     */
    public void onPlaybackStatusUpdate(String playbackStatus) {
        if (this.musicRadioStationsListAdapter != null) {
            this.musicRadioStationsListAdapter.setPlaybackStatus(playbackStatus);
        }
    }

    /**
     * Entry point for drag-and-drop playback. It maps the filtered position to radioStations the
     * same way the tap listener does, but sends no analytics and does not expand .m3u or .pls
     * playlists.
     */
    public void onRadioStationSelected(int position) {
        if (this.musicRadioStationsListAdapter.getRadioStationsFiltered() != null && this.musicRadioStationsListAdapter.getRadioStationsFiltered().size() > 0) {
            int pos = this.radioStations.indexOf(this.musicRadioStationsListAdapter.getRadioStationsFiltered().get(position));
            RadioItem radioItem = this.radioStations.get(pos);
            String uri = radioItem.getURI();
            if (uri == null || uri.trim().equals("")) {
                new RadioUriLoader(pos).execute(new Void[0]);
            } else {
                startPlayBack(pos);
            }
        }
        CommonFunctions.hideKeyboard(this.edtSearch, true);
    }
    /**
     * Restores the last category from preferences by replaying the matching tab action; the stored
     * value must be non-null. A stored genre title is looked up in R.array.genres. Its index goes
     * to persistedGenre and is selected now if the genre adapter already has rows, or later by
     * RadioGenresLoader.onPostExecute. Any unrecognised value falls back to the Belgium tab.
     */
    private void setPersistence() {
        Activity activity = getActivity();
        if (activity != null) {
            String pesistedStation = this.preferenceManager.getRadioCategory();
            if (pesistedStation.equalsIgnoreCase(RADIO_STATIONS_FAVORITES)) {
                // performClick runs the favourites listener set in onCreateView, since onClick has
                // no case for that view.
                this.favText.performClick();
            } else if (pesistedStation.equalsIgnoreCase(RADIO_LOCAL_STATIONS)) {
                onClick(this.localStationsView);
            } else if (pesistedStation.equalsIgnoreCase(RADIO_ALL_STATIONS)) {
                loadAllStations();
            } else if (pesistedStation.equalsIgnoreCase(RADIO_BELGIUM_STATIONS)) {
                onClick(this.belgiumStations);
            } else {
                String[] genres = getResources().getStringArray(R.array.genres);
                List<String> genresList = Arrays.asList(genres);
                if (genresList.contains(pesistedStation)) {
                    int index = genresList.indexOf(pesistedStation);
                    this.persistedGenre = index;

                        if (this.genresListAdapter != null && this.genresListAdapter.getCount() > 0) {
                            genreListSelection(this.persistedGenre);
                        }

                } else {
                    onClick(this.belgiumStations);
                }
            }
        }
    }

    /**
     * Highlights one category tab, greys the rest and stores the category: 0 favourites, 1
     * Belgium, 2 local, 3 all stations, 4 a genre. For 4, no tab stays highlighted and genreIndex
     * picks the title to store. The stored value is what the loaders' progress and result
     * callbacks compare against.
     */
    private void onItemSelected(int index, int genreIndex) {
        switch (index) {
            case 0:
                this.favText.setSelected(true);
                this.txtAllStations.setSelected(false);
                this.localStationsView.setSelected(false);
                this.belgiumStations.setSelected(false);
                this.favText.setTextColor(getResources().getColor(R.color.white));
                this.belgiumStations.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.txtAllStations.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.localStationsView.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.preferenceManager.setRadioCategory("radio_stations_favorites");
                break;
            case 1:
                this.favText.setSelected(false);
                this.txtAllStations.setSelected(false);
                this.localStationsView.setSelected(false);
                this.belgiumStations.setSelected(true);
                this.belgiumStations.setTextColor(getResources().getColor(R.color.white));
                this.favText.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.txtAllStations.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.localStationsView.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.preferenceManager.setRadioCategory("radio_belgium_stations");
                break;
            case 2:
                this.favText.setSelected(false);
                this.txtAllStations.setSelected(false);
                this.belgiumStations.setSelected(false);
                this.localStationsView.setSelected(true);
                this.favText.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.belgiumStations.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.txtAllStations.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.localStationsView.setTextColor(getResources().getColor(R.color.white));
                this.preferenceManager.setRadioCategory(RADIO_LOCAL_STATIONS);
                break;
            case 3:
                // Clearing selectedIndex here does not redraw the genre list; callers notify the
                // genre adapter themselves.
                this.genresListAdapter.selectedIndex = -1;
                this.favText.setSelected(false);
                this.localStationsView.setSelected(false);
                this.belgiumStations.setSelected(false);
                this.txtAllStations.setSelected(true);
                this.favText.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.belgiumStations.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.txtAllStations.setTextColor(getResources().getColor(R.color.white));
                this.localStationsView.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.preferenceManager.setRadioCategory(RADIO_ALL_STATIONS);
                break;
            case 4:
                this.favText.setSelected(false);
                this.localStationsView.setSelected(false);
                this.belgiumStations.setSelected(false);
                this.txtAllStations.setSelected(false);
                this.favText.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.belgiumStations.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.txtAllStations.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                this.localStationsView.setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                // With no genres loaded, nothing is stored and the previous category stays in
                // preferences.
                int genreCount = this.radioGenres.size();
                if (genreCount > 0) {
                    String title = this.radioGenres.get(genreIndex).getTitle();
                    this.preferenceManager.setRadioCategory(title);
                    break;
                }
                break;
        }
    }

    /**
     * Swaps the station list for the spinner; dismissLoading reverses the swap. Loaders call both
     * from their UI-thread callbacks.
     */
    public void showLoading() {
        this.loadingProgress.setVisibility(View.VISIBLE);
        this.radioPlaylistListView.setVisibility(View.GONE);
    }

    public void dismissLoading() {
        this.loadingProgress.setVisibility(View.GONE);
        this.radioPlaylistListView.setVisibility(View.VISIBLE);
    }

    public void setRadioPersistance() {
    }

    public void onDragFinished(int selectedItemPosition) {
        onRadioStationSelected(selectedItemPosition);
    }

    /**
     * Replaces the play queue with the whole current station list, starting at pos, after clearing
     * the stored playlist table. showQueueInteraction must run before the gallery calls, because
     * on the first play it is what obtains playlistGallery. With an empty list nothing plays, but
     * the list is still refreshed.
     */
    public void startPlayBack(int pos) {
        if (this.radioStations != null && this.radioStations.size() > 0) {
            DBHelper.getInstance(getActivity()).getPlaylistDBTableManager().clearMediaItems();
            this.mApp.setAllMediaItems(this.appContext, this.radioStations, pos, true);
            showQueueInteraction();
            if (this.playlistGallery != null) {
                this.playlistGallery.updateIndex(this.mApp);
                this.playlistGallery.playMedia();
            }
        }
        notifyMusicRadioStationsListAdapter();
    }

    /**
     * The first call asks the activity to open the music queue and keeps the gallery it creates;
     * later calls only switch that gallery to music. The playlist panel is then shown if it is
     * hidden.
     */
    public void showQueueInteraction() {
        if (this.playlistGallery == null) {
            this.mediaPlayerActivity.showQueueInteraction(PlaylistGallery.MUSIC);
            this.playlistGallery = this.mediaPlayerActivity.getPlaylistGallery();
        } else {
            this.playlistGallery.setSelectedContext(PlaylistGallery.MUSIC);
        }
        if (!this.mediaPlayerActivity.isGalleryPlaylistVisible()) {
            this.mediaPlayerActivity.showPlaylist(true);
        }
    }

    /**
     * A running genre load is cancelled before a new resource-based one starts.
     */
    private void loadRadioGeners() {
        if (this.radioGenresLoader != null) {
            this.radioGenresLoader.cancel(true);
        }
        this.radioGenresLoader = new RadioGenresLoader(false);
        this.radioGenresLoader.execute(new Void[0]);
    }

    /**
     * Returns the stream URI of the item the local player holds. In any other device mode, or when
     * nothing is loaded, it returns null.
     */
    public String getCurrentUri() {
        com.dortelix.sdk.model.MediaItem mediaItem = null;
        if (this.mApp.getDeviceMode() == DeviceMode.ANDROID) {
            mediaItem = this.musicPlayer.getCurrentMediaItem();
        }
        if (mediaItem != null) {
            return mediaItem.getURI();
        }
        return null;
    }

    /**
     * Caches the host, the application and the player before the view is created. The host must be
     * a MediaPlayerActivity or the cast throws.
     */
    public void onAttach(Activity activity) {
        this.mediaPlayerActivity = (MediaPlayerActivity) activity;
        this.mApp = (MediaPlayerApplication) this.mediaPlayerActivity.getApplicationContext();
        this.musicPlayer = MusicPlayer.getInstance(activity);
        super.onAttach(activity);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        genreListSelection(position);
    }

    /**
     * Header and search hint are refreshed on every call, but stations reload only when position
     * differs from the adapter's selectedIndex, so tapping the selected genre again keeps its
     * list. A new selection empties the list at once, cancels any running load and starts an
     * EACH_STATION load on that genre's RadioGenre object.
     */
    private void genreListSelection(int position) {
        onItemSelected(4, position);
        CommonFunctions.hideKeyboard(this.edtSearch, true);
        if (this.genresListAdapter != null) {
            RadioGenre selectedGenre = this.genresListAdapter.getItem(position);
            // The genre id is one of the genreIds string resources, so it resolves to the genre
            // name in the current language.
            String localedGenre = getActivity().getResources().getString((int) selectedGenre.id);
            setHeaderText(getActivity().getResources().getString(R.string.all_stations) + " | " + localedGenre);
            this.edtSearch.setHint(getActivity().getResources().getString(R.string.filter) + " " + localedGenre);
            if (this.genresListAdapter.selectedIndex != position) {
                this.genresListAdapter.selectedIndex = position;
                this.genresListAdapter.notifyDataSetChanged();
                this.radioStations.clear();
                notifyMusicRadioStationsListAdapter();
                if (this.radioStationsLoader != null) {
                    this.radioStationsLoader.cancel(true);
                }
                if (this.genresListAdapter.getItem(position).radioStations != null && this.genresListAdapter.getItem(position).radioStations.size() > 0) {
                }
                this.radioStationsLoader = new RadioStationsLoader(this.genresListAdapter.getItem(position), CategoryType.EACH_STATION);
                this.radioStationsLoader.execute(new Void[0]);
            }
        }
    }

    /**
     * Builds the genre list off the UI thread while the refresh icon spins. With
     * isLoadFromUberstation false, genres come from R.array.genres paired with genreIds; with
     * true, they come from UberStationFetcher.getAllGenresByIp.
     */
    public class RadioGenresLoader extends AsyncTask<Void, Void, Void> implements UberStationFetcher.OnRadioStationFoundListener {
        ArrayList<RadioGenre> radioGenres;
        ArrayList<RadioGenre> radioGenresTemp;
        public boolean isLoadFromUberstation;

        public RadioGenresLoader(boolean isLoadFromUberstation) {
            this.radioGenresTemp = null;
            this.isLoadFromUberstation = false;
            this.radioGenres = new ArrayList();
            this.isLoadFromUberstation = isLoadFromUberstation;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Spins the refresh icon and makes it unclickable until onPostExecute, copies the
            // current genres into radioGenresTemp, then empties the on-screen genre list.
            MusicRadioFragment.this.enableGenersRefreshBtn(true);
            try {
                this.radioGenresTemp = new ArrayList(MusicRadioFragment.this.radioGenres);
            } catch (Exception e) {
            }
            MusicRadioFragment.this.radioGenres.clear();
            MusicRadioFragment.this.genresListAdapter.notifyDataSetChanged();
        }

        protected Void doInBackground(Void... params) {
            if (this.isLoadFromUberstation) {
                UberStationFetcher uberStationFetcher = UberStationFetcher.getInstance();
                uberStationFetcher.setOnRadioStationFoundListener(this);
                this.radioGenres = uberStationFetcher.getAllGenresByIp();
            } else {
                String[] genresKey = MusicRadioFragment.this.getResources().getStringArray(R.array.genres);
                MusicRadioFragment.this.getResources().getStringArray(R.array.genres_value);
                if (genresKey != null && genresKey.length > 0) {
                    // Genre i takes genreIds[i] as its string id, so both arrays line up by
                    // position.
                    for (int i = 0; i < genresKey.length; i++) {
                        this.radioGenres.add(new RadioGenre(MusicRadioFragment.this.genreIds[i], genresKey[i]));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                try {
                    if (this.radioGenres != null && this.radioGenres.size() == 0) {
                        MusicRadioFragment.this.radioGenres.clear();
                        if (this.radioGenresTemp != null && this.radioGenresTemp.size() > 0) {
                            MusicRadioFragment.this.radioGenres.addAll(this.radioGenresTemp);
                        }
                    }
                } catch (Exception e1) {
                    try {
                        e1.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                try {
                    // The loaded genres replace the shared list in place, so the adapter's
                    // reference stays valid. A persisted genre index is then selected now that
                    // rows exist. persistedGenre is never reset, so every later genre load selects
                    // it again.
                    MusicRadioFragment.this.radioGenres.clear();
                    MusicRadioFragment.this.radioGenres.addAll(this.radioGenres);
                    MusicRadioFragment.this.genresListAdapter.notifyDataSetChanged();
                    if (MusicRadioFragment.this.persistedGenre != -1) {
                        MusicRadioFragment.this.genreListSelection(MusicRadioFragment.this.persistedGenre);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } finally {
                // Runs even when the steps above fail, so the icon stops spinning and becomes
                // clickable again.
                MusicRadioFragment.this.enableGenersRefreshBtn(false);
            }
        }

        @Override
        public void onRadioStationListUpdate(ArrayList<RadioItem> radioStations) {

        }

        @Override
        public void onRadioGenreFound(RadioGenre radioGenre) {

        }

        @Override // com.calvinix.mediaplayer.loaders.UberStationFetcher.OnRadioStationFoundListener
        public void onRadioStationUpdate(RadioItem radioItem) {
            // Refreshes the station list on the UI thread; the fragment must still have an
            // activity when the fetcher reports.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    MusicRadioFragment.this.notifyMusicRadioStationsListAdapter();
                }
            });
        }
    }

    /**
     * Loads one category of stations in the background. Fetched stations are stored on the
     * RadioGenre passed in, or on each genre for ALL_STATIONS. Later loads of the same genre
     * therefore skip the fetch and only re-sort and re-flag favourites. Results arrive in
     * onPostExecute, except for ALL_STATIONS, which delivers through publishProgress.
     */
    public class RadioStationsLoader extends AsyncTask<Void, ArrayList<RadioItem>, ArrayList<RadioItem>> implements UberStationFetcher.OnRadioStationFoundListener {
        ArrayList<RadioItem> radioItems;
        String genreName = "";
        CategoryType categoryType = CategoryType.LOCAL_STATIONS;
        RadioGenre radioGenre;
        ArrayList<RadioGenre> radioGenres;
        UberStationFetcher uberStationFetcher;

        public RadioStationsLoader(RadioGenre genre, CategoryType categoryType) {
            this.radioGenre = genre;
            this.categoryType = categoryType;
            this.uberStationFetcher = UberStationFetcher.getInstance();
            // Registers itself as listener on the shared fetcher instance when constructed, before
            // execute is called.
            this.uberStationFetcher.setOnRadioStationFoundListener(this);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            MusicRadioFragment.this.showLoading();
            // The all-stations load works on its own copy of the genres, so the list that backs
            // the genre list on screen changes only on this thread.
            this.radioGenres = new ArrayList<RadioGenre>(MusicRadioFragment.this.radioGenres);
        }

        protected ArrayList<RadioItem> doInBackground(Void... params) {
            ArrayList<RadioItem> sortedStations;
            // Walks every genre in order. A genre's stations are fetched only when its list is
            // empty; its sorted stations are then appended, and a copy of everything so far is
            // published. Example: genres with 5, 0 and 4 stations publish lists of 5, 5 and 9.
            if (this.categoryType == CategoryType.ALL_STATIONS) {
                sortedStations = new ArrayList();
                // With no genres loaded yet, bare genres are built from the R.array.genres titles
                // so there is something to fetch.
                if (this.radioGenres == null || this.radioGenres.size() == 0) {
                    String[] genres = MusicRadioFragment.this.getResources().getStringArray(R.array.genres);
                    if (genres != null && genres.length > 0) {
                        this.radioGenres.clear();
                        for (String genre : genres) {
                            this.radioGenres.add(new RadioGenre(genre));
                        }
                    }
                }

                for(int i = 0; i < this.radioGenres.size(); ++i) {
                    RadioGenre genre = this.radioGenres.get(i);
                    if (genre != null && genre.radioStations != null && genre.radioStations.size() == 0) {
                        genre.radioStations = this.uberStationFetcher.getAllStationInGenre(genre.getTitle());
                        this.radioGenres.get(i).radioStations = genre.radioStations;
                    }

                    ArrayList<RadioItem> radioStations = genre.radioStations;
                    if (radioStations != null) {
                        sortedStations.addAll(FolderSort.getSortedRadioList(radioStations));
                        // The favourite reset and recheck run over the whole accumulated list on
                        // every genre pass, so earlier stations are checked again each time.
                        for (RadioItem radioItem : sortedStations) {
                            radioItem.setFavouriteRadioItem(0);
                            MusicRadioFragment.this.verifyIfItIsAFavouriteItem(radioItem);
                        }
                    }

                    // A fresh copy is published because sortedStations keeps growing here while
                    // the UI thread reads the published list.
                    this.publishProgress(new ArrayList[]{new ArrayList<RadioItem>(sortedStations)});
                }

                // Nothing is returned for ALL_STATIONS. With a null result, onPostExecute changes
                // nothing, so the last published list stays shown.
                sortedStations = null;
            } else if (this.categoryType == CategoryType.BELGIUM_STATIONS) {
                // Belgium stations are fetched only when the holder has none yet. The holder
                // outlives the task, so repeat visits reuse them.
                if (this.radioGenre.radioStations == null || this.radioGenre.radioStations.size() == 0) {
                    this.radioGenre.radioStations = this.uberStationFetcher.getBelgiumStations();
                }

                ArrayList<RadioItem> radioStations = this.radioGenre.radioStations;
                sortedStations = new ArrayList();
                if (radioStations != null) {
                    sortedStations.addAll(FolderSort.getSortedRadioList(radioStations));
                    for (RadioItem radioItem : sortedStations) {
                        radioItem.setFavouriteRadioItem(0);
                        MusicRadioFragment.this.verifyIfItIsAFavouriteItem(radioItem);
                    }
                }
            } else {
                if (this.radioGenre != null) {
                    if (this.categoryType == CategoryType.LOCAL_STATIONS) {
                        // Local stations are fetched when the holder's list is null or empty.
                        if (this.radioGenre.radioStations == null || this.radioGenre.radioStations.size() == 0) {
                            this.radioGenre.radioStations = this.uberStationFetcher.getAllStationsByIP();
                        }
                    } else if (this.radioGenre.radioStations != null && this.radioGenre.radioStations.size() == 0) {
                        this.radioGenre.radioStations = this.uberStationFetcher.getAllStationInGenre(this.radioGenre.getTitle());
                    }
                }

                ArrayList<RadioItem> radioStations = this.radioGenre.radioStations;
                sortedStations = new ArrayList();
                if (radioStations != null) {
                    sortedStations.addAll(FolderSort.getSortedRadioList(radioStations));
                    for (RadioItem radioItem : sortedStations) {
                        // Each flag is reset to 0 before the favourites check, because
                        // verifyIfItIsAFavouriteItem only ever sets it to 1.
                        radioItem.setFavouriteRadioItem(0);
                        MusicRadioFragment.this.verifyIfItIsAFavouriteItem(radioItem);
                    }
                }
            }

            return sortedStations;
        }

        protected void onProgressUpdate(ArrayList<RadioItem>... stations) {
            super.onProgressUpdate(stations);
            // Only ALL_STATIONS publishes progress. Each publish replaces the fragment's list, but
            // the adapter is refreshed only while preferences still say all stations, so switching
            // tabs meanwhile keeps the new view. The spinner is hidden on every publish.
            if (this.categoryType == CategoryType.ALL_STATIONS) {
                if (stations != null) {
                    MusicRadioFragment.this.radioStations.clear();
                    MusicRadioFragment.this.radioStations.addAll(stations[0]);
                    if (MusicRadioFragment.this.preferenceManager.getRadioCategory().equalsIgnoreCase("radio_all_stations")) {
                        MusicRadioFragment.this.notifyMusicRadioStationsListAdapter();
                    }
                }

                MusicRadioFragment.this.dismissLoading();
            }

        }

        protected void onPostExecute(ArrayList<RadioItem> stations) {
            super.onPostExecute(stations);
            if (stations != null) {
                MusicRadioFragment.this.radioStations.clear();
                MusicRadioFragment.this.radioStations.addAll(stations);
                // Replaces the list and refreshes the adapter unless the stored category is all
                // stations, which onProgressUpdate handles. A null result, as ALL_STATIONS
                // returns, leaves both the list and the spinner untouched.
                if (!MusicRadioFragment.this.preferenceManager.getRadioCategory().equalsIgnoreCase("radio_all_stations")) {
                    MusicRadioFragment.this.notifyMusicRadioStationsListAdapter();
                }

                MusicRadioFragment.this.dismissLoading();
            }

        }

        @Override
        public void onRadioStationListUpdate(ArrayList<RadioItem> radioItems) {
        }

        @Override
        public void onRadioGenreFound(RadioGenre genre) {
        }

        @Override
        public void onRadioStationUpdate(final RadioItem radioItem) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Appends each station the fetcher reports to the fragment's list on the UI
                    // thread and refreshes, so stations can appear before the load ends.
                    radioStations.add(radioItem);
                    notifyMusicRadioStationsListAdapter();
                }
            });
        }
    }

    /**
     * Chooses the fetch path in RadioStationsLoader: LOCAL_STATIONS and BELGIUM_STATIONS use the
     * fragment's holder genres, EACH_STATION uses one genre from the list, and ALL_STATIONS uses
     * every genre.
     */
    enum CategoryType {
        LOCAL_STATIONS,
        EACH_STATION,
        ALL_STATIONS,
        BELGIUM_STATIONS
    }

    /**
     * Long-lived holders for the local and Belgium tabs. The loaders store fetched stations on
     * them, so while the fragment lives each tab fetches again only if its last fetch returned
     * nothing.
     */
    RadioGenre localStationGenre = new RadioGenre("Local Stations");
    RadioGenre belgiumRadioStationsGenre = new RadioGenre("Belgium Radio Stations");

    /**
     * Resolves the stream address and icon for the station at position in radioStations while a
     * progress dialog shows. It then starts playback at that position, or shows a toast when no
     * URI was found.
     */
    class RadioUriLoader extends AsyncTask<Void, Void, RadioItem> {
        ProgressDialog pDialog;
        private int position;

        RadioUriLoader(int position) {
            this.position = position;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            Activity mActivity = MusicRadioFragment.this.getActivity();
            // With no host activity, the task cancels itself before showing anything.
            if (mActivity == null) {
                cancel(true);
            } else {
                // On Honeycomb and later the dialog is themed through a ContextThemeWrapper; older
                // systems use the activity's own theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    this.pDialog = new ProgressDialog(new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Light_Dialog));
                } else {
                    this.pDialog = new ProgressDialog(mActivity);
                }
                this.pDialog.setMessage(MusicRadioFragment.this.getActivity().getResources().getString(R.string.loading));
                this.pDialog.show();
            }
        }

        protected RadioItem doInBackground(Void... args) {
            // position must still index the same station in radioStations when this runs on the
            // worker thread.
            RadioItem radioItem = radioStations.get(position);
            UberStationFetcher.getInstance().getUrlForStation(radioItem);
            // The URI check in onPostExecute reads the item that getIconForStation returns.
            radioItem = UberStationFetcher.getInstance().getIconForStation(radioItem);
            return radioItem;
        }

        protected void onPostExecute(RadioItem radioItem) {
            super.onPostExecute(radioItem);
            Activity mActivity = MusicRadioFragment.this.getActivity();
            // If the host has gone, the dialog is dismissed and no playback starts.
            if (mActivity == null) {
                if (this.pDialog != null) {
                    this.pDialog.dismiss();
                }
                cancel(true);
            } else {
                if (this.pDialog != null) {
                    this.pDialog.dismiss();
                }
                String radioUri = radioItem.getURI();
                if (radioUri != null && !radioUri.trim().equals("")) {
                    startPlayBack(this.position);
                } else {
                    Toast.makeText(mActivity, "Station not available !", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class DownloadPlaylist extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pDialog;
        List<String> playlistUrls = null;
        private int position;
        RadioItem radioItem;

        public DownloadPlaylist(RadioItem radioItem, int position) {
            this.position = position;
            this.radioItem = radioItem;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            Activity mActivity = MusicRadioFragment.this.getActivity();
            if (mActivity == null) {
                cancel(true);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    this.pDialog = new ProgressDialog(new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Light_Dialog));
                } else {
                    this.pDialog = new ProgressDialog(mActivity);
                }
                this.pDialog.setMessage(MusicRadioFragment.this.getActivity().getResources().getString(R.string.loading));
                this.pDialog.show();
            }
        }

        protected Boolean doInBackground(String... urls) {
            // Downloads the playlist to a fixed cache file, overwriting any earlier one. It reads
            // in 16 KiB chunks until read returns zero or less.
            Log.d(MusicRadioFragment.this.TAG, "downloading " + urls[0]);
            try {
                URL url = new URL(urls[0]);
                URLConnection cn = url.openConnection();
                cn.connect();
                InputStream stream = cn.getInputStream();

                if (stream == null) {
                    Log.e("", "Unable to create InputStream for url: + url");
                    return Boolean.valueOf(false);
                }

                File downloadingMediaFile = new File(MusicRadioFragment.this.getActivity().getCacheDir(), "playlist_data");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(downloadingMediaFile);
                    byte[] buf = new byte[16384];
                    while (true) {
                        int bytesRead = stream.read(buf);
                        if (bytesRead <= 0) {
                            break;
                        }
                        out.write(buf, 0, bytesRead);
                    }
                } finally {
                    // Both streams are closed in finally even when a read or write fails; that
                    // failure then reaches the outer catch and the task reports false.
                    stream.close();
                    if (out != null) {
                        out.close();
                    }
                }
                PlaylistParser parser;
                // The parser is chosen by whether "m3u" appears anywhere in the URL, checked
                // before "pls", not only in its suffix. A URL with neither returns false.
                if (urls[0].contains("m3u")) {
                    parser = new M3uParser(downloadingMediaFile);
                } else if (urls[0].contains("pls")) {
                    parser = new PlsParser(downloadingMediaFile);
                } else {
                    return Boolean.valueOf(false);
                }

                // Only a successful parse sets playlistUrls; onPostExecute uses just its first
                // entry.
                playlistUrls = parser.getUrls();
            } catch (Exception e) {
                Log.e("", "failed to load url");
                return Boolean.valueOf(false);
            }

            return Boolean.valueOf(true);
        }

        protected void onPostExecute(Boolean result) {
            if (this.pDialog != null) {
                this.pDialog.dismiss();
            }
            // A failed download, or a playlist with no entries, ends here with the dialog gone and
            // nothing played.
            if (!result || this.playlistUrls == null || this.playlistUrls.size() <= 0) {
                return;
            }

            try {
                // The first parsed entry replaces the station URI. The click path then runs again
                // with the station's position in the visible (filtered) list, and the now-direct
                // URI goes through the normal play checks.
                radioItem.setURI(playlistUrls.get(0));
                stationItemClickListener.onItemClick(radioPlaylistListView, null, musicRadioStationsListAdapter.getRadioStationsFiltered().indexOf(radioItem), 0);
            } catch (Exception e) {
                Log.e(TAG, "  " +e);
            }

        }
    }
    // Ease-in-out curve used by the refresh icon rotation.
    @Override
    public float getInterpolation(float input) {
        // Maps 0 to 0, 0.5 to 0.5 and 1 to 1: at 0, cos(pi) is -1, giving 0; at 1, cos(2 pi) is 1,
        // giving 1. The slope is flat at both ends.
        return (float) (Math.cos((1.0f + input) * 3.141592653589793) + 1.0d) / 2.0f;
    }
    @Override
    public void favIconClick(RadioItem radioItem) {
        Log.e(TAG, "faviconclicked:  Radio Title: " + radioItem.getTitle() + " id:" + radioItem.id + " mediatype :" + radioItem.encoding + " RADIO_FAV_MEDIA_URL :" + radioItem.getURI() + "RADIO_FAV_GENRE : " + radioItem.getGenre() + "RADIO_FAV_ARTIST: " + radioItem.getArtist());
        // Favourites are matched by id within the currently shown station list.
        setFavouriteAndNotify(this.radioStations, radioItem);
        CommonFunctions.hideKeyboard(this.edtSearch, true);
    }

    /**
     * Only the first station with a matching id is flagged and stored, and the favourites list and
     * count are then re-read from the database. With no match, nothing is stored.
     */
    private void setFavouriteAndNotify(ArrayList<RadioItem> radioStations, RadioItem radioItem) {
        Iterator it = radioStations.iterator();
        while (it.hasNext()) {
            RadioItem eachRadioItem = (RadioItem) it.next();
            if (eachRadioItem.id == radioItem.id) {
                eachRadioItem.setFavouriteRadioItem(1);
                this.dbHelper.addAnItemToRadioFavourites(eachRadioItem, Enums.TableType.RADIO_FAVOURITE_TYPE);
                this.favStations = this.dbHelper.getAllFavourites();
                setFavoriteText(this.favStations.size());
                if (this.musicRadioStationsListAdapter != null) {
                    notifyMusicRadioStationsListAdapter();
                    return;
                }
                return;
            }
        }
    }

    /**
     * Shows the favourites label followed by the count in parentheses; count 3 appends " (3)".
     * Looks up favText from view when it is not yet bound, so view must exist.
     */
    public void setFavoriteText(int count) {
        String fav = getActivity().getResources().getString(R.string.radio_favorites);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fav + " (" + count + ")");
        if (this.favText == null) {
            this.favText = (TextView) view.findViewById(R.id.fav_text);
        }
        this.favText.setText(spannableStringBuilder);
    }
    @Override
    public void removeFav(RadioItem radioItem) {
        // Deletes by id, re-reads the favourites from the database and unflags the item the
        // adapter passed in.
        this.dbHelper.removeAnItemFromRadioFavourites(radioItem.id, Enums.TableType.RADIO_FAVOURITE_TYPE);
        if (this.favStations.size() != 0) {
            this.favStations.clear();
        }
        this.favStations = this.dbHelper.getAllFavourites();
        setFavoriteText(this.favStations.size());
        radioItem.setFavouriteRadioItem(0);
        // The list is rebuilt only while favourites are on screen. isFavTextClicked stays true
        // after a genre is picked, so the cleared genre selection is what confirms the favourites
        // view. The removed station then drops out of the list.
        if (this.isFavTextClicked && this.genresListAdapter != null && this.genresListAdapter.selectedIndex < 0) {
            this.radioStations.clear();
            this.radioStations.addAll(this.favStations);
        }
        if (this.musicRadioStationsListAdapter != null) {
            notifyMusicRadioStationsListAdapter();
        }
    }

    @Override
    public void updateCount(int count) {

    }

    @Override
    public void enableSearchViewIfNeeded() {

    }

    @Override
    public void onSearch(SearchEvent searchEvent) {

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
     * Spinning also makes the icon unclickable; stopping makes it clickable again.
     */
    private void enableGenersRefreshBtn(boolean enable) {
        if (enable) {
            this.imageRefresh.startAnimation(this.animation);
        } else {
            this.imageRefresh.clearAnimation();
        }
        this.imageRefresh.setClickable(!enable);
    }

    /**
     * Sorts radioStations in place by title, ignoring case, or by encoding; descending order
     * reverses the comparator. Any exception, such as a null title or encoding, is printed and the
     * header update below still runs. id 0 leaves the header arrows untouched.
     */
    private void sort(int id, boolean sortAscending) {
        try {
            switch (this.musicSortType) {
                case STATIONS:
                    Comparator comparator = new Comparator<RadioItem>() {
                        public int compare(RadioItem r1, RadioItem r2) {
                            return r1.getTitle().compareToIgnoreCase(r2.getTitle());
                        }
                    };
                    ArrayList arrayList;
                    if (sortAscending) {
                        arrayList = this.radioStations;
                    } else {
                        arrayList = this.radioStations;
                        comparator = Collections.reverseOrder(comparator);
                    }
                    Collections.sort(arrayList, comparator);
                    break;
                case TYPE:
                    Comparator comparator2 = new Comparator<RadioItem>() {
                        public int compare(RadioItem r1, RadioItem r2) {
                            return r1.encoding.compareTo(r2.encoding);
                        }
                    };
                    ArrayList arrayList2;
                    if (sortAscending) {
                        arrayList2 = this.radioStations;
                    } else {
                        arrayList2 = this.radioStations;
                        comparator2 = Collections.reverseOrder(comparator2);
                    }
                    Collections.sort(arrayList2, comparator2);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id != 0) {
            setSelectionHeader(id, sortAscending);
        }
    }

    /**
     * Shows the arrow only on the header whose id matches, marking it selected for descending
     * order, and gives that header's label the selected colour. All other headers hide their
     * arrows and reset their labels.
     */
    private void setSelectionHeader(int id, boolean sortAscending) {
        for (LinearLayout linearLayout : this.headreList) {
            int count = linearLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = linearLayout.getChildAt(i);
                if (linearLayout.getId() == id) {
                    if (v instanceof ImageView) {
                        v.setVisibility(View.VISIBLE);
                        v.setSelected(!sortAscending);
                    }
                    if (v instanceof ZTVTextView) {
                        ((TextView) v).setTextColor(getResources().getColor(R.color.headerItemTextSelected));
                    }
                } else {
                    if (v instanceof ImageView) {
                        v.setVisibility(View.INVISIBLE);
                        v.setSelected(false);
                    }
                    if (v instanceof ZTVTextView) {
                        ((TextView) v).setTextColor(getResources().getColor(R.color.headerItemTextUnselected));
                    }
                }
            }
        }
    }

    /**
     * Reads the sort direction from the header arrows, where a selected arrow means descending.
     * For id 0, a refresh, it returns true (ascending) when the first visible arrow is unselected,
     * keeping the current direction. For a clicked header it returns that arrow's selected state,
     * which flips the order: an unselected arrow returns false and sorts descending. No visible
     * arrow, or an unmatched id, gives false.
     */
    private boolean findSortedOrder(int id) {
        boolean sorted = false;
        if (id == 0) {
            for (LinearLayout linearLayout : this.headreList) {
                int i = 0;
                while (true) {
                    if (i >= linearLayout.getChildCount()) {
                        break;
                    }
                    View v = linearLayout.getChildAt(i);
                    if ((v instanceof ImageView) && v.getVisibility() == View.VISIBLE) {
                        if (!v.isSelected()) {
                            sorted = true;
                        }
                        return sorted;
                    }
                    i++;
                }
            }
        }
        for (LinearLayout linearLayout : this.headreList) {
            if (linearLayout.getId() == id) {
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    View v = linearLayout.getChildAt(i);
                    if (v instanceof ImageView) {
                        sorted = v.isSelected();
                        return sorted;
                    }
                }
            }
        }
        return sorted;
    }

    /**
     * Posts the refresh to the UI thread with id 0, which re-sorts with the current key and
     * direction without touching the headers. It does nothing once the fragment has no activity.
     */
    private void notifyMusicRadioStationsListAdapter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyMusicRadioStationsListAdapter(0);
                }
            });
        }
    }

    /**
     * Sorts first, then gives the adapter the full list with a flag for whether search text is
     * present, and reapplies the trimmed text as the filter. A refresh therefore keeps an active
     * search.
     */
    private void notifyMusicRadioStationsListAdapter(int viewID) {
        boolean sortAscending = findSortedOrder(viewID);
        sort(viewID, sortAscending);
        String searchString = this.edtSearch.getText().toString().trim();
        if (searchString.equals("")) {
            this.musicRadioStationsListAdapter.setRadioStationsFiltered(this.radioStations, false);
        } else {
            this.musicRadioStationsListAdapter.setRadioStationsFiltered(this.radioStations, true);
        }
        this.musicRadioStationsListAdapter.getFilter().filter(searchString);
    }

    @Override
    public void onClick(View view) {
        // Every click handled here first hides the keyboard.
        CommonFunctions.hideKeyboard(this.edtSearch, true);
        switch (view.getId()) {
            case R.id.imageClose:
                clearSearch();
                return;
            // Marks local stations, clears any genre selection and empties the list at once. It
            // then cancels the previous load and starts a LOCAL_STATIONS load on the held local
            // genre.
            case R.id.txtLocalStn:
                onItemSelected(2, -1);
                setHeaderText(getActivity().getResources().getString(R.string.local_stations));
                if (this.edtSearch != null) {
                    this.edtSearch.setHint(getActivity().getResources().getString(R.string.filter_local_stations));
                }
                this.isFavTextClicked = false;
                this.genresListAdapter.selectedIndex = -1;
                this.genresListAdapter.notifyDataSetChanged();
                if (this.radioStationsLoader != null) {
                    this.radioStationsLoader.cancel(true);
                }
                this.radioStations.clear();
                notifyMusicRadioStationsListAdapter();
                this.radioStationsLoader = new RadioStationsLoader(this.localStationGenre, CategoryType.LOCAL_STATIONS);
                this.radioStationsLoader.execute(new Void[0]);
                return;
            // Same steps as the local tab, but for the Belgium holder with BELGIUM_STATIONS.
            case R.id.belgium_stations:
                String header = getActivity().getResources().getString(R.string.belgium_radio_stations);
                setHeaderText(header);
                if (this.edtSearch != null) {
                    this.edtSearch.setHint(getActivity().getResources().getString(R.string.filter) + " " + header);
                }
                this.isFavTextClicked = false;
                this.genresListAdapter.selectedIndex = -1;
                this.genresListAdapter.notifyDataSetChanged();
                onItemSelected(1, -1);
                if (this.radioStationsLoader != null) {
                    this.radioStationsLoader.cancel(true);
                }
                this.radioStations.clear();
                notifyMusicRadioStationsListAdapter();
                this.radioStationsLoader = new RadioStationsLoader(this.belgiumRadioStationsGenre, CategoryType.BELGIUM_STATIONS);
                this.radioStationsLoader.execute(new Void[0]);
                return;
            case R.id.all_stations:
                loadAllStations();
                return;
            // Sets the sort key and re-sorts with the clicked header's id, which flips that
            // header's direction in findSortedOrder.
            case R.id.header_songs:
                this.musicSortType = MusicSortType.STATIONS;
                notifyMusicRadioStationsListAdapter(view.getId());
                return;
            case R.id.header_type:
                this.musicSortType = MusicSortType.TYPE;
                notifyMusicRadioStationsListAdapter(view.getId());
                return;
            default:
                return;
        }
    }

    /**
     * Unlike the other tabs, the list is not emptied first; the first progress publish replaces
     * it. The ALL_STATIONS path works from the genre list, not from the genre passed in.
     */
    private void loadAllStations() {
        onItemSelected(3, 0);
        setHeaderText(getActivity().getResources().getString(R.string.all_stations));
        if (this.edtSearch != null) {
            this.edtSearch.setHint(getActivity().getResources().getString(R.string.filter_all_stations));
        }
        this.isFavTextClicked = false;
        this.genresListAdapter.selectedIndex = -1;
        this.genresListAdapter.notifyDataSetChanged();
        if (this.radioStationsLoader != null) {
            this.radioStationsLoader.cancel(true);
        }
        this.radioStationsLoader = new RadioStationsLoader(this.localStationGenre, CategoryType.ALL_STATIONS);
        this.radioStationsLoader.execute(new Void[0]);
    }

    private void clearSearch() {
        // Setting empty text fires the search watcher, which already refilters; the refresh
        // afterwards also re-sorts.
        this.edtSearch.setText("");
        showCloseBtn(false);
        notifyMusicRadioStationsListAdapter();
        CommonFunctions.hideKeyboard(this.edtSearch, true);
    }

    private void showCloseBtn(boolean show) {
        this.imageClose.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Skipped when detached, because the title needs the activity.
     */
    private void setHeaderText(String header) {
        if (getActivity() != null) {
            setTitle(this.appContext, getActivity(), true, R.string.title_music, R.string.radio, header);
        }
    }

    /**
     * Compares every pair by id. For each match it flags the element at the same index in the
     * radioStations field, so radioStations_ must line up index by index with that field.
     */
    private void verifyIfItIsAFavouriteItem(ArrayList<RadioItem> radioStations_, ArrayList<RadioItem> favStations_) {
        for (int i = 0; i < radioStations_.size(); i++) {
            for (int j = 0; j < favStations_.size(); j++) {
                if (radioStations_.get(i).id == favStations_.get(j).id) {
                    this.radioStations.get(i).setFavouriteRadioItem(1);
                }
            }
        }
    }

    /**
     * Linear scan of favStations by id. It sets the flag on the first match and never clears it,
     * so callers reset the flag to 0 first.
     */
    private void verifyIfItIsAFavouriteItem(RadioItem radioStation) {
        int i = 0;
        while (i < this.favStations.size()) {
            if (this.favStations.get(i).id == radioStation.id) {
                radioStation.setFavouriteRadioItem(1);
                return;
            }
            i++;
        }
    }

    @Override
    public void onBackButtonPressed() {
        // Closes an open drag layer together with its fade overlay; otherwise nothing happens.
        if (DragController.get(getActivity()).isVisible()) {
            getActivity().findViewById(R.id.fade_view).setVisibility(View.GONE);
            DragController.get(getActivity()).dismiss();
        }
    }

    @Override
    public void refreshListViews() {

    }

    /**
     * Reapplies localized text. The header and search hint come from the selected genre's local
     * title when a genre is selected, otherwise from whichever tab view is selected. The
     * favourites count is re-read from the database, and the tab labels are reset from resources.
     */
    @Override
    public void refreshViews() {
        String selectedGenreLocalizedString = null;
        if (this.genresListAdapter != null) {
            this.genresListAdapter.notifyDataSetChanged();
            if (this.edtSearch != null) {
                try {
                    int index = this.genresListAdapter.selectedIndex;
                    // The index is range-checked because selectedIndex is -1 while a tab, not a
                    // genre, is active.
                    if (index >= 0 && index < this.genresListAdapter.getCount()) {
                        selectedGenreLocalizedString = this.genresListAdapter.getItem(index).getLocalTitle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (selectedGenreLocalizedString == null && this.mediaPlayerActivity != null) {
            if (this.localStationsView != null && this.localStationsView.isSelected()) {
                selectedGenreLocalizedString = this.mediaPlayerActivity.getResources().getString(R.string.local_stations);
                if (this.edtSearch != null) {
                    this.edtSearch.setHint(this.mediaPlayerActivity.getResources().getString(R.string.filter_local_stations));
                }
            } else if (this.favText != null && this.favText.isSelected()) {
                selectedGenreLocalizedString = this.mediaPlayerActivity.getResources().getString(R.string.radio_favorites);
                if (this.edtSearch != null) {
                    this.edtSearch.setHint(this.mediaPlayerActivity.getResources().getString(R.string.filter_favorites));
                }
            } else if (this.txtAllStations != null && this.txtAllStations.isSelected()) {
                selectedGenreLocalizedString = this.mediaPlayerActivity.getResources().getString(R.string.all_stations);
                if (this.edtSearch != null) {
                    this.edtSearch.setHint(this.mediaPlayerActivity.getResources().getString(R.string.filter_all_stations));
                }
            } else if (this.belgiumStations != null && this.belgiumStations.isSelected()) {
                selectedGenreLocalizedString = this.mediaPlayerActivity.getResources().getString(R.string.belgium_radio_stations);
                if (this.edtSearch != null) {
                    this.edtSearch.setHint(this.mediaPlayerActivity.getResources().getString(R.string.filter) + " " + selectedGenreLocalizedString);
                }
            }
        }
        if (selectedGenreLocalizedString != null) {
            setHeaderText(selectedGenreLocalizedString);
        }
        if (this.view != null && this.mediaPlayerActivity != null && this.txtAllStations != null && this.txtStationHeader != null) {
            if (this.favStations != null) {
                this.favStations = this.dbHelper.getAllFavourites();
                setFavoriteText(this.favStations.size());
            }
            ((TextView) this.view.findViewById(R.id.txtLocalStn)).setText(this.mediaPlayerActivity.getResources().getString(R.string.local_stations));
            this.txtAllStations.setText(this.mediaPlayerActivity.getResources().getString(R.string.all_stations));
            this.txtStationHeader.setText(this.mediaPlayerActivity.getResources().getString(R.string.stations));
            this.belgiumStations.setText(this.mediaPlayerActivity.getResources().getString(R.string.belgium_radio_stations));
        }
    }

    private enum MusicSortType {
        STATIONS,
        TYPE
    }

    /**
     * Index into R.array.genres restored by setPersistence, or -1 when none; RadioGenresLoader
     * selects it once genres load.
     */
    int persistedGenre = -1;
}
