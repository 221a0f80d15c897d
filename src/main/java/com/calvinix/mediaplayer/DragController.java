/*
 * Runs the overlay for dragging a media item onto a renderer device, as one shared instance tied
 * to the activity. showDragLayer stores the fragment, touch source and item position. It calls
 * setUpTargets to fill a horizontal strip with the renderer devices, lays a bitmap of the pressed
 * cell over the layer and forwards the grid's touches to the DragLayer. The layer calls back
 * through the callbacks set in the constructor, which read the strip, adapter and device lists
 * that setUpTargets fills, so those calls only work once it has run. On a drop the network is
 * checked first; then the device may be switched, the fragment is told and dismiss hides the
 * overlay.
 */
package com.calvinix.mediaplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinix.mediaplayer.adapters.RendererListAdapter;
import com.calvinix.mediaplayer.customviews.DragItemView;
import com.calvinix.mediaplayer.customviews.DragLayer;
import com.calvinix.mediaplayer.customviews.ProgressHUD;
import com.calvinix.mediaplayer.customviews.SelectedImageview;
import com.calvinix.mediaplayer.customviews.TwoWayGridView;
import com.calvinix.mediaplayer.customviews.TwoWayView;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.Browse.BrowseFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.fragments.VideoListFragment;
import com.calvinix.mediaplayer.fragments.gallery.PictureItemsFragment;
import com.calvinix.mediaplayer.fragments.music.MusicAlbumDetailedViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicDlnaFragment;
import com.calvinix.mediaplayer.fragments.music.MusicPlaylistViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicPodcastAlbumItems;
import com.calvinix.mediaplayer.fragments.music.MusicRadioFragment;
import com.calvinix.mediaplayer.fragments.music.MusicSMBListFragment;
import com.calvinix.mediaplayer.fragments.music.MusicSongsViewFragment;
import com.calvinix.mediaplayer.fragments.music.phone.MusicRadioStationFragmentPhone;
import com.calvinix.mediaplayer.interfaces.ITouchBase;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.interfaces.TouchSupport;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.ZTVDevice;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Proximus;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayLayoutManager;
import org.lucasr.twowayview.widget.ListLayoutManager;

/**
 * One controller per process, reached through get or init; its fields carry state from one drag to
 * the next until clear drops the instance.
 */
public class DragController {
	/**
	 * Holds the controller built from the first context passed to get or init, together with that
	 * context's activity and views.
	 */
	private static DragController instance;
	public static int animT = 150;
	RecyclerView.Adapter adapter;
	BaseFragment baseFragment;
	View handleView;
	ITouchBase iTouchBase;
	private int itemHeight;
	private int itemWidth;
	ProgressHUD mProgressHUD;
	private MediaItem mediaItem;
	/**
	 * Copy of ztvDevices with the first entry whose uuid is "-1" taken out; adapter positions and
	 * drop indexes both refer to this list.
	 */
	ArrayList<ZTVDevice> rendererDevices;
	TwoWayView twoWayView;
	/**
	 * Replaced by the activity's list on each setUpTargets; the layer reads it through getDevices
	 * and isRendererReady, so it still includes any "-1" entry.
	 */
	ArrayList<ZTVDevice> ztvDevices = new ArrayList();
	ArrayList<ArrayList<ZTVDevice>> ztvDevicesArray = new ArrayList();
	private int ztvDeviceArrayIndex = 0;
	/**
	 * Position of the dragged item in the fragment, set by showDragLayer and handed back through
	 * onDragFinished after a successful drop.
	 */
	int position = 0;
	private boolean isTablet = false;
	/**
	 * Top-left of the pressed cell, in the coordinates of the drag layer's parent.
	 */
	private Point startingPoint = new Point();
	private int scrolledFirstPos = 0;
	/**
	 * Set to 0 when exactly one device is listed, or to the adapter position of the current device
	 * when that row is bound; it is not cleared between drags.
	 */
	int selectedRendererIndex = -1;
	/**
	 * Offsets added to each forwarded touch so grid coordinates become layer coordinates.
	 */
	private int xoffset = 0;
	private int yoffset = 0;
	Context mContext;
	MediaPlayerActivity mActivity;
	MediaPlayerApplication mApp;
	private Typeface normalFont;
	private Typeface boldFont;
	public ZTVDevice selectedDevice;
	private DragLayer mDragLayer;
	PreferenceManager preferenceManager;
	RelativeLayout parent;

	/**
	 * The context must be the MediaPlayerActivity whose layout already contains R.id.dragLayer,
	 * because both casts and the lookup below depend on it.
	 */
	public DragController(Context context) {
		this.mContext = context;
		this.mActivity = ((MediaPlayerActivity) context);
		this.mApp = ((MediaPlayerApplication) context.getApplicationContext());
		this.isTablet = this.mActivity.isTablet();
		this.normalFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_proximus_light));
		this.boldFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_proximus_bold));
		this.selectedDevice = this.mApp.deviceManager.selectedDevice;
		this.mDragLayer = ((DragLayer) this.mActivity.findViewById(R.id.dragLayer));
		this.mDragLayer.setDragLayerCallback(new DragLayer.DragLayerCallback(){

			@Override
			public void setSelection(final int index) {
				if(twoWayView != null){
					twoWayView.smoothScrollToPosition(index);
				}
			}

			@Override
			public void notifyRenderers() {
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public boolean isRendererReady() {
				boolean isRendererReady = false;

				// Counts ztvDevices, not rendererDevices: one device selects index 0 and is ready,
				// several are ready only in EXTERNAL mode, and an empty list gives false.
				if (ztvDevices.size() == 1) {
					selectedRendererIndex = 0;
					isRendererReady = true;
				} else if (ztvDevices.size() > 1 && mApp.getDeviceMode() == DeviceMode.EXTERNAL) {
					isRendererReady = true;
				}
				return isRendererReady;
			}

			@Override
			public ArrayList<ZTVDevice> getDevices() {
				return ztvDevices;
			}

			@Override
			public void onDissMiss() {
				dismissController();
			}

			@Override
			public void onSwitchRenderers(final boolean scrollToRight) {
				if(rendererDevices != null){
					int maxPerScreen = 2;
					if(isTablet){
						maxPerScreen= 4;
					}
					final int size = rendererDevices.size();
					if(size <= maxPerScreen){
						return;
					}

					if(twoWayView != null){
						// Example on a tablet with 10 devices: last visible 3 scrolls right to 4;
						// last visible 7 scrolls left to 3; last visible 3 scrolling left gives
						// -1, so nothing moves.
						final TwoWayLayoutManager layoutManager = ((TwoWayLayoutManager)twoWayView.getLayoutManager());
						final int lastVisiblePos = layoutManager.getLastVisiblePosition();
						if(scrollToRight){
							final int newPos = lastVisiblePos+1;
							if(newPos < size){
								twoWayView.smoothScrollToPosition(newPos);
							}
						}else{
							final int newPos = lastVisiblePos-(isTablet?4:2);
							if(newPos >= 0){
								twoWayView.smoothScrollToPosition(newPos);
							}
						}
					}
				}
			}

		});
		this.mDragLayer.setIsTablet(isTablet);
		this.preferenceManager = PreferenceManager.getPrefs(context);
		this.mDragLayer.setDropListener(new DragLayer.DropListener() {
			// index is a position in rendererDevices; the move only happens after
			// Proximus.verifyIp reports, with onLoading showing a progress HUD and onResult
			// dismissing it.
			public void onDrop(final int index, View view) {
				Proximus.verifyIp(new Proximus.CallBack() {
					@Override
					public void onResult(final Proximus.Result result) {
						if(mProgressHUD != null) {
							mProgressHUD.dismiss();
							mProgressHUD = null;
						}
						if(result == Proximus.Result.IS_PROXIMUS_NETWORK) {
							ZTVDevice oldDevice = mApp.deviceManager.selectedDevice;
							ZTVDevice clickedDevice = null;

							// A bad index is caught here and the method returns before dismiss, so
							// the layer stays visible even though the HUD is already gone.
							try {
								clickedDevice = rendererDevices.get(index);
							}catch (Exception e){
								e.printStackTrace();
								return;
							}

							// The device only changes when both devices exist and their uuids
							// differ; the old device's media is stopped unless its uuid is "-1",
							// and the new uuid is stored as the selected one.
							if (oldDevice != null && clickedDevice != null && !oldDevice.uuid.equals(clickedDevice.uuid)) {
								if(!oldDevice.uuid.equals("-1")){
									oldDevice.stopMedia();
								}
								if(preferenceManager != null) {
									preferenceManager.setSelectedDeviceUUID(clickedDevice.uuid);
								}
								mActivity.onDeviceSelected(clickedDevice, true);
							}

							// The list adapter is updated and the fragment is told of the drop
							// only when the activity has a renderer list adapter; dismiss runs
							// either way.
							RendererListAdapter rendererListAdapter = mActivity.getRendererListAdapter();
							if(rendererListAdapter != null){
								rendererListAdapter.setSelectedDevice(clickedDevice);
								rendererListAdapter.notifyDataSetChanged();

								PlaylistGallery playlistGallery = PlaylistGallery.getInstance();
								if(playlistGallery != null)
									playlistGallery.removePlaylist();
								onItemSelected(position);
							}
							dismiss();
						}
						else if(result == Proximus.Result.IS_NOT_PROXIMUS_NETWORK){
							dismiss();
							Proximus.showError(mActivity);
						}
						else{
							dismiss();
							Proximus.showNetworkError(mActivity);
						}
					}

					@Override
					public void onLoading() {
						Log.v("VerifyIp", "Connecting..");
						if (mActivity != null) {
							// A HUD that is already showing is replaced, so each load shows at
							// most one.
							if (mProgressHUD != null && mProgressHUD.isShowing()) {
								mProgressHUD.dismiss();
								mProgressHUD = null;
							}
							if (mProgressHUD == null) {
								mProgressHUD = ProgressHUD.show(mActivity, "Connecting", true, false, null);
							}
						}
					}
				});
			}
		});
		// Full-size container on the drag layer that holds the target strip and the drag handle;
		// setUpTargets empties it on each call.
		this.parent = new RelativeLayout(this.mActivity);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.parent.setLayoutParams(lp);
		this.mDragLayer.addView(this.parent);
	}

	/**
	 * get and init behave the same: only the first context builds the controller, and later
	 * contexts are ignored.
	 */
	public static DragController get(Context context) {
		if (instance == null) {
			init(context);
		}
		return instance;
	}

	public static DragController init(Context context) {
		if (instance == null) {
			instance = new DragController(context);
		}
		return instance;
	}

	public boolean isVisible() {
		return this.mDragLayer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Builds ten sample devices named by index, such as "Dev0" with "Sam0", all with the same
	 * third argument.
	 */
	private ArrayList<ZTVDevice> getZtvDevices() {
		ArrayList<ZTVDevice> ztvDevices = new ArrayList();
		for (int i = 0; i < 10; i++) {
			ZTVDevice ztvDevice = new ZTVDevice("Dev" + i, "Sam" + i, "Samsung");
			ztvDevices.add(ztvDevice);
		}
		return ztvDevices;
	}

	/**
	 * Only fragments that implement OnDragResult hear about the drop; any other fragment, or none,
	 * is skipped without a message.
	 */
	private void onItemSelected(final int index) {
		if (this.baseFragment == null || !(this.baseFragment instanceof OnDragResult)){
			return;
		}
		((OnDragResult) this.baseFragment).onDragFinished(index);
	}

	public void setUpView() {

		mDragLayer.addView(parent);
	}

	public void popDragingLayer() {
		this.mDragLayer.setVisibility(View.VISIBLE);
	}

	/**
	 * The density factor is densityDpi/160, taken from the system metrics; at 320 dpi, 100 px
	 * becomes 50 dp. The result is rounded but returned as a float.
	 */
	public float convertPixelsToDp(final float px) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		float f = px / (metrics.densityDpi / 160.0F);
		return Math.round(f);
	}

	/**
	 * Inverse of convertPixelsToDp: at 480 dpi the factor is 3, so 10 dp gives 30 px.
	 */
	public float convertDpToPixel(final float dp) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		float f = dp * (metrics.densityDpi / 160.0F);
		return Math.round(f);
	}

	/**
	 * Takes the handle bitmap out of its parent, stops the grid from forwarding touches and hides
	 * the fade view and the layer. It needs iTouchBase, which showDragLayer sets, before it runs.
	 */
	public void dismiss() {
		if(handleView != null){
			Log.v("HandleView","HandleView not null");
			handleView.setVisibility(View.GONE);
			ViewGroup viewGroup = (ViewGroup) handleView.getParent();
			if(viewGroup != null){
				viewGroup.removeView(handleView);
				Log.v("HandleView","HandleView removed");
			}
		}
		iTouchBase.surpassTouchEvent(null, false);
		mActivity.findViewById(R.id.fade_view).setVisibility(View.GONE);
		this.mDragLayer.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the strip from scratch on every call: a new holder, a new layout manager and a new
	 * adapter, all stored in fields that the layer callbacks read.
	 */
	public void setUpTargets() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Also removes any handle left from an earlier drag, since both live in parent.
		parent.removeAllViews();

		ztvDevices = mActivity.getZtvDevices();
		List<View> targetViews = new ArrayList<>();
		ViewGroup targetHolder = (ViewGroup)getTargetHolder().findViewById(R.id.lyt_target_holder);
		twoWayView = (TwoWayView)targetHolder.findViewById(R.id.targetList);
		twoWayView.setTouchable(false);
		final SelectedImageview leftOverflow = (SelectedImageview)targetHolder.findViewById(R.id.leftOverflow);
		leftOverflow.setOnSelectedListener(new SelectedImageview.SelectedListener(){

			@Override
			public void onSelected(View view, boolean isSelected){
				if(mDragLayer != null){
					if(isSelected){
						mDragLayer.startRedererSwitchCount(false);
					}
					else{
						mDragLayer.removeRedererSwitchCallbacks();
					}
				}
			}
		});

		final SelectedImageview rightOverflow = (SelectedImageview)targetHolder.findViewById(R.id.rightOverflow);
		rightOverflow.setOnSelectedListener(new SelectedImageview.SelectedListener(){

			@Override
			public void onSelected(View view, boolean isSelected){
				if(mDragLayer != null){
					if(isSelected){
						mDragLayer.startRedererSwitchCount(true);
					}
					else{
						mDragLayer.removeRedererSwitchCallbacks();
					}
				}
			}
			});

		leftOverflow.setVisibility(View.INVISIBLE);

		ListLayoutManager layoutManager = new ListLayoutManager(mActivity, TwoWayLayoutManager.Orientation.HORIZONTAL);
		twoWayView.setLayoutManager(layoutManager);

		twoWayView.setOrientation(TwoWayLayoutManager.Orientation.HORIZONTAL);
		rendererDevices = new ArrayList<>(ztvDevices);
		// Only the first "-1" entry is removed, and the break stops the loop right after the
		// removal has shifted the later indexes.
		for (int i = 0; i < rendererDevices.size(); i++) {
			ZTVDevice device = rendererDevices.get(i);
			if (device.uuid.equals("-1")) {
				rendererDevices.remove(i);
				break;
			}
		}

		// The right arrow shows when the devices fill more than one screen, for example 3 devices
		// on a phone.
		rightOverflow.setVisibility(rendererDevices.size() > (isTablet?4:2)?View.VISIBLE:View.INVISIBLE);

		// With no renderer the user is told and the overlay is dismissed; the strip is still
		// built, and showDragLayer sees the empty list and stops.
		if (rendererDevices.size() == 0) {
			Toast.makeText(mActivity,
					mActivity.getResources().getString(R.string.renderer_no_external_renderers), Toast.LENGTH_SHORT)
					.show();
			dismiss();
		}

		// Each row is sized by getItemSize for the whole count, so one screen holds at most 2 rows
		// on a phone or 4 on a tablet.
		twoWayView.setAdapter(adapter = new RecyclerView.Adapter() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.drag_target, parent, false);
				return new SimpleViewHolder(view);
			}

			private boolean isSelected(ZTVDevice device){
				ZTVDevice currentDevice = mApp.deviceManager.selectedDevice;
				return (currentDevice != null && currentDevice.uuid.equals(device.uuid));
			}

			@Override
			public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
				// Each bound row view is given to the layer as a drop target; these calls, not
				// targetViews, are what give the layer its targets.
				mDragLayer.addDropTarget(holder.itemView);
				int itemWidth = getItemSize(getItemCount());
				holder.itemView.getLayoutParams().width = itemWidth;
				final ZTVDevice device = rendererDevices.get(position);
				final SimpleViewHolder simpleViewHolder = ((SimpleViewHolder)holder);
				simpleViewHolder.deviceName.setText(device.getFriendlyName());
				simpleViewHolder.deviceName.setTypeface(normalFont);
				simpleViewHolder.deviceName.setTag(position);



				// The name turns bold while the layer marks the icon selected, which shows which
				// device the finger is over.
				simpleViewHolder.deviceIcon.setOnSelectedListener(new SelectedImageview.SelectedListener(){

					@Override
					public void onSelected(View view, boolean isSelected){
						simpleViewHolder.deviceName.setTypeface(isSelected ? boldFont : normalFont);
					}
				});

				simpleViewHolder.deviceIcon.setImageDrawable(mContext.getResources().getDrawable(isTablet?R.drawable.drag_device_selector_tab:R.drawable.drag_device_selector));
				// Records where the active device sits in the strip; rows that are not bound leave
				// the index as it was.
				if(isSelected(device)){
					selectedRendererIndex = position;

				}
			}

			@Override
			public int getItemCount() {
				return rendererDevices.size();
			}
		});

		twoWayView.setOnScrollListener(new RecyclerView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState){
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy){
				super.onScrolled(recyclerView, dx, dy);
				TwoWayLayoutManager layoutManager = ((TwoWayLayoutManager)twoWayView.getLayoutManager());
				final int lastVisiblePos = layoutManager.getLastVisiblePosition();
				final int firstPos = layoutManager.getFirstVisiblePosition();
				Log.v("Overflow","lastVisiblePos " +lastVisiblePos+" firstPosition "+firstPos);
				// Estimates the first visible position from the last one (one page is 4 on a
				// tablet, 2 on a phone). For example, on a tablet a last visible position of 6
				// gives 3, so the left arrow shows. It stays hidden while the estimate is 0 or
				// less.
				final int lastPosition = lastVisiblePos-(isTablet?3:1);
				leftOverflow.setVisibility(lastPosition <= 0?View.INVISIBLE:View.VISIBLE);
				// The right arrow hides only when the final row is the last one visible; with 5
				// devices, a last visible position of 4 hides it.
				int totalSize = adapter.getItemCount();
				rightOverflow.setVisibility(lastVisiblePos == totalSize-1?View.INVISIBLE:View.VISIBLE);
				Log.v("Overflow", "lastVisiblePos "+ lastVisiblePos+" firstPosition "+lastPosition);

			}
		});

		parent.addView(targetHolder, lp);
		// targetViews is still empty here; the targets come from the adapter's binds.
		mDragLayer.setDropTargets(targetViews, baseFragment);
		mDragLayer.addOverflowTargets(leftOverflow, rightOverflow);
	}

	/**
	 * Splits the screen width evenly by the item count, capped at one screen. A tablet gives
	 * width/count for 1 to 4 items and width/4 above that. A phone gives full width for one item
	 * and width/2 for two or more, so 5 items on a 1080 px phone are 540 px each. A count of 0
	 * gives the full width.
	 */
	public int getItemSize(final int itemCount) {
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);
		int width = size.x;
		int y = size.y;
		int itemWidth = 0;
		if (mActivity.isTablet()) {
			if (itemCount == 1) {
				itemWidth = width;
			} else if (itemCount == 2) {
				itemWidth = width / 2;
			} else if (itemCount == 3) {
				itemWidth = width / 3;
			} else if (itemCount == 4) {
				itemWidth = width / 4;
			} else if (itemCount > 4) {
				itemWidth = width / 4;
			} else {
				itemWidth = width;
			}
		} else if (itemCount == 1) {
			itemWidth = width;
		} else if (itemCount == 2) {
			itemWidth = width / 2;
		} else if (itemCount > 2) {
			itemWidth = width / 2;
		} else {
			itemWidth = width;
		}
		return itemWidth;
	}

    private View getTargetHolder(){
		// A null root means the holder keeps no layout params from XML; setUpTargets supplies its
		// own when adding it.
		return LayoutInflater.from(mContext).inflate(R.layout.drag_target_holder, null);
	}

	/**
	 * Rebuilds the targets only when the container exists.
	 */
	private void updtateRenderers() {
		if (parent == null){
			return;
		}
		setUpTargets();
	}

	@TargetApi(16)
	public void setBackGround(final View layout, final int resID) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			layout.setBackgroundDrawable(this.mActivity.getResources()
					.getDrawable(resID));
		} else {
			layout.setBackground(this.mActivity.getResources().getDrawable(
					resID));
		}
	}

	public int getStatusBarHeight() {
		// Looks up the platform's status_bar_height dimen by name; if it is not found, the result
		// stays 0.
		int result = 0;
		int resourceId = this.mContext.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = this.mContext.getResources().getDimensionPixelSize(
					resourceId);
		}
		return result;
	}

	public void addDragEvent(ITouchBase iTouchbase) {
		// Registers with the grid a handler that forwards its intercepted touches to the layer;
		// onTouchEvent is left empty, so all forwarding goes through interception.
		iTouchbase.surpassTouchEvent(new TouchSupport() {

			@Override
			public void onTouchEvent(MotionEvent event) {
			}

			@Override
			public void onInterceptTouchEvent(MotionEvent event) {
				// Until a drag is running, each event is copied and turned into ACTION_DOWN so the
				// layer sees a start point; once dragging, the caller's own event is moved in
				// place.
				if (!DragController.this.mDragLayer.isDragging()) {
					MotionEvent motionEvent = MotionEvent.obtain(event);
					motionEvent.setAction(MotionEvent.ACTION_DOWN);
					float x = motionEvent.getX();
					float y = motionEvent.getY();
					// Shifts grid coordinates into layer coordinates: with the grid at y 200 and
					// the layer at y 50 in the window, yoffset is 150, so a touch at y 30 becomes
					// 180.
					motionEvent.setLocation(xoffset + x, yoffset + y);
					DragController.this.mDragLayer.onHandleTouch(motionEvent);
				} else {
					float x = event.getX();
					float y = event.getY();
					event.setLocation(xoffset + x, yoffset + y);
					DragController.this.mDragLayer.onHandleTouch(event);
				}
			}
		}, true);
	}

	/**
	 * Starts the drag of a long-pressed item: a picture of its cell lies under the finger on the
	 * drag layer, the renderers are the drop targets, and the grid hands its touches on to the
	 * layer (offset from the grid's place to the layer's) until the drag ends.
	 */
	public void showDragLayer(BaseFragment currentBaseFragment,
			View floatView, ITouchBase iTouchBase, int position,
			MediaItem mediaItem) {
		// These fields must be set before setUpTargets and before any later drop or dismiss reads
		// them.
		this.baseFragment = currentBaseFragment;
		this.iTouchBase = iTouchBase;
		this.position = position;
		this.mediaItem = mediaItem;
		setUpTargets();
		// setUpTargets has already shown the toast and dismissed, so no handle is placed.
		if (rendererDevices.isEmpty()) {
			return;
		}
		int[] layer = new int[2];
		((View) mDragLayer.getParent()).getLocationInWindow(layer);
		int[] cell = new int[2];
		floatView.getLocationInWindow(cell);
		// A cell at (40,300) in the window, with the layer's parent at (0,80), gives a starting
		// point of (40,220).
		startingPoint.set(cell[0] - layer[0], cell[1] - layer[1]);
		ImageView handle = new ImageView(mActivity);
		handle.setImageBitmap(screenShot(floatView));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(floatView.getWidth(), floatView.getHeight());
		lp.leftMargin = startingPoint.x;
		lp.topMargin = startingPoint.y;
		parent.addView(handle, lp);
		handleView = handle;
		setDimensions(floatView.getWidth(), floatView.getHeight());
		mDragLayer.setDragHandle(handle, startingPoint);
		int[] grid = iTouchBase.getScreenLocation();
		// The same window-to-layer difference for the grid, used by addDragEvent for each
		// forwarded touch.
		xoffset = grid[0] - layer[0];
		yoffset = grid[1] - layer[1];
		addDragEvent(iTouchBase);
		mActivity.findViewById(R.id.fade_view).setVisibility(View.VISIBLE);
		popDragingLayer();
	}

	/**
	 * Picks the width the handle shrinks to during a drag, keyed on the fragment type. Phones use
	 * 100 for videos, 90 for picture lists, the other listed fragments and half the cell width for
	 * picture grids. Tablets use 160, except the full cell width for picture grids. Any other
	 * fragment keeps the default of 160.
	 */
	private void setDimensions(int width, int height) {
		int itemWidth = 160;
		if (!isTablet) {
			if (baseFragment != null
					&& baseFragment instanceof VideoListFragment) {
				itemWidth = 100;
			} else if (baseFragment != null
					&& baseFragment instanceof PictureItemsFragment) {
				if (preferenceManager.isGridViewType()) {
					itemWidth = width / 2;
				} else {
					itemWidth = 90;
				}
			} else if (baseFragment != null
					&& baseFragment instanceof BrowseFragment) {
				itemWidth = 90;
			} else if (baseFragment != null
					&& baseFragment instanceof MusicSongsViewFragment) {
				itemWidth = 90;
			} else if (baseFragment != null
					&& (baseFragment instanceof MusicSMBListFragment
							|| baseFragment instanceof MusicDlnaFragment
							|| baseFragment instanceof MusicPlaylistViewFragment || baseFragment instanceof MusicAlbumDetailedViewFragment)) {
				itemWidth = 90;
			} else if (baseFragment != null
					&& baseFragment instanceof MusicPodcastAlbumItems) {
				itemWidth = 90;
			} else if (baseFragment != null
					&& baseFragment instanceof MusicRadioFragment) {
				itemWidth = 90;
			} else if (baseFragment != null
					&& baseFragment instanceof MusicRadioStationFragmentPhone) {
				itemWidth = 90;
			}
		} else {
			if (baseFragment != null
					&& baseFragment instanceof VideoListFragment) {
				itemWidth = 160;
			} else if (baseFragment != null
					&& baseFragment instanceof PictureItemsFragment) {
				if (preferenceManager.isGridViewType()) {
					itemWidth = width;
				} else {
					itemWidth = 160;
				}
			} else if (baseFragment != null
					&& baseFragment instanceof BrowseFragment) {
				itemWidth = 160;
			} else if (baseFragment != null
					&& baseFragment instanceof MusicSongsViewFragment) {
				itemWidth = 160;
			} else if (baseFragment != null
					&& (baseFragment instanceof MusicSMBListFragment
							|| baseFragment instanceof MusicDlnaFragment
							|| baseFragment instanceof MusicPlaylistViewFragment || baseFragment instanceof MusicAlbumDetailedViewFragment)) {
				itemWidth = 160;
			} else if (baseFragment != null
					&& baseFragment instanceof MusicPodcastAlbumItems) {
				itemWidth = 160;
			} else if (baseFragment != null
					&& baseFragment instanceof MusicRadioFragment) {
				itemWidth = 160;
			} else if (baseFragment != null
					&& baseFragment instanceof MusicRadioStationFragmentPhone) {
				itemWidth = 160;
			}
		}
		// keep the handle's aspect ratio when scaling it to the target width
		double doubHeight = (double) height / width;
		// A 300 by 200 cell from a phone song list scales to width 90 and height round(90 ×
		// 0.667), which is 60.
		int itemHeight = (int) Math.round(itemWidth * doubHeight);

		this.mDragLayer.setHandleDimensions(width, height, itemWidth,
				itemHeight);
	}

	/**
	 * Draws the view into a new ARGB_8888 bitmap of its current size; the view must be laid out,
	 * since Bitmap.createBitmap rejects a width or height of 0.
	 */
	public Bitmap screenShot(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	public void onTouchEvent(MotionEvent motionEvent) {
		// Touches reach the layer only while the overlay is visible.
		if (isVisible()) {
			mDragLayer.onTouchEvent(motionEvent);
			DragLayer dragLayer = mDragLayer;
			int[] dragLayerBounds = new int[2];
			dragLayer.getDragHandle().getLocationInWindow(dragLayerBounds);
		}
	}

	/**
	 * Stops any pending renderer page switch and passes control to the fragment's back handling;
	 * it does not hide the layer itself.
	 */
	public void dismissController(){
		if(mDragLayer != null){
			mDragLayer.removeRedererSwitchCallbacks();
		}
		if(baseFragment != null){
			this.baseFragment.onBackButtonPressed();
		}
	}

	/**
	 * Builds a centered grid with its scroll bars off and its vertical spacing taken from the
	 * divider_size dimension.
	 */
	public TwoWayGridView createGridView(Activity activity) {
		final TwoWayGridView mTwoWayGridView = new TwoWayGridView(activity);
		mTwoWayGridView.setGravity(Gravity.CENTER);
		mTwoWayGridView.setVerticalScrollBarEnabled(false);
		mTwoWayGridView.setHorizontalScrollBarEnabled(false);
		mTwoWayGridView.setStretchMode(2);
		mTwoWayGridView.setVerticalSpacing((int)activity.getResources().getDimension(R.dimen.divider_size));
		return  mTwoWayGridView;
	}

	/**
	 * ArrayAdapter that sizes each device view for the whole count and registers it with the layer
	 * as a drop target.
	 */
	class DeviceAdapter extends ArrayAdapter<ZTVDevice> {
		public DeviceAdapter(final Context context, final List<ZTVDevice> deviceItems) {
			super(context, 0, deviceItems);
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// Class.cast returns null for a null convertView, which leads to a fresh inflate, and
			// throws ClassCastException for a view of any other type.
			DragItemView itemView = DragItemView.class.cast(convertView);
			if (itemView == null) {
				itemView = DragItemView.inflate(parent);
			}
			itemView.setWidth(getItemSize(this.getCount()));
			itemView.setItem(this.getItem(pos));
			DragController.this.mDragLayer.addDropTarget(itemView);
			return itemView;
		}
	}

	/**
	 * Caches the icon and name views of one strip row so binds skip findViewById.
	 */
	static class SimpleViewHolder extends RecyclerView.ViewHolder {
		SelectedImageview deviceIcon;
		TextView deviceName;
		int position;

		public SimpleViewHolder(View view) {
			super(view);
			this.deviceIcon = (SelectedImageview)view.findViewById(R.id.deviceIcon);
			this.deviceName = (TextView)view.findViewById(R.id.deviceName);
		}
	}

	/**
	 * Clears the shared instance so the next get or init builds a new controller from the context
	 * it is given; the old controller's views are left as they are.
	 */
	public void clear(){
		instance = null;
	}
}
