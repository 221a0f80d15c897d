/*
 * Callback contract that reports the playlist's item count after an update.
 */
package com.calvinix.mediaplayer.listeners;

public interface PlaylistListener {
    void onPlaylistUpdate(int playlistCount);
}
