/*
 * Shows the settings root menu as a grid of 3 rows by 2 columns in a TwoWayGridView. onCreate
 * registers for network-state changes and fixes the context index to "5". onCreateView runs
 * initViews, initControllers and loadData in that order: padding first, then the adapter bound to
 * the menuItems list, then the items from MenuItems.getSettingsMenuItems. Tapping an enabled item
 * reads the numeric tag of its text view, stores the matching Source in preferences and tells the
 * host MediaPlayerActivity to open that section. Network changes rebuild the items on the UI
 * thread, web-service results replace them, and onDestroy unregisters the listener.
 */
package com.calvinix.mediaplayer.fragments.Settings;

import android.app.Activity;
import android.app.FragmentManager;
import android.net.Uri;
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
import com.calvinix.mediaplayer.fragments.menu.BaseContextViewFragment;
import com.calvinix.mediaplayer.listeners.MenuFragmentListener;
import com.calvinix.mediaplayer.listeners.NetworkStateListener;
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

public class SettingsMenuFragment extends BaseContextViewFragment implements
		TwoWayAdapterView.OnItemClickListener, ServiceHandler.ServiceUpdates, NetworkStateListener {

	private MenuItem lastSelectedItem;
	private static final String ARG_TITLE = "title";
	private static final String ARG_POSITION = "position";
	private MenuFragmentListener menuFragmentListener;
	private String menuItemTitle, menuItemPosition;
    public static  String menuItemId;
	private MenuItemList menuItemList;
	/**
	 * Tag for the Log.v calls in onItemClick.
	 */
	private final String LOG_TAG = "PicturesMenuFragment";
	/**
	 * menuContext is the application's context entry at index menuItemPosition; setSubmenuItems
	 * keeps its menuItems list in step with the grid's.
	 */
	private Context menuContext, selectedContext;

	private PreferenceManager preferenceManager;

	private PictureMenuAdapter gridAdapter;

	private ArrayList<Context> contexts;
	private View mParentView = null;
	private TwoWayGridView mGridView;

	private GlobalAccess globalAccess = GlobalAccess.getInstance();

	private OnFragmentInteractionListener mListener;
	/**
	 * The adapter is built over this list; every update clears and refills this same list instead
	 * of assigning a new one, then notifies the adapter.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
	private FragmentManager fragmentManager;

	public static SettingsMenuFragment newInstance(String title, String position) {
		SettingsMenuFragment fragment = new SettingsMenuFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	public SettingsMenuFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectionStatus.addListener(this);
		if (getArguments() != null) {
			menuItemTitle = getArguments().getString(ARG_TITLE);
			// The index is always "5" when arguments exist; the ARG_POSITION argument is not read.
			// initControllers parses this value, so without arguments it stays null and
			// Integer.parseInt there throws.
			menuItemPosition = "5";
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.menu_video_content, container,
				false);
		initViews(mParentView);
		initControllers();
		loadData();
		return mParentView;
	}
	
	@Override
	public void enableSubMenuEditMode(boolean value) {
		
	}
	
	/**
	 * Returns twice the host's menu button height plus 7dp in pixels, truncated to an int. For
	 * example, 100px buttons at density 2.0 give 100 + 100 + 14 = 214px. initControllers uses it
	 * for both row height and column width, which makes the cells square.
	 */
	public int getSubMenuItemHeight()
	{
		int heightOfMenuItem = ((MediaPlayerActivity) getActivity()).getMenuButtonHeight();
		return (int) ((heightOfMenuItem + heightOfMenuItem + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getActivity().getResources().getDisplayMetrics())) );
	}
	
	private void initViews(View mParentView) {
		mGridView = (TwoWayGridView) mParentView.findViewById(R.id.gridView);
		// Padding is left, top, right, bottom: a tablet gets no left padding and a phone gets no
		// top padding, and every other side gets the divider size in whole pixels.
		int dimen = (int) getResources().getDimension(R.dimen.divider_size);
		if (((MediaPlayerActivity)getActivity()).isTablet()) {
			mGridView.setPadding(0, dimen, dimen, dimen);
		} else {
			mGridView.setPadding(dimen, 0, dimen, dimen);
		}

	}

	private void initControllers() {
		contexts = ((MediaPlayerApplication) getActivity().getApplication())
				.getContexts();
		// The application's context list must have an entry at index 5, or get throws
		// IndexOutOfBoundsException.
		menuContext = contexts.get(Integer.parseInt(menuItemPosition));
		preferenceManager = PreferenceManager.getPrefs(getActivity());
		// Stores the same index 5 in preferences as the current context selection.
		preferenceManager
				.setContextSelection(Integer.parseInt(menuItemPosition));

		int containerHeight = ((MediaPlayerActivity) getActivity())
				.getContainerHeight();
		// The adapter is given the shared menuItems list and the host's container height.
		gridAdapter = new PictureMenuAdapter(getActivity(), menuItems,
				containerHeight);
		mGridView.setAdapter(gridAdapter);
		mGridView.setNumRows(3);
		mGridView.setNumColumns(2);
		mGridView.setRowHeight(getSubMenuItemHeight() );
		mGridView.setColumnWidth(getSubMenuItemHeight() );
 
		mGridView.setOnItemClickListener(this);
		
	}

    /**
     * Fills the grid from the locally built settings items, without any web-service call.
     */
    public void loadData() {
      setSubmenuItems(MenuItems.getSettingsMenuItems(getActivity()));
    }

	@Override
	public void onWebserviceLoadingCompleted(Object object, Enums.TaskType taskType) {
		// A null result is ignored; any non-null result is cast to MenuItemList and its category
		// list is shown, whatever the taskType.
		if (object != null) {
			menuItemList = (MenuItemList) object;
			setSubmenuItems(menuItemList.category);
		}
	}

    /**
     * Copies the items into both menuContext.menuItems and the grid's list. If menuContext is
     * null, neither list changes and the grid is left as it was. Any exception is printed and
     * swallowed.
     */
    private void setSubmenuItems(ArrayList<MenuItem> subMenuitems) {
        try {
            if (menuContext != null) {
                menuContext.menuItems.clear();
                menuContext.menuItems.addAll(subMenuitems);

                menuItems.clear();
                menuItems.addAll(subMenuitems);
                updateAdapter();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void updateAdapter() {
		gridAdapter.notifyDataSetChanged();
	}

	public void onButtonPressed(Uri uri) {
		// Forwards only while a listener is set; onDetach resets it to null.
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}
	

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}


	@Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
        // Only enabled items respond; taps on disabled ones are ignored.
        MenuItem item = menuItems.get(position);
        if (item.isEnabled) {
            View mChildView = view.findViewById(R.id.txtMenu);
            String menuItemId_, menuItemTitle_;

            // The txtMenu view's tag must be a String of digits, or the cast or parseInt throws.
            // Tags outside 0 to 4 match no case and do nothing. Each case stores its Source value
            // in preferences before calling onSettingsRootSelected, passing an id string equal to
            // the tag and the localized title.
            switch (Integer.parseInt((String) mChildView.getTag())) {
                case 0:
                    Log.v(LOG_TAG, "ACCOUNTS");
                    menuItemTitle_ = getActivity().getResources().getString(R.string.Accounts);
                    menuItemId_ = "0";
                    preferenceManager.setSettingsSourceEnum(Source.ACCOUNT.getValue());
                    ((MediaPlayerActivity) getActivity()).onSettingsRootSelected(Source.ACCOUNT, menuItemId_, menuItemTitle_);
                    break;
                case 1:
                    Log.v(LOG_TAG, "Preferences");
                    menuItemTitle_ = getActivity().getResources().getString(R.string.preferences);
                    menuItemId_ = "1";
                    preferenceManager.setSettingsSourceEnum(Source.PREFERENCES.getValue());
                    ((MediaPlayerActivity) getActivity()).onSettingsRootSelected(Source.PREFERENCES, menuItemId_, menuItemTitle_);
                    break;
                case 2:
                    Log.v(LOG_TAG, "Help");
                    menuItemTitle_ = getActivity().getResources().getString(R.string.help);
                    menuItemId_ = "2";
                    preferenceManager.setSettingsSourceEnum(Source.HELP.getValue());
                    ((MediaPlayerActivity) getActivity()).onSettingsRootSelected(Source.HELP, menuItemId_, menuItemTitle_);
                    break;
                case 3:
                    Log.v(LOG_TAG, "Legal");
                    menuItemTitle_ = getActivity().getResources().getString(R.string.legal);
                    menuItemId_ = "3";
                    preferenceManager.setSettingsSourceEnum(Source.LEGAL.getValue());
                    ((MediaPlayerActivity) getActivity()).onSettingsRootSelected(Source.LEGAL, menuItemId_, menuItemTitle_);
                    break;
                case 4:
                    Log.v(LOG_TAG, "About");
                    menuItemTitle_ = getActivity().getResources().getString(R.string.about);
                    menuItemId_ = "4";
                    preferenceManager.setSettingsSourceEnum(Source.ABOUT.getValue());
                    ((MediaPlayerActivity) getActivity()).onSettingsRootSelected(Source.ABOUT, menuItemId_, menuItemTitle_);
                    break;


            }
        }
    }

	@Override
	public void onBackButtonPressed() {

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
		// Undoes the addListener call from onCreate, so network events stop once the fragment is
		// destroyed.
		ConnectionStatus.removeListener(this);
		super.onDestroy();
	}

    @Override
    public void onNetworkChange(ConnectionStatus connectionStatus) {
        // A detached fragment has no activity, so the event is dropped.
        Activity activity = getActivity();
        if(activity != null) {
            // The new list is built on the calling thread, but the shared list is changed only
            // inside runOnUiThread, where the grid reads it.
            final ArrayList<MenuItem> newItems = MenuItems.getSettingsMenuItems(getActivity());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike setSubmenuItems, only the grid's list is refreshed here;
                    // menuContext.menuItems keeps its previous items.
                    menuItems.clear();
                    menuItems.addAll(newItems);
                    // The event can arrive after onCreate registers the listener but before
                    // onCreateView creates the adapter, so the adapter may still be null.
                    if(gridAdapter != null){
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
