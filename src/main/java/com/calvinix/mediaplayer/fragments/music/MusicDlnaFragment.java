/*
 * Shows the contents of a DLNA/UPnP media server as a grid or one-column list, and lets the user
 * browse, page, sort, search and start playback from it. Each folder tap or search adds a new
 * instance of this fragment on top of the activity's container. The static loaderQuery, set just
 * before that instance is created, decides whether its initControllers browses a container or runs
 * a search. Loads go through loadDlnaAlbums and triggerDLNALoader to a DLNALoader whose callback
 * feeds onDataLoaded, which fills musicQueues (what the adapter shows) and dlnaDirectory (what
 * playback uses), then sorts and refreshes the view. A search runs as a chain of UPnP queries
 * (tracks, albums, artists, genres), each result becoming a category entry whose contents are
 * handed to the instance opened from it.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.reindeercrafts.swiperefreshlayout.SwipeRefreshLayout;
import com.calvinix.mediaplayer.DragController;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.MusicDlnaAdapter;
import com.calvinix.mediaplayer.customviews.TwoWayGridView;
import com.calvinix.mediaplayer.db.SavedQueueDb;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.Browse.BrowseFragment;
import com.calvinix.mediaplayer.fragments.MusicQueueInteractionDialogFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.fragments.SlideShowFragment;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.listeners.ScrollRefreshListenerTW;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.DLNALoader;
import com.calvinix.mediaplayer.utils.FragmentStack;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.calvinix.mediaplayer.utils.TopBar;
import com.dortelix.sdk.service.upnp.UPnPController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * A Fragment that displays DLNA content and handles browsing and
 * searching of DLNA servers.
 *
 * @see android.app.Fragment
 */
public class MusicDlnaFragment extends BaseFragment implements OnDragResult, View.OnClickListener {
  private static final String TAG = "MusicDlnaFragment";
  /**
   * Shared by every instance. onSearch and onItemClick set it just before creating the next
   * fragment, and that fragment's initControllers reads it to pick browse or search. onBackPressed
   * resets it to BROWSE. While it is still null, initControllers starts no load and only applies
   * the view style.
   */
  public static DLNALoader.LoaderQuery loaderQuery = null;
  public static final String ARG_ITEM_URI = "arg_item_uri";
  /**
   * Bundle key for the AppContext, which selects the layout in onCreateView and the media kinds
   * requested in triggerDLNALoader.
   */
  private static final String APP_CONTEXT = "appContext";
  public static final String ARG_FRAGMENT_TITLE = "arg_fragment_title";

  /**
   * Replaced by a freshly built grid on every onViewStyleChanged call, so references to it must be
   * read again after a style change.
   */
  private TwoWayGridView mTwoWayGridView;

  private FrameLayout gridContainer;
  private ViewGroup titleContainer, parentContainer;

  private PlaylistGallery playlistGallery;
  private ProgressBar loadingProgress;
  private TextView txtError;

  private View mParentView;
  private MediaPlayerApplication mApp;
  private Activity mActivity;
  private MusicPlayer musicPlayer;
  private com.reindeercrafts.swiperefreshlayout.SwipeRefreshLayout mRefreshLayout;
  private MusicDlnaAdapter musicDlnaAdapter;
  private PreferenceManager preferenceManager;
  /**
   * Mixed list of MediaFolder and MediaItem entries that the adapter is built over. This fragment
   * appends to it, clears it and sorts it in place, then calls notifyDataSetChanged.
   */
  private ArrayList<Object> musicQueues = new ArrayList<Object>();
  /**
   * Stack of container ids loaded through browse. loadDlnaAlbums pushes an id only when it differs
   * from the top, and onBackPressed pops but never empties a non-empty stack.
   */
  private Stack<String> mCurrentPath = new Stack<>();

  /**
   * Holds the current folder's subfolders and media items. Its media list is the playlist handed
   * to the activity in preparePlaylist, and setCurrentMediaFolder swaps it for a cached search
   * category before a new instance loads.
   */
  private MediaFolder dlnaDirectory = new MediaFolder(Source.DLNA);
  private SavedQueueDb savedQueueDb;
  private SavedQueueDb.ContentObserver contentObserver;
  /**
   * Titles of folders opened from this fragment, pushed in onItemClick and popped in
   * onBackPressed.
   */
  private Stack<String> folders = new Stack<>();
  /**
   * Value returned by DialogFragment.show in showDialog. Stays -1 until a dialog has been shown.
   */
  int dialogBackStackId = -1;
  private PlaylistManager playlistManager;
  private String itemUri = null;
  /**
   * Offset of the next browse page. It starts at 0, grows by 25 per load-more, and the refresh
   * image resets it to 0.
   */
  private long mStartIndex = 0;
  private boolean loadMore = false;
  private AppContext appContext;
  /**
   * Created lazily and holds only SEARCH loaders, so that onSearch can cancel them and detach
   * their callbacks before a new search starts.
   */
  private LinkedList<DLNALoader> mDlnaLoaderLinkedList;
  private int accessDeniedSolver = 0;
  private  boolean searchCapability = false;
  /**
   * Search results that had at least one item, each tagged with a negative category id in
   * onSuccess. onItemClick matches a tapped category folder against these by id.
   */
  private  ArrayList<MediaFolder> searchTypeFolders = new ArrayList<>();
  /**
   * Last sort chosen through onClick. The no-argument sort() reapplies it after new data arrives
   * or the saved queue database changes.
   */
  private BrowseFragment.BrowseSortType sortType = BrowseFragment.BrowseSortType.NAME;
  private TextView txtNameSort;
  private TextView txtKind, txtDate;
  String fragmentTitle;
  /**
   * Counts answered search queries, successes and failures alike. Once it reaches 4 with
   * searchTypeFolders still empty, the fragment shows the no-items message.
   */
  private int searchCounter = 0;
  /**
   * Server-reported total for the last response, read in onDataLoaded. The scroll listener
   * compares it with mStartIndex to decide whether another page exists.
   */
  private int totalCount = 0;
  private ImageView imgRefresh;

  /**
   * Stores the three values that onCreate reads back. The item id becomes the container browsed or
   * searched, and the title doubles as the search text in SEARCH mode.
   */
  public static MusicDlnaFragment newInstance(AppContext appContext, String itemUri, String fragmentTitle) {
    MusicDlnaFragment fragment = new MusicDlnaFragment();
    Bundle args = new Bundle();
    args.putSerializable(APP_CONTEXT, appContext);
    args.putSerializable(ARG_ITEM_URI, itemUri);
    args.putSerializable(ARG_FRAGMENT_TITLE, fragmentTitle);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Builds a folder with container id "0", the id UPnP ContentDirectory uses for the root
   * container.
   */
  public MediaFolder getRootFolder(){
    return new MediaFolder("0","DLNA",Source.DLNA);
  }

  /**
   * Method for generating a grid view based on specified activity.
   *
   * @param mActivity The specified activity.
   * @return The configured grid view.
   */
  public TwoWayGridView createGridView(Activity mActivity) {
    TwoWayGridView mTwoWayGridView = new TwoWayGridView(mActivity);
    mTwoWayGridView.setCacheColorHint(Color.parseColor("#E8E8E8"));
    mTwoWayGridView.setGravity(Gravity.CENTER);
    mTwoWayGridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.divider_size));
    mTwoWayGridView.setVerticalScrollBarEnabled(false);
    mTwoWayGridView.setHorizontalScrollBarEnabled(false);
    mTwoWayGridView.setStretchMode(2);
    mTwoWayGridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.divider_size));
    return mTwoWayGridView;
  }

  /**
   * Method for displaying different sort of view types
   */
  public void onViewStyleChanged(int viewStyle) {
      Activity activity = getActivity();
      if (activity != null) {
          if (activity instanceof MediaPlayerActivity) {
              MediaPlayerActivity mActivity = (MediaPlayerActivity) activity;
              TwoWayGridView twoWayGridView = createGridView(activity);
              int dimen = ((int) getResources().getDimension(R.dimen.padding_6dp));
              twoWayGridView.setClipToPadding(false);
              // Stays 0 except in the tablet grid case. There it becomes 1, and the grid is laid
              // out with three rows instead of three columns.
              int scrollDirection = 0;
              if (viewStyle == 0) {
                  titleContainer.setVisibility(View.GONE);
                  parentContainer.setBackgroundColor(getResources().getColor(R.color.ztv_white));
                  if (mActivity.isTablet()) {
                      scrollDirection = 1;
                    twoWayGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    twoWayGridView.setNumRows(3);
                  } else {
                    twoWayGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    twoWayGridView.setNumColumns(3);
                  }
                  twoWayGridView.setScrollDirectionLandscape(scrollDirection);
                  twoWayGridView.setScrollDirectionPortrait(scrollDirection);
              } else {
                  titleContainer.setVisibility(View.VISIBLE);
                  parentContainer.setBackgroundColor(getResources().getColor(R.color.proximus_lightest_purple));
                  twoWayGridView.setPadding(dimen, 0, dimen, dimen);
                  twoWayGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                  twoWayGridView.setNumColumns(1);
                  twoWayGridView.setScrollDirectionLandscape(scrollDirection);
                  twoWayGridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.list_divider_small));
                  twoWayGridView.setScrollDirectionPortrait(scrollDirection);
              }
              // Swaps the new grid into the container. The listener and adapter are reattached
              // because they were set on the discarded grid.
              gridContainer.removeAllViews();
              gridContainer.addView(twoWayGridView);
              mTwoWayGridView = twoWayGridView;
              mTwoWayGridView.setOnScrollListener(scrollRefreshListener);
              mTwoWayGridView.setAdapter(musicDlnaAdapter);
              musicDlnaAdapter.notifyDataSetChanged();
          }
      }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // After super.onAttach, getActivity returns the activity being attached. Later code casts
    // mActivity to MediaPlayerActivity, so this fragment expects to live in that activity.
    mActivity = getActivity();
    mApp = (MediaPlayerApplication) activity.getApplication();
    musicPlayer = MusicPlayer.getInstance(activity);
    playlistManager = PlaylistManager.getInstance(mApp);
    preferenceManager = PreferenceManager.getPrefs(mActivity);
    if(activity != null){
      ((MediaPlayerActivity)activity).searchButtonVisible(false);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    savedQueueDb = SavedQueueDb.get(getActivity());
    // Re-sorts the visible list whenever the saved queue database reports a change. The observer
    // is kept in a field so that onDestroy can remove this exact instance.
    savedQueueDb.addContentObserver(contentObserver = new SavedQueueDb.ContentObserver() {
      @Override
      public void onContentChanged() {
        sort();
      }
    });
    // appContext, itemUri and fragmentTitle must be set here, before onCreateView picks a layout
    // and initControllers decides what to load.
    if (getArguments() != null) {
      appContext = (AppContext) getArguments().getSerializable(APP_CONTEXT);
      itemUri = getArguments().getString(ARG_ITEM_URI);
      fragmentTitle =  getArguments().getString(ARG_FRAGMENT_TITLE);
    }
  }

  @Override
  public void onDestroy() {
    // Unregisters the observer added in onCreate, so the database stops calling sort() on a
    // destroyed fragment.
    savedQueueDb.removeContentObserver(contentObserver);
    super.onDestroy();
  }


  @Override
  public void onSearch(SearchEvent event) {
      // Empty queries are ignored. If the current mode is already SEARCH, the back press first
      // removes the previous results fragment. Pending search loaders are then cancelled with
      // their callbacks cleared, so late results cannot touch this fragment.
      if (!TextUtils.isEmpty(event.getQuery())) {
          MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) mActivity;
          if (mediaPlayerActivity != null) {
              loadMore = false;
              if (loaderQuery == DLNALoader.LoaderQuery.SEARCH){
                  mediaPlayerActivity.onBackPressed();
              }
              mediaPlayerActivity.resetSearchView();
              if (mDlnaLoaderLinkedList != null) {
                  for (DLNALoader dlnaLoader : mDlnaLoaderLinkedList) {
                      dlnaLoader.cancel(true);
                      dlnaLoader.setLoaderCallBack(null);
                  }
              }
              // The new fragment reuses itemUri as the container to search in and the query text
              // as its title. The loaderQuery assignment below must happen before that fragment's
              // view is created, or it would browse instead.
              MusicDlnaFragment musicDlnaFragment = MusicDlnaFragment.newInstance(appContext, itemUri,event.getQuery());
              loaderQuery = DLNALoader.LoaderQuery.SEARCH;
              String title = new String(event.getQuery());
              musicDlnaFragment.setTitle(appContext, mediaPlayerActivity, false, title);
              addFragment(musicDlnaFragment, event.getQuery(), event.getQuery());
              FragmentStack.get(getActivity(), appContext).push(musicDlnaFragment);
              Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
          }
      }
  }

  /**
   * Adds the fragment over the current one in the activity's container, under the given tag. No
   * back-stack entry is added here, and stackTag is not passed to the transaction.
   */
  private void addFragment(Fragment fragment, String fragemntTag, String stackTag) {
     MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) mActivity;
     if (mediaPlayerActivity != null) {
      mediaPlayerActivity
          .getFragmentManager()
          .beginTransaction()
          .add(mediaPlayerActivity.getContainerID(), fragment, fragemntTag)
          .commit();
      }
  }


  /**
   * Only notifies the adapter. The data itself must already be in musicQueues.
   */
  private void refreshContents() {
    musicDlnaAdapter.notifyDataSetChanged();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout depends on appContext, BROWSE or anything else. With no appContext nothing is
    // inflated and mParentView is returned unchanged.
    if (appContext != null) {
      int layoutID;
      if (appContext == AppContext.BROWSE) {
        layoutID = R.layout.fragment_browse_dlna;
      } else {
        layoutID = R.layout.fragment_music_dlna;
      }
      mParentView = inflater.inflate(layoutID, container, false);
    }
    return mParentView;
  }


  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The three sort headers are null-checked before listeners are set. refreshHeaders likewise
    // does nothing unless all three are present.
    gridContainer = (FrameLayout) view.findViewById(R.id.gridContainer);
      titleContainer = (ViewGroup) view.findViewById(R.id.titleContainer);
    parentContainer = (ViewGroup) view.findViewById(R.id.parentContainer);
    loadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgress);
    txtError = (TextView) view.findViewById(R.id.txtError);
    txtNameSort = (TextView) view.findViewById(R.id.txt_album_title);
    txtKind = (TextView) view.findViewById(R.id.txt_album_kind);
    txtDate = (TextView) view.findViewById(R.id.txt_album_date);
    if(txtNameSort != null){
      txtNameSort.setOnClickListener(this);
    }
    if(txtKind != null){
      txtKind.setOnClickListener(this);
    }
    if(txtDate != null){
      txtDate.setOnClickListener(this);
    }
    imgRefresh = (ImageView) view.findViewById(R.id.imgRefresh);
    mRefreshLayout = (com.reindeercrafts.swiperefreshlayout.SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
    // Pull-to-refresh stays disabled. Reloading is done through the refresh image, and
    // onBackButtonPressed keeps the layout disabled after a drag.
    mRefreshLayout.setRefreshing(false);
    mRefreshLayout.setEnabled(false);
    mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
    mRefreshLayout.setProgressBackgroundColor(R.color.proximus_dark_purple);

    imgRefresh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The refresh image reloads the folder this fragment browses, from the first
        // page.
        mStartIndex = 0;
        // Reloads this fragment's own container through the browse path regardless of the current
        // mode. Because isLoadMore is false, onDataLoaded replaces the list rather than appending.
        loadDlnaAlbums(itemUri, DLNALoader.LoaderQuery.BROWSE,"",false,null);
      }
    });
    // Runs last because initControllers uses gridContainer, the refresh layout and the loading
    // views found above.
    initControllers();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void enableSearchViewIfNeeded() {
    // On tablets the top bar's search button is shown or hidden. On phones a visible search view
    // calls showSearchFragment(false), and otherwise the search view is reset.
    searchCapability = getSearchViewVisibility();
    MediaPlayerActivity activity = (MediaPlayerActivity) getActivity();
      if (activity != null) {
          if (activity.isTablet()) {
              if (getSearchViewVisibility()) {
                  TopBar.get(activity).setSearchButtonVisibility(View.VISIBLE);
              } else {
                  TopBar.get(activity).setSearchButtonVisibility(View.GONE);
              }
          } else {
              if (getSearchViewVisibility()) {
                  activity.showSearchFragment(!getSearchViewVisibility());
              } else {
                  activity.resetSearchView();
              }
          }
      }
    }

  /**
   * Before initControllers has created the adapter, the status is dropped.
   */
  public void onPlaybackStatusUpdate(String playbackStatus) {
    if (musicDlnaAdapter != null) {
      musicDlnaAdapter.setPlaybackStatus(playbackStatus);
    }
  }

  /**
   * Hides the grid, error text and refresh image so that only the progress bar is visible while a
   * load runs.
   */
  private void showLoading() {
    gridContainer.setVisibility(View.GONE);
    txtError.setVisibility(View.GONE);
    imgRefresh.setVisibility(View.GONE);
    loadingProgress.setVisibility(View.VISIBLE);
  }

  /**
   * hasItems shows the grid and hides everything else. Otherwise the error text is shown, and the
   * refresh image is hidden only when reload is true. Every call in this file passes false for
   * reload, so the image keeps its previous visibility.
   */
  private void dissMissLoading(boolean hasItems, boolean reload, String error) {
    if (hasItems) {
      gridContainer.setVisibility(View.VISIBLE);
      loadingProgress.setVisibility(View.GONE);
      txtError.setVisibility(View.GONE);
      imgRefresh.setVisibility(View.GONE);
    } else {
      gridContainer.setVisibility(View.GONE);
      loadingProgress.setVisibility(View.GONE);
      if (reload) {
        imgRefresh.setVisibility(View.GONE);
      }
      txtError.setVisibility(View.VISIBLE);
      txtError.setText(error);
    }
  }



  /**
   * Builds the adapter over musicQueues and wires its callbacks, then starts the load chosen by
   * the static loaderQuery. Finally it applies the saved view style, which attaches the adapter to
   * a grid.
   */
  private void initControllers() {
    Activity mActivity = getActivity();
    musicDlnaAdapter = new MusicDlnaAdapter(mActivity,appContext, musicQueues);
    musicDlnaAdapter.setListCallback(new MusicDlnaAdapter.QueueListCallback() {
      @Override
      public void onRemoveClick(int position) {
      }

      @Override
      public void onItemLongClick(MusicDlnaAdapter.SimpleViewHolder viewHolder, Object obj, int position) {
        // Only media items can be dragged. Long-pressing a folder does nothing.
        if (obj instanceof MediaItem) {
          MediaItem mediaItem = (MediaItem) obj;
          // Pull-to-refresh is disabled while the drag layer is up. onBackButtonPressed keeps it
          // off when the drag is dismissed.
          mRefreshLayout.setEnabled(false);
          DragController.get(getActivity()).showDragLayer(MusicDlnaFragment.this, viewHolder.itemView, mTwoWayGridView, position, mediaItem);
        }
      }

      @Override
      public void onItemClick(final MusicDlnaAdapter.SimpleViewHolder viewHolder, Object obj) {
        // Opening a folder always switches the shared mode to BROWSE, so the new fragment browses
        // even when this one shows search results.
        if (obj instanceof MediaFolder) {
          if (getActivity() != null) {
            MediaPlayerActivity mediaPlayerActivity = ((MediaPlayerActivity) getActivity());
            loaderQuery = DLNALoader.LoaderQuery.BROWSE;
            mediaPlayerActivity.resetSearchView();
            if (!mediaPlayerActivity.isTablet()) {
              if (getSearchViewVisibility()) {
                mediaPlayerActivity.showSearchFragment(false);
              }
            }

            MediaFolder mediaFolder = (MediaFolder) obj;
            folders.push(mediaFolder.getTitle());
            MediaFolder currentMediaFolder = null;
            // Looks up a cached search result with the same id as the tapped folder. If several
            // match, the last one wins.
            Iterator iterator = searchTypeFolders.iterator();
            while (iterator.hasNext()) {
              MediaFolder folder = (MediaFolder) iterator.next();
              if (folder.getId().equals(mediaFolder.getId())) {
                currentMediaFolder = folder;
              }
            }

            MusicDlnaFragment musicDlnaFragment = MusicDlnaFragment.newInstance(appContext, mediaFolder.getId(),mediaFolder.getTitle());
            // Ids "-1" to "-7" are the category entries built by getDefaultSearchAlbum. For these,
            // the new fragment gets the cached result as its dlnaDirectory and shows it without a
            // server request. For example, tapping "Tracks (12)" with id "-6" hands over the
            // TRACK_TYPE result.
            if ((mediaFolder.getId().equals("-1")) || (mediaFolder.getId().equals("-2")) || (mediaFolder.getId().equals("-3"))
                || (mediaFolder.getId().equals("-4")) || (mediaFolder.getId().equals("-5")) || (mediaFolder.getId().equals("-6"))
                || (mediaFolder.getId().equals("-7"))) {
              if (currentMediaFolder != null) {
                musicDlnaFragment.setCurrentMediaFolder(currentMediaFolder);
              }
            }
            String title = new String(mediaFolder.getTitle());
            musicDlnaFragment.setTitle(appContext, MusicDlnaFragment.this.getActivity(), false, title);
            addFragment(musicDlnaFragment, mediaFolder.getId(), mediaFolder.getId());
            FragmentStack.get(MusicDlnaFragment.this.getActivity(), appContext).push(musicDlnaFragment);
          }
        } else if (obj instanceof MediaItem) {
          // A tapped item starts playback only when the directory's media list is non-empty,
          // because preparePlaylist locates the item by its index in that list.
          ArrayList<MediaItem> songsQueues = dlnaDirectory.getMediaItems();
          if (songsQueues != null && songsQueues.size() > 0) {
            MediaItem musicItem = (MediaItem) obj;
            preparePlaylist(musicItem);
          }
        }
      }
    });

    if(loaderQuery == DLNALoader.LoaderQuery.BROWSE){
      // For a category id, the results come from the dlnaDirectory handed over through
      // setCurrentMediaFolder. They are gathered into a separate MediaFolder because the browse
      // path of onDataLoaded calls clearItems on dlnaDirectory before refilling it. With nothing
      // handed over, the no-items message appears.
      if (itemUri.equals("-1") || itemUri.equals("-2") ||itemUri.equals("-3") || itemUri.equals("-4") || itemUri.equals("-5") || itemUri.equals("-6")|| itemUri.equals("-7")) {
        MediaFolder folderResult = new MediaFolder();
        if (dlnaDirectory != null) {
          try {
            if (dlnaDirectory.getMediaItems().size() > 0) {
              folderResult.addAllMedia(dlnaDirectory.getMediaItems());
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          try {
            if (dlnaDirectory.getSubFolders().size() > 0) {
              folderResult.addAllFolders(dlnaDirectory.getSubFolders());
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        onDataLoaded(folderResult, loadMore,loaderQuery);
      } else {
        String dlnaFilters = "";
        // Any other id is a real container and is requested from the server from offset
        // mStartIndex.
        loadDlnaAlbums(itemUri, loaderQuery, dlnaFilters, false,null);
      }
    }  else if(loaderQuery == DLNALoader.LoaderQuery.SEARCH){
      // Resets the counter for the four chained queries that begin here with TRACK_TYPE.
      searchCounter = 0;
      String filter = fragmentTitle;
      try {
        // UPnP search criteria for audio items, excluding reference items (@refID exists false),
        // whose title contains the query. Quotes and backslashes in the query are escaped first so
        // that they cannot end the quoted string early.
        filter = "upnp:class derivedfrom \"object.item.audioItem\" and @refID exists false and dc:title contains \"" + escapeSearchText(fragmentTitle) + "\"";
        Log.e("search criteria: " ,"SearchQueryType" + filter);
        loadDlnaAlbums(itemUri, loaderQuery, filter, false, DLNALoader.SearchQueryType.TRACK_TYPE);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }

    // Applied after the adapter exists, because onViewStyleChanged attaches musicDlnaAdapter to
    // the new grid.
    onViewStyleChanged(preferenceManager.getViewType());
  }

  /**
   * Must be called before the fragment's view is created, since initControllers reads
   * dlnaDirectory for category ids.
   */
  private void setCurrentMediaFolder(MediaFolder currentMediaFolder) {
    dlnaDirectory = currentMediaFolder;
  }

  /**
   * Backslashes are doubled first so that the backslashes added for quotes are not doubled again.
   * For example, a"b\c becomes a\"b\\c. A null text becomes "null" through String.valueOf.
   */
  private static String escapeSearchText(String text) {
    return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
  }

  /**
   * Method that displays queue selection popup. <br>
   * This method allows user to choose how to add
   * queue to controlling device.
   */
  public void showQueueInteraction() {
    MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) getActivity();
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

  /**
   * Closing the drag layer also hides the shared fade view and keeps pull-to-refresh off.
   */
  @Override
  public void onBackButtonPressed() {
    if (DragController.get(getActivity()).isVisible()) {
      mRefreshLayout.setEnabled(false);
      getActivity().findViewById(R.id.fade_view).setVisibility(View.GONE);
      DragController.get(getActivity()).dismiss();
    }
  }


  @Override
  public void refreshListViews() {
  }

  @Override
  public void refreshViews() {
  }

  /**
   * For browse, it returns without loading when there is no activity or no container id, and
   * records the id on mCurrentPath unless it is already on top. A load-more of the same folder
   * therefore pushes nothing. Search calls skip both checks.
   */
  private void loadDlnaAlbums(String contentDirectoryURL, DLNALoader.LoaderQuery loaderQuery,String filter, boolean isLoadMore,DLNALoader.SearchQueryType searchQueryType) {
    if (loaderQuery == DLNALoader.LoaderQuery.BROWSE) {
      if (mActivity == null || TextUtils.isEmpty(contentDirectoryURL)) {
        return;
      }
      if (mCurrentPath != null) {
        if (mCurrentPath.size() > 0) {
          if (mCurrentPath.peek() != null) {
            if (!mCurrentPath.peek().equals(contentDirectoryURL)) {
              mCurrentPath.push(contentDirectoryURL);
            }
          }
        } else {
          mCurrentPath.push(contentDirectoryURL);
        }
      }
    }
    triggerDLNALoader(contentDirectoryURL, loaderQuery, filter, isLoadMore,searchQueryType);
  }

  /**
   * BROWSE asks for music, pictures and videos, and MUSIC asks for music only. Any other context
   * leaves all three false. The page offset is the current mStartIndex.
   */
  private void triggerDLNALoader(String contentDirectoryURL, DLNALoader.LoaderQuery loaderQuery, String filter, boolean isLoadMore, DLNALoader.SearchQueryType searchQueryType) {
    boolean musicLoad = false;
    boolean pictures = false;
    boolean videos = false;
    if (appContext == AppContext.BROWSE) {
      musicLoad = true;
      pictures = true;
      videos = true;
    } else if (appContext == AppContext.MUSIC) {
      musicLoad = true;
      pictures = false;
      videos = false;
    }

    DLNALoader dlnaAlbumLoader = new DLNALoader(loaderQuery, searchQueryType, filter, mActivity, contentDirectoryURL, videos, pictures, musicLoad, mStartIndex, isLoadMore);
    // Only search loaders are tracked, so onSearch can cancel every query of a running search
    // chain.
    if (loaderQuery == DLNALoader.LoaderQuery.SEARCH) {
      if (mDlnaLoaderLinkedList == null) {
        mDlnaLoaderLinkedList = new LinkedList<>();
      }
      mDlnaLoaderLinkedList.add(dlnaAlbumLoader);
    }
    dlnaAlbumLoader.setLoaderCallBack(new DLNALoader.LoaderCallBack() {

      @Override
      public void onLoading(boolean isLoadMore, DLNALoader.SearchQueryType searchQueryType, DLNALoader.LoaderQuery loaderFilter) {
      }

      @Override
      public void onSuccess(Object obj, boolean isLoadMore,DLNALoader.SearchQueryType searchQueryType, DLNALoader.LoaderQuery loaderFilter) {
        // A search result is shown as a category entry such as "Tracks (12)", appended to the list
        // through onDataLoaded. The full result is cached in searchTypeFolders under the matching
        // negative id for the fragment opened when that entry is tapped.
        Log.e("SearchQueryType ","onSuccess");
        if (loaderFilter != null && loaderFilter == DLNALoader.LoaderQuery.SEARCH) {
          if (searchQueryType != null) {
            MediaFolder folderResult = new MediaFolder();
            MediaFolder searchFolder = (MediaFolder) obj;
            if (searchFolder != null) {
              int folderCount = searchFolder.getItemsSize();
              if (folderCount > 0) {
                MediaFolder customFolder = getDefaultSearchAlbum(searchQueryType, folderCount);
                onDataLoaded(customFolder, isLoadMore, loaderFilter);
              }
            }
            // The chain advances only from this callback or onFailiure, one query at a time:
            // TRACK_TYPE, then ALBUM_TYPE, then ARTIST_TYPE, then GENRE_TYPE, which ends it.
            // TITLE_TYPE, IMAGE_TYPE and VIDEO_TYPE results are tagged and cached but start no
            // next query.
            try {
              if (searchQueryType == DLNALoader.SearchQueryType.TITLE_TYPE) {
                Log.e("SearchQueryType ","TITLE_TYPE");
                searchCounter += 1;
                searchFolder.setId("-3");
                if (searchFolder != null) {
                  int folderCount = searchFolder.getItemsSize();
                  if (folderCount > 0) {
                    searchTypeFolders.add(searchFolder);
                  }
                }
              } else if (searchQueryType == DLNALoader.SearchQueryType.ALBUM_TYPE) {
                searchCounter += 1;
                searchFolder.setId("-2");
                if (searchFolder != null) {
                  int folderCount = searchFolder.getItemsSize();
                  if (folderCount > 0) {
                    searchTypeFolders.add(searchFolder);
                  }
                }
                // Artist search matches on upnp:artist only, with no class restriction, unlike the
                // track and album queries.
                String filter1 = "upnp:artist contains \"" + escapeSearchText(fragmentTitle) + "\"";
                Log.e("search criteria: " ,"SearchQueryType" + filter1);
                loadDlnaAlbums(itemUri, loaderQuery, filter1, false, DLNALoader.SearchQueryType.ARTIST_TYPE);
              } else if (searchQueryType == DLNALoader.SearchQueryType.ARTIST_TYPE) {
                searchCounter += 1;
                searchFolder.setId("-1");
                if (searchFolder != null) {
                  int folderCount = searchFolder.getItemsSize();
                  if (folderCount > 0) {
                    searchTypeFolders.add(searchFolder);
                  }
                }
                String filter1 = "upnp:genre contains \"" + escapeSearchText(fragmentTitle) + "\"";
                  Log.e("search criteria: " ,"SearchQueryType" + filter1);
                loadDlnaAlbums(itemUri, loaderQuery, filter1, false, DLNALoader.SearchQueryType.GENRE_TYPE);
              } else if (searchQueryType == DLNALoader.SearchQueryType.GENRE_TYPE) {
                searchCounter += 1;
                searchFolder.setId("-7");
                if (searchFolder != null) {
                  int folderCount = searchFolder.getItemsSize();
                  if (folderCount > 0) {
                    searchTypeFolders.add(searchFolder);
                  }
                }
              } else if (searchQueryType == DLNALoader.SearchQueryType.IMAGE_TYPE){
                searchCounter += 1;
                searchFolder.setId("-4");
                if (searchFolder != null) {
                  int folderCount = searchFolder.getItemsSize();
                  if (folderCount > 0) {
                    searchTypeFolders.add(searchFolder);
                  }
                }
              } else if (searchQueryType == DLNALoader.SearchQueryType.VIDEO_TYPE) {
                searchCounter += 1;
                searchFolder.setId("-5");
                if (searchFolder != null) {
                  int folderCount = searchFolder.getItemsSize();
                  if (folderCount > 0) {
                    searchTypeFolders.add(searchFolder);
                  }
                }
              } else if (searchQueryType == DLNALoader.SearchQueryType.TRACK_TYPE) {
                searchCounter += 1;
                searchFolder.setId("-6");
                if (searchFolder != null) {
                  int folderCount = searchFolder.getItemsSize();
                  if (folderCount > 0) {
                    searchTypeFolders.add(searchFolder);
                  }
                }
                // Album search asks for music album containers, excluding references, whose title
                // contains the query.
                String filter1 = "upnp:class derivedfrom \"object.container.album.musicAlbum\" and @refID exists false and dc:title contains \"" + escapeSearchText(fragmentTitle) + "\"";
                  Log.e("search criteria: " ,"SearchQueryType" + filter1);
                loadDlnaAlbums(itemUri, loaderQuery, filter1, false, DLNALoader.SearchQueryType.ALBUM_TYPE);
              }

              // After the four chained queries have all answered (searchCounter reaches 4) with
              // none of them finding anything, null is passed so that onDataLoaded shows the
              // no-items message.
              if (searchCounter == 4 && searchTypeFolders != null && searchTypeFolders.size() == 0) {
                onDataLoaded(null, false, loaderFilter);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } else {
          MediaFolder folderResult = (MediaFolder) obj;
          onDataLoaded(folderResult, isLoadMore, loaderFilter);
        }
      }

      @Override
      public void onFailiure(String error, DLNALoader.SearchQueryType searchQueryType1, DLNALoader.LoaderQuery loaderQuery1) {
        if ((loaderQuery1 != null) && (loaderQuery1 == DLNALoader.LoaderQuery.SEARCH)) {
          searchCounter += 1;
          Log.e("SearchQueryType", "onFailiure" + searchQueryType1.toString());
          if (searchCounter == 4 && searchTypeFolders != null && searchTypeFolders.size() == 0) {
            onDataLoaded(null, false, loaderQuery1);
          }

          if (searchQueryType1 == DLNALoader.SearchQueryType.ALBUM_TYPE) {
            String filter1 = "upnp:artist contains \"" + escapeSearchText(fragmentTitle) + "\"";
            Log.e("search criteria: " ,"SearchQueryType" + filter1);
            loadDlnaAlbums(itemUri, loaderQuery, filter1, false, DLNALoader.SearchQueryType.ARTIST_TYPE);
          } else if (searchQueryType1 == DLNALoader.SearchQueryType.ARTIST_TYPE) {
            String filter1 = "upnp:genre contains \"" + escapeSearchText(fragmentTitle) + "\"";
            Log.e("search criteria: " ,"SearchQueryType" + filter1);
            loadDlnaAlbums(itemUri, loaderQuery, filter1, false, DLNALoader.SearchQueryType.GENRE_TYPE);
          } else if (searchQueryType1 == DLNALoader.SearchQueryType.TRACK_TYPE) {
            String filter1 = "upnp:class derivedfrom \"object.container.album.musicAlbum\" and @refID exists false and dc:title contains \"" + escapeSearchText(fragmentTitle) + "\"";
            Log.e("search criteria: " ,"SearchQueryType" + filter1);
            loadDlnaAlbums(itemUri, loaderQuery, filter1, false, DLNALoader.SearchQueryType.ALBUM_TYPE);
          }
        } else {
          dissMissLoading(false, false, error);
        }
      }

      @Override
      public void onSearchCapability(boolean result, List<String> list) {
        Log.e("MusicDlnaFragment","search::::: " + result);
        MediaPlayerActivity mActivity = (MediaPlayerActivity) MusicDlnaFragment.this.mActivity;
        if (mActivity != null) {
          if (loaderQuery != null && loaderQuery != DLNALoader.LoaderQuery.SEARCH) {
            setSearchViewVisibility(result);
            enableSearchViewIfNeeded();
          }
        }
      }
    });
    dlnaAlbumLoader.execute();
  }

  /**
   * Records the server's total count first; a failure there keeps the previous totalCount.
   * Load-more results are appended to both lists and re-sorted. A search result is appended
   * without sorting, because each query's category arrives separately. A browse result replaces
   * everything. A null or empty result shows the no-items message.
   */
  private void onDataLoaded(MediaFolder result, boolean isLoadMore, DLNALoader.LoaderQuery loaderQuery) {
    Log.v(TAG,"onDataLoaded");
    try {
      if (UPnPController.serverResponse.second != null) {
        totalCount = UPnPController.serverResponse.second.intValue();
      } else {
        totalCount = 0;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (isLoadMore) {
      if (result != null) {
        // Appends to both dlnaDirectory and musicQueues so that the displayed list and the
        // playback list grow together. updateSlideShow passes the new items to an open slideshow
        // as well.
        dlnaDirectory.getMediaItems().addAll(result.getMediaItems());
        dlnaDirectory.getSubFolders().addAll(result.getSubFolders());
        musicQueues.addAll(result.getSubFolders());
        musicQueues.addAll(result.getMediaItems());
        sort();
        updateSlideShow(result.getMediaItems());
      }
      // Runs even when the result is null, so the refresh spinner and the slideshow's loading
      // state are cleared after any load-more.
      mRefreshLayout.setRefreshing(false);
      dissmissLoadingInSlideshow();
    } else {
      if (result != null) {
        ArrayList<MediaItem> songsQueues = result.getMediaItems();
        ArrayList<MediaFolder> models = result.getSubFolders();
        if (songsQueues.size() > 0 || models.size() > 0) {
          if ((loaderQuery != null) && (loaderQuery == DLNALoader.LoaderQuery.SEARCH)) {
            dlnaDirectory.getMediaItems().addAll(songsQueues);
            dlnaDirectory.getSubFolders().addAll(models);
            musicQueues.addAll(models);
            musicQueues.addAll(songsQueues);
            refreshContents();
            dissMissLoading(true, false, "");
          } else {
            // Clears the previous contents before refilling, so a refresh of the same folder does
            // not duplicate entries.
            clearItems();
            if (dlnaDirectory != null) {
              if (songsQueues != null && models != null && musicQueues != null) {
                try {
                  dlnaDirectory.getMediaItems().addAll(songsQueues);
                  musicQueues.addAll(songsQueues);
                } catch (Exception e) {
                  e.printStackTrace();
                }
                try {
                  dlnaDirectory.getSubFolders().addAll(models);
                  musicQueues.addAll(models);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
            // The browse path adds items before folders. sort then restores the chosen order,
            // which under NAME puts folders first.
            sort();
            dissMissLoading(true, false, "");
          }
        } else {
          if (mActivity != null) {
            dissMissLoading(false, false, mActivity.getString(R.string.no_items_found));
          }
        }
      } else {
        if (mActivity != null) {
          dissMissLoading(false, false, mActivity.getString(R.string.no_items_found));
        }
      }
    }
  }

  /**
   * Empties the directory's lists and musicQueues in place, keeping the same list objects.
   */
  private void clearItems() {
    try {
      if (dlnaDirectory != null) {
        ArrayList<MediaItem> songsQueues = dlnaDirectory.getMediaItems();
        ArrayList<MediaFolder> models = dlnaDirectory.getSubFolders();
        songsQueues.clear();
        models.clear();
      }
      if (musicQueues != null) {
        musicQueues.clear();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Switches the shared mode back to BROWSE and pops the latest container id and folder title. The
   * last id is pushed back, so a non-empty path never becomes empty. For example, [A, B] becomes
   * [A], and [A] stays [A].
   */
  public void onBackPressed() {
    loaderQuery = DLNALoader.LoaderQuery.BROWSE;
    if (!mCurrentPath.empty()) {
      String uri = mCurrentPath.peek();
      mCurrentPath.pop();
      if (!folders.empty()) {
        folders.pop();
      }
      if (mCurrentPath.empty()) {
        mCurrentPath.push(uri);
      }
    }
  }

  /**
   * Method for displaying popup while user performs some action on items
   * base on queue add.
   *
   * @param songsQueues
   * @param selectedIndex
   */
  private void showDialog(ArrayList<MediaItem> songsQueues, int selectedIndex) {
    // Dismiss any dialog that is currently showing before showing a new one.
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    // Only one dialog tagged "dialog" is kept. An existing one is dismissed, and any error while
    // dismissing is ignored.
    Fragment prev = getFragmentManager().findFragmentByTag("dialog");
    if (prev != null) {
      try {
        ((DialogFragment) prev).dismiss();
      } catch (Exception e) {
        // Do nothing
      }
    }

    // Create and show the dialog.
    DialogFragment newFragment = MusicQueueInteractionDialogFragment.getInstance(songsQueues, selectedIndex);
    ((MusicQueueInteractionDialogFragment) newFragment).setOnItemPlayListener(new MusicQueueInteractionDialogFragment.OnPlayListener() {
      @Override
      public void onPlay() {
        // Once playback starts from the dialog, the highlighted row is updated to the item now
        // playing.
        refreshAdapter();
      }
    });
    dialogBackStackId = newFragment.show(ft, "dialog");
  }

  /**
   * Method to add queue into playlist.
   *
   * @param clickedItem
   */
  private void preparePlaylist(MediaItem clickedItem) {
    // indexOf relies on MediaItem equality and gives -1 when the item is missing from
    // dlnaDirectory. loadMoreListener lets the player request further pages through the same
    // paging as the grid.
    int index = dlnaDirectory.getMediaItems().indexOf(clickedItem);
    ((MediaPlayerActivity) mActivity).preparePlaylist(dlnaDirectory.getMediaItems(), loadMoreListener, appContext,Source.DLNA,index);
  }

  private void refreshAdapter() {
    // The adapter is notified only when a playing URI exists and differs from the one already
    // highlighted.
    String currentUri = getCurrentUri();
    String adapterUri = musicDlnaAdapter.getCurrentUri();
    if (!TextUtils.isEmpty(currentUri)) {
      if (!currentUri.equals(adapterUri)) {
        musicDlnaAdapter.setCurrentUri(currentUri);
        musicDlnaAdapter.notifyDataSetChanged();
      }
    }
  }

  public String getCurrentUri() {
    String uri = null;
    MediaItem mediaItem;
    // The current item comes from the local MusicPlayer in ANDROID device mode, and from the
    // PlaylistManager in any other mode. The result is null when nothing is current.
    if (mApp.getDeviceMode() == DeviceMode.ANDROID) {
      mediaItem = musicPlayer.getCurrentMediaItem();
    } else {
      mediaItem = playlistManager.getCurrentItem();
    }
    uri = mediaItem != null ? mediaItem.getURI() : null;
    return uri;
  }

  public void refreshItem(MediaItem musicItem) {
    // A null item clears the highlight. Only MusicItem instances set a new URI, so other MediaItem
    // kinds leave the highlight unchanged.
    if (musicItem == null) {
      if (musicDlnaAdapter != null) {
        musicDlnaAdapter.setCurrentUri("");
        musicDlnaAdapter.notifyDataSetChanged();
      }
    } else if (musicItem instanceof MusicItem) {
      String trackuri = musicItem.getURI();
      if (musicDlnaAdapter != null) {
        musicDlnaAdapter.setCurrentUri(trackuri);
        musicDlnaAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onDeviceChanged() {
    notifyAdapter();
  }

  @Override
  public void onPlaylistItemUpdate() {
    // mApp is assigned in onAttach, so updates that arrive before attachment are ignored. Without
    // a current item, the highlight is cleared with an empty URI.
    if (mApp != null) {
      MediaItem mediaItem;
      if (mApp.getDeviceMode() == DeviceMode.ANDROID) {
        mediaItem = musicPlayer.getCurrentMediaItem();
      } else {
        mediaItem = playlistManager.getCurrentItem();
      }
      if (mediaItem != null) {
        String currentUri = mediaItem.getURI();
        musicDlnaAdapter.setCurrentUri(currentUri);
      } else {
        musicDlnaAdapter.setCurrentUri("");
      }
      notifyAdapter();
    }
  }

  @Override
  public void onMediaItemPlayed() {
  }

  public void notifyAdapter() {
    // The adapter refresh is posted to the UI thread, so this may be called from any thread. It
    // does nothing once the fragment is detached or before the adapter exists.
    Activity mActivity = getActivity();
    if (mActivity != null) {
      if (musicDlnaAdapter != null) {
        mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            musicDlnaAdapter.notifyDataSetChanged();
          }
        });
      }
    }
  }

  private void updateSlideShow(ArrayList<MediaItem> songsQueues) {
    // Pages loaded while a slideshow is open are passed to it as well, so it can show the new
    // items.
    SlideShowFragment slideShowFragment = SlideShowFragment.getInstance();
    if (slideShowFragment != null) {
      slideShowFragment.updateMediaItems(songsQueues);
    }
  }

  private void dissmissLoadingInSlideshow() {
    SlideShowFragment slideShowFragment = SlideShowFragment.getInstance();
    if (slideShowFragment != null) {
      slideShowFragment.dissMissLoading();
    }
  }

  /**
   * Sends the slideshow's requests for more items to the grid's scroll listener, so both share one
   * paging state (mStartIndex and totalCount).
   */
  SlideShowFragment.OnLoadMoreListener loadMoreListener = new SlideShowFragment.OnLoadMoreListener() {
    @Override
    public void onLoadMore(int page, int totalItemsCount) {
      if(scrollRefreshListener != null){
        scrollRefreshListener.onLoadMore(page,totalItemsCount);
      }
    }
  };

  ScrollRefreshListenerTW scrollRefreshListener = new ScrollRefreshListenerTW() {
    @Override
    public void onLoadMore(int page, int totalItemsCount) {
      // Paging applies to browse mode only, 25 entries per page. For example, with totalCount 60,
      // pages load at offsets 25 and 50. At 50, the check 50 + 25 < 60 fails and loading stops.
      if(loaderQuery ==  DLNALoader.LoaderQuery.BROWSE){
        if (mStartIndex + 25 < totalCount) {
          loadMore = true;
          mStartIndex += 25;
          String filter = "";
          loadDlnaAlbums(itemUri, loaderQuery, filter, true,null);
        }
      }
    }
  };

  @Override
  public void onDragFinished(int position) {
    // position indexes the adapter's items. A dropped folder does nothing, and a dropped item
    // starts playback just as a tap does.
    ArrayList<Object> list = musicDlnaAdapter.getItems();
    Object obj = list.get(position);
    if (obj instanceof MediaFolder) {

    } else if (obj instanceof MediaItem) {
      ArrayList<MediaItem> songsQueues = dlnaDirectory.getMediaItems();
      if (songsQueues != null && songsQueues.size() > 0) {
        MediaItem musicItem = (MediaItem) obj;
        preparePlaylist(musicItem);
      }
    }
  }

  /**
   * Builds a label entry such as "Tracks (12)" whose id matches the one onSuccess gives the cached
   * result: -1 artist, -2 album, -3 title, -4 image, -5 video, -6 track, -7 genre. The folder is
   * added as its own subfolder, so onDataLoaded finds one subfolder and lists it. A null type
   * gives a folder with no subfolders.
   */
  private MediaFolder getDefaultSearchAlbum(DLNALoader.SearchQueryType searchQueryType, int size) {
    MediaFolder folder = new MediaFolder(Source.DLNA);
    if (searchQueryType != null) {
        if (searchQueryType == DLNALoader.SearchQueryType.ARTIST_TYPE) {
        folder.setTitle("Artist (" + size + ")");
        folder.setId("-1");
        folder.addFolder(folder);
      } else if (searchQueryType == DLNALoader.SearchQueryType.ALBUM_TYPE) {
        folder.setTitle("Album (" + size + ")");
        folder.setId("-2");
        folder.addFolder(folder);
      } else if (searchQueryType == DLNALoader.SearchQueryType.TITLE_TYPE) {
        folder.setTitle("Title (" + size + ")");
        folder.setId("-3");
        folder.addFolder(folder);
      } else if (searchQueryType == DLNALoader.SearchQueryType.IMAGE_TYPE) {
        folder.setTitle("Image (" + size + ")");
        folder.setId("-4");
        folder.addFolder(folder);
      } else if (searchQueryType == DLNALoader.SearchQueryType.VIDEO_TYPE) {
        folder.setTitle("Videos (" + size + ")");
        folder.setId("-5");
        folder.addFolder(folder);
      } else if (searchQueryType == DLNALoader.SearchQueryType.TRACK_TYPE) {
        folder.setTitle("Tracks (" + size + ")");
        folder.setId("-6");
        folder.addFolder(folder);
      } else if (searchQueryType == DLNALoader.SearchQueryType.GENRE_TYPE) {
        folder.setTitle("Genres (" + size + ")");
        folder.setId("-7");
        folder.addFolder(folder);
      }
    }
    return folder;
  }

  @Override
  public void onClick(View view) {
    // Each header tap re-sorts by that column and remembers the choice for later re-sorts.
    int id = view.getId();
    switch (id) {
      case R.id.txt_album_title:
        sort(BrowseFragment.BrowseSortType.NAME);
        break;
      case R.id.txt_album_kind:
        sort(BrowseFragment.BrowseSortType.KIND);
        break;
        case R.id.txt_album_date:
        sort(BrowseFragment.BrowseSortType.DATE);
          break;
      default:
        break;
    }
  }
  private void sort() {
      sort(sortType);
  }

  /**
   * Sorts musicQueues in place, then rebuilds the playback list to match the new order. It bolds
   * the active header and refreshes the adapter.
   */
  private void sort(BrowseFragment.BrowseSortType sortType) {
      this.sortType = sortType;
      switch (sortType) {
          case NAME: {
              // Folders come before items, and each group is ordered by title ignoring case.
              // Entries of any other type compare as equal.
              Comparator<Object> itemComparator = new Comparator<Object>() {
                  @Override
                  public int compare(Object lhs, Object rhs) {
                      if (lhs instanceof MediaFolder && rhs instanceof MediaFolder) {
                          return ((MediaFolder) lhs).getTitle().compareToIgnoreCase(((MediaFolder) rhs).getTitle());
                      } else if (lhs instanceof MediaFolder && rhs instanceof MediaItem) {
                          return -1;
                      } else if (lhs instanceof MediaItem && rhs instanceof MediaFolder) {
                          return 1;
                      } else if (lhs instanceof MediaItem && rhs instanceof MediaItem) {
                          return ((MediaItem) lhs).getTitle().compareToIgnoreCase(((MediaItem) rhs).getTitle());
                      }
                      return 0;
                  }
              };
              Collections.sort(musicQueues, itemComparator);
          }
          break;
          case KIND: {
              // Folders are keyed by the localized folder label and items by MIME type, compared
              // ignoring case. For example, "audio/mpeg" sorts before "image/jpeg".
              Comparator<Object> itemComparator = new Comparator<Object>() {
                  @Override
                  public int compare(Object lhs, Object rhs) {
                      String lhsFileType = "";
                      String rhsFileType = "";

                      if (lhs instanceof MediaFolder) {
                          lhsFileType = getResources().getString(R.string.folder);
                      } else if (lhs instanceof MediaItem) {
                          lhsFileType = ((MediaItem) (lhs)).getMimeType();
                      }

                      if (rhs instanceof MediaFolder) {
                          rhsFileType = getResources().getString(R.string.folder);
                      } else if (rhs instanceof MediaItem) {
                          rhsFileType = ((MediaItem) (rhs)).getMimeType();
                      }
                      return lhsFileType.compareToIgnoreCase(rhsFileType);
                  }
              };
              Collections.sort(musicQueues, itemComparator);
          }
          break;
          case DATE: {
              // Dates are parsed as dd-MM-yyyy and the comparator is reversed. The result is:
              // entries containing "Today" first, then dated entries newest first, then entries
              // without a date. A date that fails to parse leaves the result at 0, so those two
              // entries compare as equal.
              final SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
              Comparator<Object> itemComparator = new Comparator<Object>() {
                  @Override
                  public int compare(Object lhs, Object rhs) {
                      int result = 0;
                      String lhsModifieddate = "";
                      String rhsModifieddate = "";

                      if (lhs instanceof MediaFolder) {
                          lhsModifieddate = ((MediaFolder) (lhs)).getDate();
                      } else if (lhs instanceof MediaItem) {
                          lhsModifieddate = ((MediaItem) (lhs)).getDate();
                      }

                      if (rhs instanceof MediaFolder) {
                          rhsModifieddate = ((MediaFolder) (rhs)).getDate();
                      } else if (rhs instanceof MediaItem) {
                          rhsModifieddate = ((MediaItem) (rhs)).getDate();
                      }
                      lhsModifieddate = lhsModifieddate == null ? "" : lhsModifieddate;
                      rhsModifieddate = rhsModifieddate == null ? "" : rhsModifieddate;
                      try {
                          if ((lhsModifieddate.contains("Today") && rhsModifieddate.contains("Today"))
                                  || (TextUtils.isEmpty(lhsModifieddate) && TextUtils.isEmpty(rhsModifieddate))) {
                              return 0;
                          }
                          // Traced before the reversal: a "Today" left side gives 1, a "Today" or
                          // empty right side gives -1, and an empty left side against a date gives
                          // -1. After reversal, "Today" moves ahead and empty dates move behind.
                          if (!lhsModifieddate.contains("Today") && !TextUtils.isEmpty(rhsModifieddate)) {
                              if (!rhsModifieddate.contains("Today") && !TextUtils.isEmpty(lhsModifieddate)) {
                                  if (!lhsModifieddate.contains("Today") || !rhsModifieddate.contains("Today")) {
                                      result = f.parse(lhsModifieddate).compareTo(f.parse(rhsModifieddate));
                                  }
                              } else {
                                  result = -1;
                              }
                          } else {
                              result = 1;
                          }
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                      return result;
                  }
              };
              Collections.sort(musicQueues, Collections.reverseOrder(itemComparator));
          }
          default:
              break;
      }
      addDatatoPresender();
      refreshHeaders(sortType);
      refreshContents();
  }

  /**
   * Rebuilds the directory's media list from the sorted musicQueues, dropping folders.
   * preparePlaylist's index and the list handed to the player then follow the displayed order.
   */
  private void addDatatoPresender() {
      if (musicQueues != null) {
          ArrayList<MediaItem> items = new ArrayList<MediaItem>();
          for (Object obj : musicQueues) {
              if (obj instanceof MediaItem) {
                  items.add((MediaItem) obj);
              }
          }
          dlnaDirectory.getMediaItems().clear();
          dlnaDirectory.addAllMedia(items);
      }
  }

  private void refreshHeaders( BrowseFragment.BrowseSortType sortType) {
      // Nothing changes unless all three headers exist. All are reset to normal, then the active
      // sort's header is made bold.
      if (txtNameSort != null && txtDate != null && txtKind != null) {
          txtNameSort.setTypeface(null, Typeface.NORMAL);
          txtKind.setTypeface(null, Typeface.NORMAL);
          txtDate.setTypeface(null, Typeface.NORMAL);
          switch (sortType) {
              case NAME:
                  txtNameSort.setTypeface(null, Typeface.BOLD);
                  break;
              case KIND:
                  txtKind.setTypeface(null, Typeface.BOLD);
                  break;
              case DATE:
                  txtDate.setTypeface(null, Typeface.BOLD);
                  break;
              default:
                  break;
          }
      }
  }

}
