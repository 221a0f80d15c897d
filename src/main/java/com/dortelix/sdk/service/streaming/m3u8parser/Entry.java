package com.dortelix.sdk.service.streaming.m3u8parser;

/**
 * A parsed entry of the playlist.
 *
 * This is either:
 * <ul>
 * <li>a MediaSegmentEntry URI which points to a media segment</li>
 * <li>a Playlist URI which points to a nested .m3u8 playlist. In order to play
 * an HLS multi-bitrate stream, an application should:
 * <ul>
 * <li>Retrieve the top level playlist (the ".m3u8" file).</li>
 * <li>Determine which PlaylistEntry entries it wishes to play based on the
 * bandwidth and quality level it want to target, for example.</li>
 * <li>Fetch and continuously update the corresponding
 * nested PlaylistEntry playlist files until the "endList" tag appears in the latest version of
 * these files.</li>
 * <li>Play the media described in these entries.</li>
 * </ul>
 * </li>
 * </ul>
 *
 */
public interface Entry
{
    /**
     * Return true if this is an <i>entry</i> pointing to a nested playlist
     * (i.e. an .m3u8 file).
     * 
     * @return
     *         True if this is an entry pointing to a nested playlist (i.e. in
     *         essence a sub-playlist) or false if this is an entry describing
     *         actual media.
     */
    public boolean isPlaylist();

    /**
     * Return the URI described in this <i>entry</i> from the parsed playlist.
     * 
     * @return
     *         The URI described in this <i>entry</i> (either media entry or
     *         playlist entry) from the parsed playlist.
     */
    public String getURI();
}
