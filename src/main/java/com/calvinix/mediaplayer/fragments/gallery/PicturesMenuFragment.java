/*
 * Shows the pictures source menu as a grid of square tiles and hands each tap to the host
 * MediaPlayerActivity, which opens the chosen picture source. onCreateView builds the grid, binds
 * it to one entry of the application's context list, and fills it either from items passed in
 * through setMenuItems or from the default pictures menu. Web-service results and network changes
 * later replace those items. The list menuItems is shared by the adapter and every updater, which
 * change it in place and then call notifyDataSetChanged. Taps on some sources also send analytics
 * events.
 */
package com.calvinix.mediaplayer.fragments.gallery;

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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PicturesMenuFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PicturesMenuFragment extends BaseContextViewFragment implements TwoWayAdapterView.OnItemClickListener, ServiceHandler.ServiceUpdates, NetworkStateListener {
    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITION = "position";
    public static String menuItemId;
    private final String LOG_TAG = "PicturesMenuFragment";
    private MenuItem lastSelectedItem;
    private String menuItemTitle;
    private String menuItemPosition;
    private Context menuContext;
    private OnFragmentInteractionListener mListener;
    private View mParentView = null;
    private TwoWayGridView mGridView;
    private GlobalAccess globalAccess = GlobalAccess.getInstance();
    private PictureMenuAdapter gridAdapter;
    private MenuItemList menuItemList;
    private FragmentManager fragmentManager;
    private Context selectedContext;
    private ArrayList<Context> contexts;
    private PreferenceManager preferenceManager;
    /**
     * Handed to the adapter in initControllers, so setSubmenuItems and onNetworkChange clear and
     * refill this same list instead of replacing it; only setMenuItems swaps the reference.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<>();
    private MenuFragmentListener menuFragmentListener;


    public PicturesMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PicturesMenuFragment.
     */
    public static PicturesMenuFragment newInstance(String title, String position) {
        // onCreate reads only the title from these arguments and sets the position to "1" whatever
        // value is passed here.
        PicturesMenuFragment fragment = new PicturesMenuFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so onNetworkChange can be called for the whole
        // span between the two.
        ConnectionStatus.addListener(this);
        if (getArguments() != null) {
            menuItemTitle = getArguments().getString(ARG_TITLE);
            // initControllers parses this, so the menu is always bound to contexts.get(1), and the
            // context selection saved in preferences is 1.
            menuItemPosition = "1";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mParentView = inflater.inflate(R.layout.menu_video_content, container, false);
        // The order matters: initControllers needs mGridView from initViews, and loadData needs
        // the adapter and menuContext from initControllers. Without menuContext, setSubmenuItems
        // does nothing.
        initViews(mParentView);
        initControllers();
        loadData();
        return mParentView;
    }

    @Override
    public void enableSubMenuEditMode(boolean value) {
    }

    /**
     * Returns two menu-button heights plus 7dp converted to pixels, truncated to int. For example,
     * a 100px button on a 2.0-density screen gives 100 + 100 + 14 = 214. initControllers uses this
     * for both row height and column width, so the tiles are square.
     */
    public int getSubMenuItemHeight() {
        int heightOfMenuItem = ((MediaPlayerActivity) getActivity()).getMenuButtonHeight();
        return (int) (heightOfMenuItem + heightOfMenuItem + (TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 7, getActivity().getResources().getDisplayMetrics()))
        );
    }

    private void initViews(View parent) {
        mGridView = (TwoWayGridView) parent.findViewById(R.id.gridView);

        // On tablets the top padding is dropped and the left padding kept; on other devices it is
        // the reverse. Both keep right and bottom padding.
        int dimen = (int) getResources().getDimension(R.dimen.divider_size);
        if (((MediaPlayerActivity) getActivity()).isTablet()) {
            mGridView.setPadding(0, dimen, dimen, dimen);
        } else {
            mGridView.setPadding(dimen, 0, dimen, dimen);
        }
    }

    private void initControllers() {
        contexts = ((MediaPlayerApplication) getActivity().getApplication()).getContexts();
        // Needs at least two contexts in the application list, or get throws
        // IndexOutOfBoundsException. A non-numeric position would throw NumberFormatException.
        menuContext = contexts.get(Integer.parseInt(menuItemPosition));
        preferenceManager = PreferenceManager.getPrefs(getActivity());
        preferenceManager.setContextSelection(Integer.parseInt(menuItemPosition));

        int containerHeight = ((MediaPlayerActivity) getActivity()).getContainerHeight();
        gridAdapter = new PictureMenuAdapter(getActivity(), menuItems, containerHeight);
        mGridView.setAdapter(gridAdapter);
        // Fixes the grid at 3 rows by 2 columns.
        mGridView.setNumRows(3);
        mGridView.setNumColumns(2);
        mGridView.setRowHeight(getSubMenuItemHeight());
        mGridView.setColumnWidth(getSubMenuItemHeight());
        mGridView.setOnItemClickListener(this);
    }

    public void loadData() {
        // Items set through setMenuItems before onCreateView win over the defaults. They are
        // copied first because setSubmenuItems clears menuItems before adding, and passing the
        // same list would leave it empty.
        if (menuItems != null && menuItems.size() != 0) {
            setSubmenuItems(new ArrayList<>(menuItems));
        } else {
            setSubmenuItems(MenuItems.getPicturesMenuItems(getActivity()));
        }
    }

    /**
     * Replaces the reference rather than the contents. It takes effect for the grid only if called
     * before onCreateView, where the list is handed to the adapter and read by loadData.
     */
    public void setMenuItems(ArrayList<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public void onWebserviceLoadingCompleted(Object object, Enums.TaskType taskType) {
        // Casts without checking, so a result that is not a MenuItemList throws
        // ClassCastException. A null result leaves the items unchanged. taskType is ignored.
        if (object != null) {
            menuItemList = (MenuItemList) object;
            setSubmenuItems(menuItemList.category);
        }
    }

    /**
     * Keeps the bound context's item list and the grid's list identical and then redraws. When
     * menuContext is null, neither list changes. Any exception is printed and swallowed. For
     * example, a null argument clears menuContext.menuItems and then throws in addAll, leaving
     * menuItems untouched.
     */
    private void setSubmenuItems(ArrayList<MenuItem> submenuItems) {
        try {
            if (menuContext != null) {
                if (menuContext.menuItems == null) {
                    menuContext.menuItems = new ArrayList<>();
                }
                menuContext.menuItems.clear();
                menuContext.menuItems.addAll(submenuItems);

                menuItems.clear();
                menuItems.addAll(submenuItems);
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
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void enableSearchViewIfNeeded() {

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

    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
        // The item at the tapped position only decides whether the tap counts. The action comes
        // from the numeric String tag on the tile's txtMenu view. A tag that is missing or not
        // numeric throws here.
        MenuItem menuItem = menuItems.get(position);
        if (menuItem.isEnabled) {
            View mChildView = view.findViewById(R.id.txtMenu);
            int itemId = Integer.parseInt((String) mChildView.getTag());
            // Tags outside 0 to 9 match no case, so nothing opens, but sendAnalytics is still
            // called with that id.
            switch (itemId) {
                case 0:
                    Log.v(LOG_TAG, "My Device");
                    ((MediaPlayerActivity) getActivity()).onPictureAlbumsSelected(AppContext.GALLERY, Source.LOCAL);
                    break;
                case 1:
                    ((MediaPlayerActivity) getActivity()).showServersList(AppContext.GALLERY, Source.DLNA);
                    break;
                case 2:
                    Log.v(LOG_TAG, "SMB Shares");
                    ((MediaPlayerActivity) getActivity()).showServersList(AppContext.GALLERY, Source.SMB);
                    break;
                case 3:
                    Log.v(LOG_TAG, "Proximus Cloud");
                    ((MediaPlayerActivity) getActivity()).onPictureAlbumsSelected(AppContext.GALLERY, Source.CLOUD);

                    break;
                case 4:
                    ((MediaPlayerActivity) getActivity()).onPictureAlbumsSelected(AppContext.GALLERY, Source.PICASA);
                    Log.v(LOG_TAG, "My Picasa Pictures");
                    break;
                case 5:
                    Log.v(LOG_TAG, "My Flicker Pictures");
                    ((MediaPlayerActivity) getActivity()).onPictureAlbumsSelected(AppContext.GALLERY, Source.FLICKR);
                    break;
                case 6:
                    Log.v(LOG_TAG, "Facebook Pictures");
                    ((MediaPlayerActivity) getActivity()).onPictureAlbumsSelected(AppContext.GALLERY, Source.FACEBOOK);
                    break;
                case 7:
                    Log.v(LOG_TAG, "Youtube");
                    ((MediaPlayerActivity) getActivity()).onPictureAlbumsSelected(AppContext.GALLERY, Source.WEB);
                    break;
                case 8:
                    Log.v(LOG_TAG, "Slideshows");
                    // Records the gallery as the selected media and the picture source as the text
                    // form of Source.PLAYLIST's value before the queues open. Both writes are
                    // skipped if initControllers has not run.
                    if (preferenceManager != null) {
                        preferenceManager.setSelectedMedia("Gallery");
                        preferenceManager.setPictureSourceEnum("" + Source.PLAYLIST.getValue());
                    }
                    showGalleryQueues();
                    break;
                case 9:
                    Log.v(LOG_TAG, "Other Sources");
                    ((MediaPlayerActivity) getActivity()).onOtherSourcesSelected(AppContext.GALLERY, Source.OTHER_SOURCE);
                    break;
            }
            sendAnalytics(itemId);
        }
    }

    /**
     * category and action are parallel lists, and entry i of each forms one event. Ids 0 to 7 fill
     * both with the same count. Id 0 sends one data-source event. Ids 3 to 7 send two: a
     * data-source event with action "Cloud", then a cloud-source event naming the service. Ids 1,
     * 2, 8, 9 and unknown ids send nothing.
     */
    private void sendAnalytics(final int id) {
        try {
            MediaPlayerActivity activity = (MediaPlayerActivity) getActivity();
            // Returns quietly when the fragment is no longer attached to an activity. Any failure
            // while sending is printed and swallowed, so analytics never interrupt the tap.
            if (activity != null) {
                ArrayList<String> category = new ArrayList<>();
                ArrayList<String> action = new ArrayList<>();
                boolean sendAnalytics = false;
                switch (id) {
                    case 0:
                        category.add(GoogleAnalyticsHelper.Categories.DATA_SOURCE.getValue());
                        action.add("My Device");
                        sendAnalytics = true;
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        category.add(GoogleAnalyticsHelper.Categories.DATA_SOURCE.getValue());
                        category.add(GoogleAnalyticsHelper.Categories.SOURCE_CLOUD.getValue());
                        action.add("Cloud");
                        action.add("Proximus");
                        sendAnalytics = true;
                        break;
                    case 4:
                        category.add(GoogleAnalyticsHelper.Categories.DATA_SOURCE.getValue());
                        category.add(GoogleAnalyticsHelper.Categories.SOURCE_CLOUD.getValue());
                        action.add("Cloud");
                        action.add("Picasa");
                        sendAnalytics = true;
                        break;
                    case 5:
                        category.add(GoogleAnalyticsHelper.Categories.DATA_SOURCE.getValue());
                        category.add(GoogleAnalyticsHelper.Categories.SOURCE_CLOUD.getValue());
                        action.add("Cloud");
                        action.add("Flickr");
                        sendAnalytics = true;
                        break;
                    case 6:
                        category.add(GoogleAnalyticsHelper.Categories.DATA_SOURCE.getValue());
                        category.add(GoogleAnalyticsHelper.Categories.SOURCE_CLOUD.getValue());
                        action.add("Cloud");
                        action.add("Facebook");
                        sendAnalytics = true;
                        break;
                    case 7:
                        category.add(GoogleAnalyticsHelper.Categories.DATA_SOURCE.getValue());
                        category.add(GoogleAnalyticsHelper.Categories.SOURCE_CLOUD.getValue());
                        action.add("Cloud");
                        action.add("YouTube");
                        sendAnalytics = true;
                        break;
                    case 8:
                        break;
                    case 9:
                        break;
                }
                if (sendAnalytics) {
                    for (int i = 0; i < category.size(); i++) {
                        // Rebuilt on each pass from the activity's current top bar path, so both
                        // events of a two-event id carry the same label.
                        String label = "User is in " + activity.getTopbarPath() + " section";
                        activity.sendAnalytics(category.get(i), action.get(i), label);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGalleryQueues() {
        Activity mActivity = getActivity();
        // Does nothing if the fragment has already been detached, because getActivity then returns
        // null.
        if (mActivity != null) {
            MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) mActivity;
            mediaPlayerActivity.showSavedQueues(AppContext.GALLERY);
        }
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
    public void onBackButtonPressed() {

    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void refreshListViews() {

    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate.
        ConnectionStatus.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onNetworkChange(ConnectionStatus connectionStatus) {
        final Activity activity = PicturesMenuFragment.this.getActivity();
        if (activity != null) {
            // Built on the calling thread, then swapped into menuItems on the UI thread because
            // the adapter reads that list while drawing. Unlike setSubmenuItems, this leaves
            // menuContext.menuItems unchanged and always restores the default pictures items,
            // dropping any set by setMenuItems or a web-service result.
            final ArrayList<MenuItem> newItems = MenuItems.getPicturesMenuItems(PicturesMenuFragment.this.getActivity());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    menuItems.clear();
                    menuItems.addAll(newItems);
                    // The guard covers a network change that arrives after onCreate but before
                    // onCreateView has built the adapter.
                    if (gridAdapter != null) {
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Callback for passing interactions in this fragment on to its host.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
