/*
 * Starts a media item on the selected renderer. The constructor takes the target from
 * PlaybackController's current list, and run dispatches by device type. For UPnP renderers it
 * follows a named sequence through callbacks. Standard and StandardPlusPlay run setAVTransportURI,
 * doneSetAVTransport, play, then donePlay. Stop runs stop and doneStop before that chain, and
 * Reset adds reset and doneReset after doneStop. Each callback pauses before its next command, and
 * donePlay finishes the task.
 */
package com.dortelix.sdk.service.upnp.tasks;

import android.os.SystemClock;
import android.util.Log;

import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.model.Renderer;
import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.airplay.AirPlayController;
import com.dortelix.sdk.service.chromecast.ChromeCastController;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.MiscUtils;
import com.dortelix.sdk.utils.RendererUtils;
import com.dortelix.sdk.utils.Triple;

import java.util.List;

import org.jupnp.model.meta.Device;
import org.jupnp.support.model.TransportState;

public class PlaybackTask extends MediaRendererTask {
    private final static Class<?> clazz = PlaybackTask.class;

    private int size;
    private String sequence;
    boolean xbmcWA;
    // Model
    protected int position;
    /**
     * activeItem is what PlaybackController reported as current when the task was built; its media
     * type is compared with newItem's.
     */
    protected MediaItem newItem;
    protected MediaItem activeItem;
    /**
     * Read at the start of run, before it is overwritten with TRANSITIONING, because later steps
     * branch on it.
     */
    private TransportState previousState;


    public PlaybackTask(int position) {
        super();
        List<MediaItem> list = PlaybackController.getCurrentList();
        this.size = list.size();
        // Clamps only the upper end: with a list of 3, position 7 becomes 2. An empty list gives
        // -1 and get throws; negative positions pass through unchanged.
        if (position >= this.size)
            position = this.size - 1;
        this.position = position;
        this.newItem = list.get(position);
        this.activeItem = PlaybackController.getCurrentItem();
    }

    protected PlaybackTask() {
        super();
    }

    public void run() {
        Log.d("", "starting the playback task");
        previousState = PlaybackController.getTransportState();
        // TRANSITIONING stays until something else changes it; if the device type is null, run
        // returns with nothing sent and the task waits for the timeout.
        PlaybackController.setTransportState(TransportState.TRANSITIONING);
        try {
            CalviNixMediaItem.MediaType curType = null;
            if (this.activeItem != null) {
                curType = this.activeItem.getMediaType();
            }
            CalviNixMediaItem.MediaType nextType = this.newItem.getMediaType();

            String mimeType = this.newItem.getMIMEType();
            if(mimeType==null || mimeType.length()==0) {
                this.newItem.setMIMEType(MiscUtils.getMimeType(newItem,true));
            }

            PlaybackController.DeviceType type = PlaybackController.getSelectedDeviceType();
            if (type == null) {
                return;
            }
            if (type == PlaybackController.DeviceType.AIRPLAY) {
                if (PlaybackController.isAirPlayDevice())
                    AirPlayController.play(this.position, DEFAULT_RETRIES, this);
            } else if (type == PlaybackController.DeviceType.CHROMECAST) {
                ChromeCastController.playCurrentItem(this);
            } else {
                // The sequence name depends on the renderer and on both media types; curType is
                // null when nothing was active.
                this.sequence = RendererUtils.getPlaybackSequenceFromCurrentRenderer(nextType, curType);

                // Sharp TVs may report a stopped state while playing, so they get the standard sequence
                boolean isSharpTV = false;
                try {
                    Triple<String,Device,Renderer> rendererItem = UPnPController.getSelectedDeviceTriple();

                    if(rendererItem!=null ) {
                        String name = rendererItem.o3.getAlias();
                        // Any exception in this lookup is only printed, leaving the flag false.
                        if(name.equals("SharpTV")) isSharpTV  = true;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                LoggerWrap.getLogger(PlaybackTask.class).info("transport state = "+previousState+"  Sequence is :" + this.sequence+" isSharpTV = "+isSharpTV);
                // For that renderer alias, a previous state of NO_MEDIA_PRESENT or STOPPED forces
                // the Standard sequence over whatever was looked up.
                if(isSharpTV && (previousState== TransportState.NO_MEDIA_PRESENT || previousState==TransportState.STOPPED)) {
                    this.sequence = "Standard";
                    LoggerWrap.getLogger(PlaybackTask.class).info("sequence is set to "+this.sequence);
                }

                // Sequence names other than the four handled below send nothing and leave the task
                // to time out; only null marks it failed.
                if (this.sequence != null) {
                    LoggerWrap.getLogger(clazz).info("Starting " + this.sequence + " sequence");

                    if (this.sequence.equals("Standard") || this.sequence.equals("StandardPlusPlay")){
                        UPnPController.setAVTransportURI(this.position, DEFAULT_RETRIES, this);
                    } else if (this.sequence.equals("Stop") || this.sequence.equals("Reset")) {

                        /* Some devices dont like the stop command when it is already stopped */
                        if (RendererUtils.hasWorkaroundEnabled("DontStopWhenAlreadyStopped")) {
                            // With this workaround no stop is sent and the chain continues
                            // straight from doneStop on this thread.
                            this.doneStop();
                        }
                        else {
                            UPnPController.stop(DEFAULT_RETRIES, this);
                        }
                    }
                } else {
                    LoggerWrap.getLogger(clazz).warn("Unknown sequence, failing!");
                    this.failed();
                }
            }
        }
        catch (Exception e) {
            // Marking the task both failed and finished lets TaskManager drop it on its next tick.
            this.failed();
            this.finish();
        }
    }

    /**
     * Continues the Stop sequence with setAVTransportURI or the Reset sequence with a reset; any
     * other sequence gets only the delay.
     */
    public void doneStop() {
        this.delayIfNeeded(1000L);
        if (this.sequence.equals("Stop")) {
            UPnPController.setAVTransportURI(this.position, DEFAULT_RETRIES, this);
        } else if (this.sequence.equals("Reset")) {
            /* Some renderers need to be reset */
            UPnPController.reset(this);
        }
    }

    public void doneSetAVTransport() {
        this.delayIfNeeded(1000L);
        try {
            CalviNixMediaItem.MediaType curType = null;
            if (this.activeItem != null) {
                curType = this.activeItem.getMediaType();
            }
            CalviNixMediaItem.MediaType nextType = this.newItem.getMediaType();


            LoggerWrap.getLogger(PlaybackTask.class).info("doneSetAVTransport :  previous TransportState is " + previousState);

            // On an image-to-image change while the renderer was not STOPPED, the alias checked
            // below skips play and calls donePlay directly.
            if (nextType == CalviNixMediaItem.MediaType.IMAGE && curType == CalviNixMediaItem.MediaType.IMAGE) {
                if (previousState != TransportState.STOPPED) {
                    LoggerWrap.getLogger(PlaybackTask.class)
                            .info("doneSetAVTransport :  device alias is " + UPnPController.getSelectedDeviceTriple().o3.getAlias());

                    if (UPnPController.getSelectedDeviceTriple().o3.getAlias().equals("WDTV")) {
                        /*
                        *  Currently image is playing.
                        *  So we Calling directly second task in WD device just to avoid the toggling of images.
                        * */
                        LoggerWrap.getLogger(PlaybackTask.class).info("Currently image is playing, so not calling the play for new image in WD device.");
                        donePlay();
                        return;
                    }
                }
            }
            LoggerWrap.getLogger(PlaybackTask.class).info("doneSetAVTransport :  getTransportState is " + PlaybackController.getTransportState());
        } catch (Exception e) {
            // An exception here, for example from a null device triple, is logged and play is
            // still sent.
            e.printStackTrace();
            LoggerWrap.getLogger(PlaybackTask.class).error("doneSetAVTransport " + e.getMessage());
        }

        UPnPController.play(DEFAULT_RETRIES, this);
    }

    public void donePlay() {
        this.finish();
        try {
            if (this.newItem != null && this.newItem.getMediaType() == CalviNixMediaItem.MediaType.IMAGE) {
                final int duration = this.newItem.getDuration();
                // An image with a positive duration gets a SoftStopTask started directly, outside
                // TaskManager's queue, which waits that many seconds.
                if (duration > 0) {
                    SoftStopTask music = new SoftStopTask(duration, newItem.getURI());
                    music.start();
                }
            }
        } catch (Exception e) {e.printStackTrace();}

    }

    public void doneReset() {
        this.delayIfNeeded(1000L);
        UPnPController.setAVTransportURI(this.position, DEFAULT_RETRIES, this);
    }

    /**
     * With the WaitBetweenUPnPCommands workaround the requested delay is used, and every caller
     * passes 1000 ms; otherwise a fixed 600 ms applies. A Reset sequence therefore sleeps 3000 ms,
     * or 1800 ms without the workaround, within the 15000 ms timeout.
     */
    private void delayIfNeeded(long delay) {
        if (RendererUtils.hasWorkaroundEnabled("WaitBetweenUPnPCommands")) {
            LoggerWrap.getLogger(clazz).info("Delaying " + delay + "ms");
            SystemClock.sleep(delay);
        } else {
            delay = 600L;
            LoggerWrap.getLogger(clazz).info("Delaying " + delay + "ms");
            SystemClock.sleep(delay);
        }
    }

    public String toString() {
        return "Playback";
    }
}
