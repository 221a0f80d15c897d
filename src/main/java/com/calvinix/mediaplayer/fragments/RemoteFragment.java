/*
 * Gives the user a remote-control screen that finds devices on the network through the LiveRoom
 * library, keeps the ones whose IP matches a known renderer, and sends key, volume, pointer and
 * playback commands to the one that is connected. The outer fragment hosts a three-page pager
 * (playback controls, touchpad, number pad) whose pages are nested static fragments kept as
 * singletons, and it owns a device selection dialog. These parts share state through static
 * fields: the LiveRoom client, the filtered device list, the selected device, the renderer chosen
 * elsewhere, the activity and the media seek bar. Discovery results arrive on a Handler created in
 * onCreate, and key presses run on short-lived threads that send a press and then a release.
 */
package com.calvinix.mediaplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.remote.liveroom.DeviceInfo;
import com.huawei.remote.liveroom.LiveRoom;
import com.huawei.remote.liveroom.LiveRoomListener;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.HuaweiDeviceListAdapter;
import com.calvinix.mediaplayer.customviews.ProgressHUD;
import com.calvinix.mediaplayer.customviews.RemoteViewPager;
import com.calvinix.mediaplayer.customviews.remote.SeekArc;
import com.calvinix.mediaplayer.loaders.HuaweiVolumePoller;
import com.calvinix.mediaplayer.model.HuaweiDevice;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.model.ZTVDevice;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.calvinix.mediaplayer.utils.Proximus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Fragment containing Remote (Huawei) layout and functionality
 */
public class RemoteFragment extends Fragment implements View.OnClickListener, View.OnTouchListener{
	

	/**
	 * Shared by every nested fragment and task. It is assigned in startRemote from
	 * LiveRoom.getInstance and stays null until then.
	 */
	public static LiveRoom mLiveRoom;
	
	/**
	 * The chosen device. The dialog sets it after a verified click, setRendererSelectedDevice sets
	 * it on an IP match, and the dialog adapter highlights it.
	 */
	static HuaweiDevice selectedDevice;
	
	private HuaweiDeviceSelectionDialogFragment huaweiDeviceSelectionDialogFragment;
	
	private EditText remoteInputEdittext;
	
	/**
	 * Raw discovery list, copied from LiveRoom each time the handler gets message 2. It is the
	 * input that loadProximusDeviceList filters.
	 */
	ArrayList<DeviceInfo> mDeviceList = new ArrayList<DeviceInfo>();
	
	private View deviceSelectionButton;
	
	/**
	 * Renderer chosen elsewhere in the app. setRendererSelectedDevice and isHuaweiDeviceSelected
	 * both compare its IP with the filtered list.
	 */
	private static ZTVDevice rendererSelectedDevice;
	/**
	 * Static so that the outer fragment's time updates can reach the bar that
	 * RemoteControlsFragment inflates. It is null until that page builds its view.
	 */
	private static SeekBar seekBar;
	/**
	 * Set in onAttach. The static nested fragments read it for resources, click animations and
	 * activity callbacks.
	 */
	private static MediaPlayerActivity mediaPlayerActivity;
	private static View view;

	
	RemoteViewPager remoteViewPager;
	LinearLayout pageControl;
	
	/**
	 * Filtered devices shown in the selection dialog. It is only changed in place with clear and
	 * addAll, so the list object handed to the dialog adapter is the same one that gets refilled
	 * here.
	 */
	private static ArrayList<HuaweiDevice> mDeviceInfos = new ArrayList<HuaweiDevice>();
	private View remoteInputView;
	
	/**
	 * Renderer devices whose IPs decide which discovered entries survive filtering.
	 */
	ArrayList<ZTVDevice> proximusDevices = new ArrayList<ZTVDevice>();

	private int currentVolume = 0;
    
    /**
     * Keeps its own copy, so later changes to the caller's list do not affect filtering, and then
     * refilters at once.
     */
    public void setProximusDevices(ArrayList<ZTVDevice> proximusDevices) {
		this.proximusDevices = new ArrayList<ZTVDevice>(proximusDevices);
		Log.e("", "proximusDevices = "+proximusDevices);
		loadProximusDeviceList();
	}
	/**
	 * Builds one entry for each discovered device whose IP equals a renderer's IP, renamed to that
	 * renderer's friendly name. For example, renderers at IPs A and B with only A discovered give
	 * one entry named after renderer A. It works on a snapshot of mDeviceList and is synchronized
	 * on this fragment, so two calls on the same instance do not interleave.
	 */
	private synchronized  void loadProximusDeviceList(){	 
    	   ArrayList<DeviceInfo> deviceInfos =  new ArrayList<DeviceInfo>(mDeviceList);
    	   ArrayList<HuaweiDevice> filteredList = new ArrayList<HuaweiDevice>();
    	   
    	   // When nothing has been discovered, mDeviceInfos keeps its previous contents instead of
    	   // being emptied.
    	   if(deviceInfos!=null && deviceInfos.size()>0){
    		  
    		 
     
    		     // With no renderers the loop body never runs, so mDeviceInfos also stays as it
    		     // was.
    		     for(ZTVDevice ztvDevice:proximusDevices){
 
    		         for(DeviceInfo deviceInfo: deviceInfos){

    			         String ip = deviceInfo.getIp();
    			         
    			         try{
    		        		 // Entries without an IP are skipped. An exception from a single
    		        		 // comparison is swallowed so the scan goes on.
    		        		 if (!TextUtils.isEmpty(ip)) {

    		        			 if(ip.equals(ztvDevice.getIpAddress())){
    		        				 
    		        				 HuaweiDevice huaweiDevice = new HuaweiDevice(deviceInfo); 
    		        				 huaweiDevice.setFriendlyName(ztvDevice.getFriendlyName());
    		        				 filteredList.add(huaweiDevice);
    		        			 }
    		        			
    		        		 } 
    		                 }catch (Exception e) {
    			          }

    		         }
    		         
    		          // filteredList grows across outer iterations, so the last refill holds every
    		          // match from all renderers. A discovered device that matches two renderers
    		          // appears twice.
    		          mDeviceInfos.clear();
    		          mDeviceInfos.addAll(filteredList);
    		     }
    		  
    	   }
    	   

	}
	/**
	 * Absolute pointer position kept across touches and shared by all touchpad instances. It
	 * starts at 640,360 and only ACTION_MOVE deltas change it.
	 */
	static int cursorPosX = 640;
	static int cursorPosY = 360;
    /**
     * Key code sent by the touchpad's picture-in-picture button. It is public and not final, so
     * other code can replace it.
     */
    public static int PIP_KEYCODE = 220;
	/**
	 * Last touch position in the scaled 1920 by 1000 space, used as the base for the next move
	 * delta.
	 */
	static int xPre;
    static int yPre;
    
   
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Discovery starts once per fragment creation, before any view exists. The handler's null
		// checks on deviceSelectionButton cover messages that arrive before onCreateView.
		startRemote();
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.remote_view, null);
		
		remoteViewPager = (RemoteViewPager)view.findViewById(R.id.remote_view_pager);
		
		// A limit of 3 keeps all three pages alive. Swiping away therefore does not destroy a
		// page's view, which would stop RemoteControlsFragment's volume poller in onDestroyView.
		remoteViewPager.setOffscreenPageLimit(3);
		
		// The child fragment manager ties the pages to this fragment's lifecycle.
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
		remoteViewPager.setAdapter(myPagerAdapter);
		
		view.findViewById(R.id.remote_options_menu_button).setOnClickListener(this);
		
		deviceSelectionButton = view.findViewById(R.id.remote_device_selection_menu);
		deviceSelectionButton.setOnClickListener(this);
		
		view.findViewById(R.id.remote_back_button).setOnClickListener(this);
		
		
		
		txtBack = (TextView) view.findViewById(R.id.remote_back_button);
		txtHome = (TextView) view.findViewById(R.id.remote_home_button);
		// mediaPlayerActivity is already set by onAttach at this point, so the Home and Back
		// labels are filled from the current string resources.
		refreshViews();
		txtHome.setOnClickListener(this);
		txtBack.setOnClickListener(this);
		
		pageControl = (LinearLayout)view.findViewById(R.id.remote_page_controller);
		
		// Highlights the dot at the selected index and clears the others. Catching exceptions
		// covers a dot strip with a different child count.
		remoteViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pageNumber) {
				try{
					for(int i=0;i<pageControl.getChildCount();i++){
						if(i==pageNumber){
							
							pageControl.getChildAt(i).setBackgroundResource(R.drawable.white_circle);	
						}else{
							pageControl.getChildAt(i).setBackgroundResource(R.drawable.white_circle_unselected);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});



		// Touches on the dot strip are forwarded to the pager (see onTouch), so the strip also
		// works as a swipe area.
		pageControl.setOnTouchListener(this);
		
		remoteViewPager.setOnClickListener(this);
		
		return view;
	}
    private TextView txtBack ;
    private TextView txtHome ;
	/**
	 * Reloads the Home and Back labels, then asks the controls and touchpad pages to do the same.
	 * The getInstance calls create a page instance if none exists yet, and any exception from the
	 * pages is swallowed.
	 */
	public void refreshViews()
    {
        if (txtHome != null && txtBack != null && mediaPlayerActivity != null)
        {
            txtHome.setText(mediaPlayerActivity.getResources().getString(R.string.remote_home));
            txtBack.setText(mediaPlayerActivity.getResources().getString(R.string.remote_back));
        }
        try{
            RemoteControlsFragment.getInstance().refreshViews();
            RemoteTouchpadFragment.getInstance().refreshViews();
        }catch (Exception e)
        {
        }
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The dialog is created once per view. Before onViewCreated it is null, and
		// setRendererSelectedDevice checks for that before connecting.
		huaweiDeviceSelectionDialogFragment = new HuaweiDeviceSelectionDialogFragment();
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a MediaPlayerActivity.
		mediaPlayerActivity = (MediaPlayerActivity)activity;
	}
	

	/**
	 * DOWN turns on the pager's own touch handling, and UP falls through to CANCEL to turn it off
	 * again. Every event is then fed to the pager and consumed by returning true.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		
		case MotionEvent.ACTION_DOWN:
			
			remoteViewPager.enableTouch(true);
			
			break;
			
		case MotionEvent.ACTION_UP:
			
		case MotionEvent.ACTION_CANCEL:
			
			remoteViewPager.enableTouch(false);
			
			break;
		}
		
		try{
			remoteViewPager.onTouchEvent(event);	
		}catch (Exception e) {
		}
		
			
		return true;
	}
	/**
	 * Positions 0 to 2 map to the controls, touchpad and number pad singletons, so the same
	 * fragment objects come back after recreation. POSITION_NONE makes notifyDataSetChanged
	 * rebuild every page.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter{
				
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			
		}
		
		@Override
		public Fragment getItem(int pos) {
			
			Fragment fragment = null;
			switch (pos) {
			case 0:
				fragment = RemoteControlsFragment.getInstance();
				break;
			case 1:
				fragment = RemoteTouchpadFragment.getInstance();
				break;
			case 2:
				fragment = RemoteNumberpadFragment.getInstance();
				break;

			// Not reached while getCount returns 3, since positions stay within 0 to 2.
			default:
				fragment = new RemoteControlsFragment();
				break;
			}

			return fragment;
			
		}
		
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		@Override
		public int getCount() {
			return 3;
		}
		
		
		
		
	}
	/**
	 * Touchpad page. Drags move a remote pointer, buttons send single key presses, and the
	 * arrow-key toggle swaps the pad for a direction pad.
	 */
	public static class RemoteTouchpadFragment extends Fragment implements View.OnTouchListener, View.OnClickListener{
		
		
		private TextView touchpadInstructionTextView;

		private static RemoteTouchpadFragment mInstance;
		
		/**
		 * Creates one shared instance on the first call and returns it on every later call.
		 */
		public static RemoteTouchpadFragment getInstance(){
			if(mInstance == null){
				mInstance = new RemoteTouchpadFragment();
			}
			return mInstance;
		}
		
		

        private View powerButton;
		private View pipButton;
        private View inputSrcButton;
        private View arrowKeyButton;
		private View moreButton;

        private View touchPadView;
        private View arrowKeysView;
		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View view = inflater.inflate(R.layout.remote_view_touchpad, null);
			
			 powerButton = view.findViewById(R.id.remote_power_button);
             pipButton = view.findViewById(R.id.remote_pip_button);
             inputSrcButton = view.findViewById(R.id.remote_input_src_button);
             arrowKeyButton  = view.findViewById(R.id.remote_arrow_key_button);
             moreButton   = view.findViewById(R.id.remote_more_button);
             touchpadInstructionTextView =   (TextView)view.findViewById(R.id.remote_instruction_textview);
			
		     powerButton.setOnClickListener(this);
			 pipButton.setOnClickListener(this);
			 inputSrcButton.setOnClickListener(this);
			 arrowKeyButton.setOnClickListener(this);
			 moreButton.setOnClickListener(this);
			 
			 touchPadView =	view.findViewById(R.id.remote_touch_pad);
			 arrowKeysView =	view.findViewById(R.id.remote_arrow_keys);
            view.findViewById(R.id.remote_arrowkeys_down_arrow_button).setOnClickListener(this);
            view.findViewById(R.id.remote_arrowkeys_up_arrow_button).setOnClickListener(this);
            view.findViewById(R.id.remote_arrowkeys_left_arrow_button).setOnClickListener(this);
            view.findViewById(R.id.remote_arrowkeys_right_arrow_button).setOnClickListener(this);
            view.findViewById(R.id.remote_arrowkeys_center_button).setOnClickListener(this);
            
           
            
           
            // If the touch-pad view is missing this throws; the error is only logged and the page
            // still builds.
            try{
            	 view.findViewById(R.id.remote_touch_pad).setOnTouchListener(this);	
            }catch (Exception e) {
                    e.printStackTrace();

			}
           
            
			
			
			return view;
		}
		public void refreshViews()
        {
            try{
                if (touchpadInstructionTextView != null && mediaPlayerActivity != null)
                {
                    touchpadInstructionTextView.setText(mediaPlayerActivity.getResources().getString(R.string.remote_touchpad_instruction));
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
		@Override
		public void onClick(View v) {
			// Each button sends one key code through a HuewaiRemoteActionTask, which presses and
			// releases on its own thread. For example, the up arrow sends 19 and the centre button
			// sends 23. The arrow-key button sends nothing; it only toggles its selected state and
			// the visible pad.
			v.startAnimation(AnimationUtils.loadAnimation(mediaPlayerActivity, R.anim.image_click));
			
			switch(v.getId()){
			case R.id.remote_arrowkeys_up_arrow_button:
                new HuewaiRemoteActionTask(mLiveRoom, 19).execute();
                break;
                case R.id.remote_arrowkeys_left_arrow_button:
                new HuewaiRemoteActionTask(mLiveRoom, 21).execute();
                break;
                case R.id.remote_arrowkeys_right_arrow_button:
                new HuewaiRemoteActionTask(mLiveRoom, 22).execute();
                break;
                case R.id.remote_arrowkeys_down_arrow_button:
                new HuewaiRemoteActionTask(mLiveRoom, 20).execute();
                break;
                case R.id.remote_arrowkeys_center_button:
                new HuewaiRemoteActionTask(mLiveRoom, 23).execute();
                break;
            case R.id.remote_power_button:
                new HuewaiRemoteActionTask(mLiveRoom, 26).execute();
                break;
            case R.id.remote_input_src_button:
                new HuewaiRemoteActionTask(mLiveRoom, 180).execute();
                break;
            case R.id.remote_pip_button:
                new HuewaiRemoteActionTask(mLiveRoom, PIP_KEYCODE).execute();
                break;
            case R.id.remote_arrow_key_button:
                if(arrowKeyButton.isSelected()){
                    arrowKeyButton.setSelected(false);
                    switchTouchpadWithArrowKeys(false);
                }else{
                    arrowKeyButton.setSelected(true);
                    switchTouchpadWithArrowKeys(true);
                }
                break;
            case R.id.remote_more_button:
                new HuewaiRemoteActionTask(mLiveRoom, 82).execute();
                break;
			}
		}
		
		/**
		 * true shows the arrow keys and hides the touchpad, and false does the reverse, so exactly
		 * one of the two is visible.
		 */
		private void switchTouchpadWithArrowKeys(boolean value){
			if(value){
				touchPadView.setVisibility(View.GONE);
				arrowKeysView.setVisibility(View.VISIBLE);
			}else{
				arrowKeysView.setVisibility(View.GONE);
				touchPadView.setVisibility(View.VISIBLE);
			}
		}
		
		
        /**
         * Turns touches into absolute pointer events. DOWN and UP re-anchor the reference point
         * and send the unchanged cursor with that action, while MOVE shifts the cursor by the
         * scaled change. Each send runs on a new thread, and every event is consumed.
         */
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            Log.e("", "view onTouch = " + event.getX() + "  y  = " + event.getY());

            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)
            {
                float width = v.getWidth();
                float height = v.getHeight();
                // Raw screen coordinates are divided by the view's size and scaled to a 1920 by
                // 1000 space. A view 960 wide with rawX 480 gives 960.
                xPre = (int) ((event.getRawX() / width) * 1920);
                yPre = (int) ((event.getRawY() / height) * 1000);
                final int currentAction = event.getAction();
                // The cursor is copied into final locals before the thread starts, so the thread
                // sends this event's values and not later ones.
                final int sendX = cursorPosX;
                final int sendY = cursorPosY;
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();

                        mLiveRoom.sendAbsMouseEvent(sendX, sendY, currentAction);
                    }
                }.start();

            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                float width = v.getWidth();
                float height = v.getHeight();
                Log.e("", "view width = " + width + " height = " + height);

                final int currentAction = event.getAction();

                // map the raw touch position onto the remote screen coordinates
                int currentX = (int) ((event.getRawX() / width) * 1920);
                int currentY = (int) ((event.getRawY() / height) * 1000);

                Log.e("", "view raw onTouch = " + event.getRawX() + "  y  = " + event.getRawY());

                // Example: view width 960 and rawX moving from 480 to 490 scale to 960 and 980, so
                // diffX is 20 and cursorPosX goes from 640 to 660. No bounds are applied to the
                // cursor here.
                int diffX = currentX - xPre;
                int diffY = currentY - yPre;

                cursorPosX += diffX;
                cursorPosY += diffY;

                final int sendX = cursorPosX;
                final int sendY = cursorPosY;

                // Moving the anchor makes the next MOVE relative to this one rather than to the
                // DOWN point.
                xPre = currentX;
                yPre = currentY;

                new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();
                        mLiveRoom.sendAbsMouseEvent(sendX, sendY, currentAction);
                    }
                }.start();

            }

            return true;
        }
		
		
	}
	/**
	 * Lists the filtered devices. On a click it verifies the network before selecting and
	 * connecting the chosen device.
	 */
	@SuppressLint("ValidFragment")
	public static class HuaweiDeviceSelectionDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener{
		
		HuaweiDeviceListAdapter huaweiDeviceListAdapter;
	
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
		    Dialog dialog = super.onCreateDialog(savedInstanceState);

		    // requestFeature must run before any content is added to the window, so it is called
		    // here on the superclass dialog before onCreateView's view is attached.
		    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);		    
		    return dialog;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		View v =inflater.inflate(R.layout.huawei_device_selection_view, container, false);
			ListView listview = (ListView)v.findViewById(R.id.huawei_device_listview);
			
			// The adapter receives the shared mDeviceInfos list itself and starts with the current
			// selection marked.
			huaweiDeviceListAdapter = new HuaweiDeviceListAdapter(getActivity(), R.id.huawei_device_listview, mDeviceInfos);
			huaweiDeviceListAdapter.setSelectedDevice(selectedDevice);
			listview.setAdapter(huaweiDeviceListAdapter);
			listview.setOnItemClickListener(this);
			
			return v;
			
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			
			// Only the first result value selects the device, connects it and notifies the
			// activity. The other two show an error and close the dialog. Exceptions raised while
			// starting verification are swallowed.
			try{
		    	Proximus.verifyIp(new Proximus.CallBack(){

					// Progress indicator created in onLoading and dismissed when the result
					// arrives. It stays null if the dialog had no activity at that point.
					ProgressHUD mProgressHUD;
					
					@Override
					public void onResult(Proximus.Result result) {
						 
						if(mProgressHUD!=null){
							mProgressHUD.dismiss();
						}
						
						if(result == Proximus.Result.IS_PROXIMUS_NETWORK){
							
							selectedDevice = mDeviceInfos.get(position);
							huaweiDeviceListAdapter.setSelectedDevice(selectedDevice);
							huaweiDeviceListAdapter.notifyDataSetChanged();
							
							connectDevice(mDeviceInfos.get(position).getName());
							
							mediaPlayerActivity.onRemoteRendererSelected(selectedDevice);
							
							
						}else if(result == Proximus.Result.IS_NOT_PROXIMUS_NETWORK){
							
							Proximus.showError(HuaweiDeviceSelectionDialogFragment.this.getActivity());
							HuaweiDeviceSelectionDialogFragment.this.dismiss();
						}else{
							Proximus.showNetworkError(HuaweiDeviceSelectionDialogFragment.this.getActivity());
							HuaweiDeviceSelectionDialogFragment.this.dismiss();
						}
					}

					@Override
					public void onLoading() {
						Activity mActivity = HuaweiDeviceSelectionDialogFragment.this.getActivity();
						if(mActivity!=null){
							
							mProgressHUD = ProgressHUD.show(mActivity, "Connecting", true, false, null);
						}
										
					}

				});
		
			}catch (Exception e) {
			}

		}

		/**
		 * Connects by device name on a new thread. It does nothing when mLiveRoom is null, and any
		 * exception is only logged.
		 */
		public void connectDevice(final String deviceName) {
			Thread connectionThread = new Thread() {
				public void run() {
					super.run();
					 
					
					if (mLiveRoom != null) {

						try {
							Log.e("", "connect to device == == =  "
									+ mLiveRoom.connectToDevice(deviceName));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				
				}
			};

			connectionThread.start();

		}
	}
	
	/**
	 * Creates the handler for LiveRoom messages, then gets the client and starts a broadcast
	 * search. Message 1 repeats the search, 2 copies the device list and refilters, 3 and 4 turn
	 * the selection button off or on, and 4 also starts the heartbeat and registers a listener.
	 * The no-argument Handler binds to the calling thread's looper, so the callbacks run on that
	 * thread.
	 */
	public void startRemote(){
 

		Handler handler = new Handler(){

			@Override  
			public void handleMessage(Message msg) {  
				
				switch (msg.what) {  
				case 1:{

					Log.e(getClass().getName(), "*******************  failed");
					
					mLiveRoom.searchDevicesByBroadcast();
					
					
					break;  
				}case 2:{
					
					
					// Clearing before addAll keeps mDeviceList an exact copy of the latest
					// LiveRoom list rather than a growing accumulation.
					mDeviceList.clear();
					mDeviceList.addAll(mLiveRoom.getDeviceList());

					int size = mDeviceInfos.size();
					try{
						loadProximusDeviceList();
					}catch (Exception e) {
					}
					break;  
				} case 3:{
					
					
					Log.e("", "connect to device == == = callback failed... to connect  "  );
					
					if(deviceSelectionButton!=null){
						deviceSelectionButton.setSelected(false);
						
					}
					  
					break;  
				} case 4:{
					
					Log.e("", "connect to device == == = callback success...  "  );
					
					if(deviceSelectionButton!=null){
						deviceSelectionButton.setSelected(true);
						
					}
					
					mLiveRoom.startHeartBeat();
					
					// A new listener is registered on every message 4. The listener only logs what
					// it receives and answers queries with null.
					mLiveRoom.registerListener(new LiveRoomListener(){

						@Override
						public void commandFromApp(String a, String b, String c) {
							
							Log.e("", " a = "+a +" b = "+b+"  c="+c  );
						}

						@Override
						public String queryFromApp(String a, String b) {
							
							Log.e("", " alpha = "+a +" beta = "+b  );
							return null;
						}});
						 
					break;  
				}
				case 12:{
					Log.e("", "show soft keybordddddddd "  );
					
					break;
				}
				default:
					break;  
				}  
			}

		};
		
		  // Called from onCreate, after onAttach, so an activity is normally present. Without one
		  // no client is fetched and the static mLiveRoom keeps any earlier value.
		  Activity activity = getActivity();
		if(activity!=null){
			
			try{
				 
				 mLiveRoom = LiveRoom.getInstance(activity, handler);
				mLiveRoom.searchDevicesByBroadcast();
				 
			 }catch (Exception e) {				 
				 e.printStackTrace();
			}
		}
		
	}
	
	public void onZTVTransportStateUpdate(){}
	
	/**
	 * When a matching device is selected, the bar's max becomes the total and its progress the
	 * elapsed time, for example 30 of 120. Otherwise the progress is reset to 0. The units are
	 * whatever the caller passes.
	 */
	public void onZTVTimeElapsedUpdate(int timeElapsed, int totalDuration){
		
		int progress = 0;
        try{
            if (isHuaweiDeviceSelected())
            {
                if (seekBar != null)
                {
                    seekBar.setMax(totalDuration);
                    seekBar.setProgress(timeElapsed);
                }
            }
            else
            {
                if (seekBar != null)
                {
                    seekBar.setProgress(progress);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	@Override
	public void onClick(View v) {
		
		v.startAnimation(AnimationUtils.loadAnimation(mediaPlayerActivity, R.anim.image_click));
		
		switch(v.getId()){
		
		case R.id.remote_options_menu_button:
			
			// Tablets force sensor landscape and let the activity re-apply its orientation setup.
			// Phones open the menu by clicking the activity's slide-menu button, if it exists.
			if (mediaPlayerActivity.isTablet())
			{
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                mediaPlayerActivity.initializeScreenOrientation();
			}
			else
			{
                View menuBtn = mediaPlayerActivity.findViewById(R.id.button_slidemenu);
                if (menuBtn != null)
                {
                    menuBtn.performClick();
                }
			
			}

			break;
		case R.id.remote_device_selection_menu:
			
			// Refilters first so the dialog reflects the latest discovery. The dialog is shown
			// only when at least one device matched; with none, the tap does nothing.
			if(mDeviceList!=null && mDeviceList.size()>0){
				
				
				loadProximusDeviceList();
				
			}
			
			if(mDeviceInfos!=null && mDeviceInfos.size()>0){
				
				huaweiDeviceSelectionDialogFragment.show(getFragmentManager(), "Dialog");
			}
			
			break;
			
			
			
		case R.id.remote_home_button:
			 
			// Home sends key code 3 through the shared press-and-release task.
			new HuewaiRemoteActionTask(mLiveRoom, 3).execute();
			
			break;
			
		case R.id.remote_back_button:
			 
			// Back does the same press (action 0), 20 ms pause and release (action 1) with key
			// code 4, but inline rather than through HuewaiRemoteActionTask.
			Thread thread = new Thread(){
				public void run() {
					super.run();
					
					mLiveRoom.sendKeyEvent(4,0);
					
					SystemClock.sleep(20);
					
					mLiveRoom.sendKeyEvent(4,1);
					
				};
			};
			
			thread.start();
					
			break;
			
		
		}
		
	}
	/**
	 * Playback page. It has a volume arc kept in sync with the device by a poller, a seek bar for
	 * the current item, and transport buttons that either send keys or drive the playlist.
	 */
	public static class RemoteControlsFragment extends Fragment implements View.OnClickListener, HuaweiVolumePoller.OnVolumeUpdateListener{
		SeekArc volumeControl;
		
		private HuaweiVolumePoller huaweiVolumePoller;
		private int currentVolume = 0;
		
		private static RemoteControlsFragment mInstance;
		
		public static RemoteControlsFragment getInstance(){
			if(mInstance == null){
				mInstance = new RemoteControlsFragment();
			}
			return mInstance;
		}
		

		/**
		 * Last non-zero volume seen from the poller, restored when the user unmutes. It starts at
		 * 50 before any update.
		 */
		private int storedVolume = 50;
		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Assigns the outer static view and seekBar, so the outer fragment's time updates
			// reach this page's bar.
			view = inflater.inflate(R.layout.remote_playback_controls, null);
			
			volumeControl = (SeekArc)view.findViewById(R.id.seekArc);
				
			seekBar = (SeekBar)view.findViewById(R.id.seekbar_media_control);
			seekBar.setOnSeekBarChangeListener(onMediaSeekListener);
			
			
				
			volumeText = (TextView)view.findViewById(R.id.seekArcProgress);
				
			volumeText.setText(getActivity().getResources().getString(R.string.remote_volume)+"\n"+getActivity().getResources().getString(R.string.remote_on));
			
			
			view.findViewById(R.id.remote_playback_control_stop_button).setOnClickListener(this);
			view.findViewById(R.id.remote_playback_control_prev_button).setOnClickListener(this);
			view.findViewById(R.id.remote_playback_control_rewind_button).setOnClickListener(this);
			view.findViewById(R.id.remote_playback_control_pause_button).setOnClickListener(this);
			view.findViewById(R.id.remote_playback_control_play_button).setOnClickListener(this);
			view.findViewById(R.id.remote_playback_control_forward_button).setOnClickListener(this);
			view.findViewById(R.id.remote_playback_control_next_button).setOnClickListener(this);
							
			volumeControl.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekArc seekArc) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekArc seekArc) {
					
				}
				
				@Override
				public void onProgressChanged(SeekArc seekArc, final int progress,
						final boolean fromUser) {
					  

					// Volume 0 shows the mute label in bold and marks volumeText selected. The
					// click-inside handler later reads that selected flag as the mute state.
					if(progress == 0){										
						String nameAsHtml = "<b>"+mediaPlayerActivity.getResources().getString(R.string.mute)+"</b><br/><font color='grey'>"+mediaPlayerActivity.getResources().getString(R.string.remote_volume)+"</font>";
						volumeText.setText(Html.fromHtml(nameAsHtml), TextView.BufferType.SPANNABLE);
						volumeText.setSelected(true);
					}else{
						String nameAsHtml = "<font color='grey'>"+mediaPlayerActivity.getResources().getString(R.string.mute)+"</font><br/><b>"+mediaPlayerActivity.getResources().getString(R.string.remote_volume)+"</b>";
						volumeText.setText(Html.fromHtml(nameAsHtml), TextView.BufferType.SPANNABLE);
						volumeText.setSelected(false);
						
					}
					
					// Only user moves are sent to the device, and setVolume runs on a new thread.
					new Thread() {
						public void run() {
							super.run();
							
							if (fromUser) {
								mLiveRoom.setVolume(progress);
							}

						};
					}.start();
								
					
				}

			});
			
			// A click inside the arc toggles mute: when muted it restores storedVolume, otherwise
			// it sends 0. Unlike the arc listener, this call runs on the UI thread.
			volumeControl.setOnClickInsideListener(new SeekArc.OnClickInsideListener(){
				@Override
				public void onClick() {
					Log.e("", "volume control  onclickInside "+volumeText.isSelected());
					
					if (volumeText.isSelected())
					{
						mLiveRoom.setVolume(storedVolume);
					}
					else
					{
						mLiveRoom.setVolume(0);
					}
				}
			});
			
			
			// A new poller starts each time the view is created and is finished in onDestroyView,
			// so each view of this fragment has its own poller.
			huaweiVolumePoller = new HuaweiVolumePoller(mLiveRoom);
			huaweiVolumePoller.setOnVolumeUpdateListener(RemoteControlsFragment.this);
			huaweiVolumePoller.start();
			
			return view;
		}
		
		public void refreshViews()
        {
            try{
                if (volumeText != null && mediaPlayerActivity != null)
                {
                    if (volumeText.isSelected())
                    {
                        String nameAsHtml = "<b>" + mediaPlayerActivity.getResources().getString(R.string.mute) + "</b><br/><font color='grey'>" + mediaPlayerActivity.getResources().getString(R.string.remote_volume) + "</font>";
                        volumeText.setText(Html.fromHtml(nameAsHtml), TextView.BufferType.SPANNABLE);
                    }
                    else
                    {
                        String nameAsHtml = "<font color='grey'>" + mediaPlayerActivity.getResources().getString(R.string.mute) + "</font><br/><b>" + mediaPlayerActivity.getResources().getString(R.string.remote_volume) + "</b>";
                        volumeText.setText(Html.fromHtml(nameAsHtml), TextView.BufferType.SPANNABLE);
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			if (huaweiVolumePoller != null) {
				huaweiVolumePoller.finish();
			}
			
		}
		
		/**
		 * On release, the device seeks to the bar's position only when a matching device is
		 * selected, the current item is a video or music item, and a playlist manager exists. In
		 * every other case the bar snaps back to 0.
		 */
		private SeekBar.OnSeekBarChangeListener onMediaSeekListener = new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

				if (isHuaweiDeviceSelected() && ((PlaylistGallery.getInstance().getCurrentItem() instanceof VideoItem) || (PlaylistGallery.getInstance().getCurrentItem() instanceof MusicItem)))
				{

                    if (PlaylistGallery.getInstance().playlistManager != null)
                    {
                        PlaylistGallery.getInstance().playlistManager.seekMedia(seekBar.getProgress());
                    }
                    else
                    {
                        seekBar.setProgress(0);
                    }

				}
				else
				{
					seekBar.setProgress(0);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}
		};

		/**
		 * Records the polled volume and posts updateVolume to the UI thread. Non-zero values also
		 * become storedVolume: 35 then 0 leaves storedVolume at 35, so unmuting restores 35.
		 * Nothing is posted once the fragment has no activity.
		 */
		@Override
		public void onVolumeUpdate(int volume) {
			
			try{
				Activity activity = getActivity();			
				currentVolume = volume;
				if (currentVolume != 0)
				{
					storedVolume = currentVolume;
				}
				if(activity!=null){
					activity.runOnUiThread(updateVolume);
				}
			}catch (Exception e) {
			}
	
			
		}
	
		/**
		 * Runs on the UI thread and moves the arc to the latest currentVolume. Errors, for example
		 * an arc that is not yet created, are swallowed.
		 */
		public Runnable updateVolume = new Runnable() {
			
			@Override
			public void run() {
				
				try{
					volumeControl.setProgress(currentVolume);			
				}catch (Exception e) {
				}
							
				
			}
		};

		TextView volumeText;
		
		/**
		 * Stop always sends key 86, resets the bar, and clears the playlist when a matching device
		 * is selected. Rewind (89) and forward (90) also need a video or music item, pause (127)
		 * and play (126) need only the selected device, and previous and next drive the playlist
		 * instead of sending keys.
		 */
		@Override
		public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(mediaPlayerActivity, R.anim.image_click));
			
			switch(v.getId()){

			case R.id.remote_playback_control_prev_button:
				if (isHuaweiDeviceSelected())
				{
					PlaylistGallery.getInstance().playPreviousItem();		           	  
				}
				break;
			case R.id.remote_playback_control_rewind_button:
				
				if (isHuaweiDeviceSelected() && ((PlaylistGallery.getInstance().getCurrentItem() instanceof VideoItem) || (PlaylistGallery.getInstance().getCurrentItem() instanceof MusicItem)))
				{
				
					new HuewaiRemoteActionTask(mLiveRoom, 89).execute();
				
				}
			

				break;
			case R.id.remote_playback_control_stop_button:
				
				new HuewaiRemoteActionTask(mLiveRoom, 86).execute();
				if (seekBar != null)
				{
					seekBar.setProgress(0);
				}
				try{
					if (isHuaweiDeviceSelected())
                    {
                        PlaylistGallery.getInstance().clearPlaylist();
                    }
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.remote_playback_control_pause_button:
				
				if (isHuaweiDeviceSelected())
				{
					new HuewaiRemoteActionTask(mLiveRoom, 127).execute();
				}
			

				break;
			case R.id.remote_playback_control_play_button:
				
				if (isHuaweiDeviceSelected())
				{
					new HuewaiRemoteActionTask(mLiveRoom, 126).execute();
				}
				

				break;
			case R.id.remote_playback_control_forward_button:
				
				if (isHuaweiDeviceSelected() && ((PlaylistGallery.getInstance().getCurrentItem() instanceof VideoItem) || (PlaylistGallery.getInstance().getCurrentItem() instanceof MusicItem)))
				{
					
					new HuewaiRemoteActionTask(mLiveRoom, 90).execute();
				
				}
	          
				break;
			case R.id.remote_playback_control_next_button:
			
				// Next is refused on the last item. With 3 items and nowPlayingIndex 2, the size
				// equals the index plus 1, so a toast is shown instead.
				if (isHuaweiDeviceSelected() && (PlaylistGallery.getInstance().getPlaylistSize() > 0))
				{
					if (PlaylistGallery.getInstance().getPlaylistSize() == (PlaylistGallery.getInstance().getNowPlayingIndex() + 1))
					{
						if (mediaPlayerActivity != null)
                        {
                            Toast.makeText(mediaPlayerActivity, "There is no next item available", Toast.LENGTH_SHORT).show();
                        }
					}
					else
					{
						PlaylistGallery.getInstance().playNextItem();		           	  
					}
				}
		

				break;
			}
		}
		
		/**
		 * Uses the same two label styles as the arc listener, and also disables the arc while
		 * muted and re-enables it otherwise.
		 */
		private void setMute(boolean value){
			if(value){
				String nameAsHtml = "<b>"+mediaPlayerActivity.getResources().getString(R.string.mute)+"</b><br/><font color='grey'>"+mediaPlayerActivity.getResources().getString(R.string.remote_volume)+"</font>";
				volumeText.setText(Html.fromHtml(nameAsHtml), TextView.BufferType.SPANNABLE);
				volumeControl.setEnabled(false);
			}else{
				
				String nameAsHtml = "<font color='grey'>"+mediaPlayerActivity.getResources().getString(R.string.mute)+"</font><br/><b>"+mediaPlayerActivity.getResources().getString(R.string.remote_volume)+"</b>";
				volumeText.setText(Html.fromHtml(nameAsHtml), TextView.BufferType.SPANNABLE);
				volumeControl.setEnabled(true);
			}
		}
	}
	/**
	 * Number pad page; each digit button sends one key code.
	 */
	public static class RemoteNumberpadFragment extends Fragment implements View.OnClickListener{
		
		private static RemoteNumberpadFragment mInstance;
		
		public static RemoteNumberpadFragment getInstance(){
			if(mInstance == null){
				mInstance = new RemoteNumberpadFragment();
			}
			return mInstance;
		}
		

	 
		
		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View view = inflater.inflate(R.layout.remote_numberpad, null);

	        view.findViewById(R.id.remote_numpad_01).setOnClickListener(this);
	        view.findViewById(R.id.remote_numpad_02).setOnClickListener(this);
	        view.findViewById(R.id.remote_numpad_03).setOnClickListener(this);
	        view.findViewById(R.id.remote_numpad_04).setOnClickListener(this);
	        view.findViewById(R.id.remote_numpad_05).setOnClickListener(this);
	        view.findViewById(R.id.remote_numpad_06).setOnClickListener(this);
	        view.findViewById(R.id.remote_numpad_07).setOnClickListener(this);
	        view.findViewById(R.id.remote_numpad_08).setOnClickListener(this);
	        view.findViewById(R.id.remote_numpad_09).setOnClickListener(this);
	        view.findViewById(R.id.remote_numpad_0).setOnClickListener(this);
			return view;
		}
		
		/**
		 * Digit d sends key code 7 plus d: 0 sends 7, 1 sends 8, and so on up to 9, which sends
		 * 16.
		 */
		@Override
		public void onClick(View v) {
			
			v.startAnimation(AnimationUtils.loadAnimation(mediaPlayerActivity, R.anim.image_click));
			switch(v.getId()){

            case R.id.remote_numpad_01:
                new HuewaiRemoteActionTask(mLiveRoom, 8).execute();
                break;
            case R.id.remote_numpad_02:
                new HuewaiRemoteActionTask(mLiveRoom, 9).execute();
                break;
            case R.id.remote_numpad_03:
                new HuewaiRemoteActionTask(mLiveRoom, 10).execute();
                break;
            case R.id.remote_numpad_04:
                new HuewaiRemoteActionTask(mLiveRoom, 11).execute();
                break;
            case R.id.remote_numpad_05:
                new HuewaiRemoteActionTask(mLiveRoom, 12).execute();
                break;
            case R.id.remote_numpad_06:
                new HuewaiRemoteActionTask(mLiveRoom, 13).execute();
                break;
            case R.id.remote_numpad_07:
                new HuewaiRemoteActionTask(mLiveRoom, 14).execute();
                break;
            case R.id.remote_numpad_08:
                new HuewaiRemoteActionTask(mLiveRoom, 15).execute();
                break;
            case R.id.remote_numpad_09:
                new HuewaiRemoteActionTask(mLiveRoom, 16).execute();
                break;
            case R.id.remote_numpad_0:
                new HuewaiRemoteActionTask(mLiveRoom, 7).execute();
                break;
			}
		}
	}
	/**
	 * Sends one key press and release on its own thread. With a LiveRoom client it sends action 0,
	 * waits 20 ms and sends action 1. With only an IP it opens a socket on port 8080 and writes
	 * two text requests carrying the same key code, Action 0 then Action 1, 30 ms apart. If both
	 * are null nothing is sent.
	 */
	public static class HuewaiRemoteActionTask extends Thread
    {

        int keycode;

        LiveRoom mLiveRoom;

        String ip = null;

        /**
         * Passing a null LiveRoom to this constructor leaves ip null as well, so the task sends
         * nothing.
         */
        public HuewaiRemoteActionTask(LiveRoom mLiveRoom, final int keycode)
        {
            this.mLiveRoom = mLiveRoom;
            this.keycode = keycode;
        }
        
        public HuewaiRemoteActionTask(String ip, final int keycode)
        {
            this.ip = ip;
            this.keycode = keycode;
        }

        @Override
        public void run()
        {
            super.run();
            if(mLiveRoom!=null){
            	mLiveRoom.sendKeyEvent(keycode, 0);

            	SystemClock.sleep(20);

            	mLiveRoom.sendKeyEvent(keycode, 1);
            }else if(ip!=null){
            	// If the socket cannot be opened, the constructor throws before the inner try. The
            	// finally block is then skipped and the outer catch swallows the error.
            	Socket socket = null;
            	
				try {
					socket = new Socket(ip, 8080);
					try {
					
					
					ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
					InputStream inputStream = socket.getInputStream();

				        try
				        {
				            // Each write is caught separately, so the release is still attempted
				            // after a failed press.
				            String output = "POST /huawei-remote?cmd=key_event\r\nKey-Code: " + keycode + "\r\nAction: 0\r\nContent-Length: 0\r\n\r\n";
				            socket.getOutputStream().write(output.getBytes());
				            Log.d("", " output ="+ output);
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				        }

				        SystemClock.sleep(30);

				        try
				        {
				            String output = "POST /huawei-remote?cmd=key_event\r\nKey-Code: " + keycode + "\r\nAction: 1\r\nContent-Length: 0\r\n\r\n";
				            socket.getOutputStream().write(output.getBytes());
				            Log.d("", " output ="+ output);
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				        }
					} catch (UnknownHostException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}finally{
						try {
							// Runs after both writes, whether or not they succeeded.
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}catch (Exception e) {
				}
     
            	
            }
            

        }

        /**
         * Only starts the thread. Thread.start throws on a second call, so each task object can be
         * executed once.
         */
        public void execute()
        {
            start();
        }
    }

	/**
	 * Stores the renderer. If it has an IP and the media-player model name, each filtered device
	 * with the same IP is selected and connected; a renderer with another model clears the
	 * selection. When nothing matched, the previously selected device is disconnected. A null
	 * renderer is stored and nothing else changes.
	 */
	public void setRendererSelectedDevice(ZTVDevice rendererSelectedDevice)
    {


		RemoteFragment.rendererSelectedDevice = rendererSelectedDevice;
		boolean isDeviceFound = false;
		HuaweiDevice previousDevice = selectedDevice;
		if (RemoteFragment.rendererSelectedDevice != null )
		{
            String ip = RemoteFragment.rendererSelectedDevice.getIpAddress();
            String modelName = RemoteFragment.rendererSelectedDevice.getModelName();
            if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(modelName) && modelName.equals(FinalVariables.PROXIMUS_MEDIA_PLAYER)  )
            {
                if (mDeviceInfos == null)
                {
                    return;
                }

                // The loop does not stop at the first match, so with duplicate IPs each match is
                // connected and the last one becomes selectedDevice.
                for (final HuaweiDevice deviceInfo : mDeviceInfos)
                {
                    String huaweiIP = deviceInfo.getIp();
                    if (!TextUtils.isEmpty(huaweiIP))
                    {
                        if (huaweiIP.equals(ip))
                        {
                            selectedDevice = deviceInfo;

                            // The connection goes through the dialog's connectDevice. Before
                            // onViewCreated the dialog is null, so the selection is updated but no
                            // connection is made.
                            if (huaweiDeviceSelectionDialogFragment != null)
                            {

                                huaweiDeviceSelectionDialogFragment.connectDevice(selectedDevice.getName());
                            }

                            isDeviceFound = true;
                        }
                    }

                }

            }
            else
            {
                selectedDevice = null;
            }
            try{
            	
            	   // When no discovered device matched, the connection to the previously selected
            	   // device is dropped. Failures here are only logged.
            	   if(!isDeviceFound && mLiveRoom!=null){
                   
                   		mLiveRoom.disconnectToDevice(previousDevice.getName());
                   }	
            }catch (Exception e) {
                    e.printStackTrace();

			}
			
		}
		
	}
	
	
	/**
	 * Uses the same IP and model-name match as setRendererSelectedDevice but changes nothing. It
	 * returns true as soon as one filtered device shares the renderer's IP, and false for a null
	 * renderer, another model, no match or any exception.
	 */
	public static boolean isHuaweiDeviceSelected()
    {
        boolean isDeviceFound = false;
        try{
            if (rendererSelectedDevice != null)
            {
                String ip = rendererSelectedDevice.getIpAddress();
                String modelName = rendererSelectedDevice.getModelName();
                if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(modelName) && modelName.equals(FinalVariables.PROXIMUS_MEDIA_PLAYER)   )
                {
                    if (mDeviceInfos == null)
                    {
                        return isDeviceFound;
                    }

                    for (final HuaweiDevice deviceInfo : mDeviceInfos)
                    {
                        String huaweiIP = deviceInfo.getIp();
                        if (!TextUtils.isEmpty(huaweiIP))
                        {
                            if (huaweiIP.equals(ip))
                            {

                                isDeviceFound = true;
                                break;
                            }
                        }

                    }

                }
            }
        }catch (Exception e)
        {

            e.printStackTrace();
        }

		return isDeviceFound;
	}
}
