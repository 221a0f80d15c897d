/*
 * Gson maps the JSON key "$t" onto this id URL string.
 */
package com.calvinix.mediaplayer.model;

import com.google.gson.annotations.SerializedName;

public class PicasaId {

	@SerializedName("$t")	
	public String idUrl;
}
