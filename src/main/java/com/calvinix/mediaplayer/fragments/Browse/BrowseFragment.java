/*
 * Shows the contents of one media source location (Picasa, Flickr, web/YouTube, Facebook, local,
 * SMB and others) as a grid or list of folders and media items, and turns taps into navigation or
 * playback. newInstance packs the location into arguments, onCreate unpacks them and builds a
 * BrowseDataLoader, and onViewCreated finds the views and calls initControllers, which builds the
 * adapter and grid and starts the first load. Loader and Flickr callbacks (onLoading, onSuccess,
 * onFailiure, onFlickerServiceCompleted) fill browseContents, which the adapter shares, then
 * sort() reorders it and mirrors its media items into rootDir, the list every playlist is built
 * from. Folder taps and searches push a fresh BrowseFragment; item taps, drags and slideshow
 * paging go back to the activity and the loader.
 */
package com.calvinix.mediaplayer.fragments.Browse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.flickrjandroid.contacts.Contact;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.reindeercrafts.swiperefreshlayout.SwipeRefreshLayout;
import com.calvinix.mediaplayer.DragController;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.ContentBrowseAdapter;
import com.calvinix.mediaplayer.adapters.ContentBrowseAdapter.SimpleViewHolder;
import com.calvinix.mediaplayer.customviews.TwoWayGridView;
import com.calvinix.mediaplayer.flickr.FlickrBase;
import com.calvinix.mediaplayer.flickr.FlickrListener;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.fragments.SlideShowFragment;
import com.calvinix.mediaplayer.fragments.SlideShowFragment.OnLoadMoreListener;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.interfaces.QueueClickHandler;
import com.calvinix.mediaplayer.listeners.ScrollRefreshListenerTW;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.PlaylistItems;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.BrowseDataLoader;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.utils.PicasaModule;
import com.calvinix.mediaplayer.utils.PicasaModule.PicasaStates;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.calvinix.mediaplayer.utils.UrlUtilClass;
import com.calvinix.mediaplayer.utils.YouTubeModule;
import com.calvinix.mediaplayer.utils.YouTubeModule.YouTubeType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link BrowseFragment#newInstance} factory method to create an instance of this
 * fragment.
 */
public class BrowseFragment extends BaseFragment implements
		BrowseDataLoader.LoaderCallBack, FlickrListener, OnDragResult,
		View.OnClickListener {
	/**
	 * Column used by sort(); refreshHeaders bolds the matching header text view for the chosen
	 * value.
	 */
	public enum BrowseSortType {
		NAME, KIND, DATE,
	}

	public enum BrowseSortOrder {
		ASCENDING, DESCENDING,
	}

	// the fragment initialization parameters
	public static final String ARG_ITEM_SOURCE = "arg_item_source";
	/**
	 * Argument keys; the three string values are stored with putSerializable and read back with
	 * getString in onCreate, which works because they are Strings.
	 */
	public static final String ARG_APP_CONTEXT = "arg_app_context";
	public static final String ARG_ITEM_URI = "arg_item_uri";
	public static final String ARG_ITEM_PARENT_URI = "arg_item_parent_uri";
	public static final String ARG_FRAGMENT_TITLE = "arg_fragment_title";
	/**
	 * Log tag for this class.
	 */
	private static final String TAG = "BrowseFragment";

	/**
	 * Host frame; onViewStyleChanged empties it and adds a freshly inflated wrapper holding a new
	 * grid each time.
	 */
	private FrameLayout gridContainer;
	/**
	 * Currently displayed grid; replaced on every view style change, and handed to the drag layer
	 * on long click.
	 */
	private TwoWayGridView mTwoWayGridView;
	private ProgressBar loadingProgress;
	private TextView txtError;
	private TextView txtTitle;
	private TextView txtKind;
	private TextView txtDate;
	/**
	 * Source of this location; picks the search path, the click handling and the paging rules.
	 */
	private Source mSource;

	/**
	 * Mixed list of MediaFolder and MediaItem objects; the same instance is given to
	 * ContentBrowseAdapter, so it is mutated in place and never reassigned, and the adapter must
	 * be notified after each change.
	 */
	private ArrayList<Object> browseContents = new ArrayList<Object>();
	private ContentBrowseAdapter contentBrowseAdapter;

	private PlaylistManager playlistManager;
	private PreferenceManager preferenceManager;
	private MusicPlayer musicPlayer;

	private ImageView imgRefresh;

	/**
	 * Holds only the media items, in the order shown in the grid; playlists and their start
	 * indices are taken from this list, not from browseContents.
	 */
	private MediaFolder rootDir = new MediaFolder();

	private BrowseDataLoader browseDataLoader;

	private boolean isClickEnabled = false;

	private PlaylistGallery playlistGallery;

	private MediaPlayerApplication mApp;

	int dialogBackStackId = -1;
	/**
	 * Set by the parent fragment right after newInstance, before the child is handed to the
	 * activity, so onCreate can pass it to the BrowseDataLoader constructor.
	 */
	private boolean isFlickrContact = false;

	/**
	 * Null means the source root; "SEARCH" marks a YouTube search result; otherwise an id of the
	 * folder or Flickr list to load.
	 */
	String itemUri = null;

	/**
	 * Type filters, all on by default; ApplyFilter overwrites them, and initControllers forwards
	 * them to the loader only when loadAll is false.
	 */
	boolean loadVideo = true;
	boolean loadImages = true;
	boolean loadMusic = true;
	boolean loadAll = true;

	private AppContext appContext;

	/**
	 * Depth within Picasa navigation; a parent may set it before onCreate, which falls back to
	 * INITIAL only when it is still null.
	 */
	private PicasaStates picasaState = null;

	private SwipeRefreshLayout mRefreshLayout;
	private MediaPlayerActivity mediaPlayerActivity;

	/**
	 * Set on a new fragment by flickrSearch; makes initControllers run FlickrBase.searchTask
	 * instead of a normal loader call.
	 */
	public boolean isFlickrSearch = false;

	/**
	 * Held per instance and set from this fragment's arguments in onCreate.
	 */
	private String parentUri = null;

	/**
	 * Title argument; setPicasaSearchParams overwrites it with the query so picasaSearch titles
	 * the result fragment with it.
	 */
	private String fragmentTitle;

	/**
	 * Remembered so the no-argument sort() reapplies the last chosen column after new pages
	 * arrive.
	 */
	private BrowseSortType sortType = BrowseSortType.NAME;
	private BrowseSortOrder sortOrder = BrowseSortOrder.ASCENDING;

	/**
	 * Only stores the flags; they are read in initControllers, so this must run before the view is
	 * created, as the callers do right after newInstance.
	 */
	public void ApplyFilter(boolean loadAll, boolean loadVideo,
			boolean loadImages, boolean loadMusic) {

		this.loadAll = loadAll;
		this.loadVideo = loadVideo;
		this.loadImages = loadImages;
		this.loadMusic = loadMusic;
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param source
	 *            Source.
	 * @return A new instance of fragment BrowseFragment.
	 */
	public static BrowseFragment newInstance(AppContext context, Source source,
			String itemUri, String parentUri, String title) {
		// Everything goes into the arguments Bundle so it survives fragment re-creation; onCreate
		// reads it back.
		BrowseFragment fragment = new BrowseFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_ITEM_SOURCE, source);
		args.putSerializable(ARG_APP_CONTEXT, context);
		args.putSerializable(ARG_ITEM_URI, itemUri);
		args.putSerializable(ARG_ITEM_PARENT_URI, parentUri);
		args.putSerializable(ARG_FRAGMENT_TITLE, title);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Base grid setup shared by all view styles; onViewStyleChanged adds rows, columns, padding
	 * and spacing on top.
	 */
	public TwoWayGridView createGridView(Activity mActivity) {
		TwoWayGridView mTwoWayGridView = new TwoWayGridView(mActivity);
		mTwoWayGridView.setCacheColorHint(Color.parseColor("#E8E8E8"));
		mTwoWayGridView.setGravity(Gravity.CENTER);
		mTwoWayGridView.setHorizontalSpacing((int) getResources().getDimension(
				R.dimen.divider_size));
		mTwoWayGridView.setVerticalScrollBarEnabled(false);
		mTwoWayGridView.setHorizontalScrollBarEnabled(false);
		mTwoWayGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mTwoWayGridView.setVerticalSpacing((int) getResources().getDimension(
				R.dimen.divider_size));
		return mTwoWayGridView;
	}

	/**
	 * Caches the application, host activity and singleton managers; the casts require the host to
	 * be a MediaPlayerActivity and its application a MediaPlayerApplication.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApp = (MediaPlayerApplication) activity.getApplication();
		mediaPlayerActivity = (MediaPlayerActivity) activity;
		preferenceManager = PreferenceManager.getPrefs(mediaPlayerActivity);
		musicPlayer = MusicPlayer.getInstance(activity);
		playlistManager = PlaylistManager.getInstance(mApp);
	}

	/**
	 * Rebuilds the grid for a style: 0 gives 5 rows on tablets or 3 stretched columns on phones,
	 * any other value a single-column list with bottom padding and the small list spacing. Needs
	 * gridContainer and contentBrowseAdapter, so it only works after onViewCreated and the adapter
	 * creation in initControllers.
	 */
	public void onViewStyleChanged(int viewStyle) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MediaPlayerActivity) {
			MediaPlayerActivity mActivity = (MediaPlayerActivity) activity;
			TwoWayGridView twoWayGridView = createGridView(activity);
			int dimen = (int) getResources().getDimension(
					R.dimen.padding_6dp);
			twoWayGridView.setClipToPadding(false);
			// Zero is used for both orientations in both styles.
			int scrollDirection = 0;
			if (viewStyle == 0) {
				if (mActivity.isTablet()) {
					twoWayGridView.setNumRows(5);
					twoWayGridView
							.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				} else {
					twoWayGridView
							.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					twoWayGridView.setNumColumns(3);
				}
				twoWayGridView.setScrollDirectionLandscape(scrollDirection);
				twoWayGridView.setScrollDirectionPortrait(scrollDirection);
			} else {
				twoWayGridView.setPadding(0, 0, 0, dimen);
				twoWayGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				twoWayGridView.setNumColumns(1);
				twoWayGridView.setScrollDirectionLandscape(scrollDirection);
				twoWayGridView.setVerticalSpacing(getResources()
						.getDimensionPixelSize(R.dimen.list_divider_small));
				twoWayGridView.setScrollDirectionPortrait(scrollDirection);
			}

			// The new grid is placed inside the wrapper's listGridContainer, the old content is
			// removed, and the scroll listener and adapter are re-attached because the previous
			// grid is discarded.
			View view = LayoutInflater.from(activity).inflate(
					R.layout.gallery_liststyle_layout, null, false);
			FrameLayout frameLayout = (FrameLayout) view
					.findViewById(R.id.listGridContainer);
			gridContainer.removeAllViews();
			frameLayout.addView(twoWayGridView);
			gridContainer.addView(view);
			mTwoWayGridView = twoWayGridView;
			mTwoWayGridView.setOnScrollListener(scrollRefreshListener);
			mTwoWayGridView.setAdapter(contentBrowseAdapter);
			contentBrowseAdapter.notifyDataSetChanged();
		}
	}

	public BrowseFragment() {
		// Required empty public constructor
	}

	/**
	 * Reads the arguments and creates the loader; picasaState and isFlickrContact must already
	 * hold whatever the parent set, because they are copied into the loader here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mSource = (Source) getArguments().getSerializable(ARG_ITEM_SOURCE);
			appContext = (AppContext) getArguments().getSerializable(
					ARG_APP_CONTEXT);
			itemUri = getArguments().getString(ARG_ITEM_URI);
			fragmentTitle = getArguments().getString(ARG_FRAGMENT_TITLE);
			parentUri = getArguments().getString(ARG_ITEM_PARENT_URI);
			if (picasaState == null) {
				picasaState = PicasaModule.PicasaStates.INITIAL;
			}
			// A Picasa search result titles itself with the query, which picasaSearch passed as
			// the title argument.
			if (mSource == Source.PICASA && PicasaModule.getSearch()) {
				setTitle(
						appContext,
						getActivity(),
						false,
						new String(fragmentTitle));
			}
			// A YouTube search result carries the query in parentUri, as onSearch builds it with
			// ("SEARCH", query, query).
			if (itemUri != null && itemUri.equals("SEARCH")) {
				setTitle(
						appContext,
						getActivity(),
						false,
						new String(parentUri));
			}
		}
		Activity mActivity = getActivity();
		// Built in onCreate, not in onViewCreated, so setPicasaState and onResume can reach it
		// before the view exists.
		browseDataLoader = new BrowseDataLoader(appContext, mActivity, mSource,
				this, isFlickrContact);
		browseDataLoader.setPicasaState(picasaState);

	}

	private void refreshContents() {
		contentBrowseAdapter.notifyDataSetChanged();
	}

	private void sort() {
		sort(sortType);
	}

	/**
	 * Stores the column, sorts browseContents in place, then rebuilds rootDir so playlist order
	 * matches the grid, bolds the header and notifies the adapter.
	 */
	private void sort(BrowseSortType browseSortType) {
		sortType = browseSortType;
		switch (browseSortType) {
		case NAME:
			// Folders always come before items; each group is ordered by title ignoring case, so
			// folder "b" precedes item "a". A failure such as a null title is printed and the pair
			// counts as equal.
			Comparator<Object> itemComparatorName = new Comparator<Object>() {
				@Override
				public int compare(Object item1, Object item2) {
					try {
						if (item1 instanceof MediaFolder
								&& item2 instanceof MediaFolder) {
							return ((MediaFolder) item1).getTitle()
									.compareToIgnoreCase(
											((MediaFolder) item2).getTitle());
						} else if (item1 instanceof MediaFolder
								&& item2 instanceof MediaItem) {
							return -1;
						} else if (item1 instanceof MediaItem
								&& item2 instanceof MediaFolder) {
							return 1;
						} else if (item1 instanceof MediaItem
								&& item2 instanceof MediaItem) {
							return ((MediaItem) item1).getTitle()
									.compareToIgnoreCase(
											((MediaItem) item2).getTitle());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return 0;
				}
			};

			Collections.sort(browseContents, itemComparatorName);
			break;
		case KIND:
			// Folders use the localized folder string as their kind and items their MIME type,
			// compared ignoring case; objects of other types get an empty kind and sort first.
			Comparator<Object> itemComparatorKind = new Comparator<Object>() {
				@Override
				public int compare(Object item1, Object item2) {
					String item1Kind = "";
					String item2Kind = "";
					if (item1 instanceof MediaFolder) {
						item1Kind = getResources()
								.getString(R.string.folder);
					} else if (item1 instanceof MediaItem) {
						item1Kind = ((MediaItem) item1).getMimeType();
					}
					if (item2 instanceof MediaFolder) {
						item2Kind = getResources()
								.getString(R.string.folder);
					} else if (item2 instanceof MediaItem) {
						item2Kind = ((MediaItem) item2).getMimeType();
					}

					return (item1Kind.compareToIgnoreCase(item2Kind));
				}
			};
			Collections.sort(browseContents, itemComparatorKind);
			break;
		case DATE:
			// Dates are parsed as day-month-year with dashes; strings containing "Today" and empty
			// strings are handled before parsing.
			final SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
			Comparator<Object> itemComparatorDate = new Comparator<Object>() {
				@Override
				public int compare(Object item1, Object item2) {
					String item1Date = "";
					String item2Date = "";
					if (item1 instanceof MediaFolder) {
						item1Date = ((MediaFolder) item1).getDate();
					} else if (item1 instanceof MediaItem) {
						item1Date = ((MediaItem) item1).getDate();
					}
					if (item2 instanceof MediaFolder) {
						item2Date = ((MediaFolder) item2).getDate();
					} else if (item2 instanceof MediaItem) {
						item2Date = ((MediaItem) item2).getDate();
					}
					if (item1Date == null) {
						item1Date = "";
					}
					if (item2Date == null) {
						item2Date = "";
					}
					try {
						// Order of checks: two "Today" entries, or two empty dates, give 0.
						// Then item1 containing "Today", or an empty item2, gives 1.
						// Otherwise item2 containing "Today", or an empty item1, gives -1.
						// Otherwise both dates are parsed; a parse failure gives 0.
						if ((item1Date.contains("Today") && item2Date.contains("Today"))
								|| (TextUtils.isEmpty(item1Date) && TextUtils.isEmpty(item2Date))) {
							return 0;
						}
						if (!item1Date.contains("Today")
								&& !TextUtils.isEmpty(item2Date)) {
							if (!item2Date.contains("Today")
									&& !TextUtils.isEmpty(item1Date)) {
								if (!item1Date.contains("Today")
										|| !item2Date.contains("Today")) {
									return (f.parse(item1Date).compareTo(f.parse(item2Date)));
								}
							} else {
								return -1;
							}
						} else {
							return 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return 0;
				}
			};

			// The comparator ranks "Today" above parsed dates and empty dates below them, so the
			// reversed order lists "Today" entries first, then parsed dates newest first, then
			// empty dates last.
			Collections.sort(browseContents,
					Collections.reverseOrder(itemComparatorDate));
			break;
		default:
			break;
		}
		addDatatoPresender();
		refreshHeaders(browseSortType);
		refreshContents();

	}

	/**
	 * Copies only the media items, in current order, into rootDir; clearing first keeps it from
	 * growing with duplicates on every sort.
	 */
	private void addDatatoPresender() {
		if (browseContents != null) {
			ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
			for (Object obj : browseContents) {
				if (obj instanceof MediaItem) {
					mediaItems.add((MediaItem) obj);
				}
			}
			rootDir.getMediaItems().clear();
			rootDir.addAllMedia(mediaItems);
		}
	}

	/**
	 * Returns quietly if any header view is missing; otherwise resets all three to normal weight
	 * and bolds the one for the active column.
	 */
	private void refreshHeaders(final BrowseSortType browseSortType) {
		if (txtTitle == null || txtDate == null || txtKind == null) {
			return;
		}
		txtTitle.setTypeface(null, Typeface.NORMAL);
		txtKind.setTypeface(null, Typeface.NORMAL);
		txtDate.setTypeface(null, Typeface.NORMAL);
		switch (browseSortType) {
		case NAME:
			txtTitle.setTypeface(null, Typeface.BOLD);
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

	/**
	 * The BROWSE context gets the browse layout with sortable headers, any other context the other
	 * layout. The touch listener consumes touches that no child handles, so they do not fall
	 * through to views behind this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View root = inflater
				.inflate(((appContext == AppContext.BROWSE) ? R.layout.fragment_content_browse
						: R.layout.fragment_content_proximus_music), container,
						false);
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return root;
	}

	/**
	 * Pull-to-refresh is turned off here; its spinner is only driven by code during load-more.
	 * initControllers runs last because it needs the views found above.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridContainer = (FrameLayout) view.findViewById(R.id.gridContainer);
		loadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgress);
		imgRefresh = (ImageView) view.findViewById(R.id.imgRefresh);
		txtError = (TextView) view.findViewById(R.id.txtError);
		txtTitle = (TextView) view.findViewById(R.id.lyt_album_title);
		txtKind = (TextView) view.findViewById(R.id.txt_album_kind);
		txtDate = (TextView) view.findViewById(R.id.txt_album_date);
		txtTitle.setOnClickListener(this);
		txtKind.setOnClickListener(this);
		txtDate.setOnClickListener(this);
		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		mRefreshLayout.setRefreshing(false);
		mRefreshLayout.setEnabled(false);
		mRefreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.white));
		mRefreshLayout
				.setProgressBackgroundColor(R.color.proximus_dark_purple);
		initControllers();
	}

	/**
	 * Works before or after onCreate: with no loader yet the value is stored and onCreate passes
	 * it on, otherwise it is forwarded at once.
	 */
	public void setPicasaState(PicasaStates picasaState) {
		this.picasaState = picasaState;
		if (browseDataLoader != null) {
			browseDataLoader.setPicasaState(picasaState);
		}
	}

	/**
	 * Used only for a first load; a load-more keeps the grid visible and uses the refresh spinner
	 * instead.
	 */
	private void showLoading() {
		gridContainer.setVisibility(View.GONE);
		txtError.setVisibility(View.GONE);
		imgRefresh.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts to the UI thread because loader callbacks may arrive on another thread, and does
	 * nothing once detached. On success the grid is shown; on failure the message is shown, and
	 * imgRefresh is hidden only when reLoad is true. Search visibility is recomputed afterward
	 * because it depends on whether content exists.
	 */
	private void dissMissLoading(final boolean status, final boolean reLoad,
			final String message) {
		Activity mediaPlayerActivity = getActivity();
		if (mediaPlayerActivity != null) {
			mediaPlayerActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (status) {
						gridContainer.setVisibility(View.VISIBLE);
						loadingProgress.setVisibility(View.GONE);
						txtError.setVisibility(View.GONE);
						imgRefresh.setVisibility(View.GONE);
					} else {
						gridContainer.setVisibility(View.GONE);
						loadingProgress.setVisibility(View.GONE);
						if (reLoad) {
							imgRefresh.setVisibility(View.GONE);
						}
						txtError.setVisibility(View.VISIBLE);
						txtError.setText(message);
					}
					enableSearchViewIfNeeded();
				}
			});
		}
	}

	/**
	 * Forwards the lifecycle event to the loader.
	 */
	@Override
	public void onResume() {
		super.onResume();
		browseDataLoader.onResume();
	}

	/**
	 * Search is offered only when something was loaded; the per-source helpers set the base
	 * class's visibility flag, which showSearch then applies.
	 */
	@Override
	public void enableSearchViewIfNeeded() {
		if (getActivity() != null) {
			if (browseContents != null && browseContents.size() > 0) {
				enableSearchForYoutube();
				enableSearchForPicasa();
				showSearch(getSearchViewVisibility());
			} else {
				showSearch(false);
			}
		}
	}

	/**
	 * For Picasa, search stays hidden while a search is active and at the ITEM and MY_CONTACTS
	 * levels, and is shown elsewhere.
	 */
	private void enableSearchForPicasa() {
		if (mSource != null && mSource == Source.PICASA
				&& picasaState != null) {
			if (PicasaModule.getSearch()) {
				setSearchViewVisibility(false);
			} else if (picasaState != PicasaStates.ITEM
					&& picasaState != PicasaStates.MY_CONTACTS) {
				setSearchViewVisibility(true);
			} else {
				setSearchViewVisibility(false);
			}
		}
	}

	/**
	 * For WEB, search is enabled only when itemUri names MYUPLOADS; valueOf throws for any string
	 * that is not a YouTubeType constant name, which is caught and leaves search off.
	 */
	private void enableSearchForYoutube() {
		if (mSource == Source.WEB) {
			boolean enableSearchView = false;
			try {
				if (itemUri != null
						&& YouTubeType.valueOf(itemUri) == YouTubeType.MYUPLOADS) {
					enableSearchView = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			setSearchViewVisibility(enableSearchView);
		}
	}

	/**
	 * Tablets toggle a search button; phones either show the search fragment or reset the search
	 * view.
	 */
	private void showSearch(boolean searchViewVisibility) {
		if (mediaPlayerActivity.isTablet()) {
			mediaPlayerActivity.searchButtonVisible(searchViewVisibility);
		} else if (searchViewVisibility) {
			mediaPlayerActivity.showSearchFragment(false);
		} else {
			mediaPlayerActivity.resetSearchView();
		}
	}

	/**
	 * Empty queries are ignored. Each supported source opens a new BrowseFragment for the results
	 * rather than reloading this one.
	 */
	@Override
	public void onSearch(SearchEvent searchEvent) {
		if (TextUtils.isEmpty(searchEvent.getQuery())) {
			return;
		}
		if (mSource != null) {
			switch (mSource) {
			case PICASA:
				setPicasaSearchParams(searchEvent.getQuery());
				picasaSearch();
				break;
			case FLICKR:
				flickrSearch(searchEvent.getQuery());
				break;
			case WEB:
				if (mediaPlayerActivity != null) {
					// When the current YouTube type is already SEARCH, back is pressed first to
					// pop the previous result fragment, so a new search replaces it instead of
					// stacking on it.
					if (YouTubeModule.getYoutubeType() != null
							&& YouTubeModule.getYoutubeType()
									.compareTo(YouTubeType.SEARCH) == 0) {
						mediaPlayerActivity.onBackPressed();
					}
					YouTubeModule.setYoutubeType(YouTubeType.SEARCH);
					BrowseFragment browseFragment = BrowseFragment
							.newInstance(
									appContext,
									mSource,
									"SEARCH",
									searchEvent.getQuery(),
									searchEvent.getQuery());
					// Filters are copied to the child only when they differ from the default of
					// loading everything.
					if (!loadAll)
						browseFragment.ApplyFilter(false, loadVideo,
								loadImages, loadMusic);
					mediaPlayerActivity.onBrowseItemSelected(appContext,
							browseFragment, mSource);
					mediaPlayerActivity.resetSearchView();
				}
				break;
			}
		}
	}

	/**
	 * Maps the current location to a search target: root searches everything, my photos searches
	 * itself, my contacts searches all contacts, and any other location searches under my
	 * contacts. The query travels as parentUri, which initControllers hands to searchTask.
	 */
	private void flickrSearch(String searchCriteria) {
		String uri = null;
		if (itemUri == null) {
			uri = FlickrBase.FLICKR_SEARCH_ALL;
		} else if (itemUri
				.equals(FlickrBase.FLICKR_MYPHOTOS_ID)) {
			uri = itemUri;
		} else if (itemUri
				.equals(FlickrBase.FLICKR_MYCONTACTS_ID)) {
			uri = FlickrBase.FLICKR_SEARCH_CONTACTS_ALL;
		} else {
			uri = FlickrBase.FLICKR_MYCONTACTS_ID;
		}
		if (uri != null) {
			BrowseFragment browseFragment = BrowseFragment.newInstance(
					appContext, mSource, uri, searchCriteria, searchCriteria);
			browseFragment.isFlickrSearch = true;
			if (!loadAll)
				browseFragment.ApplyFilter(false, loadVideo, loadImages,
						loadMusic);
			browseFragment.setTitle(
					mediaPlayerActivity.getCurrentAppContext(), mediaPlayerActivity, false,
					new String(searchCriteria));
			mediaPlayerActivity.onBrowseItemSelected(appContext,
					browseFragment, mSource);
			mediaPlayerActivity.resetSearchView();
			mediaPlayerActivity.searchButtonVisible(false);
		}
	}

	/**
	 * Sets the global Picasa search criteria from the current depth: INITIAL searches from an
	 * empty uri and album with "default" as filter, MY_PHOTOS uses parentUri as album and filter,
	 * MY_CONTACTS and CONTACTS use itemUri as uri and filter with parentUri as album, FOLDER uses
	 * itemUri and parentUri without a filter, and any other state passes nulls.
	 */
	private void setPicasaSearchParams(String searchCriteria) {
		fragmentTitle = searchCriteria;
		String uri = null;
		String filterCriteria = null;
		String albumId = null;
		if (picasaState == PicasaStates.INITIAL) {
			uri = "";
			albumId = "";
			filterCriteria = "default";
		} else if (picasaState == PicasaStates.MY_PHOTOS) {
			albumId = parentUri;
			filterCriteria = parentUri;
		} else if (picasaState == PicasaStates.MY_CONTACTS
				|| picasaState == PicasaStates.CONTACTS) {
			uri = itemUri;
			albumId = parentUri;
			filterCriteria = itemUri;
		} else if (picasaState == PicasaStates.FOLDER) {
			uri = itemUri;
			albumId = parentUri;
		}
		PicasaModule.setSearchCriteria(uri, albumId, searchCriteria,
				filterCriteria, true);
	}

	/**
	 * Opens the result fragment at the same itemUri, titled with the query stored by
	 * setPicasaSearchParams; the state is copied after it is handed to the activity, which
	 * setPicasaState handles whether or not its loader exists yet.
	 */
	private void picasaSearch() {
		BrowseFragment browseFragment = BrowseFragment.newInstance(
				appContext, mSource, itemUri, null, fragmentTitle);
		if (mediaPlayerActivity != null) {
			if (!loadAll) {
				browseFragment.ApplyFilter(false, loadVideo, loadImages,
						loadMusic);
			}
			if (mediaPlayerActivity != null) {
				mediaPlayerActivity.onBrowseItemSelected(appContext,
						browseFragment, mSource);
				browseFragment.setPicasaState(picasaState);
				mediaPlayerActivity.resetSearchView();
			}
		}
	}

	/**
	 * Only redraws the existing items.
	 */
	@Override
	public void onDeviceChanged() {
		Log.v(TAG, "onDeviceChanged");
		refreshAdapter();
	}

	/**
	 * The first playlist entry becomes the adapter's current item for highlighting; an empty
	 * playlist clears it.
	 */
	@Override
	public void onPlaylistItemUpdate() {
		Log.v(TAG, "onPlaylistItemUpdate");
		if (playlistManager != null) {
			PlaylistItems<MediaItem> playListItems = playlistManager
					.getPlaylist();
			if (playListItems.size() > 0) {
				MediaItem item = playListItems.get(0);
				contentBrowseAdapter.setCurrentItem(item);
				refreshAdapter();
			} else {
				contentBrowseAdapter.setCurrentItem(null);
				refreshAdapter();
			}
		}
	}

	@Override
	public void onMediaItemPlayed() {

	}

	/**
	 * Back from the host: the first branch only closes the drag overlay; otherwise search button
	 * visibility is set per source and the Picasa search flag is cleared.
	 */
	@Override
	public void onBackButtonPressed() {

		// Back first closes an open drag layer; pull-to-refresh stays off, as it was set in
		// onViewCreated.
		if (DragController.get(getActivity()).isVisible()) {
			getActivity().findViewById(R.id.fade_view).setVisibility(
					View.GONE);
			mRefreshLayout.setEnabled(false);
			DragController.get(getActivity()).dismiss();
		} else if (mediaPlayerActivity != null) {
			if (mSource == Source.FACEBOOK || mSource == Source.LOCAL
					|| mSource == Source.SMB || mSource == Source.WEB) {
				searchButtonVisibility(false);
			} else {
				searchButtonVisibility(true);
			}
			// Clears the flag read by getSearch(), so the fragment returned to no longer treats
			// Picasa as searching in enableSearchForPicasa or onLoadMore.
			PicasaModule.setSearch(false);
		}
	}

	@Override
	public void refreshListViews() {

	}

	@Override
	public void refreshViews() {

	}

	/**
	 * Not the Fragment lifecycle override (different parameters), so the activity must call it
	 * explicitly; results go to the loader.
	 */
	public void onActivityResult(Source mSource,
			MediaPlayerActivity mediaPlayerActivity, int requestCode,
			int resultCode, Intent data) {
		if (browseDataLoader != null) {
			browseDataLoader.onActivityResult(mSource, mediaPlayerActivity,
					requestCode, resultCode, data);
		}
	}

	/**
	 * Builds the adapter over the shared browseContents, creates the grid in the saved view type,
	 * applies filters before any load, then starts one of three loads: the root, a Flickr search,
	 * or the given item. Results return through the loader or Flickr callbacks.
	 */
	private void initControllers() {
		Activity mActivity = getActivity();
		contentBrowseAdapter = new ContentBrowseAdapter(mActivity, appContext,
				browseContents);
		contentBrowseAdapter.setListCallback(clickHandler);
		onViewStyleChanged(preferenceManager.getViewType());
		if (!loadAll) {
			browseDataLoader.applyFilter(loadVideo, loadImages, loadMusic);
		}
		if (itemUri == null) {
			browseDataLoader.loadRoot();
		} else if (isFlickrSearch) {
			FlickrBase flickrBase = FlickrBase.getInstance(getActivity());
			flickrBase.searchTask(itemUri, parentUri, this);
		} else {
			browseDataLoader.load(itemUri, parentUri, fragmentTitle);
		}
	}

	private void searchButtonVisibility(boolean searchViewVisibility) {
		if (mediaPlayerActivity != null) {
		}
	}

	/**
	 * Resets the global Picasa search criteria, then advances the child's depth: INITIAL goes to
	 * MY_PHOTOS or MY_CONTACTS by folder id, MY_CONTACTS goes to FOLDER, FOLDER and MY_PHOTOS go
	 * to ITEM. An INITIAL folder with another id leaves the child unset, so its onCreate falls
	 * back to INITIAL.
	 */
	private void handlePicasaClickEvent(MediaFolder currentFolder,
			BrowseFragment browseFragment) {
		PicasaModule.setSearchCriteria(null, null, null, null, false);
		if (picasaState == PicasaStates.INITIAL) {
			if (currentFolder.getId().equals(PicasaModule.PICASA_MY_PHOTOS)) {
				browseFragment
						.setPicasaState(PicasaStates.MY_PHOTOS);
			} else if (currentFolder.getId().equals(
					PicasaModule.PICASA_MY_CONTACTS)) {
				browseFragment
						.setPicasaState(PicasaStates.MY_CONTACTS);
			}
		} else if (picasaState == PicasaStates.MY_CONTACTS) {
			// A folder without an id gets its title as id, on the folder object itself.
			if (currentFolder.getId() == null) {
				currentFolder.setId(currentFolder.getTitle());
			}
			browseFragment.setPicasaState(PicasaStates.FOLDER);
		} else if (picasaState == PicasaStates.FOLDER) {
			if (currentFolder.getId() == null) {
				currentFolder.setId(currentFolder.getTitle());
			}
			browseFragment.setPicasaState(PicasaStates.ITEM);
		} else if (picasaState == PicasaStates.MY_PHOTOS) {
			browseFragment.setPicasaState(PicasaStates.ITEM);
		}
	}

	/**
	 * The first call asks the activity to show the queue and caches its gallery; later calls only
	 * switch it to the music context. The playlist panel is then opened if hidden.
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
	 * Folder taps push a child fragment for that folder; media taps start playback from rootDir,
	 * where the index counts media items only, so folders before it do not shift it.
	 */
	QueueClickHandler clickHandler = new QueueClickHandler() {

		@Override
		public void onClick(SimpleViewHolder viewHolder, Object object, int pos) {
			if (object instanceof MediaFolder) {
				Activity mActivity = getActivity();
				if (mActivity != null) {
					MediaFolder currentFolder = (MediaFolder) object;
					MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) mActivity;
					mediaPlayerActivity.getFragmentManager();
					BrowseFragment browseFragment = BrowseFragment.newInstance(
							appContext, mSource, currentFolder.getId(),
							currentFolder.getParentId(),
							currentFolder.getTitle());
					// Set before the child is handed to the activity so its onCreate passes the
					// contact flag to its loader.
					if (mSource == Source.FLICKR) {
						browseFragment.isFlickrContact = currentFolder
								.getIsFlickrContact();
					}
					if (!loadAll)
						browseFragment.ApplyFilter(false, loadVideo,
								loadImages, loadMusic);
					if (mSource == Source.PICASA) {
						handlePicasaClickEvent(currentFolder, browseFragment);
					}
					browseFragment.setTitle(
							appContext,
							mediaPlayerActivity,
							false,
							new String(currentFolder.getTitle()));
					mediaPlayerActivity.onBrowseItemSelected(appContext,
							browseFragment, mSource);
					mediaPlayerActivity.resetSearchView();
				}
			} else if (object instanceof MediaItem) {
				ArrayList<MediaItem> mediaItems = rootDir.getMediaItems();
				// indexOf returns -1 if the object is not in rootDir; the loadMoreListener lets
				// the player request further pages.
				int currentIndex = mediaItems.indexOf(((MediaItem) object));
				mediaPlayerActivity.preparePlaylist(rootDir.getMediaItems(),
						loadMoreListener, appContext, mSource, currentIndex);
			}
		}

		@Override
		public void onRemoveClick(int pos) {

		}

		// Only media items can be dragged; pull-to-refresh is disabled during the drag, and the
		// drag layer reports back through onDragFinished with the same position. Failures are
		// printed.
		@Override
		public void onItemLongClick(SimpleViewHolder viewHolder, Object object,
				int selectedItemPosition) {
			try {
				if (object instanceof MediaItem) {
					View itemView = viewHolder.contentView;
					final MediaItem clickedItem = ((MediaItem) object);
					mRefreshLayout.setEnabled(false);
					DragController.get(getActivity()).showDragLayer(
							BrowseFragment.this, itemView,
							mTwoWayGridView, selectedItemPosition, clickedItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void preparePlaylist(MediaItem mediaItem, int selectedItemPosition,
			OnLoadMoreListener loadMoreListener) {
		mediaPlayerActivity.preparePlaylist(rootDir.getMediaItems(),
				loadMoreListener, appContext, mSource, selectedItemPosition);
	}

	/**
	 * Posts the notification to the UI thread and does nothing when detached.
	 */
	private void refreshAdapter() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					contentBrowseAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * In ANDROID device mode the current item comes from the local player, otherwise from the
	 * playlist manager; returns null when neither has one.
	 */
	public String getCurrentUri() {
		MediaItem item = null;
		if (mApp.getDeviceMode() == DeviceMode.ANDROID) {
			item = musicPlayer.getCurrentMediaItem();
		} else {
			item = playlistManager.getCurrentItem();
		}
		if (item != null) {
			return item.getURI();
		}
		return null;
	}

	/**
	 * A load-more keeps the grid, showing a spinner in the slideshow and on the refresh layout; a
	 * first load hides the refresh spinner and shows the full-screen progress.
	 */
	@Override
	public void onLoading(boolean isLoadMore) {
		Log.e(TAG, "onLoading");
		if (isLoadMore) {
			showLoadingInSlideshow();
			mRefreshLayout.setRefreshing(true);
		} else {
			mRefreshLayout.setRefreshing(false);
			showLoading();
		}
	}

	/**
	 * Results that arrive after the fragment is detached are dropped.
	 */
	@Override
	public void onSuccess(MediaFolder mediaFolder, boolean isLoadMore) {
		Activity mActivity = getActivity();
		if (mActivity != null) {
			onDataLoaded(mediaFolder, isLoadMore);
		}
	}

	/**
	 * A load-more appends the page, re-sorts (which rebuilds rootDir) and pushes only the new
	 * page's items to the slideshow. A first load replaces everything when the folder holds at
	 * least one folder or item, for example two folders and no items; otherwise it shows the
	 * no-items message.
	 */
	private void onDataLoaded(MediaFolder mediaFolder, boolean isLoadMore) {
		Log.v(TAG, "onDataLoaded isLoadMore " + isLoadMore);
		if (isLoadMore) {
			if (mediaFolder != null) {
				browseContents.addAll(mediaFolder.getSubFolders());
				browseContents.addAll(mediaFolder.getMediaItems());
				sort();
				updateSlideShow(mediaFolder.getMediaItems());
			}
			mRefreshLayout.setRefreshing(false);
			dissmissLoadingInSlideshow();
		} else if (mediaFolder != null
				&& mediaFolder.getMediaItems().size()
						+ mediaFolder.getSubFolders().size() > 0) {
			ArrayList<MediaItem> mediaItems = mediaFolder.getMediaItems();
			ArrayList<MediaFolder> folders = mediaFolder.getSubFolders();
			clearItems();
			browseContents.addAll(folders);
			browseContents.addAll(mediaItems);
			sort();
			dissMissLoading(true, false, "");
		} else {
			dissMissLoading(false, false,
					mediaPlayerActivity.getString(R.string.no_items_found));
		}

	}

	/**
	 * Clears in place because the adapter and rootDir keep references to these same lists; the
	 * adapter is notified by the sort that follows.
	 */
	private void clearItems() {
		ArrayList<MediaItem> mediaItems = rootDir.getMediaItems();
		ArrayList<MediaFolder> folders = rootDir.getSubFolders();
		browseContents.clear();
		mediaItems.clear();
		folders.clear();
	}

	/**
	 * Clears the Picasa search flag and returns false.
	 */
	public boolean onBackPressed(MediaPlayerActivity mediaPlayerActivity) {
		PicasaModule.setSearch(false);
		return false;
	}

	/**
	 * Shows the failure message; reLoad true also hides the refresh icon.
	 */
	@Override
	public void onFailiure(String message) {
		dissMissLoading(false, true, message);
	}

	/**
	 * A Flickr folder result is treated as a first load.
	 */
	@Override
	public void onFlickerServiceCompleted(MediaFolder mediaFolder) {
		onSuccess(mediaFolder, false);
	}

	@Override
	public void onFlickerServiceCompleted(Collection<Contact> listCollection) {

	}

	/**
	 * A Flickr photo page is appended rather than replacing content; items go into rootDir first,
	 * then both lists join browseContents, and the sort posted to the UI thread rebuilds rootDir
	 * from browseContents. An empty page still shows the grid if earlier items exist, otherwise
	 * the no-items message. Exceptions are printed.
	 */
	@Override
	public void onFlickerServiceCompleted(PhotoList photoList, String task) {
		try {
			if (photoList != null) {
				MediaFolder mediaFolder = UrlUtilClass
						.getFlickrAlbum(photoList);
				if (mediaFolder != null) {
					for (MediaItem mediaItem : mediaFolder.getMediaItems()) {
						rootDir.addMedia(mediaItem);
					}
					ArrayList<MediaFolder> mediaFolders = mediaFolder
							.getSubFolders();
					ArrayList<MediaItem> mediaItems = mediaFolder
							.getMediaItems();
					if (mediaFolders.size() > 0 || mediaItems.size() > 0) {
						browseContents.addAll(mediaFolders);
						browseContents.addAll(mediaItems);
						mediaPlayerActivity.runOnUiThread(new Runnable() {
							public void run() {
								dissMissLoading(true, false, "");
								sort();
							}
						});
					} else if (rootDir.getMediaItems().size() > 0) {
						dissMissLoading(true, false, "");
					} else {
						dissMissLoading(false, false, mediaPlayerActivity
								.getString(R.string.no_items_found));
					}
				} else {
					if (rootDir.getMediaItems().size() > 0) {
						dissMissLoading(true, false, "");
					} else {
						dissMissLoading(false, false, mediaPlayerActivity
								.getString(R.string.no_items_found));
					}

				}
			} else {
				if (rootDir.getMediaItems().size() > 0) {
					dissMissLoading(true, false, "");
				} else {
					dissMissLoading(false, false, mediaPlayerActivity
							.getString(R.string.no_items_found));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lets the slideshow request more pages through the same path as scrolling the grid.
	 */
	OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			if (scrollRefreshListener != null) {
				scrollRefreshListener.onLoadMore(page, totalItemsCount);
			}
		}
	};

	/**
	 * Grid paging: Picasa fetches no further pages while a search is active, Flickr shows the
	 * refresh spinner at once, and every other source pages directly. Results return via
	 * onLoading(true) and onSuccess with isLoadMore set.
	 */
	ScrollRefreshListenerTW scrollRefreshListener = new ScrollRefreshListenerTW() {
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			if (mSource != null) {
				if (mSource == Source.PICASA) {
					if (!PicasaModule.getSearch()) {
						browseDataLoader.loadMoreData(page, totalItemsCount);
					}
				} else {
					if (mSource == Source.FLICKR && mRefreshLayout != null) {
						mRefreshLayout.setRefreshing(true);
					}
					browseDataLoader.loadMoreData(page, totalItemsCount);
				}
			}
		}
	};

	/**
	 * Each slideshow helper does nothing when no SlideShowFragment instance exists.
	 */
	private void updateSlideShow(ArrayList<MediaItem> mediaItems) {
		SlideShowFragment slideShowFragment = SlideShowFragment.getInstance();
		if (slideShowFragment != null) {
			slideShowFragment.updateMediaItems(mediaItems);
		}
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

	/**
	 * Called by the drag layer when a drag ends; the position indexes the adapter's item list, and
	 * only media items start playback.
	 */
	@Override
	public void onDragFinished(int selectedItemPosition) {
		ArrayList<Object> objectList = contentBrowseAdapter.getItems();

		Object object = objectList.get(selectedItemPosition);

		if (object instanceof MediaItem) {
			// the adapter position also counts folders, so look up the index in the media list
			int currentIndex = rootDir.getMediaItems().indexOf(object);
			mediaPlayerActivity.preparePlaylist(rootDir.getMediaItems(),
					loadMoreListener, appContext, mSource,
					currentIndex);
		}

	}

	/**
	 * Header taps re-sort only in the BROWSE context; other contexts ignore them.
	 */
	@Override
	public void onClick(View view) {
		if (appContext == AppContext.BROWSE) {
			switch (view.getId()) {
			case R.id.lyt_album_title:
				sort(BrowseSortType.NAME);
				break;
			case R.id.txt_album_kind:
				sort(BrowseSortType.KIND);
				break;
			case R.id.txt_album_date:
				sort(BrowseSortType.DATE);
				break;
			default:
				break;
			}
		}
	}

}
