/*
 * Serializable podcast episode record with id, title, URL, type, publication date and duration as
 * public fields.
 */
package com.calvinix.mediaplayer.model;

import java.io.Serializable;
import java.util.Date;

public class PodCastItem implements Serializable {

	public String id;
	public String title;
	public String url;
	public String type;
	public Date pubdate;
	public String duration;

}
