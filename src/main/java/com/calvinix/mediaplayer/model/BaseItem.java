/*
 * Read-only contract for anything listed with a title, thumbnail, date and source.
 */
package com.calvinix.mediaplayer.model;

public interface BaseItem {

	String getTitle();

	String getThumbUri();

	String getDate();

	Source getSource();

}
