package com.quadelix.proximus.requests;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.http.HttpUtil;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.FileItemResponse;
import com.quadelix.proximus.model.FsioToken;

/**
 * Lists the file items under key using the stored FSIO token. publish turns a 401
 * FileItemResponse into an expired FSIO token; any other reaches onSuccess.
 */
public class FilesRequest extends Request {

    private String key;

    public FilesRequest(Proximus proximus, RequestResult result, String key) {
        super(proximus, result);
        this.key = key;
    }

    @Override
    public Object excecuteRequest() {
        FsioToken fsioToken = FsioToken.get(getContext());
        HttpUtil httpUtil = new HttpUtil();
        return httpUtil.getFileListItems(key, fsioToken.getFsioToken());
    }
}
