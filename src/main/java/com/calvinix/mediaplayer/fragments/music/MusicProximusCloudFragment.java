/*
 * Shows the cloud source's music folders in a two-way grid or a list, and lets the user sort and
 * open them. onCreateView builds the layout, creates both adapters, picks grid or list style from
 * the stored view type, shows the loading state, starts the root load through ProximusModule and
 * applies the default date-descending sort. The loader callback either replaces the contents of
 * the shared allMediaAlbums folder, which the PictureAlbumsAdapter was built on, or merges a
 * scroll load-more page into it and re-sorts everything. Folder clicks are debounced for 500 ms
 * and passed to the activity with the folder's id and title.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.reindeercrafts.swiperefreshlayout.SwipeRefreshLayout;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.MediaFoldersAdapter;
import com.calvinix.mediaplayer.adapters.PictureAlbumsAdapter;
import com.calvinix.mediaplayer.customviews.TwoWayGridView;
import com.calvinix.mediaplayer.flickr.FlickrBase;
import com.calvinix.mediaplayer.fragments.MyGalleryBaseFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.listeners.ScrollRefreshListenerTW;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.poppy.SlidingUpPanelLayout;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.calvinix.mediaplayer.utils.MediaModule;
import com.calvinix.mediaplayer.utils.PicasaModule;
import com.calvinix.mediaplayer.utils.ProximusModule;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.calvinix.mediaplayer.utils.sort.SortUtil;
import com.calvinix.mediaplayer.utils.sort.SortUtil.SortOrder;
import com.calvinix.mediaplayer.utils.sort.SortUtil.SortType;

import java.util.ArrayList;

/**
 * Implements OnClickListener so that the list-style sort headers can send their clicks straight to
 * onClick.
 */
public class MusicProximusCloudFragment extends MyGalleryBaseFragment implements
		android.view.View.OnClickListener {

	/**
	 * Passed to sortData from onCreateView. Android view ids are positive, so -1 matches no case
	 * and falls into the default branch, which sorts by date descending.
	 */
	private final int DEFAULT_SORT = -1;

	private final String LOG_TAG = "PicturesMenuFragment";

	private FrameLayout loadingContainer;

	private TwoWayGridView mGridView;
	/**
	 * Root view inflated in onCreateView. A touch listener that consumes every touch is attached
	 * to it.
	 */
	private View mParentView = null;

	public static String menuItemId;
	/*
	 * UI members
	 */
	private MediaPlayerActivity mediaPlayerActivity;

	TextView txt_no_item;

	// holds the loaded albums
	private MediaFolder allMediaAlbums = new MediaFolder("Gallery");

	// Argument keys for the fragment bundle
	private static final String ARG_BROWSE_PATH = "browse_path";

	/**
	 * Bundle key for the AppContext, which is stored as a Serializable.
	 */
	private static final String ARG_APP_CONTEXT = "appContext";
	private static final String ARG_HAS_SEARCH = "has_search";

	/**
	 * Passed on to the activity when the phone search opens an album search.
	 */
	private AppContext appContext;

	/**
	 * Browse path from the arguments, or null if none was given. searchPhone maps it to a Flickr
	 * search path, and loadAlbums compares it with "Video" and "Picture".
	 */
	private String browsePath = null;

	/**
	 * Set to "0" in onCreate. onViewStyleChanged compares it with "SUBCRIPTIONS", and searchPhone
	 * hands it to the activity for Picasa and local sources.
	 */
	private String bucketId;

	private int title;

	/**
	 * True from onCreate until onPause. setBackButtonVisibility shows the back button only while
	 * it is true.
	 */
	public boolean isInForeground = false;

	private boolean hasSearch = false;

	String TAG = "PictureAlbumsFragment";

	/*
	 * Adapter
	 */
	private PictureAlbumsAdapter pictureAlbumsAdapter;
	private MediaFoldersAdapter mediaFoldersAdapter;

	/**
	 * Static, so every instance shares it; the latest onCreate with arguments overwrites it with
	 * its browse path.
	 */
	public static String userAccName = null;

	// View types
	private int viewStyle = 0;
	private static final String ARG_PICTURE_SOURCE = "arg_picture_source";

	/**
	 * Chooses the adapter, whether loadData starts a load and how clicks and searches are handled.
	 * Only CLOUD loads and opens folders in this class.
	 */
	private Source source;

	/*
	 * UI members
	 */
	private LinearLayout lytNameSort;
	/**
	 * The sort header views live in the list-style header layout. They stay null until
	 * onViewStyleChanged inflates that layout, so in grid style they are null.
	 */
	private LinearLayout lytKindSort;
	private LinearLayout lytDateSort;
	private TextView txtNameSort;
	private TextView txtKindSort;
	private TextView txtDateSort;
	private ImageView imgNameSort;
	private ImageView imgKindSort;
	private ImageView imgDateSort;
	private ImageView imgSearch;
	/**
	 * Host whose children are removed and replaced each time the view style changes.
	 */
	private FrameLayout gridContainer;
	private LinearLayout container_album;

	private SlidingUpPanelLayout mSlidingUpPanelLayout;
	private LinearLayout lytSlideshowPanelContainer;
	private RelativeLayout rlytSlideshowContainer;
	private LinearLayout search_container;

	/**
	 * Obtained in onCreate only when arguments are present. Without arguments it stays null, and
	 * later sort and style calls fail on it.
	 */
	private PreferenceManager preferenceManager;

	// Fields for holding sort infomation
	private String sortBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
	/**
	 * Null until sortData or initPersistedSort sets it. It drives the in-memory SortUtil sorts and
	 * getSortOrder.
	 */
	private SortType sortType;
	/**
	 * Set together with sortType. A header's arrow is selected exactly when this order is
	 * DESCENDING.
	 */
	private SortOrder sortOrder = SortOrder.ASCENDING;

	// Picasa objects
	PicasaModule picasaModule = null;
	/**
	 * Hidden every time the view style is rebuilt.
	 */
	private TextView txtDone;

	/*
	 * gets a new instance of this fragment without search
	 */
	public static MusicProximusCloudFragment newInstance(AppContext appContext,
			Source source, String path) {
		// Same as the four-argument factory with hasSearch false.
		return newInstance(appContext, source, path, false);

	}

	/*
	 * gets a new instance of this fragment
	 */
	public static MusicProximusCloudFragment newInstance(AppContext appContext,
			Source source, String path, boolean hasSearch) {
		// Everything is passed through the arguments bundle, so the framework can recreate the
		// fragment. onCreate reads the values back under the same keys.
		MusicProximusCloudFragment fragment = new MusicProximusCloudFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PICTURE_SOURCE, source);
		args.putSerializable(ARG_APP_CONTEXT, appContext);
		args.putString(ARG_BROWSE_PATH, path);
		args.putBoolean(ARG_HAS_SEARCH, hasSearch);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Returns null until onCreate has read the arguments.
	 */
	public Source getSource() {
		return source;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mediaPlayerActivity is already set here, because the framework calls onAttach before
		// onCreate.
		super.onCreate(savedInstanceState);
		// Without arguments nothing is initialised: source, browsePath and preferenceManager stay
		// null.
		if (getArguments() != null) {
			preferenceManager = PreferenceManager
					.getPrefs(mediaPlayerActivity);

			// Set view style from preferences
			viewStyle = preferenceManager.getViewType();

			this.isInForeground = true;
			this.source = (Source) getArguments().getSerializable(
					ARG_PICTURE_SOURCE);

			this.browsePath = getArguments().getString(ARG_BROWSE_PATH);

			// The static account name receives the same browse-path value as browsePath.
			userAccName = getArguments().getString(ARG_BROWSE_PATH);

			this.appContext = (AppContext) getArguments().getSerializable(
					ARG_APP_CONTEXT);
			this.hasSearch = getArguments().getBoolean(ARG_HAS_SEARCH);

			// With "0", the SUBCRIPTIONS test in onViewStyleChanged never matches unless this
			// value changes.
			bucketId = "0";

		}
	}

	/**
	 * The order matters. initViews finds gridContainer before initControllers builds the grid into
	 * it. initControllers creates mGridView before showLoading hides it. sortData runs last, after
	 * the list headers exist when list style is active.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*
		 * making parent gallery fragment as unclickable
		 */
		mParentView = getView(inflater, container);

		// Returning true consumes every touch that reaches the root unhandled, so it does not pass
		// through to views behind this fragment.
		mParentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		initViews(mParentView);
		initControllers();
		showLoading();
		loadData();
		enableSearchViewIfNeeded();

		sortData(DEFAULT_SORT);

		return mParentView;
	}

	/*
	 * updates view style (grid style - List style)
	 */
	@Override
	public void onViewStyleChanged(int viewStyle) {
		// Builds a fresh TwoWayGridView on every call and swaps it in for the previous one.
		// viewStyle 0 gives a grid; any other value gives a single-column list under sortable
		// headers. Does nothing unless the host is a MediaPlayerActivity.
		Activity activity = getActivity();
		if (activity != null && activity instanceof MediaPlayerActivity) {
			MediaPlayerActivity mActivity = (MediaPlayerActivity) activity;
			TwoWayGridView twoWayGridView = createGridView(activity);
			int dimen = (int) getResources().getDimension(R.dimen.padding_6dp);

			// Tablets pad the right edge and phones pad the bottom. With clipToPadding off, items
			// scroll into that padding instead of being cut at it.
			if (isTablet()) {
				twoWayGridView.setPadding(0, 0, dimen, 0);
				twoWayGridView.setClipToPadding(false);
			} else {
				twoWayGridView.setPadding(0, 0, 0, dimen);
				twoWayGridView.setClipToPadding(false);
			}

			if (viewStyle == 0) {

				// tablets use scroll direction 1, phones keep 0
				int scrollDirection = 0;

				if (mActivity.isTablet()) {

					// Both branches set the same values, so every tablet gets three rows with
					// scroll direction 1, whatever the source.
					if (source == Source.DLNA

							|| (bucketId != null && source == Source.WEB && bucketId
									.equals("SUBCRIPTIONS"))

							|| source == Source.SMB)

					{
						scrollDirection = 1;

						twoWayGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
						twoWayGridView.setNumRows(3);

					} else {
						scrollDirection = 1;

						twoWayGridView.setNumRows(3);
						twoWayGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					}

				} else {
					// Phones keep scroll direction 0 and use three stretched columns.
					twoWayGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					twoWayGridView.setNumColumns(3);
				}

				twoWayGridView.setScrollDirectionLandscape(scrollDirection);
				twoWayGridView.setScrollDirectionPortrait(scrollDirection);

				// injects generated grid view to container
				gridContainer.removeAllViews();
				gridContainer.addView(twoWayGridView);

			} else {
				twoWayGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				twoWayGridView.setNumColumns(1);
				twoWayGridView.setScrollDirectionLandscape(0);

				twoWayGridView
						.setVerticalSpacing(getResources()
								.getDimensionPixelSize(R.dimen.list_divider_small));
				twoWayGridView
						.setScrollDirectionPortrait(0);

				// List style inflates the header layout with the name, kind and date sort
				// controls. The new grid goes inside its listGridContainer, and the whole header
				// view goes into gridContainer.
				View view = LayoutInflater.from(activity).inflate(
						R.layout.gallery_liststyle_layout, null, false);

				lytNameSort = (LinearLayout) view
						.findViewById(R.id.lyt_album_title);
				txtNameSort = (TextView) view.findViewById(R.id.txt_sort_name);
				imgNameSort = (ImageView) view
						.findViewById(R.id.img_album_title);

				lytKindSort = (LinearLayout) view
						.findViewById(R.id.lyt_album_kind);
				txtKindSort = (TextView) view.findViewById(R.id.txt_album_kind);
				imgKindSort = (ImageView) view.findViewById(R.id.img_album_kind);

				lytDateSort = (LinearLayout) view
						.findViewById(R.id.lyt_album_date);
				txtDateSort = (TextView) view.findViewById(R.id.txt_album_date);
				imgDateSort = (ImageView) view.findViewById(R.id.img_album_date);

				// Restores the saved sort arrow state; this can only run after the header image
				// views above have been found.
				initPersistedSort(false);

				// Both the layout and its text view are registered, so a tap on either reaches
				// onClick and then sortData.
				lytDateSort.setOnClickListener(this);
				txtDateSort.setOnClickListener(this);

				lytNameSort.setOnClickListener(this);
				txtNameSort.setOnClickListener(this);
				lytKindSort.setOnClickListener(this);
				txtKindSort.setOnClickListener(this);

				FrameLayout frameLayout = (FrameLayout) view
						.findViewById(R.id.listGridContainer);

				// injects generated list view to container
				gridContainer.removeAllViews();
				frameLayout.addView(twoWayGridView);
				gridContainer.addView(view);

			}
			// The scroll listener is attached again because the previous grid, and its listener,
			// has just been discarded. Without it load-more would stop.
			mGridView = twoWayGridView;
			mGridView.setOnScrollListener(scrollRefreshListener);

			if (this.txtDone != null)
				this.txtDone.setVisibility(View.GONE);

			// sets corresponding list/grid view's adapter
			if (source == Source.LOCAL) {
				mGridView.setAdapter(mediaFoldersAdapter);
				mediaFoldersAdapter.notifyDataSetInvalidated();
			} else {
				mGridView.setAdapter(pictureAlbumsAdapter);
				pictureAlbumsAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onClick(View v) {

		// Each pair of header ids is passed to sortData unchanged; sortData tells name, kind and
		// date apart. Any other id is ignored.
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
		default:
			break;
		}

	}

	/**
	 * A tap on an active header toggles its order through the arrow's selected state. A selected
	 * arrow gives ASCENDING and is then deselected; an unselected one gives DESCENDING and is then
	 * selected. Example: the first tap on name sorts descending, and a second tap sorts ascending.
	 * Type and order are saved to preferences before re-sorting.
	 */
	private void sortData(int id) {
		try {
			switch (id) {
			case R.id.lyt_album_title:
			case R.id.txt_sort_name:

				preferenceManager.setPreference("pref_sort_type",
						SortUtil.SortType.NAME.getValue());
				sortType = SortType.NAME;
				this.sortBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

				if (imgNameSort.isSelected()) {
					preferenceManager.setPreference("pref_sort_order",
							SortUtil.SortOrder.ASCENDING.getValue());
					sortOrder = SortOrder.ASCENDING;
				} else {
					preferenceManager.setPreference("pref_sort_order",
							SortUtil.SortOrder.DESCENDING.getValue());
					sortOrder = SortOrder.DESCENDING;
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
				sortType = SortType.KIND;
				// Kind uses the bucket name as the query column for local sources. In-memory
				// sorting uses sortType instead.
				this.sortBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

				if (imgKindSort.isSelected()) {
					preferenceManager.setPreference("pref_sort_order",
							SortUtil.SortOrder.ASCENDING.getValue());
					sortOrder = SortOrder.ASCENDING;
				} else {
					preferenceManager.setPreference("pref_sort_order",
							SortUtil.SortOrder.DESCENDING.getValue());
					sortOrder = SortOrder.DESCENDING;
				}

				imgKindSort.setSelected(!imgKindSort.isSelected());

				imgKindSort.setVisibility(View.VISIBLE);
				imgNameSort.setVisibility(View.INVISIBLE);
				imgDateSort.setVisibility(View.INVISIBLE);
				break;
			case R.id.txt_album_date:
			case R.id.lyt_album_date:
				preferenceManager.setPreference("pref_sort_type",
						SortUtil.SortType.DATE.getValue());
				sortType = SortType.DATE;
				sortBy = MediaStore.Images.Media.DATE_TAKEN;

				if (imgDateSort.isSelected()) {
					preferenceManager.setPreference("pref_sort_order",
							SortUtil.SortOrder.ASCENDING.getValue());
					sortOrder = SortOrder.ASCENDING;
				} else {
					preferenceManager.setPreference("pref_sort_order",
							SortUtil.SortOrder.DESCENDING.getValue());
					sortOrder = SortOrder.DESCENDING;
				}

				imgDateSort.setSelected(!imgDateSort.isSelected());
				imgDateSort.setVisibility(View.VISIBLE);
				imgKindSort.setVisibility(View.INVISIBLE);
				imgNameSort.setVisibility(View.INVISIBLE);
				break;
			default:
				preferenceManager.setPreference("pref_sort_type",
						SortUtil.SortType.DATE.getValue());
				sortType = SortType.DATE;
				sortBy = MediaStore.Images.Media.DATE_TAKEN;

				preferenceManager.setPreference("pref_sort_order",
						SortUtil.SortOrder.DESCENDING.getValue());
				sortOrder = SortOrder.DESCENDING;

				// The date arrow is only marked in list style (view type 1). In grid style the
				// header images are null and are left alone.
				if (preferenceManager.getViewType() == 1) {
					imgDateSort.setSelected(true);
					imgDateSort.setVisibility(View.VISIBLE);
					imgKindSort.setVisibility(View.INVISIBLE);
					imgNameSort.setVisibility(View.INVISIBLE);
				}

			}

			// For local media, the folders are re-queried from MediaStore's external files table
			// through the adapter's AsyncQueryHandler, with sortBy as the ORDER BY column. The
			// result arrives through that handler's callback.
			if (source != null && source == Source.LOCAL) {
				if (mediaFoldersAdapter != null) {
					MediaFoldersAdapter.QueryHandler queryHandler = mediaFoldersAdapter
							.getQueryHandler();

					// count(_id) AS num, together with the grouping by bucket in the selection,
					// gives the number of files in each folder.
					final String[] projection = {

					BaseColumns._ID,

					MediaStore.Files.FileColumns.BUCKET_ID,
							MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
							MediaStore.MediaColumns.DATE_TAKEN,
							Files.FileColumns.DISPLAY_NAME,
							MediaStore.MediaColumns.DATA,
							MediaStore.Files.FileColumns.DATE_TAKEN,
							MediaStore.Files.FileColumns.MEDIA_TYPE, "count("
									+ BaseColumns._ID + ") as num" };
					/*
					 * Match images (media_type=1) and videos (media_type=3),
					 * grouped by bucket
					 */
					String mSelection = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
							   + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
							    + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
							    + ") "
							 + " group by (" + MediaStore.Files.FileColumns.BUCKET_ID;

					// Builds the ORDER BY clause. Example: DATE with DESCENDING gives the
					// DATE_TAKEN column followed by " DESC".
					String sortingOrder = sortBy
							+ ((sortOrder == SortOrder.DESCENDING) ? " DESC"
									: " ASC");
					Uri queryUri = MediaStore.Files.getContentUri("external");
					queryHandler.startQuery(1, null, queryUri, projection, mSelection,
							null /* whereArgs */, sortingOrder);
				}
			} else {
				// sort in memory for non-local sources
				ArrayList<MediaItem> items = new ArrayList<MediaItem>();
				// The current items and folders are copied first, because the shared folder is
				// then emptied and refilled in place with the sorted copies, not replaced by a new
				// object.
				items.addAll(allMediaAlbums.getMediaItems());

				ArrayList<MediaFolder> folders = new ArrayList<MediaFolder>();
				folders.addAll(allMediaAlbums.getSubFolders());

				allMediaAlbums.removeFolders();
				allMediaAlbums.removeMedias();

				allMediaAlbums.getMediaItems().addAll(
						SortUtil.getSortedMediaItems(getActivity(), sortType,
								items, sortOrder));
				allMediaAlbums.getSubFolders().addAll(
						SortUtil.getSortedMediaFolderList(getActivity(),
								sortType, folders, sortOrder));

				notifyDataSetChanged();
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches local folders whose bucket name contains the query, using the media-folder
	 * adapter's query handler with token 1. The ordering comes from the current sortType and
	 * sortOrder.
	 */
	public void search(String query) {
		AsyncQueryHandler queryHandler = mediaFoldersAdapter.getQueryHandler();

		final String[] projection = {

		BaseColumns._ID,
				Files.FileColumns.TITLE, MediaStore.Files.FileColumns.BUCKET_ID,

				Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
				MediaStore.MediaColumns.DATE_TAKEN,
				Files.FileColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
				MediaStore.Files.FileColumns.DATE_TAKEN,
				MediaStore.Files.FileColumns.MEDIA_TYPE,
				"count(" + BaseColumns._ID + ") as num"

		};
		/* images and videos only */
		String mSelection = "(media_type="
				+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
				+ MediaStore.Files.FileColumns.MEDIA_TYPE + "="
				+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + "))"
				+ "group by " + MediaStore.Files.FileColumns.BUCKET_ID
				+ " --(";
		Uri queryUri = MediaStore.Files.getContentUri("external");

		// Null sortType or sortOrder fall back to bucket name and ascending inside getSortOrder.
		String orderBy = getSortOrder(sortType, sortOrder);

		queryHandler.startQuery(1, null, queryUri, projection,
				getSelectionString(query, mSelection), null, orderBy);

	}

	/**
	 * Wraps the bucket-name match in parentheses and ANDs it with the given selection.
	 * sqlEscapeString quotes the pattern and escapes its quotes. Example: "rock" gives
	 * (bucket_display_name LIKE '%rock%') AND followed by defSelection. A % or _ typed by the user
	 * still acts as a LIKE wildcard.
	 */
	public String getSelectionString(String query, String defSelection) {

		StringBuilder string = new StringBuilder();
		string.append("(");

		string.append(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
				+ " LIKE " + DatabaseUtils.sqlEscapeString("%" + query + "%"));
		string.append(")");
		string.append(" AND ");
		string.append(defSelection);
		return string.toString();
	}

	/**
	 * Maps DATE to the date-taken column and KIND to the MIME type column. Any other type, null
	 * included, maps to the bucket name. Only DESCENDING gives DESC. Example: KIND with DESCENDING
	 * gives "mime_type DESC".
	 */
	private String getSortOrder(SortType sortType, SortOrder sortOrder) {

		String type = Files.FileColumns.BUCKET_DISPLAY_NAME;
		String order = "ASC";

		if (sortType == SortType.DATE) {

			type = Files.FileColumns.DATE_TAKEN;

		} else if (sortType == SortType.KIND) {

			type = Files.FileColumns.MIME_TYPE;
		}

		if (sortOrder == SortOrder.DESCENDING) {

			order = "DESC";
		}

		return type + " " + order;
	}

	/**
	 * Only the picture adapter is notified here; local data is refreshed through a new query
	 * instead.
	 */
	private void notifyDataSetChanged() {
		pictureAlbumsAdapter.notifyDataSetChanged();
	}

	/**
	 * Acts only in list style (view type 1) and only when both preferences exist; otherwise the
	 * current sort fields are kept. An empty order or "ASCENDING" means ascending. An empty type
	 * or "NAME" means name, and any unknown type leaves sortType unchanged. The arrow is selected
	 * when the order is descending, which matches the toggle in sortData.
	 */
	private void initPersistedSort(boolean isGrid) {
		if (preferenceManager != null
				&& preferenceManager.getViewType() == 1) {

			String sortTypeValue = preferenceManager.getPreference("pref_sort_type");
			String sortOrderValue = preferenceManager
					.getPreference("pref_sort_order");

			if (sortTypeValue == null || sortOrderValue == null) {
				return;
			}

			boolean order;

			if (!TextUtils.isEmpty(sortOrderValue)
					&& !sortOrderValue.equals("ASCENDING")) {
				order = false;
				sortOrder = SortOrder.DESCENDING;
			} else {
				order = true;
				sortOrder = SortOrder.ASCENDING;
			}

			if (!TextUtils.isEmpty(sortTypeValue)
					&& !sortTypeValue.equals("NAME")) {
				if (sortTypeValue.equals("KIND")) {
					sortType = SortType.KIND;

					if (imgNameSort != null && imgDateSort != null
							&& imgKindSort != null) {
						imgKindSort.setSelected(!order);
						imgNameSort.setVisibility(View.INVISIBLE);
						imgDateSort.setVisibility(View.INVISIBLE);
						imgKindSort.setVisibility(View.VISIBLE);
					}

				} else if (sortTypeValue.equals("DATE")) {
					sortType = SortType.DATE;

					if (imgNameSort != null && imgDateSort != null
							&& imgKindSort != null) {
						imgDateSort.setSelected(!order);
						imgNameSort.setVisibility(View.INVISIBLE);
						imgDateSort.setVisibility(View.VISIBLE);
						imgKindSort.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				sortType = SortType.NAME;

				if (imgNameSort != null && imgDateSort != null
						&& imgKindSort != null) {
					imgNameSort.setSelected(!order);
					imgNameSort.setVisibility(View.VISIBLE);
					imgDateSort.setVisibility(View.INVISIBLE);
					imgKindSort.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/*
	 * Creates TwoWayGridView reference
	 */
	public TwoWayGridView createGridView(Activity mActivity) {

		// Sets only what grid and list have in common: centring, divider spacing, no scrollbars
		// and stretched columns. The caller sets rows or columns and the scroll direction.
		TwoWayGridView mTwoWayGridView = new TwoWayGridView(mActivity);

		int color1 = Color.parseColor("#E8E8E8");

		mTwoWayGridView.setCacheColorHint(color1);

		mTwoWayGridView.setGravity(Gravity.CENTER);

		mTwoWayGridView.setVerticalScrollBarEnabled(false);
		mTwoWayGridView.setHorizontalScrollBarEnabled(false);

		mTwoWayGridView
				.setHorizontalSpacing((int) getResources().getDimension(
						R.dimen.divider_size));
		mTwoWayGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mTwoWayGridView.setVerticalSpacing((int) getResources().getDimension(
				R.dimen.divider_size));

		return mTwoWayGridView;
	}

	/**
	 * Phones get the layout that includes the search bar. Tablets, and the case where no activity
	 * is attached yet, get the plain album layout.
	 */
	private View getView(LayoutInflater inflater, ViewGroup container) {

		View view;
		if (!(getActivity() == null || ((MediaPlayerActivity) getActivity())
				.isTablet())) {
			view = inflater.inflate(R.layout.fragment_picture_albums_search,
					container, false);
		} else {

			view = inflater.inflate(R.layout.fragment_picture_albums,
					container, false);
		}

		return view;
	}

	private void loadData() {
		// Only CLOUD starts a load here: a music-context ProximusModule loads the root, and the
		// results come back through loderCallback. For any other source the loading state set just
		// before stays visible.
		switch (source) {
		case CLOUD:
			proximusModule = new ProximusModule(AppContext.MUSIC,getActivity());
			proximusModule.loadRoot(loderCallback);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing this stops setBackButtonVisibility from showing the back button while the
		// fragment is paused.
		this.isInForeground = false;
	}

	@Override
	public void onSearch(final SearchEvent searchEvent) {

	}

	@Override
	public void onResume() {
		super.onResume();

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

	@Override
	public void onBackButtonPressed() {

	}

	@Override
	public void refreshListViews() {

	}

	@Override
	public void refreshViews() {
		// Reapplies the header texts and then notifies whichever adapter the current source uses.
		refreshStaticTextViews();

		// notify changes to adapters
		refreshAdapters();

	}

	private void refreshAdapters() {
		if (source != null && source == Source.LOCAL) {
			if (mediaFoldersAdapter != null) {
				mediaFoldersAdapter.notifyDataSetChanged();
			}
		} else if (pictureAlbumsAdapter != null) {
			pictureAlbumsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs only once the list-style headers exist. In grid style they are null and nothing is
	 * changed.
	 */
	private void refreshStaticTextViews() {
		if (mediaPlayerActivity != null && lytNameSort != null
				&& lytKindSort != null && lytDateSort != null) {
			txtNameSort.setText(mediaPlayerActivity.getResources().getString(
					R.string.folder_name));

			txtKindSort.setText(mediaPlayerActivity.getResources().getString(
					R.string.kind));

			txtDateSort.setText(mediaPlayerActivity.getResources().getString(
					R.string.date));
		}

	}

	/*
	 * gets all photo albums from given source
	 */
	public MediaFolder loadAlbums(Source source) {
		MediaFolder picturesFolder;

		switch (source) {
		case LOCAL:

			Log.e(LOG_TAG, "Selected Context:"
					+ preferenceManager.getContextSelection() + " Browse Path"
					+ browsePath);

			if (preferenceManager.getContextSelection() == FinalVariables.CTXT_BROWSE
					&& this.browsePath.equals("Video")) {

				picturesFolder = new MediaModule(getActivity())
						.getAllVideoItems();

			} else if (preferenceManager.getContextSelection() == FinalVariables.CTXT_BROWSE
					&& this.browsePath.equals("Picture")) {
				picturesFolder = new MediaModule(getActivity())
						.getAllPictureItems();

			} else {
				picturesFolder = new MediaModule(getActivity())
						.getAllASDcardAlbums();

			}
			break;
		default:
			picturesFolder = allMediaAlbums;
			break;
		}
		return picturesFolder;
	}

	public void setBackButtonVisibility(boolean backButtonVisibility) {
		// The back button appears only when it is requested, the fragment is in the foreground and
		// the menu container's tag is false. That tag must be a non-null Boolean, because it is
		// cast and unboxed.
		if (mediaPlayerActivity != null) {
			if (backButtonVisibility
					&& !(boolean) mediaPlayerActivity.container_menu.getTag()
					&& isInForeground) {
				mediaPlayerActivity.backButtonVisible(true);
			} else {
				mediaPlayerActivity.backButtonVisible(false);
			}
		}
	}

	@Override
	public void enableSubMenuEditMode(boolean value) {

	}

	/*
     * Initialize UI members
     */
	private void initViews(View parent) {
		// Every later method depends on the views found here. mRefreshLayout is used without a
		// null check, so both possible layouts must contain swipe_container.
		loadingContainer = (FrameLayout) parent
				.findViewById(R.id.loadingContainer);

		lytSlideshowPanelContainer = (LinearLayout) parent
				.findViewById(R.id.slideshow_button_pannel);
		rlytSlideshowContainer = (RelativeLayout) parent
				.findViewById(R.id.rlyt_slideshow_container);

		gridContainer = (FrameLayout) parent.findViewById(R.id.gridContainer);
		txt_no_item = (TextView) parent.findViewById(R.id.txt_no_item);

		search_container = (LinearLayout) parent
				.findViewById(R.id.search_container);
		imgSearch = (ImageView) parent.findViewById(R.id.imageSearch);

		txtDone = (TextView) parent.findViewById(R.id.done_textview);

		if (imgSearch != null)
			imgSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isClickable(v))
						searchPhone();
				}
			});

		mRefreshLayout = (SwipeRefreshLayout) parent
				.findViewById(R.id.swipe_container);
		mSlidingUpPanelLayout = (SlidingUpPanelLayout) parent
				.findViewById(R.id.slidingLayout);
		container_album = (LinearLayout) parent
				.findViewById(R.id.container_album);
		// Swipe-to-refresh is disabled. The spinner is only driven by load-more through the loader
		// callback.
		mRefreshLayout.setRefreshing(false);
		mRefreshLayout.setEnabled(false);

		mRefreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.white));
		mRefreshLayout
				.setProgressBackgroundColor(R.color.proximus_dark_purple);
	}

	/*
	 * Enables or disables search view by given visibility
	 */
	@Override
	public void enableSearchViewIfNeeded() {
		// When the search view should be visible, the sliding panel is allowed to slide. On phones
		// the search bar is also shown or hidden to match.
		if (getActivity() != null) {
			if (getSearchViewVisibility() && mSlidingUpPanelLayout != null) {
				mSlidingUpPanelLayout.allowSlide();

			}
			MediaPlayerActivity activity = (MediaPlayerActivity) getActivity();
			if (!isTablet()) {
				phoneShowSearchBar(getSearchViewVisibility());
			}

		}
	}

	/*
	 * Shows or hides search bar on phone
	 */
	private void phoneShowSearchBar(boolean show) {
		// When the container exists, the search icon is always shown and the slideshow bar always
		// hidden. Only the container follows show. Failures, such as a missing view in the layout,
		// are printed.
		if (!isTablet()) {
			try {
				if (search_container != null) {

					search_container.setVisibility(!show ? View.GONE
							: View.VISIBLE);
					imgSearch.setVisibility(View.VISIBLE);
					rlytSlideshowContainer.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Opens search bar on phone
	 */
	public void searchPhone() {
		// Phones only. For Flickr a null path searches everything and my-photos is kept as it is.
		// My-contacts becomes a search over all contacts, and any other path becomes the
		// my-contacts id. Picasa and local pass bucketId. CLOUD and other sources do nothing.
		if (!(getActivity() == null || ((MediaPlayerActivity) getActivity())
				.isTablet())) {

			if (this.source == Source.FLICKR) {

				String path;

				if (browsePath == null) {
					path = FlickrBase.FLICKR_SEARCH_ALL;

				} else if (browsePath.equals(FlickrBase.FLICKR_MYPHOTOS_ID)) {

					path = browsePath;

				} else if (browsePath.equals(FlickrBase.FLICKR_MYCONTACTS_ID)) {

					path = FlickrBase.FLICKR_SEARCH_CONTACTS_ALL;

				} else {
					path = FlickrBase.FLICKR_MYCONTACTS_ID;
				}

				((MediaPlayerActivity) getActivity())
						.onPictureAlbumsSelectedForSearch(appContext, path,
								source, browsePath);

			}

			else if (this.source == Source.PICASA) {

				((MediaPlayerActivity) getActivity())
						.onPictureAlbumsSelectedForSearch(appContext, bucketId,
								source, browsePath);

			} else if (this.source == Source.LOCAL) {

				((MediaPlayerActivity) getActivity())
						.onPictureAlbumsSelectedForSearch(appContext, bucketId,
								source, browsePath);

			}

		}
	}

	/*
	 * UI loading methods
	 */
	private void showLoading() {
		// mGridView must already exist, which onViewStyleChanged ensures during initControllers.
		mGridView.setVisibility(View.GONE);
		loadingContainer.setVisibility(View.VISIBLE);
		txt_no_item.setVisibility(View.GONE);

	}

	public void showException(String message, int resultCode) {
		// Only result code 0 swaps the grid for the message. Any other code leaves the views as
		// they are.
		if (resultCode == 0) {
			mGridView.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			txt_no_item.setVisibility(View.VISIBLE);
			txt_no_item.setText(message);

		}

	}

	public void dissMissLoading() {
		// Also called on load failure, so a failed load reveals the grid with whatever it held
		// before.
		txt_no_item.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		loadingContainer.setVisibility(View.GONE);

	}

	/*
	 * Initialize components
	 */
	private void initControllers() {
		// init adapters
		mediaFoldersAdapter = new MediaFoldersAdapter(getActivity(), null);
		// The picture adapter is built on the shared allMediaAlbums instance, which later loads
		// and sorts refill in place.
		pictureAlbumsAdapter = new PictureAlbumsAdapter(getActivity(),
				allMediaAlbums, PlaylistGallery.getInstance(),preferenceManager);

		// set on item click listener for grid view
		pictureAlbumsAdapter
				.setOnItemsClickListener(new PictureAlbumsAdapter.OnItemsClickListener() {
					@Override
					public void onItemClick(int position, View v) {
						// Debounce: the first tap clears clickable, and resetClick restores it 500
						// ms later. Example: two taps 200 ms apart open only one folder.
						if (clickable) {
							clickable = false;
							chooseFragment(position);
							clickDelay.postDelayed(new Runnable() {

								@Override
								public void run() {
									resetClick();
								}
							}, 500);
						}
					}

					@Override
					public void onItemLongClick(int position, View v) {

					}

				});

		// set on item click listener for list view
		mediaFoldersAdapter.setOnItemsClickListener(new MediaFoldersAdapter.OnItemsClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				if (clickable) {
					clickable = false;
					chooseFragment(position);
					clickDelay.postDelayed(new Runnable() {

						@Override
						public void run() {
							resetClick();
						}
					}, 500);
				}
			}

			@Override
			public void onItemLongClick(int position, View v) {

			}

		});

		// Runs last so that both adapters exist when the grid is built and an adapter is attached.
		onViewStyleChanged(preferenceManager.getViewType());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MediaPlayerActivity; any other host throws
		// ClassCastException.
		mediaPlayerActivity = (MediaPlayerActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/*
	 * gets generated gridview's height
	 */
	public int getSubMenuItemHeight() {
		// Stays 0 when no activity is attached.
		int height = 0;

		if (getActivity() == null) {
			return height;

		}

		if (((MediaPlayerActivity) getActivity()).isTablet()) {

			int heightOfMenuItem = ((MediaPlayerActivity) getActivity())
					.getMenuButtonHeight();

			// Tablet: two menu-button heights plus 7 dp. Example: 48 px buttons at density 2 give
			// 96 + 14 = 110 px.
			height = (int) (heightOfMenuItem + heightOfMenuItem + TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f,
							getActivity().getResources().getDisplayMetrics()));

			Log.e("getSubMenuItemHeight", "" + height);

		} else {
			int heightOfMenuItem = ((MediaPlayerActivity) getActivity())
					.getMenuButtonHeight();
			// Phone: three button heights plus 7 dp, then a divider is added. Example: 48 px
			// buttons at density 2 give 144 + 14 = 158 px plus the divider. Each cast to int drops
			// the fraction.
			height = (int) ((heightOfMenuItem * 3) + TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 7f, getActivity()
							.getResources().getDisplayMetrics()));

			Log.e("getSubMenuItemHeight", "" + height);
			height = (int) (height + getResources().getDimension(
					R.dimen.divider_size));

		}

		return height;
	}

	public void resetClick() {
		// Called from clickDelay 500 ms after a tap, to allow the next click again.
		this.clickable = true;
	}

	// opens the selected cloud folder
	private void chooseFragment(int position) {

		MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) getActivity();

		// Only CLOUD opens a folder. position must index allMediaAlbums' subfolder list, and the
		// activity receives that folder's id and title in the MUSIC context.
		switch (source) {
		case CLOUD:
			MediaFolder proximusFolder=allMediaAlbums.getSubFolders().get(position);
			String folderId=proximusFolder.getId();
			mediaPlayerActivity.onPictureAlbumsSelected(AppContext.MUSIC, folderId,
					Source.CLOUD, proximusFolder.getTitle(), null, position);
			break;
		default:
			break;
		}

	}

	/*
	 * Loads albums to presenter
	 */
	private void loadAlbumsToPresenter(MediaFolder allFolders) {

		// A null result is ignored, so the loading state stays. Zero items shows the empty text.
		// Otherwise the shared folder is cleared and refilled with the result, sorted by the
		// current sortType and sortOrder.
		if (allFolders != null) {

			if (allFolders.getItemsSize() != 0) {
				allMediaAlbums.clear();
				ArrayList<MediaItem> items = new ArrayList<MediaItem>();
				items.addAll(allFolders.getMediaItems());

				ArrayList<MediaFolder> folders = new ArrayList<MediaFolder>();
				folders.addAll(allFolders.getSubFolders());

				allMediaAlbums
						.getMediaItems()
						.addAll(SortUtil.getSortedMediaItems(getActivity(),
								sortType, items, sortOrder));
				allMediaAlbums
						.getSubFolders()
						.addAll(SortUtil.getSortedMediaFolderList(getActivity(),
								sortType, folders, sortOrder));

				pictureAlbumsAdapter.notifyDataSetChanged();
				dissMissLoading();
			} else {
				noItemsFound();
			}
		}

	}

	/*
	 * Adds a load-more page to the loaded albums and re-sorts them
	 */
	private void loadAlbumsToPresenterOnLoadMore(MediaFolder result) {
		// Existing entries and the new page are merged and the whole set is sorted again, so new
		// entries can land anywhere rather than only at the end. A null result just re-sorts what
		// is there.
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		items.addAll(allMediaAlbums.getMediaItems());

		ArrayList<MediaFolder> folders = new ArrayList<MediaFolder>();
		folders.addAll(allMediaAlbums.getSubFolders());
		if (result != null) {
			items.addAll(result.getMediaItems());
			folders.addAll(result.getSubFolders());
		}

		allMediaAlbums.removeFolders();
		allMediaAlbums.removeMedias();

		allMediaAlbums.getMediaItems().addAll(
				SortUtil
						.getSortedMediaItems(getActivity(), sortType, items,sortOrder));
		allMediaAlbums.getSubFolders().addAll(
				SortUtil.getSortedMediaFolderList(getActivity(), sortType,
						folders,sortOrder));

		pictureAlbumsAdapter.notifyDataSetChanged();
		
		// Stops the spinner that onLoading(true) started.
		mRefreshLayout.setRefreshing(false);
	}

	/*
	 * Shows no items found text
	 */
	private void noItemsFound() {
		// Replaces both the grid and the loading view with the empty-state text.
		txt_no_item.setVisibility(View.VISIBLE);
		mGridView.setVisibility(View.GONE);
		loadingContainer.setVisibility(View.GONE);
	}

	/**
	 * Scroll listener that is reattached to each new grid. Load-more only runs for CLOUD and only
	 * after loadData has created the module.
	 */
	ScrollRefreshListenerTW scrollRefreshListener = new ScrollRefreshListenerTW() {

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			if (source == Source.CLOUD&&proximusModule!=null) {
				proximusModule.loadMore();
			}
		}

	};
	/**
	 * Null until loadData runs for a CLOUD source.
	 */
	private ProximusModule proximusModule;
	private SwipeRefreshLayout mRefreshLayout;
	/**
	 * Click gate shared by both adapters' item listeners; false means a tap is still being
	 * handled.
	 */
	private boolean clickable = true;

	/**
	 * Posts the delayed resetClick for the click debounce.
	 */
	Handler clickDelay = new Handler();
	ProximusModule.LoaderCallback loderCallback = new ProximusModule.LoaderCallback() {

		@Override
		public void onLoading(boolean isRefresh) {
			// A load-more (refresh) shows only the swipe spinner. A first load stops the spinner
			// and shows the full loading state.
			if (isRefresh) {
				mRefreshLayout.setRefreshing(true);
			} else {
				mRefreshLayout.setRefreshing(false);
				showLoading();
			}

		}

		@Override
		public void onSuccess(MediaFolder allFolders, boolean isRefresh) {
			// A refresh result is merged into the existing folders. A first result replaces them.
			if (isRefresh)
				loadAlbumsToPresenterOnLoadMore(allFolders);
			else
				loadAlbumsToPresenter(allFolders);
		}

		@Override
		public void onFailiure(String message) {
			// The failure message is not shown; the loading view is only dismissed.
			dissMissLoading();
		}
	};

}
