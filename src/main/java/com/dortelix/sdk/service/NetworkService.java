/*
 * Keeps process-wide network state in static fields: the HTTP server, the chosen HTTP and proxy
 * ports, a device alias and a Messenger back to the main side. The constructor creates the server
 * and calls startServers, which picks free ports on a new thread, reports them with MSG_INIT and
 * starts the server. MessageHandler handles incoming messages, and MSG_INIT stores the sender's
 * replyTo as the main Messenger and answers with the ports. Either path may run first. If MSG_INIT
 * arrives before the ports are picked, the first reply carries zeros, and the worker thread then
 * sends the real ports because the Messenger is set.
 */
package com.dortelix.sdk.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.dortelix.sdk.service.http.HttpServer;
import com.dortelix.sdk.service.proxy.ProxyListener;
import com.dortelix.sdk.utils.LoggerWrap;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Class that handles client-independent network communications.
 * The Http Server is started on the first free port starting at 4242.
 */
public class NetworkService {



    private static ProxyListener proxy = null;
    private static HttpServer httpServer = null;

    /**
     * Volatile because it is written by the handler thread on MSG_INIT and read by the server
     * start thread.
     */
    private static volatile Messenger mainMessenger = null;
    
    /**
     * Values of Message.what understood by MessageHandler; the same MSG_INIT code is also used for
     * the replies sent to main.
     */
    public static final int MSG_PROXY_CLEAR_ALL_CONNECTIONS = 0;
    public static final int MSG_PROXY_REMOVE_CONNECTION = 1;
    public static final int MSG_PROXY_REMEMBER_URL = 2;
    public static final int MSG_PROXY_STORE_ALIAS = 3;
    public static final int MSG_HTTP_SHORTEN_URL = 4;
    public static final int MSG_INIT = 5;
    /**
     * Ports are searched upward from these bases.
     */
    public static int BASE_PROXY_PORT = 42742;
    public static int BASE_HTTP_PORT = 4242;
    /**
     * Zero means no port has been picked. Once set, a port is kept across stopServers, so a
     * restart reuses it.
     */
    public static volatile int PROXY_PORT = 0;
    public static volatile int HTTP_PORT = 0;

    private static String deviceAlias;

    static final Class<?> clazz = NetworkService.class;

    /**
     * Messenger wrapping MessageHandler, through which incoming requests are delivered.
     */
    private final Messenger mMessenger = new Messenger(new MessageHandler());

    /**
     * Create the HttpServer and start the servers
     */
    public NetworkService() {
        httpServer = new HttpServer();
        startServers();
    }


    /**
     * Pick free ports and start the HttpServer on a separate thread
     */
    public void startServers() {
        LoggerWrap.getLogger(clazz).info("Trying to start servers");

        // Port probing and server start can block, so they run on a separate thread and the
        // constructor returns at once.
        new Thread(new Runnable() {
            public void run() {
                if (HTTP_PORT == 0) {
                    HTTP_PORT = getAvaliblePort(BASE_HTTP_PORT);
                }
                if (PROXY_PORT == 0) {
                    PROXY_PORT = getAvaliblePort(BASE_PROXY_PORT);
                }
                if (mainMessenger != null) {
                    Bundle b = new Bundle();
                    b.putInt("PROXY_PORT", PROXY_PORT);
                    b.putInt("HTTP_PORT", HTTP_PORT);
                    sendToMain(MSG_INIT, b);
                }
                Log.d("","starting http server. "+ "    port " + HTTP_PORT +"  "+PROXY_PORT );
                try {
                    // An IllegalThreadStateException from start is swallowed, and the method then
                    // simply ends.
                    httpServer.start();
                }catch(IllegalThreadStateException e){}
            }
        }).start();
    }

	
	/**
	 * Stop all network services
	 */
    public void stopServers() {
        LoggerWrap.getLogger(clazz).info("Stopping network services");

        if (httpServer != null) httpServer.stopServer();
        httpServer = null;
        proxy = null;
    }

    /**
     * Tries to bind a ServerSocket on each port in turn and returns the first that binds. For
     * example, 4242 in use and 4243 free gives 4243. The socket is closed at once, so the port is
     * only known to be free at that moment.
     */
    private static int getAvaliblePort(int port) {
        boolean portTaken = true;
        while (portTaken) {
            ServerSocket ss = null;
            try {
                ss = new ServerSocket(port);
                portTaken = false;
            } catch (IOException e) {
                port++;
            } finally {
                if (ss != null) {
                    try {
                        ss.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return port;
    }

    public static String getDeviceAlias() {
        return deviceAlias;
    }

    private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Each case catches NullPointerException, so a message with missing data, or with no
			// server state yet, is dropped silently.
			switch(msg.what) {
				case MSG_PROXY_CLEAR_ALL_CONNECTIONS:
					try {
						proxy.clearAllConnections();
					} catch (NullPointerException e) {
					}
					break;
                // Stores the "alias" string from the bundle for getDeviceAlias.
                case MSG_PROXY_STORE_ALIAS:
                    try {
                        deviceAlias = msg.getData().getString("alias");
                    } catch (NullPointerException e) {
                    }
                    break;
                // Adds a key to URI mapping to the HttpServer's static shortenedUrls map.
                case MSG_HTTP_SHORTEN_URL:
                    try {
                        String key = msg.getData().getString("key");
                        String uri = msg.getData().getString("uri");
                        HttpServer.shortenedUrls.put(key, uri);
                    } catch (NullPointerException e) {
                    }
                    break;
                case MSG_INIT:
                    try {
                        // The sender's replyTo becomes the channel for every later sendToMain
                        // call.
                        mainMessenger = msg.replyTo;
                        Bundle b = new Bundle();
                        b.putInt("PROXY_PORT", PROXY_PORT);
                        b.putInt("HTTP_PORT", HTTP_PORT);
                        sendToMain(MSG_INIT, b);
                    } catch (NullPointerException e) {
                    }
            }
		}
	}
	
	/**
	 * Before MSG_INIT sets mainMessenger, the NullPointerException is swallowed and the message is
	 * lost; a RemoteException from a gone receiver is swallowed too.
	 */
	public static void sendToMain(Message msg) {
		try {
			mainMessenger.send(msg);
		} catch (NullPointerException | RemoteException e) {
		}
	}

	public static void sendToMain(int what, int data) {
    	// The message has no target handler; the Messenger's send delivers it to the main side.
    	Message msg = Message.obtain(null, what);
    	msg.arg1 = data;
    	sendToMain(msg);
    }

    public static void sendToMain(int what, Bundle b) {
        Message msg = Message.obtain(null, what);
        msg.setData(b);
        sendToMain(msg);
    }
}
