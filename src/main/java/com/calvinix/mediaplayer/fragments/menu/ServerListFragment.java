/*
 * Lists the media servers for one source, SMB shares or DLNA servers, in a grid or list and opens
 * the one the user taps. onAttach stores the activity, application and NetInfo. onCreateView then
 * builds the views, the adapter over the shared pictureAlbums list and the grid, and loadData
 * fills the list. For SMB the list comes from saved and known servers plus a background subnet
 * scan whose hits arrive through activityDiscovery; for DLNA it comes from AlbumsLoader on a
 * background thread. Each refill replaces pictureAlbums' contents and notifies the adapter. A tap
 * cancels the scan and routes to the activity by source and app context, with DLNA gated behind an
 * in-app purchase.
 */
package com.calvinix.mediaplayer.fragments.menu;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.reindeercrafts.swiperefreshlayout.SwipeRefreshLayout;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.ServerListAdapter;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.fragments.MyGalleryBaseFragment;
import com.calvinix.mediaplayer.fragments.gallery.PictureItemsFragment;
import com.calvinix.mediaplayer.fragments.music.MusicDlnaFragment;
import com.calvinix.mediaplayer.google_analytics.GoogleAnalyticsHelper;
import com.calvinix.mediaplayer.listeners.ScrollRefreshListenerTW;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.SmbDir;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.samba.NwDiscovery.AbstractDiscovery;
import com.calvinix.mediaplayer.samba.NwDiscovery.ActivityDiscovery;
import com.calvinix.mediaplayer.samba.NwDiscovery.DefaultDiscovery;
import com.calvinix.mediaplayer.samba.NwDiscovery.HostBean;
import com.calvinix.mediaplayer.samba.NwDiscovery.NetInfo;
import com.calvinix.mediaplayer.samba.SmbBase;
import com.calvinix.mediaplayer.samba.SmbCompletedInterface;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;
import com.calvinix.mediaplayer.utils.DLNALoader;
import com.calvinix.mediaplayer.utils.DLNAModule;
import com.calvinix.mediaplayer.utils.GlobalAccess;
import com.calvinix.mediaplayer.utils.NetworkHelper;
import com.calvinix.mediaplayer.utils.SearchEvent;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ServerListFragment extends MyGalleryBaseFragment implements TwoWayAdapterView.OnItemClickListener,SmbCompletedInterface {

    /**
     * Bundle keys for newInstance; only the source, position and app-context keys are written or
     * read in this class.
     */
    private static final String ARG_PICTURE_SOURCE = "arg_picture_source";
    private static final String ARG_POSITION = "position";
    private static final String ARG_BROWSE_PATH = "browse_path";
    private static final String ARG_GOTO_MUSIC = "gotomusic";
    private static final String ARG_USER_WORKGROUP = "userWorkgroup";
    private static final String ARG_APP_CONTEXT = "arg_app_context";

    private TwoWayGridView mGridView;
    private Source source;
    private ServerListAdapter serverListAdapter;
    private FrameLayout loadingContainer,gridContainer;
    MediaFolder mediaFolder;
    /**
     * Static, so every instance shares it; null means the DLNA top level listing all servers, and
     * a non-null value selects the folder browse in loadAlbums.
     */
    private static String bucketId = null;
    public static String menuItemId;
    private TextView txtNoItemFound;
    private FragmentManager fragmentManager;
    /**
     * Passed to getAllFoldersOfaMediaServer in loadAlbums, so DLNA folder loading can post
     * messages back to this fragment.
     */
    private final MediaServerBrowseHandler handler = new MediaServerBrowseHandler();
    private AppContext appContext;
    /**
     * Holds Objects because the DLNA callback mixes MediaFolder and MediaItem entries. It is
     * handed to ServerListAdapter in initControllers, and every change to it is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Object> pictureAlbums =new  ArrayList<Object>();
    private String menuItemPosition;
    private final String LOG_TAG = "PicturesMenuFragment";
    private View mParentView = null;
    private GlobalAccess globalAccess = GlobalAccess.getInstance();
    /**
     * Set true in onCreate only when arguments are present, and false again in onPause.
     */
    public boolean isInForeground;

    /**
     * Resets the shared bucketId so a new instance starts at the server list rather than inside a
     * folder left by an earlier instance.
     */
    public static ServerListFragment newInstance(AppContext appContext, Source source, String position){
        ServerListFragment fragment = new ServerListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PICTURE_SOURCE, source);
        args.putString(ARG_POSITION, position);
        args.putSerializable(ARG_APP_CONTEXT,appContext);
        fragment.setArguments(args);
        bucketId = null;
        return fragment;
    }

    /**
     * Builds a root DLNA folder with id "0".
     */
    public ServerListFragment() {
        mediaFolder = new MediaFolder("0","DLNA",Source.DLNA);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isInForeground = true;
            source = (Source) getArguments().getSerializable(ARG_PICTURE_SOURCE);
            appContext = (AppContext) getArguments().getSerializable(ARG_APP_CONTEXT);
            menuItemPosition = getArguments().getString(ARG_POSITION);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any subnet scan still running so it cannot call back into a destroyed fragment.
        if(mDiscoveryTask!=null){
            mDiscoveryTask.cancel(true);
        }
    }

    /**
     * Builds a fresh grid with shared spacing and no scroll bars; the caller decides rows or
     * columns and scroll direction.
     */
    public com.calvinix.mediaplayer.customviews.TwoWayGridView createGridView(Activity mActivity){

        int mStretchMode = TwoWayGridView.STRETCH_COLUMN_WIDTH;

        com.calvinix.mediaplayer.customviews.TwoWayGridView mTwoWayGridView = new com.calvinix.mediaplayer.customviews.TwoWayGridView(mActivity);
        mTwoWayGridView.setCacheColorHint(Color.parseColor("#E8E8E8"));
        mTwoWayGridView.setGravity(android.view.Gravity.CENTER);
        mTwoWayGridView.setVerticalScrollBarEnabled(false);
        mTwoWayGridView.setHorizontalScrollBarEnabled(false);
        mTwoWayGridView.setHorizontalSpacing((int)getResources().getDimension(R.dimen.divider_size));
        mTwoWayGridView.setStretchMode(mStretchMode);
        mTwoWayGridView.setVerticalSpacing((int)getResources().getDimension(R.dimen.divider_size));

        return  mTwoWayGridView;
    }

    @Override
    public void onViewStyleChanged(int viewStyle){

        Activity mActivity = getActivity();
        if(null!= mActivity) {

            if(mActivity instanceof MediaPlayerActivity){

                MediaPlayerActivity activity = (MediaPlayerActivity)mActivity;

            int scrollDirection = 0;
            int mStretchMode = TwoWayGridView.STRETCH_COLUMN_WIDTH;
            com.calvinix.mediaplayer.customviews.TwoWayGridView twoWayGridView = createGridView(mActivity);

            int mActionBarOrPlayerSize = getResources().getDimensionPixelSize(R.dimen.padding_6dp);

            // Style 0 is the grid. Tablets use 3 rows with scroll direction 1; both branches of
            // the inner test set the same values. Phones use 2 columns with direction 0.
            if (viewStyle == 0) {
                int mNumRows = 0;
                if (activity.isTablet()) {
                    if (source == Source.DLNA || ((null != bucketId) && ((source == Source.WEB)) && (bucketId.equals("SUBCRIPTIONS")))
                            || source == Source.SMB) {
                        mStretchMode = TwoWayGridView.STRETCH_COLUMN_WIDTH;
                        mNumRows = 3;
                        scrollDirection = 1;
                    } else {
                        mNumRows = 3;
                        mStretchMode = TwoWayGridView.STRETCH_COLUMN_WIDTH;
                        scrollDirection = 1;
                    }
                    twoWayGridView.setStretchMode(mStretchMode);
                    twoWayGridView.setNumRows(mNumRows);
                } else {
                    twoWayGridView.setStretchMode(TwoWayGridView.STRETCH_COLUMN_WIDTH);
                    twoWayGridView.setNumColumns(2);
                }
                twoWayGridView.setScrollDirectionLandscape(scrollDirection);
                twoWayGridView.setScrollDirectionPortrait(scrollDirection);

                // Bottom padding plus setClipToPadding(false) below lets the last row scroll clear
                // of the 6dp inset.
                twoWayGridView.setPadding(0,0,0,mActionBarOrPlayerSize);

                gridContainer.removeAllViews();
                gridContainer.addView(twoWayGridView);

            } else {

                // The list style is a single column, with the grid wrapped inside the
                // servers_liststyle_layout container instead of added directly.
                twoWayGridView.setStretchMode(TwoWayGridView.STRETCH_COLUMN_WIDTH);
                twoWayGridView.setNumColumns(1);
                twoWayGridView.setScrollDirectionLandscape(scrollDirection);
                twoWayGridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.list_divider_small));

                twoWayGridView.setPadding(0,0,0,mActionBarOrPlayerSize);

                twoWayGridView.setScrollDirectionPortrait(scrollDirection);
                View mLayout= LayoutInflater.from(mActivity).inflate(R.layout.servers_liststyle_layout, null, false);
                FrameLayout gridLayout = (FrameLayout)mLayout.findViewById(R.id.listGridContainer);
                gridContainer.removeAllViews();
                gridLayout.addView(twoWayGridView);
                gridContainer.addView(mLayout);
            }
            // The new grid replaces the old one, so the click listener, scroll listener and
            // adapter must be attached again each time or taps and data would be lost.
            mGridView = twoWayGridView;
            mGridView.setClipToPadding(false);
            mGridView.setOnItemClickListener(this);
            mGridView.setOnScrollListener(scrollRefreshListener);
            mGridView.setAdapter(serverListAdapter);
            serverListAdapter.notifyDataSetChanged();

            }

        }
    }

    /**
     * Message 0 shows an "Access denied" toast; message 1 starts a DLNA ContentLoader on root id
     * "0", whose result arrives through dlnaCallBack.
     */
    private class MediaServerBrowseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    try {
                        if (mediaPlayerActivity != null) {
                            Toast.makeText(mediaPlayerActivity, "Access denied", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 1:
                    contentLoader = new DLNAModule.ContentLoader(dlnaCallBack,"0");
                    contentLoader.start();

                    break;

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Order matters: initViews finds the containers that onViewStyleChanged (via
        // initControllers) fills, and loadData calls dissMissLoading, which needs the grid to
        // exist.
        mParentView = inflater.inflate(R.layout.fragment_picture_albums, container, false);
        initViews(mParentView);
        initControllers();
        loadData();
        return mParentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        isInForeground = false;
    }

    @Override
    public void enableSearchViewIfNeeded(){
        MediaPlayerActivity activity = (MediaPlayerActivity) getActivity();
        if (activity != null) {
            activity.searchButtonVisible(getSearchViewVisibility());
        }
    }

    @Override
    public void onSearch(SearchEvent event) {
        if (serverListAdapter != null) {
            // Filters the adapter's view of the list by the query; pictureAlbums itself is left
            // unchanged.
            serverListAdapter.getFilter().filter(event.getQuery());
        }
    }

    @Override
    public void onDeviceChanged() {

    }

    @Override
    public void onPlaylistItemUpdate(){
    }

    @Override
    public void onMediaItemPlayed() {

    }

    /**
     * SMB first shows saved and known servers, then scans the subnet for more. DLNA loads in the
     * background. Other sources leave the list empty.
     */
    private void loadData(){
        switch (source){

            case SMB:
                addPersistedSMBServers();
                reloadServers();
                startNetworkDiscovery();
                break;

            case DLNA:
                new AlbumsLoader().execute(source);
                break;

            default:
                break;
        }
    }

    private MediaPlayerActivity mediaPlayerActivity = null;
    MediaPlayerApplication mApp = null;

    /**
     * Registers each server saved in the database with the application, so reloadServers can show
     * them from mApp's list.
     */
    private void addPersistedSMBServers(){
        ArrayList<MediaFolder> foundSMBServers = new ArrayList<MediaFolder>();
        foundSMBServers.addAll(DBHelper.getInstance(mediaPlayerActivity).getAllSavedSmbServers());
        for (MediaFolder mFolder : foundSMBServers) {
            mApp.addSmbServer(mFolder.getId(), mFolder.getTitle());
        }
    }

    /**
     * Called on AlbumsLoader's background thread. For SMB it returns null if SmbBase throws. For
     * DLNA it lists all servers when bucketId is null, and otherwise lists bucketId's folders on
     * the first selected device starting at 0; with no activity it returns an empty list.
     */
    public ArrayList<MediaFolder> loadAlbums(Source source) {
        ArrayList<MediaFolder> albums  = null;
        switch (source) {

            case SMB:
                try {
                    albums = new SmbBase(mediaPlayerActivity,appContext,"").getAllSMBServers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case DLNA:
                if(null != mediaPlayerActivity){
                    albums = (null == bucketId) ? new DLNAModule(mediaPlayerActivity).getAllDlnaMediaServers().getSubFolders() : new DLNAModule(mediaPlayerActivity).getAllFoldersOfaMediaServer(bucketId, GlobalAccess.getInstance().getFirstSelectedDevice(), 0L, handler).getSubFolders();
                } else {
                    albums = new ArrayList<MediaFolder>();
                }
                break;

            default:
                albums = new ArrayList<MediaFolder>();
                break;

        }
        return albums;
    }

    /**
     * Rebuilds the visible list from the application's server list, sorts it, then posts the
     * adapter refresh to the UI thread, since callers such as the discovery callbacks may run
     * elsewhere.
     */
    private void reloadServers() {
        if (null == mediaPlayerActivity) return;
        if(null == mApp)return;

        dissMissLoading();

        mApp.addSmbServer(null, null);
        pictureAlbums.clear();
        pictureAlbums.addAll(mApp.getLocalSmbServers());
        sort();

        mediaPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                serverListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sorts by title case-insensitively by comparing upper-cased titles; a pair that is not both
     * MediaFolder compares as equal and keeps its relative order.
     */
    private void sort() {

        Collections.sort(pictureAlbums, new Comparator<Object>() {
            @Override
            public int compare(Object m1, Object m2) {

                if(m1 instanceof MediaFolder && m2 instanceof MediaFolder){
                    return ((MediaFolder)m1).getTitle().toUpperCase().compareTo(((MediaFolder)m2).getTitle().toUpperCase());
                }

                return 0;
            }
        });
        // move the share folder entry to the end of the list
        for (Object mediaFolder : pictureAlbums) {
            if(mediaFolder instanceof MediaFolder){
                // The break is needed because the list is changed inside the for-each loop;
                // stopping right after the move keeps the iterator from running on over the
                // modified list.
                if(((MediaFolder)mediaFolder).getId().equals(SmbBase.SMB_SHARE_FOLDER_URL)){
                    pictureAlbums.remove(mediaFolder);
                    pictureAlbums.add(mediaFolder);
                    break;
                }

            }
        }
    }



    @Override
    public void onSmbComplete(MediaFolder albums) {
        boolean isNewServer = mApp.addSmbServer(albums.getId(), albums.getTitle());

        if (isNewServer) {
            reloadServers();
        }

        addPersistedSMBServers();
        dissMissLoading();
    }

    @Override
    public void onSmbComplete(SmbDir dir){

    }

    @Override
    public void onCancelPressed(){

    }

    /**
     * Only DLNA reacts to a server-list change, by running loadData again.
     */
    public void onMediaServerUpdate(){
        if(source == Source.DLNA){
            Log.v("onMediaServerUpdate", "ServerListFragment onMediaServerUpdate");
            loadData();
        }
    }

    @Override
    public void enableSubMenuEditMode(boolean value) {

    }

    /**
     * Pull-to-refresh starts disabled and not refreshing; the only later use is
     * scrollRefreshListener switching the indicator off.
     */
    private void initViews(View mLayout) {

        loadingContainer = (FrameLayout) mLayout.findViewById(R.id.loadingContainer);
        gridContainer = (FrameLayout) mLayout.findViewById(R.id.gridContainer);
        txtNoItemFound = (TextView) mLayout.findViewById(R.id.txt_no_item);

        mRefreshLayout = (SwipeRefreshLayout) mLayout.findViewById(R.id.swipe_container);
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setColorSchemeColors(getResources().getColor((R.color.white)));
        mRefreshLayout.setProgressBackgroundColor(R.color.proximus_dark_purple);
    }

    /**
     * Each of these three helpers leaves exactly one of the grid, the loading container and the
     * no-item text visible, and each needs mGridView already set.
     */
    private void showLoading() {
        txtNoItemFound.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void dissMissLoading() {
        txtNoItemFound.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    private void showNoItem() {
        mGridView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        txtNoItemFound.setVisibility(View.VISIBLE);
    }

    private PreferenceManager preferenceManager;

    /**
     * The adapter must exist before onViewStyleChanged, which attaches it to the new grid.
     * mGridView is only set once that call has built a grid.
     */
    private void initControllers() {

        preferenceManager = PreferenceManager.getPrefs(mediaPlayerActivity);

        serverListAdapter = new ServerListAdapter(mediaPlayerActivity, pictureAlbums,source);
        onViewStyleChanged(preferenceManager.getViewType());

        mGridView.setOnItemClickListener(this);
    }

    private NetInfo netInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        netInfo = new NetInfo(activity);
        mediaPlayerActivity = (MediaPlayerActivity) activity;
        mApp = (MediaPlayerApplication)((MediaPlayerActivity) activity).getApplication();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Tablets use two menu-button heights plus 7dp; phones use three plus 7dp plus the divider.
     * For example, with a 48px button and 7dp equal to 14px, a tablet gets 110 and a phone gets
     * 158 plus the divider.
     */
    public int getSubMenuItemHeight(){

            int mUnitHeight = 0;
            if(null != mediaPlayerActivity){

                if(mediaPlayerActivity.isTablet()){
                    int mHeightOfMenuItem = mediaPlayerActivity.getMenuButtonHeight();
                    mUnitHeight = (int) (mHeightOfMenuItem + mHeightOfMenuItem + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,7,mediaPlayerActivity.getResources().getDisplayMetrics()));
                }else{

                    int mHeightOfMenuItem = mediaPlayerActivity.getMenuButtonHeight();
                    mUnitHeight = (int) (mHeightOfMenuItem * 3 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,7,mediaPlayerActivity.getResources().getDisplayMetrics()));


                    Log.e("getSubMenuItemHeight",""+mUnitHeight);
                    mUnitHeight += getResources().getDimension(R.dimen.divider_size);

                }

            }

            return  mUnitHeight;
 	}


    @Override
    public void onItemClick(TwoWayAdapterView<?> adapterView, View parent, final int position, long id) {
        MediaFolder smbalbum = (MediaFolder)serverListAdapter.getItem(position);
        if(!smbalbum.getId().equals(SmbBase.SMB_SHARE_FOLDER_URL)){
            if(mDiscoveryTask!=null){
                mDiscoveryTask.cancel(true);
                mDiscoveryTask=null;
            }
        }

        if(null != mediaPlayerActivity){

            mediaPlayerActivity.resetSearchView();

            handleOnClick(mediaPlayerActivity, position);
        }
    }

    /**
     * DLNA opens only if "media_server_unlock" has been bought, and otherwise starts that
     * purchase. Analytics are sent for every tap whichever branch ran.
     */
    private void handleOnClick(MediaPlayerActivity activity, int position){

        switch (source) {

            case SMB:

                handleSMBOnClick(activity, position);
                break;

            case DLNA:
               if(activity.isPurchased("media_server_unlock")){
                   handleDLNAOnClick(activity, position);

               }else{
                   activity.buyInappProduct("media_server_unlock");
               }
                break;

            default:
                break;

        }

        sendAnalytics(source);
    }

    /**
     * The share-folder entry opens a user-auth dialog with this fragment as callback, so its
     * result comes back through onSmbComplete. Any other server opens in the music or browse flow
     * for those contexts, and as a picture album otherwise, with its id used as the path.
     */
    private void handleSMBOnClick(MediaPlayerActivity activity, int position){
        MediaFolder smbalbum= (MediaFolder)serverListAdapter.getItem(position);
        if (smbalbum instanceof MediaFolder) {
            if (smbalbum.getId().equals(SmbBase.SMB_SHARE_FOLDER_URL)) {

                SmbBase base = new SmbBase(activity,appContext,"");
                base.setCallBack(this);
                base.showDialogUserAuth("", false);

            } else {

                if (appContext == AppContext.MUSIC) {
                    String path = smbalbum.getId();
                    activity.onMusicContextSelectedSMB(appContext, smbalbum.getTitle(), path);

                }else if(appContext == AppContext.BROWSE){

                    String menuId = smbalbum.getId();
                    activity.onMusicContextSelectedSMB(appContext, smbalbum.getTitle(), menuId);

                }

                else {
                    String path = smbalbum.getId();
                    activity.onPictureAlbumsSelected(appContext, path, Source.SMB, smbalbum.getTitle(), path,position);
                }
            }
        }
    }

    /**
     * At the top level (bucketId null) the tapped position is recorded as the selected device
     * before navigating. The target fragment's static loaderQuery is set to BROWSE first, so it
     * browses rather than runs another query.
     */
    private void handleDLNAOnClick(MediaPlayerActivity activity, int position){

            if(bucketId == null){
                GlobalAccess.getInstance().setSelectedDevice(position);
            }
            if (serverListAdapter.getItem(position) instanceof MediaFolder) {
                MediaFolder folder = (MediaFolder)serverListAdapter.getItem(position);
                if (appContext == AppContext.MUSIC) {
                    MusicDlnaFragment.loaderQuery = DLNALoader.LoaderQuery.BROWSE;
                    activity.onMusicRootSelected(source, appContext, folder.getTitle());
                }else if(appContext == AppContext.BROWSE){
                    MusicDlnaFragment.loaderQuery = DLNALoader.LoaderQuery.BROWSE;
                    activity.onBrowseRootSelected(source, null,folder.getTitle(),false);
                }
                else {
                    PictureItemsFragment.loaderQuery = DLNALoader.LoaderQuery.BROWSE;
                    activity.onPictureAlbumsSelected(appContext, folder.getId(), source, folder.getTitle(), folder.getTitle(),position);
                }
            }
    }

    /**
     * Only SMB and DLNA produce an event, under the data-source category with action "Smb" or
     * "Dlna". The label is "Path: " followed by the activity's top-bar path.
     */
    private void sendAnalytics(Source source){
        MediaPlayerActivity activity = ((MediaPlayerActivity) getActivity());
        if (activity != null) {

            String category = "";
            String action = "";
            boolean succes = false;

            switch (source) {
                case SMB:
                    category = GoogleAnalyticsHelper.Categories.DATA_SOURCE.getValue();
                    action = "Smb";
                    succes = true;

                    break;
                case DLNA:

                    category = GoogleAnalyticsHelper.Categories.DATA_SOURCE.getValue();
                    action = "Dlna";
                    succes = true;
                    break;
                default:
                    break;
            }

            if(succes){

                String label = "Path: " + activity.getTopbarPath();
                activity.sendAnalytics(category, action, label);
            }

        }
    }

    @Override
    public void onBackButtonPressed() {
        if(mDiscoveryTask!=null){
            mDiscoveryTask.cancel(true);
        }
    }

    @Override
    public void refreshListViews() {

    }

    @Override
    public void refreshViews() {

        if (mParentView != null) {
            TextView tvExample = (TextView) mParentView.findViewById(R.id.txt_no_item);
            tvExample.setText(getActivity().getResources().getString(R.string.no_items_found));
        }
    }

    /**
     * doInBackground runs loadAlbums for the first source passed, and onPostExecute hands the
     * result to loadAlbumsToPresenter.
     */
    class AlbumsLoader extends AsyncTask<Source, Void, ArrayList<MediaFolder>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v(LOG_TAG, "Loading..");
        }

        @Override
        protected ArrayList<MediaFolder> doInBackground(Source... source) {
            return loadAlbums(source[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<MediaFolder> albums) {
            super.onPostExecute(albums);
            loadAlbumsToPresenter(albums);

        }
    }

    /**
     * A null result only dismisses loading and keeps the current list. An empty result shows the
     * no-item text. Otherwise the list is replaced and the adapter refreshed.
     */
    private void loadAlbumsToPresenter(ArrayList<MediaFolder> albums){

        Log.v(LOG_TAG, "onPostExecute Completed..");

        dissMissLoading();

        if(albums!= null){

            if (albums.size() != 0) {

                pictureAlbums.clear();
                pictureAlbums.addAll(albums);
                serverListAdapter.notifyDataSetChanged();

            } else {
                try {
                    showNoItem();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Applies a loaded DLNA folder on the UI thread. Sub-folders are put in the list first and
     * media items after them; an empty folder shows the no-item text.
     */
    DLNAModule.CallBack dlnaCallBack = new DLNAModule.CallBack() {
        @Override
        public void onLoaded(final MediaFolder mediaFolder) {


            if (mediaPlayerActivity != null) {
                mediaPlayerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dissMissLoading();
                        ArrayList<MediaFolder> mdfolder = mediaFolder.getSubFolders();
                        ArrayList<MediaItem> mediaitems = mediaFolder.getMediaItems();

                        if (mediaFolder != null && mediaFolder.getItemsSize() != 0) {

                            pictureAlbums.clear();
                            pictureAlbums.addAll(mdfolder);
                            pictureAlbums.addAll(mediaitems);
                            serverListAdapter.notifyDataSetChanged();

                        } else {
                            try {
                                showNoItem();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        }
    };

    private boolean isFacebbokLoginLooping = false;
    private AbstractDiscovery mDiscoveryTask = null;
    /**
     * Load-more only switches off the refresh indicator; no further page is fetched.
     */
    ScrollRefreshListenerTW scrollRefreshListener = new ScrollRefreshListenerTW() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            if (mRefreshLayout != null) {
                mRefreshLayout.setRefreshing(false);
            }

        }
    };

    private DLNAModule.ContentLoader contentLoader;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Receives scan results from the discovery task. Each found host is added to the application,
     * and the list is rebuilt only when the host is new.
     */
    ActivityDiscovery activityDiscovery = new ActivityDiscovery() {
        @Override
        public void setProgress(int nProgress) {

        }

        @Override
        public void addHost(HostBean host) {

            if(null != host ){

                dissMissLoading();
                if (mediaPlayerActivity == null) return;

                boolean isNewServer = mApp.addSmbServer(host);

                if (isNewServer) {
                    reloadServers();
                }

                Log.v("ActivityDiscovery","HostName "+host.hostname+" HostIP "+host.ipAddress);
            }
        }

        @Override
        public void finishedSmbScan() {
            dissMissLoading();
        }

        @Override
        public NetInfo getNetInfo() {
            return netInfo;
        }
    };

    /**
     * A running scan is cancelled and the list emptied before a new one starts. On the first call
     * from loadData there is no task yet, so the servers shown by reloadServers stay.
     */
    public void startNetworkDiscovery(){
        try {
            if (null == mediaPlayerActivity) return;
            if (null != mDiscoveryTask) {
                mDiscoveryTask.cancel(true);
                pictureAlbums.clear();
                serverListAdapter.notifyDataSetChanged();
            }

            mDiscoveryTask = new DefaultDiscovery(activityDiscovery,mediaPlayerActivity);

            Inet4Address inet4Address = NetworkHelper.getWifiInetAddress(mediaPlayerActivity, Inet4Address.class);

            // NetInfo's address (the set one, or the Wi-Fi link's) comes first. If neither gives an
            // IPv4 address this throws. The catch below swallows it, the
            // task is built but never executed, and the list keeps whatever it had.
            String deviceLanIp = netInfo.ip != null ? netInfo.ip : inet4Address.getHostAddress();
            // Converts the dotted address to an unsigned long so the subnet bounds can be found
            // with shifts and masks.
            long networkIp = NetInfo.getUnsignedLongFromIp(deviceLanIp);
            NetInfo.getUnsignedLongFromIp("0.0.0.0");
            NetInfo.getUnsignedLongFromIp("0.0.0.0");

            // range of addresses to scan within the device's subnet
            netInfo.cidr = 24;

            // Host bits in the subnet: 32 - 24 = 8. With cidr fixed at 24 just above, only the
            // first branch below runs.
            int networkSize = 32 - netInfo.cidr;
            long tempnetworkIpStart, networkIpstart, netLoadstart, netLoadEnd;
            if (netInfo.cidr < 31) {
                // Clears the host bits and adds 1, then sets them all and subtracts 1. For a low
                // byte of 57 this gives a range of .1 to .254, leaving out the network and
                // broadcast addresses.
                tempnetworkIpStart = ((networkIp >> networkSize) << networkSize) + 1;
                networkIpstart = (tempnetworkIpStart | ((1 << networkSize) - 1)) - 1;
                netLoadstart = tempnetworkIpStart;
                netLoadEnd = networkIpstart;
            } else {
                // For /31 and /32 there is no network or broadcast address to leave out, so the
                // whole masked range is scanned.
                tempnetworkIpStart = (networkIp >> networkSize) << networkSize;
                networkIpstart = tempnetworkIpStart | ((1 << networkSize) - 1);
                netLoadstart = tempnetworkIpStart;
                netLoadEnd = networkIpstart;
            }

            // Gives the task the device's own address and the inclusive start and end of the range
            // to probe, then starts it.
            mDiscoveryTask.setNetwork(networkIp, netLoadstart, netLoadEnd);
            mDiscoveryTask.execute();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
