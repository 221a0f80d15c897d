package com.dortelix.sdk.service.http;

import java.io.File;
import java.util.Map;

/**
 * Interface that should be used as the base for the web server plugins. Three methods
 * are needed:
 * initialize -> Provides a map with the plugin/configuration file, so the properties can be
 * used in the response creation.
 * canServeUri -> Should return true if the uri can be served by the plugin.
 * serveFile -> Generate a response for the request.
 */
public interface WebServerPlugin {
    boolean canServeUri(String uri, File rootDir);

    void initialize(Map<String, String> configurationProperties);

    NanoHTTPD.Response serveFile(String uri, Map<String, String> headers, NanoHTTPD.IHTTPSession session, File file, String mimeType);
}
