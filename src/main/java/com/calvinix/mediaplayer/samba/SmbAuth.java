/*
 * Holds one static NTLM credential. Each value set here is also passed on to the SmbAuth class in
 * the com.squareup.picasso package.
 */
package com.calvinix.mediaplayer.samba;

import jcifs.smb.NtlmPasswordAuthentication;

public class SmbAuth {
    static private NtlmPasswordAuthentication ntlmPasswordAuthentication;

    static public void setNtlmPasswordAuthentication(NtlmPasswordAuthentication auth) {
        ntlmPasswordAuthentication = auth;
        // The second holder is updated on every call, so both holders keep the same credential.
        com.squareup.picasso.SmbAuth.setNtlmPasswordAuthentication(auth);
    }

    static public NtlmPasswordAuthentication getNtlmPasswordAuthentication() {
        return ntlmPasswordAuthentication;
    }
}
