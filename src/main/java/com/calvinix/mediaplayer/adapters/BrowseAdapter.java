/*
 * Backs a list that shows one title per entry from a mixed list of MediaFolder and MediaItem
 * objects. The filter narrows the list by a case-insensitive substring match on titles. It takes a
 * snapshot of the full list the first time it runs and always filters from that snapshot, then
 * replaces browseItems with the result and refreshes the list.
 */
package com.calvinix.mediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;

import java.util.ArrayList;

/**
 * Adapter for displaying media objects
 */
public class BrowseAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    /**
     * The list currently displayed; the filter replaces it on each publish, so positions refer to
     * the filtered list.
     */
    ArrayList<Object> browseItems;
    /**
     * A snapshot of the unfiltered list, taken on the first filtering pass and kept from then on.
     */
    ArrayList<Object> orginalData;
    TextView browseItemTitles;
    MediaFolder mediaFolder;

    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Object> FilteredArrList = new ArrayList<Object>();

            // The snapshot is taken only once, so later changes to the list given to the
            // constructor do not show up in filter results.
            if (orginalData == null) {
                orginalData = new ArrayList<Object>(browseItems); // saves the original data in orginalData
            }
            // An empty or null query returns the whole snapshot, which restores the full list.
            if (constraint == null || constraint.length() == 0) {
                // set the Original result to return
                results.count = orginalData.size();
                results.values = orginalData;
            } else {
                // The query is lower-cased once and compared with lower-cased titles, so "Rock"
                // matches "Classic Rock Hits".
                constraint = constraint.toString().toLowerCase();
                for (int i = 0; i < orginalData.size(); i++) {
                    Object object = orginalData.get(i);
                    // Only MediaFolder and MediaItem entries can match, so any other object type
                    // is dropped from the filtered results.
                    if (object instanceof MediaFolder) {
                        MediaFolder dataNames = (MediaFolder) object;
                        if (dataNames.getTitle().toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(object);
                        }
                    } else if (object instanceof MediaItem) {
                        MediaItem dataNames = (MediaItem) object;
                        if (dataNames.getTitle().toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(object);
                        }
                    }
                }
                results.count = FilteredArrList.size();
                results.values = FilteredArrList;
            }

            return results;
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The list is swapped on the UI thread in publishResults, after performFiltering has
            // run off it.
            if (results.values != null) {
                browseItems = (ArrayList<Object>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }
        }
    };

    /**
     * Constructor
     *
     * @param c          context
     * @param browseItem list of media objects
     */
    public BrowseAdapter(Context c, ArrayList<Object> browseItem) {
        mContext = c;
        browseItems = browseItem;
    }

    @Override
    public int getCount() {
        return browseItems.size();
    }

    @Override
    public Object getItem(int i) {
        return browseItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View v = view;
        // A recycled view is reused as it is. Inflating a new row casts the context to Activity,
        // so the constructor must be given an Activity.
        if (v == null) {
            LayoutInflater altInflater = ((Activity) mContext).getLayoutInflater();
            v = altInflater.inflate(R.layout.browse_item, null);
        }

        Object object = browseItems.get(i);

        browseItemTitles = (TextView) v.findViewById(R.id.folder_title);
        // Any entry that is not a MediaFolder is cast to MediaItem.
        if (object instanceof MediaFolder) {
            mediaFolder = (MediaFolder) browseItems.get(i);
            browseItemTitles.setText(mediaFolder.getTitle());
        } else {
            MediaItem mediaItem = (MediaItem) browseItems.get(i);
            browseItemTitles.setText(mediaItem.getTitle());
        }

        return v;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

}
