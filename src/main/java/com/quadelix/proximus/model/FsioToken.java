package com.quadelix.proximus.model;

import android.content.Context;

import com.quadelix.proximus.pref.CredentialStore;

/**
 * statusCode is not stored by save and reads back as 0 from get.
 */
public class FsioToken {
	public int statusCode;

	
	
	/**
	 * Defaults to false, the same value get uses when nothing is stored.
	 */
	private boolean readOnly = false;
	private String downloadToken;
	private String fsioToken;
	private String fsioUUID;
	private int ttl;
	private String restrictedDownloadToken;
	
	
	public FsioToken(){
		
	}
	/**
	 * Arguments are positional and four of them are String. Swapping two tokens is not caught by
	 * the compiler; the order must match storeFsioToken.
	 */
	public FsioToken(boolean readOnly, String downloadToken, String fsioToken, String fsioUUID, 
			                      int ttl, String restrictedDownloadToken) {
		this.readOnly = readOnly;
		this.downloadToken = downloadToken;
		this.fsioToken = fsioToken;
		this.fsioUUID = fsioUUID;
		this.ttl = ttl;
		this.restrictedDownloadToken = restrictedDownloadToken;
	}
	
	/**
	 * Never returns null. When nothing is stored, the strings are null, ttl is 0 and readOnly is
	 * false.
	 */
	public static FsioToken get(Context context){
		return new CredentialStore(context).getFsioCredential();
	}
	
	public void save(Context context){
		new CredentialStore(context).storeFsioToken(readOnly, downloadToken, fsioToken, fsioUUID, ttl,restrictedDownloadToken);
	}
	
	
	/**
	 * Writes the same defaults get falls back to, so a later get looks like an empty store.
	 */
	public static void invalidate(Context context){
		new CredentialStore(context).invalidateFsioToken();
	}
	
	/**
	 * @return the readOnly
	 */
	public boolean isReadOnly() {
		return readOnly;
	}
	/**
	 * @param readOnly the readOnly to set
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	/**
	 * @return the downloadToken
	 */
	public String getDownloadToken() {
		return downloadToken;
	}
	/**
	 * @param downloadToken the downloadToken to set
	 */
	public void setDownloadToken(String downloadToken) {
		this.downloadToken = downloadToken;
	}
	/**
	 * @return the fsioToken
	 */
	public String getFsioToken() {
		return fsioToken;
	}
	/**
	 * @param fsioToken the fsioToken to set
	 */
	public void setFsioToken(String fsioToken) {
		this.fsioToken = fsioToken;
	}
	/**
	 * @return the fsioUUID
	 */
	public String getFsioUUID() {
		return fsioUUID;
	}
	/**
	 * @param fsioUUID the fsioUUID to set
	 */
	public void setFsioUUID(String fsioUUID) {
		this.fsioUUID = fsioUUID;
	}
	/**
	 * @return the ttl
	 */
	public int getTtl() {
		return ttl;
	}
	/**
	 * @param ttl the ttl to set
	 */
	public void setTtl(int ttl) {
		this.ttl = ttl;
	}
	/**
	 * @return the restrictedDownloadToken
	 */
	public String getRestrictedDownloadToken() {
		return restrictedDownloadToken;
	}
	/**
	 * @param restrictedDownloadToken the restrictedDownloadToken to set
	 */
	public void setRestrictedDownloadToken(String restrictedDownloadToken) {
		this.restrictedDownloadToken = restrictedDownloadToken;
	}

	
}
