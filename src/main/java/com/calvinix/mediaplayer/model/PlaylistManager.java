/*
 * Holds the app's single play queue and plays its head item either on the local music player or on
 * the selected external device. getInstance creates one shared instance bound to the application.
 * play() records the context that later steps use for resources, toasts and URL resolution. play
 * checks local files, then routes by device mode; the external path adapts image, radio and music
 * items and resolves video URLs asynchronously. currentItem, previewItem and queueOverlayItem are
 * shared state read by the URI query helpers, and volume, mute and slideshow state are tracked
 * here too.
 */
package com.calvinix.mediaplayer.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.CustomVideoPlayerView;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.utils.PlayBackUrlCreator;

import de.greenrobot.event.EventBus;

import java.io.File;

public class PlaylistManager {
    private final String TAG = "PlaylistManager";
    /**
     * Replaced only through setPlaylist with a non-null list; getPlaylist hands out this same
     * list, so callers' edits change the queue directly.
     */
    private PlaylistItems<MediaItem> playlist = new PlaylistItems<MediaItem>();
    /**
     * Set by play, pauseMedia and setVideoItem, cleared by resetCurrentItem; for radio it is
     * replaced by a suffixed copy on the external path.
     */
    private MediaItem currentItem = null;
    private ZTVDevice selectedDevice = null;
    private MediaPlayerApplication application;
    public  enum SlideShowState {
        SLIDESHOWNOTPLAYING,
        SLIDESHOWPLAYING,
        SLIDESHOWPAUSED
    }
    PreferenceManager preferenceManager;
    /**
     * Public and written directly: PLAYING once an item is handed to a device, PAUSED by
     * pauseMedia, NOT PLAYING by stop.
     */
    public   SlideShowState slideShowState ;
    /**
     * Base level the external volume steps are computed from; only setVolume changes it.
     */
    private int  volume = 10;
    private boolean isMute = false;
    private MediaItem previewItem = null;
    private MediaItem queueOverlayItem = null;
    /**
     * Null until play runs; the external path and playPreviousItem read it afterwards.
     */
    private android.content.Context mContext;

    private FileNotFoundListener fileNotFoundListener;
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static PlaylistManager playlistManager = null;

    private PlaylistManager(android.content.Context context) {

        slideShowState = SlideShowState.SLIDESHOWNOTPLAYING;
        preferenceManager = PreferenceManager.getPrefs(context);
    }

    /**
     * The first call fixes the application for the process; later calls return the same instance
     * and ignore their argument.
     */
    public static PlaylistManager getInstance(MediaPlayerApplication application) {
        if (playlistManager == null) {
            playlistManager = new PlaylistManager(application);
            playlistManager.application = application;
        }
        return playlistManager;
    }
    public PlaylistItems<MediaItem> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(PlaylistItems<MediaItem> playlist) {
        // A null argument is ignored and the current list kept.
        if(playlist!=null){
            this.playlist=playlist;
        }
    }

    /**
     * Plays the head of the list, not the now-playing index. The context is kept for resource
     * lookups and toasts in later steps. On an empty list it stops playback instead:
     * the local player in Android mode, otherwise the device, and currentItem is cleared.
     */
    public void play(android.content.Context context ) {
        mContext = context;
        if (playlist.size() > 0) {
            currentItem = playlist.get(0);
            // Only local file paths are checked; a failed check notifies the listener and plays
            // nothing.
            if (validateMediaItem(currentItem)) {
                android.util.Log.e(TAG, "File found");
                selectedDevice = getCurrentlySelectedDevice();
                // Android mode with a selected device plays locally; every other case, including
                // no selected device, goes to the external path, which does nothing without a
                // device.
                if(selectedDevice!=null && currentItem != null){

                    if (application != null && application.deviceMode == DeviceMode.ANDROID) {
                        playMusicOnAndroid(selectedDevice);
                    } else {
                        playMediaOnExternalDevice( selectedDevice);
                    }
                }
                else {
                    playMediaOnExternalDevice( selectedDevice);

                }
                // Both notifications fire after routing, even when the external path had no device
                // to play on.
                Actions.get().send(Actions.ActionEvent.ITEM_PLAYED);
                EventBus.getDefault().post(new Event(Event.Type.ITEM_PLAYED));
            } else {
                if(fileNotFoundListener != null) {
                    fileNotFoundListener.onFileNotFound(currentItem);
                }
                android.util.Log.e(TAG, "File not found");
            }

        } else {
            if(application != null && application.deviceMode == DeviceMode.ANDROID) {
                MusicPlayer musicPlayer = MusicPlayer.getInstance(application.getApplicationContext());
                musicPlayer.stopPlayback();
            } else {
                try {
                    // Uses the static instance, which is this object once getInstance has run.
                    if(playlistManager != null) {
                        playlistManager.stop();
                        playlistManager.resetCurrentItem();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops any local music first, then adapts currentItem to its type before handing it to the
     * device.
     */
    private void playMediaOnExternalDevice( final ZTVDevice selectedDevice) {
        try{
            // Failures while stopping the local player are ignored so the device path still runs.
            MusicPlayer.getInstance(application.getApplicationContext()).stopPlayback();
        } catch(Exception e){

        }
        if(selectedDevice!=null && currentItem != null){
            // If the item now playing is the previewed one, matched by identity or equal id, the
            // preview slot is cleared.
            if(currentItem != null && previewItem != null && (currentItem == previewItem || currentItem.getId().equals(previewItem.getId()))) {
                resetPreviewCurrentItem();
            }
            // Image duration: CTXT_PICTURE with slideshow mode 0 gives 0; every other case
            // uses the slideshow timer.
            if(currentItem instanceof ImageItem){
                if(preferenceManager.getContextSelection()== FinalVariables.CTXT_PICTURE){
                    if(preferenceManager.getSlideShowMode ()== 0){
                        currentItem.setDuration(0);
                    } else {
                        currentItem.setDuration(preferenceManager.getSlideshowTimer());
                    }
                } else {
                    currentItem.setDuration(preferenceManager.getSlideshowTimer());
                }
            }

            if (currentItem != null && currentItem instanceof RadioItem) {
                // Radio items are copied into a fresh RadioItem, so the queued item keeps its own
                // URI and only the copy is changed.
                RadioItem mediaItem = new RadioItem(currentItem.getURI());
                mediaItem.setTitle(currentItem.getTitle());
                mediaItem.setDuration(currentItem.getDuration());

                mediaItem.setGenre(currentItem.getGenre());
                mediaItem.encoding = ((RadioItem) currentItem).encoding;

                mediaItem.setAlbumArtUri(currentItem.getAlbumArtUri());
                String url = currentItem.getURI();
                // Appends the suffix at most once: "a/b" becomes "a/b.uberstation", while a URI
                // already ending in it is kept as is.
                if (url != null && url.endsWith(".uberstation")) {
                    mediaItem.setURI(url);
                } else {
                    mediaItem.setURI(url + ".uberstation");
                }

                mediaItem.id = ((RadioItem) currentItem).id;
                String mimeType = currentItem.getMIMEType();
                // A missing MIME type falls back to audio/mp3.
                if (mimeType == null) {
                    mimeType = "audio/mp3";
                }
                mediaItem.setMIMEType(mimeType);


                // From here currentItem is the copy, so getCurrentItem and the URI queries see the
                // suffixed URI.
                currentItem = mediaItem;
                try {
                    if (application != null) {
                        application.sendAnalytics("Music", "Playback", "Radio Playing On TV");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            else if (currentItem instanceof MusicItem) {
                try {
                    // The thumbnail becomes the album art; any exception here is ignored.
                    currentItem.setAlbumArtUri(((MusicItem)currentItem).getThumbNailUri());
                }catch(Exception e){

                }
                if(currentItem.getSource() == Source.LOCAL){
                    String file_uri = currentItem.getURI();
                    // Only local items on devices whose manufacturer contains one of the two
                    // listed names are checked against that manufacturer's array of unsupported
                    // file endings.
                    if(selectedDevice!=null && selectedDevice.getManufacturer()!= null && (selectedDevice.getManufacturer().toLowerCase().trim().contains("sony") || selectedDevice.getManufacturer().toLowerCase().trim().contains("philips"))){



                        boolean is_unsupported = false;
                        String[] unsupported_list = null;
                        if(selectedDevice.getManufacturer().toLowerCase().trim().contains("sony")){
                            unsupported_list = mContext.getResources().getStringArray(R.array.sony_unsupported);

                        }
                        if(selectedDevice.getManufacturer().toLowerCase().trim().contains("philips")){
                            unsupported_list = mContext.getResources().getStringArray(R.array.philips_unsupported);
                        }
                        // A match shows a toast and updates the gallery; execution then continues
                        // to the device hand-off below.
                        if(file_uri != null) {
                            for (String format : unsupported_list) {
                                // Plain case-sensitive suffix comparison against each array entry;
                                // the first match stops the loop.
                                if (file_uri.endsWith(format)) {
                                    is_unsupported = true;
                                    break;
                                }
                            }
                        }
                        try {
                            String message = mContext.getResources().getString(R.string.format_not_supported);
                            if (is_unsupported) {
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                PlaylistGallery.getInstance().onMediaPlaybackEndedUpdate();
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                try{
                    if (application != null){
                        // Analytics are sent only for podcast and local sources; other sources
                        // send nothing.
                        if(currentItem.getSource() ==Source.PODCASTS){
                            application.sendAnalytics("Music", "Podcast Playback", "Playing On TV");
                        }else if(currentItem.getSource() ==Source.LOCAL){
                            application.sendAnalytics("Music", "Local Playback", "Playing On TV");
                        }

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            //check if the item to be played is a video
            //if so create a playback URL
            if (currentItem instanceof VideoItem) {
                // The playback URL is resolved asynchronously. The callback proceeds only if
                // currentItem is still the item it was created for.
                final MediaItem videoItem = currentItem;
                new PlayBackUrlCreator(mContext, currentItem, new PlayBackUrlCreator.Result() {

                    @Override
                    public void onSuccess(String playbackUrl, String mimeType) {
                        if(currentItem != null && currentItem == videoItem) {
                            // The resolved URL is set only for the device call and the original
                            // URI is restored afterwards, so URI queries such as isPlayingOnTv
                            // keep matching the queue's URI; the MIME type change is kept.
                            String tempUri = currentItem.getURI();
                            if(mimeType != null) {
                                currentItem.setMimeType(mimeType);
                            }
                            currentItem.setURI(playbackUrl);
                            selectedDevice.playMediaItem(currentItem);
                            slideShowState = SlideShowState.SLIDESHOWPLAYING;
                            currentItem.setURI(tempUri);
                            try {
                                if (currentItem.getSource() ==Source.WEB && application != null) {
                                    application.sendAnalytics("Online Videos", "Playback", "Playing On TV");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailiure(int errorCode) {
                        // Only error code 0 shows the player error; other codes produce no visible
                        // response.
                        if(errorCode == 0) {
                            CustomVideoPlayerView customVideoPlayerView = CustomVideoPlayerView.getInstance(mContext);
                            customVideoPlayerView.playBackError();
                        }
                    }
                }).create();
            }
            else  if(currentItem != null) {
                // Images, radio and music go straight to the device, and the slideshow state
                // becomes PLAYING once the item is handed over.
                selectedDevice.playMediaItem(currentItem);
                slideShowState = SlideShowState.SLIDESHOWPLAYING;
            }
        }
    }
    /**
     * Receives the queue head when its local file is missing; setFileNotFoundListener keeps at
     * most one.
     */
    public interface FileNotFoundListener {
        void onFileNotFound(MediaItem item);
    }

    public void setFileNotFoundListener(FileNotFoundListener fileNotFoundListener) {
        this.fileNotFoundListener = fileNotFoundListener;
    }

    /**
     * Returns false only for a non-empty URI with a file scheme, or starting with "/", whose file
     * does not exist; null items, empty URIs and other schemes pass. For example, a missing
     * "/sdcard/a.mp3" gives false, while a URI with an http scheme is not checked.
     */
    private boolean validateMediaItem(MediaItem currentItem) {
        boolean flag = true;
        if(currentItem != null && !TextUtils.isEmpty(currentItem.getURI())) {
            Uri contentUri = Uri.parse(currentItem.getURI());
            String scheme = contentUri.getScheme();
            if ((scheme != null && scheme.equals("file")) || currentItem.getURI().startsWith("/")) {
                android.util.Log.e(TAG, "File FILE");
                // Uses the parsed path, so a file-scheme URI and a bare absolute path both resolve
                // to a filesystem path.
                File file = new File(contentUri.getPath());
                if (!file.exists()) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * A device whose uuid is "-1" is not stopped; any other device is stopped first, with failures
     * ignored. Only music and radio items are then played locally; other types are not played
     * here.
     */
    private void playMusicOnAndroid( ZTVDevice selectedDevice) {
        if(!selectedDevice.uuid.equals("-1")) {
            try {
                selectedDevice.stopMedia();
            } catch (Exception e) {

            }
        }
        if (currentItem instanceof MusicItem || currentItem instanceof RadioItem) {
            MusicPlayer musicPlayer = MusicPlayer.getInstance(application.getApplicationContext());
            musicPlayer.play(currentItem);
        }

    }

    /**
     * Steps back through the application's full item list, not the queue: the previous item is
     * moved to the queue head, played, and the now-playing index decremented. For example, index 3
     * plays item 2 and sets the index to 2, while index 0 does nothing. Because the index is set
     * after play, ITEM_PLAYED handlers still read the old index.
     */
    public void playPreviousItem() {
        int currentPosition = application.getNowPlayingIndex();
        if (currentPosition > 0) {
            MediaItem mediaItem = application.getAllMediaItems().get(currentPosition - 1);
            // Removing first keeps the item from appearing twice; each change fires the list
            // listener.
            if (playlist.contains(mediaItem)) {
                playlist.remove(mediaItem);
            }
            playlist.add(0, mediaItem);
            play(mContext);
            application.setNowPlayingIndex(currentPosition - 1);
        }

    }

    public void clearPlaylist() {
        playlist.clear();
    }

    /**
     * The state becomes NOT PLAYING before stopping is attempted, so it changes even if stopping
     * throws. In Android mode the local player is stopped, and a selected device is stopped in
     * every mode.
     */
    public void stop() {
        slideShowState = SlideShowState.SLIDESHOWNOTPLAYING;
        try {
            if (application != null && application.deviceMode == DeviceMode.ANDROID)
                MusicPlayer.getInstance(application.getApplicationContext()).stopPlayback();
            selectedDevice = getCurrentlySelectedDevice();
            if(selectedDevice!=null){
                selectedDevice.stopMedia();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the application or its device manager is missing, because the exception is
     * caught.
     */
    private ZTVDevice getCurrentlySelectedDevice() {
        ZTVDevice device = null;
        try {
            device = application.deviceManager.selectedDevice;
        } catch (Exception e) {
        }
        return device;
    }

    public MediaItem getCurrentItem() {
        return currentItem;
    }

    public void resetCurrentItem() {
        currentItem = null;
    }

    public MediaItem getPreviewCurrentItem() {
        return previewItem;
    }

    /**
     * Clears the showPreview flag of a previous video preview before replacing it.
     */
    public void setPreviewCurrentItem(MediaItem mediaItem) {
        if(previewItem != null && previewItem instanceof VideoItem && ((VideoItem)previewItem).showPreview) {
            ((VideoItem)previewItem).showPreview = false;
        }
        previewItem = mediaItem;
    }

    public void setQueueOverlayItem(MediaItem mediaItem) {
        queueOverlayItem = mediaItem;
    }

    public void resetPreviewCurrentItem() {
        previewItem = null;
    }

    public void removeItem(MediaItem mediaItem) {
        playlist.remove(mediaItem);
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * In Android mode it unmutes and steps the local player, but only for music or radio.
     * Otherwise it unmutes and sets the device to the stored volume plus 10; for example, 10 sends
     * 20. The stored volume is not updated here.
     */
    public void increaseVolume() {
        try {
            if(application != null && application.deviceMode == DeviceMode.ANDROID) {
                if(currentItem instanceof MusicItem || currentItem instanceof RadioItem) {
                    setMute(false);
                    MusicPlayer musicPlayer = MusicPlayer.getInstance(application.getApplicationContext());
                    musicPlayer.setMute(isMute);
                    musicPlayer.increaseVolume();
                }
            }else {
                setMute(false);
                getCurrentlySelectedDevice().setVolume(volume+ 10);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while muted. On a device it sends the stored volume minus 10 only when that
     * volume is above 0; for example, 10 sends 0.
     */
    public void decreaseVolume() {
        try {
            if(application != null && application.deviceMode == DeviceMode.ANDROID) {
                if((currentItem instanceof MusicItem || currentItem instanceof RadioItem) && !isMute) {
                    MusicPlayer musicPlayer = MusicPlayer.getInstance(application.getApplicationContext());
                    musicPlayer.decreaseVolume();
                }
            }else {
                if(!isMute && volume > 0) {
                    getCurrentlySelectedDevice().setVolume(volume - 10);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not flip isMute; it pushes the current flag to the local player or the device, so the
     * flag has to be set with setMute beforehand for a change to take effect.
     */
    public void toggleMute() {
        try {
            if(application != null && application.deviceMode == DeviceMode.ANDROID) {
                if(currentItem instanceof MusicItem || currentItem instanceof RadioItem) {
                    MusicPlayer musicPlayer = MusicPlayer.getInstance(application.getApplicationContext());
                    musicPlayer.setMute(isMute);
                }
            }else {
                getCurrentlySelectedDevice().setMute(isMute);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    public void setMute(boolean mute ) {
        isMute = mute;
    }

    public boolean isMute() {
        return isMute;
    }

    /**
     * The local player receives the position multiplied by 1000, so 30 becomes 30000, while the
     * device receives the raw value. Locally only music items seek; radio does not.
     */
    public void seekMedia(int toPosition) {
        try {
            if (application != null && application.deviceMode == DeviceMode.ANDROID) {
                if(currentItem instanceof MusicItem) {
                    MusicPlayer musicPlayer = MusicPlayer.getInstance(application.getApplicationContext());
                    musicPlayer.seekTo(toPosition * 1000);
                }
            } else {
                getCurrentlySelectedDevice().seekMedia(toPosition);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works as a toggle in Android mode: a playing local player is paused, otherwise the loaded
     * item resumes, or the queue head starts when nothing is loaded. The slideshow state becomes
     * PAUSED on every call, including when playback resumes.
     */
    public void pauseMedia() {
        try{
            slideShowState = SlideShowState.SLIDESHOWPAUSED;
            if(application != null && application.deviceMode == DeviceMode.ANDROID) {
                // Falls back to the queue head when play has not set currentItem yet.
                if(currentItem == null && playlistManager.getPlaylist() != null && playlistManager.getPlaylist().size() > 0) {
                    currentItem = playlistManager.getPlaylist().get(0) ;
                }
                if (currentItem instanceof MusicItem || currentItem instanceof RadioItem) {
                    MusicPlayer musicPlayer = MusicPlayer.getInstance(application.getApplicationContext());
                    if(musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                    }else {
                        if(musicPlayer.getCurrentMediaItem() != null) {
                            musicPlayer.start();
                        }else {
                            musicPlayer.play(currentItem);
                        }
                    }
                }
            } else {
                getCurrentlySelectedDevice().pauseMedia();
            }
        }catch(Exception e){
           e.printStackTrace();
        }
    }

    /**
     * Returns the application's now-playing index, not a time position within the media.
     */
    public int getCurrentPosition() {
        return application.getNowPlayingIndex();
    }

    /**
     * Pauses only the local player; the queue and the device are untouched.
     */
    public void reset() {
        try{
            MusicPlayer.getInstance(application.getApplicationContext()).pause();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears mute on both the local player and this manager's flag, so later decreaseVolume calls
     * are no longer skipped for mute.
     */
    public void controlMusicPlayerVolumeFromHardwareControls() {
        MusicPlayer musicPlayer = MusicPlayer.getInstance(application.getApplicationContext());
        if(musicPlayer != null) {
            musicPlayer.setMute(false);
            setMute(false);
        }
    }
    /**
     * Sets currentItem directly without playing it, so the URI queries and pauseMedia act on it.
     */
    public void setVideoItem(MediaItem mediaItem){
        currentItem = mediaItem;
    }

    /**
     * True only outside Android mode, when the current item's non-empty URI equals the argument;
     * in Android mode it always returns false.
     */
    public boolean isPlayingOnTv(String uri) {
        boolean isSame = false;
        if(application.getDeviceMode() != DeviceMode.ANDROID) {
            String tempUri = getCurrentItemUri();
            if(!TextUtils.isEmpty(tempUri) && tempUri.equals(uri)) {
                isSame = true;
            }
        }
        return isSame;
    }

    /**
     * An empty URI is returned as null, the same as when there is no item.
     */
    public String getCurrentItemUri() {
        if(currentItem != null) {
            String uri = currentItem.getURI();
            if(!TextUtils.isEmpty(uri)) {
                return uri;
            }
        }
        return null;
    }

    /**
     * Unlike the TV and queue overlay checks, this one applies in every device mode.
     */
    public boolean isShowingPreview(String uri) {
        String tempUri = getPreviewItemUri();
        return !TextUtils.isEmpty(tempUri) && tempUri.equals(uri);
    }
    public String getPreviewItemUri() {
        if(previewItem != null) {
            String uri = previewItem.getURI();
            if(!TextUtils.isEmpty(uri)) {
                return uri;
            }
        }
        return null;
    }

    /**
     * Same rule as isPlayingOnTv, applied to the queue overlay item.
     */
    public boolean isShowingQueueOverlay(String uri) {
        boolean isSame = false;
        if(application.getDeviceMode() != DeviceMode.ANDROID) {
            String tempUri = getQueoverlayItemUri();
            if(!TextUtils.isEmpty(tempUri) && tempUri.equals(uri)) {
                isSame = true;
            }
        }
        return isSame;
    }

    public String getQueoverlayItemUri() {
        if(queueOverlayItem != null) {
            String uri = queueOverlayItem.getURI();
            if(!TextUtils.isEmpty(uri)) {
                return uri;
            }
        }
        return null;
    }
}
