/*
 * Shows one podcast category's channels in a list and lets the user re-sort them by tapping column
 * headers. The channels come from the favourites database or from a web service. newInstance packs
 * the app context and category into the arguments, onCreate unpacks them, and onCreateView builds
 * the adapter over the category's own channel list before calling loadPodcasts, so loading,
 * sorting and filtering all work on that one list in place. The sort column, direction and header
 * id are static, so they carry over to later instances. The selected state of each header's arrow
 * image records the direction, and onClick reads it back to choose the next one.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.PodcastChannelAdapter;
import com.calvinix.mediaplayer.customviews.ZTVTextView;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.music.listener.PodcastSearchClickListner;
import com.calvinix.mediaplayer.listeners.ScrollRefreshListener;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.LanguageItem;
import com.calvinix.mediaplayer.model.PodcastCategory;
import com.calvinix.mediaplayer.model.PodcastChannel;
import com.calvinix.mediaplayer.model.PodcastChannels;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.service_handler.ServiceHandler;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.PodcastChannelDeserializer;
import com.calvinix.mediaplayer.utils.SearchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MusicPodcastsAlbums extends BaseFragment implements View.OnClickListener, PodcastSearchClickListner {
    private static final String ARG_PODCAST_CATEGORY = "arg_podcast_category";
    private static final String ARG_APP_CONTEXT = "arg_app_context";
    /**
     * Holds the category id from the latest loadPodcasts call; being static, it outlives this
     * fragment instance.
     */
    public static String previousChannelId = "";
    /**
     * Static sort state shared by every instance; it stays null until a header tap or
     * setDefaultSortParams sets it.
     */
    private static MusicSortType sMusicSortType = null;
    /**
     * Id of the header layout that shows the current sort; sort treats an id of 0 as "leave the
     * header arrows alone".
     */
    private static int sIdSortingHeader;
    private static boolean sIsDescending;
    View view;
    /**
     * The three header layouts, added in podcasts, episodes, date order by onCreateView, which
     * clears the list first so it never keeps views from an earlier layout.
     */
    ArrayList<LinearLayout> headerList = new ArrayList<LinearLayout>();
    TextView musicPodcastHeader;
    TextView headerDateModified;
    TextView headerEpisodes;
    private AppContext appContext;
    private PodcastCategory podcastCategory;
    private ListView listViewChannels;
    private RelativeLayout loadingLyt;


    DBHelper dbHelper;
    private MediaPlayerActivity mActivity;
    private boolean isTablet = false;
    PodcastChannelAdapter podcastChannelAdapter;
    private EditText edtSearch;


    @Override
    public void searchPodcast(CharSequence name) {
        // Needs the adapter, which onCreateView creates, so this must only be called after the
        // view exists.
        podcastChannelAdapter.getFilter().filter(name);
    }

    private enum MusicSortType {
        PODCAST,
        EPISODES,
        DATE_MODIFIED
    }

    private static final int PAGING_ITEM_LIMIT = 50;
    ScrollRefreshListener scrollRefreshListener = new ScrollRefreshListener() {
        @Override
        public void onLoadMore(int start, int total) {
        }
    };
    /**
     * Set through ChannelClickCallBack; while it is null, taps on list rows are ignored.
     */
    private ChannelClick channelClick;

    public interface ChannelClick {
        void onChannelSelected(String categoryId, PodcastChannels channels);
    }

    public void ChannelClickCallBack(ChannelClick channelClick) {
        this.channelClick = channelClick;
    }

    /**
     * Both objects go into the arguments bundle under the ARG keys, and onCreate reads them back
     * from there.
     */
    public static MusicPodcastsAlbums newInstance(final AppContext appContext, final PodcastCategory podcastCategory) {
        MusicPodcastsAlbums fragment = new MusicPodcastsAlbums();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_CONTEXT, appContext);
        args.putSerializable(ARG_PODCAST_CATEGORY, podcastCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host must be a MediaPlayerActivity, or this cast throws; the tablet flag is cached
        // for the adapter and for the choice of listeners.
        mActivity = (MediaPlayerActivity) activity;
        isTablet = mActivity.isTablet();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and onCreateView then dereferences
        // podcastCategory, so instances should come from newInstance.
        if (getArguments() != null) {
            appContext = (AppContext) getArguments().get(ARG_APP_CONTEXT);
            podcastCategory = (PodcastCategory) getArguments().get(ARG_PODCAST_CATEGORY);
        }
    }

    /**
     * Acts only while no column has been chosen, and then defaults to newest date first with the
     * date header marked; after a header tap, later loads keep the user's choice.
     */
    private void setDefaultSortParams() {
        if (sMusicSortType == null) {
            sMusicSortType = MusicSortType.DATE_MODIFIED;
            sIsDescending = true;
            sIdSortingHeader = R.id.date_header;
        }

    }

    /**
     * Chooses the source by category id. "-1" reloads favourites from the database on every call.
     * "-2" fetches channels with no category filter, and only when the cache is empty or the
     * language changed. Any other id is fetched with a category parameter only when the cache is
     * empty, and otherwise the cached channels are re-sorted. For example, with language selection
     * 0 the query suffix is "&lang=EN&preslang=" followed by the app language.
     */
    public void loadPodcasts(final String categoryId) {
        if (categoryId.equals("-1")) {
            new AsyncTask<Void, Void, ArrayList<PodcastChannels>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoading();
                }

                @Override
                protected ArrayList<PodcastChannels> doInBackground(Void... params) {
                    // Runs as the task's background step; its result replaces the category's
                    // channels in onPostExecute.
                    return dbHelper.getAllFavoritePodcastChannels();
                }

                @Override
                protected void onPostExecute(ArrayList<PodcastChannels> podcastChannels) {
                    super.onPostExecute(podcastChannels);
                    // Clearing and refilling keeps the same list object that the adapter was built
                    // on, so the adapter sees the new rows once notified.
                    podcastCategory.podcastChannels.clear();
                    podcastCategory.podcastChannels.addAll(podcastChannels);
                    setDefaultSortParams();
                    sort(sIsDescending, sIdSortingHeader);
                    noytifyAdapter();
                    dissmissLoading();
                }
            }.execute();
        } else if (categoryId.equals("-2")) {
            if (getActivity() != null) {
                PreferenceManager preferenceManager = PreferenceManager.getPrefs(getActivity());
                String locale;
                final int langSelection = preferenceManager.getVideoLangSelection();
                // Selection 0 means English with no location; any other value picks that entry of
                // the language filters for both lang and loc.
                if (langSelection != 0) {
                    LanguageItem item = LanguageItem.getLanguageFilters(getActivity()).get(langSelection);
                    locale = "&lang=" + item.getLanguage() + "&loc=" + item.getLocation() + "&preslang=" + preferenceManager.getLanguage();
                } else {
                    locale = "&lang=" + "EN" + "&preslang=" + preferenceManager.getLanguage();
                }
                // A different stored locale means the cached channels are in another language, so
                // they are dropped to force a refetch; a null locale means this branch never
                // fetched, and nothing is cleared.
                if (podcastCategory.locale != null && !locale.equals(podcastCategory.locale)) {
                    podcastCategory.podcastChannels.clear();
                }
                if (podcastCategory.podcastChannels.size() == 0) {
                    final String url = "http://podcasts.example:8042/MediaPlayerServices/services/mediacontent/podcastchannels?" + locale;
                    Log.e("Tag", "url:" + url);
                    loadChannels(url);
                    // Stored so that the next call can tell whether the language setting changed.
                    podcastCategory.locale = locale;
                } else {
                    dissmissLoading();
                }
            } else {
                dissmissLoading();
            }
        } else {
            // A non-empty list means an earlier fetch for this category filled it, so it is
            // reused.
            if (podcastCategory.podcastChannels.size() == 0) {
                if (getActivity() != null) {
                    PreferenceManager preferenceManager = PreferenceManager.getPrefs(getActivity());
                    String locale;
                    final int langSelection = preferenceManager.getVideoLangSelection();
                    if (langSelection != 0) {
                        LanguageItem item = LanguageItem.getLanguageFilters(getActivity()).get(langSelection);
                        locale = "&lang=" + item.getLanguage() + "&loc=" + item.getLocation() + "&preslang=" + preferenceManager.getLanguage();
                    } else {
                        locale = "&lang=" + "EN" + "&preslang=" + preferenceManager.getLanguage();
                    }
                    final String url = "http://podcasts.example:8042/MediaPlayerServices/services/mediacontent/podcastchannels?category=" + categoryId + locale;
                    Log.e("Tag", "url:" + url);
                    loadChannels(url);
                }
            } else {
                // Re-applies the current static sort to the cached channels and marks its header.
                sort(sIsDescending, sIdSortingHeader);
                dissmissLoading();
            }
        }
        // Recorded whichever of the three branches ran.
        previousChannelId = categoryId;
    }

    /** Fetches the channels at url in the background, then shows them sorted as last chosen. */
    private void loadChannels(final String url) {
        // The PodcastChannelDeserializer is registered for PodcastChannel; any exception while
        // fetching or parsing turns into a null result.
        new AsyncTask<Void, Void, PodcastChannel>() {
            @Override
            protected PodcastChannel doInBackground(Void... params) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(PodcastChannel.class, new PodcastChannelDeserializer());
                Gson gson = gsonBuilder.create();
                PodcastChannel podcastChannel;
                try {
                    podcastChannel = gson.fromJson(ServiceHandler.getResponseString(url), PodcastChannel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    podcastChannel = null;
                }
                return podcastChannel;
            }

            @Override
            protected void onPostExecute(PodcastChannel podcastChannels) {
                super.onPostExecute(podcastChannels);
                // The list is cleared before the null check, so a failed fetch leaves an empty
                // list rather than the old rows; sorting, which also notifies the adapter, runs
                // only when channels arrived.
                podcastCategory.podcastChannels.clear();
                if (podcastChannels != null && podcastChannels.podcastchannel != null) {
                    podcastCategory.podcastChannels.addAll(podcastChannels.podcastchannel);
                    setDefaultSortParams();
                    sort(sIsDescending, sIdSortingHeader);
                }
                dissmissLoading();
            }
        }.execute();
    }

    /**
     * Reuses the channels already held by the category, without any fetch, and reveals the list.
     */
    public void showPreviousChannels() {
        // This sorts by the stored sort type and direction and leaves the header arrows as they are.
        sort(sIsDescending, 0);
        dissmissLoading();

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.podcast_albums, null);

        listViewChannels = (ListView) view.findViewById(R.id.podcat_channel_listview);
        // Kept hidden until a load finishes; dissmissLoading makes it visible.
        listViewChannels.setVisibility(View.INVISIBLE);
        // Registers this fragment with the tablet or phone parent, so the parent's search text
        // reaches searchPodcast.
        if (mActivity.isTablet()) {
            MusicPodcastFragment.getInstance().setPodcastSearch(this);
        } else {
            MusicPodcastFragmentPhone.getInstance().setPodcastSearch(MusicPodcastsAlbums.this);
        }
        loadingLyt = (RelativeLayout) view.findViewById(R.id.loading_container);
        musicPodcastHeader = (TextView) view.findViewById(R.id.music_podcast_title);
        headerDateModified = (TextView) view.findViewById(R.id.date_modified);
        headerEpisodes = (TextView) view.findViewById(R.id.music_podcast_episodes_title);
        headerList.clear();
        headerList.add((LinearLayout) view.findViewById(R.id.header_podcasts));
        headerList.add((LinearLayout) view.findViewById(R.id.header_episodes));
        headerList.add((LinearLayout) view.findViewById(R.id.date_header));
        loadingLyt.setVisibility(View.VISIBLE);

        dbHelper = CommonFunctions.getDBObject(getActivity().getApplicationContext());
        // The adapter wraps podcastCategory.podcastChannels directly, so every later sort or
        // reload changes what it shows once it is notified.
        podcastChannelAdapter = new PodcastChannelAdapter(getActivity(), podcastCategory.podcastChannels, isTablet);
        listViewChannels.setAdapter(podcastChannelAdapter);
        listViewChannels.setOnScrollListener(scrollRefreshListener);
        listViewChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (channelClick != null && podcastChannelAdapter != null) {
                    // The channel is taken from the adapter at the tapped position; a null item is
                    // ignored.
                    PodcastChannels channels = (PodcastChannels) podcastChannelAdapter.getItem(position);
                    if (channels != null) {
                        channelClick.onChannelSelected(podcastCategory.id, channels);
                    }
                }
            }
        });
        // Started only after the list, loading view and adapter exist, because the load callbacks
        // touch all three.
        loadPodcasts(podcastCategory.id);

        (view.findViewById(R.id.date_header)).setOnClickListener(this);
        (view.findViewById(R.id.header_podcasts)).setOnClickListener(this);
        // The title and date texts share this listener with their header layouts, and onClick maps
        // each pair to the same column; the episodes column is clickable only on tablets.
        musicPodcastHeader.setOnClickListener(this);
        headerDateModified.setOnClickListener(this);
        if (isTablet) {
            headerEpisodes.setOnClickListener(this);

        } else {
            // On phones the in-page search box filters the channels on every keystroke and reports
            // ITEM_SEARCHED.
            edtSearch = (EditText) view.findViewById(R.id.edt_search_other);
            edtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    searchPodcast(s);
                    Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        return view;
    }

    private void showLoading() {
        // The guard makes showLoading and dissmissLoading do nothing before onCreateView has found
        // the views.
        if (listViewChannels != null) {
            listViewChannels.setVisibility(View.GONE);
            loadingLyt.setVisibility(View.VISIBLE);
        }
    }

    private void dissmissLoading() {
        if (listViewChannels != null) {
            listViewChannels.setVisibility(View.VISIBLE);
            loadingLyt.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshViews() {
        // Reloads the date and episodes header labels from string resources; nothing happens
        // before the view exists.
        if (view != null) {
            TextView dateCreated = (TextView) view.findViewById(R.id.date_modified);
            dateCreated.setText(R.string.date_created);
            TextView termsOfPayment = (TextView) view.findViewById(R.id.music_podcast_episodes_title);
            termsOfPayment.setText(R.string.episodes);
        }
    }

    @Override
    public void enableSearchViewIfNeeded() {

    }

    @Override
    public void onSearch(final SearchEvent searchEvent) {
        // Only reports the search action; the actual filtering goes through searchPodcast.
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
        // Not implemented here
    }

    @Override
    public void refreshListViews() {

    }

    @Override
    public void onBackButtonPressed() {

    }

    /**
     * Re-applies the filter before notifying: tablets use the parent's current filter string and
     * phones filter with an empty string. Nothing happens once the adapter or the activity is
     * gone.
     */
    private void noytifyAdapter() {
        final Activity activity = getActivity();
        if (podcastChannelAdapter != null && activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mActivity.isTablet()) {
                        String filterText = MusicPodcastFragment.getInstance().getFilterString();
                        podcastChannelAdapter.getFilter().filter(filterText);
                    } else {
                        podcastChannelAdapter.getFilter().filter("");
                    }
                    podcastChannelAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Sorts the shared channel list in place by the static column, wrapping the comparator in
     * reverseOrder when descending. An exception thrown while sorting is caught and printed, and
     * the adapter is notified either way. A non-zero id also updates the header arrows and
     * colours.
     */
    private void sort(final boolean isDescending, final int id) {
        try {
            switch (sMusicSortType) {
                case PODCAST:
                    Comparator<PodcastChannels> itemComparatorPodcast = new Comparator<PodcastChannels>() {
                        @Override
                        public int compare(PodcastChannels r1, PodcastChannels r2) {
                            // Compares trimmed titles ignoring case, so " apple" comes before
                            // "Banana". A null title sorts after any non-null one in ascending
                            // order, and two null titles compare equal.
                            return ((r1.title != null && r2.title != null) ? (r1.title.trim()).compareToIgnoreCase(r2.title.trim()) : (r1.title == null ? (r2.title == null ? 0 : 1) : -1));
                        }
                    };
                    Collections.sort(podcastCategory.podcastChannels,
                            isDescending ? Collections.reverseOrder(itemComparatorPodcast) : itemComparatorPodcast);
                    break;
                case EPISODES:
                    Comparator<PodcastChannels> itemComparatorEpisodes = new Comparator<PodcastChannels>() {
                        @Override
                        public int compare(PodcastChannels r1, PodcastChannels r2) {
                            // The item counts are compared as numbers, so "3" comes before "12" in
                            // ascending order, where a plain string comparison would put "12"
                            // first.
                            int c1 = Integer.parseInt(r1.itemcount);
                            int c2 = Integer.parseInt(r2.itemcount);
                            return c1 < c2 ? -1 : (c1 == c2 ? 0 : 1);
                        }
                    };
                    Collections.sort(podcastCategory.podcastChannels,
                            isDescending ? Collections.reverseOrder(itemComparatorEpisodes) : itemComparatorEpisodes);
                    break;
                case DATE_MODIFIED:
                    Comparator<PodcastChannels> itemComparatorDate = new Comparator<PodcastChannels>() {
                        @Override
                        public int compare(PodcastChannels r1, PodcastChannels r2) {
                            // Uses the natural ordering of lastUpdate; descending order therefore
                            // comes from reverseOrder, not from this comparator.
                            return r1.lastUpdate.compareTo(r2.lastUpdate);
                        }
                    };
                    Collections.sort(podcastCategory.podcastChannels,
                            isDescending ? Collections.reverseOrder(itemComparatorDate) : itemComparatorDate);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        noytifyAdapter();
        // An id of 0, as passed by showPreviousChannels, leaves the headers untouched.
        if (id != 0) {
            setSelectionHeader(isDescending, id);
        }
    }

    /**
     * In the header whose id matches, the arrow image's selected state is set to the descending
     * flag and its ZTVTextView gets the title colour. Every other header's arrow is deselected and
     * its text gets the other colour. The isAdded check keeps getResources from being called while
     * detached.
     */
    private void setSelectionHeader(final boolean isSelected, final int id) {
        if (isAdded()) {
            try {
                for (LinearLayout v : headerList) {
                    if (v != null) {
                        final int count = v.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View child = v.getChildAt(i);
                            if (v.getId() == id) {
                                if (child instanceof ImageView) {
                                    child.setSelected(isSelected);
                                }
                                if (child instanceof ZTVTextView) {
                                    ((TextView) child).setTextColor(getResources().getColor(R.color.textAppColorTitle));
                                }
                            } else {
                                if (child instanceof ImageView) {
                                    child.setSelected(false);
                                }
                                if (child instanceof ZTVTextView) {
                                    ((TextView) child).setTextColor(getResources().getColor(R.color.proximus_dark_purple));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Picks the column for the tapped header or its title text; the direction is then worked
        // out from that header's arrow below.
        switch (v.getId()) {
            case R.id.music_podcast_title:
            case R.id.header_podcasts:
                sMusicSortType = MusicSortType.PODCAST;
                sIdSortingHeader = R.id.header_podcasts;
                break;
            case R.id.music_podcast_episodes_title:
                sMusicSortType = MusicSortType.EPISODES;
                sIdSortingHeader = R.id.header_episodes;
                break;
            case R.id.date_modified:
            case R.id.date_header:
                sMusicSortType = MusicSortType.DATE_MODIFIED;
                sIdSortingHeader = R.id.date_header;
                break;
        }
        // A selected arrow means the column is already descending, so the tap flips it to
        // ascending. An unselected arrow, as on a column's first tap, gives descending. Tapping
        // date right after the default, which is descending, turns it ascending.
        sIsDescending = !findSortedOrder(sIdSortingHeader);
        sort(sIsDescending, sIdSortingHeader);
    }

    /**
     * Returns the selected state of the first ImageView in the header with this id. It returns
     * false when no header matches or the header has no image, so a fresh column starts
     * descending.
     */
    private boolean findSortedOrder(final int id) {
        for (LinearLayout v : headerList) {
            try {
                if (v.getId() == id) {
                    for (int i = 0; i < v.getChildCount(); i++) {
                        View child = v.getChildAt(i);
                        if (child instanceof ImageView) {
                            return child.isSelected();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
