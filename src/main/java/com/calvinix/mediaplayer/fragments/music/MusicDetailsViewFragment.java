/*
 * Abstract base for detail fragments that inflates the shared music_details_view layout and leaves
 * searching and character-based scrolling to subclasses through onSearch and scrollTo. It also
 * offers scrollListView, a delayed selection helper for list views.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.fragments.BaseFragment;

/**
 * Base fragment for album details view
 */
public abstract class MusicDetailsViewFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Gets the layout view
        return inflater.inflate(R.layout.music_details_view, container, false);
    }


    /**
     * Focuses the list first, then sets the selection 600 ms later on the list's own message
     * queue. A null list is ignored, and exceptions are only printed.
     */
    protected void scrollListView(final ListView listView, final int scrollToPosition) {
        if (listView != null) {
            try {
                listView.requestFocusFromTouch();
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(scrollToPosition);
                    }
                }, 600);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public abstract void onSearch(String query);

    public abstract boolean scrollTo(char[] chars);

}
