/*
 * Shows the folders and media items of one gallery source (local MediaStore, DLNA, Picasa, Flickr,
 * YouTube, SMB, Facebook or the CLOUD module) as a grid or a sortable list. From there the user
 * can open folders, start playlists, drag items, search and switch slideshow modes. newInstance
 * packs the source, bucket id and browse path into arguments, onCreate reads them, and
 * onCreateView builds the views and both adapters, then calls loadData, which dispatches to one
 * loader per source. LOCAL content flows from a cursor loader into MediaFilesAdapter. Every other
 * source's callbacks end in onDataLoaded, which merges or replaces the lists of the shared
 * mediaFolder behind PictureItemsAdapter, sorts them and updates the loading, no-items and
 * slideshow controls. The static loaderQuery and searchResultFolder are shared by all instances,
 * so a DLNA search or a tapped result group in one instance decides what the next instance loads.
 */
package com.calvinix.mediaplayer.fragments.gallery;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.googlecode.flickrjandroid.contacts.Contact;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.jess.ui.TwoWayAdapterView;
import com.reindeercrafts.swiperefreshlayout.SwipeRefreshLayout;
import com.calvinix.mediaplayer.DragController;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.MediaFilesAdapter;
import com.calvinix.mediaplayer.adapters.MediaFilesCursorLoader;
import com.calvinix.mediaplayer.adapters.PictureItemsAdapter;
import com.calvinix.mediaplayer.customviews.TwoWayGridView;
import com.calvinix.mediaplayer.fbalbum.FacebookBase;
import com.calvinix.mediaplayer.flickr.FlickrBase;
import com.calvinix.mediaplayer.flickr.FlickrListener;
import com.calvinix.mediaplayer.flickr.LoadPhotoStreamTask;
import com.calvinix.mediaplayer.flickr.LoadPhotoTask;
import com.calvinix.mediaplayer.fragments.MyGalleryBaseFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.fragments.SlideShowFragment;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.listeners.ScrollRefreshListenerTW;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.SmbDir;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.picasa.model.PicasaFeedUrl;
import com.calvinix.mediaplayer.samba.SmbBase;
import com.calvinix.mediaplayer.samba.SmbCompletedInterface;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.DLNALoader;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.calvinix.mediaplayer.utils.FragmentStack;
import com.calvinix.mediaplayer.utils.MediaModule;
import com.calvinix.mediaplayer.utils.PicasaModule;
import com.calvinix.mediaplayer.utils.ProximusModule;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.calvinix.mediaplayer.utils.TopBar;
import com.calvinix.mediaplayer.utils.UrlUtilClass;
import com.calvinix.mediaplayer.utils.YouTubeModule;
import com.calvinix.mediaplayer.utils.sort.SortUtil;
import com.dortelix.sdk.service.upnp.UPnPController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Serves as the callback target for Flickr search results, SMB completion, drag completion and the
 * mode and sort buttons, so those components call straight back into this instance.
 */
public class PictureItemsFragment extends MyGalleryBaseFragment implements FlickrListener, SmbCompletedInterface, OnDragResult, View.OnClickListener {

    private final String LOG_TAG = "PicturesMenuFragment";
    /**
     * Keys of the argument bundle that newInstance writes and onCreate reads back.
     * ARG_PICTURE_SOURCE carries the bucket id and ARG_SEARCH_PHONE carries the searchEnabled
     * flag. ARG_SOURCE and ARG_APP_CONTEXT hold serializable enums.
     */
    private static final String ARG_PICTURE_SOURCE = "arg_picture_source";
    private static final String ARG_APP_CONTEXT = "arg_app_context";
    private static final String ARG_POSITION = "position";
    private static final String ARG_SEARCH_PHONE = "arg_search_phone";
    private static final String ARG_SOURCE = "arg_source";
    private static final String ARG_BROWSE_PATH = "browse_path";
    /**
     * Overwritten by every newInstance call, so it always holds the most recently created
     * instance.
     */
    private static PictureItemsFragment fragment;
    public static String menuItemId;

    private CallbackManager callbackManager;
    private RelativeLayout rootView;
    private AppContext appContext;
    private FrameLayout loadingContainer;
    private FrameLayout gridContainer;
    private TextView txtNoItemsFound;
    /**
     * Backing folder for every non-LOCAL source, handed to PictureItemsAdapter in initControllers.
     * The field is never reassigned in this class. onDataLoaded, clearItems and sortData only
     * empty and refill its item and subfolder lists.
     */
    private MediaFolder mediaFolder = new MediaFolder("Gallery");
    private ProximusModule proximusModule;
    private PictureItemsAdapter pictureItemsAdapter;
    private MediaFilesAdapter mediaFilesAdapter;
    private MediaFilesCursorLoader mediaFilesCursorLoader;
    private PicasaModule picasaModule;
    /**
     * Id of the container being shown, read from ARG_PICTURE_SOURCE. Its meaning depends on the
     * source: a MediaStore bucket id for LOCAL (empty lists the buckets themselves), a directory
     * id or synthetic result-group id for DLNA, a Flickr set or search id, a Facebook album id
     * (empty lists albums), or a module id for WEB and CLOUD.
     */
    private String bucketId;
    /**
     * Picasa browsing state, given by setPicasaType. It chooses which parent, user and filter
     * setPicasaSearchParams hands to PicasaModule.
     */
    private PicasaModule.PicasaStates picasaType;
    /**
     * Flickr paging: FLICKR_FETCH_PER_PAGE photos per request and FLICKR_PAGE_COUNT as the current
     * page. The page starts at 1 and loadMoreFlickerData raises it before each further request.
     */
    private int FLICKR_FETCH_PER_PAGE = 100;
    private int FLICKR_PAGE_COUNT = 1;
    private View container_album;
    private TextView txtKindSort;
    private TextView txtDateSort;
    private TextView txtNameSort;
    private ImageView imgNameSort;
    private LinearLayout lytDateSort;
    private LinearLayout lytKindSort;
    private ImageView imgDateSort;
    private ImageView imgKindSort;
    private SwipeRefreshLayout mRefreshLayout;
    private TwoWayGridView mTwoWayGridView;
    private PlaylistGallery playlistGallery;
    private MediaPlayerActivity mediaPlayerActivity;
    private FlickrBase flickrBase;
    private String fragmentTitle;
    private YouTubeModule youTubeModule;
    private MediaPlayerApplication mApp;
    private int position;
    /**
     * Holds this fragment's browse path or search key. The DLNA video
     * follow-up query reads it.
     */
    private String browsePath = null;
    /**
     * Set in onCreate from this fragment's arguments.
     */
    private boolean searchEnabled = false;
    /**
     * Start offset of the next DLNA browse or search request. scrollRefreshListener advances it in
     * steps of 25 while it stays below the server's reported total.
     */
    private long mStartIndex = 0;
    /**
     * Browse-or-search mode shared by all instances. onSearch sets SEARCH, while onBackPressed and
     * DLNA folder taps set BROWSE. loadData and onDataLoaded branch on it, and onSearchCapability
     * only acts in BROWSE.
     */
    public static DLNALoader.LoaderQuery loaderQuery = null;
    /**
     * Raw DLNA search results kept per type, each relabelled with its synthetic id ("-3" title,
     * "-4" image, "-5" video). onListClick looks them up when one of the summary folders is
     * tapped.
     */
    private ArrayList<MediaFolder> searchTypeFolders = new ArrayList<MediaFolder>();
    /**
     * Counts DLNA search requests that have answered, successes and failures alike. When it
     * reaches 2 and no result folder was kept, the no-items view is shown.
     */
    private int searchCounter = 0;
    /**
     * Static, so the folder chosen in one instance's onListClick is what the next instance's
     * loadDlnaData shows when it is opened with a synthetic result-group id.
     */
    private static MediaFolder searchResultFolder = new MediaFolder();

    private LinearLayout search_container;
    private PreferenceManager preferenceManager;
    private ImageView singleViewMode;
    private ImageView createViewMode;
    private ImageView multiViewMode;
    private ImageView imageSearch;
    private static int cellHeight = 0;
    private SortUtil.SortOrder sortOrder = SortUtil.SortOrder.DESCENDING;
    /**
     * View style copied from preferences; 0 selects the grid layout in onViewStyleChanged and any
     * other value the list layout with sort header.
     */
    private int viewStyle = 0;
    private TextView doneTextView;
    private SortUtil.SortType sortType;
    /**
     * MediaStore column used to order LOCAL cursor queries. sortData switches it between the
     * bucket or title name column and DATE_TAKEN, and kind sorting leaves it unchanged.
     */
    private String sortBy = MediaStore.Images.Media.DATE_TAKEN;
    private Source source;
    private LinearLayout slideshowButtonPannel;
    private RelativeLayout rlytSlideshowContainer;

    /**
     * Called by MediaFilesAdapter when search results are present. It reveals the slideshow
     * controls only for a LOCAL source while the app is in EXTERNAL device mode. Tablets delegate
     * to the activity; phones show the panel, search container and slideshow container, and only
     * once all three views exist.
     */
    private MediaFilesAdapter.OnSearchViewModeVisibilityListener visibilityListener = new MediaFilesAdapter.OnSearchViewModeVisibilityListener() {
        @Override
        public void onSearchResultItemsPresent() {

            if(PictureItemsFragment.this.getSource() != null && PictureItemsFragment.this.getSource() == Source.LOCAL
                    && mApp != null && mApp.getDeviceMode() == DeviceMode.EXTERNAL){

                if(isTablet()){
                    if(mediaPlayerActivity != null){
                        mediaPlayerActivity.showSlideshowModes();
                    }
                }else{
                    if(slideshowButtonPannel != null && search_container != null && rlytSlideshowContainer != null){
                        slideshowButtonPannel.setVisibility(View.VISIBLE);
                        search_container.setVisibility(View.VISIBLE);
                        rlytSlideshowContainer.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    };

    @Override
    public void enableSubMenuEditMode(boolean value) {

    }

    /**
     * Convenience overload with no browse path and searching off; it forwards to the full
     * newInstance.
     */
    public static PictureItemsFragment newInstance(AppContext appContext, String bucketId, Source source, int position) {
        return newInstance(appContext, bucketId, source, position, null);

    }

    private Source getSource() {
        return source;
    }

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    /**
     * Same as the full newInstance with searchEnabled false, so the fragment loads its content as
     * soon as its view is created.
     */
    public static PictureItemsFragment newInstance(AppContext appContext,
                                                   String bucketId, Source source, int position, String browsePath) {
        return newInstance(appContext, bucketId, source, position, browsePath, false);

    }

    /**
     * Stores every value in the arguments bundle rather than in fields, so onCreate can recover
     * them when Android re-creates the fragment. The new instance is also kept in the static
     * fragment field.
     */
    public static PictureItemsFragment newInstance(AppContext appContext,
            String bucketId, Source source, int position, String browsePath, boolean searchEnabled) {
        fragment = new PictureItemsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PICTURE_SOURCE, bucketId);
        args.putSerializable(ARG_APP_CONTEXT, appContext);
        args.putInt(ARG_POSITION, position);
        args.putSerializable(ARG_SOURCE, source);
        args.putString(ARG_BROWSE_PATH, browsePath);
        args.putBoolean(ARG_SEARCH_PHONE, searchEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so all setup has to
     * come from the arguments read in onCreate.
     */
    public PictureItemsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getPrefs is given mediaPlayerActivity, which onAttach assigned because onAttach runs
            // before onCreate in the fragment lifecycle. All state below is read only when
            // arguments exist.
            preferenceManager = PreferenceManager.getPrefs(mediaPlayerActivity);
            viewStyle = preferenceManager.getViewType();
            // Writes date-descending into the sort preferences, and initPersistedSort then reads
            // those same preferences back. As a result each new instance starts sorted by date,
            // newest first, whatever was chosen before.
            setDefaultSortParameters();
            initPersistedSort(true);
            viewStyle = preferenceManager.getViewType();
            bucketId = getArguments().getString(ARG_PICTURE_SOURCE);
            position = getArguments().getInt(ARG_POSITION);
            searchEnabled = getArguments().getBoolean(ARG_SEARCH_PHONE);
            browsePath = getArguments().getString(ARG_BROWSE_PATH);
            source = (Source) getArguments().getSerializable(ARG_SOURCE);
            appContext = (AppContext) getArguments().get(ARG_APP_CONTEXT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Views must exist before initControllers, because onViewStyleChanged places the grid into
     * gridContainer and rootView. Content is loaded at once only for browse fragments. Search
     * fragments wait for onSearch: Flickr fetches its FlickrBase here so onSearch can use it, and
     * Flickr, Picasa and WEB hide the spinner. Other sources leave the views as inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mParentView = getView(inflater, container);
        initViews(mParentView);
        initControllers();
        if (!searchEnabled) {
            loadData(false);
        }else if(source == Source.FLICKR){
            flickrBase = FlickrBase.getInstance(getActivity());
            if(loadingContainer != null){
                loadingContainer.setVisibility(View.GONE);
            }
        }else if(source == Source.PICASA){
            if(loadingContainer != null){
                loadingContainer.setVisibility(View.GONE);
            }
        }else if(source == Source.WEB){
            if(loadingContainer != null){
                loadingContainer.setVisibility(View.GONE);
            }
        }

        return mParentView;
    }

    private View getView(LayoutInflater inflater, ViewGroup container) {
        // Inflates without attaching (false), because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_picture_items, container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds a new grid with the shared divider spacing and no scroll bars. onViewStyleChanged
     * calls it on every style change and then sets the rows, columns, padding and adapter.
     */
    public TwoWayGridView createGridView(Activity mActivity) {
        TwoWayGridView mTwoWayGridView = new TwoWayGridView(mActivity);
        mTwoWayGridView.setCacheColorHint(Color.parseColor("#E8E8E8"));
        mTwoWayGridView.setGravity(Gravity.CENTER);
        mTwoWayGridView.setHorizontalSpacing((int)getResources().getDimension(R.dimen.divider_size));
        mTwoWayGridView.setVerticalScrollBarEnabled(false);
        mTwoWayGridView.setHorizontalScrollBarEnabled(false);
        mTwoWayGridView.setStretchMode(2);
        mTwoWayGridView.setVerticalSpacing((int)getResources().getDimension(R.dimen.divider_size));
        return mTwoWayGridView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setPicasaType(PicasaModule.PicasaStates picasaStates) {
        picasaType = picasaStates;
    }

    /**
     * Decides search-button visibility. For DLNA it follows the server search capability stored by
     * onSearchCapability: tablets use the TopBar button, phones show the search container and mode
     * buttons. For other sources with loaded items and search allowed, a tablet flags the
     * activity's current PictureItemsFragment, which may be another instance. Otherwise tablets
     * clear that flag and phones show the search icon, faded for non-LOCAL sources.
     */
    @Override
    public void enableSearchViewIfNeeded() {
        if(mediaPlayerActivity != null){
            if (source != null && source == Source.DLNA) {
                if (getSearchViewVisibility()) {
                    if(mediaPlayerActivity.isTablet()){
                        TopBar.get(mediaPlayerActivity)
                                .setSearchButtonVisibility(View.VISIBLE);
                    }else{
                        search_container.setVisibility(View.VISIBLE);
                        imageSearch.setVisibility(View.VISIBLE);
                        createViewMode.setVisibility(View.VISIBLE);
                        multiViewMode.setVisibility(View.VISIBLE);
                        singleViewMode.setVisibility(View.VISIBLE);

                        // init the view fade effect
                        setFadeEffect(imageSearch, false);
                        setFadeEffect(createViewMode,true);
                        setFadeEffect(singleViewMode, true);
                        setFadeEffect(multiViewMode, true);

                    }

                } else {
                    if(mediaPlayerActivity.isTablet()){

                        TopBar.get(mediaPlayerActivity)
                                .setSearchButtonVisibility(View.GONE);
                    }else{
                        search_container.setVisibility(View.GONE);
                    }
                }
            } else if (mediaFolder != null && mediaFolder.getItemsSize() > 0
                    && getSearchViewVisibility()) {
                if(mediaPlayerActivity.isTablet()){
                    mediaPlayerActivity.getPictureItemsFragment().setIsSearchButtonVisible(true);
                }


            }else{
                if(mediaPlayerActivity.isTablet()){

                    PictureItemsFragment pictureItemsFragment = mediaPlayerActivity.getPictureItemsFragment();
                    if(pictureItemsFragment != null){
                        pictureItemsFragment.setIsSearchButtonVisible(false);
                    }
                }else{
                    imageSearch.setVisibility(View.VISIBLE);
                    if(!isTablet() && source != Source.LOCAL)
                        setFadeEffect(imageSearch, true);
                }
            }
        }
    }

    /**
     * Escapes backslashes and double quotes, so the text can sit inside a quoted UPnP search value.
     */
    private static String escapeSearchText(String text) {
        return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Hides the keyboard first, then ignores an empty query entirely, so no request is made and no
     * ITEM_SEARCHED action is sent. Each source then runs its own search and reports results
     * through that source's usual callbacks into onDataLoaded.
     */
    @Override
    public void onSearch(SearchEvent searchEvent) {

        if(mediaPlayerActivity != null){
            mediaPlayerActivity.hideSearchKeyboard();
        }

        if (!TextUtils.isEmpty(searchEvent.getQuery())) {
            String searchKey = searchEvent.getQuery();

            switch (source) {
                case DLNA:
                    // Phone DLNA search starts a fresh chain: SEARCH mode, emptied lists, counter
                    // and kept results reset. The key is stored in browsePath because the video
                    // follow-up query in dlnaCallBack reads it from there. Only the image query is
                    // sent here; dlnaCallBack sends the video query when the image one answers.
                    if(!isTablet()){
                        loaderQuery = DLNALoader.LoaderQuery.SEARCH;
                        clearItems();
                        searchCounter = 0;
                        searchTypeFolders.clear();
                        browsePath = searchKey;
                        String image = "upnp:class derivedfrom \"object.item.imageItem\" and @refID exists false and dc:title contains \""
                                + escapeSearchText(searchKey) + "\"";
                        Log.e("search criteria:Picture", image + " "
                                + DLNALoader.SearchQueryType.IMAGE_TYPE.toString());
                        loadDlnaSearchData(bucketId, image, false,
                                DLNALoader.SearchQueryType.IMAGE_TYPE);
                    }else{
                        // A tablet already in SEARCH mode reruns the search in place as a title,
                        // album, artist or genre match and retitles the screen with the query.
                        // Otherwise it switches to SEARCH and asks the activity to open a new
                        // fragment with the query as title and browse path.
                        if(loaderQuery == DLNALoader.LoaderQuery.SEARCH){
                            searchCounter = 0;
                            removeTitle(appContext, getActivity());
                            Object[] searchQuery = new Object[] { new String(
                                    searchEvent.getQuery()) };
                            setTitle(appContext, getActivity(), false, searchQuery);
                            mediaPlayerActivity.resetSearchView();
                            String title = "dc:title contains \""
                                    + escapeSearchText(searchKey) + "\" or upnp:album contains \""
                                    + escapeSearchText(searchKey) + "\" or upnp:artist contains \""
                                    + escapeSearchText(searchKey) + "\" or upnp:genre contains \""
                                    + escapeSearchText(searchKey) + "\"";

                            Log.e("search criteria: ", title);

                            loadDlnaSearchData(bucketId, title, false,
                                    DLNALoader.SearchQueryType.TITLE_TYPE);
                            clearItems();

                        }else{
                            loaderQuery = DLNALoader.LoaderQuery.SEARCH;
                            mediaPlayerActivity.onPictureAlbumsSelected(appContext,
                                    bucketId, source, searchEvent.getQuery(), searchEvent.getQuery(),-5);
                        }
                    }
                    break;
                case PICASA:
                    // The title is replaced by the query, and the static Picasa search criteria
                    // must be set before picasaSearch starts the module's search task.
                    removeTitle(appContext, getActivity());
                    Object[] searchQuery = new Object[] { new String(
                            searchEvent.getQuery()) };
                    setTitle(appContext, getActivity(), false, searchQuery);
                    setPicasaSearchParams(searchEvent.getQuery());
                    picasaSearch();
                    break;
                case FLICKR:
                    // Only phones search Flickr here. Results arrive later in
                    // onFlickerServiceCompleted(PhotoList, String), which appends them.
                    if(!mediaPlayerActivity.isTablet()) {
                        clearItems();
                        if(flickrBase !=null){
                            flickrBase.searchTask(bucketId,searchEvent.getQuery(), this);
                            showLoading();
                        }
                    }
                    break;
                case WEB:
                    // Phones run the YouTube search in this fragment with "SEARCH" as the module
                    // id. Tablets open a new fragment for it.
                    if(!mediaPlayerActivity.isTablet()){
                        youTubeModule = new YouTubeModule(appContext,getActivity(),"SEARCH" ,searchEvent.getQuery());
                        youTubeModule.loadYoutubeData(youtubeCb);
                    }else{
                        mediaPlayerActivity.onPictureAlbumsSelected(appContext,"SEARCH",source,searchEvent.getQuery());
                    }
                    break;
                case LOCAL:
                    // Search fragments never ran the cursor loader in loadData, so one is built
                    // here and linked to the adapter's query handler, which lets search results
                    // reach the adapter.
                    if (mediaFilesCursorLoader == null) {
                        mediaFilesCursorLoader = new MediaFilesCursorLoader(getActivity(), bucketId, sortBy, sortOrder);
                        mediaFilesCursorLoader.setQueryHandler(mediaFilesAdapter.getQueryHandler());
                    }
                    mediaFilesCursorLoader.search(searchKey, sortBy, sortOrder);
                    break;
            }

            Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
        }
    }

    /**
     * Empties the shared folder's item and subfolder lists in place, leaving the mediaFolder
     * object itself in place.
     */
    private void clearItems(){
        ArrayList<MediaItem> mediaItems = mediaFolder.getMediaItems();
        ArrayList<MediaFolder> mediaFolders = mediaFolder.getSubFolders();
        mediaItems.clear();
        mediaFolders.clear();
    }

    /**
     * Only MY_PHOTOS and MY_CONTACTS set a parent and filter, both from browsePath, and only
     * MY_CONTACTS adds the account name kept statically by PictureAlbumsFragment. For any other
     * Picasa state, everything except the search text is passed as null.
     */
    private void setPicasaSearchParams(String searchCriteria) {
        String parentID = null;
        String userAccNAme = null;
        String filterCriteria = null;
        if (picasaType == PicasaModule.PicasaStates.MY_PHOTOS) {
            // parent Id and title are same
            parentID = browsePath;
            filterCriteria = browsePath;
        } else if (picasaType == PicasaModule.PicasaStates.MY_CONTACTS) {
            userAccNAme = PictureAlbumsFragment.userAccName;
            parentID = browsePath;
            filterCriteria = browsePath;
        }

        PicasaModule.setSearchCriteria(userAccNAme, parentID, searchCriteria,
                filterCriteria, true);
    }

    /**
     * Builds the Picasa module on first use from the activity's private preferences. Its search
     * results replace the current content through onDataLoaded(album, false), and its loading
     * callback shows the spinner.
     */
    private void picasaSearch() {

        if(mediaPlayerActivity != null){
            mediaPlayerActivity.resetSearchView();
        }
        if (picasaModule == null) {
            picasaModule = new PicasaModule(getActivity(), AppContext.GALLERY,
                    getActivity().getPreferences(Context.MODE_PRIVATE));
        }
        if(picasaModule != null){
            picasaModule.loadSearchTask(picasaType,
                    new PicasaModule.SearchCallBack() {

                        @Override
                        public void onSuccess(MediaFolder album) {
                            onDataLoaded(album, false);
                        }

                        @Override
                        public void onLoading() {
                            showLoading();
                        }
                    });
        }

    }

    @Override
    public void onDeviceChanged() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPlaylistItemUpdate() {
    }

    @Override
    public void onMediaItemPlayed() {

    }

    /**
     * Returns the shared mode to BROWSE, so the next DLNA loadData browses its directory instead
     * of repeating the search.
     */
    public void onBackPressed() {
        loaderQuery = DLNALoader.LoaderQuery.BROWSE;
    }

    /**
     * An open drag layer takes priority: its fade view is hidden, pull-to-refresh is re-enabled
     * (the long-click handlers turned it off), and the layer is dismissed. Without a drag layer a
     * running SMB task is cancelled. Any exception is printed and swallowed.
     */
    @Override
    public void onBackButtonPressed() {
        try {
            if(DragController.get(getActivity()).isVisible()) {
                getActivity().findViewById(R.id.fade_view).setVisibility(View.GONE);
                mRefreshLayout.setEnabled(true);
                DragController.get(getActivity()).dismiss();
            } else if(smbBase != null){
                smbBase.cancelUsertask();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshListViews() {
    }

    /**
     * Reloads the label strings from resources first, then redraws whichever adapter the source
     * uses.
     */
    @Override
    public void refreshViews() {
        refreshStaticTextViews();
        refreshAdapters();
    }

    /**
     * LOCAL content lives in mediaFilesAdapter and every other source in pictureItemsAdapter. The
     * same split is repeated in notifyItemsChanged, setPlaylistCurrentItem and
     * onPlaybackStatusUpdate.
     */
    private void refreshAdapters() {
        if(source != null && source == Source.LOCAL){
            if(mediaFilesAdapter != null ){
                mediaFilesAdapter.notifyDataSetChanged();
            }
        }else{
            if(pictureItemsAdapter != null ){
                pictureItemsAdapter.notifyDataSetChanged();
            }
        }

    }

    private void refreshStaticTextViews() {
        // The sort labels only exist after onViewStyleChanged has inflated the list header, so in
        // grid style this returns early. txtKindSort and txtDateSort are assigned together with
        // the checked layouts.
        if (mediaPlayerActivity == null || txtNameSort == null || lytKindSort == null || lytDateSort
                == null || txtNoItemsFound == null) {
            return;
        }

        txtNameSort.setText(mediaPlayerActivity.getResources().getString(R.string.folder_name));
        txtKindSort.setText(mediaPlayerActivity.getResources().getString(R.string.kind));
        txtDateSort.setText(mediaPlayerActivity.getResources().getString(R.string.date));
        txtNoItemsFound.setText(getActivity().getResources().getString(R.string.no_items_found));
    }

    /**
     * Dispatches the first load, or a further page when isLoadingMore is true. That only happens
     * from the DLNA branch of scrollRefreshListener. Every branch reports asynchronously through
     * callbacks that end in onDataLoaded or dissMissLoading.
     */
    private void loadData(boolean isLoadingMore) {
        switch (source) {
            case DLNA:
                // In SEARCH mode a DLNA fragment opened for a search reruns the image query with
                // the key held in browsePath. The counter reset lets the image and video pair
                // count up to 2 again.
                if (loaderQuery == DLNALoader.LoaderQuery.SEARCH) {
                    searchCounter = 0;
                    String image = "upnp:class derivedfrom \"object.item.imageItem\" and @refID exists false and dc:title contains \""
                            + escapeSearchText(browsePath) + "\"";
                    Log.e("search criteria:Picture", image + " "
                            + DLNALoader.SearchQueryType.IMAGE_TYPE.toString());
                    loadDlnaSearchData(bucketId, image, false,
                            DLNALoader.SearchQueryType.IMAGE_TYPE);
                } else {
                    // Browsing sends an empty search criteria and the current mStartIndex offset.
                    loadDlnaData(bucketId,"",isLoadingMore);
                }
                break;
            case PICASA:
                // The Picasa search flag lives statically in PicasaModule, so a fragment opened
                // while a search is active repeats it. Otherwise AlbumsLoader fetches the album in
                // the background.
                if (PicasaModule.getSearch()) {
                    picasaSearch();
                } else {
                    new AlbumsLoader(isLoadingMore).execute(bucketId);
                }
                break;
            case FLICKR:
                loadFlickerData();
                break;
            case WEB:
                youTubeModule = new YouTubeModule(appContext,getActivity(),bucketId,browsePath);
                youTubeModule.loadYoutubeData(youtubeCb);
                break;
            case LOCAL:
                // Search fragments skip the cursor loader (onSearch creates one) and only refresh
                // the slideshow controls with the panel hidden.
                if (!searchEnabled) {

                    showLoading();
                    // Fixed loader id for this LoaderManager. initLoader reuses an existing loader
                    // with the same id instead of creating one, and startLoading then forces a
                    // fresh query.
                    final int LOAD_ID = 538248197;

                    getLoaderManager()
                            .initLoader(
                                    LOAD_ID,null,new LoaderManager.LoaderCallbacks<Cursor>() {

                                        @Override
                                        public Loader<Cursor> onCreateLoader(
                                                int id, Bundle args) {
                                            // The loader is kept in the field so onSearch and
                                            // sortData can later re-query through it.
                                            mediaFilesCursorLoader = new MediaFilesCursorLoader(getActivity(),bucketId, sortBy,sortOrder);
                                            return mediaFilesCursorLoader;
                                        }
                                        @Override
                                        public void onLoadFinished(
                                                Loader<Cursor> loader,
                                                Cursor data) {

                                            // The new cursor goes into the adapter, and the loader
                                            // is re-linked to the adapter's query handler. The
                                            // slideshow panel is shown only when the cursor has at
                                            // least one row. dissMissLoading(false) shows the grid
                                            // here even for an empty cursor.
                                            mediaFilesAdapter.swapCursor(data);

                                            mediaFilesCursorLoader.setQueryHandler(mediaFilesAdapter.getQueryHandler());
                                            mediaPlayerActivity.updateSlideshowMode();

                                            if(data != null && data.getCount()  > 0  ){
                                                mediaPlayerActivity.updateSlideshowModeVisibility(true);
                                            }else{
                                                mediaPlayerActivity.updateSlideshowModeVisibility(false);
                                            }
                                            dissMissLoading(false);
                                        }
                                        @Override
                                        public void onLoaderReset(Loader<Cursor> loader) {
                                            // When the loader is reset the adapter loses its
                                            // cursor, the slideshow panel is hidden and the
                                            // no-items view is shown.
                                            mediaFilesAdapter.swapCursor(null);

                                            mediaFilesCursorLoader.setQueryHandler(mediaFilesAdapter.getQueryHandler());
                                            mediaPlayerActivity.updateSlideshowMode();
                                            mediaPlayerActivity.updateSlideshowModeVisibility(false);
                                            dissMissLoading(true);
                                        }
                                    }).startLoading();

                }
                else {
                    if (mediaPlayerActivity != null) {
                        mediaPlayerActivity.updateSlideshowMode();
                        mediaPlayerActivity.updateSlideshowModeVisibility(false);
                    }
                }
                break;
            case SMB:
                loadSMBData();
                break;
            case FACEBOOK:
                facebookImageLoad();
                break;
            case CLOUD:
                // A new CLOUD module is built on each load. loderCallback handles its loading,
                // success and failure, and scrollRefreshListener later asks the same instance for
                // more.
                proximusModule = new ProximusModule(appContext, getActivity());
                proximusModule.loadData(bucketId,loderCallback);
                break;
        }

    }

    private void loadDlnaData(String directoryId, String searchCriteria, boolean isLoadingMore){
        // The ids "-1" to "-5" are the synthetic result-group ids from getDefaultDlnaSearchAlbums,
        // not server directories. For them the stored searchResultFolder is shown. Example:
        // tapping "Image (12)" (id "-4") makes onListClick store the kept image results, and the
        // fragment opened with bucket "-4" displays them without a server request.
        if(!directoryId.equals("-1") && !directoryId.equals("-2") && !directoryId.equals("-3") && !directoryId.equals("-4") && !directoryId.equals("-5")){
            DLNALoader dlnaAlbumLoader = new DLNALoader(
                    DLNALoader.LoaderQuery.BROWSE,null, searchCriteria,mediaPlayerActivity,
                    directoryId, true, true, false,mStartIndex,isLoadingMore);
            dlnaAlbumLoader.setLoaderCallBack(dlnaCallBack);
            dlnaAlbumLoader.execute();
        }else{
            onDataLoaded(searchResultFolder, false);
        }

    }

    /**
     * Always issues a SEARCH request of the given type, starting from the current mStartIndex. Its
     * answer comes back through dlnaCallBack with that type and mode.
     */
    private void loadDlnaSearchData(String directoryId, String searchCriteria, boolean isLoadingMore,
                                    DLNALoader.SearchQueryType searchQueryType) {
        DLNALoader dlnaAlbumLoader = new DLNALoader(
                DLNALoader.LoaderQuery.SEARCH, searchQueryType, searchCriteria,mediaPlayerActivity,
                directoryId, true, true, false,mStartIndex,isLoadingMore);
        dlnaAlbumLoader.setLoaderCallBack(dlnaCallBack);
        dlnaAlbumLoader.execute();
    }

    /**
     * Spinner switch for DLNA searches. The first successful search answer sets it to false, so
     * later requests in the chain, such as the video follow-up, don't hide the content again.
     */
    boolean showLoading = true;
    private DLNALoader.LoaderCallBack dlnaCallBack = new DLNALoader.LoaderCallBack() {
        @Override
        public void onLoading(boolean loadMore, DLNALoader.SearchQueryType searchQueryType,
                              DLNALoader.LoaderQuery loaderFilter) {
            // Search requests show the spinner only while showLoading is still true. Browse
            // requests use the pull-to-refresh indicator for a further page and the full spinner
            // for a first page.
            if(loaderFilter != null && loaderFilter == DLNALoader.LoaderQuery.SEARCH){
                if (showLoading)
                    showLoading();
            } else {
                if (loadMore) {
                    if (mRefreshLayout != null)
                        mRefreshLayout.setRefreshing(true);
                } else
                    showLoading();
            }
        }

        @Override
        public void onSuccess(Object obj, boolean loadMore,
                              DLNALoader.SearchQueryType searchQueryType,
                              DLNALoader.LoaderQuery loaderQuery) {
            // The loaderQuery parameter shadows the static field; it is the mode of the request
            // that answered, not the fragment's current mode.
            try {
                if (loaderQuery != null && loaderQuery == DLNALoader.LoaderQuery.SEARCH) {
                    showLoading = false;
                    MediaFolder defaultFolder = new MediaFolder();
                    MediaFolder mediaFolder = (MediaFolder) obj;
                    // A non-empty answer is shown as a single summary folder, for example "Image
                    // (12)". In SEARCH mode onDataLoaded keeps the existing lists, so the image
                    // and video summaries appear side by side.
                    if (mediaFolder != null && ((MediaFolder) obj).getItemsSize() > 0) {
                        defaultFolder = getDefaultDlnaSearchAlbums(searchQueryType, ((MediaFolder) obj).getItemsSize());
                        onDataLoaded(defaultFolder, loadMore);
                    }
                    if (searchQueryType != null) {
                        try {
                            // The raw result folder is relabelled with its group id and kept only
                            // when it has items. Every search type also bumps searchCounter.
                            if (searchQueryType == DLNALoader.SearchQueryType.TITLE_TYPE) {
                                searchCounter++;
                                mediaFolder.setId("-3");
                                if(mediaFolder != null && mediaFolder.getItemsSize() > 0){
                                    searchTypeFolders.add(mediaFolder);
                                }
                            } else if (searchQueryType == DLNALoader.SearchQueryType.IMAGE_TYPE) {
                                searchCounter++;

                                mediaFolder.setId("-4");
                                if(mediaFolder != null && mediaFolder.getItemsSize() > 0){
                                    searchTypeFolders.add(mediaFolder);
                                }

                                // video search request
                                String video = "upnp:class derivedfrom \"object.item.videoItem\" and @refID exists false and dc:title contains \""
                                        + escapeSearchText(browsePath) + "\"";
                                Log.e("search criteria:Picture", video + " "
                                        + DLNALoader.SearchQueryType.VIDEO_TYPE.toString());
                                loadDlnaSearchData(bucketId, video, false,
                                        DLNALoader.SearchQueryType.VIDEO_TYPE);

                            } else if (searchQueryType == DLNALoader.SearchQueryType.VIDEO_TYPE) {
                                searchCounter++;

                                mediaFolder.setId("-5");
                                if(mediaFolder != null && mediaFolder.getItemsSize() > 0){
                                    searchTypeFolders.add(mediaFolder);
                                }
                            }

                            // Two answers mean the image and video requests have both returned. If
                            // neither kept any results, onDataLoaded(null, false) shows the
                            // no-items view.
                            if (searchCounter == 2) {
                              if (searchTypeFolders != null && searchTypeFolders.size() == 0) {
                                    onDataLoaded(null, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // A browse answer goes straight to onDataLoaded with its load-more flag: a
                    // first page replaces the content and a further page is appended.
                    MediaFolder mediaFolder = (MediaFolder) obj;
                    onDataLoaded(mediaFolder, loadMore);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any error while handling the answer is printed and the grid is shown again, so
                // the spinner doesn't stay up.
                dissMissLoading(false);

            }
        }

        @Override
        public void onFailiure(String error,
                               DLNALoader.SearchQueryType searchQueryType, DLNALoader.LoaderQuery loaderQuery) {

            // A failed search still counts toward the two expected answers. A failed image query
            // still sends the video query, so the chain finishes. A failed video query at count 2
            // with nothing kept shows the no-items view. Browse failures are ignored here.
            if (loaderQuery != null && loaderQuery == DLNALoader.LoaderQuery.SEARCH) {
                searchCounter++;
                if (searchQueryType == DLNALoader.SearchQueryType.IMAGE_TYPE) {
                    // video search request
                    String video = "upnp:class derivedfrom \"object.item.videoItem\" and @refID exists false and dc:title contains \""
                            + escapeSearchText(browsePath) + "\"";
                    Log.e("search criteria:Picture", video + " "
                            + DLNALoader.SearchQueryType.VIDEO_TYPE.toString());
                    loadDlnaSearchData(bucketId, video, false,
                            DLNALoader.SearchQueryType.VIDEO_TYPE);
                } else if (searchQueryType == DLNALoader.SearchQueryType.VIDEO_TYPE) {
                    if (searchCounter == 2) {
                        if (searchTypeFolders != null && searchTypeFolders.size() == 0) {
                            onDataLoaded(null, false);
                        }
                    }
                }
            }
        }

        @Override
        public void onSearchCapability(boolean isSearchAvailable, List<String> search) {
            Log.e(LOG_TAG, "search::::: " + isSearchAvailable);
            // Capability reports change the search UI only in BROWSE mode, so a running search
            // does not hide its own search controls.
            if (mediaPlayerActivity != null && loaderQuery != null) {
                if (loaderQuery == DLNALoader.LoaderQuery.BROWSE) {
                    setSearchViewVisibility(isSearchAvailable);
                    enableSearchViewIfNeeded();
                }
            }

        }
    };

    /**
     * Builds the summary entry for one result type. Example: IMAGE_TYPE with 12 hits gives title
     * "Image (12)" and id "-4". The folder is added to its own subfolder list, so onDataLoaded,
     * which reads getSubFolders, shows exactly this one entry. A null or unlisted type returns an
     * untitled folder with no subfolders.
     */
    private MediaFolder getDefaultDlnaSearchAlbums(DLNALoader.SearchQueryType searchQueryType, int size) {

        MediaFolder mediaFolder = new MediaFolder(Source.DLNA);
        if (searchQueryType != null) {
            if (searchQueryType == DLNALoader.SearchQueryType.ARTIST_TYPE) {
                mediaFolder.setTitle("Artist" + " (" + size + ")");
                mediaFolder.setId("-1");
                mediaFolder.addFolder(mediaFolder);
            } else if (searchQueryType == DLNALoader.SearchQueryType.ALBUM_TYPE) {
                mediaFolder.setTitle("Album" + " (" + size + ")");
                mediaFolder.setId("-2");
                mediaFolder.addFolder(mediaFolder);
            } else if (searchQueryType == DLNALoader.SearchQueryType.TITLE_TYPE) {
                mediaFolder.setTitle("Title" + " (" + size + ")");
                mediaFolder.setId("-3");
                mediaFolder.addFolder(mediaFolder);
            } else if (searchQueryType == DLNALoader.SearchQueryType.IMAGE_TYPE) {
                mediaFolder.setTitle("Image" + " (" + size + ")");
                mediaFolder.setId("-4");
                mediaFolder.addFolder(mediaFolder);
            } else if (searchQueryType == DLNALoader.SearchQueryType.VIDEO_TYPE) {
                mediaFolder.setTitle("Videos" + " (" + size + ")");
                mediaFolder.setId("-5");
                mediaFolder.addFolder(mediaFolder);
            }
        }
        return mediaFolder;
    }

    private SmbBase smbBase;
    /**
     * SmbBase reports the first listing to onSmbComplete because this fragment is set as its
     * callback. The instance is kept so back presses can cancel it and scrolling can page through
     * smbLoaderCallback.
     */
    private void loadSMBData() {
        showLoading();
        smbBase = new SmbBase(getActivity(), appContext, bucketId);
        smbBase.setCallBack(this);
        smbBase.execute();
    }

    /**
     * Used only for SMB load-more requests. A success is appended through onDataLoaded, and a
     * failure stops the refresh and slideshow indicators.
     */
    SmbBase.LoaderCallback smbLoaderCallback = new SmbBase.LoaderCallback() {
        @Override
        public void onLoading(boolean isLoadMore) {
            mRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onSuccess(MediaFolder albums, boolean loadMore) {
            onDataLoaded(albums, loadMore);
        }

        @Override
        public void onFailiure(String error) {
            mRefreshLayout.setRefreshing(false);
            dissmissLoadingInSlideshow();
        }
    };
    private FacebookBase facebookBase;

    /**
     * A logged-in session loads at once. Otherwise a CallbackManager is created and kept, so
     * onActivityResult can forward the login result to it, and loading starts in onLogin. The
     * error and cancel callbacks are empty.
     */
    private void facebookImageLoad() {
        showLoading();
        // An empty bucket id lists the albums.
        facebookBase = new FacebookBase();
        if (facebookBase != null) {
            if (facebookBase.isLoggedInWithReadPermission()) {
                loadFacebookItems(facebookBase, bucketId);
            } else {
                callbackManager = CallbackManager.Factory.create();
                facebookBase.initLogInWithReadPermissions(getActivity(), new FacebookBase.FbLoginListener() {
                    @Override
                    public void onLogin(LoginResult loginResult) {
                        loadFacebookItems(facebookBase, bucketId);
                    }

                    @Override
                    public void onLoginError(FacebookException exception) {

                    }

                    @Override
                    public void onLoginCancel() {
                    }
                }, callbackManager);
            }
        }
    }

    /**
     * Bucket id "-1234" requests videos, any other non-empty id requests that album's photos, and
     * an empty id requests the album list. Photo and album responses carry their own load-more
     * flag into onDataLoaded.
     */
    private void loadFacebookItems(FacebookBase facebookBase, String bucketId) {
        if(!TextUtils.isEmpty(bucketId) && facebookBase != null){
            if(bucketId.equals("-1234")){
                facebookBase.requestVideos(new FacebookBase.VideoListener() {
                    @Override
                    public void onVideosCompleted(MediaFolder mediaFolder) {
                        onDataLoaded(mediaFolder,false);
                    }
                });
            }else{
                facebookBase.requestPhotos(bucketId, new FacebookBase.FbMediaItemsListener() {
                    @Override
                    public void onMediaItemsCompleted(MediaFolder mediaFolder,boolean isLoadingMore) {
                        onDataLoaded(mediaFolder,isLoadingMore);
                    }
                });
            }
        }else if(facebookBase != null){
            facebookBase.requestAlbums(new FacebookBase.FbAlbumListener() {
                @Override
                public void onAlbumsCompleted(MediaFolder albums, boolean isLoadMore) {
                    onDataLoaded(albums, isLoadMore);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager is non-null only after facebookImageLoad has started a login, so other
        // activity results just pass through.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Runs on AlbumsLoader's background thread. PICASA stores the feed URL statically before
     * fetching, and loadMorePicasaAlbums later reads it. LOCAL chooses pictures, videos or all
     * media from the browse context and selected item in preferences. Any other source returns
     * null, which onDataLoaded shows as no items on a first load.
     */
    public MediaFolder loadAlbums(String id, boolean isLoadMore) {
        MediaFolder mediaFolder = null;
        switch (source) {
            case PICASA:
                if (getActivity() != null && picasaModule == null) {
                    picasaModule = new PicasaModule(getActivity(),
                            AppContext.GALLERY, getActivity().getPreferences(
                                    Context.MODE_PRIVATE));
                }
                PicasaFeedUrl.setFeedUrl(id);
                mediaFolder = picasaModule.getAlbumImages(id, fragmentTitle);
                break;
            case LOCAL:
                if(preferenceManager != null && preferenceManager.getContextSelection() == FinalVariables.CTXT_BROWSE && preferenceManager.getSelectedItem().equals("Picture")){
                    mediaFolder = new MediaModule(getActivity())
                            .getAlbumPictures(id, fragmentTitle);
                }else if(preferenceManager != null && preferenceManager.getContextSelection() == FinalVariables.CTXT_BROWSE && preferenceManager.getSelectedItem().equals("Video")){
                    mediaFolder = new MediaModule(getActivity())
                            .getAlbumVideos(id, fragmentTitle);
                }else{
                    mediaFolder = new MediaModule(getActivity())
                            .getAlbumMedias(id, fragmentTitle);
                }

                break;
        }
        return mediaFolder;
    }

    /**
     * Looks up every view once and keeps it in fields. Pull-to-refresh starts disabled, and search
     * fragments hide the search icon. The mode buttons and done button share this fragment's
     * onClick, while the sort header listeners are attached later in onViewStyleChanged.
     */
    private void initViews(View parent) {
        rootView = (RelativeLayout) parent.findViewById(R.id.rootView);
        mRefreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipe_container);
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
        mRefreshLayout.setProgressBackgroundColor(R.color.proximus_dark_purple);
        loadingContainer = (FrameLayout) parent.findViewById(R.id.loadingContainer);
        gridContainer = (FrameLayout) parent.findViewById(R.id.gridContainer);
        txtNoItemsFound = (TextView) parent.findViewById(R.id.txt_no_item);
        txtNoItemsFound.setVisibility(View.GONE);
        container_album = parent.findViewById(R.id.container_album);

        search_container = (LinearLayout) parent.findViewById(R.id.search_container);
        slideshowButtonPannel = (LinearLayout) parent
                .findViewById(R.id.slideshow_button_pannel);

        singleViewMode = (ImageView) parent.findViewById(R.id.single_view_phone);
        createViewMode = (ImageView) parent.findViewById(R.id.create_view_phone);
        multiViewMode = (ImageView) parent.findViewById(R.id.multi_view_phone);

        imageSearch = (ImageView) parent.findViewById(R.id.imageSearch);
        doneTextView = (TextView) parent.findViewById(R.id.done_textview);
        rlytSlideshowContainer = (RelativeLayout) parent.findViewById(R.id.rlyt_slideshow_container);

        imageSearch.setVisibility(searchEnabled ? View.GONE : View.VISIBLE);

        initViewFadeEffect();
        if (imageSearch != null) {
            imageSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isClickable is checked first, and opening the search fragment needs the
                    // activity set by onAttach.
                    if (isClickable(v)) {
                        if (mediaPlayerActivity != null) {
                            mediaPlayerActivity.showSearchFragment(false);
                        }
                    }
                }
            });
        }
        singleViewMode.setOnClickListener(this);
        createViewMode.setOnClickListener(this);
        multiViewMode.setOnClickListener(this);
        doneTextView.setOnClickListener(this);

    }

    /**
     * Applies only to a phone search fragment: the done button and the search and mode container
     * are hidden, since that screen has no content of its own until a search runs.
     */
    private void initViewFadeEffect(){
        if(searchEnabled && !isTablet() && search_container != null){
            doneTextView.setVisibility(View.GONE);
            search_container.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks for the CLOUD module. A further page shows the pull-to-refresh indicator, while a
     * first page shows the full spinner. A failure shows the no-items view and stops both the
     * refresh indicator and the slideshow's spinner.
     */
    private ProximusModule.LoaderCallback loderCallback = new ProximusModule.LoaderCallback() {
        @Override
        public void onLoading(boolean isLoadMore) {
            if (isLoadMore) {
                mRefreshLayout.setRefreshing(true);
            } else {
                mRefreshLayout.setRefreshing(false);
                showLoading();
            }
        }

        @Override
        public void onSuccess(MediaFolder albums, boolean isLoadMore) {
            onDataLoaded(albums, isLoadMore);
        }

        @Override
        public void onFailiure(String reason) {
            dissMissLoading(true);
            mRefreshLayout.setRefreshing(false);
            dissmissLoadingInSlideshow();
        }
    };

    /**
     * Same loading, success and failure handling as loderCallback, used for YouTube loads and
     * searches and their further pages.
     */
    YouTubeModule.LoaderCallback youtubeCb = new YouTubeModule.LoaderCallback() {

        @Override
        public void onLoading(boolean isLoadMore) {

            if (isLoadMore) {
                mRefreshLayout.setRefreshing(true);
            } else {
                mRefreshLayout.setRefreshing(false);
                showLoading();
            }
        }

        @Override
        public void onSuccess(MediaFolder albums, boolean isLoadMore) {
            onDataLoaded(albums, isLoadMore);
        }

        @Override
        public void onFailiure(String reason) {
            dissMissLoading(true);
            mRefreshLayout.setRefreshing(false);
            dissmissLoadingInSlideshow();
        }
    };

    /**
     * Shows only the spinner, hiding both the grid and the no-items text until dissMissLoading
     * runs.
     */
    private void showLoading() {
        gridContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        txtNoItemsFound.setVisibility(View.GONE);
    }

    private void dissMissLoading(boolean noItems) {
        dissMissLoading(noItems, null);
    }

    /**
     * noItems true hides the grid and album container and shows the no-items text, while false
     * does the opposite. A null or empty message keeps the text already set.
     */
    private void dissMissLoading(boolean noItems, String message) {
        gridContainer.setVisibility(noItems ? View.GONE : View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        if (message != null && !message.equals(""))
            txtNoItemsFound.setText(message);
        txtNoItemsFound.setVisibility(noItems ? View.VISIBLE : View.GONE);

        if(container_album != null) {
            container_album.setVisibility(noItems ? View.GONE : View.VISIBLE);
        }
    }

    public static int getCellHeight() {
        return cellHeight;
    }

    /**
     * Needs mediaPlayerActivity from onAttach and preferenceManager from onCreate. Both adapters
     * are built here, and onViewStyleChanged then attaches the one that matches the source.
     */
    private void initControllers() {
        PlaylistGallery galleryPlayList = mediaPlayerActivity.getPlaylistGallery();
        mediaFilesAdapter = new MediaFilesAdapter(getActivity(), null);
        mediaFilesAdapter.setOnItemClickListener(new MediaFilesAdapter.OnItemsClickListener() {
            @Override
            public void onItemClick(Object item, int position, View view) {
                if(item instanceof MediaItem){
                    MediaItem mediaItem = (MediaItem) item;
                    // In ANDROID device mode the whole list is played, starting at the media index
                    // the adapter reports for the tapped row. In other modes only the tapped item
                    // becomes a one-item playlist.
                    if(mApp.getDeviceMode() == DeviceMode.ANDROID){
                        ArrayList<MediaItem> items = mediaFilesAdapter.getAllItems();
                        int mediaPosition = mediaFilesAdapter.getMediaItemPosition(position);
                        if(mediaPlayerActivity != null){
                            mediaPlayerActivity.preparePlaylist(items, null, appContext, source, mediaPosition);
                        }
                    }else{
                        ArrayList<MediaItem> items = new ArrayList<>();
                        items.add(mediaItem);
                        try{
                            mediaPlayerActivity.preparePlaylist(items, null, appContext, source, 0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else if(item instanceof MediaFolder){
                    MediaFolder mediaFolder = (MediaFolder) item;
                    mediaPlayerActivity.onPictureAlbumsSelected(appContext,mediaFolder.getId(),source, mediaFolder.getTitle(),mediaFolder.getTitle(), position);
                }
            }

            @Override
            public void onItemLongClick(int position, View view) {
                // Pull-to-refresh is turned off while the drag layer is up; onBackButtonPressed
                // turns it back on. Only MediaItem rows can be dragged.
                if(isLongPressEnabled()){
                    try{
                        Object obj = mediaFilesAdapter.getMediaItem(position);
                        if (obj instanceof MediaItem) {
                            MediaItem mediaItem = (MediaItem) obj;
                            mRefreshLayout.setEnabled(false);
                            DragController.get(getActivity()).showDragLayer(PictureItemsFragment.this, view,mTwoWayGridView,position,mediaItem);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        mediaFilesAdapter.setOnSearchViewModeVisibilityListener(visibilityListener);

        // The adapter is built over the shared mediaFolder, which later loads fill in place.
        pictureItemsAdapter = new PictureItemsAdapter(mediaPlayerActivity,
                mediaFolder, bucketId, source, false,
                galleryPlayList, preferenceManager);

        // Called only after both adapters exist, because it attaches one of them to the new grid.
        onViewStyleChanged(preferenceManager.getViewType());

        pictureItemsAdapter
                .setOnItemsClickListener(new PictureItemsAdapter.OnItemsClickListener() {

                    @Override
                    public void onItemClick(int position, View view) {
                        Log.v("PictureItemsFragment","Clicked pos onItemClick : "+position);
                        onListClick(mTwoWayGridView, view, position, position);
                    }

                    @Override
                    public void onItemLongClick(int position, View view) {
                        if(isLongPressEnabled()){
                            try{
                                ArrayList<Object> allItems = pictureItemsAdapter.getItems();
                                Object obj = allItems.get(position);
                                if (obj instanceof MediaItem) {
                                    MediaItem mediaItem = (MediaItem) obj;
                                    mRefreshLayout.setEnabled(false);
                                    DragController.get(getActivity()).showDragLayer(PictureItemsFragment.this, view,mTwoWayGridView,position,mediaItem);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * ANDROID device mode always allows dragging. Other modes allow it only in slideshow mode 0,
     * the mode the single-view button sets. A null mApp disables it.
     */
    private boolean isLongPressEnabled(){
        return mApp != null && (mApp.getDeviceMode() == DeviceMode.ANDROID || getSlideshowMode() == 0);
    }

    /**
     * In any slideshow mode other than 0 only the dropped item is played. In mode 0 the whole list
     * is played from the given position.
     */
    private void onMyDeviceItemClick(int position) {
        if(mediaFilesAdapter != null) {
            if (preferenceManager.getSlideShowMode() != 0) {
                ArrayList<MediaItem> items = new ArrayList<MediaItem>();
                Object obj = mediaFilesAdapter.getMediaItem(position);
                if (obj instanceof MediaItem) {
                    MediaItem mediaItem = (MediaItem) obj;
                    items.add(mediaItem);
                    try {
                        mediaPlayerActivity.preparePlaylist(items, null, appContext, source, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ArrayList<MediaItem> items = mediaFilesAdapter.getAllItems();
                try {
                    mediaPlayerActivity.preparePlaylist(items, null, appContext, source, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finishing a drag acts like a tap on the dragged position: LOCAL through mediaFilesAdapter,
     * other sources through onListClick with no view.
     */
    @Override
    public void onDragFinished(int selectedItemPosition){
        if(source == Source.LOCAL){
            onMyDeviceItemClick(selectedItemPosition);
        }else{
            onListClick(mTwoWayGridView, null, selectedItemPosition, selectedItemPosition);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MediaPlayerActivity, otherwise a ClassCastException is
        // thrown. Many methods rely on these two fields being set here.
        mediaPlayerActivity = (MediaPlayerActivity) activity;
        mApp = (MediaPlayerApplication) mediaPlayerActivity.getApplicationContext();
    }

    private void onListClick(TwoWayAdapterView<?> parent, View view, int position,
                             long id) {
        ArrayList<Object> allItems = pictureItemsAdapter.getItems();
        Object item = null;
        // SMB rows are read with the adapter's getItem, other sources straight from the getItems
        // list.
        if(source == Source.SMB){
            item = pictureItemsAdapter.getItem(position);
        }else{
            item = allItems.get(position);
        }
        if (item instanceof MediaFolder) {
            MediaFolder mediaFolder = (MediaFolder) item;
            String path;
            switch (source) {
                case DLNA:
                    path = mediaFolder.getId();
                    // Tapping a DLNA folder ends any search mode. For a synthetic group id, the
                    // matching kept results are stored statically first, so the fragment the
                    // activity opens shows them through loadDlnaData.
                    loaderQuery = DLNALoader.LoaderQuery.BROWSE;

                    if(path.equals("-1") || path.equals("-2")
                            || path.equals("-3") || path.equals("-4")  || path.equals("-5")){
                        for(MediaFolder folder : searchTypeFolders) {
                            if(folder.getId().equals(path)){
                                setCurrentMediaFolder(folder);
                            }
                        }
                    }

                    mediaPlayerActivity.onPictureAlbumsSelected(appContext, path, source, mediaFolder.getTitle(),mediaFolder.getTitle(), position);
                    break;
                case WEB:
                    String ytId = mediaFolder.getId();
                    // YouTube folders pass their parent id as the new fragment's browse path.
                    mediaPlayerActivity.onPictureAlbumsSelected(appContext, ytId, Source.WEB, mediaFolder.getTitle(),mediaFolder.getParentId(), position);
                    break;
                case SMB:
                    path = mediaFolder.getId();
                    // SMB folders pass their path as both the id and the browse path.
                    mediaPlayerActivity.onPictureAlbumsSelected(appContext, path, Source.SMB, mediaFolder.getTitle(),path, position);
                    break;
                default:
                    mediaPlayerActivity.onPictureAlbumsSelected(appContext,
                            mediaFolder.getId(), source, mediaFolder.getTitle(),mediaFolder.getTitle(), position);
                    break;
            }
        } else {
            onMediaItemClick(allItems, position);
        }
    }

    /**
     * Writes the static field, so the choice is visible to every instance, including the one
     * opened next.
     */
    private void setCurrentMediaFolder(MediaFolder currentMediaFolder) {
        searchResultFolder = currentMediaFolder;
    }

    /**
     * The adapter list may mix folders and items, so the playlist index is looked up in the
     * folder's item list. Example: if the adapter holds [folderA, item1, item2] and position 2 is
     * tapped, item2 is at index 1 of getMediaItems. loadMoreListener lets the slideshow request
     * further pages.
     */
    private void onMediaItemClick(ArrayList<Object> allItems, int position) {
        MediaItem mediaItem = (MediaItem) allItems.get(position);
        int listPosition = mediaFolder.getMediaItems().indexOf(mediaItem);
        mediaPlayerActivity.preparePlaylist(mediaFolder.getMediaItems(), loadMoreListener, appContext, source, listPosition);
    }

    public void setPlaylistCurrentItem(MediaItem item) {
        if(source != null && source == Source.LOCAL){
            if(mediaFilesAdapter != null){
                mediaFilesAdapter.setSelectedItem(item);
            }
        }else{
            if(pictureItemsAdapter != null){
                pictureItemsAdapter.setSelectedItem(item);
            }
        }

    }

    public void notifyItemsChanged() {
        if(source != null && source == Source.LOCAL){
            if(mediaFilesAdapter != null){
                mediaFilesAdapter.notifyDataSetChanged();
            }
        }else{
            if(pictureItemsAdapter != null){
                pictureItemsAdapter.notifyDataSetChanged();
            }
        }

    }

    public void notifyAdapters() {
        // In slideshow mode 1, the mode the multi-view button sets, adapters aren't notified. The
        // multi-view click calls notifyItemsChanged directly for that reason.
        if (preferenceManager.getSlideShowMode() != 1) {
            notifyItemsChanged();
        }
    }

    @Override
    public void onSmbComplete(MediaFolder result) {
        // The first SMB listing replaces the current content.
        onDataLoaded(result, false);
    }

    @Override
    public void onSmbComplete(SmbDir mediaFolder) {

    }

    /**
     * Central sink for every non-LOCAL load. A null result on a further page only stops the
     * refresh indicator, and on a first page it shows the no-items view. Both paths stop the
     * slideshow's spinner, re-sort with the current type and order, and set the slideshow and
     * title controls from whether any media items remain.
     */
    private void onDataLoaded(MediaFolder result, boolean isLoadMore) {
        viewStyle = preferenceManager.getViewType();
        if (viewStyle == 0) {
        }
        dissmissLoadingInSlideshow();
        if (isLoadMore) {
            if (result != null) {
                // append new data to existing
                if(mediaFolder != null && source != null && source == Source.FACEBOOK){
                    // Facebook pages are chained through the parent id, so each response's id is
                    // copied onto mediaFolder for the next loadMorePhotos call.
                    if(result.getParentId() != null){
                        mediaFolder.setParentId(result.getParentId());
                    }
                }
                ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
                ArrayList<MediaFolder> mediaFolders = new ArrayList<MediaFolder>();

                // For the Flickr search-all bucket each new page replaces the old lists instead of
                // being added. Otherwise existing and new entries are combined, so 40 existing and
                // 20 new items become one sorted list of 60.
                if (!bucketId.equals(FlickrBase.FLICKR_SEARCH_ALL)) {
                    mediaItems.addAll(mediaFolder.getMediaItems());
                    mediaFolders.addAll(mediaFolder.getSubFolders());
                }

                mediaItems.addAll(result.getMediaItems());
                mediaFolders.addAll(result.getSubFolders());


                mediaFolder.removeMedias();
                mediaFolder.removeFolders();

                mediaFolder.addAllMedia(SortUtil.getSortedMediaItems(
                        getActivity(), sortType, mediaItems, sortOrder));
                mediaFolder.addAllFolders(SortUtil.getSortedMediaFolderList(
                        getActivity(), sortType, mediaFolders, sortOrder));
                notifyAdapters();
                // The slideshow receives only the newly loaded items, not the merged list.
                updateSlideShow(result.getMediaItems());

                if (mediaFolder.getMediaItems().size() > 0) {
                    if(mediaPlayerActivity != null && mediaPlayerActivity.isTablet()){
                        try{
                            mediaPlayerActivity.updateSlideshowModeVisibility(true);
                            setTitle();
                            // The icons are set on this instance.
                            setTopBarIconsVisible(true);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        updateSlideshowMode();
                        updateSlideshowModeVisibility(true);
                    }

                } else {
                    setTopBarIconsVisible(false);
                    updateSlideshowMode();
                    updateSlideshowModeVisibility(false);
                }
            }
            // The refresh indicator is stopped after every further page, including a null one.
            mRefreshLayout.setRefreshing(false);
        } else {
            if (result != null) {
                // replace existing data with the new data
                if(mediaFolder != null && source != null && source == Source.FACEBOOK){
                    if(result.getParentId() != null){
                        mediaFolder.setParentId(result.getParentId());
                    }
                }

                ArrayList<MediaItem> mediaItems = result.getMediaItems();
                ArrayList<MediaFolder> mediaFolders = result.getSubFolders();
                // A DLNA search answer is added to the existing lists, so the image and video
                // summaries appear together. Any other first load replaces the content.
                if(source != null && source == Source.DLNA){
                    if(loaderQuery != null && loaderQuery != DLNALoader.LoaderQuery.SEARCH){
                        clearItems();
                    }
                }else{
                    clearItems();
                }
                mediaFolder
                        .getMediaItems()
                        .addAll(SortUtil.getSortedMediaItems(getActivity(),
                                sortType, mediaItems, sortOrder));
                mediaFolder
                        .getSubFolders()
                        .addAll(SortUtil.getSortedMediaFolderList(
                                getActivity(), sortType, mediaFolders, sortOrder));
                notifyAdapters();
                enableSlideshowModes();
                enableSearchViewIfNeeded();
                // An empty folder, with no items and no subfolders, shows the no-items view
                // instead of an empty grid.
                dissMissLoading(mediaFolder.getItemsSize() == 0);
                if (mediaFolder.getMediaItems().size() > 0) {
                    if(mediaPlayerActivity != null && mediaPlayerActivity.isTablet()){
                        try{
                            mediaPlayerActivity.updateSlideshowModeVisibility(true);
                            setTitle();
                            setTopBarIconsVisible(true);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        updateSlideshowMode();
                        updateSlideshowModeVisibility(true);
                    }
                } else {
                    setTopBarIconsVisible(false);
                    updateSlideshowMode();
                    updateSlideshowModeVisibility(false);
                }
            } else {
                dissMissLoading(true);
            }
        }
    }

    /**
     * Reapplies the visibility rules using the search container's current state as the flag.
     */
    public void updateSlideshowModeVisibility() {
        if(search_container != null){
            updateSlideshowModeVisibility(search_container.getVisibility() == View.VISIBLE);
        }
    }

    public void updateSlideshowModeVisibility(boolean visibility) {

        // DLNA shows the slideshow panel and search container when visible, and otherwise only the
        // three mode buttons. Other sources hide the search icon on Facebook phones, make the
        // container follow the flag, and hide the LOCAL phone slideshow container when no media is
        // loaded.
        if(source != null && source == Source.DLNA){
            if(visibility){
                slideshowButtonPannel.setVisibility(View.VISIBLE);
                setFadeEffect(imageSearch, true);
                search_container.setVisibility(View.VISIBLE);
            }else{
                createViewMode.setVisibility(View.VISIBLE);
                multiViewMode.setVisibility(View.VISIBLE);
                singleViewMode.setVisibility(View.VISIBLE);
                setFadeEffect(createViewMode, true);
                setFadeEffect(singleViewMode, true);
                setFadeEffect(multiViewMode, true);
            }
        }else {
            if (!isTablet()) {
                if (imageSearch != null && source != null && source == Source.FACEBOOK) {
                    imageSearch.setVisibility(View.GONE);
                }

            }
            if (search_container != null) {
                search_container.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }

            if(mediaFilesAdapter != null && source != null && source == Source.LOCAL){
                if(rlytSlideshowContainer != null && !isTablet()){
                    if (mediaFilesAdapter.getAllItems().size() == 0) {
                        rlytSlideshowContainer.setVisibility(View.GONE);
                    }
                }
            }

        }
        // Outside EXTERNAL device mode, showing the controls moves mode 0 or 1 to 4 and saves it.
        // With the gallery container visible, the TopBar title follows that mode, or mode 4 when
        // mediaFilesAdapter has no items.
        int mode = preferenceManager.getSlideShowMode();
        boolean isExternal = mApp.getDeviceMode() == DeviceMode.EXTERNAL;
        if (visibility && mediaPlayerActivity != null) {
            if (!isExternal  && (mode == 0 || mode == 1)) {
                preferenceManager.setSlideShowMode(4);
                mode = 4;
                updateSlideshowMode();
            }
            if (mediaPlayerActivity.getCurrentAppContext() == AppContext.GALLERY
                    && search_container != null && search_container.getVisibility() == View.VISIBLE) {
                if (mediaFilesAdapter.getAllItems().size() != 0) {
                    TopBar.get(mediaPlayerActivity).updateTitle(mode);
                } else {
                    TopBar.get(mediaPlayerActivity).updateTitle(4);
                }
            }
        }
    }

    @Override
    public void onCancelPressed() {
        // Cancelling shows the no-items view with the no_item_to_display text and removes the
        // screen title.
        dissMissLoading(true,
                getString(R.string.no_item_to_display));
        removeTitle(mediaPlayerActivity.getCurrentAppContext(), getActivity());
    }

    @Override
    public void onFlickerServiceCompleted(MediaFolder mediaFolder) {
        // leave blank
    }

    @Override
    public void onFlickerServiceCompleted(Collection<Contact> userContacts) {
        // leave blank
    }

    /**
     * Flickr search results are appended as a further page through onDataLoaded. For the
     * search-all bucket that means each response replaces the previous one. An empty answer keeps
     * the grid if the adapter still has entries, and otherwise shows the no-items view. Errors are
     * printed and swallowed.
     */
    @Override
    public void onFlickerServiceCompleted(PhotoList userContacts, String searchTask) {
        try {
            dissMissLoading(false);
            if (userContacts != null && userContacts.size() > 0) {
                MediaFolder album = UrlUtilClass.getFlickrAlbum(userContacts);
                onDataLoaded(album, true);
            } else if(pictureItemsAdapter.getCount() > 0){
                dissMissLoading(false);
            } else {
                dissMissLoading(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (isClickable(v)) {
            // Sort header views all go to sortData; the three pairs are listed separately but
            // handled the same way.
            switch (v.getId()) {
                case R.id.lyt_album_title:
                case R.id.txt_sort_name:
                    sortData(v.getId());
                    break;
                case R.id.txt_album_kind:
                case R.id.lyt_album_kind:
                    sortData(v.getId());
                    break;
                case R.id.txt_album_date:
                case R.id.lyt_album_date:
                    sortData(v.getId());
                    break;
                case R.id.single_view_phone:
                    // Each mode button saves its mode first, so updateSlideshowMode, the TopBar
                    // and updateSlideshowModeVisibility all read the new value.
                    preferenceManager.setSlideShowMode(0);
                    updateSlideshowMode();
                    TopBar.get(mediaPlayerActivity).onModeChanged(0);
                    updateSlideshowModeVisibility(true);
                    break;
                case R.id.multi_view_phone:
                    preferenceManager.setSlideShowMode(1);
                    updateSlideshowMode();
                    TopBar.get(mediaPlayerActivity).onModeChanged(1);
                    try{
                        notifyItemsChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    updateSlideshowModeVisibility(true);
                    break;
                case R.id.create_view_phone:
                    // The create button toggles: from mode 2 it goes to 4 only in ANDROID device
                    // mode and otherwise stays at 2, while any other mode goes to 2.
                    int mode = preferenceManager.getSlideShowMode();
                    if (mode == 2) {
                        if (mApp.getDeviceMode() == DeviceMode.ANDROID) {
                            preferenceManager.setSlideShowMode(4);
                            TopBar.get(mediaPlayerActivity).onModeChanged(4);
                        }
                    } else {
                        preferenceManager.setSlideShowMode(2);
                        TopBar.get(mediaPlayerActivity).onModeChanged(2);
                    }
                    updateSlideshowMode();
                    updateSlideshowModeVisibility(true);
                    break;
                case R.id.done_textview:
                    TopBar.get(mediaPlayerActivity).onDoneClicked(v);
                    break;
            }
        }
    }

    /**
     * Each click persists the sort type and order, then flips that column's arrow. A selected
     * arrow gives ascending and becomes unselected, so clicks alternate. Example: the first date
     * click with an unselected arrow sorts descending and selects it, and the next click sorts
     * ascending. The arrows exist only in list style, where these views live.
     */
    private void sortData(int viewId) {
        switch (viewId) {
            case R.id.lyt_album_title:
            case R.id.txt_sort_name:
                preferenceManager.setPreference("pref_sort_type",
                        SortUtil.SortType.NAME.getValue());

             sortType = SortUtil.SortType.NAME;
             // An empty bucket id means the bucket list, so name sorting uses the bucket display
             // name; inside a bucket it uses the file title.
             sortBy = (TextUtils.isEmpty(bucketId) ? MediaStore.Images.Media.BUCKET_DISPLAY_NAME : MediaStore.Files.FileColumns.TITLE);

                if(imgNameSort.isSelected()){
                    preferenceManager
                            .setPreference("pref_sort_order",
                                    SortUtil.SortOrder.ASCENDING.getValue());
                    sortOrder = SortUtil.SortOrder.ASCENDING;
                } else {
                    sortOrder = SortUtil.SortOrder.DESCENDING;
                    preferenceManager
                            .setPreference("pref_sort_order",
                                    SortUtil.SortOrder.DESCENDING.getValue());
                }

                imgNameSort.setSelected(!imgNameSort.isSelected());
                imgNameSort.setVisibility(View.VISIBLE);

                imgDateSort.setVisibility(View.INVISIBLE);
                imgKindSort.setVisibility(View.INVISIBLE);
                break;

            case R.id.txt_album_kind:
            case R.id.lyt_album_kind:
                preferenceManager.setPreference("pref_sort_type",
                        SortUtil.SortType.KIND.getValue());

             sortType = SortUtil.SortType.KIND;
                if(imgKindSort.isSelected()){
                    preferenceManager
                            .setPreference("pref_sort_order",
                                    SortUtil.SortOrder.ASCENDING.getValue());
                    sortOrder = SortUtil.SortOrder.ASCENDING;

                } else {
                    preferenceManager
                            .setPreference("pref_sort_order",
                                    SortUtil.SortOrder.DESCENDING.getValue());
                    sortOrder = SortUtil.SortOrder.DESCENDING;

                }

                imgKindSort.setSelected(!imgKindSort.isSelected());
                imgKindSort.setVisibility(View.VISIBLE);

                imgNameSort.setVisibility(View.INVISIBLE);
                imgDateSort.setVisibility(View.INVISIBLE);
                break;

            case R.id.txt_album_date:
            case R.id.lyt_album_date:
             sortBy = MediaStore.Images.Media.DATE_TAKEN;

                preferenceManager.setPreference("pref_sort_type",
                        SortUtil.SortType.DATE.getValue());
                sortType = SortUtil.SortType.DATE;

                if (imgDateSort.isSelected()) {
                    preferenceManager
                        .setPreference("pref_sort_order",
                                SortUtil.SortOrder.ASCENDING.getValue());
                    sortOrder = SortUtil.SortOrder.ASCENDING;
                } else{
                    preferenceManager
                            .setPreference("pref_sort_order",
                                    SortUtil.SortOrder.DESCENDING.getValue());
                    sortOrder = SortUtil.SortOrder.DESCENDING;
                }

                imgDateSort.setSelected(!imgDateSort.isSelected());
                imgDateSort.setVisibility(View.VISIBLE);

                imgKindSort.setVisibility(View.INVISIBLE);
                imgNameSort.setVisibility(View.INVISIBLE);
                break;
        }

        // LOCAL content is re-sorted by the provider. The loader is updated, and a query with
        // token 1 is sent through the adapter's query handler, ordered for example as "datetaken
        // DESC".
        if(source != null && source == Source.LOCAL) {
            mediaFilesCursorLoader.sort(sortBy,sortOrder);
            MediaFilesAdapter.QueryHandler queryHandler = mediaFilesAdapter.getQueryHandler();
            if (TextUtils.isEmpty(bucketId)) {
                // Bucket-level query: one row per bucket, with a count column and a constant
                // isMedia of 0. The file-level query below sets it to 1.
                String[] BUCKET_PICTURE_PROJECTION = {
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Files.FileColumns.MEDIA_TYPE,
                        "0 as isMedia",
                        "count(_id) as num"};
                // the closing/opening parentheses turn the selection into a grouped-by-bucket query
                String mSelection = MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                        + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        +")  group by (bucket_id" ;

                String sortingOrder = sortBy +
                        (sortOrder == SortUtil.SortOrder.DESCENDING ? " DESC" : " ASC");

                final Uri queryUri = MediaStore.Files.getContentUri("external");


                queryHandler.startQuery(1, null, queryUri,
                        BUCKET_PICTURE_PROJECTION,
                        mSelection, null,
                        sortingOrder);
            } else {
                // File-level query limited to image and video rows of the current bucket. The
                // bucket id is placed directly into the selection text.
                String mSelection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                        + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        + ") AND " + MediaStore.Images.Media.BUCKET_ID + " = " + bucketId;

                String[] BUCKET_PICTURE_PROJECTION = {
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.TITLE,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.MEDIA_TYPE,
                        "1 as isMedia"};

                String sortingOrder = sortBy +
                        (sortOrder == SortUtil.SortOrder.DESCENDING ? " DESC" : " ASC");

                final Uri queryUri = MediaStore.Files.getContentUri("external");

                queryHandler.startQuery(1, null, queryUri,
                        BUCKET_PICTURE_PROJECTION,
                        mSelection, null,
                        sortingOrder);
            }
       }else{
            // Other sources are re-sorted in memory: the lists are copied, emptied and refilled in
            // the new order.
            ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            items.addAll(mediaFolder.getMediaItems());

            ArrayList<MediaFolder> folders = new ArrayList<MediaFolder>();
            folders.addAll(mediaFolder.getSubFolders());

            mediaFolder.removeFolders();
            mediaFolder.removeMedias();
            mediaFolder
                    .getMediaItems()
                    .addAll(SortUtil.getSortedMediaItems(getActivity(),
                            sortType, items, sortOrder));
            mediaFolder
                    .getSubFolders()
                    .addAll(SortUtil.getSortedMediaFolderList(getActivity(),
                            sortType, folders, sortOrder));
        }
        notifyAdapters();

    }

    /**
     * Does nothing without preferences. Otherwise it resets both the fields and the stored
     * preferences to date descending.
     */
    private void setDefaultSortParameters() {
        if (preferenceManager != null) {
            sortBy = MediaStore.Images.Media.DATE_TAKEN;
            preferenceManager.setPreference("pref_sort_type", SortUtil.SortType.DATE.getValue());
            sortType = SortUtil.SortType.DATE;
            preferenceManager.setPreference("pref_sort_order", SortUtil.SortOrder.DESCENDING.getValue());
            sortOrder = SortUtil.SortOrder.DESCENDING;
        }
    }


    /**
     * Rebuilds the grid from scratch on each call; nothing happens unless the host is
     * MediaPlayerActivity. Style 0 on tablets uses scroll direction 1 with 3 rows for DLNA,
     * YouTube subscriptions and SMB, and 5 rows otherwise; on phones it uses 3 columns. Any other
     * style places a one-column grid inside a list layout with a sort header.
     */
    @Override
    public void onViewStyleChanged(int viewStyle) {
        Activity mActivity = getActivity();

        if (mActivity != null && mActivity instanceof MediaPlayerActivity) {
            MediaPlayerActivity mPlayerActivity = (MediaPlayerActivity) mActivity;
            TwoWayGridView mTwoWayGridView = createGridView(mActivity);
            int spacing = (int) getResources().getDimension(R.dimen.padding_6dp);
            mTwoWayGridView.setClipToPadding(false);
            int scrollDirection = 0;

            if (viewStyle == 0) {
                if (isTablet()) {
                    rootView.setPadding(spacing, spacing, 0, spacing);
                    mTwoWayGridView.setPadding(0, 0, spacing, 0);
                } else {
                    rootView.setPadding(spacing, spacing, spacing, 0);
                    mTwoWayGridView.setPadding(0, 0, 0, spacing);
                }

                if (mPlayerActivity.isTablet()) {
                    if(source == Source.DLNA || ((bucketId != null && ( source == Source.WEB) && bucketId.equals("SUBCRIPTIONS") ) || source == Source.SMB )){
                        scrollDirection = 1;
                        mTwoWayGridView.setStretchMode(2);
                        mTwoWayGridView.setNumRows(3);
                    }else{

                        scrollDirection = 1;
                        mTwoWayGridView.setNumRows(5);
                        mTwoWayGridView.setStretchMode(2);
                    }
                } else {
                    mTwoWayGridView.setStretchMode(2);
                    mTwoWayGridView.setNumColumns(3);
                }

                mTwoWayGridView.setScrollDirectionLandscape(scrollDirection);
                mTwoWayGridView.setScrollDirectionPortrait(scrollDirection);

                initPersistedSort(true);
                gridContainer.removeAllViews();
                gridContainer.addView(mTwoWayGridView);

            } else {
                rootView.setPadding(spacing, spacing, spacing, 0);
                mTwoWayGridView.setPadding(0, 0, 0, spacing);


                mTwoWayGridView.setStretchMode(2);
                mTwoWayGridView.setNumColumns(1);

                mTwoWayGridView.setScrollDirectionLandscape(scrollDirection);
                mTwoWayGridView.setVerticalSpacing(
                        getResources().getDimensionPixelSize(R.dimen.list_divider_small));
                mTwoWayGridView.setScrollDirectionPortrait(scrollDirection);
                View layoutListView = LayoutInflater.from(mActivity).inflate(
                        R.layout.gallery_liststyle_layout, null, false);

                // The sort header views are assigned only here, which is why
                // refreshStaticTextViews and initPersistedSort check them for null.
                LinearLayout lytNameSort = (LinearLayout)
                        layoutListView.findViewById(R.id.lyt_album_title);
                txtNameSort = (TextView) layoutListView
                        .findViewById(R.id.txt_sort_name);
                imgNameSort = (ImageView) layoutListView.findViewById(R.id.img_album_title);

                lytKindSort = (LinearLayout)
                        layoutListView.findViewById(R.id.lyt_album_kind);
                txtKindSort = (TextView) layoutListView.findViewById(R.id.txt_album_kind);
                imgKindSort = (ImageView) layoutListView.findViewById(R.id.img_album_kind);

                lytDateSort = (LinearLayout)
                        layoutListView.findViewById(R.id.lyt_album_date);
                txtDateSort = (TextView) layoutListView.findViewById(R.id.txt_album_date);
                imgDateSort = (ImageView) layoutListView.findViewById(R.id.img_album_date);

                // Runs after the arrow views exist, so the stored sort type and order can be shown
                // on the header.
                initPersistedSort(false);

                lytDateSort.setOnClickListener(PictureItemsFragment.this);
                txtDateSort.setOnClickListener(PictureItemsFragment.this);

                lytNameSort.setOnClickListener(PictureItemsFragment.this);
                txtNameSort.setOnClickListener(PictureItemsFragment.this);

                lytKindSort.setOnClickListener(PictureItemsFragment.this);
                txtKindSort.setOnClickListener(PictureItemsFragment.this);
                FrameLayout container = (FrameLayout) layoutListView
                        .findViewById(R.id.listGridContainer);

                gridContainer.removeAllViews();
                container.addView(mTwoWayGridView);
                gridContainer.addView(layoutListView);
            }

            // The field now points to the new grid, which drag handling and onListClick use. The
            // grid gets the paging listener and the adapter for the source.
            this.mTwoWayGridView = mTwoWayGridView;
            mTwoWayGridView.setOnScrollListener(scrollRefreshListener);

            if(source == Source.LOCAL){
                mTwoWayGridView.setAdapter(mediaFilesAdapter);
                mediaFilesAdapter.notifyDataSetInvalidated();
            }else{
                mTwoWayGridView.setAdapter(pictureItemsAdapter);
                pictureItemsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Leaves everything unchanged when either preference is null. An empty order or "ASCENDING"
     * means ascending, and anything else descending. An empty type or "NAME" means name sorting.
     * The active arrow is selected exactly when the order is descending, matching sortData, where
     * a selected arrow gives ascending on the next click. sortBy is not changed here.
     */
    private void initPersistedSort(boolean isGrid) {

        if (preferenceManager != null) {
            String sortTyp = preferenceManager
                    .getPreference("pref_sort_type");
            String sortOrdr = preferenceManager
                    .getPreference("pref_sort_order");

            boolean isSelected = false;
            if (sortOrdr != null && sortTyp != null) {
                if (TextUtils.isEmpty(sortOrdr)
                        || sortOrdr.equals("ASCENDING")) {
                    isSelected = true;
                    sortOrder = SortUtil.SortOrder.ASCENDING;
                } else {
                    isSelected = false;
                    sortOrder = SortUtil.SortOrder.DESCENDING;
                }

                if (TextUtils.isEmpty(sortTyp)
                        || sortTyp.equals("NAME")) {
                    sortType = SortUtil.SortType.NAME;

                    if(imgNameSort != null && imgDateSort != null && imgKindSort != null){
                        imgNameSort.setSelected(!isSelected);
                        imgNameSort.setVisibility(View.VISIBLE);

                        imgDateSort.setVisibility(View.INVISIBLE);
                        imgKindSort.setVisibility(View.INVISIBLE);
                    }



                } else if (sortTyp.equals("KIND")) {
                    sortType = SortUtil.SortType.KIND;

                    if(imgNameSort != null && imgDateSort != null && imgKindSort != null) {
                        imgKindSort.setSelected(!isSelected);
                        imgKindSort.setVisibility(View.VISIBLE);
                        imgNameSort.setVisibility(View.INVISIBLE);
                        imgDateSort.setVisibility(View.INVISIBLE);
                    }
                } else if (sortTyp.equals("DATE")) {
                    sortType = SortUtil.SortType.DATE;
                    if(imgNameSort != null && imgDateSort != null && imgKindSort != null) {
                        imgDateSort.setSelected(!isSelected);
                        imgDateSort.setVisibility(View.VISIBLE);
                        imgNameSort.setVisibility(View.INVISIBLE);
                        imgKindSort.setVisibility(View.INVISIBLE);
                    }
                }
            }

        }

    }



    /**
     * Wraps a plain item list in a new folder and replaces the current content with it.
     */
    private void loadAlbum(ArrayList<MediaItem> mediaItems) {
        MediaFolder mediaFolder = new MediaFolder();
        mediaFolder.getMediaItems().addAll(mediaItems);
        onDataLoaded(mediaFolder, false);
    }

    /**
     * Reuses the activity's gallery playlist when one exists and points it at the gallery context.
     * Otherwise it asks the activity to show one and keeps the result.
     */
    public void showQueueInteraction() {
        PlaylistGallery galleryPlayList = mediaPlayerActivity.getPlaylistGallery();

        if (playlistGallery == null && galleryPlayList == null) {
            mediaPlayerActivity.showQueueInteraction(PlaylistGallery.GALLERY);
            playlistGallery = mediaPlayerActivity.getPlaylistGallery();
        } else if (galleryPlayList != null) {
            playlistGallery = galleryPlayList;
            playlistGallery.setSelectedContext(PlaylistGallery.GALLERY);
        }
    }

    /**
     * The next feed link is keyed by the count of loaded entries plus one, so 50 loaded entries
     * ask for "51". A null link stops the slideshow's spinner without loading.
     */
    private void loadMorePicasaAlbums() {
        String nextLink = PicasaFeedUrl.getFeedUrl(String.valueOf(pictureItemsAdapter.getCount() + 1));
        if(nextLink != null){
            new LoadMorePicasaAlbumsTask().execute(nextLink);
        }else{
            dissmissLoadingInSlideshow();
        }

    }

    private void loadFlickerData() {
        flickrBase = FlickrBase.getInstance(getActivity());
        try{
            // The photo stream is chosen by its bucket id or by a browse path of "Photo Stream". A
            // null browsePath throws here, and the catch below prints it.
            if (bucketId.equals(FlickrBase.FLICKR_PHOTOSTREAM_ID) || browsePath.equals(
                    "Photo Stream")) {
                FlickrBase flickrBase = this.flickrBase;
                String userID = FlickrBase.userId;
                String url = UrlUtilClass.getUrlForFlickerPhotoStream(userID, FLICKR_FETCH_PER_PAGE,
                        FLICKR_PAGE_COUNT);
                loadFlickerPhotoStreamItems(userID, url, false);
            } else if (bucketId.equals(FlickrBase.FLICKR_SEARCH_ALL) || bucketId.equals(
                    FlickrBase.FLICKR_MYPHOTOS_ID) || bucketId.equals(
                    FlickrBase.FLICKR_MYCONTACTS_ID) || bucketId.equals(
                    FlickrBase.FLICKR_SEARCH_CONTACTS_ALL)) {
                if (this.flickrBase != null) {
                    showLoading();

                    // The search-all bucket sends an extra contacts search before the main one.
                    // Both results arrive in onFlickerServiceCompleted, and each replaces the
                    // previous one.
                    if(bucketId != null && bucketId.equals(FlickrBase.FLICKR_SEARCH_ALL)){
                        this.flickrBase.searchTask(FlickrBase.FLICKR_SEARCH_CONTACTS_ALL,browsePath, this);
                    }
                    this.flickrBase.searchTask(bucketId,browsePath, this);

                }
            } else {
                // A regular set loads its first page of 100 photos.
                loadFlickerAlbumImages(bucketId, 100, 1, false);
            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * The page is raised first and then checked against the total. Example: 250 items at 100 per
     * page give 2 full pages plus a remainder, so 3 pages in all; pages 2 and 3 load, and page 4
     * stops. Search buckets never page.
     */
    private void loadMoreFlickerData() {
        FLICKR_PAGE_COUNT++;
        int pageCount = mediaFolder.getItemCount() / FLICKR_FETCH_PER_PAGE;
        if ((mediaFolder.getItemCount() % FLICKR_FETCH_PER_PAGE) > 0) {
            pageCount++;
        }

        if (FLICKR_PAGE_COUNT <= pageCount) {
            if (bucketId.equals(FlickrBase.FLICKR_PHOTOSTREAM_ID) || browsePath.equals(
                    "Photo Stream")) {
                String url = UrlUtilClass.getUrlForFlickerPhotoStream(FlickrBase.userId, FLICKR_FETCH_PER_PAGE,
                        FLICKR_PAGE_COUNT);
                loadFlickerPhotoStreamItems(FlickrBase.userId, url, true);
            } else if (!(bucketId.equals(FlickrBase.FLICKR_SEARCH_ALL) || bucketId.equals(
                    FlickrBase.FLICKR_MYPHOTOS_ID) || bucketId.equals(
                    FlickrBase.FLICKR_MYCONTACTS_ID) || bucketId.equals(
                    FlickrBase.FLICKR_SEARCH_CONTACTS_ALL))) {
                // The page argument 1 isn't used by loadFlickerAlbumImages, which requests
                // FLICKR_PAGE_COUNT.
                loadFlickerAlbumImages(bucketId, 100, 1, true);
            } else {
                dissmissLoadingInSlideshow();
            }
        } else {
            dissmissLoadingInSlideshow();
        }
    }

    private void loadFlickerPhotoStreamItems(String userID, String url, final boolean isLoadMore) {
        flickrBase.loadPhotoStreamThroughApiCall(userID, new LoadPhotoStreamTask.FlickrPhotoStreamLoadListener() {
            @Override
            public void onLoading() {
                if (isLoadMore) {
                    if (mRefreshLayout != null)
                        mRefreshLayout.setRefreshing(true);
                } else{
                    showLoading();
                }
            }

            @Override
            public void onPhotoStreamLoaded(MediaFolder photoStream, boolean loadedMore, int from, int page) {
                if(photoStream != null){
                    // The response's total item count is stored on mediaFolder, so
                    // loadMoreFlickerData can work out how many pages exist.
                    mediaFolder.setItemCount(photoStream.getItemCount());
                    onDataLoaded(photoStream, isLoadMore);
                }else{
                    dissMissLoading(true);
                }
                dissmissLoadingInSlideshow();
            }

        }, FLICKR_FETCH_PER_PAGE, FLICKR_PAGE_COUNT);

    }

    private void loadFlickerAlbumImages(String photosetId, int perpage, int page, final boolean isLoadMore) {
        if(flickrBase !=null){
            flickrBase.loadPhotosThroughApiCall(new LoadPhotoTask.FlickrPhotosLoadListener() {
                @Override
                public void onLoading() {
                    if (isLoadMore) {
                        if(mRefreshLayout != null)
                            mRefreshLayout.setRefreshing(true);
                    } else {
                        showLoading();
                    }
                }

                @Override
                public void onPhotosLoaded(MediaFolder photoSet, boolean loadedMore, int from, int page) {
                    // Only a non-empty set updates the count and goes to onDataLoaded. An empty or
                    // null set shows the no-items view. The slideshow spinner is stopped either
                    // way.
                    if (photoSet != null && photoSet.getItemsSize() > 0) {
                        mediaFolder.setItemCount(photoSet.getItemCount());
                        onDataLoaded(photoSet, isLoadMore);
                    } else {
                        dissMissLoading(true);
                    }
                    dissmissLoadingInSlideshow();
                }
            }, photosetId, perpage,FLICKR_PAGE_COUNT);
        }
    }

    /**
     * Passes only the new page to the slideshow, and only when a SlideShowFragment instance
     * exists.
     */
    private void updateSlideShow(ArrayList<MediaItem> newItems) {
        SlideShowFragment fragment = SlideShowFragment.getInstance();
        if (fragment != null) {
            fragment.updateMediaItems(newItems);
        }
    }

    private void showLoadingInSlideshow() {
        SlideShowFragment fragment = SlideShowFragment.getInstance();
        if (fragment != null) {
            fragment.showLoading();
        }
    }

    private void dissmissLoadingInSlideshow() {
        SlideShowFragment fragment = SlideShowFragment.getInstance();
        if (fragment != null) {
            fragment.dissMissLoading();
        }
    }

    /**
     * A slideshow that runs out of items asks for more through the same paging path as scrolling
     * the grid.
     */
    SlideShowFragment.OnLoadMoreListener loadMoreListener = new SlideShowFragment.OnLoadMoreListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            if (scrollRefreshListener != null) {
                scrollRefreshListener.onLoadMore(page, totalItemsCount);
            }
        }
    };

    /**
     * Pages by source. DLNA pages only in BROWSE mode, 25 at a time, compared against the second
     * value of UPnPController.serverResponse. With a total of 60, offsets 0, 25 and 50 are loaded,
     * and then 75 stops. SMB, WEB, CLOUD and Flickr reuse the module built by the first load.
     */
    private ScrollRefreshListenerTW scrollRefreshListener = new ScrollRefreshListenerTW() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            if(source == Source.CLOUD && proximusModule != null){
                showLoadingInSlideshow();
                proximusModule.loadMore(loderCallback);
            } else
            if (source == Source.DLNA && loaderQuery == DLNALoader.LoaderQuery.BROWSE) {
                if ((mStartIndex + 25L) < UPnPController.serverResponse.second.intValue()) {
                    mStartIndex = mStartIndex + 25L;
                    showLoadingInSlideshow();
                    loadData(true);
                }
            } else if (source == Source.WEB) {
                showLoadingInSlideshow();
                youTubeModule.loadMore(youtubeCb);
            } else if (source == Source.SMB) {
                showLoadingInSlideshow();
                smbBase.loadMore(smbLoaderCallback);
            } else if (source == Source.PICASA) {
                showLoadingInSlideshow();
                loadMorePicasaAlbums();
            } else if (source == Source.FLICKR) {
                showLoadingInSlideshow();
                loadMoreFlickerData();
            } else if (source == Source.FACEBOOK) {
                // More photos are requested once every item of the folder is shown. The paging
                // cursor is the parentId that onDataLoaded copies from each response.
                if (mediaFolder != null && totalItemsCount >= mediaFolder.getItemsSize()) {
                    facebookBase.loadMorePhotos(new FacebookBase.FbMediaItemsListener() {
                        @Override
                        public void onMediaItemsCompleted(MediaFolder moreItems,boolean isLoadingMore) {
                            onDataLoaded(moreItems,true);
                        }
                    }, bucketId, mediaFolder.getParentId());
                }
            }
        }
    };

    /**
     * Forwards the playback status to the adapter in use for the source.
     */
    public void onPlaybackStatusUpdate(String playbackStatus) {
        if(source != null && source == Source.LOCAL){
            if (mediaFilesAdapter != null) {
                mediaFilesAdapter.setPlaybackStatus(playbackStatus);
            }
        }else{
            if(pictureItemsAdapter != null){
                pictureItemsAdapter.setPlaybackStatus(playbackStatus);
            }
        }

    }

    /**
     * Applies only in the gallery context: mode 1 shows the multi-view title, mode 0 the
     * single-view title, and any other mode the create-slideshow title.
     */
    public void setTitle() {
        int slideshowMode = getSlideshowMode();

        if (mediaPlayerActivity != null && appContext == AppContext.GALLERY) {

            if (slideshowMode == 1) {
                mediaPlayerActivity.setTitle(getActivity().getString(R.string.multi_view_mode));
            } else if (slideshowMode == 0) {
                mediaPlayerActivity.setTitle(getActivity().getString(R.string.single_view_mode));
            } else {
                mediaPlayerActivity.setTitle(getActivity().getString(R.string.create_slideshow_mode));
            }

        }
    }

    /**
     * Tablets hide the phone mode bar. Phones show it, and the done button is visible only in mode
     * 2. INVISIBLE keeps its space in the layout.
     */
    private void enableSlideshowModes() {
        if(mediaPlayerActivity != null && mediaPlayerActivity.isTablet()){

            search_container.setVisibility(View.GONE);
        }else{
            if (search_container.getVisibility() != View.VISIBLE) {
                search_container.setVisibility(View.VISIBLE);
            }

            if(preferenceManager.getSlideShowMode() == 2){
                setDoneButtonVisibility(View.VISIBLE);
            }else{

                setDoneButtonVisibility(View.INVISIBLE);
            }


        }

    }

    // This method is used while create slideshow to display done view
    public void setDoneButtonVisibility(int visibility) {
        if (doneTextView != null) {
            doneTextView.setVisibility(visibility);
        }

    }

    /**
     * Phone only, tablets just hide the container. Single and multi view buttons get
     * slideshowButtonsEnable's opposite as their fade flag. That flag is true only with more than
     * one gallery fragment stacked in EXTERNAL device mode. Mode 4 becomes 0 in EXTERNAL mode
     * before the selection states are set.
     */
    public void updateSlideshowMode() {
        int mode = preferenceManager.getSlideShowMode();
        boolean slideshowButtonsEnable = false;

        if (!mediaPlayerActivity.isTablet()) {

            AppContext appContext = mediaPlayerActivity.getCurrentAppContext();
            boolean isExternal = mApp.getDeviceMode() == DeviceMode.EXTERNAL;

            if (appContext == AppContext.GALLERY) {
                FragmentStack stack = FragmentStack.get(mediaPlayerActivity, appContext);
                int count = stack != null ? stack.getCount() : 0;

                if (count > 1) {
                    slideshowButtonsEnable = isExternal;
                }
            }

            if (mode == 4 && isExternal) {
                preferenceManager.setSlideShowMode(0);
                mode = 0;
            }

            singleViewMode.setSelected(mode == 0);
            multiViewMode.setSelected(mode == 1);
            createViewMode.setSelected(mode == 2);


            createViewMode.setVisibility(View.VISIBLE);
            multiViewMode.setVisibility(View.VISIBLE);
            singleViewMode.setVisibility(View.VISIBLE);


            // init the view fade effect
            setFadeEffect(createViewMode,false);
            setFadeEffect(singleViewMode, !slideshowButtonsEnable);
            setFadeEffect(multiViewMode, !slideshowButtonsEnable);

            // The done button follows PlaylistGallery's rule for the current mode, but only when a
            // PlaylistGallery instance exists.
            PlaylistGallery playlistGallery = PlaylistGallery.getInstance();

            if (playlistGallery != null) {
                int doneVisibility = playlistGallery.getDoneButtonVisibility(mode);
                setDoneButtonVisibility(doneVisibility);
            }

        } else {
            if(search_container != null)
                search_container.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the next Picasa page on a background thread and appends it through
     * onDataLoaded(albums, true). picasaModule must already exist from loadAlbums or picasaSearch.
     */
    class LoadMorePicasaAlbumsTask extends AsyncTask<String,Void,MediaFolder>{

        String feedLink;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mRefreshLayout.setRefreshing(true);
            showLoadingInSlideshow();
        }

        @Override
        protected MediaFolder doInBackground(String... params) {
            feedLink = params[0];

            return picasaModule.getAlbumImages(feedLink, fragmentTitle);
        }

        @Override
        protected void onPostExecute(MediaFolder albums) {
            super.onPostExecute(albums);
            onDataLoaded(albums, true);
            dissmissLoadingInSlideshow();
        }
    }

    /**
     * Runs loadAlbums on a background thread and passes its folder, which may be null, to
     * onDataLoaded on completion. Only a DLNA load-more shows the refresh indicator; any other
     * load shows the spinner.
     */
    class AlbumsLoader extends AsyncTask<String, Void, MediaFolder> {
        boolean isloadingMore;

        AlbumsLoader(boolean isloadingMore) {
            this.isloadingMore = isloadingMore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v("PicturesMenuFragment", "Loading..");
            if(source == Source.DLNA){
                if(isloadingMore){
                    if(mRefreshLayout != null)
                        mRefreshLayout.setRefreshing(true);
                }
            }else{
                showLoading();
            }
        }

        @Override
        protected MediaFolder doInBackground(String... bucketId) {
            return loadAlbums(bucketId[0], isloadingMore);
        }

        @Override
        protected void onPostExecute(MediaFolder result) {
            super.onPostExecute(result);
            onDataLoaded(result, isloadingMore);
        }

    }


}
