package com.dortelix.sdk.service.proxy;

import android.os.Messenger;

import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.service.NetworkService;
import com.dortelix.sdk.utils.LoggerWrap;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Accepts renderer connections on the proxy port and hands each to its own ProxySender. The port
 * is taken when the listener is built, the first free one from NetworkService.BASE_PROXY_PORT, so
 * proxy URLs can be made before the thread runs.
 */
public class ProxyListener extends Thread {

    private static final Class<?> clazz = ProxyListener.class;

    public static int proxyPort = NetworkService.BASE_PROXY_PORT;

    private final Messenger serviceMessenger;
    private final List<ProxySender> senders = new ArrayList<ProxySender>();
    private ServerSocket serverSocket = null;
    private volatile boolean running = true;
    private int senderCount = 0;

    public ProxyListener(Messenger serviceMessenger) {
        setName("ProxyListener | Thread");
        this.serviceMessenger = serviceMessenger;
        for (int port = NetworkService.BASE_PROXY_PORT; serverSocket == null && port < NetworkService.BASE_PROXY_PORT + 100; port++) {
            try {
                serverSocket = new ServerSocket(port);
                proxyPort = port;
            } catch (IOException e) {
                // taken: try the next one
            }
        }
    }

    @Override
    public void run() {
        if (serverSocket == null) {
            LoggerWrap.getLogger(clazz).error("No free proxy port");
            return;
        }
        LoggerWrap.getLogger(clazz).info("Proxy listening on port " + proxyPort);
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                ProxySender sender = new ProxySender(socket, ++senderCount);
                synchronized (senders) {
                    for (Iterator<ProxySender> i = senders.iterator(); i.hasNext(); ) {
                        if (!i.next().isAlive())
                            i.remove();
                    }
                    senders.add(sender);
                }
                sender.start();
            } catch (IOException e) {
                if (running)
                    LoggerWrap.getLogger(clazz).warn("Proxy accept failed: " + e.getMessage());
            }
        }
    }

    /**
     * Closes every connection the proxy is serving.
     */
    public void clearAllConnections() {
        synchronized (senders) {
            for (ProxySender sender : senders)
                close(sender);
            senders.clear();
        }
    }

    /**
     * Closes the connections that serve the given item.
     */
    public void finishSender(MediaItem item) {
        synchronized (senders) {
            for (Iterator<ProxySender> i = senders.iterator(); i.hasNext(); ) {
                ProxySender sender = i.next();
                if (sender.matches(item)) {
                    close(sender);
                    i.remove();
                }
            }
        }
    }

    /**
     * Stops accepting and closes every connection. The listener cannot be started again.
     */
    public void stopProxy() {
        running = false;
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
        }
        clearAllConnections();
    }

    private static void close(ProxySender sender) {
        try {
            LoggerWrap.getLogger(clazz).info("Closing proxy connection S" + sender.getNum());
            sender.closeSockets();
        } catch (IOException e) {
        }
    }
}
