package com.quadelix.proximus.requests;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.http.HttpUtil;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.FsioToken;
import com.quadelix.proximus.model.MediaResponse;

public class MediaMoreRequest extends Request {

    String nextKey;

    public MediaMoreRequest(Proximus proximus, RequestResult result, String nextKey) {
        super(proximus, result);
        this.nextKey = nextKey;
    }

    @Override
    public Object excecuteRequest() {
        FsioToken fsioToken = FsioToken.get(getContext());

        HttpUtil httpUtil = new HttpUtil();
        // Loads further media after nextKey. The token comes first here. publish turns a 401
        // MediaResponse into an expired FSIO token; any other reaches onSuccess.
        return httpUtil.loadMoreMedia(fsioToken.getFsioToken(), nextKey);
    }
}
