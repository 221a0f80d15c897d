/*
 * Fetches the collections list on a background thread, using the FSIO token read from storage
 * through the context. Request.publish then passes the returned value to onSuccess or a Reason
 * failure.
 */
package com.quadelix.proximus.requests;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.http.HttpUtil;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.FsioToken;

public class CollectionRequest extends Request {

    public CollectionRequest(Proximus proximus, RequestResult result) {
        super(proximus, result);
    }

    @Override
    public Object excecuteRequest() {
        FsioToken fsioCredential = FsioToken.get(getContext());
        String fsioToken = fsioCredential.getFsioToken();

        HttpUtil httpUtil = new HttpUtil();
        return httpUtil.getCollections(fsioToken);
    }
}
