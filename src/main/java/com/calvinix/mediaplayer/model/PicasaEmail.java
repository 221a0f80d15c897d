/*
 * Gson maps the JSON key "$t" onto this email string.
 */
package com.calvinix.mediaplayer.model;

import com.google.gson.annotations.SerializedName;

public class PicasaEmail {
	@SerializedName("$t")
	public String email;
}
