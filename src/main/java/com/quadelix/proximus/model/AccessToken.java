/*
 * Carries an auth token, an expiry value and a refresh token, and loads, saves and clears them
 * through CredentialStore. Only those three values are persisted; statusCode and tokenType live
 * only on the instance.
 */
package com.quadelix.proximus.model;

import android.content.Context;

import com.quadelix.proximus.pref.CredentialStore;

public class AccessToken {
	public int statusCode;
	private String authToken;
	private int expireIn;
	private String tokenType;
	private String refreshToken;

	/**
	 * tokenType and statusCode keep their defaults here, null and 0.
	 */
	public AccessToken(String authToken, int expireIn, String refreshToken) {
		this.authToken = authToken;
		this.expireIn = expireIn;
		this.refreshToken = refreshToken;
	}
	
	public AccessToken(){
		
	}

	public static  AccessToken get(Context context){
		return new CredentialStore(context).getCredential();
	}
	
	public void save(Context context){
		new CredentialStore(context).storeToken(authToken, expireIn, refreshToken);
	}
	
	
	/**
	 * Overwrites the stored values with null and 0. A later get still returns an AccessToken
	 * object, only with null tokens and expiry 0.
	 */
	public static void invalidate(Context context){
		new CredentialStore(context).invalidate();
	}
	
	
	public String getAuthToken() {
		return authToken;
	}

	public int getExpiryTime() {
		return expireIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setExpiryTime(int expireIn) {
		this.expireIn = expireIn;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

}
