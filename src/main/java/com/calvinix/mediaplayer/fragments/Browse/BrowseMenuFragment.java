/*
 * Presents the browse sources as a three-row, two-column grid and turns a tap into a stored source
 * choice plus a navigation call on MediaPlayerActivity. onCreate registers with ConnectionStatus
 * and sets the context index. onCreateView then runs initViews, initControllers and loadData in
 * that order, because each step uses fields the previous one sets. Items come from
 * MenuItems.getBrowseMenuItems at start, from a web service result, or again on each network
 * change, and all of them land in the menuItems list behind the grid adapter. The listener
 * registration is removed in onDestroy.
 */
package com.calvinix.mediaplayer.fragments.Browse;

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
import com.calvinix.mediaplayer.utils.PicasaModule;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.calvinix.mediaplayer.utils.YouTubeModule;

import java.util.ArrayList;

/**
 * A simple {@link BaseContextViewFragment} subclass.
 * Use the {@link BrowseMenuFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class BrowseMenuFragment extends BaseContextViewFragment implements TwoWayAdapterView.OnItemClickListener, ServiceHandler.ServiceUpdates,
        NetworkStateListener {
    // the fragment initialization parameters
    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITION = "position";


    private String menuItemTitle;
    /**
     * Kept as a String and parsed with Integer.parseInt in initControllers, both to pick the entry
     * in contexts and to save the context selection.
     */
    private String menuItemPosition;

    private TwoWayGridView mGridView;
    private MenuFragmentListener menuFragmentListener;

    private Context selectedContext;

    private OnFragmentInteractionListener mListener;
    private final String LOG_TAG = "PicturesMenuFragment";
    private View mParentView = null;

    private PreferenceManager preferenceManager;

    /*
    * All Context's Menu Items
    */
    private ArrayList<Context> contexts;
    /*
    * Current Context's Menu Items
    */
    private Context menuContext;

    private GlobalAccess globalAccess = GlobalAccess.getInstance();

    private FragmentManager fragmentManager;
    public static String menuItemId;

    /**
     * Menu items loaded from the web service
     */
    private MenuItemList menuItemList;

    /**
     * Last selected MenuItem
     */
    private MenuItem lastSelectedItem;

    /**
     * GridView Adapter
     */
    private PictureMenuAdapter gridAdapter;
    /**
     * Backing list handed to PictureMenuAdapter; every update clears and refills this same
     * instance, then notifies the adapter.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

    String title = "";


    /**
     * public constructor
     */
    public BrowseMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static BrowseMenuFragment newInstance(String title, String position ) {
        BrowseMenuFragment fragment = new BrowseMenuFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Add Connection Listeners.
        ConnectionStatus.addListener(this);
        if (getArguments() != null) {
            menuItemTitle = getArguments().getString(ARG_TITLE);
            // The context index is set to "3" regardless of the position argument. Without
            // arguments it stays null, and Integer.parseInt in initControllers would then throw
            // NumberFormatException, so the fragment needs to come from newInstance.
            menuItemPosition = "3";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mParentView = inflater.inflate(R.layout.menu_video_content, container, false);
        // Order matters: initControllers needs mGridView from initViews, and loadData needs
        // menuContext and gridAdapter from initControllers.
        initViews(mParentView);
        initControllers();
        loadData();
        return mParentView;
    }

    /**
     * enable/disable subMenu edit mode
     * @param value need to enable/disable edit mode
     */
    @Override
    public void enableSubMenuEditMode(final boolean value) {

    }

    /**
     * get Height from row numbers
     * @return calculated height
     */
    public int getSubMenuItemHeight() {
        // The height is two menu buttons plus 7dp converted to pixels for the current density; for
        // example, a 100px button at density 2.0 gives 100 + 100 + 14 = 214 pixels.
        int heightOfMenuItem = ((MediaPlayerActivity) getActivity()).getMenuButtonHeight();
        return (int) (heightOfMenuItem+heightOfMenuItem +
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getActivity().getResources().getDisplayMetrics()));
    }

    private void initViews(View parent) {

        mGridView = (TwoWayGridView)parent.findViewById(R.id.gridView);
        int dividerPaddingSize = (int)getResources().getDimension(R.dimen.divider_size);
        // Tablets get no left padding and other devices no bottom padding; the other three sides
        // use R.dimen.divider_size.
        if(((MediaPlayerActivity) getActivity()).isTablet()){
            mGridView.setPadding(0, dividerPaddingSize, dividerPaddingSize, dividerPaddingSize);
        }else {
            mGridView.setPadding(dividerPaddingSize, dividerPaddingSize, dividerPaddingSize, 0);
        }
    }

    private void initControllers() {

        /* Get all Contexts */
        contexts = ((MediaPlayerApplication)getActivity().getApplication()).getContexts();
        /* Selected Menu/Context */
        menuContext = contexts.get(Integer.parseInt(menuItemPosition));

        // Persists the fixed index as the current context selection each time the view is created.
        preferenceManager = PreferenceManager.getPrefs(getActivity());
        preferenceManager.setContextSelection(Integer.parseInt(menuItemPosition));
        /*
      Get available height and calculate row item height
     */
        int availableHeight = ((MediaPlayerActivity)getActivity()).getContainerHeight();
        gridAdapter = new PictureMenuAdapter(getActivity(), menuItems, availableHeight);
        mGridView.setAdapter(gridAdapter);
        mGridView.setNumRows(3);
        mGridView.setNumColumns(2);
        // The same value sets both row height and column width, so grid cells are square.
        mGridView.setRowHeight(getSubMenuItemHeight());
        mGridView.setColumnWidth(getSubMenuItemHeight());
        mGridView.setOnItemClickListener(this);
    }

    public void loadData() {
        setSubmenuItems(MenuItems.getBrowseMenuItems(getActivity()));
    }

    @Override
    public void onWebserviceLoadingCompleted(Object result, Enums.TaskType callbackTaskType) {
        if(result != null) {
            menuItemList = ((MenuItemList) result);
            // A null result is ignored and the current items stay; a non-null one must be a
            // MenuItemList, whose category list replaces the items.
            setSubmenuItems(menuItemList.category);
        }
    }

    /**
     * Writes the items both into the selected context's list inside the application-wide contexts
     * and into menuItems behind the grid, then notifies the adapter; initControllers must already
     * have set menuContext and gridAdapter.
     */
    private void setSubmenuItems(ArrayList<MenuItem> submenuItems) {
        menuContext.menuItems.clear();
        menuContext.menuItems.addAll(submenuItems);
        menuItems.clear();
        menuItems.addAll(submenuItems);
        updateAdapter();
    }

    private void updateAdapter() {
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Forwards the uri only while a listener is set; onDetach clears it, so calls after detach are
     * dropped.
     */
    public void onButtonPressed(Uri uri) {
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

    @Override
    public void onItemClick(TwoWayAdapterView<?> adapterView, View view, int position, long l) {
        // The item is looked up by grid position only to check isEnabled; disabled items do
        // nothing.
        MenuItem menuItem = menuItems.get(position);
        if (menuItem.isEnabled) {
            View mChildView = view.findViewById(R.id.txtMenu);
            // The action is chosen by the numeric String tag on the item's txtMenu view, not by
            // position, so the tag alone decides which source opens. A tag that is not a String
            // holding an integer throws here.
            int mSelectedItem = Integer.parseInt((String) mChildView.getTag());

            // Each case sets title from a string resource, stores the source's value through
            // setBrowseEnum when preferenceManager exists, then opens the source; tags outside 0
            // to 8 do nothing. For example, a tag of "2" stores Source.SMB and opens the SMB
            // server list.
            switch (mSelectedItem){
                case 0:
                    //My Device
                    Log.v(LOG_TAG, "My Device");
                    title = getActivity().getResources().getString(R.string.my_device);
                    if(preferenceManager != null){
                        preferenceManager.setBrowseEnum(Source.LOCAL.getValue());
                    }
                    ((MediaPlayerActivity) getActivity()).onBrowseRootSelected(Source.LOCAL, null, title, true);
                    break;
                case 1:
                    //DLNA
                    Log.v(LOG_TAG, "DLNA");
                    title = getActivity().getResources().getString(R.string.dlna_servers);
                    if(preferenceManager != null){
                        preferenceManager.setBrowseEnum(Source.DLNA.getValue());
                    }
                    // DLNA and SMB open a server list instead of calling onBrowseRootSelected.
                    showServersList(Source.DLNA);
                    break;
                case 2:
                    //SMB Shares
                    title = getActivity().getResources().getString(R.string.smb_shares);
                    Log.v(LOG_TAG, "SMB Shares");
                    if(preferenceManager != null){
                        preferenceManager.setBrowseEnum(Source.SMB.getValue());
                    }
                    showServersList(Source.SMB);
                    break;
                case 3:
                    //Cloud
                    if(preferenceManager != null){
                    preferenceManager.setBrowseEnum(Source.CLOUD.getValue());}
                    Log.v(LOG_TAG, "Personal Cloud");
                    title = getActivity().getResources().getString(R.string.personal_cloud);
                    if(preferenceManager != null){
                        preferenceManager.setBrowseEnum(Source.CLOUD.getValue());
                    }
                    ((MediaPlayerActivity) getActivity()).onBrowseRootSelected(Source.CLOUD, null, title, true);
                    break;
                case 4:
                    //YouTube
                    title = getActivity().getResources().getString(R.string.youtube);
                    if(preferenceManager != null){
                        preferenceManager.setBrowseEnum(Source.WEB.getValue());
                    }
                    YouTubeModule.setYoutubeType(YouTubeModule.YouTubeType.INITIAL);
                    ((MediaPlayerActivity) getActivity()).onBrowseRootSelected(Source.WEB, null, title, true);
                    Log.v(LOG_TAG, "YouTube");
                    break;
                case 5:
                    //Picasa
                    title = getActivity().getResources().getString(R.string.picasa);
                    Log.v(LOG_TAG, "Picasa");
                    PicasaModule.setSearch(false);
                    if(preferenceManager != null){
                        preferenceManager.setBrowseEnum(Source.PICASA.getValue());
                    }
                    ((MediaPlayerActivity) getActivity()).onBrowseRootSelected(Source.PICASA, null, title, true);
                    break;
                case 6:
                    //Flickr
                    title = getActivity().getResources().getString(R.string.flickr);
                    Log.v(LOG_TAG, "Flickr");
                    if(preferenceManager != null){
                        preferenceManager.setBrowseEnum(Source.FLICKR.getValue());
                    }
                    ((MediaPlayerActivity) getActivity()).onBrowseRootSelected(Source.FLICKR, null, title, true);
                    break;
                case 7:
                    //Facebook
                    title = getActivity().getResources().getString(R.string.facebook);
                    Log.v(LOG_TAG, "Facebook");
                    if(preferenceManager != null){
                        preferenceManager.setBrowseEnum(Source.FACEBOOK.getValue());
                    }
                    ((MediaPlayerActivity) getActivity()).onBrowseRootSelected(Source.FACEBOOK, null, title, true);
                    break;
                case 8:
                    //Queues
                    title = getActivity().getResources().getString(R.string.media_playlists);
                    Log.v(LOG_TAG, "Queues");
                    if(preferenceManager != null){
                        // The queues case also records "Browse" as the selected media, and
                        // appending "" passes the playlist value as a String.
                        preferenceManager.setSelectedMedia("Browse");
                        preferenceManager.setBrowseEnum(Source.PLAYLIST.getValue() + "");
                    }
                    showBrowseQueues();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * open Servers List
     */
    private void showServersList(Source source) {
        Activity mActivity = getActivity();
        if (mActivity != null) {
            MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) mActivity;
            // Passes AppContext.BROWSE together with the source; nothing happens when the fragment
            // is detached.
            mediaPlayerActivity.showServersList(AppContext.BROWSE, source);
        }
    }

    @Override
    public void onBackButtonPressed() {

    }

    @Override
    public void refreshListViews() {

    }

    @Override
    public void enableSearchViewIfNeeded() {

    }

    @Override
    public void refreshViews() {
        // Only resets title to the My Device string; the grid is not reloaded here.
        title = getActivity().getResources().getString(R.string.my_device);
    }

    @Override
    public void onSearch(SearchEvent event) {

    }

    private void showBrowseQueues(){
        Activity mActivity = getActivity();
        if (mActivity != null) {
            MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) mActivity;
            mediaPlayerActivity.showSavedQueues(AppContext.BROWSE);
        }
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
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
        //Remove connection listeners.
        ConnectionStatus.removeListener(this);
        // Removing the listener before super.onDestroy pairs with the registration in onCreate, so
        // the registration lasts only for the fragment's lifetime.
        super.onDestroy();
    }

    @Override
    public void onNetworkChange(ConnectionStatus connectionStatus) {

        Activity activity = getActivity();
        if (activity != null) {
            // The new item list is built on the calling thread, and only the clear, refill and
            // notify steps run on the UI thread, since the adapter's data must change there.
            // Unlike setSubmenuItems, this path leaves menuContext.menuItems unchanged.
            final ArrayList<MenuItem> newItems = MenuItems.getBrowseMenuItems(getActivity());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    menuItems.clear();
                    menuItems.addAll(newItems);
                    gridAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
