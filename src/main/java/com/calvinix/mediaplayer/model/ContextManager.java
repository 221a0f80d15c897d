/*
 * Keeps per-key caches of album lists, music item lists and playlist/genre lists, with one loader
 * state per key, plus per-key integer and string values and the Context list built from the
 * Contexts.xml asset at construction. The get methods store an empty list on first use and set the
 * key to INITIALIZED. The add methods append to the stored list, creating it if needed, and set
 * the key to APPENDING. All three list maps share one state table, so a key used in more than one
 * map has a single state.
 */
package com.calvinix.mediaplayer.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContextManager {
	
	public Context selectedContext = null;
	
	/**
	 * Loader state per key, shared by the album, item and playlist/genre maps; a key missing here
	 * reads as INVALID.
	 */
	private Hashtable<String, LoaderState> musicLoaderState = new Hashtable<String, LoaderState>();
	private Hashtable<String, ArrayList<MediaFolder>> musicAlbumsMap = new Hashtable<String, ArrayList<MediaFolder>>();
	private Hashtable<String, ArrayList<MusicItem>> musicItemsMap = new Hashtable<String, ArrayList<MusicItem>>();
	private Hashtable<String, ArrayList<MediaFolder>> playlistGenreMap = new Hashtable<String, ArrayList<MediaFolder>>();
	
	private Hashtable<String, Integer> globalIndex = new Hashtable<String, Integer>();
	private Hashtable<String, String> globalValues = new Hashtable<String, String>();
	
	private ArrayList<MediaItem> musicArtists = new ArrayList<MediaItem>();
	
	/**
	 * Filled once by the constructor, one Context per parsed Context element, in document order.
	 */
	public ArrayList<Context> contexts = new ArrayList<Context>();
	
	
	/**
	 * An unknown key reports INVALID and is not stored.
	 */
	public LoaderState getMusicLoaderState(String key){
		return musicLoaderState.containsKey(key) ? musicLoaderState.get(key) : LoaderState.INVALID;
	}

	/**
	 * Stores the state under the key whether or not an album list exists for it; Hashtable throws
	 * NullPointerException for a null key or state.
	 */
	public void setMusicLoaderState(String key, LoaderState state){
		if(musicAlbumsMap.containsKey(key))
			musicLoaderState.put(key, state);
		else 
			musicLoaderState.put(key, state);
	}
	
	/**
	 * Empties the stored list in place, so anyone holding it from getMusicAlbum sees it empty; an
	 * unknown key is ignored and no entry is created.
	 */
	public void clearMusicAlbums(String key) {
		if(musicAlbumsMap.containsKey(key))
			musicAlbumsMap.get(key).clear();
	}
	
	/**
	 * Copies the given albums into the stored list, or into a new one, and sets the key to
	 * APPENDING; adding 2 albums to a key that holds 3 leaves 5.
	 */
	public void addMusicAlbums(String key, ArrayList<MediaFolder> albums) {
		if(musicAlbumsMap.containsKey(key))
		{
			setMusicLoaderState(key, LoaderState.APPENDING);
			ArrayList<MediaFolder> albumlist = musicAlbumsMap.get(key);
			albumlist.addAll(albums);
		}
		else
		{
			ArrayList<MediaFolder> albumlist = new ArrayList<MediaFolder>();
			albumlist.addAll(albums);
			musicAlbumsMap.put(key, albumlist);
			setMusicLoaderState(key, LoaderState.APPENDING);
		}
	}
	
	/**
	 * Returns the stored list itself, not a copy. The first call for a key stores an empty list
	 * and sets the shared state to INITIALIZED, replacing any state the key had from another map.
	 */
	public ArrayList<MediaFolder> getMusicAlbum(String key) {
		if(musicAlbumsMap.containsKey(key))
		{
			return musicAlbumsMap.get(key);
		}
		else
		{
			ArrayList<MediaFolder> albumlist = new ArrayList<MediaFolder>();
			musicAlbumsMap.put(key, albumlist);
			setMusicLoaderState(key, LoaderState.INITIALIZED);
			return musicAlbumsMap.get(key);
		}
	} 
	
	/**
	 * Follows the same pattern as getMusicAlbum for item lists, including the change to
	 * INITIALIZED on first use.
	 */
	public ArrayList<MusicItem> getMusicItems(String key) {
		if(musicItemsMap.containsKey(key))
		{
			return musicItemsMap.get(key);
		}
		else
		{
			ArrayList<MusicItem> musicItems = new ArrayList<MusicItem>();
			musicItemsMap.put(key, musicItems);
			setMusicLoaderState(key, LoaderState.INITIALIZED);
			return musicItemsMap.get(key);
		}
	} 

	/**
	 * Appends to the key's item list the way addMusicAlbums does for albums, then sets APPENDING.
	 */
	public void addMusicItems(String key, ArrayList<MusicItem> albums) {
		if(musicItemsMap.containsKey(key))
		{
			setMusicLoaderState(key, LoaderState.APPENDING);
			ArrayList<MusicItem> albumlist = musicItemsMap.get(key);
			albumlist.addAll(albums);
		}	
		else
		{
			ArrayList<MusicItem> albumlist = new ArrayList<MusicItem>();
			albumlist.addAll(albums);
			musicItemsMap.put(key, albumlist);
			setMusicLoaderState(key, LoaderState.APPENDING);
		}
	}

	public void clearPlaylistGners(String key) {
		if(playlistGenreMap.containsKey(key))
			playlistGenreMap.get(key).clear();
	}

	/**
	 * Creates and stores the list on first use, like getMusicAlbum, under the same shared key
	 * state.
	 */
	public ArrayList<MediaFolder> getPlaylistGneres(String key) {
		if(playlistGenreMap.containsKey(key))
		{
			return playlistGenreMap.get(key);
		}
		else
		{
			ArrayList<MediaFolder> albumlist = new ArrayList<MediaFolder>();
			playlistGenreMap.put(key, albumlist);
			setMusicLoaderState(key, LoaderState.INITIALIZED);
			return playlistGenreMap.get(key);
		}
	} 
	
	public void addPlaylistGneres(String key, ArrayList<MediaFolder> mediaFolders) {
		if(playlistGenreMap.containsKey(key))
		{
			setMusicLoaderState(key, LoaderState.APPENDING);
			ArrayList<MediaFolder> albumlist = playlistGenreMap.get(key);
			albumlist.addAll(mediaFolders);
		}
		else
		{
			ArrayList<MediaFolder> albumlist = new ArrayList<MediaFolder>();
			albumlist.addAll(mediaFolders);
			playlistGenreMap.put(key, albumlist);
			setMusicLoaderState(key, LoaderState.APPENDING);
		}
		
	}

	/**
	 * A missing key is stored with -1 and -1 is returned, so the first read of any key gives -1
	 * until setGlobalIndex replaces it.
	 */
	public int getGlobalIndex(String key) {
		if(globalIndex.containsKey(key))
			return globalIndex.get(key);
		else
			globalIndex.put(key, -1);
			
		return globalIndex.get(key);
	}
	public void setGlobalIndex(String key,int index) {
		globalIndex.put(key, index);
	}

	/**
	 * Uses the same lazy default as getGlobalIndex, but with an empty string.
	 */
	public String getGlobalValue(String key) {
		if(globalValues.containsKey(key))
			return globalValues.get(key);
		else
			globalValues.put(key, "");
			
		return globalValues.get(key);	
		}
	/**
	 * Overwrites any earlier value; a null value makes Hashtable throw NullPointerException.
	 */
	public void setGlobalValue(String key,String maxId) {
		globalValues.put(key, maxId);
		
	}

	/**
	 * Parses the Contexts.xml asset with an XML pull parser, then converts each parsed Context
	 * element through ContextFactory.
	 */
	public ContextManager(android.content.Context context) {
		XmlPullParserFactory pullParserFactory;
		InputStream inputStream = null;
		
		// Holds one map per Context element, each with a single entry from the element's first
		// attribute value to its name/enabled values.
		ArrayList<HashMap<String, HashMap<String, String>>> contextsDic = new ArrayList<HashMap<String,HashMap<String,String>>>();;
		
		// Any exception, such as a missing asset or malformed XML, ends parsing silently; elements
		// finished before it stay in contextsDic and are still converted below.
		try {
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			inputStream=context.getAssets().open("Contexts.xml");
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			
			HashMap<String, HashMap<String, String>> contextDic = null;
			HashMap<String, String> contextValues = null;
			String name = "";
			String text = "";
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					
					String tag = parser.getName();
					if(tag.equals("Context"))
					{
						// Takes the first attribute, whatever its name, and starts fresh maps so
						// values from the previous Context don't carry over.
						name = parser.getAttributeValue(0);
						contextDic = new HashMap<String, HashMap<String,String>>();
						contextValues = new HashMap<String, String>();
						
					}

					break;
				case XmlPullParser.TEXT:
					// Only the latest text event is kept, so an element with no text of its own
					// gets whatever text came before it, often the whitespace between tags.
					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:
					
					String tagEnd = parser.getName();
					// For <Context a="x"><name>Music</name><enabled>true</enabled></Context>, the
					// list gains {x={name=Music, enabled=true}}; a name or enabled element outside
					// any Context meets a null map, which throws and ends the parse.
					if(tagEnd.equals("Context"))
					{
						if(contextDic != null){
							
						  	contextDic.put(name, contextValues);
						}
						contextsDic.add(contextDic);
						
					  	
					}
					else if(tagEnd.equals("name"))
						contextValues.put("name",text);
					else if(tagEnd.equals("enabled"))
						contextValues.put("enabled",text);
					break;

				default:
				}
				eventType = parser.next();
				
			}
			
		} catch (Exception e) {
			// no update
		} finally {
			// Closes the asset stream after both success and failure; an error while closing is
			// ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		// Runs after the try, so a failed parse still leaves a contexts list, possibly empty,
		// instead of an exception.
		for(HashMap<String, HashMap<String, String>> contextMap : contextsDic )
			contexts.add(ContextFactory.getContextFromHashmap(contextMap));
	}

	public class ContextParser{

	} 
	
	/**
	 * State per key: INVALID for keys never seen, INITIALIZED after a get creates an empty list,
	 * APPENDING after an add; within this class only setMusicLoaderState can store COMPLETED.
	 */
	public enum LoaderState {
		INVALID,
		INITIALIZED,
		APPENDING,
		COMPLETED
	}	

}
