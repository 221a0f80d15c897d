package com.quadelix.proximus.requests;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.http.HttpUtil;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.FileItemResponse;
import com.quadelix.proximus.model.FsioToken;

public class CollectionsMediaMoreRequest extends Request {

    String nextKey;

    public CollectionsMediaMoreRequest(Proximus proximus,
                                       RequestResult result,
                                       String nextKey) {
        super(proximus, result);
        this.nextKey = nextKey;
    }

    @Override
    public Object excecuteRequest() {
        FsioToken fsioToken = FsioToken.get(getContext());

        HttpUtil httpUtil = new HttpUtil();
        // Argument order here is token then key, the reverse of getCollectionsMore.
        // publish turns a 401 FileItemResponse into an expired FSIO token, any other into success.
        return httpUtil.loadMoreCollectionsMedia(fsioToken.getFsioToken(), nextKey);
    }
}
