/*
 * Phone screen listing radio genres: three fixed rows for favourites, local stations and all
 * stations, followed by one row per title in R.array.genres_value. Tapping a row passes its title,
 * a category type and a genre id to the hosting MediaPlayerActivity, which onAttach stores and
 * which must therefore be that activity type. The genre list is built synchronously in initView.
 * RadioGenresLoader rebuilds it in the background only when that first build left it empty. The
 * favourites count shown in the list comes from the database at start and is later replaced
 * through updateCount. The search box toggles a close button, and clearing it re-sorts the
 * radioStations list.
 */
package com.calvinix.mediaplayer.fragments.music.phone;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.MusicRadioGenresListAdapter;
import com.calvinix.mediaplayer.customviews.ZTVTextView;
import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.interfaces.RadioStations;
import com.calvinix.mediaplayer.loaders.UberStationFetcher;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.RadioGenre;
import com.calvinix.mediaplayer.model.RadioItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.dortelix.compatibility.AsyncTask;
import com.dortelix.sdk.model.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Serves as its own row-click and close-button listener, as a RadioStations callback, and as the
 * interpolator for the rotate animation loaded in initView.
 */
public class MusicRadioFragmentPhone extends BaseFragment
		implements AdapterView.OnItemClickListener, View.OnClickListener, RadioStations, Interpolator {

	private static final String ARG_APP_CONTEXT = "arg_app_context";
	private AppContext appContext;
	private MediaPlayerApplication mApp;

	private MusicRadioGenresListAdapter genresListAdapter;
	private ListView radioGenresListView;

	/**
	 * Station list that sortAscending orders in place according to musicSortType.
	 */
	private ArrayList<RadioItem> radioStations = new ArrayList<RadioItem>();
	private MediaPlayerActivity mediaPlayerActivity;

	private ArrayList<RadioGenre> radioGenres = new ArrayList<RadioGenre>();
	/**
	 * The current background genre load; it is cancelled before a new one starts and when the
	 * fragment is destroyed.
	 */
	private RadioGenresLoader radioGenresLoader;

	/**
	 * Header layouts that receive this fragment as click listener; setSelectionHeader switches the
	 * arrow image and text colour of each one.
	 */
	private ArrayList<LinearLayout> headreList = new ArrayList<LinearLayout>();

	/**
	 * Chooses the comparator in sortAscending: STATIONS orders by title ignoring case, TYPE orders
	 * by the encoding field.
	 */
	private MusicSortType musicSortType = MusicSortType.STATIONS;

	private MusicPlayer musicPlayer;

	private String TAG = "MusicRadioFragmentPhone";
	private EditText edtSearch;
	private ImageView imageClose;
	private Animation animation;
	private PreferenceManager preferenceManager;
	/**
	 * Read once from the database in initView; only its size is used, to seed the favourites
	 * count.
	 */
	private ArrayList<RadioItem> favStations = new ArrayList<RadioItem>();
	private DBHelper dbHelper;
	private PlaylistGallery playlistGallery;
	boolean isFavTextClicked = false;
	/**
	 * Default local-stations genre, replaced in initView by the application's genre when that one
	 * is non-null.
	 */
	private RadioGenre localStationGenre = new RadioGenre("Local Stations");
	/**
	 * Row position that the loader reopens after a reload; -1 means none.
	 */
	private int persistedGenre = -1;

	private enum MusicSortType {
		STATIONS,TYPE;
	}

	public static final String RADIO_LOCAL_STATIONS = "radio_local_stations";
	public static final String RADIO_STATIONS_FAVORITES = "radio_stations_favorites";
	public static final String RADIO_ALL_STATIONS = "radio_all_stations";

	/**
	 * The AppContext travels as a serializable argument so that onCreate can restore it; it is
	 * later handed to onRadioPhoneRootSelected.
	 */
	public static MusicRadioFragmentPhone newInstance(AppContext appContext) {
		MusicRadioFragmentPhone musicRadioFragment = new MusicRadioFragmentPhone();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_APP_CONTEXT, appContext);
		musicRadioFragment.setArguments(bundle);
		return musicRadioFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments appContext stays null, and that null is what the activity receives on
		// navigation.
		if (getArguments() != null) {
			appContext = (AppContext) getArguments().get(ARG_APP_CONTEXT);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_radio, null);

		// initView must run first because initController attaches its watcher to edtSearch, which
		// initView looks up.
		initView(view);
		initController();
		return view;
	}

	private void initView(View view) {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		preferenceManager = PreferenceManager.getPrefs(getActivity());
		radioGenresListView = (ListView) view.findViewById(R.id.radio_genres_listview);
		edtSearch = (EditText) view.findViewById(R.id.edtSearch);
		imageClose = (ImageView) view.findViewById(R.id.imageClose);
		imageClose.setOnClickListener(this);

		// Right padding as wide as the close icon keeps typed text clear of that width; the other
		// three sides are set to zero.
		Drawable img = getResources().getDrawable( R.drawable.icon_close );
		edtSearch.setPadding( 0, 0, img.getIntrinsicWidth(), 0);

		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation);
		// getInterpolation below shapes the rotation.
		animation.setInterpolator(this);
		dbHelper = CommonFunctions.getDBObject(getActivity().getApplicationContext());
		favStations = dbHelper.getAllFavourites();
		radioGenresListView.setOnItemClickListener(this);

		
		for (LinearLayout linearLayout : headreList) {
			linearLayout.setOnClickListener(this);
		}
		// If getAllGenres throws, the list stays cleared and the empty check below starts the
		// background loader.
		try {
			radioGenres.clear();
			radioGenres.addAll(getAllGenres());
		} catch (Exception e) {
			e.printStackTrace();
		}
		genresListAdapter = new MusicRadioGenresListAdapter(getActivity(), R.id.radio_genres_listview, radioGenres);
		genresListAdapter.setFavouritesCount(favStations.size());
		radioGenresListView.setAdapter(genresListAdapter);
		// radioGenres is initialised at declaration, so in practice only the empty case triggers a
		// reload.
		if (radioGenres == null || radioGenres.size() == 0) {
			loadRadioGeners();
		}

		try {
			// The cast to MediaPlayerApplication and the call are guarded; any failure keeps the
			// default localStationGenre.
			RadioGenre localStations = ((MediaPlayerApplication) getActivity().getApplication()).getLocalStationGenre();
			if (localStations != null) {
				localStationGenre = localStations;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initController() {
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The close button is visible exactly while the search text is non-empty.
				showCloseBtn(s.length() != 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onDestroy() {
		// Stops an in-flight genre load before the fragment is torn down.
		if (radioGenresLoader != null) {
			radioGenresLoader.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * On the first call the activity shows the queue and the gallery reference is cached; later
	 * calls only switch the cached gallery to MUSIC. In both cases the playlist is shown if it is
	 * hidden. This relies on onAttach having set mediaPlayerActivity.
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

	private void loadRadioGeners() {
		if (radioGenresLoader != null) {
			radioGenresLoader.cancel(true);
		}
		// Passing false makes the loader rebuild genres from resources rather than fetching them
		// by IP.
		radioGenresLoader = new RadioGenresLoader(false);
		radioGenresLoader.execute();
	}

	/**
	 * Returns a URI only in ANDROID device mode and only when a media item is current; otherwise
	 * it returns null. mApp and musicPlayer come from onAttach.
	 */
	public String getCurrentUri() {
		MediaItem currentMediaItem = null;
		if (mApp.getDeviceMode() == DeviceMode.ANDROID) {
			currentMediaItem = musicPlayer.getCurrentMediaItem();
		}
		return (currentMediaItem != null) ? currentMediaItem.getURI() : null;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws if the host is not a MediaPlayerActivity; all three fields are set
		// before super.onAttach.
		mediaPlayerActivity = (MediaPlayerActivity) activity;
		mApp = (MediaPlayerApplication) mediaPlayerActivity.getApplicationContext();
		musicPlayer = MusicPlayer.getInstance(activity);

		super.onAttach(activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		genreListSelection(position);
	}

	/**
	 * Rows 0, 1 and 2 open favourites, local and all stations; any later row opens a single genre.
	 * Rows from 3 on take their id from R.array.genres at position minus 3, so position 4 reads
	 * entry 1. Rows 0 to 2 send an empty id.
	 */
	private void genreListSelection(int position) {
		RadioGenre genre = genresListAdapter.getItem(position);
		String id = "";
		if (position > 2) {
			String[] genre_id = getActivity().getResources().getStringArray(R.array.genres);
			id = genre_id[position - 3];
		}
		MusicRadioStationFragmentPhone.CategoryType categoryType;
		// Cases 0 to 2 follow the order in which getDefaultGenres adds favourites, local and all
		// stations.
		switch (position) {
		case 0:
			categoryType = MusicRadioStationFragmentPhone.CategoryType.FAVOURITE_STATIONS;
			break;
		case 1:
			categoryType = MusicRadioStationFragmentPhone.CategoryType.LOCAL_STATIONS;
			break;
		case 2:
			categoryType = MusicRadioStationFragmentPhone.CategoryType.ALL_STATIONS;
			break;
		default:
			categoryType = MusicRadioStationFragmentPhone.CategoryType.EACH_STATION;
		}
		goToDetailedViewFragment(genre.getTitle(), categoryType, Source.RADIO, id);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every click, before the view id is examined.
		CommonFunctions.hideKeyboard(edtSearch, true);
		switch (v.getId()) {
		case R.id.imageClose:
			clearSearch();
			break;
		}
	}

	/**
	 * Does nothing while the fragment is detached; otherwise it forwards the heading, category,
	 * source, genre id and this fragment to the activity.
	 */
	private void goToDetailedViewFragment(String heading, MusicRadioStationFragmentPhone.CategoryType categoryType, Source radio, String genre_id) {
		if (mediaPlayerActivity != null) {
			mediaPlayerActivity.onRadioPhoneRootSelected(appContext,categoryType,radio, heading, genre_id,this);
		}
	}

	/**
	 * Setting empty text already fires the watcher that hides the button; the list is then
	 * re-sorted with header id 0, so header styling is left unchanged.
	 */
	private void clearSearch() {
		edtSearch.setText("");
		showCloseBtn(false);
		notifyMusicRadioStationsListAdapter();
		CommonFunctions.hideKeyboard(edtSearch, true);
	}

	private void showCloseBtn(boolean isShow) {
		imageClose.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDeviceChanged() {
	}

	@Override
	public void onMediaItemPlayed() {
	}

	@Override
	public void onPlaylistItemUpdate() {
	}

	@Override
	public void favIconClick(RadioItem radioItem) {
	}

	@Override
	public void removeFav(RadioItem radioItem) {
	}

	/**
	 * Refreshes the favourites figure shown in the list; calls made before the adapter exists are
	 * ignored.
	 */
	@Override
	public void updateCount(int count) {
		if (genresListAdapter != null) {
			genresListAdapter.setFavouritesCount(count);
			genresListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loader flow: onPreExecute snapshots and clears the shown genres, doInBackground builds a new
	 * list, and onPostExecute restores the snapshot only if the new list came back empty before
	 * appending the new list.
	 */
	public class RadioGenresLoader extends AsyncTask<Void, Void, Void> implements UberStationFetcher.OnRadioStationFoundListener {
		ArrayList<RadioGenre> radioGenresTemp = null;
		/**
		 * Shadows the fragment's radioGenres; the fragment's list is always reached through
		 * MusicRadioFragmentPhone.this.
		 */
		ArrayList<RadioGenre> radioGenres = new ArrayList<RadioGenre>();
		public boolean isLoadFromUberstation = false;

		public RadioGenresLoader(boolean isLoadFromUberstation) {
			this.isLoadFromUberstation = isLoadFromUberstation;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Copies the current genres so they can be put back if the reload yields nothing.
				radioGenresTemp = new ArrayList<RadioGenre>(MusicRadioFragmentPhone.this.radioGenres);
			} catch (Exception ignore) {
			}
			// Clearing on the UI thread before background work starts makes the list show as empty
			// while loading.
			MusicRadioFragmentPhone.this.radioGenres.clear();
			genresListAdapter.notifyDataSetChanged();
		};

		@Override
		protected Void doInBackground(Void... params) {

			if (isLoadFromUberstation) {
				UberStationFetcher uberStationFetcher = UberStationFetcher.getInstance();
				uberStationFetcher.setOnRadioStationFoundListener(this);
				// The fetcher's result replaces the list outright; onPostExecute checks it for
				// null.
				radioGenres = uberStationFetcher.getAllGenresByIp();
			} else {
				radioGenres.clear();
				radioGenres.addAll(getAllGenres());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Example: with a 5-genre snapshot and an empty result, the 5 are restored and the
				// append below adds nothing. With a 20-genre result, the snapshot is dropped and
				// the list shows the 20.
				if (radioGenres != null && radioGenres.size() == 0 && radioGenresTemp != null && radioGenresTemp.size() > 0) {
					MusicRadioFragmentPhone.this.radioGenres.addAll(radioGenresTemp);
				}
			} catch (Exception ignore) {
				try {
					ignore.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			try {
				MusicRadioFragmentPhone.this.radioGenres.addAll(radioGenres);
				genresListAdapter.notifyDataSetChanged();
				// The saved row is reopened only after the adapter has been notified, so the row
				// exists when genreListSelection reads it.
				if(persistedGenre!= -1){
					genreListSelection(persistedGenre);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRadioStationUpdate(final RadioItem radioStation) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					notifyMusicRadioStationsListAdapter();
				}
			});
		}

		@Override
		public void onRadioStationListUpdate(ArrayList<RadioItem> list) {
		}

		@Override
		public void onRadioGenreFound(RadioGenre genre) {
		}

	}

	@Override
	public float getInterpolation(float input) {
		return (float) (Math.cos((input + 1) * Math.PI) + 1.0) / 2.0f;
	}

	@Override
	public void enableSearchViewIfNeeded() {
	}

	@Override
	public void onSearch(SearchEvent searchEvent) {
		Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
	}

	@Override
	public void onBackButtonPressed() {
	}

	@Override
	public void refreshViews() {
	}

	@Override
	public void refreshListViews() {
	}
	
	/**
	 * Produces the three fixed rows followed by one row per genres_value title. The title at row p
	 * (p ≥ 3) is therefore genres_value[p-3], and genreListSelection pairs it with genres[p-3], so
	 * the two arrays must share order and length.
	 */
	private ArrayList<RadioGenre> getAllGenres() {
		ArrayList<RadioGenre> radioGenresList = getDefaultGenres();
		String[] genres = getResources().getStringArray(R.array.genres_value);

		if (genres != null && genres.length > 0) {
			for (String title : genres) {
				radioGenresList.add(new RadioGenre(title));
			}
		}
		return radioGenresList;
	}

	/**
	 * The order favourites, local stations, all stations is the order that genreListSelection's
	 * switch relies on. getActivity must be non-null here.
	 */
	private ArrayList<RadioGenre> getDefaultGenres() {
		String[] temp = new String[]{getActivity().getResources().getString(R.string.radio_favorites),
					getActivity().getResources().getString(R.string.local_stations),getActivity().getResources().getString(R.string.all_stations)};
		ArrayList<RadioGenre> radioGenres = new ArrayList<RadioGenre>();
		
		for (String string : temp) {
			radioGenres.add(new RadioGenre(string));
		}
		return radioGenres;
	}
	/**
	 * Sorts radioStations in place by musicSortType. An exception during sorting, such as a null
	 * title or encoding, is printed and skipped. A header id of 0 leaves header styling untouched.
	 */
	private void sortAscending(int headerID) {
		try {
			switch (musicSortType) {
			case STATIONS:
				Collections.sort(radioStations, new Comparator<RadioItem>() {
					public int compare(RadioItem radioItem1, RadioItem radioItem2) {
						return radioItem1.getTitle().compareToIgnoreCase(radioItem2.getTitle());
					}
				});
				break;
			case TYPE:
				Collections.sort(radioStations, new Comparator<RadioItem>() {
					public int compare(RadioItem radioItem1, RadioItem radioItem2) {

						return radioItem1.encoding.compareTo(radioItem2.encoding);
					}
				});

				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (headerID != 0) {
			setSelectionHeader(headerID);
		}
	}

	/**
	 * The header whose id matches receives the down arrow and the title colour. Every other header
	 * receives the up arrow and white text. Only ZTVTextView children are recoloured.
	 */
	private void setSelectionHeader(int headerId) {

		for (LinearLayout linearLayout : headreList) {
			int count = linearLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = linearLayout.getChildAt(i);
				if (linearLayout.getId() == headerId) {
					if (view instanceof ImageView) {
						((ImageView) view).setImageResource(R.drawable.general_downarrow_2x);
					}
					if (view instanceof ZTVTextView) {
						((TextView) view).setTextColor(getResources().getColor(R.color.textAppColorTitle));

					}
				} else {
					if (view instanceof ImageView) {
						((ImageView) view).setImageResource(R.drawable.general_uparrow_2x);
					}
					if (view instanceof ZTVTextView) {
						((TextView) view).setTextColor(getResources().getColor(R.color.white));

					}
				}
			}
		}
	}

	/**
	 * Uses header id 0, so stations are re-sorted without changing header styling.
	 */
	private void notifyMusicRadioStationsListAdapter() {
		notifyMusicRadioStationsListAdapter(0);
	}

	/**
	 * Re-sorts the stations and, when headerID is non-zero, highlights that header.
	 */
	private void notifyMusicRadioStationsListAdapter(int headerID){
		sortAscending(headerID);
	}
}
