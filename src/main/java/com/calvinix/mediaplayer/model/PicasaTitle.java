/*
 * Gson maps the JSON key "$t" onto this title string.
 */
package com.calvinix.mediaplayer.model;

import com.google.gson.annotations.SerializedName;

public class PicasaTitle {
    @SerializedName("$t")
    public String title;
}
