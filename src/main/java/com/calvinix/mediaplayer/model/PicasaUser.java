/*
 * Gson maps the JSON key "$t" onto this base user string.
 */
package com.calvinix.mediaplayer.model;

import com.google.gson.annotations.SerializedName;

public class PicasaUser {
    @SerializedName("$t")
    public String baseUser;
}
