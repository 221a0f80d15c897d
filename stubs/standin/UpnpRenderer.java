/*
 * A jUPnP MediaRenderer device with AVTransport and RenderingControl, reachable only over
 * loopback, whose Play downloads the item and starts a millisecond clock instead of rendering
 * anything; callers read back what it fetched and its transport state through the synchronized
 * getters.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.message.Connection;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.HttpExchangeUpnpStream;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamServer;
import org.jupnp.transport.spi.StreamServerConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for a UPnP/DLNA MediaRenderer (a TV on the network), built with jUPnP. Its network is
 * the loopback interface only: it announces itself and answers searches with SSDP multicast on lo,
 * and serves its descriptors and controls on 127.0.0.1 (a JDK HttpServer, so that it shares no
 * Jetty server with the renderer SDK's control point in the same JVM).
 * AVTransport: SetAVTransportURI loads an item; Play fetches the item's URI over HTTP as a TV
 * would (keeping what it received) and runs the position clock; Pause, Seek (REL_TIME) and Stop
 * move it. RenderingControl: volume 0-100 and mute. endOfMedia() ends the item as the end of its
 * media would, leaving the transport STOPPED.
 */
public class UpnpRenderer {

    /** At most this much of an item is kept; a stream is read no further. */
    private static final int MAX_FETCH = 4 << 20;

    private final String name, manufacturer, model;
    /**
     * A fresh random UDN on every run, where a real renderer keeps one UDN across restarts, so a
     * control point sees a new device each time this starts.
     */
    private final UDN udn = new UDN(UUID.randomUUID());
    private UpnpService upnp;

    private String uri = "", metadata = "";
    private TransportState state = TransportState.NO_MEDIA_PRESENT;
    private long elapsedMs, playingSince;
    private int volume = 20;
    private boolean mute;
    private final List<String> fetched = new ArrayList<String>();
    private byte[] received = new byte[0], albumArt = new byte[0];
    private String receivedType;

    public UpnpRenderer(String name, String manufacturer, String model) {
        this.name = name;
        this.manufacturer = manufacturer;
        this.model = model;
    }

    public String getUdn() {
        return udn.getIdentifierString();
    }

    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        LocalService<AbstractAVTransportService> avt =
                new AnnotationLocalServiceBinder().read(AbstractAVTransportService.class);
        avt.setManager(new LastChangeAwareServiceManager<AbstractAVTransportService>(avt, new AVTransportLastChangeParser()) {
            @Override
            protected AbstractAVTransportService createServiceInstance() {
                return new Transport();
            }
        });
        LocalService<AbstractAudioRenderingControl> rc =
                new AnnotationLocalServiceBinder().read(AbstractAudioRenderingControl.class);
        rc.setManager(new LastChangeAwareServiceManager<AbstractAudioRenderingControl>(rc, new RenderingControlLastChangeParser()) {
            @Override
            protected AbstractAudioRenderingControl createServiceInstance() {
                return new Rendering();
            }
        });
        LocalDevice device = new LocalDevice(new DeviceIdentity(udn), new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails(name, new ManufacturerDetails(manufacturer), new ModelDetails(model, "Stand-in renderer", "1")),
                new LocalService[] { avt, rc });
        upnp = startOnLoopback(device);
    }

    /** Starts jUPnP on the loopback interface only (its HTTP side on a JDK server) with the device. */
    static UpnpService startOnLoopback(LocalDevice device) throws Exception {
        UpnpService upnp = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(0, 0, false) {
            @Override
            protected NetworkAddressFactory createNetworkAddressFactory(int streamPort, int responsePort) {
                return new NetworkAddressFactoryImpl(streamPort, responsePort) {
                    @Override
                    protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                        return iface.isUp() && iface.isLoopback();
                    }

                    @Override
                    protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                        return address instanceof Inet4Address && address.isLoopbackAddress();
                    }
                };
            }

            @Override
            public StreamServer createStreamServer(NetworkAddressFactory factory) {
                return new JdkStreamServer();
            }
        });
        upnp.startup();
        upnp.getRegistry().addDevice(device);
        return upnp;
    }

    public void stop() {
        if (upnp != null)
            upnp.shutdown();
        upnp = null;
    }

    public synchronized TransportState getState() {
        return state;
    }

    public synchronized String getUri() {
        return uri;
    }

    public synchronized int getPositionSeconds() {
        return (int) (position() / 1000);
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isMuted() {
        return mute;
    }

    /** The URIs fetched by Play, in order. */
    public synchronized List<String> getFetched() {
        return new ArrayList<String>(fetched);
    }

    /** What the last fetch received (up to 4 MiB), and its Content-Type. */
    public synchronized byte[] getReceived() {
        return received;
    }

    public synchronized String getReceivedType() {
        return receivedType;
    }

    /** The album art that the last item's metadata pointed at, as fetched. */
    public synchronized byte[] getAlbumArt() {
        return albumArt;
    }

    /** The item's media has played to its end. */
    public synchronized void endOfMedia() {
        elapsedMs = position();
        state = TransportState.STOPPED;
    }

    private long position() {
        // The clock is unbounded: it keeps counting past the item's duration until endOfMedia() is
        // called, whereas a real renderer stops by itself when the media ends.
        return elapsedMs + (state == TransportState.PLAYING ? System.currentTimeMillis() - playingSince : 0);
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private void fetch(final String item, final boolean art) {
        new Thread("Stand-in renderer fetch") {
            @Override
            public void run() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                String type = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(item).openConnection();
                    c.setRequestProperty("getcontentFeatures.dlna.org", "1");
                    c.setConnectTimeout(30000);
                    c.setReadTimeout(30000);
                    type = c.getContentType();
                    InputStream in = c.getInputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    // Reading stops once about 4 MiB have been kept, where a real TV would keep
                    // streaming to the end of the media.
                    while (out.size() < MAX_FETCH && (n = in.read(buffer)) > 0)
                        out.write(buffer, 0, n);
                    in.close();
                } catch (IOException e) {
                    type = "error: " + e.getMessage();
                }
                synchronized (UpnpRenderer.this) {
                    if (art) {
                        albumArt = out.toByteArray();
                    } else if (item.equals(uri)) {
                        received = out.toByteArray();
                        receivedType = type;
                    }
                }
            }
        }.start();
    }

    private class Transport extends AbstractAVTransportService {

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
        }

        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes id, String currentURI, String currentURIMetaData)
                throws AVTransportException {
            synchronized (UpnpRenderer.this) {
                uri = currentURI == null ? "" : currentURI;
                metadata = currentURIMetaData == null ? "" : currentURIMetaData;
                received = albumArt = new byte[0];
                receivedType = null;
                elapsedMs = 0;
                state = uri.length() == 0 ? TransportState.NO_MEDIA_PRESENT : TransportState.STOPPED;
            }
        }

        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String nextURI, String nextURIMetaData)
                throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) {
            synchronized (UpnpRenderer.this) {
                return new MediaInfo(uri, metadata);
            }
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) {
            synchronized (UpnpRenderer.this) {
                return new TransportInfo(state);
            }
        }

        @Override
        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) {
            synchronized (UpnpRenderer.this) {
                // The duration comes only from a duration attribute in the metadata, 0:00:00 when
                // there is none, since nothing here decodes the fetched media as a real renderer
                // would.
                Matcher m = Pattern.compile("duration=\"([0-9:.]+)\"").matcher(metadata);
                String duration = m.find() ? m.group(1) : "0:00:00";
                String rel = time(position());
                return new PositionInfo(1, duration, metadata, uri, rel, rel, Integer.MAX_VALUE, Integer.MAX_VALUE);
            }
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) {
            return new DeviceCapabilities(new StorageMedium[] { StorageMedium.NETWORK });
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) {
            return new TransportSettings(PlayMode.NORMAL);
        }

        @Override
        public void stop(UnsignedIntegerFourBytes id) {
            synchronized (UpnpRenderer.this) {
                elapsedMs = 0;
                if (state != TransportState.NO_MEDIA_PRESENT)
                    state = TransportState.STOPPED;
            }
        }

        @Override
        public void play(UnsignedIntegerFourBytes id, String speed) throws AVTransportException {
            synchronized (UpnpRenderer.this) {
                if (state == TransportState.NO_MEDIA_PRESENT)
                    throw new AVTransportException(AVTransportErrorCode.NO_CONTENTS);
                if (state == TransportState.PLAYING)
                    return;
                if (state == TransportState.STOPPED) {
                    elapsedMs = 0;
                    fetched.add(uri);
                    fetch(uri, false);
                    Matcher art = Pattern.compile("<upnp:albumArtURI[^>]*>([^<]+)<").matcher(metadata);
                    if (art.find())
                        fetch(art.group(1).replace("&amp;", "&"), true);
                }
                playingSince = System.currentTimeMillis();
                state = TransportState.PLAYING;
            }
        }

        @Override
        public void pause(UnsignedIntegerFourBytes id) throws AVTransportException {
            synchronized (UpnpRenderer.this) {
                if (state != TransportState.PLAYING)
                    throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
                elapsedMs = position();
                state = TransportState.PAUSED_PLAYBACK;
            }
        }

        @Override
        public void record(UnsignedIntegerFourBytes id) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.RECORD_FORMAT_NOT_SUPPORTED);
        }

        @Override
        public void seek(UnsignedIntegerFourBytes id, String unit, String target) throws AVTransportException {
            if (!"REL_TIME".equals(unit) && !"ABS_TIME".equals(unit))
                throw new AVTransportException(AVTransportErrorCode.SEEKMODE_NOT_SUPPORTED);
            double seconds = 0;
            try {
                for (String part : target.split(":"))
                    seconds = seconds * 60 + Double.parseDouble(part);
            } catch (NumberFormatException e) {
                throw new AVTransportException(AVTransportErrorCode.ILLEGAL_SEEK_TARGET);
            }
            synchronized (UpnpRenderer.this) {
                if (state == TransportState.NO_MEDIA_PRESENT)
                    throw new AVTransportException(AVTransportErrorCode.NO_CONTENTS);
                elapsedMs = (long) (seconds * 1000);
                playingSince = System.currentTimeMillis();
            }
        }

        @Override
        public void next(UnsignedIntegerFourBytes id) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void previous(UnsignedIntegerFourBytes id) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes id, String newPlayMode) throws AVTransportException {
            if (!PlayMode.NORMAL.name().equals(newPlayMode))
                throw new AVTransportException(AVTransportErrorCode.PLAYMODE_NOT_SUPPORTED);
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes id, String newRecordQualityMode)
                throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.RECORDQUALITYMODE_NOT_SUPPORTED);
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) {
            synchronized (UpnpRenderer.this) {
                switch (state) {
                    case PLAYING:
                        return new TransportAction[] { TransportAction.Stop, TransportAction.Pause, TransportAction.Seek };
                    case NO_MEDIA_PRESENT:
                        return new TransportAction[0];
                    default:
                        return new TransportAction[] { TransportAction.Play, TransportAction.Stop, TransportAction.Seek };
                }
            }
        }
    }

    private class Rendering extends AbstractAudioRenderingControl {

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[] { Channel.Master };
        }

        @Override
        public boolean getMute(UnsignedIntegerFourBytes id, String channel) {
            synchronized (UpnpRenderer.this) {
                return mute;
            }
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes id, String channel, boolean desiredMute) {
            synchronized (UpnpRenderer.this) {
                mute = desiredMute;
            }
        }

        @Override
        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) {
            synchronized (UpnpRenderer.this) {
                return new UnsignedIntegerTwoBytes(volume);
            }
        }

        @Override
        public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes desiredVolume) {
            synchronized (UpnpRenderer.this) {
                volume = (int) Math.min(100, desiredVolume.getValue());
            }
        }
    }

    /** jUPnP's HTTP side on a JDK HttpServer bound to the loopback address. */
    private static class JdkStreamServer implements StreamServer<StreamServerConfiguration> {

        private HttpServer server;

        @Override
        public void init(InetAddress bindAddress, final Router router) throws InitializationException {
            try {
                server = HttpServer.create(new InetSocketAddress(bindAddress, 0), 0);
            } catch (IOException e) {
                throw new InitializationException("Stand-in renderer: " + e, e);
            }
            server.createContext("/", exchange -> router.received(
                    new HttpExchangeUpnpStream(router.getProtocolFactory(), exchange) {
                        @Override
                        protected Connection createConnection() {
                            return new Connection() {
                                public boolean isOpen() {
                                    return true;
                                }

                                public InetAddress getRemoteAddress() {
                                    return exchange.getRemoteAddress().getAddress();
                                }

                                public InetAddress getLocalAddress() {
                                    return exchange.getLocalAddress().getAddress();
                                }
                            };
                        }
                    }));
        }

        @Override
        public int getPort() {
            return server.getAddress().getPort();
        }

        @Override
        public StreamServerConfiguration getConfiguration() {
            return () -> 0;
        }

        @Override
        public void run() {
            server.start();
        }

        @Override
        public void stop() {
            server.stop(0);
        }
    }
}
