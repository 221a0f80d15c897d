/*
 * Turns a parsed map keyed by context type into the matching Context subclass.
 */
package com.calvinix.mediaplayer.model;

import java.util.HashMap;

public class ContextFactory {

	public static Context ContextWithName(String name) {
		return null;
	}

	/**
	 * Keys are checked in a fixed order and the first match wins, so a map holding both
	 * VideoContext and MusicContext yields a VideoContext, and a map with no known key yields
	 * null. MoreContext has no subclass and becomes a plain Context.
	 */
	public static Context getContextFromHashmap(HashMap<String, HashMap<String, String>> contextHashMap) {
		Context theContext = null;
		if (contextHashMap.containsKey("VideoContext")) {
			theContext = new VideoContext(contextHashMap.get("VideoContext"));
		} else if (contextHashMap.containsKey("PictureContext")) {
			theContext = new PictureContext(contextHashMap.get("PictureContext"));
		} else if (contextHashMap.containsKey("MusicContext")) {
			theContext = new MusicContext(contextHashMap.get("MusicContext"));
		} else if (contextHashMap.containsKey("BrowseContext")) {
			theContext = new BrowseContext(contextHashMap.get("BrowseContext"));
		} else if (contextHashMap.containsKey("RemoteContext")) {
			theContext = new RemoteContext(contextHashMap.get("RemoteContext"));
		} else if (contextHashMap.containsKey("SetupContext")) {
			theContext = new SetupContext(contextHashMap.get("SetupContext"));
		} else if (contextHashMap.containsKey("MoreContext")) {
			theContext = new Context(contextHashMap.get("MoreContext"));
		}
		return theContext;
	}
}
