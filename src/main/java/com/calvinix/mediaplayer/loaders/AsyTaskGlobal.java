/*
 * Fetches one URL as text and parses it with the shared Gson instance into the model chosen by the
 * Enums.TaskType passed to execute: a video list, a menu list, a Flickr, Facebook image or podcast
 * response. The background step stores the parsed model in the field for that type. onPostExecute
 * reads the same field back and hands it, together with the task type, to the
 * ServiceHandler.ServiceUpdates callback. isRunning is true from onPreExecute until onPostExecute
 * starts. Each instance serves one request, because the URL is fixed at construction and the type
 * comes from the first execute argument.
 */
package com.calvinix.mediaplayer.loaders;

import android.util.Log;

import com.calvinix.mediaplayer.model.FacebookImageData;
import com.calvinix.mediaplayer.model.FlickrAlbumBaseResponse;
import com.calvinix.mediaplayer.model.FlickrImageBaseResponse;
import com.calvinix.mediaplayer.model.FlickrPhotoStreamResponse;
import com.calvinix.mediaplayer.model.MenuItemList;
import com.calvinix.mediaplayer.model.PodcastCategoryList;
import com.calvinix.mediaplayer.model.PodcastChannel;
import com.calvinix.mediaplayer.model.PodcastItemsList;
import com.calvinix.mediaplayer.model.VideoItemList;
import com.calvinix.mediaplayer.service_handler.ServiceHandler;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.Enums;
import com.dortelix.compatibility.AsyncTask;

public class AsyTaskGlobal extends AsyncTask<Enums.TaskType, String, Void> {

    private final String LOG_TAG = "AsyTaskGlobal ";
    private String url;
    private VideoItemList videoItemList;
    private MenuItemList menuItemList;
    private FlickrAlbumBaseResponse flickrAlbumBaseResponse;
    private FlickrImageBaseResponse flickrImageBaseResponse;
    private FlickrPhotoStreamResponse flickrPhotoStreamResponse;
    /**
     * Set in onPreExecute and cleared at the start of onPostExecute. It is public, so other code
     * can read whether this task is still in flight.
     */
    public boolean isRunning = false;
    private ServiceHandler.ServiceUpdates uiUpdater;
    private FacebookImageData facebookImageData;
    /**
     * Recorded in doInBackground and read again in onPostExecute to pick which field to deliver,
     * so both steps switch on the same value.
     */
    private Enums.TaskType taskType;

    private PodcastCategoryList podcastCategoryList;

    private PodcastChannel podcastChannel;

    private PodcastItemsList podcastItemsList;

    /**
     * uiUpdater may be null. The task then still fetches and parses, but onPostExecute delivers
     * nothing.
     */
    public AsyTaskGlobal(String url_, ServiceHandler.ServiceUpdates uiUpdater) {
        this.url = url_;
        this.uiUpdater = uiUpdater;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isRunning = true;
    }

    @Override
    protected Void doInBackground(Enums.TaskType... params) {
        // Only the first argument is used. execute must be given at least one TaskType, because an
        // empty array fails here, before the try block.
        taskType = params[0];
        // A null response means nothing was fetched, and most cases below then leave their field
        // null.
        String response = ServiceHandler.getResponseString(url);
        Log.e("response : ", String.valueOf(response));
        try {
            // A parse exception in any case falls to the outer catch, so that case's field stays
            // null.
            switch (taskType) {
                case LOAD_VIDEO_CONTEXT_ITEMS:
                    if (response != null) {
                        videoItemList = CommonFunctions.getGsonObject().fromJson(response, VideoItemList.class);
                    }
                    break;
                case LOAD_FLICKR_PHOTOSTREAM_REQUEST:
                    if (response != null) {
                        flickrPhotoStreamResponse = CommonFunctions.getGsonObject().fromJson(response, FlickrPhotoStreamResponse.class);
                    }
                    break;
                case LOAD_FLICKR_BASE_ALBUM_REQUEST:
                    if (response != null)
                        flickrAlbumBaseResponse = CommonFunctions.getGsonObject().fromJson(response, FlickrAlbumBaseResponse.class);
                    break;
                case LOAD_FLICKR_ALBUM_IMAGE_REQUEST:
                    if (response != null)
                        flickrImageBaseResponse = CommonFunctions.getGsonObject().fromJson(response,FlickrImageBaseResponse.class);
                    break;
                case LOAD_MENU_ITEM:
                    if (response != null)
                        menuItemList=CommonFunctions.getGsonObject().fromJson(response,MenuItemList.class);
                    else menuItemList=new MenuItemList();
                    break;
                case LOAD_FB_IMAGE_REQUEST:
                    if(response!=null){
                        // This inner catch swallows parse errors. facebookImageData then stays
                        // null, and no callback fires for this request.
                        try{
                            facebookImageData =CommonFunctions.getGsonObject().fromJson(response,FacebookImageData.class);
                        }catch (Exception e){

                        }

                    }
                    break;
                case LOAD_SEARCH_REQUEST:
                    if (response != null) {
                        // Search results reuse the videoItemList field. The task type passed
                        // along, not the field, tells the callback which request finished.
                        videoItemList = CommonFunctions.getGsonObject().fromJson(response, VideoItemList.class);
                    }
                    break;
                case LOAD_PODCAST_CATEGORY_REQUEST:
                {
                Log.e("Tag", "PODCAST REQUEST");
                    if(response != null)
                        podcastCategoryList = CommonFunctions.getGsonObject().fromJson(response, PodcastCategoryList.class);
                    break;
                }
                case LOAD_PODCAST_CHANNEL_REQUEST:
                {
                    if(response != null)
                        podcastChannel = CommonFunctions.getGsonObject().fromJson(response, PodcastChannel.class);
                    break;
                }
                case LOAD_PODCAST_ITEM_REQUEST:
                {
                    if(response != null)
                        podcastItemsList = CommonFunctions.getGsonObject().fromJson(response, PodcastItemsList.class);

                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Cleared before delivery, so a callback that checks isRunning already sees the task as
        // finished.
        isRunning = false;
        if (uiUpdater != null) {
            // Video context, Flickr base album, menu and search results are delivered even when
            // null. Photostream, album image, FB image and podcast results are delivered only when
            // non-null, so for those a failed fetch produces no callback. For example,
            // LOAD_PODCAST_CHANNEL_REQUEST with a null response leaves podcastChannel null, and
            // the switch exits without calling uiUpdater.
            switch (taskType) {
                case LOAD_VIDEO_CONTEXT_ITEMS:
                    uiUpdater.onWebserviceLoadingCompleted(videoItemList, Enums.TaskType.LOAD_VIDEO_CONTEXT_ITEMS);
                    break;
                case LOAD_FLICKR_PHOTOSTREAM_REQUEST:
                    if (flickrPhotoStreamResponse != null)
                        uiUpdater.onWebserviceLoadingCompleted(flickrPhotoStreamResponse, Enums.TaskType.LOAD_FLICKR_PHOTOSTREAM_REQUEST);
                    break;
                case LOAD_FLICKR_BASE_ALBUM_REQUEST:
                    uiUpdater.onWebserviceLoadingCompleted(flickrAlbumBaseResponse, Enums.TaskType.LOAD_FLICKR_BASE_ALBUM_REQUEST);
                    break;
                case LOAD_FLICKR_ALBUM_IMAGE_REQUEST:
                    if (flickrImageBaseResponse != null)
                        uiUpdater.onWebserviceLoadingCompleted(flickrImageBaseResponse, Enums.TaskType.LOAD_FLICKR_ALBUM_IMAGE_REQUEST);
                    break;
                case LOAD_MENU_ITEM:
                        uiUpdater.onWebserviceLoadingCompleted(menuItemList,Enums.TaskType.LOAD_MENU_ITEM);
                    break;
                case LOAD_FB_IMAGE_REQUEST:
                    if(facebookImageData !=null)
                    uiUpdater.onWebserviceLoadingCompleted(facebookImageData, Enums.TaskType.LOAD_FB_IMAGE_REQUEST);
                    break;
                case LOAD_SEARCH_REQUEST:
                    uiUpdater.onWebserviceLoadingCompleted(videoItemList, Enums.TaskType.LOAD_SEARCH_REQUEST);
                    break;
                case LOAD_PODCAST_CATEGORY_REQUEST:
                    if(podcastCategoryList != null)
                        uiUpdater.onWebserviceLoadingCompleted(podcastCategoryList, Enums.TaskType.LOAD_PODCAST_CATEGORY_REQUEST);
                    break;
                case LOAD_PODCAST_CHANNEL_REQUEST:
                    if(podcastChannel != null)
                        uiUpdater.onWebserviceLoadingCompleted(podcastChannel, Enums.TaskType.LOAD_PODCAST_CHANNEL_REQUEST);
                    break;
                case LOAD_PODCAST_ITEM_REQUEST:
                    if(podcastItemsList != null)
                        uiUpdater.onWebserviceLoadingCompleted(podcastItemsList, Enums.TaskType.LOAD_PODCAST_ITEM_REQUEST);
                    break;
                default:
                    break;
            }
        }
    }
}
