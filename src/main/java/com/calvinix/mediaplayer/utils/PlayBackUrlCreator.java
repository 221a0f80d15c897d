/*
 * Turns a media item into a URL a player can open and hands it to a Result callback. create picks
 * the path: YouTube watch links go through createYoutubePlaybackUrl, which runs an asynchronous
 * extractor and reports from its callback. Any other item's URI is passed straight back with a
 * null MIME type. Failures arrive as an error code through onFailiure, and without a callback
 * nothing is reported.
 */
package com.calvinix.mediaplayer.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.calvinix.mediaplayer.YouTubeExtracter.YouTubeUriExtractor;
import com.calvinix.mediaplayer.YouTubeExtracter.YtFile;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.VideoItem;
import com.dortelix.sdk.service.http.util.MimeTypeMap;

public class PlayBackUrlCreator {

	private MediaItem mediaItem;
	private Context context;
	private Result result;
	private static final String TAG="PlayBackUrlCreator";
	/**
	 * Codes passed to onFailiure: URL_EMPTY when the URI is empty or no stream was picked,
	 * INVALID_MEDIA_ITEM when the item is null.
	 */
	public static final int URL_EMPTY=0;
	public static final int INVALID_MEDIA_ITEM=1;

	public interface Result{
		public void onSuccess(String playableUrl,String mimeType);
		public void onFailiure(int errorCode);
	}


	public PlayBackUrlCreator(Context context,MediaItem mediaItem,Result result) {

		this.context=context;
		this.mediaItem=mediaItem;
		this.result=result;

	}

	public void create(){

		if(mediaItem!=null && mediaItem instanceof VideoItem){
			VideoItem videoItem=(VideoItem)mediaItem;
			String videoUri = videoItem.getURI();
			// Only a URI containing the watch-page marker goes through extraction; any other video
			// URI, null included, is returned as is.
			if (videoUri != null && videoUri.contains("youtube.com/watch?v=")) {
				createYoutubePlaybackUrl();
			}else{
				if(result!=null){
					result.onSuccess(videoUri, null);
				}
			}
		}
		else if(mediaItem!=null){
			String videoUri = mediaItem.getURI();
			if(result!=null){
				result.onSuccess(videoUri, null);
			}
		}else{
			if(result!=null){
				result.onFailiure(INVALID_MEDIA_ITEM);
			}
		}

	}


	private void createYoutubePlaybackUrl(){
		String videoUri = mediaItem.getURI();

		if (!TextUtils.isEmpty(videoUri)) {
			YouTubeUriExtractor   ytEx = new YouTubeUriExtractor(context) {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

				}


				@Override
				public void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles) {
					// A null pick means no usable stream and is reported as URL_EMPTY; the shared
					// progress dialog is dismissed before either outcome.
					YtFile rstpUri =YouTubeModule.getBestYoutubeFile(ytFiles);
					com.calvinix.mediaplayer.utils.Progress.get(PlayBackUrlCreator.this.context).dissMiss();
					if (rstpUri == null) {
						if(PlayBackUrlCreator.this.result!=null){
							PlayBackUrlCreator.this.result.onFailiure(URL_EMPTY);
						}
					}
					else {
						if(PlayBackUrlCreator.this.result!=null){
							String url=rstpUri.getUrl();
							String ext= rstpUri.getMeta().getExt();

							// The MIME type comes from the stream's file extension, so this path
							// gives the player a type, unlike the direct paths that pass null.
							String mimeType=MimeTypeMap.mimeTypeFromExtension(ext);

							PlayBackUrlCreator.this.result.onSuccess(url, mimeType);
						}
					}
				}
			};

			ytEx.execute(new String[]{videoUri});

		}else{
			if(result!=null){
				result.onFailiure(URL_EMPTY);
			}
		}
	}


}
