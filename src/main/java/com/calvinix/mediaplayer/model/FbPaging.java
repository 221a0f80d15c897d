/*
 * Holds a single next string, used as FacebookImageData's paging field.
 */
package com.calvinix.mediaplayer.model;

public class FbPaging {
	public String next;
}
