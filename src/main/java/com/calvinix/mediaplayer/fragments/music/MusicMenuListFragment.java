/*
 * Shows the music menu's album, artist, playlist, song and genre buttons and keeps exactly one of
 * them selected. A click maps the button to a music category. On tablets the category goes to the
 * registered menu listener; on phones it goes straight to the host activity together with the
 * source taken from the arguments. On tablets the menu also reopens the last category saved in
 * preferences by simulating a click on its button while the view is being created.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.MusicMenuButton;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.music.listener.OnMusicMenuListClick;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.SearchEvent;

import java.util.ArrayList;

public class MusicMenuListFragment extends BaseFragment implements View.OnClickListener {
    private static final String MUSIC_CATEGORY = "musicCategory";
    private static final String MUSIC_SOURCE = "musicSource";
    public MusicMenuListFragment() {
        // Required empty public constructor
    }

    View albumsButton;
    View artistsButton;
    View playlistButton;
    View songsButton;
    View genreButton;
    MediaPlayerActivity mediaPlayerActivity;
    OnMusicMenuListClick onMusicMenuListClick;
    PreferenceManager preferenceManager;
    Source source;
    /**
     * Holds all five buttons so that a click can clear the selection on every one before selecting
     * the clicked button.
     */
    ArrayList<View> musicMenuButtons = new ArrayList<View>();
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MusicMenuListFragment.
     */
    public static MusicMenuListFragment newInstance(Source aSource, MusicItem.MusicCategory musicCategory) {
        MusicMenuListFragment fragment = new MusicMenuListFragment();
        Bundle args = new Bundle();
        args.putSerializable(MUSIC_CATEGORY, musicCategory);
        args.putSerializable(MUSIC_SOURCE, aSource);
        fragment.setArguments(args);
        return fragment;
    }
    private MusicItem.MusicCategory musicCategory = MusicItem.MusicCategory.ALBUMS;
    /**
     * Last selected menu name; it stays "Albums" when there are no preferences to read from.
     */
    String musicItem = "Albums";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            musicCategory = (MusicItem.MusicCategory) getArguments().getSerializable(MUSIC_CATEGORY);
            source = (Source) getArguments().getSerializable(MUSIC_SOURCE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.music_menu, container, false);
        preferenceManager = PreferenceManager.getPrefs(getActivity());
        // Cleared because onCreateView can run again for the same instance, and stale views from
        // an earlier layout would otherwise stay in the list.
        musicMenuButtons.clear();

        albumsButton = view.findViewById(R.id.music_albums_button);
        albumsButton.setOnClickListener(this);
        musicMenuButtons.add(albumsButton);

        artistsButton = view.findViewById(R.id.music_artists_button);
        artistsButton.setOnClickListener(this);
        musicMenuButtons.add(artistsButton);

        playlistButton = view.findViewById(R.id.music_playlists_button);
        playlistButton.setOnClickListener(this);
        musicMenuButtons.add(playlistButton);

        songsButton= view.findViewById(R.id.music_songs_button);
        songsButton.setOnClickListener(this);
        musicMenuButtons.add(songsButton);

        // The activity must be set before the restoring click below, because onMusicMenuCLick does
        // nothing when it is null.
        if(getActivity() != null) {
            mediaPlayerActivity = (MediaPlayerActivity)getActivity();
        }

        genreButton= view.findViewById(R.id.music_genres_button);
        genreButton.setOnClickListener(this);
        musicMenuButtons.add(genreButton);

        if(preferenceManager != null) {
            musicItem = preferenceManager.getLastSelectedMusicItem();
        }

        // All five buttons are in the list by this point, so the simulated click can deselect
        // every one. On phones nothing is preselected.
        if(mediaPlayerActivity != null && mediaPlayerActivity.isTablet()) {
            if(musicItem.equals("Albums")) {
                onClick(albumsButton);
            } else if(musicItem.equals("Artists")) {
                onClick(artistsButton);
            } else if(musicItem.equals("Songs")) {
                onClick(songsButton);
            } else if(musicItem.equals("Playlists")) {
                onClick(playlistButton);
            } else {
                // Any saved value other than the four names checked above opens the genre list.
                onClick(genreButton);
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setOnMusicMenuListClick(OnMusicMenuListClick onMusicMenuListClick) {
        this.onMusicMenuListClick = onMusicMenuListClick;
    }

    @Override
    public void onClick(View view) {
        // Deselects every button and then selects the clicked one, so exactly one stays selected.
        for(View view1 : musicMenuButtons) {
            view1.setSelected(false);
        }
        view.setSelected(true);
        // The listener is told to reset its selection before the category change is sent.
        if(onMusicMenuListClick != null)
            onMusicMenuListClick.selectedIndexToFirst();
        switch(view.getId()) {
            case R.id.music_albums_button : {
                onMusicMenuCLick(MusicItem.MusicCategory.ALBUMS, true);
            }
                break;
            case R.id.music_artists_button: {
                onMusicMenuCLick(MusicItem.MusicCategory.ARTISTS, true);
            }
                break;
            case R.id.music_songs_button: {
                onMusicMenuCLick(MusicItem.MusicCategory.SONGS, true);
            }
                break;
            case R.id.music_playlists_button: {
                onMusicMenuCLick(MusicItem.MusicCategory.PLAYLISTS, true);
            }
                break;
            case R.id.music_genres_button: {
                onMusicMenuCLick(MusicItem.MusicCategory.GENRE, true);
            }
                break;
        }
    }
    /**
     * Tablets forward the category and removeTitle to the listener; phones call the activity with
     * the stored source and always pass false.
     */
    private void onMusicMenuCLick(MusicItem.MusicCategory musicCategory, boolean removeTitle) {
        if (mediaPlayerActivity != null) {
            if (mediaPlayerActivity.isTablet()) {
                if (onMusicMenuListClick != null) {
                    onMusicMenuListClick.onMenuClickListener(musicCategory, removeTitle);
                }
            } else {
                mediaPlayerActivity.onMenuClickListener(source, musicCategory, false);
            }
        }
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
    public void onBackButtonPressed() {

    }

    @Override
    public void refreshListViews() {

    }

    @Override
    public void refreshViews() {
        // Each menu view must be a MusicMenuButton, or this cast throws.
        if(musicMenuButtons != null) {
            for(View view : musicMenuButtons) {
                ((MusicMenuButton)view).setButtonTitle();
            }
            Log.e("MusicMenuListFragment", "menu button refreshed");
        }
    }

    @Override
    public void onPlaylistItemUpdate() {

    }

    @Override
    public void onMediaItemPlayed() {

    }
}
