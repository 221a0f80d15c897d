/*
 * Shows podcast categories fetched from a web service, plus two fixed entries for favourites and
 * all audio podcasts, and puts a channel-list fragment into the content container when one is
 * chosen. loadPodcastCategories either reuses the in-memory list or runs an AsyncTask that parses
 * the response with Gson. It reuses the list when the locale query matches the one the application
 * recorded at the last category switch. After loading, it opens the saved category or the first
 * one. showCategoryContents replaces the channel fragment, and onChannelSelected adds a channel
 * item fragment on top and pushes it onto FragmentStack. The chosen category id and name live in
 * PreferenceManager, favourites come from DBHelper, and search text goes to an optional listener.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.PodcastCategoryAdapter;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.music.listener.PodcastSearchClickListner;
import com.calvinix.mediaplayer.interfaces.FavPodcastChannels;
import com.calvinix.mediaplayer.interfaces.RefreshItems;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.LanguageItem;
import com.calvinix.mediaplayer.model.PodcastCategory;
import com.calvinix.mediaplayer.model.PodcastCategoryList;
import com.calvinix.mediaplayer.model.PodcastChannels;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.service_handler.ServiceHandler;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.Enums;
import com.calvinix.mediaplayer.utils.FragmentStack;
import com.calvinix.mediaplayer.utils.PodcastCategoryDeserializer;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.calvinix.mediaplayer.utils.VerifyInternet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Category ids drive the layout: "-1" stands for the favourites entry and "-2" for all audio
 * podcasts, and any other id is a server category. The fragment also receives channel clicks and
 * favourite changes from its child fragments.
 */
public class MusicPodcastFragment extends BaseFragment implements MusicPodcastsAlbums.ChannelClick, FavPodcastChannels, RefreshItems {

    private static final String ARG_APP_CONTEXT = "arg_app_context";
    private static final String SHOW_DRAWER = "show_drawer";
    /**
     * Holds the last instance built by newInstance, so getInstance returns null until newInstance
     * has run once.
     */
    public static MusicPodcastFragment podcastFragment;
    TextView favTxt, allAudioPodcastTxt;
    MusicPodcastsAlbums podcastChannelFragment;
    MusicPodcastAlbumItems podcastItemsFragment;
    PodcastCategoryAdapter podcastCategoryAdapter;
    VerifyInternet verifyInternet;
    DBHelper dbHelper;
    PreferenceManager preferenceManager;
    RefreshItems refreshItems;
    /**
     * Static, so every instance shares it. Most flows set it to true before calling
     * languageDrawerVisibilityCheck.
     */
    public static boolean showDrawer = false;
    /**
     * Starts as a value other than "-1" and "-2", so the first selection of either fixed entry is
     * not skipped by the equality check in showCategoryContents.
     */
    String previousId = "-100";
    private AppContext appContext;
    private EditText edtSearch;
    View view;
    Boolean isInternetPresent = false;
    boolean favPodcastChannel = false;
    /**
     * Backing list of the category adapter. It is changed in place with clear, addAll and sort, so
     * the adapter sees the changes after notifyDataSetChanged.
     */
    public ArrayList<PodcastCategory> podcastcategory = new ArrayList<>();
    ArrayList<PodcastChannels> favPodcastChannels = new ArrayList<>();
    /**
     * Both are created in onCreate. allAudioPodcastCategory carries id "-2", and
     * audioPodcastCategory is reused to rebuild the saved category from preferences.
     */
    public PodcastCategory allAudioPodcastCategory, audioPodcastCategory;

    private MediaPlayerActivity mActivity;
    private MediaPlayerApplication mApp;
    PodcastSearchClickListner podcastSearchClickListner = null;

    private ListView podcastCategoryList;


    /**
     * Query suffix built in loadPodcastCategories. showCategoryContents copies it into
     * MediaPlayerApplication.previousLang, which the next load compares against to decide whether
     * the cached list is still valid.
     */
    String locale = "";

    public static MusicPodcastFragment newInstance(AppContext context, boolean showDrawer) {

        podcastFragment = new MusicPodcastFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_CONTEXT, context);
        args.putBoolean(SHOW_DRAWER, showDrawer);
        podcastFragment.setArguments(args);
        return podcastFragment;
    }

    public static MusicPodcastFragment getInstance() {
        return podcastFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host, so this fragment can only be attached to a MediaPlayerActivity; any
        // other host throws ClassCastException.
        this.mActivity = (MediaPlayerActivity) activity;
        this.mApp = (MediaPlayerApplication) activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            appContext = (AppContext) getArguments().get(ARG_APP_CONTEXT);
            showDrawer = getArguments().getBoolean(SHOW_DRAWER);
        }
        // Built in onCreate, not in onCreateView, so these objects survive view recreation. The
        // all-audio entry has no name; showCategoryContents overwrites the null-based hint with a
        // string resource for id "-2".
        allAudioPodcastCategory = new PodcastCategory();
        allAudioPodcastCategory.id = "-2";
        audioPodcastCategory = new PodcastCategory();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.podcasts_layout, null);
        preferenceManager = PreferenceManager.getPrefs(mActivity);
        podcastCategoryList = (ListView) view.findViewById(R.id.podcast_category_listview);
        favTxt = (TextView) view.findViewById(R.id.fav_text);
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        allAudioPodcastTxt = (TextView) view.findViewById(R.id.all_audio_podcast);
        // The adapter wraps the same list object that the loader later fills, so no new adapter is
        // needed after a load.
        podcastCategoryAdapter = new PodcastCategoryAdapter(mActivity, podcastcategory);
        podcastCategoryList.setAdapter(podcastCategoryAdapter);
        dbHelper = CommonFunctions.getDBObject(mActivity.getApplicationContext());
        favPodcastChannels = dbHelper.getAllFavoritePodcastChannels();
        verifyInternet = new VerifyInternet(mActivity);
        isInternetPresent = verifyInternet.isConnectingToInternet();
        // Must run after favTxt is looked up, because setFavoriteText writes into that view.
        setFavoriteText(favPodcastChannels.size());

        podcastCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String category_id = podcastcategory.get(position).id;
                // The id and name are saved before the switch so a later reload can restore this
                // category.
                if (preferenceManager != null) {
                    preferenceManager.setPodcastCategoryId(category_id);
                    preferenceManager.setPodcastCategoryName(podcastcategory.get(position).name);
                }
                showCategoryContents(podcastcategory.get(position));
            }
        });

        favTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a nameless category with id "-1". showCategoryContents turns it into the
                // favourites styling and hint. It is not written to preferences, so a reload
                // restores the last server category.
                PodcastCategory podcastCategory = new PodcastCategory();
                podcastCategory.id = "-1";
                showCategoryContents(podcastCategory);
            }
        });

        allAudioPodcastTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isInternetPresent was measured once in onCreateView and is not checked again at
                // click time.
                if (isInternetPresent) {
                    showCategoryContents(allAudioPodcastCategory);
                    if (preferenceManager != null) {
                        preferenceManager.setPodcastCategoryId("-2");
                    }
                } else {
                    verifyInternet.noInternetToast(mActivity);
                }

            }
        });


        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (podcastSearchClickListner != null) {
                    podcastSearchClickListner.searchPodcast(s);
                }
                // The event is sent on every keystroke, even when no search listener is set.
                Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Without connectivity nothing is fetched, and podcastcategory keeps whatever an earlier
        // load left in it.
        if (isInternetPresent) {
            loadPodcastCategories();
        } else {
            verifyInternet.noInternetToast(mActivity);
        }
        return view;
    }

    /**
     * Forwards the status only once a channel item fragment has been opened through
     * onChannelSelected.
     */
    public void onPlaybackStatusUpdate(String playbackStatus) {
        if (podcastItemsFragment != null) {
            podcastItemsFragment.onPlaybackStatusUpdate(playbackStatus);
        }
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

    }

    private void languageDrawerVisibilityCheck() {
        if (showDrawer) {
            mActivity.unLockDrawer();
        } else {
            mActivity.lockDrawer();
        }
    }

    @Override
    public void onBackButtonPressed() {
        // Back press always unlocks the drawer, clears the search text and restores the hint to
        // the saved category name.
        showDrawer = true;
        languageDrawerVisibilityCheck();
        if (edtSearch != null && preferenceManager != null) {
            edtSearch.setText("");
            edtSearch.dispatchWindowFocusChanged(false);
            changeFilterName(preferenceManager.getPodcastCategoryName());
        }
        mActivity.openMenu();

    }

    private void loadPodcastCategories() {
        if (getActivity() != null) {
            //Loads the categories lists.

            showDrawer = true;
            languageDrawerVisibilityCheck();
            // Selection 0 gives "&lang=EN&preslang=" followed by the stored language. Any other
            // value indexes the language filter list and adds its language and location.
            int langSelection = preferenceManager.getVideoLangSelection();
            if (langSelection != 0) {
                final LanguageItem item = LanguageItem.getLanguageFilters(mActivity).get(langSelection);
                locale = "&lang=" + item.getLanguage() + "&loc=" + item.getLocation() + "&preslang=" + preferenceManager.getLanguage();
            } else {
                locale = "&lang=EN" + "&preslang=" + preferenceManager.getLanguage();
            }
            // Cache hit when the list is non-empty and the locale equals the one recorded at the
            // last switch. A saved id of "0" is treated as no saved choice, and the first category
            // is shown instead.
            if (podcastcategory != null && podcastcategory.size() > 0 && locale.equals(MediaPlayerApplication.previousLang)) {

                if (preferenceManager != null && !preferenceManager.getPodcastCategoryId().equals("0") && locale.equals(MediaPlayerApplication.previousLang)) {
                    audioPodcastCategory.id = preferenceManager.getPodcastCategoryId();
                    audioPodcastCategory.name = preferenceManager.getPodcastCategoryName();
                    showCategoryContents(audioPodcastCategory);
                } else {
                    showCategoryContents(podcastcategory.get(0));
                }

            } else {
                // The query string is only the locale suffix built above.
                final String url = "http://podcasts.example:8042/MediaPlayerServices/services/mediacontent/podcastcategories?" + locale;
                Log.e("TAG", "URL:" + url);
                // Copied into a final local so the inner task class can read the locale in effect
                // when the request started.
                final String finalLocale = locale;
                // Local AsyncTask. doInBackground fetches and parses off the main thread, and
                // onPostExecute updates the list and adapter on the main thread.
                class loadPodcast extends AsyncTask<Void, Void, PodcastCategoryList> {

                    @Override
                    protected PodcastCategoryList doInBackground(Void... params) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(PodcastCategoryList.class, new PodcastCategoryDeserializer());
                        Gson gson = gsonBuilder.create();
                        PodcastCategoryList podcastCategory;
                        // Any RuntimeException from the fetch or from Gson parsing is logged and
                        // turned into a null result.
                        try {
                            podcastCategory = gson.fromJson(
                                    ServiceHandler.getResponseString(url), PodcastCategoryList.class);
                        } catch (RuntimeException e) {
                            Log.e("TAG", "Podcast category parse failed", e);
                            return null;
                        }
                        return podcastCategory;
                    }

                    @Override
                    protected void onPostExecute(PodcastCategoryList podcastCategory) {
                        super.onPostExecute(podcastCategory);
                        // The list is cleared and the adapter notified before the result is
                        // checked, so a failed load leaves an empty category list.
                        podcastcategory.clear();
                        podcastCategoryAdapter.notifyDataSetChanged();
                        if (podcastCategory != null) {
                            podcastcategory.addAll(podcastCategory.podcastcategory);
                            sort();
                            podcastCategoryAdapter.notifyDataSetChanged();
                            if (podcastcategory.size() > 0) {

                                // Restores the saved category only if the locale still matches.
                                // Otherwise it shows the first entry after sorting and saves that
                                // entry's id and name as the new choice.
                                if (preferenceManager != null && !preferenceManager.getPodcastCategoryId().equals("0") && finalLocale.equals(MediaPlayerApplication.previousLang)) {
                                    audioPodcastCategory.id = preferenceManager.getPodcastCategoryId();
                                    audioPodcastCategory.name = preferenceManager.getPodcastCategoryName();
                                    showCategoryContents(audioPodcastCategory);
                                } else {
                                    showCategoryContents(podcastcategory.get(0));
                                    if (preferenceManager != null) {
                                        preferenceManager.setPodcastCategoryId(podcastcategory.get(0).id);
                                        preferenceManager.setPodcastCategoryName(podcastcategory.get(0).name);
                                    }
                                }
                            }
                        }
                    }
                }
                new loadPodcast().execute();
            }
        }

    }


    /**
     * Ignored when the fragment is detached. Otherwise it updates the hint and the highlight of
     * the fixed entries, then swaps in a new channel fragment for the given category.
     */
    private void showCategoryContents(PodcastCategory podcastCategory) {
        //Shows the categories Contents using fragments

        if (getActivity() != null) {
            changeFilterName(podcastCategory.name);

            showDrawer = true;
            languageDrawerVisibilityCheck();
            // Selecting the id already shown does nothing. onChannelSelected sets previousId to a
            // channel id, so choosing the category again after opening a channel rebuilds the
            // list.
            if (!previousId.equals(podcastCategory.id)) {
                String tag = "music_podcat_cat" + podcastCategory.id;
                FragmentManager fragmentManager = mActivity.getFragmentManager();
                podcastCategoryAdapter.setSelectedId(podcastCategory.id);
                podcastCategoryAdapter.notifyDataSetChanged();
                podcastChannelFragment = (MusicPodcastsAlbums) fragmentManager.findFragmentByTag(tag);
                // Only one fixed entry can match, so the other one falls back to purple text on a
                // transparent background. Its hint then replaces the one set from the category
                // name.
                if (podcastCategory.id.equals("-1")) {
                    favTxt.setTextColor(Color.WHITE);
                    favTxt.setBackgroundColor(mActivity.getResources().getColor(R.color.proximus_dark_purple));
                    changeFilterName(getActivity().getResources().getString(R.string.podcast_favourites));
                } else {
                    favTxt.setTextColor(mActivity.getResources().getColor(R.color.proximus_dark_purple));
                    favTxt.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                }

                if (podcastCategory.id.equals("-2")) {
                    allAudioPodcastTxt.setTextColor(Color.WHITE);
                    allAudioPodcastTxt.setBackgroundColor(mActivity.getResources().getColor(R.color.proximus_dark_purple));
                    changeFilterName(getActivity().getResources().getString(R.string.all_audio_podcasts));
                } else {
                    allAudioPodcastTxt.setTextColor(mActivity.getResources().getColor(R.color.proximus_dark_purple));
                    allAudioPodcastTxt.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                }
                // Any channel item fragment on top of the stack is removed before the channel list
                // is replaced, so it does not stay above the new category.
                removePreviousPodcastsAlbumsFragment();
                podcastChannelFragment = MusicPodcastsAlbums.newInstance(
                        appContext, podcastCategory);
                podcastChannelFragment.ChannelClickCallBack(this);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentContainer, podcastChannelFragment, tag);
                fragmentTransaction.commitAllowingStateLoss();
                // Both markers are updated only when a switch actually happens, and they feed the
                // duplicate check and the cache check in loadPodcastCategories.
                previousId = podcastCategory.id;
                MediaPlayerApplication.previousLang = locale;
            }
        }


    }

    /**
     * For example, "News" gives the hint "Filter News", and a null name gives "Filter null".
     */
    private void changeFilterName(String podcastCategoryName) {
        String filteredString = "Filter " + podcastCategoryName;
        edtSearch.setHint(filteredString);
    }

    private void removePreviousPodcastsAlbumsFragment() {

        // Only the top of the stack is checked, and it is popped only when it is a
        // MusicPodcastAlbumItems.
        FragmentStack fragmentStack = FragmentStack.get(mActivity, appContext);
        BaseFragment baseFragment = fragmentStack.getFragment();
        if (baseFragment != null && baseFragment instanceof MusicPodcastAlbumItems) {
            FragmentManager fragmentManager = mActivity.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(baseFragment);
            fragmentTransaction.commitAllowingStateLoss();
            fragmentStack.pop();

        }
    }


    @Override
    public void refreshListViews() {

    }

    /**
     * Resets the fixed labels from resources, then rewrites the favourites label with the current
     * count. The channel fragment is refreshed only while it is visible.
     */
    @Override
    public void refreshViews() {
        if (view != null) {
            ((TextView) view.findViewById(R.id.fav_text)).setText(R.string.favorites_0);
            if (favPodcastChannels != null)
                setFavoriteText(favPodcastChannels.size());
            ((TextView) view.findViewById(R.id.all_audio_podcast)).setText(R.string.all_audio_podcasts);

            if (podcastChannelFragment != null && podcastChannelFragment.isVisible()) {
                podcastChannelFragment.refreshViews();
            }
        }
    }

    @Override
    public void onChannelSelected(String categoryId, PodcastChannels channel) {

        // One tag per channel id, so an item fragment already added for this channel can be found
        // again.
        String tag = "music_podcast_channel" + channel.id;
        favPodcastChannel = false;
        showDrawer = true;
        languageDrawerVisibilityCheck();
        // Linear scan by id. The flag ends up true if any favourite has the channel's id.
        if (favPodcastChannels != null && favPodcastChannels.size() != 0) {
            for (int i = 0; i < favPodcastChannels.size(); i++) {
                if (favPodcastChannels.get(i).id.equals(channel.id)) {
                    favPodcastChannel = true;
                }
            }
        } else {
            favPodcastChannel = false;
        }
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        podcastItemsFragment = (MusicPodcastAlbumItems) fragmentManager.findFragmentByTag(tag);
        edtSearch.setText("");
        edtSearch.dispatchWindowFocusChanged(false);
        changeFilterName(channel.title);
        // Inside the favourites category, an existing item fragment for this channel is removed
        // first and the hint switches back to favourites.
        if (categoryId.equals("-1") && podcastItemsFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(podcastItemsFragment);
            fragmentTransaction.commit();
            podcastItemsFragment = null;
            edtSearch.setHint("Filter " + getActivity().getResources().getString(R.string.podcast_favourites));
        }
        // The item fragment is added, not swapped in, so the channel list stays underneath it. It
        // is pushed onto FragmentStack so removePreviousPodcastsAlbumsFragment can find it later.
        podcastItemsFragment = MusicPodcastAlbumItems.newInstance(appContext, channel, favPodcastChannel);
        podcastItemsFragment.setFavoritePodcastChannel(this);
        podcastItemsFragment.setRefreshItemsListner(this);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.contentContainer, podcastItemsFragment, tag);
        FragmentStack.get(getActivity(), appContext).push(podcastItemsFragment);
        fragmentTransaction.commit();
        // Storing the channel id makes the next showCategoryContents call for this category pass
        // its duplicate check.
        previousId = channel.id;
        MusicPodcastsAlbums.previousChannelId = categoryId;

    }

    /**
     * For count 3 the label reads the favourites string followed by " (3)". The span runs from the
     * end of that string to the end of the text, so only " (3)" is white.
     */
    public void setFavoriteText(int count) {
        String fav = mActivity.getResources().getString(R.string.podcast_favourites);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fav + " (" + count + ")");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
        spannableStringBuilder.setSpan(foregroundColorSpan, fav.length(), spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        favTxt.setText(spannableStringBuilder);
    }

    /**
     * After the insert, the whole favourites list is read back from the database so the count and
     * the channel lookup in onChannelSelected stay current.
     */
    @Override
    public void podcastFavIconClicked(String channelId, String title, String coverImageUri, String author, String description, String lastModified, String episodes) {
        if (dbHelper != null) {
            dbHelper.addAnItemToPodcastFavorites(channelId, title, coverImageUri, author, description, Enums.TableType.PODCAST_FAVORITE_TYPE, lastModified, episodes);
            favPodcastChannels = dbHelper.getAllFavoritePodcastChannels();
            setFavoriteText(favPodcastChannels.size());
        }
    }

    @Override
    public void podcastRemoveFavorite(String channelId) {
        // Mirrors podcastFavIconClicked: it deletes the channel, then reloads the list and the
        // count from the database.
        if (dbHelper != null) {
            dbHelper.removePodcastItemFromPodcastFavorites(channelId, Enums.TableType.PODCAST_FAVORITE_TYPE);
            favPodcastChannels = dbHelper.getAllFavoritePodcastChannels();
            setFavoriteText(favPodcastChannels.size());
        }

    }

    public void setPodcastSearch(PodcastSearchClickListner podcastSearchClickListner) {
        this.podcastSearchClickListner = podcastSearchClickListner;
    }

    /**
     * Goes through the same path as the first load, so the cached list is reused when the locale
     * is unchanged.
     */
    public void reloadData() {
        loadPodcastCategories();
    }

    /**
     * Returns an empty string before the view exists.
     */
    public String getFilterString() {
        String filterString = "";
        if (edtSearch != null) {
            filterString = String.valueOf(edtSearch.getText());
        }
        return filterString;
    }

    @Override
    public void refreshItems() {
        refreshViews();
    }

    /**
     * Both names present: compares the trimmed names ignoring case, so "Music" sorts before "
     * news". A null name returns 1 against a named entry, so unnamed categories go last.
     */
    public void sort() {
        Comparator<PodcastCategory> itemComparatorPodcast = new Comparator<PodcastCategory>() {
            @Override
            public int compare(PodcastCategory r1, PodcastCategory r2) {

                return (r1.name != null && r2.name != null) ? r1.name.trim().compareToIgnoreCase(r2.name.trim()) : (r1.name == null ? (r2.name == null ? 0 : 1) : -1);
            }
        };
        Collections.sort(podcastcategory, itemComparatorPodcast);
    }
}
