/*
 * Shares one media item by email or any app that accepts an ACTION_SEND text/html intent,
 * attaching an image through a content URI on the app's provider. For a non-LOCAL item, the
 * constructor fetches the image off the main thread with Picasso in GetBitMapFromPicasso, and
 * onPostExecute then calls loadImageCatch with Source.WEB. A LOCAL item calls loadImageCatch at
 * once with a null bitmap. loadImageCatch chooses the body builder (getMessage or
 * getMessageForGallary) and the attachment, then opens the chooser, so the constructor can return
 * before any dialog appears.
 */
package com.calvinix.mediaplayer.socialmediasharing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;

import com.squareup.picasso.Picasso;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.ImageItem;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.dortelix.sdk.CalviNixMediaItem;

import java.io.File;
import java.net.URLEncoder;

public class EmailHelper {

	private MediaItem mediaItem;
	private Context  context;
	
	public EmailHelper(Context context,MediaItem mediaItem2){
		this.context = context;
		this.mediaItem = mediaItem2;
		// Every non-LOCAL source takes the remote path. An image item uses its own URI and any
		// other item uses its thumbnail. The share still goes ahead if the download returns null.
		if(mediaItem2.getSource()!=Source.LOCAL)
			new GetBitMapFromPicasso(Source.WEB).execute(mediaItem2 instanceof ImageItem ? mediaItem2.getURI() : mediaItem2.getThumbNailUri());
		else
			loadImageCatch(null,Source.LOCAL);
			
	}
	
	private void loadImageCatch(Bitmap bitmap,Source source){
		Intent i = new Intent(android.content.Intent.ACTION_SEND); 
	 	 i.setType("text/html");
	 	 
	 	 i.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.email_share_subject)); 		
		 i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         if (source == Source.WEB) 
		 { 			
			 // Html.fromHtml turns the <br> and <a> markup from getMessage into styled text for
			 // the mail body.
			 i.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(getMessage()));
			 String url = "";
			 if (mediaItem != null)
				 url = mediaItem instanceof ImageItem ? mediaItem.getURI() : mediaItem.getThumbNailUri();
			 File tmpFile = CommonFunctions.createTempFile(context, url, bitmap);
			 // The attachment is added only when createTempFile returns an existing file.
			 // Otherwise the mail carries text only.
			 if (tmpFile != null && tmpFile.exists()) 
				 i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + context.getPackageName() + ".provider/" + tmpFile.getName() + "/image.jpg"));
			} else {
			 i.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(getMessageForGallary()));
			 String  uri = mediaItem.getURI();
				 File fi = null;
				 if(mediaItem.getSource()==Source.LOCAL){
					  fi = new File(uri);
					 if(fi!=null && fi.exists())
						 i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + context.getPackageName() + ".provider" + fi.getAbsolutePath() + "/image.jpg"));
				 }else{
					 fi = CommonFunctions.createTempFile(context,	uri, bitmap);
					 if(fi!=null && fi.exists())
						 i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + context.getPackageName() + ".provider/" + fi.getName() + "/image.jpg"));
				 }
			     
		}

		context.startActivity(Intent.createChooser(i, context.getResources().getString(
				R.string.dialog_title_share))); 
	}

    /**
     * On any encoding exception the input comes back unchanged.
     */
    private String urlEncode(String url)
    {
          try 
          {
                url=URLEncoder.encode(url, "UTF-8");
          } 
          catch (Exception ex) 
          {
          }
          return url;
    }

    
	/**
	 * Builds the HTML body as the greeting, a <br>, the share text, and a <br>, then the title. A
	 * throwing getter leaves its value as "".
	 */
	private String getMessage()
    {
		String msg = "";

	    String message = context.getResources().getString(R.string.hi_there)+"<br>"+
	    				 context.getResources().getString(R.string.share_message_video)+"  <br>";
	    msg += message;

	    
	    String enclosingUrl = "";
	    String video_url = "";
	    String vtitle = "";
	    try {
	    	enclosingUrl = mediaItem.getURI();
	    }
	    catch(Exception ex) { 
	    }
	    
        try {
        	video_url = mediaItem.getURI();
    	}
	    catch(Exception ex) { 
	    }
	  
    
        try {
        	vtitle = mediaItem.getTitle();
    	}
	    catch(Exception ex) { 
	    }
    
        if (mediaItem instanceof VideoItem) {
       
        	if(mediaItem.getSource()==Source.WEB) {
	        	msg += "<a href=\"" + video_url;
	            msg += "\">" + vtitle +"</a>";
        	}
        	else {
        		msg += "<a href=\"" + enclosingUrl;
        		msg += "\">" + vtitle +"</a>";
        	}
        } else {
            msg += vtitle;
        }

	    return msg;
    }
	
	private String getMessageForGallary()
    {
		String msg = "";
	    String message = context.getResources().getString(R.string.hi_there)+"<br>"+
	    				 context.getResources().getString(R.string.share_message_video)+"  <br>";	
	    
	    // A null media type keeps the video wording. Only IMAGE switches to the image wording.
	    if(mediaItem.getMediaType()!=null){
	    	if(mediaItem.getMediaType()==CalviNixMediaItem.MediaType.IMAGE)
	    		 message = context.getResources().getString(R.string.hi_there)+"<br>"+
    				 context.getResources().getString(R.string.share_message_image)+"  <br>";
	    }
	    
	    msg += message;
	    
	    try {
        	String vtitle = mediaItem.getTitle();
            msg += vtitle;
    	}
	    catch(Exception ex) { 
	    }
        
	    return msg;
    }

     class GetBitMapFromPicasso extends AsyncTask<String,Void,Bitmap>{

		Source source;
		public GetBitMapFromPicasso(Source source){
			this.source = source;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			loadImageCatch(result,source);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap_ = null;
			try {
				// get() loads synchronously, which works here because doInBackground runs on a
				// worker thread. Any failure is printed and gives a null bitmap.
				bitmap_ = Picasso.with(context).load(params[0])
				  		  .get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap_;
		}
	}
}
