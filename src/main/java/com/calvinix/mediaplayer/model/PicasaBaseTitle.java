/*
 * Gson maps the JSON key "$t" to the title string.
 */
package com.calvinix.mediaplayer.model;

import com.google.gson.annotations.SerializedName;

public class PicasaBaseTitle
{
    @SerializedName("$t")
    public String title;
}
