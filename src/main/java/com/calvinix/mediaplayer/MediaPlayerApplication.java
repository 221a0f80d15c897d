package com.calvinix.mediaplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.ContextManager;
import com.calvinix.mediaplayer.model.DeviceManager;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.PlaylistItems;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.QueueMode;
import com.calvinix.mediaplayer.model.RadioGenre;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoMenuList;
import com.calvinix.mediaplayer.samba.NwDiscovery.HostBean;
import com.calvinix.mediaplayer.samba.SmbBase;
import com.localytics.android.LocalyticsSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide state of the player: the top-level contexts read from Contexts.xml, the playback
 * device, the media list that the play queue was built from, the known SMB servers and the
 * analytics events.
 */
public class MediaPlayerApplication extends Application {
	private static final String TAG = "MediaPlayerApplication";

	private static MediaPlayerApplication appContext;

	public static boolean isChecked = false;
	public static int position = 0;
	public static int lastSelectedPosition = 0;
	public static String previousLocale = "";
	public static String previousLang = "";
	public static String previousLangforVideo = "";
	public static boolean isIsLanguageChangedVideo = false;
	public static boolean isIsLanguageChangedGallery = false;
	public static boolean isIsLanguageChangedMusic = false;
	public static boolean isIsLanguageChangedBrowse = false;
	public static boolean isIsLanguageChangedRemote = false;
	public static boolean isIsLanguageChangedSettings = false;
	private static String lastSearchString = "";

	public ContextManager contextManager;
	public DeviceMode deviceMode = DeviceMode.ANDROID;
	public DeviceManager deviceManager = DeviceManager.getInstance();

	private ArrayList<MediaItem> allMediaItems = new ArrayList<MediaItem>();
	private ArrayList<MediaItem> allVideoItems = new ArrayList<MediaItem>();
	private int nowPlayingIndex = 0;
	private QueueMode queueMode = QueueMode.AUTOMATIC;
	private AppContext currentlySelectedContext;
	private VideoMenuList menuItems;
	private ArrayList<RadioGenre> radioGenres = new ArrayList<RadioGenre>();
	private RadioGenre localStationGenre;
	private final Map<String, MediaFolder> smbServers = new LinkedHashMap<String, MediaFolder>();
	private int currentRequest = -1;
	private LocalyticsSession analytics;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		contextManager = new ContextManager(this);
		analytics = new LocalyticsSession(this, null);
	}

	public static Context getAppContext() {
		return appContext;
	}

	public ContextManager getContextManager() {
		return contextManager;
	}

	public ArrayList<com.calvinix.mediaplayer.model.Context> getContexts() {
		return contextManager.contexts;
	}

	/** The video categories, with the fixed entries (add, favourites, highlights) first. */
	public VideoMenuList getMenuItems(Activity activity) {
		if (menuItems == null)
			menuItems = new VideoMenuList();
		menuItems.addDefaultIfEmpty(activity);
		return menuItems;
	}

	public static void setLastSearchString(String search) {
		lastSearchString = search;
	}

	public void setCurrentRequest(int request) {
		currentRequest = request;
	}

	public DeviceMode getDeviceMode() {
		return deviceMode;
	}

	/** The play queue; it is the PlaylistManager's queue, whose first item is the one played. */
	public PlaylistItems<MediaItem> getPlayListItems() {
		return PlaylistManager.getInstance(this).getPlaylist();
	}

	public ArrayList<MediaItem> getAllMediaItems() {
		return allMediaItems;
	}

	public int getAllItemsCount() {
		return allMediaItems.size();
	}

	public ArrayList<MediaItem> getAllVideoItems() {
		return allVideoItems;
	}

	public void setAllVideoItems(ArrayList<MediaItem> videoItems) {
		allVideoItems = videoItems != null ? videoItems : new ArrayList<MediaItem>();
	}

	/**
	 * Keeps the list the queue is built from and the index of the item to play. With
	 * fillPlaylist the queue is rebuilt from that item to the end of the list.
	 */
	public void setAllMediaItems(AppContext context, ArrayList<? extends MediaItem> items, int position,
			boolean fillPlaylist) {
		currentlySelectedContext = context;
		allMediaItems = new ArrayList<MediaItem>(items);
		nowPlayingIndex = position;
		if (fillPlaylist) {
			PlaylistItems<MediaItem> playlist = getPlayListItems();
			playlist.clear();
			for (int i = Math.max(position, 0); i < allMediaItems.size(); i++)
				playlist.addWithoutUpdate(allMediaItems.get(i));
		}
	}

	/** Puts an item into the queue at index, or at its end when index is past it. */
	public void updatePlayListItems(MediaItem item, int index) {
		PlaylistItems<MediaItem> playlist = getPlayListItems();
		playlist.remove(item);
		playlist.add(Math.min(index, playlist.size()), item);
	}

	public int getNowPlayingIndex() {
		return nowPlayingIndex;
	}

	public void setNowPlayingIndex(int index) {
		nowPlayingIndex = index;
	}

	public QueueMode getQueueMode() {
		return queueMode;
	}

	public void setQueueMode(QueueMode mode) {
		queueMode = mode;
	}

	public AppContext getCurrentlySelectedContext() {
		return currentlySelectedContext;
	}

	public void setCurrentlySelectedContext(AppContext context) {
		currentlySelectedContext = context;
	}

	public ArrayList<RadioGenre> getRadioGenres() {
		return radioGenres;
	}

	/** The genre that holds the stations of the user's own country. */
	public RadioGenre getLocalStationGenre() {
		if (localStationGenre == null)
			localStationGenre = new RadioGenre(getString(R.string.local_stations));
		return localStationGenre;
	}

	/**
	 * Adds an SMB server by its id; returns whether it was new. A null id adds the entry that
	 * opens the dialog to add a share.
	 */
	public boolean addSmbServer(String id, String title) {
		if (id == null) {
			id = SmbBase.SMB_SHARE_FOLDER_URL;
			title = getString(R.string.smb_add_share);
		}
		if (smbServers.containsKey(id))
			return false;
		MediaFolder folder = new MediaFolder();
		folder.setId(id);
		folder.setTitle(title);
		folder.source = Source.SMB;
		smbServers.put(id, folder);
		return true;
	}

	/** Adds an SMB host found on the network, by its address; returns whether it was new. */
	public boolean addSmbServer(HostBean host) {
		return addSmbServer(host.ipAddress, host.hostname != null ? host.hostname : host.ipAddress);
	}

	public ArrayList<MediaFolder> getLocalSmbServers() {
		return new ArrayList<MediaFolder>(smbServers.values());
	}

	/** Sends an analytics event: category, action and label. */
	public void sendAnalytics(String category, String action, String label) {
		Log.d(TAG, "analytics: " + category + " | " + action + " | " + label);
		analytics.tagEvent(category + " | " + action + " | " + label);
	}
}
