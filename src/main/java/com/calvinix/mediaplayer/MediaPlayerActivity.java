package com.calvinix.mediaplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinix.mediaplayer.adapters.MenuSwitcher;
import com.calvinix.mediaplayer.adapters.RendererListAdapter;
import com.calvinix.mediaplayer.customviews.CustomVideoPlayerView;
import com.calvinix.mediaplayer.customviews.TextureVideoView;
import com.calvinix.mediaplayer.customviews.VLCVideoPlayer;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.db.PlaylistDBTableManager;
import com.calvinix.mediaplayer.dialogue.ExitDialogue;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.Browse.BrowseContextViewFragment;
import com.calvinix.mediaplayer.fragments.Browse.BrowseFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.fragments.RemoteFragment;
import com.calvinix.mediaplayer.fragments.RendererListFragment;
import com.calvinix.mediaplayer.fragments.SearchFragment;
import com.calvinix.mediaplayer.fragments.SlideShowFragment;
import com.calvinix.mediaplayer.fragments.VideoListFragment;
import com.calvinix.mediaplayer.fragments.Settings.SettingsAboutFragment;
import com.calvinix.mediaplayer.fragments.Settings.SettingsFragment;
import com.calvinix.mediaplayer.fragments.Settings.SettingsHelpFragment;
import com.calvinix.mediaplayer.fragments.Settings.SettingsLegalFragment;
import com.calvinix.mediaplayer.fragments.Settings.SettingsPreferenceFragment;
import com.calvinix.mediaplayer.fragments.Settings.SettingsTutorialFragment;
import com.calvinix.mediaplayer.fragments.gallery.PictureItemsFragment;
import com.calvinix.mediaplayer.fragments.menu.MainMenuFragment;
import com.calvinix.mediaplayer.fragments.menu.ServerListFragment;
import com.calvinix.mediaplayer.fragments.MusicQueueInteractionDialogFragment;
import com.calvinix.mediaplayer.fragments.music.MusicAlbumDetailedViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicContextViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicDlnaFragment;
import com.calvinix.mediaplayer.fragments.music.MusicPodcastFragment;
import com.calvinix.mediaplayer.fragments.music.MusicPodcastFragmentPhone;
import com.calvinix.mediaplayer.fragments.music.MusicProximusCloudFragment;
import com.calvinix.mediaplayer.fragments.music.MusicRadioFragment;
import com.calvinix.mediaplayer.fragments.music.MusicSMBListFragment;
import com.calvinix.mediaplayer.fragments.music.MusicSavedSongsViewFragment;
import com.calvinix.mediaplayer.fragments.music.SavedMediaItemViewFragment;
import com.calvinix.mediaplayer.fragments.music.SavedQueueFragment;
import com.calvinix.mediaplayer.fragments.music.phone.MusicRadioFragmentPhone;
import com.calvinix.mediaplayer.fragments.music.phone.MusicRadioStationFragmentPhone;
import com.calvinix.mediaplayer.listeners.MenuClickListener;
import com.calvinix.mediaplayer.listeners.MenuFragmentListener;
import com.calvinix.mediaplayer.listeners.MenuItemClickListener;
import com.calvinix.mediaplayer.listeners.OnActions;
import com.calvinix.mediaplayer.listeners.OnDeviceSelectedListener;
import com.calvinix.mediaplayer.listeners.OnPlaylistListener;
import com.calvinix.mediaplayer.listeners.OnVideoContextOverlayListener;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.Context;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.Event;
import com.calvinix.mediaplayer.model.HuaweiDevice;
import com.calvinix.mediaplayer.model.MainMenuItem;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.QueueMode;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.model.ZTVDevice;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.samba.SmbAuth;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.socialmediasharing.EmailHelper;
import com.calvinix.mediaplayer.socialmediasharing.ShareManager;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.Enums;
import com.calvinix.mediaplayer.utils.FragmentStack;
import com.calvinix.mediaplayer.utils.NetworkManager;
import com.calvinix.mediaplayer.utils.ProximusModule;
import com.calvinix.mediaplayer.utils.TitleStack;
import com.calvinix.mediaplayer.utils.TopBar;
import com.dortelix.sdk.CalviNixController;
import com.dortelix.sdk.InputStreamData;
import com.dortelix.sdk.RequestInputStreamFromMediaPlayer;
import com.dortelix.sdk.RequestInputStreamFromMediaPlayer.RequestInputStreamInterface;
import com.dortelix.sdk.dr.AppStore;
import com.calvinix.mediaplayer.listeners.MyCalviNixListener;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.greenrobot.event.EventBus;
import jcifs.smb.SmbFile;

/**
 * The player's main screen: the top bar, the main menu of the top-level contexts, the sub-menu
 * of the chosen context and its content, the play queue (PlaylistGallery), the renderer list and
 * the remote. It is the host that the fragments call back.
 */
public class MediaPlayerActivity extends Activity implements MenuClickListener, MenuFragmentListener,
		MenuItemClickListener, OnDeviceSelectedListener, OnPlaylistListener,
		PlaylistGallery.OnGalleryPlayListListener, OnVideoContextOverlayListener {

	private static final String TAG = "MediaPlayerActivity";
	public static final String SHOW_TUTORIAL = "SHOW_TUTORIAL";
	/** Setting that holds the renderer SDK's developer key. */
	public static final String PREF_SDK_KEY = "calvinix_developer_key";

	public static boolean isFacebookLoggedIn = false;
	public static boolean isFlickrLoggedIn = false;
	public static boolean isPicasaLogged = false;
	public static boolean isTwitterLoggedIn = false;
	public static boolean isYouTubeLoggedIn = false;

	public View searchButton;
	public View langSelectionbutton;
	public View container_menu;
	public CustomVideoPlayerView customVideoPlayerView;
	public OrientationEventListener orientationEventListener;
	public VideoController mVideoController;
	public boolean onSubMenuItemClicked = false;
	public Fragment otherSourceFragment;

	private MediaPlayerApplication mApp;
	private PreferenceManager prefs;
	private TopBar topBar;
	private MainMenuFragment mainMenuFragment;
	private MenuSwitcher menuSwitcher;
	private PlaylistGallery playlistGallery;
	private RendererListFragment rendererListFragment;
	private RemoteFragment remoteFragment;
	private SearchFragment searchFragment;
	private String previousItem;
	private TextureVideoView videoView;
	/** Kept here: the SDK holds its listeners weakly. */
	private final MyCalviNixListener calviNixListener = new MyCalviNixListener();
	private Dialog fullScreenVideo;
	private boolean hamburgerSelected = false;
	/** Each context's screen in the content area. */
	private final Map<AppContext, Fragment> contents = new HashMap<AppContext, Fragment>();
	private ArrayList<ZTVDevice> proximusDevices = new ArrayList<ZTVDevice>();
	private NetworkManager networkManager;
	private final OnActions topBarActions = new OnActions() {
		@Override
		public void onAction(Actions.ActionEvent event) {
			if (topBar != null)
				topBar.onAction(event);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MediaPlayerApplication) getApplication();
		// The phone itself (the renderer list's "-1") plays until a renderer is chosen.
		if (mApp.deviceManager.selectedDevice == null)
			mApp.deviceManager.selectedDevice = new ZTVDevice("-1", "Android", "Android");
		prefs = PreferenceManager.getPrefs(this);
		CommonFunctions.initLanguage(prefs, this, prefs.getLanguage());
		restoreQueue();
		setContentView(R.layout.activity_main);
		setRequestedOrientation(isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		container_menu = findViewById(R.id.container_menu);
		container_menu.setTag(Boolean.FALSE);
		lockDrawer();
		topBar = TopBar.init(this);
		searchButton = topBar.parentView.findViewById(R.id.search_button);
		langSelectionbutton = topBar.parentView.findViewById(R.id.langSelectionLayout);
		topBar.parentView.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEditButtonClicked(v);
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isSelected())
					resetSearchView();
				else {
					// Before any Video list is open, the search list opens as the search tile opens it.
					if (getCurrentAppContext() == AppContext.VIDEO && FragmentStack.get(MediaPlayerActivity.this, AppContext.VIDEO).getFragment() == null)
						onSubMenuItemSelectedforSearch(R.string.search, "-3", false);
					showSearchFragment(getCurrentAppContext() == AppContext.VIDEO);
				}
			}
		});
		Actions.addListener(topBarActions);
		findViewById(R.id.button_slidemenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hamburgerSelected)
					lockDrawer();
				else
					openMenu();
			}
		});
		findViewById(R.id.button_renderer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRendererList(findViewById(R.id.renderer_container).getVisibility() != View.VISIBLE);
			}
		});
		networkManager = new NetworkManager(this);
		// The inline video player that the video lists share, and its play state.
		customVideoPlayerView = CustomVideoPlayerView.getInstance(this);
		mVideoController = new VideoController(customVideoPlayerView);

		ArrayList<MainMenuItem> mainMenuItems = new ArrayList<MainMenuItem>();
		int[] titles = { R.string.title_video, R.string.title_gallery, R.string.title_music,
				R.string.title_browse, R.string.title_remote, R.string.title_settings };
		for (int i = 0; i < titles.length; i++) {
			MainMenuItem item = new MainMenuItem(null);
			item.setText(getString(titles[i]));
			item.setPosition(i);
			mainMenuItems.add(item);
		}
		menuSwitcher = new MenuSwitcher(this, mainMenuItems, this);

		mainMenuFragment = new MainMenuFragment();
		mainMenuFragment.setOnMenuClickListener(this);
		mainMenuFragment.setMenuFragmentListener(this);
		playlistGallery = PlaylistGallery.newInstance(getSelectedContext());
		rendererListFragment = new RendererListFragment();
		rendererListFragment.setOnDeviceSelectedListener(this);
		// The SDK's media-server updates reach an open server list.
		rendererListFragment.setMediaServerListener(new RendererListFragment.MediaServerListener() {
			@Override
			public void onMediaServerUpdate() {
				Fragment shown = getFragmentManager().findFragmentById(R.id.main_content);
				if (shown instanceof ServerListFragment)
					((ServerListFragment) shown).onMediaServerUpdate();
			}
		});
		// The set-top boxes among the renderers are the ones the remote may control.
		rendererListFragment.setOnProximusMediaBoxUpdateListener(new RendererListFragment.OnProximusMediaBoxUpdateListener() {
			@Override
			public void onProximusMediaBoxUpdate(ArrayList<ZTVDevice> devices) {
				proximusDevices = devices;
				if (remoteFragment != null)
					remoteFragment.setProximusDevices(devices);
			}
		});
		getFragmentManager().beginTransaction()
				.replace(R.id.menu_container, mainMenuFragment)
				.replace(R.id.playlist_container, playlistGallery)
				.replace(R.id.renderer_container, rendererListFragment)
				.commit();
		findViewById(R.id.playlist_container).setVisibility(View.GONE);
		findViewById(R.id.renderer_container).setVisibility(View.GONE);
	}

	/** The fragments' views exist from here on. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		startRendererSdk();
		// Opens the context chosen last time (the first start opens Video) once the menu has been
		// laid out, as the sub-menus size their tiles from the menu buttons' height.
		final int selected = Math.max(prefs.getContextSelection(), 0);
		findViewById(R.id.menu_container).post(new Runnable() {
			@Override
			public void run() {
				mainMenuFragment.initContextSelection(selected > 3 ? selected - 1 : selected);
			}
		});
	}

	/**
	 * Starts the renderer SDK with the developer key of the settings and registers the app's
	 * listeners; the SDK checks the key with its web service before it starts.
	 */
	private void startRendererSdk() {
		try {
			CalviNixController.initialize(this, prefs.getPreference(PREF_SDK_KEY));
			CalviNixController.registerListener(rendererListFragment.getRendererListener());
			CalviNixController.registerListener(playlistGallery.getZtvPlaylistListener());
			CalviNixController.registerListener(calviNixListener);
			// The SDK's HTTP server asks the app first for smb:// files: opened with the share's credentials.
			RequestInputStreamFromMediaPlayer.setRequestInputStreamInterface(new RequestInputStreamInterface() {
				@Override
				public InputStreamData requestInputStream(String uri) {
					if (!uri.startsWith("smb://"))
						return null;
					try {
						SmbFile file = new SmbFile(uri, SmbAuth.getNtlmPasswordAuthentication());
						return new InputStreamData(file.getInputStream(), uri, file.lastModified(), file.length());
					} catch (IOException e) {
						Log.e(TAG, "SMB file not opened", e);
						return null;
					}
				}
			});
		} catch (InvalidKeyException e) {
			Log.e(TAG, "renderer SDK not started", e);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		Actions.removeListener(topBarActions);
		networkManager.onDestroy();
		super.onDestroy();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (topBar != null && topBar.parentView != null)
			((TextView) topBar.parentView.findViewById(R.id.heading_textview)).setText(title);
	}

	public boolean isTablet() {
		return getResources().getBoolean(R.bool.isTablet);
	}

	// ----- Contexts, menus and content -----

	/** The context that is open: its index in the context list (0 video ... 5 settings). */
	public int getSelectedContext() {
		return prefs.getContextSelection();
	}

	public AppContext getCurrentAppContext() {
		switch (getSelectedContext()) {
		case FinalVariables.CTXT_PICTURE:
			return AppContext.GALLERY;
		case FinalVariables.CTXT_MUSIC:
			return AppContext.MUSIC;
		case FinalVariables.CTXT_BROWSE:
			return AppContext.BROWSE;
		case FinalVariables.CTXT_REMOTE:
			return AppContext.REMOTE;
		case FinalVariables.CTXT_SETTINGS:
			return AppContext.SETTINGS;
		default:
			return AppContext.VIDEO;
		}
	}

	@Override
	public void onMenuClick(View view) {
		int position;
		switch (view.getId()) {
		case R.id.menu_picture:
			position = MenuSwitcher.MainMenus.PICTURE.getCode();
			break;
		case R.id.menu_music:
			position = MenuSwitcher.MainMenus.MUSIC.getCode();
			break;
		case R.id.menu_browse:
			position = MenuSwitcher.MainMenus.BROWSE.getCode();
			break;
		case R.id.menu_remote:
			onRemoteSelected();
			return;
		case R.id.menu_settings:
			position = MenuSwitcher.MainMenus.SETTINGS.getCode();
			break;
		default:
			position = MenuSwitcher.MainMenus.VIDEO.getCode();
		}
		hideRemoteIfShowing();
		menuSwitcher.setSelection(position);
		// The open context by name, as the menus store it ("Gallery", "Browse", "Settings"): the
		// queue keeps its rows under it.
		String media = getCurrentAppContext().getValue();
		prefs.setSelectedMedia(media.charAt(0) + media.substring(1).toLowerCase(Locale.ROOT));
		getFragmentManager().executePendingTransactions();
		showContextContent();
		Actions.get().send(Actions.ActionEvent.CONTEXT_CHANGED);
	}

	/** Shows the top of the open context's fragment stack, or an empty content area. */
	private void showContextContent() {
		AppContext context = getCurrentAppContext();
		FragmentStack stack = FragmentStack.get(this, context);
		BaseFragment top = stack != null ? stack.getFragment() : null;
		// A screen shown in another one's pane (music's categories) comes back with that one.
		Fragment show = top != null && top.isAdded() && top.getId() != R.id.main_content ? contents.get(context) : top;
		Fragment current = getFragmentManager().findFragmentById(R.id.main_content);
		contents.put(context, show);
		if (show != current) {
			if (show != null)
				getFragmentManager().beginTransaction().replace(R.id.main_content, show)
						.commitAllowingStateLoss();
			else if (current != null)
				getFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
		}
		if (top != null)
			TitleStack.get(getCurrentAppContext()).set(this);
	}

	@Override
	public void onMenuClicked(MainMenuItem menuItem) {
		prefs.setPreference(PreferenceManager.PREF_MENU_SELECTION_NAME, String.valueOf(menuItem.getText()));
	}

	/** The main menu's item of the open context. */
	public MainMenuItem getSelectedMenuItem() {
		return menuSwitcher.getSelectedItem();
	}

	/** Opens a fragment as the new top of the open context's stack. */
	private void pushFragment(BaseFragment fragment, Object title) {
		AppContext context = getCurrentAppContext();
		FragmentStack.get(this, context).push(fragment);
		if (title != null)
			TitleStack.get(context).push(title).set(this);
		contents.put(context, fragment);
		getFragmentManager().beginTransaction().replace(R.id.main_content, fragment)
				.commitAllowingStateLoss();
		lockDrawer();
	}

	/** Opens a fragment as the only one of the open context's stack. */
	private void setRootFragment(BaseFragment fragment, Object title) {
		AppContext context = getCurrentAppContext();
		FragmentStack.get(this, context).clear();
		TitleStack.get(context).clear().push(AppContext.getPrettyPrint(context, this));
		pushFragment(fragment, title);
	}

	public int getContainerID() {
		return R.id.main_content;
	}

	public int getContainerHeight() {
		return findViewById(R.id.menu_item_container).getHeight();
	}

	public int getMenuButtonHeight() {
		return mainMenuFragment.getMenuButtonHeight();
	}

	public String getTopbarPath() {
		return TitleStack.get(getCurrentAppContext()).getTitle(this);
	}

	@Override
	public void onMenuItemSelected(String model) {
		setTitle(model);
	}

	@Override
	public void onSubMenuItemSelected(String model, String youtubeChannelId, boolean isSendVideoCall,
			boolean isChild) {
		prefs.setSubmenuItem(model);
		prefs.setMenuItemId(youtubeChannelId);
		VideoListFragment fragment = VideoListFragment.newInstance(youtubeChannelId, false, false, false);
		fragment.setOnVideoPlayerSelectionListener(this);
		if (isChild)
			pushFragment(fragment, model);
		else
			setRootFragment(fragment, model);
	}

	/** Opens the video search (category query "-3"); position is the title's string. */
	public void onSubMenuItemSelectedforSearch(int position, String query, boolean isSearching) {
		VideoListFragment fragment = VideoListFragment.newInstance(query, false, isSearching, false, false);
		fragment.setOnVideoPlayerSelectionListener(this);
		setRootFragment(fragment, getString(position));
	}

	@Override
	public void onContextSelected(Context context) {
		mApp.contextManager.selectedContext = context;
	}

	@Override
	public void onRemoteSelected() {
		if (remoteFragment == null)
			remoteFragment = new RemoteFragment();
		remoteFragment.setProximusDevices(proximusDevices);
		getFragmentManager().beginTransaction().replace(R.id.remote_container, remoteFragment)
				.commitAllowingStateLoss();
		findViewById(R.id.remote_container).setVisibility(View.VISIBLE);
		setTitle(getString(R.string.title_remote));
		lockDrawer();
	}

	@Override
	public void onSettingsSelected() {
		mainMenuFragment.performSettingsButtonClick();
	}

	@Override
	public void onShowCategoryAddButton(boolean isShow) {
		topBar.setAddButtonVisibilityFromMenu(isShow);
	}

	@Override
	public void onEnableEditmode(boolean isEditable) {
		editButtonVisible(isEditable);
	}

	public void onPictureAlbumsSelected(AppContext appContext, Source source) {
		prefs.setPictureSourceEnum(source.getValue());
		// Picasa's and Flickr's albums are listed by the online folder browser, which signs in first.
		setRootFragment(source == Source.PICASA || source == Source.FLICKR
				? BrowseFragment.newInstance(appContext, source, null, null, Source.getPrettyName(source, this))
				: PictureItemsFragment.newInstance(appContext, source == Source.CLOUD ? ProximusModule.ID_IMAGES : null, source, 0),
				Source.getPrettyName(source, this));
	}

	public void onPictureAlbumsSelected(AppContext appContext, String bucketId, Source source, String title) {
		pushFragment(PictureItemsFragment.newInstance(appContext, bucketId, source, 0), title);
	}

	public void onPictureAlbumsSelected(AppContext appContext, String bucketId, Source source, String title,
			String browsePath, int position) {
		PictureItemsFragment fragment = PictureItemsFragment.newInstance(appContext, bucketId, source, position,
				browsePath);
		fragment.setFragmentTitle(title);
		pushFragment(fragment, title);
	}

	public void onPictureAlbumsSelectedForSearch(AppContext appContext, String bucketId, Source source,
			String query) {
		pushFragment(PictureItemsFragment.newInstance(appContext, bucketId, source, 0, null, true), query);
	}

	public PictureItemsFragment getPictureItemsFragment() {
		BaseFragment top = FragmentStack.get(this, AppContext.GALLERY).getFragment();
		// FragmentStack.get selects the stack that later calls use: give back the open context's.
		FragmentStack.get(this, getCurrentAppContext());
		return top instanceof PictureItemsFragment ? (PictureItemsFragment) top : null;
	}

	public void onOtherSourcesSelected(AppContext appContext, Source source) {
		otherSourceFragment = BrowseFragment.newInstance(appContext, source, null, null, Source.getPrettyName(source, this));
		pushFragment((BaseFragment) otherSourceFragment, Source.getPrettyName(source, this));
	}

	public void onMusicContextSelected(Source source) {
		prefs.setMusicSourceEnum(source.getValue());
		setRootFragment(source == Source.CLOUD ? MusicProximusCloudFragment.newInstance(AppContext.MUSIC, source, null)
				: source == Source.RADIO ? (isTablet() ? MusicRadioFragment.newInstance(AppContext.MUSIC) : MusicRadioFragmentPhone.newInstance(AppContext.MUSIC))
				: source == Source.PODCASTS ? (isTablet() ? MusicPodcastFragment.newInstance(AppContext.MUSIC, true) : MusicPodcastFragmentPhone.newInstance(AppContext.MUSIC, true))
				: MusicContextViewFragment.newInstance(AppContext.MUSIC, source), Source.getPrettyName(source, this));
	}

	public void onMusicContextSelected(AppContext appContext, Source source, MusicItem.MusicCategory category,
			MediaFolder folder) {
		// The album's or artist's songs open over the music screen's details, under the tag that
		// MusicContextViewFragment looks up.
		BaseFragment songs = MusicAlbumDetailedViewFragment.newInstance(appContext, source, category, folder);
		FragmentStack.get(this, appContext).push(songs);
		TitleStack.get(appContext).push(folder.getTitle()).set(this);
		getFragmentManager().beginTransaction().add(R.id.details_container, songs, "music_album_songs")
				.commitAllowingStateLoss();
	}

	public void onMusicContextSelectedFromBrowse() {
		onMusicContextSelected(Source.LOCAL);
	}

	/** A phone's music menu: the music screen opens the chosen category. */
	public void onMenuClickListener(Source source, MusicItem.MusicCategory category, boolean isChild) {
		Fragment music = getFragmentManager().findFragmentById(R.id.main_content);
		if (music instanceof MusicContextViewFragment)
			((MusicContextViewFragment) music).onMenuClickListener(category, isChild);
	}

	public void onMusicContextSelectedSMB(AppContext appContext, String title, String bucketId) {
		pushFragment(MusicSMBListFragment.newInstance(appContext, bucketId, Source.SMB, 0), title);
	}

	public void onMusicRootSelected(Source source, AppContext appContext, String title) {
		pushFragment(MusicDlnaFragment.newInstance(appContext, "0", title), title);
	}

	public void onBrowseRootSelected(Source source, Object parent, String title, boolean isChild) {
		// My Device opens its Music / Videos / Pictures list; a DLNA server is browsed by the DLNA list.
		BaseFragment fragment = source == Source.LOCAL ? new BrowseContextViewFragment()
				: source == Source.DLNA ? MusicDlnaFragment.newInstance(AppContext.BROWSE, "0", title)
				: BrowseFragment.newInstance(getCurrentAppContext(), source, null, null, title);
		if (isChild)
			pushFragment(fragment, title);
		else
			setRootFragment(fragment, title);
	}

	/** Opens the folder's fragment, which has set its title already. */
	public void onBrowseItemSelected(AppContext appContext, BrowseFragment from, Source source) {
		pushFragment(from, null);
	}

	public void onBrowseMyDeviceSelected(BrowseFragment fragment) {
		pushFragment(fragment, null);
	}

	public void onRadioPhoneRootSelected(AppContext appContext, MusicRadioStationFragmentPhone.CategoryType type,
			Source source, String header, String id, MusicRadioFragmentPhone from) {
		MusicRadioStationFragmentPhone stations = MusicRadioStationFragmentPhone.newInstance(appContext, type, source, header, id);
		stations.setRadioStations(from);
		pushFragment(stations, header);
	}

	public void showServersList(AppContext appContext, Source source) {
		setRootFragment(ServerListFragment.newInstance(appContext, source, "0"), Source.getPrettyName(source, this));
	}

	public void showSavedQueues(AppContext appContext) {
		setRootFragment(SavedQueueFragment.newInstance(appContext), getString(R.string.saved_queues));
	}

	public void onSavedQueueSelection(AppContext appContext, int queueId, String name) {
		pushFragment(appContext == AppContext.MUSIC ? MusicSavedSongsViewFragment.newInstance(appContext, queueId)
				: SavedMediaItemViewFragment.newInstance(appContext, queueId), name);
	}

	public void onSettingsRootSelected(Source source, String id, String title) {
		prefs.setSettingsSourceEnum(source.getValue());
		BaseFragment fragment;
		switch (source) {
		case PREFERENCES:
			fragment = SettingsPreferenceFragment.newInstance(title, id);
			break;
		case HELP:
			fragment = SettingsHelpFragment.newInstance(title, id);
			break;
		case LEGAL:
			fragment = SettingsLegalFragment.newInstance(title, id);
			break;
		case ABOUT:
			fragment = SettingsAboutFragment.newInstance(title, id);
			break;
		default:
			fragment = SettingsFragment.newInstance(title, id);
		}
		setRootFragment(fragment, title);
	}

	// ----- Top bar -----

	public void searchButtonVisible(boolean visible) {
		searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void backButtonVisible(boolean visible) {
		View back = findViewById(R.id.button_back);
		if (back != null)
			back.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The top bar's edit button turns the open saved-queue screen's edit mode on and off (their
	 * onEdit takes true to turn editing off).
	 */
	private void onEditButtonClicked(View button) {
		BaseFragment top = FragmentStack.get(this, getCurrentAppContext()).getFragment();
		if (top == null)
			return;
		boolean editing = !top.isEditButtonSelected();
		top.setEditButtonSelected(editing);
		button.setSelected(editing);
		if (top instanceof SavedQueueFragment)
			((SavedQueueFragment) top).onEdit(!editing);
		else if (top instanceof SavedMediaItemViewFragment)
			((SavedMediaItemViewFragment) top).onEdit(!editing);
		else if (top instanceof MusicSavedSongsViewFragment)
			((MusicSavedSongsViewFragment) top).onEdit(!editing);
	}

	public void editButtonVisible(boolean visible) {
		topBar.parentView.findViewById(R.id.edit_button).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setViewStyleVisibility() {
		topBar.updateViewStyleVisibility();
	}

	/** On phones the gallery's own mode buttons show the mode; on a renderer they leave the phone's. */
	public void updateSlideshowMode() {
		if (topBar != null)
			topBar.updateSlideshowMode();
		PictureItemsFragment pictures = isTablet() ? null : getPictureItemsFragment();
		if (pictures != null && pictures.getView() != null)
			pictures.updateSlideshowMode();
	}

	public void updateSlideshowModeVisibility(boolean show) {
		topBar.updateSlideshowModeVisibility(show);
		PictureItemsFragment pictures = isTablet() ? null : getPictureItemsFragment();
		if (pictures != null && pictures.getView() != null)
			pictures.updateSlideshowModeVisibility(show);
	}

	public void showSlideshowModes() {
		topBar.showSlideshowModes();
	}

	public boolean isHamburgerSelected() {
		return hamburgerSelected;
	}

	public void showLanguageChooser(boolean show) {
		langSelectionbutton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setPreviousItem(String item) {
		previousItem = item;
	}

	public String getPreviousItem() {
		return previousItem;
	}

	public void setPreviousTitle() {
		if (findViewById(R.id.remote_container).getVisibility() == View.VISIBLE)
			setTitle(getString(R.string.title_remote));
		else
			TitleStack.get(getCurrentAppContext()).set(this);
	}

	// ----- Search -----

	/** Shows the search box: the video one (Enter searches) or the other contexts' one. */
	public void showSearchFragment(final boolean isVideo) {
		searchButton.setSelected(true);
		View container = findViewById(R.id.search_container);
		if (searchFragment == null)
			searchFragment = new SearchFragment();
		if (!searchFragment.isAdded())
			getFragmentManager().beginTransaction().replace(R.id.search_container, searchFragment)
					.commitAllowingStateLoss();
		// Runs after the pending transaction, once the search box's views exist.
		container.post(new Runnable() {
			@Override
			public void run() {
				if (searchFragment.getView() != null)
					searchFragment.showSearchViewForVideo(isVideo);
			}
		});
		container.setVisibility(View.VISIBLE);
	}

	public void resetSearchView() {
		searchButton.setSelected(false);
		hideSearchKeyboard();
		findViewById(R.id.search_container).setVisibility(View.GONE);
	}

	public void hideSearchKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null)
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					focus.getWindowToken(), 0);
	}

	public void adjustContainerViewHeightForSearch(boolean searching) {
		findViewById(R.id.search_container).setVisibility(searching ? View.VISIBLE : View.GONE);
	}

	// ----- Play queue, renderers and remote -----

	public PlaylistGallery getPlaylistGallery() {
		return playlistGallery;
	}

	public void onPlaylistGalleryAttached() {
		playlistGallery.setSelectedContext(getSelectedContext());
	}

	public boolean isGalleryPlaylistVisible() {
		return findViewById(R.id.playlist_container).getVisibility() == View.VISIBLE;
	}

	public void showPlaylist(boolean show) {
		findViewById(R.id.playlist_container).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void adjustContainerHeightForPlaylist(boolean playlistShown) {
		showPlaylist(playlistShown);
	}

	public void showQueueInteraction(int galleryContext) {
		showPlaylist(true);
	}

	/**
	 * Makes the items the play queue from the given position and plays it on the chosen device.
	 * In the gallery the slideshow mode decides: pictures picked for a new slideshow (mode 2) are
	 * only marked, on the phone the others open the slideshow viewer, and on a renderer a pick
	 * in multi view (mode 1) joins the queue that is playing. On the phone a picture or a video
	 * of another context (Browse, SMB, DLNA, the cloud) opens the viewer too; the video lists
	 * play theirs inline.
	 */
	public void preparePlaylist(ArrayList<MediaItem> items, SlideShowFragment.OnLoadMoreListener loadMoreListener,
			AppContext appContext, Source source, int position) {
		if (items == null || items.isEmpty())
			return;
		boolean gallery = appContext == AppContext.GALLERY && source != Source.PLAYLIST;
		int mode = prefs.getSlideShowMode();
		boolean viewed = appContext == AppContext.GALLERY ? !(gallery && mode == 2) : appContext != AppContext.VIDEO
				&& (items.get(position) instanceof ImageItem || items.get(position) instanceof VideoItem);
		if (viewed && mApp.getDeviceMode() == DeviceMode.ANDROID) {
			SlideShowFragment slideShow = SlideShowFragment.newInstance(items, position, appContext);
			if (loadMoreListener != null)
				slideShow.setOnLoadMoreListener(loadMoreListener);
			pushFragment(slideShow, null);
			return;
		}
		// A song picked while music is queued: play it now, next or at the end of the queue.
		if (appContext == AppContext.MUSIC && mApp.getCurrentlySelectedContext() == AppContext.MUSIC
				&& mApp.getPlayListItems().size() > 0) {
			showMusicQueueInteraction(items, position);
			return;
		}
		boolean joinsQueue = gallery && mode == 1 && playlistGallery.multimodeItems.size() > 0;
		playlistGallery.createAutoPlaylist(items, appContext, source, position);
		if (!(gallery && mode == 2) && !joinsQueue)
			playlistGallery.playMedia();
	}

	/**
	 * A new run takes back the queue that the last one saved: the manual queue when one was kept,
	 * else the automatic one.
	 */
	private void restoreQueue() {
		if (mApp.getPlayListItems().size() > 0)
			return;
		PlaylistDBTableManager saved = DBHelper.getInstance(this).getPlaylistDBTableManager();
		if (!saved.isPlaylistEmpty()) {
			mApp.setQueueMode(QueueMode.MANUAL);
			mApp.setAllMediaItems(saved.getSelectedContext(), saved.getPlaylistItems(), 0, true);
			return;
		}
		ArrayList<MediaItem> automatic = saved.getAutoPlaylistItems();
		if (!automatic.isEmpty()) {
			mApp.setQueueMode(QueueMode.AUTOMATIC);
			mApp.setAllMediaItems(saved.getAutoSelectedContext(), automatic, 0, true);
		}
	}

	/** Play now has started the song in onPlayNow. */
	private void showMusicQueueInteraction(ArrayList<MediaItem> items, int position) {
		MusicQueueInteractionDialogFragment dialog = MusicQueueInteractionDialogFragment.getInstance(items, position);
		dialog.setOnItemPlayListener(new MusicQueueInteractionDialogFragment.OnPlayListener() {
			@Override
			public void onPlay() {
			}
		});
		dialog.show(getFragmentManager(), "dialog");
	}

	public RendererListAdapter getRendererListAdapter() {
		return rendererListFragment.getRendererListAdapter();
	}

	public ArrayList<ZTVDevice> getZtvDevices() {
		return rendererListFragment.getZtvDevices();
	}

	public void hideRendererList() {
		showRendererList(false);
	}

	/** Opens or closes the renderer list; the top bar hears of it. */
	public void showRendererList(boolean show) {
		View panel = findViewById(R.id.renderer_container);
		if ((panel.getVisibility() == View.VISIBLE) != show) {
			panel.setVisibility(show ? View.VISIBLE : View.GONE);
			Actions.get().send(show ? Actions.ActionEvent.RENDERER_OPENED : Actions.ActionEvent.RENDERER_CLOSED);
		}
	}

	/** Opens Settings' page of the devices that can be played to (the renderer list's footer). */
	public void showSupportedDevices() {
		hideRendererList();
		mainMenuFragment.performSettingsButtonClick();
		BaseFragment page = SettingsTutorialFragment.newInstance(3);
		if (FragmentStack.get(this, AppContext.SETTINGS).getCount() == 0)
			setRootFragment(page, null);
		else
			pushFragment(page, null);
	}

	public void hideRemoteIfShowing() {
		findViewById(R.id.remote_container).setVisibility(View.GONE);
	}

	public void hideInfo() {
		hideRendererList();
	}

	@Override
	public void onDeviceSelected(ZTVDevice device, boolean isMediaServer) {
		mApp.deviceManager.selectedDevice = device;
		mApp.deviceMode = device == null || "-1".equals(device.getUuid()) ? DeviceMode.ANDROID
				: DeviceMode.EXTERNAL;
		if (remoteFragment != null)
			remoteFragment.setRendererSelectedDevice(device);
		updateSlideshowMode();
		EventBus.getDefault().post(new Event(Event.Type.DEVICE_CHANGED));
	}

	public void onRemoteRendererSelected(HuaweiDevice device) {
		rendererListFragment.setRemoteRendererSelected(device);
	}

	public void onZTVTransportStateUpdate() {
		if (remoteFragment != null)
			remoteFragment.onZTVTransportStateUpdate();
	}

	public void zTVOnTimeElapsedUpdate(int timeElapsed, int totalDuration) {
		if (remoteFragment != null)
			remoteFragment.onZTVTimeElapsedUpdate(timeElapsed, totalDuration);
	}

	@Override
	public void onPlaylistCurrentItemSelected(MediaItem item) {
		playlistGallery.notifyDataChanged();
	}

	@Override
	public void onPlaybackStatusUpdated(String mediaStatus) {
		BaseFragment top = FragmentStack.get(this, getCurrentAppContext()) != null
				? FragmentStack.get(this, getCurrentAppContext()).getFragment() : null;
		if (top != null)
			top.onPlaylistItemUpdate();
		// The shown list, and a screen over it in a pane (an album's songs), mark their playing
		// item with the status.
		Fragment shown = getFragmentManager().findFragmentById(R.id.main_content);
		if (shown instanceof BaseFragment)
			((BaseFragment) shown).onPlaybackStatusUpdate(mediaStatus);
		if (top != null && top != shown)
			top.onPlaybackStatusUpdate(mediaStatus);
	}

	@Override
	public void onPlayNext(List<MediaItem> mediaItem, int position) {
		playlistGallery.queuePlayNext(mediaItem, position);
	}

	@Override
	public void onAddtoQueue(List<MediaItem> mediaItem, int position) {
		playlistGallery.queueAddtoQueue(mediaItem, position);
	}

	/** In automatic mode the queue is rebuilt from the item, which then has to be started. */
	@Override
	public void onPlayNow(List<MediaItem> mediaItem, int position) {
		playlistGallery.queuePlayNow(mediaItem, position);
		if (mApp.getQueueMode() == QueueMode.AUTOMATIC)
			playlistGallery.playMedia();
	}

	@Override
	public void onInfo(MediaItem mediaItem, boolean needToTop) {
		Toast.makeText(this, mediaItem != null ? mediaItem.getTitle() : "", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onAddtoFavourites(VideoItem mediaItem, DBHelper helper) {
		helper.addAnItemToFavouritesOrPlaylist(mediaItem, Enums.TableType.FAVOURITE_TYPE);
	}

	@Override
	public void onPreview(MediaItem mediaItem) {
		PlaylistManager manager = PlaylistManager.getInstance(mApp);
		if (mediaItem != null) {
			manager.setPreviewCurrentItem(mediaItem);
			manager.play(this);
		} else {
			manager.resetPreviewCurrentItem();
		}
	}

	/**
	 * The share menu: e-mail through the chooser (EmailHelper), or Twitter, Facebook or Google+
	 * through SocialMediaShareActivity, which signs the user in first where the network needs it.
	 * A picture is shared with its own file, other items with their thumbnail.
	 */
	@Override
	public void onShare(final MediaItem mediaItem) {
		final String[] networks = { FinalVariables.TWITTER, FinalVariables.FACEBOOK, FinalVariables.GOOGLEPLUS };
		String[] menu = { getString(R.string.share_email), getString(R.string.twitter), getString(R.string.facebook),
				getString(R.string.google_plus) };
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_share)
				.setItems(menu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							new EmailHelper(MediaPlayerActivity.this, mediaItem);
							return;
						}
						Intent intent = new Intent(MediaPlayerActivity.this, SocialMediaShareActivity.class);
						intent.putExtra(FinalVariables.SocialMediashare, networks[which - 1]);
						intent.putExtra(FinalVariables.ENCLOSINGURL, mediaItem.getShareableUrl() != null
								? mediaItem.getShareableUrl() : mediaItem.getURI());
						intent.putExtra(FinalVariables.VIDEOTITLE, mediaItem.getTitle());
						intent.putExtra(FinalVariables.VIDEOTHUMBNAILURL,
								mediaItem instanceof ImageItem ? mediaItem.getURI() : mediaItem.getThumbNailUri());
						intent.putExtra(FinalVariables.ITEMTYPE, mediaItem.getMediaType());
						intent.putExtra(FinalVariables.PICTURESOURCE, mediaItem.getSource());
						startActivity(intent);
					}
				}).show();
	}

	/**
	 * The answer of Twitter's sign-in page goes to Settings when Settings asked for it, else to the
	 * share manager, as does Google+'s; other results go to the open fragment (a Facebook sign-in
	 * reports to its CallbackManager there).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FragmentStack stack = FragmentStack.get(this, getCurrentAppContext());
		BaseFragment top = stack != null ? stack.getFragment() : null;
		if (requestCode == FinalVariables.TWITTER_REQUESTCODE && top instanceof SettingsFragment)
			((SettingsFragment) top).twitterActivityResult(data);
		else if (requestCode == FinalVariables.TWITTER_REQUESTCODE || requestCode == FinalVariables.GOOGLE_PLUS_REQUESTCODE)
			new ShareManager(this).onActivityResult(requestCode, resultCode, data);
		else if (top != null)
			top.onActivityResult(requestCode, resultCode, data);
	}

	/** The queue's adapter has already taken the item out of the queue. */
	@Override
	public void onCloseItem(int position) {
		onNotifyDatasetChanged();
	}

	/** The queue changed: the gallery's marks of queued items follow it. */
	@Override
	public void onNotifyDatasetChanged() {
		PictureItemsFragment pictures = getPictureItemsFragment();
		if (pictures != null)
			pictures.notifyItemsChanged();
	}

	@Override
	public void onClearPlaylist() {
		showPlaylist(false);
	}

	// ----- Video -----

	/**
	 * The one video view that the inline players share; it leaves the player that showed it
	 * last when another takes it.
	 */
	public View getVideoView() {
		if (videoView == null) {
			videoView = new TextureVideoView(this);
			videoView.setId(R.id.textureView1);
		}
		if (videoView.getParent() != null)
			((ViewGroup) videoView.getParent()).removeView(videoView);
		return videoView;
	}

	/**
	 * The inline player's full-screen switch: it leaves its list cell for a full-screen window,
	 * and goes back into the cell of the video that plays.
	 */
	@Override
	public void onFullScreenToggle(boolean isFullScreenEnabled, View videoOverlay, ViewParent parent) {
		if (parent instanceof ViewGroup)
			((ViewGroup) parent).removeView(videoOverlay);
		if (!isFullScreenEnabled) {
			fullScreenVideo = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			fullScreenVideo.setContentView(videoOverlay);
			fullScreenVideo.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					customVideoPlayerView.onBackPressed();
				}
			});
			fullScreenVideo.show();
			customVideoPlayerView.setFullScreen(true);
		} else {
			if (fullScreenVideo != null)
				fullScreenVideo.dismiss();
			fullScreenVideo = null;
			customVideoPlayerView.setFullScreen(false);
			BaseFragment top = FragmentStack.get(this, getCurrentAppContext()).getFragment();
			if (top instanceof VideoListFragment)
				((VideoListFragment) top).enableInlinePlayer();
		}
	}

	/** The shown inline video goes full screen in landscape, back into its list in portrait. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (customVideoPlayerView != null && customVideoPlayerView.getParent() != null)
			customVideoPlayerView.updateOrientationChnages(newConfig);
	}

	public void hideAndStopMusicPlayer() {
		PlaylistManager.getInstance(mApp).stop();
	}

	public void enableOrientationEventListener(boolean enable) {
		if (orientationEventListener != null) {
			if (enable)
				orientationEventListener.enable();
			else
				orientationEventListener.disable();
		}
	}

	public void initializeScreenOrientation() {
		setRequestedOrientation(isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setScreenOrientation(int orientation) {
		setRequestedOrientation(orientation);
	}

	/** Shows the VLC player over the open slideshow, which takes it off again when it ends. */
	public void scaleAnimVideoPlayer(VLCVideoPlayer player) {
		SlideShowFragment slideShow = SlideShowFragment.getInstance();
		View viewer = slideShow != null && slideShow.getView() != null
				? slideShow.getView().findViewById(R.id.parentImageViewer) : null;
		if (viewer instanceof ViewGroup && player.getParent() != viewer) {
			if (player.getParent() != null)
				((ViewGroup) player.getParent()).removeView(player);
			((ViewGroup) viewer).addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		player.setVisibility(View.VISIBLE);
		player.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
	}

	public void showDialogForVideoPlayBackError() {
		Toast.makeText(this, R.string.video_playback_error, Toast.LENGTH_LONG).show();
	}

	public void disableDrawer() {
		lockDrawer();
	}

	public void lockDrawer() {
		if (hamburgerSelected) {
			hamburgerSelected = false;
			container_menu.setTag(Boolean.FALSE);
			Actions.get().send(Actions.ActionEvent.HAMBURGER_CLOSED);
		}
		// On phones the menu is a drawer over the content, shown only while the hamburger opens it.
		if (!isTablet())
			container_menu.setVisibility(View.INVISIBLE);
	}

	public void unLockDrawer() {
	}

	public void openMenu() {
		hamburgerSelected = true;
		container_menu.setTag(Boolean.TRUE);
		container_menu.setVisibility(View.VISIBLE);
		Actions.get().send(Actions.ActionEvent.HAMBRGER_OPENED);
	}

	// ----- Analytics, purchases, errors and exit -----

	public void sendAnalytics(String category, String action, String label) {
		mApp.sendAnalytics(category, action, label);
	}

	public void sendAnalytics(VideoItem item, String action) {
		mApp.sendAnalytics(getString(R.string.title_video), action, item.getTitle());
	}

	/** Whether the in-app product was bought (it is kept once the app store answers paid). */
	public boolean isPurchased(String productId) {
		return prefs.getPreference("purchased_" + productId).length() > 0;
	}

	/** Asks the app store to buy an in-app product. */
	public void buyInappProduct(String productId) {
		AppStore.Purchase purchase = AppStore.requestPurchase(getPackageName(), productId, null);
		if (purchase.result == AppStore.RESULT_OK)
			prefs.setPreference("purchased_" + productId, purchase.signedData);
		else
			Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
	}

	public void showIpExpiredError() {
		Toast.makeText(this, R.string.ip_expired_error, Toast.LENGTH_LONG).show();
	}

	public void showNetworkError() {
		Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		FragmentStack stack = FragmentStack.get(this, getCurrentAppContext());
		if (stack != null && stack.getCount() > 1) {
			BaseFragment leaving = stack.getFragment();
			leaving.onBackButtonPressed();
			stack.pop();
			if (leaving.getId() != R.id.main_content)
				getFragmentManager().beginTransaction().remove(leaving).commitAllowingStateLoss();
			showContextContent();
		} else {
			new ExitDialogue().showExitDialogue(this);
		}
	}

	public void onDestroyApp() {
		PlaylistManager.getInstance(mApp).stop();
		CalviNixController.close();
		finish();
	}

	/** Keeps the inline video's play state for the video list. */
	public static class VideoController {
		private final CustomVideoPlayerView player;
		private boolean userSelectedAVideo = false;

		public VideoController(CustomVideoPlayerView player) {
			this.player = player;
		}

		public boolean getUserPaused() {
			return player.mTextureVideoView.isUserPaused();
		}

		public void playIfPaused() {
			if (!player.mTextureVideoView.isPlaying())
				player.mTextureVideoView.start();
		}

		public void onPause() {
			player.mTextureVideoView.pause();
		}

		public void setUserSelectedAVideo(boolean selected) {
			userSelectedAVideo = selected;
		}

		public boolean isUserSelectedAVideo() {
			return userSelectedAVideo;
		}
	}
}
