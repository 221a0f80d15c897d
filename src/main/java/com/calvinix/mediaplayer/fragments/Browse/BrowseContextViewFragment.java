/*
 * Shows a list of browse folders built from the R.array.folders string resource, sorted by title,
 * and routes taps to navigation on MediaPlayerActivity. loadBrowseItems fills the browseItems list
 * that the BrowseAdapter is built on, so it runs before the adapter is created in onCreateView. It
 * runs again from refreshViews, which then notifies the adapter. A tap on the first array entry
 * opens the music context, a tap on the second opens a My Device browse titled with the videos
 * string, and any other tap opens one titled with the pictures string. Search queries go to the
 * adapter's filter, and the activity's search button is hidden for this view.
 */
package com.calvinix.mediaplayer.fragments.Browse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.BrowseAdapter;
import com.calvinix.mediaplayer.fragments.ContextViewFragment;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.SearchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Class creates the ContextViewFragment of Browse context
 *
 */
public class BrowseContextViewFragment extends ContextViewFragment {

    BrowseAdapter browseAdapter ;

    private ListView browseList;

    FrameLayout fragmentBrowseContainer;

    LayoutInflater layoutInflater;

    /**
     * Raw entries of R.array.folders in resource order; the click handler compares against entries
     * 0 and 1, so loadBrowseItems must set this before any click.
     */
    String[] browse;

    PreferenceManager preferenceManager;

    /**
     * Never reassigned; loadBrowseItems clears and refills this same instance.
     */
    private ArrayList<Object> browseItems = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_browse, null, false);
        browseList = (ListView) v.findViewById(R.id.browse_listview);
        fragmentBrowseContainer = (FrameLayout)v.findViewById(R.id.fragment_browse_container);


        loadBrowseItems();

        // Create instance of preference manager
        preferenceManager = preferenceManager.getPrefs(getActivity());

        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        browseAdapter = new BrowseAdapter(getActivity(), browseItems);
        browseList.setAdapter(browseAdapter);

        browseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                ((MediaPlayerActivity) getActivity()).resetSearchView();
                // Items are matched by their string form against the array entries rather than by
                // position, since sort() may have put them in a different order than
                // R.array.folders.
                Object object = browseList.getAdapter().getItem(position);
                String name = object.toString();

                if(name.equals(browse[0])){

                    ((MediaPlayerActivity) getActivity()).onMusicContextSelectedFromBrowse();

                }else if(name.equals(browse[1])){

                    showBrowseFragment(true);
                }else{

                    showBrowseFragment(false);

                }

            }
        });

        return v;
    }

    @Override
    public void onSearch(SearchEvent event) {
        super.onSearch(event);
        // After the base class handles the event, the search query is passed to the adapter's
        // filter.
        browseAdapter.getFilter().filter(event.getQuery());
    }

    public void showBrowseFragment(boolean isVideos) {

        // The browse fragment is built for the local source before the activity check; if
        // getActivity() is null it is discarded and nothing is shown.
        BrowseFragment fragment = BrowseFragment.newInstance(AppContext.BROWSE,
                Source.LOCAL, null, null, "My Device");
        Activity mActivity = getActivity();
        if (mActivity != null) {
            MediaPlayerActivity myDevice = (MediaPlayerActivity) mActivity;

            if(isVideos){
                fragment.setTitle(myDevice.getCurrentAppContext(), myDevice, true, R.string.title_browse, R.string.my_device, R.string.videos);
                // Only the second ApplyFilter flag is set for videos, and only the third for
                // pictures in the other branch.
                fragment.ApplyFilter(false, true, false, false);}

            else{

                fragment.setTitle(myDevice.getCurrentAppContext(), myDevice, true, R.string.title_browse, R.string.my_device, R.string.pictures);
                fragment.ApplyFilter(false, false, true, false);}

            ((MediaPlayerActivity) mActivity)
                    .onBrowseMyDeviceSelected(fragment);
        }
    }


    private void loadBrowseItems() {

        browse = getResources().getStringArray(R.array.folders);

        // If the resource array is empty, the old items are kept but still re-sorted.
        if (browseItems != null && browse != null && browse.length > 0) {
            browseItems.clear();

            for (String i : browse) {
                MediaFolder mediaFolder = new MediaFolder(i,i);
                browseItems.add(mediaFolder);
            }
        }
        sort();
    }

    private void sort() {
        Collections.sort(browseItems, new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                int result = 0;
                // Pairs where either side is not a MediaFolder compare as equal; MediaFolders
                // order by title ignoring case, so "music" and "Music" tie and "Music" sorts
                // before "pictures".
                if (lhs instanceof MediaFolder && rhs instanceof MediaFolder) {
                    MediaFolder mediaFolder1 = (MediaFolder) lhs;
                    MediaFolder mediaFolder2 = (MediaFolder) rhs;
                    result = mediaFolder1.getTitle().compareToIgnoreCase(mediaFolder2.getTitle());

                }

                return result;
            }
        });
    }

    @Override
    public void onBackButtonPressed() {

    }

    @Override
    public void enableSearchViewIfNeeded() {
        super.enableSearchViewIfNeeded();
        Activity mActivity = getActivity();
        // The instanceof check guards the cast, so a host of another type keeps its search button
        // state.
        if (mActivity != null && (mActivity instanceof MediaPlayerActivity)) {
            {
                ((MediaPlayerActivity) mActivity).searchButtonVisible(false);
            }
        }
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
        loadBrowseItems();
        browseAdapter.notifyDataSetChanged();
    }

}
