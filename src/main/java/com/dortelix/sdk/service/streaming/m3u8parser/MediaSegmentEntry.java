package com.dortelix.sdk.service.streaming.m3u8parser;

/**
 * Represents a media segment parsed from the playlist, as
 * returned by {@link Playlist#getMedia()}.
 * 
 * N.B. The URI returned by #getURI() points to the corresponding media
 * segment.
 * 
 *
 */
public class MediaSegmentEntry implements Entry
{
    /**
     * Built only by the parser. uri is a non-blank URI line there.
     */
    private final String uri;
    private final String title;
    private final double duration;
    private final int mediaSequenceNumber;
    private final String dateString;
    /**
     * Null when no BYTERANGE was given. Otherwise it holds {start, length}, where start is -1 if
     * the tag had no offset.
     */
    private final int[] byteRange;

    MediaSegmentEntry(final String uri, final String title, final double duration, final int mediaSequenceNumber, final String dateString, final int byteRangeStart, final int byteRangeLength)
    {
        this.uri = uri;
        this.title = title;
        this.duration = duration;
        this.mediaSequenceNumber = mediaSequenceNumber;
        this.dateString = dateString;
        // A negative length is the parser's marker for an absent BYTERANGE tag.
        this.byteRange = byteRangeLength < 0
                             ? null
                               : new int[] { byteRangeStart, byteRangeLength };
    }

    /*********************************************************
     * 
     * Implementations of Entry methods.
     * 
     **********************************************************/

    @Override
	public String getURI() {
        return uri;
    }

    @Override
	public boolean isPlaylist() {
        return false;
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
        sb.append(": " + "uri:" + uri);
        if (title != null) {
            sb.append("," + "title:" + title);
        }
        sb.append("," + "duration:" + duration);
        sb.append("," + "mediaSequenceNumber:" + mediaSequenceNumber);
        if (dateString != null) {
            sb.append("," + "dateString:" + dateString);
        }
        if (byteRange != null) {
            sb.append("," + "byteRange:" + "[" + byteRange[0] + ", " + byteRange[1] + "]");
        }
        return sb.toString();
    }

    /**
     * Two MediaSegmentEntry instances are equal if they have the same URI and media sequence number.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof MediaSegmentEntry) {
            MediaSegmentEntry e = (MediaSegmentEntry)o;
            // Title, duration, date and byte range are ignored. The same URI at two sequence
            // numbers gives two unequal entries.
            if (uri.equals(e.getURI()) && mediaSequenceNumber == e.getMediaSequenceNumber()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return 31 * uri.hashCode() + mediaSequenceNumber;
    }

    /*********************************************************
     * 
     * ADDITIONAL media segment methods.
     * 
     **********************************************************/

    /**
     * Retrieve the title for this media segment.
     * 
     * @return
     *         The title for this media segment.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Retrieve the duration for this media segment.
     * 
     * @return
     *         The duration for this media segment.
     */
    public double getDuration() {
        return duration;
    }

    /**
     * Retrieve the raw string date for this media segment.
     * 
     * @return
     *         The raw string date for this media segment.
     */
    public String getProgramDate() {
        return dateString;
    }

    /**
     * Retrieve the parsed date for this media segment.
     * 
     * @return
     *         The parsed date for this media segment.
     */
    public long getProgramDateInMilliseconds() {
        // Returns -1 when the stored text cannot be parsed.
        return M3U8Utils.programDateString2ms(getProgramDate());
    }

    /**
     * Retrieve the media sequence number for this media segment.
     * 
     * @return
     *         The media sequence number for this media segment.
     */
    public int getMediaSequenceNumber() {
        // Derived from the playlist's EXT-X-MEDIA-SEQUENCE. With sequence 100, the first segment
        // gets 100.
        return mediaSequenceNumber;
    }

    /**
     * Retrieve the byte range information for this media segment.
     * 
     * @return
     *         The byte range information for this media segment.
     */
    public int[] getByteRange() {
        return byteRange;
    }
}
