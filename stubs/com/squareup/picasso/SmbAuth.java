package com.squareup.picasso;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * STAND-IN for the credential holder of the modified Picasso that the app was built with (stock
 * Picasso 2.5.2, which the build uses, has no such class): it keeps the SMB credential that the
 * app hands over for loading images from smb:// shares.
 */
public class SmbAuth {
    private static NtlmPasswordAuthentication auth;

    public static void setNtlmPasswordAuthentication(NtlmPasswordAuthentication authentication) {
        auth = authentication;
    }
}
