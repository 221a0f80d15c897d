/*
 * Loads one folder, or one search result, from the first selected UPnP media server and turns the
 * reply into a MediaFolder of subfolders and media items. execute() runs onPreExecute, which
 * reports loading and sets INIT. doInBackground then calls createConnection, which sends the
 * browse or search request with connectionHandler as the reply target. When that handler gets
 * success it sets CONNECTED and calls doInBackground and onPostExecute itself, which read the
 * shared UPnPController.serverResponse and deliver onSuccess. On failure it retries, then reports
 * through a second loader created in ACCESS_DENIED. The state field is what lets these re-entrant
 * calls choose their branch.
 */
package com.calvinix.mediaplayer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.utils.LoggerWrap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jupnp.model.meta.Device;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.DIDLObject.Property;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.Photo;
import org.jupnp.support.model.item.VideoItem;

public class DLNALoader extends AsyncTask<String, Void, Object> {

	

	/**
	 * Receives the browse or search reply: what 0 means failure and 1 means a response is ready.
	 */
	private final ConnectionHandler connectionHandler=new ConnectionHandler();
	private final MediaServerSearchCapabilityHandler searchCapabilityHandler=new MediaServerSearchCapabilityHandler();
	/**
	 * Ids already turned into folders or media during the current load, so a container or item
	 * repeated in the reply is added once.
	 */
	private ArrayList<String> contentIds=new ArrayList<String>();
	public static enum LoaderQuery{SEARCH,BROWSE}
	public static enum State{INIT,CONNECTING,CONNECTED,LOADING,ACCESS_DENIED,POST_CONNECTED,LOADED}
	private State state=null;
	private LoaderCallBack loaderCallBack;
	private LoaderQuery loaderFilter;
    private Context mContext;
    private MediaFolder mediaFolder=new MediaFolder(Source.DLNA);
    private String searchCriteria=null;
	private long mStartIndex=0;
	/**
	 * Counts consecutive failed replies for this loader and is reset to 0 on success.
	 */
	private int accessDeniedSolver=0;
	private boolean isLodingMore;
	private SearchQueryType  searchQueryType;
	boolean loadImage,loadVideo,loadMusic;
	private MediaPlayerActivity activity;


	public static enum SearchQueryType {ALBUM_TYPE,ARTIST_TYPE,VIDEO_TYPE,IMAGE_TYPE,TITLE_TYPE,TRACK_TYPE,
		GENRE_TYPE}

	/**
	 * The context is cast to MediaPlayerActivity, so any other Context type throws
	 * ClassCastException. The folder id names the container to browse or search under.
	 */
	public DLNALoader(LoaderQuery queryFilter, SearchQueryType type,String query,Context context,String mediaFolderId,boolean loadVideo,boolean loadImage,boolean loadMusic,long startIndex,boolean isLodingMore){
		loaderFilter=queryFilter;
		searchCriteria=query;
		mContext=context;
		mediaFolder.setId(mediaFolderId);
		this.loadImage=loadImage;
		this.loadVideo=loadVideo;
		this.loadMusic=loadMusic;
		mStartIndex=startIndex;
		this.isLodingMore=isLodingMore;
		this.searchQueryType=type;
		activity = (MediaPlayerActivity)mContext;
	}
	
	private String searchKeyword=null;
	
	/**
	 * Creates a loader that starts in the given state, used to report a denied access.
	 */
	private DLNALoader(LoaderQuery queryFilter, SearchQueryType type,Context context,State accessDenied,MediaFolder mediaFolder,boolean loadVideo,boolean loadImage,boolean loadMusic,boolean isLodingMore){
		loaderFilter=queryFilter;
		mContext=context;
		state=accessDenied;
		this.loadImage=loadImage;
		this.mediaFolder=mediaFolder;
		this.loadVideo=loadVideo;
		this.loadMusic=loadMusic;
		this.isLodingMore=isLodingMore;
		this.searchQueryType=type;
		 activity = (MediaPlayerActivity)mContext;
	}
	
	public void setLoaderCallBack(LoaderCallBack callback){
		loaderCallBack=callback;
	}
	
	/**
	 * Forwards the server's search capability to the callback and records it in
	 * DLNAModule.previousDeviceSearchCapability. Message 1 means search is supported, 0 means it
	 * is not.
	 */
	private class MediaServerSearchCapabilityHandler extends Handler {
		
		public void handleMessage(final android.os.Message msg) {
			switch(msg.what){
			case 0:
				DLNAModule.previousDeviceSearchCapability=false;
				loaderCallBack.onSearchCapability(false,UPnPController.getSearchCapabilityProperties());
				break;
			case 1:
				DLNAModule.previousDeviceSearchCapability=true;
				loaderCallBack.onSearchCapability(true,UPnPController.getSearchCapabilityProperties());
				break;
			}
		}
	};

	
	
	/**
	 * Runs on the thread whose Looper it was created on, and calls the AsyncTask steps directly
	 * rather than through execute().
	 */
	private class ConnectionHandler extends Handler {
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case 0:
				accessDeniedSolver++;	
				// A failed search is never retried: it is reported at once.
				if(loaderFilter!=null&& loaderFilter==LoaderQuery.SEARCH){
					setState(State.ACCESS_DENIED);
					onPostExecute(null);
					return;
				}
				// Failures 1 to 3 resend the request, and the 4th starts a separate loader. That
				// loader's state is already ACCESS_DENIED, so onPreExecute skips onLoading,
				// doInBackground returns null and onPostExecute reports onFailiure.
				if(accessDeniedSolver>3){
					DLNALoader dlnaLoader=new DLNALoader(loaderFilter, searchQueryType, mContext, State.ACCESS_DENIED, mediaFolder, false, false, false,isLodingMore);
					dlnaLoader.setLoaderCallBack(loaderCallBack);
					dlnaLoader.execute();
				}else{
					createConnection();
					// The state is ACCESS_DENIED here only when no device is selected. Otherwise a
					// new reply will come back to this handler.
					if(getState()==State.ACCESS_DENIED){
						onPostExecute(null);
					}
				}
				break;

			case 1:
				// doInBackground is called here with the state CONNECTED, so it builds the folder
				// from the stored reply instead of connecting again.
				accessDeniedSolver=0;
				setState(State.CONNECTED);
				onPostExecute(doInBackground((String[]) null));
				break;
			}

		}
	};
	
	
	/**
	 * A browse asks for one page of 25 entries starting at mStartIndex. A search always starts at
	 * 0 with the filter "*". Either way the reply arrives later on connectionHandler.
	 */
	public void createConnection(){
		Device item=getCurrentDevice();
		// With no selected device, no request is sent and the state becomes ACCESS_DENIED, so the
		// failure is reported through onPostExecute.
		if(item!=null){
			DLNAModule.searchCapabilities(item, searchCapabilityHandler);
			setState(State.CONNECTING);
			if(loaderFilter==LoaderQuery.BROWSE){
				UPnPController.browseServer(mediaFolder.getId(), item, mStartIndex, 25L,connectionHandler);
			}else if(loaderFilter==LoaderQuery.SEARCH){
				UPnPController.searchServer(mediaFolder.getId(), searchCriteria, "*", item, 0, connectionHandler);
			}
		}else{
			setState(State.ACCESS_DENIED);
		}
	}


	public Device getCurrentDevice(){
		return GlobalAccess.getInstance().getFirstSelectedDevice();
	}
	
		
	/**
	 * The callback must be set before execute(), because onLoading is called without a null check.
	 * Loaders created already in a state skip this step.
	 */
	protected void onPreExecute() {
		super.onPreExecute();
		if(getState()==null){
			loaderCallBack.onLoading(isLodingMore,searchQueryType,loaderFilter);
			setState(State.INIT);
		}
	};
	
	@Override
	protected Object doInBackground(String... params) {
		
		// In INIT this only sends the request and returns null. onPostExecute then returns at
		// once, because the state is CONNECTING, unless no device made it ACCESS_DENIED.
		if(getState()==State.INIT){
			createConnection();
		}else if(getState()==State.CONNECTED){
			// Clearing the lists and contentIds makes each reply replace, not extend, what this
			// loader built before.
			mediaFolder.removeFolders();
			mediaFolder.removeMedias();
			// serverResponse is static and shared, so it holds whatever reply the controller
			// stored last.
			DIDLContent content=UPnPController.serverResponse.first;
			contentIds.clear();
			if(content!=null){
				makeAlbums(content.getContainers());
				List<Item> items=content.getItems();
				if(items.size()>0){
					makeItems(items);
				}
			}
			setState(State.LOADED);
			return mediaFolder;
		}
		return null;
	}
	

	/**
	 * Reached through AsyncTask and also called directly from ConnectionHandler. Every branch of
	 * the ACCESS_DENIED case calls onFailiure with the same message.
	 */
	protected void onPostExecute(Object albums) {
		super.onPostExecute(albums);
		String errorMessage;
		if(loaderCallBack!=null){
			if(getState()==State.ACCESS_DENIED){

				errorMessage=getErrorMessage();


				if(mediaFolder !=null && mediaFolder.getId()!=null){

					if(mediaFolder.getId().equals("0")){
						loaderCallBack.onFailiure(errorMessage, searchQueryType, loaderFilter);
					}else{
						loaderCallBack.onFailiure(errorMessage, searchQueryType, loaderFilter);
					}
				}else{
					loaderCallBack.onFailiure(errorMessage, searchQueryType, loaderFilter);
				}
				return;
			}else if(albums==null || getState()!=State.LOADED){
				return;
			}
			
			// Any exception thrown by onSuccess is logged here.
			try{
			loaderCallBack.onSuccess(albums,isLodingMore,searchQueryType,loaderFilter);
			}catch(Exception e){
				Log.e("DLNALoader", "onSuccess failed", e);
			}
		
		}
	}

	/**
	 * Prefers the controller's own error text and falls back to the access-denied string resource
	 * when that text is empty.
	 */
	private String getErrorMessage() {
		String errorMessage=UPnPController.getErrorMessage();

		if(TextUtils.isEmpty(errorMessage) && mContext!=null){
			errorMessage=mContext.getResources().getString(R.string.smb_access_denied);
		}
		return errorMessage;
	}

	/**
	 * The first container seen gives the loaded folder its parent id if it has none. Each child
	 * folder takes its item count from childCount when the server sends one. A date is reformatted
	 * to yyyy-MM-dd and kept only if the result is not empty.
	 */
	private void makeAlbums(List<Container> containers) { 
		
		Log.e("Dlna ", "album size: "+containers.size());
		for (Container container : containers) {
			String id=container.getId();
			if(!contentIds.contains(id)){
				contentIds.add(id);
			}else{
				continue;
			}
			if(mediaFolder.getParentId()==null){
				mediaFolder.setParentId(container.getParentID());
			}
			String folderName= container.getTitle();
			MediaFolder folder=new MediaFolder(id,folderName,Source.DLNA);
			folder.setParentId(container.getParentID());
			if(container.getChildCount()!=null){
				int albumChildCount=container.getChildCount();
				folder.setItemCount(albumChildCount);
			}

			for (Property property : container.getProperties()) {
				if (property != null && property.getDescriptorName().equals("date")) {
					String dateModified = property.getValue().toString();
					dateModified = DateUtils.getDateTaken(dateModified, "yyyy-MM-dd");
					if (!TextUtils.isEmpty(dateModified)) {
						folder.setDate(dateModified);
					}
				}
				
				if (property!=null && property.getDescriptorName().equals("albumArtURI")) {
					String thumbNailUri=property.getValue().toString();
					if(!TextUtils.isEmpty(thumbNailUri)){
						folder.setThumbNailUri(thumbNailUri);
					}
				}
			}


			mediaFolder.addFolder(folder);
		}
	}

	
	
	/**
	 * Each item goes to the folder only if its type matches an enabled flag. With loadMusic false,
	 * for example, audio items are skipped.
	 */
	public void makeItems(List<Item> items){
		Log.e("Dlna ", "items size: "+items.size());

		// Counts every unique item, including those skipped by the type flags. For audio, image,
		// audio with only music enabled, the two music items get indexes 0 and 2.
		int itemIndex=0;

		for (Item item : items) {
			String id=item.getId();
			if(!contentIds.contains(id)){
				contentIds.add(id);
			}else{
				continue;
			}
			
			if(mediaFolder.getParentId()==null){
				mediaFolder.setParentId(item.getParentID());
			}

			if(item instanceof AudioItem && loadMusic){
				com.calvinix.mediaplayer.model.MusicItem audio=createAudioItem((AudioItem) item);
				audio.setIndex(itemIndex);
				mediaFolder.addMedia(audio);
			}else if(item instanceof VideoItem && loadVideo){
				com.calvinix.mediaplayer.model.VideoItem video=createVideoItem((VideoItem) item);
				// With no albumArtURI property, the thumbnail becomes "DLNA" followed by the media
				// URI.
				if(TextUtils.isEmpty(video.getThumbNailUri())){
					video.setThumbNailUri("DLNA"+video.getURI());
				}
				video.setIndex(itemIndex);
				mediaFolder.addMedia(video);
			}else if(item instanceof ImageItem && loadImage){
				com.calvinix.mediaplayer.model.ImageItem image=createImageItem((ImageItem)item);
				String cl=item.getClazz().getValue();
				if (Photo.CLASS.getValue().equals(cl)) {
					Photo photo = new Photo(item);
					Log.v("Photo", "Photo");
				} 
				image.setIndex(itemIndex);
				mediaFolder.addMedia(image);
			}
			itemIndex++;
		}

	}

	/**
	 * Writes the bitmap in PNG format to ZappoCache/<name>.jpg under external storage and returns
	 * the absolute path. It returns "" if the directory is missing or the write fails.
	 */
	public String save(final String name,Bitmap fileName) {
		String path="";
		OutputStream fOut = null;
		try {
			File file1 = new File(Environment.getExternalStorageDirectory().toString(), "ZappoCache/"+name+".jpg");
			fOut = new FileOutputStream(file1);

			fileName.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			path=file1.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fOut!=null){
				try{
					fOut.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return path;
	}


	
	/**
	 * The stream URI, duration, MIME type, bitrate, size and bits per sample all come from the
	 * first resource. Each property feeds at most one field, because the checks form an else-if
	 * chain.
	 */
	private com.calvinix.mediaplayer.model.MusicItem createAudioItem(AudioItem audioItem) {

		String title=audioItem.getTitle();
		String source="";
		if(audioItem.getResources().size()>0){
			source=audioItem.getResources().get(0).getValue();
		}

		com.calvinix.mediaplayer.model.MusicItem audio=new com.calvinix.mediaplayer.model.MusicItem(source,Source.DLNA);
		audio.setTitle(title);


		List<Property<?>> properties = audioItem.getProperties();
		final int size = properties.size();
		for (int i = 0; i < size; i++) {
			Property prop = properties.get(i);
			if (prop != null) {
				if (prop.getDescriptorName().equals("albumArtURI")) {
					String url=prop.getValue().toString();
					if(!TextUtils.isEmpty(url)){
						audio.setThumbNailUri(url);
					}
				} else if (prop.getDescriptorName().equals("date")) {
					String dateModified = prop.getValue().toString();
					dateModified = DateUtils.getDateTaken(dateModified, "yyyy-MM-dd");
					if (!TextUtils.isEmpty(dateModified)) {
						audio.setDate(dateModified);
					}
				} else if(prop instanceof DIDLObject.Property.UPNP.GENRE){
					
					String children = prop.getValue().toString();
					if(!TextUtils.isEmpty(children)){
						audio.setGenre(children);
					}
				} else if(prop instanceof DIDLObject.Property.UPNP.ALBUM){
					String album = prop.getValue().toString();
					if(!TextUtils.isEmpty(album)){
						audio.setAlbumName(album);
					}
				} else if(prop instanceof DIDLObject.Property.UPNP.ARTIST){
					String artist = prop.getValue().toString();
					if(!TextUtils.isEmpty(artist)){
						audio.setArtistName(artist);
					}
				} 
			}
		}
		
		List<Res> resources = audioItem.getResources();
		if(resources!=null && resources.size()>0){
			Res res=resources.get(0);
			String duration=res.getDuration();
			audio.setDurationString(duration);
			audio.setDuration((int)durationTextToMs(duration));
			String c_fmt=res.getProtocolInfo().getContentFormat();
			if(c_fmt!=null){
				audio.setMimeType(c_fmt);
			}
			if(res.getBitrate()!=null){
				audio.bitRate=res.getBitrate();
			}
			if(res.getSize()!=null){
				audio.fileSize=res.getSize();
			}
			if(res.getBitsPerSample()!=null){
				audio.bitsPerSample=res.getBitsPerSample();
			}
		}
		
		return audio;
	}

	/**
	 * Despite the name, this returns whole seconds. "0:03:25.500" contains a dot, so the pattern
	 * HH:mm:ss.SSS parses it in UTC to 205500 ms, which becomes 205. Empty or unparsable text
	 * gives 0.
	 */
	@SuppressLint("SimpleDateFormat")
	public long durationTextToMs(String text){
		long duration=0;
		if(TextUtils.isEmpty(text)){
			return 0;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(text.contains(".") ? "HH:mm:ss.SSS" : "HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date date=dateFormat.parse(text);
			duration=date.getTime();
			duration=(duration/1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}


	/**
	 * Duration and MIME type come from the first resource, and its URI also serves as the video's
	 * id.
	 */
	private com.calvinix.mediaplayer.model.VideoItem createVideoItem(VideoItem videoItem) {
		String title=videoItem.getTitle();
		String source="";
		int duration=0;
		String c_fmt=null;
		List<Res> resources = videoItem.getResources();
		if(resources!=null && resources.size()>0){
			Res res=resources.get(0);
			source=res.getValue();
			String durationText=res.getDuration();
			duration=(int)durationTextToMs(durationText);
			c_fmt=res.getProtocolInfo().getContentFormat();
		}
		
		com.calvinix.mediaplayer.model.VideoItem video=new com.calvinix.mediaplayer.model.VideoItem(source,Source.DLNA);
		video.setTitle(title);
		if(c_fmt!=null){
			video.setMimeType(c_fmt);
		}
		video.setDuration(duration);
		video.setId(source);
		for (Property prop : videoItem.getProperties()) {
			if (prop != null && prop.getDescriptorName().equals("albumArtURI")) {
				String url=prop.getValue().toString();
				if(!TextUtils.isEmpty(url)){
					video.setThumbNailUri(url);
				}
			}
			if (prop != null && prop.getDescriptorName().equals("date")) {
				String dateModified = prop.getValue().toString();
				dateModified = DateUtils.getDateTaken(dateModified, "yyyy-MM-dd");
				if (!TextUtils.isEmpty(dateModified)) {
					video.setDate(dateModified);
				}
			}
		}
		return video;
	}
	
	


	/**
	 * Picks the large or medium DLNA profile resource when one exists, otherwise the first. Its
	 * URI and content format become the image source and MIME type.
	 */
	private com.calvinix.mediaplayer.model.ImageItem createImageItem(ImageItem imageItem){
		
		String title=imageItem.getTitle();
		String source="";
		String c_fmt=null;
		List<Res> resources = imageItem.getResources();
		if(resources!=null&&resources.size()>0){
			Res res=getBestResourceFromTheList(resources);
			if(res==null){
				res=resources.get(0);
			}
			source=res.getValue();
			c_fmt=res.getProtocolInfo().getContentFormat();
		}

		com.calvinix.mediaplayer.model.ImageItem image=new com.calvinix.mediaplayer.model.ImageItem(source,Source.DLNA);
		image.setTitle(title);
		if(c_fmt!=null){
			image.setMimeType(c_fmt);
		}
		
		for (Property prop : imageItem.getProperties()) {
			if (prop != null && prop.getDescriptorName().equals("albumArtURI")) {
				String url=prop.getValue().toString();
				if(!TextUtils.isEmpty(url)){
					image.setThumbNailUri(url);
				}
			}
			
			// This runs once per property, until some thumbnail is set. An albumArtURI that comes
			// later in the list still replaces it. An item with no properties gets no thumbnail
			// from this step.
			try {
				// Without a thumbnail, use the resource with the smallest horizontal resolution
				if(TextUtils.isEmpty(image.getThumbUri()) && TextUtils.isEmpty(image.getThumbNailUri())){
					List<Res> resList=imageItem.getResources();
					int maxHeight=0;
					for (Res res : resList) {
						if(maxHeight==0){
							maxHeight=res.getResolutionX();
							image.setThumbNailUri(res.getValue());
						}else if(res.getResolutionX()<maxHeight){
							maxHeight=res.getResolutionX();
							image.setThumbNailUri(res.getValue());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
						
			if (prop != null && prop.getDescriptorName().equals("date")) {
				String dateModified = prop.getValue().toString();
				dateModified = DateUtils.getDateTaken(dateModified, "yyyy-MM-dd");
				if (!TextUtils.isEmpty(dateModified)) {
					image.setDate(dateModified);
				}
			}
		}
		return image;
	}
	
	/**
	 * Upper-cases each resource's protocol info and looks for a DLNA.ORG_PN profile containing
	 * "_LRG", then in a second pass "_MED". It returns the first match, else the first resource,
	 * else null for an empty list.
	 */
	private Res getBestResourceFromTheList(List<Res> resources) {
		Res res=null;
		try {
			for (Res res1 : resources) {
				String c_fmt=res1.getProtocolInfo().toString();
				c_fmt=c_fmt.toUpperCase();
				int index=c_fmt.indexOf("DLNA.ORG_PN");
				if(index!=-1){
					if(c_fmt.contains("_LRG")){
						res=res1;
						break;
					}
				}
			}
			
			if(res==null){
				for (Res res1 : resources) {
					String c_fmt=res1.getProtocolInfo().toString();
					c_fmt=c_fmt.toUpperCase();
					int index=c_fmt.indexOf("DLNA.ORG_PN");
					if(index!=-1){
						if(c_fmt.contains("_MED")){
							res=res1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception in either pass keeps any match already found and falls through to the
			// first-resource fallback.
			e.printStackTrace();
			LoggerWrap.getLogger(DLNALoader.class).error("exception in getBestResourceFromTheList "+e.getMessage());
			
		}
		if(res==null && resources.size()>0){
			res=resources.get(0);
		}
		return res;
	}


	/**
	 * Results, failures and the loading start are reported with the query type and filter the
	 * loader was created with, so one listener can serve several loaders.
	 */
	public static interface LoaderCallBack {
		void onSuccess(Object albums,boolean isLodingMore,SearchQueryType type,LoaderQuery filter);
		void onFailiure(String errorMsg,SearchQueryType type,LoaderQuery filter);
		void onLoading(boolean isLodingMore,SearchQueryType type,LoaderQuery filter);
		void onSearchCapability(boolean canSearch,List<String> properties);
	}
	
	/**
	 * The state is read by every step to choose its branch, and is set from both the task and the
	 * handlers.
	 */
	public void setState(State state){
		this.state=state;
	}

	public State getState(){
		return state;
	}

	
}
