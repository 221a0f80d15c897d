/*
 * Music item with album and song display fields. Each string field defaults to an empty string and
 * each counter to zero, so readers see no null before a setter runs. The constructor only forwards
 * the title and source to MusicItem, and each setter assigns exactly one field.
 */
package com.calvinix.mediaplayer.model;

public class Playlist extends MusicItem{
	public String albumArt = "";
	public String albumName = "";
	public int song_number = 0;
	public String genre_id = "";
	public String songs_name = "";
	public String artist_name = "";
	public String duration = "";
	public long albumId;
    public long playlistId;
    
    public Playlist(String title, Source source) {
        super(title, source);        
    }
	public void setAlbumArt(String art){
		albumArt = art;
	}
	@Override
	public void setAlbumName(String  album_name){
		albumName = album_name;
	}
	public void setSong_number(int s_number){
		song_number = s_number;
	}
	public void setSongs_name(String s_name){
		songs_name = s_name;
	}
	public void setArtist_name(String art_name){
		artist_name = art_name;
	}
	public void setduration(String dur){
		duration = dur;
	}
    public void setAlbumId(long id){
		albumId = id;
	}
}
