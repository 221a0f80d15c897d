package com.calvinix.mediaplayer.interfaces;

import android.os.Handler;

import com.calvinix.mediaplayer.adapters.ContentBrowseAdapter;

/**
 * A QueueListCallback wrapping class that passes the SimpleViewHolder of the
 * queue adapter on to onClick().
 * <p/>
 * It ensures single clicks: once a click occurs, further clicks are ignored
 * until reset() is called, which happens automatically after a short delay.
 */
public abstract class QueueClickHandler implements ContentBrowseAdapter.QueueListCallback {

    private boolean clickable = true;
    /**
     * This handler is bound to the Looper of the constructing thread, which is where reset runs.
     */
    Handler clickDelay = new Handler();

    public abstract void onClick(ContentBrowseAdapter.SimpleViewHolder holder, Object item, int position);

    @Override
    public void onItemClick(ContentBrowseAdapter.SimpleViewHolder holder, Object item, int position) {
        if (clickable) {
            // The flag is cleared before onClick, so a second tap during onClick is ignored.
            clickable = false;
            onClick(holder, item, position );

            // allow a new click after the delay
            clickDelay.postDelayed(new Runnable() {
                @Override
                public void run() { reset(); }
            }, 500);
        }
    }

    /** Reset the click, so the callback is called again */
    public void reset() { clickable = true; }
}
