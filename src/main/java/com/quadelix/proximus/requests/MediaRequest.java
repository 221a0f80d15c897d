package com.quadelix.proximus.requests;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.http.HttpUtil;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.FsioToken;
import com.quadelix.proximus.model.MediaResponse;

/**
 * Fetches media of mediaType using the stored FSIO token. publish turns a 401 MediaResponse into
 * an expired FSIO token; any other goes to onSuccess.
 */
public class MediaRequest extends Request {

    String mediaType;

    public MediaRequest(Proximus proximus, RequestResult result, String mediaType) {
        super(proximus, result);
        this.mediaType = mediaType;
    }

    @Override
    public Object excecuteRequest() {
        FsioToken fsioToken = FsioToken.get(getContext());

        HttpUtil httpUtil = new HttpUtil();
        return httpUtil.getMedia(mediaType, fsioToken.getFsioToken(), 20);
    }
}
