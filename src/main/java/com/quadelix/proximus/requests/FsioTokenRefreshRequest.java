/*
 * Refreshes the auth token from the stored access code and refresh token, saves it, then uses the
 * new auth token to fetch an FSIO token, all in one background run. If an FsioToken comes back,
 * publish maps 400 or 401 to FSIO_TOKEN_EXPIRED and 403 to AUTH_TOKEN_EXPIRED.
 */
package com.quadelix.proximus.requests;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.http.HttpUtil;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.AccessCode;
import com.quadelix.proximus.model.AccessToken;
import com.quadelix.proximus.model.FsioToken;

public class FsioTokenRefreshRequest extends Request {

    public FsioTokenRefreshRequest(Proximus proximus, RequestResult result) {
        super(proximus, result);
    }

    @Override
    public Object excecuteRequest() {
        HttpUtil httpUtil = new HttpUtil();
        AccessCode accessCode = AccessCode.get(getContext());
        AccessToken accessToken = AccessToken.get(getContext());
        AccessToken newAuthToken = httpUtil.refreshAuthToken(accessCode.accessCode, accessToken.getRefreshToken());

        // Saved before the FSIO call, so the refreshed token is already stored if that call then
        // fails.
        newAuthToken.save(getContext());
        return httpUtil.getFsioToken(newAuthToken.getAuthToken());
    }
}
