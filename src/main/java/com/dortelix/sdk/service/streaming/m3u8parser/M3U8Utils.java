/*
 * Turns the text of an M3U8 playlist into a Playlist by reading it line by line. Tag lines fill
 * either per-playlist state (PlaylistVars) or per-entry state (EntryVars). Each URI line turns the
 * pending entry state into a PlaylistEntry or MediaSegmentEntry and then resets it. The URL
 * overload only opens the stream and hands a Reader to the Reader overload. Tag values are pulled
 * out with the precompiled patterns at the end of the class, and a failure to read a number is
 * rethrown as a ParseException carrying the line index.
 */
package com.dortelix.sdk.service.streaming.m3u8parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods for parsing M3U8 style playlists.
 */
public class M3U8Utils
{
    /**
     * Built on first use by programDateString2ms and then reused by every later call, so it is
     * static state shared by all callers.
     */
    private static SimpleDateFormat dateFormat;

    /**
     * Convert a string from the playlist conforming to the form:
     * <code>YYYY-MM-DDThh:mm:ssZ</code> to the number of milliseconds
     * since Jan 01, 1970.
     * 
     * @param programDateString
     *            The string from the playlist conforming to the form:
     *            <code>YYYY-MM-DDThh:mm:ssZ</code>
     * 
     * @return
     *         The number of milliseconds
     *         since Jan 01, 1970, or -1 if the string could not be parsed.
     */
    static public long programDateString2ms(String programDateString) {
        if (dateFormat == null) {
            // The pattern letter Z accepts numeric offsets such as +0000, so a trailing literal
            // "Z" is rewritten before parsing: a string ending in ":23Z" is parsed as one ending
            // in ":23+0000".
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        }
        // Stays -1 when parsing fails, because the ParseException is swallowed below.
        long t = -1;
        try {
            t = dateFormat.parse(programDateString.endsWith("Z")
                    ? programDateString.substring(0, programDateString.length() - 1) + "+0000"
                    : programDateString).getTime();
        } catch (java.text.ParseException e) {
        }
        return t;
    }

    /**
     * Retrieve and parse a playlist given a URI.
     * 
     * @param playlistURI
     *            The URI to load and parse.
     * 
     * @return
     *         A <code>Playlist</code> object representing the parsed form of
     *         the retrieved playlist.
     * 
     * @throws java.text.ParseException
     *             Thrown if there is any error parsing the playlist.
     * 
     * @throws java.io.IOException
     *             Thrown if there was an error retrieving the playlist from the
     *             specified <tt>URI</tt>.
     */
    public static Playlist parse(String playlistURI) throws java.text.ParseException, java.io.IOException
    {
        // The finally block closes the stream whether parsing succeeds or throws; the reader
        // itself is closed only on success.
        InputStream is = new URL(playlistURI).openStream();
        try {
            Reader r = new InputStreamReader(is);
            Playlist pl = M3U8Utils.parse(r);
            r.close();
            return pl;
        } finally {
            is.close();
        }
    }

    /**
     * Parse a reader.
     * 
     * @param r
     *            The reader supplying the lines to parse.
     * 
     * @return
     *         A <code>Playlist</code> object representing the parsed form of
     *         the retrieved playlist.
     * 
     * @throws java.text.ParseException
     *             Thrown if there is any error parsing the playlist.
     */
    public static Playlist parse(Reader r) throws java.text.ParseException
    {
        // The format is fixed to M3U8 here, so the #EXTM3U header check below applies to every
        // parse.
        PlaylistConstants.Format format = PlaylistConstants.Format.M3U8;
        Scanner scanner = new Scanner(r);
        PlaylistVars pVars = new PlaylistVars();
        EntryVars eVars = new EntryVars();

        // msIndex counts the media segments seen so far and is added to the playlist's media
        // sequence number to number each segment; lineNo counts every line read, blank ones
        // included, and is the offset reported in ParseExceptions.
        int msIndex = 0;
        int lineNo = 0;
        while (scanner.hasNextLine()) {
            // Trimming lets indented lines and lines with trailing spaces still match the
            // startsWith prefix tests; blank lines are skipped but still advance lineNo.
            String line = scanner.nextLine().trim();
            if (line.length() > 0) {
                // Only the line with index 0 is checked; if it does not begin with #EXTM3U,
                // parsing stops with offset 0.
                if (lineNo == 0 && format == PlaylistConstants.Format.M3U8 && !line.startsWith(PlaylistConstants.TAG_M3U)) {
                    throw new java.text.ParseException("Playlist does not start with " + PlaylistConstants.TAG_M3U, lineNo);
                }
                // Lines starting with #EXT are tags: ENDLIST is tested first and only sets a flag,
                // tags not listed below are ignored, and each recognised entry tag writes into
                // eVars, where it waits for the next URI line.
                if (line.startsWith(PlaylistConstants.PRE_TAG)) {
                    if (line.startsWith(PlaylistConstants.TAG_ENDLIST)) {
                        pVars.endList = true;
                    } else {
                        if (line.startsWith(PlaylistConstants.TAG_TARGETDURATION)) {
                            parseTargetDuration(line, pVars, lineNo);
                        } else if (line.startsWith(PlaylistConstants.TAG_MEDIA_SEQUENCE)) {
                            parseMediaSequence(line, pVars, lineNo);
                        } else if (line.startsWith(PlaylistConstants.TAG_INF)) {
                            parseDurationAndTitle(line, eVars, lineNo);
                        } else if (line.startsWith(PlaylistConstants.TAG_STREAM_INF)) {
                            parseStreamInf(line, eVars, lineNo);
                        } else if (line.startsWith(PlaylistConstants.TAG_PROGRAM_DATE)) {
                            parseProgramDate(line, eVars, lineNo);
                        } else if (line.startsWith(PlaylistConstants.TAG_BYTERANGE)) {
                            parseByteRange(line, eVars, lineNo);
                        }
                    }
                } else if (!line.startsWith(PlaylistConstants.PRE_COMMENT)) {
                    // Any other non-empty line that does not start with # is a URI and closes the
                    // current entry, taking all tag values collected since the previous URI; lines
                    // starting with # but not #EXT are comments and are dropped.
                    eVars.uri = line;
                    // With #EXT-X-MEDIA-SEQUENCE:7 the first segment gets 7, the second 8 and the
                    // third 9; the base is read when the URI line is reached, so it is whatever
                    // MEDIA-SEQUENCE value has been seen by then.
                    eVars.mediaSequenceNumber = pVars.mediaSequenceNumber + msIndex;
                    // A preceding #EXT-X-STREAM-INF makes the entry a PlaylistEntry; otherwise it
                    // becomes a MediaSegmentEntry even without an #EXTINF, in which case the
                    // duration stays -1 and the title null.
                    pVars.entries.add((eVars.isPlaylist
                                        ? (Entry)new PlaylistEntry(eVars.uri, eVars.codecs, eVars.audio,
                                                                   eVars.resolution, eVars.subs, eVars.video,
                                                                   eVars.maxBandwidth, eVars.programId)
                                        : (Entry)new MediaSegmentEntry(eVars.uri, eVars.title, eVars.duration,
                                                                       eVars.mediaSequenceNumber, eVars.dateString,
                                                                       eVars.byteRangeStart, eVars.byteRangeLength)
                                      )
                                     );
                    // Only media segments advance the counter, so variant entries do not shift
                    // segment numbers.
                    if (!eVars.isPlaylist) msIndex += 1;
                    // Resetting here keeps tag values from one entry from carrying over to the
                    // next URI.
                    eVars.clear();
                }
            }
            lineNo += 1;
        }
        // Playlist splits the collected entries by type and sorts the variants by bandwidth.
        return new Playlist(pVars.entries, pVars.endList, pVars.mediaSequenceNumber, pVars.targetDuration);
    }

    /*********************************************************
     * 
     * Helper methods and classes.
     * 
     **********************************************************/

    private static class PlaylistVars
    {
        public boolean endList = false;
        /**
         * Stays -1 when no #EXT-X-TARGETDURATION line is present.
         */
        public int targetDuration = -1;
        /**
         * Base for segment numbering; stays 0 when no #EXT-X-MEDIA-SEQUENCE line is present.
         */
        public int mediaSequenceNumber = 0;
        public List<Entry> entries = new ArrayList<Entry>();
    }

    /**
     * Tag values gathered for the entry whose URI line has not yet been reached; -1 and null mean
     * the tag or attribute was absent.
     */
    private static class EntryVars
    {
        public String uri = null;
        public boolean isPlaylist = false;
        public String dateString = null;
        public int mediaSequenceNumber = 0;
        public String title = null;
        public double duration = -1;
        public int byteRangeStart = -1;
        public int byteRangeLength = -1;
        public int maxBandwidth = -1;
        public int programId = -1;
        public String codecs = null;
        public String audio = null;
        public String resolution = null;
        public String subs = null;
        public String video = null;

        /**
         * Restores exactly the field initial values, so each entry starts from the same defaults.
         */
        public void clear() {
            uri = null;
            isPlaylist = false;
            dateString = null;
            mediaSequenceNumber = 0;
            title = null;
            duration = -1;
            byteRangeStart = -1;
            byteRangeLength = -1;
            maxBandwidth = -1;
            programId = -1;
            codecs = null;
            audio = null;
            resolution = null;
            subs = null;
            video = null;
        }
    }

    private static void parseTargetDuration(String line, PlaylistVars pVars, int lineNo) throws java.text.ParseException {
        // The number is parsed as a double and truncated to int, so "#EXT-X-TARGETDURATION:10"
        // yields 10.
        pVars.targetDuration = (int) parseNumInTag(line, TAGPATTERN_TARGET_DURATION, lineNo);
    }

    private static void parseMediaSequence(String line, PlaylistVars pVars, int lineNo) throws java.text.ParseException {
        pVars.mediaSequenceNumber = (int)parseNumInTag(line, TAGPATTERN_MEDIA_SEQUENCE, lineNo);
    }

    private static void parseByteRange(String line, EntryVars eVars, int lineNo) throws java.text.ParseException {
        // "#EXT-X-BYTERANGE:1000@500" gives length 1000 and start 500, while
        // "#EXT-X-BYTERANGE:1000" gives length 1000 and leaves the start at -1.
        Matcher m = TAGPATTERN_BYTERANGE.matcher(line);
        try {
            m.find();
            eVars.byteRangeLength = Integer.valueOf(m.group(1));
            final String v = m.group(2);
            if (v != null && v.length() > 0) {
                eVars.byteRangeStart = Integer.valueOf(v);
            }
        } catch (Exception e) {
            throw new java.text.ParseException("Error parsing BYTERANGE in " + line + "\n: " + e.toString(), lineNo);
        }
    }

    private static void parseDurationAndTitle(String line, EntryVars eVars, int lineNo) throws java.text.ParseException {
        try {
            Matcher m = TAGPATTERN_INF.matcher(line);
            m.find();
            // "#EXTINF:9.5,Intro" sets duration 9.5 and title "Intro"; "#EXTINF:10," leaves an
            // empty title, which is stored as null.
            eVars.duration = Double.valueOf(m.group(1));
            eVars.title = m.group(2).trim();
            if (eVars.title != null && eVars.title.length() == 0) eVars.title = null;
        } catch (Exception e) {
            throw new java.text.ParseException("Error parsing INF in " + line + "\n: " + e.toString(), lineNo);
        }
    }

    private static void parseStreamInf(String line, EntryVars eVars, int lineNo) throws java.text.ParseException {
        // Set before matching, so the next URI becomes a PlaylistEntry even if no attribute
        // matches.
        eVars.isPlaylist = true;
        Matcher m = TAGPATTERN_STREAM_INF.matcher(line);
        // Each find consumes one NAME=value pair followed by a comma or the end of the line; for
        // BANDWIDTH=500000,CODECS="a,b" group 1 is the name and group 2 the value with its quotes,
        // which is why quoted values go through stripFirstAndLast.
        while (m.find()) {
            final String tag = m.group(1);
            final String value = m.group(2);
            if (PlaylistConstants.INF_BANDWIDTH.equals(tag)) {
                eVars.maxBandwidth = Integer.valueOf(value);
            } else if (PlaylistConstants.INF_PROGRAM_ID.equals(tag)) {
                eVars.programId = Integer.valueOf(value);
            } else if (PlaylistConstants.INF_AUDIO.equals(tag)) {
                eVars.audio = stripFirstAndLast(value);
            } else if (PlaylistConstants.INF_RESOLUTION.equals(tag)) {
                // RESOLUTION is unquoted, for example 640x360, so it is kept exactly as matched.
                eVars.resolution = value;
            } else if (PlaylistConstants.INF_SUBTITLES.equals(tag)) {
                eVars.subs = stripFirstAndLast(value);
            } else if (PlaylistConstants.INF_VIDEO.equals(tag)) {
                eVars.video = stripFirstAndLast(value);
            } else if (PlaylistConstants.INF_CODECS.equals(tag)) {
                eVars.codecs = stripFirstAndLast(value);
            }
        }
    }

    private static String stripFirstAndLast(String s) {
        // Expects s to be at least two characters long, the surrounding quotes.
        return s.substring(1, s.length() - 1);
    }

    private static void parseProgramDate(String line, EntryVars eVars, int lineNo) throws java.text.ParseException {
        eVars.dateString = line;
    }

    /**
     * Shared by TARGETDURATION and MEDIA-SEQUENCE: returns group 1 of p as a double, and turns a
     * non-matching line or an empty digit group into a ParseException with lineNo as the offset.
     */
    private static double parseNumInTag(String line, Pattern p, int lineNo) throws java.text.ParseException {
        try {
            Matcher m = p.matcher(line);
            m.find();
            return Double.valueOf(m.group(1));
        } catch (Exception e) {
            throw new java.text.ParseException("Error parsing number in " + line + "\n: " + e.toString(), lineNo);
        }
    }

    /*********************************************************
     * 
     * Helper static constants.
     * 
     **********************************************************/

    private static final String PAT_COLON = "\\s*:\\s*";

    /**
     * Matches one of the attribute names from PlaylistConstants, then "=", then a value that is
     * digits, digits x digits, or a double-quoted string without quotes or newlines inside, which
     * must be followed by a comma or the end of the line; group 2 holds the whole value.
     */
    private static final Pattern TAGPATTERN_STREAM_INF  = Pattern.compile(
    		new StringBuilder().append("(") 
    		    .append(PlaylistConstants.INF_AUDIO).append("|")
    		    .append(PlaylistConstants.INF_BANDWIDTH).append("|")
    		    .append(PlaylistConstants.INF_CODECS).append("|")
    		    .append(PlaylistConstants.INF_PROGRAM_ID).append("|")
    		    .append(PlaylistConstants.INF_RESOLUTION).append("|")
    		    .append(PlaylistConstants.INF_SUBTITLES).append("|")
    		    .append(PlaylistConstants.INF_VIDEO)
    		    .append(")")
    		    .append("\\s*=\\s*")
    		    .append("((\\d+(?:x\\d+)?|\"([^\n\"]+?)\"))") // a number, a resolution or a quoted string
    		    .append("\\s*")
    		    .append("(?:$|,\\s*)")
    		    .toString());
    /**
     * Group 1 is the duration, an integer or decimal such as 10 or 9.5; group 2 is everything
     * after the optional comma.
     */
    private static final Pattern TAGPATTERN_INF = Pattern.compile(
            new StringBuilder().append(PlaylistConstants.TAG_INF)
                               .append(PAT_COLON)
                               .append("(\\d+(?:\\.\\d*)?),?(.*)").toString());
    /**
     * The digit group may match empty, which parseNumInTag then rejects.
     */
    private static final Pattern TAGPATTERN_TARGET_DURATION = Pattern.compile(
    		new StringBuilder().append(PlaylistConstants.TAG_TARGETDURATION)
    			                .append(PAT_COLON)
    			                .append("(\\d*)").toString());
    /**
     * Group 1 is the length and group 2 the optional offset after @.
     */
    private static final Pattern TAGPATTERN_BYTERANGE = Pattern.compile(
    		new StringBuilder().append(PlaylistConstants.TAG_BYTERANGE)
    			                .append(PAT_COLON)
    			                .append("(\\d*)")
    			                .append("(?:@(\\d+))?") // optional
    			                .toString());
    private static final Pattern TAGPATTERN_MEDIA_SEQUENCE = Pattern.compile(
    		new StringBuilder().append(PlaylistConstants.TAG_MEDIA_SEQUENCE)
    			                .append(PAT_COLON)
    			                .append("(\\d*)").toString());

}
