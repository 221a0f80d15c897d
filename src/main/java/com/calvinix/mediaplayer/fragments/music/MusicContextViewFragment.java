/*
 * Shows music browsing: a menu fragment to pick a category, a details fragment for that category,
 * and a horizontal index strip for jumping through the list. onCreateView inflates the layout,
 * finds the views, builds the index adapter and adds the menu fragment, then wires the click
 * listeners and restores the last category from preferences. Menu clicks reach
 * onMenuClickListener, which builds the category's details fragment and stores it in
 * musicDetailsViewFragment. Index taps, search text, playback status, view-style changes and
 * refreshes are then forwarded to that fragment. On phones each new screen is added on top and
 * pushed onto FragmentStack; on tablets the details pane is replaced and the menu stays in a left
 * panel.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.HListAdapter;
import com.calvinix.mediaplayer.fragments.ContextViewFragment;
import com.calvinix.mediaplayer.fragments.music.listener.OnAlbumSelectedListener;
import com.calvinix.mediaplayer.fragments.music.listener.OnMusicMenuListClick;
import com.calvinix.mediaplayer.fragments.music.listener.onAlbumListSelectedListener;
import com.calvinix.mediaplayer.fragments.music.listener.onPlaylistSelectedListener;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.DataUtil;
import com.calvinix.mediaplayer.utils.FragmentStack;
import com.calvinix.mediaplayer.utils.SearchEvent;
import com.calvinix.mediaplayer.utils.TopBar;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

/**
 * Registers itself as the listener on the menu, album-view and phone playlist fragments, so
 * selections made in those child screens come back here to open the next screen.
 */
public class MusicContextViewFragment extends ContextViewFragment implements OnMusicMenuListClick,
        OnAlbumSelectedListener, onPlaylistSelectedListener, onAlbumListSelectedListener {
    private static final String TAG = "MusicContextFragment";
    private static final String APP_CONTEXT = "appContext";
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String MUSIC_SOURCE = "musicSource";
    /**
     * Replaced by the argument value in onCreate; onMenuClickListener builds a details fragment
     * only for LOCAL.
     */
    Source source = Source.LOCAL;
    AppContext appContext;
    Activity activity;
    private EditText edt_search;
    private RelativeLayout container_search;
    ImageView imageClose_other;
    public MusicDetailsViewFragment musicDetailsViewFragment = null;
    /**
     * Set by getIndex once the neighbour search has run past the top or bottom of tags; both are
     * cleared at the start of each index click.
     */
    private boolean greaterindex = false;
    private boolean lesserindex = false;
    PreferenceManager preferenceManager;
    RelativeLayout details_container;
    private View musicContextView;
    private HListAdapter hListAdapter;
    private HListView gridView;
    private LinearLayout menuFragmentContainer;
    MusicMenuListFragment menuFragment;
    /**
     * Index labels shown in the strip. Positions 0 and 1 have a fixed meaning in getIndexChars
     * (symbols, then digits); later positions are matched by their first letter.
     */
    private ArrayList<String> tags = new ArrayList<>();
    MediaPlayerActivity mediaPlayerActivity;
    /**
     * The category currently shown. Playback updates and the view switcher depend on it.
     */
    MusicItem.MusicCategory category;
    /**
     * Cursor for the neighbour search: handleHlistIndexClick1 starts it at the tapped index and
     * getIndex moves it.
     */
    int n;
    private FragmentManager fragmentManager;
    /**
     * The category whose details fragment is already showing, so a repeated tablet click returns
     * early. Phones reset it to null on every menu click.
     */
    MusicItem.MusicCategory previousMusicCategory = null;

    /**
     * Both values go into the argument bundle as Serializable, so they are restored along with the
     * fragment.
     */
    public static MusicContextViewFragment newInstance(AppContext appContext, Source source) {
        MusicContextViewFragment fragment = new MusicContextViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(MUSIC_SOURCE, source);
        args.putSerializable(APP_CONTEXT, appContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, source stays LOCAL and appContext stays null; activity is assigned
        // again in onCreateView either way.
        if (getArguments() != null) {
            activity = getActivity();
            mediaPlayerActivity = (MediaPlayerActivity) activity;
            source = (Source) getArguments().getSerializable(MUSIC_SOURCE);
            appContext = (AppContext) getArguments().getSerializable(APP_CONTEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            musicContextView = inflater.inflate(R.layout.music_mydevice,
                    container, false);

        } catch (InflateException e) {
            e.printStackTrace();
        }
        activity = getActivity();
        mediaPlayerActivity = (MediaPlayerActivity) activity;
        // initViews must run first: it creates gridView and menuFragment, which initController
        // then uses.
        initViews(musicContextView);
        initController();
        // A saved value that matches none of the four names, including "Genres", falls through to
        // GENRE. preferenceManager is assigned inside initViews, so it is normally set by this
        // point.
        category = MusicItem.MusicCategory.ALBUMS;
        String musicItem = "Albums";
        if (preferenceManager != null)
            musicItem = preferenceManager.getLastSelectedMusicItem();
        if (musicItem.equals("Albums"))
            category = MusicItem.MusicCategory.ALBUMS;
        else if (musicItem.equals("Artists")) {
            category = MusicItem.MusicCategory.ARTISTS;
        } else if (musicItem.equals("Songs")) {
            category = MusicItem.MusicCategory.SONGS;
        } else if (musicItem.equals("Playlists")) {
            category = MusicItem.MusicCategory.PLAYLISTS;
        } else
            category = MusicItem.MusicCategory.GENRE;
        // Only tablets open the saved category straight away. Phones start with the menu list
        // filling the details container.
        if (mediaPlayerActivity.isTablet()) {
            onMenuClickListener(category, false);
        }
        return musicContextView;
    }

    private void initController() {
        // Each tap on the index strip highlights that entry and asks the details fragment to
        // scroll to it.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleHlistIndexClick(position);
            }
        });
        // Sends menu selections to onMenuClickListener.
        menuFragment.setOnMusicMenuListClick(this);
    }


    /**
     * With an activity present, the switcher is shown for albums, artists, playlists and genres
     * and hidden for songs.
     */
    public void setViewSwitcherVisibility() {
        Activity activity = getActivity();
        if (activity != null && ((category == MusicItem.MusicCategory.ALBUMS || category == MusicItem.MusicCategory.ARTISTS)) || category == MusicItem.MusicCategory.PLAYLISTS || category == MusicItem.MusicCategory.GENRE)
            TopBar.get(activity).viewSwitcherVisibility(View.VISIBLE);
        else
            TopBar.get(activity).viewSwitcherVisibility(View.GONE);

    }

    private void initViews(View view) {

        container_search = (RelativeLayout) view.findViewById(R.id.container_search);
        edt_search = (EditText) view.findViewById(R.id.edt_search_other);
        imageClose_other = (ImageView) view.findViewById(R.id.imageClose_other);
        // The inline search row starts visible only if the activity's search button is currently
        // selected.
        if (((MediaPlayerActivity) getActivity()).searchButton != null) {
            container_search.setVisibility(((MediaPlayerActivity) getActivity()).searchButton.isSelected() ? View.VISIBLE : View.GONE);
        }
        // Must be set before createMusicMenuFragment, which begins a transaction with it.
        fragmentManager = getFragmentManager();
        details_container = (RelativeLayout) view.findViewById(R.id.details_container);
        menuFragmentContainer = (LinearLayout) view.findViewById(R.id.left_panel);
        // The adapter reads the same list, so positions in tags match positions in the strip.
        tags = DataUtil.getAllIndexedData();
        hListAdapter = new HListAdapter(getActivity(), tags);
        gridView = (HListView) view.findViewById(R.id.gridView);
        gridView.setAdapter(hListAdapter);
        createMusicMenuFragment();
        // Assigned after the menu fragment is added. Code that runs before this line sees null and
        // uses the defaults.
        preferenceManager = PreferenceManager.getPrefs(getActivity());

        // Only tablets get the inline search box. Each keystroke is passed straight to the current
        // details fragment as a query.
        if (mediaPlayerActivity != null && mediaPlayerActivity.isTablet()) {
            edt_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    musicDetailsViewFragment.onSearch(s.toString());
                    // The clear icon is shown only while there is text to clear.
                    imageClose_other.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            imageClose_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text fires onTextChanged, which sends an empty query to the
                    // details fragment and hides this icon.
                    edt_search.setText("");
                    view.setVisibility(View.GONE);
                    CommonFunctions.hideKeyboard(edt_search, true);
                }
            });
        }
    }

    private void createMusicMenuFragment() {
        // Always created with ALBUMS. The saved category is applied afterwards through
        // onMenuClickListener.
        menuFragment = MusicMenuListFragment.newInstance(source, MusicItem.MusicCategory.ALBUMS);
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        if (!mediaPlayerActivity.isTablet()) {
            // On phones the menu occupies the details container and is pushed onto FragmentStack
            // as the first screen. The tag is built from appContext's string form.
            fTransaction.add(details_container.getId(), menuFragment, appContext + "MusicMenuListFragment123").commit();
            FragmentStack.get(mediaPlayerActivity, mediaPlayerActivity.getCurrentAppContext()).push(menuFragment);

        } else {
            // On tablets the menu lives in the left panel and is not stacked.
            fTransaction.add(menuFragmentContainer.getId(), menuFragment, appContext + "MusicMenuListFragment123").commit();
        }
    }

    /**
     * Tries the tapped index first; if the details fragment cannot scroll to it, tries
     * neighbouring entries in turn until one scrolls or getIndex reports that every position has
     * been tried.
     */
    private void handleHlistIndexClick1(int index) {
        hListAdapter.setSelectedIndex(index);
        hListAdapter.notifyDataSetChanged();
        greaterindex = false;
        lesserindex = false;
        char[] index_chars = getIndexChars(index);
        if (null != index_chars) {
            n = index;
            int i = 1;
            // Each failed scroll moves n to the next neighbour and rebuilds the characters from
            // that position.
            for (; !onIndexClickListener(index_chars); index_chars = getIndexChars(n)) {
                i = getIndex(i);
                if (i == -1)
                    return;
            }
        }
    }

    /**
     * A single scroll attempt; whether it succeeded is not used.
     */
    private void handleHlistIndexClick(int index) {
        hListAdapter.setSelectedIndex(index);
        hListAdapter.notifyDataSetChanged();
        greaterindex = false;
        lesserindex = false;
        char[] index_chars = getIndexChars(index);
        onIndexClickListener(index_chars);
    }

    // Moves n alternately further below and above the start index; returns -1 once both ends are passed.
    private int getIndex(int i) {
        // Odd steps add and even steps subtract, so from index 3 n visits 4, 2, 5, 1, 6, 0. With 5
        // tags, 5 and 6 are out of range and are skipped by recursion; on reaching -1 both flags
        // are set, and the next step returns -1.
        if (0 == (i % 2))
            n -= i;
        else
            n += i;
        i++;
        // Checked after the step, so the call that sets the second flag recurses once more and
        // returns here.
        if (greaterindex && lesserindex) {
            return -1;
        }
        // An in-range n is the next candidate; the returned i is the size of the following step.
        if (n < tags.size() && n >= 0) {
            return i;
        } else if (n >= tags.size()) {
            greaterindex = true;
            return getIndex(i);
        } else if (n < 0) {
            lesserindex = true;
            return getIndex(i);
        }
        return -1;
    }

    /**
     * tags.get(i) is called for every i, so i must be a valid position even for slots 0 and 1,
     * whose label text is not used.
     */
    private char[] getIndexChars(int i) {
        String index = tags.get(i);
        char[] index_chars;
        switch (i) {
            case 0:
                index_chars = new char[]{'+', '-', '&', '|', '!', '(', ')', '{', '}', '[', ']', '^', '~', '*', '?', ':'};
                break;
            case 1:
                index_chars = "0123456789".toCharArray();
                break;
            default:
                // Both the upper-case and original first letter, so a label like "a" matches items
                // starting with 'A' or 'a'.
                index_chars = new char[]{index.toUpperCase().charAt(0), index.charAt(0)};
                break;
        }
        return index_chars;
    }

    public void onPlaybackStatusUpdate(String status) {

        // Only songs, genre and playlist views show playback state. Any other fragment type in
        // those categories gets no update.
        if (category != null)
            if ((category == MusicItem.MusicCategory.SONGS || category == MusicItem.MusicCategory.GENRE || category == MusicItem.MusicCategory.PLAYLISTS) && musicDetailsViewFragment != null) {
                if (musicDetailsViewFragment instanceof MusicSongsViewFragment) {
                    MusicSongsViewFragment fragment = (MusicSongsViewFragment) musicDetailsViewFragment;
                    fragment.onPlaybackStatusUpdate(status);
                } else if (musicDetailsViewFragment instanceof MusicPlaylistViewFragment) {
                    MusicPlaylistViewFragment fragment = (MusicPlaylistViewFragment) musicDetailsViewFragment;
                    fragment.onPlaybackStatusUpdate(status);
                }
            }
    }

    public MusicDetailsViewFragment getMusicDetailsViewFragment() {
        return musicDetailsViewFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * This reads this fragment's own container. It throws NullPointerException if called before
     * its view has been created.
     */
    public int getContainerWidth() {
        return details_container.getWidth();
    }


    @Override
    public void onMenuClickListener(MusicItem.MusicCategory type, boolean isBackPressed) {
        // Read before the switch, because onSearchViewShow(false) below clears the box. Albums,
        // artists and songs open already filtered by this text; playlists and genres do not
        // receive it.
        String search_tetx;
        if (edt_search == null)
            search_tetx = null;
        else
            search_tetx = edt_search.getText().toString().trim();
        category = type;
        Log.e(TAG, "On Music Menu Button Clicked  :. type " + type);
        // Each phone selection pushes a new screen, so reselecting the same category must build it
        // again rather than return early.
        if (!mediaPlayerActivity.isTablet())
            previousMusicCategory = null;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (source) {
            case LOCAL:
                if (type == MusicItem.MusicCategory.ALBUMS) {
                    // A repeated click on the category already shown returns here, before anything
                    // is committed or any title is set.
                    if (previousMusicCategory != type) {
                        musicDetailsViewFragment = MusicAlbumViewFragment.newInstance(type, search_tetx);
                        ((MusicAlbumViewFragment) musicDetailsViewFragment).setOnAlbumSelectedListener(this);
                        previousMusicCategory = type;
                        if (null != preferenceManager)
                            preferenceManager.setLastSelectedLocalMusicMenu("Albums");
                        setSearchViewVisibility(true);
                        setIsSearchButtonVisible(true);
                        onSearchViewShow(false);
                    } else
                        return;
                } else if (type == MusicItem.MusicCategory.ARTISTS) {
                    if (previousMusicCategory != type) {
                        musicDetailsViewFragment = MusicAlbumViewFragment.newInstance(type, search_tetx);
                        ((MusicAlbumViewFragment) musicDetailsViewFragment).setOnAlbumSelectedListener(this);
                        previousMusicCategory = type;
                        if (null != preferenceManager)
                            preferenceManager.setLastSelectedLocalMusicMenu("Artists");
                        setSearchViewVisibility(true);
                        setIsSearchButtonVisible(true);
                        onSearchViewShow(false);
                    } else
                        return;
                } else if (type == MusicItem.MusicCategory.SONGS) {
                    if (previousMusicCategory != type) {
                        musicDetailsViewFragment = MusicSongsViewFragment.newInstance(appContext, source, type, search_tetx);
                        // On phones the songs screen is on top, so it takes the top bar's search.
                        musicDetailsViewFragment.setIsSearchButtonVisible(true);
                        previousMusicCategory = type;
                        if (null != preferenceManager)
                            preferenceManager.setLastSelectedLocalMusicMenu("Songs");
                        setSearchViewVisibility(true);
                        setIsSearchButtonVisible(true);
                        onSearchViewShow(false);
                    } else
                        return;
                } else if (type == MusicItem.MusicCategory.PLAYLISTS) {
                    if (previousMusicCategory != type) {
                        // Phones get a list fragment that calls onPlayListSelected to open an
                        // entry; tablets show the playlist view directly.
                        if (!mediaPlayerActivity.isTablet()) {
                            musicDetailsViewFragment = MusicPlaylistViewFragmentForPhone.newInstance(appContext, source, type);
                            ((MusicPlaylistViewFragmentForPhone) musicDetailsViewFragment).setOnPlayListSelectedListener(this);
                        } else
                            musicDetailsViewFragment = MusicPlaylistViewFragment.newInstance(appContext, source, type);
                        previousMusicCategory = type;
                        setSearchViewVisibility(false);
                        setIsSearchButtonVisible(false);
                        onSearchViewShow(false);
                        if (null != preferenceManager)
                            preferenceManager.setLastSelectedLocalMusicMenu("Playlists");
                    } else
                        return;
                } else if (type == MusicItem.MusicCategory.GENRE) {
                    if (previousMusicCategory != type) {
                        if (!mediaPlayerActivity.isTablet()) {
                            musicDetailsViewFragment = MusicPlaylistViewFragmentForPhone.newInstance(appContext, source, type);
                            ((MusicPlaylistViewFragmentForPhone) musicDetailsViewFragment).setOnPlayListSelectedListener(this);
                        } else
                            musicDetailsViewFragment = MusicPlaylistViewFragment.newInstance(appContext, source, type);

                        previousMusicCategory = type;
                        setSearchViewVisibility(false);
                        setIsSearchButtonVisible(false);
                        onSearchViewShow(false);
                        if (null != preferenceManager)
                            preferenceManager.setLastSelectedLocalMusicMenu("Genres");
                    } else
                        return;
                }
                break;
        }
        // Phones stack the new fragment over the menu so back returns to it; tablets swap the
        // details pane in place.
        if (!mediaPlayerActivity.isTablet()) {
            fragmentTransaction.add(details_container.getId(), musicDetailsViewFragment);
            FragmentStack.get(mediaPlayerActivity, mediaPlayerActivity.getCurrentAppContext()).push(musicDetailsViewFragment);
        } else
            fragmentTransaction.replace(details_container.getId(), musicDetailsViewFragment);
        fragmentTransaction.commit();
        // Hides the tablet-style left panel on phones; onBackButtonPressed shows it again.
        if (!mediaPlayerActivity.isTablet() && menuFragmentContainer.getVisibility() == View.VISIBLE)
            menuFragmentContainer.setVisibility(View.GONE);
        // Clears the title left by the screen being returned from, before the category title is
        // set below.
        if (isBackPressed) {
            musicDetailsViewFragment.removeTitle(this.appContext, getActivity());
        }
        this.setTitle(appContext, getActivity(), false, MusicItem.MusicCategory.getPrettyPrint(type, getActivity()));
        // Sent on every path that reaches here, including phone reselection of the same category.
        Actions.get().send(Actions.ActionEvent.FRAGMENT_ADDED);
    }

    @Override
    public boolean onIndexClickListener(char[] c) {
        Log.v("AlphabetIndexer", "onIndexClickListener ");
        // Reports success when there is no details fragment, so the neighbour loop in
        // handleHlistIndexClick1 stops.
        return musicDetailsViewFragment != null ? musicDetailsViewFragment.scrollTo(c) : true;
    }

    @Override
    public void enableSearchViewIfNeeded() {
        if (getActivity() != null) {
            MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) getActivity();
            // Matches the top-bar search button to whatever setSearchViewVisibility last recorded
            // for this fragment.
            mediaPlayerActivity.searchButtonVisible(this.getSearchViewVisibility());
        }
    }

    @Override
    public void onSearch(SearchEvent searchEvent) {
        // The event is sent even when there is no details fragment to search.
        if (musicDetailsViewFragment != null)
            musicDetailsViewFragment.onSearch(searchEvent.getQuery());
        Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
    }

    @Override
    public void onDeviceChanged() {
    }

    /**
     * Only album and tablet playlist views support style changes; other types ignore the id.
     */
    public void onViewStyleChanged(int id) {
        if (musicDetailsViewFragment != null && musicDetailsViewFragment instanceof MusicAlbumViewFragment) {
            ((MusicAlbumViewFragment) musicDetailsViewFragment).onViewStyleChanged(id);
        } else if (musicDetailsViewFragment != null && musicDetailsViewFragment instanceof MusicPlaylistViewFragment) {
            ((MusicPlaylistViewFragment) musicDetailsViewFragment).onViewStyleChanged(id);
        }

    }

    @Override
    public void onPlaylistItemUpdate() {


    }

    @Override
    public void onBackButtonPressed() {
        // Undoes the panel hiding done in onMenuClickListener on phones.
        if (!mediaPlayerActivity.isTablet() && menuFragmentContainer.getVisibility() != View.VISIBLE) {
            menuFragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void selectedIndexToFirst() {
        // Moves the strip highlight back to the first entry.
        if (hListAdapter != null)
            hListAdapter.setSelectedIndex(0);
        hListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAlbumSelected(MediaFolder album, MusicItem.MusicCategory type) {
        // Phones open artists in a stacked artist screen that reports album picks back through
        // onAlbumListSelected.
        if (type == MusicItem.MusicCategory.ARTISTS && !mediaPlayerActivity.isTablet()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            MusicDetailViewArtistForPhone musicDetailViewArtistForPhone = MusicDetailViewArtistForPhone.newInstance(appContext, source, type, album);
            musicDetailViewArtistForPhone.setOnAlbumListSelectedListener(this);
            fragmentTransaction.add(details_container.getId(), musicDetailViewArtistForPhone);
            fragmentTransaction.commit();
            String title = new String(album.getTitle());
            musicDetailViewArtistForPhone.setTitle(this.appContext, getActivity(), false, title);
            musicDetailViewArtistForPhone.setSearchViewVisibility(true);
            FragmentStack.get(getActivity(), this.appContext).push(musicDetailViewArtistForPhone);

        } else {
            // Tablets, and non-artist picks on phones, are handled by the activity.
            if (getActivity() != null)
                ((MediaPlayerActivity) getActivity()).onMusicContextSelected(appContext, source, type, album);
        }
    }

    public void onSearchViewShow(boolean visible) {
        // Does nothing until initViews has found both views.
        if (container_search != null && edt_search != null) {
            container_search.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                // Hiding also clears the query. On tablets the text watcher then resets the
                // details search.
                edt_search.setText("");
                CommonFunctions.hideKeyboard(edt_search, true);
            } else
                CommonFunctions.hideKeyboard(edt_search, false);
            if (fragmentManager != null) {
                // Passes the new visibility to the album-songs screen when one exists under that
                // tag.
                MusicAlbumDetailedViewFragment musicFragment = (MusicAlbumDetailedViewFragment) fragmentManager.findFragmentByTag("music_album_songs");
                if (musicFragment != null) {
                    musicFragment.onSearchViewShow(visible);
                }
            }
        }
    }

    @Override
    public void onPlayListSelected(AppContext appcontext, Source source, MusicItem.MusicCategory type, MediaFolder playlist) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        MusicPlaylistViewFragment musicPlaylistViewFragment = MusicPlaylistViewFragment.newInstance(appContext, source, type, playlist);
        // The playlist screen becomes the target for later search, index and playback calls.
        musicDetailsViewFragment = musicPlaylistViewFragment;
        fragmentTransaction.add(details_container.getId(), musicPlaylistViewFragment, "music_playlist_songs");
        fragmentTransaction.commit();
        String title = new String(playlist.getTitle());
        musicPlaylistViewFragment.setTitle(appcontext, getActivity(), false, title);
        // Pushed after commit so back on phones removes this screen and returns to the playlist
        // list.
        FragmentStack.get(getActivity(), appcontext).push(musicDetailsViewFragment);
    }

    @Override
    public void refreshListViews() {
        if (musicDetailsViewFragment != null)
            musicDetailsViewFragment.refreshListViews();
    }


    @Override
    public void onAlbumListSelected(AppContext appContext, MusicItem.MusicCategory type, MediaFolder album) {
        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Added on top of the current screen and stacked; musicDetailsViewFragment keeps
            // pointing to the previous details fragment.
            MusicAlbumViewFragment musicAlbumDetailedViewFragment = MusicAlbumDetailedViewFragment.newInstance(appContext, source, type, album);
            fragmentTransaction.add(details_container.getId(), musicAlbumDetailedViewFragment);
            fragmentTransaction.commit();
            String title = new String(album.getTitle());
            musicAlbumDetailedViewFragment.setTitle(appContext, getActivity(), false, title);
            musicAlbumDetailedViewFragment.setSearchViewVisibility(true);
            FragmentStack.get(getActivity(), appContext).push(musicAlbumDetailedViewFragment);

        }
    }

    @Override
    public void refreshViews() {
        String musicItem = "Albums";
        if (preferenceManager != null)
            musicItem = preferenceManager.getLastSelectedMusicItem();
        // Recomputed from preferences only when no category is set yet; a category already chosen
        // is kept.
        if (category == null) {
            if (musicItem.equals("Albums"))
                category = MusicItem.MusicCategory.ALBUMS;
            else if (musicItem.equals("Artists")) {
                category = MusicItem.MusicCategory.ARTISTS;
            } else if (musicItem.equals("Songs")) {
                category = MusicItem.MusicCategory.SONGS;
            } else if (musicItem.equals("Playlists")) {
                category = MusicItem.MusicCategory.PLAYLISTS;
            } else
                category = MusicItem.MusicCategory.GENRE;
        }
        // On phones the menu fragment is not refreshed here.
        if (mediaPlayerActivity.isTablet() && menuFragment != null)
            menuFragment.refreshViews();
        if (musicDetailsViewFragment != null)
            musicDetailsViewFragment.refreshViews();
    }

}
