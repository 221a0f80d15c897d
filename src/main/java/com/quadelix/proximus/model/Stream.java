/*
 * Data holder for one stream entry: its url, width, height and format.
 */
package com.quadelix.proximus.model;

public class Stream {
	public String url;
	public int width;
	public int height;
	public String format;
}
