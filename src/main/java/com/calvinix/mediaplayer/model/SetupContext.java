/*
 * Context subclass that hands its string specs map straight to Context.
 */
package com.calvinix.mediaplayer.model;

import java.util.HashMap;

public class SetupContext extends Context {

	public SetupContext(HashMap<String, String> specs) {
		super(specs);
	}	
}
