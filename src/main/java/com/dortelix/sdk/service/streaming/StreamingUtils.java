/*
 * Static helpers for passing HLS streams to DLNA renderers. rememberUri, getUri and forgetUri
 * share one synchronized map from a prefixed SHA-1 key to the original URI, and keyIsForStreaming
 * spots such keys by that prefix. The other methods build the content type, DLNA content features
 * and DIDL-Lite metadata strings, varying some by renderer alias, and choose a default variant
 * from a master playlist.
 */
package com.dortelix.sdk.service.streaming;

import com.dortelix.sdk.model.Renderer;
import com.dortelix.sdk.service.streaming.m3u8parser.Playlist;
import com.dortelix.sdk.service.streaming.m3u8parser.PlaylistEntry;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.MiscUtils;
import com.dortelix.sdk.utils.RendererUtils;

import java.util.HashMap;
import java.util.List;

/*
 * utility methods for streaming
 */
public class StreamingUtils {
	public static final String M3U8PREFIX = "_m3u8_";
	public static final String M3U8EXTENSION = ".m3u8";
	/**
	 * Touched only from synchronized methods; because keys are the prefix plus the URI's hash,
	 * remembering the same URI twice overwrites one entry.
	 */
	private static HashMap<String, String> rememberedUrls = new HashMap<String, String>();
	private static final Class<?> clazz=StreamingUtils.class;

	public static boolean keyIsForStreaming(String proxyKey) {
		return proxyKey.startsWith(M3U8PREFIX);
	}

	public static synchronized String rememberUri(String uri) {
		String SHA1 = M3U8PREFIX + MiscUtils.SHA1(uri);
		rememberedUrls.put(SHA1, uri);
		return SHA1;
	}

	public static synchronized String getUri(String SHA1) {
		return rememberedUrls.get(SHA1);
	}

	public static synchronized void forgetUri(String SHA1) {
		rememberedUrls.remove(SHA1);
	}

	public static String getContentType() {
		return "video/vnd.dlna.mpeg-tts";
	}

	public static String getContentFeatures(String alias) {
		// A PhilipsTV alias gets only the profile name; every other alias also gets operation and
		// flags fields.
		return RendererUtils.RendererAlias.PhilipsTV.toString().equals(alias) ? "DLNA.ORG_PN=MPEG_TS_SD_EU" : "DLNA.ORG_PN=MPEG_TS_SD_EU;DLNA.ORG_OP=00;DLNA.ORG_FLAGS=ED100000000000000000000000000000";
	}

	public static String generateSimpleMetadata(String selectedFileURI, Renderer selectedRenderer) {
		StringBuilder metadata = new StringBuilder(
			"<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">" +
			"<item id=\"testid\" parentID=\"0\" restricted=\"0\">" +
			"<dc:title>CalviNix</dc:title>" +
			"<upnp:author role=\"ServiceType\">Generic</upnp:author>" +
			"<upnp:genre>Unknown</upnp:genre>" +
			"<res duration=\"100:00:00.000\" protocolInfo=\"http-get:*:");

		String alias = selectedRenderer.getAlias();
		// Philips and Sony aliases get generic video/mpeg with wildcard info; all others get an
		// MPEG-4 profile string.
		if(RendererUtils.RendererAlias.PhilipsTV.toString().equals(alias) || RendererUtils.RendererAlias.SonyTV.toString().equals(alias))
			metadata.append("video/mpeg").append(':').append("*");
		else
			metadata.append("video/mp4").append(':').append("DLNA.ORG_PN=MPEG4_P2_SP_AAC;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000;");

		metadata.append("\">");
		// The URI becomes the text of the res element, after the protocolInfo attribute closed
		// above.
		metadata.append(selectedFileURI);

		metadata.append("</res>" +
		                "<upnp:class>object.item.videoItem</upnp:class>" +
		                "</item>" +
		                "</DIDL-Lite>");


		return metadata.toString();
	}


	static PlaylistEntry chooseMidHighVariant(Playlist p) {
		List<PlaylistEntry> playlists = p.getPlaylists();
		int variantCount = playlists.size();
		// Integer math picks the index about two fifths into the list: 6 variants gives 10/5 = 2,
		// 4 gives 6/5 = 1, 1 gives 0. An empty list also gives 0, so get throws.
		int i = (variantCount-1) * 2 / 5;
		PlaylistEntry e = playlists.get(i);
		LoggerWrap.getLogger(clazz).info("Choosing playlist variant: "+e);
		return e;
	}
}
