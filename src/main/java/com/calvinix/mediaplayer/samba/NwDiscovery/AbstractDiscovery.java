package com.calvinix.mediaplayer.samba.NwDiscovery;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Scans a range of IPv4 addresses in the background and reports to an ActivityDiscovery on the UI
 * thread: each host found, the progress, and the end of the scan. Subclasses do the probing.
 */
public abstract class AbstractDiscovery extends AsyncTask<Void, HostBean, Void> {

    protected final ActivityDiscovery discover;
    private final WeakReference<Activity> activity;

    /** The device's own address and the first and last address of the range, as unsigned longs. */
    protected long ip, start, end;
    /** Number of addresses in the range. */
    protected long size;
    /** Addresses probed so far; written by the scanning threads. */
    protected volatile long scanned;

    public AbstractDiscovery(ActivityDiscovery discover, Activity activity) {
        this.discover = discover;
        this.activity = new WeakReference<Activity>(activity);
    }

    public void setNetwork(long ip, long start, long end) {
        this.ip = ip;
        this.start = start;
        this.end = end;
        this.size = end >= start ? end - start + 1 : 0;
    }

    /**
     * Publishing null reports progress only.
     */
    @Override
    protected void onProgressUpdate(HostBean... hosts) {
        if (!isListening()) {
            return;
        }
        discover.setProgress(size == 0 ? 100 : (int) (scanned * 100 / size));
        if (hosts != null) {
            for (HostBean host : hosts) {
                if (host != null) {
                    discover.addHost(host);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (isListening()) {
            discover.setProgress(100);
            discover.finishedSmbScan();
        }
    }

    // Callbacks stop once the scan is cancelled or the activity that started it has gone.
    private boolean isListening() {
        Activity a = activity.get();
        return discover != null && !isCancelled() && a != null && !a.isFinishing();
    }
}
