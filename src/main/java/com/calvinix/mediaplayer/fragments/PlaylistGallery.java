/*
 * Drives the now-playing queue strip and its player controls for a media player activity, with
 * separate view sets for phones and tablets. Taps on the HListView or on control buttons rewrite
 * the queue held by the application object, whose head (index 0) is treated as the playing item,
 * then persist the change through the playlist DB table manager and call playMedia, which hands
 * playback to PlaylistManager. Playback feedback arrives from ZTVPlaylistListener for the external
 * renderer and from musicPlayerListener for the on-device MusicPlayer; both feed
 * onTimeElapsedUpdate, onTransportStateUpdate and onMediaPlaybackEndedUpdate. notifyDataChanged
 * and showController re-derive which controller panel and buttons show from the queue head. The
 * lifecycle order onAttach, onCreate, onCreateView, onViewCreated matters, because later steps
 * read mActivity, mApp, preferenceManager and the views set by earlier ones.
 */
package com.calvinix.mediaplayer.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.PlayListAdapter;
import com.calvinix.mediaplayer.customviews.CustomRatioRelativeLayout;
import com.calvinix.mediaplayer.customviews.LoopImageView;
import com.calvinix.mediaplayer.customviews.TimerButton;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.db.SavedQueueDb;
import com.calvinix.mediaplayer.fragments.gallery.PictureItemsFragment;
import com.calvinix.mediaplayer.google_analytics.GoogleAnalyticsHelper;
import com.calvinix.mediaplayer.listeners.OnPlaylistListener;
import com.calvinix.mediaplayer.listeners.SlideShowModeListener;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.DeviceManager;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.Event;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistItems;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.QueueMode;
import com.calvinix.mediaplayer.model.RadioItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.LockscreenManager;
import com.calvinix.mediaplayer.utils.MultiModeArray;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.utils.TimeUtilities;
import com.calvinix.mediaplayer.utils.TopBar;
import com.dortelix.sdk.CalviNixController;
import com.dortelix.sdk.CalviNixListener;
import com.dortelix.sdk.CalviNixMediaItem;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class PlaylistGallery extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, PlaylistManager.FileNotFoundListener, SlideShowModeListener {
	/**
	 * Root of the inflated layout; every view lookup in initViews and the posted runnable in the
	 * remote-button toggle go through it.
	 */
	public View mParentView = null;
	private MediaPlayerActivity mActivity;
	MediaPlayerApplication mApp;
	/**
	 * Set in onAttach only when the activity implements OnGalleryPlayListListener, handed to the
	 * adapter in onViewCreated, and cleared again in onDetach.
	 */
	private OnGalleryPlayListListener mListener;
	PlayListAdapter playListAdapter;
	private HListView gridView;
	private ImageView btnLoop, btnLoopMusic, btnPlayNext, btnPlayPause, btnPrevious, btnPlayPauseRadio, btnInfo, info_button,
			btnPlaylistClearMusic, btnSavetoQueueMusic;
	private Dialog dialogClearPlaylist,dialogSaveQueue;
	private View loop_and_clear_container;
	private View loop_clear_queue_container;
	private ImageView player_control_play_next_button;
	private ImageView player_control_pip_button;
	private ImageView player_control_source_button;
	private ImageView playlist_button;
	private ImageView player_loop_button;
	private ImageView player_info_button;
	private ImageView playlistclearbutton;
	private ImageView player_control_mute_button;
	private ImageView player_control_volume_decrease;
	private ImageView player_control_volume_increase_button;
	private ImageView player_share_button;
	private TextView txtNextQueue;
	private ImageView player_control_play_pause_button;
	private ImageView btnStopRadio;
	private ImageView btnStopGallery;
	private ImageView btnStopVideo;
	private ImageView imgAlbumArt;
	private TextView txtQueueEmpty, txtNowPlaying_phone;
	private RelativeLayout rlytContainerButtons;
	private ImageView btnPlaylist;
	private LinearLayout containerplayercontroller;
	private LinearLayout volume_controls_container;
	private LinearLayout seek_phone_container;
	public static final int GALLERY = 1;
	public static final int MUSIC = 2;
	public static final int VIDEO = 0;
	private TextView playerControlTime;
	private TextView txtCurrentItemTittleRadio;
	private TextView playerControlCurrentlyPlayingTextView;
	private RelativeLayout containerplaylistfragmentclickarea;
	private TimerButton btnTimerGallery;
	private RelativeLayout container_playlist_fragment_click_area;
	private RelativeLayout container_player_controls_video_details;
	private RelativeLayout now_playing_video_container;
	private ImageView imageview_close;
	private SeekBar seekBar;
	/**
	 * While true, onTimeElapsedUpdate ignores progress reports so the seek thumb does not jump
	 * under the user's finger; the seek listener sets it on touch and clears it two seconds after
	 * release.
	 */
	private boolean lockSeekbar = false;
	/**
	 * Recorded when the renderer reports that playback ended; onTransportStateUpdate reads it on a
	 * stopped state to decide whether the slideshow state is reset.
	 */
	private boolean lastPlayedItemWasVideo = false;
	/**
	 * Static handle written only by newInstance; getInstance returns the most recently created
	 * fragment, or null if none was made through newInstance.
	 */
	private static PlaylistGallery currentInstance;
	private RelativeLayout player_controller_videos;
	private RelativeLayout player_controller_pictures;
	private RelativeLayout player_controller_radio;
	private OnPlaylistListener onPlaylistListener;
	/**
	 * Created in onViewCreated; the seek listener uses it to clear lockSeekbar after a delay.
	 */
	private Handler handler;
	private String TAG = PlaylistGallery.class.getSimpleName();
	private TopBar topbar;

	public static PlaylistGallery getInstance() {
		return currentInstance;
	}
	public void setSelectedContext(int context) {
	    
    }
	/**
	 * Builds the fragment with an empty argument bundle and records it as the instance returned by
	 * getInstance.
	 */
	public static PlaylistGallery newInstance(int selectedContext) {
		PlaylistGallery fragment = new PlaylistGallery();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		currentInstance = fragment;
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topbar = TopBar.get(mActivity);
		topbar.addListener(this);
		playlistManager = PlaylistManager.getInstance(mApp);
		playlistManager.setFileNotFoundListener(this);
		preferenceManager = PreferenceManager.getPrefs(mActivity);
	}

	@Override
	public void onDestroy() {
		if (topbar != null) {
			topbar.removeListener(this);
		}
		super.onDestroy();
	}

	public PlaylistGallery() {

	}
	PlaylistItems playlistItems;

	private PreferenceManager preferenceManager;

    public PlaylistManager playlistManager;
    /**
     * When the manager reports a missing file, the item is dropped from the manager's playlist and
     * from the DB, the views are refreshed, and playMedia starts whatever item the manager now
     * treats as current. Nothing happens if the manager was never obtained.
     */
    @Override
	public void onFileNotFound(MediaItem item) {
        if(playlistManager != null)
        {

            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.file_not_found),Toast.LENGTH_SHORT).show();
            playlistManager.getPlaylist().remove(item);
            removeFromDB(item);
            notifyDataChanged();
            playMedia();
        }

	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		playListAdapter = new PlayListAdapter(this, mActivity, R.layout.playlist_item, mApp.getPlayListItems(), mListener);
		if (!mActivity.isTablet()) {
			CommonFunctions.setPlaylistHeight(mActivity, gridView, view.findViewById(R.id.playlist_container_root));
		}
		gridView.setAdapter(playListAdapter);
		gridView.setOnItemClickListener(this);
		updateIndex();
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.fragment_playlist_gallery, container, false);
		initViews();
		initControllers();
		return mParentView;
	}

	/**
	 * Binds views and click handlers. Some views exist only in the phone layout and others only in
	 * the tablet layout, so the fields for the other form factor stay null; later code guards them
	 * with null checks or isTablet. container_playlist_fragment_click_area and
	 * containerplaylistfragmentclickarea refer to the same view id.
	 */
	private void initViews() {
		containerplaylistfragmentclickarea = (RelativeLayout) mParentView.findViewById(R.id.container_playlist_fragment_click_area);
		containerplaylistfragmentclickarea.setVisibility(View.GONE);
		containerplaylistfragmentclickarea.setClickable(true);
		containerplaylistfragmentclickarea.setFocusable(true);
		containerplaylistfragmentclickarea.setOnClickListener(this);
		containerplayercontroller = (LinearLayout) mParentView
				.findViewById(R.id.container_player_controller);
		player_controller_videos = (RelativeLayout) mParentView
				.findViewById(R.id.player_controller_videos);
		player_controller_pictures = (RelativeLayout) mParentView
				.findViewById(R.id.player_controller_pictures);
		player_controller_radio = (RelativeLayout) mParentView
				.findViewById(R.id.player_controller_radio);
		loop_and_clear_container = mParentView.findViewById(R.id.loop_and_clear_container);
		loop_clear_queue_container = mParentView.findViewById(R.id.loop_clear_queue_container);
		playlistclearbutton = (ImageView) mParentView.findViewById(R.id.playlist_clear_button);
		btnPlaylistClearMusic = (ImageView) mParentView.findViewById(R.id.clear_music_playlist);

		txtQueueEmpty = (TextView) mParentView.findViewById(R.id.txt_queue_empty);
		rlytContainerButtons = (RelativeLayout) mParentView.findViewById(R.id.container_buttons);
		btnLoop = (ImageView) mParentView.findViewById(R.id.btnLoop);
		btnLoopMusic = (ImageView) mParentView.findViewById(R.id.loop_music_playlist);
		btnLoop.setOnClickListener(this);
		btnLoopMusic.setOnClickListener(this);
		
		btnSavetoQueueMusic = (ImageView) mParentView.findViewById(R.id.save_to_queue_music_playlist);
		btnSavetoQueueMusic.setOnClickListener(this);
		
		gridView = (HListView) mParentView.findViewById(R.id.gridView);
		gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		btnPlayNext = (ImageView) mParentView.findViewById(R.id.btnPlayNext);
		btnPlayPause = (ImageView) mParentView.findViewById(R.id.btnPlayPause);
		btnPrevious = (ImageView) mParentView.findViewById(R.id.btnPrevious);
		btnPlayNext.setOnClickListener(this);
		btnPlayPause.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);

		btnInfo = (ImageView) mParentView.findViewById(R.id.btnInfo);
		info_button = (ImageView) mParentView.findViewById(R.id.info_button);
		btnInfo.setOnClickListener(this);
		info_button.setOnClickListener(this);
		btnPlaylist = (ImageView) mParentView.findViewById(R.id.btnPlaylist);
		btnPlaylist.setOnClickListener(this);

		playlistclearbutton.setOnClickListener(this);
		btnPlaylistClearMusic.setOnClickListener(this);
		player_control_play_next_button = (ImageView) mParentView
				.findViewById(R.id.player_control_play_next_button);
		player_control_play_next_button.setOnClickListener(this);

		playlist_button = (ImageView) mParentView.findViewById(R.id.playlist_button);
		playlist_button.setOnClickListener(this);

		seekBar = (SeekBar) mParentView
				.findViewById(R.id.seekbar_media_control);
		seekBar.setOnSeekBarChangeListener(onMediaSeekListener);

		player_control_play_pause_button = (ImageView) mParentView
				.findViewById(R.id.player_control_play_pause_button);
		player_control_play_pause_button.setOnClickListener(this);
		playerControlCurrentlyPlayingTextView = (TextView) mParentView
				.findViewById(R.id.player_control_current_item_textview);
		playerControlTime = (TextView)mParentView.findViewById(R.id.player_controls_time);
		
		// Phone layout: now-playing header, album art, close, loop, info and share buttons. The
		// details panel starts hidden and is shown together with the playlist area.
		if (!((MediaPlayerActivity)getActivity()).isTablet()) {
			container_player_controls_video_details = (RelativeLayout) mParentView
					.findViewById(R.id.container_player_controls_video_details);
			container_playlist_fragment_click_area = (RelativeLayout) mParentView
					.findViewById(R.id.container_playlist_fragment_click_area);
			now_playing_video_container = (RelativeLayout) mParentView
					.findViewById(R.id.now_playing_video_container);
			volume_controls_container = (LinearLayout) mParentView
					.findViewById(R.id.volume_controls_container);
			seek_phone_container = (LinearLayout) mParentView
					.findViewById(R.id.seek_container);

			imgAlbumArt = (ImageView) mParentView
					.findViewById(R.id.imgAlbumArt);
			imageview_close = (ImageView) mParentView
					.findViewById(R.id.imageview_close);
			container_player_controls_video_details
					.setVisibility(View.GONE);
			txtNowPlaying_phone = (TextView) mParentView
					.findViewById(R.id.txtNowPlaying);
			player_loop_button = (ImageView) mParentView
					.findViewById(R.id.player_loop_button);
			player_info_button = (ImageView) mParentView
					.findViewById(R.id.player_info_button);
			player_share_button = (ImageView) mParentView
					.findViewById(R.id.player_share_button);
			txtNextQueue = (TextView) mParentView
					.findViewById(R.id.txtQueue);
			txtNextQueue.setText(getResources().getString(R.string.next_in_queue));
			imageview_close.setOnClickListener(this);
			player_loop_button.setOnClickListener(this);
			player_info_button.setOnClickListener(this);
			player_share_button.setOnClickListener(this);
		} else {
			// Tablet layout: mute and volume buttons, which forward to PlaylistManager in onClick.
			player_control_mute_button = (ImageView) mParentView
					.findViewById(R.id.player_control_mute_button);
			player_control_volume_decrease = (ImageView) mParentView
					.findViewById(R.id.player_control_volume_decrease);
			player_control_volume_increase_button = (ImageView) mParentView
					.findViewById(R.id.player_control_volume_increase_button);
			player_control_mute_button.setOnClickListener(this);
			player_control_volume_decrease.setOnClickListener(this);
			player_control_volume_increase_button.setOnClickListener(this);

		}
		btnTimerGallery = (TimerButton) mParentView
				.findViewById(R.id.btn_timer);

		player_control_pip_button = (ImageView) mParentView
				.findViewById(R.id.player_control_pip_button);
		player_control_source_button = (ImageView) mParentView
				.findViewById(R.id.player_control_source_button);

		player_control_source_button.setOnClickListener(this);
		player_control_pip_button.setOnClickListener(this);		

		btnPlayPauseRadio = (ImageView) mParentView
				.findViewById(R.id.btnPlayPauseRadio);
		txtCurrentItemTittleRadio = (TextView) mParentView
				.findViewById(R.id.txtCurrentItemTittleRadio);
		btnPlayPauseRadio.setOnClickListener(this);

		btnStopRadio = (ImageView) mParentView
				.findViewById(R.id.btnStopRadio);
		btnStopGallery = (ImageView) mParentView
				.findViewById(R.id.btnStopGallery);
		btnStopVideo = (ImageView) mParentView
				.findViewById(R.id.btnStopVideo);
		
		btnStopRadio.setOnClickListener(this);
		btnStopGallery.setOnClickListener(this);
		btnStopVideo.setOnClickListener(this);
		// Runs after all loop buttons are bound so they reflect the stored preferences from the
		// first frame.
		refreshLoopModeState();
	}

	/**
	 * Syncs the loop buttons with the stored preference for the current context and picks the
	 * drawable set for the device type. In the MUSIC context a LoopImageView shows three states,
	 * with shuffle winning over loop: shuffle on gives 2, loop only gives 1, both off gives 0. For
	 * example loop=true and shuffle=true yields 2. Any exception, such as a missing activity, is
	 * logged and the buttons keep their previous state.
	 */
	private void refreshLoopModeState() {
		try {
			if (btnLoop != null) {
				btnLoop.setSelected(isLoopEnabled());
				btnLoop.setImageResource(mActivity.isTablet() ? R.drawable.loop_button_selector : R.drawable.loop_button_phone_playlist_selector);
			}
			if (btnLoopMusic != null) {
			    btnLoopMusic.setImageResource(mActivity.isTablet() ? R.drawable.loop_button_tab_playlist_selector : R.drawable.loop_button_phone_playlist_selector);
				btnLoopMusic.setSelected(isLoopEnabled());
			}
			if (!((MediaPlayerActivity)getActivity()).isTablet() && player_loop_button != null) {
				player_loop_button.setSelected(isLoopEnabled());
			}
			if(mApp.getCurrentlySelectedContext() ==  AppContext.MUSIC){
			    if(btnLoopMusic instanceof LoopImageView){
			        int state =  0;
			        if(preferenceManager.isMusicPlaylistShuffleEnabled()){
			            state = 2;
			        }else if(preferenceManager.isMusicPlaylistLoopEnabled()){
			            state = 1;
			        }
			        
			        ((LoopImageView)btnLoopMusic).setSelected(state);
			    }
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LinearLayout getContainerplayercontroller() {
		return containerplayercontroller;
	}

	/**
	 * Falls back to a placeholder MediaItem when the manager is missing so callers can chain
	 * getters; the manager's own current item may still be null, which several callers check.
	 */
	public MediaItem getCurrentItem() {
		if (playlistManager != null) {
			return playlistManager.getCurrentItem();
		} else {
			return new MediaItem("", null, null);
		}
	}

	/**
	 * Reads the loop preference stored for the current context. It returns false when the
	 * application, the context or a matching case is missing.
	 */
	private boolean isLoopEnabled() {
		boolean enabled = false;
		if (mApp != null && mApp.getCurrentlySelectedContext() != null) {
			switch (mApp.getCurrentlySelectedContext()) {
				case BROWSE:
					enabled = preferenceManager.isBrowsePlaylistLoopEnabled();
					break;
				case GALLERY:
					enabled = preferenceManager.isGalleryPlaylistLoopEnabled();
					break;
				case MUSIC:
					enabled = preferenceManager.isMusicPlaylistLoopEnabled();
					break;
				case VIDEO:
					enabled = preferenceManager.isVideoPlaylistLoopEnabled();
					break;
				default:
					break;
			}
		}
		return enabled;
	}
	
	/**
	 * Only the MUSIC context stores a shuffle flag; every other context reports false. Unlike
	 * isLoopEnabled, it needs a non-null current context, since a switch on a null enum throws
	 * NullPointerException.
	 */
	private boolean isShuffleEnabled() {
		boolean enabled = false;
		switch (mApp.getCurrentlySelectedContext()) {
		case MUSIC:
			enabled = preferenceManager.isMusicPlaylistShuffleEnabled();
			break;
		default:
			break;
		}
		return enabled;
	}

	/**
	 * Stores the loop flag under the current context; contexts without a case are ignored.
	 */
	private void setLoopMode(boolean enabled) {
		switch (mApp.getCurrentlySelectedContext()) {
			case BROWSE:
				preferenceManager.setBrowsePlaylistloopMode(enabled);
				break;
			case GALLERY:
				preferenceManager.setGalleryPlalistloopMode(enabled);
				break;
			case MUSIC:
				preferenceManager.setMusicPlalistloopMode(enabled);
				break;
			case VIDEO:
				preferenceManager.setVideoPlalistloopMode(enabled);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Only the MUSIC context persists shuffle, so calls in other contexts change nothing.
	 */
	private void setShuffleMode(boolean enabled) {
		switch (mApp.getCurrentlySelectedContext()) {
		case MUSIC:
			preferenceManager.setMusicPlalistShuffleMode(enabled);
			break;
		default:
			break;
		}
	}

	/**
	 * True when the playlist overlay is showing; false before the views are bound.
	 */
	public boolean isGalleryPlaylistVisible() {
		return containerplaylistfragmentclickarea != null && containerplaylistfragmentclickarea.getVisibility() == View.VISIBLE;
	}

	/**
	 * The listener exists only after onCreateView, so getZtvPlaylistListener returns null before
	 * then.
	 */
	private void initControllers() {
		ztvPlaylistListener = new ZTVPlaylistListener();
		if (mActivity != null) {
			mActivity.onPlaylistGalleryAttached();
		}
	}

	ZTVPlaylistListener ztvPlaylistListener = null;

	public ZTVPlaylistListener getZtvPlaylistListener() {
		return ztvPlaylistListener;
	}

	/**
	 * Receives renderer callbacks from the SDK. Most callbacks route back through the activity's
	 * getPlaylistGallery() rather than this instance, inside try/catch blocks, so a detached
	 * fragment (null activity) only logs the failure.
	 */
	public class ZTVPlaylistListener extends CalviNixListener {
		@Override
		public void onVolumeUpdate(int volume) {
			try {
				Log.e("", "setting volume update .........");
				((MediaPlayerActivity) getActivity()).getPlaylistGallery().onVolumeUpdate(volume);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onMuteUpdate(boolean mute) {
			try {
				((MediaPlayerActivity) getActivity()).getPlaylistGallery().onMuteUpdate(mute);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reports the elapsed time and the head's duration to the activity. Calling getDuration
		 * here also refreshes the seek bar maximum before the gallery's own time label and
		 * duration string update.
		 */
		@Override
		public void onTimeElapsedUpdate(int timeInSeconds) {
			Activity a = getActivity();
			if (a != null && a instanceof MediaPlayerActivity) {
				MediaItem item = getCurrentItem();
				if (item != null) {
					((MediaPlayerActivity) a).zTVOnTimeElapsedUpdate(timeInSeconds,getDuration());

					((MediaPlayerActivity) a).getPlaylistGallery().onTimeElapsedUpdate(timeInSeconds);
					updateCurrentItemDuration();
				}
			}
		}

		@Override
		public void onMediaPlaybackEndedUpdate() {
			try{
				if(playlistManager!=null){
					if(playlistManager.getCurrentItem().getMediaType() == CalviNixMediaItem.MediaType.VIDEO){
						lastPlayedItemWasVideo = true;
					}
					else{
						lastPlayedItemWasVideo = false;
					}
				}
			}
			catch(Exception e){
			}
			try {
				if(playlistManager.slideShowState == PlaylistManager.SlideShowState.SLIDESHOWPLAYING){
					((MediaPlayerActivity) getActivity()).getPlaylistGallery().onMediaPlaybackEndedUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTransportStateUpdate() {
			try {
				((MediaPlayerActivity) getActivity()).getPlaylistGallery().onTransportStateUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTransportStatusUpdate() {
			
		}		
	}

	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MediaPlayerActivity) activity;
		mApp = (MediaPlayerApplication) mActivity.getApplicationContext();
		mApp.getPlayListItems().setDBManager(DBHelper.getInstance(getActivity()).getPlaylistDBTableManager(), mApp);
		try {
			mListener = (OnGalleryPlayListListener) activity;
			onPlaylistListener = (OnPlaylistListener) activity;
		} catch (ClassCastException e) {
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onClick(View v) {
		sendAnalytics("Click", v.getId(), null);
		switch (v.getId()) {
			// Toggles the playlist overlay. On phones the video details panel follows it, and both
			// playlist buttons mirror the overlay's visibility through their selected state.
			case R.id.container_playlist_fragment_click_area:
				if (containerplaylistfragmentclickarea.getVisibility() == View.VISIBLE) {
					containerplaylistfragmentclickarea.setVisibility(View.GONE);
					if (!((MediaPlayerActivity)getActivity()).isTablet()) {
						container_player_controls_video_details.setVisibility(View.GONE);
					}
					btnPlaylist.setSelected(false);
					playlist_button.setSelected(false);
				} else {
					containerplaylistfragmentclickarea.setVisibility(View.VISIBLE);
					if (!((MediaPlayerActivity)getActivity()).isTablet()) {
						container_player_controls_video_details.setVisibility(View.VISIBLE);
					}
					btnPlaylist.setSelected(true);
					playlist_button.setSelected(true);
				}
				break;
			case R.id.player_control_volume_decrease:
				playlistManager.decreaseVolume();
				break;
			// Flips the manager's stored mute flag first, then calls toggleMute, so the order of
			// these two calls decides what toggleMute sees.
			case R.id.player_control_mute_button:
				if (playlistManager.isMute()) {
					playlistManager.setMute(false);
				} else {
					playlistManager.setMute(true);
				}
				playlistManager.toggleMute();
				break;
			case R.id.player_control_volume_increase_button:
				playlistManager.increaseVolume();
				break;
			// Both clear buttons fall through to the same confirmation dialog.
			case R.id.playlist_clear_button:

			case R.id.clear_music_playlist:
				clearPlaylistDialog();
				break;
			// The status shows loading at once. isClickable debounces repeated taps: once cleared,
			// postDelayed restores it 600 ms later on phones and immediately on tablets, so a
			// second tap within 600 ms on a phone is ignored. The time label is reset before the
			// next item starts.
			case R.id.player_control_play_next_button:
				Log.v(TAG,"player_control_play_next_button");
				updatePlaybackStatus(mActivity.getResources().getString(R.string.loading));
				if (isClickable) {
					isClickable = false;
					if (playerControlTime != null) {
						playerControlTime.setText("00:00 / 00:00");
					}

					playNextItem();
					postDelayed(v, 600, !mActivity.isTablet());
				}

				break;
			// Gallery play/pause: the selected state means the slideshow is playing, and it is
			// flipped before acting. Outside the ANDROID device mode, an image head restarts
			// through playMedia only when playing is now on and the queue is not empty. Other
			// types consult the renderer transport state: anything other than PLAYING or
			// PAUSED_PLAYBACK starts the head, and the seek maximum becomes duration minus 2 (a
			// 180-second item gives 178); otherwise pauseMedia is called.
			case R.id.btnPlayPause:
				if (v.isSelected()) {
					v.setSelected(false);
					if (playlistManager != null) {
						playlistManager.slideShowState = PlaylistManager.SlideShowState.SLIDESHOWPAUSED;
					}
				} else {
					v.setSelected(true);
					if (playlistManager != null) {
						playlistManager.slideShowState = PlaylistManager.SlideShowState.SLIDESHOWPLAYING;
					}
				}

				if (playlistManager != null && playlistManager.getCurrentItem() != null && mApp != null
						&& mApp.deviceMode != DeviceMode.ANDROID) {
					if (playlistManager.getCurrentItem().getMediaType() == CalviNixMediaItem.MediaType.IMAGE) {
						if (playlistManager.slideShowState == PlaylistManager.SlideShowState.SLIDESHOWPLAYING
								&& playlistManager.getPlaylist().size() > 0) {
							playMedia();
						}
					} else {
						String transportState = CalviNixController
								.getCurrentState();
						if (transportState != null && !transportState.equals("PLAYING")
								&& !transportState.equals("PAUSED_PLAYBACK")) {
							if (playlistManager.getPlaylist().size() > 0) {
								playMedia();
								playerControlCurrentlyPlayingTextView
										.setText(playlistManager
												.getCurrentItem().getTitle());
								seekBar.setMax(playlistManager
										.getCurrentItem().getDuration() - 2);
							}
						} else {
							playlistManager.pauseMedia();
							Log.e("", "invoking pause media.. ");
						}
					}
				}
				break;
			// Video, music and radio play/pause: pauseMedia is chosen when the transport state is
			// null, PLAYING or PAUSED_PLAYBACK, when the application is missing, or in ANDROID
			// device mode. Otherwise a non-empty queue starts its head and the title and seek
			// maximum are refreshed. The button's selected flag is flipped before this choice, and
			// later transport callbacks overwrite it.
			case R.id.player_control_play_pause_button:
			case R.id.btnPlayPauseRadio:
				
				if (v.isSelected()) {
					v.setSelected(false);
				} else {
					v.setSelected(true);
				}

				try {
					if (playlistManager != null) {
						String transportState = CalviNixController
								.getCurrentState();
						if (transportState == null || transportState.equals("PLAYING")
								|| transportState.equals("PAUSED_PLAYBACK") || mApp == null || mApp.deviceMode == DeviceMode.ANDROID) {
							playlistManager.pauseMedia();
						} else {
							if (playlistManager.getPlaylist().size() > 0) {
								playMedia();
								playerControlCurrentlyPlayingTextView
										.setText(playlistManager
												.getCurrentItem().getTitle());
								seekBar.setMax(playlistManager
										.getCurrentItem().getDuration() - 2);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// All three info buttons decide by info_button's selected state: when selected, the
			// info panel is hidden; otherwise info for the current item is requested. Tablets also
			// close the playlist, and the renderer list is always hidden.
			case R.id.player_info_button:
			case R.id.btnInfo:
			case R.id.info_button:
				if (info_button.isSelected()) {
					mActivity.hideInfo();
				} else {
					MediaItem playListItem = playlistManager.getCurrentItem();
					if (onPlaylistListener != null && playlistManager != null) {
						onPlaylistListener.onInfo(playListItem, true);
					}
				}
				if (getActivity() != null && ((MediaPlayerActivity)getActivity()).isTablet()) {
					hidePlayList();
				}
				mActivity.hideRendererList();
				break;
			// Gallery stop also clears the slideshow play button before running the shared stop
			// steps.
			case R.id.btnStopGallery:
				
				if(btnPlayPause!=null){
					btnPlayPause.setSelected(false);
				}
				// falls through
			case R.id.btnStopRadio:
			// Stops playback, tells the activity the playlist is cleared, resets the current item
			// and stores a literal marker string as the status. clearPlaylist then repeats the
			// stop and wipes the queue, the selection and both DB stores.
			case R.id.btnStopVideo:
				
				if(playlistManager!=null){
					playlistManager.stop();
				}
				mActivity.onClearPlaylist();
				playlistManager.resetCurrentItem();
				updatePlaybackStatus("proximus_manual_stop");
				clearPlaylist();
				
				break;
			case R.id.btnPlayNext:
				Log.v(TAG,"btnPlayNext");
				updatePlaybackStatus(mActivity.getResources().getString(R.string.loading));
				if (isClickable) {
					isClickable = false;
					playNextItem();
					postDelayed(v, 600,  !mActivity.isTablet());
				}
				break;
			// All three loop buttons fall through to one handler, so their log lines print
			// cumulatively. In MUSIC the tri-state button advances and its selection is mapped to
			// preferences: 0 turns loop and shuffle off, 1 turns loop on only, 2 turns both on.
			// Other contexts flip the plain loop flag and mirror it on both buttons.
			// showController runs last because the previous button's enabled state depends on
			// loop.
			case R.id.player_loop_button:
				Log.v(TAG,"player_loop_button");
			case R.id.btnLoop:
				Log.v(TAG,"btnLoop");
			case R.id.loop_music_playlist:
				Log.v(TAG,"loop_music_playlist");
					if(mApp.getCurrentlySelectedContext() ==  AppContext.MUSIC){
					    ((LoopImageView)btnLoopMusic).setNext();
					    switch(((LoopImageView)btnLoopMusic).getSelection()){
					        case 0:
					            setLoopMode(false);
					            setShuffleMode(false);
					            break;
					        case 1:
					            setLoopMode(true);
					            setShuffleMode(false);
					            break;
					        case 2:
					            setLoopMode(true);
					            setShuffleMode(true);
					            break;
					    }
					}else{
					    btnLoopMusic.setImageResource(mActivity.isTablet() ? R.drawable.loop_button_tab_playlist_selector : R.drawable.loop_button_phone_playlist_selector);
					    btnLoop.setImageResource(mActivity.isTablet() ? R.drawable.loop_button_selector : R.drawable.loop_button_phone_playlist_selector);
	                    if (isLoopEnabled()) {
	                        setLoopMode(false);
	                        btnLoop.setSelected(false);
	                        btnLoopMusic.setSelected(false);
	    
	                    } else {
	                        setLoopMode(true);
	                        btnLoop.setSelected(true);
	                        btnLoopMusic.setSelected(true);
	                    }
					}
					showController();
				break;
			case R.id.imageview_close:
				Log.v(TAG,"imageview_close");
			    
			    // Skip the current item without keeping it in the queue
			    boolean closeLoopWasEnabled = isLoopEnabled();
			    boolean closeShuffleWasEnabled = isShuffleEnabled();
			    setLoopMode(false);
	            setShuffleMode(false);
	            playNextItem();
	            setShuffleMode(closeShuffleWasEnabled);
                setLoopMode(closeLoopWasEnabled);
                
				break;
			// The previous button only rotates the queue when loop is on; the refresh and loading
			// status run either way.
			case R.id.btnPrevious:
				playLoopedPreviousItem();
				notifyDataChanged();
				updatePlaybackStatus(mActivity.getResources().getString(R.string.loading));
				break;
			// Sends the pip key code to the selected device's address through the remote task; any
			// failure, such as no selected device, is logged. The click animation plays even if
			// sending failed.
			case R.id.player_control_pip_button:
				try {
					new RemoteFragment.HuewaiRemoteActionTask(DeviceManager.getInstance().selectedDevice.getIpAddress(), RemoteFragment.PIP_KEYCODE).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Animation animation = null;
					animation = AnimationUtils.loadAnimation(mActivity,
							R.anim.image_click);
					v.startAnimation(animation);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Sends key code 180 through the same remote task, then plays the click animation
			// independently of the send result.
			case R.id.player_control_source_button:
				try {
					new RemoteFragment.HuewaiRemoteActionTask(DeviceManager.getInstance().selectedDevice.getIpAddress(), 180).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Animation animation = null;
					animation = AnimationUtils.loadAnimation(mActivity,
							R.anim.image_click);
					v.startAnimation(animation);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Refreshes the transport display before toggling the overlay. Opening the overlay
			// also refreshes the adapter, and both the renderer list and the info panel are hidden
			// in either direction.
			case R.id.playlist_button:
			case R.id.btnPlaylist:
			    
                if (txtNextQueue != null) {
                    txtNextQueue.setText(getResources().getString(R.string.next_in_queue));
                }
				
			    onTransportStateUpdate();
				if (mActivity != null) {
					if (containerplaylistfragmentclickarea.getVisibility() == View.VISIBLE) {
						containerplaylistfragmentclickarea.setVisibility(View.GONE);
						if (!mActivity.isTablet()) {
							container_player_controls_video_details.setVisibility(View.GONE);
						}
						btnPlaylist.setSelected(false);
						playlist_button.setSelected(false);
					} else {
						containerplaylistfragmentclickarea.setVisibility(View.VISIBLE);
						if (!mActivity.isTablet()) {
							container_player_controls_video_details.setVisibility(View.VISIBLE);
						}
						btnPlaylist.setSelected(true);
						playlist_button.setSelected(true);
						notifyDataChanged();
					}
					mActivity.hideRendererList();
					mActivity.hideInfo();
				}
				break;
			case R.id.player_share_button:
				Log.v(TAG,"player_share_button");
				if (onPlaylistListener != null) {
					onPlaylistListener.onShare(playlistManager.getCurrentItem());
				}
				break;
			// Opens the save dialog for the manager's current playlist, with fromTopbar false so
			// the queue itself is saved.
			case R.id.save_to_queue_music_playlist:
			    saveQueue( playlistManager.getPlaylist(), false, mApp.getCurrentlySelectedContext());
			    break;
			default:
				break;
		}
	}

	/**
	 * Restores isClickable. It does so immediately when there is no view, the delay is 0, or the
	 * third argument (passed as !isTablet by both callers) is false; otherwise it waits the given
	 * milliseconds on the view's message queue.
	 */
	private void postDelayed(final View view, long millis, boolean isPlayNextButton) {
		if (view == null || millis == 0 || !isPlayNextButton) {
			isClickable = true;
			return;
		}
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				isClickable = true;
			}
		}, millis);
	}

	/**
	 * Only ITEM_PLAYED events lead to analytics for the current item.
	 */
	public void onAction(Actions.ActionEvent event) {
		if (event != null) {
			if (event == Actions.ActionEvent.ITEM_PLAYED) {
				if (playlistManager != null) {
					sendAnalytics("Action", 0, playlistManager.getCurrentItem());
				}
			}
		}
	}

	/**
	 * Builds parallel category, action and label lists and sends one event per category index, so
	 * the three lists must stay the same length. "Action" sends only for MUSIC items from LOCAL or
	 * PODCASTS: a LOCAL item yields (MUSIC, Personal Music) and (DATA_SOURCE, My Device).
	 * "Playlist" sends one feature event. Any other target maps the click id; because the label
	 * concatenates the actions list, a source click is labelled "User is in [Source] section".
	 * Errors are logged only.
	 */
	private void sendAnalytics(String target, int id, MediaItem playListItem) {
		try {
			if (mActivity != null) {
				ArrayList<String> categories = new ArrayList<String>();
				ArrayList<String> actions = new ArrayList<String>();
				ArrayList<String> labels = new ArrayList<String>();
				boolean shouldSendEvents = false;
				if (target.equals("Action")) {
					if (playListItem == null || playListItem.getSource() == null) {
						return;
					}
					if (mApp.getCurrentlySelectedContext() == AppContext.MUSIC) {
						if (playListItem.getSource() == Source.LOCAL || playListItem.getSource() == Source.PODCASTS) {
							shouldSendEvents = true;
							categories.add(GoogleAnalyticsHelper.Categories.MUSIC.getValue());
							categories.add(GoogleAnalyticsHelper.Categories.DATA_SOURCE.getValue());
							if (playListItem.getSource() == Source.LOCAL) {
								actions.add("Personal Music");
								actions.add("My Device");
							} else if (playListItem.getSource() == Source.PODCASTS) {
								actions.add("Audio Podcasts");
								actions.add("Cloud");
							}
							labels.add("Path: " + mActivity.getTopbarPath() + "Title: " + playListItem.getTitle());
							labels.add("Path: " + mActivity.getTopbarPath() + "Title: " + playListItem.getTitle());
						}
					}
				} else if (target.equals("Playlist")) {
					shouldSendEvents = true;
					categories.add(GoogleAnalyticsHelper.Categories.FEATURE.getValue());
					actions.add("Playlist");
					labels.add("User is in " + mActivity.getTopbarPath());
				} else {
					switch (id) {
						case R.id.player_control_source_button:
							shouldSendEvents = true;
							categories.add(GoogleAnalyticsHelper.Categories.FEATURE.getValue());
							actions.add("Source");
							labels.add("User is in " + actions + " section");
							break;
						case R.id.player_control_pip_button:
							shouldSendEvents = true;
							categories.add(GoogleAnalyticsHelper.Categories.FEATURE.getValue());
							actions.add("Pip");
							labels.add("User is in " + actions + " section");
							break;
					}
				}
				if (shouldSendEvents) {
					for (int i = 0; i < categories.size(); i++) {
						mActivity.sendAnalytics(categories.get(i), actions.get(i), labels.get(i));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pauseMedia() {
		if (playlistManager != null) {
			playlistManager.pauseMedia();
		}
	}
	public void stopMedia(){
		if(playlistManager!=null){
			playlistManager.stop();
		}
	}

	/**
	 * Builds a fresh dialog on each call; confirming runs clearPlaylist and then dismisses, while
	 * cancel only dismisses.
	 */
	private void clearPlaylistDialog() {
		dialogClearPlaylist = new Dialog(getActivity());
		dialogClearPlaylist.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogClearPlaylist.setContentView(R.layout.dialog_clear_playlist);
		dialogClearPlaylist.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		View view = dialogClearPlaylist.findViewById(R.id.playlist_clear_root_view);
		
		CommonFunctions.setDialogWidth(getActivity(), dialogClearPlaylist, view, false);
		
		dialogClearPlaylist.findViewById(R.id.playlist_clear_cancel_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogClearPlaylist.dismiss();
					}
				});
		dialogClearPlaylist.findViewById(R.id.playlist_clear_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clearPlaylist();
						dialogClearPlaylist.dismiss();
					}
				});
		dialogClearPlaylist.show();
	}

	/**
	 * Full teardown: drops the multi-select picks, stops playback, resets the current item, clears
	 * the adapter, and tells the listener about the reset current item. It then wipes both the
	 * manual and the auto-populated DB stores, hides the overlay, destroys the lockscreen controls
	 * and shrinks the phone container. showController runs last and re-derives the panels from
	 * whatever the manager's playlist now holds.
	 */
	public void clearPlaylist() {
		if (multimodeItems.size() > 0) {
			multimodeItems.clear();
		}
		if (playlistManager != null) {
			playlistManager.stop();
			playlistManager.resetCurrentItem();
		}
		if (playListAdapter != null) {
			playListAdapter.clear();
		}
		if (onPlaylistListener != null) {
			onPlaylistListener.onPlaylistCurrentItemSelected(playlistManager.getCurrentItem());
		}
		DBHelper.getInstance(getActivity()).getPlaylistDBTableManager().clearMediaItems();
		DBHelper.getInstance(getActivity()).getPlaylistDBTableManager().clearAutoPopulatedQueueItems();
		hidePlayList();
		LockscreenManager.get(mActivity).destroy();
		if (getActivity() != null && !((MediaPlayerActivity)getActivity()).isTablet()) {
			((MediaPlayerActivity)getActivity()).adjustContainerHeightForPlaylist(false);
		}
		showController();
	}
	
	/**
	 * Same teardown as clearPlaylist except that playback is not stopped; only the current item is
	 * reset.
	 */
	public void removePlaylist() {
        if (multimodeItems.size() > 0) {
            multimodeItems.clear();
        }
        if (playlistManager != null) {
            
            playlistManager.resetCurrentItem();
        }
        if (playListAdapter != null) {
            playListAdapter.clear();
        }
        if (onPlaylistListener != null) {
            onPlaylistListener.onPlaylistCurrentItemSelected(playlistManager.getCurrentItem());
        }
        DBHelper.getInstance(getActivity()).getPlaylistDBTableManager().clearMediaItems();
        DBHelper.getInstance(getActivity()).getPlaylistDBTableManager().clearAutoPopulatedQueueItems();
        hidePlayList();
        LockscreenManager.get(mActivity).destroy();
        if (getActivity() != null && !((MediaPlayerActivity)getActivity()).isTablet()) {
            ((MediaPlayerActivity)getActivity()).adjustContainerHeightForPlaylist(false);
        }
        showController();
    }

	/**
	 * A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
	 * Saving happens from the editor action once the title is non-empty, and the dialog closes on
	 * any non-empty title even when nothing was saved. Returning false lets the editor's default
	 * action handling continue.
	 */
	public void saveQueue(final ArrayList playlist,final boolean fromTopbar,AppContext appContext){
	    
	    if (dialogSaveQueue == null || !dialogSaveQueue.isShowing()) {
    		dialogSaveQueue = new Dialog(mActivity);
    		dialogSaveQueue.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialogSaveQueue.setContentView(R.layout.dialog_save_slideshow);
    		dialogSaveQueue.getWindow().setBackgroundDrawable(
    				new ColorDrawable(android.graphics.Color.TRANSPARENT));
    
    		final EditText editText = (EditText) dialogSaveQueue.findViewById(R.id.save_slideshow_edtxt);
    		
    		
    		// In the MUSIC context the dialog heading is replaced with the playlist-specific text.
    		if(appContext == AppContext.MUSIC){
    		    TextView txtMsg = (TextView) dialogSaveQueue.findViewById(R.id.txt_title_save_to_queue);
    		    txtMsg.setText(mActivity.getResources().getString(R.string.save_proximus_playlist));
    		}
    		
    		dialogSaveQueue.findViewById(R.id.save_slideshow_cancel_button).setOnClickListener(
    				new View.OnClickListener() {
    
    					@Override
    					public void onClick(View v) {
    						dialogSaveQueue.dismiss();
    					}
    				});
    		
    		editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    
                    
                    
                    Log.e("", " key event "+event+ " "+v.getText());
                    
                    String title = v.getText().toString();
                    
                    if(!TextUtils.isEmpty(title))
                    {
                    
                        
                        // fromTopbar saves the picked slideshow items instead of the passed list.
                        // A one-shot content observer clears the picks after the DB write, hides
                        // the done button, unregisters itself by passing null, and posts a
                        // mode-changed status.
                        if(fromTopbar){
                            if(createSlideshowItems!=null && createSlideshowItems.size()>0){
                                  final SavedQueueDb savedQueueDb = SavedQueueDb.get(mActivity);
                                  savedQueueDb.addContentObserver(new SavedQueueDb.ContentObserver()
                                  {
                                    @Override
                                    public void onContentChanged()
                                    {
                                      if (createSlideshowItems != null) {
                                            createSlideshowItems.clear();
                                            updateCreateSlideshowDoneButtonVisibility();
                                            savedQueueDb.addContentObserver(null);
                                            if (onPlaylistListener != null) {
                                                onPlaylistListener.onPlaybackStatusUpdated(getResources().getString(R.string.mode_changed));
                                            }
                                        }
                                    }
                                  });
                                  savedQueueDb.createQueueAndAddItemsInTask(title,
                                          createSlideshowItems, mActivity.getCurrentAppContext());
                                
                                try {
                                    if (mActivity != null) {
                                        mActivity.sendAnalytics("Gallery", "User created", "Slideshow created");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                Toast.makeText(mActivity, mActivity.getResources()
                                        .getString(R.string.playlist_empty_error_message),Toast.LENGTH_LONG).show();
                            }
                        }else{
                            // The queue path saves the given list in a background task; an empty
                            // or null list shows the empty-playlist toast instead.
                            if(playlist!=null && playlist.size()>0){
                                SavedQueueDb.get(mActivity).createQueueAndAddItemsInTask(title, playlist,
                                      mActivity.getCurrentAppContext());
                            }
                            else{
                                Toast.makeText(mActivity, mActivity.getResources()
                                        .getString(R.string.playlist_empty_error_message),Toast.LENGTH_LONG).show();
                            }
                        }
                        
                        dialogSaveQueue.dismiss();
                        
                        sendAnalytics("Playlist", 0, null);
                    }
                
                return false;
                }
            });
        
        // Clears only the typed title; the dialog stays open.
        dialogSaveQueue.findViewById(R.id.slideshow_name_clear_button).setOnClickListener(
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        try {
                            editText.setText("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    		
    		dialogSaveQueue.show();
		}
	}
	
	/**
	 * Mode 2 is the create-slideshow mode, and the done button shows only there and only with at
	 * least one picked item. For example mode 2 with 3 picks shows it, and mode 1 hides it.
	 * Tablets place the button in the TopBar, phones in the picture fragment.
	 */
	public void updateCreateSlideshowDoneButtonVisibility() {
		int mode = getSlideshowMode();
		if (topbar != null && mActivity.isTablet()) {
			final boolean doneVisible = (mode == 2) && createSlideshowItems.size() > 0;
			topbar.setDoneButtonVisibility(doneVisible ? View.VISIBLE : View.GONE);
		} else if (topbar != null && !mActivity.isTablet() &&  mActivity.getPictureItemsFragment() != null) {
			final boolean doneVisible = (mode == 2) && createSlideshowItems.size() > 0;
			mActivity.getPictureItemsFragment()
					.setDoneButtonVisibility(doneVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Applies the same rule for an explicit mode without touching any view.
	 */
	public int getDoneButtonVisibility(int mode) {
		boolean doneVisible = (mode == 2) && createSlideshowItems.size() > 0;
		return doneVisible ? View.VISIBLE : View.GONE;
	}

	public boolean isPlaylistEnabled() {
		return mApp.getPlayListItems().size() > 0;
	}

	/**
	 * Returns -1 when the application object is missing.
	 */
	public int getPlaylistSize() {
		return mApp != null ? mApp.getAllItemsCount() : -1;
	}

	public int getNowPlayingIndex() {
		return mApp != null ? mApp.getNowPlayingIndex() : -1;
	}

	/**
	 * Advances the queue. With more than one item and shuffle on, a random item other than the
	 * head becomes the new head: phones draw randInt(0, size-2) and play index r+1, tablets draw
	 * randInt(1, size-1), so for 5 items phones use r in 0..3 and play index 1..4. Otherwise the
	 * head is removed; with loop on it is appended and persisted at the tail, so [A,B,C] becomes
	 * [B,C,A], while with loop off it is dropped from the DB, giving [B,C]. Any exception is
	 * logged and swallowed.
	 */
	public void playNextItem() {
		try {
			if (mApp.getPlayListItems().size() > 1 && isShuffleEnabled()) {
				int randomFile = mApp.getPlayListItems().size() - 1;
				if(mActivity.isTablet()){
					randomFile = CommonFunctions.randInt(1, randomFile);
				}
				else{
					randomFile = CommonFunctions.randInt(0, randomFile - 1);
				}
				if(!mActivity.isTablet()){
					updatePlayListItems(mApp.getPlayListItems().get(randomFile+1));
				}
				else if(randomFile!=0){
					updatePlayListItems(mApp.getPlayListItems().get(randomFile));
				}
				notifyDataChanged();
			}
			else if (mApp.getPlayListItems().size() > 0) {
				MediaItem removedItem = mApp.getPlayListItems().get(0);

				// The picked multi-select entry is released only when the item leaves the queue
				// for good; a looped item stays picked.
				if (multimodeItems.isAdded(removedItem.getURI()) && !isLoopEnabled()) {
					multimodeItems.remove(removedItem.getURI());
				}
				mApp.getPlayListItems().remove(0);

				if (isLoopEnabled()) {
					mApp.getPlayListItems().add(removedItem);
					addToDB(removedItem, mApp.getPlayListItems().size());
				} else {
					removeFromDB(removedItem);
				}
				// The now-playing index is the new head's position in the full media list, and it
				// is -1 if the head is not there.
				if (mApp.getPlayListItems().size() > 0) {
					playMedia();
					mApp.setNowPlayingIndex(mApp.getAllMediaItems().indexOf(mApp.getPlayListItems().get(0)));
				} else {
					// An emptied queue is torn down on this fragment.
					PlaylistGallery playlist = this;
					
					
					if(playlist!=null){
						playlist.clearPlaylist();						
					}
					
				}
				if (onPlaylistListener != null) {
					onPlaylistListener.onPlaylistCurrentItemSelected(playlistManager.getCurrentItem());
					onPlaylistListener.onInfo(playlistManager.getCurrentItem(), false);
				}
			}
		    
		    notifyDataChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With loop on, rotates the tail item to the head and plays it: [A,B,C] becomes [C,A,B] and C
	 * plays. It does nothing on an empty queue or when loop is off.
	 */
	private void playLoopedPreviousItem() {
		if (mApp.getPlayListItems().size() > 0 && isLoopEnabled()) {
			ArrayList<MediaItem> playlist = playlistManager.getPlaylist();

			MediaItem lastItem = playlist.get(playlist.size() - 1);
			if (playlist.contains(lastItem)) {
				playlist.remove(lastItem);
			}
			playlist.add(0, lastItem);

			if (isLoopEnabled()) {
				addToDB(lastItem, mApp.getPlayListItems().size());
			} else {
				removeFromDB(lastItem);
			}

			playMedia();

			if (mApp.getPlayListItems().size() > 0) {
				mApp.setNowPlayingIndex(mApp
						.getAllMediaItems().indexOf(mApp.getPlayListItems().get(0)));
			}
			if (onPlaylistListener != null) {
				onPlaylistListener.onPlaylistCurrentItemSelected(playlistManager.getCurrentItem());
				onPlaylistListener.onInfo(playlistManager.getCurrentItem(), false);
			}

			notifyDataChanged();
		}
	}

	/**
	 * Steps back through the full media list rather than the queue. With now-playing index 3, item
	 * 2 is moved or inserted at the queue head, played, and the index becomes 2. Index 0 shows a
	 * toast, and a negative index does nothing.
	 */
	public void playPreviousItem() {
		
		int nowPlayingIndex = mApp.getNowPlayingIndex();

		if (nowPlayingIndex > 0) {
			MediaItem item = mApp.getAllMediaItems().get(nowPlayingIndex - 1);
			ArrayList<MediaItem> playlist = playlistManager.getPlaylist();
			if (playlist.contains(item)) {
				playlist.remove(item);
			}
			playlist.add(0, item);

			if (isLoopEnabled()) {
				addToDB(item, mApp.getPlayListItems().size());
			} else {
				removeFromDB(item);
			}

			playMedia();

			mApp.setNowPlayingIndex(nowPlayingIndex - 1);
			if (onPlaylistListener != null) {
				onPlaylistListener.onPlaylistCurrentItemSelected(playlistManager.getCurrentItem());
				onPlaylistListener.onInfo(playlistManager.getCurrentItem(), false);
			}

			notifyDataChanged();
		} else if(nowPlayingIndex == 0){
			Toast.makeText(mActivity, "There is no previous item", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Phones hide the overlay and details panel unconditionally; tablets act only when the overlay
	 * is visible. Nothing changes while the fragment is detached.
	 */
	public void hidePlayList() {
		if (getActivity() != null) {
			if (!((MediaPlayerActivity)getActivity()).isTablet()) {
				container_player_controls_video_details.setVisibility(View.GONE);
				container_playlist_fragment_click_area.setVisibility(View.GONE);
				btnPlaylist.setSelected(false);
				playlist_button.setSelected(false);

			} else {
				if (containerplaylistfragmentclickarea != null && containerplaylistfragmentclickarea.getVisibility() == View.VISIBLE) {
					containerplaylistfragmentclickarea.setVisibility(View.GONE);
					btnPlaylist.setSelected(false);
					playlist_button.setSelected(false);
				}
			}
		}
	}

	/**
	 * Slideshow modes 0 and 1 both refresh the controller; mode 2 and any other value leave the
	 * controls untouched.
	 */
	public void setViewControllers(int mode) {
		switch (mode) {
			case 0:
				showController();
				break;
			case 1:
				showController();
				break;
		}
	}

	/**
	 * Central refresh, and a no-op while detached. It resyncs the loop buttons, the adapter and
	 * the controller, then on phones updates the now-playing header from the head: images hide the
	 * time label and seek bar, and the thumbnail is loaded into the album art. On phones, an
	 * adapter with fewer than one row shows the empty-queue text and hides the buttons. Finally it
	 * posts PLAY_ITEM_UPDATED on EventBus.
	 */
	public void notifyDataChanged() {
		final Activity a = getActivity();
		if (a != null) {
		    refreshLoopModeState();

			if (playListAdapter != null) {
				playListAdapter.notifyDataSetChanged();
				updateIndex();
			}

			if (!((MediaPlayerActivity)getActivity()).isTablet() && mApp.getPlayListItems().size() > 0) {
				MediaItem playListItem = mApp.getPlayListItems().get(0);
				if (now_playing_video_container != null && now_playing_video_container instanceof CustomRatioRelativeLayout) {
					((CustomRatioRelativeLayout) now_playing_video_container).setMediaItem(playListItem);
				}
				if(playListItem instanceof ImageItem){
					playerControlTime.setVisibility(View.GONE);
					playerControlTime.setVisibility(View.GONE);
					seekBar.setVisibility(View.GONE);
				}
				else{
					playerControlTime.setVisibility(View.VISIBLE);
					seekBar.setVisibility(View.VISIBLE);
				}
				if (playListItem != null) {
					ImageFactory.get(getActivity()).LoadThumb(imgAlbumArt, playListItem);
				}
			}
			
			if (!((MediaPlayerActivity)getActivity()).isTablet() && txtQueueEmpty != null && rlytContainerButtons != null) {
				if (playListAdapter.getCount() < 1) {
					txtQueueEmpty.setVisibility(View.VISIBLE);
					txtQueueEmpty.setText(a.getResources().getString(R.string.queue_empty));
					rlytContainerButtons.setVisibility(View.INVISIBLE);
				} else {
					txtQueueEmpty.setVisibility(View.GONE);
					rlytContainerButtons.setVisibility(View.VISIBLE);
				}
			}
			
			Log.v(TAG,"notifyDataChanged");
			EventBus.getDefault().post(new Event(Event.Type.PLAY_ITEM_UPDATED));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e(TAG, "updatePlayListItemsonItemClick");

		if(!mActivity.isTablet()){
			updatePlayListItems(mApp.getPlayListItems().get(position+1));		
		}
		else if(position!=0){
			updatePlayListItems(mApp.getPlayListItems().get(position));		
		}
		notifyDataChanged();
	}

	/**
	 * Hides all three controller panels and both loop containers, then reveals one from the head's
	 * type; music shares the video panel, and radio also shows the loop and clear row. On phones
	 * the controller container appears only while container_menu's tag is false. The rest sets the
	 * button states from the head and queue size; an empty playlist instead clears the picture
	 * highlight, hides the overlay and shrinks the phone container.
	 */
	public void showController() {
		player_controller_pictures.setVisibility(View.GONE);
		player_controller_videos.setVisibility(View.GONE);
		player_controller_radio.setVisibility(View.GONE);
		
		loop_and_clear_container.setVisibility(View.GONE);
		loop_clear_queue_container.setVisibility(View.GONE);
		if (playlistManager != null && playlistManager.getPlaylist().size() > 0) {
			MediaItem nowPlayingItem = playlistManager
					.getPlaylist().get(0);
			Source source = nowPlayingItem.getSource();
            if (mActivity != null) {
				if (!mActivity.isTablet()) {
				    if(!(boolean)mActivity.container_menu.getTag()) {
					    getContainerplayercontroller().setVisibility(View.VISIBLE);
				    }
					if (mApp.getCurrentlySelectedContext() == AppContext.VIDEO) {
						loop_and_clear_container.setVisibility(View.VISIBLE);
					} else {
						loop_clear_queue_container.setVisibility(View.VISIBLE);
					}
					((MediaPlayerActivity)getActivity()).adjustContainerHeightForPlaylist(true);
				} else {
					if (mApp.getCurrentlySelectedContext() == AppContext.VIDEO) {
						loop_and_clear_container.setVisibility(View.VISIBLE);
					} else {
						loop_clear_queue_container.setVisibility(View.VISIBLE);
					}
				}
			}
			updatePictureContext(nowPlayingItem);
			if (nowPlayingItem instanceof ImageItem) {
				player_controller_pictures.setVisibility(View.VISIBLE);
			} else if (playlistManager != null
					&& playlistManager.getPlaylist().size() > 0
					&& playlistManager.getPlaylist().get(0) instanceof VideoItem) {
				player_controller_videos.setVisibility(View.VISIBLE);
			} else if (playlistManager != null
					&& playlistManager.getPlaylist().size() > 0
					&& playlistManager.getPlaylist().get(0) instanceof MusicItem) {
				player_controller_videos.setVisibility(View.VISIBLE);
			} else if (playlistManager != null
					&& playlistManager.getPlaylist().size() > 0
					&& playlistManager.getPlaylist().get(0) instanceof RadioItem) {
				txtCurrentItemTittleRadio.setText(playlistManager
						.getPlaylist().get(0).getTitle());
				player_controller_radio.setVisibility(View.VISIBLE);
				loop_and_clear_container.setVisibility(View.VISIBLE);
			}
			// The timer shows only for an image head outside slideshow mode 0.
			if (nowPlayingItem instanceof ImageItem && getSlideshowMode() != 0) {
				btnTimerGallery.setVisibility(View.VISIBLE);
			} else {
				btnTimerGallery.setVisibility(View.GONE);
			}

			if (playerControlCurrentlyPlayingTextView != null) {
				playerControlCurrentlyPlayingTextView
						.setText(nowPlayingItem.getTitle());
			}
			if (mApp.getCurrentlySelectedContext() == AppContext.GALLERY) {
				btnPrevious.setVisibility(View.VISIBLE);
			} else if (mActivity.isTablet()) {
				btnPrevious.setVisibility(View.INVISIBLE);
			} else {
				btnPrevious.setVisibility(View.GONE);
			}
			if (nowPlayingItem != null && nowPlayingItem.isSharable()) {
				setEnableShareButton(true);
			} else {
				setEnableShareButton(false);
			}
			// Info is enabled when the item has a description or comes from one of the listed
			// sources.
			if (nowPlayingItem != null && (!TextUtils.isEmpty(nowPlayingItem.getDescription()) || nowPlayingItem.getSource() == Source.LOCAL || nowPlayingItem.getSource() == Source.FACEBOOK || nowPlayingItem.getSource() == Source.FLICKR || nowPlayingItem.getSource() == Source.PICASA || nowPlayingItem.getSource() == Source.CLOUD || nowPlayingItem.getSource() == Source.DLNA || nowPlayingItem.getSource() == Source.SMB)) {
				setEnableInfoButton(true);
			} else {
				setEnableInfoButton(false);
			}
			// The playlist button is disabled only on a tablet, in the GALLERY context, in
			// slideshow mode 0, while the TopBar slideshow panel is visible.
			if (nowPlayingItem == null || mApp.getCurrentlySelectedContext() != AppContext.GALLERY || getSlideshowMode() != 0 || !mActivity.isTablet() || !TopBar.get(mActivity).isSlideshowPanleVisible()) {
				setEnablePlaylistButton(true);
			} else {
				setEnablePlaylistButton(false);
			}
			// Next needs at least two queued items, and previous additionally needs loop on, so a
			// single-item queue disables both.
			if (nowPlayingItem == null || playlistManager.getPlaylist().size() >= 2) {
				setEnableNextButton(true);
			} else {
				setEnableNextButton(false);
			}
			if (!isLoopEnabled() || playlistManager.getPlaylist().size() <= 1) {
				setEnablePreviousButton(false);
			} else {
				setEnablePreviousButton(true);
			}
		} else {
			updatePictureContext(null);
			hidePlayList();
			if (getActivity() != null && !((MediaPlayerActivity)getActivity()).isTablet()) {
				((MediaPlayerActivity) getActivity()).adjustContainerHeightForPlaylist(false);
			}
		}
	}

	/**
	 * Each setEnable helper pairs the enabled flag with alpha: 1 when enabled and 0.6 when
	 * disabled. Views absent on the current form factor are skipped.
	 */
	private void setEnableInfoButton(boolean isEnabled) {
		if (info_button != null) {
			info_button.setEnabled(isEnabled);
			info_button.setAlpha(isEnabled ? 1f : 0.6f);
		}
		if (btnInfo != null) {
			btnInfo.setEnabled(isEnabled);
			btnInfo.setAlpha(isEnabled ? 1f : 0.6f);
		}
		if (player_info_button != null) {
			player_info_button.setEnabled(isEnabled);
			player_info_button.setAlpha(isEnabled ? 1f : 0.6f);
		}
	}

	private void setEnableShareButton(boolean isEnabled) {
		if (player_share_button != null) {
			player_share_button.setEnabled(isEnabled);
			player_share_button.setAlpha(isEnabled ? 1f : 0.6f);
		}
	}

	private void setEnablePlaylistButton(boolean isEnabled) {
		if (playlist_button != null) {
			playlist_button.setEnabled(isEnabled);
			playlist_button.setAlpha(isEnabled ? 1f : 0.6f);
		}
		if (btnPlaylist != null) {
			btnPlaylist.setEnabled(isEnabled);
			btnPlaylist.setAlpha(isEnabled ? 1f : 0.6f);
		}
	}
	private void setEnablePlayPauseButton(boolean isEnabled) {
		if (player_control_play_pause_button != null) {
			player_control_play_pause_button.setEnabled(isEnabled);
			player_control_play_pause_button.setAlpha(isEnabled ? 1f : 0.6f);
		}
		if (btnPlayPause != null) {
			btnPlayPause.setEnabled(isEnabled);
			btnPlayPause.setAlpha(isEnabled ? 1f : 0.6f);
		}
		if (btnPlayPauseRadio != null) {
			btnPlayPauseRadio.setEnabled(isEnabled);
			btnPlayPauseRadio.setAlpha(isEnabled ? 1f : 0.6f);
		}
	}
	private void setEnableNextButton(boolean isEnabled) {
		if (btnPlayNext != null) {
			btnPlayNext.setEnabled(isEnabled);
			btnPlayNext.setAlpha(isEnabled ? 1f : 0.6f);
		}
		if (player_control_play_next_button != null) {
			player_control_play_next_button.setEnabled(isEnabled);
			player_control_play_next_button.setAlpha(isEnabled ? 1f : 0.6f);
		}
	}
	private void setEnablePreviousButton(boolean isEnabled) {
		if (btnPrevious != null) {
			btnPrevious.setEnabled(isEnabled);
			btnPrevious.setAlpha(isEnabled ? 1f : 0.6f);
		}
	}

	/**
	 * Starts whatever PlaylistManager treats as current; it needs playlistManager, which is set in
	 * onCreate.
	 */
	public void playMedia() {
	    
		playlistManager.play(mActivity);
	}

	/**
	 * Runs showController only while attached.
	 */
	public void updateIndex() {
		Activity a = getActivity();
		if (a != null) {
			showController();
		}
	}

	/**
	 * Despite the shared name, performs the fuller notifyDataChanged refresh, which itself ends in
	 * showController.
	 */
	public void updateIndex(MediaPlayerApplication app) {
		notifyDataChanged();
	}

	/**
	 * Tells the picture fragment which item heads the queue (null when the queue is empty);
	 * failures such as a detached activity are logged.
	 */
	public void updatePictureContext(MediaItem playListItem) {
		try {
			PictureItemsFragment fragment = ((MediaPlayerActivity) getActivity()).getPictureItemsFragment();
			if (fragment != null) {
				fragment.setPlaylistCurrentItem(playListItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface OnGalleryPlayListListener {
		void onCloseItem(int position);
		void onNotifyDatasetChanged();
		
		void onClearPlaylist();
	}

	/**
	 * Removes the item from the queue, the multi-select picks and the DB. Playback restarts only
	 * when the removed item was the one playing.
	 */
	public void onItemRemoved(MediaItem item) {
		mApp.getPlayListItems().remove(item);

		multimodeItems.remove(item.getURI());
		if (item == playlistManager.getCurrentItem()) {
			playMedia();
		}
		removeFromDB(item);
		notifyDataChanged();

	}

	/**
	 * Skipped while the user is dragging or within two seconds of a seek. Otherwise it moves the
	 * thumb to the elapsed seconds and sets the label to the hours-trimmed elapsed time, " / ",
	 * and the item's duration string.
	 */
	public void onTimeElapsedUpdate(int timeinSeconds) {
		if(!lockSeekbar){
			seekBar.setProgress(timeinSeconds);		
			
			
			try{
					String time_str = TimeUtilities
							.seconds2DurationString2(timeinSeconds);
					playerControlTime.setText(TimeUtilities.trimhours(time_str)
							+ " / " + getCurrentItem().getDurationString());
					updateCurrentItemDuration();

			}
			catch(Exception e){
			e.printStackTrace();
			}
		}		
	}
	public void updateCurrentItemDuration(){
		try{
			String duration = this.getCurrentItem().getDurationString();
			if (!getCurrentItem().getDurationString().equals("00.00")
					&& !getCurrentItem().getDurationString()
							.equals(duration)) {
				getCurrentItem().setDurationString(
						TimeUtilities.trimhours(duration));
			}
			
			if (!getCurrentItem().getDurationString().equals("00.00")
					&& CalviNixController.getCurrentItem() != null
					&& !getCurrentItem().getDurationString()
							.equals(duration)
					&& mApp.deviceMode == DeviceMode.EXTERNAL) {

				getDuration();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Maps the renderer's transport state to button selection and status text. A null state defers
	 * to the on-device MusicPlayer's playing flag. PAUSED_PLAYBACK keeps the gallery button
	 * selected for images, so a paused renderer does not flip the slideshow control. The stopped
	 * case compares against the localized stopped string.
	 */
	public void onTransportStateUpdate() {
		Log.e(TAG,"updatePlayListItemsonTransportStateUpdate");
		final String transportState = CalviNixController.getCurrentState();

		Log.e("onTransportStateUpdate", "transport state is "+transportState);
		MediaPlayerActivity activity = (MediaPlayerActivity)getActivity() ;
		if(activity!=null){
			activity.onZTVTransportStateUpdate();
		}
		if (transportState != null) {
			if (transportState.equals("PLAYING")) {

				if (player_control_play_pause_button != null) {
					player_control_play_pause_button.setSelected(true);
				}
				if (btnPlayPause != null) {
					btnPlayPause.setSelected(true);
				}
				if (btnPlayPauseRadio != null) {
					btnPlayPauseRadio.setSelected(true);
				}
				updatePlaybackStatus(getResources()
						.getString(R.string.on_tv));
			}
			else if (transportState.equals("PAUSED_PLAYBACK")) {
				if (player_control_play_pause_button != null) {									
					player_control_play_pause_button.setSelected(false);
				}
				if (btnPlayPause != null) {
					if(playlistManager!=null){
						if(playlistManager.getCurrentItem()!=null){
							if(playlistManager.getCurrentItem().getMediaType()!=null){
								if(playlistManager.getCurrentItem().getMediaType()==CalviNixMediaItem.MediaType.IMAGE){
									
								}
								else{
									btnPlayPause.setSelected(false);
								}
							}
						}
					}
				}
				if (btnPlayPauseRadio != null) {
					btnPlayPauseRadio.setSelected(false);
				}
				updatePlaybackStatus(getResources()
						.getString(R.string.paused));
			} 
			else if(transportState.equals("TRANSITIONING")){
				updatePlaybackStatus(getResources()
						.getString(R.string.loading));
				MediaItem currentItem = playlistManager.getCurrentItem();
				if(currentItem!=null){
					if (currentItem.getTitle() != null) {
						playerControlCurrentlyPlayingTextView
							.setText(currentItem.getTitle());
					}
				}
					
			}
			else if (transportState.equals("" + getResources().getString(R.string.stopped))) {
				updatePlaybackStatus(transportState);
				if (player_control_play_pause_button != null) {
					player_control_play_pause_button.setSelected(false);
				}
				if (btnPlayPause != null) {
					if (playlistManager != null) {
						if (playlistManager.getCurrentItem() != null) {
							if (playlistManager.getCurrentItem()
									.getMediaType() != null) {
								final CalviNixMediaItem.MediaType type = playlistManager.getCurrentItem().getMediaType();
								try {
									String curerntStatus = CalviNixController.getCurrentStatus();
									if ((transportState != null) && (curerntStatus != null)) {
										// A stop with status ERROR_OCCURRED is treated as the end
										// of the item, so the queue advances and an error toast
										// shows. A plain stop resets the slideshow state unless
										// the last ended item was a video.
										if (curerntStatus.equals("ERROR_OCCURRED")) {
											onMediaPlaybackEndedUpdate();
											try {
												Activity a = getActivity();
												if (a != null) {
													Toast.makeText(a, a.getResources()
																	.getString(R.string.vlc_error), Toast.LENGTH_SHORT)
															.show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											if (!lastPlayedItemWasVideo) {
												playlistManager.slideShowState = PlaylistManager.SlideShowState.SLIDESHOWNOTPLAYING;
											}
										}
										btnPlayPause.setSelected(false);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					if (btnPlayPauseRadio != null) {
						btnPlayPauseRadio.setSelected(false);
					}
					playerControlTime.setText("00:00 / 00:00");
					seekBar.setProgress(0);

					if (playerControlCurrentlyPlayingTextView != null) {
						playerControlCurrentlyPlayingTextView.setText("");
					}
				}
				if (btnPlayPauseRadio != null) {
					btnPlayPauseRadio.setSelected(false);
				}
				playerControlTime.setText("00:00 / 00:00");
				seekBar.setProgress(0);
				if (playerControlCurrentlyPlayingTextView != null) {
					playerControlCurrentlyPlayingTextView.setText("");
				}
			}
			Log.e(TAG, "onTransportStateUpdate  "+transportState);
		}
		else{
			if(MusicPlayer.getInstance(mApp)!=null){
				if(MusicPlayer.getInstance(mApp).isPlaying()){
					updatePlaybackStatus(getResources()
							.getString(R.string.playing));
				}
				else{
					updatePlaybackStatus(getResources()
							.getString(R.string.paused));
				}
				
			}
		}
		Log.e(TAG,"onTransportStateUpdate  "+transportState);
	}
	
	/**
	 * Deselects every play/pause button without touching playback.
	 */
	public void playStoped() {
		if (player_control_play_pause_button != null) {
			player_control_play_pause_button.setSelected(false);
		}
		if (btnPlayPause != null) {
			btnPlayPause.setSelected(false);
		}
		if (btnPlayPauseRadio != null) {
			btnPlayPauseRadio.setSelected(false);
		}
	}

	/**
	 * Pushes a volume reported by the renderer into the manager.
	 */
	public void onVolumeUpdate(int volume) {
		if (playlistManager != null) {
			playlistManager.setVolume(volume);
		}
	}

	/**
	 * Stores the reported mute flag, then shows the manager's resulting flag on the tablet mute
	 * button.
	 */
	public void onMuteUpdate(boolean mute) {
		if (playlistManager != null) {
			playlistManager.setMute(mute);
			if (player_control_mute_button != null) {
				player_control_mute_button.setSelected(playlistManager.isMute());
			}
			Log.e("", "onMuteUpdated" + mute);
		}
	}

	/**
	 * Advances the queue when an item ends, except when the head is a RadioItem or the queue is
	 * empty.
	 */
	public void onMediaPlaybackEndedUpdate() {
		if (playlistManager != null) {
			if (playlistManager.getPlaylist().size() > 0 && !(playlistManager.getPlaylist().get(0) instanceof RadioItem)) {
				
				playNextItem();
			}
		}
	}

	/**
	 * Starts from the head's stored duration, with -1 mapped to 0. In ANDROID mode with music
	 * playing it reads MusicPlayer's milliseconds divided by 1000; in EXTERNAL mode it reads the
	 * renderer's current item. The result is written back to the item, and the seek maximum
	 * becomes seconds minus 2, so 240 gives 238 and 0 gives -2. Returns the seconds.
	 */
	private int getDuration() {
		int durationInSeconds = 0;
		PlaylistItems<MediaItem> items = playlistManager.getPlaylist();
		if (items != null && items.size() > 0) {
			MediaItem item = playlistManager.getPlaylist().get(0);
			if (item != null) {
				durationInSeconds = item.getDuration();
				if (durationInSeconds == -1) {
					durationInSeconds = 0;
				}
				if(mApp != null){
					if(mApp.getDeviceMode() == DeviceMode.ANDROID && MusicPlayer.getInstance(mActivity).isPlaying()){
						try {
							durationInSeconds =  MusicPlayer.getInstance(mActivity).getDuration()/1000;
							item.setDuration(durationInSeconds);
							String durationString = TimeUtilities
									.seconds2DurationString2(durationInSeconds);
							getCurrentItem().setDurationString(durationString);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if(mApp.getDeviceMode() == DeviceMode.EXTERNAL){
						CalviNixMediaItem zmediaitem = null;
						try {
							zmediaitem = CalviNixController.getCurrentItem();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(zmediaitem != null){
							durationInSeconds = zmediaitem.getDuration();
							item.setDuration(durationInSeconds);
							String durationString = TimeUtilities
									.seconds2DurationString2(durationInSeconds);
							getCurrentItem().setDurationString(durationString);
						}
					}	
				}
			}
			if(seekBar!=null){
				seekBar.setMax(durationInSeconds - 2);
			}			
		}		
		return durationInSeconds;
	}
	
	/**
	 * Progress is in seconds, the unit used by setProgress and seekMedia. The lock set on touch
	 * stays for two seconds after release so late progress reports do not pull the thumb back, and
	 * only user drags rewrite the time label.
	 */
	private SeekBar.OnSeekBarChangeListener onMediaSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			lockSeekbar = true;

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					lockSeekbar = false;
				}
			}, 2 * 1000);

			if (playlistManager != null) {
				playlistManager.seekMedia(seekBar.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			lockSeekbar = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			try {
				if (fromUser) {
					String time_str = TimeUtilities
							.seconds2DurationString2(progress);
					playerControlTime.setText(TimeUtilities.trimhours(time_str)
							+ " / " + getCurrentItem().getDurationString());
					updateCurrentItemDuration();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Callbacks from the on-device MusicPlayer. Title and play-state changes go through helpers
	 * that post to the UI thread, and completion resets the buffer and timer before advancing the
	 * queue.
	 */
	MusicPlayer.MusicPlayerListener musicPlayerListener = new MusicPlayer.MusicPlayerListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			setBuffer(percent);
		}

		@Override
		public void onPlaybackStarted() {
			updateNowPlayingTitle();
			getDuration();
		}

		@Override
		public void onPlaybackPaused() {
			pausePlayState();
		}

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			Log.e(TAG, "MusicPlayer: onCompletion");

			Activity a = getActivity();
			if (a != null) {
				a.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setBuffer(0);
						cancelTimer();
						onMediaPlaybackEndedUpdate();
					}
				});
			}
		}

		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
			Log.e(TAG, "MusicPlayer: onError");
			setBuffer(0);
			cancelTimer();
			return false;
		}

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			Log.e(TAG, "MusicPlayer: onPrepared");
			updatePlaybackStatus(mActivity.getResources().getString(R.string.loading));
			updateNowPlayingTitle();
			mediaPlayer.start();
			MediaItem mi = playlistManager.getCurrentItem();
			if (mi instanceof MusicItem && mApp.getDeviceMode() == DeviceMode.ANDROID && ((mi.getSource() == Source.PODCASTS && mi.getDuration() == -1) || mi.getSource() == Source.SMB)) {
				int durationInSeconds = MusicPlayer.getInstance(mApp.getApplicationContext()).getDuration() / 1000;
				mi.setDuration(durationInSeconds);
			}
		}

		@Override
		public void onProgress(int timestamp) {
			mActivity.getPlaylistGallery().onTimeElapsedUpdate(timestamp / 1000);

			if (MusicPlayer.getInstance(getActivity()).isPlaying()) {
				updateNowPlayingTitle();
			}
		}

		@Override
		public void onMuteUpdate(boolean mute) {
			PlaylistGallery.this.onMuteUpdate(mute);
		}
	};

	public MusicPlayer.MusicPlayerListener getMusicPlayerListener() {
		return musicPlayerListener;
	}

	/**
	 * cancelTimer and setBuffer below only delegate to MusicPlayer when an instance is returned.
	 */
	private void cancelTimer() {
		MusicPlayer musicPlayer = MusicPlayer.getInstance(getActivity());
		if (musicPlayer != null) {
			musicPlayer.cancelTimer();
		}
	}

	private void setBuffer(int percent) {
		MusicPlayer musicPlayer = MusicPlayer.getInstance(getActivity());
		if (musicPlayer != null) {
			musicPlayer.setBuffer(percent);
		}
	}

	/**
	 * On the UI thread, shows the current title, selects every play/pause button and sets the
	 * playing status; nothing happens while detached.
	 */
	private void updateNowPlayingTitle() {
		final Activity a = getActivity();
		if (a != null) {
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (playerControlCurrentlyPlayingTextView != null) {
						MediaItem currentItem = playlistManager.getCurrentItem();
						if (currentItem != null) {
							playerControlCurrentlyPlayingTextView.setText(currentItem.getTitle());
						}
					}

					if (player_control_play_pause_button != null) {
						player_control_play_pause_button.setSelected(true);
					}
					if (btnPlayPause != null) {
						btnPlayPause.setSelected(true);
					}
					if (btnPlayPauseRadio != null) {
						btnPlayPauseRadio.setSelected(true);
					}

					updatePlaybackStatus(getResources().getString(R.string.playing));
				}
			});
		}
	}

	/**
	 * UI-thread mirror of updateNowPlayingTitle for the paused state; the title is left as it is.
	 */
	private void pausePlayState() {
		final Activity a = getActivity();
		if (a != null) {
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (player_control_play_pause_button != null) {
						player_control_play_pause_button.setSelected(false);
					}
					if (btnPlayPause != null) {
						btnPlayPause.setSelected(false);
					}
					if (btnPlayPauseRadio != null) {
						btnPlayPauseRadio.setSelected(false);
					}

					updatePlaybackStatus(getResources().getString(R.string.paused));
				}
			});
		}
	}

	public void resetPlayback() {
		if (playlistManager != null) {
			playlistManager.reset();
		}
	}

	/**
	 * Replays the current item on MusicPlayer only when it is a MusicItem; other types are
	 * ignored.
	 */
	public void restart() {
		if (playlistManager != null) {
			MediaItem mi = playlistManager.getCurrentItem();
			if (mi != null && mi instanceof MusicItem) {
				MusicPlayer musicPlayer = MusicPlayer.getInstance(getActivity());
				if (musicPlayer != null) {
					musicPlayer.play(mi);
				}
			}
		}
	}

	/**
	 * Ignores a null or empty list. In AUTOMATIC mode the whole list is rebuilt as an auto queue
	 * starting at the position, with Source.WEB. In MANUAL mode the chosen item is persisted at
	 * index 0 and made the head.
	 */
	public void queuePlayNow(List<MediaItem> addQueueItemsPojos, int nowPlayingPosition) {
		if (addQueueItemsPojos != null && addQueueItemsPojos.size() > 0) {
			if (mApp.getQueueMode() == QueueMode.AUTOMATIC) {
				if (addQueueItemsPojos instanceof ArrayList) {
					createAutoPlaylist((ArrayList) addQueueItemsPojos, mApp.getCurrentlySelectedContext(), Source.WEB, nowPlayingPosition);
				}
			} else {
				addToDB(addQueueItemsPojos.get(nowPlayingPosition), 0);
				updatePlayListItems(addQueueItemsPojos.get(nowPlayingPosition));
			}
			updateIndex(mApp);
		}
	}

	/**
	 * Leaving AUTOMATIC mode keeps only the head, persisting it through addToDB's index -1 path,
	 * and drops the rest. The mode is then MANUAL and the chosen item goes to index 1: auto
	 * [A,B,C] plus X becomes [A,X].
	 */
	public void queuePlayNext(List<MediaItem> addQueueItemsPojos, int nowPlayingPosition) {
		
		Log.e(TAG,"updatePlayListItemsqueuePlayNext");
		if (mApp.getQueueMode() == QueueMode.AUTOMATIC) {
			addToDB(mApp.getPlayListItems().get(0), -1);
			mApp.getPlayListItems().subList(1, mApp.getPlayListItems().size()).clear();
		}
		mApp.setQueueMode(QueueMode.MANUAL);
		addToDB(addQueueItemsPojos.get(nowPlayingPosition), 1);
		mApp.updatePlayListItems(addQueueItemsPojos.get(nowPlayingPosition), 1);
		updateIndex(mApp);
	}

	/**
	 * Same mode switch as queuePlayNext, but the item is appended at the end: [A] plus X becomes
	 * [A,X] with X stored at index 1.
	 */
	public void queueAddtoQueue(List<MediaItem> addQueueItemsPojos, int nowPlayingPosition) {
		if (mApp.getQueueMode() == QueueMode.AUTOMATIC) {
			addToDB(mApp.getPlayListItems().get(0), -1);
			mApp.getPlayListItems().subList(1, mApp.getPlayListItems().size()).clear();
		}
		mApp.setQueueMode(QueueMode.MANUAL);
		addToDB(addQueueItemsPojos.get(nowPlayingPosition), mApp.getPlayListItems().size());
		mApp.updatePlayListItems(addQueueItemsPojos.get(nowPlayingPosition), mApp.getPlayListItems().size());
		updateIndex(mApp);
	}

	/**
	 * Maps the stored selected-media string to a numeric context: gallery 2, video 1, music 3,
	 * browse 4, anything else -1. A new item in MANUAL mode gets a row at the index only when the
	 * context is known and the index is 0 or more. In AUTOMATIC mode, an already queued item with
	 * index -1 is written as row 0 and the auto-populated rows are cleared. A duplicate in MANUAL
	 * mode rewrites the whole order instead.
	 */
	private void addToDB(MediaItem item, int index) {
		String context = preferenceManager.getSelectedMedia();
		int selectedContext = -1;
		if (context.equalsIgnoreCase("gallery")) {
			selectedContext = 2;
		} else if (context.equalsIgnoreCase("video")) {
			selectedContext = 1;
		} else if (context.equalsIgnoreCase("music")) {
			selectedContext = 3;
		} else if (context.equalsIgnoreCase("browse")) {
			selectedContext = 4;
		}
		if (!checkDuplication(item) && mApp.getQueueMode() == QueueMode.MANUAL) {
			if (context != null && selectedContext != -1 && index > -1) {
				DBHelper.getInstance(getActivity())
						.getPlaylistDBTableManager()
						.addMediaItem(item, index, selectedContext);
			}

		} else {
			if (mApp.getPlayListItems().contains(item)
					&& mApp.getQueueMode() == QueueMode.AUTOMATIC) {
				if (index == -1) {
					DBHelper.getInstance(getActivity())
							.getPlaylistDBTableManager()
							.addMediaItem(item, 0, selectedContext);
					DBHelper.getInstance(getActivity())
							.getPlaylistDBTableManager()
							.clearAutoPopulatedQueueItems();
				}
			} else if (mApp.getPlayListItems() != null
					&& mApp.getQueueMode() == QueueMode.MANUAL) {
				
				DBHelper.getInstance(getActivity())
						.getPlaylistDBTableManager()
						.updatePlayListOrder(mApp.getPlayListItems());
			}
		}
	}

	/**
	 * An item counts as queued when it is contained in the queue, when a video shares a non-null
	 * id with a queued video, or when a queued item has the same non-null URI.
	 */
	private boolean checkDuplication(MediaItem mediaItem) {
		if (mApp.getPlayListItems().contains(mediaItem)) {
			return true;
		} else {
			for (MediaItem item : mApp.getPlayListItems()) {
				if (mediaItem instanceof VideoItem && item instanceof VideoItem) {
					if (((VideoItem) mediaItem).getId() != null && ((VideoItem) mediaItem).getId().equals(((VideoItem) item).getId())) {
						return true;
					}
				}
				if (mediaItem.getURI() != null && mediaItem.getURI().equals(item.getURI())) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Uses the same matching rules as checkDuplication, but returns the queued instance that
	 * matched, or null when none matches.
	 */
	private MediaItem removeDuplication(MediaItem mediaItem) {
		if (mApp.getPlayListItems().contains(mediaItem)) {
			return mediaItem;
		} else {
			for (MediaItem item : mApp.getPlayListItems()) {
				if (mediaItem instanceof VideoItem && item instanceof VideoItem) {
					if (((VideoItem) mediaItem).getId() != null && ((VideoItem) mediaItem).getId().equals(((VideoItem) item).getId())) {
						return item;
					}
				}
				if (mediaItem.getURI() != null && mediaItem.getURI().equals(item.getURI())) {
					return item;
				}
			}
			return null;
		}
	}

	/**
	 * MANUAL mode removes from the manual table; otherwise the auto-populated table is used, and a
	 * null item always takes that auto-populated path.
	 */
	private void removeFromDB(MediaItem item) {
		if (item != null && mApp.getQueueMode() == QueueMode.MANUAL) {
			DBHelper.getInstance(getActivity())
					.getPlaylistDBTableManager().removeMediaItem(item);
		} else {
			DBHelper.getInstance(getActivity())
					.getPlaylistDBTableManager().removeAutoPopulatedQueueItem(item);
		}
	}

	/**
	 * Makes the item the new head, replacing the old head; an empty queue is left untouched. With
	 * loop on the old head is kept at the tail: [A,B,C] choosing C becomes [A,B,C,A], then
	 * [A,B,A], then [C,A,B,A], then [C,B,A]. With loop off the old head is dropped and removed
	 * from the DB: [A,B,C] choosing C gives [C,B]. The index, the manager's playlist and playback
	 * follow.
	 */
	public void updatePlayListItems(MediaItem item) {
		Log.e(TAG,"updatePlayListItems");
		
		final PlaylistItems<MediaItem> queueItems = mApp.getPlayListItems();
		MediaItem removedItem = null;
		if (queueItems.size() > 0) {
			removedItem = queueItems.get(0);
		}

		if (queueItems.size() > 0) {
			if (isLoopEnabled()) {
				if (queueItems.size() > 1) {
					queueItems.add(removedItem);
					queueItems.remove(removeDuplication(item));
					queueItems.add(0, item);
					queueItems.remove(1);
				}
				else{
					queueItems.remove(removedItem);
					queueItems.add(item);
				}
				if (removedItem != null) {
					addToDB(removedItem, mApp.getPlayListItems().indexOf(item));
				}
	
				mApp.setNowPlayingIndex(mApp
						.getAllMediaItems().indexOf(queueItems.get(0)));
	
				playlistManager.setPlaylist(queueItems);
	
				playMedia();
	
			} else {
				if (queueItems.size() > 1) {
					queueItems.remove(item);
					queueItems.remove(removeDuplication(item));
					queueItems.add(0, item);
					queueItems.remove(1);
				}
				else{
					queueItems.remove(removedItem);
					queueItems.add(item);
				}
				if (removedItem != null) {
					removeFromDB(removedItem);
				}
				mApp.setNowPlayingIndex(mApp
						.getAllMediaItems().indexOf(queueItems.get(0)));
	
				playlistManager.setPlaylist(queueItems);
	
				playMedia();
	
			}
		}
	}

	public void setSelectedInfoButton(boolean isSelected) {
		if (info_button != null) {
			info_button.setSelected(isSelected);
		}
		if (btnInfo != null) {
			btnInfo.setSelected(isSelected);
		}
	}

	/**
	 * Closes whichever of the two dialogs is open.
	 */
	public void dismissDialog() {
		if (dialogClearPlaylist != null) {
			if (dialogClearPlaylist.isShowing()) {
				dialogClearPlaylist.dismiss();
			}
		}
		if (dialogSaveQueue != null) {
			if (dialogSaveQueue.isShowing()) {
				dialogSaveQueue.dismiss();
			}
		}
	}

	/**
	 * Posts to the root view so the change runs on the UI thread. The pip and source buttons
	 * become INVISIBLE, which keeps their layout space.
	 */
	public void showProximusRemoteControls(final boolean show) {
		if(mParentView!=null)
		{
			mParentView.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						mParentView.findViewById(R.id.player_control_pip_button).setVisibility(show?View.VISIBLE:View.INVISIBLE);
						mParentView.findViewById(R.id.player_control_source_button).setVisibility(show?View.VISIBLE:View.INVISIBLE);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onSlideshowModeChanged(int newMode) {
		if(mApp.getCurrentlySelectedContext()== AppContext.GALLERY){
			multimodeItems.clear();
			createSlideshowItems.clear();
			try {
				PlaylistManager.getInstance(mApp).clearPlaylist();
				PlaylistManager.getInstance(mApp).resetCurrentItem();
				clearPlaylist();
			} catch (Exception e) {

				// don't care
			}
			onPlaylistListener
					.onPlaybackStatusUpdated(getResources().getString(R.string.mode_changed));
		}
		
		updateCreateSlideshowDoneButtonVisibility();
	}
	@Override
	public void onContextChanged() {
	}

	@Override
	public void onSaveSlideshowClick(View v) {
		saveQueue(createSlideshowItems, true, AppContext.GALLERY);
	}
	
	/**
	 * Gallery items, unless they come from a saved playlist, follow the slideshow mode. Mode 0
	 * replaces the queue with the single tapped picture. Mode 1 appends the item to the existing
	 * picks, the full media list and the queue without a list update, or starts a new pick set
	 * when none exists. Mode 2 toggles the item in the create set. Every other case switches to
	 * AUTOMATIC, replaces the manual DB rows, loads the whole list starting at the position, saves
	 * the auto queue in a background task and posts an EventBus update.
	 */
	public void createAutoPlaylist(final ArrayList<MediaItem> mediaItemArrayList, AppContext context, Source source,
			int position) {
		boolean isNotPlaylist = true;
		if (source != null && source == (Source.PLAYLIST) && context == AppContext.GALLERY) {
			isNotPlaylist = false;
		}
		MediaItem selectedItem = mediaItemArrayList.get(position);
		
		if(context == AppContext.GALLERY && isNotPlaylist){			
			int slideShowMode = getSlideshowMode();
			if (slideShowMode == 0) {
				updatePlaybackStatus(mActivity.getResources()
						.getString(R.string.loading));
				ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
				mediaItems.add(mediaItemArrayList.get(position));

				mApp.setAllMediaItems(context, mediaItems, 0, true);
				updateIndex(mApp);
				mActivity.showPlaylist(true);
				setViewControllers(slideShowMode);
				
			} else if (slideShowMode == 1) {
				if (multimodeItems.size() > 0) {
					if (!multimodeItems.isAdded(selectedItem)) {
						PlaylistItems<MediaItem> items = mApp.getPlayListItems();
						multimodeItems.add(selectedItem);
						mApp.getAllMediaItems().add(selectedItem);
						items.addWithoutUpdate(selectedItem);
						updateIndex(mApp);

					}
					mActivity.showPlaylist(true);
					setViewControllers(slideShowMode);
				} else {
					multimodeItems.clear();
					multimodeItems.add(selectedItem);
					mApp.setAllMediaItems(context, multimodeItems, 0, true);
					updateIndex(mApp);
					mActivity.showPlaylist(true);
					setViewControllers(slideShowMode);
				}
			} else if (slideShowMode == 2) {
				updatePlaybackStatus(mActivity.getResources()
						.getString(R.string.loading));
				MediaItem item = mediaItemArrayList.get(position);
				if (createSlideshowItems.isAdded(item)) {
					createSlideshowItems.remove(item.getURI());
				} else {
					createSlideshowItems.add(item);
				}
				updateCreateSlideshowDoneButtonVisibility();
				mActivity.showPlaylist(false); // Never open the playlist
												// in create slideshow
												// mode.
			}
			onPlaylistListener.onPlaybackStatusUpdated(getResources().getString(R.string.mode_changed));
		}
		else{
			
			updatePlaybackStatus(mActivity.getResources()
					.getString(R.string.loading));
			mApp.setQueueMode(QueueMode.AUTOMATIC);

			if (mediaItemArrayList != null && mediaItemArrayList.size() > 0) {
				DBHelper.getInstance(getActivity())
						.getPlaylistDBTableManager().clearMediaItems();
				mApp.setAllMediaItems(context, mediaItemArrayList, position, true);
				updateIndex(mApp);
				showController();
				mActivity.showPlaylist(true);
				DBHelper.getInstance(getActivity())
						.getPlaylistDBTableManager().saveAutoPopulatedQueueItemsInTask(mediaItemArrayList, context, position);
			}
			Log.d("", "EventBus :: createAutoPlaylist from PlaylistGallery");
			EventBus.getDefault().post(new Event(Event.Type.PLAY_ITEM_UPDATED));
		}
	}
	
	/**
	 * Last status text pushed through updatePlaybackStatus; empty until the first update.
	 */
	String playBackStatus = "";
	/**
	 * Pictures picked in slideshow mode 1; playNextItem releases them as they leave the queue.
	 */
	public MultiModeArray multimodeItems = new MultiModeArray();
	/**
	 * Pictures collected in create-slideshow mode 2; they drive the done button and are saved
	 * through saveQueue.
	 */
	public MultiModeArray createSlideshowItems = new MultiModeArray();
	private boolean isClickable = true;

	/**
	 * Fans the status out to the adapter, the phone header and the listener. It expects
	 * onPlaylistListener to have been set in onAttach, since that last call is not null-checked.
	 */
	private void updatePlaybackStatus(String status)
	{
		playBackStatus = status;
		if(playListAdapter!=null)
		{
			playListAdapter.setPlaybackStatus(this.playBackStatus);
		}
		if(txtNowPlaying_phone!=null)
		{
			txtNowPlaying_phone.setText(this.playBackStatus);
		}
		
		
		
		onPlaylistListener.onPlaybackStatusUpdated(this.playBackStatus);
	}

	/**
	 * An empty status falls back to the loading text while attached.
	 */
	public String getPlayBackStatus()
	{
		String playbackStatus = playBackStatus;
		if(TextUtils.isEmpty(playbackStatus) && getActivity()!=null)
		{
			playbackStatus = getActivity().getResources().getString(R.string.loading);
		}
		
		return playbackStatus;
	}
	
	/**
	 * Slideshow mode from preferences, 0 before onCreate has loaded them. As used in
	 * createAutoPlaylist, 0 plays one picture, 1 builds a multi-select queue and 2 collects
	 * pictures for a new slideshow.
	 */
	public int getSlideshowMode(){
		int mode = 0;
		
		if(preferenceManager != null)
		{
			mode = preferenceManager.getSlideShowMode();
		}
		
		return mode;
	}
	
	/**
	 * Reads the play/pause button of whichever controller panel is visible. It reports paused when
	 * no panel is visible or an exception occurs.
	 */
	public boolean isPaused()
	{
		boolean isPaused = true;
		
		try
		{
			if(player_controller_pictures!=null && player_controller_pictures.getVisibility()==View.VISIBLE)
			{
				if(btnPlayPause!=null && btnPlayPause.isSelected())
				{
					isPaused = false;
				}
			}
			else if(player_controller_videos!=null && player_controller_videos.getVisibility()==View.VISIBLE)
			{
				if(player_control_play_pause_button!=null && player_control_play_pause_button.isSelected())
				{
					isPaused = false;
				}
			}
			else if(player_controller_radio!=null && player_controller_radio.getVisibility()==View.VISIBLE)
			{
				if(btnPlayPauseRadio!=null && btnPlayPauseRadio.isSelected())
				{
					isPaused = false;
				}
			}			
		}
		catch(Exception e)
		{
			//NO-OP
		}
		
		return isPaused;
	}
	
}
