/*
 * Shows the music sources as a three-row, two-column grid of MenuItem tiles and turns a tap on an
 * enabled tile into a stored source choice plus a call on the hosting MediaPlayerActivity.
 * onCreateView runs initViews, initControllers and loadData in that order, because the grid, the
 * adapter and the music Context must exist before items are loaded. Items from setMenuItems,
 * MenuItems.getMusicMenuItems or a web-service result go through setSubmenuItems, which copies
 * them into both menuItems, the list the adapter was given, and the Context's own item list. A
 * ConnectionStatus listener, active from onCreate until onDestroy, rebuilds only menuItems when
 * the network changes.
 */
package com.calvinix.mediaplayer.fragments.menu;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.PictureMenuAdapter;
import com.calvinix.mediaplayer.google_analytics.GoogleAnalyticsHelper;
import com.calvinix.mediaplayer.listeners.MenuFragmentListener;
import com.calvinix.mediaplayer.listeners.NetworkStateListener;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.ConnectionStatus;
import com.calvinix.mediaplayer.model.Context;
import com.calvinix.mediaplayer.model.MenuItem;
import com.calvinix.mediaplayer.model.MenuItemList;
import com.calvinix.mediaplayer.model.MenuItems;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.service_handler.ServiceHandler;
import com.calvinix.mediaplayer.utils.Enums;
import com.calvinix.mediaplayer.utils.GlobalAccess;
import com.calvinix.mediaplayer.utils.SearchEvent;

import java.util.ArrayList;

public class MusicMenuFragment extends BaseContextViewFragment implements TwoWayAdapterView.OnItemClickListener, ServiceHandler.ServiceUpdates,NetworkStateListener {

	private static final String ARG_TITLE = "title";
	private static final String ARG_POSITION = "position";
	public static String menuItemId = null;
	private String menuItemTitle, menuItemPosition;
	private final String LOG_TAG = "PicturesMenuFragment";
	private View mParentView = null;
	private GlobalAccess globalAccess = GlobalAccess.getInstance();
	private FragmentManager fragmentManager;
	private PictureMenuAdapter gridAdapter;
	private TwoWayGridView mGridView;
	/**
	 * This is the list object handed to the adapter in initControllers; later updates clear and
	 * refill it in place instead of replacing it.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
	private MenuItemList menuItemList;
	private MenuFragmentListener menuFragmentListener;
	private PreferenceManager preferenceManager;
	private MenuItem lastSelectedItem;
	private ArrayList<Context> contexts;
	private Context menuContext, selectedContext;


	public static MusicMenuFragment newInstance(String title, String position) {
		MusicMenuFragment fragment = new MusicMenuFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	public MusicMenuFragment() {

	}

	@Override
	public void enableSubMenuEditMode(boolean value) {

	}

	/**
	 * Takes effect only before onCreateView: once initControllers has given menuItems to the
	 * adapter, a newly assigned list is not the object the adapter received.
	 */
	public void setMenuItems(ArrayList<MenuItem> menuItems){
		if(null != menuItems){
			this.menuItems = menuItems;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectionStatus.addListener(this);
		// Create the fragment through newInstance; without arguments menuItemPosition stays null
		// and Integer.parseInt throws in initControllers.
		if (getArguments() != null) {
			menuItemTitle = getArguments().getString(ARG_TITLE);
			// The position argument is not read; this menu always uses context index 2, the index
			// MainMenuFragment binds to its music button.
			menuItemPosition = "2";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.menu_video_content, container, false);
		initViews(mParentView);
		initControllers();
		loadData();
		return mParentView;
	}

	public int getSubMenuItemHeight()
	{
		int intHeightOfMenuItem = ((MediaPlayerActivity) getActivity()).getMenuButtonHeight();
		// Twice the main menu button height plus a 7dp margin in pixels; for example, a 120 px
		// button at density 2.0 gives 240 + 14 = 254. initControllers uses this for both row
		// height and column width, so the tiles are square.
		int imgHeight = intHeightOfMenuItem + intHeightOfMenuItem;

		int	marginOfImage = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getActivity().getResources().getDisplayMetrics());

		return imgHeight + marginOfImage;
	}

	private void initViews(View parent) {
		mGridView = (TwoWayGridView) parent.findViewById(R.id.gridView);

		int dimen = (int)getResources().getDimension(R.dimen.divider_size);
		// setPadding takes left, top, right and bottom: tablets drop the left padding and phones
		// drop the top padding.
		if(isTablet()) {
			mGridView.setPadding(0, dimen, dimen, dimen);
		}else{
			mGridView.setPadding(dimen, 0, dimen, dimen);
		}

	}

	private void initControllers() {
		contexts = ((MediaPlayerApplication) getActivity().getApplication()).getContexts();
		// menuContext stays null until this line, and setSubmenuItems does nothing without it, so
		// loadData has to run after initControllers.
		menuContext = contexts.get(Integer.parseInt(menuItemPosition));
		preferenceManager =  PreferenceManager.getPrefs(getActivity());
		// Stores music as the current context each time the view is created.
		preferenceManager.setContextSelection(Integer.parseInt(menuItemPosition));
		int containerHeight = ((MediaPlayerActivity) getActivity()).getContainerHeight();
		gridAdapter = new PictureMenuAdapter(getActivity(), menuItems,containerHeight);
		mGridView.setAdapter(gridAdapter);
		mGridView.setNumRows(3);
		mGridView.setNumColumns(2);
		mGridView.setRowHeight(getSubMenuItemHeight());
		mGridView.setColumnWidth(getSubMenuItemHeight());
		mGridView.setOnItemClickListener(this);
	}

	public void loadData() {

		// A copy is passed because setSubmenuItems clears menuItems before adding; passing
		// menuItems itself would clear the source and leave the grid empty.
		if(menuItems.size()>0){
			setSubmenuItems(new ArrayList<MenuItem>(menuItems));
		}else{
			setSubmenuItems(MenuItems.getMusicMenuItems(getActivity()));
		}
	}

	@Override
	public void onWebserviceLoadingCompleted(Object object, Enums.TaskType taskType) {
		// A null result keeps the current items; otherwise the category list of the MenuItemList
		// replaces them, whatever the task type.
		if(object != null){

			menuItemList = (MenuItemList) object;
			setSubmenuItems(menuItemList.category);
		}

	}

	private void setSubmenuItems(ArrayList<MenuItem> submenuItems)
	{
		try {
			// Before initControllers this does nothing. Any exception, such as a null list
			// reaching addAll after the Context's list was already cleared, is printed and
			// swallowed.
			if(menuContext != null) {
				if(menuContext.menuItems == null){
					menuContext.menuItems = new ArrayList<>();
				}
				menuContext.menuItems.clear();
				menuContext.menuItems.addAll(submenuItems);
				menuItems.clear();
				menuItems.addAll(submenuItems);
				updateAdapter();
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}

	}

	private void updateAdapter(){
		gridAdapter.notifyDataSetChanged();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
		// Leaves early when the fragment is detached, since several branches cast getActivity to
		// MediaPlayerActivity.
		if(getActivity() == null) return;
		MenuItem menuItem = menuItems.get(position);
		if(menuItem.isEnabled) {
			int itemId = -1;
			View mChildView = view.findViewById(R.id.txtMenu);

			// the sub menu id is stored as the tag of the title view
			itemId = Integer.parseInt((String)mChildView.getTag());
			// The tag must hold a decimal string or parseInt throws. Each case stores the chosen
			// Source value as a string and then acts: ids 0, 3, 4 and 5 open the source directly,
			// 1 and 2 list DLNA or SMB servers, 6 shows saved queues and 7 opens other sources;
			// any other id only reaches sendAnalytics.
			switch (itemId) {
				case 0: {
					Log.v(LOG_TAG, "My Device");
					if (preferenceManager != null) {
						preferenceManager.setMusicSourceEnum("" + Source.LOCAL.getValue());
					}
					((MediaPlayerActivity) getActivity()).onMusicContextSelected(Source.LOCAL);
				}
				break;
				case 1: {
					Log.v(LOG_TAG, "DLNA");
					if (preferenceManager != null) {
						preferenceManager.setMusicSourceEnum("" + Source.DLNA.getValue());
					}
					showServersList(Source.DLNA);

				}
				break;
				case 2: {
					Log.v(LOG_TAG, "SMB Shares");
					if (preferenceManager != null) {
						preferenceManager.setMusicSourceEnum("" + Source.SMB.getValue());
					}
					showServersList(Source.SMB);
				}
				break;
				case 3: {
					if (preferenceManager != null) {
						preferenceManager.setMusicSourceEnum("" + Source.CLOUD.getValue());
					}
					Log.v(LOG_TAG, "Acme Cloud");
					((MediaPlayerActivity) getActivity()).onMusicContextSelected(Source.CLOUD);

				}
				break;
				case 4: {
					if (preferenceManager != null) {
						preferenceManager.setMusicSourceEnum("" + Source.RADIO.getValue());
					}
					((MediaPlayerActivity) getActivity()).onMusicContextSelected(Source.RADIO);
					Log.v(LOG_TAG, "Radio Music");

				}
				break;
				case 5: {
					if (preferenceManager != null) {
						preferenceManager.setMusicSourceEnum("" + Source.PODCASTS.getValue());
					}
					Log.v(LOG_TAG, "Podcasts Music");
					((MediaPlayerActivity) getActivity()).onMusicContextSelected(Source.PODCASTS);

				}
				break;

				case 6: {
					Log.v(LOG_TAG, "Queues");
					if (preferenceManager != null) {
						preferenceManager.setMusicSourceEnum("" + Source.PLAYLIST.getValue());
					}
					showMusicQueues();
				}
				break;

				case 7: {
					if (preferenceManager != null) {
						preferenceManager.setMusicSourceEnum("" + Source.OTHER_SOURCE.getValue());
					}
					Log.v(LOG_TAG, "Other source");
					((MediaPlayerActivity) getActivity()).onOtherSourcesSelected(AppContext.MUSIC, Source.OTHER_SOURCE);
				}
				break;

				default:
					break;
			}

			sendAnalytics(itemId);
		}
	}

	private void sendAnalytics(int id){
		try{
			// Only id 3 produces events: the category and action lists are paired by index, so a
			// cloud tap sends two events, each with a label built from the activity's top bar
			// path.
			boolean propagate = false;
			MediaPlayerActivity activity = (MediaPlayerActivity) getActivity();
			if( activity != null ){
				ArrayList<String> category =new ArrayList<String>();
				ArrayList<String> action =new ArrayList<String>();
				String label;
				switch (id) {
					case 3: {
						category.add(GoogleAnalyticsHelper.Categories.DATA_SOURCE.getValue());
						category.add(GoogleAnalyticsHelper.Categories.SOURCE_CLOUD.getValue());
						action.add("Cloud");
						action.add("Acme");
						propagate = true;
					}
					break;
				}
				if(propagate){
					for(int i=0 ; i<category.size() ; i++){
						label = "User is in " + activity.getTopbarPath() + " section";
						activity.sendAnalytics(category.get(i), action.get(i), label);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void showServersList(Source pictureSource){
		Activity mActivity = getActivity();
		if(mActivity != null) {
			MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) mActivity;
			mediaPlayerActivity.showServersList(AppContext.MUSIC, pictureSource);
		}
	}


	private void showMusicQueues() {
		Activity mActivity = getActivity();
		if(mActivity != null) {
			MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) mActivity;
			mediaPlayerActivity.showSavedQueues(AppContext.MUSIC);
		}
	}

	@Override
	public void onBackButtonPressed(){

	}

	@Override
	public void refreshListViews() {

	}

	@Override
	public void refreshViews() {

	}

	@Override
	public void enableSearchViewIfNeeded() {

	}

	@Override
	public void onSearch(SearchEvent searchEvent) {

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
	public void onDestroy() {
		ConnectionStatus.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onNetworkChange(ConnectionStatus connectionStatus) {
		final Activity activity = getActivity();
		if(activity != null) {
			// The new list is built on the calling thread, while the swap and notifyDataSetChanged
			// run on the UI thread, where adapter data has to change. Unlike setSubmenuItems, this
			// leaves menuContext.menuItems unchanged.
			final ArrayList<MenuItem> newItems = MenuItems.getMusicMenuItems(getActivity());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					menuItems.clear();
					menuItems.addAll(newItems);
					if (gridAdapter != null){
						gridAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
}
