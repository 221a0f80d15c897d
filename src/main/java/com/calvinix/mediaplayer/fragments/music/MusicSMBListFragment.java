/*
 * Shows the contents of one SMB folder as a grid or as a sortable list of folders and media items,
 * and hands clicks back to the hosting activity. newInstance packs the arguments into a Bundle,
 * and onAttach caches the activity and application. onCreate reads the sort preferences and the
 * arguments, and onCreateView builds the views, the adapter and the grid, then starts an SmbBase
 * load. The first page arrives through onSmbComplete and later pages arrive through
 * smbLoaderCallback; both feed onDataLoaded, which sorts them into the shared mediaFolder that the
 * adapter reads. Sort choices are stored under "pref_sort_type" and "pref_sort_order" and read
 * back by initPersistedSort.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.graphics.Color;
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

import com.jess.ui.TwoWayAdapterView;
import com.reindeercrafts.swiperefreshlayout.SwipeRefreshLayout;
import com.calvinix.mediaplayer.DragController;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.MusicSMBListAlbumsAdapter;
import com.calvinix.mediaplayer.customviews.TwoWayGridView;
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
import com.calvinix.mediaplayer.samba.SmbBase;
import com.calvinix.mediaplayer.samba.SmbCompletedInterface;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.calvinix.mediaplayer.utils.TopBar;
import com.calvinix.mediaplayer.utils.sort.SortUtil;

import java.util.ArrayList;

/**
 * Receives the first SMB result through SmbCompletedInterface and a finished drag through
 * OnDragResult. It also serves as the click listener for the view-mode buttons, the done button
 * and the list-style sort headers.
 */
public class MusicSMBListFragment extends MyGalleryBaseFragment
		implements SmbCompletedInterface, OnDragResult, View.OnClickListener {
	private TwoWayGridView mTwoWayGridView;
	private String bucketId;
	private MediaPlayerActivity mediaPlayerActivity;
	private MediaPlayerApplication mApp;
	private final String LOG_TAG = "PicturesMenuFragment";
	private SwipeRefreshLayout mRefreshLayout;
	private MusicSMBListAlbumsAdapter pictureItemsAdapter;
	/**
	 * The one model the adapter is built on in initControllers. It is never reassigned: loads and
	 * sorts empty its media and subfolder lists and refill them.
	 */
	private MediaFolder mediaFolder = new MediaFolder("Gallery");
	/**
	 * Bundle keys written by newInstance and read back in onCreate; ARG_PICTURE_SOURCE carries the
	 * bucketId that SmbBase is created with.
	 */
	private static final String ARG_APP_CONTEXT = "arg_app_context";
	private static final String ARG_PICTURE_SOURCE = "arg_picture_source";
	private static final String ARG_POSITION = "position";
	private static final String ARG_SEARCH_PHONE = "arg_search_phone";
	private static final String ARG_BROWSE_PATH = "browse_path";
	private static final String ARG_SOURCE = "arg_source";
	private AppContext appContext;
	private SmbBase smbBase;
	private RelativeLayout rootView;
	private LinearLayout search_container, slideshowButtonPannel;
	private TextView txtNameSort, txtKindSort, txtDateSort, doneTextView, txtNoItemsFound;
	private ImageView singleViewMode, createViewMode, multiViewMode, imgNameSort, imgKindSort, imgDateSort, imageSearch;
	private LinearLayout lytKindSort, lytDateSort;
	/**
	 * Has no initializer and is filled in onCreate by setDefaultSortParameters and
	 * initPersistedSort; sortData and initPersistedSort change it later.
	 */
	private SortUtil.SortType sortType;
	private SortUtil.SortOrder sortOrder = SortUtil.SortOrder.DESCENDING;
	/**
	 * 0 selects the grid and any other value the list with sort headers, as onViewStyleChanged
	 * shows; it is re-read from preferences in onCreate and in onDataLoaded.
	 */
	private int viewStyle = 0;
	private String sortBy = MediaStore.Images.Media.DATE_TAKEN;
	private View container_album;
	private PlaylistGallery playlistGallery;
	private FrameLayout loadingContainer;
	private FrameLayout gridContainer;
	private String fragmentTitle;
	private RelativeLayout rlytSlideshowContainer;
	/**
	 * Per instance. onCreate sets it from this fragment's own argument.
	 */
	private boolean searchEnabled = false;
	/**
	 * Static, so every instance shares it; each onCreate overwrites it with its own argument.
	 */
	private static String browsePath = null;

	boolean showLoading = true;
	private PreferenceManager preferenceManager;
	/**
	 * Holds the last instance built by newInstance.
	 */
	private static MusicSMBListFragment fragment;
	private Source source;
	private static int cellHeight = 0;
	public static String menuItemId;

	/**
	 * Handles only the pages requested by scrollRefreshListener through smbBase.loadMore; the
	 * first page comes through onSmbComplete instead. onSuccess merges the page with loadMore
	 * true, and a failure stops both the pull spinner and the slideshow's loading indicator.
	 */
	SmbBase.LoaderCallback smbLoaderCallback = new SmbBase.LoaderCallback() {
		@Override
		public void onLoading(boolean loadMore) {
			mRefreshLayout.setRefreshing(true);
		}

		@Override
		public void onSuccess(MediaFolder result, boolean loadMore) {
			onDataLoaded(result, loadMore);
		}

		@Override
		public void onFailiure(String error) {
			mRefreshLayout.setRefreshing(false);
			dissmissLoadingInSlideshow();
		}
	};

	/**
	 * Passes a null browse path and, through the next overload, search disabled.
	 */
	public static MusicSMBListFragment newInstance(AppContext appContext, String bucketId, Source source, int position) {
		return newInstance(appContext, bucketId, source, position, null);
	}

	public static MusicSMBListFragment newInstance(AppContext appContext, String bucketId, Source source, int position,
			String browsePath) {
		return newInstance(appContext, bucketId, source, position, browsePath, false);
	}

	public void setFragmentTitle(String fragmentTitle) {
		this.fragmentTitle = fragmentTitle;
	}

	/**
	 * Builds the fragment and its argument Bundle and also stores it in the static fragment field;
	 * onCreate reads each entry back under the same key.
	 */
	public static MusicSMBListFragment newInstance(AppContext appContext, String bucketId, Source source, int position,
			String browsePath, boolean searchEnabled) {
		fragment = new MusicSMBListFragment();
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != getArguments()) {
			preferenceManager = PreferenceManager.getPrefs(mediaPlayerActivity);
			viewStyle = preferenceManager.getViewType();
			setDefaultSortParameters();
			initPersistedSort(true);
			viewStyle = preferenceManager.getViewType();
			bucketId = getArguments().getString(ARG_PICTURE_SOURCE);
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
	 * initViews must run first because initControllers, through onViewStyleChanged, needs rootView
	 * and gridContainer. loadData then uses the loading containers set up by initViews.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mParentView = getView(inflater, container);
		initViews(mParentView);
		initControllers();
		loadData(false);
		return mParentView;
	}

	private View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_picture_items, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Each style change builds a fresh grid here with stretch mode 2 and divider spacing;
	 * onViewStyleChanged then sets rows or columns and the scroll direction.
	 */
	public TwoWayGridView createGridView(Activity mActivity) {
		TwoWayGridView mTwoWayGridView = new TwoWayGridView(mActivity);
		{
			mTwoWayGridView.setCacheColorHint(Color.parseColor("#E8E8E8"));
			mTwoWayGridView.setGravity(Gravity.CENTER);

			mTwoWayGridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.divider_size));

			mTwoWayGridView.setVerticalScrollBarEnabled(false);
			mTwoWayGridView.setHorizontalScrollBarEnabled(false);
			mTwoWayGridView.setStretchMode(2);

			mTwoWayGridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.divider_size));

		}
		return mTwoWayGridView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void enableSearchViewIfNeeded() {

	}

	@Override
	public void onSearch(SearchEvent searchEvent) {

	}


	/**
	 * Empties the shared folder's two lists in place, so the adapter's reference to mediaFolder
	 * stays valid.
	 */
	private void clearItems() {
		ArrayList<MediaItem> mediaItems = mediaFolder.getMediaItems();
		ArrayList<MediaFolder> mediaFolders = mediaFolder.getSubFolders();
		mediaItems.clear();
		mediaFolders.clear();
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

	/**
	 * Highlights the playlist gallery's current item in the adapter. It does nothing until both
	 * the adapter and a gallery exist; onDataLoaded calls it after every load.
	 */
	@Override
	public void onMediaItemPlayed() {
		if (pictureItemsAdapter != null && mediaPlayerActivity.getPlaylistGallery() != null)
			pictureItemsAdapter.setSelectedItem(mediaPlayerActivity.getPlaylistGallery().getCurrentItem());

	}

	public void setTotalDuration(String mediaItem) {
		if (pictureItemsAdapter != null)
			pictureItemsAdapter.setTotalDuration(mediaItem);
	}

	/**
	 * If the drag layer is open, back closes it, hides the fade view and turns pull refresh back
	 * on, which is the only place the shown code enables it. Otherwise back cancels the running
	 * SMB task. Any exception is printed and swallowed.
	 */
	@Override
	public void onBackButtonPressed() {
		try {
			if (DragController.get(getActivity()).isVisible()) {
				getActivity().findViewById(R.id.fade_view).setVisibility(View.GONE);
				mRefreshLayout.setEnabled(true);
				DragController.get(getActivity()).dismiss();
			} else {
				if (smbBase != null)
					smbBase.cancelUsertask();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshListViews() {
	}

	@Override
	public void refreshViews() {
		refreshStaticTextViews();
		refreshAdapters();

	}

	private void refreshAdapters() {
		if (pictureItemsAdapter != null)
			pictureItemsAdapter.notifyDataSetChanged();
	}

	/**
	 * The sort header views exist only after the list style has been built, so before that this
	 * returns without touching anything.
	 */
	private void refreshStaticTextViews() {
		if (mediaPlayerActivity == null || txtNameSort == null || lytKindSort == null || lytDateSort == null
				|| txtNoItemsFound == null)
			return;
		txtNameSort.setText(mediaPlayerActivity.getResources().getString(R.string.folder_name));
		txtKindSort.setText(mediaPlayerActivity.getResources().getString(R.string.kind));
		txtDateSort.setText(mediaPlayerActivity.getResources().getString(R.string.date));
		txtNoItemsFound.setText(getActivity().getResources().getString(R.string.no_items_found));
	}


	/**
	 * Only the SMB source triggers a load; for any other source the view keeps the state initViews
	 * left.
	 */
	private void loadData(boolean isLoadingMore) {
		switch (source) {
		case SMB:
			loadSMBData();
			break;
		default:
			break;
		}
	}

	/**
	 * Makes a new SmbBase for each call, created with bucketId, and replaces the previous one. The
	 * first page reports to onSmbComplete, while back presses and load-more use whichever smbBase
	 * is current.
	 */
	private void loadSMBData() {
		showLoading();
		updateSlideshowModeVisibility();
		smbBase = new SmbBase(getActivity(), appContext, bucketId);
		smbBase.setCallBack(this);
		smbBase.execute();
	}
	@Override
	public void enableSubMenuEditMode(boolean value) {
	}

	/**
	 * Pull-to-refresh starts disabled; long press disables it again and dismissing the drag layer
	 * re-enables it. The search icon shows only when search was not enabled by the arguments.
	 */
	private void initViews(View parent) {
		rootView = (RelativeLayout)parent.findViewById(R.id.rootView);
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
		search_container.setVisibility(View.GONE);
		slideshowButtonPannel = (LinearLayout) parent.findViewById(R.id.slideshow_button_pannel);
		singleViewMode = (ImageView) parent.findViewById(R.id.single_view_phone);
		createViewMode = (ImageView) parent.findViewById(R.id.create_view_phone);
		multiViewMode = (ImageView) parent.findViewById(R.id.multi_view_phone);
		imageSearch = (ImageView) parent.findViewById(R.id.imageSearch);
		doneTextView = (TextView) parent.findViewById(R.id.done_textview);
		rlytSlideshowContainer = (RelativeLayout) parent.findViewById(R.id.rlyt_slideshow_container);
		imageSearch.setVisibility(searchEnabled ? View.GONE : View.VISIBLE);
		if (imageSearch != null) {
			imageSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isClickable(v))
						return;

					if (mediaPlayerActivity != null) {
						mediaPlayerActivity.showSearchFragment(false);
					}
				}
			});
		}
		singleViewMode.setOnClickListener(this);
		createViewMode.setOnClickListener(this);
		multiViewMode.setOnClickListener(this);
		doneTextView.setOnClickListener(this);

	}

	private void initViewFadeEffect() {
		if (searchEnabled && !isTablet() && search_container != null) {
			doneTextView.setVisibility(View.GONE);
			search_container.setVisibility(View.GONE);

		}
	}

	/**
	 * Hides the grid and the empty-state text while a first load is running.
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
	 * When noItems is true the empty text is shown and the grid and album container are hidden;
	 * when false the reverse applies. A null or empty message leaves the previous text in place,
	 * while onCancelPressed passes its own string.
	 */
	private void dissMissLoading(boolean noItems, String message) {
		gridContainer.setVisibility(noItems ? View.GONE : View.VISIBLE);
		loadingContainer.setVisibility(View.GONE);
		if (message != null && !message.equals(""))
			txtNoItemsFound.setText(message);
		txtNoItemsFound.setVisibility(noItems ? View.VISIBLE : View.GONE);
		if (container_album != null)
			container_album.setVisibility(noItems ? View.GONE : View.VISIBLE);
	}

	public static int getCellHeight() {
		return cellHeight;
	}

	/**
	 * The adapter receives the shared mediaFolder and the activity's playlist gallery;
	 * onViewStyleChanged then attaches it to a new grid. A click forwards the position as both
	 * position and id to onListClick. A long press opens the drag layer only for a MediaItem, so
	 * folders ignore it.
	 */
	private void initControllers() {
		PlaylistGallery galleryPlayList = mediaPlayerActivity.getPlaylistGallery();
		pictureItemsAdapter = new MusicSMBListAlbumsAdapter(mediaPlayerActivity, mediaFolder, bucketId, source, false,
				galleryPlayList, preferenceManager);
		onViewStyleChanged(preferenceManager.getViewType());
		pictureItemsAdapter.setOnItemsClickListener(new MusicSMBListAlbumsAdapter.OnItemsClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				Log.v("PictureItemsFragment", "Clicked pos onItemClick : " + position);
				onListClick(mTwoWayGridView, view, position, position);

			}

			@Override
			public void onItemLongClick(int position, View view) {
				if (isLongPressEnabled()) {
					try {
						ArrayList<Object> alAllItems = pictureItemsAdapter.getItems();
						Object obj = alAllItems.get(position);
						if (obj instanceof MediaItem) {
							MediaItem mediaItem = (MediaItem) obj;
							mRefreshLayout.setEnabled(false);
							DragController.get(getActivity()).showDragLayer(MusicSMBListFragment.this, view, mTwoWayGridView,
									position, mediaItem);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Returns false while mApp is null; otherwise true on an ANDROID device mode, or on any device
	 * mode while the slideshow mode is 0.
	 */
	private boolean isLongPressEnabled() {
		return mApp != null && (mApp.getDeviceMode() == DeviceMode.ANDROID || getSlideshowMode() == 0);
	}

	/**
	 * A finished drag acts like a click on the dragged position, with no view.
	 */
	@Override
	public void onDragFinished(int selectedItemPosition) {
		onListClick(mTwoWayGridView, null, selectedItemPosition, selectedItemPosition);
	}

	/**
	 * The host must be a MediaPlayerActivity whose application context is a
	 * MediaPlayerApplication; any other host fails on the cast.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mediaPlayerActivity = (MediaPlayerActivity) activity;
		mApp = (MediaPlayerApplication) mediaPlayerActivity.getApplicationContext();
	}

	/**
	 * For SMB the clicked object comes from the adapter's getItem, and for other sources from
	 * getItems. An SMB folder is opened by passing its id as the path to
	 * onMusicContextSelectedSMB, while other sources open it as a picture album. Anything that is
	 * not a folder is treated as a media item.
	 */
	private void onListClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
		ArrayList<Object> alAllItems;
		alAllItems = pictureItemsAdapter.getItems();
		Object obj = null;
		if(source == Source.SMB){
			obj = pictureItemsAdapter.getItem(position);
		}else{
			obj = alAllItems.get(position);
		}
		if (obj instanceof MediaFolder) {
			MediaFolder folder = (MediaFolder) obj;
			String path;
			switch (source) {
			case SMB:
				path = folder.getId();
				mediaPlayerActivity.onMusicContextSelectedSMB(appContext, folder.getTitle(), path);
				break;
			default:
				mediaPlayerActivity.onPictureAlbumsSelected(appContext, folder.getId(), source, folder.getTitle(),
						folder.getTitle(), position);
			}
		} else {
			onMediaItemClick(alAllItems, position);
		}
	}


	/**
	 * Converts the adapter position into the item's index within mediaFolder's media list, because
	 * the adapter list can also hold folders. For example, with two folders listed before the
	 * songs, position 3 maps to index 1. indexOf uses equals and yields -1 when the item is
	 * absent, and that value is passed on unchanged.
	 */
	private void onMediaItemClick(ArrayList<Object> alAllItems, int position) {
		MediaItem mediaItem = (MediaItem) alAllItems.get(position);
		int indexOf = mediaFolder.getMediaItems().indexOf(mediaItem);
		mediaPlayerActivity.preparePlaylist(mediaFolder.getMediaItems(), null, appContext, source, indexOf);


	}

	public void notifyItemsChanged() {
		if (pictureItemsAdapter != null)
			pictureItemsAdapter.notifyDataSetChanged();
	}

	public void notifyAdapters() {
		// Multi view mode (1) skips the refresh
		if (preferenceManager.getSlideShowMode() != 1) {
			notifyItemsChanged();
		}
	}

	/**
	 * Result of SmbBase.execute. It replaces the current contents rather than appending to them.
	 */
	@Override
	public void onSmbComplete(MediaFolder result) {
		onDataLoaded(result, false);
	}

	@Override
	public void onSmbComplete(SmbDir smbDir) {
	}

	/**
	 * When loading more pages, the old and new entries are combined and the whole set is
	 * re-sorted, so new entries interleave with the old ones. When it is not a load-more, the
	 * lists are replaced and a null result shows the empty state. In both paths the tablet title
	 * and top-bar icons appear only when there is at least one media item, so a folder-only result
	 * hides them.
	 */
	private void onDataLoaded(MediaFolder result, boolean isLoadMore) {
		viewStyle = preferenceManager.getViewType();
		if (viewStyle == 0) {
		}
		if (isLoadMore) {
			if (result != null) {
				ArrayList<MediaItem> mediaItems = new ArrayList<>();
				ArrayList<MediaFolder> mediaFolders = new ArrayList<>();
				mediaItems.addAll(mediaFolder.getMediaItems());
				mediaFolders.addAll(mediaFolder.getSubFolders());
				mediaItems.addAll(result.getMediaItems());
				mediaFolders.addAll(result.getSubFolders());
				mediaFolder.removeMedias();
				mediaFolder.removeFolders();
				// Sorting the union rather than appending changes the order of existing entries.
				// For example, [b, d] plus a page of [a, c] sorted by name ascending becomes [a,
				// b, c, d].
				mediaFolder.addAllMedia(SortUtil.getSortedMediaItems(getActivity(), sortType, mediaItems, sortOrder));
				mediaFolder.addAllFolders(
						SortUtil.getSortedMediaFolderList(getActivity(), sortType, mediaFolders, sortOrder));
				notifyAdapters();
				// The slideshow, if one exists, receives only the media items of the new page.
				updateSlideShow(result.getMediaItems());
				if (mediaFolder.getMediaItems().size() > 0) {
					if (mediaPlayerActivity != null && mediaPlayerActivity.isTablet()) {
						try {
							setTitle();
							setTopBarIconsVisible(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					setTopBarIconsVisible(false);
				}
			}
			// The load-more path never calls dissMissLoading, so the grid's visibility stays as
			// the first load set it.
			mRefreshLayout.setRefreshing(false);
			dissmissLoadingInSlideshow();
		} else {
			if (result != null) {
				ArrayList<MediaItem> mediaItems = result.getMediaItems();
				ArrayList<MediaFolder> mediaFolders = result.getSubFolders();
				clearItems();
				mediaFolder.getMediaItems()
						.addAll(SortUtil.getSortedMediaItems(getActivity(), sortType, mediaItems, sortOrder));
				mediaFolder.getSubFolders()
						.addAll(SortUtil.getSortedMediaFolderList(getActivity(), sortType, mediaFolders, sortOrder));
				notifyAdapters();
				enableSearchViewIfNeeded();
				// The empty state appears when getItemsSize is 0.
				dissMissLoading(mediaFolder.getItemsSize() == 0);
				if (mediaFolder.getMediaItems().size() > 0) {
					if (mediaPlayerActivity != null && mediaPlayerActivity.isTablet()) {
						try {
							setTitle();
							setTopBarIconsVisible(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					setTopBarIconsVisible(false);
				}
			} else {
				dissMissLoading(true);
			}
		}
		onMediaItemPlayed();
		updateSlideshowModeVisibility();

	}

	/**
	 * Always asks the activity to show the slideshow mode controls, but only once the fragment is
	 * attached.
	 */
	public void updateSlideshowModeVisibility() {
		if (mediaPlayerActivity != null) {
			mediaPlayerActivity.updateSlideshowModeVisibility(true);
		}
	}

	@Override
	public void onCancelPressed() {
		// Shows the empty state with the no_item_to_display text and removes the title for the
		// activity's current context.
		dissMissLoading(true, getString(R.string.no_item_to_display));
		removeTitle(mediaPlayerActivity.getCurrentAppContext(), getActivity());

	}


	/**
	 * Sort headers go to sortData. The view-mode buttons store slideshow mode 0, 1, 2 or 4 and
	 * tell TopBar; multi view also refreshes the adapter.
	 */
	@Override
	public void onClick(View v) {
		if (!isClickable(v)) {
			return;
		}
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
			preferenceManager.setSlideShowMode(0);
			TopBar.get(mediaPlayerActivity).onModeChanged(0);
			break;
		case R.id.multi_view_phone:
			preferenceManager.setSlideShowMode(1);
			TopBar.get(mediaPlayerActivity).onModeChanged(1);
			try {
				notifyItemsChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.create_view_phone:
			int mode = preferenceManager.getSlideShowMode();
			// From mode 2 only Android devices move on to mode 4
			if (mode == 2) {
				if (mApp.getDeviceMode() == DeviceMode.ANDROID) {
					preferenceManager.setSlideShowMode(4);
					TopBar.get(mediaPlayerActivity).onModeChanged(4);
				}
			} else {
				preferenceManager.setSlideShowMode(2);
				TopBar.get(mediaPlayerActivity).onModeChanged(2);
			}
			break;
		case R.id.done_textview:
			TopBar.get(mediaPlayerActivity).onDoneClicked(v);

			break;
		}
	}

	/**
	 * The clicked column's arrow decides the order. A selected arrow gives ascending and is then
	 * deselected, and an unselected arrow gives descending and is then selected. For example, the
	 * first tap on the name header sorts descending and the second tap ascending. Only the clicked
	 * column's arrow stays visible.
	 */
	private void sortData(int id) {
		switch (id) {
		case R.id.lyt_album_title:
		case R.id.txt_sort_name:
			preferenceManager.setPreference("pref_sort_type", SortUtil.SortType.NAME.getValue());
			sortType = SortUtil.SortType.NAME;
			sortBy = TextUtils.isEmpty(bucketId) ? MediaStore.Images.Media.BUCKET_DISPLAY_NAME
					: MediaStore.Files.FileColumns.TITLE;
			if (imgNameSort.isSelected()) {
				preferenceManager.setPreference("pref_sort_order",
						SortUtil.SortOrder.ASCENDING.getValue());
				sortOrder = SortUtil.SortOrder.ASCENDING;
			} else {
				preferenceManager.setPreference("pref_sort_order",
						SortUtil.SortOrder.DESCENDING.getValue());
				sortOrder = SortUtil.SortOrder.DESCENDING;
			}
			imgNameSort.setSelected(!imgNameSort.isSelected());
			imgNameSort.setVisibility(View.VISIBLE);
			imgDateSort.setVisibility(View.INVISIBLE);
			imgKindSort.setVisibility(View.INVISIBLE);
			break;
		case R.id.txt_album_kind:
		case R.id.lyt_album_kind:
			preferenceManager.setPreference("pref_sort_type", SortUtil.SortType.KIND.getValue());
			sortType = SortUtil.SortType.KIND;
			if (imgKindSort.isSelected()) {
				preferenceManager.setPreference("pref_sort_order",
						SortUtil.SortOrder.ASCENDING.getValue());
				sortOrder = SortUtil.SortOrder.ASCENDING;
			} else {
				preferenceManager.setPreference("pref_sort_order",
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
			preferenceManager.setPreference("pref_sort_type", SortUtil.SortType.DATE.getValue());
			sortType = SortUtil.SortType.DATE;
			if (imgDateSort.isSelected()) {
				preferenceManager.setPreference("pref_sort_order",
						SortUtil.SortOrder.ASCENDING.getValue());
				sortOrder = SortUtil.SortOrder.ASCENDING;
			} else {
				preferenceManager.setPreference("pref_sort_order",
						SortUtil.SortOrder.DESCENDING.getValue());
				sortOrder = SortUtil.SortOrder.DESCENDING;
			}
			imgDateSort.setSelected(!imgDateSort.isSelected());
			imgDateSort.setVisibility(View.VISIBLE);
			imgKindSort.setVisibility(View.INVISIBLE);
			imgNameSort.setVisibility(View.INVISIBLE);
			break;
		}
		// Copies both lists before clearing them, because removeFolders and removeMedias empty the
		// same lists that are being sorted.
		ArrayList<MediaItem> items = new ArrayList<>();
		items.addAll(mediaFolder.getMediaItems());
		ArrayList<MediaFolder> folders = new ArrayList<>();
		folders.addAll(mediaFolder.getSubFolders());
		mediaFolder.removeFolders();
		mediaFolder.removeMedias();
		mediaFolder.getMediaItems().addAll(SortUtil.getSortedMediaItems(getActivity(), sortType, items, sortOrder));
		mediaFolder.getSubFolders()
				.addAll(SortUtil.getSortedMediaFolderList(getActivity(), sortType, folders, sortOrder));
		notifyAdapters();
	}

	/**
	 * Writes date, descending to both the preferences and the fields. It does nothing when
	 * preferenceManager is null.
	 */
	private void setDefaultSortParameters() {
		if (preferenceManager != null) {
			sortBy = MediaStore.Images.Media.DATE_TAKEN;
			preferenceManager.setPreference("pref_sort_type", SortUtil.SortType.DATE.getValue());
			sortType = SortUtil.SortType.DATE;
			preferenceManager.setPreference("pref_sort_order",
					SortUtil.SortOrder.DESCENDING.getValue());
			sortOrder = SortUtil.SortOrder.DESCENDING;
		}
	}

	/**
	 * Each call builds a new grid and replaces everything inside gridContainer, so rootView,
	 * gridContainer and pictureItemsAdapter must already exist. It returns early when the fragment
	 * is detached or the host is not a MediaPlayerActivity.
	 */
	@Override
	public void onViewStyleChanged(int viewStyle) {

		Activity activity = getActivity();
		if (activity == null || !(activity instanceof MediaPlayerActivity))
			return;

		MediaPlayerActivity mActivity = (MediaPlayerActivity) activity;

		TwoWayGridView twoWayGridView = createGridView(activity);
		int dimen = (int) getResources().getDimension(R.dimen.padding_6dp);
		twoWayGridView.setClipToPadding(false);
		// View style 0 is the grid, anything else the sortable list
		if (viewStyle == 0) {
			if(isTablet()){
				rootView.setPadding(dimen, dimen, 0, dimen);
				twoWayGridView.setPadding(0, 0, dimen, 0);
			}else{
				rootView.setPadding(dimen, dimen, dimen, 0);
				twoWayGridView.setPadding(0, 0, 0, dimen);
			}

			// On tablets the grid uses scroll direction 1 with 3 rows for SMB and 5 otherwise. On
			// phones it uses direction 0 with 3 columns.
			if (mActivity.isTablet()) {
				if (source == Source.SMB) {
					twoWayGridView.setScrollDirectionLandscape(1);
					twoWayGridView.setScrollDirectionPortrait(1);
					twoWayGridView.setStretchMode(2);
					twoWayGridView.setNumRows(3);
				} else {
					twoWayGridView.setScrollDirectionLandscape(1);
					twoWayGridView.setScrollDirectionPortrait(1);
					twoWayGridView.setNumRows(5);
					twoWayGridView.setStretchMode(2);
				}
			} else {
				twoWayGridView.setScrollDirectionLandscape(0);
				twoWayGridView.setScrollDirectionPortrait(0);
				twoWayGridView.setStretchMode(2);
				twoWayGridView.setNumColumns(3);

			}
			// The sort icons are not on screen in grid mode, but if a list header was built
			// earlier its icons are still updated.
			initPersistedSort(true);
			gridContainer.removeAllViews();
			gridContainer.addView(twoWayGridView);

		} else {

			rootView.setPadding(dimen, dimen, dimen, 0);
			twoWayGridView.setPadding(0, 0, 0, dimen);

			twoWayGridView.setScrollDirectionLandscape(0);
			twoWayGridView.setStretchMode(2);
			twoWayGridView.setNumColumns(1);
			twoWayGridView.setScrollDirectionPortrait(0);
			twoWayGridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.list_divider_small));

			View view = LayoutInflater.from(activity).inflate(R.layout.gallery_liststyle_layout, null, false);
			LinearLayout lytNameSort = (LinearLayout) view.findViewById(R.id.lyt_album_title);
			txtNameSort = (TextView) view.findViewById(R.id.txt_sort_name);
			imgNameSort = (ImageView) view.findViewById(R.id.img_album_title);
			lytKindSort = (LinearLayout) view.findViewById(R.id.lyt_album_kind);
			txtKindSort = (TextView) view.findViewById(R.id.txt_album_kind);
			imgKindSort = (ImageView) view.findViewById(R.id.img_album_kind);
			lytDateSort = (LinearLayout) view.findViewById(R.id.lyt_album_date);
			txtDateSort = (TextView) view.findViewById(R.id.txt_album_date);
			imgDateSort = (ImageView) view.findViewById(R.id.img_album_date);
			initPersistedSort(false);
			lytDateSort.setOnClickListener(this);
			txtDateSort.setOnClickListener(this);
			lytNameSort.setOnClickListener(this);
			txtNameSort.setOnClickListener(this);
			lytKindSort.setOnClickListener(this);
			txtKindSort.setOnClickListener(this);

			FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.listGridContainer);
			gridContainer.removeAllViews();
			frameLayout.addView(twoWayGridView);
			gridContainer.addView(view);
		}

		// The new grid becomes the active one and receives the scroll listener that triggers SMB
		// paging, together with the shared adapter.
		mTwoWayGridView = twoWayGridView;
		mTwoWayGridView.setOnScrollListener(scrollRefreshListener);
		mTwoWayGridView.setAdapter(pictureItemsAdapter);
		pictureItemsAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing when either stored value is null. An empty order or "ASCENDING" means
	 * ascending, and any other value means descending. An empty type or "NAME" means NAME, "KIND"
	 * and "DATE" map to their types, and any other type leaves sortType unchanged. The fields are
	 * set before the icon null check, so this also works before the list header exists. A selected
	 * arrow means descending, which matches how sortData toggles it.
	 */
	private void initPersistedSort(boolean isGrid) {
		if (preferenceManager != null) {
			String sortTyp = preferenceManager.getPreference("pref_sort_type");
			String sortOrdr = preferenceManager.getPreference("pref_sort_order");
			if (sortTyp == null || sortOrdr == null)
				return;
			boolean order;
			if (!TextUtils.isEmpty(sortOrdr) && !sortOrdr.equals("ASCENDING")) {
				order = false;
				sortOrder = SortUtil.SortOrder.DESCENDING;
			} else {
				order = true;
				sortOrder = SortUtil.SortOrder.ASCENDING;
			}
			if (!TextUtils.isEmpty(sortTyp) && !sortTyp.equals("NAME")) {
				if (sortTyp.equals("KIND")) {
					sortType = SortUtil.SortType.KIND;
					if (imgNameSort == null || imgDateSort == null || imgKindSort == null)
						return;
					imgKindSort.setSelected(!order);
					imgNameSort.setVisibility(View.INVISIBLE);
					imgDateSort.setVisibility(View.INVISIBLE);
					imgKindSort.setVisibility(View.VISIBLE);
				} else if (sortTyp.equals("DATE")) {
					sortType = SortUtil.SortType.DATE;
					if (imgNameSort == null || imgDateSort == null || imgKindSort == null)
						return;
					imgDateSort.setSelected(!order);
					imgNameSort.setVisibility(View.INVISIBLE);
					imgDateSort.setVisibility(View.VISIBLE);
					imgKindSort.setVisibility(View.INVISIBLE);
				}
			} else {
				sortType = SortUtil.SortType.NAME;
				if (imgNameSort == null || imgDateSort == null || imgKindSort == null)
					return;
				imgNameSort.setSelected(!order);
				imgNameSort.setVisibility(View.VISIBLE);
				imgDateSort.setVisibility(View.INVISIBLE);
				imgKindSort.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * If neither a cached nor an activity gallery exists, the activity is asked to show one with
	 * the GALLERY context and it is cached. An existing activity gallery is reused and set to
	 * GALLERY. If only the cached one exists, nothing happens.
	 */
	public void showQueueInteraction() {
		PlaylistGallery list = mediaPlayerActivity.getPlaylistGallery();
		if (playlistGallery == null && list == null) {
			mediaPlayerActivity.showQueueInteraction(PlaylistGallery.GALLERY);
			playlistGallery = mediaPlayerActivity.getPlaylistGallery();
		} else if (list != null) {
			playlistGallery = list;
			playlistGallery.setSelectedContext(PlaylistGallery.GALLERY);
		}
	}

	/**
	 * Asks only for SMB sources; it needs the smbBase created by loadSMBData. It shows the
	 * slideshow's loading indicator and requests the next page through smbLoaderCallback.
	 */
	private ScrollRefreshListenerTW scrollRefreshListener = new ScrollRefreshListenerTW() {
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			if(source == Source.SMB){
				showLoadingInSlideshow();
				smbBase.loadMore(smbLoaderCallback);
			}

		}
	};

	/**
	 * Each slideshow helper acts only when a SlideShowFragment instance currently exists.
	 */
	private void updateSlideShow(ArrayList<MediaItem> newItems) {
		SlideShowFragment slideShowFragment = SlideShowFragment.getInstance();
		if (slideShowFragment != null)
			slideShowFragment.updateMediaItems(newItems);
	}

	private void showLoadingInSlideshow() {
		SlideShowFragment slideShowFragment = SlideShowFragment.getInstance();
		if (slideShowFragment != null) {
			slideShowFragment.showLoading();
		}
	}

	private void dissmissLoadingInSlideshow() {
		SlideShowFragment slideShowFragment = SlideShowFragment.getInstance();
		if (slideShowFragment != null) {
			slideShowFragment.dissMissLoading();
		}
	}

	public void onPlaybackStatusUpdate(String playbackStatus) {
		if (pictureItemsAdapter != null)
			pictureItemsAdapter.setPlaybackStatus(playbackStatus);
	}


	/**
	 * Only the GALLERY app context gets a title. Mode 1 is multi view and mode 0 single view, and
	 * every other mode, such as 2 or 4, gets the create-slideshow title.
	 */
	public void setTitle(){
		int slideshowMode = getSlideshowMode();
		if (mediaPlayerActivity != null && appContext == AppContext.GALLERY) {
			if(slideshowMode == 1){
				mediaPlayerActivity.setTitle(getActivity().getString(R.string.multi_view_mode));
			}else if(slideshowMode == 0){
				mediaPlayerActivity.setTitle(getActivity().getString(R.string.single_view_mode));
			}else{
				mediaPlayerActivity.setTitle(getActivity().getString(R.string.create_slideshow_mode));
			}
		}
	}

}
