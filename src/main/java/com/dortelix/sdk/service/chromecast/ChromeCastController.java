/*
 * Discovers Cast receivers through the MediaRouter, keeps them in a shared static map, and plays
 * media on the selected one through a GoogleApiClient and a RemoteMediaPlayer. The constructor
 * registers an active-scan route callback whose add and remove events feed addDevice and
 * removeDevice, which notify UPnPController of each change. playCurrentItem connects a client when
 * none is connected. ConnectionCallbacks then launches the receiver application and, if playback
 * is pending, calls playMedia, which loads the first item of PlaybackController's current list.
 * The stop, seek, pause, mute, volume and polling methods share the same static client and player
 * and report back through the task objects they receive.
 */
package com.dortelix.sdk.service.chromecast;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.RemotePlaybackClient;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.logging.MicrologUtils;
import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.ServicesMain;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.service.upnp.tasks.ChangeVolumeTask;
import com.dortelix.sdk.service.upnp.tasks.MuteTask;
import com.dortelix.sdk.service.upnp.tasks.PauseTask;
import com.dortelix.sdk.service.upnp.tasks.PlaybackTask;
import com.dortelix.sdk.service.upnp.tasks.PollingTask;
import com.dortelix.sdk.service.upnp.tasks.SeekTask;
import com.dortelix.sdk.service.upnp.tasks.StopTask;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.MiscUtils;
import com.dortelix.sdk.utils.RendererUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jupnp.support.model.TransportState;

/**
 * Every field the methods use is static, so all instances share one device map, one client and one
 * player, but each construction registers another route callback.
 */
public class ChromeCastController {
    private static final Class<?> clazz = ChromeCastController.class;
    public static final String TAG = "ChromeCastController";

    static ChromeCastState airState;
    private static MediaRouter mediaRouter;
    private static CastDevice mSelectedDevice;

    public static boolean blockForceSearch = false;
    /**
     * Assigned only in playCurrentItem and stays null until the first playback attempt. Stop,
     * seek, volume, mute and polling check it for null before use; pause passes it on unchecked.
     */
    public static GoogleApiClient mApiClient;
    /**
     * Set true by playCurrentItem when it has to connect first, and cleared only by a successful
     * load in playMedia. The launch callback in ConnectionCallbacks starts playback only while it
     * is true.
     */
    public static boolean isPlaybackwaiting = false;
    /**
     * Keyed by device id and guarded by synchronizing on the map itself in addDevice, removeDevice
     * and getDeviceList.
     */
    private static Map<String, ChromeCastDevice> deviceMap = new HashMap<String, ChromeCastDevice>();
    private static ChromeCastState chromeCastState = ChromeCastState.STOPPED;
    /**
     * Null while nothing is chosen. playCurrentItem dereferences it, so a device must be selected
     * before playback is requested.
     */
    private static ChromeCastDevice selectedDevice = null;
    private static List<String> codecs = new ArrayList<String>();
    private static Set<String> containers = new HashSet<String>();

    private static boolean found = false;
    private static int finishingCounter = 0;
    private static int retryPass = 0;

    private static Map<String, Object> deviceCaps = null;

    private static ServicesMain calviNixService = null;
    /**
     * Player state seen by the previous getPlayState call, holding the int default until the first
     * poll. The idle branch compares against it to act only on a transition into idle.
     */
    private static int playerState;
    public static RemotePlaybackClient mRemotePlaybackClient;
    /**
     * Created lazily by playMedia with both status listeners attached. pause reports failure while
     * it is still null.
     */
    public static RemoteMediaPlayer mRemoteMediaPlayer;
    /**
     * Read by initChromeCastLibrary to build the route selector's control category.
     */
    public final String CAST_APPLICATION_ID = "CC1AD845";

    /**
     * Keeps the service in the static field and starts route discovery right away. Discovery takes
     * its context from ServicesMain.service, so that must already be set.
     */
    public ChromeCastController(ServicesMain calvinixService) {
        this.calviNixService = calvinixService;
        this.initChromeCastLibrary(calvinixService);
    }

    /**
     * A known id makes Cast the selected device type and clears the AirPlay flag. An unknown id
     * instead disconnects a connected client and clears the selection. Example: an id absent from
     * the map gives dev null, so the client disconnects, selectedDevice becomes null and the
     * result is false.
     */
    public static boolean setSelectedDevice(String id) {
        ChromeCastDevice dev = deviceMap.get(id);
        if (dev != null) {
            PlaybackController.setSelectedDeviceType(PlaybackController.DeviceType.CHROMECAST);
            PlaybackController.setAirPlayDevice(false);
        } else if (mApiClient != null && mApiClient.isConnected()) {
            try {
                // Errors from disconnect are ignored so that clearing the selection still happens.
                mApiClient.disconnect();
            } catch (Exception e) {
                // Do Nothing
            }
        }
        return setSelectedDevice(dev);
    }

    /**
     * Returns false only when dev is null. Selecting the instance that is already selected changes
     * nothing and returns true.
     */
    private static boolean setSelectedDevice(ChromeCastDevice dev) {
        boolean result = true;

        if (dev == null || selectedDevice != dev) {
            selectedDevice = dev;

            if (selectedDevice == null) {
                result = false;
            }
        }

        return result;
    }

    public static ChromeCastDevice getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen here; the setter
     * replaces the reference.
     */
    public static List<String> getCodecs() {
        return codecs;
    }

    public static void setCodecs(ArrayList<String> codecs) {
        ChromeCastController.codecs = codecs;
    }

    public static Set<String> getContainers() {
        return containers;
    }

    public static void setContainers(HashSet<String> containers) {
        ChromeCastController.containers = containers;
    }

    /**
     * Must run while mApiClient is connected; it is called directly when already connected, or
     * from the launch callback after connecting. With a null or empty current list it only makes
     * sure the player exists and loads nothing.
     */
    public static void playMedia() {
        // The player is built once and reused, so its listeners are attached only at creation.
        if (mRemoteMediaPlayer == null) {
            mRemoteMediaPlayer = new RemoteMediaPlayer();
            mRemoteMediaPlayer.setOnStatusUpdatedListener(remoteMediaPlayerOnStatusUpdatedListener);
            mRemoteMediaPlayer.setOnPreloadStatusUpdatedListener(remoteMediaPlayerOnPreloadStatusUpdatedListener);
        }
        String url;
        MediaItem item = null;
        List<MediaItem> list = PlaybackController.getCurrentList();
        if (list != null && !list.isEmpty()) {
            if (list.size() > 0) {
                // Only the first entry of the list is played; the new MediaItem built from it
                // becomes the current item.
                item = new MediaItem(list.get(0));
            }

            url = item.getURI();
            // The processed URL is written back into the item before it becomes the current item,
            // so the item and the MediaInfo carry the same URL. The playback position restarts at
            // 0.
            url = PlaybackController.processUrl(item, false);
            item.setURI(url);
            PlaybackController.setCurrentItem(item);
            PlaybackController.setCurrentPosition(0);
            url = item.getURI();
            Log.d("", "Url " + url);

            String contentType = item.getMIMEType();
            int mediaInfoType = MediaMetadata.MEDIA_TYPE_MOVIE;
            if (item.getMediaType() == CalviNixMediaItem.MediaType.IMAGE) {
                mediaInfoType = MediaMetadata.MEDIA_TYPE_PHOTO;
                if (contentType == null) {
                    contentType = "image/*";
                }
            } else if (item.getMediaType() == CalviNixMediaItem.MediaType.AUDIO || item.getMediaType() == CalviNixMediaItem.MediaType.AUDIOSTREAM) {
                mediaInfoType = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;
                if (contentType == null) {
                    contentType = "audio/*";
                }
            } else {
                mediaInfoType = MediaMetadata.MEDIA_TYPE_MOVIE;
                if (contentType == null) {
                    contentType = "video/*";
                }
            }

            MediaMetadata mediaMetaData = new MediaMetadata(mediaInfoType);
            mediaMetaData.putString(MediaMetadata.KEY_TITLE, item.getTitle());
            mediaMetaData.putString(MediaMetadata.KEY_ARTIST, item.artistName);
            mediaMetaData.putString(MediaMetadata.KEY_ALBUM_TITLE, item.albumName);
            // Any failure while building the artwork image is printed and the load goes ahead
            // without an image.
            try {
                mediaMetaData.addImage(new WebImage(Uri.parse(item.getAlbumArtUri())));
            } catch (Exception equ) {
                equ.printStackTrace();
            }

            // Every kind of item, audio streams included, is sent with the buffered stream type.
            MediaInfo mediaInfo = new MediaInfo.Builder(url)
                    .setContentType(contentType)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetaData)
                    .build();

            try {
                // The third argument starts playback as soon as the receiver has loaded the media.
                // The callback runs later, after this method has returned.
                mRemoteMediaPlayer.load(mApiClient, mediaInfo, true)
                        .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @Override
                            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                Log.d(TAG, "Media loaded result" + result);
                                if (result.getStatus().isSuccess()) {
                                    Log.d(TAG, "Media loaded successfully");
                                    // The flag is cleared only on success, so after a failed load
                                    // a later connection's launch callback will try playMedia
                                    // again.
                                    isPlaybackwaiting = false;
                                    try {
                                        // Photos are marked PLAYING as soon as they load. Other
                                        // media get their transport state from the receiver in
                                        // getPlayState.
                                        if (mRemoteMediaPlayer.getMediaInfo().getMetadata().getMediaType() == MediaMetadata.MEDIA_TYPE_PHOTO) {
                                            PlaybackController.setTransportState(TransportState.PLAYING);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        });
            } catch (IllegalStateException e) {
                Log.e(TAG, "Problem occurred with media during loading", e);
            } catch (Exception e) {
                Log.e(TAG, "Problem opening media during loading", e);
            }
        }

    }

    /**
     * The first device stored for an id is kept and later duplicates are ignored, yet the
     * renderer-list update with 1 is sent either way, outside the lock.
     */
    public static void addDevice(ChromeCastDevice dev) {
        synchronized (deviceMap) {
            LoggerWrap.getLogger(clazz).info("chromecast device adding " + dev);
            if (!deviceMap.containsKey(dev.getId())) {
                LoggerWrap.getLogger(clazz).info("Chromecast device added: " + dev.getName() + ", id: " + dev.getId());
                deviceMap.put(dev.getId(), dev);
            }
        }
        UPnPController.sendRendererListUpdateToApp(1);
    }

    /**
     * The update with -1 is sent even when the id was not in the map.
     */
    public static void removeDevice(String devID) {
        synchronized (deviceMap) {
            if (deviceMap.containsKey(devID)) {
                LoggerWrap.getLogger(clazz).info("Chromecast device removed: " + devID);
                deviceMap.remove(devID);
            }
        }
        UPnPController.sendRendererListUpdateToApp(-1);
    }

    /**
     * Copies the values into a new list under the lock, so callers can iterate without holding it.
     * The order follows HashMap iteration, not discovery order.
     */
    public static ArrayList<ChromeCastDevice> getDeviceList() {
        Set<String> keys;
        ChromeCastDevice dev;
        ArrayList<ChromeCastDevice> devList = new ArrayList<ChromeCastDevice>();
        synchronized (deviceMap) {
            keys = deviceMap.keySet();
            for (String s : keys) {
                dev = deviceMap.get(s);
                devList.add(dev);
            }
        }
        return devList;
    }

    /**
     * If selectedDevice is null, the exception is caught and printed and p is never told the
     * request was done. A connected client plays straight away; otherwise a new client is built
     * for the chosen device and playback continues from ConnectionCallbacks.
     */
    public static void playCurrentItem(PlaybackTask p) {
        try {
            // The Cast device is read from the selected route's extras bundle on every call.
            mSelectedDevice = CastDevice.getFromBundle(selectedDevice.getRouteInfo().getExtras());

            Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions
                    .builder(mSelectedDevice, mCastClientListener);

            if (!(mApiClient != null && mApiClient.isConnected())) {
                // Playback starts once the receiver application has been launched
                isPlaybackwaiting = true;
                if (mApiClient != null) {
                    // A client that is not connected is still disconnected before it is replaced,
                    // so its callbacks are detached from the shared field's new value.
                    mApiClient.disconnect();
                }
                mApiClient = new GoogleApiClient.Builder(ServicesMain.service.getApplicationContext())
                        .addApi(Cast.API, apiOptionsBuilder.build())
                        .addConnectionCallbacks(new ConnectionCallbacks())
                        .addOnConnectionFailedListener(
                                new GoogleApiClient.OnConnectionFailedListener() {

                                    @Override
                                    public void onConnectionFailed(ConnectionResult connectionResult) {
                                        Log.e("", "OnConnection failed..." + connectionResult.toString());
                                    }
                                })
                        .build();

                // Connection is asynchronous; onConnected in ConnectionCallbacks carries the flow
                // on.
                mApiClient.connect();

            } else {
                playMedia();
            }
            if (p != null) {
                // Reported when the request is issued, before the receiver has loaded anything.
                p.donePlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the receiver's stream position; transport state is derived by polling in
     * getPlayState instead.
     */
    static RemoteMediaPlayer.OnStatusUpdatedListener remoteMediaPlayerOnStatusUpdatedListener = new RemoteMediaPlayer.OnStatusUpdatedListener() {
        @Override
        public void onStatusUpdated() {
            try {
                Log.d(TAG, "chromecast : position : " + mRemoteMediaPlayer.getMediaStatus().getStreamPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * The stop request is sent without waiting for its result. doneStop is also called when no
     * player or client exists. failed is called only when stop throws synchronously.
     */
    public static void stopPlayback(int retries, StopTask stopTask) {
        try {

            if (mRemoteMediaPlayer != null && mApiClient != null) {
                mRemoteMediaPlayer.stop(mApiClient);
            }
            if (stopTask != null)
                stopTask.doneStop();
        } catch (Exception e) {
            MicrologUtils.logException(LoggerWrap.getLogger(clazz), e);

            if (stopTask != null) {
                stopTask.failed();
            }
        }
    }

    static RemoteMediaPlayer.OnPreloadStatusUpdatedListener remoteMediaPlayerOnPreloadStatusUpdatedListener = new RemoteMediaPlayer.OnPreloadStatusUpdatedListener() {
        @Override
        public void onPreloadStatusUpdated() {
            try {
                Log.d(TAG, " Chromecast onPreloadStatusUpdated ... .. " + mRemoteMediaPlayer.getMediaStatus().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * One polling step. It re-registers the player for channel messages, then copies position,
     * duration and player state from the cached MediaStatus into PlaybackController. doneMediaInfo
     * is also called when no client or player exists yet and nothing was polled.
     */
    public static void getPlayState(int retries, PollingTask pollingTask) {
        try {
            if (mApiClient != null && mRemoteMediaPlayer != null) {
                try {
                    // A failure here is only logged, and the poll goes on with whatever status the
                    // player last cached.
                    Cast.CastApi.setMessageReceivedCallbacks(mApiClient, mRemoteMediaPlayer.getNamespace(), mRemoteMediaPlayer);
                } catch (Exception e) {
                    Log.e(TAG, "Exception while creating media channel");
                }
                MediaStatus mMediaStatus = mRemoteMediaPlayer.getMediaStatus();
                if (mMediaStatus != null) {
                    // Milliseconds go to whole seconds by integer division before formatting.
                    // Example: 125400 ms becomes 125 s.
                    String currentPosition = MiscUtils.seconds2DurationString2((int) (mRemoteMediaPlayer.getApproximateStreamPosition() / 1000));
                    PlaybackController.setCurrentTime(currentPosition);

                    MediaItem item = PlaybackController.getCurrentItem();
                    if (item != null) {
                        try {
                            MediaInfo mediaInfo = mMediaStatus.getMediaInfo();
                            if (mediaInfo != null) {
                                // The long is cast to int before the division, e.g. 215000 ms
                                // gives 215 seconds. The duration and the item update are pushed
                                // on every poll, even when nothing changed.
                                int duration = (int) mediaInfo.getStreamDuration() / 1000;
                                int currentDuration = item.getDuration();
                                item.setDuration(duration);
                                PlaybackController.sendCurrentItemUpdate();
                            }
                        } catch (Exception equ) {
                            equ.printStackTrace();
                        }
                    }

                    Log.d(TAG, "player state is  " + mMediaStatus.getPlayerState());

                    try {
                        // BUFFERING maps to TRANSITIONING and PAUSED to PAUSED_PLAYBACK. Any state
                        // not listed leaves the transport state unchanged.
                        switch (mMediaStatus.getPlayerState()) {
                            case MediaStatus.PLAYER_STATE_IDLE:
                                Log.d(TAG, "Chromecast device become  idle (" + mMediaStatus.getIdleReason() + ")");
                                TransportState transportState = PlaybackController.getTransportState();
                                // Once the transport is already STOPPED, idle reports are ignored,
                                // so end of playback is not signalled.
                                if (transportState != TransportState.STOPPED) {
                                    if (mMediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                                        // Report the end of playback only once, on the transition to idle
                                        if (playerState != MediaStatus.PLAYER_STATE_IDLE) {
                                            PlaybackController.setTransportState(TransportState.STOPPED);
                                            PlaybackController.setEndOfPlayBack();
                                        }
                                    } else {
                                        // Idle for any reason other than finishing sets STOPPED on
                                        // every such poll, without the transition check.
                                        PlaybackController.setTransportState(TransportState.STOPPED);
                                    }
                                }
                                break;
                            case MediaStatus.PLAYER_STATE_PLAYING:
                                PlaybackController.setTransportState(TransportState.PLAYING);
                                break;
                            case MediaStatus.PLAYER_STATE_BUFFERING:
                                PlaybackController.setTransportState(TransportState.TRANSITIONING);
                                break;
                            case MediaStatus.PLAYER_STATE_PAUSED:
                                PlaybackController.setTransportState(TransportState.PAUSED_PLAYBACK);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stored after the switch so that the next poll's idle branch compares against
                    // this poll's state.
                    playerState = mMediaStatus.getPlayerState();
                }
            }
            if (pollingTask != null) {
                pollingTask.doneMediaInfo();
            }
        } catch (Exception e) {
            MicrologUtils.logException(LoggerWrap.getLogger(clazz), e);
            LoggerWrap.getLogger(clazz).warn(" " + e.getMessage());
            if (pollingTask != null) {
                pollingTask.failed();
            }
        }
    }

    /**
     * value is a percentage scaled to Cast's 0.0–1.0 range and capped at 1.0. Example: 80 sends
     * 0.8 and 150 sends 1.0, while PlaybackController stores the raw 150. The task must not be
     * null.
     */
    public static void changeVolume(long value, int number, ChangeVolumeTask changeVolumeTask) {
        try {
            if (mApiClient != null) {
                // An exception from getVolume reaches the outer catch and fails the task. One from
                // setVolume is only logged, and the task still reports done.
                double currVolume = Cast.CastApi.getVolume(mApiClient);
                try {
                    Cast.CastApi.setVolume(mApiClient, Math.min(value / 100.0f, 1.0));
                    PlaybackController.setCurrentVolume((int) value);
                } catch (Exception ex) {
                    Log.e(TAG, "unable to set volume", ex);
                }
            } else {
                Log.e(TAG, "unable to set volume mApiClient  is null");
            }
            changeVolumeTask.doneChangedVolume();
        } catch (Exception e) {
            changeVolumeTask.failed();
        }
    }

    /**
     * position is in seconds and is sent as milliseconds, e.g. 90 becomes 90000. When not
     * connected nothing is sent, but doneSeek is still called. With a connected client but no
     * player yet, the exception fails the task.
     */
    public static void seek(int position, int retries, SeekTask seekTask) {
        try {
            if (mApiClient != null && mApiClient.isConnected()) {
                mRemoteMediaPlayer.seek(mApiClient, position * 1000).setResultCallback(new ResultCallback<com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult>() {

                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                        if (mediaChannelResult.getStatus().isSuccess()) {
                            Log.d(TAG, "seek successfull");
                        } else {
                            Log.e(TAG, "seek failed");
                        }
                    }
                });
            }

            // Reported before the seek result arrives; the result callback only logs.
            seekTask.doneSeek();
        } catch (Exception e) {
            MicrologUtils.logException(LoggerWrap.getLogger(clazz), e);
            LoggerWrap.getLogger(clazz).warn("Chromecast seek error: " + e.getMessage());
            seekTask.failed();
        }
    }

    /**
     * toggle true pauses and reports from the asynchronous result. toggle false resumes and
     * reports done at once without waiting. With no player the task fails, and the task must not
     * be null.
     */
    public static void pause(boolean toggle, int number, final PauseTask pauseTask) {
        if (mRemoteMediaPlayer != null) {
            if (toggle) {
                mRemoteMediaPlayer.pause(mApiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                        Status status = mediaChannelResult.getStatus();
                        if (!status.isSuccess()) {
                            Log.w(TAG, "Unable to toggle pause: " + status.getStatusCode());
                            pauseTask.failed();
                        } else {
                            pauseTask.donePause();
                            Log.w(TAG, "successfully toggle pause: " + status.getStatusCode());
                        }
                    }
                });

            } else {
                mRemoteMediaPlayer.play(mApiClient);
                pauseTask.donePause();
            }
        } else {
            pauseTask.failed();
        }
    }

    /**
     * Mute applies only when both client and player exist. Otherwise the request is reported done
     * without any change.
     */
    public static void mute(boolean mute, int number, MuteTask muteTask) {
        Log.d(TAG, " mute requested with value " + mute);
        if (mApiClient != null && mRemoteMediaPlayer != null) {
            try {
                Cast.CastApi.setMute(mApiClient, mute);
                PlaybackController.setCurrentMute(mute);
            } catch (Exception j) {
                Log.e(TAG, "mute failed");
                if (muteTask != null)
                    muteTask.failed();
                // Returning here keeps doneMute from also being called after failed.
                return;
            }
        }

        if (muteTask != null)
            muteTask.doneMute();
    }

    /**
     * Handed to CastOptions in playCurrentItem, so it is bound to each client built there. Only
     * application disconnects trigger an action; the other callbacks just log.
     */
    public static Cast.Listener mCastClientListener = new Cast.Listener() {
        @Override
        public void onApplicationStatusChanged() {
            if (mApiClient != null) {
                try {
                    Log.d("ChromeCastController", "onApplicationStatusChanged: "
                            + Cast.CastApi.getApplicationStatus(mApiClient));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onVolumeChanged() {
            if (mApiClient != null) {
                try {
                    Log.d("ChromeCastController", "onVolumeChanged: " + Cast.CastApi.getVolume(mApiClient));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            Log.d("ChromeCastController", "onApplicationDisconnected: " + statusCode);
            if (mApiClient != null) {
                // Reconnecting leads to onConnected on the same ConnectionCallbacks, which
                // launches the receiver again unless a suspension set mWaitingForReconnect.
                mApiClient.reconnect();
            }
        }
    };

    /**
     * Each constant carries a path fragment. Seek and Rate end in "=" so a value can be appended
     * after them.
     */
    public enum ChromeCastAction {
        Play("/play"),
        Stop("/stop"),
        Seek("/scrub?position="),
        State("/scrub"),
        Rate("/rate?value="),
        Photo("/photo");

        ChromeCastAction(String val) {
            value = val;
        }

        public final String value;
    }

    public enum ChromeCastState {
        PLAYING,
        STOPPED;
    }

    /**
     * Returns deviceCaps when it is set, else the capabilities from
     * RendererUtils.getAirPlayCapabilities.
     */
    public static Map<String, Object> getDeviceCapabilities() {
        Map<String, Object> result;
        result = (deviceCaps != null) ? deviceCaps : RendererUtils.getAirPlayCapabilities();
        return result;
    }

    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {

        }
    }

    /**
     * playCurrentItem creates a new instance for each client, so mWaitingForReconnect belongs to
     * that one connection.
     */
    private static class ConnectionCallbacks implements
            GoogleApiClient.ConnectionCallbacks {
        boolean mWaitingForReconnect = false;

        @Override
        public void onConnected(Bundle connectionHint) {
            // A connection restored after onConnectionSuspended only clears the flag. It neither
            // relaunches the receiver application nor resumes pending playback.
            if (mWaitingForReconnect) {
                mWaitingForReconnect = false;
            } else {
                try {
                    // The false argument asks not to relaunch an application that is already
                    // running.
                    Cast.CastApi.launchApplication(mApiClient, "CC1AD845", false)
                            .setResultCallback(
                                    new ResultCallback<Cast.ApplicationConnectionResult>() {
                                        @Override
                                        public void onResult(Cast.ApplicationConnectionResult result) {
                                            Status status = result.getStatus();
                                            if (status.isSuccess()) {
                                                result.getApplicationMetadata();
                                                result.getSessionId();
                                                String applicationStatus = result.getApplicationStatus();
                                                result.getWasLaunched();

                                                // The status is lowercased before comparing, so
                                                // "Ready To Cast" also matches. A null or different
                                                // status leaves any pending playback waiting.
                                                if (applicationStatus != null && applicationStatus.toLowerCase().equals("ready to cast")) {
                                                    if (isPlaybackwaiting) {
                                                        playMedia();
                                                    }
                                                }
                                            }
                                        }
                                    });

                } catch (Exception e) {
                    Log.e(TAG, "Failed to launch application", e);

                }
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            mWaitingForReconnect = true;
        }
    }

    /**
     * The selector limits discovery to routes that support the application id's control category.
     * The router and the context come from ServicesMain.service.
     */
    public void initChromeCastLibrary(ServicesMain m) {
        LoggerWrap.getLogger(clazz).info(" intializing chromecast library");
        mediaRouter = MediaRouter.getInstance(ServicesMain.service.getApplicationContext());

        MediaRouteSelector mMediaRouteSelector;
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                // Only routes that can run the cast receiver application are discovered.
                .addControlCategory(CastMediaControlIntent.categoryForCast(CAST_APPLICATION_ID))
                .build();

        // Each call registers a new callback instance, so route events are delivered once per
        // registration.
        mediaRouter.addCallback(mMediaRouteSelector, new MyMediaRouterCallback(), MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);

    }

    /**
     * Turns route events into map updates. Each handler synchronizes on this callback instance, so
     * add and remove events on one instance do not interleave.
     */
    private class MyMediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteAdded: info=" + info);
            synchronized (this) {
                Log.d(TAG, "onRouteAdded: info=" + info);

                CastDevice dev = CastDevice.getFromBundle(info.getExtras());
                LoggerWrap.getLogger(clazz).info("chromecast device found :: " + dev);
                ChromeCastDevice device = new ChromeCastDevice(info);

                // The IP address comes from the CastDevice decoded from the same route extras that
                // the device is built from.
                device.setInetAddress(dev.getIpAddress());

                addDevice(device);
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteRemoved: info=" + info);
            synchronized (this) {
                Log.d(TAG, "onRouteRemoved: info = " + info);
                String deviceId = info.getId();
                // Removal uses the route's id as the map key.
                removeDevice(deviceId);

            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteSelected: info=" + info);
            // Router selection only updates mSelectedDevice; playCurrentItem overwrites it from
            // selectedDevice anyway.
            mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteUnselected: info=" + info);
            mSelectedDevice = null;
        }
    }

    /**
     * Disconnects but keeps the client object, which then reports not connected, so the next
     * playCurrentItem builds a fresh client.
     */
    public static void close() {
        if (mApiClient != null) {
            mApiClient.disconnect();
        }
    }


}
