package com.calvinix.mediaplayer.samba.NwDiscovery;

/**
 * A host found by a subnet scan that answers on an SMB port.
 */
public class HostBean {

    /** NetBIOS name of the host, or its address when it has none. */
    public String hostname;

    /** Dotted IPv4 address, e.g. "192.168.1.20". */
    public String ipAddress;

    public HostBean(String hostname, String ipAddress) {
        this.hostname = hostname;
        this.ipAddress = ipAddress;
    }
}
