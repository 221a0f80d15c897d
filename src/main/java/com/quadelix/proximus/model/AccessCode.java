/*
 * Holds an authorization code with the Proximus.Service it belongs to, and loads, saves and clears
 * them through CredentialStore. Every method builds a fresh CredentialStore from the Context it is
 * given, so no store state is kept between calls.
 */
package com.quadelix.proximus.model;

import android.content.Context;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.pref.CredentialStore;

public class AccessCode {
	public AccessCode(String string, Proximus.Service cloud) {
		this.accessCode = string;
		this.service = cloud;
	}
	public String accessCode;
	public Proximus.Service service;
	
	
	
	public static  AccessCode get(Context context){
		return new CredentialStore(context).getAccessCredential();
	}
	
	public static void invalidate(Context context){
		new CredentialStore(context).removeAccessCode();
	}
	
	public void save(Context context){
		new CredentialStore(context).saveAccessCode(accessCode,service);
	}
	
	/**
	 * Builds and persists in one step; the returned object holds the same code and service that
	 * were written.
	 */
	public static AccessCode save(Context context,String accessCode, Proximus.Service service){
		AccessCode code = new AccessCode(accessCode, service);		
		new CredentialStore(context).saveAccessCode(accessCode,service);
		
		return code;
	}
}
