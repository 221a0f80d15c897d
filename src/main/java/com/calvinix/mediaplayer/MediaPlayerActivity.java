package com.calvinix.mediaplayer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinix.mediaplayer.adapters.MenuSwitcher;
import com.calvinix.mediaplayer.adapters.RendererListAdapter;
import com.calvinix.mediaplayer.customviews.CustomVideoPlayerView;
import com.calvinix.mediaplayer.customviews.TextureVideoView;
import com.calvinix.mediaplayer.customviews.VLCVideoPlayer;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.dialogue.ExitDialogue;
import com.calvinix.mediaplayer.fragments.BaseFragment;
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
import com.calvinix.mediaplayer.fragments.gallery.PictureItemsFragment;
import com.calvinix.mediaplayer.fragments.menu.MainMenuFragment;
import com.calvinix.mediaplayer.fragments.menu.ServerListFragment;
import com.calvinix.mediaplayer.fragments.music.MusicContextViewFragment;
import com.calvinix.mediaplayer.fragments.music.MusicDlnaFragment;
import com.calvinix.mediaplayer.fragments.music.MusicSMBListFragment;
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
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.Enums;
import com.calvinix.mediaplayer.utils.FragmentStack;
import com.calvinix.mediaplayer.utils.TitleStack;
import com.calvinix.mediaplayer.utils.TopBar;
import com.dortelix.sdk.CalviNixController;
import com.dortelix.sdk.dr.AppStore;
import com.calvinix.mediaplayer.listeners.MyCalviNixListener;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The player's main screen: the top bar, the main menu of the top-level contexts, the sub-menu
 * of the chosen context and its content, the play queue (PlaylistGallery), the renderer list and
 * the remote. It is the host that the fragments call back.
 */
public class MediaPlayerActivity extends Activity implements MenuClickListener, MenuFragmentListener,
		MenuItemClickListener, OnDeviceSelectedListener, OnPlaylistListener,
		PlaylistGallery.OnGalleryPlayListListener {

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
	private boolean hamburgerSelected = false;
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
		prefs = PreferenceManager.getPrefs(this);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		container_menu = findViewById(R.id.container_menu);
		container_menu.setTag(Boolean.FALSE);
		topBar = TopBar.init(this);
		searchButton = topBar.parentView.findViewById(R.id.search_button);
		langSelectionbutton = topBar.parentView.findViewById(R.id.langSelectionLayout);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchFragment(!v.isSelected());
			}
		});
		Actions.addListener(topBarActions);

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
		// Opens the context chosen last time; the first start opens Video.
		int selected = Math.max(prefs.getContextSelection(), 0);
		mainMenuFragment.initContextSelection(selected > 3 ? selected - 1 : selected);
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
			CalviNixController.registerListener(new MyCalviNixListener());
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
		case 1:
			return AppContext.GALLERY;
		case 2:
			return AppContext.MUSIC;
		case 3:
			return AppContext.BROWSE;
		case 4:
			return AppContext.REMOTE;
		case 5:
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
		getFragmentManager().executePendingTransactions();
		showContextContent();
		Actions.get().send(Actions.ActionEvent.CONTEXT_CHANGED);
	}

	/** Shows the top of the open context's fragment stack, or an empty content area. */
	private void showContextContent() {
		FragmentStack stack = FragmentStack.get(this, getCurrentAppContext());
		BaseFragment top = stack != null ? stack.getFragment() : null;
		Fragment current = getFragmentManager().findFragmentById(R.id.main_content);
		if (top != current) {
			if (top != null)
				getFragmentManager().beginTransaction().replace(R.id.main_content, top)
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
		getFragmentManager().beginTransaction().replace(R.id.main_content, fragment)
				.commitAllowingStateLoss();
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
		if (isChild)
			pushFragment(fragment, model);
		else
			setRootFragment(fragment, model);
	}

	public void onSubMenuItemSelectedforSearch(int position, String query, boolean isSearching) {
		setRootFragment(VideoListFragment.newInstance(query, false, isSearching, false, false), query);
	}

	@Override
	public void onContextSelected(Context context) {
		mApp.contextManager.selectedContext = context;
	}

	@Override
	public void onRemoteSelected() {
		if (remoteFragment == null)
			remoteFragment = new RemoteFragment();
		getFragmentManager().beginTransaction().replace(R.id.remote_container, remoteFragment)
				.commitAllowingStateLoss();
		findViewById(R.id.remote_container).setVisibility(View.VISIBLE);
		setTitle(getString(R.string.title_remote));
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
		setRootFragment(PictureItemsFragment.newInstance(appContext, null, source, 0),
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
		FragmentStack.get(this, getCurrentAppContext());
		return top instanceof PictureItemsFragment ? (PictureItemsFragment) top : null;
	}

	public void onOtherSourcesSelected(AppContext appContext, Source source) {
		otherSourceFragment = BrowseFragment.newInstance(appContext, source, null, null, Source.getPrettyName(source, this));
		pushFragment((BaseFragment) otherSourceFragment, Source.getPrettyName(source, this));
	}

	public void onMusicContextSelected(Source source) {
		prefs.setMusicSourceEnum(source.getValue());
		setRootFragment(MusicContextViewFragment.newInstance(AppContext.MUSIC, source),
				Source.getPrettyName(source, this));
	}

	public void onMusicContextSelected(AppContext appContext, Source source, MusicItem.MusicCategory category,
			MediaFolder folder) {
		pushFragment(MusicContextViewFragment.newInstance(appContext, source), folder != null ? folder.getTitle()
				: MusicItem.MusicCategory.getPrettyPrint(category, this));
	}

	public void onMusicContextSelectedFromBrowse() {
		onMusicContextSelected(Source.LOCAL);
	}

	public void onMenuClickListener(Source source, MusicItem.MusicCategory category, boolean isChild) {
		onMusicContextSelected(AppContext.MUSIC, source, category, null);
	}

	public void onMusicContextSelectedSMB(AppContext appContext, String bucketId, String title) {
		pushFragment(MusicSMBListFragment.newInstance(appContext, bucketId, Source.SMB, 0), title);
	}

	public void onMusicRootSelected(Source source, AppContext appContext, String title) {
		pushFragment(MusicDlnaFragment.newInstance(appContext, null, title), title);
	}

	public void onBrowseRootSelected(Source source, Object parent, String title, boolean isChild) {
		BrowseFragment fragment = BrowseFragment.newInstance(getCurrentAppContext(), source, null, null, title);
		if (isChild)
			pushFragment(fragment, title);
		else
			setRootFragment(fragment, title);
	}

	public void onBrowseItemSelected(AppContext appContext, BrowseFragment from, Source source) {
		pushFragment(BrowseFragment.newInstance(appContext, source, null, null, Source.getPrettyName(source, this)), Source.getPrettyName(source, this));
	}

	public void onBrowseMyDeviceSelected(BrowseFragment fragment) {
		pushFragment(fragment, Source.getPrettyName(Source.LOCAL, this));
	}

	public void onRadioPhoneRootSelected(AppContext appContext, MusicRadioStationFragmentPhone.CategoryType type,
			Source source, String header, String id, MusicRadioFragmentPhone from) {
		pushFragment(MusicRadioStationFragmentPhone.newInstance(appContext, type, source, header, id), header);
	}

	public void showServersList(AppContext appContext, Source source) {
		setRootFragment(ServerListFragment.newInstance(appContext, source, "0"), Source.getPrettyName(source, this));
	}

	public void showSavedQueues(AppContext appContext) {
		setRootFragment(SavedQueueFragment.newInstance(appContext), getString(R.string.saved_queues));
	}

	public void onSavedQueueSelection(AppContext appContext, int queueId, String name) {
		pushFragment(SavedMediaItemViewFragment.newInstance(appContext, queueId), name);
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

	public void editButtonVisible(boolean visible) {
		topBar.parentView.findViewById(R.id.edit_button).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setViewStyleVisibility() {
		topBar.updateViewStyleVisibility();
	}

	public void updateSlideshowMode() {
		if (topBar != null)
			topBar.updateSlideshowMode();
	}

	public void updateSlideshowModeVisibility(boolean show) {
		topBar.updateSlideshowModeVisibility(show);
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
		TitleStack.get(getCurrentAppContext()).set(this);
	}

	// ----- Search -----

	public void showSearchFragment(boolean show) {
		searchButton.setSelected(show);
		View container = findViewById(R.id.search_container);
		if (show) {
			if (searchFragment == null)
				searchFragment = new SearchFragment();
			getFragmentManager().beginTransaction().replace(R.id.search_container, searchFragment)
					.commitAllowingStateLoss();
			container.setVisibility(View.VISIBLE);
		} else {
			hideSearchKeyboard();
			container.setVisibility(View.GONE);
		}
	}

	public void resetSearchView() {
		showSearchFragment(false);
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

	public void showQueueInteraction(int position) {
		showPlaylist(true);
	}

	/**
	 * Makes the items the play queue from the given position and plays it on the chosen device.
	 */
	public void preparePlaylist(ArrayList<MediaItem> items, SlideShowFragment.OnLoadMoreListener loadMoreListener,
			AppContext appContext, Source source, int position) {
		if (items == null || items.isEmpty())
			return;
		if (appContext == AppContext.GALLERY && mApp.getDeviceMode() == DeviceMode.ANDROID) {
			SlideShowFragment slideShow = SlideShowFragment.newInstance(items, position, appContext);
			if (loadMoreListener != null)
				slideShow.setOnLoadMoreListener(loadMoreListener);
			pushFragment(slideShow, null);
			return;
		}
		mApp.setQueueMode(QueueMode.AUTOMATIC);
		mApp.setAllMediaItems(appContext, items, position, true);
		PlaylistManager.getInstance(mApp).play(this);
		showPlaylist(true);
		EventBus.getDefault().post(new Event(Event.Type.PLAY_ITEM_UPDATED));
	}

	public RendererListAdapter getRendererListAdapter() {
		return rendererListFragment.getRendererListAdapter();
	}

	public ArrayList<ZTVDevice> getZtvDevices() {
		return rendererListFragment.getZtvDevices();
	}

	public void hideRendererList() {
		findViewById(R.id.renderer_container).setVisibility(View.GONE);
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
		playlistGallery.updatePlayListItems(item);
	}

	@Override
	public void onPlaybackStatusUpdated(String mediaStatus) {
		BaseFragment top = FragmentStack.get(this, getCurrentAppContext()) != null
				? FragmentStack.get(this, getCurrentAppContext()).getFragment() : null;
		if (top != null)
			top.onPlaylistItemUpdate();
	}

	@Override
	public void onPlayNext(List<MediaItem> mediaItem, int position) {
		playlistGallery.queuePlayNext(mediaItem, position);
	}

	@Override
	public void onAddtoQueue(List<MediaItem> mediaItem, int position) {
		playlistGallery.queueAddtoQueue(mediaItem, position);
	}

	@Override
	public void onPlayNow(List<MediaItem> mediaItem, int position) {
		playlistGallery.queuePlayNow(mediaItem, position);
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

	@Override
	public void onShare(MediaItem mediaItem) {
		Intent intent = new Intent(this, SocialMediaShareActivity.class);
		intent.putExtra("enclosingurl", mediaItem.getURI());
		intent.putExtra("videotitle", mediaItem.getTitle());
		startActivity(intent);
	}

	@Override
	public void onCloseItem(int position) {
		mApp.getPlayListItems().remove(position);
	}

	@Override
	public void onNotifyDatasetChanged() {
		playlistGallery.notifyDataChanged();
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

	public void scaleAnimVideoPlayer(VLCVideoPlayer player) {
		player.setVisibility(View.VISIBLE);
	}

	public void showDialogForVideoPlayBackError() {
		Toast.makeText(this, R.string.video_playback_error, Toast.LENGTH_LONG).show();
	}

	public void disableDrawer() {
		lockDrawer();
	}

	public void lockDrawer() {
		hamburgerSelected = false;
	}

	public void unLockDrawer() {
	}

	public void openMenu() {
		hamburgerSelected = true;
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
			stack.getFragment().onBackButtonPressed();
			stack.pop();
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
