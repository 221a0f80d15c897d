package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * STAND-IN for the outside HTTP servers that the app calls (the radio directory, the app's own
 * back end, the online photo and video services, the personal cloud...). It listens on the
 * loopback interface only and answers from the data folder stubs/data. Each area registers its
 * handlers in the constructor; the app's settings point its URLs at getBaseUrl().
 */
public class StandInServer {

    private final HttpServer server;
    private final File dataDir;

    public StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CloudHandler.register(server, dataDir);
        RadioHandler.register(server, dataDir);
        PodcastHandler.register(server, dataDir);
        SdkHandler.register(server, dataDir);
        FlickrHandler.register(server, dataDir);
        PicasaHandler.register(server, dataDir);
        YouTubeHandler.register(server, dataDir);
        FacebookHandler.register(server, dataDir);
        TwitterHandler.register(server, dataDir);
        FeedbackHandler.register(server);
        VideoHandler.register(server, dataDir);
    }

    public File getDataDir() {
        return dataDir;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server on its own: port (default 8042) and data folder (default stubs/data). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8042;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        StandInServer server = new StandInServer(port, data);
        server.start();
        System.out.println("Stand-in server at " + server.getBaseUrl());
    }
}
