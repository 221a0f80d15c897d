/*
 * Stand-in for Google Cast's MediaStatus (Play services are not rebuilt): a receiver's player
 * state as RemoteMediaPlayer keeps it.
 */
package com.google.android.gms.cast;

public final class MediaStatus {

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    /**
     * Only these two idle reasons exist here; Google Cast also has canceled, interrupted and error
     * reasons.
     */
    public static final int IDLE_REASON_FINISHED = 1;

    private final int playerState;
    private final int idleReason;
    private final MediaInfo mediaInfo;
    private final long streamPosition;

    MediaStatus(int playerState, int idleReason, MediaInfo mediaInfo, long streamPosition) {
        this.playerState = playerState;
        this.idleReason = idleReason;
        this.mediaInfo = mediaInfo;
        this.streamPosition = streamPosition;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    @Override
    public String toString() {
        return "MediaStatus{playerState=" + playerState + ", idleReason=" + idleReason
                + ", streamPosition=" + streamPosition + "}";
    }
}
