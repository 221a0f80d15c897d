package com.calvinix.mediaplayer.samba.NwDiscovery;

/**
 * Receives the results of a subnet scan. Every callback arrives on the UI thread.
 */
public abstract class ActivityDiscovery {

    /** Share of the range scanned so far, 0 to 100. */
    public abstract void setProgress(int nProgress);

    /** A host that answered on an SMB port. */
    public abstract void addHost(HostBean host);

    /** The whole range has been scanned; not called when the scan is cancelled. */
    public abstract void finishedSmbScan();

    public abstract NetInfo getNetInfo();
}
