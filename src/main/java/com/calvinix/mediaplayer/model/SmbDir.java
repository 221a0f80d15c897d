/*
 * Collects one SMB directory listing as two lists, folders and media files, and exposes them
 * through one combined position where all folders come first and files follow. addDirectory and
 * addFile turn jcifs SmbFile entries into MediaFolder or typed MediaItem objects tagged with
 * Source.SMB and a formatted last-modified date. getItem, getFilePosition and isDirectory map a
 * combined position onto the two lists, so their answers depend on the folder count at call time.
 * clear empties both lists for reuse.
 */
package com.calvinix.mediaplayer.model;

import com.calvinix.mediaplayer.utils.DateUtils;
import com.dortelix.sdk.service.PlaybackController;

import java.util.ArrayList;

import jcifs.smb.SmbFile;

public class SmbDir {
	
	private ArrayList<MediaItem> smbFiles = new ArrayList<MediaItem>();
	private ArrayList<MediaFolder> smbDirs = new ArrayList<MediaFolder>();

	public void addDirectory(SmbFile smbFile) {		
		// Removes every '/' from the name, so a directory name such as "Music/" is shown as
		// "Music".
		MediaFolder mediaFolder = new MediaFolder(smbFile.getURL().toString(), smbFile.getName().replaceAll("\\/",""), Source.SMB);
		
		Long lastModified = smbFile.getLastModified();
		String date = "";
		// A last-modified value of 0 leaves the date as an empty string instead of formatting it.
		if(lastModified != 0)
			date = DateUtils.getDateTaken(lastModified);
		
		mediaFolder.setDate(date);
		smbDirs.add(mediaFolder);
	}
	
	public void addFile(SmbFile smbFile, String mimeType) {
		
		Long lastModified = smbFile.getLastModified();
		String date = "";
		if(lastModified != 0)
			date = DateUtils.getDateTaken(lastModified);		
				
		MediaItem mediaItem = null;
		// The MIME type is matched by substring, checking image, then video, then audio, so
		// "video/mp4" takes the video branch; a type containing none of these creates no item and
		// the file is not added.
		if(mimeType.contains("image")) {
			ImageItem imageItem = new ImageItem(smbFile.getURL().toString(), Source.SMB);
			imageItem.setThumbNailUri(smbFile.getURL().toString());
			mediaItem = imageItem;
		} else if(mimeType.contains("video")) {
			VideoItem videoItem = new VideoItem(smbFile.getURL().toString(), Source.SMB);
			// Video thumbnails use a URI built by PlaybackController from the SMB URL, while
			// images use the file URL itself.
			videoItem.setThumbNailUri(PlaybackController.createUriForSMB(smbFile.getURL().toString()));
			mediaItem = videoItem;
		} else if(mimeType.contains("audio")) {
			MusicItem musicItem = new MusicItem(smbFile.getURL().toString(), Source.SMB);
			mediaItem = musicItem;
		}
		
		if(mediaItem != null) {	
			mediaItem.setSharable(false);
			mediaItem.setTitle(smbFile.getName().replaceAll("\\/", ""));
			mediaItem.setMimeType(mimeType);
			mediaItem.setDate(date);
			smbFiles.add(mediaItem);
		}			
	}
	
	/**
	 * With 3 folders and 5 files, position 2 returns the third folder and position 4 returns the
	 * file at index 1; positions from getCount() upward fall outside the file list.
	 */
	public Object getItem(int position) {
		Object item = null;
		
		if(position < smbDirs.size()) {
			item = smbDirs.get(position);
		} else {
			int index = position-smbDirs.size();
			item = smbFiles.get(index);
		}		
		
		return item;
	}
	
	/**
	 * Returns an index into the folder list for folder positions and into the file list otherwise,
	 * so callers pair it with isDirectory to know which list it refers to.
	 */
	public int getFilePosition(int position) {
		if(position < smbDirs.size())
			return position;
		else {
			return position-smbDirs.size();
		}
	}
	
	public boolean isDirectory(int positon) {
		return positon < smbDirs.size();
	}
	
	private ImageItem createImageItem(SmbFile smbFile, String mimeType) {
		Long lastModified = smbFile.getLastModified();
		ImageItem imageItem = new ImageItem(smbFile.getURL().toString(), Source.SMB);
		imageItem.setThumbNailUri(smbFile.getURL().toString());
		imageItem.setTitle(smbFile.getName());		
		if(lastModified != 0) {
			String date = DateUtils.getDateTaken(lastModified);
			imageItem.setDate(date);
		}
		imageItem.setMimeType(mimeType);
		return imageItem;
	}
	
	private VideoItem createVideoItem(SmbFile smbFile, String mimeType) {
		Long lastModified = smbFile.getLastModified();
		VideoItem videoItem = new VideoItem(smbFile.getURL().toString(), Source.SMB);
		videoItem.setTitle(smbFile.getName());
		
		if(lastModified != 0) {
			String date = DateUtils.getDateTaken(lastModified);
			videoItem.setDate(date);
		}
		videoItem.setSharable(false);
		videoItem.setMimeType(mimeType);
		return videoItem;
	}
	
	private MusicItem createMusicItem(SmbFile smbFile, String mimeType) {
		Long lastModified = smbFile.getLastModified();
		MusicItem musicItem = new MusicItem(smbFile.getURL().toString(), Source.SMB);
		musicItem.setTitle(smbFile.getName());		
		if(lastModified != 0) {
			String date = DateUtils.getDateTaken(lastModified);
			musicItem.setDate(date);
		}		
		musicItem.setSharable(false);
		musicItem.setMimeType(mimeType);
		return musicItem;
	}	
	
	public int fileCount() {
		return smbFiles.size();
	}
	
	public int directoryCount() {
		return smbDirs.size();
	}
	
	public int getCount() {
		return fileCount() + directoryCount();
	}
	
	/**
	 * Returns the internal lists themselves, so changes made by callers alter this listing.
	 */
	public ArrayList<MediaFolder> getDirectories() {
		return smbDirs;
	}
	
	public ArrayList<MediaItem> getFiles() {
		return smbFiles;
	}
	
	public void clear() {
		smbFiles.clear();
		smbDirs.clear();
	}

}
