/*
 * Stand-in for Google Cast's RemoteMediaPlayer (Play services are not rebuilt): keeps the media
 * and player state of the receiver it drives. Each command needs a connected GoogleApiClient; with
 * the stand-in client, which never connects, the result is a NOT_CONNECTED status and the state
 * stays as it was.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnPreloadStatusUpdatedListener {
        void onPreloadStatusUpdated();
    }

    public interface MediaChannelResult extends Result {
    }

    private static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    private OnStatusUpdatedListener statusListener;
    private OnPreloadStatusUpdatedListener preloadStatusListener;
    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        statusListener = listener;
    }

    public void setOnPreloadStatusUpdatedListener(OnPreloadStatusUpdatedListener listener) {
        preloadStatusListener = listener;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public synchronized MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public synchronized MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    /**
     * The position stays where the last command put it, unlike Google Cast, which advances it from
     * the last status while playing.
     */
    public synchronized long getApproximateStreamPosition() {
        return mediaStatus == null ? 0 : mediaStatus.getStreamPosition();
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo info, boolean autoplay) {
        if (Cast.connected(client)) {
            synchronized (this) {
                mediaInfo = info;
            }
            // A connected load sets the state at once, with no reply from a receiver, unlike
            // Google Cast, which waits for the receiver's status.
            setStatus(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, 0);
        }
        return result(client);
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        if (Cast.connected(client) && getMediaInfo() != null) {
            setStatus(MediaStatus.PLAYER_STATE_PLAYING, getApproximateStreamPosition());
        }
        return result(client);
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        if (Cast.connected(client) && getMediaInfo() != null) {
            setStatus(MediaStatus.PLAYER_STATE_PAUSED, getApproximateStreamPosition());
        }
        return result(client);
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        if (Cast.connected(client) && getMediaInfo() != null) {
            setStatus(MediaStatus.PLAYER_STATE_IDLE, 0);
        }
        return result(client);
    }

    /** @param position the position in ms */
    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        MediaStatus status = getMediaStatus();
        if (Cast.connected(client) && status != null) {
            setStatus(status.getPlayerState(), Math.max(0, position));
        }
        return result(client);
    }

    /**
     * Messages are ignored here, so the status changes only through this player's own commands;
     * Google Cast parses the receiver's media status messages.
     */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    }

    private void setStatus(int playerState, long position) {
        synchronized (this) {
            mediaStatus = new MediaStatus(playerState, MediaStatus.IDLE_REASON_NONE, mediaInfo, position);
        }
        OnStatusUpdatedListener listener = statusListener;
        if (listener != null) {
            listener.onStatusUpdated();
        }
    }

    private static PendingResult<MediaChannelResult> result(GoogleApiClient client) {
        final Status status = new Status(Cast.connected(client) ? Status.SUCCESS : Status.NOT_CONNECTED);
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
