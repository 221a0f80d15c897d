/*
 * Provides a search bar with two input layouts, one for video and one for other content, plus
 * three source tabs (All, YouTube, Podcasts). Submitted query text is wrapped in a SearchEvent
 * with the chosen source and handed to the fragment on top of the FragmentStack for the activity's
 * current app context. The chosen source is read from PreferenceManager when the view is created,
 * defaulting to All, and written back whenever a tab is clicked. onAttach must run first, because
 * searches and persistence silently do nothing while mediaPlayerActivity or preferenceManager is
 * null.
 */
package com.calvinix.mediaplayer.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.CustomVideoPlayerView;
import com.calvinix.mediaplayer.model.Event;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.FragmentStack;
import com.calvinix.mediaplayer.utils.SearchEvent;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    Button btn_search_all, btn_search_youtube, btn_search_podcasts;
    View view;
    public static final String SEARCH_SOURCE_ALL = "All";
    public static final String SEARCH_SOURCE_YOUTUBE = "YouTube";
    public static final String SEARCH_SOURCE_PODCASTS = "Podcasts";
    public static String SEARCH_ID = "2341432";
    /**
     * Stays empty until onViewCreated loads it, so a search started before then carries an empty
     * source.
     */
    private String selectedSource = "";
    public EditText edtSearchVideo, edtSearchOther;
    private RelativeLayout container_search_other;
    private LinearLayout container_search_video;

    /**
     * Null until showSearchViewForVideo runs; getSearchView treats null like OTHER and returns
     * edtSearchOther.
     */
    private SelectedSearch selectedSearch;
    private ImageView imageCloseVideo, imageCloseOther;
    private MediaPlayerActivity mediaPlayerActivity;
    private PreferenceManager preferenceManager;

    /**
     * Unlike the field watchers below, this one uses count, the number of characters inserted by
     * the current change. Deleting one character from "abc" gives count 0 and hides
     * imageCloseOther although "ab" remains. It also forwards the raw, untrimmed text to
     * startSearch on every change.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            showCloseBtn(imageCloseOther, count != 0);
            startSearch(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Looks the views up again from the stored root rather than using the fields, and does nothing
     * before onCreateView has stored that root.
     */
    @Override
    public void refreshViews() {
        if (view != null) {
            Button btn_search_all = (Button) view.findViewById(R.id.btn_search_all);
            btn_search_all.setText(getActivity().getResources().getString(R.string.all));
            EditText edtSearchVideo = (EditText) view.findViewById(R.id.edt_search_video);
            edtSearchVideo.setHint(getActivity().getResources().getString(R.string.search_text));
        }
    }

    /**
     * Exactly one container is visible afterwards, and getSearchView follows the same choice. This
     * needs onViewCreated to have run, otherwise the container fields are null.
     */
    public void showSearchViewForVideo(boolean isVideo) {

        selectedSearch = isVideo ? SelectedSearch.VIDEO : SelectedSearch.OTHER;
        container_search_video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        container_search_other.setVisibility(!isVideo ? View.VISIBLE : View.GONE);

    }

    @Override
    public void enableSearchViewIfNeeded() {

    }

    @Override
    public void onSearch(SearchEvent event) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Kept so refreshViews can reach the layout later.
        this.view = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        container_search_video = view.findViewById(R.id.container_search_video);
        container_search_other = view.findViewById(R.id.container_search_other);
        edtSearchVideo = view.findViewById(R.id.edt_search_video);
        edtSearchOther = view.findViewById(R.id.edt_search_other);

        btn_search_all = view.findViewById(R.id.btn_search_all);
        btn_search_youtube = view.findViewById(R.id.btn_search_youtube);
        btn_search_podcasts = view.findViewById(R.id.btn_search_podcasts);

        btn_search_all.setOnClickListener(this);
        btn_search_youtube.setOnClickListener(this);
        btn_search_podcasts.setOnClickListener(this);

        imageCloseVideo = view.findViewById(R.id.imageClose_video);
        imageCloseOther = view.findViewById(R.id.imageClose_other);

        imageCloseVideo.setOnClickListener(this);
        imageCloseOther.setOnClickListener(this);

        // Initial state only; setSearchTabSelector at the end of this method replaces it with the
        // saved source.
        btn_search_all.setSelected(true);

        edtSearchOther.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Accepts either a hardware Enter key event or the IME Done action. event is null
                // for IME actions, hence the null check. Returning false leaves the framework's
                // default handling of the action in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    String textSearch = edtSearchOther.getText().toString().trim();
                    if (!TextUtils.isEmpty(textSearch)) {
                        startSearch(textSearch);
                    }
                }
                return false;
            }
        });

        edtSearchVideo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Filtering on ACTION_DOWN keeps one Enter press from searching twice, once on key
                // down and once on key up. The key-up event falls through and returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        String textSearch = edtSearchVideo.getText().toString().trim();
                        if (!TextUtils.isEmpty(textSearch)) {
                            startSearch(textSearch);

                            // Retitles the top fragment, for example "Search | cats" for the query
                            // "cats".
                            if (mediaPlayerActivity != null) {
                                BaseFragment baseFragment = FragmentStack.get(getActivity(), mediaPlayerActivity.getCurrentAppContext()).getFragment();
                                if (baseFragment != null)
                                    baseFragment.setTitle(mediaPlayerActivity.getCurrentAppContext(), getActivity(), true, R.string.title_video, "Search | " + textSearch);
                            }


                        }
                        // Playback is stopped and the keyboard hidden on every Enter, even when
                        // the trimmed text is empty. Exceptions from the player are caught so they
                        // cannot abort key handling.
                        try {
                            CustomVideoPlayerView customVideoPlayerView = CustomVideoPlayerView.getInstance(getActivity());
                            customVideoPlayerView.stopVideoPlayback();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CommonFunctions.hideKeyboard(edtSearchVideo, true);

                        // Consuming Enter stops any further handling of the key by the field.
                        return true;
                    }
                }
                return false;
            }
        });

        edtSearchVideo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The close button follows the length of the whole text, so it stays visible while
                // any text remains. Deleting one character from "abc" leaves "ab" and keeps it shown.
                showCloseBtn(imageCloseVideo, s.length() != 0);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtSearchOther.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the video field: visibility follows the full text length.
                showCloseBtn(imageCloseOther, s.length() != 0);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Falls back to All when nothing is saved and saves that default, so later reads of the
        // preference agree with the tabs.
        if (preferenceManager != null)
            selectedSource = preferenceManager.getSearchSource();
        if (TextUtils.isEmpty(selectedSource)) {
            selectedSource = SEARCH_SOURCE_ALL;
            if (preferenceManager != null)
                preferenceManager.setSearchSource(selectedSource);
        }
        // Must come after the buttons are looked up above, since it dereferences all three.
        setSearchTabSelector(selectedSource);
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        if (event != null) {
            // Any other event type is ignored, and the three handlers it can reach are empty in
            // this class.
            if (event.getType() == Event.Type.DEVICE_CHANGED) {
                onDeviceChanged();
            } else if (event.getType() == Event.Type.PLAY_ITEM_UPDATED) {
                onPlaylistItemUpdate();
            } else if (event.getType() == Event.Type.ITEM_PLAYED) {
                onMediaItemPlayed();
            }
        }
    }

    @Subscribe
    @Override
    public void onEvent(SearchEvent event) {
        if (event != null) {
            onSearch(event);
        }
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
    public void onBackButtonPressed() {

    }

    /**
     * Clears all three tabs first, so a value matching none of the constants leaves no tab
     * selected.
     */
    private void setSearchTabSelector(String selectedSource) {
        btn_search_all.setSelected(false);
        btn_search_youtube.setSelected(false);
        btn_search_podcasts.setSelected(false);
        if (selectedSource.equals(SEARCH_SOURCE_ALL)) {
            btn_search_all.setSelected(true);
        } else if (selectedSource.equals(SEARCH_SOURCE_YOUTUBE)) {
            btn_search_youtube.setSelected(true);
        } else if (selectedSource.equals(SEARCH_SOURCE_PODCASTS)) {
            btn_search_podcasts.setSelected(true);
        }
    }

    @Override
    public void refreshListViews() {

    }

    /**
     * Calls the top fragment's onSearch directly rather than posting to the event bus. The text is
     * not filtered here: key handlers pass trimmed, non-empty text, while the class-level watcher
     * passes raw text. Nothing happens while mediaPlayerActivity is null.
     */
    public void startSearch(String textSearch) {
        if (mediaPlayerActivity != null) {
            mediaPlayerActivity.setPreviousItem("search");
            BaseFragment baseFragment = FragmentStack.get(getActivity(), mediaPlayerActivity.getCurrentAppContext()).getFragment();
            if (baseFragment != null)
                baseFragment.onSearch(new SearchEvent(textSearch, selectedSource));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a MediaPlayerActivity.
        this.mediaPlayerActivity = (MediaPlayerActivity) activity;
        preferenceManager = PreferenceManager.getPrefs(activity);
    }

    @Override
    public void onClick(View v) {
        // Close icons clear their field, hide the keyboard and hide themselves. Tab buttons set
        // the source, persist it, mark the tab and rerun the current query.
        switch (v.getId()) {
            case R.id.imageClose_video:

                // Clearing the text fires the field's watcher, which already hides the icon; the
                // explicit call keeps that independent of the listener.
                edtSearchVideo.setText("");
                CommonFunctions.hideKeyboard(edtSearchVideo, true);
                showCloseBtn(v, false);
                break;
            case R.id.btn_search_all:
                // The source is assigned before setSearchSelected, which persists selectedSource,
                // and before handleSearch, so the rerun query carries the new source.
                this.selectedSource = SEARCH_SOURCE_ALL;
                setSearchSelected(v);
                handleSearch();

                break;
            case R.id.btn_search_youtube:
                this.selectedSource = SEARCH_SOURCE_YOUTUBE;
                setSearchSelected(v);
                handleSearch();
                break;
            case R.id.btn_search_podcasts:
                this.selectedSource = SEARCH_SOURCE_PODCASTS;
                setSearchSelected(v);
                handleSearch();
                break;
            case R.id.imageClose_other:

                edtSearchOther.setText("");
                CommonFunctions.hideKeyboard(edtSearchOther, true);
                showCloseBtn(v, false);
                break;
            default:
        }
    }

    /**
     * Always reads edtSearchVideo, even when the other container is visible. Apart from the key
     * checks, it repeats the Enter handling of that field: search, retitle, stop playback, hide
     * the keyboard.
     */
    private void handleSearch() {

        String textSearch = edtSearchVideo.getText().toString().trim();
        if (!TextUtils.isEmpty(textSearch)) {
            startSearch(textSearch);

            if (mediaPlayerActivity != null) {
                BaseFragment baseFragment = FragmentStack.get(getActivity(), mediaPlayerActivity.getCurrentAppContext()).getFragment();
                if (baseFragment != null)
                    baseFragment.setTitle(mediaPlayerActivity.getCurrentAppContext(), getActivity(), true, getResources().getString(R.string.title_video), "Search | " + textSearch);
            }


        }
        try {
            CustomVideoPlayerView customVideoPlayerView = CustomVideoPlayerView.getInstance(getActivity());
            customVideoPlayerView.stopVideoPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonFunctions.hideKeyboard(edtSearchVideo, true);

    }

    /**
     * A null view means both close icons, and it applies only once both have been looked up. GONE
     * also frees the icon's layout space.
     */
    public void showCloseBtn(View v, boolean show) {

        if (v == null) {
            if (imageCloseOther != null && imageCloseVideo != null) {
                showCloseBtn(imageCloseOther, show);
                showCloseBtn(imageCloseVideo, show);
            }
        } else {
            v.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Persists the already assigned selectedSource, then leaves only the clicked view selected.
     */
    private void setSearchSelected(View v) {
        if (preferenceManager != null)
            preferenceManager.setSearchSource(selectedSource);
        btn_search_all.setSelected(false);
        btn_search_youtube.setSelected(false);
        btn_search_podcasts.setSelected(false);
        v.setSelected(true);
    }


    public CharSequence getSearchQuery() {

        // Returns the field's current Editable rather than a copied String, or the literal
        // "Search" before the view exists.
        return edtSearchVideo != null ? edtSearchVideo.getText() : "Search";
    }

    /**
     * Records which of the two input containers showSearchViewForVideo last showed.
     */
    private enum SelectedSearch {
        VIDEO,
        OTHER,
    }

    public View getSearchView() {
        // Any state other than VIDEO, including null, yields the other field.
        return selectedSearch == SelectedSearch.VIDEO ? edtSearchVideo : edtSearchOther;
    }

    public View getSearchAllButtonView() {
        // Returns null until onViewCreated has looked the button up.
        return btn_search_all;
    }
}
