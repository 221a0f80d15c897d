package com.dortelix.sdk.service.http;

/**
 * Base of the SDK's HTTP server: the NanoHTTPD library's server (org.nanohttpd), listening on the
 * given host and port. Response, IHTTPSession and the other nested types are the library's.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    public NanoHTTPD(String hostname, int port) {
        super(hostname, port);
    }
}
