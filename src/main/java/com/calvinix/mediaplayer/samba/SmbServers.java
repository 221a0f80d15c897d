/*
 * Holds one server added through the login dialog: its NTLM credentials, kept in a per-instance
 * SmbAuth, and a MediaFolder whose URL and title are the entered server text. addSmbServer fills
 * and returns a new instance, not the receiver, so callers must use its return value.
 */
package com.calvinix.mediaplayer.samba;

import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.Source;

import jcifs.smb.NtlmPasswordAuthentication;

public class SmbServers {

 private SmbAuth smbAuth = new SmbAuth();
    private SmbServers smbServers;
    private MediaFolder mediaFolder;

    public SmbServers addSmbServer(String mDomain, String mUserName, String mPassword) {
       smbServers = new SmbServers();
        smbServers.smbAuth.setNtlmPasswordAuthentication(new NtlmPasswordAuthentication(mDomain, mUserName, mPassword));
        smbServers.mediaFolder = new MediaFolder(mDomain, mDomain, Source.SMB);
        return smbServers;
    }

    public MediaFolder getMediaFolder() {
        return mediaFolder;
    }

    public SmbAuth getSmbAuth() {
        return smbAuth;
    }
}
