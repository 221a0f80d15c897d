/*
 * A MediaFolder subtype that adds album art, album name, song number and genre id; getCount
 * reports the number of subfolders, not song_number.
 */
package com.calvinix.mediaplayer.model;

public class Genre extends MediaFolder{

	public String albumArt = "";
	public String albumName = "";
	public int song_number = 0;
	public String genre_id = "";
	
	public Genre(String name) {
		super(name);
	}

	public int getCount() {
		return getSubFolders().size();
	}

	public void setAlbumArt(String albumArt) {
		this.albumArt = albumArt;
		
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
		
	}

	public void setSong_number(int songNumber) {
		song_number = songNumber;
		
	}

	

}
