/*
 * Base for section contexts, built from a string map that gives the name and an enabled flag.
 */
package com.calvinix.mediaplayer.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Context {

	private String name;
	private boolean enabled;

	public ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

	public Context(HashMap<String, String> dict) {
		this.name = dict.get("name");
		// Requires an "enabled" entry; "true" in any casing enables the context, and any other
		// value disables it.
		this.enabled = dict.get("enabled").toLowerCase().equals("true");
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
