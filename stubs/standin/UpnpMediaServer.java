/*
 * Runs two servers that start and stop together: a loopback HTTP server on a free port for the
 * folder's files, and a jUPnP device whose ContentDirectory builds each browse answer from a
 * directory listing, pointing every resource at that HTTP server, so getUrl works only after start
 * has run.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.jupnp.UpnpService;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.StorageFolder;
import org.jupnp.support.model.item.Movie;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.Photo;
import org.jupnp.util.MimeType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

/**
 * STAND-IN for a UPnP/DLNA MediaServer (a NAS on the network), built with jUPnP, on the loopback
 * interface only as UpnpRenderer is. Its ContentDirectory serves a folder of this machine (in the
 * tests stubs/data/dlna): the root container "0" is the folder, other ids are paths under it.
 * Browse lists a container's subfolders and its songs, pictures and videos (by the files' types),
 * by name, a page at a time; their resources are the files, sent over HTTP on 127.0.0.1.
 */
public class UpnpMediaServer {

    private final String name;
    private final File root;
    private final UDN udn = new UDN(UUID.randomUUID());
    private UpnpService upnp;
    private HttpServer files;

    public UpnpMediaServer(String name, File root) {
        this.name = name;
        this.root = root;
    }

    public String getUdn() {
        return udn.getIdentifierString();
    }

    /** The HTTP address of the file at that path under the folder. */
    public String getUrl(String path) {
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/media/" + path;
    }

    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/media/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath().substring("/media/".length()));
            if (file.isFile() && !file.getPath().contains("..")) {
                exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(file.getName()));
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        files.start();
        LocalService<AbstractContentDirectoryService> cds =
                new AnnotationLocalServiceBinder().read(AbstractContentDirectoryService.class);
        cds.setManager(new DefaultServiceManager<AbstractContentDirectoryService>(cds) {
            @Override
            protected AbstractContentDirectoryService createServiceInstance() {
                return new Directory();
            }
        });
        upnp = UpnpRenderer.startOnLoopback(new LocalDevice(new DeviceIdentity(udn), new UDADeviceType("MediaServer", 1),
                new DeviceDetails(name, new ManufacturerDetails("Stand-in"), new ModelDetails("Stand-in media server")),
                new LocalService[] { cds }));
    }

    public void stop() {
        if (upnp != null)
            upnp.shutdown();
        if (files != null)
            files.stop(0);
        upnp = null;
        files = null;
    }

    private class Directory extends AbstractContentDirectoryService {

        /**
         * Unlike a UPnP ContentDirectory, which answers BrowseMetadata with the object's own
         * metadata, this stub ignores browseFlag and always lists the children, and it ignores
         * filter and orderby, ordering children by file path instead.
         */
        @Override
        public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
                long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
            File folder = "0".equals(objectID) ? root : new File(root, objectID);
            if (!folder.isDirectory() || objectID.contains(".."))
                throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
            File[] children = folder.listFiles();
            Arrays.sort(children);
            DIDLContent didl = new DIDLContent();
            long end = maxResults == 0 ? children.length : Math.min(children.length, firstResult + maxResults);
            for (int i = (int) firstResult; i < end; i++) {
                File child = children[i];
                String id = "0".equals(objectID) ? child.getName() : objectID + "/" + child.getName();
                String type = URLConnection.guessContentTypeFromName(child.getName());
                if (child.isDirectory()) {
                    didl.addContainer(new StorageFolder(id, objectID, child.getName(), null, child.list().length, null));
                    continue;
                }
                if (type == null)
                    continue;
                Res res = new Res(MimeType.valueOf(type), child.length(), getUrl(id));
                if (type.startsWith("audio/"))
                    didl.addItem(new MusicTrack(id, objectID, child.getName(), null, null, (String) null, res));
                else if (type.startsWith("image/"))
                    didl.addItem(new Photo(id, objectID, child.getName(), null, null, res));
                else if (type.startsWith("video/"))
                    didl.addItem(new Movie(id, objectID, child.getName(), null, res));
            }
            try {
                return new BrowseResult(new DIDLParser().generate(didl), didl.getCount(), children.length);
            } catch (Exception e) {
                throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
            }
        }
    }
}
