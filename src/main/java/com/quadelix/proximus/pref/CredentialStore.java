/*
 * Reads and writes three credential groups (access token, authorization code with its service,
 * fsio token) as separate keys through the inherited Pref save and read helpers, using the Context
 * given at construction. Each store method writes its keys one by one. Each get method rebuilds a
 * model object from them, passing the defaults null, 0 and false to read.
 */
package com.quadelix.proximus.pref;

import android.content.Context;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.model.AccessCode;
import com.quadelix.proximus.model.AccessToken;
import com.quadelix.proximus.model.FsioToken;

public class CredentialStore extends Pref {

	Context mContext;

	public CredentialStore(Context context) {
		this.mContext = context;
	}

	public void storeToken(String authToken, int expiryTime, String refreshToken) {
		save(mContext, "auth_token", authToken);
		save(mContext, "expiry_time", expiryTime);
		save(mContext, "refresh_token", refreshToken);

	}

	public void saveAccessCode(String accessCode, Proximus.Service service) {
		save(mContext, "authorization_code", accessCode);
		// service must be non-null. getAccessCredential turns this string back with
		// Service.valueOf, so it must equal an enum constant name or reading throws
		// IllegalArgumentException.
		save(mContext, "authorization_service", service.getValue());

	}

	public void removeAccessCode() {
		// Only the code is cleared; authorization_service keeps its old value.
		save(mContext, "authorization_code", null);
	}

	public void storeFsioToken(boolean readOnly, String downloadToken, String fsioToken, String uuid, int ttl,
			String restrictedDownloadToken) {
		save(mContext, "fsio_read_only", readOnly);
		save(mContext, "fsio_download_token", downloadToken);
		save(mContext, "fsio_token", fsioToken);
		save(mContext, "fsio_uuid", uuid);
		save(mContext, "fsio_ttl", ttl);
		save(mContext, "fsio_restricted_download_token", restrictedDownloadToken);
	}

	public AccessToken getCredential() {
		String token = read(mContext, "auth_token", null);
		int expiry = read(mContext, "expiry_time", 0);
		String refreshToken = read(mContext, "refresh_token", null);
		return new AccessToken(token, expiry, refreshToken);
	}

	public FsioToken getFsioCredential() {
		String downloadToken = read(mContext, "fsio_download_token", null);
		boolean readOnly = read(mContext, "fsio_read_only", false);
		int ttl = read(mContext, "fsio_ttl", 0);
		String fsioToken = read(mContext, "fsio_token", null);
		String restrictedDownloadToken = read(mContext, "fsio_restricted_download_token", null);
		String uuid = read(mContext, "fsio_uuid", null);
		return new FsioToken(readOnly, downloadToken, fsioToken, uuid, ttl, restrictedDownloadToken);
	}

	public void invalidate() {
		// Clears by writing null and 0, so a later getCredential returns an AccessToken with null
		// tokens and expiry 0, never null.
		storeToken(null, 0, null);
	}

	public void invalidateFsioToken() {
		storeFsioToken(false, null, null, null, 0, null);
	}

	public AccessCode getAccessCredential() {
		String authcode = read(mContext, "authorization_code", null);
		String cloud = read(mContext, "authorization_service", null);
		Proximus.Service service = null;
		// A missing service key leaves service null instead of calling valueOf.
		if (cloud != null) {
			service = Proximus.Service.valueOf(cloud);
		}
		return new AccessCode(authcode, service);
	}

}
