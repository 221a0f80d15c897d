/*
 * Loads cloud folders and media listings through the Proximus client and hands each page to a
 * LoaderCallback as a MediaFolder. A listing starts with loadRoot or loadData, which record the
 * kind of request in currentApiReq. loadMore then picks the matching follow-up request from that
 * value and the cursor next_key. Every response handler overwrites next_key and isLastPage, so
 * paging always continues the most recently answered listing. Items are filtered by appcontext:
 * the MUSIC context drops videos and images, and the GALLERY context drops audio. Playback and
 * thumbnail URLs come from getBestStreamUrl and getBestPreviewUrl.
 */
package com.calvinix.mediaplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quadelix.proximus.Proximus;
import com.quadelix.proximus.config.Reason;
import com.quadelix.proximus.http.HttpUtil;
import com.quadelix.proximus.listener.RequestResult;
import com.quadelix.proximus.model.FileItemResponse;
import com.quadelix.proximus.model.MediaResponse;
import com.quadelix.proximus.model.Preview;
import com.quadelix.proximus.model.Stream;
import com.quadelix.proximus.requests.ApiRequest;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class ProximusModule {
    /**
     * Synthetic ids for the fixed root folders. loadData sends VIDEO, IMAGE or AUDIO requests for
     * these ids and a FILES request for any other key.
     */
    public static final String ID_VIDEOS = "proximus##root##videos";
    public static final String ID_AUDIOS = "proximus##root##audios";
    public static final String ID_IMAGES = "proximus##root##images";
    /**
     * Cursor for the next page, replaced by every response handler. When it is null or empty,
     * loadMore ends paging by reporting a null folder with loadMore set to true.
     */
    String next_key;
    private Context mContext;
    private AppContext appcontext;
    private Activity mActivity;
    private MediaPlayerApplication mApp;
    /**
     * Copied from last_page of the latest response. Only the no-argument loadMore checks it.
     */
    boolean isLastPage = false;
    /**
     * Callback of the latest loadRoot or loadData call, reused by the no-argument loadMore.
     */
    private ProximusModule.LoaderCallback loaderCallback;
    /**
     * Kind of the last started listing. loadMore maps FILES to MORE_COLLECTION_MEDIA, keeps
     * MORE_COLLECTION, and maps every other value to MORE_MEDIA.
     */
    ApiRequest currentApiReq = ApiRequest.MORE_COLLECTION;

    /**
     * Cursors already requested by loadMore. A cursor is removed when its request fails, and the
     * list is cleared when loadData starts a new listing.
     */
    ArrayList<String> loading = new ArrayList<String>();

    /**
     * The second argument is cast to Activity, and its application context is cast to
     * MediaPlayerApplication, so any other type throws ClassCastException here.
     */
    public ProximusModule(AppContext appcontext, Context mActivity) {
        mContext = mActivity;
        this.appcontext = appcontext;
        this.mActivity = (Activity) mContext;
        this.mApp = (MediaPlayerApplication) mContext.getApplicationContext();
    }

    /**
     * Builds the fixed root folders, each with a null parent id. GALLERY gets Videos and Images,
     * MUSIC gets only Music, and any other context gets all three.
     */
    private  ArrayList<MediaFolder> getMediaRoots(){
        ArrayList<MediaFolder> defaultRoots = new ArrayList<>();
        MediaFolder videos = new MediaFolder(Source.CLOUD);
        videos.setTitle("Videos");
        videos.setParentId(null);
        videos.setId(ID_VIDEOS);

        MediaFolder audios = new MediaFolder(Source.CLOUD);
        audios.setTitle("Music");
        audios.setParentId(null);
        audios.setId(ID_AUDIOS);

        MediaFolder images = new MediaFolder(Source.CLOUD);
        images.setTitle("Images");
        images.setParentId(null);
        images.setId(ID_IMAGES);


        if(appcontext == AppContext.GALLERY){
            defaultRoots.add(videos);
            defaultRoots.add(images);
        }else if(appcontext == AppContext.MUSIC){
            defaultRoots.add(audios);
        }else{
            defaultRoots.add(videos);
            defaultRoots.add(images);
            defaultRoots.add(audios);
        }
        return defaultRoots;
    }

    /**
     * Fetches the top-level directory list. currentApiReq is reset to MORE_COLLECTION so that a
     * later loadMore asks for more folders rather than media.
     */
    public void loadRoot(final LoaderCallback loaderCallback) {
        this.loaderCallback = loaderCallback;
        Proximus proximus = new Proximus(mContext);
        currentApiReq = ApiRequest.MORE_COLLECTION;
        proximus.excecute(ApiRequest.DIRECTORIES, null, new RequestResult() {
            @Override
            public void onSuccess(Object result) {
                // Any other result type is ignored, so the callback receives neither a success nor
                // a failure for this request.
                if(result instanceof HttpUtil.FileListResponse) {
                    MediaFolder mediaFolder = new MediaFolder(Source.CLOUD);
                    try {
                        HttpUtil.FileListResponse data = (HttpUtil.FileListResponse) result;
                        ArrayList<MediaFolder> mediaFolders = mediaFolder.getSubFolders();
                        next_key = data.next;
                        isLastPage = data.last_page;

                        List<HttpUtil.Item> items = data.items;
                        // The fixed roots are added only when the response has an item list. They
                        // are added before the server folders, so they come first. When items is
                        // null, the callback gets an empty folder.
                        if (items != null) {
                            //adding the default roots for Videos,IMages and Music
                            mediaFolders.addAll(getMediaRoots());

                            for (HttpUtil.Item item : items) {
                                // A malformed item is logged and skipped, and the rest of the page
                                // still loads.
                                try {
                                    MediaFolder mediaFolderItem = new MediaFolder(Source.CLOUD);
                                    mediaFolderItem.setTitle(item.name);
                                    mediaFolderItem.setItemCount(item.count);
                                    mediaFolderItem.setDate( DateUtils.getDateTakenFromProximus(item.server_created_date));
                                    mediaFolderItem.setId(item.key);
                                    // A thumbnail is set only when previews exist. If no jpg
                                    // preview matches, getBestPreviewUrl returns null and that
                                    // null is stored.
                                    if(item.previews!=null && item.previews.size() > 0){
                                        String thumbUri = getBestPreviewUrl(item.previews);
                                        mediaFolderItem.setThumbNailUri(thumbUri);
                                    }
                                    mediaFolders.add(mediaFolderItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached even if parsing threw partway, so the callback gets whatever folders
                    // were added before the error. The false flag marks a first page.
                    loaderCallback.onSuccess(mediaFolder, false);
                }

            }

            @Override
            public void onFailiure(Reason reason) {
                loaderCallback.onFailiure("Failed");
            }

            @Override
            public void onLoading() {
                loaderCallback.onLoading(false);
            }
        });
    }


    /**
     * Starts a listing for a folder key, which must not be null because equals is called on it.
     * The result shape, not the request, decides which handler builds the folder.
     */
    public void loadData(String key,final LoaderCallback loaderCallback) {
        this.loaderCallback = loaderCallback;
        proximus = new Proximus(mContext);
        ApiRequest apiRequest;
        if(key.equals(ID_VIDEOS)){
            apiRequest = ApiRequest.VIDEO;
        }else if(key.equals(ID_IMAGES)){
            apiRequest = ApiRequest.IMAGE;
        }else if(key.equals(ID_AUDIOS)){
            apiRequest = ApiRequest.AUDIO;
        }else{
            apiRequest = ApiRequest.FILES;
        }
        currentApiReq = apiRequest;
        // Forgets cursors from the previous listing so that loadMore can request them again.
        loading.clear();
        proximus.excecute(apiRequest, key, new RequestResult() {

                    @Override
                    public void onSuccess(Object result) {
                        if(result instanceof FileItemResponse) {
                            FileItemResponse data = (FileItemResponse) result;
                            onFilesResponse(data, loaderCallback, false);
                        }else if(result instanceof MediaResponse){
                            MediaResponse data = (MediaResponse) result;
                            onMediaResponse(data,loaderCallback,false);
                        }else{
                            // An unrecognised result is reported as a failure here, whereas
                            // loadRoot ignores one.
                            loaderCallback.onFailiure("Failed");
                        }
                    }

                    @Override
                    public void onFailiure(Reason reason) {
                        loaderCallback.onFailiure("Failed");
                    }

                    @Override
                    public void onLoading() {
                        loaderCallback.onLoading(false);
                    }
                }
        );
    }

    /**
     * Client used by the latest loadData or loadMore call. loadRoot uses its own local client
     * instead.
     */
    Proximus proximus;
    /**
     * Continues the current listing with the stored callback. It does nothing once the last page
     * is reached, or before loadRoot or loadData has ever been called.
     */
    public void loadMore(){
        if(!isLastPage) {
            if(loaderCallback!=null){
                loadMore(loaderCallback);
            }
        }
    }

    /**
     * Requests the page for next_key. A cursor already in loading is skipped without any callback,
     * so repeated scroll events for the same page send only one request.
     */
    public void loadMore(final LoaderCallback loaderCallback) {
        if(TextUtils.isEmpty(next_key)){
            loaderCallback.onSuccess(null,true);
        }else if(!loading.contains(next_key)){
            // The cursor is captured because next_key can be replaced by another response while
            // this request is in flight. The failure handler must release the exact key it added.
            final String pageKey = next_key;
            loading.add(pageKey);
            proximus = new Proximus(mContext);
            ApiRequest apiRequest = null;
            // For example, after loadData on a normal folder key (FILES) the follow-up is
            // MORE_COLLECTION_MEDIA. After loadData on ID_VIDEOS (VIDEO) it is MORE_MEDIA, and
            // after loadRoot it stays MORE_COLLECTION.
            if(currentApiReq == ApiRequest.FILES){
                apiRequest = ApiRequest.MORE_COLLECTION_MEDIA;
            }else if(currentApiReq == ApiRequest.MORE_COLLECTION){
                apiRequest = ApiRequest.MORE_COLLECTION;
            }else{
                apiRequest = ApiRequest.MORE_MEDIA;
            }
            proximus.excecute(apiRequest, next_key, new RequestResult() {
                        @Override
                        public void onSuccess(Object result) {
                            if(result instanceof FileItemResponse) {
                                FileItemResponse data = (FileItemResponse) result;
                                onFilesResponse(data, loaderCallback, true);
                            }else if(result instanceof MediaResponse){
                                MediaResponse data = (MediaResponse) result;
                                onMediaResponse(data,loaderCallback,true);
                            }else if(result instanceof HttpUtil.FileListResponse){  //In case of All folders in root
                                MediaFolder mediaFolder = new MediaFolder(Source.CLOUD);
                                try {
                                    HttpUtil.FileListResponse data = (HttpUtil.FileListResponse)result;
                                    next_key = data.next;
                                    isLastPage = data.last_page;

                                    ArrayList<MediaFolder> mediaFolders = mediaFolder.getSubFolders();
                                    List<HttpUtil.Item> items = data.items;
                                    if (items != null) {
                                        for (HttpUtil.Item item : items) {
                                            try {
                                                MediaFolder mediaFolderItem = new MediaFolder(Source.CLOUD);
                                                mediaFolderItem.setTitle(item.name);
                                                mediaFolderItem.setItemCount(item.count);
                                                mediaFolderItem.setDate(DateUtils.getDateTakenFromProximus(item.server_created_date));
                                                mediaFolderItem.setId(item.key);
                                                // Unlike loadRoot, this calls the preview helper
                                                // even for a null or empty preview list. The helper
                                                // returns null in that case.
                                                String thumbUri = getBestPreviewUrl(item.previews);
                                                mediaFolderItem.setThumbNailUri(thumbUri);
                                                mediaFolders.add(mediaFolderItem);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                loaderCallback.onSuccess(mediaFolder, true);
                            }else{
                                // An unrecognised result is delivered as an empty success with
                                // loadMore set to true, not as a failure.
                                loaderCallback.onSuccess(null,true);
                            }
                        }

                        @Override
                        public void onFailiure(Reason reason) {
                            // A failed page is reported as an empty success. Its cursor is first
                            // released so the same page can be requested again.
                            loading.remove(pageKey);
                            loaderCallback.onSuccess(null,true);
                        }

                        @Override
                        public void onLoading() {
                            // The true flag lets the caller tell a next-page load apart from a
                            // first load.
                            loaderCallback.onLoading(true);
                        }
                    }
            );
        }
    }

    /**
     * Turns a FileItemResponse page into a folder of media items, storing the cursor and last-page
     * flag before the callback runs. item.file is read outside the per-item try, so every item
     * must carry a non-null file.
     */
    public void onFilesResponse(FileItemResponse data,LoaderCallback callback,boolean loadMore){
        MediaFolder mediaFolder = new MediaFolder(Source.CLOUD);
        mediaFolder.getSubFolders();
        ArrayList<MediaItem> mediaItems = mediaFolder.getMediaItems();
        List<FileItemResponse.Item> items = data.items;
        // The cursor is stored before the items are processed, so it is already updated when the
        // callback fires.
        next_key = data.next;
        isLastPage = data.last_page;

        if (items != null) {
            for(FileItemResponse.Item item : items) {

                FileItemResponse.File file = item.file;

                // object_type decides the item class. Items of any type other than video, audio or
                // image are dropped.
                if(file.object_type != null && file.object_type.equals("file.video")){
                    if(appcontext !=AppContext.MUSIC) {
                        try {
                            String thumbUri = getBestPreviewUrl(file.previews);
                            // A video with no Progressive stream gets a null uri and is still
                            // added. Audio, by contrast, falls back to the download URL.
                            String uri = getBestStreamUrl(file.streams);
                            MediaItem mediaItem = new VideoItem(uri,Source.CLOUD);
                            mediaItem.setTitle(file.name);
                            mediaItem.setDate(DateUtils.getDateTakenFromProximus(file.client_created_date));
                            mediaItem.setMimeType(file.mime_type);

                            if (file.metadata != null){
                                // Metadata is optional for videos in this handler. The duration
                                // passes through Double and is truncated by intValue, so 12.9
                                // becomes 12.
                                mediaItem.setDuration(new Double(file.metadata.duration).intValue());
                            }

                            mediaItem.setThumbNailUri(thumbUri);
                            mediaItems.add(mediaItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if(file.object_type != null && file.object_type.equals("file.audio")){
                    if(appcontext !=AppContext.GALLERY) {
                        try {
                            String thumbUri = getBestPreviewUrl(file.previews);
                            String uri = getBestStreamUrl(file.streams);
                            // With no Progressive stream the download URL is used. If that is also
                            // null, the track is built but not added.
                            if(uri==null){
                                uri = file.download_url;
                            }
                            MediaItem mediaItem = new MusicItem(uri,Source.CLOUD);
                            mediaItem.setTitle(file.name);
                            // metadata is read without a null check here, so a track without
                            // metadata throws inside the try and is logged and skipped.
                            mediaItem.setDuration(new Double(file.metadata.duration).intValue());
                            mediaItem.setDate(DateUtils.getDateTakenFromProximus(file.client_created_date));
                            mediaItem.setMimeType(file.mime_type);
                            mediaItem.setThumbNailUri(thumbUri);
                            if(uri!=null) {
                                mediaItems.add(mediaItem);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if(file.object_type != null && file.object_type.equals("file.image")){
                    if(appcontext !=AppContext.MUSIC) {
                        try {
                            String thumbUri = getBestPreviewUrl(file.previews);
                            // Images take the download URL directly; no stream lookup is done for
                            // them.
                            String uri = file.download_url;
                            MediaItem mediaItem = new ImageItem(uri,Source.CLOUD);
                            mediaItem.setTitle(file.name);
                            mediaItem.setDate(DateUtils.getDateTakenFromProximus(file.client_created_date));
                            mediaItem.setMimeType(file.mime_type);
                            mediaItem.setThumbNailUri(thumbUri);
                            mediaItems.add(mediaItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


        // Called even when items is null, which delivers an empty folder with the cursor still
        // updated.
        callback.onSuccess(mediaFolder,loadMore);
    }


    /**
     * Same conversion for a MediaResponse, whose items carry the file fields directly. Here the
     * cursor and last-page flag are set before the folder is built.
     */
    public void onMediaResponse(MediaResponse data,LoaderCallback callback,boolean loadMore){
        next_key = data.next;
        isLastPage = data.last_page;

        MediaFolder mediaFolder = new MediaFolder(Source.CLOUD);
        mediaFolder.getSubFolders();
        ArrayList<MediaItem> mediaItems = mediaFolder.getMediaItems();
        List<MediaResponse.Item> items = data.items;


        if (items != null) {
            for(MediaResponse.Item item : items) {

                if(item.object_type != null && item.object_type.equals("file.video")){
                    if(appcontext !=AppContext.MUSIC) {
                        try {
                            String thumbUri = getBestPreviewUrl(item.previews);
                            String uri = getBestStreamUrl(item.streams);
                            MediaItem mediaItem = new VideoItem(uri,Source.CLOUD);
                            mediaItem.setTitle(item.name);
                            mediaItem.setDate(DateUtils.getDateTakenFromProximus(item.client_created_date));
                            mediaItem.setMimeType(item.mime_type);
                            // Unlike onFilesResponse, video metadata is not null-checked here, so
                            // a video without metadata is logged and skipped.
                            mediaItem.setDuration(new Double(item.metadata.duration).intValue());
                            mediaItem.setThumbNailUri(thumbUri);
                            mediaItems.add(mediaItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if(item.object_type != null && item.object_type.equals("file.audio")){
                    if(appcontext !=AppContext.GALLERY) {
                        try {
                            String thumbUri = getBestPreviewUrl(item.previews);
                            String uri = getBestStreamUrl(item.streams);
                            if(uri==null){
                                uri = item.download_url;
                            }
                            MediaItem mediaItem = new MusicItem(uri,Source.CLOUD);
                            mediaItem.setTitle(item.name);
                            mediaItem.setDate(DateUtils.getDateTakenFromProximus(item.client_created_date));
                            mediaItem.setMimeType(item.mime_type);
                            // The duration is truncated to whole units by intValue. A missing
                            // metadata object throws inside the try, and the item is skipped.
                            mediaItem.setDuration(new Double(item.metadata.duration).intValue());
                            mediaItem.setThumbNailUri(thumbUri);
                            if(uri != null){
                                mediaItems.add(mediaItem);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if(item.object_type != null && item.object_type.equals("file.image")){
                    if(appcontext !=AppContext.MUSIC) {
                        try {
                            String thumbUri = getBestPreviewUrl(item.previews);
                            // Images use the download URL as is. A null URL is still added because
                            // no check is made.
                            String uri = item.download_url;
                            MediaItem mediaItem = new ImageItem(uri,Source.CLOUD);
                            mediaItem.setTitle(item.name);
                            mediaItem.setThumbNailUri(thumbUri);
                            mediaItem.setDate(DateUtils.getDateTakenFromProximus(item.client_created_date));
                            mediaItem.setMimeType(item.mime_type);
                            mediaItems.add(mediaItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Runs after the loop even for a null item list, giving an empty folder.
        callback.onSuccess(mediaFolder,loadMore);

    }

    /**
     * Returns the URL of the jpg image_preview whose width is closest to 512. For widths 256, 640
     * and 1024 the differences are 256, 128 and 512, so 640 wins. On a tie the earlier entry
     * stays, because only a strictly smaller difference replaces it. A null or empty list, no
     * match, or any exception gives null.
     */
    public String getBestPreviewUrl(List<Preview> thumbs){
        if(thumbs!=null && thumbs.size() > 0){
            int best = 512;
            int bestPrev = -1;
            int diff = -1;

            try {
                for(int i=0;i < thumbs.size();i++){
                    Preview preview = thumbs.get(i);

                    if(preview.object_type !=null && preview.object_type.equals("image_preview") &
                            preview.format.equals("jpg")){
                        int width = preview.width;
                        int df = Math.abs(best - width);
                        // A diff of -1 means no candidate yet, so the first matching preview is
                        // always taken.
                        if(diff == -1){
                            diff = df;
                            bestPrev = i;
                        }else{
                            if(df < diff){
                                diff = df;
                                bestPrev = i;
                            }
                        }
                    }
                }

                if(bestPrev !=-1) {
                    Preview pre = thumbs.get(bestPrev);
                    return pre.url;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the URL of the widest Progressive stream. For widths 480, 1080 and 720 it picks
     * 1080, and on equal widths the earlier one is kept. Starting at Integer.MIN_VALUE lets any
     * width qualify, including 0. It returns null when nothing matches. There is no try here, so a
     * stream with a null format throws to the caller, whose per-item catch drops that item.
     */
    public String getBestStreamUrl(List<Stream> streams){

        if(streams!=null && streams.size() > 0){
            int best = Integer.MIN_VALUE;
            int bestPrev = -1;

            for(int i=0;i < streams.size();i++){
                Stream preview = streams.get(i);
                if(preview.format.equals("Progressive")){
                    int width = preview.width;
                    if(width > best){
                        best=width;
                        bestPrev = i;
                    }
                }
            }

            if(bestPrev !=-1) {
                Stream pre = streams.get(bestPrev);
                return pre.url;
            }
        }

        return null;
    }

    /**
     * onSuccess gets false for a first page and true for later pages. A null folder with true
     * means paging ended or a later page failed. onFailiure is used only for first-page requests.
     */
    public interface LoaderCallback {
        void onSuccess(MediaFolder folder,boolean loadMore);
        void onFailiure(String error);
        void onLoading(boolean loadMore);
    }
}
