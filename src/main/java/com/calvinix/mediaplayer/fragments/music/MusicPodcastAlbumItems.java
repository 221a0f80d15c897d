/*
 * Shows one podcast channel's cover, description and episode list, and lets the user sort, filter,
 * favorite and play those episodes. newInstance packs the channel fields into arguments, onCreate
 * reads them back, and onCreateView wires the views before loadData fetches the channel's items on
 * a background task. Only audio entries are turned into MusicItem objects in podcastitemsList,
 * which is sorted in place and shared with the adapter. Sort type, direction and header are
 * static, so every instance shares them and they outlast a recreated fragment. A tap or a finished
 * drag passes the whole list and the chosen index to the activity's playlist.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calvinix.mediaplayer.DragController;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.PodcastItemsAdapter;
import com.calvinix.mediaplayer.customviews.ScrollListView;
import com.calvinix.mediaplayer.customviews.ZTVTextView;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.SlideShowFragment;
import com.calvinix.mediaplayer.fragments.music.listener.PodcastSearchClickListner;
import com.calvinix.mediaplayer.interfaces.FavPodcastChannels;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.interfaces.RefreshItems;
import com.calvinix.mediaplayer.loaders.AsyTaskGlobal;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.PodCastItem;
import com.calvinix.mediaplayer.model.PodcastChannels;
import com.calvinix.mediaplayer.model.PodcastItemsList;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.service_handler.ServiceHandler;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.Enums;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.PodcastItemDeserializer;
import com.calvinix.mediaplayer.utils.SearchEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MusicPodcastAlbumItems extends BaseFragment implements View.OnClickListener, PodcastSearchClickListner, OnDragResult {

    /**
     * Bundle keys written in newInstance and read back in onCreate; a key must match on both sides
     * or the field stays at its default.
     */
    private static final String ARG_APP_CONTEXT = "arg_app_context";
    private static final String ARG_PODCAST_COVER = "arg_podcast_cover";
    private static final String ARG_PODCAST_DESCRIPTION = "arg_podcast_description";
    private static final String ARG_PODCAST_CHANNEL = "arg_podcast_channel";
    private static final String ARG_PODCAST_TITLE = "arg_podcast_title";
    private static final String ARG_PODCAST_AUTHOR = "arg_podcast_author";
    private static final String ARG_FAVORITE_CHANNEL = "arg_favorite_channel";
    private static final String ARG_PODCAST_LASTUPDATE="arg_podcast_lastupdate";
    private static final String ARG_PODCAST_ITEMCOUNT="arg_podcast_itemcount";
    private AppContext appContext;
    /**
     * Channel last-update date, already formatted as day-month-year text by newInstance; it is
     * passed on unchanged when the channel is added to favorites.
     */
    private String lastModified;
    private String episodes;
    private String author, title, channelId;
    private String coverImageUri;
    private String description;
    private MediaPlayerActivity mActivity;
    private MediaPlayerApplication mApp;
    private ImageView podcastCoverImage;
    private ScrollListView podcastItemsListView;
    private TextView podcastDescription;
    PodcastItemsAdapter podcastItemAdapter;
    /**
     * Backing list shared with the adapter: sort reorders it in place, and preparePlaylist
     * receives it whole, so the adapter and the playlist see the same order.
     */
    ArrayList<MediaItem> podcastitemsList = new ArrayList<>();
    private TextView podcastAddToFav;
    TextView noItemsFound,podcastTime,podcastDate;
    ImageView podcastFavButton;
    private boolean isTablet;
    /**
     * Flipped by the favorite button; it drives the heart icon and, on phone, the add/remove
     * label.
     */
    boolean isFavPodcastChannel=false;
    /**
     * Static, so the chosen sort outlives this instance; null means no sort has been chosen yet,
     * and setDefaultSortParams fills it.
     */
    private static MusicSortType sMusicSortType = null;
    private static boolean sIsDescending;
    private EditText edtSearch;
    /**
     * Id of the header layout that owns the current sort; sort skips header highlighting when it
     * is 0.
     */
    private static int sIdSortingHeader;
    TextView podcastTitle;
    FrameLayout loadingLyt;
    View view;
    /**
     * The three sortable header layouts in podcast, time, date order; findSortedOrder and
     * setSelectionHeader scan them by id.
     */
    ArrayList<LinearLayout> headerList=new ArrayList<LinearLayout>();
    ServiceHandler.ServiceUpdates serviceUpdates;
    /**
     * Two-digit day, two-digit month, four-digit year; used for the channel date and each
     * episode's display date.
     */
    private static final String DATE_FORMAT_NOW = "dd-MM-yyyy";
    RefreshItems refreshItems;
    ProgressBar loadingProgressBar;
    FavPodcastChannels favPodcastChannels;
    private enum MusicSortType {
        PODCAST, TIME, DATE_MODIFIED
    }

    /**
     * Handed to preparePlaylist with each playlist; its onLoadMore does nothing, so a load-more
     * request made through it fetches no further episodes.
     */
    SlideShowFragment.OnLoadMoreListener loadMoreListener = new SlideShowFragment.OnLoadMoreListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
        }
    };

    /**
     * Dates are formatted here so the bundle holds only strings and a boolean; lastUpdate must be
     * a value SimpleDateFormat can format (a Date or Number), or format throws
     * IllegalArgumentException.
     */
    public static MusicPodcastAlbumItems newInstance(AppContext appContext,PodcastChannels podcastChannels,boolean isfavPodcastChannel) {
        MusicPodcastAlbumItems fragment = new MusicPodcastAlbumItems();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_CONTEXT, appContext);
        args.putString(ARG_PODCAST_COVER,podcastChannels.imageUrl);
        args.putString(ARG_PODCAST_DESCRIPTION,podcastChannels.description);
        args.putString(ARG_PODCAST_CHANNEL,podcastChannels.id);
        args.putString(ARG_PODCAST_TITLE,podcastChannels.title);
        args.putString(ARG_PODCAST_AUTHOR,podcastChannels.author);
        args.putBoolean(ARG_FAVORITE_CHANNEL,isfavPodcastChannel);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        args.putString(ARG_PODCAST_LASTUPDATE,sdf.format(podcastChannels.lastUpdate));
        args.putString(ARG_PODCAST_ITEMCOUNT,podcastChannels.itemcount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the host is a MediaPlayerActivity in a
        // MediaPlayerApplication; isTablet is cached here because onCreateView reads it.
        mActivity = (MediaPlayerActivity) activity;
        mApp = (MediaPlayerApplication) activity.getApplicationContext();
        isTablet = mActivity.isTablet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every channel field stays null, and loadPodcasts then puts the text
        // "null" into the request as the channel.
        if (getArguments() != null) {
            appContext = (AppContext) getArguments().get(ARG_APP_CONTEXT);
            coverImageUri = getArguments().getString(ARG_PODCAST_COVER);
            description= getArguments().getString(ARG_PODCAST_DESCRIPTION);
            channelId= getArguments().getString(ARG_PODCAST_CHANNEL);
            title=getArguments().getString(ARG_PODCAST_TITLE);
            author=getArguments().getString(ARG_PODCAST_AUTHOR);
            isFavPodcastChannel=getArguments().getBoolean(ARG_FAVORITE_CHANNEL);
            lastModified=getArguments().getString(ARG_PODCAST_LASTUPDATE);
            episodes=getArguments().getString(ARG_PODCAST_ITEMCOUNT);
        }
    }

    /**
     * Before onCreateView has built the adapter, the status update is dropped.
     */
    public void onPlaybackStatusUpdate(String playbackStatus) {
        if (podcastItemAdapter != null) {
            podcastItemAdapter.setPlaybackStatus(playbackStatus);
        }
    }

/**
 * Alternative loader asking for items 1 to 10 through AsyTaskGlobal; the result goes to the
 * serviceUpdates callback, not to the code in this class.
 */
public void  loadPodcasts1(String categoryId){
    if (podcastitemsList.size()==0) {
        AsyTaskGlobal mTask = new AsyTaskGlobal("http://media.example:8042/MediaPlayerServices/services/mediacontent/podcasts?channel=" + categoryId +"&from=1&to=10", serviceUpdates);
        mTask.execute(Enums.TaskType.LOAD_PODCAST_ITEM_REQUEST);
    }

}
    public void loadPodcasts(String channelId){
        // Fetches only while the list is empty, so a view rebuilt over an already filled list
        // keeps its items without another request.
        if (podcastitemsList.size()==0) {
            final String url= "http://media.example:8042/MediaPlayerServices/services/mediacontent/podcasts?channel=" + channelId;
            Log.e("","url::" +url);

            // onPreExecute and onPostExecute run on the UI thread around the network read and
            // parse in doInBackground.
            new AsyncTask<Void, Void, PodcastItemsList>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoading();
                }

                @Override
                protected PodcastItemsList doInBackground(Void... params) {

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // PodcastItemsList is parsed by PodcastItemDeserializer rather than by Gson's
                    // default field mapping.
                    gsonBuilder.registerTypeAdapter(PodcastItemsList.class, new PodcastItemDeserializer());
                    Gson gson = gsonBuilder.create();
                    // Any network or parse failure becomes null, which onPostExecute treats as
                    // nothing to show.
                    try {
                        return gson.fromJson(ServiceHandler.getResponseString(url), PodcastItemsList.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(PodcastItemsList podcastItemsList) {
                    super.onPostExecute(podcastItemsList);
                    if (podcastItemsList!=null && podcastItemsList.podcastitem!=null){
                        ArrayList<PodCastItem> podcastitems =podcastItemsList.podcastitem;
                        ArrayList<MediaItem> mediaItems=new ArrayList<MediaItem>();
                        for (PodCastItem podCastItem:podcastitems) {
                            // The type check ignores case and looks for "audio" anywhere, so
                            // "audio/mpeg" is kept and "video/mp4" is skipped and only logged.
                            if (podCastItem.type !=null && podCastItem.type.toLowerCase().contains("audio")) {
                                MusicItem mediaItem=new MusicItem(podCastItem.url,Source.PODCASTS);
                                // Episodes carry no art of their own here, so each one shows the
                                // channel cover.
                                mediaItem.setAlbumArtUri(coverImageUri);
                                mediaItem.setThumbNailUri(coverImageUri);
                                mediaItem.setTitle(podCastItem.title);
                                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
                                // If the publish date cannot be set or formatted, the failure is
                                // swallowed and the item keeps whatever dates it already had; the
                                // date comparator orders a null modified date first when
                                // ascending.
                                try {
                                    mediaItem.setModifiedDate(podCastItem.pubdate);
                                    mediaItem.setDate(sdf.format(podCastItem.pubdate));
                                }catch(Exception ex){
                                }
                                // The raw duration text is kept for display, and the numeric
                                // duration is set only when it parses as a whole number: "1800"
                                // gives 1800, while "30:00" throws and leaves the item's default.
                                mediaItem.setDurationString(podCastItem.duration);
                                try {
                                    mediaItem.setDuration(Integer.parseInt(podCastItem.duration));
                                }catch (Exception ex){}
                                try{
                                    // The channel author becomes the artist and the channel title
                                    // becomes the album for every episode.
                                    mediaItem.setArtistName(author);
                                    mediaItem.setAlbumName(title);
                                }
                                catch(Exception ex){

                                }
                                mediaItems.add(mediaItem);
                            } else {
                                if (podCastItem.type == null) {
                                    Log.d("MusicPodcastAlbumItem", "Podcast item is not an audio. contenttype = null");
                                } else {
                                    Log.d("MusicPodcastAlbumItem", "Podcast item is not an audio. contenttype = " + podCastItem.type);
                                }
                            }
                        }
                        // Clearing before addAll makes the fetched items replace the list rather
                        // than add to it.
                        podcastitemsList.clear();
                        // With no audio items, the loading container stays visible as the empty
                        // state: the spinner is hidden and the "no items" text is shown.
                        if (mediaItems.size() == 0) {
                            podcastItemsListView.setVisibility(View.GONE);
                            loadingLyt.setVisibility(View.VISIBLE);
                            loadingProgressBar.setVisibility(View.GONE);
                            noItemsFound.setVisibility(View.VISIBLE);
                        } else {
                            podcastitemsList.addAll(mediaItems);
                            // Defaults apply only if no sort has ever been chosen; sort then
                            // notifies the adapter and highlights the active header.
                            setDefaultSortParams();
                            sort(sIsDescending, sIdSortingHeader);
                            dissmissLoading();
                        }

                    }
                    else{
                        // A failed or empty response just reveals the list, which stays empty and
                        // shows no "no items" message.
                        dissmissLoading();
                    }

                }

            }.execute();
        }

    }
    /**
     * Must be called before the favorite button is pressed, because the click handler calls it
     * without a null check.
     */
    public void setFavoritePodcastChannel(FavPodcastChannels podcastChannels){
        favPodcastChannels=podcastChannels;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         view = inflater.inflate(R.layout.podacast_item_click_layout, null);
        podcastItemsListView= (ScrollListView) view.findViewById(R.id.list_podcast);
        podcastCoverImage=(ImageView)view.findViewById(R.id.podcast_img);
        podcastDescription=(TextView)view.findViewById(R.id.podcast_desc_txt);
        podcastAddToFav=(TextView)view.findViewById(R.id.podcast_add_to_fav);
        podcastFavButton=(ImageView)view.findViewById(R.id.fav_btn);
        loadingLyt = (FrameLayout) view.findViewById(R.id.loading_container);
        loadingProgressBar=(ProgressBar)view.findViewById(R.id.loadingProgress);
        // Registers with the parent fragment's singleton so that its search box reaches
        // searchPodcast; only the phone layout sets the add/remove label here.
        if (isTablet){
            MusicPodcastFragment.getInstance().setPodcastSearch(this);
        }else{
            MusicPodcastFragmentPhone.getInstance().setPodcastSearch(this);
            podcastAddToFav.setText(isFavPodcastChannel ? getResources().getString(R.string.remove_from_favorites) :
                    getResources().getString(R.string.add_to_favorites));
        }
        noItemsFound=(TextView)view.findViewById(R.id.no_items_found_txt);

        if (isFavPodcastChannel){
            podcastFavButton.setImageResource(R.drawable.general_liked_2x);
        }else{
            podcastFavButton.setImageResource(R.drawable.general_like_2x);
        }
        // Cleared first because onCreateView may run again on this instance; the add order matches
        // the podcast, time, date headers.
        headerList.clear();
        headerList.add((LinearLayout) view.findViewById(R.id.header_podcasts));
        headerList.add((LinearLayout) view.findViewById(R.id.header_time));
        headerList.add((LinearLayout) view.findViewById(R.id.date_modified));
         podcastTitle=(TextView)view.findViewById(R.id.podcast_title);
         podcastTime=(TextView)view.findViewById(R.id.time_header);
         podcastDate=(TextView)view.findViewById(R.id.date_modified_header);
        ((LinearLayout) view.findViewById(R.id.header_podcasts)).setOnClickListener(this);
        ((LinearLayout) view.findViewById(R.id.header_time)).setOnClickListener(this);
        ((LinearLayout) view.findViewById(R.id.date_modified)).setOnClickListener(this);
        // Each header layout and its text view route to onClick, which maps both ids to the same
        // sort type.
        podcastTitle.setOnClickListener(this);
        podcastTime.setOnClickListener(this);
        podcastDate.setOnClickListener(this);
        // The adapter wraps podcastitemsList itself, not a copy, so sorting the list and notifying
        // the adapter is enough to redraw.
        podcastItemAdapter = new PodcastItemsAdapter(getActivity(), podcastitemsList, isTablet);
        podcastItemsListView.setAdapter(podcastItemAdapter);

    podcastFavButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes the channel or adds it with all its details through favPodcastChannels, then
            // flips the icon and flag; the label below is updated on both layouts.
            if (isFavPodcastChannel){
                favPodcastChannels.podcastRemoveFavorite(channelId);
                podcastFavButton.setImageResource(R.drawable.general_like_2x);
                isFavPodcastChannel=false;
            }else{
                favPodcastChannels.podcastFavIconClicked(channelId,title,coverImageUri,author,description,lastModified,episodes);

                podcastFavButton.setImageResource(R.drawable.general_liked_2x);
                isFavPodcastChannel=true;

            }
            podcastAddToFav.setText(isFavPodcastChannel ?
                    getResources().getString(R.string.remove_from_favorites) :
                    getResources().getString(R.string.add_to_favorites));
        }
    });
        podcastItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While a filter is active the adapter position is not a list index, so the item
                // is fetched from the adapter and located with indexOf. For example, if 2 of 5
                // items are shown and position 1 is the fourth item, selectedIndex is 3.
                if ((podcastitemsList.size()>= position) && ( position != -1 && podcastItemAdapter!=null)) {
                    MediaItem mediaItem= (MediaItem) podcastItemAdapter.getItem(position);
                    if (mediaItem!=null && podcastitemsList.contains(mediaItem)) {
                        int selectedIndex = podcastitemsList.indexOf(mediaItem);
                        mActivity.preparePlaylist(podcastitemsList, loadMoreListener, appContext,
                                Source.PODCASTS, selectedIndex);
                    }

                }
            }
        });
        // Opens the drag layer with this fragment as the OnDragResult, so onDragFinished picks up
        // the drop; returning false leaves the event unconsumed.
        podcastItemsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (podcastItemAdapter != null) {
                    MediaItem mediaItem = (MediaItem) podcastItemAdapter.getItem(position);
                    DragController.get(getActivity()).showDragLayer(MusicPodcastAlbumItems.this, view, podcastItemsListView, position, mediaItem);

                }
                return false;
            }
        });
    // The search box exists only in the phone layout; each keystroke filters the adapter and
    // reports ITEM_SEARCHED.
    if (!isTablet) {
        edtSearch = (EditText) view.findViewById(R.id.edt_search_other);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchPodcast(s);
                Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

        // Called last, so every view that loadData and the load task touch is already bound.
        loadData();
        return view;
    }

     private void loadData(){
         // One placeholder covers both the loading and the error states of the cover image.
         ImageFactory.get(getActivity())
                 .setErrorPlaceholder(R.drawable.placeholder_music_2x)
                 .setPlaceholder(R.drawable.placeholder_music_2x)
                 .Load(podcastCoverImage, coverImageUri, R.drawable.placeholder_music_2x);
        podcastDescription.setText(description);
        loadPodcasts(channelId);
     }
    @Override
    public void enableSearchViewIfNeeded() {

    }

    @Override
    public void onSearch(SearchEvent searchEvent) {
        Actions.get().send(Actions.ActionEvent.ITEM_SEARCHED);
    }

    @Override
    public void onDeviceChanged() {

    }

    @Override
    public void onPlaylistItemUpdate() {
        // Re-applies the filter and redraws after a playlist change.
        noytifyAdapter();
    }

    @Override
    public void onMediaItemPlayed() {

    }

    @Override
    public void onBackButtonPressed() {
        // Back only closes an open drag layer and hides its fade overlay; nothing else happens
        // when the layer is closed.
        if (DragController.get(getActivity()).isVisible()) {
            getActivity().findViewById(R.id.fade_view).setVisibility(View.GONE);
            DragController.get(getActivity()).dismiss();
        }
    }

    @Override
    public void refreshListViews() {

    }

    @Override
    public void refreshViews() {
        // Resets the header captions; refreshItems must have been set through
        // setRefreshItemsListner, because it is called without a null check.
        if (view != null) {
            ((TextView) view.findViewById(R.id.time_header)).setText(R.string.time);
            ((TextView) view.findViewById(R.id.date_modified_header)).setText(R.string.date_created);
            if (podcastTitle != null) {
                podcastTitle.setText(R.string.episodes);
            }
            refreshItems.refreshItems();
        }
    }

    /**
     * Re-applies the current filter before notifying, so a re-sort or playlist update keeps the
     * search applied. On tablet the text comes from the parent MusicPodcastFragment. On phone it
     * comes from the search box.
     */
    private void noytifyAdapter() {
        final Activity activity = getActivity();
        // getActivity is null once the fragment is detached, and then nothing is posted.
        if (podcastItemAdapter != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String filterString = "";
                    if (isTablet) {
                        filterString = MusicPodcastFragment.getInstance().getFilterString();
                    } else if (edtSearch != null) {
                        filterString = edtSearch.getText().toString();
                    }
                    // The filter runs asynchronously; the notify that follows redraws the list at
                    // once with its new order.
                    podcastItemAdapter.getFilter().filter(filterString);
                    podcastItemAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    private void showLoading() {
        // Skipped until onCreateView has bound the list.
        if (podcastItemsListView != null) {
            podcastItemsListView.setVisibility(View.GONE);
            loadingLyt.setVisibility(View.VISIBLE);
        }
    }

    private void dissmissLoading() {
        if (podcastItemsListView != null) {
            podcastItemsListView.setVisibility(View.VISIBLE);
            loadingLyt.setVisibility(View.GONE);
        }
    }

    /**
     * Both a header layout and its caption select the same sort type and store the layout id, so
     * the direction logic below needs just one id per column.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_podcasts:
            case R.id.podcast_title:
                sMusicSortType = MusicSortType.PODCAST;
                sIdSortingHeader = R.id.header_podcasts;
                break;
            case R.id.header_time:
            case R.id.time_header:
                sMusicSortType = MusicSortType.TIME;
                sIdSortingHeader = R.id.header_time;
                break;
            case R.id.date_modified:
            case R.id.date_modified_header:
                sMusicSortType = MusicSortType.DATE_MODIFIED;
                sIdSortingHeader = R.id.date_modified;
                break;
            default:
                break;
        }

        // The new direction is the opposite of the arrow's current state: if the date arrow is
        // selected (descending), a click sorts ascending; a column whose arrow is unselected
        // starts descending.
        sIsDescending = !findSortedOrder(sIdSortingHeader);
        sort(sIsDescending, sIdSortingHeader);
    }

    @Override
    public void searchPodcast(CharSequence filterName) {
        podcastItemAdapter.getFilter().filter(filterName);
    }
    @Override
    public void onDragFinished(int selectedItemPosition) {

        // Resolves the dropped position to a list index the same way as a tap, then starts the
        // playlist from that episode.
        if ((podcastitemsList.size()>= selectedItemPosition) && (
                selectedItemPosition != -1 && podcastItemAdapter!=null)) {
            MediaItem mediaItem= (MediaItem) podcastItemAdapter.getItem(selectedItemPosition);
            if (mediaItem!=null && podcastitemsList.contains(mediaItem)) {
                int selectedIndex = podcastitemsList.indexOf(mediaItem);
                mActivity.preparePlaylist(podcastitemsList, loadMoreListener, appContext, Source.PODCASTS,selectedIndex);
            }
        }
    }
    private void setDefaultSortParams() {
        // Runs only while no sort is set, so a sort the user chose in any instance is kept; the
        // default is date descending, newest first.
        if (sMusicSortType == null) {
            sMusicSortType = MusicSortType.DATE_MODIFIED;
            sIsDescending = true;
            sIdSortingHeader = R.id.date_modified;
        }
    }
    /**
     * Sorts the shared list in place with the static sort type, prints any exception thrown while
     * comparing, and then always refreshes the adapter and, when id is nonzero, the header
     * highlight.
     */
    private void sort(boolean isDescending, int id) {

        try{
            switch (sMusicSortType) {

                case PODCAST:

                    Comparator<MediaItem> itemComparatorPodcast = new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            // Titles are trimmed and compared without case, so "Alpha" comes
                            // before " beta" when ascending.
                            return (o1.getTitle().trim()).compareToIgnoreCase((o2.getTitle().trim()));
                        }
                    };
                    if (isDescending) {
                        Collections.sort(podcastitemsList, Collections.reverseOrder(itemComparatorPodcast));
                    } else {
                        Collections.sort(podcastitemsList, itemComparatorPodcast);
                    }
                    break;
                case TIME:
                    Comparator<MediaItem> itemComparatorTime = new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            // Equal durations return 0, and because Collections.sort is stable,
                            // such items keep their relative order.
                            return o1.getDuration() > o2.getDuration() ? 1
                                    : (o1.getDuration() < o2.getDuration() ? -1 : 0);
                        }
                    };
                    if (isDescending) {

                        Collections.sort(podcastitemsList, Collections.reverseOrder(itemComparatorTime));
                    } else {
                        Collections.sort(podcastitemsList, itemComparatorTime);
                    }
                    break;
                case DATE_MODIFIED:
                    Comparator<MediaItem> itemComparatorDate = new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            // A null date counts as earlier than any date, so dateless items come
                            // first when ascending and last when descending.
                            if (o1.getModifiedDate() == null) {
                                return o2.getModifiedDate() == null ? 0 : -1;
                            }
                            if (o2.getModifiedDate() == null) {
                                return 1;
                            }
                            return o1.getModifiedDate().compareTo(o2.getModifiedDate());
                        }
                    };
                    if (isDescending) {
                        Collections.sort(podcastitemsList, Collections.reverseOrder(itemComparatorDate));
                    } else {
                        Collections.sort(podcastitemsList, itemComparatorDate);
                    }
                    break;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        noytifyAdapter();
        if (id != 0) {
            setSelectionHeader(isDescending, id);
        }
    }
    private void setSelectionHeader(boolean isDescending, int id) {
        // Only while attached, because getResources is needed for the colors.
        if (isAdded()){
            try {
                for (LinearLayout layout : headerList) {
                    int count = layout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View v = layout.getChildAt(i);
                        // In the active header the arrow ImageView's selected state records
                        // descending and the caption is highlighted; every other header is reset,
                        // so findSortedOrder can read the direction back later.
                        if (layout.getId() == id) {
                            if (v instanceof ImageView) {
                                v.setSelected(isDescending);
                            }
                            if (v instanceof ZTVTextView) {
                                ((TextView) v).setTextColor(getResources().getColor(
                                        R.color.headerItemTextSelected));
                            }
                        } else {
                            if (v instanceof ImageView) {
                                v.setSelected(false);
                            }
                            if (v instanceof ZTVTextView) {
                                ((TextView) v).setTextColor(getResources().getColor(
                                        R.color.headerItemTextUnselected));
                            }

                        }
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

    }
    /**
     * Returns the selected state of the first ImageView in the header with this id, or false when
     * none is found, which makes onClick start that column descending.
     */
    private boolean findSortedOrder(int id) {

        for (LinearLayout layout : headerList) {
            if (layout.getId() == id) {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View v = layout.getChildAt(i);
                    if (v instanceof ImageView) {
                        return v.isSelected();
                    }
                }
            }
        }
        return false;
    }
    /**
     * Must be set before refreshViews runs while a view exists.
     */
    public void setRefreshItemsListner(RefreshItems refrItem){
       refreshItems=refrItem;
    }

}
