/*
 * Runs a subclass's excecuteRequest on an AsyncTask background thread and reports the outcome to
 * an optional RequestResult. onPreExecute calls onLoading, doInBackground calls excecuteRequest,
 * and onPostExecute hands the value to publish. publish checks status codes of known response
 * types and calls onError with a Reason or onSuccess. With a null listener, every callback does
 * nothing.
 */
package com.quadelix.proximus.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.config.Reason;
import com.quadelix.proximus.http.HttpUtil;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.AccessToken;
import com.quadelix.proximus.model.FileItemResponse;
import com.quadelix.proximus.model.FsioToken;
import com.quadelix.proximus.model.MediaResponse;

public abstract class Request extends AsyncTask {

    private Proximus proximus;

    private RequestResult result;

    protected Request(Proximus proximus, RequestResult result) {
        this.proximus = proximus;
        this.result = result;
    }

    public Proximus getProximus() {
        return proximus;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(result != null) {
            result.onLoading();
        }
    }

    /**
     * Turns HTTP status codes of file-list, media, file-item and token results into Reason
     * failures. Every other type goes straight to onSuccess.
     */
    public void publish(Object data) {
        if(data != null) {
            // A FileListResponse with 401 becomes FSIO_TOKEN_EXPIRED, and any other status,
            // including other errors, reaches onSuccess.
            if(data instanceof HttpUtil.FileListResponse) {
                HttpUtil.FileListResponse fileListResponse = (HttpUtil.FileListResponse)data;
                if(fileListResponse.statusCode == 401){
                    onError(Reason.FSIO_TOKEN_EXPIRED);
                } else {
                    onSuccess(data);
                }
            } else if(data instanceof MediaResponse && ((MediaResponse) data).statusCode == 401
                    || data instanceof FileItemResponse && ((FileItemResponse) data).statusCode == 401) {
                onError(Reason.FSIO_TOKEN_EXPIRED);
            } else if(data instanceof AccessToken) {
                AccessToken accessToken = (AccessToken) data;
                // Both codes mean the access code no longer works, so statusCode 400 also yields
                // ACCESS_CODE_REVOKED.
                if(accessToken.statusCode == 401 || accessToken.statusCode == 400) {
                    onError(Reason.ACCESS_CODE_REVOKED);
                } else {
                    onSuccess(data);
                }
            } else if(data instanceof FsioToken) {
                FsioToken fsioToken = (FsioToken) data;
                if(fsioToken.statusCode == 401 || fsioToken.statusCode == 400) {
                    onError(Reason.FSIO_TOKEN_EXPIRED);
                } else if(fsioToken.statusCode == 403) {
                    onError(Reason.AUTH_TOKEN_EXPIRED);
                } else {
                    onSuccess(data);
                }
            } else {
                onSuccess(data);
            }
        } else {
            // A null value from excecuteRequest is still reported as success, with null data.
            onSuccess(data);
        }

    }

    public void onError(Reason reason) {
        if(result != null) {
            result.onFailiure(reason);
        }
    }

    public void onSuccess(Object data) {
        if(result != null) {
            result.onSuccess(data);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Runs on the background thread, and the returned value reaches onPostExecute on the main
        // thread.
        return excecuteRequest();
    }

    public abstract Object excecuteRequest();

    public Context getContext() {
        // Subclasses read stored credentials through this, so a null proximus throws here inside
        // doInBackground.
        return proximus.getContext();
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        publish(object);
    }
}
