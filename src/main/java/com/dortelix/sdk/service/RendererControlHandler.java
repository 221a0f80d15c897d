/*
 * Dispatches playback and renderer-control Messages. It maps each msg.what to a MessageType by
 * enum ordinal and then either acts on the UPnP registry or hands work to PlaybackController and
 * its task manager. List and mode payloads are restored with IOUtils from the message, and any
 * failure to restore drops that message. Simple values travel in arg1, and renderer UDNs travel in
 * the bundle under "udn". Ordinals outside the enum are ignored.
 */
package com.dortelix.sdk.service;

import android.os.Message;

import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.model.Renderer;
import com.dortelix.sdk.service.airplay.AirDevice;
import com.dortelix.sdk.service.airplay.AirPlayController;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.service.upnp.tasks.ChangeVolumeTask;
import com.dortelix.sdk.service.upnp.tasks.MuteTask;
import com.dortelix.sdk.service.upnp.tasks.PauseTask;
import com.dortelix.sdk.service.upnp.tasks.SeekTask;
import com.dortelix.sdk.service.upnp.tasks.SplashTask;
import com.dortelix.sdk.service.upnp.tasks.StopTask;
import com.dortelix.sdk.utils.IOUtils;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.MiscUtils;
import com.dortelix.sdk.utils.PortScanner;
import com.dortelix.sdk.utils.Triple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jupnp.UpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.meta.Device;
import org.jupnp.registry.Registry;
import org.jupnp.support.model.TransportState;

/**
 * class that handles playback messages
 */
public class RendererControlHandler {
    private static final Class<?> clazz = RendererControlHandler.class;

    /**
     * A single message is handled fully here. Failures in restoring a payload return early without
     * telling the sender.
     */
    void handlePlaybackMessage(Message m) {
        MessageType mt = MessageType.get(m.what);
        if (mt != null) {
            switch (mt) {
                case MSG_RENDERER_RESCAN:
                    // For a rescan, every known device is dropped from the registry, a new search
                    // is sent, and ports are scanned. Nothing happens when no UPnP service exists
                    // yet.
                    UpnpService upnpService = UPnPController.upnpService;
                    if (upnpService != null) {
                        Registry registry = upnpService.getRegistry();
                        if (registry != null) {
                            registry.removeAllLocalDevices();
                            registry.removeAllRemoteDevices();
                        }
                        ControlPoint controlPoint = upnpService.getControlPoint();
                        if (controlPoint != null) {
                            controlPoint.search();
                        }
                        PortScanner.scanPorts();
                    }
                    break;
                case MSG_PLAYBACK_WATCH:
                    List<CalviNixMediaItem> playlist;
                    try {
                        // ClassCastException covers a restored object that is not a List. Ordinary
                        // I/O and cast failures are logged, while a missing class is dropped
                        // silently.
                        List<?> l = (List<?>) IOUtils.restoreObjectFromMessage(m);
                        playlist = (List<CalviNixMediaItem>) l;
                    } catch (ClassNotFoundException e) {
                       return;
                    }catch(IOException e){
                        LoggerWrap.getLogger(clazz).error("", e);
                        return;
                    }
                    catch (ClassCastException e){
                        LoggerWrap.getLogger(clazz).error("", e);
                        return;
                    }
                    List<MediaItem> itemList = new ArrayList<>(playlist.size());
                    for (CalviNixMediaItem c : playlist) {
                        // Items that are not already MediaItem are rebuilt from their URI, media
                        // type and MIME type. Each item is then copied with its title, source and
                        // duration, so the queued list does not share objects with the restored
                        // one.
                        MediaItem i = c instanceof MediaItem ? (MediaItem) c : new MediaItem(c.getURI(), c.getMediaType(), c.getMIMEType());
                        MediaItem mediaItem = new MediaItem(i);
                        mediaItem.setTitle(i.getTitle());
                        mediaItem.itemSource = i.itemSource;
                        mediaItem.setDuration(i.getDuration());
                        itemList.add(mediaItem);
                    }
                    // arg1 carries the index in the list where playback starts.
                    int position = m.arg1;
                    PlaybackController.watch(itemList, position, "Renderer Control");
                    break;
                case MSG_PLAYBACK_TEST:
                    PlaybackController.testPlay();
                    break;
                case MSG_PLAYBACK_PLAY:
                    // When already playing, nothing is queued. Otherwise control falls through
                    // into the pause case and queues the same PauseTask.
                    if (PlaybackController.getTransportState() == TransportState.PLAYING) break;
                case MSG_PLAYBACK_PAUSE:
                    PlaybackController.taskManager
                            .addTask(new PauseTask(), "RCH");
                    break;
                case MSG_PLAYBACK_STOP:
                    PlaybackController.taskManager
                            .addTask(new StopTask(), "RCH");
                    break;
                case MSG_PLAYBACK_RESET:
                    PlaybackController.taskManager
                            .addTask(new SplashTask(SplashTask.SplashType.RESET), "RCH");
                    break;
                case MSG_PLAYBACK_NEXT:
                    // A negative current position skips next and previous, so those calls run only
                    // once a position has been set.
                    if (PlaybackController.getCurrentPosition() >= 0)
                        PlaybackController.playNext();
                    break;
                case MSG_PLAYBACK_PREV:
                    if (PlaybackController.getCurrentPosition() >= 0)
                        PlaybackController.playPrev();
                    break;
                case MSG_PLAYBACK_SEEK:
                    // arg1 carries whole seconds, which are turned into a duration string for the
                    // seek target.
                    position = m.arg1;
                    PlaybackController.taskManager
                            .addTask(new SeekTask(
                                    MiscUtils.seconds2DurationString2(position)), "RCH");
                    break;
                case MSG_PLAYBACK_SET_VOLUME:
                    position = m.arg1;
                    try{
                        // The volume level in arg1 goes to a ChangeVolumeTask that is started
                        // directly, not queued on the task manager like the other playback
                        // commands.
                        new ChangeVolumeTask(position).start();
                    } catch (Exception e) {
                      LoggerWrap.getLogger(clazz).error("", e);
                      return;
                    }
                    break;
                case MSG_PLAYBACK_SET_MUTE:
                    // Only arg1 equal to 1 mutes; any other value unmutes.
                    boolean mute = (m.arg1 == 1);
                    PlaybackController.taskManager
                            .addTask(new MuteTask(mute), "RCH");
                    break;
                case MSG_PLAYBACK_SET_MODE:
                    PlaybackController.AutoplayState mode;
                    try {
                        mode = (PlaybackController.AutoplayState) IOUtils.restoreObjectFromMessage(m);
                    } catch (ClassNotFoundException e) {
                        return;
                    }catch(IOException e){
                        LoggerWrap.getLogger(clazz).error("", e);
                        return;
                    }
                    catch (ClassCastException e){
                        LoggerWrap.getLogger(clazz).error("", e);
                        return;
                    }
                    PlaybackController.setCurrentMode(mode);
                    break;
                case MSG_RENDERER_SELECT:
                    // arg1 of -1 passes null and so selects no renderer; any other value selects
                    // the renderer whose UDN is in the bundle.
                    UPnPController.selectDeviceById(m.arg1 != -1 ? m.getData().getString("udn") : null);
                    break;
                case MSG_UPDATE_RENDERER_REGISTRATION_STATUS:
                    String udn = m.getData().getString("udn");
                    // UPnP renderers are checked first. Only when the UDN is not among them is the
                    // AirPlay device list searched by id, and every match is marked registered.
                    Triple<String, Device, Renderer> t = UPnPController.getRenderers().get(udn);
                    if (t != null) {
                        t.o3.setRegistered(true);
                    } else {
                        for (AirDevice ad : AirPlayController.getDeviceList()) {
                            if (ad.getId().equals(udn)) {
                                ad.setRegistered(true);
                            }
                        }
                    }
                    // The app gets a refreshed renderer list whether or not any device matched.
                    UPnPController.sendRendererListUpdateToApp(0);
                    break;
            }
        }
    }

    /**
     * The declaration order is the wire format, because get maps msg.what to ordinal. For example,
     * what 3 means MSG_PLAYBACK_PLAY, and reordering the constants changes the meaning of the
     * codes senders use.
     */
    public enum MessageType {
        MSG_RENDERER_RESCAN, MSG_PLAYBACK_WATCH, MSG_PLAYBACK_TEST,
        MSG_PLAYBACK_PLAY, MSG_PLAYBACK_STOP, MSG_PLAYBACK_RESET,
        MSG_PLAYBACK_PAUSE, MSG_PLAYBACK_PREV, MSG_PLAYBACK_NEXT,
        MSG_PLAYBACK_SEEK, MSG_PLAYBACK_SET_VOLUME, MSG_PLAYBACK_SET_MUTE,
        MSG_PLAYBACK_SET_MODE, MSG_RENDERER_SELECT, MSG_UPDATE_RENDERER_REGISTRATION_STATUS;


        /**
         * A linear search over values. Negative or too-large values return null, which
         * handlePlaybackMessage ignores.
         */
        public static MessageType get(int value) {
            for (MessageType mt : values()) {
                if (value == mt.ordinal()) {
                    return mt;
                }
            }
            return null;
        }

    }
}
