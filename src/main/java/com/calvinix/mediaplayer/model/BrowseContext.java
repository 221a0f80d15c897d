/*
 * Context for the browse section; all parsing of its settings map happens in Context.
 */
package com.calvinix.mediaplayer.model;

import java.util.HashMap;

public class BrowseContext extends Context {

	
	public BrowseContext(HashMap<String, String> dict) {
		super(dict);
	}
}
