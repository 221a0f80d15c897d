/*
 * Shows video menu categories in a three-row, two-column grid, with an edit mode for choosing
 * which categories appear. onCreate takes the VideoMenuList from the application. onCreateView
 * wires the grid and the phone-only language and search header, then reloadData starts a
 * MenuLoaderTask. That task builds its URL from the language preference, merges the fetched
 * categories into the list and refreshes the grid. menuItems backs the adapter and is refilled
 * from videoMenuList: every item in edit mode, only selected ones otherwise. Clicks toggle edit
 * mode, change and persist selection, or pass a category to the host.
 */
package com.calvinix.mediaplayer.fragments.menu;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnTwoWayGridViewOnScrollListener;
import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.DrawerListAdapter;
import com.calvinix.mediaplayer.adapters.SubMenuBaseAdapter;
import com.calvinix.mediaplayer.customviews.ZTVTextView;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.fragments.BaseMenuFragment;
import com.calvinix.mediaplayer.listeners.MenuFragmentListener;
import com.calvinix.mediaplayer.model.ConnectionStatus;
import com.calvinix.mediaplayer.model.Context;
import com.calvinix.mediaplayer.model.LanguageItem;
import com.calvinix.mediaplayer.model.MenuItem;
import com.calvinix.mediaplayer.model.MenuItemList;
import com.calvinix.mediaplayer.model.VideoMenuList;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.GlobalAccess;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.calvinix.mediaplayer.utils.UrlUtilClass;
import com.calvinix.mediaplayer.utils.http.HttpAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

public class GridMenuFragment extends BaseMenuFragment implements
		TwoWayAdapterView.OnItemClickListener {
	private static final String ARG_TITLE = "title";
	private static final String ARG_POSITION = "position";
	public static String menuItemId;
	/**
	 * Holds the instance built by the latest newInstance call. getInstance returns it, or null if
	 * none has been built yet.
	 */
	public static GridMenuFragment fragment;
	private final String LOG_TAG = "Menufragment";
	private Context selectedContext;
	private String menuItemTitle;
	private String menuItemPosition;
	private PreferenceManager preferenceManager;
	private MenuFragmentListener menuFragmentListener;
	private DrawerListAdapter drawerListAdapter;
	private RelativeLayout containerMenuVideo;
	private View mParentView = null;
	private FragmentManager fragmentManager;
	private GlobalAccess globalAccess = GlobalAccess.getInstance();
	private LinearLayout language_selection;
	private MenuItem lastSelectedItem;
	public FrameLayout languageFrame;
	ImageView imageLanguageSelection;
	private MediaPlayerApplication mApp;

	private TextView txtLanguageSelection;

	private MediaPlayerActivity mediaPlayerActivity;

	private String TAG = GridMenuFragment.class.getName();

	/**
	 * The position argument is stored in the bundle, but onCreate reads only the title and fixes
	 * the position at "0".
	 */
	public static GridMenuFragment newInstance(String title, String position) {

		fragment = new GridMenuFragment();
		fragment.setIsSearchButtonVisible(true);
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	public static GridMenuFragment getInstance() {
		return fragment;
	}

	public GridMenuFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MediaPlayerActivity whose application is a MediaPlayerApplication, or
		// these casts throw ClassCastException.
		mediaPlayerActivity = (MediaPlayerActivity) getActivity();
		mApp = (MediaPlayerApplication) mediaPlayerActivity
				.getApplicationContext();
		// videoMenuList and mDbHelper must be set here, before onCreateView, because
		// initControllers and the click handler both use them.
		videoMenuList = mApp.getMenuItems(getActivity());
		mDbHelper = DBHelper.getInstance(getActivity());

		if (getArguments() != null) {
			menuItemTitle = getArguments().getString(ARG_TITLE);
			menuItemPosition = "0";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mParentView = inflater
				.inflate(R.layout.gridmenu_video_content, container, false);
		// preferenceManager is assigned first because initControllers, updateLanguageSelection and
		// reloadData all read it. initViews must run before initControllers, which uses mGridView
		// and languageFrame found there.
		preferenceManager = PreferenceManager.getPrefs(getActivity());
		initViews(mParentView);
		initControllers();
		updateLanguageSelection();
		reloadData();

		return mParentView;
	}

	public boolean onMenu = true;

	@Override
	public void onBackButtonPressed() {

	}

	private void initViews(View parent) {
		containerMenuVideo = (RelativeLayout) parent
				.findViewById(R.id.container_menu_video);
		if (isTablet() && containerMenuVideo != null)
			containerMenuVideo.setBackgroundColor(getResources().getColor(
					R.color.proximus_lighter_purple));
		mGridView = (TwoWayGridView) parent.findViewById(R.id.gridView);
		mGridView.setStretchMode(TwoWayGridView.STRETCH_COLUMN_WIDTH);
		int dividerHeight = (int) getResources().getDimension(
				R.dimen.divider_size);
		languageFrame = (FrameLayout) parent.findViewById(R.id.languageFrame);
		// Tablets hide the language header and only pad the grid. Phones show the header and wire
		// its language and search buttons, so the header views stay null on tablets.
		if (((MediaPlayerActivity) getActivity()).isTablet()) {
			mGridView.setPadding(0, dividerHeight, dividerHeight,
					dividerHeight);
			languageFrame.setVisibility(View.GONE);

		} else {
			language_selection = (LinearLayout) parent
					.findViewById(R.id.language_selection);
			imageLanguageSelection = (ImageView) parent
					.findViewById(R.id.imageLanguageSelection);
			txtLanguageSelection = (ZTVTextView) parent
					.findViewById(R.id.txtLanguageSelection);
			languageFrame.setVisibility(View.VISIBLE);
			language_selection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mediaPlayerActivity.showLanguageChooser(true);
				}
			});
			View imageSearch = parent.findViewById(R.id.imageSearch);
			imageSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Switches the host into search mode: it shows the search fragment, resizes
					// the container for it and shows the back button.
					if(mediaPlayerActivity!=null)
					{
						mediaPlayerActivity.onSubMenuItemSelectedforSearch(R.string.search, "-3", false);
						mediaPlayerActivity.showSearchFragment(true);
						mediaPlayerActivity.adjustContainerViewHeightForSearch(true);
						mediaPlayerActivity.backButtonVisible(true);
					}
				}
			});
		}
	}

	/**
	 * Refreshes the header's language icon and code on the UI thread, so any thread may call it.
	 * Before the fragment has an activity it does nothing.
	 */
	public synchronized void updateLanguageSelection() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int languagePos = preferenceManager
							.getVideoLangSelection();
					// The filter is looked up even for index 0, so the filter list needs an entry
					// at every stored index.
					LanguageItem item = LanguageItem.getLanguageFilters(getActivity())
							.get(languagePos);
					// On tablets these views were never looked up, so nothing changes there.
					if (imageLanguageSelection != null
							&& txtLanguageSelection != null) {
						// Index 0 shows the generic language icon, picked by tablet or phone, with
						// no code text. Any other index shows that filter's own icon and code.
						if (languagePos == 0) {
							imageLanguageSelection
									.setImageDrawable(((MediaPlayerActivity) getActivity())
											.isTablet() ? getResources()
											.getDrawable(
													R.drawable.top_language_2x)
											: getResources()
													.getDrawable(
															R.drawable.m_top_language_2x));

							txtLanguageSelection.setText("");

						} else {
							imageLanguageSelection.setImageDrawable(getResources()
									.getDrawable(item.getLangDrawableId()));
							txtLanguageSelection.setText(item.getLangCode());

						}
					}

				}
			});

		}
	}

	private void initControllers() {
		// The grid starts outside edit mode, so only the selected categories are listed.
		menuItems.clear();
		menuItems.addAll(videoMenuList.getSelectedItems());
		preferenceManager.setContextSelection(Integer.parseInt(menuItemPosition));
		subMenuListAdapter = new SubMenuBaseAdapter(getActivity(), menuItems);
		mGridView.setNumRows(3);
		mGridView.setNumColumns(2);
		mGridView.setAdapter(subMenuListAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setClipToPadding(false);
		// On each header layout, a quick-return listener is rebuilt that can slide the header up
		// by its full height. The grid's top is padded by that height so the first row starts
		// below the header. scrollListener is chained as an extra listener so scroll updates still
		// reach it.
		languageFrame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view_, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int height_ = view_.getHeight();
				int dividerHeight = (int) getResources().getDimension(
						R.dimen.divider_size);
				QuickReturnTwoWayGridViewOnScrollListener mScrollListener = new QuickReturnTwoWayGridViewOnScrollListener.Builder(
						QuickReturnViewType.HEADER)
						.header(languageFrame)
						.minHeaderTranslation(-height_)
						.build();
				mGridView.setPadding(dividerHeight, height_, dividerHeight,
						dividerHeight);
				mGridView.setOnScrollListener(mScrollListener);
				mScrollListener.registerExtraOnScrollListener(scrollListener);
			}
		});
		// On tablets the header is gone, so scrollListener is installed directly on the grid.
		if(((MediaPlayerActivity) getActivity()).isTablet()) {

			mGridView.setOnScrollListener(scrollListener);
		}
	}

	TwoWayAbsListView.OnScrollListener scrollListener = new TwoWayAbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Reports true once the first visible item is anything but position 0, meaning the
			// grid has scrolled past its first cell.
			updateScrollState(firstVisibleItem != 0);
		}
	};

	/**
	 * The add button is toggled only on tablets, only while a listener is attached, and only while
	 * this fragment's view is on screen.
	 */
	private void updateScrollState(boolean showAdd) {
		if (menuFragmentListener != null
				&& (getView() != null && getView().isShown())) {
			if (mediaPlayerActivity.isTablet()) {
				menuFragmentListener.onShowCategoryAddButton(showAdd);
			}
		}
	}

	MenuLoaderTask menuLoaderTask;
	private String serviceUrl;

	/**
	 * Nothing is fetched while detached. A nonzero language index adds that filter's location,
	 * language and presentation language to the query. Index 0 sends only EN with the presentation
	 * language.
	 */
	public void reloadData() {
		Activity mActivity = getActivity();
		if (mActivity != null) {
			int langSelection = preferenceManager.getVideoLangSelection();
			String locale = "";
			if (langSelection != 0) {
				LanguageItem item = LanguageItem
						.getLanguageFilters(getActivity()).get(langSelection);
				locale += "&loc=" + item.getLocation() + "&lang="
						+ item.getLanguage() + "&preslang="
						+ preferenceManager.getLanguage();
			} else {
				locale += "&lang=EN&preslang="+preferenceManager.getLanguage(); // Default to
															// English
			}
			serviceUrl = UrlUtilClass.getUrlForMenuItems(locale);
			menuLoaderTask = new MenuLoaderTask(getActivity(), serviceUrl);
			menuLoaderTask.setUrl(serviceUrl);

			menuLoaderTask.execute();
		}
	}

	public String updateTitle() {
		return updatedName;
	}

	public String updatedName = "";

	@Override
	public void enableSearchViewIfNeeded() {
	}

	@Override
	public void enableSubMenuEditMode(boolean value, boolean isPlaynan) {
		if (videoMenuList != null) {
			if (isPlaynan && !value) {
				videoMenuList.reloadSelectedItems();
			}
		}
		enableSubMenuEditMode(value);
	}

	@Override
	public void enableSubMenuEditMode(boolean value) {
		// Does nothing before the adapter exists. menuFragmentListener must already be set, which
		// onAttach does.
		if (subMenuListAdapter != null) {
			subMenuListAdapter.enableEditMode(value);
			if (value) {
				menuItems.clear();
				menuItems.addAll(videoMenuList);
			} else {
				menuItems.clear();
				menuItems.addAll(videoMenuList.getSelectedItems());
			}
			menuFragmentListener.onEnableEditmode(value);
			subMenuListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same list swap as enableSubMenuEditMode but without notifyDataSetChanged, so the caller must
	 * refresh the adapter.
	 */
	public void setEditMode(boolean value) {
		if (subMenuListAdapter != null) {
			subMenuListAdapter.enableEditMode(value);
			if (value) {
				menuItems.clear();
				menuItems.addAll(videoMenuList);
			} else {
				menuItems.clear();
				menuItems.addAll(videoMenuList.getSelectedItems());
			}
			menuFragmentListener.onEnableEditmode(value);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement MenuFragmentListener; otherwise attaching throws with a message
		// naming the activity.
		try {
			menuFragmentListener = (MenuFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement MenuFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	boolean isClickable = true;

	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view,
			int position, long id) {
		// A click closes the gate, and later clicks are ignored until the reset it posts runs 500
		// ms later. Ignored clicks post resets too, which only set the flag back to true.
		if (isClickable) {
			isClickable = false;
			if (ConnectionStatus.get().isOnline()) {
				onMenu = true;
				if (subMenuListAdapter.isEditMode()) {
					MenuItem selectedItem = (MenuItem) subMenuListAdapter
							.getItem(position);
					// In edit mode an available item becomes selected. A selected item at
					// positions 0 to 2 stays selected, with position 0 toggling edit mode, which
					// here switches it off. Any other selected item goes back to available. Either
					// way the item's new state is written to the database.
					if (selectedItem.menuItemType == MenuItem.MenuItemType.AVAILABLE) {
						selectedItem.menuItemType = MenuItem.MenuItemType.SELECTED;
						videoMenuList.setSelected(selectedItem);
					} else {
						if (position == 0 || position == 1 || position == 2) {
							if (position == 0)
								enableSubMenuEditMode(
										subMenuListAdapter.isEditMode() ? false
												: true, true);
						} else {
							selectedItem.menuItemType = MenuItem.MenuItemType.AVAILABLE;
							videoMenuList.removeSelectedItem(selectedItem);
						}
					}
					mDbHelper.updateMenuItem(selectedItem);

				} else {
					updateScrollState(false);
					MenuItem menuItem = menuItems.get(position);
					// Outside edit mode, position 0 switches edit mode on. Any other cell records
					// its id and position and asks the host to open that category.
					if (position == 0) {
						enableSubMenuEditMode(subMenuListAdapter.isEditMode() ? false
								: true, true);
					} else {
						String title = menuItem.name;
						try {
							menuItemId = menuItems.get(position).id;
						} catch (Exception e) {
							e.printStackTrace();
						}
						MediaPlayerApplication.lastSelectedPosition = position;
						menuFragmentListener.onSubMenuItemSelected(title,
								menuItemId, false, false);
					}

				}
				subMenuListAdapter.notifyDataSetChanged();
			} else {
				// An offline click only shows a toast, but it still closes the gate until the
				// reset runs.
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.internet_connection_lost),
						Toast.LENGTH_SHORT).show();
			}
		}
		
		// Re-enable clicks after a short delay
		mGridView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isClickable = true;
				
			}
		}, 500);
		
	}

	@Override
	public void onSearch(SearchEvent searchEvent) {

	}

	private DBHelper mDbHelper;

	private SubMenuBaseAdapter subMenuListAdapter;

	private VideoMenuList videoMenuList;

	ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

	private TwoWayGridView mGridView;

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
	public void refreshListViews() {

	}

	@Override
	public void refreshViews() {

	}

	class MenuLoaderTask extends HttpAsyncTask {

		public MenuLoaderTask(android.content.Context context, String url) {
			super(context, url);
		}

		@Override
		public void onLoading() {

		}

		@Override
		protected Object instanceObject(String json) throws Exception {
			// A null response becomes an empty MenuItemList, so convertResult always receives a
			// list.
			MenuItemList menuItemList = new MenuItemList();
			if (json != null) {
				menuItemList = CommonFunctions.getGsonObject().fromJson(json,
						MenuItemList.class);
			}
			return convertResult(menuItemList);
		}

		public Object convertResult(MenuItemList menuItemList) {
			Activity activity = GridMenuFragment.this.getActivity();
			// Results that arrive after the fragment has detached are dropped, and the method
			// returns null either way.
			if (activity != null) {
				if (menuItemList == null) {
					menuItemList = new MenuItemList();
				}

				// Copies the category list, so reordering does not change the parsed object.
				ArrayList<MenuItem> allItems = new ArrayList<MenuItem>(
						menuItemList.category);
				MenuItem youTubeItem = null;

				// Move the YouTube category to the front
				for (Iterator<MenuItem> iterator = allItems.iterator(); iterator
						.hasNext();) {
					final MenuItem item = iterator.next();
					if (item.id.equals("49")) {
						youTubeItem = item;
						allItems.remove(item);
						// Only the first match is moved. Breaking right after the removal means
						// the iterator is not advanced again after the list changed.
						break;
					}
				}

				if (youTubeItem != null) {
					allItems.add(0, youTubeItem);
				}

				videoMenuList.addAll(activity, allItems);

			}
			return null;
		}

		@Override
		protected void onResult(boolean isSuccess, Object result) {
			if (mediaPlayerActivity != null && subMenuListAdapter != null) {
				enableSubMenuEditMode(subMenuListAdapter.isEditMode());
			}
		}
	}
}
