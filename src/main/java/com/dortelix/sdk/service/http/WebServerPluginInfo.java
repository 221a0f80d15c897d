package com.dortelix.sdk.service.http;

/**
 * Defines the plugin info to be used by web server.
 */
public interface WebServerPluginInfo {
    String [] getIndexFilesForMimeType(String mime);
    String  [] getMimeTypes();
	WebServerPlugin getWebServerPlugin(String mimeType);
}
