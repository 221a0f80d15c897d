/*
 * Lists discovered media renderers plus a local Android entry and a footer row, and records which
 * one the user picks. Discovery starts from a refresh button on tablets or a swipe gesture
 * otherwise; when the SDK reports a new renderer list, the inner RendererListener calls
 * updateRendererList. That method rebuilds the shared ztvDevices list behind the adapter, filters
 * it by manufacturer, restores or resets the selection and notifies listeners. Tapping a row stops
 * media on the previous remote device and, for a remote pick, runs an asynchronous network check
 * before onDeviceSelected saves the UUID. onAttach must run before the view methods, since they
 * use the activity and preferences it stores.
 */
package com.calvinix.mediaplayer.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.remote.liveroom.DeviceInfo;
import com.reindeercrafts.swiperefreshlayout.SwipeRefreshLayout;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.RendererListAdapter;
import com.calvinix.mediaplayer.customviews.ProgressHUD;
import com.calvinix.mediaplayer.listeners.OnDeviceSelectedListener;
import com.calvinix.mediaplayer.model.ZTVDevice;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.calvinix.mediaplayer.utils.Proximus;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.dortelix.sdk.CalviNixController;
import com.dortelix.sdk.CalviNixListener;
import com.dortelix.sdk.CalviNixRenderer;

import java.util.ArrayList;
import java.util.List;

public class RendererListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "RENDERER_LIST_FRAGMENT";
    /**
     * Backing list handed to every RendererListAdapter built here; updateRendererList clears and
     * refills it, always ending with the local entry whose UUID is "-1".
     */
    ArrayList<ZTVDevice> ztvDevices = new ArrayList<ZTVDevice>();
    /**
     * Renderers whose model name matches a fixed string, collected before and apart from the
     * manufacturer filter, and passed to OnProximusMediaBoxUpdateListener after each rebuild.
     */
    ArrayList<ZTVDevice> proximusDevices = new ArrayList<ZTVDevice>();
    RendererListAdapter rendererListAdapter;
    ListView rendererListview;
    View view, footerView;
    OnDeviceSelectedListener onDeviceSelectedListener;
    OnProximusMediaBoxUpdateListener onProximusMediaBoxUpdateListener;
    RendererListener rendererListener;
    PreferenceManager preferenceManager;
    private MediaPlayerApplication application;
    private MediaPlayerActivity mediaplayerActivity;
    private SwipeRefreshLayout mRefreshLayout;
    MediaServerListener mediaServerListener;


    @Override
    public void enableSearchViewIfNeeded() {

    }

    @Override
    public void onSearch(SearchEvent event) {

    }

    /**
     * Fired from RendererListener.onMediaServerListUpdate when a listener has been set.
     */
    public static interface MediaServerListener {
        public void onMediaServerUpdate();
    }

    public static interface OnProximusMediaBoxUpdateListener {
        public void onProximusMediaBoxUpdate(ArrayList<ZTVDevice> devices);
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener) {
        this.onDeviceSelectedListener = listener;
    }

    public void setOnProximusMediaBoxUpdateListener(OnProximusMediaBoxUpdateListener listener) {
        this.onProximusMediaBoxUpdateListener = listener;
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The casts below throw ClassCastException unless the host activity is a
        // MediaPlayerActivity inside a MediaPlayerApplication.
        preferenceManager = PreferenceManager.getPrefs(activity);
        application = (MediaPlayerApplication) activity.getApplicationContext();
        mediaplayerActivity = (MediaPlayerActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onBackButtonPressed() {

    }


    @Override
    public void onStart() {
        super.onStart();
        Log.e("RendererListFragment ", "onStart");
    }

    public void setMediaServerListener(MediaServerListener mediaServerListener) {
        this.mediaServerListener = mediaServerListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_renderer_list, container, false);

        rendererListview = (ListView) view.findViewById(R.id.renderer_listview);
        // The footer reuses the item layout with its checkbox hidden; onItemClick tells it apart
        // from device rows by comparing the clicked view with this reference.
        footerView = inflater.inflate(R.layout.renderer_list_item, rendererListview, false);
        ((TextView) footerView.findViewById(R.id.renderer_list_item_name)).setText(R.string.renderer_list_footer);
        footerView.findViewById(R.id.renderer_list_item_checkbox).setVisibility(View.GONE);
        rendererListview.addFooterView(footerView);
        ZTVDevice androidDevice = new ZTVDevice("-1", "Android", "Android");
        // Adds the local entry only when no "-1" device is already present, so recreating the view
        // over an unchanged list does not add it twice.
        if (getSelectedRendererWithUUID("-1") == null)
            ztvDevices.add(androidDevice);

        // onViewCreated, which runs after this, builds a new adapter over the same list and sets
        // it on the ListView again.
        if (rendererListAdapter == null) {
            rendererListAdapter = new RendererListAdapter(getActivity(), R.id.renderer_listview, ztvDevices);
            if (rendererListview != null) {
                rendererListview.setAdapter(rendererListAdapter);
            }
        }

        //if tablet, show normal refresh - no swipe
        if (mediaplayerActivity.isTablet()) {
            final ImageView renderer_refresh_btn = (ImageView) view.findViewById(R.id.renderer_refresh_btn);
            if (renderer_refresh_btn != null) {
                renderer_refresh_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only starts discovery; the new list arrives later through
                        // RendererListener.onRendererListUpdate.
                        CalviNixController.searchForDevices();

                        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotate_animation);
                        anim.setDuration(500); // duration - half a second
                        // A 500 ms rotation repeated 8 times would run 9 times, for 4.5 seconds,
                        // but the delayed clearAnimation at 4000 ms stops it before that.
                        anim.setRepeatCount(8);
                        anim.setFillAfter(false);
                        view.startAnimation(anim);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (renderer_refresh_btn != null)
                                        renderer_refresh_btn.clearAnimation();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }}, 4000);
                    }
                });
            }
        } else {
            //setup refresh layout
            mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            // The spinner stays on from a swipe until updateRendererList runs.
            if (mRefreshLayout != null) {
                // Starts with the spinner hidden and swiping enabled.
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setEnabled(true);
                mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mRefreshLayout.setRefreshing(true);
                        CalviNixController.searchForDevices();
                    }
                });
            }
        }
        return view;
    }

    @Override
    public void refreshViews() {
        if (rendererListAdapter != null) {


            // Reloads the footer and header strings from resources, but only when the adapter,
            // footer, root view and header text view all exist.
            if (footerView != null && view != null) {

                TextView titleTextView = (TextView) view.findViewById(R.id.renderer_listview_header_textview);
                if (titleTextView != null) {

                    TextView footerTitle = (TextView) footerView.findViewById(R.id.renderer_list_item_name);
                    footerTitle.setText(getActivity().getResources().getString(R.string.renderer_list_footer));

                    titleTextView.setText(getActivity().getResources().getString(R.string.renderer_list_title));
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rendererListview.setOnItemClickListener(RendererListFragment.this);
        rendererListAdapter = new RendererListAdapter(getActivity(), R.id.renderer_listview, ztvDevices);
        // Preselects the saved device if it is already in the list; otherwise the lookup yields
        // null and no row is marked.
        rendererListAdapter.setSelectedDevice(getSelectedRendererWithUUID(preferenceManager.getSelectedDeviceUUID()));

        rendererListview.setAdapter(rendererListAdapter);

        // Created only here, so getRendererListener returns null until the view has been created.
        rendererListener = new RendererListener();
    }

    public RendererListener getRendererListener() {
        return rendererListener;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // setRemoteRendererSelected calls this with a null view, so that path never counts as a
        // footer tap.
        if (view != null && view == footerView) {
            mediaplayerActivity.showSupportedDevices();
            return;
        }
        try {
            // A return inside this inner try leaves the whole method, so clicking the already
            // selected device does nothing. A previous remote device has its media stopped, but
            // the local "-1" device does not. Any exception here is printed and selection goes on.
            try {
                ZTVDevice oldDevice = rendererListAdapter.getSelectedDevice();
                ZTVDevice clickedDevice = rendererListAdapter.getItem(i);
                if (oldDevice != null) {
                    if (oldDevice.uuid.equals(clickedDevice.uuid))
                        return;
                    if (!oldDevice.uuid.equals("-1")) {
                        oldDevice.stopMedia();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Without a selection listener the click selects nothing and saves nothing.
            if (onDeviceSelectedListener != null) {
                final ZTVDevice item = rendererListAdapter.getItem(i);
                // The local device needs no network check and is selected at once.
                if (item.uuid.equals("-1")) {
                    onDeviceSelected(item, true);
                }
                else {
                    // verifyIp reports through onLoading and then onResult. The progress dialog is
                    // shown in onLoading and dismissed in onResult. The device is selected only on
                    // IS_PROXIMUS_NETWORK; any other result shows an error, provided the fragment
                    // is still attached.
                    Proximus.verifyIp(new Proximus.CallBack() {
                        private ProgressHUD mProgressHUD;

                        @Override
                        public void onResult(Proximus.Result result) {

                            if (mProgressHUD != null)
                                mProgressHUD.dismiss();
                            final Activity activity = getActivity();
                            if (result == Proximus.Result.IS_PROXIMUS_NETWORK) {
                                onDeviceSelected(item, true);
                            } else if (result == Proximus.Result.IS_NOT_PROXIMUS_NETWORK) {
                                if (activity != null) {
                                    Proximus.showError(activity);
                                }
                            } else {
                                if (activity != null) {
                                    Proximus.showNetworkError(activity);
                                }
                            }
                        }

                        @Override
                        public void onLoading() {
                            final Activity mActivity = getActivity();
                            if (mActivity != null) {
                                mProgressHUD = ProgressHUD.show(mActivity, "Connecting", true, false, null);
                            }
                        }
                    });
                }
            }

            // Runs right away, before any asynchronous network check has finished.
            if (getActivity() != null && getActivity() instanceof MediaPlayerActivity)
                ((MediaPlayerActivity)getActivity()).setPreviousTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void onDeviceSelected(ZTVDevice item, boolean reset) {
        if (preferenceManager != null) {
            // Saves the UUID so later rebuilds and onViewCreated can restore this selection.
            preferenceManager.setSelectedDeviceUUID(item.uuid);
        }
        rendererListAdapter.setSelectedDevice(item);
        rendererListAdapter.notifyDataSetChanged();

        // The listener always receives true here, while rebuilds in updateRendererList pass false.
        if (onDeviceSelectedListener != null)
            onDeviceSelectedListener.onDeviceSelected(item, true);

    }

    public void setRemoteRendererSelected(DeviceInfo deviceInfo) {

        if (deviceInfo != null) {
            String ip = deviceInfo.getIp();
            if (!TextUtils.isEmpty(ip)) {
                // Every device whose IP equals the given one and whose model name equals the
                // constant is clicked by its index, going through the same path as a user tap.
                for (ZTVDevice device : ztvDevices) {
                    String deviceIp = device.getIpAddress();
                    String modelName = device.getModelName();
                    if (!TextUtils.isEmpty(deviceIp) && deviceIp.equals(ip) && !TextUtils.isEmpty(modelName) && modelName.equals(FinalVariables.PROXIMUS_MEDIA_PLAYER)) {
                        onItemClick(null, null, ztvDevices.indexOf(device), 0);
                    }
                }
            }

        }
    }



    /**
     * Linear search that returns the first device with an equal UUID, or null when none matches.
     */
    private ZTVDevice getSelectedRendererWithUUID(String uuid) {
        for (ZTVDevice device : ztvDevices) {
            if (device.uuid.equals(uuid))
                return device;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the SDK controller when the fragment is destroyed.
        CalviNixController.close();
    }

    public void updateRendererList(boolean reset) {

        List<CalviNixRenderer> rendererList = CalviNixController.getDiscoveredRenderers();

        Log.e(TAG," on onRendererListUpdate : " + rendererList.size());

        ztvDevices.clear();
        proximusDevices.clear();

        // The old selection is captured before the rebuild so that the end of this method can tell
        // whether it changed.
        ZTVDevice oldSelectedDevice = null;
        if (rendererListAdapter != null)
            oldSelectedDevice = rendererListAdapter.getSelectedDevice();
        String oldSelectedUUID = preferenceManager.getSelectedDeviceUUID();

        boolean selectedDeviceFound = false;
        // Hides the swipe spinner on each rebuild, whether or not any renderers were found.
        if (mRefreshLayout != null)
            mRefreshLayout.setRefreshing(false);
        if (rendererList.size() > 0) {

            // Iterates over a copy of the SDK's list.
            ArrayList<CalviNixRenderer> mRenderList = new ArrayList<CalviNixRenderer>(rendererList);
            for (CalviNixRenderer renderer : mRenderList) {
                ZTVDevice device = new ZTVDevice(renderer);

                // Matching on the model name here happens before the manufacturer filter, so these
                // devices reach the update listener even when the filter drops them.
                if (renderer != null && renderer.getModelName() != null && renderer.getModelName().equals("Proximus Media Player")) {
                    proximusDevices.add(device);
                }

                if (renderer != null && renderer.getManufacturer() != null)
                    Log.v(TAG,"RendererManufacturer : " + renderer.getManufacturer() + " Dev : " + renderer.getDisplayName());
                else
                    Log.v(TAG,"RendererManufacturer : " + "null");

                // When not allowing all renderers, a device is kept only if its manufacturer
                // contains a supported name, ignoring case. For example, "Acme Corp" is kept when
                // "acme" is supported. The break stops a device from being added twice when
                // several names match. An exception drops only that device.
                if (Proximus.ALLOW_ALL_RENDERERS) {
                    ztvDevices.add(device);
                }
                else{
                    if (renderer != null && renderer.getManufacturer() != null) {
                        try {
                            for (String manufacturer : Proximus.getSupportedManufacturers()) {
                                if (renderer.getManufacturer().toLowerCase().contains(manufacturer.toLowerCase())) {
                                    ztvDevices.add(device);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The saved remote selection is restored only when reset is true, which
                // onRendererListUpdate passes only after a successful network check.
                if (renderer.getUuid().equals(oldSelectedUUID) && reset) {
                    selectedDeviceFound = true;
                    rendererListAdapter.setSelectedDevice(getSelectedRendererWithUUID(oldSelectedUUID));
                }
            }
        }

        //add android player
        ZTVDevice androidDevice = new ZTVDevice("-1", "Android", "Android");
        // Without a restored match the selection falls back to the new local entry, so a rebuild
        // with reset false always selects the local device.
        if (!selectedDeviceFound)

            rendererListAdapter.setSelectedDevice(androidDevice);
        // Appended after all renderers, so the local device is always the last row.
        ztvDevices.add(androidDevice);


        rendererListAdapter.notifyDataSetChanged();
        if (onProximusMediaBoxUpdateListener != null)
            onProximusMediaBoxUpdateListener.onProximusMediaBoxUpdate(proximusDevices);

        // The listener hears about the rebuild only when there was a previous selection and its
        // UUID differs from the new one. It gets false, unlike a user pick. On the first rebuild,
        // with no old selection, nothing is sent.
        if (onDeviceSelectedListener != null && rendererListAdapter != null && oldSelectedDevice != null && !oldSelectedDevice.uuid.equals(rendererListAdapter.getSelectedDevice().uuid))
            onDeviceSelectedListener.onDeviceSelected(rendererListAdapter.getSelectedDevice(), false);
    }

    @Override
    public void refreshListViews() {

    }

    public ArrayList<ZTVDevice> getZtvDevices() {
        return ztvDevices;
    }

    public RendererListAdapter getRendererListAdapter() {
        return rendererListAdapter;
    }

    /**
     * SDK callback object; the private constructor means only this fragment creates it, in
     * onViewCreated.
     */
    public class RendererListener extends CalviNixListener {

        private RendererListener() {
        }

        @Override
        public void onMediaServerListUpdate() {
            super.onMediaServerListUpdate();
            if (mediaServerListener != null) {
                Log.v("onMediaServerUpdate", "RendererListFragment onMediaServerUpdate");
                mediaServerListener.onMediaServerUpdate();
            }
        }

        @Override
        public void onRendererListUpdate() {
            Log.e(TAG," on onRendererListUpdate");

            // A saved "-1" UUID rebuilds at once without restoring a remote selection. Otherwise
            // the network is checked first, and only IS_PROXIMUS_NETWORK rebuilds with reset true.
            // The other results rebuild with reset false, and only while the fragment is attached.
            if (preferenceManager.getSelectedDeviceUUID().equals("-1")) {
                updateRendererList(false);
            }
            //check ip address
           else {
                Proximus.verifyIp(new Proximus.CallBack() {
                    @Override
                    public void onResult(Proximus.Result result) {
                        final Activity activity = getActivity();
                        if (result == Proximus.Result.IS_PROXIMUS_NETWORK) {
                            updateRendererList(true);
                        } else if (result == Proximus.Result.IS_NOT_PROXIMUS_NETWORK) {
                            if (activity != null) {
                                updateRendererList(false);
                            }
                        } else {
                            if (activity != null) {
                                updateRendererList(false);
                            }
                        }
                    }

                    @Override
                    public void onLoading() {

                    }
                });
            }

        }
    }
}
