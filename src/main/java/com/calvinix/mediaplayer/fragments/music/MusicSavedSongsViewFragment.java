/*
 * Shows the songs of one saved queue in a drag-sortable list, loaded from SavedQueueDb on a
 * background task each time the view is created. The fragment owns songsItems, the single list it
 * hands to SavedSongsListAdapter. Header clicks sort that list in place by album, artist, duration
 * or title, then refresh the adapter. Drag drops and click-removes change the adapter and write
 * the new order or the deletion back to the database for saved_queue_id. Outside edit mode, a tap
 * passes the whole list and the tapped position to MediaPlayerActivity.preparePlaylist, and a long
 * press opens the drag layer. onAttach must run before onCreateView, because initViews reads
 * mediaPlayerActivity.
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
import com.calvinix.mediaplayer.adapters.SavedSongsListAdapter;
import com.calvinix.mediaplayer.customviews.DragSortScrollListView;
import com.calvinix.mediaplayer.customviews.ZTVTextView;
import com.calvinix.mediaplayer.db.SavedQueueDb;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.interfaces.GridLastItemReachedListener;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.ContextManager;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.utils.SearchEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class MusicSavedSongsViewFragment extends MusicDetailsViewFragment implements View.OnClickListener, GridLastItemReachedListener,
		OnDragResult {
	private static final String ARG_APP_CONTEXT = "arg_app_context";
	private String LOG_TAG = "MusicSongsViewFragment";
	private String TAG = MusicSavedSongsViewFragment.class.getName();

	private SavedSongsListAdapter songsListAdapter;
	private DragSortListView.DropListener onDrop;
	private DragSortListView.RemoveListener onRemove;
	private DragSortController mController;
	/**
	 * The one list instance the adapter is built on. It is never reassigned, only cleared and
	 * refilled by the loader, so the adapter keeps seeing the same object.
	 */
	private ArrayList<MediaItem> songsItems = new ArrayList<MediaItem>();
	private ProgressBar songsProgressbar;
	private MediaPlayerActivity mediaPlayerActivity;
	private AppContext appContext;
	private DragSortScrollListView mListViewSongs;
	private LinearLayout container_edit_drag_sort;
	private TextView txt_edit_drag_sort;
	private TextView noItemsFound;
	private View mParentView = null;
	private PlaylistGallery playlistGallery;

	private PlaylistManager playlistManager;
	private MusicPlayer musicPlayer;
	private PreferenceManager preferenceManager;
	LinearLayout music_songs_header;
	/**
	 * Last characters passed to scrollTo. After each header sort they are applied again under the
	 * new sort field.
	 */
	private char[] index_chars = null;

	/**
	 * Filled with the four header layouts in initViews. Each header's first ImageView is an arrow
	 * whose selected state records the current direction, and its ZTVTextView label is recoloured
	 * on selection.
	 */
	ArrayList<LinearLayout> headreList = new ArrayList<LinearLayout>();
	private MediaPlayerApplication mApp;
	private ContextManager contextManager;
	private static final String ARG_SAVED_QUEUE_ID = "arg_saved_queue_id";
	/**
	 * Kept per fragment. newInstance stores it in the arguments and onCreate restores it, so
	 * onCreateView and removeItemInTask use this fragment's queue id.
	 */
	private int saved_queue_id = -1;

	/**
	 * Stays null until the first header click, so scrollTo(char[]) falls back to SONG.
	 */
	private MusicSortType musicSortType = null;

	/**
	 * saved_queue_id is also set directly on the new instance, so it is correct even before
	 * onCreate reads the arguments. Because AppContext is stored with putSerializable, it must be
	 * Serializable.
	 */
	public static MusicSavedSongsViewFragment newInstance(AppContext appContext , int saved_queueIdArg) {
		MusicSavedSongsViewFragment musicSongsViewFragment = new MusicSavedSongsViewFragment();
		musicSongsViewFragment.setIsEditButtonVisible(true);
		Bundle arguments = new Bundle();
		arguments.putSerializable(ARG_APP_CONTEXT, appContext);
		arguments.putInt(ARG_SAVED_QUEUE_ID, saved_queueIdArg);
		musicSongsViewFragment.setArguments(arguments);
		musicSongsViewFragment.saved_queue_id  = saved_queueIdArg;
		return musicSongsViewFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters. initControllers sets the adapter on the list view that initViews
		// finds, and the loader's onPreExecute calls showLoading, which needs the list view and
		// progress bar already found.
		mParentView = inflater.inflate(R.layout.music_saved_songs_view, container, false);
		initViews(mParentView);
		initControllers();
		new AlbumsLoader().execute(saved_queue_id);
		return mParentView;
	}

	/**
	 * Records the visibility through setIsEditButtonVisible and, only while attached, mirrors it
	 * onto the activity's edit button. The cast assumes the host is a MediaPlayerActivity.
	 */
	private void showEditButton(boolean shouldShow , boolean checkStateReset) {
		
		setIsEditButtonVisible(shouldShow);
		if(getActivity()!=null){
			MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) getActivity();
			mediaPlayerActivity.editButtonVisible(shouldShow);
		}
	}

	/**
	 * Each flag is inverted. onEdit(true) turns off adapter editing, dragging and click-remove,
	 * and onEdit(false) turns all three on. Every target is null-checked, so this is harmless
	 * before onCreateView.
	 */
	public void onEdit(boolean editMode) {

		if (songsListAdapter != null)
			songsListAdapter.enableEdit(!editMode);

		if (mListViewSongs != null)
			mListViewSongs.setDragEnabled(!editMode);

		if (mController != null)
			mController.setRemoveEnabled(!editMode);
	}

	@Override
	public void onBackButtonPressed() {
	}

	@Override
	public boolean scrollTo(char[] indexChars) {
		boolean found;
		if (musicSortType != null)
			found = scrollTo(indexChars, musicSortType);
		else
			found = scrollTo(indexChars, MusicSortType.SONG);
		return found;
	}

	@Override
	public void refreshListViews() {
		if (songsListAdapter != null) {
			songsListAdapter.setCurrentUri(getCurrentUri());
			songsListAdapter.musicItems = songsItems;
			songsListAdapter.notifyDataSetChanged();
			if (songsItems != null)
				showEditButton(songsItems.size() > 0 , false);
		}
	}

	@Override
	public void refreshViews() {
	}

	/**
	 * Takes the first item of the application's play list as the playing one. Returns null when
	 * that list is empty.
	 */
	public String getCurrentUri() {
		MediaItem mediaItem = null;
		if (mApp.getPlayListItems().size() > 0)
			mediaItem = mApp.getPlayListItems().get(0);

		return mediaItem != null ? mediaItem.getURI() : null;
	}

	@Override
	public void onSearch(String searchQuery) {
	}

	/**
	 * Walks songsItems in its current order and takes the first character of the field chosen by
	 * the sort type. It returns true at the first character found in indexChars. Example:
	 * indexChars {'A','B'} and the title "Beat" give 'B', a match. The title "beat" gives 'b', no
	 * match, because the lookup is case-sensitive. DURATION returns true for any non-empty list
	 * and false for an empty one, since the loop body never runs.
	 */
	public boolean scrollTo(char[] indexChars, MusicSortType musicSortType) {
		index_chars = indexChars;
		for (MediaItem item : songsItems) {
			MusicItem musicItem = (MusicItem) item;
			char ch = '\0';
			switch (musicSortType) {
			case ALBUM:
				ch = musicItem.getAlbumName().charAt(0);
				break;
			case ARTISTS:
				ch = musicItem.getArtistName().charAt(0);
				break;
			case DURATION:
				return true;
			case SONG:
				// An empty title is skipped. The artist case still throws on an empty name.
				if (TextUtils.isEmpty(musicItem.getTitle()))
					continue;
				ch = musicItem.getTitle().charAt(0);
				break;
			}

			// Arrays.binarySearch gives reliable results only if indexChars is sorted ascending.
			if (Arrays.binarySearch(indexChars, ch) >= 0) {
				songsItems.indexOf(musicItem);
				return true;
			}
		}

		return false;
	}

	private enum MusicSortType {
		ALBUM, ARTISTS, DURATION, SONG;

	}

	/**
	 * Sorts songsItems in place. The text comparators compare uppercased strings, so letter case
	 * does not affect order. Collections.sort is stable, so items with equal keys keep their
	 * previous relative order. Descending order wraps the same comparator in
	 * Collections.reverseOrder.
	 */
	private void sort(final boolean descendingOrder, MusicSortType musicSortType) {
		switch (musicSortType) {
		case ALBUM:
			Comparator<MediaItem> comparatorAlbum = new Comparator<MediaItem>() {

				@Override
				public int compare(MediaItem lhs, MediaItem rhs) {
					return ((MusicItem) lhs).getAlbumName().toUpperCase().compareTo(((MusicItem) rhs).getAlbumName().toUpperCase());
				}
			};

			Collections.sort(songsItems, descendingOrder ? Collections.reverseOrder(comparatorAlbum) : comparatorAlbum);
			break;
		case ARTISTS:
			Comparator<MediaItem> comparatorArtists = new Comparator<MediaItem>() {

				@Override
				public int compare(MediaItem lhs, MediaItem rhs) {
					return ((MusicItem) lhs).getArtistName().toUpperCase().compareTo(((MusicItem) rhs).getArtistName().toUpperCase());
				}
			};
			Collections.sort(songsItems, descendingOrder ? Collections.reverseOrder(comparatorArtists) : comparatorArtists);
			break;
		case DURATION:
			Comparator<MediaItem> comparatorDuration = new Comparator<MediaItem>() {

				@Override
				public int compare(MediaItem lhs, MediaItem rhs) {
					// Returns -1, 0 or 1 by comparison rather than subtracting durations.
					return lhs.getDuration() > rhs.getDuration() ? 1 : (lhs.getDuration() < rhs.getDuration() ? -1 : 0);
				}
			};

			Collections.sort(songsItems, descendingOrder ? Collections.reverseOrder(comparatorDuration) : comparatorDuration);
			break;
		case SONG:
			Comparator<MediaItem> comparatorSong = new Comparator<MediaItem>() {

				@Override
				public int compare(MediaItem lhs, MediaItem rhs) {
					return lhs.getTitle().toUpperCase().compareTo(rhs.getTitle().toUpperCase());
				}
			};

			Collections.sort(songsItems, descendingOrder ? Collections.reverseOrder(comparatorSong) : comparatorSong);
			break;
		}
	}

	/**
	 * Returns the selected state of the first ImageView inside the header whose id matches. It
	 * returns false when no header or arrow matches.
	 */
	private boolean findSortedOrder(int id) {
		for (LinearLayout linearLayout : headreList) {
			if (linearLayout.getId() == id) {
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
	 * Toggles direction per header. Example: a first click on header_album finds the arrow
	 * unselected, sorts Z to A, and marks the arrow selected. The next click finds it selected,
	 * sorts A to Z, and clears it. Switching headers clears the other arrows, so a newly chosen
	 * header always starts descending.
	 */
	private void sort(final MusicSortType musicSortType, int id) {
		this.musicSortType = musicSortType;
		boolean sortOrderFound = findSortedOrder(id);
		boolean descendingOrder = false;
		if (!sortOrderFound)
			descendingOrder = true;

		sort(descendingOrder, musicSortType);
		// The list is refreshed before the scroll, and scrollTo runs on the re-sorted songsItems.
		refreshListViews();
		if (index_chars != null) {
			scrollTo(index_chars, musicSortType);
		}
		setSelectionHeader(descendingOrder, id);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Caches the activity, application, player singletons and context manager for later use by
		// initViews, the listeners and getCurrentUri.
		mediaPlayerActivity = (MediaPlayerActivity) activity;
		mApp = (MediaPlayerApplication) activity.getApplicationContext();
		playlistManager = PlaylistManager.getInstance(mApp);
		musicPlayer = MusicPlayer.getInstance(activity);
		contextManager = mApp.getContextManager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			appContext = (AppContext) getArguments().get(ARG_APP_CONTEXT);
			// Restores the queue id after recreation. Without arguments, the value set by
			// newInstance stays, otherwise -1.
			saved_queue_id = getArguments().getInt(ARG_SAVED_QUEUE_ID, -1);
		}
	}

	@Override
	public void onClick(View v) {
		// The edit toggle flips the container's selected state. When selected, the label shows the
		// "done" string and adapter editing is on; otherwise it shows the edit string. This
		// container exists only on phones.
		switch (v.getId()) {
		case R.id.container_edit_drag_sort:
			boolean select = !container_edit_drag_sort.isSelected();

			if (txt_edit_drag_sort != null) {
				String text = !select ? getResources().getString(R.string.media_playlists_edit) : getResources().getString(
						R.string.internet_videos_done_categories);
				txt_edit_drag_sort.setText(text);
			}

			container_edit_drag_sort.setSelected(select);

			songsListAdapter.enableEdit(select);

			break;
		case R.id.header_album:
			sort(MusicSortType.ALBUM, v.getId());
			break;
		case R.id.header_songs:
			sort(MusicSortType.SONG, v.getId());
			break;
		case R.id.header_artist:
			sort(MusicSortType.ARTISTS, v.getId());
			break;
		case R.id.header_duration:
			sort(MusicSortType.DURATION, v.getId());
			break;
		}
	}

	/**
	 * isDtoA is the descending flag from sort. Only the clicked header's arrow is shown and
	 * selected by it. Every other arrow is hidden and deselected, and its label is set to the
	 * unselected colour.
	 */
	private void setSelectionHeader(boolean isDtoA, int id) {

		for (LinearLayout linearLayout : headreList) {
			int count = linearLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = linearLayout.getChildAt(i);
				if (linearLayout.getId() == id) {
					if (v instanceof ImageView) {
						v.setVisibility(View.VISIBLE);
						v.setSelected(isDtoA);
					}
					if (v instanceof ZTVTextView) {
						((TextView) v).setTextColor(getResources().getColor(R.color.headerItemTextSelected));
					}
				} else {

					if (v instanceof ImageView) {
						v.setVisibility(View.INVISIBLE);
						v.setSelected(false);
					}
					if (v instanceof ZTVTextView) {
						((TextView) v).setTextColor(getResources().getColor(R.color.headerItemTextUnselected));
					}
				}
			}
		}
	}

	@Override
	public void enableSearchViewIfNeeded() {
	}

	@Override
	public void onSearch(SearchEvent searchEvent) {
		// Only broadcasts the search event; this list is not filtered here.
		Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
	}

	@Override
	public void onDeviceChanged() {
		// Nothing to be done here
	}

	@Override
	public void onPlaylistItemUpdate() {
	}

	@Override
	public void onMediaItemPlayed() {
	}

	/**
	 * Key passed to SavedSongsListAdapter at construction.
	 */
	public String getKey() {
		return "MusicSavedPlaylistItems";
	}

	@Override
	public void onDragFinished(int selectedItemPosition) {
		// Acts only outside edit mode. Playback is prepared first, and any exception from the
		// analytics call is caught, so it cannot undo or block the playback start.
		if (!songsListAdapter.getEditMode()) {
			mediaPlayerActivity.preparePlaylist(songsItems, null, appContext, null, selectedItemPosition);
			try {
				mediaPlayerActivity.sendAnalytics("Music", "slideshows", "Starts Playback");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void showLoading() {
		mListViewSongs.setVisibility(View.GONE);
		songsProgressbar.setVisibility(View.VISIBLE);
	}

	private void dismissLoading() {
		mListViewSongs.setVisibility(View.VISIBLE);
		songsProgressbar.setVisibility(View.GONE);
		music_songs_header.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads the items of the queue whose id is passed to execute. doInBackground calls
	 * getActivity() and reads appContext from the worker thread.
	 */
	class AlbumsLoader extends AsyncTask<Integer, Void, ArrayList<MediaItem>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showLoading();
		}

		@Override
		protected ArrayList<MediaItem> doInBackground(Integer... source) {
			return SavedQueueDb.get(getActivity()).getQueueItems(source[0] , appContext);
		}

		@Override
		protected void onPostExecute(ArrayList<MediaItem> mediaItems) {
			super.onPostExecute(mediaItems);
			dismissLoading();
			// Clearing and refilling keeps the same list instance, so the adapter's reference
			// stays valid.
			songsItems.clear();
			songsItems.addAll(mediaItems);
			songsListAdapter.notifyDataSetChanged();
			showEditButton(songsItems.size() > 0,true);
			// INVISIBLE rather than GONE keeps the header's layout space while the queue is empty.
			if (musicListHeaderView != null) {
				if (songsItems != null && songsItems.size() > 0)
					musicListHeaderView.setVisibility(View.VISIBLE);
				else
					musicListHeaderView.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * setNotifyOnChange(true) makes adapter remove and insert calls refresh the list without
	 * explicit notifies.
	 */
	private void initControllers() {
		Activity mActivity = getActivity();
		songsListAdapter = new SavedSongsListAdapter(mActivity, songsItems, getKey());
		songsListAdapter.setNotifyOnChange(true);
		mListViewSongs.setAdapter(songsListAdapter);
		refreshListViews();
	}

	private View musicListHeaderView;

	private void initViews(View view) {
		// The edit container is wired only on phones. On tablets container_edit_drag_sort stays
		// null, hence the null check in the remove listener.
		if (!mediaPlayerActivity.isTablet()) {
			container_edit_drag_sort = (LinearLayout) view.findViewById(R.id.container_edit_drag_sort);
			container_edit_drag_sort.setSelected(false);
			txt_edit_drag_sort = (TextView) view.findViewById(R.id.txt_edit_drag_sort);
			container_edit_drag_sort.setOnClickListener(this);
		}
		musicListHeaderView = view.findViewById(R.id.music_songs_list_header);
		mListViewSongs = (DragSortScrollListView) view.findViewById(R.id.listViewSongs);
		mController = buildController(mListViewSongs);
		mListViewSongs.setFloatViewManager(mController);
		mListViewSongs.setOnTouchListener(mController);
		mListViewSongs.setDragEnabled(true);

		// A drop on the same position is ignored. Otherwise the item is moved inside the adapter
		// and the database is given the updated list with both indexes. Example: from 0 to 2
		// removes the first item, the rest shift up, and it is inserted at index 2.
		onDrop = new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				if (from != to) {
					Log.d(TAG, "from: " + from + "  to: " + to);
					MediaItem item = songsListAdapter.getItem(from);
					songsListAdapter.remove(item);
					songsListAdapter.insert(item, to);
					
					SavedQueueDb.get(getActivity()).updatePlayListOrder(saved_queue_id, songsItems,from,to);
				}
			}
		};
		mListViewSongs.setDropListener(onDrop);
		onRemove = new DragSortListView.RemoveListener() {
			@Override
			public void remove(int which) {
				// The database delete runs first. The adapter is unchanged between the two
				// getItem(which) calls, so both refer to the same item.
				removeItemInTask(songsListAdapter.getItem(which));
				songsListAdapter.remove(songsListAdapter.getItem(which));
				
				if (songsListAdapter.isEmpty() && container_edit_drag_sort != null) {
					container_edit_drag_sort.setVisibility(View.GONE);
				}
				
				showEditButton(songsListAdapter.getCount() > 0 ,false);
				if (musicListHeaderView != null) {
					if (songsItems != null && songsItems.size() > 0)
						musicListHeaderView.setVisibility(View.VISIBLE);
					else
						musicListHeaderView.setVisibility(View.INVISIBLE);
				}
			}
		};
		mListViewSongs.setRemoveListener(onRemove);
		
		preferenceManager = PreferenceManager.getPrefs(getActivity());
		// Taps start playback of the whole saved list from the tapped position, but only when the
		// adapter is not in edit mode.
		mListViewSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (!songsListAdapter.getEditMode()) {
					
					mediaPlayerActivity.preparePlaylist(songsItems, null, appContext, null, position);
					try {
						mediaPlayerActivity.sendAnalytics("Music", "slideshows", "Starts Playback");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		});

		// Returns false, so the long press is reported as not consumed.
		mListViewSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				if (!songsListAdapter.getEditMode()) {
					MediaItem mediaItem = songsItems.get(position);
					DragController.get(getActivity()).showDragLayer(MusicSavedSongsViewFragment.this, v, mListViewSongs, position, mediaItem);
				}

				return false;
			}
		});

		songsProgressbar = (ProgressBar) view.findViewById(R.id.songs_progressBar);
		TextView noItemsFound = (TextView) view.findViewById(R.id.no_items_found);
		// The list view shows this text automatically whenever the adapter is empty.
		if (noItemsFound != null)
			mListViewSongs.setEmptyView(noItemsFound);

		music_songs_header = (LinearLayout) view.findViewById(R.id.music_songs_header);
		// Cleared first so that recreating the view does not add the headers twice.
		headreList.clear();
		headreList.add((LinearLayout) view.findViewById(R.id.header_album));
		headreList.add((LinearLayout) view.findViewById(R.id.header_artist));
		headreList.add((LinearLayout) view.findViewById(R.id.header_duration));
		headreList.add((LinearLayout) view.findViewById(R.id.header_songs));

		view.findViewById(R.id.music_songs_album_art_imageview).setSelected(false);

		for (LinearLayout linearLayout : headreList) {
			linearLayout.setOnClickListener(this);
		}
	}

	@Override
	public void onGridLastItemReached() {

	}
	
	/**
	 * Deletes the item from the saved queue identified by this fragment's queue id.
	 */
	public void  	removeItemInTask(final MediaItem mediaItem) {
		SavedQueueDb savedQueueDb = SavedQueueDb.get(getActivity());
		savedQueueDb.deleteItemInQueueInTask(saved_queue_id,mediaItem);
	}

	/**
	 * Dragging starts on touch down over the drag_handle view, and removal happens by clicking the
	 * click_remove view. Sorting and removal start enabled, and onEdit later toggles removal.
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
	 * Updates the adapter only when a non-empty playing URI differs from the one it already holds.
	 */
	private void refreshAdapter() {
		String newUri = getCurrentUri();
		String currentUri = songsListAdapter.getCurrentUri();

		if (TextUtils.isEmpty(newUri)) {
			// No item is currently playing
		} else if (newUri.equals(currentUri)) {
			// The adapter already shows the current item
		} else {
			songsListAdapter.setCurrentUri(newUri);
			songsListAdapter.notifyDataSetChanged();
			if (songsItems != null)
				showEditButton(songsItems.size() > 0 ,false);
		}
	}
	
	/**
	 * The first call asks the activity to show the music queue and caches its gallery. Later calls
	 * just reselect the MUSIC context. In both cases the playlist is shown if hidden.
	 */
	public void showQueueInteraction() {
		if (playlistGallery == null) {
			mediaPlayerActivity.showQueueInteraction(PlaylistGallery.MUSIC);
			playlistGallery = mediaPlayerActivity.getPlaylistGallery();
		} else {
			playlistGallery.setSelectedContext(PlaylistGallery.MUSIC);
		}

		if (!mediaPlayerActivity.isGalleryPlaylistVisible())
			mediaPlayerActivity.showPlaylist(true);
	}
}
