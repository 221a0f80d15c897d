/*
 * Gson maps the JSON key "$t" onto this user name string.
 */
package com.calvinix.mediaplayer.model;

import com.google.gson.annotations.SerializedName;

public class PicasaName {
    @SerializedName("$t")
    public String userName;
}
