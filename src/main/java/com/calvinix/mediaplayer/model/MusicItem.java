/*
 * Represents an audio entry. It always creates the base item with MediaType.AUDIO and adds
 * bit-rate, size and bits-per-sample fields, its own description, and artist and album accessors.
 * It also holds an enum of music categories mapped to string resources.
 */
package com.calvinix.mediaplayer.model;

import android.app.Activity;
import android.text.TextUtils;

import com.calvinix.mediaplayer.R;
import com.dortelix.sdk.CalviNixMediaItem;

import java.io.Serializable;

public class MusicItem extends MediaItem
{
    public long      bitRate      = 0;
    public long      fileSize     = 0;
    public long      bitsPerSample= 0;
    /**
     * Used instead of the base class's private description field, because both accessors are
     * overridden; it starts as "" rather than null.
     */
    private String description = "";

    public MusicItem(String path, Source source)
    {
        super(path, CalviNixMediaItem.MediaType.AUDIO, source);
    }

    @Override
    public void setDescription(String song)
    {
        this.description = song;
    }

    public void setArtistName(String name)
    {
        artistName = name;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    public String getArtistName()
    {
        // Returns "" for both null and empty names, never null.
        return TextUtils.isEmpty(artistName) ? "" : artistName;
    }

    public void setAlbumName(String name)
    {
        albumName = name;
    }

    public String getAlbumName()
    {
        return albumName;
    }

    public static enum MusicCategory implements Serializable
    {
        ARTISTS, ALBUMS, SONGS, PLAYLISTS, GENRE;


        /**
         * Maps a category to its string resource id; null matches no branch and yields 0.
         */
        public static int getPrettyPrint(MusicCategory musicCategory, Activity activity)
        {
            int prettyPrint = 0;
            if (musicCategory == ALBUMS)
                prettyPrint = R.string.albums;
            else if (musicCategory == ARTISTS)
                prettyPrint= R.string.artists;
            else if (musicCategory == SONGS)
                prettyPrint= R.string.songs;
            else if (musicCategory == PLAYLISTS)
                prettyPrint= R.string.playlists;
            else if (musicCategory == GENRE)
                prettyPrint= R.string.genres;
            return prettyPrint;
        }

    }
}
