/*
 * Runs a SimpleWebServer on its own thread, bound to the device's local IP address on
 * NetworkService.HTTP_PORT, with the filesystem root as its directory. run() creates and starts
 * the server and stopServer() stops it, so stopServer() must come after run(), which is the only
 * place sws is assigned.
 */
package com.dortelix.sdk.service.http;

import android.util.Log;

import com.dortelix.sdk.service.NetworkService;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * HTTP server thread that runs a SimpleWebServer
 * bound to the local IP address.
 */

public class HttpServer extends Thread {
	private final static Class<?> clazz = HttpServer.class;
	private SimpleWebServer sws;
	public static HashMap<String, String> shortenedUrls = new HashMap<String, String>();
	
	static {
		shortenedUrls.put("/short_test", "https://www.google.pl/");
	}
	
	public HttpServer() {
		setName("HTTP Server | HS");
	}
	
	@Override
	public void run() {
		try {
			int port = NetworkService.HTTP_PORT;

			String localIP = NetworkUtils.getLocalIpAddress();
			LoggerWrap.getLogger(clazz).info("Starting web server on: " + localIP + ":" + port);
			Log.d("", "Starting webserver on :" + localIP + ":" + port);
			sws = new SimpleWebServer(localIP, port, new File("/"), true);
            // An IOException from creating or starting the server is only logged, so the thread
            // then ends with no server running.
            sws.start(5000, false);
            
		} catch (IOException ioe) {
            LoggerWrap.getLogger(clazz).info("Couldn't start server: " + ioe.getMessage());
        }
	}
    
    /*
     * Stops http server.
     */
    public void stopServer() {
        LoggerWrap.getLogger(clazz).error("Stopping web server");
        try {
            // If run() has not yet assigned sws, the resulting exception is caught and logged
            // here.
            sws.stop();
        } catch (Exception ex) {
            LoggerWrap.getLogger(clazz).error("Shutdown server problem: " + ex.getMessage());
        }
    }

}
