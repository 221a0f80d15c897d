/*
 * Shows a list of media items as a swipeable slideshow with a horizontal thumbnail strip, playback
 * controls and in-place video and audio playback. A caller stores the items, start position and
 * app context in static fields through newInstance before the fragment is attached. onAttach,
 * onCreateView and onViewCreated then bind the activity and preferences, find the views, build the
 * thumbnail adapter and call showImageViewer, which rebuilds every slide. Each slide change goes
 * through updateSlideshowIndex to sync the counter, thumbnail selection and buttons, while
 * fullScreenSlideShow hides the controls and starts the shared video player for video and audio
 * slides. Paging requests from the strip go to an external OnLoadMoreListener; its new items
 * arrive through updateMediaItems, and showLoading and dissMissLoading keep the strip from
 * scrolling during the load.
 */
package com.calvinix.mediaplayer.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.reindeercrafts.swiperefreshlayout.SwipeRefreshLayout;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.PictureItemsHorizontalAdapter;
import com.calvinix.mediaplayer.customviews.TimerButton;
import com.calvinix.mediaplayer.customviews.VLCVideoPlayer;
import com.calvinix.mediaplayer.db.SavedQueueDb;
import com.calvinix.mediaplayer.google_analytics.GoogleAnalyticsHelper;
import com.calvinix.mediaplayer.interfaces.GridLastItemReachedListener;
import com.calvinix.mediaplayer.listeners.OnVideoPlaybackListener;
import com.calvinix.mediaplayer.listeners.ScrollRefreshListenerTW;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Alert;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.PlayBackUrlCreator;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.dortelix.sdk.CalviNixMediaItem;

import java.io.File;
import java.util.ArrayList;

/**
 * This fragment is responsible for showing images in a slideshow view
 */

public class SlideShowFragment extends BaseFragment implements View.OnClickListener, OnVideoPlaybackListener, GridLastItemReachedListener {
    private static String LOG_TAG = SlideShowFragment.class.getSimpleName();
    /**
     * Set by showLoading and cleared 500 ms after dissMissLoading; while it is true,
     * updateSlideshowIndex does not smooth-scroll the thumbnail strip.
     */
    private boolean isLoadingMore = false;
    /**
     * Left empty; page loading is driven by scrollRefreshListener on the thumbnail strip instead.
     */
    @Override
    public void onGridLastItemReached() {

    }

    /**
     * Implemented by the owner of the data to fetch the next page; scrollRefreshListener calls it
     * with the strip's page number and item count.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int currentpage, int totalItemsCount);
    }

    /**
     * Shared by every instance and replaced by newInstance. Slide positions, thumbnail positions
     * and indexes into this list are used as the same number throughout the class.
     */
    static ArrayList<MediaItem> mediaItems = new ArrayList<>();
    private static int selectedPosition;
    private MediaPlayerActivity mActivity;
    private PreferenceManager preferenceManager;
    /**
     * Last instance created by newInstance, handed out by getInstance.
     */
    private static SlideShowFragment instance = null;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Stores the arguments in static fields rather than a Bundle, so they must be set before the
     * fragment's views are created, and the next call overwrites them for every instance. The list
     * is kept by reference.
     */
    public static SlideShowFragment newInstance(ArrayList<MediaItem> items, int position, AppContext context) {
        Log.d(LOG_TAG, "SlideShowFragment newInstance");
        SlideShowFragment slideShowFragment = new SlideShowFragment();
        mediaItems = items;
        selectedPosition = position;
        instance = slideShowFragment;
        appContext = context;
        return slideShowFragment;
    }

    /**
     * Appends one slide per image, video or audio item in newItems without rebuilding the existing
     * slides. The selected thumbnail position is read first, so the delayed refresh keeps the
     * counter and buttons on the same slide. The delayed block runs updateSlideshowIndex before
     * dissMissLoading, so if showLoading ran, isLoadingMore is still true at that moment and the
     * strip is not scrolled.
     */
    public void updateMediaItems(ArrayList<MediaItem> newItems){
        int currentPosition = pictureAlbumsAdapter_horizontal.getSelectedAlbumPosition();
        for(MediaItem albumItem : newItems){
            if (albumItem.getMediaType() == CalviNixMediaItem.MediaType.IMAGE
                    || albumItem.getMediaType() == CalviNixMediaItem.MediaType.VIDEO
                    || albumItem.getMediaType() == CalviNixMediaItem.MediaType.AUDIO)
            {
                TextSliderView textSliderView = new TextSliderView(getActivity());
                textSliderView.setScaleType(BaseSliderView.ScaleType.CenterInside);
                // Picks the slide's source. An image uses its full URI and falls back to the
                // thumbnail when that URI is empty. A local video uses a MediaStore content URI
                // built from its id. Remote videos and all audio use the thumbnail.
                String uri = "";
                if (albumItem.getMediaType() == CalviNixMediaItem.MediaType.IMAGE) {
                    textSliderView.setMediaType("image");
                    if (!TextUtils.isEmpty(albumItem.getURI())) {
                        uri = albumItem.getURI();
                    } else {
                        uri = albumItem.getThumbNailUri();
                    }
                } else if (albumItem.getMediaType() == CalviNixMediaItem.MediaType.VIDEO) {
                    textSliderView.setMediaType("video");
                    if (albumItem.getSource() == Source.LOCAL) {
                        uri = "content://media/external/video/media/" + albumItem.getId();
                    } else {
                        uri = albumItem.getThumbNailUri();
                    }
                } else if (albumItem.getMediaType() == CalviNixMediaItem.MediaType.AUDIO) {
                    textSliderView.setMediaType("audio");
                    uri = albumItem.getThumbNailUri();
                    Log.d(LOG_TAG, "albumItem.getThumbNailUri(): " + uri);
                }
                // Local non-video URIs are treated as file paths and loaded as a File, while a
                // local video keeps its content URI string. A null local URI leaves the slide
                // without an image. Remote items always pass the string, even when it is null.
                if (albumItem.getSource() == Source.LOCAL) {
                    if (uri != null) {
                        if (albumItem.getMediaType() == CalviNixMediaItem.MediaType.VIDEO) {
                            textSliderView.image(uri);
                        } else {
                            textSliderView.image(new File(uri));
                        }
                    }
                } else {
                    textSliderView.image(uri);
                }
                mSlider.addSlider(textSliderView);
                textSliderView.setOnSliderClickListener(onSliderClickListener);
            }
        }
        pictureAlbumsAdapter_horizontal.notifyDataSetChanged();
        mSlider.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSlideshowIndex(true, currentPosition);
                dissMissLoading();
            }
        },500);
    }
    /**
     * Starts at -1 while previousOrientation starts at 0, so a first reading near 0 degrees counts
     * as no change and triggers nothing.
     */
    private int portrait_orientation = -1;
    private int previousOrientation = 0;
    /**
     * Takes a raw sensor angle in degrees and snaps it to a quarter turn: 0–44 and 315–359 give 0,
     * 45–134 give 90, 135–224 give 180, and 225–314 give 270. For example, 100 becomes 90, which
     * differs from the previous 0, so phonePotraitDesign(false) switches to landscape. A value of
     * -1, or 360 and above, matches no range and keeps the last result. The layout is touched only
     * when the snapped value changes.
     */
    public void orientationListener(int orientation) { // Keep in mind the device can return -1
        // if the orientation is unknown
        //Compute the semantic portrait orientation
        Log.e("Slideshow","orientation"+orientation);

        if (orientation >= 0 && orientation < 45)
            this.portrait_orientation = 0;
        if (orientation >= 45 && orientation < 135)
            this.portrait_orientation = 90;
        if (orientation >= 135 && orientation < 225)
            this.portrait_orientation = 180;
        if (orientation >= 225 && orientation < 315)
            this.portrait_orientation = 270;
        if (orientation >= 315 && orientation < 360)
            this.portrait_orientation = 0;
        if(previousOrientation != portrait_orientation){
            previousOrientation = portrait_orientation;
            if(portrait_orientation == 0 || portrait_orientation == 180){
                phonePotraitDesign(true);
            }else{
                phonePotraitDesign(false);
            }
        }

        return;
    }
    /**
     * Applies the portrait (true) or landscape (false) layout, on phones only. With auto-rotate
     * on, the video player's landscape mode follows the value; with it off, the player stays out
     * of landscape mode. The switcher row moves to index 0 of the other container, and the parent
     * check turns a repeated call with the same value into a no-op for that move.
     */
    private void phonePotraitDesign(boolean value) {
        if (!isTablet()) {
            //Update only for phones
            if (videoView != null) {
                if(CommonFunctions.isAutoRotateEnabled(mActivity)) {
                    videoView.setLandscapeMode(!value);
                }else{
                    videoView.setLandscapeMode(false);
                }
            }
            if (lyt_phone_container_switcher_landscape != null && mActivity != null) {
                if(value){
                    try{
                        LinearLayout parentLayout=((LinearLayout) lyt_phone_container_switcher_landscape.getParent());
                        if(parentLayout != null && parentLayout == imgControllerContainer) {
                            imgControllerContainer.removeView(lyt_phone_container_switcher_landscape);
                            player_extras_container.addView(lyt_phone_container_switcher_landscape,0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    try{
                        LinearLayout parentLayout=((LinearLayout) lyt_phone_container_switcher_landscape.getParent());
                        if(parentLayout != null && parentLayout == player_extras_container){
                            player_extras_container.removeView(lyt_phone_container_switcher_landscape);
                            imgControllerContainer.addView(lyt_phone_container_switcher_landscape,0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Requests sensor portrait or sensor landscape, so the device can still flip
                // between the two opposite sides of the chosen orientation.
                mActivity.setScreenOrientation(value ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }
    public static SlideShowFragment getInstance() {
        return instance;
    }

    /**
     * Without a listener, scrollRefreshListener only logs page requests and drops them.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    private OnLoadMoreListener loadMoreListener;
    private static AppContext appContext;
    private TwoWayGridView horizontalGrid;
    private VLCVideoPlayer videoView;
    private LinearLayout imgControllerContainer;
    private LinearLayout player_extras_container;
    private LinearLayout lyt_phone_container_switcher_landscape;
    private ImageView player_control_play_previous_button;
    private ImageView player_control_play_pause_button;
    private ImageView player_control_play_next_button;
    private ImageView player_control_full_screen_toggle;
    public PictureItemsHorizontalAdapter pictureAlbumsAdapter_horizontal;
    private ImageView player_share_button;
    private ImageView player_loop_button;
    private ImageView player_info_button;
    private ImageView save_to_queue_slideshow;
    private TimerButton btn_timer_slideshow;
    private SliderLayout mSlider;

    private TextView image_index_counter_txtview;
    private RelativeLayout parentImageViewer;
    private TextView title_txtview;
    private Dialog dialogSaveQueue;
    private MediaPlayerApplication mApp;

    /**
     * Attached to the thumbnail strip in initViews; the page and item counts it receives are
     * forwarded unchanged.
     */
    ScrollRefreshListenerTW scrollRefreshListener = new ScrollRefreshListenerTW() {
        /**
         * Invoked when more items should be loaded.
         * @param page : Gives the current page number
         * @param totalItemsCount : Available Item Count
         */
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            Log.v(SlideShowFragment.class.getSimpleName(), "Refresh list : Page " + page + " Total items" + totalItemsCount);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(page, totalItemsCount);
            }
        }
    };


    public SlideShowFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is set in onAttach, which runs before this. On phones with auto-rotate on, the
        // slideshow opens in sensor landscape; tablets and phones with rotation locked keep their
        // current orientation here.
        if (mActivity != null) {
            //Restrict the orientation mode only for handsets
            if (!((MediaPlayerActivity) getActivity()).isTablet()) {
                //Switch to sensor landscape when auto rotate is enabled
                if(CommonFunctions.isAutoRotateEnabled(mActivity)) {
                    mActivity.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        }
        View view = inflater.inflate(R.layout.image_viewer, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before showImageViewer, because it creates pictureAlbumsAdapter_horizontal,
        // which showImageViewer uses right away.
        initControllers();
        sendAnalytics();
        if (mediaItems != null) {
            int count = mediaItems.size();
            // An empty list or an out-of-range start position leaves parentImageViewer hidden, as
            // initViews set it.
            if (count > 0 && selectedPosition < count && selectedPosition >= 0) {
                showImageViewer(mediaItems.get(selectedPosition));
            }
        }
        initOrientationListener();
    }

    private void sendAnalytics(){
        if (mActivity != null) {
            String category = GoogleAnalyticsHelper.Categories.FEATURE.getValue();
            String action = "Slideshow";
            String label = "User is at " + mActivity.getTopbarPath();

            mActivity.sendAnalytics(category, action, label);
        }
    }

    private void initOrientationListener() {
        enableOrientationListener(!isTablet());
    }


    /**
     * On phones with auto-rotate on, passes value to the activity's orientation event listener;
     * with auto-rotate off, it applies the portrait layout once instead. Tablets are left
     * untouched.
     */
    private void enableOrientationListener(boolean value) {
        if (mActivity != null && !isTablet()) {
            if(CommonFunctions.isAutoRotateEnabled(mActivity)) {

                mActivity.enableOrientationEventListener(value);
            }else{
                 phonePotraitDesign(true);
            }
        }
    }

    private void initControllers() {
        player_control_full_screen_toggle.setOnClickListener(this);
        player_control_play_previous_button.setOnClickListener(this);
        player_control_play_next_button.setOnClickListener(this);
        player_control_play_pause_button.setOnClickListener(this);
        player_share_button.setOnClickListener(this);
        player_loop_button.setOnClickListener(this);
        player_info_button.setOnClickListener(this);
        save_to_queue_slideshow.setOnClickListener(this);

        // Thumbnails are square cells whose side is getSubMenuItemHeight, and the strip's height
        // is set to one cell, so it holds a single row.
        int itemHeight = getSubMenuItemHeight();
        horizontalGrid.getLayoutParams().height = itemHeight;
        horizontalGrid.setRowHeight(itemHeight);
        horizontalGrid.setColumnWidth(itemHeight);

        horizontalGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes mediaItems directly, so the strip order must match
                // the list. Opening a thumbnail also stops the music player and hides the
                // playlist.
                ArrayList<MediaItem> mediaItemList = mediaItems;
                MediaItem item = mediaItemList.get(position);
                showImageViewer(item);
                pictureAlbumsAdapter_horizontal.setSelectedItem(item);
                pictureAlbumsAdapter_horizontal.getSelectedAlbumPosition();
                mActivity.hideAndStopMusicPlayer();
                mActivity.showPlaylist(false);
            }
        });

        // The adapter is created only here, so showImageViewer, updateSlideshowIndex and onClick
        // all depend on initControllers having run.
        pictureAlbumsAdapter_horizontal = new PictureItemsHorizontalAdapter(this, mActivity, mediaItems);
        horizontalGrid.setAdapter(pictureAlbumsAdapter_horizontal);
    }

    /**
     * Returns 16% of the shorter screen side in pixels, truncated, so thumbnails keep the same
     * size in both orientations. For a 1080×1920 display this is (int)(1080 × 0.16) = 172.
     */
    public int getSubMenuItemHeight() {
        Point point = CommonFunctions.getDisplaySize(getActivity());
        int screeWidth = point.x;
        int screenHeight = point.y;

        int itemHeight;
        if (screeWidth < screenHeight)
            itemHeight = (int) (screeWidth * 0.16);
        else
            itemHeight = (int) (screenHeight * 0.16);

        return itemHeight;
    }

    private void initViews(View view) {
        // The video player is a shared instance. Registering this fragment as its listener routes
        // playback end, errors and surface taps back to the slideshow.
        videoView = VLCVideoPlayer.getInstance(getActivity());
        videoView.setOnVideoPlaybackListener(this);
        parentImageViewer = (RelativeLayout) view.findViewById(R.id.parentImageViewer);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout_slideshow);
        // The swipe gesture is disabled; the layout serves only as a loading spinner driven by
        // showLoading and dissMissLoading.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
        refreshLayout.setProgressBackgroundColor(R.color.proximus_dark_purple);
        refreshLayout.setRefreshing(false);
        // Stays hidden until showImageViewer runs; several onClick cases act only while it is
        // visible.
        parentImageViewer.setVisibility(View.GONE);
        horizontalGrid = (TwoWayGridView) view.findViewById(R.id.horizontalGrid);
        horizontalGrid.setOnScrollListener(scrollRefreshListener);

        player_control_play_previous_button = (ImageView) view.findViewById(R.id.player_control_play_previous_button);
        player_control_play_pause_button = (ImageView) view.findViewById(R.id.player_control_play_pause_button);
        player_control_play_next_button = (ImageView) view.findViewById(R.id.player_control_play_next_button);
        player_control_full_screen_toggle = (ImageView) view.findViewById(R.id.player_control_full_screen_toggle);
        player_control_full_screen_toggle.setSelected(true);
        image_index_counter_txtview = (TextView) view.findViewById(R.id.image_index_counter_txtview_landscape);
        title_txtview = (TextView) view.findViewById(R.id.title);
        player_share_button = (ImageView) view.findViewById(R.id.player_share_button);

        mSlider = (SliderLayout) view.findViewById(R.id.slider);

        imgControllerContainer = (LinearLayout) view.findViewById(R.id.imgControllerContainer);
        player_extras_container = (LinearLayout) view.findViewById(R.id.player_extras_container);

        player_loop_button = (ImageView) view.findViewById(R.id.player_loop_button);
        player_info_button = (ImageView) view.findViewById(R.id.player_info_button);

        save_to_queue_slideshow = (ImageView) view.findViewById(R.id.btn_save_to_queue_slideshow_landscape);
        btn_timer_slideshow = (TimerButton) view.findViewById(R.id.btn_timer_slideshow_landscape);
        lyt_phone_container_switcher_landscape  = (LinearLayout) view.findViewById(R.id.lyt_phone_container_switcher_landscape);
        // Kept local because only its click listener is needed; onClick handles it the same way as
        // the full-screen toggle.
        ImageView player_control_stop_button = (ImageView) view.findViewById(R.id.player_control_stop_button);
        player_control_stop_button.setOnClickListener(this);
        
        //Update preferences values
        if (preferenceManager != null) {
            player_loop_button.setSelected(preferenceManager.isSlideshowLoopMode());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MediaPlayerActivity; any other activity makes this cast throw.
        mActivity = (MediaPlayerActivity) activity;
        mApp = (MediaPlayerApplication) mActivity.getApplicationContext();
        preferenceManager = PreferenceManager.getPrefs(mActivity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_share_button:
                if (parentImageViewer.getVisibility() == View.VISIBLE) {
                    //Pause the auto-cycle whenever user selects the share button
                    if (mSlider != null) {
                        mSlider.pauseAutoCycle();
                    }
                    try {
                        // The slider position is used as the adapter index. A failed lookup or
                        // cast is caught and logged, so the click does nothing.
                        mActivity.onShare((MediaItem) pictureAlbumsAdapter_horizontal.getItem(mSlider.getCurrentPosition()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case R.id.player_info_button:
                Log.e(LOG_TAG, "player_info_button clicked selected: " + v.isSelected());
                try {
                    if (pictureAlbumsAdapter_horizontal.getItem(mSlider.getCurrentPosition()) != null)
                        mActivity.onInfo((MediaItem) pictureAlbumsAdapter_horizontal.getItem(mSlider.getCurrentPosition()), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.player_loop_button:
                Log.e(LOG_TAG, "player_loop_button clicked selected: " + v.isSelected());
                // Toggles the loop state and saves it at once. fullScreenSlideShow and
                // onVideoPlaybackEnd read it to decide whether to leave full screen after the last
                // slide.
                v.setSelected(!v.isSelected());
                Log.e(LOG_TAG, "player_loop_button selected: " + v.isSelected());
                preferenceManager.setSlideShowLoopMode(v.isSelected());
                break;
            case R.id.player_control_stop_button:
            // Stop and the full-screen toggle both close the viewer: loading is dismissed, the
            // thumbnail selection is cleared, full-screen window mode is turned off, and the back
            // press follows 500 ms later.
            case R.id.player_control_full_screen_toggle:
                if (parentImageViewer.getVisibility() == View.VISIBLE) {
                        dissMissLoading();
                    pictureAlbumsAdapter_horizontal.setSelectedItem(null);
                    CommonFunctions.windowFullscreen(false, mActivity);
                    player_control_full_screen_toggle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.onBackPressed();
                        }
                    }, 500);
                }
                break;
            case R.id.player_control_play_pause_button:
                if (parentImageViewer.getVisibility() == View.VISIBLE) {
                    if (mSlider != null) {
                        // Starts auto-advance with the saved timer converted from seconds to
                        // milliseconds (a setting of 5 becomes 5000 ms), then hides the strip and
                        // the controls for a full-screen view.
                        mSlider.startAutoCycle();
                        mSlider.setDuration(preferenceManager.getSlideshowTimer() * 1000);
                    }
                    if (horizontalGrid != null) {
                        if (horizontalGrid.getVisibility() == View.VISIBLE) {
                            horizontalGrid.setVisibility(View.GONE);
                        }
                    }

                    if (imgControllerContainer != null) {
                        if (imgControllerContainer.getVisibility() == View.VISIBLE) {
                            imgControllerContainer.setVisibility(View.GONE);
                            player_extras_container.setVisibility(View.GONE);
                        }
                    }
                    // Handles the current slide right away, so a video or audio slide starts
                    // without waiting for the first page change.
                    fullScreenSlideShow();
                }
                break;
            case R.id.player_control_play_next_button:
                if (parentImageViewer.getVisibility() == View.VISIBLE) {
                    if (mSlider != null) {
                        mSlider.getmViewPager().arrowScroll(View.FOCUS_RIGHT);
                    }
                }
                break;
            case R.id.btn_save_to_queue_slideshow_landscape:
                Log.e(LOG_TAG, "btn_save_to_queue_slideshow selected: " + v.isSelected());
                try {
                    // Copies the current items into a new list before saving, so the saved queue
                    // holds the items present at the moment of the click.
                    ArrayList<MediaItem> saveQueueitems = new ArrayList<>();
                    saveQueueitems.clear();
                    saveQueueitems.addAll(mediaItems);
                    mActivity.getPlaylistGallery().saveQueue(saveQueueitems, false, appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.player_control_play_previous_button:
                if (parentImageViewer.getVisibility() == View.VISIBLE) {
                    if (mSlider != null)
                        mSlider.getmViewPager().arrowScroll(View.FOCUS_LEFT);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Shows a dialog that asks for a queue name and saves all items under it. A new dialog is
     * built only when none is showing, so repeated calls do not stack dialogs. An empty name keeps
     * the dialog open. An empty item list shows a toast instead of saving, and the dialog closes
     * afterwards either way.
     */
    public void saveQueue() {
        if (dialogSaveQueue == null || !dialogSaveQueue.isShowing()) {
            dialogSaveQueue = new Dialog(mActivity);
            dialogSaveQueue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSaveQueue.setContentView(R.layout.dialog_save_queue);

            final EditText etxtOK = (EditText) dialogSaveQueue.findViewById(R.id.save_queue_edtxt);

            View btnCancel = dialogSaveQueue.findViewById(R.id.save_queue_cancel_button);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSaveQueue.dismiss();
                }
            });

            View btnOK = dialogSaveQueue.findViewById(R.id.save_queue_ok_button);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newSavedQueueName = etxtOK.getText().toString();
                    if (!TextUtils.isEmpty(newSavedQueueName)) {
                        ArrayList<MediaItem> playListMediaItems = new ArrayList<MediaItem>();
                        playListMediaItems.clear();
                        playListMediaItems.addAll(mediaItems);
                        if (playListMediaItems != null && playListMediaItems.size() > 0)
                            SavedQueueDb.get(mActivity).createQueueAndAddItemsInTask(newSavedQueueName, playListMediaItems, appContext);
                        else
                            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.playlist_empty_error_message), Toast.LENGTH_LONG).show();

                        dialogSaveQueue.dismiss();

                    }
                }
            });
            dialogSaveQueue.show();
        }
    }

    /**
     * Rebuilds every slide from mediaItems, then selects item in both the strip and the slider and
     * refreshes the counter. Auto-advance is stopped and the existing slides and slider adapter
     * are cleared first, so a second call replaces the slides rather than appending. item should
     * be in mediaItems for the selected position to be valid.
     */
    public void showImageViewer(MediaItem item) {
        if (preferenceManager != null) {
            player_loop_button.setSelected(preferenceManager.isSlideshowLoopMode());
        }
        pictureAlbumsAdapter_horizontal.hideTitles(true);
        parentImageViewer.setVisibility(View.VISIBLE);
        pictureAlbumsAdapter_horizontal.setSelectedItem(item);
        horizontalGrid.setSelection(pictureAlbumsAdapter_horizontal.getSelectedAlbumPosition());
        mSlider.setDuration(preferenceManager.getSlideshowTimer() * 1000);
        mSlider.stopAutoCycle();
        mSlider.removeAllSliders();
        mSlider.resetAdapter();

        for (MediaItem albumItem : mediaItems) {
            if (albumItem.getMediaType() == CalviNixMediaItem.MediaType.IMAGE
                    || albumItem.getMediaType() == CalviNixMediaItem.MediaType.VIDEO
                    || albumItem.getMediaType() == CalviNixMediaItem.MediaType.AUDIO) {
                TextSliderView textSliderView = new TextSliderView(getActivity());
                textSliderView.setScaleType(BaseSliderView.ScaleType.CenterInside);
                String uri = "";
                if (albumItem.getMediaType() == CalviNixMediaItem.MediaType.IMAGE) {
                    textSliderView.setMediaType("image");
                    if (!TextUtils.isEmpty(albumItem.getURI())) {
                        uri = albumItem.getURI();
                    } else {
                        uri = albumItem.getThumbNailUri();
                    }
                } else if (albumItem.getMediaType() == CalviNixMediaItem.MediaType.VIDEO) {
                    textSliderView.setMediaType("video");
                    if (albumItem.getSource() == Source.LOCAL) {
                        uri = "content://media/external/video/media/" + albumItem.getId();
                    } else {
                        uri = albumItem.getThumbNailUri();
                    }
                } else if (albumItem.getMediaType() == CalviNixMediaItem.MediaType.AUDIO) {
                    textSliderView.setMediaType("audio");
                    uri = albumItem.getThumbNailUri();
                    Log.d(LOG_TAG, "albumItem.getThumbNailUri(): " + uri);
                }
                if (albumItem.getSource() == Source.LOCAL) {
                    if (uri != null) {
                        if (albumItem.getMediaType() == CalviNixMediaItem.MediaType.VIDEO) {
                            textSliderView.image(uri);
                        } else {
                            textSliderView.image(new File(uri));
                        }
                    }
                } else {
                    textSliderView.image(uri);
                }
                mSlider.addSlider(textSliderView);
                textSliderView.setOnSliderClickListener(onSliderClickListener);
            }
        }

        // Replaces any earlier page listener. Each page change refreshes the index and applies
        // fullScreenSlideShow, and each scroll-state change moves the strip to the adapter's
        // selected position.
        mSlider.getmViewPager().setOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.v(SlideShowFragment.class.getSimpleName(), "updateSlideshowIndex onPageSelected2");
                updateSlideshowIndex(true, mSlider.getCurrentPosition());

                try {
                    fullScreenSlideShow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.v(SlideShowFragment.class.getSimpleName(), "updateSlideshowIndex onPageScrollStateChanged3");
                int pos = pictureAlbumsAdapter_horizontal.getSelectedAlbumPosition();
                Log.v(SlideShowFragment.class.getSimpleName(), "New index : " + pos);
                horizontalGrid.setSelection(pos);

            }
        });

        // Shadows the static selectedPosition; the starting slide comes from the adapter's
        // selection of item, not from the position given to newInstance.
        int selectedPosition = pictureAlbumsAdapter_horizontal.getSelectedAlbumPosition();
        mSlider.setCurrentPosition(selectedPosition);
        updateSlideshowIndex(true, selectedPosition);
    }

    /**
     * Marks the current slide's item as selected, then schedules two checks. After 900 ms, if the
     * slider is on the last slide, the item is an image, loop mode is off and auto-advance is on,
     * the controls are toggled back to end the show. After 800 ms, a video or audio slide is
     * handed to showVideoPlayer. The captured mediaItem is the one at call time, even if the
     * slider moves during the delay.
     */
    private void fullScreenSlideShow() {
        final MediaItem mediaItem = (MediaItem) pictureAlbumsAdapter_horizontal.getItem(mSlider.getCurrentPosition());
        pictureAlbumsAdapter_horizontal.setSelectedItem(mediaItem);
        mSlider.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSlider.getCurrentPosition() == pictureAlbumsAdapter_horizontal.getCount() - 1) {
                    if (!((mediaItem.getMediaType() == CalviNixMediaItem.MediaType.VIDEO) || (mediaItem.getMediaType() == CalviNixMediaItem.MediaType.AUDIO))) {
                        if (preferenceManager != null && !preferenceManager.isSlideshowLoopMode() && mSlider.isAutoCycleEnabled()) {
                            toggleFullscreenSlideshow();
                        }
                    }
                }
            }
        }, 900);

        if ((mediaItem.getMediaType() == CalviNixMediaItem.MediaType.VIDEO) || (mediaItem.getMediaType() == CalviNixMediaItem.MediaType.AUDIO)) {
            mSlider.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVideoPlayer(mSlider.isAutoCycleEnabled(), true);
                }
            }, 800);
        }
    }

    /**
     * A tap on a slide toggles full screen. A tap on the video icon always starts playback,
     * because it passes true regardless of auto-advance and marks the playback as not
     * slideshow-driven.
     */
    BaseSliderView.OnSliderClickListener onSliderClickListener = new BaseSliderView.OnSliderClickListener() {
        @Override
        public void onSliderClick(BaseSliderView slider) {
            toggleFullscreenSlideshow();
        }

        @Override
        public void onVideoIconClick(BaseSliderView slider) {
            Log.d(LOG_TAG, "Clicked in video button");
            showVideoPlayer(true, false);
        }
    };


    /**
     * Flips between full screen (strip, controller and extras hidden) and the normal view.
     * Full-screen window mode is set from the strip's visibility before it changes, so a visible
     * strip means entering full screen. Showing the controls again stops auto-advance, which is
     * how the slideshow ends when the controls return.
     */
    private void toggleFullscreenSlideshow() {
        if (horizontalGrid != null) {
            CommonFunctions.windowFullscreen(horizontalGrid.getVisibility() == View.VISIBLE, mActivity);
            if (horizontalGrid.getVisibility() != View.VISIBLE) {
                horizontalGrid.setVisibility(View.VISIBLE);
                horizontalGrid.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 100);
            } else {
                horizontalGrid.setVisibility(View.GONE);
            }
        }

        if (imgControllerContainer != null) {
            if (imgControllerContainer.getVisibility() != View.VISIBLE) {
                imgControllerContainer.setVisibility(View.VISIBLE);
                player_extras_container.setVisibility(View.VISIBLE);
                if (mSlider != null)
                    mSlider.stopAutoCycle();
            } else {
                imgControllerContainer.setVisibility(View.GONE);
                player_extras_container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Always pauses auto-advance. Only when mIsAutoCarouselEnabled is true does it detach the
     * shared player from any earlier RelativeLayout parent and resolve a playback URL for the
     * current slide. A cloud item with no URI shows an error alert instead.
     */
    private void showVideoPlayer(boolean mIsAutoCarouselEnabled, final boolean autoSlideshowPlayback) {
        mSlider.pauseAutoCycle();
        if (mIsAutoCarouselEnabled) {
            //Detaching the already existing video view before playing
            if (videoView.getParent() instanceof RelativeLayout) {
                ((RelativeLayout) videoView.getParent()).removeView(videoView);
            }

            final Context context = getActivity().getApplication();
            final MediaItem mediaItem = (MediaItem) pictureAlbumsAdapter_horizontal.getItem(mSlider.getCurrentPosition());
            if (mediaItem != null && mediaItem.getSource() == Source.CLOUD && mediaItem.getURI() == null) {
                Alert.init(mActivity)
                        .setTitle(R.string.playback_error)
                        .setMessage(R.string.stream_error)
                        .setOkButtonText(R.string.ok)
                        .show();
            } else {
                new PlayBackUrlCreator(context, mediaItem, new PlayBackUrlCreator.Result() {
                    @Override
                    public void onSuccess(String playbackUrl, String mimeType) {
                        // autoSlideshowPlayback is true when playback is started by
                        // fullScreenSlideShow and false when it comes from the video icon.
                        videoView.setPlaybackFromGallery(autoSlideshowPlayback);
                        if(mimeType != null) {
                            mediaItem.setMimeType(mimeType);
                        }
                        // On success the player receives the item, the URL and, when given, the
                        // MIME type. Then the system bars turn black on Lollipop and later, and
                        // the player goes to the activity's scaleAnimVideoPlayer.
                        videoView.setMediaItem(mediaItem, playbackUrl);
                        if(mActivity != null){
                            MediaPlayerActivity activity = mActivity;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                                mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(android.R.color.black));
                                mActivity.getWindow().setNavigationBarColor(mActivity.getResources().getColor(android.R.color.black));
                            }

                            activity.scaleAnimVideoPlayer(videoView);
                        }
                    }

                    @Override
                    public void onFailiure(int errorType) {
                        // Uses the application context captured above, so the toast does not
                        // depend on the activity.
                        Toast.makeText(context,context.getResources().getString(R.string.VideoView_error_text_unknown),Toast.LENGTH_SHORT).show();
                    }
                }).create();
            }
        }
    }


    /**
     * Refreshes the per-slide UI for currentPosition. The share button shows only for sharable
     * items, and the counter reads position+1 over the slide count (position 2 of 10 shows
     * "3/10"). The title appears only for a VideoItem and the timer button only for an ImageItem.
     * The strip scrolls only when asked to and no page is loading. An invalid position throws
     * inside the outer try and leaves the UI unchanged.
     */
    private void updateSlideshowIndex(boolean smoothScrollToPosition, int currentPosition) {
        try {
            MediaItem albumItem = mediaItems.get(currentPosition);

            if (!albumItem.isSharable()) {
                player_share_button.setVisibility(View.GONE);
            } else {
                player_share_button.setVisibility(View.VISIBLE);
            }

            if (parentImageViewer.getVisibility() == View.VISIBLE) {
                try {
                    image_index_counter_txtview.setText((currentPosition + 1) + "/" + mSlider.mSliderAdapter.getCount());
                    if (smoothScrollToPosition) {
                        if(!isLoadingMore){
                            horizontalGrid.smoothScrollToPosition(currentPosition);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (albumItem instanceof VideoItem) {
                title_txtview.setText(albumItem.getTitle());
            } else {
                title_txtview.setText("");
            }
            if (btn_timer_slideshow != null) {
                btn_timer_slideshow.setVisibility(albumItem != null && albumItem instanceof ImageItem ? View.VISIBLE: View.GONE);
            }
            // Info stays enabled for items with a description or from LOCAL, FACEBOOK, FLICKR,
            // PICASA or CLOUD. It is dimmed only for an item from another source with an empty
            // description.
            enableInfoButton(!(albumItem == null || (TextUtils.isEmpty(albumItem.getDescription()) && albumItem.getSource() != Source.LOCAL && albumItem.getSource() != Source.FACEBOOK && albumItem.getSource() != Source.FLICKR && albumItem.getSource() != Source.PICASA && albumItem.getSource() != Source.CLOUD)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The disabled state is shown at 60% opacity instead of hiding the button, so the controller
     * row keeps its layout.
     */
    private void enableInfoButton(boolean enable){
        player_info_button.setEnabled(enable);
        if(enable) {
            player_info_button.setAlpha(1f);
        }else {
            player_info_button.setAlpha(.6f);
        }
    }
    @Override
    public void onVideoPlaybackStart() {
    }

    /**
     * Detaches the player and resumes auto-advance if it was on. On the last slide with loop mode
     * off, it ends the show by bringing the controls back, matching the rule for images in
     * fullScreenSlideShow.
     */
    @Override
    public void onVideoPlaybackEnd() {
        if (videoView.getParent() instanceof RelativeLayout) {
            ((RelativeLayout) videoView.getParent()).removeView(videoView);
        }
        Log.d(LOG_TAG, "isAutoCycleEnabled : " + mSlider.isAutoCycleEnabled());
        if (mSlider.isAutoCycleEnabled()) {
            mSlider.startAutoCycle();
        }

        if (mSlider.getCurrentPosition() == (pictureAlbumsAdapter_horizontal.getCount() - 1)) {
            if (preferenceManager != null && !preferenceManager.isSlideshowLoopMode() && mSlider.isAutoCycleEnabled()) {
                toggleFullscreenSlideshow();
            }
        }
    }

    @Override
    public void onVideoPlaybackError() {
        // On an error only the player is detached; auto-advance stays paused, as showVideoPlayer
        // left it.
        if (videoView.getParent() instanceof RelativeLayout) {
            ((RelativeLayout) videoView.getParent()).removeView(videoView);
        }
    }

    @Override
    public void onVideoSurfaceClick() {
        // Tapping the video closes the player and toggles full screen, just like a tap on an image
        // slide.
        if (videoView.getParent() instanceof RelativeLayout) {
            ((RelativeLayout) videoView.getParent()).removeView(videoView);
        }
        toggleFullscreenSlideshow();
    }

    /**
     * This and the following overrides are left empty; the slideshow takes no action on these
     * events.
     */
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
    public void onBackButtonPressed() {
        // Phones are forced back to fixed portrait on leaving, replacing the sensor orientations
        // set while the slideshow was shown; tablets keep theirs.
        if(getActivity() != null && !isTablet()){
            //For phones we will force toggle to potrait mode always
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    @Override
    public void refreshListViews() {

    }

    @Override
    public void refreshViews() {

    }
    /**
     * Shows the spinner and blocks smooth scrolling of the strip; it has no effect once
     * destroyFragment has run.
     */
    public void showLoading(){
        if(refreshLayout != null){
            refreshLayout.setRefreshing(true);
            isLoadingMore = true;
        }
    }
    /**
     * Drops the refresh layout, so later showLoading and dissMissLoading calls do nothing.
     */
    public void destroyFragment() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            isLoadingMore = false;
            refreshLayout = null;
        }
    }
    /**
     * Hides the spinner at once but keeps isLoadingMore true for another 500 ms, so index updates
     * in that window, such as the one in updateMediaItems, do not scroll the strip.
     */
    public void dissMissLoading(){
        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLoadingMore = false;
                }
            },500);
        }
    }
}
