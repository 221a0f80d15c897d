package com.dortelix.sdk.service.streaming.m3u8parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Represents a parsed and retrieved playlist.
 * 
 * We refer to a playlist as one of:
 * <ul>
 * <li>The top-level multi-bitrate list describing
 * {@link PlaylistEntry} references to other playlist URI's.
 * In this case:
 * <ul>
 * <li>{@link #getPlaylists()} return the full list of parsed
 * top-level {@link PlaylistEntry} instances.</li>
 * </ul>
 *
 * <li>A sub-playlist list describing
 * {@link MediaSegmentEntry} references to media segment URI's.
 * In this case:
 * <ul>
 * <li>{@link #getMedia()} return the full list of parsed
 * {@link MediaSegmentEntry} instances.</li>
 * </ul>
 * </ul>
 * 
 *
 */
public class Playlist
{
    private final boolean endList;
    /**
     * 0 when the playlist had no EXT-X-MEDIA-SEQUENCE tag.
     */
    private final int mediaSequenceNumber;
    /**
     * -1 when the playlist had no EXT-X-TARGETDURATION tag.
     */
    private final int targetDuration;
    private final List<PlaylistEntry> playlistEntries;
    private final List<MediaSegmentEntry> msEntries;

    /**
     * Package-private. Entries arrive in file order and are split by type below.
     */
    Playlist(final List<Entry> entries, final boolean endList, final int mediaSequenceNumber, final int targetDuration)
    {
        this.endList = endList;
        this.mediaSequenceNumber = mediaSequenceNumber;
        this.targetDuration = targetDuration;
        this.playlistEntries = new ArrayList<PlaylistEntry>();
        this.msEntries = new ArrayList<MediaSegmentEntry>();
        for (final Entry e : entries) {
            // Anything that is not a PlaylistEntry is cast to MediaSegmentEntry; the parser
            // supplies only these two types.
            if (e instanceof PlaylistEntry) {
                this.playlistEntries.add((PlaylistEntry)e);
            } else {
                this.msEntries.add((MediaSegmentEntry)e);
            }
        }
        // Order multiple playlists by bandwidth
        Collections.sort(this.playlistEntries, new Comparator<PlaylistEntry>() {
            // Sorts by descending bandwidth, so entries without BANDWIDTH (-1) sort last.
            // Collections.sort is stable, so equal bandwidths keep their file order.
            @Override public int compare(PlaylistEntry e1, PlaylistEntry e2) {
                return e2.getMaxBandwidth() - e1.getMaxBandwidth();
            }
        });
    }

    /*********************************************************
     * 
     * Public methods from inheritance.
     * 
     **********************************************************/

    @Override
    public String toString() {
        final String simpleName = this.getClass().getSimpleName();
        final String endListPart = ": " + "endList:" + this.endList;
        final String targetDurationPart = "," + "targetDuration:" + this.targetDuration;
        final String mediaSequencePart = "," + "mediaSequenceNumber:" + this.mediaSequenceNumber;
        final String playlistsPart = "," + "playlists:" + this.playlistEntries;
        final String mediaPart = "," + "media:" + this.msEntries;

        return simpleName + endListPart + targetDurationPart + mediaSequencePart + playlistsPart + mediaPart;
    }

    /**
     * Two Playlists are equals if all components are equals.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Playlist) {
            Playlist e = (Playlist)o;
            // Entry lists are compared in order, so both the bandwidth sort and the segment order
            // affect equality.
            if (this.endList == e.isEndList() && 
                this.mediaSequenceNumber == e.getMediaSequenceNumber() &&
                this.targetDuration == e.getTargetDuration() &&
                this.playlistEntries.equals(e.getPlaylists()) &&
                this.msEntries.equals(e.getMedia())
               ) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Consistent with {@link #equals(Object)}: built from the same components.
     */
    @Override
    public int hashCode() {
        int h = this.endList ? 1231 : 1237;
        h = 31 * h + this.mediaSequenceNumber;
        h = 31 * h + this.targetDuration;
        h = 31 * h + this.playlistEntries.hashCode();
        h = 31 * h + this.msEntries.hashCode();
        return h;
    }

    /*********************************************************
     * 
     * ADDITIONAL playlist methods.
     * 
     **********************************************************/

    /**
     * @return
     *         True if this is the last version of the playlist (in HLS
     *         this indicates that no more MediaSegmentEntry notifications
     *         will appear, and is specified in a playlist using an
     *         "#EXT-X-ENDLIST" tag.)
     */
    public boolean isEndList() {
        return this.endList;
    }

    /**
     * @return
     *         Maximum media segment duration (specified by the
     *         "#EXT-X-TARGETDURATION" tag).
     */
    public int getTargetDuration() {
        return this.targetDuration;
    }

    /**
     * @return
     *         The sequence number of the first MediaSegmentEntry in this version of
     *         the playlist (specified by the "#EXT-X-MEDIA-SEQUENCE" tag). 
     */
    public int getMediaSequenceNumber() {
        return this.mediaSequenceNumber;
    }

    /**
     * @return
     *         If this playlist corresponds to a top-level multi-bitrate file, then returns
     *         the list of PlaylistEntry references to sub-playlists found in this top-level
     *         playlist file, ordered in decreasing bandwidth; returns an empty list in the
     *         case this file points directly at a list of media segments.
     */
    public List<PlaylistEntry> getPlaylists() {
        // Sorted once at construction. The list returned is the one held here.
        return this.playlistEntries;
    }

    /**
     * @return
     *         The list of MediaSegmentEntry instances describing the audio/video data
     *         described by this playlist, in the order they appear in the playlist.
     */
    public List<MediaSegmentEntry> getMedia() {
        // Never null. It is empty for a variant playlist that lists only sub-playlists.
        return this.msEntries;
    }

    /**
     * @return
     *         True if this playlist is a top-level multi-bitrate list describing
     *         {@link PlaylistEntry} references to other playlist URIs.
     */
    public boolean isVariantPlaylist() {
        // A playlist holding both kinds of entry still counts as variant.
        return this.playlistEntries.size() > 0;
    }
}
