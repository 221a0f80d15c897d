/*
 * Shows a grid of video tiles loaded from a remote category feed, the local favourites table or a
 * search service, and passes taps and drags to the hosting activity for playback. Two AsyncTask
 * subclasses do the loading: LoadDataTask serves feeds and favourites, and LoadSearchDataTask
 * serves search. Both fetch JSON through startUrlCheck, turn it into VideoItems with
 * parseUserFromJson or parseSearchJson, and on the UI thread rewrite videoContents, the one list
 * that the adapter and the application also hold. Scrolling drives paging: search pages follow
 * searchNextPageToken, and other feeds request windows of 20 items keyed by item count in
 * requestQue. When scrolling stops, playOrPauseOnScroll pauses the inline player if its tile has
 * left the visible window.
 */
package com.calvinix.mediaplayer.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.reindeercrafts.swiperefreshlayout.SwipeRefreshLayoutCommon;
import com.calvinix.mediaplayer.DragController;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.VideoListAdapter;
import com.calvinix.mediaplayer.customviews.CustomVideoPlayerView;
import com.calvinix.mediaplayer.customviews.TwoWayView;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.interfaces.GridLastItemReachedListener;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.listeners.OnVideoContextOverlayListener;
import com.calvinix.mediaplayer.listeners.ScrollRefreshListenerRV;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.Content;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.LanguageItem;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.model.VideoItemList;
import com.calvinix.mediaplayer.model.VideoSearchResult;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.DateUtils;
import com.calvinix.mediaplayer.utils.Enums;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.calvinix.mediaplayer.utils.TimeUtilities;
import com.calvinix.mediaplayer.utils.TopBar;
import com.calvinix.mediaplayer.utils.UrlUtilClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.ItemClickSupport;
import org.lucasr.twowayview.TwoWayLayoutManager;
import org.lucasr.twowayview.widget.DividerItemDecoration;

/**
 * Receives load-more calls through onGridLastItemReached and drop results through onDragFinished
 * after a long-press drag started in onViewCreated.
 */
public class VideoListFragment extends BaseFragment
		implements GridLastItemReachedListener, OnDragResult {

	private MediaPlayerActivity mediaPlayerActivity;
	private PreferenceManager preferenceManager;
	private MediaPlayerApplication mApp;
	/**
	 * Set by onSearch on the UI thread and read by the background tasks when they build search
	 * URLs.
	 */
	public String searchQuery;
	private DBHelper dbHelper;
	String bestYouTubeLink = "";
	String secondndBestLink = "";
	private PlaylistManager playlistManager;
	/**
	 * This one instance goes to the adapter in onViewCreated and to the application in onAttach,
	 * and the fragment never reassigns it, only clears and appends, so every holder sees the same
	 * contents.
	 */
	ArrayList<MediaItem> videoContents = new ArrayList<MediaItem>();
	/**
	 * Category id from the arguments; onSearch overwrites it with SEARCH_CATEGORY. "-2" means
	 * favourites from the database, and "-1" loads the highlights feed for its first page and
	 * never pages after that.
	 */
	private String menu_item_id;
	private TwoWayView mRecyclerView;
	private VideoListAdapter mAdapter;
	private OnVideoContextOverlayListener parentCallback;
	private PlaylistGallery playlistGallery;
	/**
	 * Holds the latest RecyclerView scroll state from the listener, not a position;
	 * maintainVideoState hands it to updateState.
	 */
	private int scrollPosition = 0;
	private String searchSource = "";
	private String TAG = VideoListFragment.class.getName();
	/**
	 * Argument key under which newInstance stores the category id that onCreate reads into
	 * menu_item_id.
	 */
	private static final String MENU_ITEM_ID = "media_url";
	private static final String SHOW_DRAWER = "show_drawer";
	private static final String ARG_IS_SEARCHING = "is_searching";
	private boolean isSearching = false;
	private static final String ARG_BACK_TO_SETTINGS = "back_to_settings";
	private static final String ARG_BACK_TO_START_UP = "back_to_startup";
	/**
	 * Ids of the two placeholder tiles that addDummyItems puts at the head of the list on phones;
	 * the click and drop handlers compare against them to open the language chooser or search
	 * instead of playing.
	 */
	public static String VideoItemLanguage = "videoItemLanguage";
	public static String VideoItemSearch = "videoItemSearch";
	private int videoItemIndex = 0;
	/**
	 * Static, so every instance shares it and the most recently created fragment's argument wins.
	 */
	private static boolean show_drawer;
	/**
	 * Set when a search answer has no next token or a search load-more returns nothing; while
	 * true, onLoadMore starts no more search tasks, and onSearch clears it.
	 */
	private boolean isLastPage = false;
	/**
	 * An empty token asks for the first search page; parseSearchJson replaces it after each
	 * answer.
	 */
	private String searchNextPageToken = "";
	public static final String SEARCH_CATEGORY = "-3";
	public static final String TUTORIAL_VIDEO_CATEGORY = "-10";
	boolean backToSettings = false;
	boolean backToStartUp = false;
	SwipeRefreshLayoutCommon swipeRefreshLayoutCommon;
	View parentView;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param videoUrl
	 *            Video Url
	 * @param showDrawer
	 *            Chek whether to show or hide drawer
	 * 
	 * @return A new instance of fragment VideoListFragment.
	 */
	public static VideoListFragment newInstance(String videoUrl,
			boolean showDrawer, boolean isSearching, boolean backToSettings,
			boolean backToStartUp) {
		VideoListFragment fragment = new VideoListFragment();
		// Only show search button when not searching
		fragment.setIsSearchButtonVisible(!isSearching);
		Bundle args = new Bundle();
		args.putString(MENU_ITEM_ID, videoUrl);
		args.putBoolean(SHOW_DRAWER, showDrawer);
		args.putBoolean(ARG_IS_SEARCHING, isSearching);
		args.putBoolean(ARG_BACK_TO_SETTINGS, backToSettings);
		args.putBoolean(ARG_BACK_TO_START_UP, backToStartUp);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Non-search variant: isSearching is false, so the search button stays visible unless a back
	 * flag hides it in onCreate.
	 */
	public static VideoListFragment newInstance(String videoUrl,
			boolean showDrawer, boolean backToSettings, boolean backToStartUp) {
		return newInstance(videoUrl, showDrawer, false, backToSettings,
				backToStartUp);
	}

	public VideoListFragment() {
	}

	/**
	 * getArguments() is dereferenced directly, so the fragment must be built through newInstance;
	 * without a Bundle these reads would throw.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu_item_id = getArguments().getString(MENU_ITEM_ID);
		show_drawer = getArguments().getBoolean(SHOW_DRAWER);
		isSearching = getArguments().getBoolean(ARG_IS_SEARCHING);
		backToSettings = getArguments().getBoolean(ARG_BACK_TO_SETTINGS);
		backToStartUp = getArguments().getBoolean(ARG_BACK_TO_START_UP);
		// Overrides the visibility chosen in newInstance: in startup or settings mode the search
		// button is hidden even when not searching.
		if (backToStartUp || backToSettings) {
			setIsSearchButtonVisible(false);
		}
	}

	private TextView txtNoItem;
	private ProgressBar progressBar;
	private FrameLayout loadingContainer;
	/**
	 * Orders by title with String.compareTo, which is case sensitive; a null title on the left
	 * side throws.
	 */
	Comparator<VideoItem> itemComparatorName = new Comparator<VideoItem>() {
		@Override
		public int compare(VideoItem lhs, VideoItem rhs) {
			String key1 = lhs.getTitle();
			String key2 = rhs.getTitle();
			return key1.compareTo(key2);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_spannable_grid, container,
				false);
	}

	ScrollRefreshListenerRV scrollRefreshListener = new ScrollRefreshListenerRV() {

		@Override
		public void onScrollStateChanged(RecyclerView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// The state is stored before maintainVideoState runs, because updateState reads it
			// from the field.
			scrollPosition = scrollState;
			maintainVideoState();
			Log.e("scrolled", "statechange: " + scrollState);
		}

		@Override
		public void onStartPosition(boolean topRow) {
			// Pull-to-refresh is enabled only while the first row is visible, so the gesture does
			// not compete with scrolling the grid.
			swipeRefreshLayoutCommon.setEnabled(topRow);
			Log.e("scrolled", "onstart: " + topRow);
		}

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			Log.e("loadingmore", " " + totalItemsCount);
			// Search pages through the token until isLastPage is set, the "-1" highlights feed
			// never pages, and every other category goes through the deduplicating request queue.
			if (menu_item_id.equals(SEARCH_CATEGORY)) {
				if (!isLastPage)
					new LoadSearchDataTask(true).execute(menu_item_id,
							searchQuery);
			} else if (!menu_item_id.equals("-1"))
				onGridLastItemReached();
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		parentView = view;
		mediaPlayerActivity = (MediaPlayerActivity) getActivity();

		// In startup or settings mode the top bar loses its search button, and on tablets its
		// language button too; otherwise tablets show the language button.
		if (backToStartUp || backToSettings) {
			TopBar.get(mediaPlayerActivity).setSearchButtonVisibility(
					View.GONE);
			if (mediaPlayerActivity.isTablet()) {
				// Hide lang button too if we'rein startup or settings
				TopBar.get(mediaPlayerActivity).setLangButtonVisibility(
						View.GONE);
			}
		} else {
			if (mediaPlayerActivity.isTablet()) {
				TopBar.get(mediaPlayerActivity).setLangButtonVisibility(
						View.VISIBLE);
			}
		}

		if (show_drawer) {
			mediaPlayerActivity.disableDrawer();
		} else {
			mediaPlayerActivity.lockDrawer();
		}
		if (!mediaPlayerActivity.isTablet()) {
		}

		swipeRefreshLayoutCommon = (SwipeRefreshLayoutCommon) view
				.findViewById(R.id.swipe_refresh_layout);

		swipeRefreshLayoutCommon
				.setDirection(mediaPlayerActivity.isTablet() ? 0 : 1);
		swipeRefreshLayoutCommon
				.setOnRefreshListener(new SwipeRefreshLayoutCommon.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Before reloading, a refresh stops the current playback through
						// setCurrentPlaylistVideoItem(null) and clears the preview flag on the
						// player's current item, so the reloaded tiles start without an active
						// player.
						swipeRefreshLayoutCommon.setRefreshing(true);
						mediaPlayerActivity.onPreview(null);
						setCurrentPlaylistVideoItem(null);
						MediaItem item = CustomVideoPlayerView.getInstance(
								mediaPlayerActivity).getMediaItem();
						if (item != null && item instanceof VideoItem) {
							if (((VideoItem) item).showPreview) {
								((VideoItem) item).showPreview = false;
							}
						}

						reloadData();
					}
				});

		mRecyclerView = (TwoWayView) view.findViewById(R.id.spannable_grid);
		// The grid stays hidden until a load ends in showContents.
		mRecyclerView.setVisibility(View.GONE);

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLongClickable(true);
		// preferenceManager is set in onAttach, which the fragment lifecycle runs before
		// onViewCreated, so the adapter gets a non-null value.
		mAdapter = new VideoListAdapter(mediaPlayerActivity, mRecyclerView,
				videoContents, preferenceManager);
		// setListeners is called only here, so setOnVideoPlayerSelectionListener has to run before
		// the view is created for the adapter to get the callback.
		mAdapter.setListeners(parentCallback, this);
		mRecyclerView.setAdapter(mAdapter);

		loadingContainer = (FrameLayout) view
				.findViewById(R.id.loadingContainer);
		txtNoItem = (TextView) view.findViewById(R.id.txt_no_item);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
		ItemClickSupport itemClick = ItemClickSupport.addTo(mRecyclerView);
		itemClick.setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(RecyclerView parent, View view,
					int position, long id) {
				// Long press does nothing in startup mode; otherwise only a tile with no player,
				// preview, queue overlay or TV playback opens the drag layer. A cast or index
				// failure is logged, and returning false leaves the event unconsumed.
				try {
					if (goToStartUp()) {
						// disable long press in StartUp
					} else {
						final VideoItem videoItem = (VideoItem) videoContents
								.get(position);
						// Show drag layer if none of these values are true.
						if (!videoItem.isNowPlaying
								&& !videoItem.showPreview
								&& !videoItem.showQueueOverlay
								&& !videoItem.isPlayingOnTv) {
							mAdapter.removePlayerOverlay(videoItem, position);
							// Disabled while dragging; onDragFinished and onBackButtonPressed turn
							// it back on.
							swipeRefreshLayoutCommon.setEnabled(false);
							DragController.get(getActivity()).showDragLayer(
									VideoListFragment.this, view, mRecyclerView,
									position, videoItem);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		itemClick.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

			@Override
			public void onItemClick(RecyclerView parent, View child,
					int position, long id) {
				// Guards against a click arriving for a position past the list, for example after
				// the list was cleared by a reload.
				if (position < videoContents.size()) {
					if (videoContents.get(position).getId()
							.equals(VideoListFragment.VideoItemLanguage)) {
						LanguageSelectionVideoList(view);
					} else if (videoContents.get(position).getId()
							.equals(VideoListFragment.VideoItemSearch)) {

						mediaPlayerActivity.onSubMenuItemSelectedforSearch(
								R.string.search, SEARCH_CATEGORY, false);
						mediaPlayerActivity.showSearchFragment(true);
						mediaPlayerActivity
								.adjustContainerViewHeightForSearch(true);

					} else {
						// Play path: phone interaction handling, stopping the music player,
						// flagging a user selection, switching the app context to VIDEO, then the
						// overlays. sendAnalytics runs after showPlayerOverlays and reports only
						// if the item's isNowPlaying flag is set at that point.
						userPickedAVideo();
						mediaPlayerActivity.hideAndStopMusicPlayer();
						mediaPlayerActivity.mVideoController
								.setUserSelectedAVideo(true);
						mApp.setCurrentlySelectedContext(AppContext.VIDEO);
						mAdapter.showPlayerOverlays(position);
						sendAnalytics((VideoItem) videoContents.get(position));
					}
				}
			}

		});

		mRecyclerView.setOnScrollListener(scrollRefreshListener);

		Drawable divider = getResources().getDrawable(R.drawable.divider);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(divider));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// The database helper is created once and reused across view recreations, since the field
		// outlives the view.
		if (dbHelper == null) {
			dbHelper = CommonFunctions.getDBObject(mediaPlayerActivity);
		}
		// Search mode starts with no loading view and no request; the grid stays empty until
		// onSearch starts a LoadSearchDataTask.
		if (menu_item_id.equals(SEARCH_CATEGORY)) {
			loadingContainer.setVisibility(View.GONE);
		} else {
			loadingContainer.setVisibility(View.VISIBLE);

			reloadData();
		}
		enableSearchViewIfNeeded();

	}

	/**
	 * Reports playback only when the device mode is ANDROID and the item is flagged as now
	 * playing; a missing application object skips it.
	 */
	private void sendAnalytics(VideoItem mediaItem) {
		if (mApp == null) {
			return;
		}
		// (Android setup - Android playing)
		if (mApp.getDeviceMode() == DeviceMode.ANDROID && mediaItem != null
				&& mediaPlayerActivity != null && mediaItem.isNowPlaying) {
			mediaPlayerActivity.sendAnalytics(mediaItem,
					"video_playing_android");
		}
	}

	/**
	 * showLoading, showNoItemsFound and showContents switch between three exclusive looks:
	 * spinner, empty text, or grid.
	 */
	private void showLoading() {
		loadingContainer.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		txtNoItem.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.GONE);
	}

	private void showNoItemsFound(boolean isSearch) {
		loadingContainer.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		txtNoItem.setVisibility(View.VISIBLE);
		mRecyclerView.setVisibility(View.GONE);

		if (mediaPlayerActivity != null) {
			String txt;
			// Favourites ("-2") get their own empty text; among other categories, searches say no
			// results and the rest say no items.
			if (!TextUtils.isEmpty(menu_item_id)
					&& menu_item_id.equals("-2")) {
				txt = mediaPlayerActivity.getResources().getString(
						R.string.no_item_to_display);
			} else if (isSearch) {
				txt = mediaPlayerActivity.getResources().getString(
						R.string.no_results_found);
			} else {
				txt = mediaPlayerActivity.getResources().getString(
						R.string.no_items_found);
			}
			txtNoItem.setText(txt);
		}
	}

	private void showContents() {
		loadingContainer.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.VISIBLE);
		// Also ends a pull-to-refresh spinner, because a refresh skips showLoading and this is
		// where it finishes.
		if (swipeRefreshLayoutCommon != null
				&& swipeRefreshLayoutCommon.isRefreshing()) {
			swipeRefreshLayoutCommon.setRefreshing(false);
		}
	}

	private void userPickedAVideo() {
		// Runs only on phones in ANDROID device mode; it goes through the static player instance,
		// not one held by this fragment.
		if (mediaPlayerActivity != null && !mediaPlayerActivity.isTablet()
				&& mApp != null && mApp.getDeviceMode() == DeviceMode.ANDROID) {
			CustomVideoPlayerView video = CustomVideoPlayerView.myObject;
			video.handleUserInteractionForPhone();
		}
	}

	/**
	 * Same routing as a tap, except a dropped video builds a playlist from the whole grid starting
	 * at the dropped position before its overlays are shown.
	 */
	@Override
	public void onDragFinished(int selectedItemPosition) {
		// Re-enable swipe refresh after drag is finished.
		swipeRefreshLayoutCommon.setEnabled(true);

		if (videoContents.get(selectedItemPosition).getId()
				.equals(VideoItemLanguage)) {
			LanguageSelectionVideoList(parentView);
		} else if (videoContents.get(selectedItemPosition).getId()
				.equals(VideoItemSearch)) {

			mediaPlayerActivity.onSubMenuItemSelectedforSearch(
					R.string.search, SEARCH_CATEGORY, false);
			mediaPlayerActivity.showSearchFragment(true);
			mediaPlayerActivity.adjustContainerViewHeightForSearch(true);

		} else {
			// Kill all radio any music players running in background
			mediaPlayerActivity.hideAndStopMusicPlayer();
			preparePlaylist(selectedItemPosition);
			// Let the video controller know that we'll be
			// playing a video now.
			mediaPlayerActivity.mVideoController.setUserSelectedAVideo(true);
			mAdapter.showPlayerOverlays(selectedItemPosition);
		}
	}

	private void LanguageSelectionVideoList(View view) {
		mediaPlayerActivity.showLanguageChooser(true);
	}

	/**
	 * Search only stops the spinner and fetches nothing. Favourites stop the spinner first, so
	 * LoadDataTask.onPreExecute sees no refresh and shows the loading view. Other categories keep
	 * the spinner, so the grid stays visible until onPostExecute ends the refresh.
	 */
	public void reloadData() {
		if (menu_item_id.equals(SEARCH_CATEGORY)) {
			swipeRefreshLayoutCommon.setRefreshing(false);
		} else if (menu_item_id.equals("-2")) {
			swipeRefreshLayoutCommon.setRefreshing(false);
			new LoadDataTask(false, 0).execute(menu_item_id);
		} else {
			new LoadDataTask(false, 0).execute(menu_item_id);
		}
	}

	public boolean getIsSearching() {
		return isSearching;
	}

	/**
	 * Before allowing the activity to go back or navigating to another screen
	 * hide the drag layer.
	 */
	@Override
	public void onBackButtonPressed() {

		// Only when a drag is in progress: hides the fade overlay, re-enables pull-to-refresh that
		// the long press disabled, and dismisses the drag layer.
		if (DragController.get(getActivity()).isVisible()) {
			// Hide the semi transperent over lay above grid and drag layer.
			getActivity().findViewById(R.id.fade_view).setVisibility(
					View.GONE);
			swipeRefreshLayoutCommon.setEnabled(true);
			DragController.get(getActivity()).dismiss();
		}
	}

	@Override
	public void refreshListViews() {
	}

	/**
	 * Reloads the empty-state string from resources without changing visibility; it picks the text
	 * from the isSearching argument rather than from a parameter.
	 */
	@Override
	public void refreshViews() {
		try {
			if (txtNoItem != null) {
				if (mediaPlayerActivity != null) {
					String txt;
					if (!TextUtils.isEmpty(menu_item_id)
							&& menu_item_id.equals("-2")) {
						txt = mediaPlayerActivity.getResources().getString(
								R.string.no_item_to_display);
					} else if (isSearching) {
						txt = mediaPlayerActivity.getResources().getString(
								R.string.no_results_found);
					} else {
						txt = mediaPlayerActivity.getResources().getString(
								R.string.no_items_found);
					}
					txtNoItem.setText(txt);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initAdapter() {
	}

	private void preparePlaylist(int selectedItemPosition) {
		// Hands the entire grid list to the activity with the chosen index as the start.
		mediaPlayerActivity.preparePlaylist(this.videoContents, null,
				AppContext.VIDEO, Source.WEB, selectedItemPosition);

	}

	/**
	 * Scroll changes affect playback only when the user picked a video and has not paused it.
	 */
	public void maintainVideoState() {
		if (mediaPlayerActivity != null
				&& !mediaPlayerActivity.mVideoController.getUserPaused()
				&& mediaPlayerActivity.mVideoController.isUserSelectedAVideo()) {
			updateState(scrollPosition);
		}
	}

	/**
	 * Reads query, source and page token from the fragment's fields rather than from its execute
	 * params; loadMore chooses append or replace.
	 */
	class LoadSearchDataTask extends
			AsyncTask<String, Void, List<VideoItem>> {
		private boolean loadMore = false;

		public LoadSearchDataTask(boolean loadmore) {
			this.loadMore = loadmore;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A load-more keeps the grid on screen instead of switching to the spinner.
			if (!loadMore) {
				showLoading();
			}
		}

		@Override
		protected List<VideoItem> doInBackground(String... params) {
			String url;
			int langSelection = preferenceManager.getVideoLangSelection();
			String getMe = "";
			if (langSelection != 0) {
				ArrayList<LanguageItem> list = LanguageItem
						.getLanguageFilters(mediaPlayerActivity);
				LanguageItem athem = list.get(langSelection);

				getMe = "&loc=" + athem.getLocation() + "&lang="
						+ athem.getLanguage();
			}
			// The token from the previous answer selects the page; an empty token gives the first
			// page.
			url = UrlUtilClass.getUrlForSearch(searchSource, searchQuery,
					searchNextPageToken);
			// Runs on the worker thread; a network failure gives an empty string, and
			// parseSearchJson then returns an empty list.
			String jsonstring = startUrlCheck(url);

			return parseSearchJson(jsonstring);

		}

		@Override
		protected void onPostExecute(List<VideoItem> result) {
			super.onPostExecute(result);
			// A new search replaces the list and scrolls to the top after 500 ms; a load-more
			// appends. An empty load-more marks the last page, and an empty new search clears the
			// grid.
			if (result != null && result.size() > 0) {
				if (!loadMore) {
					videoContents.clear();
					videoContents.addAll(getFormattedDateAndDurationList(result));
					mAdapter.notifyDataSetChanged();
					mRecyclerView.postDelayed(new Runnable() {

						@Override
						public void run() {
							mRecyclerView.smoothScrollToPosition(0);
						}
					}, 500);
				} else {
					videoContents.addAll(getFormattedDateAndDurationList(result));
					mAdapter.notifyDataSetChanged();
				}
			} else {
				if (!loadMore) {
					videoContents.clear();
					mAdapter.notifyDataSetChanged();
				} else {
					isLastPage = true;
				}
			}
			// The final look depends on the whole list, not on this batch, so an empty load-more
			// leaves earlier results showing.
			if (videoContents != null && videoContents.size() > 0) {
				showContents();
			} else {
				showNoItemsFound(true);
			}

		}
	}

	/**
	 * requestQ is the item count under which updateRequestQue queued this load; onPostExecute
	 * frees it only when the result is null.
	 */
	class LoadDataTask extends AsyncTask<String, Void, List<VideoItem>> {
		int noOfAdapterviewCount = 0;
		private boolean loadMore = false;
		int requestQ = 0;

		public LoadDataTask(boolean loadMore, int requestQ) {
			this.loadMore = loadMore;
			this.requestQ = requestQ;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!loadMore) {
				// During pull-to-refresh the grid stays visible with the refresh spinner instead
				// of the full loading view.
				if (!swipeRefreshLayoutCommon.isRefreshing()) {
					showLoading();
				}
			}
		}

		@Override
		protected List<VideoItem> doInBackground(String... params) {

			String url = "";
			List<VideoItem> contents = null;
			// Favourites come from the local database in one piece and never page.
			if (params[0].toString().equals("-2")) {
				VideoItemList videoList = dbHelper
						.retrieveAllFavouritesOrPlaylist(Enums.TableType.FAVOURITE_TYPE);
				if (videoList != null) {
					contents = videoList.content;
				}
			} else if (params[0].toString().equals(
					VideoListFragment.SEARCH_CATEGORY)) {
				// Start offset is the current item count, or 0 during a refresh, which also resets
				// the scroll listener's paging; the search URL itself uses only the query and the
				// page token.
				noOfAdapterviewCount = videoContents.size();
				if (swipeRefreshLayoutCommon.isRefreshing()) {
					noOfAdapterviewCount = 0;
					resetScrollListener();
				}
				noOfAdapterviewCount = noOfAdapterviewCount + 1;

				int langSelection = preferenceManager.getVideoLangSelection();
				String getMe = "";
				if (langSelection != 0) {
					ArrayList<LanguageItem> list = LanguageItem
							.getLanguageFilters(mediaPlayerActivity);
					LanguageItem athem = list.get(langSelection);

					getMe = "&loc=" + athem.getLocation() + "&lang="
							+ athem.getLanguage();
				}
				url = UrlUtilClass.getUrlForSearch(searchQuery,
						searchNextPageToken);
				String jsonstring = startUrlCheck(url);

				contents = parseSearchJson(jsonstring);

			} else {
				// Offset is the number of tiles already shown. A first load or a refresh starts at
				// 0 and resets the scroll listener, so its page counting starts over too.
				noOfAdapterviewCount = videoContents.size();
				if (!loadMore || swipeRefreshLayoutCommon.isRefreshing()) {
					noOfAdapterviewCount = 0;
					resetScrollListener();
				}

				String getMe = "";
				int langSelection = preferenceManager.getVideoLangSelection();
				// A non-zero selection indexes the language filter list for location and language;
				// selection 0 falls back to English. The app's own language is always sent as
				// preslang.
				if (langSelection != 0) {
					ArrayList<LanguageItem> list = LanguageItem
							.getLanguageFilters(mediaPlayerActivity);
					LanguageItem athem = list.get(langSelection);

					getMe = "&loc=" + athem.getLocation() + "&lang="
							+ athem.getLanguage() + "&preslang="
							+ preferenceManager.getLanguage();
				} else {
					getMe = "&lang=EN&preslang="
							+ preferenceManager.getLanguage();
				}

				// Tutorial videos ignore the filter choice and pick by app language: NL and FR get
				// a BE location, anything else gets English.
				if (!TextUtils.isEmpty(menu_item_id) && menu_item_id.equals(TUTORIAL_VIDEO_CATEGORY)) {
					String lang = preferenceManager.getLanguage().toUpperCase();
					if(lang.equals("NL")){
						getMe = "&loc=BE&lang=NL&preslang=NL";
					}else if(lang.equals("FR")){
						getMe = "&loc=BE&lang=FR&preslang=FR";
					}else{
						getMe = "&lang=EN&preslang=EN";
					}

				}

				// previousLangforVideo is static and shared. When these parameters differ from the
				// last grid request, the offset goes back to 0 and scrolling paging restarts.
				if (!MediaPlayerApplication.previousLangforVideo.equals(getMe)) {
					noOfAdapterviewCount = 0;
					resetScrollListener();
				}
				Log.d(TAG, "noOfAdapterviewCount: " + noOfAdapterviewCount);
				// The highlights category uses its own URL and the search-format parser, and only
				// for offset 0.
				if ((params[0].toString().equals("-1"))
						&& (noOfAdapterviewCount == 0)) {
					noOfAdapterviewCount = noOfAdapterviewCount + 1;
					url = UrlUtilClass.getUrlVideoHighLights();
					MediaPlayerApplication.previousLangforVideo = getMe;
					Log.v("VideoList", "VideoList : " + url);
					String jsonstring = startUrlCheck(url);
					contents = parseSearchJson(jsonstring);
				} else {
					// Pages the grid feed by item count: with 40 items already shown, the request
					// covers 40 to 60. On a phone the two dummy tiles are left out of the count.
					if (noOfAdapterviewCount >= 2 && videoContents.size() >= 2
							&& videoContents.get(0).getId()
									.equals(VideoListFragment.VideoItemLanguage)) {
						// The check against tile 0 holds only when addDummyItems ran, so tablets,
						// search and tutorials keep the raw count.
						noOfAdapterviewCount = noOfAdapterviewCount - 2;
					}
					url = UrlUtilClass
							.getUrlVideoContextGrid(params[0],
									noOfAdapterviewCount, noOfAdapterviewCount
											+ 20, getMe);
					// Recorded before the request so the next load compares its parameters against
					// this one.
					MediaPlayerApplication.previousLangforVideo = getMe;
					Log.v("VideoList", "VideoList : " + url);
					String jsonstring = startUrlCheck(url);
					// Feed answers use the "content" format, unlike the highlights and search
					// branches above.
					contents = parseUserFromJson(jsonstring);
				}
			}

			return contents;

		}

		@Override
		protected void onPostExecute(List<VideoItem> result) {
			super.onPostExecute(result);
			// A first load rebuilds the list as dummies followed by the results; a load-more
			// appends to what is there.
			if (result != null && result.size() > 0) {
				if (!loadMore) {
					videoContents.clear();
					addDummyItems();
					initAdapter();
					videoContents.addAll(getFormattedDateAndDurationList(result));
				} else {
					videoContents.addAll(getFormattedDateAndDurationList(result));
				}
				mAdapter.notifyDataSetChanged();
			} else if (result != null && result.size() == 0) {
				if (!loadMore) {
					// If there are no results still show video language
					// thumbnail.
					videoContents.clear();
					addDummyItems();
					mRecyclerView.getAdapter().notifyItemChanged(0);
				}
			} else if (loadMore) {
				// Non-null load-more results keep their count in requestQue, so that offset is not
				// asked for again; only a null result frees it for a retry.
				removeFromRequestQueue(requestQ);
			}
			// With placeholders at 0 and 1, a first load scrolls to position 2, the first real
			// video, after 500 ms.
			if (videoContents.size() >= 2
					&& videoContents.get(0).getId()
							.equals(VideoListFragment.VideoItemLanguage)) {
				if (!loadMore)
					mRecyclerView.postDelayed(new Runnable() {

						@Override
						public void run() {
							mRecyclerView.smoothScrollToPosition(2);
						}
					}, 500);
			}

			if (!loadMore) {
				if (videoContents != null && videoContents.size() > 0) {
					// TabletOrTv is true when isTablet() is false. With Java precedence, the test
					// is (!loadMore & TabletOrTv & (size 2 and not tutorial)) or (size 0 and
					// tutorial). Example: a phone category that returns nothing leaves only the
					// two placeholders, size 2, so the empty text is shown.
					boolean TabletOrTv = !isTablet();
					if ((!loadMore & TabletOrTv)
							& (videoContents.size() == 2 && !menu_item_id
									.equals(TUTORIAL_VIDEO_CATEGORY)) ||
									(videoContents.size() == 0 && menu_item_id
									.equals(TUTORIAL_VIDEO_CATEGORY))) {
						showNoItemsFound(false);
					} else {
						showContents();
					}
				} else {
					showNoItemsFound(false);
				}
			}

			// Ends a pull-to-refresh here for every outcome, since the paths above call
			// showContents only for a non-empty first load.
			if (swipeRefreshLayoutCommon.isRefreshing()) {
				swipeRefreshLayoutCommon.setRefreshing(false);
			}

			if (mediaPlayerActivity.isTablet()) {
				// On tablets every completed load nudges the grid by 8 pixels on each axis.
				mRecyclerView.smoothScrollBy(8, 8);
			}

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Sets the activity, application, preferences and playlist manager used by onViewCreated
		// and the tasks, and registers the shared list with the application.
		mediaPlayerActivity = (MediaPlayerActivity) activity;
		mApp = (MediaPlayerApplication) mediaPlayerActivity
				.getApplicationContext();
		preferenceManager = PreferenceManager.getPrefs(mediaPlayerActivity);
		playlistManager = PlaylistManager.getInstance(mApp);
		mApp.setAllVideoItems(videoContents);

	}

	public void showQueueInteraction() {
		// The gallery reference is fetched after the first showQueueInteraction and reused; later
		// calls only switch its context to VIDEO.
		if (playlistGallery == null) {
			mediaPlayerActivity.showQueueInteraction(PlaylistGallery.VIDEO);
			playlistGallery = mediaPlayerActivity.getPlaylistGallery();
		} else {
			playlistGallery.setSelectedContext(PlaylistGallery.VIDEO);
		}
		if (!mediaPlayerActivity.isGalleryPlaylistVisible()) {
			mediaPlayerActivity.showPlaylist(true);
		}
	}

	public void setOnVideoPlayerSelectionListener(
			OnVideoContextOverlayListener parentCallback) {
		this.parentCallback = parentCallback;
	}

	/**
	 * Accepts "content" as an array or a single object; a single object is wrapped into a
	 * one-element array so one Gson path handles both. If "content" is missing, the nested lookup
	 * throws and the outer catch returns an empty list.
	 */
	public List<VideoItem> parseUserFromJson(String jsonString) {
		List<VideoItem> videoItems = new ArrayList<VideoItem>();
		try {
			JSONObject mJsonObject = new JSONObject(jsonString);
			JSONArray mArray = null;

			try {
				mArray = mJsonObject.getJSONArray("content");
			} catch (JSONException e) {
				JSONObject mJsonSingleObject = mJsonObject
						.getJSONObject("content");
				mArray = new JSONArray();
				mArray.put(mJsonSingleObject);
				e.printStackTrace();
			}
			Type listType = new TypeToken<List<Content>>() {
			}.getType();
			Gson gson = new Gson();
			List<Content> list = gson.fromJson(mArray.toString(), listType);

			for (int i = 0; i < list.size(); i++) {
				VideoItem videoItem = null;
				Content temp = list.get(i);
				String urlstring = temp.URL;
				boolean isYouTube = false;
				if (!urlstring.startsWith("http")) {
					urlstring = "http://youtube.com/watch?v=" + urlstring;
					if (temp.source.equals("YouTube")) {
						isYouTube = true;
					}
				}

				videoItem = new VideoItem(urlstring, Source.WEB);
				// Without a server id, the item's index in this batch becomes its id, so ids
				// repeat across pages.
				if (temp.id == null) {
					videoItem.setId("" + i);
				} else {
					videoItem.setId(temp.id);
				}
				videoItem.setIsYouTube(isYouTube);
				videoItem.setShareableUrl(urlstring);
				videoItem.setTitle(temp.title);
				videoItem.setDate(temp.date);
				videoItem.setThumbNailUri(temp.image);
				videoItem.setDescription(temp.description);
				videoItem.setDuration(temp.duration);
				videoItem.setHeight(temp.height);
				videoItem.setWidth(temp.width);
				videoItem.setProvider(temp.source);
				videoItems.add(videoItem);
			}
		} catch (Exception e) {
			// An exception partway keeps the items built before it and drops the rest.
			e.printStackTrace();
		}
		// Tutorial videos are shown in reverse order
		if (videoItems.size() > 0
				&& menu_item_id.equals(TUTORIAL_VIDEO_CATEGORY)) {
			// Reversed after parsing, so each tutorial page comes back in the opposite order to
			// the answer.
			Collections.reverse(videoItems);
		}

		return videoItems;
	}

	/**
	 * Same mapping as parseUserFromJson, but it reads the search result type, tests URLs with
	 * URLUtil.isValidUrl, and never sets the YouTube flag.
	 */
	public List<VideoItem> parseSearchJson(String jsonString) {
		List<VideoItem> videoItems = new ArrayList<VideoItem>();
		try {
			Gson gson = new Gson();
			VideoSearchResult searchResult = gson.fromJson(jsonString,
					VideoSearchResult.class);
			if (searchResult != null) {
				// Side effect: the next search request continues from this token. A null result
				// leaves the token unchanged; an answer without a token is the last page.
				searchNextPageToken = searchResult.nextPageToken;
				isLastPage = searchNextPageToken == null;
				if (searchResult.validItems != null && searchResult.validItems.size() > 0) {

					for (int i = 0; i < searchResult.validItems.size(); i++) {
						VideoItem videoItem = null;
						VideoSearchResult.ValidItem temp = searchResult.validItems.get(i);
						String urlstring = temp.URL;
						if (!URLUtil.isValidUrl(urlstring)) {
							urlstring = "http://youtube.com/watch?v="
									+ urlstring;
						}

						videoItem = new VideoItem(urlstring, Source.WEB);
						if (temp.id == null) {
							videoItem.setId("" + i);
						} else {
							videoItem.setId(temp.id);
						}
						videoItem.setShareableUrl(urlstring);
						videoItem.setTitle(temp.title);
						videoItem.setDate(temp.date);
						videoItem.setThumbNailUri(temp.image);
						videoItem.setDescription(temp.description);
						videoItem.setDuration(temp.duration);
						videoItem.setHeight(temp.height);
						videoItem.setWidth(temp.width);
						videoItem.setProvider(temp.source);
						videoItems.add(videoItem);

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return videoItems;
	}

	/**
	 * Refreshes the currently playing item of the grid so that its in line
	 * player is loaded.
	 */
	public void enableInlinePlayer() {
		// Rebinds the tile at the adapter's current playing position so it shows the inline
		// player.
		mAdapter.notifyItemChanged(mAdapter.currentPlayingItemPosition());
		scollToNowPlaying();
	}

	/**
	 * Notifies the adapter that the playback device changed.
	 */
	public void notifyDeviceChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDeviceChanged();
		}
	}

	public void scollToNowPlaying() {
		if (mAdapter.currentPlayingItemPosition() == -1) {
			return;
		}
	}

	/**
	 * Paging for every category except search and highlights arrives here from the scroll
	 * listener.
	 */
	@Override
	public void onGridLastItemReached() {
		this.updateRequestQue();
	}

	/**
	 * Item counts for which a load more request is queued.
	 */

	private ArrayList<Integer> requestQue = new ArrayList<Integer>();

	/**
	 * Each load-more is keyed by the list size when it fires, so repeated scroll events at the
	 * same size start only one task. Example: a phone grid of 2 placeholders and 20 videos queues
	 * 22; the task's offset 22 drops to 20 and asks for items 20 to 40. Favourites never page.
	 */
	private void updateRequestQue() {
		int noOfAdapterviewCount = videoContents.size();
		if (!requestQue.contains(noOfAdapterviewCount)) {
			if (!menu_item_id.equals("-2")) {
				requestQue.add(noOfAdapterviewCount);
				new LoadDataTask(true, noOfAdapterviewCount).execute(menu_item_id);
			}
		}
	}

	private void removeFromRequestQueue(int requestQ) {
		if (requestQue.contains(requestQ)) {
			// Boxed with Integer.valueOf so List.remove removes the value, not the element at that
			// index.
			requestQue.remove(Integer.valueOf(requestQ));
		}
	}

	/**
	 * Marks the given item as now playing, or stops playback and clears the
	 * overlays.
	 * 
	 * @param mediaItem
	 *            current {@link VideoItem} to be played back or null if playback
	 *            should be stopped. The null indicates that whatever playing
	 *            item exists currently should be cleaned up.
	 */

	public void setCurrentPlaylistVideoItem(MediaItem mediaItem) {
		if (mediaItem != null && mediaItem instanceof VideoItem) {
			if (mAdapter != null) {
				mAdapter.enableNowPlaying((VideoItem) mediaItem);
			}
		} else {
			if (mAdapter != null) {
				// Uses the static player instance. The player view is detached from its parent
				// after stopping, and a View can have only one parent, so a later attach elsewhere
				// needs this.
				CustomVideoPlayerView view = CustomVideoPlayerView.myObject;
				if (view != null) {
					// Stops current playing item
					view.stopVideoPlayback();
					mAdapter.removeOverlays();
					ViewGroup mViewGroup = (ViewGroup) view.getParent();
					if (mViewGroup != null) {
						mViewGroup.removeView(view);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts playback on return if the video context is active and the user had not paused.
		resumeVideoIfPaused();
	}

	@Override
	public void enableSearchViewIfNeeded() {
		// if is tablet, show search button in topbar.
		// (Other views use search button in sub menu view)
		if (getActivity() != null
				&& ((MediaPlayerActivity) getActivity()).isTablet()) {
			((MediaPlayerActivity) getActivity())
					.searchButtonVisible(this.getSearchViewVisibility());
		}
	}

	@Override
	public void onSearch(SearchEvent searchEvent) {
		// Switches this fragment into search mode for good; later reloads and paging treat it as
		// search.
		menu_item_id = SEARCH_CATEGORY;
		searchQuery = searchEvent.getQuery();
		String src = searchEvent.getSelectedSource();
		// A new source makes the next-page token meaningless, so it is cleared.
		if (!searchSource.equals(src)) {
			searchSource = searchEvent.getSelectedSource();
			searchNextPageToken = "";
		}
		mediaPlayerActivity.setPreviousItem("search");
		// An empty query changes mode and source but fetches nothing. A non-empty one resets
		// paging state, empties the grid and starts the first page.
		if (!TextUtils.isEmpty(searchQuery)) {
			isLastPage = false;
			searchNextPageToken = "";
			videoItemIndex = 0;
			videoContents.clear();
			mAdapter.notifyDeviceChanged();

			resetScrollListener();

			new LoadSearchDataTask(false).execute(SEARCH_CATEGORY, searchQuery);
			MediaPlayerApplication.setLastSearchString(searchQuery);
			// The query is stored application-wide and an ITEM_SEARCHED action event is sent after
			// the task starts.
			Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
		}
	}

	private void resetScrollListener() {
		if (scrollRefreshListener != null) {
			scrollRefreshListener.resetScrollListener();
		}
	}

	@Override
	public void onDeviceChanged() {
		// On phones, leaving ANDROID device mode drops the user's video selection, stops
		// orientation tracking and locks portrait.
		if (mApp != null && mediaPlayerActivity != null
				&& !mediaPlayerActivity.isTablet()
				&& !mApp.getDeviceMode().equals(DeviceMode.ANDROID)) {
			mediaPlayerActivity.mVideoController.setUserSelectedAVideo(false);
			mediaPlayerActivity.enableOrientationEventListener(false);
			mediaPlayerActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onPlaylistItemUpdate() {
	}

	@Override
	public void onMediaItemPlayed() {

	}

	public void clearPlayList() {

		mAdapter.removeOverlays(true, true, true, true);
	}

	public void removeItem(VideoItem videoItem) {
		if (mAdapter != null) {
			// Finds the position by equals on the shared list. On phones, exactly two items left
			// means only the placeholders remain, so the empty text is shown.
			int position = videoContents.indexOf(videoItem);
			mAdapter.removeItem(position);
			if (!isTablet() && videoContents.size() == 2) {
				showNoItemsFound(false);
			} else if (mAdapter.content == null || mAdapter.content.size() == 0) {
				showNoItemsFound(false);
			}
		}
	}

	/**
	 * Formats each item's date as relative time and its duration as a string.
	 */
	private List<VideoItem> getFormattedDateAndDurationList(
			List<VideoItem> videoContents) {
		for (VideoItem vi : videoContents) {
			vi.setDate(DateUtils.getDateAgo(vi.getDate(), mediaPlayerActivity,
					preferenceManager));
			vi.setDurationString(TimeUtilities.trimhours(TimeUtilities
					.seconds2DurationString2(vi.getDuration())));
		}
		return videoContents;
	}

	public boolean goToStartUp() {
		return backToStartUp;
	}

	public boolean goToSettings() {
		return backToSettings;
	}

	/**
	 * Placeholders go in the order language then search at positions 0 and 1, which the checks in
	 * LoadDataTask and removeItem rely on.
	 */
	private void addDummyItems() {
		// No need to add these for search or Category 'TutorialVideo'
		if (!menu_item_id.equals(SEARCH_CATEGORY)
				&& !menu_item_id.equals(TUTORIAL_VIDEO_CATEGORY) 
				&& mediaPlayerActivity != null
				&& !mediaPlayerActivity.isTablet()) {
			VideoItem videoItem = new VideoItem("", Source.WEB);
			videoItem.setId(VideoItemLanguage);
			VideoItem videoItems = new VideoItem("", Source.WEB);
			videoItems.setId(VideoItemSearch);
			videoContents.add(videoItem);
			videoContents.add(videoItems);
		}
	}

	private HttpResponse mHttpResponse = null;

	/**
	 * Blocking GET for the worker threads, with a 30 second connect timeout. It returns an empty
	 * string on a protocol or IO error or when there is no body; the client is shut down in
	 * finally after every call.
	 */
	private String startUrlCheck(String url) {
		String mJsonString = "";
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet myget = new HttpGet(url);
		try {
			mHttpResponse = httpClient.execute(myget);
			HttpEntity entity = mHttpResponse.getEntity();
			if (entity != null) {

				InputStream instream = entity.getContent();
				mJsonString = convertStreamToString(instream);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return mJsonString;
		} catch (IOException e) {
			e.printStackTrace();
			return mJsonString;
		} finally {
			// When HttpClient instance is no longer needed,
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			httpClient.getConnectionManager().shutdown();
			mHttpResponse = null;
		}
		return mJsonString;
	}

	/**
	 * Decodes as UTF-8 through a 512 KB buffer and joins lines without separators, which is
	 * harmless for JSON. The stream is closed in finally.
	 */
	public static String convertStreamToString(InputStream str) {
		InputStream is = str;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),
					512 * 1024);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
			System.gc();
		}
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Handles play or pause of the current video once scrolling has stopped.
	 * 
	 * @param scrollState
	 *            Scrolls state change happened
	 */
	private void updateState(int scrollState) {
		switch (scrollState) {
		case RecyclerView.SCROLL_STATE_IDLE:
			playOrPauseOnScroll();
			break;
		}
	}

	private int getVisibleOffset() {
		// Number of positions before the last visible one that count as on screen: 3 on phones, 6
		// on tablets.
		return mediaPlayerActivity != null && !mediaPlayerActivity.isTablet() ?3:6;
	}


	public void playOrPauseOnScroll() {
		if (mediaPlayerActivity != null) {
			// runOnUiThread runs at once on the main thread and posts from any other, so layout
			// and player calls happen on the UI thread.
			mediaPlayerActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mAdapter != null) {
						boolean mPauseState = false;
						TwoWayLayoutManager lm = (TwoWayLayoutManager) mRecyclerView
								.getLayoutManager();

						int diff = getVisibleOffset();
						// The below defines the number of items shown on
						// screen.
						// 0 <= firstPos <= lastPos.

						// This statement is to check the current position.
						int first = 0;
						// Example on a phone (window 3): last visible 10 gives first 7. A playing
						// item at 5 is below first, so it pauses. At 9, das is 2, so playback
						// resumes unless the user paused. A last visible position of 3 or less
						// keeps first at 0.
						int last = lm.getLastVisiblePosition();
						if (last == diff) {
							// do nothing
						} else if (last > (diff)) {
							first = last - diff;
						}

						int cur = mAdapter.currentPlayingItemPosition();

						int das = cur - first;

						String text = " First : " + first
								+ " Current Playing item : " + cur;
						Log.v("playOrPauseOnScroll", text);
						// If nothing is playing and the position is -1, -1 is below first, so this
						// also takes the pause path.
						if (cur < first || das > (diff)) {
							mPauseState = true;
						} else if (!mediaPlayerActivity.mVideoController
								.getUserPaused())
							mediaPlayerActivity.mVideoController
									.playIfPaused();
						if (mPauseState) {

							// Following lines of code assures that the video pane
							// doesn't
							// get played once the scroll action is taken place.

							mediaPlayerActivity.customVideoPlayerView
									.setShouldItBePlayed(false);
							Log.v("", "Pause it" + first + "::" + cur + "::"
									+ (first - cur));
							mediaPlayerActivity.mVideoController.onPause();
						}
						Log.v(TAG, "Video state  : " + mPauseState);
					}
				}
			});
		}
	}

	public void resumeVideoIfPaused() {
		if (mediaPlayerActivity != null
				&& mediaPlayerActivity.mVideoController != null) {
			// Resumes only in the video context while the menu container is INVISIBLE, and only
			// when the user did not pause.
			if (mediaPlayerActivity.getCurrentAppContext() == AppContext.VIDEO
					&& mediaPlayerActivity.findViewById(R.id.container_menu)
							.getVisibility() == View.INVISIBLE) {
				if (!mediaPlayerActivity.mVideoController.getUserPaused()) {
					mediaPlayerActivity.mVideoController.playIfPaused();
				}
			}
		}
	}
}
