package com.dortelix.sdk.model;

import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.service.NetworkService;
import com.dortelix.sdk.service.streaming.StreamingUtils;
import com.dortelix.sdk.utils.NetworkUtils;
import com.dortelix.sdk.utils.RendererUtils;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * A media item as used by the model layer. It adds title, genre, album art, artist/album names,
 * duration and DIDL metadata to the base item. Parsing metadata can change the title and the media
 * type.
 */
public class MediaItem extends CalviNixMediaItem implements Serializable
{
 
	private static final long serialVersionUID = -5926079567948914345L;
	private int duration = 0;	
	private String metadata;
	private String genre = "Unknown";
	private String albumArtUri = "";
	public String albumName = "";
	public String artistName = "";
	private String title;

	/**
	 * Create MediaItem from other MediaItem's data. This copies CalviNixMediaItem's part
	 * via super()
	 * 
	 * @param copy
	 */
	public MediaItem(MediaItem copy) {		
		super( copy );
				
        /* Need to update the mimetype if this is a videostream */
        if(CalviNixMediaItem.MediaType.VIDEOSTREAM == mediaType) {
        	mimeType = StreamingUtils.getContentType();
        }
        
        title = copy.getTitle();        
        genre = copy.getGenre();        
		albumArtUri = copy.getAlbumArtUri();        
		albumName = copy.albumName;
		artistName = copy.artistName;
		itemSource = copy.itemSource;
		duration = copy.getDuration();
		metadata = copy.getMetadata();
		
	}

	public MediaItem(String uri) {
		super(uri);
	}

	public MediaItem(String uri, MediaType mediaType) {
		super(uri, mediaType);
	}

	/* Constructor
	 * Create a new instance of MediaItem
	 * @param uri Uri to item (file path, http url..)
	 * @param mediaType Type of item (audio, video, image..)
	 * @param mimeType MimeType of item (audio/mpeg, video/x-msvideo..)
	 */
	public MediaItem(String uri, MediaType mediaType, String mimeType) {
		super(uri, mediaType, mimeType);
	}

	public void setTitle(String title) {
		// Empty titles are stored as null. That way getTitleOrUntitled and parseMetadata treat ""
		// and null alike.
		this.title = ((title == null) || (title.length() < 1)) ? null : title;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleOrUntitled() {
		return ((title == null) || (title.length() < 1)) ? "Untitled" : title;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}
    
	public void setGenre(String genre) {
		this.genre = genre;
	}
	
	public void setMetadata(String metadata) {
		this.metadata = metadata;
		// A null value is stored but not parsed. A non-null value may overwrite the title and the
		// media type.
		if(metadata != null) {
			parseMetadata(metadata);
		}
	}

	public String getAlbumArtUri() {
		return albumArtUri;
	}

	public void setAlbumArtUri(String albumArtUri) {
		if(albumArtUri != null) {
			if (albumArtUri.startsWith("/")) {
				try {
					albumArtUri = String.format("http://%1$s:"+NetworkService.HTTP_PORT+"%2$s", NetworkUtils.getLocalIpAddress(), URLEncoder.encode(albumArtUri).replaceAll("%2F", "/"));
				} catch (Exception e) {			
				}
			} else if (albumArtUri.startsWith("content://")) {
				try {
					albumArtUri = String.format("http://%1$s:"+NetworkService.HTTP_PORT+"/%2$s", NetworkUtils.getLocalIpAddress(), URLEncoder.encode(albumArtUri).replaceAll("%2F", "/"));
				} catch (Exception e) {			
				}
			}
		}
		this.albumArtUri = albumArtUri;
	}
	
	public String getMetadata() {                   
		return metadata;
	}
    
	public String getGenre() {
		return genre;
	}
    
	private void parseMetadata(String metadata) {
		// Defaults are set first, so they survive when no tag matches.
		if(title == null)
			title = "No title";
		if (mediaType == null)
			mediaType = CalviNixMediaItem.MediaType.UNKNOWN;

		String re1 = "(<dc:title>)"; /* metadata patterns */
		String re2 = "(<upnp:class>)";
		// "." does not cross line ends, so the value must sit on one line with its tags. The
		// greedy match runs to the last closing tag on that line.
		String re3 = "(.+)";
		String re4 = "(</dc:title>)";
		String re5 = "(</upnp:class>)";

		Pattern p = Pattern.compile(re1 + re3 + re4);
		Matcher m = p.matcher(metadata);
		if(m.find()) {
			title = m.group(2);
		}

		p = Pattern.compile(re2 + re3 + re5);
		m = p.matcher(metadata);
		if(m.find()) {
			String upnp_class = m.group(2);

			// The checks run in sequence and a later match wins: videoItem beats imageItem, which
			// beats audioItem. With no match the type is unchanged.
			re1 = "audioItem";
			p = Pattern.compile(re1);
			m = p.matcher(upnp_class);
			if(m.find()) {
				mediaType = CalviNixMediaItem.MediaType.AUDIO;
			}

			re1 = "imageItem";
			p = Pattern.compile(re1);
			m = p.matcher(upnp_class);
			if(m.find()) {
				mediaType = CalviNixMediaItem.MediaType.IMAGE;
			}

			re1 = "videoItem";
			p = Pattern.compile(re1);
			m = p.matcher(upnp_class);
			if(m.find()) {
				mediaType = CalviNixMediaItem.MediaType.VIDEO;
			}
		}
	}
	
	/**
	 * Return information for Didl metadata.
	 * @return String with metadata
	 */
	public String generateMetadata() {
		String metadata = "";

		/* Video streams always get simple metadata; other items
		 * only when the renderer has the simple metadata workaround,
		 * or its music-only form for MP3 audio.
		 */
		if(CalviNixMediaItem.MediaType.VIDEOSTREAM != mediaType) {
			// Without SimpleMetadata, only MP3 audio on a renderer with SimpleMetadataMusicOnly
			// gets metadata; every other non-stream item returns "".
			if(!RendererUtils.hasWorkaroundEnabled(Renderer.workaround_SimpleMetadata) &&
					!(getMediaType() == CalviNixMediaItem.MediaType.AUDIO && 
					RendererUtils.hasWorkaroundEnabled(Renderer.workaround_SimpleMetadataMusicOnly) && 
					("audio/mpeg".equals(getMIMEType()) || "audio/mp3".equals(getMIMEType())))) 
			{
				/* No metadata */
				return metadata;
			}
		} 
		
		/* Simple metadata enabled */
		metadata = RendererUtils.generateSimpleMetadata(getURI(), getMIMEType(), getMediaType());
		return metadata;
	}

        
}
