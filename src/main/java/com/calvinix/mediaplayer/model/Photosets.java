/*
 * Wraps a list of Photoset entries in the public field photoset.
 */
package com.calvinix.mediaplayer.model;

import java.util.ArrayList;

public class Photosets
{
    public ArrayList<Photoset> photoset;
}
