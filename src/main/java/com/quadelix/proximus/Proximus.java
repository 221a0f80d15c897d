/*
 * Drives a three-step token chain and then runs content requests on top of it. An access code from
 * the login webview is exchanged for an auth token, which is exchanged for an FSIO token, and each
 * is saved through the Context before the next request starts. Every request object reports back
 * to this class through onSuccess or onFailiure, and onSuccess dispatches on the type of the
 * result. The pending request kind, key and caller callback are held in fields. When an FSIO token
 * arrives, the held request is replayed, or for LOGIN the caller simply receives true. Missing or
 * expired credentials map to Reason values, and onFailiure handles them by restarting the chain at
 * the matching step.
 */
package com.quadelix.proximus;

import android.content.Context;
import android.util.Log;

import com.quadelix.proximus.Client.AccessCodeClient;
import com.quadelix.proximus.config.Reason;
import com.quadelix.proximus.http.HttpUtil;
import com.quadelix.proximus.listener.ProximusClientListener;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.AccessCode;
import com.quadelix.proximus.model.AccessToken;
import com.quadelix.proximus.model.FileItemResponse;
import com.quadelix.proximus.model.FsioToken;
import com.quadelix.proximus.model.MediaResponse;
import com.quadelix.proximus.requests.ApiRequest;
import com.quadelix.proximus.requests.AuthTokenRequest;
import com.quadelix.proximus.requests.CollectionRequest;
import com.quadelix.proximus.requests.CollectionsMediaMoreRequest;
import com.quadelix.proximus.requests.CollectionsMoreRequest;
import com.quadelix.proximus.requests.FilesRequest;
import com.quadelix.proximus.requests.FsioTokenRefreshRequest;
import com.quadelix.proximus.requests.FsioTokenRequest;
import com.quadelix.proximus.requests.MediaMoreRequest;
import com.quadelix.proximus.requests.MediaRequest;

/**
 * This is the main interface that does the following:
 * 1- Logs in and pops Authentication webview
 * 2- Saves the Access Token
 * 3- Exchanges the Access Token for an FSIO Token
 */

public class Proximus implements ProximusClientListener, RequestResult {
    public static final String TAG = "Proximus";
    /**
     * Directory key for FILES, or the value passed as next for the MORE_* requests; it is kept so
     * the request can be replayed after a token arrives.
     */
    private String dirKey;
    private Context mContext;
    /**
     * The caller's callback; it may be null, so every forward checks it first.
     */
    private RequestResult result;
    /**
     * The single pending request kind. A later excecute or setApiRequest replaces it, and the
     * replay in onFsioTokenReceived uses whatever is held at that moment.
     */
    private ApiRequest apiRequest;
    private AccessCodeClient accessCodeClient;

    public void setCallback(RequestResult result) {
        this.result = result;
    }

    public Proximus(Context context) {
        this.mContext = context;
    }

    /**
     * checks if user is logged in
     *
     * @return true user has a valid access code
     */
    public boolean isSignedIn() {
        AccessCode accessCode = AccessCode.get(mContext);
        if (accessCode.accessCode == null)
            return false;

        return true;
    }

    /**
     * Counts as signed in for a given service only when a code exists and was stored with that
     * same Service constant.
     */
    public boolean isSignedIn(Service service) {
        AccessCode accessCode = AccessCode.get(mContext);
        if (accessCode.accessCode == null || accessCode.service != service)
            return false;

        return true;
    }

    private boolean hasAuthToken() {
        AccessToken token = AccessToken.get(mContext);
        if (token.getAuthToken() == null)
            return false;

        return true;
    }

    private boolean hasFsioToken() {
        FsioToken fsioToken = FsioToken.get(mContext);
        if (fsioToken.getFsioToken() == null)
            return false;

        return true;
    }

    public void logOut() {
        AccessCode.invalidate(mContext);
    }

    public void setApiRequest(ApiRequest apiRequest) {
        this.apiRequest = apiRequest;
    }
    
    /**
     * All three values are stored before dispatching, because the token callbacks read them from
     * the fields rather than from arguments.
     */
    public void excecute(ApiRequest apiRequest, String dirKey, RequestResult result) {
        this.apiRequest = apiRequest;
        this.dirKey = dirKey;
        this.result = result;
        checkAndPostRequest();
    }

    private void checkAndPostRequest() {
        // Only LOGIN takes a different path; every other kind, including DIRECTORIES and FILES,
        // goes through the credential checks.
        if (apiRequest == ApiRequest.LOGIN)
            login();
        else if (apiRequest == ApiRequest.DIRECTORIES)
            excecuteApiRequests();
        else if (apiRequest == ApiRequest.FILES)
            excecuteApiRequests();
        else excecuteApiRequests();
    }

    private void excecuteApiRequests() {
        // Checks run in chain order, so the first missing credential decides the recovery. With no
        // access code, for example, the code is invalidated and login restarts the whole chain,
        // even if tokens are still stored. A kind that matches no branch after the checks does
        // nothing.
        if (!isSignedIn())
            onFailiure(Reason.ACCESS_CODE_REVOKED);
        else if (!hasAuthToken())
            onFailiure(Reason.AUTH_TOKEN_EXPIRED);
        else if (!hasFsioToken())
            onFailiure(Reason.FSIO_TOKEN_EXPIRED);
        else if (apiRequest == ApiRequest.DIRECTORIES)
            requestDirectories();
        else if (apiRequest == ApiRequest.FILES)
            requestFiles(dirKey);
        else if (apiRequest == ApiRequest.VIDEO)
            requestVideos();
        else if (apiRequest == ApiRequest.AUDIO)
            requestAudios();
        else if (apiRequest == ApiRequest.IMAGE)
            requestImages();
        else if (apiRequest == ApiRequest.MORE_MEDIA)
            requestMore(dirKey);
        else if (apiRequest == ApiRequest.MORE_COLLECTION)
            requestMoreCollections(dirKey);
        else if (apiRequest == ApiRequest.MORE_COLLECTION_MEDIA)
            requestMoreCollectionsMedia(dirKey);

    }


    /**
     * start a login by showing the authentication webview
     */

    public void login() {
        Log.v(TAG, "login");
        // This object is its own listener, so the received code comes back through onSuccess. The
        // dialog is told to stay open and is closed only when the FSIO token arrives.
        accessCodeClient = new AccessCodeClient(mContext, this);
        accessCodeClient.setDoNotDissmiss(true);
        accessCodeClient.request();
    }

    private void requestAuthToken() {
        Log.v(TAG, "requestAuthToken");
        AuthTokenRequest authTokenRequest = new AuthTokenRequest(this, this);
        authTokenRequest.execute();
    }

    private void requestFsioToken() {
        Log.v(TAG, "requestFsioToken");
        FsioTokenRequest fsioTokenRequest = new FsioTokenRequest(this, this);
        fsioTokenRequest.execute();
    }

    private void requestDirectories() {
        Log.v(TAG, "requestDirectories");
        CollectionRequest directoryRequest = new CollectionRequest(this, this);
        directoryRequest.execute();
    }

    private void requestVideos() {
        Log.v(TAG, "requestVideos");
        MediaRequest mediaRequest = new MediaRequest(this, this, "file.video");
        mediaRequest.execute();
    }

    private void requestAudios() {
        Log.v(TAG, "requestAudios");
        MediaRequest mediaRequest = new MediaRequest(this, this, "file.audio");
        mediaRequest.execute();
    }

    private void requestImages() {
        Log.v(TAG, "requestImages");
        MediaRequest mediaRequest = new MediaRequest(this, this, "file.image");
        mediaRequest.execute();
    }

    private void requestMore(String next) {
        Log.v(TAG, "requestMore");
        MediaMoreRequest moreRequest = new MediaMoreRequest(this, this, next);
        moreRequest.execute();
    }

    private void requestMoreCollectionsMedia(String next) {
        Log.v(TAG, "requestMore");
        CollectionsMediaMoreRequest collectionsMediaMoreRequest = new CollectionsMediaMoreRequest(this, this, next);
        collectionsMediaMoreRequest.execute();
    }

    private void requestMoreCollections(String next) {
        Log.v(TAG, "requestMore");
        CollectionsMoreRequest collectionsMoreRequest = new CollectionsMoreRequest(this, this, next);
        collectionsMoreRequest.execute();
    }

    private void refreshFsioToken() {
        Log.v(TAG, "refreshFsioToken");
        FsioTokenRefreshRequest fsioTokenRefreshRequest = new FsioTokenRefreshRequest(this, this);
        fsioTokenRefreshRequest.execute();
    }

    private void requestFiles(String key) {
        Log.v(TAG, "requestFiles");
        // Saved again so that a retry after a token refresh uses the same key.
        this.dirKey = key;
        FilesRequest filesRequest = new FilesRequest(this, this, key);
        filesRequest.execute();
    }

    @Override
    public void onSuccess(Object object) {
        if (object instanceof AccessCode) {
            onAccessCodeReceived((AccessCode) object);
        } else if (object instanceof AccessToken) {
            onAccessTokenReceived((AccessToken) object);
        } else if (object instanceof FsioToken) {
            // Null when no login has run in this instance, for example when only the FSIO token
            // was refreshed.
            if (accessCodeClient != null)
                accessCodeClient.dissmiss();

            onFsioTokenReceived((FsioToken) object);
        } else if (object instanceof HttpUtil.FileListResponse) {
            onDirectoriesReceived((HttpUtil.FileListResponse) object);
        } else if (object instanceof FileItemResponse) {
            onFilesReceived((FileItemResponse) object);
        } else if (object instanceof MediaResponse) {
            onMediaReceived((MediaResponse) object);
        }
    }

    private void onMediaReceived(MediaResponse mediaResponse) {
        Log.v(TAG, "onMediaReceived");
        if (result != null) {
            result.onSuccess(mediaResponse);
        }
    }

    private void onDirectoriesReceived(HttpUtil.FileListResponse fileListResponse) {
        Log.v(TAG, "onDirectoriesReceived");
        if (result != null)
            result.onSuccess(fileListResponse);
    }

    private void onFilesReceived(FileItemResponse fileItemResponse) {
        Log.v(TAG, "onFilesReceived");
        if (result != null)
            result.onSuccess(fileItemResponse);
    }

    @Override
    public void onAccessCodeReceived(AccessCode accessCode) {
        Log.v(TAG, "onAccessCodeReceived");
        // Saving the code before the next request lets later isSignedIn checks succeed even if the
        // token exchange fails.
        accessCode.save(mContext);
        requestAuthToken();
    }

    @Override
    public void onAccessTokenReceived(AccessToken accessToken) {
        Log.v(TAG, "onAccessTokenReceived");
        accessToken.save(mContext);
        requestFsioToken();
    }

    @Override
    public void onFsioTokenReceived(FsioToken credential) {
        // Example: excecute(FILES, "k", cb) with nothing stored fails the first check and login
        // runs. After the code, auth token and FSIO token are saved in turn, this method calls
        // requestFiles("k"), and cb receives the FileItemResponse.
        credential.save(mContext);

        if (apiRequest == ApiRequest.LOGIN) {
            if (result != null)
                result.onSuccess(true);
        } else if (apiRequest == ApiRequest.DIRECTORIES) {
            requestDirectories();
        } else if (apiRequest == ApiRequest.FILES) {
            requestFiles(this.dirKey);
        } else if (apiRequest == ApiRequest.VIDEO) {
            requestVideos();
        } else if (apiRequest == ApiRequest.AUDIO) {
            requestAudios();
        } else if (apiRequest == ApiRequest.IMAGE) {
            requestImages();
        } else if (apiRequest == ApiRequest.MORE_MEDIA) {
            requestMore(this.dirKey);
        } else if (apiRequest == ApiRequest.MORE_COLLECTION) {
            requestMoreCollections(this.dirKey);
        } else if (apiRequest == ApiRequest.MORE_COLLECTION_MEDIA) {
            requestMoreCollectionsMedia(this.dirKey);
        }
    }

    @Override
    public void onFailiure(Reason reason) {
        Log.v(TAG, "onFailiure " + reason.toString());

        // The three credential reasons recover by invalidating the stored value and requesting it
        // again, without telling the caller. Only network errors and cancellation reach the
        // callback, and any other reason is dropped.
        switch (reason) {
            case ACCESS_CODE_REVOKED:
                AccessCode.invalidate(mContext);
                login();
                break;
            case AUTH_TOKEN_EXPIRED:
                AccessToken.invalidate(mContext);
                requestAuthToken();
                break;
            case FSIO_TOKEN_EXPIRED:
                FsioToken.invalidate(mContext);
                // The refresh reports back through onSuccess; if it delivers an FsioToken,
                // onFsioTokenReceived replays the held request.
                refreshFsioToken();
                break;
            case NEWORK_ERROR:
                if (result != null)
                    result.onFailiure(reason);
                break;
            case CANCELLED:
                if (result != null)
                    result.onFailiure(reason);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoading() {
        if (result != null)
            result.onLoading();
    }

    /**
     * Each constant's value is the same text as its name, and isSignedIn(Service) compares
     * constants by identity.
     */
    public static enum Service {
        MYPROXIMUS("MYPROXIMUS"),
        PROXIMUS_CLOUD("PROXIMUS_CLOUD");

        private String value;

        Service(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    public Context getContext() {
        return mContext;
    }
}
