/*
 * Keeps a static registry of SMB credentials with one entry per domain. Constructing an Auth
 * either registers its domain or updates the existing entry, and getSmbAuth looks credentials up
 * by domain.
 */
package com.calvinix.mediaplayer.samba;

import java.util.ArrayList;
import java.util.Iterator;

import jcifs.smb.NtlmPasswordAuthentication;

public class Auth {
    /**
     * Shared by all instances with no synchronization. Lookups scan this list one entry at a time.
     */
    static private ArrayList<Auth> auths = new ArrayList<Auth>();

    String smbDomain;
    NtlmPasswordAuthentication smbAuth;

    public Auth(String domain, String user, String password) {
        smbDomain = domain;
        // Credentials are built only when the user or the password is non-empty. Otherwise smbAuth
        // stays null.
        if(!user.equals("") || !password.equals(""))
            this.smbAuth = new NtlmPasswordAuthentication(smbDomain, user, password);

        // If the domain is already registered, the existing entry takes the new credentials and
        // this object is not added, so each domain is listed once.
        Auth smbAuth = getAuth(domain);

        if(smbAuth != null) {
            smbAuth.smbAuth = this.smbAuth;
        }
        else {
            auths.add(this);
        }
    }

    static public NtlmPasswordAuthentication getSmbAuth(String domain) {
        Auth a = getAuth(domain);

        // Returns null both for an unknown domain and for a domain registered with an empty user
        // and password.
        return (a == null) ? null : a.smbAuth;
    }

    static private Auth getAuth(String domain) {
        Iterator<Auth> i = auths.iterator();

        while(i.hasNext()) {
            Auth a = i.next();
            // Domains match only by exact, case-sensitive equals.
            if(a.smbDomain.equals(domain)) {
                return a;
            }
        }

        return null;
    }
}
