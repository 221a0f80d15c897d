/*
 * Context subclass that hands its string specs map straight to Context.
 */
package com.calvinix.mediaplayer.model;

import java.util.HashMap;

public class RemoteContext extends Context {

	public RemoteContext(HashMap<String, String> specs) {
		super(specs);		
	}
}
