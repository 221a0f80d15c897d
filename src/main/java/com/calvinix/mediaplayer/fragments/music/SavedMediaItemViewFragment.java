/*
 * Shows the items of one saved queue in a list whose rows can be reordered by dragging, removed by
 * tapping, sorted by column headers and played. onAttach caches the activity, application and
 * singletons, onCreate reads the queue id and app context from the arguments, and onCreateView
 * wires the views and adapter before starting AlbumsLoader, which reads the queue from
 * SavedQueueDb off the main thread and refills mediaItems. Drops and removals change the adapter
 * and write the new order or deletion back to SavedQueueDb for saved_queue_id. Header clicks sort
 * mediaItems in place and refresh the adapter, and taps or finished drags hand mediaItems and a
 * position to the activity's preparePlaylist.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.calvinix.mediaplayer.DragController;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.SavedMediaItemsListAdapter;
import com.calvinix.mediaplayer.customviews.DragSortScrollListView;
import com.calvinix.mediaplayer.customviews.ZTVTextView;
import com.calvinix.mediaplayer.db.SavedQueueDb;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.interfaces.GridLastItemReachedListener;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.ContextManager;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.utils.SearchEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Serves as click listener for the edit toggle and the four sort headers, and as the OnDragResult
 * target passed to DragController on long press.
 */
public class SavedMediaItemViewFragment extends BaseFragment implements
		View.OnClickListener, GridLastItemReachedListener,
		OnDragResult {

	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_APP_CONTEXT = "arg_app_context";
	private static final String ARG_SAVED_QUEUE_ID = "arg_saved_queue_id";
	/**
	 * Read from the arguments in onCreate and passed to getQueueItems and to every preparePlaylist
	 * call.
	 */
	private AppContext appContext;
	
	/**
	 * Built in initViews; onEdit switches its click-to-remove on and off.
	 */
	private DragSortController mController;
	/**
	 * Per instance: newInstance stores it in the arguments bundle and onCreate reads it back, so
	 * onCreateView loads this instance's queue.
	 */
	private int saved_queue_id = -1;
	/**
	 * Looked up only on phones, so it stays null on tablets and onClick checks it before use.
	 */
	private TextView txt_edit_drag_sort;
	private LinearLayout container_edit_drag_sort;
	/**
	 * A drop where from equals to is ignored, so no database write happens for a drop in place.
	 * Otherwise the adapter item at from is removed and reinserted at to, for example from 3 to 0
	 * moves the fourth row to the top, and then both positions and mediaItems go to SavedQueueDb
	 * so the saved order matches.
	 */
	private DragSortListView.DropListener onDrop =
			new DragSortListView.DropListener() {
				@Override
				public void drop(int from, int to) {
					if (from != to) {
						Log.d(TAG, "from: " + from
								+ "  to: " + to);
						MediaItem item = savedMediaItemsListAdapter
								.getItem(from);
						savedMediaItemsListAdapter.remove(item);
						savedMediaItemsListAdapter.insert(item, to);
						SavedQueueDb sQueueDb = SavedQueueDb.get(getActivity()) ;
						sQueueDb.updatePlayListOrder(saved_queue_id, mediaItems, from, to) ;
					}
				}

			};

	/**
	 * The database delete is issued before the adapter removal because afterwards index which
	 * would point at the following item. Once the list is empty the edit container is hidden, and
	 * showEditButton receives false for a count of zero.
	 */
	private DragSortListView.RemoveListener onRemove =
			new DragSortListView.RemoveListener() {
				@Override
				public void remove(int which) {
					
					removeItemInTask(savedMediaItemsListAdapter.getItem(which));
					savedMediaItemsListAdapter.remove(savedMediaItemsListAdapter
							.getItem(which));
					if (savedMediaItemsListAdapter.isEmpty()) {
						if(null != container_edit_drag_sort){
							container_edit_drag_sort.setVisibility(View.GONE);
						}
					}
					showEditButton(savedMediaItemsListAdapter.getCount() > 0, false);
				}
			};
	
	/**
	 * The app context is stored with putSerializable and the queue id with putInt; onCreate reads
	 * both back.
	 */
	public static SavedMediaItemViewFragment newInstance(AppContext appContext,int saved_queueId) {
		SavedMediaItemViewFragment fragment = new SavedMediaItemViewFragment();
		fragment.setIsEditButtonVisible(true);
		Bundle args = new Bundle();
		args.putSerializable(ARG_APP_CONTEXT, appContext);
		args.putInt(ARG_SAVED_QUEUE_ID, saved_queueId);
		fragment.setArguments(args);
		return fragment;
	}

	private MediaPlayerActivity mediaPlayerActivity;
	/**
	 * The same list object is kept for the fragment's life: the loader clears and refills it, sort
	 * reorders it in place, and it is handed to the adapter, to SavedQueueDb on drops and to
	 * preparePlaylist.
	 */
	private ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();

	private MediaPlayerApplication mApp;
	private PlaylistManager playlistManager;
	private MusicPlayer musicPlayer;
	private String LOG_TAG = "MusicSongsViewFragment";

	private View mParentView = null;
	private SavedMediaItemsListAdapter savedMediaItemsListAdapter;
	private DragSortScrollListView mListViewSongs;
	/**
	 * Remembered by scrollTo so that sort can run scrollTo again with the same letters after
	 * reordering.
	 */
	private char[] index_chars = null;
	/**
	 * Null until the first header click; scrollTo(char[]) then falls back to SONG.
	 */
	private MusicSortType musicSortType = null;
	LinearLayout music_songs_header;
	/**
	 * Filled by initViews with the album, artist, duration and songs headers in that order;
	 * findSortedOrder and setSelectionHeader search it by view id.
	 */
	ArrayList<LinearLayout> headreList = new ArrayList<LinearLayout>();
	/**
	 * Cached by the first showQueueInteraction call.
	 */
	private PlaylistGallery playlistGallery;
	private ContextManager contextManager;
	private PreferenceManager preferenceManager;
	private ProgressBar songsProgressbar;
	private TextView noItemsFound;

	/**
	 * Tag used by the drop listener's log line.
	 */
	private String TAG = SavedMediaItemViewFragment.class.getName() ;

	/**
	 * initViews must run before initControllers, which sets the adapter on mListViewSongs, and the
	 * loader starts last because its onPreExecute hides the list and shows songsProgressbar.
	 * saved_queue_id is -1 if no arguments were given.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mParentView = inflater.inflate(R.layout.saved_media_item_view,
				container, false);
		initViews(mParentView);
		initControllers();

		new AlbumsLoader().execute(saved_queue_id);

		return mParentView;
	}

	/**
	 * The edit container is shown or hidden only on phones, while the activity's own edit button
	 * is always updated when the fragment is attached.
	 */
	private void showEditButton(boolean isShow, boolean setSelected) {
		if (null != container_edit_drag_sort && !mediaPlayerActivity.isTablet()) {
			container_edit_drag_sort.setVisibility(isShow ? View.VISIBLE
					: View.GONE);

		}
		if(null != getActivity()){
			MediaPlayerActivity activity = ((MediaPlayerActivity)getActivity());
			activity.editButtonVisible(isShow) ;
		}
		
	}

	/**
	 * Every setting receives the inverse of isEdit: passing true turns off edit mode in the
	 * adapter, dragging in the list and click removal in the controller.
	 */
	public void onEdit(boolean isEdit) {
		if (null != savedMediaItemsListAdapter) {
			savedMediaItemsListAdapter.enableEdit(!isEdit);
		}
		if (null != mListViewSongs) {
			mListViewSongs.setDragEnabled(!isEdit);
		}
		if (null != mController) {
			mController.setRemoveEnabled(!isEdit);
		}
	}

	/**
	 * If the drag layer is showing, the fade overlay is hidden and the layer dismissed; any
	 * exception is printed and the back press goes no further.
	 */
	@Override
	public void onBackButtonPressed() {
		try {
			if (DragController.get(getActivity()).isVisible()) {
				getActivity().findViewById(R.id.fade_view).setVisibility(
						View.GONE);
				DragController.get(getActivity()).dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the most recent sort type, or SONG before any header was clicked.
	 */
	public boolean scrollTo(char[] index_chars) {
		boolean scroll = true;
		if (null != musicSortType) {
			scroll = scrollTo(index_chars, musicSortType);
		} else {
			scroll = scrollTo(index_chars, MusicSortType.SONG);
		}
		return scroll;
	}

	/**
	 * Does nothing until initControllers has created the adapter. Otherwise it points the adapter
	 * at mediaItems, updates the URI of the row to highlight, redraws, and shows the edit button
	 * only when items exist.
	 */
	@Override
	public void refreshListViews() {
		if (null != savedMediaItemsListAdapter) {
			savedMediaItemsListAdapter.setCurrentUri(getCurrentUri());
			savedMediaItemsListAdapter.mediaItems = mediaItems;
			savedMediaItemsListAdapter.notifyDataSetChanged();
			if (mediaItems != null)
				showEditButton(mediaItems.size() > 0, false);

		}
	}

	@Override
	public void refreshViews() {

	}

	/**
	 * Takes the first item of the application's playlist; an empty playlist gives null.
	 */
	public String getCurrentUri() {
		MediaItem mediaItem = null;

		if (mApp.getPlayListItems().size() > 0)
			mediaItem = mApp.getPlayListItems().get(0);

		return mediaItem != null ? mediaItem.getURI() : null;
	}

	public void onSearch(String filter) {

	}

	/**
	 * Arrays.binarySearch needs index_chars sorted ascending. Album and artist names must be
	 * non-empty, because their first char is read; items with an empty title are skipped. Returns
	 * true when some item's first letter is in index_chars. DURATION returns true at once, but
	 * only if the list has items.
	 */
	public boolean scrollTo(char[] index_chars,
			MusicSortType mMusicSortType) {
		this.index_chars = index_chars;
		boolean scroll = false;
		for (MediaItem mediaItem : mediaItems) {
			MusicItem musicItem = (MusicItem) mediaItem;
			char compareChar = '\0';
			switch (mMusicSortType) {
			case ALBUM:
				compareChar = musicItem.getAlbumName().charAt(0);
				break;

			case ARTISTS:
				compareChar = musicItem.getArtistName().charAt(0);
				break;

			case DURATION:
				return true;

			case SONG:
				// An empty title is skipped.
				if (TextUtils.isEmpty(musicItem.getTitle()))
					continue;
				compareChar = musicItem.getTitle().charAt(0);
				break;
			default:
				break;
			}
			// binarySearch matches char values exactly, so with index_chars {'A','B','C'} a title
			// "Beta" gives 'B' at index 1 and scroll becomes true, while "beta" gives 'b', which
			// is not found.
			int index = Arrays.binarySearch(index_chars, compareChar);
			if ((index >= 0)) {
				scroll = true;
				int postion = mediaItems.indexOf(musicItem);
				break;
			}
		}
		return scroll;
	}

	/**
	 * A true order sorts through Collections.reverseOrder, giving descending results. Album,
	 * artist and song comparisons use upper-cased strings, so "abba" and "ABBA" compare equal and
	 * keep their relative order, since Collections.sort is stable. Album and artist sorting casts
	 * every item to MusicItem.
	 */
	private void sort(boolean order, MusicSortType mMusicSortType) {

		switch (mMusicSortType) {

		case ALBUM:
			// using anonymous Comparator
			Comparator<MediaItem> itemComparatorAlbum = new Comparator<MediaItem>() {

				@Override
				public int compare(MediaItem obj1, MediaItem obj2) {
					return ((MusicItem) obj1).getAlbumName().toUpperCase()
							.compareTo(((MusicItem) obj2).getAlbumName().toUpperCase());
				}

			};
			Collections.sort(mediaItems,
					(order) ? Collections
							.reverseOrder(itemComparatorAlbum) : itemComparatorAlbum);
			break;

		case ARTISTS:
			// using anonymous Comparator
			Comparator<MediaItem> itemComparatorArtists = new Comparator<MediaItem>() {

				@Override
				public int compare(MediaItem obj1, MediaItem obj2) {
					return ((MusicItem) obj1).getArtistName().toUpperCase()
							.compareTo(((MusicItem) obj2).getArtistName().toUpperCase());
				}
			};
			Collections.sort(mediaItems,
					(order) ? Collections
							.reverseOrder(itemComparatorArtists) : itemComparatorArtists);
			break;

		case DURATION:
			// using anonymous Comparator
			Comparator<MediaItem> itemComparatorDuration = new Comparator<MediaItem>() {

				@Override
				public int compare(MediaItem obj1, MediaItem obj2) {
					return (obj1.getDuration() > obj2.getDuration()) ? 1
							: (obj1.getDuration() < obj2.getDuration()) ? -1 : 0;
				}

			};
			Collections.sort(mediaItems,
					(order) ? Collections
							.reverseOrder(itemComparatorDuration) : itemComparatorDuration);
			break;

		case SONG:

			// using anonymous Comparator
			Comparator<MediaItem> itemComparatorSong = new Comparator<MediaItem>() {

				@Override
				public int compare(MediaItem obj1, MediaItem obj2) {
					return obj1.getTitle().toUpperCase().compareTo(obj2.getTitle().toUpperCase());
				}

			};
			Collections.sort(mediaItems,
					(order) ? Collections
							.reverseOrder(itemComparatorSong) : itemComparatorSong);
			break;

		default:
			break;
		}

	}

	/**
	 * Reports whether the arrow image of the clicked header is currently selected, meaning the
	 * last sort on it was descending; returns false when no header or image matches.
	 */
	private boolean findSortedOrder(int viewId) {

		for (LinearLayout linearLayout : headreList) {
			if (linearLayout.getId() == viewId) {
				for (int i = 0; i < linearLayout.getChildCount(); i++) {
					View v = linearLayout.getChildAt(i);
					if (v instanceof ImageView) {
						return v.isSelected();
					}
				}
			}
		}
		return false;
	}

	/**
	 * The new direction is the opposite of the header arrow's state: the first click on a header
	 * finds it unselected, so order is true and the sort is descending, and setSelectionHeader
	 * then selects the arrow so the next click sorts ascending. The list is refreshed and, if
	 * letters were chosen earlier, scrollTo runs again over the new order.
	 */
	private void sort(MusicSortType mMusicSortType, int viewId) {
		this.musicSortType = mMusicSortType;

		boolean order = !findSortedOrder(viewId);

		sort(order, mMusicSortType);

		refreshListViews();

		if (null != index_chars) {
			scrollTo(index_chars, mMusicSortType);
		}
		setSelectionHeader(order, viewId);
	}

	/**
	 * This method is invoked after onCreateView().
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * The activity must be a MediaPlayerActivity and its application context a
	 * MediaPlayerApplication, or the casts throw ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mediaPlayerActivity = ((MediaPlayerActivity) activity);
		mApp = (MediaPlayerApplication) activity.getApplicationContext();
		playlistManager = PlaylistManager.getInstance(mApp);
		musicPlayer = MusicPlayer.getInstance(activity);
		contextManager = mApp.getContextManager();

	}

	/**
	 * A missing queue id key leaves saved_queue_id at -1.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (null != getArguments()) {
			this.appContext = (AppContext) getArguments().get(
					ARG_APP_CONTEXT);
			this.saved_queue_id = getArguments().getInt(ARG_SAVED_QUEUE_ID, -1);
		}
	}

	/**
	 * The edit toggle flips its selected state, labels itself with the done string while editing
	 * and the edit string otherwise, and passes the new state to the adapter. Each header id maps
	 * to one sort type.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.container_edit_drag_sort:
			boolean selected = !container_edit_drag_sort.isSelected();
			if (null != txt_edit_drag_sort)
				txt_edit_drag_sort
				.setText(selected ? 
						getResources().getString(
								R.string.internet_videos_done_categories)
								: getResources().getString(
										R.string.media_playlists_edit));

			container_edit_drag_sort.setSelected(selected);
			savedMediaItemsListAdapter.enableEdit(selected);
			break;

		case R.id.header_songs:
			MusicSortType mType = MusicSortType.SONG;
			sort(mType, view.getId());
			break;
		case R.id.header_artist:
			MusicSortType mArtists = MusicSortType.ARTISTS;
			sort(mArtists, view.getId());
			break;
		case R.id.header_duration:
			MusicSortType mDuration = MusicSortType.DURATION;
			sort(mDuration, view.getId());
			break;
		case R.id.header_album:
			MusicSortType mAlbum = MusicSortType.ALBUM;
			sort(mAlbum, view.getId());
			break;

		default:
			break;
		}
	}

	/**
	 * The clicked header shows its arrow with selected equal to order and highlights its text.
	 * Every other header hides its arrow and clears the selection, so the next click on one of
	 * those starts again with a descending sort.
	 */
	private void setSelectionHeader(boolean order, int viewId) {
		for (LinearLayout linearLayout : headreList) {
			int count = linearLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = linearLayout.getChildAt(i);

				if (linearLayout.getId() == viewId) {
					if (view instanceof ImageView) {
						view.setVisibility(View.VISIBLE);
						view.setSelected(order);
					}
					if (view instanceof ZTVTextView) {
						((TextView) view).setTextColor(getResources()
								.getColor(R.color.headerItemTextSelected));
					}
				} else {
					if (view instanceof ImageView) {
						view.setVisibility(View.INVISIBLE);
						view.setSelected(false);
					}
					if (view instanceof ZTVTextView) {
						((TextView) view).setTextColor(getResources()
								.getColor(R.color.headerItemTextUnselected));
					}
				}
			}
		}
	}

	private enum MusicSortType {
		ALBUM, ARTISTS, DURATION, SONG
	}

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

	/**
	 * Fixed key passed to the adapter when it is created.
	 */
	public String getKey() {
		return "MusicSavedPlaylistItems";
	}

	/**
	 * Ignored in edit mode; otherwise playback is prepared from mediaItems starting at pos.
	 */
	@Override
	public void onDragFinished(int pos) {
		if (!savedMediaItemsListAdapter.getEditMode()) {
			mediaPlayerActivity.preparePlaylist(mediaItems,null,this.appContext,Source.PLAYLIST,pos);
		}
	}

	@Override
	public void onGridLastItemReached() {

	}
	
	private void showLoading() {
		mListViewSongs.setVisibility(View.GONE);
		songsProgressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * The header is made visible here, but onPostExecute hides it again when the queue is empty.
	 */
	private void dissMissLoading() {
		mListViewSongs.setVisibility(View.VISIBLE);
		songsProgressbar.setVisibility(View.GONE);
		music_songs_header.setVisibility(View.VISIBLE);
	}

	/**
	 * Creates the adapter over mediaItems with getKey(), then runs refreshListViews once so the
	 * current URI is set before any items arrive.
	 */
	private void initControllers() {
		Activity mActivity = getActivity();
		savedMediaItemsListAdapter = new SavedMediaItemsListAdapter(mActivity,mediaItems, getKey());
		savedMediaItemsListAdapter.setNotifyOnChange(true);
		mListViewSongs.setAdapter(savedMediaItemsListAdapter);
		refreshListViews();
	}

	/**
	 * On phones the edit container starts unselected and listens for clicks; on tablets it is
	 * hidden and txt_edit_drag_sort stays null. The controller acts as both the float view manager
	 * and the touch listener of the list.
	 */
	private void initViews(View mParentView) {
		container_edit_drag_sort = (LinearLayout) mParentView
				.findViewById(R.id.container_edit_drag_sort);
		if(!mediaPlayerActivity.isTablet()){
			container_edit_drag_sort.setSelected(false);
			txt_edit_drag_sort = (TextView) mParentView
					.findViewById(R.id.txt_edit_drag_sort);
			container_edit_drag_sort.setOnClickListener(this);
		}else{
			container_edit_drag_sort.setVisibility(View.GONE);
		}
		
		
		mListViewSongs = (DragSortScrollListView) mParentView
				.findViewById(R.id.listViewSongs);
		mController = buildController(mListViewSongs);
		mListViewSongs.setFloatViewManager(mController);
		mListViewSongs.setOnTouchListener(mController);
		mListViewSongs.setDragEnabled(true);
		mListViewSongs.setDropListener(onDrop);
		mListViewSongs.setRemoveListener(onRemove);
		preferenceManager = PreferenceManager.getPrefs(getActivity());

		mListViewSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!savedMediaItemsListAdapter.getEditMode()) {
					// The clicked position is used directly as the start index into mediaItems.
					mediaPlayerActivity.preparePlaylist(mediaItems,null,appContext,Source.PLAYLIST,position);
				}
			}
		});
		mListViewSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> l, View view, int position,
					long id) {
				if (!savedMediaItemsListAdapter.getEditMode()) {
					MediaItem item =   mediaItems.get(position);
					DragController.get(getActivity()).showDragLayer(SavedMediaItemViewFragment.this,view, mListViewSongs, position,item);
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		songsProgressbar = (ProgressBar) mParentView.findViewById(R.id.songs_progressBar);	
		// shown when the list has no items
		noItemsFound = (TextView)mParentView.findViewById(R.id.no_items_found);
		if(null != noItemsFound)
			mListViewSongs.setEmptyView(noItemsFound) ;

		music_songs_header = (LinearLayout) mParentView
				.findViewById(R.id.music_songs_header);
		// Cleared first because a new view is inflated each time onCreateView runs; without this,
		// headers from an earlier view would stay in the list next to the new ones.
		headreList.clear();
		LinearLayout linearLayout = (LinearLayout) mParentView
				.findViewById(R.id.header_album);
		headreList.add(linearLayout);

		linearLayout = (LinearLayout) mParentView
				.findViewById(R.id.header_artist);
		headreList.add(linearLayout);

		linearLayout = (LinearLayout) mParentView
				.findViewById(R.id.header_duration);
		headreList.add(linearLayout);

		linearLayout = (LinearLayout) mParentView
				.findViewById(R.id.header_songs);
		headreList.add(linearLayout);
		mParentView.findViewById(R.id.music_songs_album_art_imageview).setSelected(false);

		for (LinearLayout linear : headreList) {
			linear.setOnClickListener(this);

		}
	}

	// RemoveQueue Item from Delete zone
		public void removeItemInTask(MediaItem mediaItem) {
			SavedQueueDb sQueueDb = SavedQueueDb.get(getActivity());
			sQueueDb.deleteItemInQueueInTask(saved_queue_id, mediaItem);
		}

		/**
		 * Dragging starts on touch-down over the drag_handle view, and a tap on the click_remove
		 * view removes the row.
		 */
		public DragSortController buildController(DragSortListView dslv) {
			DragSortController controller = new DragSortController(dslv);
			controller.setDragHandleId(R.id.drag_handle);
			controller.setClickRemoveId(R.id.click_remove);
			controller.setRemoveEnabled(true);
			controller.setSortEnabled(true);
			controller.setDragInitMode(DragSortController.ON_DOWN);
			controller.setRemoveMode(DragSortController.CLICK_REMOVE);
			return controller;
		}

		/**
		 * Redraws only when the new URI is non-empty and differs from the one the adapter already
		 * holds.
		 */
		private void refreshAdapter() {
			String newUri = getCurrentUri();
			String currentUri = savedMediaItemsListAdapter.getCurrentUri();
			if (!TextUtils.isEmpty(newUri) && !newUri.equals(currentUri)) {
				savedMediaItemsListAdapter.setCurrentUri(newUri);
				savedMediaItemsListAdapter.notifyDataSetChanged();
				if (mediaItems != null)
					showEditButton(mediaItems.size() > 0, false);
			}
		}
		
		/**
		 * The first call asks the activity to show the queue panel and caches its gallery; later
		 * calls only switch the cached gallery to the music context. The playlist is then shown if
		 * it is hidden.
		 */
		public void showQueueInteraction() {
			if (playlistGallery == null) {
				mediaPlayerActivity.showQueueInteraction(PlaylistGallery.MUSIC);
				playlistGallery = mediaPlayerActivity.getPlaylistGallery();
			} else {
				playlistGallery.setSelectedContext(PlaylistGallery.MUSIC);
			}
			if (!mediaPlayerActivity.isGalleryPlaylistVisible()) {
				mediaPlayerActivity.showPlaylist(true);
			}
		}
		/**
		 * Loads the queue whose id is passed as the single parameter, showing the progress bar
		 * until the result arrives.
		 */
		class AlbumsLoader extends
				AsyncTask<Integer, Void, ArrayList<MediaItem>> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}

			@Override
			protected ArrayList<MediaItem> doInBackground(Integer... params) {
				SavedQueueDb savedQueueDb = SavedQueueDb.get(getActivity()) ;
				return savedQueueDb.getQueueItems(
						params[0], appContext);
			}

			@Override
			protected void onPostExecute(ArrayList<MediaItem> albums) {
				// The result must not be null, since addAll would throw. Clearing and refilling
				// keeps the same mediaItems object that the adapter and listeners use, and the
				// header is shown only when items exist.
				super.onPostExecute(albums);

				dissMissLoading();
				mediaItems.clear();
				mediaItems.addAll(albums);
				savedMediaItemsListAdapter.notifyDataSetChanged();
				showEditButton(mediaItems.size() > 0, true);
				if(music_songs_header != null && mediaItems.size() > 0){
					music_songs_header.setVisibility(View.VISIBLE);
				} else {
					music_songs_header.setVisibility(View.INVISIBLE);
				}
			}

		}

}
