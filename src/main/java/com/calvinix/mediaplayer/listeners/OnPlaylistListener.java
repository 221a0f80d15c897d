/*
 * Adds two callbacks to the queue overlay ones: the selected current playlist item and playback
 * status updates given as a string.
 */
package com.calvinix.mediaplayer.listeners;

import com.calvinix.mediaplayer.model.MediaItem;

public interface OnPlaylistListener extends OnQueueOverlaySelectionListener{
    void onPlaylistCurrentItemSelected(MediaItem item);
    void  onPlaybackStatusUpdated(String mediaStatus);
}
