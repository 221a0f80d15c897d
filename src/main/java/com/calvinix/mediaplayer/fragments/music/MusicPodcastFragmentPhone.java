/*
 * Shows the podcast category list and opens the chosen category's channel list, and then a
 * channel's items, in the activity's content container. onCreate reads the arguments. onCreateView
 * wires the list, the favorites read from the database and the language chip.
 * loadPodcastCategories then either reuses the categories already loaded or fetches them in the
 * background, adds the default categories in front and sorts the rest. showCategoryContents and
 * onChannelSelected add child fragments and push them on FragmentStack, and the favorite callbacks
 * rewrite the favorites count into entry 0. The static podcastFragment and showDrawer fields and
 * MediaPlayerApplication.previousLang are shared across instances.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.PodcastCategoryAdapter;
import com.calvinix.mediaplayer.customviews.ZTVTextView;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.music.listener.PodcastSearchClickListner;
import com.calvinix.mediaplayer.interfaces.FavPodcastChannels;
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
 * Passes itself to the fragments it creates, so channel clicks come back through onChannelSelected
 * and favorite changes through podcastFavIconClicked and podcastRemoveFavorite.
 */
public class MusicPodcastFragmentPhone extends BaseFragment implements
        MusicPodcastsAlbums.ChannelClick, FavPodcastChannels,
        View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_APP_CONTEXT = "arg_app_context";
    private static final String SHOW_DRAWER = "show_drawer";
    LinearLayout listViewContainer;
    FrameLayout progressBar;
    /**
     * Only newInstance assigns this, so getInstance returns the last instance built that way, or
     * null before the first call.
     */
    public static MusicPodcastFragmentPhone podcastFragment;
    PodcastCategoryAdapter podcastCategoryAdapter;
    MusicPodcastsAlbums podcastChannelFragment;

    PodcastSearchClickListner podcastSearchClickListner = null;

    private AppContext appContext;
    VerifyInternet verifyInternet;
    Boolean isInternetPresent = false;
    boolean favPodcastChannel = false;

    PreferenceManager preferenceManager;

    View view;
    DBHelper dbHelper;

    /**
     * allAudioPodcastCategory carries the "-2" id that showCategoryContents treats as all audio
     * podcasts. audioPodcastCategory is reused to reopen the category id and name saved in
     * preferences.
     */
    public PodcastCategory allAudioPodcastCategory;
    public PodcastCategory audioPodcastCategory;

    private MediaPlayerActivity mActivity;
    /**
     * The adapter is built on this same list, so it is changed in place with clear and addAll and
     * never replaced. setFavoriteText treats entry 0 as the favorites row.
     */
    public ArrayList<PodcastCategory> podcastcategory = new ArrayList<>();
    ArrayList<PodcastChannels> favPodcastChannels = new ArrayList<>();

    private MediaPlayerApplication mApp;
    private ListView podcastCategoryList;
    MusicPodcastAlbumItems podcastItemsFragment;
    private LinearLayout languageSelection;
    /**
     * Starts as "-100", which matches no category, so the first showCategoryContents call always
     * adds a fragment. Only tablets update it, so on phones every selection adds a new fragment.
     */
    String previousId = "-100";
    String locale = "";
    private ZTVTextView txtLanguageSelection;
    private ImageView imageLanguageSelection;

    /**
     * Static and set just before each languageDrawerVisibilityCheck call, which locks or unlocks
     * the drawer from it.
     */
    public static boolean showDrawer = false;

    public MusicPodcastFragmentPhone() {
    }

    public static MusicPodcastFragmentPhone newInstance(AppContext appContext,
                                                        boolean showDrawer) {
        podcastFragment = new MusicPodcastFragmentPhone();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_CONTEXT, appContext);
        args.putBoolean(SHOW_DRAWER, showDrawer);
        podcastFragment.setArguments(args);
        return podcastFragment;
    }

    public static MusicPodcastFragmentPhone getInstance() {
        return podcastFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MediaPlayerActivity, or this cast throws ClassCastException.
        mActivity = (MediaPlayerActivity) activity;
        mApp = (MediaPlayerApplication) activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without arguments, appContext stays null and showDrawer keeps whatever value the last
        // instance left in the static field.
        if (getArguments() != null) {
            appContext = (AppContext) getArguments().get(ARG_APP_CONTEXT);
            showDrawer = getArguments().getBoolean(SHOW_DRAWER);
        }
        allAudioPodcastCategory = new PodcastCategory();
        allAudioPodcastCategory.id = "-2";

        audioPodcastCategory = new PodcastCategory();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent, so the root's XML layout parameters are not applied until the
        // container attaches the view.
        view = inflater.inflate(R.layout.podcasts_layout, null);

        preferenceManager = PreferenceManager.getPrefs(mActivity);
        progressBar = (FrameLayout) view.findViewById(R.id.loading_container);
        listViewContainer = (LinearLayout) view
                .findViewById(R.id.listview_container);
        podcastCategoryList = (ListView) view
                .findViewById(R.id.podcast_category_listview);

        languageSelection = (LinearLayout) view
                .findViewById(R.id.language_selection);
        txtLanguageSelection = (ZTVTextView) view
                .findViewById(R.id.txtLanguageSelection);
        imageLanguageSelection = (ImageView) view
                .findViewById(R.id.imageLanguageSelection);
        languageSelection.setVisibility(View.VISIBLE);

        // The adapter and this fragment share podcastcategory, so later list changes only need
        // notifyDataSetChanged.
        podcastCategoryAdapter = new PodcastCategoryAdapter(mActivity,
                podcastcategory);
        podcastCategoryList.setAdapter(podcastCategoryAdapter);
        dbHelper = CommonFunctions.getDBObject(mActivity
                .getApplicationContext());
        // Favorites are read before any network call so their count is known. On first creation
        // the category list is still empty and setFavoriteText below does nothing. It takes effect
        // when the view is rebuilt while the list is still filled.
        favPodcastChannels = dbHelper.getAllFavoritePodcastChannels();


        verifyInternet = new VerifyInternet(mActivity);

        // Checked once per view creation. onAllAudioPodcastsClick reuses this value and does not
        // check the connection again.
        isInternetPresent = verifyInternet.isConnectingToInternet();


        setFavoriteText(favPodcastChannels.size());

        podcastCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Saves the id and name of the tapped row so a later tablet load can reopen the
                // same category.
                String category_id = podcastcategory.get(position).id;
                if (preferenceManager != null) {
                    preferenceManager.setPodcastCategoryId(category_id);
                    preferenceManager
                            .setPodcastCategoryName(podcastcategory.get(position).name);
                }
                showCategoryContents(podcastcategory.get(position));
            }
        });
        // With no connection nothing is fetched, and the list keeps its current contents, which
        // are empty on first creation.
        if (isInternetPresent) {
            loadPodcastCategories(false);
        } else {
            verifyInternet.noInternetToast(mActivity);
        }
        initController();

        return view;
    }

    /**
     * Both view guards make showLoading and dismissLoading no-ops until onCreateView has assigned
     * the views.
     */
    private void showLoading() {
        if (listViewContainer != null && progressBar != null) {
            listViewContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void dismissLoading() {
        if (listViewContainer != null && progressBar != null) {
            listViewContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void enableSearchViewIfNeeded() {

    }

    private void initController() {

        languageSelection.setOnClickListener(this);
    }

    private void LanguageSelectionVideoList() {

        if (mActivity != null) {
            mActivity.showLanguageChooser(true);
        }
    }


    /**
     * Builds a throwaway category with id "-1", which showCategoryContents and onChannelSelected
     * treat as the favorites category.
     */
    private void onFavoritesClick() {

        PodcastCategory podcastCategory = new PodcastCategory();
        podcastCategory.id = "-1";

        showCategoryContents(podcastCategory);

    }

    /**
     * Saves only the "-2" id, not a name, so a tablet reload reopens this category with the name
     * still held in preferences.
     */
    private void onAllAudioPodcastsClick() {
        if (isInternetPresent) {
            showCategoryContents(allAudioPodcastCategory);
            if (preferenceManager != null) {
                preferenceManager.setPodcastCategoryId("-2");
            }
        } else {
            verifyInternet.noInternetToast(mActivity);
        }

    }

    /**
     * Reads the static showDrawer, so callers set it first. true unlocks the drawer and false
     * locks it.
     */
    private void languageDrawerVisibilityCheck() {
        if (showDrawer)
            mActivity.unLockDrawer();
        else
            mActivity.lockDrawer();
    }

    /**
     * Builds the locale query string, then either reuses the loaded list or fetches it again.
     * reloead set to true forces the fetch.
     */
    private void loadPodcastCategories(boolean reloead) {

        if (getActivity() != null) {

            // Every load unlocks the drawer, whatever value newInstance put in showDrawer.
            showDrawer = true;
            languageDrawerVisibilityCheck();
            // 0 means no language was chosen. Any other value is used as an index into the list
            // from getLanguageFilters. For example, language "de", location "DE" and a stored
            // language "en" give "&lang=de&loc=DE&preslang=en".
            int langSelection = preferenceManager.getVideoLangSelection();
            if (langSelection != 0) {
                LanguageItem item = LanguageItem.getLanguageFilters(mActivity).get(
                        langSelection);
                locale = "&lang=" + item.getLanguage() + "&loc="
                        + item.getLocation()
                        + "&preslang="
                        + preferenceManager.getLanguage();

                imageLanguageSelection.setImageDrawable(getResources()
                        .getDrawable(item.getLangDrawableId()));
                txtLanguageSelection.setText(item.getLangCode());
            } else {
                locale = "&lang=EN&preslang=" + preferenceManager.getLanguage();

                imageLanguageSelection.setImageDrawable(getResources()
                        .getDrawable(
                                isTablet() ? R.drawable.top_language_2x
                                        : R.drawable.m_top_language_2x));

                txtLanguageSelection.setText("");
            }

            // Skips the network when categories are already loaded for the same locale string that
            // the last opened category used (MediaPlayerApplication.previousLang, set in
            // showCategoryContents) and no reload was asked for. On tablets the saved category is
            // reopened, or entry 0 when the saved id is the "0" sentinel; phones show the list.
            if (podcastcategory != null && podcastcategory.size() > 0
                    && locale.equals(MediaPlayerApplication.previousLang)
                    && !reloead) {
                // Phones stop here and keep showing the list. Nothing is reopened.
                if (!mActivity.isTablet())
                    return;
                // The locale test matches the outer condition, so here only the saved id decides.
                // An id other than "0" is reopened under its saved name.
                if (preferenceManager != null
                        && !preferenceManager.getPodcastCategoryId().equals(
                        "0")
                        && locale.equals(MediaPlayerApplication.previousLang)) {
                    audioPodcastCategory.id = preferenceManager
                            .getPodcastCategoryId();
                    audioPodcastCategory.name = preferenceManager
                            .getPodcastCategoryName();

                    showCategoryContents(audioPodcastCategory);
                } else {
                    showCategoryContents(podcastcategory.get(0));
                }
            } else {

                // The locale string built above is the entire query string of the request.
                final String url = "http://media.example:8042/MediaPlayerServices/services/mediacontent/podcastcategories?"
                        + locale;
                Log.e("TAG", "URL:" + url);
                showLoading();
                // Copies the locale as it is now, so the tablet check in onPostExecute compares
                // the locale of this request, even if another load has changed the field by the
                // time the result arrives.
                final String finalLocale = locale;
                // doInBackground runs on a worker thread and onPostExecute on the main thread.
                // Only onPostExecute touches the list and the views.
                new AsyncTask<Void, Void, PodcastCategoryList>() {
                    @Override
                    protected PodcastCategoryList doInBackground(Void... params) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(PodcastCategoryList.class,
                                new PodcastCategoryDeserializer());
                        Gson gson = gsonBuilder.create();
                        PodcastCategoryList podcastCategory;
                        // Gson reports malformed JSON with RuntimeException subclasses. Any of
                        // these becomes a null result and is logged.
                        try {
                            podcastCategory = gson.fromJson(
                                    ServiceHandler.getResponseString(url),
                                    PodcastCategoryList.class);
                        } catch (RuntimeException e) {
                            Log.e("TAG", "Podcast category parse failed", e);
                            return null;
                        }
                        return podcastCategory;
                    }


                    @Override
                    protected void onPostExecute(PodcastCategoryList podcastCategory) {
                        super.onPostExecute(podcastCategory);

                        // The list is cleared before the result is checked, so a failed request
                        // leaves an empty list with the loading view dismissed.
                        MusicPodcastFragmentPhone.this.podcastcategory.clear();
                        podcastCategoryAdapter.notifyDataSetChanged();
                        dismissLoading();
                        listViewContainer.setVisibility(View.VISIBLE);
                        if (podcastCategory != null) {

                            // The default categories go first and the server categories after
                            // them. sort keeps the first two entries where they are and orders the
                            // rest.
                            MusicPodcastFragmentPhone.this.podcastcategory.addAll(PodcastCategoryList.getDefaultCategories(getActivity()));
                            MusicPodcastFragmentPhone.this.podcastcategory.addAll(podcastCategory.podcastcategory);
                            sort();

                            // The default entries were just rebuilt, so the favorites count is
                            // written into entry 0 again.
                            setFavoriteText(favPodcastChannels.size());
                            if (mActivity.isTablet()
                                    && podcastcategory.size() > 0) {
                                // The saved category is reopened only if the request's locale
                                // matches the one in use when a category was last opened. For
                                // example, after the language changes, previousLang differs, so
                                // entry 0 is opened and saved as the current category.
                                if (preferenceManager != null
                                        && !preferenceManager
                                        .getPodcastCategoryId().equals(
                                                "0")
                                        && finalLocale
                                        .equals(MediaPlayerApplication.previousLang)) {
                                    audioPodcastCategory.id = preferenceManager
                                            .getPodcastCategoryId();
                                    audioPodcastCategory.name = preferenceManager
                                            .getPodcastCategoryName();

                                    showCategoryContents(audioPodcastCategory);
                                } else {
                                    showCategoryContents(podcastcategory
                                            .get(0));
                                    if (preferenceManager != null) {
                                        preferenceManager
                                                .setPodcastCategoryId(podcastcategory
                                                        .get(0).id);
                                        preferenceManager
                                                .setPodcastCategoryName(podcastcategory
                                                        .get(0).name);
                                    }
                                }
                            }
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Adds a channel-list fragment for the category under the tag "music_podcat_cat" plus its id,
     * marks the category selected in the adapter and pushes the fragment on FragmentStack.
     */
    private void showCategoryContents(final PodcastCategory podcastCategory) {

        if (getActivity() != null) {

            changeFilterName(podcastCategory.name);

            showDrawer = true;
            languageDrawerVisibilityCheck();

            // A repeat of the current id is ignored. previousId changes only on tablets, so phones
            // never skip.
            if (!previousId.equals(podcastCategory.id)) {
                String tag = "music_podcat_cat" + podcastCategory.id;

                FragmentManager fragmentManager = mActivity
                        .getFragmentManager();
                podcastCategoryAdapter.setSelectedId(podcastCategory.id);
                podcastCategoryAdapter.notifyDataSetChanged();
                podcastChannelFragment = (MusicPodcastsAlbums) fragmentManager
                        .findFragmentByTag(tag);

                // "-1" and "-2" are the favorites and all-audio categories built in this class.
                // Their display names come from string resources.
                if (podcastCategory.id.equals("-1")) {
                    changeFilterName(getActivity().getResources().getString(
                            R.string.podcast_favourites));
                }

                if (podcastCategory.id.equals("-2")) {
                    changeFilterName(getActivity().getResources().getString(
                            R.string.all_audio_podcasts));
                }

                // An items fragment on top of the stack is removed first, so the new channel list
                // is not added over a channel's item view.
                removePreviousPodcastsAlbumsFragment();
                podcastChannelFragment = MusicPodcastsAlbums.newInstance(appContext,
                        podcastCategory);
                podcastChannelFragment
                        .ChannelClickCallBack(MusicPodcastFragmentPhone.this);

                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                fragmentTransaction.add(mActivity.getContainerID(),
                        podcastChannelFragment, tag);

                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state, but the change may be lost if that state is restored.
                fragmentTransaction.commitAllowingStateLoss();
                if (mActivity.isTablet()) {
                    previousId = podcastCategory.id;
                }

                // Records the locale this category was opened under. loadPodcastCategories
                // compares against it to decide between reusing the list and fetching it again.
                MediaPlayerApplication.previousLang = locale;

                if (!mActivity.isTablet()) {
                    // Only phones set a title here, using a fresh String copy of the category
                    // name.
                    String title = new String(podcastCategory.name);
                    podcastChannelFragment.setTitle(appContext, mActivity,
                            false, title);
                }
                // Pushed right after the commit, so the stack's top matches what
                // removePreviousPodcastsAlbumsFragment checks on the next selection.
                FragmentStack.get(mActivity, appContext).push(
                        podcastChannelFragment);
            }
        }
    }

    private void changeFilterName(String podcastCategoryName) {
        String filter = "Filter " + podcastCategoryName;
    }

    /**
     * Acts only when the stack's top fragment is a MusicPodcastAlbumItems. It removes that
     * fragment from the manager and pops the stack, so both stay in step.
     */
    private void removePreviousPodcastsAlbumsFragment() {
        final FragmentStack fragmentStack = FragmentStack.get(mActivity,
                appContext);
        BaseFragment baseFragment = fragmentStack.getFragment();

        if (baseFragment != null
                && baseFragment instanceof MusicPodcastAlbumItems) {
            final FragmentManager fragmentManager = mActivity
                    .getFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.remove(baseFragment);
            fragmentTransaction.commitAllowingStateLoss();
            fragmentStack.pop();
        }
    }

    /**
     * The search event is not read. Only the ITEM_SEARCHED action is sent.
     */
    @Override
    public void onSearch(final SearchEvent searchEvent) {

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
     * Back unlocks the drawer and opens the activity menu.
     */
    @Override
    public void onBackButtonPressed() {

        showDrawer = true;
        languageDrawerVisibilityCheck();
        mActivity.openMenu();

    }

    @Override
    public void refreshListViews() {

    }

    @Override
    public void refreshViews() {

    }

    /**
     * Opens a channel's items under the tag "music_podcast_channel" plus the channel id, passing
     * whether the channel is in favorites. While items are shown the drawer is locked.
     */
    @Override
    public void onChannelSelected(String categoryId, PodcastChannels channel) {

        String tag = "music_podcast_channel" + channel.id;
        favPodcastChannel = false;
        MusicPodcastFragmentPhone.showDrawer = false;
        languageDrawerVisibilityCheck();
        // Linear search by id over the favorites loaded from the database. A match sets the flag
        // passed to the items fragment.
        if (favPodcastChannels != null && favPodcastChannels.size() != 0) {
            for (int i = 0; i < favPodcastChannels.size(); i++) {
                if (favPodcastChannels.get(i).id
                        .equals(channel.id)) {
                    favPodcastChannel = true;
                }
            }
        } else {
            favPodcastChannel = false;
        }
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        podcastItemsFragment = (MusicPodcastAlbumItems) fragmentManager
                .findFragmentByTag(tag);
        changeFilterName(channel.title);
        // In the favorites category, an existing fragment with the same tag is removed first, so
        // the new one replaces it rather than stacking on it. This uses a plain commit, which
        // throws if the state has already been saved.
        if (categoryId.equals("-1") && podcastItemsFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();

            fragmentTransaction.remove(podcastItemsFragment);
            fragmentTransaction.commit();
            podcastItemsFragment = null;
        }
        // Registers this fragment for favorite changes and refreshViews as the refresh callback,
        // so those changes reach podcastFavIconClicked and podcastRemoveFavorite.
        podcastItemsFragment = MusicPodcastAlbumItems.newInstance(appContext, channel,
                favPodcastChannel);
        podcastItemsFragment
                .setFavoritePodcastChannel(MusicPodcastFragmentPhone.this);
        podcastItemsFragment.setRefreshItemsListner(this::refreshViews);
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.add(mActivity.getContainerID(),
                podcastItemsFragment, tag);
        String title = new String(channel.title);
        // The title is set and the fragment pushed on the stack before the transaction is
        // committed.
        podcastItemsFragment.setTitle(appContext, mActivity, false, title);
        FragmentStack.get(getActivity(), appContext).push(podcastItemsFragment);
        fragmentTransaction.commit();
        // On tablets previousId takes the channel id, not a category id, and
        // MusicPodcastsAlbums.previousChannelId takes the category id.
        if (mActivity.isTablet()) {
            previousId = channel.id;
            MusicPodcastsAlbums.previousChannelId = categoryId;
        }

    }

    /**
     * Renames entry 0 to the favourites label followed by the count in parentheses. For example,
     * "Favourites" with 3 gives "Favourites (3)", and the gray span starts at index 10, covering "
     * (3)". toString returns plain text, so name stores only the characters.
     */
    public void setFavoriteText(int count) {
        if (podcastcategory != null && podcastcategory.size() > 0) {
            String fav = mActivity.getResources().getString(
                    R.string.podcast_favourites);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                    fav + " " + "(" + count + ")");
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                    Color.GRAY);
            spannableStringBuilder.setSpan(foregroundColorSpan, fav.length(),
                    spannableStringBuilder.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Entry 0 is assumed to be the favorites row, as placed first by getDefaultCategories.
            PodcastCategory favorite = podcastcategory.get(0);
            favorite.name = spannableStringBuilder.toString();
            podcastCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * After the insert, the full favorites list is read again, so the count shown matches the
     * database and not a local increment.
     */
    @Override
    public void podcastFavIconClicked(String channelId, String title,
                                      String coverImageUri, String author, String description, String lastModified, String episodes) {

        if (dbHelper != null) {
            dbHelper.addAnItemToPodcastFavorites(channelId, title, coverImageUri,
                    author, description, Enums.TableType.PODCAST_FAVORITE_TYPE, lastModified, episodes);
            favPodcastChannels = dbHelper.getAllFavoritePodcastChannels();
            setFavoriteText(favPodcastChannels.size());
        }
    }

    /**
     * Mirrors podcastFavIconClicked. It deletes from the database, then reloads the list and
     * recounts.
     */
    @Override
    public void podcastRemoveFavorite(String channelId) {

        if (dbHelper != null) {
            dbHelper.removePodcastItemFromPodcastFavorites(channelId,
                    Enums.TableType.PODCAST_FAVORITE_TYPE);
            favPodcastChannels = dbHelper.getAllFavoritePodcastChannels();
            setFavoriteText(favPodcastChannels.size());
        }

    }

    public void setPodcastSearch(
            PodcastSearchClickListner podcastSearchClickListner) {
        this.podcastSearchClickListner = podcastSearchClickListner;
    }

    /**
     * Passes true, so the categories are fetched again even when the locale and list are
     * unchanged.
     */
    public void reloadData() {

        loadPodcastCategories(true);
    }

    /**
     * Orders by trimmed name, ignoring case, with null names last. For example, "  jazz", null and
     * "Blues" become "Blues", "  jazz", null. subList(2, size) throws when fewer than two entries
     * exist, so sort must run after the default categories are added.
     */
    public void sort() {
        Comparator<PodcastCategory> itemComparatorPodcast = new Comparator<PodcastCategory>() {
            @Override
            public int compare(PodcastCategory r1, PodcastCategory r2) {
                if (r1.name != null && r2.name != null) {
                    return r1.name.trim().compareToIgnoreCase(r2.name.trim());
                } else if (r1.name == null && r2.name == null) {
                    return 0;
                } else {
                    return r1.name == null ? 1 : -1;
                }
            }
        };
        // The first two entries are the default categories and keep their place
        Collections.sort(podcastcategory.subList(2, podcastcategory.size()), itemComparatorPodcast);

    }

    /**
     * Only the language chip is handled, and it opens the activity's language chooser.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.language_selection:
                LanguageSelectionVideoList();
                break;

            default:
                break;
        }
    }
}
