/*
 * Holds the playlist format descriptors and the string prefixes that M3U8Utils matches with
 * startsWith to classify lines and to name STREAM-INF attributes.
 */
package com.dortelix.sdk.service.streaming.m3u8parser;

/**
 * Constants for parsing playlists.
 */
public class PlaylistConstants
{

    /**
     * Each format carries a MIME type, file extension and character encoding; M3U8Utils compares
     * only against M3U8, to decide whether the #EXTM3U header is required.
     */
    enum Format {
        M3U ("audio/mpegurl", "m3u", "US-ASCII"),
        M3U8("application/vnd.apple.mpegurl", "m3u8", "UTF-8");

        public final String mime, ext, enc;
        Format(String mime, String ext, String enc) {
            this.mime = mime; this.ext = ext; this.enc = enc;
        }
    }

    /**
     * PRE_COMMENT is a prefix of PRE_TAG, so the parser tests for PRE_TAG first and treats the
     * remaining # lines as comments.
     */
    static final String PRE_COMMENT = "#";
	static final String PRE_TAG     = "#EXT";
	static final String PRE_TAGX    = "#EXT-X-";
	static final String TAG_M3U                = PRE_TAG  + "M3U";
	static final String TAG_ENDLIST            = PRE_TAGX + "ENDLIST";
	static final String TAG_BYTERANGE          = PRE_TAGX + "BYTERANGE";
	static final String TAG_PROGRAM_DATE       = PRE_TAGX + "PROGRAM-DATE-TIME";
	static final String TAG_MEDIA_SEQUENCE     = PRE_TAGX + "MEDIA-SEQUENCE";
	static final String TAG_TARGETDURATION     = PRE_TAGX + "TARGETDURATION";
	static final String TAG_STREAM_INF         = PRE_TAGX + "STREAM-INF";
	static final String TAG_INF                = PRE_TAG  + "INF";

	/**
	 * Attribute names inside #EXT-X-STREAM-INF; they form the alternation in the STREAM-INF
	 * pattern and are compared with equals, so their case must match exactly.
	 */
	static final String INF_BANDWIDTH  = "BANDWIDTH";
	static final String INF_PROGRAM_ID = "PROGRAM-ID";
	static final String INF_CODECS     = "CODECS";
	static final String INF_AUDIO      = "AUDIO";
	static final String INF_RESOLUTION = "RESOLUTION";
	static final String INF_SUBTITLES  = "SUBTITLES";
	static final String INF_VIDEO      = "VIDEO";
}
