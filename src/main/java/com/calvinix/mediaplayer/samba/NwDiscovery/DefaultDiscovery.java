/*
 * Finds SMB hosts in the range set by setNetwork by queuing one probe per address on a fixed pool
 * of 32 threads. Each probe tries port 445, then 139, counts itself in scanned and publishes its
 * host or null. doInBackground waits for the pool to finish or for the scan to be cancelled, then
 * stops any probes still running.
 */
package com.calvinix.mediaplayer.samba.NwDiscovery;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.calvinix.mediaplayer.utils.NetworkHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Finds SMB hosts by a TCP connect to the SMB ports (445, then NetBIOS session 139) of every
 * address in the range. A host that accepts is named by its NetBIOS name, or by its address when
 * it has none.
 */
public class DefaultDiscovery extends AbstractDiscovery {

    private static final String TAG = "DefaultDiscovery";
    private static final int[] SMB_PORTS = {445, 139};
    /** Connect timeout per port, in ms. */
    private static final int TIMEOUT = 500;
    private static final int THREADS = 32;

    private ExecutorService pool;

    public DefaultDiscovery(ActivityDiscovery discover, Activity activity) {
        super(discover, activity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A new pool for each run. An address that answers on neither port can take up to 500 ms
        // per port, so about 1 s.
        pool = Executors.newFixedThreadPool(THREADS);
        try {
            // The range is inclusive and must be set by setNetwork before execute. An end below
            // start queues nothing.
            for (long i = start; i <= end && !isCancelled(); i++) {
                final String address = NetInfo.getIpFromLongUnsigned(i);
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (isCancelled()) {
                            return;
                        }
                        HostBean host = probe(address);
                        // volatile alone does not make ++ atomic across the 32 threads, hence the
                        // lock on the task.
                        synchronized (DefaultDiscovery.this) {
                            scanned++;
                        }
                        // A null host is still published so the progress moves. onProgressUpdate
                        // skips null hosts.
                        publishProgress(host);
                    }
                });
            }
            pool.shutdown();
            // Polls every 100 ms so that a cancel stops the wait.
            while (!isCancelled() && !pool.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                // waits for the probes still running
            }
        } catch (InterruptedException e) {
            Log.v(TAG, "scan interrupted");
        } finally {
            // Interrupts probes still queued or running after a cancel or an interrupt.
            pool.shutdownNow();
        }
        return null;
    }

    private HostBean probe(String address) {
        for (int port : SMB_PORTS) {
            if (isPortOpen(address, port)) {
                String name = NetworkHelper.getSmbHostNameFromAddress(address);
                return new HostBean(TextUtils.isEmpty(name) ? address : name.trim(), address);
            }
        }
        return null;
    }

    private static boolean isPortOpen(String address, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, port), TIMEOUT);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // nothing to release
            }
        }
    }
}
