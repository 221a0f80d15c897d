package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the Huawei set-top box's small HTTP-like service that the app polls for the box's
 * volume (HuaweiVolumePoller: "GET /huawei-remote?cmd=volume", a blank line ends the request, the
 * box answers "volume:<level>"); LiveRoom's setVolume adds "&level=<level>" to set it first.
 * It listens on the loopback interface only; the box's volume is what the box was last set to.
 */
public class HuaweiBoxServer {

    private final ServerSocket socket;
    private volatile int volume;

    public HuaweiBoxServer(int volume) throws IOException {
        this.volume = volume;
        socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread("HuaweiBoxServer") {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        client.setSoTimeout(2000);
                        answer(client);
                    } catch (IOException e) {
                        // a closed server socket ends the loop; a failed exchange is dropped
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The box's volume, as changed on the box itself. */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // headers such as Content-Length: 0 carry nothing for the volume query
        }
        String query = "GET /huawei-remote?cmd=volume";
        if (requestLine != null && requestLine.matches("GET /huawei-remote\\?cmd=volume&level=\\d{1,3}")) {
            volume = Integer.parseInt(requestLine.substring(query.length() + "&level=".length()));
            requestLine = query;
        }
        String reply = query.equals(requestLine) ? "volume:" + volume + "\n"
                : "error: unknown request\n";
        OutputStream out = client.getOutputStream();
        out.write(reply.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
