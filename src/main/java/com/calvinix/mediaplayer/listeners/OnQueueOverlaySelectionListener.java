/*
 * Callback contract for queue overlay actions: play next, add to queue or play now with a list and
 * a position, plus info, favourites through a DBHelper, preview and share on single items.
 */
package com.calvinix.mediaplayer.listeners;

import com.calvinix.mediaplayer.db.DBHelper;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.VideoItem;

import java.util.List;

public interface OnQueueOverlaySelectionListener {
    void onPlayNext(List<MediaItem> mediaItem,int position);
    void onAddtoQueue(List<MediaItem> mediaItem, int position);
    void onPlayNow(List<MediaItem> mediaItem, int position);
    void onInfo(MediaItem mediaItem,boolean needToTop);
    void onAddtoFavourites(VideoItem mediaItem,DBHelper helper);
    void onPreview(MediaItem mediaItem);
    void onShare(MediaItem mediaItem);
}
