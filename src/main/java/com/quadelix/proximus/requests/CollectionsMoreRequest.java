/*
 * Loads the next page of collections after nextKey, using the stored FSIO token, on a background
 * thread run by Request.
 */
package com.quadelix.proximus.requests;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.http.HttpUtil;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.FsioToken;

public class CollectionsMoreRequest extends Request {


    /**
     * Paging key from an earlier response, passed through unchanged.
     */
    String nextKey;

    public CollectionsMoreRequest(Proximus proximus, RequestResult result, String nextKey) {
        super(proximus, result);
        this.nextKey = nextKey;
    }

    @Override
    public Object excecuteRequest() {
        FsioToken fsioCredential = FsioToken.get(getContext());
        String fsioToken = fsioCredential.getFsioToken();

        HttpUtil httpUtil = new HttpUtil();
        // The key comes before the token here, the reverse of loadMoreCollectionsMedia.
        return httpUtil.getCollectionsMore(nextKey, fsioToken);
    }
}
