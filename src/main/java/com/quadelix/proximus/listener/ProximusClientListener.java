/*
 * Authorization callbacks: one success method for each credential kind (access code, access token,
 * fsio token) and one shared failure method taking a Reason.
 */
package com.quadelix.proximus.listener;

import com.quadelix.proximus.config.Reason;
import com.quadelix.proximus.model.AccessCode;
import com.quadelix.proximus.model.AccessToken;
import com.quadelix.proximus.model.FsioToken;

public interface ProximusClientListener {
	
	
	
	void onFailiure(Reason reason);

	void onAccessCodeReceived(AccessCode code);
	
	void onAccessTokenReceived(AccessToken token);
	
	void onFsioTokenReceived(FsioToken token);
}
