/*
 * Serves two contexts from one handler: paths under the media prefix are read as files of the sdk
 * folder, and any other request is parsed as a SOAP envelope whose first body element, stripped of
 * its namespace prefix, picks a fixed answer or a fault.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * STAND-IN for the renderer SDK's web service (SOAP 1.1, WebServiceCall, below /axis3/services/),
 * a licence server that always refuses: the developer key is not valid (isKeyValid answers 0),
 * no registration opens, updates or is accepted (0), and no renderer is registered (the device
 * profiles of addDeviceSDK and getDeviceSDK say registered=false, and that remote streams go
 * through the SDK's proxy, proxy=true). It has no renderer plist or
 * test URL to give, so those calls get a SOAP fault. It also stands in for the media hosts that
 * the renderers fetch streams from (below /sdk/media/, the files of stubs/data/sdk).
 */
public class SdkHandler implements HttpHandler {

    static final String SERVICES = "/axis3/services/";
    static final String MEDIA = "/sdk/media/";

    private final File mediaDir;

    public SdkHandler(File mediaDir) {
        this.mediaDir = mediaDir;
    }

    public static void register(HttpServer server, File dataDir) {
        SdkHandler handler = new SdkHandler(new File(dataDir, "sdk"));
        server.createContext(SERVICES, handler);
        server.createContext(MEDIA, handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(MEDIA)) {
            File file = new File(mediaDir, path.substring(MEDIA.length()));
            if (path.contains("..") || !file.isFile()) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String name = file.getName();
                String type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                        : name.endsWith(".ts") ? "video/mp2t" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
                exchange.getResponseHeaders().set("Connection", "close");
                send(exchange, 200, type, Files.readAllBytes(file.toPath()));
            }
            return;
        }
        String method;
        try {
            Element body = firstElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement());
            method = firstElement(body).getTagName().replaceFirst("^.*:", "");
        } catch (Exception e) {
            send(exchange, 500, "text/xml", fault("Client", "Not a SOAP request"));
            return;
        }
        switch (method) {
            case "isKeyValid":
            case "openRegistration2":
            case "updateRegistration":
            case "cancelRegistration":
            case "deleteRegistration":
            case "registerDeviceAndroid":
                send(exchange, 200, "text/xml", answer(method, "<" + method + "Return>0</" + method + "Return>"));
                break;
            case "addDeviceSDK":
            case "getDeviceSDK":
                send(exchange, 200, "text/xml", answer(method, "<" + method + "Return><one>registered</one><two>false</two></"
                        + method + "Return><" + method + "Return><one>proxy</one><two>true</two></" + method + "Return>"));
                break;
            default:
                send(exchange, 500, "text/xml", fault("Server", "Refused: " + method));
        }
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE)
                return (Element) n;
        }
        throw new IllegalArgumentException("no element in " + parent.getTagName());
    }

    private static byte[] answer(String method, String content) {
        return envelope("<ns:" + method + "Response xmlns:ns=\"http://services.zappo\">" + content + "</ns:" + method + "Response>");
    }

    private static byte[] fault(String code, String reason) {
        return envelope("<soapenv:Fault><faultcode>soapenv:" + code + "</faultcode><faultstring>" + reason
                + "</faultstring></soapenv:Fault>");
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (!head)
            out.write(body);
        out.close();
    }
}
