/*
 * Exchanges the stored access code for an auth token on a background thread. If the result is an
 * AccessToken with status 400 or 401, Request.publish reports ACCESS_CODE_REVOKED instead of
 * success.
 */
package com.quadelix.proximus.requests;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.http.HttpUtil;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.AccessCode;
import com.quadelix.proximus.model.AccessToken;

public class AuthTokenRequest extends Request {

    public AuthTokenRequest(Proximus proximus, RequestResult result) {
     super(proximus, result);
    }

    @Override
    public Object excecuteRequest() {
        AccessCode accessCode = AccessCode.get(getContext());
        HttpUtil httpUtil = new HttpUtil();
        return httpUtil.getAuthToken(accessCode.accessCode);
    }
}
