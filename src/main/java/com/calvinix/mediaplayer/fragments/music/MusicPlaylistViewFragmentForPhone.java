/*
 * Shows the device's playlists or music genres in a TwoWayGridView and forwards a tapped entry to
 * an onPlaylistSelectedListener. onAttach gathers the services, onCreate reads the source and
 * category from the arguments, and onCreateView builds the views, adapter and grid before starting
 * a ContentLoaderTask. The task reads folders from the ContextManager cache under the key from
 * getKey, fetches more when needed and stores them back. onDataLoaded then drops empty folders and
 * fills mediaPlayLists, the list the adapter displays. Genres arrive in pages of five, each page
 * starting the next load until one comes back empty.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jess.ui.TwoWayAdapterView;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.PlayListGenreBaseAdapter;
import com.calvinix.mediaplayer.customviews.TwoWayGridView;
import com.calvinix.mediaplayer.fragments.MusicBaseFragment;
import com.calvinix.mediaplayer.fragments.music.listener.onPlaylistSelectedListener;
import com.calvinix.mediaplayer.listeners.NetworkStateListener;
import com.calvinix.mediaplayer.localdata.MyDevicePlaylist;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.ConnectionStatus;
import com.calvinix.mediaplayer.model.ContextManager;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.MediaModule;
import com.calvinix.mediaplayer.utils.SearchEvent;

import java.util.ArrayList;
import java.util.Arrays;

public class MusicPlaylistViewFragmentForPhone extends MusicBaseFragment implements
		NetworkStateListener, TwoWayAdapterView.OnItemClickListener {
	private static final String TAG = "MusicPlaylistFragment";
	/**
	 * Argument keys written by newInstance and read back in onCreate; the values go through
	 * putSerializable, so each must be Serializable.
	 */
	private static final String ARG_MUSIC_SOURCE = "arg_music_source";
	private static final String ARG_APP_CONTEXT = "arg_app_context";
	private static final String ARG_MUSIC_CATRGORY = "arg_music_category";
	private TextView txtNoItems;
	private FragmentManager fragmentManager;
	/**
	 * Handed to the adapter in initControllers; onDataLoaded edits this list in place rather than
	 * replacing it, then calls notifyDataSetChanged so the grid redraws.
	 */
	private ArrayList<MediaFolder> mediaPlayLists = new ArrayList<MediaFolder>();
	private PlayListGenreBaseAdapter playListGenreAdapter;
	private ArrayList<MediaItem> musicItems = new ArrayList<MediaItem>();
	private MediaPlayerApplication mApp;
	private ProgressBar playlistprogressBar;
	onPlaylistSelectedListener playlistSelectedListener = null;
	RelativeLayout playListContainer;
	MediaModule mediaModule;

	MusicItem.MusicCategory musicCategory;

	private Source source;
	private View mParentView = null;
	private AppContext appContext;
	private boolean firstItemLoaded = false;
	private MediaPlayerActivity mediaPlayerActivity;
	private FrameLayout gridContainer;
	private TwoWayGridView mGridView;
	MusicDetailsViewFragment musicDetailsViewFragment = null;

	MediaFolder mediaFolder;
	MyDevicePlaylist myDevicePlaylist;
	private PreferenceManager prefs;
	private ContextManager contextManager;

	public static MusicPlaylistViewFragmentForPhone newInstance(
			AppContext appContext, Source source,
			MusicItem.MusicCategory musicCategory) {
		MusicPlaylistViewFragmentForPhone musicPlaylistViewFragmentForPhone = new MusicPlaylistViewFragmentForPhone();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_MUSIC_SOURCE, source);
		bundle.putSerializable(ARG_APP_CONTEXT, appContext);
		bundle.putSerializable(ARG_MUSIC_CATRGORY, musicCategory);
		musicPlaylistViewFragmentForPhone.setArguments(bundle);
		return musicPlaylistViewFragmentForPhone;
	}

	/**
	 * Builds a bare grid using the divider_size dimension as both row and column spacing, with
	 * scrollbars off; columns and adapter are set later by onViewStyleChanged.
	 */
	public TwoWayGridView createGridView(Activity mActivity) {
		TwoWayGridView mTwoWayGridView;
		mTwoWayGridView = new TwoWayGridView(mActivity);
		mTwoWayGridView.setCacheColorHint(Color.parseColor("#E8E8E8"));
		mTwoWayGridView.setGravity(Gravity.CENTER);
		mTwoWayGridView.setHorizontalSpacing((int) getResources().getDimension(
				R.dimen.divider_size));
		mTwoWayGridView.setVerticalScrollBarEnabled(false);
		mTwoWayGridView.setHorizontalScrollBarEnabled(false);
		mTwoWayGridView.setStretchMode(2);
		mTwoWayGridView.setVerticalSpacing((int) getResources().getDimension(
				R.dimen.divider_size));
		return mTwoWayGridView;
	}

	/**
	 * Runs before onCreate and onCreateView, so contextManager, mediaModule and myDevicePlaylist
	 * exist by the time loading starts; the connectivity listener added here is removed in
	 * onDestroy.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mediaPlayerActivity = (MediaPlayerActivity) activity;
		mApp = (MediaPlayerApplication) mediaPlayerActivity
				.getApplicationContext();
		contextManager = mApp.getContextManager();
		prefs = PreferenceManager.getPrefs(activity);

		mediaModule = new MediaModule(activity);
		myDevicePlaylist = new MyDevicePlaylist(activity);
		ConnectionStatus.addListener(this);
	}

	/**
	 * Without arguments the fragment falls back to LOCAL and ALBUMS and appContext stays null; for
	 * that pair getKey returns an empty key, so the loader finds nothing and the no-items text is
	 * shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			source = (Source) getArguments().get(ARG_MUSIC_SOURCE);
			appContext = (AppContext) getArguments().get(ARG_APP_CONTEXT);
			musicCategory = (MusicItem.MusicCategory) getArguments().get(
					ARG_MUSIC_CATRGORY);
		} else {
			source = Source.LOCAL;
			musicCategory = MusicItem.MusicCategory.ALBUMS;
		}
	}

	/**
	 * Order matters: initViews must find gridContainer before initControllers places the grid in
	 * it, and the adapter must exist before the grid is given it and before loadData fills its
	 * list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.music_playlist_view_phone,
				container, false);
		initViews(mParentView);
		initControllers();
		loadData();
		return mParentView;
	}

	private void initControllers() {
		playListGenreAdapter = new PlayListGenreBaseAdapter(getActivity(),
				mediaPlayLists, getKey());
		fragmentManager = getActivity().getFragmentManager();
		onViewStyleChanged(prefs.getViewType());
	}

	private void initViews(View mParentView) {
		playlistprogressBar = (ProgressBar) mParentView
				.findViewById(R.id.playlist_progressBar);
		txtNoItems = (TextView) mParentView.findViewById(R.id.no_items);
		playListContainer = (RelativeLayout) mParentView
				.findViewById(R.id.playlist_container_id);
		gridContainer = (FrameLayout) mParentView
				.findViewById(R.id.gridContainer);
	}

	private void loadData() {
		new ContentLoaderTask(false).execute();
	}

	@Override
	public void enableSearchViewIfNeeded() {
	}

	@Override
	public void onSearch(String query) {
	}

	@Override
	public void onNetworkChange(ConnectionStatus connectionStatus) {
		connectionStatus.logSummary("MusicPlaylistFragment.java");

	}

	/**
	 * Each call builds a new grid and swaps it into gridContainer, re-attaching the same adapter
	 * so the loaded data survives the switch. Style 0 gives a grid of 5 columns on tablets and 3
	 * on phones; any other value gives one column inside the inflated list-style wrapper.
	 */
	@Override
	public void onViewStyleChanged(int viewStyle) {
		Activity activity = getActivity();
		if (activity != null) {
			mGridView = createGridView(getActivity());
			int dimen = (int) getResources().getDimension(R.dimen.divider_size);
			mGridView.setOnItemClickListener(this);

			if (activity != null && activity instanceof MediaPlayerActivity) {
				MediaPlayerActivity mActivity = (MediaPlayerActivity) activity;

				mGridView.setStretchMode(2);
				mGridView
						.setScrollDirectionLandscape(0);
				mGridView
						.setScrollDirectionPortrait(0);
				mGridView.setPadding(0, 0, 0, dimen);
				mGridView.setClipToPadding(false);

				// view style 0 is the grid layout, anything else the list layout
				if (viewStyle == 0) {
					if (mActivity.isTablet()) {
						mGridView.setNumColumns(5);
					} else {
						mGridView.setNumColumns(3);
					}
					gridContainer.removeAllViews();
					gridContainer.addView(mGridView);

				} else {
					mGridView.setNumColumns(1);
					mGridView.setVerticalSpacing(2);

					View view = LayoutInflater.from(activity).inflate(
							R.layout.servers_liststyle_layout, null, false);
					FrameLayout frameLayout = (FrameLayout) view
							.findViewById(R.id.listGridContainer);

					gridContainer.removeAllViews();
					frameLayout.addView(mGridView);
					gridContainer.addView(view);
				}

				if (gridContainer != null) {
					mGridView.setAdapter(playListGenreAdapter);
					playListGenreAdapter.notifyDataSetChanged();

				}

			}

		}

	}

	/**
	 * The position indexes mediaPlayLists, the same list the adapter shows. If no listener was
	 * set, the resulting NullPointerException is caught here and only its stack trace is printed.
	 */
	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view,
			int position, long id) {
		try {
			playlistSelectedListener.onPlayListSelected(appContext, source,
					musicCategory, mediaPlayLists.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A false loadMore marks the first load, which shows the spinner and replaces the list; true
	 * marks a follow-up genre page that is appended.
	 */
	class ContentLoaderTask extends AsyncTask<Void, Void, ArrayList<MediaFolder>> {


		boolean loadMore = false;

		public ContentLoaderTask(boolean loadMore) {
			this.loadMore = loadMore;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (!loadMore) {
				showLoading();
			}
		}


		/**
		 * The cache size serves as the paging offset. Example: with 10 genres cached, the offset
		 * is 10, so up to 5 more are fetched from position 10 and added to the cache. A first load
		 * returns the whole re-read cache, while a follow-up returns only the new page. Playlists
		 * are fetched only while the cache is empty; other categories just return the cache.
		 */
		@Override
		protected ArrayList<MediaFolder> doInBackground(Void... params) {
			ArrayList<MediaFolder> cacheAlbums = getCache();
			int currentOffset = cacheAlbums.size();

			if ((musicCategory == MusicItem.MusicCategory.PLAYLISTS && (currentOffset == 0))
					|| (musicCategory == MusicItem.MusicCategory.GENRE)) {

				ArrayList<MediaFolder> moreGenres = getData(5, currentOffset);

				contextManager.addPlaylistGneres(getKey(), moreGenres);

				if (!loadMore) {
					cacheAlbums = getCache();
				} else {
					cacheAlbums = moreGenres;
				}
			}
			return cacheAlbums;
		}

		@Override
		protected void onPostExecute(ArrayList<MediaFolder> albums) {
			super.onPostExecute(albums);
			onDataLoaded(albums, loadMore);
		}


		/**
		 * The limit and offset apply only to genres; playlists come back in one list, and any
		 * other category yields an empty one.
		 */
		private ArrayList<MediaFolder> getData(int limit, int offset) {

			ArrayList<MediaFolder> dataList = null;
			if (musicCategory == MusicItem.MusicCategory.PLAYLISTS) {
				dataList = myDevicePlaylist.getAllPlayListItems();
			} else if (musicCategory == MusicItem.MusicCategory.GENRE) {
				dataList = mediaModule.getAllUniqueGenres(limit, offset);
			} else {
				dataList = new ArrayList<>();

			}
			return dataList;
		}

		/**
		 * An empty key skips the ContextManager and yields a new empty list, so the offset is 0
		 * and nothing is stored back under it.
		 */
		private ArrayList<MediaFolder> getCache() {
			ArrayList<MediaFolder> items = null;
			String cacheKey = getKey();
			if (!TextUtils.isEmpty(cacheKey)) {
				items = contextManager.getPlaylistGneres(cacheKey);
			} else {
				items = new ArrayList<>();
			}
			return items;
		}
	}

	/**
	 * Keeps only folders whose item count is above zero, then replaces or extends mediaPlayLists
	 * depending on loadMore.
	 */
	private void onDataLoaded(ArrayList<MediaFolder> albums, boolean loadMore) {

		if (albums != null && albums.size() > 0) {

			// keep only folders that contain items
			ArrayList<MediaFolder> resultList = new ArrayList<MediaFolder>();
			for (MediaFolder folder : albums) {
				if (folder.getItemCount() > 0) {
					resultList.add(folder);
				}
			}
			// The list received from the task is rewritten in place to hold only the filtered
			// folders.
			albums.clear();
			albums.addAll(resultList);
			if (albums != null && albums.size() > 0) {
				if (!loadMore) {
					mediaPlayLists.clear();
					mediaPlayLists.addAll(albums);
				} else {
					mediaPlayLists.addAll(albums);
				}
				playListGenreAdapter.notifyDataSetChanged();

				dissMissLoading();

				// genres are paged, so keep loading until a page comes back empty
				if (musicCategory == MusicItem.MusicCategory.GENRE) {
					// The chain stops when a page holds no folder with items. That page reaches
					// the else branch below, which leaves earlier pages visible because the
					// adapter is no longer empty.
					new ContentLoaderTask(true).execute();
				}

			} else {
				// The no-items view appears only while nothing is displayed, so an empty follow-up
				// page never hides genres already loaded.
				if (mGridView != null && mGridView.getAdapter().getCount() == 0) {
					showNoItemsFound();
				}
			}
		} else {
			if (mGridView != null && mGridView.getAdapter().getCount() == 0) {
				showNoItemsFound();
			}
		}
	}

	@Override
	public void onBackButtonPressed() {

	}

	private void showNoItemsFound() {
		playlistprogressBar.setVisibility(View.GONE);
		txtNoItems.setVisibility(View.VISIBLE);
		gridContainer.setVisibility(View.GONE);
	}

	private void showLoading() {
		gridContainer.setVisibility(View.GONE);
		txtNoItems.setVisibility(View.GONE);
		playlistprogressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * On tablets the no-items text is left as it was; on phones it is hidden as well.
	 */
	private void dissMissLoading() {
		if (mediaPlayerActivity.isTablet()) {
			gridContainer.setVisibility(View.VISIBLE);
			playlistprogressBar.setVisibility(View.GONE);
		} else {
			txtNoItems.setVisibility(View.GONE);
			gridContainer.setVisibility(View.VISIBLE);
			playlistprogressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Maps the source and category to a cache key: LOCAL genres to "MyDeviceGenre", LOCAL
	 * playlists to "MyDevicePlaylist", DLNA songs to "DlnaSongs". Every other pair gets an empty
	 * key, which the loader treats as having no cache.
	 */
	private String getKey() {
		if (source == Source.LOCAL) {
			if (musicCategory == MusicItem.MusicCategory.GENRE) {
				return "MyDeviceGenre";
			} else if (musicCategory == MusicItem.MusicCategory.PLAYLISTS) {
				return "MyDevicePlaylist";
			} else {
				return "";
			}
		}
		if (source == Source.DLNA) {
			if (musicCategory == MusicItem.MusicCategory.SONGS) {
				return "DlnaSongs";
			} else {
				return "";
			}
		} else {
			return "";
		}

	}

	/**
	 * Returns true once it scrolls to a genre; for other categories it returns false. For genres,
	 * it scrolls to the first one whose title starts with any character in index_chars.
	 */
	@Override
	public boolean scrollTo(char[] index_chars) {
		boolean index_not_found = false;
		if (musicCategory == MusicItem.MusicCategory.GENRE) {

			for (MediaFolder item : mediaPlayLists) {

				char first_char = item.getTitle().charAt(0);
				// Arrays.binarySearch needs index_chars sorted in ascending order. Example: with
				// ['A','B','C'] and a title "Blues", 'B' is found at 1, so the grid scrolls to
				// that genre and the loop stops.
				int index = Arrays.binarySearch(index_chars, first_char);
				if (index >= 0) {
					index_not_found = true;
					if (mGridView != null) {
						mGridView.smoothScrollToPosition(mediaPlayLists
								.indexOf(item));
					}
					break;
				}
			}

		} else {
			for (MediaItem item : musicItems) {
				if (TextUtils.isEmpty(item.getTitle()))
					continue;
				char first_char = item.getTitle().charAt(0);
			}
		}

		return index_not_found;
	}

	@Override
	public void refreshListViews() {
		if (playListGenreAdapter != null) {
			playListGenreAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads the no-items text from resources, so it follows the current resource configuration.
	 */
	@Override
	public void refreshViews() {
		if (mParentView != null) {
			TextView txtNp = (TextView) mParentView.findViewById(R.id.no_items);
			txtNp.setText(getActivity().getResources().getString(
					R.string.no_items_found));

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Only sends an ITEM_SEARCHED action; the displayed list is not filtered here.
	 */
	@Override
	public void onSearch(SearchEvent searchEvent) {
		Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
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
		ConnectionStatus.removeListener(this);
		super.onDestroy();
	}

	/**
	 * Must be called for taps to have an effect; until then onItemClick has no listener to notify.
	 */
	public void setOnPlayListSelectedListener(
			onPlaylistSelectedListener onPlaylistSelectedListener) {
		playlistSelectedListener = onPlaylistSelectedListener;
	}

}
