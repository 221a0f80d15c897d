/*
 * Gets an FSIO token from the stored auth token without refreshing it first. A 403 FsioToken
 * result comes back as AUTH_TOKEN_EXPIRED, and a 400 or 401 one as FSIO_TOKEN_EXPIRED.
 */
package com.quadelix.proximus.requests;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.http.HttpUtil;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.AccessToken;
import com.quadelix.proximus.model.FsioToken;

public class FsioTokenRequest extends Request {


    public FsioTokenRequest(Proximus proximus, RequestResult result) {
        super(proximus, result);
    }

    @Override
    public Object excecuteRequest() {
        HttpUtil httpUtil = new HttpUtil();
        AccessToken accessToken = AccessToken.get(getContext());
        return httpUtil.getFsioToken(accessToken.getAuthToken());
    }
}
