package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

/**
 * STAND-IN for the log server that the help page's feedback goes to (MicrologUtils.sendLog posts
 * to log2.php: the query names the sender, the body is the deflated log ending with the user's
 * text). It inflates the body, keeps each log it accepts and refuses a body that is not a log.
 */
public class FeedbackHandler implements HttpHandler {

    static final String PATH = "/log2.php";

    /** The logs received, oldest first: the query (decoded, as a server reads it), a blank line, then the inflated body. */
    public static final List<String> received = new ArrayList<String>();

    public static void register(HttpServer server) {
        server.createContext(PATH, new FeedbackHandler());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String log;
        try (InputStream in = new InflaterInputStream(exchange.getRequestBody())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;)
                body.write(buffer, 0, n);
            log = body.toString("UTF-8");
        } catch (IOException e) {
            log = "";
        }
        String query = exchange.getRequestURI().getQuery();
        boolean ok = "POST".equals(exchange.getRequestMethod()) && query != null && query.startsWith("id=")
                && log.startsWith("Android log");
        if (ok) {
            synchronized (received) {
                received.add(query + "\n\n" + log);
            }
        }
        byte[] reply = (ok ? "OK\n" : "not a log\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(ok ? 200 : 400, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
