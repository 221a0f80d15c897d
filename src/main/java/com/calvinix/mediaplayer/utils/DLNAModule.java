/*
 * Connects the app's media model to the UPnP/DLNA media servers that UPnPController has
 * discovered. getAllDlnaMediaServers turns that discovery map into a root folder with one
 * subfolder per server, uses device icons as thumbnails and hands the devices to GlobalAccess.
 * Browse and search requests are passed on with a Handler. ContentLoader then reads the DIDL
 * content stored in UPnPController.serverResponse, converts it into MediaFolder and MediaItem
 * objects and passes the folder to a CallBack. searchCapabilities keeps static state about the
 * last device queried, and the static helpers open streams from local paths or HTTP URLs.
 */
package com.calvinix.mediaplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.calvinix.mediaplayer.dlna.DeviceForMediaServer;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MusicItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.dortelix.compatibility.CopyOnWriteMap;
import com.dortelix.sdk.model.Renderer;
import com.dortelix.sdk.service.upnp.UPnPController;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.Pair;
import com.dortelix.sdk.utils.Triple;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;

public class DLNAModule extends AbstractContentDirectoryService {

	private  GlobalAccess globalAccess;
	
	/**
	 * Device whose search capabilities were last asked for; searchCapabilities compares it with
	 * the next device by UDN string, ignoring case.
	 */
	private static Device previousDevice=null;
	
	/**
	 * 0 means no repeat call has yet been made for previousDevice; set to 1 by the first repeat,
	 * so a device without search capability gets at most one extra capability request.
	 */
	private static int searchCapabilityReloadCounter=0;
	
	/**
	 * Read by searchCapabilities but not set in this class; when true, a repeat call for the same
	 * device is answered with handler message 1 and no request.
	 */
	public static boolean previousDeviceSearchCapability = false;
	
	private static final String TAG = "DLNAModule";

	private Context mContext;
	
	private PreferenceManager preferenceManager;
	
	/**
	 * preferenceManager stays null when no Context is given.
	 */
	public DLNAModule(Context context) {
		globalAccess=GlobalAccess.getInstance();
		mContext= context;
		if(context != null){
			preferenceManager = PreferenceManager.getPrefs(context);
		}
	}

	/**
	 * The root folder has id "0" and title "DLNA", and each server becomes a subfolder that also
	 * has id "0", titled with the triple's first element. A server whose icon lookup throws is
	 * logged and skipped: its folder was already added, but it gets no entry in the device list.
	 */
	public MediaFolder getAllDlnaMediaServers() {

		MediaFolder mediaFolder = new MediaFolder("0", "DLNA", Source.DLNA);
		ArrayList<MediaFolder> albumsList = mediaFolder.getSubFolders();
		// Keyed by device UDN; each triple holds the display title (o1) and the Device (o2).
		CopyOnWriteMap<String, Triple<String,Device,Renderer>> serverResponse = UPnPController.getMediaServers();

		Device device = null;

		MediaFolder album = null;
		LinkedList<DeviceForMediaServer> deviceList = new LinkedList<DeviceForMediaServer>();

		for (String udn : serverResponse.keySet()) {
			try {
				Triple<String, Device, Renderer> deviceTriple = serverResponse.get(udn);
				device = deviceTriple.o2;

				album = new MediaFolder("0", deviceTriple.o1, Source.DLNA);

				albumsList.add(album);
				
				// use the device icon as the folder image
		            if (device instanceof RemoteDevice && device.hasIcons()) {
		            	RemoteDevice remoteDevice = (RemoteDevice)device;
		            	String URI =remoteDevice.getIdentity().getDescriptorURL().getProtocol() + "://"+remoteDevice.getIdentity().getDescriptorURL().getAuthority() + getBestIcon(device.getIcons()).toString();
		            	album.setThumbNailUri(URI);
		            	Log.v("DLNA","DEVICE ICON URI1"+album.getTitle()+" : "+URI);
		            }
		            else {
		              // Without a RemoteDevice, host and port are taken from the first IPv4:port
		              // match in the identity's string form.
		              Pattern p = Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\:[0-9]{1,5}");
		              Matcher m = p.matcher( device.getIdentity().toString() );
		              String ipAddress = null;
		              if ( m.find() ) {
		            	  ipAddress = m.group();
		              }
		              
		              if (device.hasIcons()) {
		        			URI iconUri = getBestIcon(device.getIcons());
		        			String iconUrl = "http://" + ipAddress + iconUri.toString();
		        			album.setThumbNailUri(iconUrl);
		        			Log.v("DLNA","DEVICE ICON URI"+album.getTitle()+" : "+iconUrl);
			            }
		            }

				deviceList.add(new DeviceForMediaServer(device,udn, null));

			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Replaces the stored device list on each call with the devices collected in this pass.
		globalAccess.setAllMediaServers(deviceList);
		return mediaFolder;
		}

	/**
	 * Starts with the first icon's URI and switches to a strictly wider icon only when that icon
	 * has a non-empty path. With widths 48, 120 and 120, the first 120-wide icon wins. Callers
	 * check hasIcons first, because an empty array would fail at icons[0].
	 */
	private URI getBestIcon(Icon[] icons) {
		URI uri = icons[0].getUri();
        int width = 0;
		for (Icon icon : icons) {
            if (icon.getWidth() > width) {
				URI currUri = icon.getUri();
				if (currUri != null && currUri.getPath() != null && !currUri.getPath().isEmpty()) {
					width = icon.getWidth();
					uri = icon.getUri();
				}
            }
        }
		return uri;
	}

	/**
	 * Returns the devices in the map's key iteration order.
	 */
	public List<Device> getServerDevices() {

		CopyOnWriteMap<String, Triple<String, Device, Renderer>> serverResponse = UPnPController.getMediaServers();
		Triple<String, Device, Renderer> deviceTriple=null;
		List<Device> listDevices = new ArrayList<Device>();
		Device device=null;
		for (String udn : serverResponse.keySet()) {
			deviceTriple = serverResponse.get(udn);

			device =  deviceTriple.o2;
			listDevices.add(device);
		}
		return listDevices;
	}

	/**
	 * Passes a page size of 25 to browseServer; the only output path is the handler passed on, and
	 * this method itself returns null.
	 */
	public MediaFolder getAllFoldersOfaMediaServer(String objectId, Device device,
			long childCount, Handler handler) {

		UPnPController.browseServer(objectId, device, childCount, Long.valueOf(25), handler);

		return null;
	}

	public MediaFolder getResultOfMediaServerSearch(String objectId, String searchCriteria,
			Device device, long childCount, Handler handler) {

		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again; for example, my "x" becomes dc:title contains "my \"x\"". Results are
		// sorted by "title".
		UPnPController.searchServer(objectId, new StringBuilder().append("dc:title contains \"").append(searchCriteria.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"").toString(),
				"title", device, childCount, handler);

		return null;
	}

	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag,
			String filter, long firstResult, long maxResults, SortCriterion[] orderby)
			throws ContentDirectoryException {

		return null;
	}



	/**
	 * For the same device, the handler gets message 1 when the capability flag is true and message
	 * 0 otherwise. The first repeat without capability sends one more request, and later repeats
	 * only send 0. A different device resets the counter and always sends a request.
	 */
	public static void searchCapabilities(Device device, Handler handler) {
		if(previousDevice!=null&&previousDevice.getIdentity().getUdn().getIdentifierString().equalsIgnoreCase(device.getIdentity().getUdn().getIdentifierString())){
			if(previousDeviceSearchCapability){
				handler.sendEmptyMessage(1);
				searchCapabilityReloadCounter=1;
			}else{
				//Reload only search capabilities for the same device
				if(searchCapabilityReloadCounter==0){
					UPnPController.searchCapabilitiesServer(device, handler);	
				}
				searchCapabilityReloadCounter=1;
				handler.sendEmptyMessage(0);
			}
		}else{
			previousDevice = device;
			searchCapabilityReloadCounter=0;
			UPnPController.searchCapabilitiesServer(device, handler);
		}
	}
	
	
	/**
	 * Receives the folder built by ContentLoader; it is called on the loader's own thread, not on
	 * a Handler.
	 */
	public interface CallBack{
		public void onLoaded(MediaFolder mediaFolder);
	}
	
	/**
	 * Builds a single folder for the given id. The subfolder and item lists obtained from
	 * mediaFolder in the constructor are filled by run().
	 */
	public static class ContentLoader extends Thread{

		MediaFolder mediaFolder;
		ArrayList<MediaFolder> subFolders;
		ArrayList<MediaItem> subItems;
		private CallBack callBack;

		public ContentLoader(CallBack callBack,String id) {
			mediaFolder=new MediaFolder(Source.DLNA);
			subFolders=mediaFolder.getSubFolders();
			subItems=mediaFolder.getMediaItems();
			this.callBack=callBack;
			mediaFolder.setId(id);
			setName("MediaServers | ContentLoader");
		}

		@Override
		public void run() {

			// Clearing first means a second call to run() rebuilds the lists instead of appending
			// to them.
			subFolders.clear();
			subItems.clear();
			SimpleDateFormat dateMask1 = new SimpleDateFormat("MM/dd/yyyy");
			SimpleDateFormat dateMask2 = new SimpleDateFormat("yyyy-MM-dd");

			// Uses whatever DIDL content is stored in the shared UPnPController.serverResponse
			// when run() executes, so the browse or search result must be stored before the loader
			// runs.
			DIDLContent didlContent = UPnPController.serverResponse.first;

			makeAlbums(didlContent.getContainers());
			makeItems(didlContent.getItems());

			// Containers are converted before items, so the folder is complete when the callback
			// gets it.
			callBack.onLoaded(mediaFolder);
		}
		/**
		 * For each container, a "date" property is formatted as yyyy-MM-dd and an "albumArtURI"
		 * property becomes the thumbnail. Empty results are ignored, and a later property with the
		 * same name overrides an earlier one. The item count is set only when the server reports
		 * childCount.
		 */
		private void makeAlbums(List<Container> containers) {
			for (Container container : containers) {
				String id=container.getId();
				String title=container.getTitle();
				MediaFolder mediaItem=new MediaFolder(id,title,Source.DLNA);
				mediaItem.setParentId(container.getParentID());
				if (container.getChildCount() != null) {
					int albumChildCount = container.getChildCount().intValue();
					mediaItem.setItemCount(albumChildCount);
				}
				
				for (DIDLObject.Property property : container.getProperties()) {
					if ( property !=null && property.getDescriptorName().equals("date") ) {  
				        final String dateModified = DateUtils.getDateTaken(property.getValue().toString(),"yyyy-MM-dd");
				        if ( !TextUtils.isEmpty(dateModified) )  {
				        	mediaItem.setDate(dateModified);
				        }
					    
					}
					if ( property !=null && property.getDescriptorName().equals("albumArtURI") ) {  
				        final String albumArtUri = property.getValue().toString();
				        if ( !TextUtils.isEmpty(albumArtUri) )  {
				        	mediaItem.setThumbNailUri(albumArtUri);
				        }
					    
					}
				 }
				
				subFolders.add(mediaItem);
			}
		}

		/**
		 * Only video and image items are converted. Others are skipped without using an index, so
		 * the indexes stay contiguous: video, audio, image gives indexes 0 and 1.
		 */
		public void makeItems(List<Item> items) {
			int index=0;
			for (Item item : items) {

				if(item instanceof VideoItem){
					com.calvinix.mediaplayer.model.VideoItem videoItem = createVideoItem((VideoItem) item);
					videoItem.setIndex(index);
					subItems.add(videoItem);
					index++;
				}else if(item instanceof ImageItem){
					com.calvinix.mediaplayer.model.ImageItem imageItem = createImageItem((ImageItem) item);
					imageItem.setIndex(index);
					subItems.add(imageItem);
					index++;
				}
			}
		}
		
		/**
		 * Thumbnail and date come from the properties; duration text, numeric duration and MIME
		 * type come from the first resource.
		 */
		private MusicItem createAudioItem(AudioItem audioItem) {
			String title = audioItem.getTitle();
			String path = audioItem.getResources().get(0).getValue();
			MusicItem musicItem = new MusicItem(path,Source.DLNA);
			musicItem.setTitle(title);
			final List<DIDLObject.Property<?>> audioProperties = audioItem.getProperties();
			final int size = audioProperties.size();
			for (int  i = 0; i < size; i++) {
				DIDLObject.Property property = audioProperties.get(i);
				 if ( property !=null && property.getDescriptorName().equals("albumArtURI") ) {  
				        final String albumArtUri = property.getValue().toString();
				        if ( !TextUtils.isEmpty(albumArtUri) )  {
				        	musicItem.setThumbNailUri(albumArtUri);
				        }
					    
				 }
				if ( property !=null && property.getDescriptorName().equals("date") ) {  
			        final String dateModified = DateUtils.getDateTaken(property.getValue().toString(),"yyyy-MM-dd");
			         if ( !TextUtils.isEmpty(dateModified) )  {
			        	 musicItem.setDate(dateModified);
			         }
				    
				}
			 }
			final List<Res> audioResources = audioItem.getResources();
			if ( audioResources != null && audioResources.size() > 0 ) {
				final Res res = audioResources.get(0);
				final String durationString = res.getDuration();
				musicItem.setDurationString(durationString);
				final long duration = durationTextToMs(durationString );
				musicItem.setDuration((int) duration);
				final String mimeType = res.getProtocolInfo().getContentFormat();
                if ( mimeType != null )  {
                	musicItem.setMimeType(mimeType);
                }
			}
			return musicItem;
		}
		
		/**
		 * Despite the name, returns whole seconds: "1:02:03.500" parses as 3723500 ms since the
		 * UTC epoch, then / 1000 gives 3723. Null or empty text gives 0. Text without the ".SSS"
		 * part is parsed as "HH:mm:ss".
		 */
		public long durationTextToMs(final String durationText ) {
			
			long durationMs = 0L;
			if ( TextUtils.isEmpty(durationText) ) {
				return durationMs;
			}
			// The pattern is chosen by whether the text has a fractional part: "00:01:05" uses
			// HH:mm:ss, and "00:01:05.250" uses HH:mm:ss.SSS.
			final SimpleDateFormat mask = new SimpleDateFormat(durationText.contains(".") ? "HH:mm:ss.SSS" : "HH:mm:ss");
	        // UTC keeps the local time zone offset out of the parsed epoch value, so "00:00:05"
	        // gives 5000 ms before the division.
	        mask.setTimeZone(TimeZone.getTimeZone("UTC"));
	        try {
				durationMs = mask.parse(durationText).getTime();
				durationMs = durationMs/1000;
			  
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return durationMs;
		}

		/**
		 * Uses only the first resource. With no resources, the URI and duration text are "", the
		 * duration is 0 and no MIME type is set.
		 */
		private com.calvinix.mediaplayer.model.VideoItem createVideoItem(VideoItem videoItem) {

			String title= videoItem.getTitle();
			String uri="";
			String durationText = "";
			String mimeType = null;
			int duration=0;
			List<Res> resources = videoItem.getResources();
			
			if(resources!=null&&resources.size()>0){
				Res res = resources.get(0);
				uri = res.getValue();
				durationText = res.getDuration();
				duration = (int) durationTextToMs(durationText);
				mimeType = res.getProtocolInfo().getContentFormat();
			}


			com.calvinix.mediaplayer.model.VideoItem mediaItem=new com.calvinix.mediaplayer.model.VideoItem(uri,Source.DLNA);
			mediaItem.setTitle(title);
			
			if(mimeType != null){
				mediaItem.setMimeType(mimeType);
			}
			
			// Both overloads are set, one with the raw text and one with the parsed number.
			mediaItem.setDuration(durationText);
			mediaItem.setDuration(duration);
			
			for (DIDLObject.Property property : videoItem.getProperties()) {
				
				 if ( property !=null && property.getDescriptorName().equals("albumArtURI") ) {  
				        final String albumArtUri = property.getValue().toString();
				        if ( !TextUtils.isEmpty(albumArtUri) )  {
				        	mediaItem.setThumbNailUri(albumArtUri);
				        }
					    
				 }
				if ( property !=null && property.getDescriptorName().equals("date") ) {  
			        final String dateModified = DateUtils.getDateTaken(property.getValue().toString(),"yyyy-MM-dd");
			         if ( !TextUtils.isEmpty(dateModified) )  {
			        	 mediaItem.setDate(dateModified);
			         }
				    
				}
			 }
			
			return mediaItem;
		}

		/**
		 * The resource comes from getBestResourceFromTheList, and the first resource is the
		 * fallback when that returns null.
		 */
		private com.calvinix.mediaplayer.model.ImageItem createImageItem(ImageItem imageItem) {

			String title= imageItem.getTitle();
			String uri="";
			List<Res> resources = imageItem.getResources();
			String mimeType = null;
			if(resources!=null&&resources.size()>0){
				Res res = getBestResourceFromTheList(resources);
				if(res == null){
					res = resources.get(0);
				}
				mimeType = res.getProtocolInfo().getContentFormat();
				uri = res.getValue();
			}


			com.calvinix.mediaplayer.model.ImageItem mediaItem=new com.calvinix.mediaplayer.model.ImageItem(uri,Source.DLNA);
			mediaItem.setTitle(title);
			
			if(mimeType != null){
				mediaItem.setMimeType(mimeType);
			}
			
			for (DIDLObject.Property property : imageItem.getProperties()) {
				
				 if ( property !=null && property.getDescriptorName().equals("albumArtURI") ) {  
				        final String albumArtUri = property.getValue().toString();
				        if ( !TextUtils.isEmpty(albumArtUri) )  {
				        	mediaItem.setThumbNailUri(albumArtUri);
				        }
					    
				 }
				if ( property !=null && property.getDescriptorName().equals("date") ) {  
			        final String dateModified = DateUtils.getDateTaken(property.getValue().toString(),"yyyy-MM-dd");
			         if ( !TextUtils.isEmpty(dateModified) )  {
			        	 mediaItem.setDate(dateModified);
			         }
				    
				}
			 }
			
			return mediaItem;
		}

		/**
		 * Makes two passes over the uppercased protocolInfo strings: first for one containing
		 * DLNA.ORG_PN and _LRG, then for DLNA.ORG_PN and _MED; otherwise it returns the first
		 * resource. For example, [.._SM, .._MED, .._LRG] gives the _LRG entry. An exception is
		 * logged and still falls through to the first-resource fallback, and an empty list gives
		 * null.
		 */
		private Res getBestResourceFromTheList(List<Res> resources) {
			Res matchedRes = null;
			try {
				for (Res res : resources) {
					final String  protocolInfo = res.getProtocolInfo().toString().toUpperCase();
					// if protocolInfo contains LRG
					int pnIndex = protocolInfo.indexOf("DLNA.ORG_PN");
					// _LRG is matched anywhere in the string, not only in the DLNA.ORG_PN value.
					if (pnIndex != -1 && protocolInfo.contains("_LRG")) {
						matchedRes = res;
						break;
					}
				}

				if (matchedRes == null) {
					for (Res res : resources) {
						final String  protocolInfo = res.getProtocolInfo().toString().toUpperCase();
						// if protocolInfo contains MED
						 int pnIndex = protocolInfo.indexOf("DLNA.ORG_PN");
						if (pnIndex != -1 && protocolInfo.contains("_MED")) {
							matchedRes = res;
							break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoggerWrap.getLogger(DLNAModule.class).error(new StringBuilder("exception in getBestResourceFromTheList ").append(e.getMessage()).toString());
			}
			
			if (matchedRes == null && resources.size() > 0) {
				matchedRes = resources.get(0);
			}
			return matchedRes;
		}
		

	}

	/**
	 * The first decode reads only the image bounds. The sample size then doubles while both halved
	 * dimensions stay at least 70: 1000x800 goes to scale 2, 4 and then 8, so the bitmap decodes
	 * at about 125x100. The stream is reopened because the first pass consumed it. Any exception
	 * leaves the result null.
	 */
	private Bitmap decodeFile(SmbFile f){
		Bitmap b = null;
		try {
			int IMAGE_MAX_SIZE = 70;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			SmbFileInputStream fis = new SmbFileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			// double the sample size while both halved dimensions stay at least IMAGE_MAX_SIZE
			int scale = 1;
			while (o.outWidth / scale / 2 >= IMAGE_MAX_SIZE && o.outHeight / scale / 2 >= IMAGE_MAX_SIZE) {
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new SmbFileInputStream(f);
			System.gc();
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		}
		catch(Exception e){}

		return b;
	}

	/**
	 * Uses the buffered HTTP path and keeps only the stream, dropping the length.
	 */
	private static InputStream getBufferedStreamFromUrl(String url) throws FileNotFoundException, IOException, URISyntaxException{
		return getStreamFromUrl(url,true).first;
	}

	/**
	 * A path starting with "/" opens a local file. Buffered mode reads the whole Apache HttpClient
	 * entity into memory and leaves the length at 0. Otherwise HttpURLConnection supplies the
	 * Content-Length header value. Connect timeout is 3 s and read timeout 10 s.
	 */
	public static Pair<InputStream,Integer> getStreamFromUrl(String url,boolean bufferinStream) throws FileNotFoundException, IOException, URISyntaxException{
		Pair<InputStream,Integer> values = new Pair<InputStream,Integer>(null,0);
		URL url2=null;
		HttpEntity entity=null;
		HttpResponse response=null;
		HttpClient httpClient=null;
		int readTimeout = 10000;
		int connectionTimeout = 3000;
		if(url.startsWith("/")){
			values.first= new FileInputStream(url);
		}
		else if(bufferinStream){
			HttpGet httpRequest = new HttpGet(new URI(url));
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
			httpClient = new DefaultHttpClient(httpParameters);
			response = httpClient.execute(httpRequest);  
			entity = new BufferedHttpEntity(response.getEntity());  
			values.first = entity.getContent();
		}
		else{
			url2=new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setDoOutput(false);
			conn.connect();
			values.second=conn.getContentLength();
			values.first = conn.getInputStream();
		}
		// A length of 0 or -1 (unknown Content-Length, local file, buffered entity) falls back to
		// available() on the opened stream.
		if(values.second<=0){
			values.second = values.first.available();
		}
		return values;
	}


}
