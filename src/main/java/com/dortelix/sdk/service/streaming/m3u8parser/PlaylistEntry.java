package com.dortelix.sdk.service.streaming.m3u8parser;

/**
 * Represents a reference to another playlist from the top-level
 * playlist, as parsed and returned by {@link Playlist#getPlaylists()}.
 * <p>
 * In HLS, these entries can be used by a multi-bitrate client to decide which .m3u8
 * media playlist to actually load.
 * 
 */
public class PlaylistEntry implements Entry
{
    /**
     * Built only by the parser, from a STREAM-INF tag and the URI line that follows it.
     */
    private final String uri;
    /**
     * codecs, audio, subs and video have their quotes removed. Each is null when its attribute was
     * absent.
     */
    private final String codecs;
    private final String audio;
    /**
     * Stored as written, e.g. 1280x720, and null when absent.
     */
    private final String resolution;
    private final String subs;
    private final String video;
    /**
     * -1 when BANDWIDTH or PROGRAM-ID was absent. Playlist sorts on maxBandwidth in descending
     * order.
     */
    private final int maxBandwidth;
    private final int programId;

    PlaylistEntry(String uri, String codecs, String audio, String resolution, String subs, String video, int maxBandwidth, int programId) {
        this.uri = uri;
        this.codecs = codecs;
        this.audio = audio;
        this.resolution = resolution;
        this.subs = subs;
        this.video = video;
        this.maxBandwidth = maxBandwidth;
        this.programId = programId;
    }

    /*********************************************************
     * 
     * Implementations of Entry methods.
     * 
     **********************************************************/

    @Override
	public String getURI() {
        return this.uri;
    }

    @Override
	public boolean isPlaylist() {
        return true;
    }

    /*********************************************************
     * 
     * Public methods from inheritance.
     * 
     **********************************************************/

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getSimpleName());
        sb.append(":" + "uri:" + this.uri);
        if (this.codecs != null) {
            sb.append("," + "codecs:" + this.codecs);
        }
        if (this.audio != null) {
            sb.append("," + "audio:" + this.audio);
        }
        if (this.resolution != null) {
            sb.append("," + "resolution:" + this.resolution);
        }
        if (this.subs != null) {
            sb.append("," + "subs:" + this.subs);
        }
        if (this.video != null) {
            sb.append("," + "video:" + this.video);
        }
        sb.append("," + "maxBandwidth:" + this.maxBandwidth);
        sb.append("," + "programId:" + this.programId);
        return sb.toString();
    }

    /**
     * Two PlaylistEntry instances are equal if they have the same URI and programId and maxBandwidth.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof PlaylistEntry) {
            PlaylistEntry e = (PlaylistEntry)o;
            // Codecs, audio, resolution, subtitles and video are ignored. Two variants that differ
            // only in those are equal.
            if (uri.equals(e.getURI()) && programId == e.getProgramId()
                && maxBandwidth == e.getMaxBandwidth()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * uri.hashCode() + programId) + maxBandwidth;
    }

    /*********************************************************
     * 
     * ADDITIONAL playlist entry methods.
     * 
     **********************************************************/

    /**
     * @return
     *         The max bandwidth for the specified URI.
     */
    public int getMaxBandwidth() {
        return this.maxBandwidth;
    }

    /**
     * @return
     *         The program id for the specified URI.
     */
    public int getProgramId() {
        return this.programId;
    }

    /**
     * @return
     *         The audio info for the specified URI.
     */
    public String getAudio() {
        return this.audio;
    }

    /**
     * @return
     *         The video resolution for the specified URI.
     */
    public String getResolution() {
        return this.resolution;
    }

    /**
     * @return
     *         The subtitle info for the specified URI.
     */
    public String getSubs() {
        return this.subs;
    }

    /**
     * @return
     *         The video info for the specified URI.
     */
    public String getVideo() {
        return this.video;
    }

    /**
     * @return
     *         The codecs info for the specified URI.
     */
    public String getCodecs() {
        return this.codecs;
    }
}
